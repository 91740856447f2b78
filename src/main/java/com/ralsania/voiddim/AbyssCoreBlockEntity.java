/*
 * Block entity that records where abyss rock touches the core and periodically puts abyss rock
 * back at the lowest recorded spot that has become free. serverTick, driven by AbyssCoreBlock's
 * ticker, scans once when no shape is held, then counts the timer down and rebuilds one block per
 * elapsed interval. Shape and timer are written and read by the save and load overrides, so the
 * record and countdown survive reloads. Once a shape is held it is not rescanned, so rock added
 * later is not tracked.
 */
package com.ralsania.voiddim;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Abyssal Core: remembers the Spire's scanned rock and slowly regrows lost
 * blocks. One block every {@link #REGROW_TICKS} ticks (configurable via
 * {@code -Dralsania.abyssregrow=}), always the lowest lost block first so
 * the spire rebuilds from the bottom up.
 */
public class AbyssCoreBlockEntity extends BlockEntity {

    /**
     * Integer.getInteger falls back to 600 when the property is absent or not an integer. A value
     * of 0 or less makes serverTick regrow on every tick, since the pre-decremented timer is never
     * above 0.
     */
    public static final int REGROW_TICKS = Integer.getInteger("ralsania.abyssregrow", 600);

    /**
     * Limits the scan: at most 6 from the core on each of the two axes checked separately, and at
     * most 12 by the m_123333_ distance.
     */
    private static final int RADIUS = 6;
    private static final int MAX_BLOCKS = 300;

    private long[] shape;
    private int timer = REGROW_TICKS;

    public AbyssCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModVoid.ABYSS_CORE_ENTITY.get(), pos, state);
    }

    /**
     * Breadth-first flood fill from the core through face neighbours. It records only abyss rock
     * and expands only through rock, so the core's own position is never in the result.
     */
    private long[] scan() {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(f_58858_);
        seen.add(f_58858_);
        List<Long> found = new ArrayList<>();
        // The cap is tested only before each poll, and one poll can add up to six neighbours. The
        // result can therefore hold up to 305 entries.
        while (!queue.isEmpty() && found.size() < MAX_BLOCKS) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                // A neighbour is marked seen before the range tests, so out-of-range positions are
                // also never revisited.
                if (!seen.add(n) || n.m_123333_(f_58858_) > RADIUS * 2
                        || Math.abs(n.m_123341_() - f_58858_.m_123341_()) > RADIUS
                        || Math.abs(n.m_123343_() - f_58858_.m_123343_()) > RADIUS) {
                    continue;
                }
                if (f_58857_.m_8055_(n).m_60713_(ModVoid.ABYSS_ROCK.get())) {
                    // Stored as a packed long; serverTick unpacks it with BlockPos.m_122022_.
                    found.add(n.m_121878_());
                    queue.add(n);
                }
            }
        }
        return found.stream().mapToLong(Long::longValue).toArray();
    }

    void serverTick() {
        if (!(f_58857_ instanceof ServerLevel server)) return;
        // Runs on the first tick with no shape, for example after placement or after loading a tag
        // that lacked Shape.
        if (shape == null) {
            shape = scan();
            m_6596_();
        }
        // With the default 600, the timer goes 600→599 on the first tick and reaches 0 on the
        // 600th tick, which triggers a rebuild. The timer resets even when nothing turns out to
        // need rebuilding.
        if (--timer > 0) return;
        timer = REGROW_TICKS;
        // find the lowest lost block that is loaded, replaceable and free of fluid, and rebuild it
        BlockPos best = null;
        for (long l : shape) {
            BlockPos p = BlockPos.m_122022_(l);
            BlockState s = server.m_8055_(p);
            if (!server.m_46749_(p) || !s.m_247087_() || !s.m_60819_().m_76178_()) continue;
            // The strict less-than keeps the earliest candidate in breadth-first order when
            // several share the lowest Y.
            if (best == null || p.m_123342_() < best.m_123342_()) best = p;
        }
        if (best == null) return;
        server.m_7731_(best, ModVoid.ABYSS_ROCK.get().m_49966_(), 3);
        server.m_8767_(ParticleTypes.f_123789_, best.m_123341_() + 0.5, best.m_123342_() + 0.5, best.m_123343_() + 0.5, 25, 0.4, 0.4, 0.4, 0.05);
        server.m_8767_(ParticleTypes.f_123765_, best.m_123341_() + 0.5, best.m_123342_() + 0.5, best.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
        server.m_5594_(null, best, SoundEvents.f_144111_, SoundSource.BLOCKS, 0.8F, 0.6F);
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Shape is omitted while still null, so an entity saved before its first tick scans again
        // after loading.
        if (shape != null) tag.m_128388_("Shape", shape);
        tag.m_128405_("Timer", timer);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        shape = tag.m_128441_("Shape") ? tag.m_128467_("Shape") : null;
        // A missing Timer restarts the full interval.
        timer = tag.m_128441_("Timer") ? tag.m_128451_("Timer") : REGROW_TICKS;
    }
}
