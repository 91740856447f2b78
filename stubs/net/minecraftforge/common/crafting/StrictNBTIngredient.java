// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Matches only stacks of the same item with exactly the same tag. */
public class StrictNBTIngredient extends Ingredient {
    private final ItemStack stack;

    protected StrictNBTIngredient(ItemStack stack) {
        super(stack);
        this.stack = stack;
    }

    public static StrictNBTIngredient of(ItemStack stack) { return new StrictNBTIngredient(stack); }

    @Override
    public boolean test(ItemStack input) {
        return input != null && ItemStack.m_150942_(stack, input);
    }
}
