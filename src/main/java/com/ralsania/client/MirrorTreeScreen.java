/*
 * Shows the tree as a pannable panel of nodes from MirrorTree.NODES, each placed at its own offset
 * from the panel's center plus the TreePan offset. Each frame draws the frame and the player's
 * levels and tree XP. Between the pan's begin and end calls it then draws parent-to-child
 * connectors under the node squares, keeping the hovered node's tooltip to draw last. A click on a
 * node sends a MirrorNode packet when the node is available and the player's levels suffice; other
 * clicks, drags and scrolls go to the pan. Ownership is read from MirrorTree on every frame and
 * never stored here.
 */
package com.ralsania.client;

import com.ralsania.mastery.TreeXp;
import com.ralsania.morph.MirrorTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Skill-tree screen for the Soul Mirror. Nodes cost XP levels and tree points
 * and unlock once their parents are owned; clicking one asks the server to buy it.
 */
public class MirrorTreeScreen extends Screen {

    private static final int W = 330;
    private static final int H = 250;
    private static final int NODE = 22;

    /**
     * The pan's offset is shared by nx, ny and every input handler, so drawing and hit-testing
     * move together.
     */
    private final TreePan pan = new TreePan(W, H);

    public MirrorTreeScreen() {
        super(Component.m_237115_("gui.ralsania.mirror_tree"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new MirrorTreeScreen());
    }

    private int nx(MirrorTree.Node n) {
        // A node with x = 0 lands on the panel's horizontal center: with a screen width of 430,
        // (430 − 330)/2 + 165 = 215.
        return (this.f_96543_ - W) / 2 + W / 2 + n.x() + pan.dx();
    }

    private int ny(MirrorTree.Node n) {
        // Node y is measured from 48 px below the panel's top edge.
        return (this.f_96544_ - H) / 2 + 48 + n.y() + pan.dy();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        Player p = f_96541_.f_91074_;
        for (MirrorTree.Node n : MirrorTree.NODES.values()) {
            // The view test does not depend on the node, so a pointer outside the pan area stops
            // the search before any node is tested.
            if (!pan.inView(this, mx, my)) {
                break;
            }
            // Both bounds are inclusive, so each node's hit area is a 23 px square around its
            // center.
            if (Math.abs(mx - nx(n)) <= NODE / 2 && Math.abs(my - ny(n)) <= NODE / 2) {
                if (p != null && MirrorTree.available(p, n)) {
                    // Only the level cost is checked before sending, and an ability flag skips
                    // even that check; the point cost is not compared here.
                    if (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost()) {
                        ModNetwork.CHANNEL.sendToServer(new ModNetwork.MirrorNode(n.id()));
                    } else {
                        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                    }
                }
                // A hit on a node consumes the click even when nothing is sent, so it never starts
                // a pan.
                return true;
            }
        }
        if (pan.click(this, mx, my)) {
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int l = (this.f_96543_ - W) / 2;
        int t = (this.f_96544_ - H) / 2;
        Player p = f_96541_.f_91074_;

        // chrome
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF5A2A8A);
        g.m_280509_(l, t, l + W, t + H, 0xF00C0818);
        // header bar
        g.m_280024_(l, t, l + W, t + 24, 0xFF4A2470, 0xFF160C26);
        g.m_280480_(new ItemStack(ModItems.SOUL_MIRROR.get()), l + 6, t + 4);
        g.m_280430_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                l + 26, t + 8, 0xFFE8D2FF);
        // footer levels
        int levels = p == null ? 0 : p.f_36078_;
        g.m_280488_(this.f_96547_, Component.m_237110_("gui.ralsania.tree_levels", levels).getString(),
                l + 8, t + H - 12, 0xFF80FF20);
        if (p != null) {
            int txp = MirrorTree.xp(p);
            int txl = TreeXp.level(txp);
            String xpInfo = Component.m_237110_("gui.ralsania.tree_use_level", txl, txp,
                    TreeXp.xpFor(txl + 1), MirrorTree.points(p)).getString();
            // The text is right-aligned by subtracting its width from the panel's right inset.
            g.m_280488_(this.f_96547_, xpInfo, l + W - 8 - this.f_96547_.m_92895_(xpInfo), t + 30, 0xFF7AE8FF);
        }

        // connectors, so paths are visible behind icons.
        pan.begin(g, this);
        for (MirrorTree.Node n : MirrorTree.NODES.values()) {
            for (String pid : n.parents()) {
                MirrorTree.Node par = MirrorTree.NODES.get(pid);
                // A connector turns cyan once its parent is owned and purple once the child is
                // owned too; otherwise it stays dark.
                boolean lit = p != null && MirrorTree.has(p, pid);
                boolean done = lit && MirrorTree.has(p, n.id());
                line(g, nx(par), ny(par), nx(n), ny(n),
                        done ? 0xFFB070FF : lit ? 0xFF70D8FF : 0xFF2A2440);
            }
        }

        // nodes
        float pulse = 0.5F + 0.5F * Mth.m_14031_((System.currentTimeMillis() % 100000L) / 180.0F);
        List<Component> tip = null;
        for (MirrorTree.Node n : MirrorTree.NODES.values()) {
            int x = nx(n) - NODE / 2;
            int y = ny(n) - NODE / 2;
            boolean has = p != null && MirrorTree.has(p, n.id());
            boolean avail = p != null && MirrorTree.available(p, n);
            boolean afford = p != null && (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost());
            int fill = has ? 0xFF2A1848 : avail ? 0xFF1A1430 : 0xFF0E0A18;
            // pulse follows a sine of the clock with a period of about 1.1 s (2π·180 ms), so the
            // border of an available, affordable node alternates between two colors. The modulo
            // keeps the float argument small.
            int border = has ? 0xFFB070FF : avail ? (afford ? (pulse > 0.5F ? 0xFF9AF0FF : 0xFF4A9AC0) : 0xFF603A80) : 0xFF302840;
            // These two ids get an extra halo square behind the border.
            boolean master = "master".equals(n.id()) || "bond".equals(n.id());
            if (master) {
                g.m_280509_(x - 3, y - 3, x + NODE + 3, y + NODE + 3, has ? 0x66B070FF : 0x33FFFFFF);
            }
            g.m_280509_(x - 1, y - 1, x + NODE + 1, y + NODE + 1, border);
            g.m_280509_(x, y, x + NODE, y + NODE, fill);
            g.m_280480_(new ItemStack(n.icon().get()), x + 3, y + 3);
            if (!has && !avail) {
                // dim locked nodes
                g.m_280509_(x, y, x + NODE, y + NODE, 0x990A0812);
            }
            if (!has) {
                // XP-level cost badge
                String c = String.valueOf(n.cost());
                g.m_280168_().m_85836_();
                // Moving forward by 300 in depth draws the cost badge over the item icon instead
                // of under it.
                g.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
                g.m_280056_(this.f_96547_, c, x + NODE - this.f_96547_.m_92895_(c), y + NODE - 7, afford ? 0xFF80FF20 : 0xFFFF6060, true);
                g.m_280168_().m_85849_();
            }
            // This uses the same hit box as clicks; where boxes overlap, the last node in map
            // order supplies the tooltip.
            if (pan.inView(this, mouseX, mouseY)
                    && Math.abs(mouseX - nx(n)) <= NODE / 2 && Math.abs(mouseY - ny(n)) <= NODE / 2) {
                tip = new ArrayList<>();
                tip.add(Component.m_237115_("mirror.ralsania." + n.id())
                        .m_130940_(has ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
                tip.add(Component.m_237115_("mirror.ralsania." + n.id() + ".desc")
                        .m_130940_(ChatFormatting.GRAY));
                tip.add(has ? Component.m_237115_("gui.ralsania.tree_owned").m_130940_(ChatFormatting.GREEN)
                        : Component.m_237110_("gui.ralsania.tree_cost", n.cost())
                                .m_130940_(afford ? ChatFormatting.GREEN : ChatFormatting.RED));
                if (!has) {
                    tip.add(Component.m_237110_("gui.ralsania.tree_cost_points", MirrorTree.pointCost(n))
                            .m_130940_(MirrorTree.points(p) >= MirrorTree.pointCost(n) ? ChatFormatting.GREEN : ChatFormatting.RED));
                }
                if (!has && !avail) {
                    tip.add(Component.m_237115_("gui.ralsania.tree_locked").m_130940_(ChatFormatting.DARK_GRAY));
                }
            }
        }
        pan.end(g);

        // footer hint
        g.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.mirror_tree_hint"),
                l + W / 3, t + H - 26, 212, 0xFF7A6A9A);

        // The tooltip is drawn after the parent render so it sits above everything else.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (tip != null) {
            g.m_280666_(this.f_96547_, tip, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return pan.drag(dx, dy) || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The release is forwarded to the pan even when no drag began.
        pan.release();
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double scroll) {
        return pan.scroll(this, mx, my, scroll) || super.m_6050_(mx, my, scroll);
    }

    /** Simple thick pixel line between two points. */
    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Stepping along the longer axis gives one 3×3 square per pixel, and integer division
        // rounds toward the start: from (0,0) to (4,2), step 1 lands on (1,0). Math.max(1, steps)
        // avoids dividing by zero when both points coincide.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
