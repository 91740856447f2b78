// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    // one plain height range for every level
    default int m_141937_() { return 0; }

    default int m_151558_() { return 256; }
}
