package com.ralsania.world;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

/** Retrogen's chunk stamps, and the chunks players built in, which retrogen never touches. */
class RetrogenTest {

    private static int saved(TestLevel level, LevelChunk chunk) {
        CompoundTag data = new CompoundTag();
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, level, data));
        return data.m_128451_("MagicRetro");
    }

    @Test
    void oldChunksKeepTheirStampUntilProcessedAndNewOnesGetTheCurrentOne() {
        subscribe(Retrogen.class);
        TestLevel level = level();
        LevelChunk fresh = new LevelChunk(level, new ChunkPos(0, 0)), old = new LevelChunk(level, new ChunkPos(1, 0));
        CompoundTag oldData = new CompoundTag();
        oldData.m_128405_("MagicRetro", 1);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(old, level, oldData, ChunkStatus.ChunkType.LEVELCHUNK));

        assertEquals(Retrogen.VERSION, saved(level, fresh));
        assertEquals(1, saved(level, old));

        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(old, level));
        assertEquals(Retrogen.VERSION, saved(level, old));
    }

    @Test
    void retrogenStartsSwitchedOff() {
        assertFalse(Retrogen.enabled(level().m_7654_()));
    }

    @Test
    void aBlockPlacedByAPlayerMarksItsChunkForGood() {
        subscribe(PlayerBuilt.class);
        TestLevel level = level();
        BlockPos pos = new BlockPos(-1, 64, 40);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, Blocks.f_50069_.m_49966_(), player(level)));

        String why = PlayerBuilt.why(level, -8, 40, 0);
        assertTrue(why != null && why.contains("-1 2"), why);
    }
}
