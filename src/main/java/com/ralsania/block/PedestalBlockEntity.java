/*
 * Holds the single item shown on a pedestal, plus flags for leftover status, a light placed above
 * and a hidden portal, and saves them to NBT. Clicks and automation go through setItem, which
 * clears the leftover flag and, unless the stack is a bound crystal, the hidden flag, then marks
 * the entity dirty and pushes an update to clients. Automation sees one slot through a Forge item
 * handler that only fills an empty pedestal and only extracts stacks marked as leftovers. The
 * server ticker grows sunlight and keeps a full-brightness light above while a sun item is held.
 */
package com.ralsania.block;

import com.ralsania.item.TeleportCrystalItem;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.voiddim.solar.SunBlockItem;
import com.ralsania.voiddim.solar.SunLight;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class PedestalBlockEntity extends BlockEntity {

    private ItemStack item = ItemStack.f_41583_;
    /**
     * This is set only through setLeftover, and any setItem call resets it to false.
     */
    private boolean leftover;

    /** Single-slot handler: accepts one item into an empty pedestal; only leftovers can be extracted. */
    private final IItemHandler handler = new IItemHandler() {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return item; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
            // The whole stack comes back, meaning nothing was accepted, when the stack is empty or
            // the pedestal is already occupied.
            if (stack.m_41619_() || !item.m_41619_()) {
                return stack;
            }
            if (!sim) {
                setItem(stack.m_255036_(1));
            }
            // One item is stored and the rest is returned: inserting 5 stores 1 and hands back 4.
            return stack.m_255036_(stack.m_41613_() - 1);
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean sim) {
            // The amount is only checked to be positive; a leftover is always taken out whole,
            // even if its count is more than one.
            if (amount <= 0 || !leftover || item.m_41619_()) {
                return ItemStack.f_41583_;
            }
            ItemStack out = item.m_41777_();
            if (!sim) {
                // setItem also clears the leftover flag, so the slot stops being extractable.
                setItem(ItemStack.f_41583_);
            }
            return out;
        }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
    };
    /**
     * This is rebuilt in reviveCaps after invalidateCaps has invalidated it.
     */
    private LazyOptional<IItemHandler> handlerOpt = LazyOptional.of(() -> handler);

    /**
     * True only while this entity has placed a light above it, so removal clears only a light it
     * owns.
     */
    private boolean sunLight;
    /** Whether the portal of a held bound crystal is hidden; cleared when the item isn't bound. */
    private boolean portalHidden;

    public PedestalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PEDESTAL.get(), pos, state);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Every 20 ticks a held sun item runs SunLight.grow and keeps a light block above; otherwise the light is removed. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PedestalBlockEntity be) {
        // The item is checked every tick, but work happens only on this position's staggered tick.
        boolean sun = be.item.m_41720_() instanceof SunBlockItem;
        // Work staggers per position so the pedestals don't all update on the same tick.
        if (level.m_46467_() % 20L == (pos.m_121878_() & 15L) && level instanceof ServerLevel server) {
            BlockPos above = pos.m_7494_();
            if (sun) {
                SunLight.grow(server, pos);
                // The light goes only into air, so no existing block is replaced; if the space is
                // occupied, sunLight stays unchanged on that pass.
                if (level.m_8055_(above).m_60795_()) {
                    // A light block at level 15 is placed with flag 3, which updates neighbours
                    // and sends the change to clients.
                    level.m_7731_(above, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
                    be.sunLight = true;
                    be.m_6596_();
                }
            } else if (be.sunLight) {
                be.removeSunLight();
            }
        }
    }

    public void removeSunLight() {
        // The block above is only turned back into air if it is still a light block, so a block
        // placed there later is kept.
        if (sunLight && f_58857_ != null && f_58857_.m_8055_(f_58858_.m_7494_()).m_60713_(Blocks.f_152480_)) {
            f_58857_.m_7731_(f_58858_.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        }
        // The flag is reset even when nothing was removed.
        sunLight = false;
        m_6596_();
    }

    /** Sets the item and marks it as a leftover that the item handler may extract. */
    public void setLeftover(ItemStack stack) {
        setItem(stack);
        // This must follow setItem, which resets leftover; an empty stack never counts as a
        // leftover.
        leftover = !stack.m_41619_();
    }

    public boolean portalHidden() {
        return portalHidden;
    }

    public void setPortalHidden(boolean hidden) {
        portalHidden = hidden;
        m_6596_();
        if (f_58857_ != null) {
            // Sending an update with an unchanged state pushes the new hidden flag to clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
        this.leftover = false;
        // Only a bound crystal can have its portal hidden.
        if (!TeleportCrystalItem.bound(stack)) {
            this.portalHidden = false;
        }
        m_6596_();
        if (f_58857_ != null) {
            // This triggers the data packet, so clients show the new item.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only non-empty items and true flags are written, and loading treats a missing flag as
        // false.
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
        if (leftover) {
            tag.m_128379_("Leftover", true);
        }
        if (sunLight) {
            tag.m_128379_("SunLight", true);
        }
        if (portalHidden) {
            tag.m_128379_("PortalHidden", true);
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The item handler is offered on every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return handlerOpt.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating this makes neighbours that cached the handler drop it once the entity is
        // removed.
        handlerOpt.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        handlerOpt = LazyOptional.of(() -> handler);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // If there is no Item tag, the pedestal is empty.
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
        leftover = tag.m_128471_("Leftover");
        sunLight = tag.m_128471_("SunLight");
        portalHidden = tag.m_128471_("PortalHidden");
    }

    @Override
    public CompoundTag m_5995_() {
        // The update sent to clients is the full saved data, plus a Synced marker.
        CompoundTag tag = m_187482_();
        tag.m_128379_("Synced", true);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet carries the update tag built above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
