/*
 * Drives Retrogen and PlayerBuilt by posting Forge events straight onto MinecraftForge.EVENT_BUS
 * against a TestLevel, with no world generation; every chunk is built by hand. Results are read
 * back through the data a Save event writes, Retrogen's static queries, PlayerBuilt.why and the
 * command dispatcher that Start.load sets up for a dedicated server.
 */
package com.ralsania.world;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.start.Start;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

/** Retrogen's chunk stamps, its /retrogen switch, and the chunks players built in, which retrogen never touches. */
class RetrogenTest {

    /**
     * Returns the integer that the handlers write under MagicRetro into an empty tag on save,
     * which is the stamp as it would be stored.
     */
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
        // Only the old chunk goes through Load, carrying stamp 1; the fresh one is never loaded,
        // so saving it should give Retrogen.VERSION instead.
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(old, level, oldData, ChunkStatus.ChunkType.LEVELCHUNK));

        assertEquals(Retrogen.VERSION, saved(level, fresh));
        assertEquals(1, saved(level, old));

        // An unload with no tick in between does not count as processing.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(old, level));
        assertEquals(1, saved(level, old));
    }

    @Test
    void retrogenStartsSwitchedOff() {
        assertFalse(Retrogen.enabled(level().m_7654_()));
    }

    /**
     * Loads a chunk at (x, 7) stamped 2, then ends a level tick at time 10·x (x = 2 gives 20), so
     * the queue gets a tick in which to run.
     */
    private static void loadOld(TestLevel level, int x) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("MagicRetro", 2);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(new LevelChunk(level, new ChunkPos(x, 7)), level, data,
                ChunkStatus.ChunkType.LEVELCHUNK));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level.time(10L * x)));
    }

    @Test
    void theRetrogenCommandSwitchesTheQueueOnAndOffForOperatorsOnly() throws CommandSyntaxException {
        TestLevel level = level();
        CommandDispatcher<CommandSourceStack> commands = Start.load(Dist.DEDICATED_SERVER).server.m_129892_().m_82094_();
        // The number is the permission level: 2 acts as operator here, while a level-1 source
        // below is expected to make the command throw.
        CommandSourceStack op = new CommandSourceStack(level.m_7654_(), 2);
        commands.execute("retrogen on", op);
        loadOld(level, 1);
        assertEquals(0, Retrogen.pendingCount(level));

        commands.execute("retrogen off", op);
        loadOld(level, 2);
        assertEquals(1, commands.execute("retrogen status", op));
        assertThrows(CommandSyntaxException.class,
                () -> commands.execute("retrogen on", new CommandSourceStack(level.m_7654_(), 1)));
    }

    @Test
    void aBlockPlacedByAPlayerMarksItsChunkForGood() {
        subscribe(PlayerBuilt.class);
        TestLevel level = level();
        BlockPos pos = new BlockPos(-1, 64, 40);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, Blocks.f_50069_.m_49966_(), player(level)));

        // Block x -1 lies in chunk x -1 (the floor of -1/16) and z 40 in chunk z 2 (40 >> 4),
        // which matches "-1 2"; why is also passed as the failure message.
        String why = PlayerBuilt.why(level, -8, 40, 0);
        assertTrue(why != null && why.contains("-1 2"), why);
    }
}
