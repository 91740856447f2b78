/*
 * Draws and handles the storage terminal screen for a StorageMenu: a scrollable grid of the menu's
 * client-side items with stored counts, a search box, a line showing usage and energy, and a
 * crafting area with a clear button when the menu has crafting. Each render rebuilds the visible
 * list through filter, so the grid, the tooltip, the click handler and the scroll bar all read the
 * same index list and the same scroll row. Grid and clear-button clicks change nothing locally;
 * they are sent to the server as ModNetwork.StorageClick packets that carry a StorageMenu action
 * code.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.storage.ManaControllerBlockEntity;
import com.ralsania.storage.ModStorage;
import com.ralsania.storage.StorageMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

public class StorageScreen extends AbstractContainerScreen<StorageMenu> {
    /**
     * Grid pitch in pixels: a 16-pixel item plus a 2-pixel gap, which makes the hard-coded 162×90
     * grid area 9 by 5 cells.
     */
    private static final int CELL = 18;
    /**
     * Clear-button offset from the panel's top-left; overClear and the drawing in m_7286_ both use
     * it, so the hit box matches what is drawn.
     */
    private static final int CLEAR_X = 259;
    private static final int CLEAR_Y = 25;

    // GUI palette.
    static final int BARK = 0xFF3C2816;
    static final int BARK_L = 0xFF6A4A2C;
    static final int WOOD = 0xFF8E6A42;
    static final int MOSS = 0xFF3E5A26;
    static final int MOSS_D = 0xFF24361A;
    static final int LEAF = 0xFF5E9A3A;
    static final int LEAF_L = 0xFF86C252;

    private EditBox search;
    private int scroll;
    private boolean draggingBar;
    /**
     * Indices into the menu's clientItems that pass the search, ordered by stored count and
     * rebuilt on every render.
     */
    private final List<Integer> visible = new ArrayList<>();

    public StorageScreen(StorageMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Wider when the menu has a crafting area; the height and the inventory label are placed
        // from the menu's inventoryY so they follow its slot layout.
        this.f_97726_ = menu.crafting() ? 286 : 194;
        this.f_97727_ = menu.inventoryY() + 82;
        this.f_97731_ = menu.inventoryY() - 11;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The search box is recreated on each init at a fixed offset from the panel and takes at
        // most 50 characters.
        search = new EditBox(this.f_96547_, this.f_97735_ + 92, this.f_97736_ + 5, 94, 11,
                Component.m_237115_("gui.ralsania.storage_search"));
        search.m_94199_(50);
        search.m_94182_(true);
        search.m_257771_(Component.m_237115_("gui.ralsania.storage_search").m_130940_(ChatFormatting.DARK_GRAY));
        m_142416_(search);
    }

    /** 1.2k / 20k / 5.4M style so big counts still fit under the slot. */
    private static String count(long n) {
        if (n < 1000) return Long.toString(n);
        // Below 10,000 one decimal is kept (1234 → 1.2k), from 10,000 none (20000 → 20k); 999,950
        // still lands here and prints as 1000k.
        if (n < 1_000_000) return String.format(Locale.ROOT, n < 10_000 ? "%.1fk" : "%.0fk", n / 1000.0);
        return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
    }

    private void filter() {
        visible.clear();
        // search is null until init runs, and then every item passes.
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        List<ItemStack> items = f_97732_.clientItems;
        for (int i = 0; i < items.size(); i++) {
            if (query.isEmpty()
                    || items.get(i).m_41786_().getString().toLowerCase(Locale.ROOT).contains(query)) {
                visible.add(i);
            }
        }
        // Highest count first; List.sort is stable, so equal counts keep their clientItems order.
        visible.sort((a, b) -> Long.compare(f_97732_.clientCounts.get(b), f_97732_.clientCounts.get(a)));
        // Filtering can shrink the list, so scroll is pulled back into range.
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
    }

    private int maxScroll() {
        // Rows needed, rounded up, minus the rows on screen; with COLS 9 and ROWS 5, for example,
        // 50 entries need 6 rows, leaving one row to scroll.
        return Math.max(0, (visible.size() + StorageMenu.COLS - 1) / StorageMenu.COLS - StorageMenu.ROWS);
    }

    private int cellAt(double mx, double my) {
        int gx = (int) (mx - f_97735_ - StorageMenu.GRID_X), gy = (int) (my - f_97736_ - StorageMenu.GRID_Y);
        // Outside the 162×90 grid the result is -1; inside, it can be at or past visible.size()
        // for empty cells, so callers check it. The 2-pixel gaps count toward the cell on their
        // left or above.
        if (gx < 0 || gy < 0 || gx >= 162 || gy >= 90) return -1;
        // Scrolled row times COLS plus column gives the position in visible.
        return (gy / CELL + scroll) * StorageMenu.COLS + gx / CELL;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Filtering runs first so the background, the tooltip and later clicks all use the current
        // search text and item list.
        filter();
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        int cell = cellAt(mouseX, mouseY);
        // The grid tooltip shows only when the cursor carries nothing, and it adds the stored
        // count under the item's usual lines.
        if (cell >= 0 && cell < visible.size() && f_97732_.m_142621_().m_41619_()) {
            int idx = visible.get(cell);
            ItemStack stack = f_97732_.clientItems.get(idx);
            List<Component> tip = new ArrayList<>(Screen.m_280152_(this.f_96541_, stack));
            tip.add(Component.m_237110_("gui.ralsania.storage_stored", f_97732_.clientCounts.get(idx))
                    .m_130940_(ChatFormatting.AQUA));
            graphics.m_280666_(this.f_96547_, tip, mouseX, mouseY);
        } else {
            // Outside the grid, or while carrying, the normal slot tooltip is used.
            this.m_280072_(graphics, mouseX, mouseY);
        }
    }

    /** Bark-framed panel with grain lines, a leafy top fringe and leaf corners. */
    static void panel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, 0xFF1E140A);
        // Each fill is inset from the one before, leaving a dark outer line, a bark border and an
        // inner panel.
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, BARK);
        graphics.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, 0xFF4E3820);
        // A darker grain line every 6 pixels across the inner fill.
        for (int yy = y + 4; yy < y + h - 4; yy += 6) {
            graphics.m_280509_(x + 3, yy, x + w - 3, yy + 1, 0xFF46321C);
        }
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, BARK_L);
        // Leafy fringe at both ends of the top edge
        for (int i = 0; i < 14; i++) {
            // Strand lengths cycle through 3, 5, 7, 4, 6, because (i·7) mod 5 steps through 0, 2,
            // 4, 1, 3.
            int len = 3 + (i * 7) % 5;
            graphics.m_280509_(x + 1 + i, y + 1, x + 2 + i, y + 1 + len,
                    i % 2 == 0 ? MOSS : LEAF);
            // The right end mirrors the left and swaps the two colours.
            graphics.m_280509_(x + w - 2 - i, y + 1, x + w - 1 - i, y + 1 + len,
                    i % 2 == 0 ? LEAF : MOSS);
        }
        leaf(graphics, x + 2, y + h - 7, false);
        leaf(graphics, x + w - 9, y + h - 7, true);
    }

    /** 7x6 pixel leaf, mirrored horizontally when flip is set. */
    static void leaf(GuiGraphics graphics, int x, int y, boolean flip) {
        int[][] pixels = {
                {2, 0}, {3, 0}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {0, 2}, {1, 2},
                {2, 2}, {3, 2}, {4, 2}, {5, 2}, {1, 3}, {2, 3}, {3, 3}, {4, 3},
                {2, 4}, {3, 4}, {5, 4}, {6, 5}};
        for (int[] pixel : pixels) {
            // Flipping mirrors around column 6, the leaf's widest column.
            int xx = flip ? x + 6 - pixel[0] : x + pixel[0];
            graphics.m_280509_(xx, y + pixel[1], xx + 1, y + pixel[1] + 1,
                    (pixel[0] + pixel[1]) % 3 == 0 ? LEAF_L : LEAF);
        }
    }

    static void slot(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF1E140A);
        // The last fill covers this one except for its right column and bottom row, and the first
        // fill shows only along the top and left, so the slot looks sunken.
        graphics.m_280509_(x, y, x + 17, y + 17, BARK_L);
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF2A1C10);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_;
        // Full alpha is ORed onto the controller's RGB so the accent fills are opaque.
        int accent = 0xFF000000 | ModStorage.rgb(colorOfController());
        panel(graphics, x, y, this.f_97726_, this.f_97727_);
        graphics.m_280509_(x + 1, y + 1, x + this.f_97726_ - 1, y + 3, accent); // controller colour strip

        // Item grid well
        int gx = x + StorageMenu.GRID_X, gy = y + StorageMenu.GRID_Y;
        graphics.m_280509_(gx - 2, gy - 2, gx + 162 + 1, gy + 90 + 1, MOSS_D);
        for (int r = 0; r < StorageMenu.ROWS; r++) {
            for (int c = 0; c < StorageMenu.COLS; c++) {
                int cx = gx + c * CELL, cy = gy + r * CELL;
                graphics.m_280509_(cx, cy, cx + 16, cy + 16, 0xFF2E2012);
                // The cell's position in visible, shifted by the scrolled rows.
                int i = (r + scroll) * StorageMenu.COLS + c;
                if (i < visible.size()) {
                    int idx = visible.get(i);
                    ItemStack stack = f_97732_.clientItems.get(idx);
                    graphics.m_280480_(stack, cx, cy);
                    String n = count(f_97732_.clientCounts.get(idx));
                    // Draw the count scaled down, right-aligned in the slot.
                    graphics.m_280168_().m_85836_();
                    // At scale 0.6 the text's width is multiplied by 0.6 so it ends at the slot's
                    // right edge; the z offset of 300 puts it above the item drawn just before.
                    graphics.m_280168_().m_252880_(cx + 17 - this.f_96547_.m_92895_(n) * 0.6f,
                            cy + 11, 300);
                    graphics.m_280168_().m_85841_(0.6f, 0.6f, 1f);
                    graphics.m_280056_(this.f_96547_, n, 0, 0, 0xFFFFFFFF, true);
                    // The push/pop pair keeps the scale and offset from reaching later draws.
                    graphics.m_280168_().m_85849_();
                    if (mouseX >= cx && mouseX < cx + 16 && mouseY >= cy && mouseY < cy + 16) {
                        graphics.m_280509_(cx, cy, cx + 16, cy + 16, 0x60FFFFFF);
                    }
                }
            }
        }
        // Scroll bar
        int bx = gx + 162 + 4, bh = 90;
        graphics.m_280509_(bx, gy, bx + 8, gy + bh, MOSS_D);
        int max = maxScroll();
        // Knob height is the shown share of all rows, at least 12 pixels; with ROWS 5 and max 5 it
        // is 90·5/10 = 45 and sits at (90 − 45)·scroll/5.
        int knob = max == 0 ? bh : Math.max(12, bh * StorageMenu.ROWS / (StorageMenu.ROWS + max));
        int ky = max == 0 ? 0 : (bh - knob) * scroll / max;
        graphics.m_280509_(bx + 1, gy + ky, bx + 7, gy + ky + knob, accent);

        // Status line
        int iy = gy + bh + 3;
        boolean on = f_97732_.clientEnergy > 0;
        String use = Component.m_237110_("gui.ralsania.storage_usage", count(f_97732_.clientUsed),
                count(f_97732_.clientCapacity)).getString();
        graphics.m_280056_(this.f_96547_, use, gx, iy, 0xFFE8D8B0, false);
        String energyText = on
                ? Component.m_237110_("gui.ralsania.storage_online", f_97732_.clientEnergy * 100 / ManaControllerBlockEntity.ENERGY_MAX).getString()
                : Component.m_237115_("gui.ralsania.storage_offline").getString();
        // Right-aligned to end 12 pixels past the grid, over the scroll bar's column.
        graphics.m_280056_(this.f_96547_, energyText,
                gx + 162 + 12 - this.f_96547_.m_92895_(energyText), iy,
                on ? 0xFF9AE86A : 0xFFFF7A50, false);
        // The bar is drawn only when capacity is positive, which avoids dividing by zero, and its
        // fill stops at full width when usage exceeds capacity.
        if (f_97732_.clientCapacity > 0) {
            int w = 162;
            graphics.m_280509_(gx, iy + 9, gx + w, iy + 11, MOSS_D);
            graphics.m_280509_(gx, iy + 9, gx + (int) (w * Math.min(1.0, (double) f_97732_.clientUsed
                    / f_97732_.clientCapacity)), iy + 11, accent);
        }

        // Slot backgrounds
        for (Slot slot : f_97732_.f_38839_) {
            slot(graphics, x + slot.f_40220_, y + slot.f_40221_);
        }

        if (f_97732_.crafting()) {
            // Arrow from the crafting grid down to the result.
            int ax = x + StorageMenu.RESULT_X + 4, ay = y + StorageMenu.CRAFT_Y + 54 + 4;
            graphics.m_280509_(ax + 3, ay, ax + 6, ay + 12, 0xFFC8A870);
            for (int i = 0; i < 5; i++) {
                // Each of the 5 rows is one pixel lower and one pixel narrower on each side,
                // forming the arrowhead under the 3-pixel shaft.
                graphics.m_280509_(ax - 1 + i, ay + 12 + i, ax + 10 - i, ay + 13 + i, 0xFFC8A870);
            }
            // Divider between the storage grid and the crafting area.
            graphics.m_280509_(x + 196, y + 20, x + 197, y + f_97732_.inventoryY() - 14, 0xFF2A1C10);

            // Clear button: an X on a dark pane.
            int cx = x + CLEAR_X, cy = y + CLEAR_Y;
            boolean over = overClear(mouseX, mouseY);
            graphics.m_280509_(cx, cy, cx + 9, cy + 9, over ? 0xFFE0B060 : 0xFF6A4A28);
            graphics.m_280509_(cx + 1, cy + 1, cx + 8, cy + 8, 0xFF2A1C10);
            for (int i = 0; i < 5; i++) {
                // Two diagonals of 5 single pixels cross to form the X.
                graphics.m_280509_(cx + 2 + i, cy + 2 + i, cx + 3 + i, cy + 3 + i, 0xFFFF8A60);
                graphics.m_280509_(cx + 6 - i, cy + 2 + i, cx + 7 - i, cy + 3 + i, 0xFFFF8A60);
            }
        }
    }

    private int colorOfController() {
        // Without a client, level or player there is no block to read, so the default colour is
        // used.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.f_96541_.f_91074_ == null) {
            return ModStorage.DEFAULT_COLOR;
        }
        HitResult hit = this.f_96541_.f_91077_;
        // The accent follows the block in the client's current HitResult and falls back to
        // DEFAULT_COLOR when that is not a block with COLOR.
        if (hit instanceof BlockHitResult bh) {
            BlockState state = this.f_96541_.f_91073_.m_8055_(bh.m_82425_());
            if (state.m_61138_(ModStorage.COLOR)) return state.m_61143_(ModStorage.COLOR);
        }
        return ModStorage.DEFAULT_COLOR;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        String title = this.f_96539_.getString();
        // Titles wider than 80 pixels are cut to 74 pixels and get an ellipsis.
        if (this.f_96547_.m_92895_(title) > 80) title = this.f_96547_.m_92834_(title, 74) + "...";
        graphics.m_280056_(this.f_96547_, title, 8, 6, 0xFFF0E2B8, false);
        // f_97731_ was set from the menu's inventoryY in the constructor.
        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xFFE8D8B0, false);
    }

    private boolean overClear(double mx, double my) {
        int cx = f_97735_ + CLEAR_X, cy = f_97736_ + CLEAR_Y;
        // The button only exists, and can only be hit, when the menu has crafting.
        return f_97732_.crafting() && mx >= cx && mx < cx + 9 && my >= cy && my < cy + 9;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A left click on the clear button sends CLEAR_GRID with an empty stack and stops here.
        if (button == 0 && overClear(mx, my)) {
            ModNetwork.CHANNEL.sendToServer(
                    new ModNetwork.StorageClick(f_97732_.f_38840_, ItemStack.f_41583_, StorageMenu.CLEAR_GRID));
            return true;
        }
        int cell = cellAt(mx, my);
        if (cell >= 0 && (button == 0 || button == 1)) {
            ItemStack key = cell < visible.size()
                    ? f_97732_.clientItems.get(visible.get(cell)) : ItemStack.f_41583_;
            boolean carrying = !f_97732_.m_142621_().m_41619_();
            int action;
            // Left click puts the carried stack, or takes to the inventory when m_96638_ holds, or
            // takes a stack; right click puts one or takes half.
            if (button == 0) action = carrying ? StorageMenu.PUT_CARRIED : (this.m_96638_() ? StorageMenu.TAKE_TO_INV : StorageMenu.TAKE_STACK);
            else action = carrying ? StorageMenu.PUT_ONE : StorageMenu.TAKE_HALF;
            // An empty cell clicked with nothing carried sends nothing, but the click is still
            // consumed so super does not see it.
            if (!key.m_41619_() || carrying) {
                ModNetwork.CHANNEL.sendToServer(
                        new ModNetwork.StorageClick(f_97732_.f_38840_, key.m_255036_(1), action));
            }
            return true;
        }
        // Scroll bar
        int bx = f_97735_ + StorageMenu.GRID_X + 162 + 4, gy = f_97736_ + StorageMenu.GRID_Y;
        // A click on the track starts a drag and jumps the scroll to that point.
        if (mx >= bx && mx < bx + 8 && my >= gy && my < gy + 90) {
            draggingBar = true;
            dragBar(my);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    private void dragBar(double my) {
        int gy = f_97736_ + StorageMenu.GRID_Y;
        double fraction = (my - gy) / 90.0;
        // The click's fraction of the 90-pixel track maps to a row; with maxScroll 4, a click 45
        // pixels down gives 0.5·4 = 2.
        scroll = Mth.m_14045_((int) Math.round(fraction * maxScroll()), 0, maxScroll());
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingBar) {
            dragBar(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends a bar drag.
        draggingBar = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // One row per wheel notch whatever the delta's size; a positive delta scrolls up. The
        // event is always consumed.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // While the search box has focus, every key except Escape goes to it, so typed letters
        // never reach the container screen's own key handling, and Escape still closes the screen.
        if (search.m_93696_() && key != GLFW.GLFW_KEY_ESCAPE) {
            search.m_7933_(key, scan, mods);
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Typed characters go to the search box only while it has focus.
        if (search.m_93696_()) return search.m_5534_(c, mods);
        return super.m_5534_(c, mods);
    }

}
