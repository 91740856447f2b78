/*
 * Defines a thin floor layer that removes itself. m_6807_ schedules one tick, and when that tick
 * fires the block is replaced with Blocks.f_50016_. It also drops out when an update from below
 * fails m_7898_, and it sometimes emits particles.
 */
package com.ralsania.voiddim.extra;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A trail of starlight left behind by Star Slugs. Disappears after 300 to 379 ticks. */
public class StarTrailBlock extends Block {
    /**
     * Covers the whole cell but is only 0.5 of 16 units tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 0.5, 16);
    public static final int LIFE = 300;

    public StarTrailBlock(BlockBehaviour.Properties p) { super(p); }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter w, BlockPos pos, CollisionContext c) { return SHAPE; }

    @Override
    public boolean m_7898_(BlockState s, LevelReader level, BlockPos pos) {
        // Passes only when the block beneath passes m_60783_ for its UP face. StarSlugEntity calls
        // this test before placing a trail.
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public void m_6807_(BlockState s, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Delay = LIFE + m_188503_(80); a draw of 40 gives 340 ticks.
        level.m_186460_(pos, this, LIFE + level.f_46441_.m_188503_(80));
    }

    @Override
    public void m_213897_(BlockState s, ServerLevel level, BlockPos pos, RandomSource random) {
        // Uses flag 3, the same flag the slug uses when placing.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public BlockState m_7417_(BlockState s, Direction dir, BlockState n, LevelAccessor level, BlockPos pos, BlockPos np) {
        // Only an update from the DOWN side reruns m_7898_. Changes on any other side return the
        // state unchanged.
        return dir == Direction.DOWN && !m_7898_(s, level, pos) ? Blocks.f_50016_.m_49966_() : s;
    }

    @Override
    public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource r) {
        // A particle appears only when m_188503_(6) returns 0. It is placed at random x and z just
        // above the floor with a y velocity of 0.01.
        if (r.m_188503_(6) == 0)
            level.m_7106_(ParticleTypes.f_123810_, pos.m_123341_() + r.m_188500_(), pos.m_123342_() + 0.1, pos.m_123343_() + r.m_188500_(), 0, 0.01, 0);
    }
}
