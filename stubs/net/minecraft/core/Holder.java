// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    /** key of the value when it has one, else null */
    ResourceKey<T> key();

    default boolean m_203565_(ResourceKey<T> k) { return k.equals(key()); }
    default boolean m_203373_(net.minecraft.resources.ResourceLocation id) { return key() != null && key().m_135782_().equals(id); }
    default boolean m_203656_(TagKey<T> tag) { return false; } // no tag contents are loaded

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T m_203334_() { return value; }
        @Override public ResourceKey<T> key() { return key; }
        @Override public boolean equals(Object o) { return o instanceof Reference<?> r && java.util.Objects.equals(r.value, value); }
        @Override public int hashCode() { return java.util.Objects.hashCode(value); }
    }
}
