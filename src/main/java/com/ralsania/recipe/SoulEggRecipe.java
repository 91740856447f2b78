/*
 * Turns a soul collector that holds DNA, together with exactly one egg and one bottle, into the
 * soul egg that SoulEggItem.eggFor gives for that DNA. find does all the checking and returns the
 * collector's slot or -1; matches tests that slot index, and assemble calls find again to read the
 * DNA. The m_-named overrides cast the container and forward to these methods.
 */
package com.ralsania.recipe;

import com.ralsania.item.SoulCollectorItem;
import com.ralsania.item.SoulEggItem;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A soul collector holding DNA, plus one egg and one bottle, yields
 * the soul egg for that DNA.
 */
public class SoulEggRecipe extends CustomRecipe {
    public SoulEggRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /** Slot of the collector if the grid matches, otherwise -1. */
    private static int find(CraftingContainer input) {
        // Only the collector's slot is kept, because assemble reads the DNA from that slot later.
        int collector = -1, eggs = 0, bottles = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            // A second collector fails the collector < 0 test, is neither egg nor bottle, and so
            // rejects the grid with -1.
            if (stack.m_41720_() instanceof SoulCollectorItem && collector < 0) collector = i;
            else if (stack.m_150930_(Items.f_42521_)) eggs++;
            else if (stack.m_150930_(Items.f_42612_)) bottles++;
            else return -1;
        }
        // A grid with the right items but a collector whose dnaOf is null still gives -1, so
        // matches fails instead of assemble yielding an egg for no DNA.
        return collector >= 0 && eggs == 1 && bottles == 1
                && SoulCollectorItem.dnaOf(input.m_8020_(collector)) != null ? collector : -1;
    }

    public boolean matches(CraftingContainer input, Level level) {
        return find(input) >= 0;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        // find is run again here rather than trusting an earlier match, so a grid that does not
        // match yields an empty stack.
        int collector = find(input);
        if (collector < 0) return ItemStack.f_41583_;
        return SoulEggItem.eggFor(SoulCollectorItem.dnaOf(input.m_8020_(collector)));
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Collector, egg and bottle need at least three slots, so a 2×2 grid passes and a 1×2 grid
        // fails.
        return width * height >= 3;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SOUL_EGG.get();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
