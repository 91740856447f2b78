/*
 * Draws and handles input for a DivineForgeMenu screen. The background pass paints a pulsing
 * border, three slots, the player inventory grid and one row per rune slot of the menu's item. The
 * render pass adds a tooltip for the rune under the cursor, and clicks on a row's button are sent
 * through with the row index. Drawing, tooltip hit-testing and click-testing all derive row
 * positions from the same five constants, so changing one moves all three together. Rune lists and
 * limits are re-read from Runes on every frame and click.
 */
package com.ralsania.client;

import com.ralsania.rune.DivineForgeMenu;
import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Slot column on the left, rune list with per-row engrave/reroll buttons beside it, player inventory below. */
public class DivineForgeScreen extends AbstractContainerScreen<DivineForgeMenu> {

    /**
     * Row i starts LIST_Y + i * ROW_H below the panel top, and rows are drawn 26 high, leaving a
     * 4-pixel gap; e.g. row 2 starts at 24 + 60 = 84.
     */
    private static final int LIST_X = 52, LIST_Y = 24, ROW_H = 30, ROW_W = 142, BTN_W = 44;

    /**
     * 202 and 222 are later used as the width and height of both the panel frame and the glowing
     * aura.
     */
    public DivineForgeScreen(DivineForgeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 202;
        this.f_97727_ = 222;
        this.f_97730_ = 20;
        this.f_97731_ = 129;
        this.f_97728_ = 10;
        this.f_97729_ = 8;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);

