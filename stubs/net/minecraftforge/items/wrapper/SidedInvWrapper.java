// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/** The slots a worldly container opens to one side, seen as an item handler. */
public class SidedInvWrapper implements IItemHandler {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    @SuppressWarnings("unchecked")
    public static LazyOptional<IItemHandler>[] create(WorldlyContainer inv, Direction... sides) {
        LazyOptional<IItemHandler>[] out = new LazyOptional[sides.length];
        for (int i = 0; i < sides.length; i++) {
            Direction side = sides[i];
            out[i] = LazyOptional.of(() -> new SidedInvWrapper(inv, side));
        }
        return out;
    }

    /**
     * Indexes the face's slot array directly, so an index past its end throws. Forge's wrapper
     * maps such an index to -1 and then answers with an empty stack or a refusal.
     */
    private int slot(int i) { return inv.m_7071_(side)[i]; }

    @Override
    public int getSlots() { return inv.m_7071_(side).length; }

    @Override
    public ItemStack getStackInSlot(int i) { return inv.m_8020_(slot(i)); }

    @Override
    public ItemStack insertItem(int i, ItemStack stack, boolean simulate) {
        if (!inv.m_7155_(slot(i), stack, side)) return stack;
        return insert(inv, slot(i), stack, simulate);
    }

    @Override
    public ItemStack extractItem(int i, int amount, boolean simulate) {
        if (!inv.m_7157_(slot(i), inv.m_8020_(slot(i)), side)) return ItemStack.f_41583_;
        return extract(inv, slot(i), amount, simulate);
    }

    @Override
    public int getSlotLimit(int i) { return inv.m_6893_(); }

    @Override
    public boolean isItemValid(int i, ItemStack stack) { return inv.m_7013_(slot(i), stack); }

    static ItemStack insert(Container inv, int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !inv.m_7013_(slot, stack)) return stack;
        ItemStack in = inv.m_8020_(slot);
        int limit = Math.min(inv.m_6893_(), stack.m_41741_());
        if (!in.m_41619_() && !ItemStack.m_150942_(in, stack)) return stack;
        int room = limit - in.m_41613_();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            ItemStack put = stack.m_41777_();
            put.m_41764_(in.m_41613_() + moved);
            inv.m_6836_(slot, put);
            inv.m_6596_();
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest.m_41613_() <= 0 ? ItemStack.f_41583_ : rest;
    }

    static ItemStack extract(Container inv, int slot, int amount, boolean simulate) {
        ItemStack in = inv.m_8020_(slot);
        if (amount <= 0 || in.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, in.m_41613_());
        ItemStack out = in.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            inv.m_7407_(slot, taken);
            inv.m_6596_();
        }
        return out;
    }
}
