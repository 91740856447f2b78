/*
 * Builds the reader's container menu: four orb-only slots first (indices 0 to 3), then 27 main
 * inventory slots and 9 hotbar slots (indices 4 to 39). On the server the slots wrap the block
 * entity's container; on the client a plain four-slot container stands in. Shift-clicking moves
 * stacks between the two sections, and the menu stays valid only while the player is near and the
 * block is still a reader.
 */
package com.ralsania.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The menu of a {@link ManaReaderBlockEntity}: 4 slots that each hold a single
 * condensation orb, plus the player inventory.
 */
public class ReaderMenu extends AbstractContainerMenu {

    /**
     * One x position per reader slot, 27 pixels apart, indexed by slot number, so it needs exactly
     * four entries.
     */
    public static final int[] SLOT_X = {44, 71, 98, 125};
    public static final int SLOT_Y = 34;

    private final BlockPos pos;

    /** Client side: backed by a placeholder container. */
    public ReaderMenu(int id, Inventory inv, BlockPos pos) {
        this(id, inv, pos, null);
    }

    public ReaderMenu(int id, Inventory inv, BlockPos pos, @Nullable ManaReaderBlockEntity be) {
        super(ModStorage.READER_MENU.get(), id);
        this.pos = pos;

        Container container = be != null ? be.container() : new SimpleContainer(4);
        for (int i = 0; i < 4; i++) {
            // Each reader slot accepts only condensation orbs and holds at most one.
            m_38897_(new Slot(container, i, SLOT_X[i], SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof CondensationOrbItem;
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row * 9 + 9 skips the hotbar (0 to 8); for example row 1,
                // col 2 is index 20, drawn at (44, 102).
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, 142));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Reader slots move into player slots 4 to the end, filling from the end first; player
        // slots move only orbs, and only into slots 0 to 3. Returning empty tells the caller
        // nothing moved, while the copy makes it try again.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < 4) {
            if (!this.m_38903_(stack, 4, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            if (!(stack.m_41720_() instanceof CondensationOrbItem)) return ItemStack.f_41583_;
            if (!this.m_38903_(stack, 0, 4, false)) return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // 64.0 compares a squared distance, so the player must be within 8 blocks of the block's
        // centre.
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 64.0
                && player.m_9236_().m_8055_(pos).m_60734_() instanceof ManaReaderBlock;
    }
}
