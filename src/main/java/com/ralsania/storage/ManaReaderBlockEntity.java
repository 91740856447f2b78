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
     * Accepts only condensation orbs, one per slot.
     */
    private final SimpleContainer orbs = new SimpleContainer(4) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.getItem() instanceof CondensationOrbItem;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };

    public ManaReaderBlockEntity(BlockPos pos, BlockState state) {
        super(ModStorage.READER_ENTITY.get(), pos, state);
        // Every slot change marks the reader dirty and refreshes the orb count on the block state.
        orbs.addListener(c -> changed());
    }

    public SimpleContainer container() {
        return orbs;
    }

    /** Stored condensation orbs, in slot order. */
    public List<ItemStack> orbs() {
        // Empty slots are skipped, so list indexes need not match slot numbers. The stacks are the
        // container's own, so orb changes made through them land in the container.
        List<ItemStack> out = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            ItemStack s = orbs.getItem(i);
            if (s.getItem() instanceof CondensationOrbItem) out.add(s);
        }
        return out;
    }

    /** Mark dirty; triggered by any slot change. */
    public void changed() {
        // Skipped during load, where setChanged must not run.
        if (loading) return;
        setChanged();
        // keep the seated-orb count on the blockstate
        if (level == null || level.isClientSide) return;
        int seated = orbs().size();
        BlockState state = getBlockState();
        // The state is written only when the count differs; flag 3 updates neighbours and sends
        // the change to clients.
        if (state.hasProperty(ManaReaderBlock.ORBS) && state.getValue(ManaReaderBlock.ORBS) != seated)
            level.setBlock(worldPosition, state.setValue(ManaReaderBlock.ORBS, seated), 3);
    }

    private boolean loading;

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Slots absent from the tag stay empty.
        NonNullList<ItemStack> loaded =
                NonNullList.withSize(4, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, loaded);
        loading = true; // setItem fires the container listener; don't call setChanged() inside load
        for (int i = 0; i < 4; i++) orbs.setItem(i, loaded.get(i));
        loading = false;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        NonNullList<ItemStack> list =
                NonNullList.withSize(4, ItemStack.EMPTY);
        for (int i = 0; i < 4; i++) list.set(i, orbs.getItem(i));
        ContainerHelper.saveAllItems(tag, list);
    }
}
