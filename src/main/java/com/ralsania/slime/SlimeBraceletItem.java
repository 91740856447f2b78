/*
 * Reads and writes a Slime Bracelet's repaired, color and glow state as keys in its stack tag, and
 * uses that state for the glint and the tooltip. Three static readers supply defaults when a key
 * is missing. Three static writers set one key each on the stack that `m_255036_(1)` returns.
 * `m_5812_` and `m_7373_` read the state only through these static helpers.
 */
package com.ralsania.slime;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Slime Bracelet. Its repaired, color and glow state live in the stack's NBT tag;
 * a glowing bracelet shows the enchantment glint.
 */
public class SlimeBraceletItem extends Item {
    /** Default (uncolored) color. */
    public static final int DEFAULT_COLOR = 0x4AA8FF;

    /**
     * Every reader and writer below shares these keys. If one is renamed, stacks saved under the
     * old key read as the default: broken, uncolored or not glowing.
     */
    private static final String REPAIRED = "MagicSlimeRepaired";
    private static final String COLOR = "MagicSlimeColor";
    private static final String GLOW = "MagicSlimeGlow";

    public SlimeBraceletItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean broken(ItemStack stack) {
        // A bracelet counts as broken unless REPAIRED reads true, so a stack that fails the
        // `m_41782_()` check is broken too.
        return !stack.m_41782_() || !stack.m_41783_().m_128471_(REPAIRED);
    }

    public static int color(ItemStack stack) {
        // When COLOR is absent, the method returns DEFAULT_COLOR rather than zero.
        return stack.m_41782_() && stack.m_41783_().m_128441_(COLOR)
            ? stack.m_41783_().m_128451_(COLOR)
            : DEFAULT_COLOR;
    }

    public static boolean glow(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_(GLOW);
    }

    public static ItemStack repaired(ItemStack stack) {
        // Each writer marks the stack from `m_255036_(1)` and returns it, not the argument.
        ItemStack out = stack.m_255036_(1);
        out.m_41784_().m_128379_(REPAIRED, true);
        return out;
    }

    public static ItemStack withColor(ItemStack stack, int rgb) {
        ItemStack out = stack.m_255036_(1);
        out.m_41784_().m_128405_(COLOR, rgb);
        return out;
    }

    public static ItemStack glowing(ItemStack stack) {
        ItemStack out = stack.m_255036_(1);
        out.m_41784_().m_128379_(GLOW, true);
        return out;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Only the GLOW key decides this, so a bracelet that is repaired or colored but has no
        // GLOW returns false.
        return glow(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Lines go in a fixed order: the red broken line only when broken, then the three ability
        // lines every time, then the yellow glow line last.
        if (broken(stack)) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.slime_bracelet.broken").m_130940_(ChatFormatting.RED));
        }
        tooltip.add(Component.m_237115_("tooltip.ralsania.slime_bracelet.whip").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.ralsania.slime_bracelet.shield").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.ralsania.slime_bracelet.burst").m_130940_(ChatFormatting.AQUA));
        if (glow(stack)) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.slime_bracelet.glow").m_130940_(ChatFormatting.YELLOW));
        }
    }
}
