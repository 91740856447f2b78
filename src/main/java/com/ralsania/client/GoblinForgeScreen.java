/*
 * Draws a forge panel centred in the game window and turns clicks inside fixed rectangles into tab
 * switches, recipe choices or requests to the server. Its state is the tab index, that tab's
 * recipe list from GoblinForge.tab, and a selected row. setTab resets the selection, and recipe()
 * bounds-checks it. Drawing and clicking compute the same rectangles from left() and top(), so
 * moving an element means changing both methods.
 */
package com.ralsania.client;

import com.ralsania.goblin.GoblinForge;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The goblin smith's forge: the recipes of one tab listed on the left, the chosen recipe's
 * ingredients (held / needed) on the right with a forge button, and a button to the smith's
 * trades. Opened by ModNetwork.GoblinForgeOpen with the smith's entity id, which every request
 * sends back.
 */
public class GoblinForgeScreen extends Screen {
    /**
     * Panel size in pixels. For example, a 400x300 window gives left() 50 and top() 32.
     */
    private static final int W = 300, H = 236;
    /** Recipe rows in the list, 17 px apart. */
    private static final int ROW = 17;
    /**
     * Entity id of the smith. It is echoed in every packet so the server knows which forge is
     * meant.
     */
    private final int entity;
    private int tab;
    private List<GoblinForge.Recipe> recipes;
    private int selected;

    GoblinForgeScreen(int entity) {
        super(Component.m_237115_("gui.ralsania.goblin_forge"));
        this.entity = entity;
        // Loads tab 0 so that recipes is never null before the first draw or click.
        setTab(0);
    }

    public static void open(int entityId) {
        Minecraft.m_91087_().m_91152_(new GoblinForgeScreen(entityId));
    }

    private void setTab(int tab) {
        this.tab = tab;
        this.recipes = GoblinForge.tab(tab);
        // The selection returns to the first row on every tab change. This stops an index from a
        // longer tab pointing past the new list.
        this.selected = 0;
    }

    /** The chosen recipe, or null when the tab has none. */
    GoblinForge.Recipe recipe() {
        // An empty tab has size 0, so even index 0 fails the check and null comes back. Both
        // callers test for null before using it.
        return selected < recipes.size() ? recipes.get(selected) : null;
    }

    private int left() {
        return (this.f_96543_ - W) / 2;
    }

    private int top() {
        return (this.f_96544_ - H) / 2;
    }

