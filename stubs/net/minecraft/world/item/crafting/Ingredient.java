// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A plain list of accepted stacks; a stack matches when its item is one of theirs. */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient();
    private final ItemStack[] itemStacks;

    protected Ingredient(ItemStack... stacks) { this.itemStacks = Arrays.stream(stacks).filter(s -> !s.m_41619_()).toArray(ItemStack[]::new); }

    public static Ingredient m_43929_(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new)); }
    public static Ingredient m_43927_(ItemStack... stacks) { return new Ingredient(stacks); }

    public ItemStack[] m_43908_() { return itemStacks; }
    public boolean m_43947_() { return itemStacks.length == 0; }
    @Override public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (itemStacks.length == 0) return stack.m_41619_();
        for (ItemStack s : itemStacks) if (s.m_150930_(stack.m_41720_())) return true;
        return false;
    }
}
