package com.ralsania.client;

import com.ralsania.forge.ForgeFurnaceBlockEntity;
import com.ralsania.forge.ForgeFurnaceMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/** The Forge Furnace GUI, drawn procedurally: iron casing with a brick cooking chamber, rivets,
 *  brass trim, a flame and conveyor arrows. In Herfestus mode it shows a second lane and an
 *  energy gauge. */
public class ForgeFurnaceScreen extends AbstractContainerScreen<ForgeFurnaceMenu> {

    // Industrial palette
    private static final int BASALT = 0xFF1E1A1C;
    private static final int BASALT_LIGHT = 0xFF34292A;
    private static final int BRICK = 0xFF5A2E22;
    private static final int BRICK_DARK = 0xFF3E2018;
    private static final int MORTAR = 0xFF22140F;
    private static final int IRON = 0xFF5C5560;
    private static final int GOLD = 0xFFE0A030;

    public ForgeFurnaceScreen(ForgeFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 176×166. The inventory label sits at 166 − 94 = 72, just above the
        // inventory panel at y+80.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97731_ = this.f_97727_ - 94;
    }

    private float time(float partialTick) {
        return ClientClock.now() + partialTick;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // The background goes first, then the slots and items, then the tooltips, so each layer
        // paints over the one before.
        this.m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        this.m_280072_(gg, mouseX, mouseY);

        // Hover readouts for the flame (charges) and the energy gauge (Herfestus).
        int fx = this.f_97735_ + 56;
        int fy = this.f_97736_ + 36;
        // This 16×15 hit box covers the 14×14 flame drawn at (57,36) with a margin. Keep it in
        // step with flameX and flameY.
        if (mouseX >= fx && mouseX < fx + 16 && mouseY >= fy && mouseY < fy + 15) {
            gg.m_280557_(this.f_96547_, Component.m_237110_("gui.ralsania.forge_furnace.charges", this.f_97732_.charges()), mouseX, mouseY);
        }
        // These bounds match EnergyBar.draw below. The tooltip and the gauge both use ENERGY_MAX.
        if (this.f_97732_.herfestus() && EnergyBar.hovered(mouseX, mouseY, this.f_97735_ + 156, this.f_97736_ + 16, 10, 54)) {
            gg.m_280557_(this.f_96547_, Component.m_237110_("gui.ralsania.energy",
                    this.f_97732_.energy(), ForgeFurnaceBlockEntity.ENERGY_MAX), mouseX, mouseY);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_, w = this.f_97726_, h = this.f_97727_;
        boolean her = this.f_97732_.herfestus();
        float t = time(partialTick);
        // This maps the wave from −1..1 onto 0..1, so the ember and glow pulse between their two
        // end values.
        float breathe = 0.5f + 0.5f * Mth.m_14031_(t * 0.08f);

        // Outer shell with a subtle ember breathing in the border.
        gg.m_280509_(x, y, x + w, y + h, 0xFF0C0909);
        int ember = lerp(0xFF7A2A0C, her ? 0xFFFF8A2A : 0xFFD0601A, breathe);
        gg.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, ember);
        gg.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, BASALT);
        // Top cap across the upper casing.
        gg.m_280509_(x + 3, y + 3, x + w - 3, y + 4, BASALT_LIGHT);
        gg.m_280024_(x + 3, y + 4, x + w - 3, y + 15, her ? 0xFF9A3A12 : 0xFF6A3218, 0xFF2A1410);
        gg.m_280509_(x + 3, y + 15, x + w - 3, y + 16, her ? GOLD : 0xFF8A4A26);

        // The brick cooking chamber.
        int mx0 = x + 6, my0 = y + 18, mx1 = x + w - 6, my1 = y + 78;
        gg.m_280509_(mx0 - 1, my0 - 1, mx1 + 1, my1 + 1, 0xFF0C0909);
        gg.m_280509_(mx0, my0, mx1, my1, MORTAR);
        // Bricks are 7 px tall on an 8 px pitch, leaving 1 px of mortar. The last row is clipped
        // to my1.
        for (int row = 0, by0 = my0; by0 < my1; row++, by0 += 8) {
            int by1 = Math.min(my1, by0 + 7);
            // Odd rows shift by 9 px, half of the 18 px pitch, which gives a staggered bond of 17
            // px bricks.
            int off = (row % 2 == 0) ? 0 : 9;
            // Starting left of mx0 lets the half brick on odd rows clip at the edge. Bricks
            // clipped to nothing are skipped.
            for (int bx = mx0 - off; bx < mx1; bx += 18) {
                int a0 = Math.max(mx0, bx), a1 = Math.min(mx1, bx + 17);
                if (a1 <= a0) continue;
                // Bricks where (column + row) % 3 == 0 are dark, for example row 0 column 0 and
                // row 1 column 2. The numerator is never negative.
                boolean dark = ((bx - mx0 + off) / 18 + row) % 3 == 0;
                gg.m_280509_(a0, by0, a1, by1, dark ? BRICK_DARK : BRICK);
                gg.m_280509_(a0, by0, a1, by0 + 1, dark ? 0xFF4A2A20 : 0xFF6E3A2A);
            }
        }
        // A low fire-coloured glow along the bottom of the chamber — pulses with the breathing.
        int glowA = (int) (40 + 40 * breathe);
        // This gradient runs from fully transparent at the top to alpha 40..80 at the floor.
        gg.m_280024_(mx0, my1 - 20, mx1, my1, 0x00FF6A10, (glowA << 24) | 0x00FF6A10);

