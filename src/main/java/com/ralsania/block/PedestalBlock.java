/*
 * A pedestal block that owns a block entity holding one displayed item, and handles right-clicks
 * that place, swap or take that item. Only main-hand clicks are handled, and the server is the
 * side that changes the block entity. When the pedestal is replaced by a different block, its item
 * drops and any light it placed above is cleared before base removal runs. Ticking is attached
 * only on the server and only for the pedestal entity type.
 */
package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PedestalBlock extends Block implements EntityBlock {

    /**
     * A full-width base one pixel tall joined with a centred 8×8 column spanning pixels 4 to 12,
     * which rises to pixel 8.
     */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            Block.m_49796_(0, 0, 0, 16, 1, 16),
            Block.m_49796_(4, 1, 4, 12, 8, 12));

    public PedestalBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same outline is returned for every state and context.
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // The game calls use once for each hand, so ignoring the off hand keeps a single click
        // from being handled twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client reports success so the hand swings, while the item change happens only on the
        // server and reaches the client through the block entity update.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (level.m_7702_(pos) instanceof PedestalBlockEntity pedestal) {
            if (!held.m_41619_()) {
                ItemStack old = pedestal.getItem();
                // Only one item is placed, even from a larger stack. Creative players keep their
                // held stack unchanged.
                pedestal.setItem(held.m_255036_(1));
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                // The item that was displayed before is handed back to the player's inventory,
                // which completes the swap.
                if (!old.m_41619_()) {
                    player.m_150109_().m_150079_(old);
                }
                level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0f, 1.0f);
            } else if (!pedestal.getItem().m_41619_()) {
                ItemStack old = pedestal.getItem();
                pedestal.setItem(ItemStack.f_41583_);
                player.m_21008_(InteractionHand.MAIN_HAND, old);
                level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 1.0f, 1.0f);
            }
            // CONSUME is returned whether or not anything changed, so the click never falls
            // through to item use.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This only runs when the block type changes, not for a state change of the same block, so
        // the item is not dropped on in-place updates.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof PedestalBlockEntity pedestal) {
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_() + 0.5, pos.m_123343_(), pedestal.getItem());
                // This clears the light block this pedestal placed, so no light is left floating
                // after the pedestal is gone.
                pedestal.removeSunLight();
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PedestalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                BlockEntityType<T> type) {
        // Returning null stops client ticking and guards the cast below, which assumes the type is
        // the pedestal type.
        if (level.f_46443_ || type != ModBlockEntities.PEDESTAL.get()) {
            return null;
        }
        return (l, p, s, be) -> PedestalBlockEntity.serverTick(l, p, s, (PedestalBlockEntity) be);
    }
}
