/*
 * Describes a JEI recipe page for the forge furnace. Each Display carries a first input list, an
 * optional second input list, outputs, a duration in ticks and a flag. setRecipe places the slots
 * once per recipe, while draw paints the plus sign, an animated arrow, the time label and, when
 * the flag is set, a translated note on every render. Both methods test b for emptiness, so the
 * second slot and the plus sign appear or vanish together.
 */
package com.ralsania.compat.jei;

import com.ralsania.forge.ModForge;

import java.util.HashMap;
import java.util.List;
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

/** Forge furnace recipes; an optional second input is shown after a plus sign. */
public class ForgeFurnaceCategory implements IRecipeCategory<ForgeFurnaceCategory.Display> {

    /**
     * Identifier under which JEI files this category; the generic type ties every recipe
     * registered with it to the Display record.
     */
    public static final RecipeType<Display> TYPE = RecipeType.create("ralsania", "forge_furnace", Display.class);

    public record Display(List<ItemStack> a, List<ItemStack> b,
                          List<ItemStack> out, int ticks, boolean herfestus) {}

    private static final int W = 124, H = 46;

    private final IGuiHelper gui;
    private final IDrawable icon, slot, plus;
    /**
     * Holds one animated arrow per clamped duration, so draw reuses drawables on each render
     * instead of creating new ones; keys are max(20, ticks), so every recipe under 20 ticks shares
     * the 20-tick arrow.
     */
    private final Map<Integer, IDrawableAnimated> arrows = new HashMap<>();

    public ForgeFurnaceCategory(IGuiHelper gui) {
        this.gui = gui;
        icon = gui.createDrawableItemStack(new ItemStack(ModForge.HERFESTUS_FURNACE.get()));
        slot = gui.getSlotDrawable();
        plus = gui.getRecipePlusSign();
    }

    @Override public RecipeType<Display> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("jei.ralsania.forge_furnace"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, Display r, IFocusGroup f) {
        IRecipeSlotBuilder in1 = b.addSlot(RecipeIngredientRole.INPUT, 4, 8)
                .addItemStacks(r.a()).setBackground(slot, -1, -1);
        IRecipeSlotBuilder out = b.addSlot(RecipeIngredientRole.OUTPUT, 100, 8)
                .addItemStacks(r.out()).setBackground(slot, -1, -1);
        if (!r.b().isEmpty()) {
            IRecipeSlotBuilder in2 = b.addSlot(RecipeIngredientRole.INPUT, 38, 8)
                    .addItemStacks(r.b()).setBackground(slot, -1, -1);
            // Linking makes the three slots cycle in step, so entry i of a, b and out show
            // together, as with three ores, three fluxes and three ingots. It needs more than one
            // entry and equal sizes, and without a second input no link is made.
            if (r.a().size() > 1 && r.a().size() == r.out().size()
                    && r.b().size() == r.out().size()) {
                b.createFocusLink(in1, in2, out);
            }
        }
    }

    @Override
    public void draw(Display r, IRecipeSlotsView v, GuiGraphics g, double mx, double my) {
        if (!r.b().isEmpty()) plus.draw(g, 23, 10);

        // one animated arrow per duration, at least 20 ticks
        arrows.computeIfAbsent(Math.max(20, r.ticks()), gui::createAnimatedRecipeArrow).draw(g, 64, 8);

        Font f = Minecraft.m_91087_().f_91062_;
        // The label uses the raw ticks, not the clamped arrow duration, so a 5-tick recipe shows
        // 0.2s beside a 20-tick arrow. Locale.ROOT keeps a decimal point in every locale, so 100
        // ticks gives 5.0s.
        String t = String.format(Locale.ROOT, "%.1fs", r.ticks() / 20f);
        g.m_280056_(f, t, 76 - f.m_92895_(t) / 2, 28, 0xFF7A7A7A, false);
        // The note is drawn only for recipes flagged herfestus, on a line below the time label.
        if (r.herfestus()) {
            Component tag = Component.m_237115_("jei.ralsania.herfestus_only");
            g.m_280614_(f, tag, 62 - f.m_92852_(tag) / 2, 37, 0xFFC0602A, false);
        }
    }
}
