// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/** A registry viewed over the shared store of the same name (the one ForgeRegistries and DeferredRegister fill). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ForgeRegistry<T> store;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        this.store = ForgeRegistry.named(key.m_135782_());
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation m_7981_(T value) { return store.getKey(value); }
    @Override public T m_7745_(ResourceLocation id) { return id == null ? null : store.getValue(id); }
    @Override public Set<ResourceLocation> m_6566_() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (T t : store.getValues()) out.add(store.getKey(t));
        return out;
    }
    @Override public Iterator<T> iterator() { return store.getValues().iterator(); }
}
