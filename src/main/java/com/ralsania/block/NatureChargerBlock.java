/*
 * Guards charger placement against nearby chargers and opens the charger menu on interaction,
 * leaving measuring, generating and pushing energy to NatureChargerBlockEntity. overlaps is
 * shared: placement uses it to refuse a spot, and the entity calls it again while ticking to zero
 * its Nature if another charger is close. The ticker exists only on the server side and only for
 * the registered charger type.
 */
package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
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
 * The Nature Charger. It turns the Nature measured around it into energy
 * and feeds connected blocks over the cable network. Right-click opens its
 * menu.
 *
 * Two chargers whose ranges would overlap refuse to be placed.
 */
public class NatureChargerBlock extends Block implements EntityBlock {

    public NatureChargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof NatureChargerBlockEntity charger) {
            // The entity itself is the menu provider, so the menu it builds is bound to that
            // charger's data.
            player.m_5893_(charger);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Whether another charger's range would overlap this position. */
    public static boolean overlaps(LevelReader level, BlockPos pos) {
        // With RADIUS 2 this is 4, so the check covers a 9×9×9 cube of 729 positions around pos,
        // skipping only pos itself.
        int r = NatureChargerBlockEntity.RADIUS * 2; // two ranges of RADIUS overlap within twice that distance
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-r, -r, -r), pos.m_7918_(r, r, r))) {
            if (!p.equals(pos) && level.m_8055_(p).m_60734_() instanceof NatureChargerBlock) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        if (overlaps(context.m_43725_(), context.m_8083_())) {
            // Placement runs on both sides and is refused on both. The message is shown only on
            // the client and only when a player did the placing.
            if (context.m_43725_().f_46443_ && context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237115_("message.ralsania.charger_overlap")
                                .m_130940_(ChatFormatting.RED), true);
            }
            return null;   // ranges would overlap — refuse the placement
        }
        return m_49966_();
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NatureChargerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The type check makes the cast in the lambda match the entity this block creates.
        return level.f_46443_ || type != ModBlockEntities.NATURE_CHARGER.get() ? null
                : (lvl, pos, st, be) -> NatureChargerBlockEntity.serverTick(lvl, pos, st,
                        (NatureChargerBlockEntity) be);
    }
}
