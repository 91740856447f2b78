package com.ralsania.inventory;

import com.ralsania.item.ChestBlockItem;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The 54-slot chest-block GUI uses vanilla's double-chest screen, so this is a six-row
 * ChestMenu; the held block mirrors the container's contents.
 */
public class ChestBlockMenu extends ChestMenu {
    private final ItemStack source;

    /**
     * Builds the storage from the source before delegating, so the listener below is registered on
     * the same container that super receives.
     */
    public ChestBlockMenu(int containerId, Inventory inventory, ItemStack source) {
        this(containerId, inventory, source, storageOf(source));
    }

    private ChestBlockMenu(int containerId, Inventory inventory, ItemStack source, SimpleContainer storage) {
        super(MenuType.f_39962_, containerId, inventory, storage, 6);
        this.source = source;
        // Every slot change writes all 54 slots back into the very stack object this menu was
        // opened with.
        storage.m_19164_(container -> ChestBlockItem.save(source, contents((SimpleContainer) container)));
    }

    private static SimpleContainer storageOf(ItemStack source) {
        NonNullList<ItemStack> items = ChestBlockItem.load(source);
        SimpleContainer container = new SimpleContainer(54);
        // Only as many slots as load returns are filled; the rest stay empty.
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

    private static boolean isChestBlock(ItemStack stack) {
        return stack.m_41720_() instanceof ChestBlockItem;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Six rows of nine give 54 (6 × 9) storage slots at ids 0–53; the player's inventory slots
        // follow from 54.
        int storageSlots = 54;
        // Negative or out-of-range ids skip these slot checks but still face the SWAP check and
        // reach super.
        if (slotId >= 0 && slotId < this.f_38839_.size()) {
            ItemStack inSlot = this.f_38839_.get(slotId).m_7993_();
            // the substrate the storage is written into: never fiddle with its slot
            if (inSlot == this.source) {
                return;
            }
            // chest blocks don't nest, directly or via quick-move from the player's inventory
            if (slotId < storageSlots && isChestBlock(m_142621_())) {
                return;
            }
            // A quick-move from the player side would land in storage, so the stack being moved is
            // checked, not the cursor.
            if (slotId >= storageSlots && clickType == ClickType.QUICK_MOVE && isChestBlock(inSlot)) {
                return;
            }
        }
        if (clickType == ClickType.SWAP) {
            ItemStack hotbar = player.m_150109_().m_8020_(button);
            // a hotkey swap writes straight into the target slot, so refuse swaps that would put
            // a chest block into the storage, and any swap involving the substrate
            if (hotbar == this.source || slotId >= 0 && slotId < storageSlots && isChestBlock(hotbar)) {
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while this exact stack object is returned by either call; an
        // equal copy does not count.
        return player.m_21205_() == this.source || player.m_21206_() == this.source;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // safety net: persist whatever is in the container at close
        ChestBlockItem.save(this.source, contents((SimpleContainer) m_39261_()));
    }
}
