/*
 * Client screen for the enchantment upgrader menu. It reads the item, selection, energy, cost and
 * spent values from the menu and draws them as a violet panel: a scrollable list of the item's
 * enchantments, two catalyst slots, an energy gauge and a one-line status strip. The background
 * pass draws shapes and row highlights, and the label pass draws row text and status. The render
 * override adds a tooltip for either the energy bar or the hovered row. Clicking a row sends its
 * index to the server, and the wheel moves the scroll offset that both draw passes and rowAt read,
 * clamped to the list length.
 */
package com.ralsania.client;

import com.ralsania.enchant.EnchantUpgraderBlockEntity;
import com.ralsania.enchant.EnchantUpgraderMenu;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** Shows the inserted item's enchantments and lets you pick one to upgrade. */
public class EnchantUpgraderScreen extends AbstractContainerScreen<EnchantUpgraderMenu> {

    /**
     * Panel size in pixels; the constructor stores these into inherited fields, and every
     * background coordinate below is an offset inside this box.
     */
    private static final int W = 200;
    private static final int H = 226;
    private static final int LIST_X = 60;
    private static final int LIST_Y = 18;
    private static final int LIST_W = 112;
    private static final int ROW_H = 12;
    private static final int ROWS = 7;
    /**
     * 7 rows of 12 plus 4 gives 88: a 2-pixel margin above and below the rows, matching the +2 row
     * offsets and the -4 in rowAt.
     */
    private static final int LIST_H = ROWS * ROW_H + 4;
    /**
     * The energy gauge is 10 wide and sits right of the list, which ends at 172.
     */
    private static final int BAR_X = 180;

    // status strip below the list
    private static final int STRIP_X = 8;
    /**
     * The strip spans y 110 to 134, and the divider above the inventory is drawn 4 pixels below
     * it.
     */
    private static final int STRIP_Y = 110;
    private static final int STRIP_W = 184;
    private static final int STRIP_H = 24;

    /**
     * ARGB values with the alpha in the top byte; these panel colours are fully opaque.
     */
    private static final int EDGE = 0xFF0E0618;             // outer shadow
    private static final int RIM = 0xFF6A45A0;              // violet frame
    private static final int BODY_TOP = 0xFF2C1A45;         // panel gradient
    private static final int BODY_BOTTOM = 0xFF180E28;
    private static final int INSET = 0xFF120A1E;            // recessed surfaces
    private static final int GOLD = 0xFFE8B84A;
    private static final int TEXT = 0xFFEDE0FF;
    private static final int MUTED = 0xFF9C88B8;

    /**
     * Index of the first visible row, kept in 0..size-7 by clampScroll.
     */
    private int scroll;
    /**
     * -1 means no spent value has been seen yet, so the first reading only records it and does not
     * start the animation.
     */
    private int lastSpent = -1;
    /**
     * Tick count until which the working animation runs.
     */
    private long workingUntil;

    public EnchantUpgraderScreen(EnchantUpgraderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        // Coordinates of the second label in the label pass, below the status strip (ends at 134)
        // and above the inventory grid (starts at 146).
        this.f_97730_ = 20;
        this.f_97731_ = 135;
    }

    /**
     * Returns 0 when f_96541_ or its f_91073_ is null, so the animations simply stop moving
     * instead of failing.
     */
    private long time() {
        return f_96541_ != null && f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46467_() : 0L;
    }

    /**
     * Detects progress by watching the menu's spent value: an increase keeps the animation on for
     * 20 more ticks, and a decrease is only recorded. Example: lastSpent 40, spent 45 at tick 1000
     * gives working until 1020. Called once per background frame.
     */
    private boolean working() {
        int spent = f_97732_.spent();
        if (spent != lastSpent) {
            if (lastSpent >= 0 && spent > lastSpent) workingUntil = time() + 20;
            lastSpent = spent;
        }
        return time() < workingUntil;
    }

