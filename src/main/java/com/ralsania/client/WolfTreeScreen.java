/*
 * Shows the wolf skill tree as a fixed panel centred on screen, with the node area panned through
 * one TreePan that handles drag, scroll and click. Node positions come only from nx and ny, so
 * drawing, hit tests and tooltips all follow the same pan offset. Clicking an available node
 * either plays a sound when levels fall short or sends a WolfNode packet; nothing is granted
 * locally. Each tick refreshes the form-toggle button from the player's tree state. Drawing goes
 * panel, header, connectors, nodes, hint, widgets, and finally the tooltip so that it sits on top.
 */
package com.ralsania.client;

import com.ralsania.mastery.TreeXp;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.werewolf.WolfTree;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The wolf skill tree: draggable, scrolling pan with cost tooltips. */
public class WolfTreeScreen extends Screen {

    /**
     * NODE is the side of a square node, and hit tests accept points within NODE/2 = 11 of its
     * centre.
     */
    private static final int W = 330, H = 262, NODE = 22;

    private final TreePan pan = new TreePan(W, H);
    private Button formButton;

    private static Component formLabel(Player p) {
        return Component.m_237115_(
                p != null && WolfTree.normalForm(p)
                        ? "gui.ralsania.wolf_form_normal" : "gui.ralsania.wolf_form_alpha");
    }

    public WolfTreeScreen() { super(Component.m_237115_("gui.ralsania.wolf_tree")); }