    private static int tabWidth() {
        // Tabs split the 284 px between 8 px margins evenly, and integer division drops the
        // remainder. With 4 tabs each slot is 71 px, drawn 4 px narrower to leave a gap.
        return (W - 16) / GoblinForge.TABS;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int left = left();
        int top = top();
        Player player = this.f_96541_.f_91074_;
        // Areas are tested in order: tabs, recipe rows, forge button, trades button. The first hit
        // consumes the click.
        for (int i = 0; i < GoblinForge.TABS; i++) {
            if (GoblinVillageScreens.in(mx, my, left + 8 + i * tabWidth(), top + 26, tabWidth() - 4, 16)) {
                GoblinVillageScreens.click(this.f_96541_);
                setTab(i);
                return true;
            }
        }
        for (int i = 0; i < recipes.size(); i++) {
            // Row i starts at top+48+17i and is 16 px tall, leaving a 1 px gap. Row 2, for
            // example, starts at top+82.
            if (GoblinVillageScreens.in(mx, my, left + 8, top + 48 + i * ROW, 130, ROW - 1)) {
                GoblinVillageScreens.click(this.f_96541_);
                selected = i;
                return true;
            }
        }
        GoblinForge.Recipe r = recipe();
        // Only an enabled button sends; the server checks the recipe again before forging.
        if (r != null && player != null && r.canCraft(player)
                && GoblinVillageScreens.in(mx, my, left + 154, top + H - 30, 130, 20)) {
            GoblinVillageScreens.click(this.f_96541_);
            // Only the recipe id travels. The server resolves the recipe itself.
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.GoblinForgeCraft(entity, r.id()));
            return true;
        }
        if (GoblinVillageScreens.in(mx, my, left + 8, top + H - 26, 78, 18)) {
            GoblinVillageScreens.click(this.f_96541_);
            // The server opens the smith's trades, which replace this screen.
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.GoblinForgeTrades(entity));
            return true;
        }
        // Clicks outside every area fall through to the default screen handling.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int left = left();
        int top = top();
        Player player = this.f_96541_.f_91074_;
        GoblinVillageScreens.frame(g, left, top, W, H);
        g.m_280480_(new ItemStack(ModGoblins.ORK_BONE.get()), left + 4, top + 2);
        g.m_280430_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                left + 24, top + 6, 0xFFFFF0B0);

        for (int i = 0; i < GoblinForge.TABS; i++) {
            int x = left + 8 + i * tabWidth();
            GoblinVillageScreens.button(g, this.f_96547_, x, top + 26, tabWidth() - 4, 16,
                    Component.m_237115_("gui.ralsania.goblin_forge.tab_" + i), true,
                    GoblinVillageScreens.in(mouseX, mouseY, x, top + 26, tabWidth() - 4, 16), tab == i);
        }

        // Recipe list: green when it can be forged now, red while locked.
        ItemStack tip = null;
        for (int i = 0; i < recipes.size(); i++) {
            GoblinForge.Recipe r = recipes.get(i);
            int y = top + 48 + i * ROW;
            boolean hover = GoblinVillageScreens.in(mouseX, mouseY, left + 8, y, 130, ROW - 1);
            // A selected row's colour wins over hover, and hover wins over the plain background.
            g.m_280509_(left + 8, y, left + 138, y + ROW - 1,
                    i == selected ? 0xFF6A5A1E : hover ? 0xFF3E4A1E : 0xFF221C10);
            ItemStack out = r.output().get();
            g.m_280480_(out, left + 9, y);
            // Without a player every recipe counts as locked. The text colour is chosen as locked
            // red first, then forgeable green, then neutral.
            boolean locked = player == null || !r.unlocked().test(player);
            boolean ok = player != null && r.canCraft(player);
            // Names are cut to 110 px so they end inside the row, which runs to left+138 while
            // text starts at left+27.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(out.m_41786_().getString(), 110),
                    left + 27, y + 4, locked ? 0xFFC06050 : ok ? 0xFF7ACC4A : 0xFFE8D8A8, false);
            if (hover) tip = out;
        }

        GoblinVillageScreens.button(g, this.f_96547_, left + 8, top + H - 26, 78, 18,
                Component.m_237115_("gui.ralsania.goblin_trades"), true,
                GoblinVillageScreens.in(mouseX, mouseY, left + 8, top + H - 26, 78, 18), false);

        GoblinForge.Recipe r = recipe();
        if (r != null) {
            int x = left + 146;
            g.m_280509_(x, top + 48, x + 146, top + H - 6, 0xFF1E180E);
            g.m_280509_(x, top + 48, x + 146, top + 49, 0xFF5A4424);
            ItemStack out = r.output().get();
            g.m_280480_(out, x + 4, top + 52);
            g.m_280614_(this.f_96547_, out.m_41786_().m_6881_().m_130940_(ChatFormatting.BOLD),
                    x + 24, top + 56, 0xFFFFE070, false);
            if (GoblinVillageScreens.in(mouseX, mouseY, x + 4, top + 52, 16, 16)) tip = out;

            // Ingredient rows: held count against needed, green once enough is carried.
            int costY = top + 80;
            for (GoblinForge.Ing ing : r.ings()) {
                ItemStack stack = new ItemStack(ing.item().get());
                // With no player every held count reads 0, so every ingredient shows red.
                int have = player == null ? 0 : ing.have(player);
                g.m_280480_(stack, x + 6, costY - 4);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(stack.m_41786_().getString(), 72),
                        x + 25, costY, 0xFFE8D8A8, false);
                // The held count is capped at 999 to keep the text short. The string is
                // right-aligned to x+142 using its measured width, e.g. "64/3".
                String cnt = Math.min(have, 999) + "/" + ing.count();
                g.m_280056_(this.f_96547_, cnt, x + 142 - this.f_96547_.m_92895_(cnt), costY,
                        have >= ing.count() ? 0xFF7ACC4A : 0xFFE05A40, false);
                if (GoblinVillageScreens.in(mouseX, mouseY, x + 4, costY - 4, 138, 16)) tip = stack;
                costY += 17;
            }
            // The lock hint wraps at 136 px below the last ingredient row.
            if (player != null && !r.unlocked().test(player)) {
                g.m_280554_(this.f_96547_, Component.m_237115_(r.lockKey()), x + 5, costY + 2, 136, 0xFFC06050);
            }
            // The enabled state uses the same canCraft test as the click handler, so a greyed
            // button never sends a request.
            GoblinVillageScreens.button(g, this.f_96547_, left + 154, top + H - 30, 130, 20,
                    Component.m_237115_("gui.ralsania.goblin_forge.craft"), player != null && r.canCraft(player),
                    GoblinVillageScreens.in(mouseX, mouseY, left + 154, top + H - 30, 130, 20), false);
        }
        super.m_88315_(g, mouseX, mouseY, partial);
        // The tooltip is drawn after super so it lies over everything else. When areas overlap,
        // the last hovered one set in this method wins.
        if (tip != null) g.m_280153_(this.f_96547_, tip, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the forge is open.
        return false;
    }
}
