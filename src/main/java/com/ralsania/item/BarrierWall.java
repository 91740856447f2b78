package com.ralsania.item;

import com.ralsania.block.LogBarrierBlock;
import com.ralsania.registry.ModBlocks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A wall of log barriers around a player: a 7×7 ring (3 blocks out from the centre), each column rising
 * from the ground found at that spot. Placed blocks are tracked per player so only they are removed later.
 */
public final class BarrierWall {
    private BarrierWall() {}

    private static final int RING = 3;
    private static final int HEIGHT = 3;

    private static final class Session {
        final ResourceKey<Level> dimension;
        final BlockPos center;
        final Set<BlockPos> placed = new HashSet<>();
        long lastActive;

        Session(ResourceKey<Level> dimension, BlockPos center) {
            this.dimension = dimension;
            this.center = center;
        }
    }

    /**
     * One session per player until clear() removes it.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    /** Keeps the player's wall alive; every 5 ticks fills in missing wall blocks. Returns the wall centre. */
    public static BlockPos tick(ServerLevel level, UUID player, BlockPos startPos, int logIndex) {
        // startPos and the dimension only matter on the first call; later calls keep the first
        // centre until clear().
        Session session = SESSIONS.computeIfAbsent(player, p -> new Session(level.m_46472_(), startPos));
        session.lastActive = level.m_46467_();

        // lastActive is refreshed on every tick before this early return, so isActive stays true
        // between the 5-tick fills.
        if (level.m_46467_() % 5L != 0L) return session.center;

        BlockState logState = ModBlocks.LOG_BARRIER.get().m_49966_().m_61124_(LogBarrierBlock.LOG, logIndex);

        for (int i = -RING; i <= RING; i++) {
            for (int j = -RING; j <= RING; j++) {
                // With RING 3, (3,0) and (-3,2) are kept and (2,2) is skipped, which gives 24
                // columns (49 minus the inner 25).
                if (Math.max(Math.abs(i), Math.abs(j)) != RING) continue; // perimeter of the 7×7 ring
                int bx = session.center.m_123341_() + i;
                int bz = session.center.m_123343_() + j;

                // Ground of this column: first non-replaceable block scanning down from 4 above the centre
                // to 6 below it; if none is found, 7 below the centre.
                int ground = session.center.m_123342_() - 7;
                for (int y = session.center.m_123342_() + 4; y >= session.center.m_123342_() - 6; y--) {
                    if (!level.m_8055_(new BlockPos(bx, y, bz)).m_247087_()) { ground = y; break; }
                }

                // The column is at least 3 blocks tall and reaches at least 2 above the centre.
                int maxY = Math.max(ground + 3, session.center.m_123342_() + HEIGHT - 1);
                for (int y = ground + 1; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(bx, y, bz);
                    // A position is placed at most once per session, even if its block is later
                    // gone.
                    if (session.placed.contains(pos)) continue;
                    if (!level.m_8055_(pos).m_247087_()) continue; // hit real blocks — leave them alone
                    if (!level.m_6249_((Entity) null, new AABB(pos), e -> !e.m_5833_() && e.m_6087_()).isEmpty()) continue; // don't place inside a pickable, non-spectator entity
                    level.m_46597_(pos, logState);
                    session.placed.add(pos);
                }
            }
        }
        return session.center;
    }

    /** Remove only the wall's blocks that are still barriers, then stop tracking them. */
    public static void clear(ServerLevel level, UUID player) {
        Session session = SESSIONS.remove(player);
        if (session == null) return;
        for (BlockPos p : session.placed) {
            // Only positions that still hold a log barrier are removed, so anything that replaced
            // a barrier is left in place.
            if (level.m_8055_(p).m_60713_(ModBlocks.LOG_BARRIER.get())) level.m_7471_(p, false);
        }
    }

    /** True if {@code pos} belongs to a wall in this dimension that was ticked within the last 15 ticks. */
    public static boolean isActive(ServerLevel level, BlockPos pos) {
        for (Session s : SESSIONS.values()) {
            // A wall last ticked at tick 100 counts as active through tick 115.
            if (s.dimension == level.m_46472_() && s.placed.contains(pos) && level.m_46467_() - s.lastActive <= 15) {
                return true;
            }
        }
        return false;
    }
}
