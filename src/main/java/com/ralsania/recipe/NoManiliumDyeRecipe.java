/*
 * Runs vanilla armor dyeing unchanged except that it refuses any grid holding a maniliums armor
 * piece or sword, and it reports its own serializer.
 */
package com.ralsania.recipe;

import com.ralsania.item.ManiliumArmorItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.registry.ModRecipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.ArmorDyeRecipe;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Vanilla armor dyeing, refused when any maniliums armor piece or
 * sword is in the grid.
 */
public class NoManiliumDyeRecipe extends ArmorDyeRecipe {
    public NoManiliumDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // Every slot is checked before the parent's matching, so one such item anywhere in the
        // grid makes the recipe fail whatever else is there.
        for (int i = 0; i < container.m_6643_(); i++) {
            Item item = container.m_8020_(i).m_41720_();
            if (item instanceof ManiliumArmorItem || item instanceof ManiliumSwordItem) return false;
        }
        // Only grids free of those items reach the parent's normal dye check.
        return super.m_5818_(container, level);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.ARMOR_DYE.get();
    }
}
