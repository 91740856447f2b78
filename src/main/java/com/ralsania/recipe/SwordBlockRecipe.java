/*
 * Matches a grid with one ManiliumSwordItem or AncestralStaffItem stack that already holds a
 * block, alone or with one elemental diamond. The result is that item with its held block set to
 * f_41583_, while the held block is handed back in the sword's slot. find does all the slot
 * analysis and is called again by matches, assemble and getRemainingItems, so the three agree on
 * any given grid. A null from find means no match; otherwise it returns the sword slot and the
 * floating-block slot.
 */
package com.ralsania.recipe;

import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.CorruptedBlocks;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Sword or staff holding a block, optionally with an elemental diamond:
 * the result is the same item emptied, and the held block stays in the grid.
 */
public class SwordBlockRecipe extends CustomRecipe {

    public SwordBlockRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Each stack takes the first open role among sword, floating block not passing
     * CorruptedBlocks.is, and elemental diamond. A stack that fits no role still open returns
     * null, so no role is filled twice. The diamond slot is found but not returned.
     */
    private static int[] find(CraftingContainer input) {
        int sword = -1, floating = -1, ench = -1;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;

            if ((stack.m_41720_() instanceof ManiliumSwordItem
                    || stack.m_41720_() instanceof AncestralStaffItem) && sword < 0) {
                sword = i;
            } else if (stack.m_41720_() instanceof FloatingBlock && !CorruptedBlocks.is(stack) && floating < 0) {
                floating = i;
            } else if (stack.m_150930_(ModItems.ELEMENTAL_DIAMOND.get()) && ench < 0) {
                ench = i;
            } else {
                return null;
            }
        }
        if (sword < 0) return null;

        // Staffs are read through ManiliumSwordItem.getBlock as well, so both item kinds use the
        // same held-block accessor.
        boolean hadBlock = !ManiliumSwordItem.getBlock(input.m_8020_(sword)).m_41619_();

        // Only a sword that holds a block, with no floating block in the grid, matches.
        if (floating >= 0 || !hadBlock) return null;

        // Once the check above has passed, the second entry is always -1.
        return new int[] { sword, floating };
    }

    public boolean matches(CraftingContainer input, Level level) {
        return find(input) != null;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        // find runs again instead of trusting an earlier matches call, and a non-matching grid
        // gives f_41583_.
        int[] slots = find(input);
        if (slots == null) return ItemStack.f_41583_;

        ItemStack result = input.m_8020_(slots[0]).m_255036_(1);
        ManiliumSwordItem.setBlock(result, slots[1] >= 0 ? input.m_8020_(slots[1]).m_255036_(1) : ItemStack.f_41583_);
        return result;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer input) {
        // This calls super.m_7457_ rather than this class's own m_7457_. That override forwards to
        // getRemainingItems, so calling it here would recurse without end.
        NonNullList<ItemStack> rem = super.m_7457_(input);
        int[] slots = find(input);
        // With no block put in, the sword's held block is left in the sword's slot.
        if (slots != null && slots[1] < 0) {
            rem.set(slots[0], ManiliumSwordItem.getBlock(input.m_8020_(slots[0])).m_41777_());
        }
        return rem;
    }

    /**
     * A single sword fills one cell, so any grid of at least 1x1 can hold the recipe.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 1; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.SWORD_BLOCK.get(); }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        return getRemainingItems(container);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
