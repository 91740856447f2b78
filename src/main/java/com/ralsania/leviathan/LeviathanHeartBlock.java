/*
 * A half-height block with a centred footprint; on random display ticks it sometimes releases
 * slow-rising pink dust from its top.
 */
package com.ralsania.leviathan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/** The Leviathan's Heart — a small block that gives off pink dust particles. */
public class LeviathanHeartBlock extends Block {
    /**
     * Block.box works in sixteenths of a block: x and z run from 4 to 12 (the middle half) and y
     * from 0 to 8 (the lower half).
     */
    private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 8, 12);
    /**
     * The RGB parts are in the range 0 to 1 (here 1, 0.45, 0.75), and 0.8 is the particle scale.
     */
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1f, 0.45f, 0.75f), 0.8f);

    public LeviathanHeartBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    @Override
    public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource r) {
        // nextInt(4) == 0 passes about one call in four. Each particle lands 0.3 to 0.7 across the
        // block in x and z, at height 0.55, just above the shape's 0.5 top, and drifts up at 0.02.
        if (r.m_188503_(4) == 0) {
            level.m_7106_(PINK,
                    pos.m_123341_() + 0.3 + r.m_188500_() * 0.4, pos.m_123342_() + 0.55,
                    pos.m_123343_() + 0.3 + r.m_188500_() * 0.4, 0, 0.02, 0);
        }
    }
}
