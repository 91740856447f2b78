/*
 * Keeps the pedestal behaviour of ArcanePedestalBlock and adds occasional particles: when
 * random.m_188503_(5) returns 0, one particle spawns 0.9 above the block's base at a random x and
 * z, drifting upward at 0.01.
 */
package com.ralsania.forge;

import com.ralsania.block.ArcanePedestalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A pedestal that now and then gives off a particle above its top. */
public class ForgePedestalBlock extends ArcanePedestalBlock {

    public ForgePedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(5) == 0) {
            // x and z are 0.2 plus 0.6 times random.m_188500_(), so a value in 0..1 lands in the
            // central 0.2–0.8 band of the block.
            level.m_7106_(ParticleTypes.f_175834_,
                    pos.m_123341_() + 0.2 + random.m_188500_() * 0.6, pos.m_123342_() + 0.9,
                    pos.m_123343_() + 0.2 + random.m_188500_() * 0.6, 0, 0.01, 0);
        }
    }
}
