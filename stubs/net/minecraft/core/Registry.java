// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    Set<ResourceLocation> m_6566_();

    /** position in registration order, -1 when absent */
    default int m_7447_(T value) {
        int i = 0;
        for (T t : this) { if (t == value) return i; i++; }
        return -1;
    }
    default Holder<T> m_263177_(T value) {
        ResourceLocation id = m_7981_(value);
        return new Holder.Reference<>(id == null ? null : ResourceKey.m_135785_(key(), id), value);
    }
    default HolderGetter<T> m_255303_() { return this::m_7745_; }
    default Optional<T> m_123009_(ResourceKey<T> k) { return Optional.ofNullable(m_7745_(k.m_135782_())); }
    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T v = m_7745_(k.m_135782_());
        return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, v));
    }
}
