// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

/**
 * Slots run main, armor, then offhand in one flat index.
 */
public class Inventory implements Container {
    public static final int[] f_150068_ = new int[] {0, 1, 2, 3};

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }


    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
        return ItemStack.f_41583_;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); }
    }

    // merges into equal stacks first, then the first free slot of the main compartment
    public boolean m_36054_(ItemStack stack) {
        // Merging only looks at main slots, whereas Minecraft tries the selected slot and offhand
        // first.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); }
        }
        return stack.m_41619_();
    }
    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }
    public boolean m_36063_(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (ItemStack s : c) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        return false;
    }
    /**
     * The crafting container and carried stack are ignored here, though Minecraft counts and
     * clears both.
     */
    public int m_36022_(Predicate<ItemStack> test, int max, Container crafting) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_() || !test.test(s)) continue;
            int take = max <= 0 ? s.m_41613_() : Math.min(max - count, s.m_41613_());
            count += take;
            if (max != 0) s.m_41774_(take);
            if (max > 0 && count >= max) break;
        }
        return count;
    }
    /**
     * Armor takes no damage in this stub, unlike Minecraft.
     */
    public void m_150072_(DamageSource source, float amount, int[] slots) { }
}
