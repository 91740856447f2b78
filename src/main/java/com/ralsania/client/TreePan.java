/*
 * Holds a pan offset for a box inset inside a w by h panel centered on the screen. A click inside
 * the box starts a drag, and drags move the offset until release. Scrolling inside the box moves
 * it vertically by 18 per delta unit. begin and end bracket drawing with a scissor set to that
 * box, and dx and dy return the offset truncated to int.
 */
package com.ralsania.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

/**
 * Click-drag and scroll panning for a skill-tree viewport. The view is a
 * scissored box centered on the screen; the pan offset is clamped relative to
 * the panel size.
 */
final class TreePan {
    private final int w, h;
    private double x, y;
    private boolean dragging;

    TreePan(int w, int h) {
        this.w = w;
        this.h = h;
    }

    int dx() {
        return (int) x;
    }

    int dy() {
        return (int) y;
    }

    private int x0(Screen s) {
        return (s.f_96543_ - w) / 2 + 4;
    }

    private int x1(Screen s) {
        return (s.f_96543_ + w) / 2 - 4;
    }

    private int y0(Screen s) {
        return (s.f_96544_ - h) / 2 + 26;
    }

    private int y1(Screen s) {
        return (s.f_96544_ + h) / 2 - 28;
    }

    boolean inView(Screen s, double mx, double my) {
        return mx >= x0(s) && mx < x1(s) && my >= y0(s) && my < y1(s);
    }

    boolean click(Screen s, double mx, double my) {
        if (inView(s, mx, my)) {
            dragging = true;
            return true;
        }
        return false;
    }

    boolean drag(double dx, double dy) {
        if (!dragging) return false;
        move(dx, dy);
        return true;
    }

    void release() {
        dragging = false;
    }

    boolean scroll(Screen s, double mx, double my, double delta) {
        if (!inView(s, mx, my)) return false;
        move(0, delta * 18);
        return true;
    }

    private void move(double dx, double dy) {
        // The horizontal range is symmetric, but the vertical range allows far more travel one
        // way. For w=300 and h=200, x stays in -180..180 and y in -240..60.
        x = Mth.m_14008_(x + dx, -w * 0.6, w * 0.6);
        y = Mth.m_14008_(y + dy, -h * 1.2, h * 0.3);
    }

    void begin(GuiGraphics g, Screen s) {
        g.m_280588_(x0(s), y0(s), x1(s), y1(s));
    }

    void end(GuiGraphics g) {
        g.m_280618_();
    }
}
