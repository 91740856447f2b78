package com.ralsania.inventory;

import com.ralsania.item.BlockTalismanItem;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The talisman chest GUI: the talisman's 9 slots on top, the full player inventory below.
 * The GUI stays valid only while the talisman is in one of the player's hands.
 */
public class TalismanMenu extends ChestMenu {
    private final ItemStack source;

    public TalismanMenu(int containerId, Inventory inventory, ItemStack source) {
        this(containerId, inventory, source, storageOf(source));
    }

    private TalismanMenu(int containerId, Inventory inventory, ItemStack source, SimpleContainer storage) {
        // Talisman slots are ids 0–8; the player's inventory starts at 9.
        super(MenuType.f_39957_, containerId, inventory, storage, 1); // 1 row = 9 slots
        this.source = source;
        // every slot change persists into the talisman
        storage.m_19164_(container -> BlockTalismanItem.save(source, contents((SimpleContainer) container)));
    }

    private static SimpleContainer storageOf(ItemStack source) {
        NonNullList<ItemStack> items = BlockTalismanItem.load(source);
        SimpleContainer container = new SimpleContainer(9);
        for (int i = 0; i < items.size(); i++) {
            container.m_6836_(i, items.get(i));
        }
        return container;
    }

    private static NonNullList<ItemStack> contents(SimpleContainer container) {
        NonNullList<ItemStack> list =
                NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            list.set(i, container.m_8020_(i));
        }
        return list;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        int storage = 9;
        if (slotId >= 0 && slotId < this.f_38839_.size()) {
            ItemStack inSlot = this.f_38839_.get(slotId).m_7993_();
            // Compared by identity, so an equal copy elsewhere is not protected.
            if (inSlot == this.source) {
                return; // never fiddle with the talisman's own slot
            }
            ItemStack carried = m_142621_();
            // keep items the talisman can't store out of it, whether placed directly or
            // quick-moved from the player's inventory
            if (slotId < storage && !carried.m_41619_() && !BlockTalismanItem.canStore(carried)) {
                return;
            }
            if (slotId >= storage && clickType == ClickType.QUICK_MOVE && !BlockTalismanItem.canStore(inSlot)) {
                return;
            }
        }
        if (clickType == ClickType.SWAP) {
            ItemStack hotbar = player.m_150109_().m_8020_(button);
            // An empty hotbar slot swapped into storage only takes an item out, so it is allowed.
            if (hotbar == this.source
                    || slotId >= 0 && slotId < storage && !hotbar.m_41619_() && !BlockTalismanItem.canStore(hotbar)) {
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_6875_(Player player) {
        // Only this exact stack object in either hand keeps the menu open.
        return player.m_21205_() == this.source || player.m_21206_() == this.source;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // safety net: persist whatever is in the container at close
        BlockTalismanItem.save(this.source, contents((SimpleContainer) m_39261_()));
    }
}
