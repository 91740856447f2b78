// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Puts the stack first onto matching stacks, then into empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        for (int i = 0; i < inventory.getSlots() && !stack.m_41619_(); i++) {
            ItemStack in = inventory.getStackInSlot(i);
            if (!in.m_41619_() && ItemStack.m_150942_(in, stack)) stack = inventory.insertItem(i, stack, simulate);
        }
        for (int i = 0; i < inventory.getSlots() && !stack.m_41619_(); i++) {
            if (inventory.getStackInSlot(i).m_41619_()) stack = inventory.insertItem(i, stack, simulate);
        }
        return stack;
    }
}
