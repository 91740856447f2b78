/*
 * Lets a player read a battery's stored Nature and lets comparators read its charge, while the
 * block entity created here does the storing and pushing. Both the interaction and the comparator
 * value read the entity at the block's own position. The ticker is handed out only on the server
 * side and only for the battery's registered entity type, so all transfer logic runs in
 * NatureBatteryBlockEntity.tick.
 */
package com.ralsania.block;

import com.ralsania.registry.ModExtras;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

import org.jetbrains.annotations.Nullable;

/**
 * The Nature Battery. It holds a deep Nature reserve (250,000) and passes
 * it on to consumers along the cable network.
 *
 * Right-click reads the stored Nature; a comparator reads its charge level.
 */
public class NatureBatteryBlock extends Block implements EntityBlock {

    public NatureBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server reads the entity and sends the message. The final true argument shows it
        // above the hotbar rather than in chat, green when any Nature is stored and red at zero.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof NatureBatteryBlockEntity battery) {
            ChatFormatting color = battery.energy() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
            player.m_5661_(
                    Component.m_237110_("gui.ralsania.energy", battery.energy(),
                            NatureBatteryBlockEntity.CAPACITY).m_130940_(color), true);
        }
        // Returns a side-dependent success, so the interaction is consumed on both client and
        // server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Scales fill to the comparator range 0..15 with rounding. 125,000 of 250,000 gives 0.5 ×
        // 15 = 7.5, which rounds to 8, while 300 stored gives 0.018 and rounds to 0.
        return level.m_7702_(pos) instanceof NatureBatteryBlockEntity battery
                ? Math.round(battery.fill() * 15f) : 0;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NatureBatteryBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returning null on the client or for any other entity type means no ticker. The type
        // check is what makes the cast in the lambda match the entity this block creates.
        return level.f_46443_ || type != ModExtras.NATURE_BATTERY_ENTITY.get() ? null
                : (lvl, pos, st, be) -> ((NatureBatteryBlockEntity) be).tick(lvl, pos);
    }
}
