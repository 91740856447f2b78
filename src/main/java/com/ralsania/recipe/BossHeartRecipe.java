package com.ralsania.recipe;

import com.ralsania.item.BossHearts;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Combines one item with a boss heart; the result is whatever
 * {@link BossHearts#apply} builds from the two, and the recipe only
 * matches when that result is not empty.
 */
public class BossHeartRecipe extends CustomRecipe {
    /**
     * Both the id and the crafting book category are passed through unchanged to the base recipe.
     */
    public BossHeartRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Finds the two contributing stacks: the first boss heart and one
     * other non-empty stack. Null if either is missing or more stacks
     * are present.
     */
    private static ItemStack[] parts(CraftingContainer input) {
        ItemStack item = ItemStack.f_41583_;
        ItemStack heart = ItemStack.f_41583_;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            // A second heart goes into the item slot while that is still empty, so two hearts can
            // pair; any third non-empty stack gives null.
            if (BossHearts.isHeart(stack) && heart.m_41619_()) heart = stack;
            else if (item.m_41619_()) item = stack;
            else return null;
        }
        // Index 0 is the item and index 1 the heart, the order apply takes them in.
        return (item.m_41619_() || heart.m_41619_()) ? null : new ItemStack[]{item, heart};
    }

    public boolean matches(CraftingContainer input, Level level) {
        ItemStack[] parts = parts(input);
        // Building the result here means a pair that apply turns down never shows as a match.
        return parts != null && !BossHearts.apply(parts[0], parts[1]).m_41619_();
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack[] parts = parts(input);
        // The grid is checked again rather than relying on an earlier match; an unmatched grid
        // yields the empty stack.
        return parts == null ? ItemStack.f_41583_ : BossHearts.apply(parts[0], parts[1]);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Only two stacks take part, so any grid with two or more slots, such as 1x2, can hold
        // them.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.BOSS_HEART.get();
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
