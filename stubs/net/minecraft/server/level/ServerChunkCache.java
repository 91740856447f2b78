// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    private final ChunkGenerator generator = new ChunkGenerator();
    private final ChunkGeneratorStructureState structureState = new ChunkGeneratorStructureState();

    public ServerChunkCache(ServerLevel level) { super(level); }

    public ChunkGenerator m_8481_() { return generator; }

    public ChunkGeneratorStructureState m_255415_() { return structureState; }

    // Chunks never unload here, so a ticket only needs to be accepted.
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {}
}
