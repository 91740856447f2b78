package com.ralsania.voiddim.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Light Heart, the solar empress' heart placed as a block. It carries a block entity so that the
 * client can draw its radiant aura (SolarRenderers.HeartAura).
 */
public class LightHeartBlock extends Block implements EntityBlock {

    public LightHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LightHeartBlock.Entity(pos, state);
    }

    /**
     * Block entity of the light heart. No extra data.
     */
    public static class Entity extends BlockEntity {
        public Entity(BlockPos pos, BlockState state) {
            super(ModSolar.LIGHT_HEART_ENTITY.get(), pos, state);
        }
    }
}
