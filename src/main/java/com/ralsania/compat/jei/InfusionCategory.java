/*
 * Presents infusion recipes from RalsaNiaJeiPlugin.InfusionDisplay, whose input, catalyst and
 * output lists fill up to three slots. setRecipe fixes the slot layout and any focus links once
 * per recipe. draw runs on every render and adds a plus sign when a catalyst exists, an animated
 * arrow cached by duration and the time in seconds. The category's type comes from
 * RalsaNiaJeiPlugin.INFUSION rather than from a field here.
 */
package com.ralsania.compat.jei;

import com.ralsania.registry.ModItems;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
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

/**
 * Infusion recipes: input [+ catalyst] → output, with a progress arrow and time.
 */
public class InfusionCategory implements IRecipeCategory<RalsaNiaJeiPlugin.InfusionDisplay> {

    private static final int W = 124, H = 44;
    private final IGuiHelper gui;
    private final IDrawable icon, slot, plus;
    /**
     * Keyed by max(20, ticks), so every recipe under 20 ticks shares the 20-tick arrow, and each
     * longer duration gets its own arrow, created the first time it is drawn.
     */
    private final Map<Integer, IDrawableAnimated> arrows = new HashMap<>();

    public InfusionCategory(IGuiHelper gui) {
        this.gui = gui;
        icon = gui.createDrawableItemStack(new ItemStack(ModItems.NATURE_WORKBENCH.get()));
        slot = gui.getSlotDrawable();
        plus = gui.getRecipePlusSign();
    }

    @Override public RecipeType<RalsaNiaJeiPlugin.InfusionDisplay> getRecipeType() { return RalsaNiaJeiPlugin.INFUSION; }
    @Override public Component getTitle() { return Component.m_237115_("jei.ralsania.infusion"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, RalsaNiaJeiPlugin.InfusionDisplay r, IFocusGroup f) {
        IRecipeSlotBuilder in = b.addSlot(RecipeIngredientRole.INPUT, 4, 10)
                .addItemStacks(r.inputs()).setBackground(slot, -1, -1);
        IRecipeSlotBuilder out = b.addSlot(RecipeIngredientRole.OUTPUT, 100, 10)
                .addItemStacks(r.outputs()).setBackground(slot, -1, -1);
        if (!r.catalysts().isEmpty()) {
            // Catalysts take the CATALYST role rather than INPUT and sit at x 38, between the
            // input and the output.
            IRecipeSlotBuilder cat = b.addSlot(RecipeIngredientRole.CATALYST, 38, 10)
                    .addItemStacks(r.catalysts()).setBackground(slot, -1, -1);
            // Link the slots only when all lists line up one-to-one.
            if (r.inputs().size() == r.outputs().size()
                    && r.catalysts().size() == r.outputs().size() && r.outputs().size() > 1)
                b.createFocusLink(in, cat, out);
        } else if (r.inputs().size() == r.outputs().size() && r.outputs().size() > 1) {
            // With no catalyst, input and output still link when their sizes match and exceed one,
            // so four inputs and four outputs pair entry i with output i; a single pair needs no
            // link.
            b.createFocusLink(in, out);
        }
    }

    @Override
    public void draw(RalsaNiaJeiPlugin.InfusionDisplay r, IRecipeSlotsView v, GuiGraphics g, double mx, double my) {
        if (!r.catalysts().isEmpty()) plus.draw(g, 23, 12);
        IDrawableAnimated arrow = arrows.computeIfAbsent(Math.max(20, r.ticks()), gui::createAnimatedRecipeArrow);
        arrow.draw(g, 64, 10);
        // Ticks are divided by 20 and printed to one decimal with Locale.ROOT, so 70 ticks shows
        // 3.5s in any locale. The label uses the unclamped ticks, unlike the arrow.
        String t = String.format(Locale.ROOT, "%.1fs", r.ticks() / 20f);
        Font f = Minecraft.m_91087_().f_91062_;
        g.m_280056_(f, t, 76 - f.m_92895_(t) / 2, 32, 0xFF7A7A7A, false);
    }
}
