// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows) {
        super(type, id);
        m_38869_(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        container.m_5856_(playerInventory.f_35978_);
        // nothing draws: every slot sits at 0, 0
        for (int i = 0; i < rows * 9; i++) m_38897_(new Slot(container, i, 0, 0));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(playerInventory, i, 0, 0));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(playerInventory, i, 0, 0));
    }

    public Container m_39261_() { return container; }
    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), original = stack.m_41777_();
        int inside = containerRows * 9;
        if (index < inside ? !m_38903_(stack, inside, f_38839_.size(), true) : !m_38903_(stack, 0, inside, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return original;
    }
    @Override public void m_6877_(Player player) { super.m_6877_(player); container.m_5785_(player); }
}
