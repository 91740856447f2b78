/*
 * Turns exactly one leaf block plus exactly one skin item into a single leaf block that stores the
 * skin item's registry id in LEAF_SKIN. matches only counts stacks to decide whether the grid
 * qualifies; assemble then rescans the grid to pick out the two stacks and relies on matches
 * having accepted it. The m_-named overrides cast the container and forward to these two methods.
 */
package com.ralsania.recipe;

import com.ralsania.item.LeafBlockItem;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Combines a leaf block with a skin item: the resulting leaf block
 * stores the skin item's registry id.
 */
public class LeafSkinRecipe extends CustomRecipe {
    public LeafSkinRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        // A stack of any other kind ends the scan with false: leaf block, skin and dirt fail in
        // the loop, while one leaf block and two skins fail at the count check.
        int blocks = 0, leaves = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(ModItems.LEAF_BLOCK.get())) blocks++;
            else if (LeafBlockItem.isSkinItem(stack)) leaves++;
            else return false;
        }
        return blocks == 1 && leaves == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack block = ItemStack.f_41583_, leaf = ItemStack.f_41583_;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // Because the leaf block test runs first, every other non-empty stack is treated as
            // the skin, which holds only after matches has rejected anything else.
            if (stack.m_150930_(ModItems.LEAF_BLOCK.get())) block = stack;
            else if (!stack.m_41619_()) leaf = stack;
        }
        // The copy at count one leaves the input untouched and gives one block, however large the
        // block stack was.
        ItemStack result = block.m_255036_(1);
        ModDataComponents.LEAF_SKIN.set(result,
                BuiltInRegistries.f_257033_.m_7981_(leaf.m_41720_()));
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // One block and one skin need at least two slots.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.LEAF_SKIN.get();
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
