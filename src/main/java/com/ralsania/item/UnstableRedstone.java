package com.ralsania.item;

import com.ralsania.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Shared helpers for the unstable-redstone power modes. Every removal posts a
 * {@link BlockEvent.BreakEvent} first so protection mods get a chance to veto.
 */
public final class UnstableRedstone {
    /**
     * Not instantiable; the class only holds static helpers.
     */
    private UnstableRedstone() {
    }

    /** True when the stack is redstone marked as unstable. */
    public static boolean isUnstable(ItemStack stack) {
        return stack.m_41720_() instanceof RedstoneBlockItem
                && Boolean.TRUE.equals(ModDataComponents.REDSTONE_UNSTABLE.get(stack));
    }

    /** Whether the player holds unstable redstone, loaded in a staff or floating block, or in either hand. */
    public static boolean holding(Player player) {
        ItemStack hand = player.m_21205_();
        if (hand.m_41720_() instanceof AncestralStaffItem) {
            // A held staff decides on its own, and the off hand is not checked in that case.
            return isUnstable(AncestralStaffItem.getBlock(hand));
        }
        return isUnstable(FloatingBlock.inner(hand)) || isUnstable(FloatingBlock.inner(player.m_21206_()));
    }

    /** Whether the block may be broken here: not air or liquid, breakable, no block entity, and not vetoed. */
    public static boolean breakable(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer owner) {
        // This parses as air OR (non-empty fluid AND LiquidBlock), so a waterlogged block that is
        // not a LiquidBlock still passes.
        if (state.m_60795_() || state.m_60819_().m_76178_() == false && state.m_60734_() instanceof LiquidBlock) {
            return false;
        }
        float hardness = state.m_60800_(level, pos);
        // Skip unbreakable blocks (negative hardness), very hard blocks, and block entities.
        if (hardness < 0.0F || hardness >= 50.0F || level.m_7702_(pos) != null) {
            return false;
        }
        // post returns true when a listener cancels, so a vetoed break reads as not breakable.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, owner));
    }

    /** Breaks with vanilla block drops. */
    public static void breakWithDrops(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        BlockState state = level.m_8055_(pos);
        if (breakable(level, pos, state, owner)) {
            level.m_46953_(pos, true, owner);
        }
    }

    /** Removes any non-air block without a block entity, without drops and regardless of hardness. */
    public static void obliterate(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || level.m_7702_(pos) != null
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, owner))) {
            return;
        }
        // Flags 18 are client sync (2) plus 16, which skips neighbour shape updates. Hardness and
        // liquids are not checked here, unlike vaporize.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
    }

    /** Removes a breakable block without drops. */
    public static void vaporize(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        BlockState state = level.m_8055_(pos);
        if (breakable(level, pos, state, owner)) {
            // Only flag 2 is set, so clients are synced and nothing drops.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
