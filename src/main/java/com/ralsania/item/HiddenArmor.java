package com.ralsania.item;

import net.minecraft.world.item.ItemStack;

/** Hides worn armor, elytra, gauntlets or wyvern barding by a tag flag, and
 *  relabels the item's name while it is hidden. */
public final class HiddenArmor {
    /**
     * Boolean tag flag. A stack with no tag or no key counts as shown.
     */
    public static final String KEY = "MagicHiddenArmor";
    /** The item's custom name as JSON, stashed while hidden (only if it had one). */
    private static final String OLD_NAME = "MagicHiddenOldName";

    private HiddenArmor() {}

    public static boolean canToggle(ItemStack stack) {
        return stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem
                || stack.m_41720_() instanceof net.minecraft.world.item.ElytraItem
                || com.ralsania.mastery.GauntletTree.isGauntletItem(stack)
                || stack.m_41720_() instanceof com.ralsania.voiddim.eclipse.WyvernBardingItem;
    }

    public static boolean hidden(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(KEY);
    }

    /** Returns a one-item copy with the hidden state flipped. */
    public static ItemStack toggle(ItemStack in) {
        // Only the returned stack is changed below, never the input.
        ItemStack out = in.m_255036_(1);
        net.minecraft.nbt.CompoundTag tag = out.m_41784_();
        if (hidden(out)) {
            // Reveal: drop the flag and the transparent name, then restore the
            // stashed custom name, if any.
            tag.m_128473_(KEY);
            // Drops the label set when concealing. With nothing stashed, the item ends with no
            // custom name, as it was before.
            out.m_41787_();
            if (tag.m_128441_(OLD_NAME)) {
                net.minecraft.network.chat.Component old =
                        net.minecraft.network.chat.Component.Serializer.m_130701_(tag.m_128461_(OLD_NAME));
                tag.m_128473_(OLD_NAME);
                // A stash that does not parse is removed without restoring a name.
                if (old != null) out.m_41714_(old);
            }
        } else {
            // Conceal: remember the real custom name (if any), wear the flag.
            if (out.m_41788_()) {
                tag.m_128359_(OLD_NAME, net.minecraft.network.chat.Component.Serializer
                        .m_130703_(out.m_41786_()));
            }
            // Wrap the current name in the transparent-armor label.
            net.minecraft.network.chat.Component base = out.m_41786_();
            // base was read after stashing. For an unnamed item it is the default name, which the
            // label wraps.
            tag.m_128379_(KEY, true);
            out.m_41714_(net.minecraft.network.chat.Component
                    .m_237110_("item.ralsania.transparent_armor", base)
                    .m_130938_(s -> s.m_131155_(false)));
        }
        return out;
    }
}
