package com.ralsania.ritual;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.TorchBlock;

/**
 * Torch-like area stake for the Nature Quarry; the quarry uses the markers around it
 * to find the area it mines.
 */
public class QuarryMarkerBlock extends TorchBlock {
    public QuarryMarkerBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties props) {
        // Passes the torch flame particle type to the torch parent.
        super(props, net.minecraft.core.particles.ParticleTypes.f_175827_);
    }

    @Override
    public void m_214162_(net.minecraft.world.level.block.state.BlockState state,
                          net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.util.RandomSource rand) {
        super.m_214162_(state, level, pos, rand);
        // Each display tick has about a 1 in 3 chance to emit one extra particle, drifting
        // slightly upward, 0.75 blocks above the block's base.
        if (rand.m_188503_(3) == 0)
            level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123748_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.75, pos.m_123343_() + 0.5, 0, 0.02, 0);
    }
}
