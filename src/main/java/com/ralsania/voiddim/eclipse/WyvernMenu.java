package com.ralsania.voiddim.eclipse;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The wyvern's three-slot gear menu (saddle · barding · relic). The real
 * equipment lives on the wyvern entity; this menu's container holds copies,
 * and on the server every change in it is written back to the wyvern.
 * The relic can only be taken out while the wyvern allows it.
 */
public class WyvernMenu extends AbstractContainerMenu {
    @Nullable public final EclipseWyrmEntity wyvern;
    private final SimpleContainer gear = new SimpleContainer(3); // 0 saddle · 1 barding · 2 relic

    public WyvernMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client resolves the wyvern from the id in the buffer. If no wyvern matches, it is
        // null and the menu shows empty gear.
        this(id, inv, inv.f_35978_.m_9236_().m_6815_(buf.m_130242_()) instanceof EclipseWyrmEntity w ? w : null);
    }

    public WyvernMenu(int id, Inventory inv, @Nullable EclipseWyrmEntity wyvern) {
        super(ModEclipse.MENU.get(), id);
        this.wyvern = wyvern;

        // snapshot in
        if (wyvern != null) {
            // Copies, so that menu edits reach the wyvern only through the listener below.
            gear.m_6836_(0, wyvern.saddle().m_41777_());
            gear.m_6836_(1, wyvern.barding().m_41777_());
            gear.m_6836_(2, wyvern.relic().m_41777_());
        }
        // write back on change, only the slots that actually differ
        if (wyvern != null && !inv.f_35978_.m_9236_().f_46443_) {
            gear.m_19164_(c -> {
                if (!ItemStack.m_41728_(c.m_8020_(0), wyvern.saddle())) wyvern.setSaddle(c.m_8020_(0));
                if (!ItemStack.m_41728_(c.m_8020_(1), wyvern.barding())) wyvern.setBarding(c.m_8020_(1).m_41777_());
                if (!ItemStack.m_41728_(c.m_8020_(2), wyvern.relic())) wyvern.setRelic(c.m_8020_(2).m_41777_());
            });
        }

        m_38897_(new Slot(gear, 0, 8, 18) { // saddle
            @Override public boolean m_5857_(ItemStack s) { return s.m_41720_() instanceof WyvernSaddleItem; }
            // Each gear slot holds a single item.
            @Override public int m_6641_() { return 1; }
        });
        m_38897_(new Slot(gear, 1, 8, 36) { // barding
            @Override public boolean m_5857_(ItemStack s) { return s.m_41720_() instanceof WyvernBardingItem; }
            @Override public int m_6641_() { return 1; }
        });
        m_38897_(new Slot(gear, 2, 8, 54) { // relic — removable only when the wyvern allows it
            @Override public boolean m_5857_(ItemStack s) { return s.m_41720_() instanceof WyvernRelicItem; }
            // Blocks taking the relic out while the wyvern does not allow it.
            @Override public boolean m_8010_(Player player) { return relicFree(); }
            @Override public int m_6641_() { return 1; }
        });
        // Player slots start at index 3, with 27 main slots followed by 9 hotbar slots. Quick move
        // relies on gear being indices 0..2.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
    }

    private boolean relicFree() {
        return wyvern == null || wyvern.relicRemovable();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < 3) { // out of the gear slots → player inventory
            // The relic lock also applies to shift-click.
            if (index == 2 && !relicFree()) return ItemStack.f_41583_;
            // Passing true fills the target range from its end first.
            if (!m_38903_(stack, 3, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else { // into the matching gear slot
            if (stack.m_41720_() instanceof WyvernSaddleItem) {
                if (!m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
            } else if (stack.m_41720_() instanceof WyvernBardingItem) {
                if (!m_38903_(stack, 1, 2, false)) return ItemStack.f_41583_;
            } else if (stack.m_41720_() instanceof WyvernRelicItem) {
                if (!relicFree() || !m_38903_(stack, 2, 3, false)) return ItemStack.f_41583_;
            } else return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        Entity w = this.wyvern;
        // A null wyvern makes the menu invalid at once.
        return w != null && w.m_6084_() && wyvern.isOwnedBy(player) && player.m_20280_(w) < 64.0;
    }
}
