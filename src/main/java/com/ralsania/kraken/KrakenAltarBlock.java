/*
 * Handles clicks on the altar block. A click without bait only shows a hint, and only on the
 * server. A click with bait runs only on the server: it refuses if a Kraken is within 64 blocks,
 * and otherwise uses up the bait and spawns the Kraken at the lagoon spot that
 * KrakenAtollStructure.krakenSpot derives from the altar position. It then plays effects and tells
 * players within 48 blocks.
 */
package com.ralsania.kraken;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The Kraken Altar. Right-click it with a {@link ModKraken#BAIT kraken bait} to summon the
 *  Kraken at the atoll's lagoon, unless one is already nearby. */
public class KrakenAltarBlock extends Block {
    /**
     * Box coordinates are in sixteenths of a block: a 12×12 footprint inset 2 on every side, 12
     * high.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    public KrakenAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Without bait, the hint is sent only on the server, so the player sees it once and not
        // once per side.
        if (!held.m_150930_(ModKraken.BAIT.get())) {
            if (!level.f_46443_)
                player.m_5661_(Component.m_237115_("message.ralsania.kraken_altar")
                        .m_130940_(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The client stops here, and everything below runs only on the server, which the
        // ServerLevel cast relies on.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ServerLevel sl = (ServerLevel) level;
        // Any KrakenEntity inside the altar's block box grown by 64 blocks blocks the summon, and
        // FAIL is returned before the bait is touched.
        if (!sl.m_45976_(KrakenEntity.class, new AABB(pos).m_82400_(64.0)).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.ralsania.kraken_already")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // The bait is used up unless the player's abilities flag checked here is set.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        KrakenEntity.emerge(sl, KrakenAtollStructure.krakenSpot(pos), pos);
        sl.m_8767_(ParticleTypes.f_123775_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                60, 0.4, 0.6, 0.4, 0.6);
        sl.m_5594_(null, pos, SoundEvents.f_11767_, SoundSource.BLOCKS, 2.0F, 0.6F);
        sl.m_5594_(null, pos, SoundEvents.f_11880_, SoundSource.HOSTILE, 2.0F, 0.5F);
        // The message radius of 48 is smaller than the 64-block search for an existing Kraken.
        for (Player p : sl.m_45976_(Player.class, new AABB(pos).m_82400_(48.0)))
            p.m_5661_(Component.m_237115_("message.ralsania.kraken_rises")
                    .m_130940_(ChatFormatting.DARK_AQUA), true);
        return InteractionResult.CONSUME;
    }
}
