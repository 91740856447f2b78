/*
 * Pairs a block with a fixed shape and a block entity created for each placed block. The block
 * entity's constructor reads ModWildlife.FIREFLY_JAR_BE, so that entry must be registered before a
 * jar is placed.
 */
package com.ralsania.wildlife;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Small decorative jar block with a block entity that holds no data. */
public class FireflyJarBlock extends Block implements EntityBlock {

    /**
     * Corners 4,0,4 and 12,11,12 give an 8 by 11 by 8 box centered in the block's footprint.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 11, 12);

    public FireflyJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext ctx) {
        // The same shape for every state, position and context.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FireflyJarBlockEntity(pos, state);
    }

    /**
     * Adds no fields or overrides; it exists so the block has a distinct BlockEntityType.
     */
    public static class FireflyJarBlockEntity extends BlockEntity {
        public FireflyJarBlockEntity(BlockPos pos, BlockState state) {
            super(ModWildlife.FIREFLY_JAR_BE.get(), pos, state);
        }
    }
}
