/*
 * Draws and drives one block's mastery tree inside a fixed 330x262 panel centred on the screen.
 * Node layout comes from BlockTree, ownership and availability are checked against the local
 * player, and a shared TreePan offset is added to every node position so drawing and hit testing
 * agree. Clicking an affordable, available node sends a purchase request to the server. Clicking
 * an unaffordable one only plays a sound. The render pass draws, in order, the panel, header and
 * footer text, the connectors, the nodes and finally the hover tooltip, which goes on top of the
 * widgets.
 */
package com.ralsania.client;

import com.ralsania.mastery.BlockTree;
import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.TreeXp;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The per-block mastery tree: a pannable node graph with thin pixel
 * connectors, item icons and hover cards.
 */
public class BlockTreeScreen extends Screen {

    /**
     * Panel width and height, and the side of each square node; hit tests use NODE / 2 = 11 as the
     * half-width around a node's centre.
     */
    private static final int W = 330, H = 262, NODE = 22;

    /**
     * Holds the pan offset that nx and ny add, and handles dragging, scrolling and the view bounds
     * used for clipping and hit tests.
     */
    private final TreePan pan = new TreePan(W, H);

    private final BlockPos pos;
    private final String block;

    public BlockTreeScreen(BlockPos pos, String block) {
        super(Component.m_237115_("gui.ralsania.tree_title"));
        this.pos = pos;
        this.block = block;
    }

    public static void open(BlockPos pos, String block) {
        Minecraft.m_91087_().m_91152_(new BlockTreeScreen(pos, block));
    }

    /**
     * Integer centring: on an 854-wide screen, (854 - 330) / 2 = 262.
     */
    private int left() {
        return (f_96543_ - W) / 2;
    }

    private int top() {
        return (f_96544_ - H) / 2;
    }

    /** current screen position of a node (layout + pan offset) */
    private int nx(BlockTree.Node n) {
        // Node x values are relative to the panel's middle: with left 262, a node at x -40 and a
        // pan of 10 lands at 262 + 165 - 40 + 10 = 397.
        return left() + W / 2 + n.x() + pan.dx();
    }

    private int ny(BlockTree.Node n) {
        // The offset of 42 starts the graph below the 24-pixel header bar.
        return top() + 42 + n.y() + pan.dy();
    }

    private Player player() {
        return f_96541_.f_91074_;
    }

