/*
 * Turns exactly one chest block plus exactly one skin item into a single chest block that stores
 * the skin item's registry id in CHEST_SKIN. matches only counts stacks to decide whether the grid
 * qualifies, and assemble rescans the grid to pick out the two stacks, so assemble relies on
 * matches having accepted the grid first. The m_-named overrides cast the container and forward to
 * these two methods.
 */
package com.ralsania.recipe;

import com.ralsania.item.ChestBlockItem;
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
 * Combines a chest block with a skin item: the resulting chest block
 * stores the skin item's registry id.
 */
public class ChestSkinRecipe extends CustomRecipe {
    public ChestSkinRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        // Any stack that is neither a chest block nor a skin item rejects the grid at once: chest,
        // skin and a stick fail in the loop, while two chests and one skin fail only at the final
        // count check.
        int blocks = 0, skins = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(ModItems.CHEST_BLOCK.get())) blocks++;
            else if (ChestBlockItem.isSkinItem(stack)) skins++;
            else return false;
        }
        return blocks == 1 && skins == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack block = ItemStack.f_41583_, skin = ItemStack.f_41583_;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // The chest block test comes first, so every other non-empty stack is taken as the
            // skin; this holds only because matches has already rejected anything else.
            if (stack.m_150930_(ModItems.CHEST_BLOCK.get())) block = stack;
            else if (!stack.m_41619_()) skin = stack;
        }
        // Copying at count one leaves the input stacks unchanged and yields one block, even if the
        // slot held several.
        ItemStack result = block.m_255036_(1);
        ModDataComponents.CHEST_SKIN.set(result,
                BuiltInRegistries.f_257033_.m_7981_(skin.m_41720_()));
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Two items need at least two slots, so a 1×2 grid passes and a 1×1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.CHEST_SKIN.get();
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