        // Slots.
        int inX = her ? 44 : 56;
        slot(gg, x + inX, y + 17, IRON);                                          // smelt in 0
        if (her) {
            slot(gg, x + 44 + 24, y + 17, IRON);                                   // smelt in 1
            // small gold marker between the two input slots
            int px = x + 44 + 18, py = y + 17 + 6;
            gg.m_280509_(px + 1, py + 1, px + 5, py + 3, GOLD);
            gg.m_280509_(px + 2, py, px + 4, py + 4, GOLD);
        }
        slot(gg, x + 56, y + 53, 0xFF8A3A1A);                                     // fuel
        int outY0 = her ? 23 : 35;
        bigSlot(gg, x + 116, y + outY0, her);                                     // output 0 (gold rim in Herfestus mode)
        if (her) bigSlot(gg, x + 116, y + 35 + 12, true);                          // output 1

        // Flame plus a charge counter; lit by charges or, in Herfestus mode, by stored energy.
        boolean lit = this.f_97732_.charges() > 0 || (her && this.f_97732_.energy() >= 7200);
        int flameX = x + 56, flameY = y + 36;
        // Flame size is charges / 10, capped at 1, so 4 charges give 0.4. Energy alone gives full
        // size.
        float k = this.f_97732_.charges() > 0 ? Math.min(1f, this.f_97732_.charges() / 10f) : (her && lit) ? 1f : 0f;
        flame(gg, flameX + 1, flameY, 14, 14, lit ? k : 0f, t);
        // Ten pips sit in two rows of five on a 4 px pitch. Any charge count from 10 up lights all
        // of them.
        for (int i = 0; i < 10; i++) {
            int cx = flameX - 20 + (i % 5) * 4, cy = flameY + 2 + (i / 5) * 5;
            boolean on = i < this.f_97732_.charges();
            gg.m_280509_(cx, cy, cx + 3, cy + 3, on ? 0xFFFF9A2A : 0xFF3A2620);
            if (on) gg.m_280509_(cx, cy, cx + 1, cy + 1, 0xFFFFE0A0);
        }

        // Conveyor: one lane normally, two when Herfestus.
        int arrowY0 = her ? outY0 + 4 : 35;
        arrow(gg, x + 79, y + arrowY0, this.f_97732_.progress(0), t);
        if (her) {
            // The 13-tick phase offset keeps the two lanes from shimmering in unison.
            arrow(gg, x + 79, y + 35 + 16, this.f_97732_.progress(1), t + 13f);
            // Energy gauge on the far right, capped with gold.
            EnergyBar.draw(gg, x + 156, y + 16, 10, 54, this.f_97732_.energy() / (float) ForgeFurnaceBlockEntity.ENERGY_MAX);
            gg.m_280509_(x + 155, y + 15, x + 167, y + 16, GOLD);
            gg.m_280509_(x + 155, y + 70, x + 167, y + 71, GOLD);
        }

