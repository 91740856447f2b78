// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;

// No terrain is generated: every column is empty, so heights sit at the bottom of the world.
public class ChunkGenerator {
    public int m_6337_() { return 0; } // no terrain, no sea

    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return level.m_141937_(); }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return level.m_141937_(); }

    // No structures are placed by the stand-in, so none is ever found.
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from, int radius, boolean skipKnown) {
        return null;
    }
}
