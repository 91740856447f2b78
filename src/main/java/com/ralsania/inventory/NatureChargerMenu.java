package com.ralsania.inventory;

import com.ralsania.block.NatureChargerBlockEntity;
import com.ralsania.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The charger has no slots: the menu shows the player inventory and the two synced readouts.
 */
public class NatureChargerMenu extends AbstractContainerMenu {
    /** server-synced ints: 0 nature, 1 energy */
    private final ContainerData data;

    /** Client constructor: two data values, which server sync fills in. */
    public NatureChargerMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainerData(2));
    }

    public NatureChargerMenu(int containerId, Inventory playerInventory, ContainerData data) {
        super(ModMenus.NATURE_CHARGER_MENU.get(), containerId);
        this.data = data;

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

    public int getNature() {
        return data.m_6413_(0);
    }

    public int getEnergyValue() {
        return data.m_6413_(1);
    }

    public float getEnergy() {
        return Math.min(1.0F, data.m_6413_(1) / (float) NatureChargerBlockEntity.ENERGY_MAX);
    }

    /** No charger slots to move into, so shift-click moves nothing. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
