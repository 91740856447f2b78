package com.ralsania.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** An item that renders as a floating block; displayState picks the block shown. */
public interface FloatingBlock {
    /** The block whose model appears when held in hand. */
    BlockState displayState(ItemStack stack);

    /** Optional second block rendered alongside the display block; null for none. */
    default BlockState innerState(ItemStack stack) { return null; }

    /** For a sword or staff holding a block, returns that block; an empty holder
     *  or any other stack returns the stack itself. */
    static ItemStack inner(ItemStack held) {
        // Both holder types are read through ManiliumSwordItem.getBlock.
        if (held.m_41720_() instanceof ManiliumSwordItem
                || held.m_41720_() instanceof AncestralStaffItem) {
            ItemStack block = ManiliumSwordItem.getBlock(held);
            // An empty holder falls back to the holder itself, never an empty stack.
            return block.m_41619_() ? held : block;
        }
        return held;
    }

    /** The Item of {@link #inner(ItemStack)}. */
    static Item innerItem(ItemStack held) {
        return inner(held).m_41720_();
    }

    /** True when {@code stack} is held in either hand, directly or inside a sword/staff. */
    static boolean isHeld(LivingEntity entity, ItemStack stack) {
        ItemStack main = entity.m_21205_();
        ItemStack off = entity.m_21206_();
        // Reference equality is used, so only this exact stack instance counts. A different stack
        // with equal contents does not match.
        return main == stack || off == stack || inner(main) == stack || inner(off) == stack;
    }
}
