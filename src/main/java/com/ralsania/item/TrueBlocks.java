package com.ralsania.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * "True" blocks: magic block stacks marked with the MagicTrue NBT flag.
 */
public final class TrueBlocks {
    private TrueBlocks() {}

    public static final String KEY = "MagicTrue";

    public static boolean isTrue(ItemStack stack) {
        // A stack without a tag is never True.
        return stack.m_41782_() && stack.m_41783_().m_128471_(KEY);
    }

    /** Returns a single-item copy of {@code stack} marked as True. */
    public static ItemStack evolve(ItemStack stack) {
        // Only one item is marked, whatever the source count; the source stack's own tag gets no
        // flag.
        ItemStack out = stack.m_255036_(1);
        out.m_41784_().m_128379_(KEY, true);
        return out;
    }

    /** Wraps the display name in the "True" prefix translation for True stacks. */
    public static Component name(ItemStack stack, Component base) {
        return isTrue(stack) ? Component.m_237110_("item.ralsania.true_prefix", base) : base;
    }
}