        // Inventory panel, then the inventory and hotbar slots.
        gg.m_280509_(x + 6, y + 80, x + w - 6, y + h - 5, 0xFF161213);
        for (int r = 0; r < 3; ++r) {
            for (int col = 0; col < 9; ++col) {
                slot(gg, x + 8 + col * 18, y + 84 + r * 18, IRON);
            }
        }
        gg.m_280509_(x + 8, y + 138, x + 8 + 162 - 2, y + 139, 0xFF3A2A26);
        for (int col = 0; col < 9; ++col) {
            slot(gg, x + 8 + col * 18, y + 142, IRON);
        }
    }

    // ---------- widgets ----------

    /** A 16×16 slot frame: coloured ring + bevel + dark recessed fill. */
    private static void slot(GuiGraphics gg, int sx, int sy, int rim) {
        gg.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, rim);
        gg.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF141011);
        gg.m_280509_(sx, sy, sx + 16, sy + 1, 0xFF0A0808);
        gg.m_280509_(sx, sy, sx + 1, sy + 16, 0xFF0A0808);
        gg.m_280509_(sx + 1, sy + 15, sx + 16, sy + 16, 0xFF2A2224);
        gg.m_280509_(sx + 15, sy + 1, sx + 16, sy + 16, 0xFF2A2224);
    }

    /** A bolted output socket (four rivets), with a gold rim when requested. */
    private static void bigSlot(GuiGraphics gg, int sx, int sy, boolean gold) {
        int rim = gold ? GOLD : 0xFF8A6A4A;
        gg.m_280509_(sx - 5, sy - 5, sx + 21, sy + 21, 0xFF0C0909);
        gg.m_280509_(sx - 4, sy - 4, sx + 20, sy + 20, rim);
        gg.m_280509_(sx - 3, sy - 3, sx + 19, sy + 19, 0xFF2A1E1A);
        for (int[] c : new int[][]{{-4, -4}, {18, -4}, {-4, 18}, {18, 18}}) {
            gg.m_280509_(sx + c[0], sy + c[1], sx + c[0] + 2, sy + c[1] + 2, 0xFFFFE6A0);
        }
        slot(gg, sx, sy, 0xFF1A1414);
    }

    /** The flame: flickering stacked columns rising from the socket, taller with a higher k. */
    private void flame(GuiGraphics gg, int fx, int fy, int fw, int fh, float k, float t) {
        gg.m_280509_(fx - 1, fy - 1, fx + fw + 1, fy + fh + 1, 0xFF0C0909);
        gg.m_280509_(fx, fy, fx + fw, fy + fh, 0xFF1A1212);
        if (k <= 0f) {
            gg.m_280509_(fx + 2, fy + fh - 2, fx + fw - 2, fy + fh, 0xFF3A2016);
            return;
        }
        for (int c = 0; c < fw; c++) {
            // Edge is 1 at the centre and falls off toward the sides. With fw = 14, column 0 gets
            // 1 − 6.5/7 ≈ 0.07.
            float edge = 1f - Math.abs(c - (fw - 1) / 2f) / (fw / 2f);
            float flick = 0.75f + 0.25f * Mth.m_14031_(t * 0.6f + c * 1.7f) + 0.1f * Mth.m_14031_(t * 1.3f + c * 0.9f);
            // Every lit column is at least 1 px. Edge scales its height between 35% and 100% of
            // fh·k before the flicker.
            int colH = Math.max(1, Math.round(fh * k * (0.35f + 0.65f * edge) * flick));
            for (int r = 0; r < colH; r++) {
                // The bottom 35% of a column is pale yellow, up to 70% is orange, and the rest is
                // red.
                float up = (float) r / Math.max(1, colH);
                int color = up < 0.35f ? 0xFFFFE27A : up < 0.7f ? 0xFFFF9A2A : 0xFFD0401A;
                gg.m_280509_(fx + c, fy + fh - 1 - r, fx + c + 1, fy + fh - r, color);
            }
        }
    }

    /** The conveyor arrow — a rail underneath, a shimmering brass fill showing the progress. */
    private void arrow(GuiGraphics gg, int ax, int ay, float f, float t) {
        int w = 22;
        int shaftY = ay + 5;
        // Rail.
        gg.m_280509_(ax, shaftY - 1, ax + 15, shaftY + 7, 0xFF0C0909);
        for (int i = 0; i <= 8; i++) gg.m_280509_(ax + 14 + i, ay + i - 3 + 3, ax + 15 + i, ay + 16 - i, 0xFF0C0909);
        gg.m_280509_(ax + 1, shaftY, ax + 14, shaftY + 6, 0xFF2E2426);
        for (int i = 0; i <= 7; i++) gg.m_280509_(ax + 14 + i, ay + i + 1, ax + 15 + i, ay + 15 - i, 0xFF2E2426);
        // Fill.
        int fill = Math.round(w * Mth.m_14036_(f, 0f, 1f));
        if (fill <= 0) return;
        for (int c = 0; c < fill; c++) {
            int px = ax + 1 + c;
            float shine = 0.5f + 0.5f * Mth.m_14031_(t * 0.4f - c * 0.5f);
            int col = lerp(0xFFD0501A, 0xFFFFD070, shine);
            if (c < 13) gg.m_280509_(px, shaftY, px + 1, shaftY + 6, col);
            else {
                int i = c - 13;
                if (ay + i + 2 < ay + 14 - i) gg.m_280509_(px, ay + i + 2, px + 1, ay + 14 - i, col);
            }
        }
    }

    /**
     * This blends per channel with the result always opaque. Input alpha is ignored, and k is
     * expected in 0..1.
     */
    private static int lerp(int a, int b, float k) {
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        return 0xFF000000 | (int) (ar + (br - ar) * k) << 16 | (int) (ag + (bg - ag) * k) << 8 | (int) (ab + (bb - ab) * k);
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        gg.m_280614_(this.f_96547_, this.f_96539_, 8, 5, 0xFFFFE8C8, true);
        // The inventory label uses the position set in the constructor, while the title is fixed
        // at (8,5).
        gg.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFC8B8A8, false);
    }
}
