/*
 * Defines a small box-shaped decorative block whose random animation callback emits green dust
 * around its middle, and sometimes item shards and one other particle. The two custom particle
 * options are built once and reused on every call.
 */
package com.ralsania.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/** A small heart block that gives off green dust, emerald shards and sparkles. */
public class EmeraldPrinceHeartBlock extends Block {

    /**
     * A 6 by 6 by 6 box in the block's sixteenth units, centred horizontally and lifted 2 off the
     * bottom.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 2, 5, 11, 8, 11);
    /**
     * Colour given as RGB fractions, with particle scale 0.7.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.45f), 0.7f);
    /**
     * Item particle built from one shared item stack.
     */
    private static final ItemParticleOption SHARD = new ItemParticleOption(
            ParticleTypes.f_123752_,
            new ItemStack(Items.f_42616_));

    public EmeraldPrinceHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        // Returns the same box for every state and context.
        return SHAPE;
    }

    @Override
    public void m_214162_(BlockState state, Level level,
            BlockPos pos, RandomSource random) {
        // Particles are centred on the block's middle, 0.3 above its base.
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.3;
        double z = pos.m_123343_() + 0.5;
        // Two dust motes per call, at a random angle on a ring 0.25 to 0.4 from the centre, at
        // heights 0.3 to 0.7, drifting up at 0.02.
        for (int i = 0; i < 2; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = 0.25 + random.m_188500_() * 0.15;
            level.m_7106_(GREEN, x + Math.cos(angle) * radius,
                    y + random.m_188500_() * 0.4, z + Math.sin(angle) * radius, 0, 0.02, 0);
        }
        // On 1 in 3 calls, one shard appears within ±0.2 horizontally and is launched up at 0.06
        // to 0.10, with up to ±0.02 sideways.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(SHARD, x + (random.m_188500_() - 0.5) * 0.4,
                    y + 0.25, z + (random.m_188500_() - 0.5) * 0.4,
                    (random.m_188500_() - 0.5) * 0.04,
                    0.06 + random.m_188500_() * 0.04,
                    (random.m_188500_() - 0.5) * 0.04);
        }
        // On 1 in 5 calls, one motionless particle appears within ±0.3 horizontally, 0.8 above the
        // base.
        if (random.m_188503_(5) == 0) {
            level.m_7106_(ParticleTypes.f_123748_,
                    x + (random.m_188500_() - 0.5) * 0.6, y + 0.5,
                    z + (random.m_188500_() - 0.5) * 0.6, 0, 0, 0);
        }
    }
}
