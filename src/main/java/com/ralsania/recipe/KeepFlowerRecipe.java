/*
 * Wraps an existing shaped recipe so it crafts the same result from the same pattern, but hands
 * the flower item back instead of using it up. The Serializer builds the inner shaped recipe
 * through f_44076_ and wraps it, and it writes the recipe back through that same serializer. Only
 * the remaining-items step changes; matching and the result come from ShapedRecipe.
 */
package com.ralsania.recipe;

import com.google.gson.JsonObject;
import com.ralsania.chosen.ModChosen;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * A vanilla shaped recipe whose flower input is returned instead of
 * being used up.
 */
public class KeepFlowerRecipe extends ShapedRecipe {
    public KeepFlowerRecipe(ShapedRecipe base) {
        // Each field is read from base, so the wrapper keeps base's id, group, category, width,
        // height, ingredients and result.
        super(base.m_6423_(), base.m_6076_(), base.m_245232_(),
                base.m_44220_(), base.m_44221_(), base.m_7527_(),
                base.m_8043_(null));
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Starts from the parent's remainders, so any other leftovers it produces stay in place
        // and only flower slots are replaced.
        NonNullList<ItemStack> out = super.m_7457_(container);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // A flower slot always gets back a one-count copy, so a stack of five flowers comes
            // back as a single flower for that slot.
            if (stack.m_150930_(ModChosen.FLOWER_ITEM.get())) out.set(i, stack.m_255036_(1));
        }
        return out;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.KEEP_FLOWER.get();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
    }

    public static class Serializer implements RecipeSerializer<KeepFlowerRecipe> {
        @Override
        public KeepFlowerRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new KeepFlowerRecipe(RecipeSerializer.f_44076_.m_6729_(id, json));
        }

        @Override
        public KeepFlowerRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new KeepFlowerRecipe(RecipeSerializer.f_44076_.m_8005_(id, buf));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, KeepFlowerRecipe recipe) {
            // Writing can pass the recipe straight through because KeepFlowerRecipe is itself a
            // ShapedRecipe.
            RecipeSerializer.f_44076_.m_6178_(buf, recipe);
        }
    }
}
