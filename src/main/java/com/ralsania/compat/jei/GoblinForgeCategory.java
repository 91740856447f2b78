/*
 * Shows goblin forge recipes in JEI straight from GoblinForge.Recipe objects, with no separate
 * display record. setRecipe lays out each ingredient as a fixed stack of its required count, plus
 * one output slot. draw adds a static arrow and, for recipes with a non-empty lockKey, a
 * translated note.
 */
package com.ralsania.compat.jei;

import com.ralsania.goblin.GoblinForge;
import com.ralsania.goblin.ModGoblins;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GoblinForgeCategory implements IRecipeCategory<GoblinForge.Recipe> {

    public static final RecipeType<GoblinForge.Recipe> TYPE =
            RecipeType.create("ralsania", "goblin_forge", GoblinForge.Recipe.class);

    private static final int W = 150, H = 56;
    private final IDrawable icon, slot, arrow;

    public GoblinForgeCategory(IGuiHelper gui) {
        icon = gui.createDrawableItemStack(new ItemStack(ModGoblins.ORK_BONE.get()));
        slot = gui.getSlotDrawable();
        arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<GoblinForge.Recipe> getRecipeType() { return TYPE; }

    @Override
    public Component getTitle() { return Component.m_237115_("jei.ralsania.goblin_forge"); }

    @Override
    public int getWidth() { return W; }

    @Override
    public int getHeight() { return H; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, GoblinForge.Recipe r, IFocusGroup f) {
        int i = 0;
        for (GoblinForge.Ing ing : r.ings()) {
            // 3-column grid
            int x = 4 + (i % 3) * 18;
            // Ingredients fill a grid three wide with 18-pixel cells, so index 4 lands in column
            // 1, row 1, at (22, 22). Rows start at y 4, 22 and 40, and more than nine ingredients
            // keep adding rows below.
            int y = 4 + (i / 3) * 18;
            b.addSlot(RecipeIngredientRole.INPUT, x, y)
                    .addItemStack(new ItemStack(ing.item().get(), ing.count()))
                    .setBackground(slot, -1, -1);
            i++;
        }

        // The output sits at y 13, level with the arrow that draw places at the same height.
        b.addSlot(RecipeIngredientRole.OUTPUT, 110, 13)
                .addItemStack(r.output().get())
                .setBackground(slot, -1, -1);
    }

    @Override
    public void draw(GoblinForge.Recipe r, IRecipeSlotsView v, GuiGraphics g, double mx, double my) {
        arrow.draw(g, 74, 13);

        // The note's text is translated from lockKey and wrapped to W - 8 = 142 pixels starting at
        // x 4; an empty key skips it entirely.
        if (!r.lockKey().isEmpty()) {
            Font f = Minecraft.m_91087_().f_91062_;
            g.m_280554_(f, Component.m_237115_(r.lockKey()), 4, 42, W - 8, 0xFFC0602A);
        }
    }
}
