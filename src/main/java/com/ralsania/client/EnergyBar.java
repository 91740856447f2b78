package com.ralsania.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Vertical energy gauge, filling bottom to top and shading from green
 * towards blue as it rises.
 */
public final class EnergyBar {

    private EnergyBar() {}

    /**
     * @param x       left edge
     * @param y       top edge
     * @param w       width
     * @param h       height
     * @param fill    0..1
     */
    public static void draw(GuiGraphics g, int x, int y, int w, int h, float fill) {
        // The light rectangle, shifted by one pixel, covers the shadow except on the top and left,
        // giving a raised bevel.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF24361C); // bevel shadow
        g.m_280509_(x, y, x + w + 1, y + h + 1, 0xFFB9D69A);          // bevel light
        g.m_280509_(x, y, x + w, y + h, 0xFF1E2A18);                  // the trench
        // fill is clamped to 0..1, so out-of-range values give an empty or a full bar.
        int filled = Math.round(h * Math.max(0f, Math.min(1f, fill)));
        for (int i = 0; i < filled; i++) {
            // Max(1, h) guards against a zero height. At the top the colour reaches roughly 120,
            // 180, 250.
            float t = (float) i / Math.max(1, h);
            int r = (int) (60f + 60f * t);
            int gr = (int) (200f - 20f * t);
            int b = (int) (90f + 160f * t);
            g.m_280509_(x, y + h - 1 - i, x + w, y + h - i, 0xFF000000 | r << 16 | gr << 8 | b);
        }
        if (filled > 0) {
            g.m_280509_(x + 1, y + h - filled, x + 2, y + h, 0x55FFFFFF); // highlight
        }
    }

    public static boolean hovered(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, matching the drawn rectangle.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