    @Override
    protected void m_7856_() {
        // The button switches to the mastery screen for the same position after storing this block
        // as its static selection.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.tree_actions"), b -> {
            MasteryScreen.selectedBlock = block;
            MasteryScreen.open(pos);
        }).m_252987_(left() + W - 78, top() + 4, 72, 16).m_253136_());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Hit testing repeats the layout maths of the render pass, so a click matches the node
        // drawn under the cursor.
        for (BlockTree.Node n : BlockTree.nodes(block)) {
            int x = nx(n), y = ny(n);
            // The view check stops a node that is panned outside the panel from catching clicks.
            if (pan.inView(this, mx, my) && Math.abs(mx - x) <= NODE / 2 && Math.abs(my - y) <= NODE / 2) {
                Player p = player();
                if (p != null && BlockTree.available(p, block, n)) {
                    // This check only decides whether a request is sent; the purchase itself is
                    // settled by the server's handling of the MasteryNode message.
                    if (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost()) {
                        ModNetwork.CHANNEL.sendToServer(new ModNetwork.MasteryNode(pos, block, n.id()));
                    } else {
                        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                    }
                }
                // Any click on a node is consumed, even an unavailable one, so it never starts a
                // pan.
                return true;
            }
        }
        if (pan.click(this, mx, my)) return true;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        int l = left(), t = top();
        Player p = player();
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF3A2A5A); // trim
        g.m_280509_(l, t, l + W, t + H, 0xF00E0A1A);   // panel
        // header bar with the block icon
        g.m_280024_(l, t, l + W, t + 24, 0xFF4A3478, 0xFF2A1E44);
        // A block missing from Mastery.BLOCKS falls back to an empty stack, which is used for both
        // the header icon and the root node.
        var info = Mastery.BLOCKS.get(block);
        ItemStack icon = info == null
                ? ItemStack.f_41583_
                : new ItemStack(info.block().get());
        g.m_280480_(icon, l + 6, t + 4);
        g.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.tree_title").m_130946_(": ")
                .m_7220_(icon.m_41786_()).m_130940_(ChatFormatting.BOLD), l + 26, t + 8, 0xFFF0E0FF);

        String xp = Component.m_237110_("gui.ralsania.tree_levels", p == null ? 0 : p.f_36078_).getString();
        g.m_280488_(f_96547_, xp, l + 8, t + H - 12, 0xFF80FF20);
        if (p != null) {
            // The footer shows the current tree level, the xp so far, the xp needed for the next
            // level and the unspent points.
            int txp = TreeXp.xp(Mastery.dataOf(p), block);
            int lvl = TreeXp.level(txp);
            String useInfo = Component.m_237110_("gui.ralsania.tree_use_level",
                    lvl, txp, TreeXp.xpFor(lvl + 1), BlockTree.points(p, block)).getString();
            g.m_280488_(f_96547_, useInfo, l + W - 8 - f_96547_.m_92895_(useInfo), t + H - 12, 0xFFFFD84A);
        }
        // connectors first: parent → child
        List<BlockTree.Node> nodes = BlockTree.nodes(block);
        // Connectors are drawn before the nodes, so the node squares cover the line ends.
        pan.begin(g, this);
        for (BlockTree.Node n : nodes) {
            for (String pid : BlockTree.parents(block, n)) {
                BlockTree.Node par = BlockTree.NODES.get(pid);
                boolean lit = p != null && BlockTree.has(p, block, pid);
                boolean done = lit && p != null && BlockTree.has(p, block, n.id());
                // A line is gold when both ends are owned, cyan when only the parent is owned, and
                // dim otherwise.
                int c = done ? 0xFFFFC940 : lit ? 0xFF4FD8FF : 0xFF3A3450;
                line(g, nx(par), ny(par), nx(n), ny(n), c);
            }
        }
        // border pulse (sine of wall time) for nodes that can be bought now
        float pulse = 0.5F + 0.5F * Mth.m_14031_(
                (System.currentTimeMillis() % 100000) / 180.0F);
        List<Component> tip = null;
        for (BlockTree.Node n : nodes) {
            // x and y here are the node's top-left corner, not its centre as in nx and ny.
            int x = nx(n) - NODE / 2, y = ny(n) - NODE / 2;
            boolean has = p != null && BlockTree.has(p, block, n.id());
            boolean avail = p != null && BlockTree.available(p, block, n);
            // XP gate; creative players skip it
            boolean afford = p != null
                    && (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost());
            // root, supreme and expensive nodes get a soft glow behind them
            boolean big = "root".equals(n.id()) || "supreme".equals(n.id()) || n.cost() >= 12;
            // Owned nodes get a gold border. Available ones pulse between two blues if affordable
            // or turn red if not. Locked ones stay grey.
            int border = has ? 0xFFFFC940 : avail
                    ? (afford ? lerp(0xFF2A8AB0, 0xFF8AF0FF, pulse) : 0xFFB04040)
                    : 0xFF4A4460;
            // A 3-pixel halo is drawn first, so the border and body paint over all but its rim.
            if (big) g.m_280509_(x - 3, y - 3, x + NODE + 3, y + NODE + 3, has ? 0x66FFC940 : 0x33FFFFFF);
            g.m_280509_(x - 1, y - 1, x + NODE + 1, y + NODE + 1, border);
            g.m_280509_(x, y, x + NODE, y + NODE, has ? 0xFF3A2C10 : avail ? 0xFF102A36 : 0xFF16121F);
            ItemStack st = "root".equals(n.id())
                    ? icon
                    : new ItemStack(n.icon().get());
            g.m_280480_(st, x + 3, y + 3);
            // The shade goes on after the icon so it dims the icon as well.
            if (!has && !avail) g.m_280509_(x, y, x + NODE, y + NODE, 0x99101018); // locked shade
            if (!has) {
                // level price overlay on ungained nodes
                String c = String.valueOf(n.cost());
                g.m_280168_().m_85836_();
                // Pushing the price text forward in depth keeps it above the item icon drawn just
                // before it.
                g.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
                g.m_280056_(f_96547_, c, x + NODE - f_96547_.m_92895_(c), y + NODE - 7,
                        afford ? 0xFF80FF20 : 0xFFFF6060, true);
                g.m_280168_().m_85849_();
            }
            // When nodes overlap the cursor, the later node in the list builds the tooltip.
            if (pan.inView(this, mouseX, mouseY)
                    && Math.abs(mouseX - nx(n)) <= NODE / 2 && Math.abs(mouseY - ny(n)) <= NODE / 2) {
                tip = new ArrayList<>();
                tip.add(Component.m_237115_("tree.ralsania." + n.id())
                        .m_130940_(has ? ChatFormatting.GOLD : ChatFormatting.AQUA));
                tip.add(Component.m_237115_("tree.ralsania." + n.id() + ".desc")
                        .m_130940_(ChatFormatting.GRAY));
                if (has) tip.add(Component.m_237115_("gui.ralsania.tree_owned")
                        .m_130940_(ChatFormatting.GREEN));
                else {
                    tip.add(Component.m_237110_("gui.ralsania.tree_cost", n.cost())
                            .m_130940_(afford ? ChatFormatting.GREEN : ChatFormatting.RED));
                    tip.add(Component.m_237110_("gui.ralsania.tree_cost_points", BlockTree.pointCost(n))
                            .m_130940_(BlockTree.points(p, block) >= BlockTree.pointCost(n)
                                    ? ChatFormatting.GREEN : ChatFormatting.RED));
                    if (!avail) tip.add(Component.m_237115_("gui.ralsania.tree_locked")
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    else tip.add(Component.m_237115_("gui.ralsania.tree_click")
                            .m_130940_(ChatFormatting.YELLOW));
                }
            }
        }
        pan.end(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        // The tooltip is drawn after the widgets so it is not covered by the button.
        if (tip != null) g.m_280666_(f_96547_, tip, mouseX, mouseY);
    }

    /** per-channel blend of two colours, always opaque */
    private static int lerp(int a, int b, float k) {
        // Each channel is blended separately: with k 0.5, red 0x2A (42) and 0x8A (138) give 90.
        // The alpha of both inputs is dropped.
        int r = (int) Mth.m_14179_(k, (a >> 16) & 255, (b >> 16) & 255);
        int gg = (int) Mth.m_14179_(k, (a >> 8) & 255, (b >> 8) & 255);
        int bb = (int) Mth.m_14179_(k, a & 255, b & 255);
        return 0xFF000000 | (r << 16) | (gg << 8) | bb;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // A drag goes to the pan first; only if the pan does not take it does the base screen
        // handle it.
        return pan.drag(dx, dy) || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The pan is released on every button release, whether or not it was dragging.
        pan.release();
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling is offered to the pan first, with the cursor position so it can check the
        // view.
        return pan.scroll(this, mx, my, delta) || super.m_6050_(mx, my, delta);
    }

    /** thin connector: a run of 3x3 pixel dots */
    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // There is one dot per pixel along the longer axis. From (0,0) to (10,4), steps is 10 and
        // i = 5 plots the dot at (5,2).
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            // Math.max(1, steps) prevents a divide by zero when both ends coincide, which leaves a
            // single dot.
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    @Override
    public boolean m_7043_() {
        // Returning false here keeps this screen from being treated as a pausing screen.
        return false;
    }
}
