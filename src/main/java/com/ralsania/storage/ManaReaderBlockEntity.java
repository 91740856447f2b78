/*
 * Keeps a four-slot container whose slots accept only CondensationOrbItem stacks. It exposes this
 * container to the reader block's menu and drop logic, and through orbs() to the controller. Every
 * slot change runs changed(), which on the server updates the block's ORBS property to the number
 * of seated orbs. While loading, a flag makes that listener do nothing.
 */
package com.ralsania.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds up to four condensation orbs. The controller scans these readers and uses their
 * orbs as the network's storage.
 */
public class ManaReaderBlockEntity extends BlockEntity {

    /**
     * The first override admits only condensation orbs; the second returns 1 for every slot.
     */
    private final SimpleContainer orbs = new SimpleContainer(4) {
        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return stack.m_41720_() instanceof CondensationOrbItem;
        }

        @Override
        public int m_6893_() {
            return 1;
        }
    };

    public ManaReaderBlockEntity(BlockPos pos, BlockState state) {
        super(ModStorage.READER_ENTITY.get(), pos, state);
        // Registered here so every slot change goes through changed().
        orbs.m_19164_(c -> changed());
    }

    /**
     * Returns the live container, so edits made through it fire the listener.
     */
    public SimpleContainer container() {
        return orbs;
    }

    /** Stored condensation orbs, in slot order. */
    public List<ItemStack> orbs() {
        List<ItemStack> out = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            ItemStack s = orbs.m_8020_(i);
            // Empty or non-orb slots are skipped and gaps collapse: orbs in slots 0 and 3 give a
            // two-element list.
            if (s.m_41720_() instanceof CondensationOrbItem) out.add(s);
        }
        return out;
    }

    /** Mark dirty; triggered by any slot change. */
    public void changed() {
        // Skipped while loading, so refilling slots in load neither marks nor touches the block
        // state.
        if (loading) return;
        m_6596_();
        // keep the seated-orb count on the blockstate
        if (f_58857_ == null || f_58857_.f_46443_) return;
        int seated = orbs().size();
        BlockState state = m_58900_();
        // The state is written only when the property exists and the count differs, which avoids
        // redundant block updates.
        if (state.m_61138_(ManaReaderBlock.ORBS) && state.m_61143_(ManaReaderBlock.ORBS) != seated)
            f_58857_.m_7731_(f_58858_, state.m_61124_(ManaReaderBlock.ORBS, seated), 3);
    }

    /**
     * True only while load refills the slots.
     */
    private boolean loading;

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Starts from four empty slots, so slots absent from the tag load as empty.
        NonNullList<ItemStack> loaded =
                NonNullList.m_122780_(4, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, loaded);
        loading = true; // setItem fires the container listener; don't call setChanged() inside load
        for (int i = 0; i < 4; i++) orbs.m_6836_(i, loaded.get(i));
        loading = false;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        NonNullList<ItemStack> list =
                NonNullList.m_122780_(4, ItemStack.f_41583_);
        // Copies the slots into a list for saving.
        for (int i = 0; i < 4; i++) list.set(i, orbs.m_8020_(i));
        ContainerHelper.m_18973_(tag, list);
    }
}
