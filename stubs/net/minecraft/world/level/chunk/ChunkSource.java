// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    // Every chunk counts as loaded: the level hands out a view of its own storage.
    public LevelChunk m_7131_(int x, int z) { return level.m_6325_(x, z); }

    public LevelChunk m_62227_(int x, int z, boolean load) { return level.m_6325_(x, z); }
}
