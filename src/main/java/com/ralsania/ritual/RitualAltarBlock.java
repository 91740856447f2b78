/*
 * A block that hands its work to a RitualAltarBlockEntity. When f_46443_ is clear, interaction
 * passes the player and the item in the used hand to the entity's interact. m_6810_ drops the
 * entity's catalyst when the block gives way to a different block. The ticker calls tick whatever
 * the value of f_46443_, filtered only by the RITUAL_ALTAR_ENTITY type.
 */
package com.ralsania.ritual;

import com.ralsania.registry.ModExtras;

import net.minecraft.core.BlockPos;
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
 * The Ritual Altar. Catalyst, energy and the running ritual live in the block entity, which ticks
 * on both sides (the client only for particles). Breaking drops the catalyst.
 */
public class RitualAltarBlock extends Block implements EntityBlock {

    public RitualAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // interact runs only when f_46443_ is clear and the altar entity exists; the other side
        // does nothing but still returns below.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RitualAltarBlockEntity altar) {
            altar.interact(player, player.m_21120_(hand));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs before super, which removes the block entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof RitualAltarBlockEntity altar
                && !altar.catalyst().m_41619_()) {
            // The catalyst drops only on a change to another block, such as air, and only when the
            // stack is not empty (m_41619_). A new state of this same block fails the m_60713_
            // check and keeps the catalyst.
            Block.m_49840_(level, pos, altar.catalyst());
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RitualAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no f_46443_ check here, so the ticker is returned on both sides and the
        // entity's tick gets the level to tell them apart. Any other type gets null, which limits
        // the cast to RitualAltarBlockEntity to this type.
        return type != ModExtras.RITUAL_ALTAR_ENTITY.get() ? null
                : (lvl, pos, st, be) -> ((RitualAltarBlockEntity) be).tick(lvl, pos);
    }
}
