// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final LevelChunk chunk;
    private final LevelAccessor level;

    public ChunkEvent(LevelChunk chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public LevelChunk getChunk() { return chunk; }
    public LevelAccessor getLevel() { return level; }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk, LevelAccessor level) {
            super(chunk, level);
        }
    }
}
