/*
 * Lays out the furnace's slots and turns the six synced values into display numbers. The server
 * passes the block entity and its data, while the client constructor supplies a blank 5-slot
 * container and six-value data. Slot order is fixed: furnace slots 0–4, then 27 main-inventory
 * slots and 9 hotbar slots at 5–40, and m_7648_ relies on these ranges to route shift-clicks. In
 * the basic tier the second input and second output sit at x −10000 and report inactive.
 */
package com.ralsania.forge;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The forge furnace's menu. The herfestus tier shows a second input and a
 * second output slot; otherwise those slots are moved off screen and inactive.
 */
public class ForgeFurnaceMenu extends AbstractContainerMenu {

    public static final int IN_X = 44;
    public static final int IN_Y = 17;
    public static final int FUEL_X = 56;
    public static final int FUEL_Y = 53;
    public static final int OUT_X = 116;
    public static final int OUT_Y = 35;

    private final Container container;
    private final ContainerData data;
    private final boolean herfestus;

    /** Client-side constructor. */
    public ForgeFurnaceMenu(int id, Inventory inv, boolean herfestus) {
        // OUT1 + 1 gives the five furnace slots.
        this(id, inv, new SimpleContainer(ForgeFurnaceBlockEntity.OUT1 + 1),
                new SimpleContainerData(6), herfestus);
    }

    public ForgeFurnaceMenu(int id, Inventory inv, Container container, ContainerData data, boolean herfestus) {
        super(ModForge.FURNACE_MENU.get(), id);
        m_38869_(container, 5);
        this.container = container;
        this.data = data;
        this.herfestus = herfestus;

        // With a single input, it moves to the fuel column at x 56, above the fuel slot.
        int inX = herfestus ? IN_X : FUEL_X;
        m_38897_(new Slot(container, ForgeFurnaceBlockEntity.IN0, inX, IN_Y));
        // Off screen at x −10000 in the basic tier; both overrides return the tier flag, so the
        // slot neither shows nor accepts items there.
        m_38897_(new Slot(container, ForgeFurnaceBlockEntity.IN1, herfestus ? IN_X + 24 : -10000, IN_Y) {
            @Override public boolean m_6659_() {
                return ForgeFurnaceMenu.this.herfestus;
            }
            @Override public boolean m_5857_(ItemStack stack) {
                return ForgeFurnaceMenu.this.herfestus;
            }
        });
        m_38897_(new Slot(container, ForgeFurnaceBlockEntity.FUEL, FUEL_X, FUEL_Y) {
            @Override public boolean m_5857_(ItemStack stack) {
                return ForgeFurnaceBlockEntity.isFuel(stack);
            }
        });
        m_38897_(new FurnaceResultSlot(inv.f_35978_, container, ForgeFurnaceBlockEntity.OUT0, OUT_X,
                herfestus ? OUT_Y - 12 : OUT_Y));
        m_38897_(new FurnaceResultSlot(inv.f_35978_, container, ForgeFurnaceBlockEntity.OUT1, herfestus ? OUT_X : -10000,
                OUT_Y + 12) {
            @Override public boolean m_6659_() {
                return ForgeFurnaceMenu.this.herfestus;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices start at 9: row 1, column 0 is inventory slot 18, drawn
                // at y 102.
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        }
        m_38884_(data);
    }

    public boolean herfestus() {
        return herfestus;
    }

    /** {@code lane} 0 or 1 — progress and total travel in pairs. */
    public float progress(int lane) {
        // Data index lane*2 is progress and lane*2+1 is total, so lane 1 reads 2 and 3. A total of
        // 0 means idle and gives 0 instead of dividing by zero, and the clamp caps an overshoot
        // such as 201/200 at 1.
        int total = data.m_6413_(lane * 2 + 1);
        if (total <= 0) {
            return 0;
        }
        return Math.min(1, data.m_6413_(lane * 2) / (float) total);
    }

    public int charges() {
        return data.m_6413_(4);
    }

    public int energy() {
        // This undoes the block entity's division by 10, so 6000 shows as 60000.
        return data.m_6413_(5) * 10;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Furnace slots (index below 5) move to the player slots 5 to 40. Player stacks go to FUEL
        // if they are fuel, and otherwise to IN0 only, or to IN0 and IN1 in the herfestus tier.
        if (index < 5) {
            if (!m_38903_(stack, 5, 41, true)) {
                return ItemStack.f_41583_;
            }
            if (slot instanceof FurnaceResultSlot) {
                slot.m_40234_(stack, copy);
            }
        } else if (ForgeFurnaceBlockEntity.isFuel(stack)) {
            if (!m_38903_(stack, ForgeFurnaceBlockEntity.FUEL, ForgeFurnaceBlockEntity.FUEL + 1, false)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, herfestus ? 2 : 1, false)) {
            return ItemStack.f_41583_;
        }
        // A fully moved stack leaves the slot cleared.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (slot instanceof FurnaceResultSlot) {
            slot.m_142406_(player, stack);
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
