package com.ralsania.storage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Condensation Orb: one capacity pool (in counts) whose contents are tracked per item type.
 *
 * <p>NBT: {@code Used} (long) plus a {@code Stored} list of {@code {Item: <stack>, N: <count>}} entries.
 */
public class CondensationOrbItem extends Item {

    /**
     * One pool counted across all item types, not per type.
     */
    private final int capacity;

    public CondensationOrbItem(int capacity, Item.Properties properties) {
        super(properties);
        this.capacity = capacity;
    }

    public int capacity() {
        return this.capacity;
    }

    public static ListTag entries(ItemStack orb) {
        CompoundTag tag = orb.m_41783_();
        // An orb with no tag reads as empty: no entries and 0 used.
        return tag == null ? new ListTag() : tag.m_128437_("Stored", Tag.TAG_COMPOUND);
    }

    public static long used(ItemStack orb) {
        CompoundTag tag = orb.m_41783_();
        return tag == null ? 0L : tag.m_128454_("Used");
    }

    public static long free(ItemStack orb) {
        // Clamped so an over-full orb reports 0 free instead of a negative number, e.g. 70 used in
        // a 64 orb. A non-orb stack has no capacity.
        return orb.m_41720_() instanceof CondensationOrbItem orbItem
            ? Math.max(0L, orbItem.capacity - used(orb))
            : 0L;
    }

    /** The item an entry holds, ready to hand back out. */
    public static ItemStack key(CompoundTag entry) {
        return ItemStack.m_41712_(entry.m_128469_("Item"));
    }

    /** Writes the list back; an empty list removes the Stored and Used keys, and the tag itself if nothing else is left. */
    private static void write(ItemStack orb, ListTag list, long used) {
        CompoundTag tag = orb.m_41784_();
        if (list.isEmpty()) {
            tag.m_128473_("Stored");
            tag.m_128473_("Used");
            // An orb emptied this way ends with no tag, like a new one.
            if (tag.m_128456_()) orb.m_41751_(null);
        } else {
            tag.m_128365_("Stored", list);
            tag.m_128356_("Used", used);
        }
    }

    /**
     * Adds up to {@code amount} of {@code what}, limited by the free capacity. Returns how many were taken.
     * {@code simulate} leaves the orb untouched.
     */
    public static long insert(ItemStack orb, ItemStack what, long amount, boolean simulate) {
        // Non-orbs, full orbs and non-positive amounts all take nothing.
        long take = Math.min(amount, free(orb));
        if (take <= 0 || what.m_41619_()) return 0;
        // Simulation can answer before the lookup, because merging into an existing entry never
        // changes how many fit.
        if (simulate) return take;

        ListTag list = entries(orb);
        boolean merged = false;
        // At most one entry per type: a match adds to its count rather than appending a second
        // entry.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (ItemStack.m_150942_(key(entry), what)) {
                entry.m_128356_("N", entry.m_128454_("N") + take);
                merged = true;
                break;
            }
        }
        if (!merged) {
            CompoundTag entry = new CompoundTag();
            // The key is stored as a single item; the amount lives only in N.
            entry.m_128365_("Item", what.m_255036_(1).m_41739_(new CompoundTag()));
            entry.m_128356_("N", take);
            list.add(entry);
        }
        // Used grows by exactly take, which keeps Used equal to the sum of every N.
        write(orb, list, used(orb) + take);
        return take;
    }

    /**
     * Pulls up to {@code amount} of one type back out. Returns the amount actually taken (0 if absent).
     * {@code simulate} reports availability without changing anything.
     */
    public static long extract(ItemStack orb, ItemStack what, long amount, boolean simulate) {
        ListTag list = entries(orb);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (!ItemStack.m_150942_(key(entry), what)) continue;

            long held = entry.m_128454_("N");
            // Only the first matching entry is read, since insert keeps one per type.
            long take = Math.min(held, amount);
            if (!simulate && take > 0) {
                // An entry drawn to zero is removed, so no entry has N of 0. With held 10, amount
                // 10 deletes it and amount 4 leaves 6.
                if (take == held) list.remove(i);
                else entry.m_128356_("N", held - take);
                // Used drops by the same take, which keeps it equal to the sum of N. Removing the
                // last entry lets write drop Used entirely.
                write(orb, list, used(orb) - take);
            }
            return take;
        }
        return 0;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<net.minecraft.network.chat.Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(net.minecraft.network.chat.Component
            .m_237110_("tooltip.ralsania.condensation_orb", used(stack), this.capacity)
            .m_130940_(net.minecraft.ChatFormatting.AQUA));
        ListTag list = entries(stack);
        tooltip.add(net.minecraft.network.chat.Component
            .m_237110_("tooltip.ralsania.condensation_orb_types", list.size())
            .m_130940_(net.minecraft.ChatFormatting.GRAY));
        // Shows at most five types; an ellipsis line stands for the rest.
        for (int i = 0; i < Math.min(5, list.size()); i++) {
            CompoundTag entry = list.m_128728_(i);
            tooltip.add(net.minecraft.network.chat.Component.m_237113_("  " + entry.m_128454_("N") + "x ")
                .m_7220_(key(entry).m_41786_())
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        }
        if (list.size() > 5) {
            tooltip.add(net.minecraft.network.chat.Component.m_237113_("  ...")
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // The glint shows whenever the orb holds anything.
        return used(stack) > 0;
    }
}
