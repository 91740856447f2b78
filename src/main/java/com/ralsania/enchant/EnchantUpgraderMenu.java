/*
 * A menu for the upgrader with three machine slots, then 27 player inventory slots and 9 hotbar
 * slots, plus four synced integers. On the server it wraps the block entity and its data, so
 * button ids reach select. The client constructor uses an empty SimpleContainer and
 * SimpleContainerData, which leaves be null. The accessors scale the synced numbers back up by
 * UNIT, and shift-clicks move stacks between machine and player slots under the container's own
 * placement rules.
 */
package com.ralsania.enchant;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class EnchantUpgraderMenu extends AbstractContainerMenu {

    /**
     * Slot coordinates handed to each Slot; the player rows are spaced 18 apart from INV_X and
     * INV_Y.
     */
    public static final int SLOT_ITEM_X = 22;
    public static final int SLOT_ITEM_Y = 30;
    public static final int SLOT_ORB_X = 12;
    public static final int SLOT_VOID_X = 32;
    public static final int SLOT_CAT_Y = 78;
    public static final int INV_X = 20;
    public static final int INV_Y = 146;
    public static final int HOTBAR_Y = 204;

    private final Container container;
    private final ContainerData data;
    @Nullable
    private final EnchantUpgraderBlockEntity be;

    // Client ctor
    public EnchantUpgraderMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    public EnchantUpgraderMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModEnchantUpgrader.MENU.get(), id);
        m_38869_(container, 3);
        this.container = container;
        this.data = data;
        // be is set only when the container is the real block entity, so button clicks do nothing
        // in the client-built menu.
        this.be = container instanceof EnchantUpgraderBlockEntity b ? b : null;

        // The order here makes menu indices 0 to 2 match the block entity's slot numbers.
        int[][] pos = {{SLOT_ITEM_X, SLOT_ITEM_Y}, {SLOT_ORB_X, SLOT_CAT_Y}, {SLOT_VOID_X, SLOT_CAT_Y}};
        for (int i = 0; i < 3; i++) {
            int slot = i;
            m_38897_(new Slot(container, i, pos[i][0], pos[i][1]) {
                @Override
                public boolean m_5857_(ItemStack s) {
                    // Placement is checked with the container's m_7013_, so the menu applies the
                    // same per-slot rules.
                    return f_40218_.m_7013_(slot, s);
                }

                @Override
                public int m_6641_() {
                    // The gear slot holds a single item, while catalysts stack to 64.
                    return slot == 0 ? 1 : 64;
                }
            });
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Main rows use inventory indices 9 to 35 at menu indices 3 to 29; the hotbar's 0
                // to 8 follow at menu indices 30 to 38.
                m_38897_(new Slot(inventory, c + r * 9 + 9, INV_X + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            m_38897_(new Slot(inventory, c, INV_X + c * 18, HOTBAR_Y));
        }
        // Registering data here is what keeps the four values synced to the client.
        m_38884_(data);
    }

    // Data accessors (values are synced divided by UNIT)
    public ItemStack item() {
        return f_38839_.get(0).m_7993_();
    }

    public int energy() {
        // Scaling back cannot recover the remainder lost to the division, so energy, cost and
        // progress always read as multiples of 20.
        return data.m_6413_(0) * EnchantUpgraderBlockEntity.UNIT;
    }

    public int cost() {
        return data.m_6413_(1) * EnchantUpgraderBlockEntity.UNIT;
    }

    public int spent() {
        return data.m_6413_(2) * EnchantUpgraderBlockEntity.UNIT;
    }

    public int selected() {
        return data.m_6413_(3);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Ids 0 to 31 are accepted even past the list length; work later resets an out-of-range
        // selection to 0.
        if (be == null || id < 0 || id >= 32) return false;
        be.select(id);
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Machine slots empty into menu slots 3 to 38 (39 is exclusive), filling from the end
        // because of the true flag.
        if (index < 3) {
            if (!m_38903_(stack, 3, 39, true)) return ItemStack.f_41583_;
        } else {
            boolean moved = false;
            // Each machine slot whose rule accepts the stack is tried in order, stopping at the
            // first that takes items; if none does, the empty result ends the shift-click.
            for (int i = 0; i < 3; i++) {
                if (container.m_7013_(i, stack)) {
                    if (m_38903_(stack, i, i + 1, false)) {
                        moved = true;
                        break;
                    }
                }
            }
            if (!moved) return ItemStack.f_41583_;
        }
        // An emptied slot is cleared and any other slot is marked changed; the copy of the
        // original stack is what gets returned.
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
