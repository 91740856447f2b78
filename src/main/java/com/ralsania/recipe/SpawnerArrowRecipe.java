/*
 * Turns exactly one spawner block plus exactly one arrow into a single spawner block that stores a
 * one-count copy of the arrow in SPAWNER_ARROW. matches counts stacks to decide whether the grid
 * qualifies; assemble rescans the grid to pick out the two stacks and relies on matches having
 * accepted it. The m_-named overrides cast the container and forward to these two methods.
 */
package com.ralsania.recipe;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Combines a spawner block with an arrow: the resulting spawner block
 * stores a single copy of that arrow.
 */
public class SpawnerArrowRecipe extends CustomRecipe {
    public SpawnerArrowRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        int blocks = 0, arrows = 0;
        // Anything that is neither the spawner block nor in the ItemTags.f_13161_ tag rejects the
        // grid; two arrows with one spawner pass the loop but fail the count check.
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(ModItems.SPAWNER_BLOCK.get())) blocks++;
            else if (stack.m_204117_(ItemTags.f_13161_)) arrows++;
            else return false;
        }
        return blocks == 1 && arrows == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack block = ItemStack.f_41583_, arrow = ItemStack.f_41583_;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // The spawner test runs first, so every other non-empty stack is taken as the arrow,
            // which holds because matches allowed nothing else.
            if (stack.m_150930_(ModItems.SPAWNER_BLOCK.get())) block = stack;
            else if (!stack.m_41619_()) arrow = stack;
        }
        ItemStack result = block.m_255036_(1);
        // Both values are one-count copies, so a stack of 64 arrows stores a single arrow and
        // neither input stack is changed here.
        ModDataComponents.SPAWNER_ARROW.set(result, arrow.m_255036_(1));
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // One spawner and one arrow need at least two slots.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SPAWNER_ARROW.get();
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
