// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

// No placement grid behind the stand-in: no chunk is a structure chunk.
public class StructurePlacement {
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) { return false; }
}
