/*
 * Extends a vanilla axe in two ways: it changes what happens on use and it replaces the tooltip.
 * On use from the off hand, a stack flagged dual-hand by ManiliumSwordItem triggers
 * BeastSwordItem's off-hand swing instead of the axe's normal use.
 */
package com.ralsania.item;

import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Axe that can swing from the off hand when dual-handed, and shows its sword power in the tooltip. */
public class BattleAxeItem extends AxeItem {
    public BattleAxeItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The swing needs all three conditions: off hand, the dual-hand flag, and a false m_6144_
        // check. Any other case falls through to the normal axe use below.
        if (hand == InteractionHand.OFF_HAND && ManiliumSwordItem.dualHand(stack) && !player.m_6144_()) {
            BeastSwordItem.offhandSwing(level, player);
            // The held stack is returned without calling super, so the axe's own use logic is
            // skipped after the swing.
            return InteractionResultHolder.m_19096_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Super is not called, so these lines replace the inherited tooltip.
        tooltip.add(Component.m_237115_("tooltip.ralsania.battleaxe").m_130940_(ChatFormatting.GRAY));
        int power = ModDataComponents.SWORD_POWER.getOrDefault(stack, 0);
        // A missing power value defaults to 0, which adds no line; a stored power of 3 adds a line
        // showing 3.
        if (power > 0) tooltip.add(Component.m_237110_("tooltip.ralsania.sword_power", power).m_130940_(ChatFormatting.AQUA));
        if (ManiliumSwordItem.dualHand(stack)) tooltip.add(Component.m_237115_("tooltip.ralsania.dual_hand").m_130940_(ChatFormatting.RED));
    }
}
