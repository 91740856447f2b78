// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** Read-only lookup of a registry's values by id. */
public interface HolderGetter<T> {
    T lookup(ResourceLocation id);
}
