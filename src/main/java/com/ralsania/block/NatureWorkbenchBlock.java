/*
 * Links the Nature Workbench block to its NatureWorkbenchBlockEntity. Placement creates the
 * entity, the server ticks it through serverTick, a right-click opens it as the player's menu, and
 * removal scatters its contents. Each path looks the entity up by position and checks its type
 * first, so an absent or foreign entity is skipped instead of failing.
 */
package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Nature Workbench. The block holds no state: the slots, energy and progress live in the block
 * entity, which ticks on the server. Right-click opens its menu; breaking drops the slots.
 */
public class NatureWorkbenchBlock extends Block implements EntityBlock {

    public NatureWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof NatureWorkbenchBlockEntity workbench) {
            // The workbench entity itself is handed to the player as the menu provider. No
            // separate menu object is built here.
            player.m_5893_(workbench);
        }
        // Both sides return a success result chosen by the side flag. The client therefore reports
        // the click as handled even though only the server opened anything.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block is really replaced, before super removes the entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof NatureWorkbenchBlockEntity workbench) {
            // Every slot of the workbench is spilled as items at pos. A state change that keeps
            // the same block type skips this, so its contents survive.
            Containers.m_19002_(level, pos, workbench);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NatureWorkbenchBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Same rule as the corrupted block: client levels and other entity types get null. That
        // keeps the cast to NatureWorkbenchBlockEntity sound.
        return level.f_46443_ || type != ModBlockEntities.NATURE_WORKBENCH.get() ? null
                : (lvl, pos, st, be) -> NatureWorkbenchBlockEntity.serverTick(lvl, pos, st, (NatureWorkbenchBlockEntity) be);
    }
}