    public static void open() { Minecraft.m_91087_().m_91152_(new WolfTreeScreen()); }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        // The button sits at the right of the header: x = l + 330 - 112, width 106, which leaves a
        // 6 pixel margin on the right.
        int l = (f_96543_ - W) / 2, t = (f_96544_ - H) / 2;
        formButton = m_142416_(Button.m_253074_(formLabel(f_96541_.f_91074_),
                        b -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.WolfNode("form_toggle")))
                .m_252987_(l + W - 112, t + 4, 106, 16).m_253136_());
    }

    @Override
    public void m_86600_() {
        Player p = f_96541_.f_91074_;
        if (formButton != null) {
            // The button shows only once "alpha" is owned, and its label is rebuilt each tick so
            // it follows the form state.
            formButton.f_93624_ = p != null && WolfTree.has(p, "alpha");
            formButton.m_93666_(formLabel(p));
        }
    }

    /**
     * Node x is measured from the panel's horizontal centre and y from 42 pixels below its top,
     * under the header and info line; both add the pan offset.
     */
    private int nx(WolfTree.Node n) { return (f_96543_ - W) / 2 + W / 2 + n.x() + pan.dx(); }
    private int ny(WolfTree.Node n) { return (f_96544_ - H) / 2 + 42 + n.y() + pan.dy(); }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        Player p = f_96541_.f_91074_;
        for (WolfTree.Node n : WolfTree.NODES.values()) {
            // The inView check stops nodes that are panned out of the visible area from taking
            // clicks.
            if (pan.inView(this, mx, my) && Math.abs(mx - nx(n)) <= NODE / 2 && Math.abs(my - ny(n)) <= NODE / 2) {
                if (p != null && WolfTree.available(p, n)) {
                    // The level check skips the packet when an ability flag on the player is unset
                    // and the levels are below the cost; a failure sound plays instead.
                    if (!p.m_150110_().f_35937_ && p.f_36078_ < n.cost())
                        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1));
                    else ModNetwork.CHANNEL.sendToServer(new ModNetwork.WolfNode(n.id()));
                }
                // A click on any node is consumed, even a locked one, so it never reaches the pan.
                return true;
            }
        }
        // The pan only sees clicks that hit no node.
        if (pan.click(this, mx, my)) return true;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        int l = (f_96543_ - W) / 2, t = (f_96544_ - H) / 2;
        Player p = f_96541_.f_91074_;

        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF5A1E1E);
        g.m_280509_(l, t, l + W, t + H, 0xF0120808);
        g.m_280024_(l, t, l + W, t + 24, 0xFF6A2424, 0xFF2A1010);
        g.m_280480_(new ItemStack(ModItems.ALPHA_AMULET.get()), l + 6, t + 4);
        g.m_280430_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + 26, t + 8, 0xFFFFD8D8);

        // The level count sits bottom-left and shows 0 when there is no player.
        g.m_280488_(f_96547_, Component.m_237110_("gui.ralsania.tree_levels",
                p == null ? 0 : p.f_36078_).getString(), l + 8, t + H - 12, 0xFF80FF20);
        if (p != null) {
            int txp = WolfTree.xp(p);
            int lvl = TreeXp.level(txp);
            String info = Component.m_237110_("gui.ralsania.tree_use_level", lvl,
                    txp, TreeXp.xpFor(lvl + 1),
                    WolfTree.points(p)).getString();
            // The text is right-aligned by subtracting its rendered width from the panel's right
            // edge minus 8.
            g.m_280488_(f_96547_, info, l + W - 8 - f_96547_.m_92895_(info), t + 30, 0xFFFFD84A);
        }

        // Connectors and nodes are drawn between pan.begin and pan.end.
        pan.begin(g, this);
        for (WolfTree.Node n : WolfTree.NODES.values())
            for (String pid : n.parents()) {
                // Parent ids must be keys of NODES, because the result feeds nx and ny directly.
                WolfTree.Node par = WolfTree.NODES.get(pid);
                boolean lit = p != null && WolfTree.has(p, pid);
                boolean done = lit && WolfTree.has(p, n.id());
                // A connector is red when both ends are owned, orange when only the parent is
                // owned, and dark otherwise.
                line(g, nx(par), ny(par), nx(n), ny(n),
                        done ? 0xFFFF4040 : lit ? 0xFFFF9A6A : 0xFF3A2424);
            }

        // Taking the clock modulo 100000 keeps the float argument small; pulse stays in 0 to 1,
        // and crossing 0.5 makes the border of each affordable available node blink.
        float pulse = 0.5f + 0.5f * Mth.m_14031_((System.currentTimeMillis() % 100000) / 180f);
        List<Component> tip = null;
        for (WolfTree.Node n : WolfTree.NODES.values()) {
            int x = nx(n) - NODE / 2, y = ny(n) - NODE / 2;
            boolean has = p != null && WolfTree.has(p, n.id());
            boolean avail = p != null && WolfTree.available(p, n);
            boolean afford = p != null
                    && (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost());

            int border = has ? 0xFFFF4040
                    : avail ? (afford ? (pulse > 0.5f ? 0xFFFFB080 : 0xFFB05030) : 0xFF803030)
                            : 0xFF4A3030;
            // The "alpha" and "blood" nodes get an extra halo 3 pixels wide.
            if ("alpha".equals(n.id()) || "blood".equals(n.id()))
                g.m_280509_(x - 3, y - 3, x + NODE + 3, y + NODE + 3, has ? 0x66FF4040 : 0x33FFFFFF);
            g.m_280509_(x - 1, y - 1, x + NODE + 1, y + NODE + 1, border);
            g.m_280509_(x, y, x + NODE, y + NODE,
                    has ? 0xFF3A1010 : avail ? 0xFF2A1414 : 0xFF140A0A);
            g.m_280480_(new ItemStack(n.icon().get()), x + 3, y + 3);
            // A translucent overlay dims nodes that are neither owned nor available.
            if (!has && !avail) g.m_280509_(x, y, x + NODE, y + NODE, 0x99100808);

            if (!has) {
                String c = String.valueOf(n.cost());
                g.m_280168_().m_85836_();
                // Raising z by 300 draws the cost text above the item icon.
                g.m_280168_().m_252880_(0, 0, 300);
                g.m_280056_(f_96547_, c, x + NODE - f_96547_.m_92895_(c), y + NODE - 7,
                        afford ? 0xFF80FF20 : 0xFFFF6060, true);
                g.m_280168_().m_85849_();
            }

            // This is the same hit test as the click handler; if nodes overlap, the last one in
            // iteration order supplies the tooltip.
            if (pan.inView(this, mouseX, mouseY) && Math.abs(mouseX - nx(n)) <= NODE / 2
                    && Math.abs(mouseY - ny(n)) <= NODE / 2) {
                tip = new ArrayList<>();
                tip.add(Component.m_237115_("wolf.ralsania." + n.id())
                        .m_130940_(has ? ChatFormatting.RED : ChatFormatting.GOLD));
                tip.add(Component.m_237115_("wolf.ralsania." + n.id() + ".desc").m_130940_(ChatFormatting.GRAY));
                tip.add(has ? Component.m_237115_("gui.ralsania.tree_owned").m_130940_(ChatFormatting.GREEN)
                        : Component.m_237110_("gui.ralsania.tree_cost", n.cost())
                            .m_130940_(afford ? ChatFormatting.GREEN : ChatFormatting.RED));
                if (!has) tip.add(Component.m_237110_("gui.ralsania.tree_cost_points",
                                WolfTree.pointCost(n))
                        .m_130940_(WolfTree.points(p)
                                >= WolfTree.pointCost(n)
                                ? ChatFormatting.GREEN : ChatFormatting.RED));
                if (!has && !avail) tip.add(Component.m_237115_("gui.ralsania.tree_locked")
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        pan.end(g);

        g.m_280554_(f_96547_, Component.m_237115_("gui.ralsania.wolf_tree_hint"),
                l + 110, t + H - 26, 212, 0xFF8A5A5A);
        // Widgets are drawn after the panel, and the tooltip is drawn after everything else.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (tip != null) g.m_280666_(f_96547_, tip, mouseX, mouseY);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // The pan gets the first chance to consume a drag.
        return pan.drag(dx, dy) || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release is always passed to the pan so that a drag ends wherever the mouse is let go.
        pan.release();
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        return pan.scroll(this, mx, my, delta) || super.m_6050_(mx, my, delta);
    }

    /** Draws a thick line as a run of small squares. */
    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // One step is taken per pixel along the longer axis, and Math.max(1, steps) avoids
        // division by zero for equal points; for (0,0) to (4,2), y runs 0,0,1,1,2, each point
        // drawn as a 3x3 square.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }
}
