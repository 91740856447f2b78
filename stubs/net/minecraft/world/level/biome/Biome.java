// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    // No climate data behind the stand-in.
    public boolean m_198904_(BlockPos pos) { return false; }
}
