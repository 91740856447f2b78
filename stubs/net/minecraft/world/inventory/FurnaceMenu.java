// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends AbstractContainerMenu {
    private final Container container;

    public FurnaceMenu(int id, Inventory inventory, Container container, ContainerData data) {
        // No menu type here; Minecraft's furnace menu passes the furnace type.
        super(null, id);
        m_38869_(container, 3);
        this.container = container;
        // nothing draws: every slot sits at 0, 0
        m_38897_(new Slot(container, 0, 0, 0));
        m_38897_(new Slot(container, 1, 0, 0));
        m_38897_(new FurnaceResultSlot(inventory.f_35978_, container, 2, 0, 0));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 0, 0));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 0, 0));
        m_38884_(data);
    }

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), original = stack.m_41777_();
        // Inventory items only go to the input slot; Minecraft routes fuel to slot 1.
        if (index < 3 ? !m_38903_(stack, 3, 39, true) : !m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return original;
    }
}
