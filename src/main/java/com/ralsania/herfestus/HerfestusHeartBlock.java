/*
 * A small decorative block whose shape is a 6-pixel cube floating one pixel above the block floor,
 * and whose client display tick sprays embers, wisps and flame particles around and above that
 * core. No state is kept between ticks; every particle position and speed is drawn fresh from the
 * supplied random source.
 */
package com.ralsania.herfestus;

import com.ralsania.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * The Heart of Herfestus: a small block that gives off embers and flames.
 */
public class HerfestusHeartBlock extends Block {
    /**
     * Box in pixel units: x and z from 5 to 11 centre it, and y from 1 to 7 lifts it one pixel, so
     * it spans 0.0625 to 0.4375 of the block height.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 1, 5, 11, 7, 11);
    private static final DustParticleOptions ORANGE = new DustParticleOptions(new Vector3f(1.0f, 0.5f, 0.1f), 0.8f);
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.25f), 0.6f);

    public HerfestusHeartBlock(BlockBehaviour.Properties props) { super(props); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return SHAPE; }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
        // The particle origin sits at the block's horizontal centre and at height 0.45, just over
        // the top of the core box.
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.45, z = pos.m_123343_() + 0.5;
        // An ember and two wisps rising from a ring around the core.
        for (int i = 0; i < 3; i++) {
            // A random angle and a radius of 0.28 to 0.40 keep each start point outside the core,
            // whose half-width is 3/16 = 0.1875.
            double a = rnd.m_188500_() * Math.PI * 2, r = 0.28 + rnd.m_188500_() * 0.12;
            // The first of the three particles is an ember and the other two are wisps; each
            // starts within 0.2 of the origin height and drifts straight up at 0.03 to 0.06.
            level.m_7106_(i == 0 ? ModParticles.RED_EMBER.get() : ModParticles.RED_FIRE_WISP.get(),
                    x + Math.cos(a) * r, y - 0.2 + rnd.m_188500_() * 0.4, z + Math.sin(a) * r, 0, 0.03 + rnd.m_188500_() * 0.03, 0);
        }
        // One more particle rising above the core, and now and then one at its centre.
        level.m_7106_(ParticleTypes.f_175834_, x + (rnd.m_188500_() - .5) * 0.3, y + 0.3, z + (rnd.m_188500_() - .5) * 0.3, 0, 0.04 + rnd.m_188500_() * 0.04, 0);
        // This extra particle appears on roughly one display tick in six.
        if (rnd.m_188503_(6) == 0) level.m_7106_(ParticleTypes.f_123756_, x, y + 0.2, z, 0, 0, 0);
    }
}
