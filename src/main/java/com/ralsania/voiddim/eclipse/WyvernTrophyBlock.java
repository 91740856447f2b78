/*
 * Builds a small block with a fixed VoxelShape, the ENTITYBLOCK_ANIMATED render shape and its own
 * nested block entity, plus a particle routine driven by the supplied RandomSource. The nested
 * Entity calls get() on ModWyvernKing.TROPHY_BE, so m_142194_ needs that registry object in place
 * before it creates one.
 */
package com.ralsania.voiddim.eclipse;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The Wyvern King's trophy, which gives off faint particles. */
public class WyvernTrophyBlock extends BaseEntityBlock {
    /**
     * Box from (3,0,3) to (13,12,13) in sixteenth-block units: a 10 by 10 footprint centred in the
     * cell and 12 units tall. m_5940_ returns it for every state.
     */
    private static final VoxelShape SHAPE = BaseEntityBlock.m_49796_(3, 0, 3, 13, 12, 13);

    public WyvernTrophyBlock(BlockBehaviour.Properties p) { super(p); }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter w, BlockPos p, CollisionContext c) { return SHAPE; }
    @Override public RenderShape m_7514_(BlockState s) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override @Nullable public BlockEntity m_142194_(BlockPos p, BlockState s) { return new Entity(p, s); }

    @Override
    public void m_214162_(BlockState s, Level w, BlockPos p, RandomSource r) {
        // This particle is spawned only when m_188503_(3) returns 0. For m_188500_ values from 0
        // to 1, x and z land between 0.2 and 0.8 into the block and y between 0.5 and 0.9, with a
        // y velocity of 0.01.
        if (r.m_188503_(3) == 0) w.m_7106_(ParticleTypes.f_123810_, p.m_123341_() + 0.2 + r.m_188500_() * 0.6, p.m_123342_() + 0.5 + r.m_188500_() * 0.4, p.m_123343_() + 0.2 + r.m_188500_() * 0.6, 0, 0.01, 0);
        // Uses its own m_188503_(4) draw, independent of the first, so both particles can appear
        // in the same call; it is fixed at the centre column, 0.4 up, with no velocity.
        if (r.m_188503_(4) == 0) w.m_7106_(ParticleTypes.f_123789_, p.m_123341_() + 0.5, p.m_123342_() + 0.4, p.m_123343_() + 0.5, 0, 0, 0);
    }

    public static class Entity extends BlockEntity {
        public Entity(BlockPos p, BlockState s) { super(ModWyvernKing.TROPHY_BE.get(), p, s); }
    }
}
