package com.ralsania.registry;

import com.ralsania.start.Start;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Test support: starts the mod once per run as the loader does, and gives levels whose clock a test sets. */
public final class ModStart {
    private static final Set<Class<?>> SUBSCRIBED = new HashSet<>();

    private ModStart() {}

    /** Loads the mod once per run, through the start example that does the loader's part (as a server). */
    public static synchronized void start() {
        Start.load(Dist.DEDICATED_SERVER);
    }

    /** The mod bus the mod was started on. */
    public static IEventBus modBus() {
        return Start.load(Dist.DEDICATED_SERVER).modBus;
    }

    /**
     * Registers a subscriber class on the game bus, once; the start has already registered every
     * @Mod.EventBusSubscriber class that runs on a server, so those are left as they are.
     */
    public static synchronized void subscribe(Class<?> subscriber) {
        start();
        Mod.EventBusSubscriber s = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
        if (s != null && Arrays.asList(s.value()).contains(Dist.DEDICATED_SERVER)) return;
        if (SUBSCRIBED.add(subscriber)) MinecraftForge.EVENT_BUS.register(subscriber);
    }

    /** A server whose levels are test levels. */
    public static class TestServer extends MinecraftServer {
        private Map<ResourceKey<Level>, TestLevel> levels; // filled lazily: the server's constructor already asks for levels

        @Override
        public ServerLevel m_129880_(ResourceKey<Level> key) {
            if (key == null) return null;
            if (levels == null) levels = new HashMap<>();
            return levels.computeIfAbsent(key, k -> new TestLevel(this, k));
        }
    }

    /** A server level whose clock the test sets. */
    public static class TestLevel extends ServerLevel {
        public TestLevel(MinecraftServer server, ResourceKey<Level> key) { super(server, key); }
        public TestLevel time(long t) { gameTime = t; return this; }
    }

    /** The overworld of a fresh server, with the mod started. */
    public static TestLevel level() {
        start();
        return (TestLevel) new TestServer().m_129783_();
    }

    public static ServerPlayer player(ServerLevel level) {
        return new ServerPlayer(level.m_7654_(), level);
    }

    public static BlockState place(Level level, BlockPos pos, Block block) {
        level.m_7731_(pos, block.m_49966_(), 3);
        return level.m_8055_(pos);
    }

    /** Runs the ticker the block hands out for its own entity, as the level would once a tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void tick(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        BlockEntityTicker ticker = ((EntityBlock) state.m_60734_()).m_142354_(level, state, be.m_58903_());
        if (ticker != null) ticker.m_155252_(level, pos, state, be);
    }

    /** Breaks the block the way the level does: the block's removal hook runs, then air takes its place. */
    public static void breakBlock(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        BlockState air = Blocks.f_50016_.m_49966_();
        state.m_60734_().m_6810_(state, level, pos, air, false);
        level.m_7731_(pos, air, 3);
    }
}
