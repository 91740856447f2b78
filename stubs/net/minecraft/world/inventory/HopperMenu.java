// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    private final Container hopper;

    public HopperMenu(int id, Inventory inventory, Container hopper) {
        super(null, id);
        m_38869_(hopper, 5);
        this.hopper = hopper;
        // nothing draws: every slot sits at 0, 0
        for (int i = 0; i < 5; i++) m_38897_(new Slot(hopper, i, 0, 0));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 0, 0));
    }

    @Override public boolean m_6875_(Player player) { return hopper.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), original = stack.m_41777_();
        if (index < 5 ? !m_38903_(stack, 5, f_38839_.size(), true) : !m_38903_(stack, 0, 5, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return original;
    }
}