        // A tooltip shows only when rowAt finds a text area and the index is below the rune count,
        // so empty and locked rows show none.
        int row = rowAt(mx, my);
        if (row >= 0 && row < Runes.get(f_97732_.item()).size()) {
            Rune r = Runes.get(f_97732_.item()).get(row).rune();
            // The name and rarity lines are tinted with the rarity colour; the description key is
            // the rune key plus .desc.
            g.m_280245_(f_96547_, List.of(
                    Component.m_237115_(r.key()).m_130938_(s -> s.m_178520_(r.rarity.color)).m_7532_(),
                    Component.m_237115_(r.key() + ".desc").m_7532_(),
                    Component.m_237115_("rune.ralsania.rarity." + r.rarity.name().toLowerCase(Locale.ROOT))
                            .m_130938_(s -> s.m_178520_(r.rarity.color)).m_7532_()), mx, my);
        }
    }

    /** Bevelled frame: 1px dark border, fill, light top and left edges. */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int fill, int light, int dark) {
        // The fill, inset by one pixel, covers the dark rectangle, leaving a 1px outline; the
        // light strips then overwrite the fill's top row and left column.
        g.m_280509_(x, y, x + w, y + h, dark);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, light);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, light);
    }

    /**
     * (x, y) is the 16x16 well's top-left; the rim spans 20x20, e.g. x = 10 gives a rim from 8 to
     * 28.
     */
    private static void slot(GuiGraphics g, int x, int y, int rim) {
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, rim);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF140C0A);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF2A1C18);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        // Animated arcane aura around the whole panel (slow pulse of the red channel)
        long t = System.currentTimeMillis() % 4000;
        // The sine argument sweeps 0 to 2π every 4000 ms, so red swings between 120 and 240; at t
        // = 1000 the sine is 1 and red is 240.
        int glow = 0xFF000000 | (int) (180f + 60f * Mth.m_14031_(t / 4000f * 6.2831855f)) << 16 | 0x8C00 | 0x28;
        // Drawn 2 pixels beyond the panel on each side; the frame drawn next covers the middle,
        // leaving a 2-pixel glowing ring.
        g.m_280509_(x - 2, y - 2, x + f_97726_ + 2, y + f_97727_ + 2, glow);

        frame(g, x, y, f_97726_, f_97727_, 0xFF231A20, 0xFF4A3A40, 0xFF0A0608);
        g.m_280509_(x + 4, y + 19, x + f_97726_ - 4, y + 20, 0xFFD8A040); // gold rule under title

        // slot column and player inventory
        int h = x + 26, by = y + 34;
        slot(g, h, by, 0xFFE0B050);          // heirloom display
        slot(g, h, by + 36, 0xFFFF7A20);
        slot(g, h, by + 64, 0xFF8080A0);     // dye (labelled below)
        // connector between the top two slots
        g.m_280509_(h + 7, by + 19, h + 9, by + 36 - 3, 0xFFFF8A30);
        int invX = x + 20, invY = y + 140;
        // Three rows of nine at 18-pixel spacing from 140 down; the separate row at 198 sits 22
        // below the third row at 176.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) slot(g, invX + c * 18, invY + r * 18, 0xFF5A4448);
        for (int c = 0; c < 9; c++) slot(g, invX + c * 18, y + 198, 0xFF5A4448);

        // rune rows with buttons
        ItemStack item = f_97732_.item();
        List<Runes.Entry> runes = Runes.get(item);
        // An empty item gets zero rows, so Runes.kind is only asked about a real item.
        int max = item.m_41619_() ? 0 : Runes.kind(item).max;
        for (int i = 0; i < max; i++) {
            int rx = x + LIST_X, ry = y + LIST_Y + i * ROW_H;
            // open also admits the first slot past the last rune; with 2 runes and max 4, rows 0–1
            // are filled, row 2 is engravable and row 3 is locked.
            boolean has = i < runes.size(), open = i <= runes.size();
            frame(g, rx, ry, ROW_W, 26, has ? 0xFF2E2228 : 0xFF1A1418, 0xFF5A4448, 0xFF0A0608);
            if (has) {
                Runes.Entry e = runes.get(i);
                g.m_280056_(f_96547_, e.rune().symbol, rx + 6, ry + 4, 0xFF000000 | e.color(), true);
                g.m_280614_(f_96547_, Component.m_237115_(e.rune().key()), rx + 6, ry + 14,
                        0xFF000000 | e.rune().rarity.color, false);
            } else {
                g.m_280614_(f_96547_, Component.m_237115_(open ? "gui.ralsania.divine_forge_empty"
                        : "gui.ralsania.divine_forge_locked"), rx + 6, ry + 9, 0xFF7A6A70, false);
            }
            if (open) { // engrave/reroll button
                int bx = rx + ROW_W - BTN_W - 4, by2 = ry + 5;
                boolean hover = mx >= bx && mx < bx + BTN_W && my >= by2 && my < by2 + 16;
                // This only changes colours; clicks are sent whether or not it holds.
                boolean can = !f_97732_.catalystStack().m_41619_() || f_96541_.f_91074_.m_150110_().f_35937_;
                frame(g, bx, by2, BTN_W, 16, !can ? 0xFF3A3030 : hover ? 0xFFB07020 : 0xFF7A4A18,
                        0xFFE0B050, 0xFF2A1408);
                Component label = Component.m_237115_(has ? "gui.ralsania.divine_forge_reroll"
                        : "gui.ralsania.divine_forge_engrave");
                // Centred by subtracting half the label width from the button midpoint; a 30-pixel
                // label starts 22 - 15 = 7 pixels in.
                g.m_280614_(f_96547_, label, bx + BTN_W / 2 - f_96547_.m_92852_(label) / 2, by2 + 4,
                        can ? 0xFFFFF0C0 : 0xFF807070, false);
            }
        }
        if (item.m_41619_()) g.m_280554_(f_96547_,
                Component.m_237115_("gui.ralsania.divine_forge_hint"),
                x + LIST_X + 2, y + LIST_Y + 4, ROW_W - 4, 0xFF9A8A80);

        // dye label tinted with the current colour
        g.m_280614_(f_96547_, Component.m_237115_("gui.ralsania.divine_forge_dye"),
                h - 4, by + 64 + 19, 0xFF000000 | f_97732_.color(), false);
    }

    /**
     * Only the area left of the button counts, 142 - 44 - 6 = 92 pixels wide. Gaps between rows
     * map to the row above, and indices stop below 3 regardless of max, so callers must still
     * check the rune count.
     */
    private int rowAt(double mx, double my) {
        int rx = f_97735_ + LIST_X;
        if (mx < rx || mx >= rx + ROW_W - BTN_W - 6) return -1; // must be over text area
        int i = (int) ((my - f_97736_ - LIST_Y) / ROW_H);
        return (my >= f_97736_ + LIST_Y && i < 3) ? i : -1;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        ItemStack item = f_97732_.item();
        if (!item.m_41619_()) {
            int max = Runes.kind(item).max, have = Runes.get(item).size();
            for (int i = 0; i < max && i <= have; i++) {
                int bx = f_97735_ + LIST_X + ROW_W - BTN_W - 4, by = f_97736_ + LIST_Y + i * ROW_H + 5;
                if (mx >= bx && mx < bx + BTN_W && my >= by && my < by + 16) {
                    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, i);
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }
}
