/*
 * Pairs a three-slot workbench container (0 input, 1 output, 2 fuel) with the player inventory,
 * and turns six synced integers into ratios and raw values for the screen. One constructor builds
 * a blank container and data holder for the client. The other wraps a supplied container and data,
 * and registers that data after all slots are added. Slot filters and shift-click routing both ask
 * NatureConversions and NatureFuel where a stack may go. The validity check and close handling are
 * passed on to the container.
 */
package com.ralsania.inventory;

import com.ralsania.block.NatureConversions;
import com.ralsania.block.NatureFuel;
import com.ralsania.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 1 input · 1 output · 1 fuel slot and the progress/energy readouts for the workbench screen.
 */
public class NatureWorkbenchMenu extends AbstractContainerMenu {
    private final Container container;
    /** server-synced ints: 0 transmute progress, 1 required, 2 burn remaining, 3 burn total,
     *  4 nature stock, 5 energy */
    private final ContainerData data;

    /**
     * Client-side form: a blank three-slot container and six zero ints, both filled in later from
     * the server.
     */
    public NatureWorkbenchMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(3),
                new SimpleContainerData(6));
    }

    public NatureWorkbenchMenu(int containerId, Inventory playerInventory, Container container,
                               ContainerData data) {
        super(ModMenus.NATURE_WORKBENCH_MENU.get(), containerId);
        m_38869_(container, 3);
        this.container = container;
        this.data = data;
        container.m_5856_(playerInventory.f_35978_);

        // The input slot takes a stack if it is either a conversion input or an infusion input.
        m_38897_(new Slot(container, 0, 44, 20) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return NatureConversions.isInput(stack) || NatureConversions.isInfusionInput(stack);
            }
        });
        m_38897_(new Slot(container, 1, 116, 37) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false; // engine output only
            }
        });
        // The fuel slot also takes catalysts, so any stack with positive burn ticks or that is a
        // catalyst fits.
        m_38897_(new Slot(container, 2, 44, 54) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return NatureFuel.ticks(stack) > 0 || NatureConversions.isCatalyst(stack);
            }
        });

        // Player slots follow the three workbench slots, so 3-29 are the main inventory and 30-38
        // the hotbar; the quick-move range 3..39 covers exactly these.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        m_38884_(data);
    }

    /**
     * Fraction of the required progress done, capped at 1. A required value of zero or less gives
     * 0 instead of dividing by zero; for example, 50 of 200 gives 0.25.
     */
    public float getProgress() {
        int total = data.m_6413_(1);
        return total <= 0 ? 0.0F : Math.min(1.0F, data.m_6413_(0) / (float) total);
    }

    /**
     * The same ratio for fuel: 150 burn ticks left of 200 gives 0.75.
     */
    public float getBurn() {
        int total = data.m_6413_(3);
        return total <= 0 ? 0.0F : Math.min(1.0F, data.m_6413_(2) / (float) total);
    }

    public boolean isLit() {
        return data.m_6413_(2) > 0;
    }

    /**
     * Energy is scaled against a fixed 30000, so 15000 gives 0.5 and anything above 30000 caps at
     * 1.
     */
    public float getEnergy() {
        return Math.min(1.0F, data.m_6413_(5) / 30000.0F);
    }

    public int getEnergyValue() {
        return data.m_6413_(5);
    }

    public int getNature() {
        return data.m_6413_(4);
    }

    /**
     * Shift-click policy: engine inputs go to an empty input slot first, then fuel and catalysts
     * to the fuel slot, and finally engine inputs merge into the input slot.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack source = slot.m_7993_();
        ItemStack copy = source.m_41777_();
        // Workbench slots 0-2 move into player slots 3-38, filled from the end.
        if (index < 3) {
            if (!m_38903_(source, 3, 39, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // A stack can qualify for both slots, so the order below decides which slot gets it.
            boolean engineItem = NatureConversions.isInput(source) || NatureConversions.isInfusionInput(source);
            boolean burnItem = NatureFuel.ticks(source) > 0 || NatureConversions.isCatalyst(source);
            boolean moved = false;
            // An empty input slot wins first. If the input is occupied, fuel or catalyst items try
            // the fuel slot before merging into the existing input stack. Example: an item that is
            // both an input and fuel goes to the input when it is empty, and to the fuel slot
            // otherwise.
            if (engineItem && !this.f_38839_.get(0).m_6657_()) {
                moved = m_38903_(source, 0,
                        1, false);
            }
            if (!moved && burnItem) {
                moved = m_38903_(source, 2,
                        3, false);
            }
            if (!moved && engineItem) {
                moved = m_38903_(source, 0,
                        1, false);
            }
            if (!moved) {
                return ItemStack.f_41583_;
            }
        }
        // A fully moved stack empties its slot; otherwise the slot is notified of the reduced
        // stack.
        if (source.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.container.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        this.container.m_5785_(player);
    }
}