    /**
     * Four layered rectangles, each painted over the last: a 1-pixel shadow outside, the accent
     * border, the inset fill, and a faint line along the inner top edge.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, EDGE);
        g.m_280509_(x, y, x + w, y + h, accent);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, INSET);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x33000000);
    }

    /**
     * x,y is the top-left of the 16x16 item area; a 2-pixel shadow and a 1-pixel accent ring
     * surround it, and darker top and left lines make it look recessed.
     */
    private static void slot(GuiGraphics g, int x, int y, int accent) {
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, EDGE);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, accent);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF2A1C3E);
        g.m_280509_(x, y, x + 16, y + 1, 0xFF1A1028);
        g.m_280509_(x, y, x + 1, y + 16, 0xFF1A1028);
    }

    /**
     * Each corner gets an L-shaped 4-pixel bracket made of one horizontal and one vertical 1-pixel
     * bar.
     */
    private static void corners(GuiGraphics g, int x, int y, int w, int h, int color) {
        int s = 4;
        g.m_280509_(x, y, x + s, y + 1, color);
        g.m_280509_(x, y, x + 1, y + s, color);
        g.m_280509_(x + w - s, y, x + w, y + 1, color);
        g.m_280509_(x + w - 1, y, x + w, y + s, color);
        g.m_280509_(x, y + h - 1, x + s, y + h, color);
        g.m_280509_(x, y + h - s, x + 1, y + h, color);
        g.m_280509_(x + w - s, y + h - 1, x + w, y + h, color);
        g.m_280509_(x + w - 1, y + h - s, x + w, y + h, color);
    }

    /** The rune circle around the item slot; spins faster while working. */
    private void runeCircle(GuiGraphics g, int cx, int cy, boolean working, float partial) {
        // Adding the partial tick keeps the motion smooth between ticks; working mode spins 3.6
        // times faster (0.09 versus 0.025).
        float t = (time() + partial) * (working ? 0.09f : 0.025f);
        int dots = 28;
        float r = 17f;
        for (int i = 0; i < dots; i++) {
            // 6.2831855 is a full turn, so the 28 dots are evenly spaced on a radius of 17.
            float a = t + i * 6.2831855f / dots;
            int px = cx + Math.round(Mth.m_14089_(a) * r);
            int py = cy + Math.round(Mth.m_14031_(a) * r);
            // pulse runs from 0 to 1, so alpha is 70..180 when idle and 140..250 when working,
            // always within one byte.
            float pulse = 0.5f + 0.5f * Mth.m_14031_(t * 3f + i * 0.7f);
            int alpha = (int) ((working ? 140 : 70) + 110f * pulse);
            g.m_280509_(px, py, px + 1, py + 1, (alpha << 24) | 0xB07CFF);
        }
        // four counter-rotating crosses
        for (int i = 0; i < 4; i++) {
            // The negative, 1.5x factor turns the crosses the other way and faster; 1.5707964 is a
            // quarter turn, and the radius is 20, just outside the dots.
            float a = -t * 1.5f + i * 1.5707964f;
            int px = cx + Math.round(Mth.m_14089_(a) * (r + 3));
            int py = cy + Math.round(Mth.m_14031_(a) * (r + 3));
            int c = working ? 0xFF7CF0FF : 0xFFB48CFF;
            // Two 3-pixel bars crossing at px,py form a small plus sign.
            g.m_280509_(px - 1, py, px + 2, py + 1, c);
            g.m_280509_(px, py - 1, px + 1, py + 2, c);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        // Evaluated once per frame so the ring, the slot rim and spent tracking all use the same
        // value.
        boolean working = working();

        // frame: edge, outer rim, dark body, corner brackets
        g.m_280509_(x, y, x + W, y + H, EDGE);
        g.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, RIM);
        g.m_280024_(x + 3, y + 3, x + W - 3, y + H - 3, BODY_TOP, BODY_BOTTOM);
        corners(g, x + 3, y + 3, W - 6, H - 6, GOLD);

        // shimmer sweep along the top edge, then the divider above the inventory
        int sweep = (int) ((time() * 2) % (W + 40)) - 20;
        for (int i = 0; i < 20; i++) {
            int sx = x + 4 + sweep + i;
            if (sx <= x + 3 || sx >= x + W - 4) continue;
            // Alpha peaks at 120 for i=10 and falls by 12 per step, reaching 0 at i=0 and 12 at
            // i=19.
            int a = 120 - Math.abs(i - 10) * 12;
            g.m_280509_(sx, y + 3, sx + 1, y + 4, (a << 24) | 0xD8B8FF);
        }
        g.m_280509_(x + STRIP_X, y + STRIP_Y + STRIP_H + 4, x + W - STRIP_X,
                y + STRIP_Y + STRIP_H + 5, 0x664A2E6E);

        // the item socket with its rune circle
        int ix = x + 22, iy = y + 30;
        g.m_280509_(ix - 14, iy - 14, ix + 30, iy + 30, 0x22000000);
        runeCircle(g, ix + 8, iy + 8, working, partialTick);
        slot(g, ix, iy, working ? 0xFF7CF0FF : 0xFF8E6CC8);

        // catalyst slots (mana orb, void essence) + the link to the item socket
        var stack = f_97732_.item();
        // The list is rebuilt from the item every frame, and its positions are the indices used
        // for selection and button ids.
        var all = EnchantUpgraderBlockEntity.enchantments(stack);
        var sel = selectedEntry(all);
        // Catalyst highlighting applies only when the selected entry can still be upgraded and
        // needs a catalyst.
        boolean needCat = sel != null
                && EnchantUpgraderBlockEntity.canUpgrade(sel.getKey(), sel.getValue())
                && EnchantUpgraderBlockEntity.needsCatalyst(sel.getKey(), sel.getValue());
        int cy = y + 78;
        int ox = x + 12, vx2 = x + 32;
        // Slot 1 takes the mana orb and slot 2 the void essence, per the ghost icons below; an
        // empty slot's rim turns gold while a catalyst is needed.
        slot(g, ox, cy, needCat && !f_97732_.m_38853_(1).m_6657_() ? GOLD : 0xFF5E4486);
        slot(g, vx2, cy, needCat && !f_97732_.m_38853_(2).m_6657_() ? GOLD : 0xFF5E4486);
        if (!f_97732_.m_38853_(1).m_6657_()) {
            g.m_280203_(new ItemStack(ModItems.MANA_ORB.get()), ox, cy);
            g.m_280509_(ox, cy, ox + 16, cy + 16, 0xB02A1C3E); // dimmed until set
        }
        if (!f_97732_.m_38853_(2).m_6657_()) {
            g.m_280203_(new ItemStack(ModItems.VOID_ESSENCE.get()), vx2, cy);
            g.m_280509_(vx2, cy, vx2 + 16, cy + 16, 0xB02A1C3E);
        }
        // the link turns gold while the selected upgrade needs catalysts
        int lineC = needCat ? 0xAAE8B84A : 0x554A2E6E;
        // A 2-pixel vertical link from just under the socket to 4 pixels above the catalyst row.
        g.m_280509_(ix + 7, iy + 21, ix + 9, cy - 4, lineC);
        frame(g, x + LIST_X, y + LIST_Y, LIST_W, LIST_H, 0xFF4A2E6E);

        // Clamping here handles a list that shrank since the last wheel event, for example after
        // the item was swapped.
        clampScroll(all.size());
        for (int row = 0; row < ROWS; row++) {
            int i = row + scroll;
            if (i >= all.size()) break;
            int ry = y + LIST_Y + 2 + row * ROW_H;
            int rx0 = x + LIST_X + 2, rx1 = x + LIST_X + LIST_W - 2;
            boolean isSel = i == f_97732_.selected();
            boolean hover = mouseX >= rx0 && mouseX < rx1 && mouseY >= ry && mouseY < ry + ROW_H;
            if (isSel) {
                g.m_280024_(rx0, ry, rx1, ry + ROW_H, 0xFF6B3FA0, 0xFF4A2A72);
                g.m_280509_(rx0, ry, rx0 + 1, ry + ROW_H, GOLD);
                // in-session progress fill under the selected row
                if (f_97732_.cost() > 0) {
                    // Row width is 108, so spent 30 of cost 120 fills 27 pixels; the cost > 0
                    // check avoids dividing by zero, and the min caps the fill at the full width.
                    int w = (int) ((rx1 - rx0) * Math.min(1f, (float) f_97732_.spent() / f_97732_.cost()));
                    g.m_280509_(rx0, ry + ROW_H - 1, rx0 + w, ry + ROW_H, 0xFF7CF0FF);
                }
            } else if (hover) {
                g.m_280509_(rx0, ry, rx1, ry + ROW_H, 0xFF3A2356);
            } else if (row % 2 == 1) {
                g.m_280509_(rx0, ry, rx1, ry + ROW_H, 0x18FFFFFF);
            }
        }
        // list scrollbar
        if (all.size() > ROWS) {
            int track = LIST_H - 4;
            // The track is 84 pixels. With 14 entries the thumb is 84*7/14 = 42, and scroll 7 (the
            // maximum) puts it at 42, flush with the bottom; the thumb is never shorter than 8.
            int thumb = Math.max(8, track * ROWS / all.size());
            int pos = (track - thumb) * scroll / Math.max(1, all.size() - ROWS);
            g.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + 2, x + LIST_X + LIST_W - 1,
                    y + LIST_Y + 2 + track, 0x55000000);
            g.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + 2 + pos, x + LIST_X + LIST_W - 1,
                    y + LIST_Y + 2 + pos + thumb, 0xFFB48CFF);
        }

        // ENERGY_MAX is also the maximum printed in the energy tooltip.
        EnergyBar.draw(g, x + BAR_X, y + LIST_Y, 10, LIST_H, f_97732_.energy() / (float) EnchantUpgraderBlockEntity.ENERGY_MAX);

        frame(g, x + STRIP_X, y + STRIP_Y, STRIP_W, STRIP_H, 0xFF4A2E6E);
        if (f_97732_.cost() > 0) {
            // 180 is the strip's inner width (184 minus 2 on each side); spent 50 of cost 200
            // fills 45 pixels.
            int w = (int) (180f * Math.min(1f, (float) f_97732_.spent() / f_97732_.cost()));
            g.m_280509_(x + STRIP_X + 2, y + STRIP_Y + STRIP_H - 5,
                    x + STRIP_X + STRIP_W - 2, y + STRIP_Y + STRIP_H - 2, 0xFF1E1230);
            g.m_280024_(x + STRIP_X + 2, y + STRIP_Y + STRIP_H - 5,
                    x + STRIP_X + 2 + w, y + STRIP_Y + STRIP_H - 2, 0xFF9CF6FF, 0xFF3C8CC8);
        }

        // player inventory: 3 rows of 9 plus the hotbar
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, x + 20 + col * 18, y + 146 + row * 18, 0xFF4A3466);
        // The hotbar sits 4 pixels below the third row, at 204 instead of 200; only the wells are
        // drawn here.
        for (int col = 0; col < 9; col++) slot(g, x + 20 + col * 18, y + 204, 0xFF4A3466);
    }

    /** The selected entry, clamped to the list's current contents. */
    private Map.Entry<Enchantment, Integer> selectedEntry(List<Map.Entry<Enchantment, Integer>> all) {
        // null means no selection; an index past the end falls back to the last entry.
        if (all.isEmpty()) return null;
        return all.get(Math.min(f_97732_.selected(), all.size() - 1));
    }

    private void clampScroll(int size) {
        // With 10 entries scroll stays within 0..3; with 7 or fewer it is always 0.
        this.scroll = Mth.m_14045_(this.scroll, 0, Math.max(0, size - ROWS));
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left, unlike the background pass,
        // which adds x and y itself.
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 6, TEXT, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_,
                this.f_97731_, MUTED, false);

        var all = EnchantUpgraderBlockEntity.enchantments(f_97732_.item());
        if (all.isEmpty()) {
            g.m_280554_(this.f_96547_,
                    Component.m_237115_("gui.ralsania.upgrader_empty"),
                    LIST_X + 5, LIST_Y + 6, LIST_W - 10, MUTED);
        } else {
            for (int row = 0; row < ROWS; row++) {
                int i = row + scroll;
                if (i >= all.size()) break;
                var e = all.get(i).getKey();
                int cur = all.get(i).getValue();
                boolean can = EnchantUpgraderBlockEntity.canUpgrade(e, cur);
                boolean cat = can && EnchantUpgraderBlockEntity.needsCatalyst(e, cur);
                // 22 is LIST_Y plus 4, placing text inside the first row below the 2-pixel margin.
                int ty = 22 + row * ROW_H;
                // "-" marks an entry that cannot be upgraded, "✦" one that needs catalysts, and
                // "▲" a plain upgrade.
                String icon = !can ? "-" : cat ? "✦" : "▲";
                int iconColor = !can ? 0xFF6E5E84 : cat ? GOLD : 0xFF7CF0A0;
                g.m_280056_(this.f_96547_, icon, LIST_X + 4, ty, iconColor, false);

                Component text = rowText(e, cur);
                // 18 pixels go to the icon column and margins, plus 3 more when the scrollbar is
                // shown; longer names are trimmed to fit.
                int max = LIST_W - 18 - (all.size() > ROWS ? 3 : 0);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(text.getString(), max),
                        LIST_X + 13, ty, !can ? 0xFF8A7A9E : cat ? 0xFFFFD98A : 0xFFFFFFFF, false);
            }
        }

        // one status line in the strip: guidance, missing catalyst, energy, progress
        Component status = status(all);
        // The colour comes from the status component's style when it has one, with full alpha
        // added to its RGB value; otherwise TEXT is used.
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(status.getString(), 176),
                12, 114, status.m_7383_().m_131135_() == null ? TEXT
                        : 0xFF000000 | status.m_7383_().m_131135_().m_131265_(), false);
    }

    /**
     * The first failing check decides the message: no entries, not upgradable, catalysts missing,
     * too little energy, and otherwise the progress percentage.
     */
    private Component status(List<Map.Entry<Enchantment, Integer>> all) {
        var sel = selectedEntry(all);
        if (sel == null) {
            return Component.m_237115_("gui.ralsania.upgrader_status_idle").m_130940_(ChatFormatting.GRAY);
        }
        var e = sel.getKey();
        int cur = sel.getValue();
        if (!EnchantUpgraderBlockEntity.canUpgrade(e, cur)) {
            // A maximum level of 1 or less gets the single-level message instead of the maxed one.
            return Component.m_237115_(e.m_6586_() <= 1 ? "gui.ralsania.upgrader_single"
                    : "gui.ralsania.upgrader_max").m_130940_(ChatFormatting.GRAY);
        }
        // Both catalyst slots must hold the exact item type; either one missing gives the gold
        // message.
        if (EnchantUpgraderBlockEntity.needsCatalyst(e, cur)
                && (!f_97732_.m_38853_(1).m_7993_().m_150930_(ModItems.MANA_ORB.get())
                || !f_97732_.m_38853_(2).m_7993_().m_150930_(ModItems.VOID_ESSENCE.get()))) {
            return Component.m_237115_("gui.ralsania.upgrader_status_catalyst")
                    .m_130940_(ChatFormatting.GOLD);
        }
        int rate = EnchantUpgraderBlockEntity.rate(e, cur);
        // The energy needed is one tick's rate, but no more than the remaining cost and at least
        // 1. Rate 8, cost 100, spent 97 gives 3; spent 100 gives 1.
        int need = Math.min(rate, Math.max(1, f_97732_.cost() - f_97732_.spent()));
        if (f_97732_.energy() < need) {
            return Component.m_237110_("gui.ralsania.upgrader_status_energy", need * 20)
                    .m_130940_(ChatFormatting.RED);
        }
        // A cost of 0 or less reports 0% instead of dividing by zero.
        int pct = f_97732_.cost() <= 0 ? 0 : Math.round(100f * f_97732_.spent() / f_97732_.cost());
        return Component.m_237110_("gui.ralsania.upgrader_status_working", pct)
                .m_130940_(ChatFormatting.AQUA);
    }

    /**
     * Builds the name plus its current level, with an arrow to the next level only when an upgrade
     * is possible; levels go through enchantment.level.N translation keys.
     */
    private static Component rowText(Enchantment e, int cur) {
        Component name = Component.m_237115_(e.m_44704_());
        if (!EnchantUpgraderBlockEntity.canUpgrade(e, cur)) {
            return Component.m_237119_().m_7220_(name).m_130946_(" ")
                    .m_7220_(Component.m_237115_("enchantment.level." + cur));
        }
        return Component.m_237119_().m_7220_(name).m_130946_(" ")
                .m_7220_(Component.m_237115_("enchantment.level." + cur)).m_130946_(" → ")
                .m_7220_(Component.m_237115_("enchantment.level." + (cur + 1)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // These calls come before the custom tooltips so the tooltips are drawn last, on top.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        int x = f_97735_, y = f_97736_;
        // The energy tooltip wins, and the early return stops a row tooltip from stacking on it.
        if (EnergyBar.hovered(mouseX, mouseY, x + BAR_X, y + LIST_Y, 10, LIST_H)) {
            g.m_280557_(this.f_96547_,
                    Component.m_237110_("gui.ralsania.energy", f_97732_.energy(), EnchantUpgraderBlockEntity.ENERGY_MAX), mouseX, mouseY);
            return;
        }
        var all = EnchantUpgraderBlockEntity.enchantments(f_97732_.item());
        int i = rowAt(mouseX, mouseY);
        // rowAt can return an index for an empty visible row when fewer than seven entries are
        // listed, so the result is checked against the list size.
        if (i < 0 || i >= all.size()) return;
        var e = all.get(i).getKey();
        int cur = all.get(i).getValue();
        List<Component> tip = new ArrayList<>();
        tip.add(rowText(e, cur).m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (!EnchantUpgraderBlockEntity.canUpgrade(e, cur)) {
            tip.add(Component.m_237115_(e.m_6586_() <= 1 ? "gui.ralsania.upgrader_single"
                    : "gui.ralsania.upgrader_max").m_130940_(ChatFormatting.GRAY));
        } else {
            tip.add(Component.m_237110_("gui.ralsania.upgrader_cost",
                    EnchantUpgraderBlockEntity.cost(e, cur)).m_130940_(ChatFormatting.GREEN));
            // The rate is multiplied and the duration divided by 20, the same factor the status
            // line uses for its energy need.
            tip.add(Component.m_237110_("gui.ralsania.upgrader_rate",
                    EnchantUpgraderBlockEntity.rate(e, cur) * 20).m_130940_(ChatFormatting.DARK_GREEN));
            tip.add(Component.m_237110_("gui.ralsania.upgrader_time",
                    EnchantUpgraderBlockEntity.duration(cur) / 20).m_130940_(ChatFormatting.GRAY));
            if (EnchantUpgraderBlockEntity.needsCatalyst(e, cur)) {
                tip.add(Component.m_237115_("gui.ralsania.upgrader_catalyst").m_130940_(ChatFormatting.GOLD));
            }
            // Progress shows only for the selected row while a session has a cost; every other
            // upgradable row shows the click hint.
            if (i == f_97732_.selected() && f_97732_.cost() > 0) {
                tip.add(Component.m_237110_("gui.ralsania.upgrader_progress",
                        Math.round(100f * f_97732_.spent() / f_97732_.cost())).m_130940_(ChatFormatting.AQUA));
            } else {
                tip.add(Component.m_237115_("gui.ralsania.upgrader_click").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        g.m_280666_(this.f_96547_, tip, mouseX, mouseY);
    }

    /** Row index under the mouse, or -1 — shared by hover and click. */
    private int rowAt(double mouseX, double mouseY) {
        // The inner area is 108 by 84 pixels, exactly seven 12-pixel rows. For example, mouseY =
        // y+30 maps to row 2, plus scroll.
        int x = f_97735_ + LIST_X + 2, y = f_97736_ + LIST_Y + 2;
        if (mouseX < x || mouseX >= x + LIST_W - 4 || mouseY < y || mouseY >= y + LIST_H - 4) return -1;
        return (int) ((mouseY - y) / ROW_H) + scroll;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int i = rowAt(mouseX, mouseY);
        // The index is checked against the current list, and both references must be present
        // before anything is sent.
        if (i >= 0 && i < EnchantUpgraderBlockEntity.enchantments(f_97732_.item()).size() && f_96541_ != null
                && f_96541_.f_91072_ != null) {
            // container button click: id = row index, handled server-side
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, i);
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance
                    .m_263171_(SoundEvents.f_12490_, 1f));
            // Returning true consumes the click so the default handler does not also act on it.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int size = EnchantUpgraderBlockEntity.enchantments(f_97732_.item()).size();
        // Scrolling works only when the list overflows and the pointer is anywhere over the list
        // frame, including the margin that rowAt excludes.
        if (size > ROWS && mouseX >= f_97735_ + LIST_X && mouseX < f_97735_ + LIST_X + LIST_W
                && mouseY >= f_97736_ + LIST_Y && mouseY < f_97736_ + LIST_Y + LIST_H) {
            // signum moves exactly one row per wheel event regardless of its size; a positive
            // delta lowers scroll, showing earlier rows.
            scroll -= (int) Math.signum(delta);
            clampScroll(size);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
