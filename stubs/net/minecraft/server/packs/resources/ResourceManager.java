// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

// No resource packs are loaded by the stand-in.
public class ResourceManager {
    public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
}
