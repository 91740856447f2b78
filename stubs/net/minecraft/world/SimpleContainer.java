// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) { this.size = size; this.items = NonNullList.m_122780_(size, ItemStack.f_41583_); }
    public SimpleContainer(ItemStack... items) {
        this(items.length);
        for (int i = 0; i < items.length; i++) this.items.set(i, items[i]);
    }

    public void m_19164_(ContainerListener l) { if (listeners == null) listeners = new ArrayList<>(); listeners.add(l); }

    @Override public int m_6643_() { return size; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(amount);
        m_6596_();
        return out;
    }
    /**
     * A slot outside the container gives an empty stack here, through m_8020_'s range check, and
     * nothing changes; Minecraft's SimpleContainer reads the list directly in this method, so an
     * out-of-range slot throws IndexOutOfBoundsException there.
     */
    @Override public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return s;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    /** Adds as much of the stack as fits (merging first) and returns the rest. */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, rest)) {
                int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), s.m_41741_()) - s.m_41613_());
                if (move > 0) { s.m_41769_(move); rest.m_41774_(move); }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) items.set(i, rest.m_41620_(Math.min(m_6893_(), rest.m_41741_())));
        }
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
    @Override public void m_6596_() { if (listeners != null) for (ContainerListener l : List.copyOf(listeners)) l.m_5757_(this); }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_); m_6596_(); }
    public void m_7797_(ListTag list) {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) m_19173_(s);
        }
    }
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack s : items) if (!s.m_41619_()) list.add(s.m_41739_(new CompoundTag()));
        return list;
    }
}
