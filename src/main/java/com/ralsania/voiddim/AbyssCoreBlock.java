/*
 * Block that pairs itself with an AbyssCoreBlockEntity. It creates that entity for its own
 * position and hands back a ticker that forwards each tick to the entity's serverTick. It also
 * spawns an occasional motionless particle somewhere inside its cube.
 */
package com.ralsania.voiddim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Core of the Abyssal Spires structure. Placed by {@link AbyssSpireFeature},
 * it is a living rock: the {@link AbyssCoreBlockEntity} rebuilds lost structure
 * one block at a time.
 */
public class AbyssCoreBlock extends BaseEntityBlock {

    public AbyssCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AbyssCoreBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only when f_46443_ is false and the requested type is the
        // registered abyss core entity type. That type check is what makes the unchecked cast to
        // AbyssCoreBlockEntity in the lambda hold.
        return level.f_46443_ || type != ModVoid.ABYSS_CORE_ENTITY.get()
                ? null
                : (lvl, pos, st, be) -> ((AbyssCoreBlockEntity) be).serverTick();
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A draw with bound 3 must come out 0, so roughly one call in three spawns a particle. It
        // gets random offsets within the block and zero velocity.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123789_,
                    pos.m_123341_() + random.m_188500_(),
                    pos.m_123342_() + random.m_188500_(),
                    pos.m_123343_() + random.m_188500_(),
                    0, 0, 0);
        }
    }
}
