// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player; this.craftSlots = craftSlots;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; }
    /** Taking the result uses up one of each ingredient. */
    @Override public void m_142406_(Player player, ItemStack stack) {
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack in = craftSlots.m_8020_(i);
            if (in.m_41619_()) continue;
            ItemStack remainder = in.hasCraftingRemainingItem() ? in.getCraftingRemainingItem() : ItemStack.f_41583_;
            craftSlots.m_7407_(i, 1);
            if (!remainder.m_41619_()) {
                if (craftSlots.m_8020_(i).m_41619_()) craftSlots.m_6836_(i, remainder);
                else player.m_150109_().m_150079_(remainder);
            }
        }
        super.m_142406_(player, stack);
    }
}
