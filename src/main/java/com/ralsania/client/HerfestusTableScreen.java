/*
 * Draws and drives the rune table's client view. A background pass paints animated decoration, the
 * item slot, a scrolling list of enchantment options and the apply strip. A label pass writes
 * names, levels and cost text on top, and the full render pass adds a tooltip for the hovered row.
 * Every pass and mouse handler starts from list(), which asks HerfestusTableMenu.options for the
 * current item and resets the view when that item changes. The fields scroll, selected and level
 * are the screen's own state: clicks change them and, when canApply agrees, send a RuneEnchant
 * message with the selected enchantment's registry key and level through ModNetwork.CHANNEL.
 */
package com.ralsania.client;

import com.ralsania.herfestus.HerfestusTableMenu;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Herfestus Rune Table screen (200x226). Layout: a gradient backing with drifting embers, an
 * item slot circled by a pulsing ring and four turning sparks, a scrollable enchantment list keyed
 * to the item, an apply strip (arrows + level readout + cost line + apply button), and the two
 * standard inventory grids. All content comes from the {@link HerfestusTableMenu} logic.
 */
public class HerfestusTableScreen extends AbstractContainerScreen<HerfestusTableMenu> {

    // ---- frame ----
    private static final int W = 200;
    private static final int H = 226;

    // ---- list ----
    private static final int LIST_X = 60;
    private static final int LIST_Y = 18;
    private static final int LIST_W = 132;
    private static final int ROW_H = 12;
    private static final int ROWS = 7;
    /**
     * 88 is the seven 12-pixel rows (84) plus 2 pixels of padding above and below; rowAt and the
     * scroll bar track both use LIST_H - 4.
     */
    private static final int LIST_H = 88;

    // ---- apply strip ----
    private static final int STRIP_X = 8;
    private static final int STRIP_Y = 110;
    private static final int STRIP_W = 184;
    private static final int STRIP_H = 22;
    /**
     * The button width is shared by the drawing, the label centering and the click test, so all
     * three stay aligned when it changes.
     */
    private static final int BTN_W = 52;

    // ---- palette (0xAARRGGBB): warm iron + lava ----
    private static final int EDGE     = 0xFF120604;
    private static final int RIM      = 0xFF8A3A12;
    private static final int BODY_TOP = 0xFF3A1A12;
    private static final int BODY_BOTTOM = 0xFF1A0C08;
    private static final int INSET    = 0xFF140806;
    private static final int GOLD     = 0xFFE8B84A;
    private static final int TEXT     = 0xFFFFE8D0;
    private static final int MUTED    = 0xFFB89880;
    private static final int FIRE     = 0xFFFF8A30;

    /**
     * Index of the first visible row, kept within 0..size-ROWS by the clamp in the background pass
     * and by the wheel handler.
     */
    private int scroll;
    private Enchantment selected;
    /**
     * Target level for the selected enchantment; a row click sets it to one above the current
     * level, and the arrows keep it between 1 and the enchantment's m_6586_ value.
     */
    private int level = 1;
    /**
     * Item seen on the previous list() call, so a change of item can be detected on the next one.
     */
    private ItemStack lastItem = ItemStack.f_41583_;

    public HerfestusTableScreen(HerfestusTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.f_97730_ = 20;
        // H - 91 gives 135, which is where the label pass draws the second label, just above the
        // inventory grid that starts at y + 146.
        this.f_97731_ = H - 91;
    }

    /**
     * Returns 0 when there is no client or world, so the animations hold still instead of failing.
     */
    private long time() {
        return (this.f_96541_ != null && this.f_96541_.f_91073_ != null) ? this.f_96541_.f_91073_.m_46467_() : 0L;
    }

    /**
     * If the item no longer matches lastItem under m_41656_, scroll and selection are cleared. A
     * selection that is missing from the new options is also dropped, so selected is either null
     * or an entry of the returned list.
     */
    private List<Enchantment> list() {
        ItemStack s = this.f_97732_.item();
        if (!ItemStack.m_41656_(s, this.lastItem)) {
            this.scroll = 0;
            this.selected = null;
        }
        this.lastItem = s;
        List<Enchantment> l = HerfestusTableMenu.options(s);
        if (this.selected != null && !l.contains(this.selected)) {
            this.selected = null;
        }
        return l;
    }

