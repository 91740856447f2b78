/*
 * A plant block that stands only on Blocks.f_50440_, copies itself onto neighbouring cells above
 * that same block during random ticks, and emits particles. m_6266_ and the spread check test the
 * same block, so spread copies land only on ground the block accepts.
 */
package com.ralsania.goblin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ManaMushroomBlock extends BushBlock {

    /**
     * Fixed outline with corners (5,0,5) and (11,7,11), returned for every state and position.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 7, 11);

    /** 周囲 8 マスへのランダム広がり用オフセット。 */
    private static final int[][] AROUND = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    public ManaMushroomBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60713_(Blocks.f_50440_);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // 1/6 の確率で、隣接する空きマス(下が菌糸ブロック)へ広がる。
        if (rng.m_188503_(6) != 0) return;
        // An offset is drawn from the eight, and a cell failing the checks below ends the tick
        // with no retry.
        int[] d = AROUND[rng.m_188503_(AROUND.length)];
        // The middle argument is 0, so the target keeps pos's level; {-1, 1} steps back on the
        // first axis and forward on the third.
        BlockPos target = pos.m_7918_(d[0], 0, d[1]);
        if (level.m_46859_(target) && level.m_8055_(target.m_7495_()).m_60713_(Blocks.f_50440_)) {
            level.m_7731_(target, m_49966_(), 3);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // A 1-in-4 draw emits one particle, 0.3 to 0.7 into the cell on the outer axes, rising at
        // 0.02.
        if (rng.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_175827_,
                    pos.m_123341_() + 0.3 + rng.m_188500_() * 0.4,
                    pos.m_123342_() + 0.4,
                    pos.m_123343_() + 0.3 + rng.m_188500_() * 0.4,
                    0.0, 0.02, 0.0);
        }
    }
}
