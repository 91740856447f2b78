package com.ralsania.compat.jei;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dev-only helpers that open the JEI recipe GUI.
 */
public final class JeiDev {

    /**
     * Both helpers do nothing while this is null.
     */
    static IJeiRuntime runtime;

    private JeiDev() {}

    /** Open the GUI with the recipes that output the given item. */
    public static void showItem(String id) {
        // The focus is built only after both the runtime and the item are known to be non-null.
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (runtime == null || it == null || it == Items.f_41852_) return;
        // The OUTPUT role selects the recipes that produce the item, not the ones that use it.
        IFocus<ItemStack> f = runtime.getJeiHelpers().getFocusFactory().createFocus(
                RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, new ItemStack(it));
        runtime.getRecipesGui().show(f);
    }

    /** Open the GUI on all recipes of one category (infusion / ritual). */
    public static void show(String type) {
        if (runtime == null) return;
        // Any value other than "ritual", including null, opens the infusion category.
        runtime.getRecipesGui().showTypes(List.of(
                "ritual".equals(type) ? RalsaNiaJeiPlugin.RITUAL : RalsaNiaJeiPlugin.INFUSION));
    }
}
