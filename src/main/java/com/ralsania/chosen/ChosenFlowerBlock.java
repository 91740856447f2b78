/*
 * Block side of the Chosen Flower. Only the lower half gets a ChosenFlowerBlockEntity and a server
 * ticker. Placement binds that entity to the placing player when it has no owner yet. Replacing
 * the block with a different one releases the chunks the entity force-loaded.
 */
package com.ralsania.chosen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

/// The Chosen Flower: a tall flower bound to the player who places it.
/// Only its lower half carries the block entity.
public class ChosenFlowerBlock extends DoublePlantBlock implements EntityBlock {
    public ChosenFlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The upper half returns null, so each flower has one block entity.
        return state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER
                ? new ChosenFlowerBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, on the upper half or for another block entity type.
        return !level.f_46443_ && state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER
                && type == ModChosen.FLOWER_ENTITY.get()
                ? (lvl, pos, st, be) -> ((ChosenFlowerBlockEntity) be).serverTick(lvl, pos) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // An owner already present, such as one read from the item's block entity tag, is kept
        // rather than overwritten by the placer.
        if (!level.f_46443_ && placer instanceof Player player
                && level.m_7702_(pos) instanceof ChosenFlowerBlockEntity flower
                && flower.owner() == null) {
            flower.bind(player);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Free the forced chunks once the flower is replaced by another block.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ChosenFlowerBlockEntity flower) {
            flower.release();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
