/*
 * Block entity for the forge bench that stores three item slots and a heated flag. Each setter
 * marks the entity changed and sends a block update, so the state is saved and resent to clients.
 * The save and load methods write the same fields, and the update tag and packet reuse that save
 * data, so clients receive identical contents.
 */
package com.ralsania.apocalypse;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ForgeBenchBlockEntity extends BlockEntity {
    /**
     * Slots start empty; valid indices are 0 to 2 for every accessor.
     */
    private final ItemStack[] items = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private boolean heated;

    public ForgeBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModApocalypse.FORGE_BENCH.get(), pos, state);
    }

    public ItemStack item(int slot) { return this.items[slot]; }
    public void setItem(int slot, ItemStack stack) { this.items[slot] = stack; this.changed(); }
    /**
     * True only when all three slots hold a non-empty stack.
     */
    public boolean full() { return !this.items[0].m_41619_() && !this.items[1].m_41619_() && !this.items[2].m_41619_(); }
    public boolean heated() { return this.heated; }
    public void setHeated(boolean heated) { this.heated = heated; this.changed(); }

    private void changed() {
        this.m_6596_();
        // Without a level (before placement) only the dirty mark applies; the update reuses the
        // same state for old and new to force a client resync.
        if (this.f_58857_ != null)
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Empty slots are left out of the tag.
        for (int i = 0; i < 3; i++) if (!this.items[i].m_41619_()) tag.m_128365_("Item" + i, this.items[i].m_41739_(new CompoundTag()));
        tag.m_128379_("Heated", this.heated);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key restores an empty slot, and an absent Heated flag reads false.
        for (int i = 0; i < 3; i++) this.items[i] = tag.m_128441_("Item" + i) ? ItemStack.m_41712_(tag.m_128469_("Item" + i)) : ItemStack.f_41583_;
        this.heated = tag.m_128471_("Heated");
    }

    @Override public CompoundTag m_5995_() { return this.m_187482_(); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
}
