/*
 * Draws a bevelled grey panel and a sunken item slot from filled rectangles only, so a screen
 * needs no background texture.
 */
package com.ralsania.client;

import net.minecraft.client.gui.GuiGraphics;

public final class ProceduralScreenUtil {
    private ProceduralScreenUtil() { }

    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        // Later rectangles paint over earlier ones: a one-pixel black border outside the area, the
        // grey fill, white top and left edges, then dark grey right and bottom edges.
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        graphics.m_280509_(x, y, x + width, y + height, 0xFFC6C6C6);
        graphics.m_280509_(x, y, x + width, y + 1, 0xFFFFFFFF);
        graphics.m_280509_(x, y, x + 1, y + height, 0xFFFFFFFF);
        graphics.m_280509_(x + width - 1, y + 1, x + width, y + height, 0xFF555555);
        graphics.m_280509_(x + 1, y + height - 1, x + width, y + height, 0xFF555555);
    }

    public static void drawSlot(GuiGraphics graphics, int slotX, int slotY) {
        // The frame spans 18 by 18 pixels around the 16-pixel item area: dark base, white bottom
        // and right edges, then the grey inner square.
        int x0 = slotX - 1, y0 = slotY - 1, x1 = slotX + 17, y1 = slotY + 17;
        graphics.m_280509_(x0, y0, x1, y1, 0xFF373737);
        graphics.m_280509_(x0, y1 - 1, x1, y1, 0xFFFFFFFF);
        graphics.m_280509_(x1 - 1, y0, x1, y1, 0xFFFFFFFF);
        graphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);
    }
}