    /**
     * Current level of e on the item, or 0 when the item does not carry it.
     */
    private int cur(Enchantment e) {
        return HerfestusTableMenu.current(this.f_97732_.item()).getOrDefault(e, 0);
    }

    /**
     * Applying needs a selection, a target above the current level and a compatible item. The
     * player also needs either the m_150110_().f_35937_ flag or an f_36078_ value at least equal
     * to HerfestusTableMenu.cost for that step.
     */
    private boolean canApply() {
        if (this.selected == null || this.level <= cur(this.selected)) return false;
        if (!HerfestusTableMenu.compatible(this.f_97732_.item(), this.selected)) return false;
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null
                && (this.f_96541_.f_91074_.m_150110_().f_35937_
                    || this.f_96541_.f_91074_.f_36078_ >= HerfestusTableMenu.cost(this.selected, this.level, cur(this.selected)));
    }

    // ---- chrome ----

    private static void frame(GuiGraphics gg, int x, int y, int w, int h, int rim) {
        // Three nested rectangles: an EDGE outline one pixel outside the box, a one-pixel rim
        // ring, then the INSET fill.
        gg.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, EDGE);
        gg.m_280509_(x, y, x + w, y + h, rim);
        gg.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, INSET);
    }

    /**
     * Frames a 16x16 cell at (x, y) with a two-pixel border and darkens its top and left pixel
     * lines.
     */
    private static void slot(GuiGraphics gg, int x, int y, int rim) {
        gg.m_280509_(x - 2, y - 2, x + 18, y + 18, EDGE);
        gg.m_280509_(x - 1, y - 1, x + 17, y + 17, rim);
        gg.m_280509_(x, y, x + 16, y + 16, 0xFF2E1610);
        gg.m_280509_(x, y, x + 16, y + 1, 0xFF1A0A06);
        gg.m_280509_(x, y, x + 1, y + 16, 0xFF1A0A06);
    }

    // ---- paint ----

    @Override
    protected void m_7286_(GuiGraphics gg, float partial, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;

        // background
        gg.m_280509_(x, y, x + W, y + H, EDGE);
        gg.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, RIM);
        gg.m_280024_(x + 3, y + 3, x + W - 3, y + H - 3, BODY_TOP, BODY_BOTTOM);
        long t = time();
        for (int i = 0; i < 14; i++) {
            // Each of the 14 embers drifts right and upward at a speed set by its index. For
            // example, with i = 2 and t = 300, ex = x + 6 + 206 % 188 = x + 24 and ey = y + 220 -
            // 974 % 214 = y + 102.
            int ex = x + 6 + (int) ((i * 53L + t / 3) % (W - 12));
            int ey = y + H - 6 - (int) ((i * 37L + t * (1 + (i % 3))) % (H - 12));
            // Alpha grows with the index, from 90 for the first ember to 194 for the last.
            gg.m_280509_(ex, ey, ex + 1, ey + 1, (90 + i * 8) << 24 | 0xFF9A40);
        }
        // divider between the apply strip and the inventory
        int strip = y + STRIP_Y;
        gg.m_280509_(x + 8, strip + STRIP_H + 2, x + W - 8, strip + STRIP_H + 3, 0x66A04A20);

        // emblem around the item slot
        int ix = x + 22, iy = y + 40;
        // The angle advances 0.04 radians per tick, and partial interpolates between ticks so the
        // motion stays smooth.
        float a0 = (t + partial) * 0.04F;
        for (int i = 0; i < 30; i++) { // pulsing ring
            float a = a0 + i * (float) Math.PI * 2 / 30;
            // The 30 points sit on a radius-18 circle around (ix + 8, iy + 8), the middle of the
            // 16-pixel slot.
            int px = ix + 8 + Math.round(Mth.m_14089_(a) * 18);
            int py = iy + 8 + Math.round(Mth.m_14031_(a) * 18);
            // pulse runs from 0 to 1, giving each point an alpha between 90 and 230.
            float pulse = 0.5F + 0.5F * Mth.m_14031_(a0 * 3 + i * 0.8F);
            gg.m_280509_(px, py, px + 1, py + 1, (int) (90 + 140 * pulse) << 24 | 0xFF7A20);
        }
        for (int i = 0; i < 4; i++) { // counter-turning sparks
            // The sparks turn the other way at 1.5 times the ring's speed, 90 degrees apart on
            // radius 22, and each one is drawn as a 3x3 plus.
            float a = -a0 * 1.5F + i * (float) Math.PI / 2;
            int px = ix + 8 + Math.round(Mth.m_14089_(a) * 22);
            int py = iy + 8 + Math.round(Mth.m_14031_(a) * 22);
            gg.m_280509_(px - 1, py, px + 2, py + 1, GOLD);
            gg.m_280509_(px, py - 1, px + 1, py + 2, GOLD);
        }
        // A dimmer rim marks an empty slot; FIRE marks a filled one.
        slot(gg, ix, iy, this.f_97732_.item().m_41619_() ? 0xFF9A5A2A : FIRE);

        // enchantment list
        List<Enchantment> list = list();
        frame(gg, x + LIST_X, y + LIST_Y, LIST_W, LIST_H, 0xFF6A2A10);
        // The clamp is needed because the list can shrink between frames; with 5 entries the bound
        // is max(0, -2) = 0.
        this.scroll = Mth.m_14045_(this.scroll, 0, Math.max(0, list.size() - ROWS));
        for (int row = 0; row < ROWS && row + this.scroll < list.size(); row++) {
            Enchantment e = list.get(row + this.scroll);
            int ry = y + LIST_Y + 2 + row * ROW_H;
            int rx0 = x + LIST_X + 2, rx1 = x + LIST_X + LIST_W - 2;
            boolean hover = mouseX >= rx0 && mouseX < rx1 && mouseY >= ry && mouseY < ry + ROW_H;
            // Selection outranks hover; other rows get a faint stripe on odd indexes.
            if (e == this.selected) {
                gg.m_280024_(rx0, ry, rx1, ry + ROW_H, RIM, 0xFF5A200A);
                gg.m_280509_(rx0, ry, rx0 + 1, ry + ROW_H, GOLD);
            } else if (hover) {
                gg.m_280509_(rx0, ry, rx1, ry + ROW_H, 0xFF4A1E10);
            } else if (row % 2 == 1) {
                gg.m_280509_(rx0, ry, rx1, ry + ROW_H, 0x18FFFFFF);
            }
        }
        if (list.size() > ROWS) { // hand-drawn thin scroll bar
            int track = LIST_H - 4;
            // For 10 entries: track 84, thumb max(8, 58) = 58, and at scroll 3 pos = 26 * 3 / 3 =
            // 26, so the thumb ends at the bottom of the track.
            int thumb = Math.max(8, track * ROWS / list.size());
            int pos = (track - thumb) * this.scroll / Math.max(1, list.size() - ROWS);
            gg.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + 2, x + LIST_X + LIST_W - 1, y + LIST_Y + 2 + track, 0x55000000);
            gg.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + 2 + pos, x + LIST_X + LIST_W - 1, y + LIST_Y + 2 + pos + thumb, FIRE);
        }

        // apply strip: arrows + level + apply button
        frame(gg, x + STRIP_X, strip, STRIP_W, STRIP_H, 0xFF6A2A10);
        // The button sits 3 pixels inside the strip's right edge: 8 + 184 - 52 - 3 = 137 from the
        // left.
        int bx = x + STRIP_X + STRIP_W - BTN_W - 3, by = strip + 3;
        boolean ok = canApply();
        boolean bh = mouseX >= bx && mouseX < bx + BTN_W && mouseY >= by && mouseY < by + 16;
        gg.m_280509_(bx - 1, by - 1, bx + BTN_W + 1, by + 17, EDGE);
        // Both gradient colors switch to grey when canApply is false; the top color brightens on
        // hover only while applying is allowed.
        gg.m_280024_(bx, by, bx + BTN_W, by + 16, ok ? (bh ? 0xFFFFB050 : 0xFFE88A2A) : 0xFF4A3A34,
                ok ? 0xFFA0400E : 0xFF2A201C);
        // arrows <   >
        arrowBox(gg, x + STRIP_X + 4, by, mouseX, mouseY);
        arrowBox(gg, x + STRIP_X + 4 + 36, by, mouseX, mouseY);

        // inventory grids
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
            slot(gg, x + 20 + col * 18, y + 146 + row * 18, 0xFF5A3020);
        }
        for (int col = 0; col < 9; col++) {
            slot(gg, x + 20 + col * 18, y + 204, 0xFF5A3020);
        }
    }

    private void arrowBox(GuiGraphics gg, int ax, int ay, int mouseX, int mouseY) {
        boolean h = mouseX >= ax && mouseX < ax + 12 && mouseY >= ay && mouseY < ay + 16;
        gg.m_280509_(ax, ay, ax + 12, ay + 16, h ? RIM : 0xFF4A1E10);
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        // Positions in this pass use the bare layout constants, without the f_97735_/f_97736_
        // offset the background pass adds.
        gg.m_280614_(this.f_96547_, this.f_96539_, 8, 6, GOLD, false);
        gg.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, MUTED, false);

        List<Enchantment> list = list();
        if (list.isEmpty()) {
            gg.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.rune_table_empty"),
                    LIST_X + 5, LIST_Y + 6, LIST_W - 10, MUTED);
        }
        for (int row = 0; row < ROWS && row + this.scroll < list.size(); row++) {
            Enchantment e = list.get(row + this.scroll);
            int cur = cur(e);
            boolean comp = HerfestusTableMenu.compatible(this.f_97732_.item(), e);
            String text = Component.m_237115_(e.m_44704_()).getString()
                    + (cur > 0 ? " " + Component.m_237115_("enchantment.level." + cur).getString() : "");
            // With the scroll bar shown, names are cut 3 pixels shorter, from 122 to 119, so they
            // clear the bar.
            int max = LIST_W - 10 - (list.size() > ROWS ? 3 : 0);
            // Checks run in order: incompatible rows are dimmest, then rows already at the m_6586_
            // level, then rows where m_6591_ is true get the gold tint, and the rest are white.
            int color = !comp ? 0xFF7A5A50 : cur >= e.m_6586_() ? 0xFF9A8A70 : e.m_6591_() ? 0xFFFFD98A : 0xFFFFFFFF;
            gg.m_280056_(this.f_96547_, this.f_96547_.m_92834_(text, max), LIST_X + 5, LIST_Y + 2 + row * ROW_H + 2, color, false);
        }

        // strip: level, cost line, apply label
        int by = STRIP_Y + 3;
        gg.m_280056_(this.f_96547_, "<", STRIP_X + 7, by + 4, TEXT, false);
        gg.m_280056_(this.f_96547_, ">", STRIP_X + 43, by + 4, TEXT, false);
        if (this.selected != null) {
            String lv = Component.m_237115_("enchantment.level." + this.level).getString();
            // The readout is centered at STRIP_X + 28, midway between the arrow boxes that end at
            // 24 and start at 48.
            gg.m_280056_(this.f_96547_, lv, STRIP_X + 28 - this.f_96547_.m_92895_(lv) / 2, by + 4, GOLD, false);
            int cost = HerfestusTableMenu.cost(this.selected, this.level, cur(this.selected));
            // Repeats the cost test from canApply, but with the cost already computed here.
            boolean afford = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                    && (this.f_96541_.f_91074_.m_150110_().f_35937_ || this.f_96541_.f_91074_.f_36078_ >= cost);
            // The message is chosen in order: already has the level, conflict, then the cost. Only
            // the cost case is colored, green when affordable and red when not.
            Component c = this.level <= cur(this.selected) ? Component.m_237115_("gui.ralsania.rune_table_has")
                    : !HerfestusTableMenu.compatible(this.f_97732_.item(), this.selected)
                            ? Component.m_237115_("gui.ralsania.rune_table_conflict")
                            : Component.m_237110_("gui.ralsania.rune_table_cost", cost);
            // Starts at 66 and is cut to 70 px, ending at 136, before the button border at 136.
            gg.m_280056_(this.f_96547_, this.f_96547_.m_92834_(c.getString(), 70),
                    STRIP_X + 58, by + 4, (this.level > cur(this.selected)
                            && HerfestusTableMenu.compatible(this.f_97732_.item(), this.selected))
                            ? (afford ? 0xFF80FF60 : 0xFFFF6050) : MUTED, false);
        } else {
            gg.m_280056_(this.f_96547_, this.f_96547_.m_92834_(
                    Component.m_237115_("gui.ralsania.rune_table_pick").getString(), 70),
                    STRIP_X + 58, by + 4, MUTED, false);
        }
        Component btn = Component.m_237115_("gui.ralsania.rune_table_apply");
        // 8 + 184 - 3 - 26 = 163 is the button's middle, and half the label width is subtracted to
        // center it.
        gg.m_280614_(this.f_96547_, btn, STRIP_X + STRIP_W - 3 - BTN_W / 2 - (this.f_96547_.m_92852_(btn)) / 2,
                by + 4, canApply() ? 0xFFFFFFFF : 0xFF8A7A70, false);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        this.m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partial);
        this.m_280072_(gg, mouseX, mouseY);
        // The tooltip is built after the other draw calls, for whichever row is under the mouse.
        List<Enchantment> list = list();
        int i = rowAt(mouseX, mouseY);
        if (i >= 0 && i < list.size()) {
            Enchantment e = list.get(i);
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237115_(e.m_44704_()).m_130940_(ChatFormatting.GOLD));
            tip.add(Component.m_237110_("gui.ralsania.rune_table_max", e.m_6586_())
                    .m_130940_(ChatFormatting.GRAY));
            if (!HerfestusTableMenu.compatible(this.f_97732_.item(), e)) {
                tip.add(Component.m_237115_("gui.ralsania.rune_table_conflict")
                        .m_130940_(ChatFormatting.RED));
            }
            gg.m_280666_(this.f_96547_, tip, mouseX, mouseY);
        }
    }

    /**
     * Returns -1 outside the rows. Otherwise the row is (mouseY - y) / 12 plus scroll; for
     * example, 30 pixels down at scroll 2 gives 4. Callers still check the result against the list
     * size, because short lists leave empty rows.
     */
    private int rowAt(double mouseX, double mouseY) {
        int x = this.f_97735_ + LIST_X + 2, y = this.f_97736_ + LIST_Y + 2;
        if (mouseX < x || mouseX >= x + LIST_W - 4 || mouseY < y || mouseY >= y + LIST_H - 4) return -1;
        return (int) ((mouseY - y) / ROW_H) + this.scroll;
    }

    private void click() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance
                    .m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        List<Enchantment> list = list();
        int i = rowAt(mouseX, mouseY);
        if (i >= 0 && i < list.size()) {
            this.selected = list.get(i);
            // For example, current level 2 with a maximum of 5 gives 3. An enchantment already at
            // its maximum gives that same maximum, which canApply then refuses.
            this.level = Math.min(this.selected.m_6586_(), cur(this.selected) + 1);
            click();
            return true;
        }
        int by = this.f_97736_ + STRIP_Y + 3;
        // Arrow and button clicks count only with a selection and inside the 16-pixel band shared
        // by the boxes drawn in the background pass.
        if (this.selected != null && mouseY >= by && mouseY < by + 16) {
            int sx = this.f_97735_ + STRIP_X;
            // The x ranges 4..16 and 40..52 match the arrow boxes drawn at STRIP_X + 4 and STRIP_X
            // + 40, each 12 pixels wide.
            if (mouseX >= sx + 4 && mouseX < sx + 16) { this.level = Math.max(1, this.level - 1); click(); return true; }
            if (mouseX >= sx + 40 && mouseX < sx + 52) {
                this.level = Math.min(this.selected.m_6586_(), this.level + 1); click(); return true;
            }
            // The canApply check keeps a click on the greyed button from sending anything; such a
            // click falls through to the default handler.
            if (mouseX >= sx + STRIP_W - BTN_W - 3 && mouseX < sx + STRIP_W - 3 && canApply()) {
                ModNetwork.CHANNEL.sendToServer(
                        new ModNetwork.RuneEnchant(
                                ForgeRegistries.ENCHANTMENTS.getKey(this.selected), this.level));
                click();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int size = list().size();
        if (size > ROWS && mouseX >= this.f_97735_ + LIST_X && mouseX < this.f_97735_ + LIST_X + LIST_W
                && mouseY >= this.f_97736_ + LIST_Y && mouseY < this.f_97736_ + LIST_Y + LIST_H) {
            // Each wheel event moves exactly one row whatever the delta's size; a positive delta
            // moves toward the top, and the result stays within 0..size-ROWS.
            this.scroll = Mth.m_14045_(this.scroll - (int) Math.signum(delta), 0, size - ROWS);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
