/*
 * Leaves that keep the normal leaves display behaviour and add a light-blue dust particle drifting
 * below the block.
 */
package com.ralsania.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Magical leaves: light-blue dust occasionally drifts down from the canopy. */
public class ManaLeavesBlock extends LeavesBlock {
    /**
     * Colour is RGB (0.45, 0.8, 1.0) at particle scale 0.8.
     */
    private static final DustParticleOptions MANA =
            new DustParticleOptions(new Vector3f(0.45F, 0.8F, 1.0F), 0.8F);

    public ManaLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        // One in ten display ticks.
        if (random.m_188503_(10) == 0) {
            // Spawns 0.05 under the block's bottom at a random x and z within the cell, sinking at
            // 0.02 per tick.
            level.m_7106_(MANA, pos.m_123341_() + random.m_188500_(), pos.m_123342_() - 0.05,
                    pos.m_123343_() + random.m_188500_(), 0.0, -0.02, 0.0);
        }
    }
}
