/*
 * Lays out one ritual display for JEI. The catalyst sits at (CX, CY), the pedestals sit either on
 * an 8-spot ring or, when there are exactly 12, on a wider grid, and the result slot is placed to
 * the right. draw adds a frame around the catalyst, the arrow, the ritual name, the mana cost and
 * an optional keep note. setRecipe and draw both branch on whether the result is empty, so the
 * output slot and the arrow appear together, and a description takes their place when there is no
 * result.
 */
package com.ralsania.compat.jei;

import com.ralsania.registry.ModExtras;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Ritual Altar as its own JEI category: a framed center catalyst, the
 * surrounding pedestals, the produced result, the channelled mana cost, and
 * a note when the catalyst is kept.
 */
public class RitualCategory implements IRecipeCategory<RalsaNiaJeiPlugin.RitualDisplay> {
    private static final int W = 170, H = 122;
    /**
     * (CX, CY) is the catalyst slot's top-left corner, and every other position is an offset from
     * it.
     */
    private static final int CX = 52, CY = 46;

    private final IGuiHelper gui;
    private final IDrawable icon, slot, arrow;

    public RitualCategory(IGuiHelper gui) {
        this.gui = gui;
        icon = gui.createDrawableItemStack(new ItemStack(ModExtras.RITUAL_ALTAR_ITEM.get()));
        slot = gui.getSlotDrawable();
        arrow = gui.getRecipeArrow();
    }

    @Override public RecipeType<RalsaNiaJeiPlugin.RitualDisplay> getRecipeType() { return RalsaNiaJeiPlugin.RITUAL; }
    @Override public Component getTitle() { return Component.m_237115_("jei.ralsania.ritual"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    /** The 8 ring positions (used unless the ritual has 12 pedestals). */
    private static int[] spot(int i) {
        // Indices 0–3 are the straight spots and 4–7 the diagonal ones; for example, i=4 gives
        // (52−24, 46−24) = (28, 22). Any index of 7 or more falls to the default spot.
        final int straight = 36, diag = 24; // straight and diagonal pedestal offsets
        return switch (i) {
            case 0 -> new int[]{CX, CY - straight}; case 1 -> new int[]{CX, CY + straight};
            case 2 -> new int[]{CX + straight, CY}; case 3 -> new int[]{CX - straight, CY};
            case 4 -> new int[]{CX - diag, CY - diag}; case 5 -> new int[]{CX + diag, CY - diag};
            case 6 -> new int[]{CX - diag, CY + diag}; default -> new int[]{CX + diag, CY + diag};
        };
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RalsaNiaJeiPlugin.RitualDisplay r,
                          IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, CX, CY)
                .addItemStacks(r.catalyst()).setBackground(slot, -1, -1);

        // 12-pedestal rituals use a wider grid; all others use the 8-spot ring.
        List<List<ItemStack>> peds = r.pedestals();
        // Only a list of exactly 12 uses the grid; any other size uses the ring, where lists after
        // the eighth get no slot.
        boolean ring12 = peds.size() == 12;
        // Grid units are multiplied by 14 horizontally and 18 vertically, so {-3,-2} lands at
        // (52−42, 46−36) = (10, 10).
        int[][] R12 = {{-3,-2},{3,-2},{-3,2},{3,2},
                       {0,-2},{0,2},{-3,0},{3,0},
                       {-2,-1},{2,-1},{-2,1},{2,1}};
        int step = 14; // horizontal grid spacing
        for (int i = 0; i < peds.size() && i < (ring12 ? 12 : 8); i++) {
            int[] p = ring12
                    ? new int[]{CX + R12[i][0] * step, CY + R12[i][1] * 18}
                    : spot(i);
            builder.addSlot(RecipeIngredientRole.INPUT, p[0], p[1])
                    .addItemStacks(peds.get(i)).setBackground(slot, -1, -1);
        }
        // The output slot sits at x = 144, level with the catalyst.
        if (!r.result().isEmpty())
            builder.addSlot(RecipeIngredientRole.OUTPUT, CX + 92, CY)
                    .addItemStacks(r.result()).setBackground(slot, -1, -1);
    }

    @Override
    public void draw(RalsaNiaJeiPlugin.RitualDisplay r, IRecipeSlotsView view,
                     GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Frame the central catalyst so it reads as "the focus", not just a pedestal.
        int frameX = CX - 3, frameY = CY - 3;
        // Four 1-pixel bars draw a 22×22 outline starting at (49, 43), just outside the slot
        // background.
        g.m_280509_(frameX, frameY, frameX + 22, frameY + 1, 0xFFB45AF0);
        g.m_280509_(frameX, frameY + 21, frameX + 22, frameY + 22, 0xFFB45AF0);
        g.m_280509_(frameX, frameY, frameX + 1, frameY + 22, 0xFFB45AF0);
        g.m_280509_(frameX + 21, frameY, frameX + 22, frameY + 22, 0xFFB45AF0);
        // The arrow goes at x = 112, between the catalyst and the output slot.
        if (!r.result().isEmpty()) arrow.draw(g, CX + 60, CY);

        // Name (top) + energy cost (bottom) + optional note.
        Component name = RalsaNiaJeiPlugin.ritualName(r.id());
        g.m_280614_(font, name, 0, 0, 0xFF5A2D82, false);
        // Digits are grouped with Locale.ROOT commas and the commas are then swapped for dots, so
        // 12500 shows as "12.500".
        String cost = Component.m_237110_("jei.ralsania.ritual_energy",
                String.format(Locale.ROOT, "%,d", r.energy()).replace(',', '.')).getString();
        // The cost line sits at y = 102 and the keep note at y = 112, both along the bottom edge.
        g.m_280056_(font, cost, 0, H - 20, 0xFF3A7A3A, false);
        if (r.keepCatalyst())
            g.m_280614_(font, Component.m_237115_("jei.ralsania.ritual_keep").m_130940_(ChatFormatting.ITALIC),
                    0, H - 10, 0xFF7A7A7A, false);

        // Rituals without a shown result get their description beside the catalyst.
        if (r.result().isEmpty()) {
            Component desc = Component.m_237115_("jei.ralsania.ritual." + r.id());
            List<FormattedCharSequence> lines =
                    font.m_92923_(desc, W - 108);
            // This roughly centers the block of lines on the catalyst: with 3 lines, ty = 46 − 15
            // + 6 = 37, and each line moves down 10.
            int ty = CY - lines.size() * 5 + 6;
            for (var line : lines) {
                g.m_280649_(font, line, CX + 54, ty, 0xFF404040, false);
                ty += 10;
            }
        }
    }
}
