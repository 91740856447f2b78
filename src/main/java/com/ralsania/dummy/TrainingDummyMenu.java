/*
 * Builds the container menu that dresses a training dummy from the player's inventory. The server
 * builds it straight from the entity; the client rebuilds it from the entity id in the open
 * packet, and falls back to a plain six-slot container when that id does not resolve to a dummy.
 * Dummy slots read and write the entity's equipment through the Equipment record, so each change
 * lands on the entity at once. Shift-click logic depends on the slot order set up in the
 * constructor.
 */
package com.ralsania.dummy;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The dummy's dressing panel. Slots 0-3 hold head, chest, legs and feet, slots 4
 * and 5 the main and off hand, followed by the player inventory and hotbar.
 * Shift-clicking sends a piece to its matching equipment slot, otherwise to the hands.
 */
public class TrainingDummyMenu extends AbstractContainerMenu {
    public static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };

    @Nullable
    public final TrainingDummyEntity dummy;

    /** Client side, from the open packet. */
    public TrainingDummyMenu(int id, Inventory inv, int entityId) {
        // Looks the id up in the player's own level; anything that is not a dummy gives null.
        this(id, inv, inv.f_35978_.m_9236_().m_6815_(entityId) instanceof TrainingDummyEntity d ? d : null);
    }

    public TrainingDummyMenu(int id, Inventory inv, @Nullable TrainingDummyEntity dummy) {
        super(ModDummies.MENU.get(), id);
        this.dummy = dummy;
        // The fallback container keeps slot indices 0-5 valid, so the layout and shift-click logic
        // work even with no dummy.
        Container c = dummy == null ? new SimpleContainer(6) : new Equipment(dummy);
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = SLOTS[i];
            this.m_38897_(new Slot(c, i, 8, 8 + i * 18) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    // Each armour slot checks its own equipment slot; with no dummy any stack is
                    // accepted.
                    return dummy == null || stack.canEquip(slot, dummy);
                }

                @Override
                public int m_6641_() {
                    // Armour slots hold one item at a time.
                    return 1;
                }
            });
        }
        this.m_38897_(new Slot(c, 4, 80, 26)); // main hand
        this.m_38897_(new Slot(c, 5, 80, 44)); // off hand
        for (int r = 0; r < 3; r++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use inventory indices 9-35; the hotbar below uses 0-8.
                this.m_38897_(new Slot(inv, col + r * 9 + 9, 8 + col * 18, 84 + r * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Indices 0-5 are dummy slots; their items go to the player slots 6 onward, filled from
        // the end, so the hotbar is tried first.
        if (index < 6) {
            if (!this.m_38903_(stack, 6, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            EquipmentSlot want = Mob.m_147233_(stack);
            // Armour maps through 3 minus the slot index: a helmet (index 3) goes to menu slot 0
            // and boots (index 0) to slot 3; anything else targets the main hand, slot 4.
            int target = want.m_20743_() == EquipmentSlot.Type.ARMOR ? 3 - want.m_20749_() : 4;
            // If the matching slot is taken or refuses the stack, the item tries both hand slots
            // instead.
            if (!this.f_38839_.get(target).m_6657_() && this.f_38839_.get(target).m_5857_(stack)) {
                if (!this.m_38903_(stack, target, target + 1, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(stack, 4, 6, false)) {
                return ItemStack.f_41583_;
            }
        }
        // A fully moved stack empties the source slot; a partial move only marks it changed.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares squared distance, so the menu stays open within 8 blocks of a living dummy.
        return this.dummy != null && this.dummy.m_6084_()
                && player.m_20280_(this.dummy) < 64.0;
    }

    /** Container view over the dummy's equipment, in {@link #SLOTS} order. */
    private record Equipment(TrainingDummyEntity dummy) implements Container {
        @Override
        public int m_6643_() {
            return 6;
        }

        @Override
        public boolean m_7983_() {
            for (EquipmentSlot s : SLOTS) {
                if (!this.dummy.m_6844_(s).m_41619_()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack m_8020_(int i) {
            return this.dummy.m_6844_(SLOTS[i]);
        }

        @Override
        public ItemStack m_7407_(int i, int count) {
            // Splits from the live stack, then writes it back so the entity sees the new count, or
            // an empty slot once nothing is left.
            ItemStack s = m_8020_(i);
            if (s.m_41619_()) {
                return ItemStack.f_41583_;
            }
            ItemStack out = s.m_41620_(count);
            m_6836_(i, s.m_41619_() ? ItemStack.f_41583_ : s);
            return out;
        }

        @Override
        public ItemStack m_8016_(int i) {
            ItemStack s = m_8020_(i);
            this.dummy.m_8061_(SLOTS[i], ItemStack.f_41583_);
            return s;
        }

        @Override
        public void m_6836_(int i, ItemStack stack) {
            this.dummy.m_8061_(SLOTS[i], stack);
        }

        /**
         * Nothing is buffered here, so there is nothing to flush.
         */
        @Override
        public void m_6596_() {
        }

        @Override
        public boolean m_6542_(Player player) {
            return this.dummy.m_6084_();
        }

        @Override
        public void m_6211_() {
            for (EquipmentSlot s : SLOTS) {
                this.dummy.m_8061_(s, ItemStack.f_41583_);
            }
        }
    }
}
