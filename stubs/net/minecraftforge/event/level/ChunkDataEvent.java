// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    public ChunkDataEvent(LevelChunk chunk, LevelAccessor level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() { return data; }

    public static class Load extends ChunkDataEvent {
        private final ChunkStatus.ChunkType status;

        public Load(LevelChunk chunk, LevelAccessor level, CompoundTag data, ChunkStatus.ChunkType status) {
            super(chunk, level, data);
            this.status = status;
        }

        public ChunkStatus.ChunkType getStatus() { return status; }
    }

    public static class Save extends ChunkDataEvent {
        public Save(LevelChunk chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, level, data);
        }
    }
}
