package com.ralsania.herfestus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Forge Heart, placed as a block. It carries a block entity so that the client can draw
 * its fire (HerfestusRenderer.HeartFire).
 */
public class ForgeHeartBlock extends Block implements EntityBlock {
    private static final VoxelShape SHAPE = Block.m_49796_(5, 1, 5, 11, 7, 11);

    public ForgeHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ForgeHeartBlock.Entity(pos, state);
    }

    /** Block entity of the forge heart. No extra data. */
    public static class Entity extends BlockEntity {
        public Entity(BlockPos pos, BlockState state) {
            super(ModHerfestus.FORGE_HEART_ENTITY.get(), pos, state);
        }
    }
}
