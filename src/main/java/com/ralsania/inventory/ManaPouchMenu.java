/*
 * Builds a menu with one to five storage slots backed by a pouch stack, followed by the 27 main
 * and 9 hotbar player-inventory slots. On the server the pouch's saved list is loaded into a
 * SimpleContainer, and a listener then writes the container back into the pouch through save after
 * each change. On the client the source is empty, so nothing is loaded or saved. Clicks that touch
 * the pouch stack itself are refused, and shift-clicks move stacks between the storage slots
 * (indices 0 to size-1) and the player slots (size onwards).
 */
package com.ralsania.inventory;

import com.ralsania.item.ManaPouchItem;
import com.ralsania.registry.ModMenus;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 1–5 storage slots + the player inventory. */
public class ManaPouchMenu extends AbstractContainerMenu {
    public static final int SLOT_Y = 30;

    /**
     * The pouch stack itself, compared by reference in the click and validity checks; it is the
     * empty stack on the client copy.
     */
    private final ItemStack source;
    private final int size;
    private final SimpleContainer storage;

    /**
     * Centres a row of 27-pixel-wide slots around x=88 using integer division: for size 3, 88 -
     * 81/2 + 5 = 53, giving slots at 53, 80 and 107.
     */
    public static int slotX(int i, int size) {
        return 88 - size * 27 / 2 + 5 + i * 27;
    }

    /** Client (packet) side — placeholder storage until the synced contents arrive. */
    public ManaPouchMenu(int containerId, Inventory inventory, int size) {
        this(containerId, inventory, ItemStack.f_41583_, size);
    }

    public ManaPouchMenu(int containerId, Inventory inventory, ItemStack source, int size) {
        super(ModMenus.MANA_POUCH_MENU.get(), containerId);
        this.source = source;
        // Clamps the requested size to 1..5, so 0 or a negative size gives one slot and 9 gives
        // five.
        this.size = Math.max(1, Math.min(5, size));
        this.storage = new SimpleContainer(this.size);

        if (!source.m_41619_()) {
            NonNullList<ItemStack> items = ManaPouchItem.load(source);
            // Loads at most size entries, so saved entries past the clamped size are not put into
            // the container. The listener is added only after this loop, so the initial fill
            // triggers no saves.
            for (int i = 0; i < Math.min(this.size, items.size()); i++) {
                storage.m_6836_(i, items.get(i));
            }
            // persist on every change
            storage.m_19164_(c -> save());
        }

        for (int i = 0; i < this.size; i++) {
            // Storage slots are added first so that indices 0..size-1 address the pouch; the
            // quick-move ranges depend on this order.
            m_38897_(new Slot(storage, i, slotX(i, this.size), SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return ManaPouchItem.canStore(stack);
                }

                @Override
                public int m_6641_() {
                    return 1; // one item per slot
                }
            });
        }
        // Player indices col + row*9 + 9 skip the hotbar (0-8) and cover 9-35 in three rows spaced
        // 18 pixels apart.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Builds a fresh list of exactly size entries from the container and hands it to
     * ManaPouchItem.save.
     */
    private void save() {
        if (source.m_41619_()) {
            return; // client copy
        }
        NonNullList<ItemStack> list = NonNullList.m_122780_(size, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            list.set(i, storage.m_8020_(i));
        }
        ManaPouchItem.save(source, list);
    }

    /**
     * Compares by reference: a click on the slot holding the pouch stack, or a hotkey swap with
     * the pouch in that hotbar slot, is dropped, so the pouch cannot be moved while its contents
     * are open.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // don't shuffle the held pouch out of or over one of its own slots
        if (slotId >= 0 && slotId < this.f_38839_.size() && this.f_38839_.get(slotId).m_7993_() == source
                && !source.m_41619_()) {
            return;
        }
        if (clickType == ClickType.SWAP && player.m_150109_().m_8020_(button) == source) {
            return;
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    /**
     * Returns the empty stack when nothing moved, otherwise a copy of the stack before the move.
     * Pouch stacks go to the player range, searched from its end; player stacks go to the pouch
     * only if canStore accepts them.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < size) { // pouch → player
            if (!m_38903_(stack, size, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (ManaPouchItem.canStore(stack)) { // player → pouch
            if (!m_38903_(stack, 0, size, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
        // A fully merged stack leaves its slot emptied; a partial move keeps the remainder and
        // notifies the slot.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    public int size() {
        return size;
    }

    @Override
    public boolean m_6875_(Player player) {
        // the client-side placeholder has no source; otherwise the pouch must still be in one of the hands
        return source.m_41619_() || player.m_21205_() == source || player.m_21206_() == source;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        save(); // safety net (slot listeners also persist continuously)
    }
}
