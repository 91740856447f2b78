/*
 * Draws a framed panel holding a pannable graph of the tree's nodes on the left and a skill-slot
 * panel on the right, and turns mouse input into requests passed to the send consumer. A purchase
 * request is the node's id. An equip request is "@" + slot + ":" + skill id, where an empty id
 * clears the slot. The pan offsets panX/panY are shared by the input handlers and rendering, and
 * clampPan runs after every pan change and on every frame. Rendering builds at most one tooltip
 * list, which the last hovered node or slot overwrites, and draws it after everything else.
 */
package com.ralsania.client;

import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.TreeNode;
import com.ralsania.mastery.TreeXp;
import com.ralsania.mastery.WeaponTree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Draggable weapon mastery tree view with a skill slot panel on the right.
 * Driven entirely by the tree's node list.
 */
public class WeaponTreeScreen extends Screen {
    /**
     * W and H are the panel size; NODE is the side of a node square; SLOT is the side of an
     * equipped-skill box.
     */
    private static final int W = 420, H = 300, NODE = 22, SLOT = 22;

    private final WeaponTree tree;
    private final String langPrefix;
    private final Consumer<String> send;
    /**
     * When the held stack passes this test it becomes the header icon; otherwise fallback is
     * shown.
     */
    private final Predicate<ItemStack> weapon;
    private final ItemStack fallback;
    private final int border, bg, head0, head1, text;

    /**
     * Added to every node position by nx/ny; kept as doubles so small drag deltas add up, and
     * truncated only when drawing.
     */
    private double panX, panY;
    /**
     * panInit stays false until clampPan first runs with a non-empty tree, and that first run
     * centres the tree horizontally.
     */
    private boolean dragging, panInit;

    public WeaponTreeScreen(Component title, WeaponTree tree, String langPrefix, Consumer<String> send,
            Predicate<ItemStack> weapon, ItemStack fallback, int border, int bg, int head0, int head1, int text) {
        super(title);
        this.tree = tree;
        this.langPrefix = langPrefix;
        this.send = send;
        this.weapon = weapon;
        this.fallback = fallback;
        this.border = border;
        this.bg = bg;
        this.head0 = head0;
        this.head1 = head1;
        this.text = text;
    }

    /**
     * Centres the panel horizontally: if the inherited field is 1000, left is (1000 - 420) / 2 =
     * 290.
     */
    private int left() { return (this.f_96543_ - W) / 2; }
    private int top()  { return (this.f_96544_ - H) / 2; }
    private int viewX0() { return left() + 4; }
    /**
     * The graph view stops 132 pixels short of the right edge, leaving room for the slot panel, so
     * the view is W - 136 = 284 wide.
     */
    private int viewX1() { return left() + W - 132; }
    private int viewY0() { return top() + 42; }
    private int viewY1() { return top() + H - 16; }
    /**
     * Node x is measured from the view's horizontal centre: with view edges 294 and 578 the centre
     * is 436, so n.x() = -40 and panX = 10 place the node at 406.
     */
    private int nx(TreeNode n) { return (viewX0() + viewX1()) / 2 + n.x() + (int) panX; }
    private int ny(TreeNode n) { return viewY0() + 18 + n.y() + (int) panY; }
    private boolean inView(double mx, double my) { return mx >= viewX0() && mx < viewX1() && my >= viewY0() && my < viewY1(); }

    /**
     * Returns {minX, maxX, minY, maxY} over all nodes; with no nodes the sentinels stay in place,
     * so b[0] > b[1] marks an empty tree.
     */
    private int[] bounds() {
        int[] b = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (TreeNode n : tree.nodes.values()) {
            b[0] = Math.min(b[0], n.x()); b[1] = Math.max(b[1], n.x());
            b[2] = Math.min(b[2], n.y()); b[3] = Math.max(b[3], n.y());
        }
        return b;
    }

    private void clampPan() {
        int[] b = bounds();
        // An empty tree leaves the pan untouched.
        if (b[0] > b[1]) return;
        int half = (viewX1() - viewX0()) / 2 - NODE;
        if (!panInit) { panInit = true; panX = -(b[0] + b[1]) / 2.0; panY = 0; }
        // Keeps the outermost node at least 30 pixels inside the usable half-width: with a
        // 284-wide view, half = 142 - 22 = 120, and for nodes from x = -100 to 100 panX is bounded
        // to [-190, 190]; if the range comes out inverted the tree is recentred instead.
        double minX = -b[1] - half + 30, maxX = -b[0] + half - 30;
        panX = minX > maxX ? -(b[0] + b[1]) / 2.0 : Mth.m_14008_(panX, minX, maxX);
        // The vertical range lets the bottom node scroll into view: visH = (300 - 16 - 42) - 22 -
        // 14 = 206, so nodes from y = 0 to 300 give minY = -94 and panY lies in [-114, 20]; a tree
        // that fits gets minY = 0 and only 20 pixels of slack either way.
        int visH = viewY1() - viewY0() - NODE - 14;
        double minY = Math.min(0, visH - (b[3] - b[2]) - b[2]);
        panY = Mth.m_14008_(panY, minY - 20, 20);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Panning happens only while the flag set by a click on empty view space is on; any other
        // drag goes to super.
        if (dragging) { panX += dx; panY += dy; clampPan(); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends a pan.
        dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling inside the view pans vertically by 18 pixels per unit of delta.
        if (inView(mx, my)) { panY += delta * 18; clampPan(); return true; }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * The slot box spans from W - 52 to W - 30 across the panel; its rows sit at y offsets 66, 122
     * and 178 with transforms, or 92 and 162 without.
     */
    private int slotX() { return left() + W - 52; }
    /** Slot rows sit higher and closer together when a transform slot is shown. */
    private int slotY(int b) { return top() + (tree.hasTransforms() ? 66 + b * 56 : 92 + b * 70); }

    /** Edit button under an equipped Combo skill. Box = {x, y, w, h} under the icon. */
    private int[] editBox(int b) { int w = 50; return new int[]{slotX() - 16, slotY(b) + SLOT + 15, w, 13}; }
    /**
     * True only with a player, "combo" equipped in slot b resolving to a node, and the mouse
     * inside the edit box below that slot.
     */
    private boolean editHover(Player p, int b, double mx, double my) {
        if (p == null || !"combo".equals(tree.equippedId(p, b)) || tree.equipped(p, b) == null)
            return false;
        int[] r = editBox(b);
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /** On weapons only the mouse slot of the weapon's skill button is free; the other is attack-only. */
    private boolean locked(int b) { return b < 2 && tree.weapon() && b != tree.skillButton(); }

    /** Slots shown: left and right mouse, plus the transform slot when the tree has transforms. */
    private int slots() { return tree.hasTransforms() ? 3 : 2; }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // With no player there is no slot or purchase state to act on.
        Player p = this.f_96541_.f_91074_;
        if (p == null) return super.m_6375_(mx, my, button);
        // slot boxes: the combo edit button opens the picker; clicking a slot cycles owned skills (right click backwards)
        for (int b = 0; b < slots(); b++) {
            // Locked slots react to neither the edit button nor cycling, matching the attack-only
            // row drawn for them.
            if (locked(b)) continue;
            // The edit box lies SLOT + 15 pixels below the slot's top, so it never overlaps the
            // slot box it is tested before.
            if (editHover(p, b, mx, my)) {
                this.f_96541_.m_91152_(new ComboPickScreen(this, tree, send));
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), 1.0F));
                return true;
            }
            if (mx >= slotX() && mx < slotX() + SLOT && my >= slotY(b) && my < slotY(b) + SLOT) {
                // The leading empty string is the "no skill" option, so cycling can always clear a
                // slot.
                List<String> opts = new ArrayList<>();
                opts.add("");
                for (TreeNode n : tree.owned(p, b == 2)) {
                    // Right-only skills are offered to slot 1 alone, and a mouse slot skips the
                    // skill held by the other mouse slot (1 - b); the transform slot skips that
                    // check, since 1 - b would be -1.
                    if ((!ActiveSkills.rightOnly(n.id()) || b == 1) && (b == 2 || !n.id().equals(tree.equippedId(p, 1 - b))))
                        opts.add(n.id());
                }
                int i = opts.indexOf(tree.equippedId(p, b));
                // A current id missing from the list counts as index 0. Left click steps forward
                // and button 1 steps back, with floorMod wrapping: in ["", a, c] with c equipped,
                // left click gives "" and button 1 gives a.
                int next = Math.floorMod((i < 0 ? 0 : i) + (button == 1 ? -1 : 1), opts.size());
                // Nothing changes locally; the slot drawn next comes from tree.equipped on each
                // render.
                send.accept("@" + b + ":" + opts.get(next));
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), 1.2F));
                return true;
            }
        }
        // node click: request the purchase if available and affordable
        for (TreeNode n : tree.nodes.values()) {
            // The hit test is a square of half-side NODE / 2 and requires the mouse inside the
            // view, so a node panned out of the view cannot be clicked.
            if (inView(mx, my) && Math.abs(mx - nx(n)) <= NODE / 2 && Math.abs(my - ny(n)) <= NODE / 2) {
                if (tree.available(p, n)) {
                    // Requests the purchase when the player's abilities flag is set or f_36078_
                    // covers n.cost(); otherwise it only plays a sound.
                    if (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost())
                        send.accept(n.id());
                    else
                        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                }
                // The click is consumed even for unavailable nodes, so pressing on a node never
                // starts a pan.
                return true;
            }
        }
        // Only empty space inside the view starts a pan.
        if (inView(mx, my)) { dragging = true; return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int l = left(), t = top();
        Player p = this.f_96541_.f_91074_;
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, border);
        g.m_280509_(l, t, l + W, t + H, bg);
        g.m_280024_(l, t, l + W, t + 24, head0, head1);
        g.m_280480_(p != null && weapon.test(p.m_21205_()) ? p.m_21205_() : fallback, l + 6, t + 4);
        g.m_280430_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + 26, t + 8, text);
        g.m_280488_(this.f_96547_, Component.m_237110_("gui.ralsania.tree_levels", p == null ? 0 : p.f_36078_).getString(), l + 8, t + H - 12, 0xFF80FF20);
        if (p != null) {
            // The info line shows the level derived from tree XP alongside the XP threshold of the
            // next level.
            int txp = tree.xp(p), lvl = TreeXp.level(txp);
            String info = Component.m_237110_("gui.ralsania.tree_use_level", lvl, txp, TreeXp.xpFor(lvl + 1), tree.points(p)).getString();
            g.m_280488_(this.f_96547_, info, l + 8, t + 30, 0xFFFFD870);
        }

        // Clamping every frame applies the first-time centring before anything is drawn and pulls
        // the pan back into range after a resize.
        clampPan();
        g.m_280509_(viewX0(), viewY0(), viewX1(), viewY1(), 0x30000000);
        g.m_280588_(viewX0(), viewY0(), viewX1(), viewY1());
        boolean mouseIn = inView(mouseX, mouseY);
        // Each edge is gold when both parent and child are owned, pale blue when only the parent
        // is owned, and dark otherwise; every parent id is looked up in tree.nodes.
        for (TreeNode n : tree.nodes.values())
            for (String pid : n.parents()) {
                TreeNode par = tree.nodes.get(pid);
                boolean lit = p != null && tree.has(p, pid), done = lit && tree.has(p, n.id());
                line(g, nx(par), ny(par), nx(n), ny(n), done ? 0xFFFFC840 : lit ? 0xFFB8D0F0 : 0xFF242C38);
            }
        // Comparing this time-varying value with .5 makes the border of an affordable, available
        // node alternate between two colours.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(System.currentTimeMillis() % 100000L / 180.0F);
        List<Component> tip = null;
        for (TreeNode n : tree.nodes.values()) {
            int x = nx(n) - NODE / 2, y = ny(n) - NODE / 2;
            boolean has = p != null && tree.has(p, n.id());
            boolean avail = p != null && tree.available(p, n);
            boolean lessonLock = p != null && !has && tree.lockedByLesson(p, n);
            boolean afford = p != null && (p.m_150110_().f_35937_ || p.f_36078_ >= n.cost());
            // Border priority: owned gold, then available (pulsing if affordable, brown if not),
            // then red for lesson-locked, then grey.
            int bc = has ? 0xFFFFC840 : avail ? (afford ? (pulse > .5F ? 0xFFE8F4FF : 0xFF7A90B0) : 0xFF5A5040) : lessonLock ? 0xFF8A2020 : 0xFF2A3038;
            // Active skills get a plus-shaped cross behind the square, brighter when owned.
            if (n.active()) {
                g.m_280509_(x - 3, y + NODE / 2 - 2, x + NODE + 3, y + NODE / 2 + 2, has ? 0xAAFFC840 : 0x55FFFFFF);
                g.m_280509_(x + NODE / 2 - 2, y - 3, x + NODE / 2 + 2, y + NODE + 3, has ? 0xAAFFC840 : 0x55FFFFFF);
            }
            // Root nodes and the "master" node get a wider halo.
            if ("master".equals(n.id()) || n.parents().isEmpty())
                g.m_280509_(x - 3, y - 3, x + NODE + 3, y + NODE + 3, has ? 0x66FFC840 : 0x33FFFFFF);
            g.m_280509_(x - 1, y - 1, x + NODE + 1, y + NODE + 1, bc);
            g.m_280509_(x, y, x + NODE, y + NODE, has ? 0xFF2A2818 : avail ? 0xFF141A24 : 0xFF0A0E14);
            g.m_280480_(new ItemStack(n.icon().get()), x + 3, y + 3);
            // Nodes neither owned nor available are dimmed over their icon.
            if (!has && !avail) g.m_280509_(x, y, x + NODE, y + NODE, 0x990A0E12);
            // The cost label appears only on unowned nodes with lesson >= 0, green if affordable
            // and red if not.
            if (!has && n.lesson() >= 0) {
                String c = String.valueOf(n.cost());
                g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 300);
                g.m_280056_(this.f_96547_, c, x + NODE - this.f_96547_.m_92895_(c), y + NODE - 7, afford ? 0xFF80FF20 : 0xFFFF6060, true);
                g.m_280168_().m_85849_();
            }
            // Nodes later in iteration order replace the tooltip of earlier ones, and the mouse
            // must be inside the view.
            if (mouseIn && Math.abs(mouseX - nx(n)) <= NODE / 2 && Math.abs(mouseY - ny(n)) <= NODE / 2) {
                tip = new ArrayList<>();
                tip.add(Component.m_237115_(this.langPrefix + n.id()).m_130940_(has ? ChatFormatting.GOLD : ChatFormatting.AQUA));
                tip.add(Component.m_237115_(this.langPrefix + n.id() + ".desc").m_130940_(ChatFormatting.GRAY));
                if (n.active())
                    tip.add(Component.m_237115_("gui.ralsania.skill_active").m_130940_(ChatFormatting.LIGHT_PURPLE));
                // A node with lesson < 0 is shown as a gift rather than with a cost, and gets no
                // point-cost line.
                if (n.lesson() < 0)
                    tip.add(has ? Component.m_237115_("gui.ralsania.tree_owned").m_130940_(ChatFormatting.GREEN)
                            : Component.m_237115_("gui.ralsania.ronin_gift").m_130940_(ChatFormatting.LIGHT_PURPLE));
                else
                    tip.add(has ? Component.m_237115_("gui.ralsania.tree_owned").m_130940_(ChatFormatting.GREEN)
                            : Component.m_237110_("gui.ralsania.tree_cost", n.cost()).m_130940_(afford ? ChatFormatting.GREEN : ChatFormatting.RED));
                if (!has && n.lesson() >= 0)
                    tip.add(Component.m_237110_("gui.ralsania.tree_cost_points", n.pointCost()).m_130940_(tree.points(p) >= n.pointCost() ? ChatFormatting.GREEN : ChatFormatting.RED));
                // The lesson requirement is named only for lesson > 0; any other unowned,
                // unavailable node gets the generic locked line.
                if (lessonLock && n.lesson() > 0)
                    tip.add(Component.m_237110_("gui.ralsania.ronin_required", n.lesson()).m_130940_(ChatFormatting.RED));
                else if (!has && !avail)
                    tip.add(Component.m_237115_("gui.ralsania.tree_locked").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        g.m_280618_();
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.ralsania.tree_drag"), viewX0() + 2, viewY1() - 9, 0xFF5A6478);

        int px = l + W - 128;
        g.m_280509_(px, t + 30, px + 1, t + H - 20, 0xFF2A3038);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.skill_slots"), px + 64, slotY(0) - 26, text);
        // one row per slot: a mouse icon (or the transform key) beside the equipped skill box
        for (int b = 0; b < slots(); b++) {
            int sy = slotY(b);
            // A locked slot shows its mouse icon and the attack-only label but no box, so it has
            // nothing to hover or click.
            if (locked(b)) {
                mouse(g, px + 22, sy - 6, b);
                g.m_280430_(this.f_96547_, Component.m_237115_("gui.ralsania.skill_attack_only"), px + 10, sy + 30, 0xFF5A6070);
                continue;
            }
            if (b < 2) {
                mouse(g, px + 22, sy - 6, b);
            } else {
                g.m_280509_(px + 20, sy - 2, px + 20 + SLOT + 2, sy + SLOT, 0xFF3A404C);
                g.m_280509_(px + 22, sy, px + 22 + SLOT - 2, sy + SLOT - 2, 0xFFA040FF);
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.transform_input"), px + 32, sy + 6, 0xFFFFFFFF);
            }
            g.m_280430_(this.f_96547_, Component.m_237115_(b == 0 ? "gui.ralsania.skill_left" : b == 1 ? "gui.ralsania.skill_right" : "gui.ralsania.skill_transform"), px + 10, sy + (b < 2 ? 30 : 26), b == 2 ? 0xFFC890FF : 0xFF8A98B0);
            int sx = slotX();
            boolean hover = mouseX >= sx && mouseX < sx + SLOT && mouseY >= sy && mouseY < sy + SLOT;
            g.m_280509_(sx - 1, sy - 1, sx + SLOT + 1, sy + SLOT + 1, hover ? 0xFFE8F4FF : 0xFF7A90B0);
            g.m_280509_(sx, sy, sx + SLOT, sy + SLOT, 0xFF141A24);
            TreeNode eq = p == null ? null : tree.equipped(p, b);
            if (eq != null) g.m_280480_(new ItemStack(eq.icon().get()), sx + 3, sy + 3);
            else g.m_280137_(this.f_96547_, "-", sx + 11, sy + 7, 0xFF5A6070);
            // Slot names use the "skill.ralsania." keys, not langPrefix.
            Component name = eq == null ? Component.m_237115_("gui.ralsania.skill_none") : Component.m_237115_("skill.ralsania." + eq.id());
            g.m_280653_(this.f_96547_, name, sx + 11 - 6, sy + SLOT + 4, eq == null ? 0xFF6A7080 : 0xFFFFD870);
            // The edit button is drawn under the same condition editHover tests, so its drawing
            // and its click area agree.
            if (eq != null && "combo".equals(eq.id())) {
                int[] r = editBox(b); boolean eh = editHover(p, b, mouseX, mouseY);
                g.m_280509_(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1, eh ? 0xFFFFE08A : 0xFF8A7A40);
                g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], eh ? 0xFF4A3E18 : 0xFF2A2410);
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.combo_edit"), r[0] + r[2] / 2, r[1] + 3, 0xFFFFE08A);
            }
            // Slots are drawn after the nodes, so a hovered slot's tooltip replaces any node
            // tooltip.
            if (hover) { tip = new ArrayList<>(); tip.add(name.m_6881_().m_130940_(ChatFormatting.GOLD)); tip.add(Component.m_237115_("gui.ralsania.skill_cycle").m_130940_(ChatFormatting.GRAY)); }
        }
        g.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.weapon_tree_hint"), px + 6, t + H - 52, 118, 0xFF8A98B0);

        super.m_88315_(g, mouseX, mouseY, partial);
        // Drawn after super so the tooltip sits above the widgets.
        if (tip != null) g.m_280666_(this.f_96547_, tip, mouseX, mouseY);
    }

    /** Pixel-art mouse with the left (b == 0) or right button lit. */
    private void mouse(GuiGraphics g, int x, int y, int b) {
        // Two overlapping dark rectangles and two body rectangles cut the corners of the 20 by 30
        // shape.
        int body = 0xFFC8D0DC, dark = 0xFF3A404C, lit = 0xFFFFC840;
        g.m_280509_(x + 2, y, x + 18, y + 30, dark);
        g.m_280509_(x, y + 2, x + 20, y + 28, dark);
        g.m_280509_(x + 3, y + 1, x + 17, y + 29, body);
        g.m_280509_(x + 1, y + 3, x + 19, y + 27, body);
        // button divider and scroll wheel
        g.m_280509_(x + 1, y + 12, x + 19, y + 13, dark);
        g.m_280509_(x + 9, y + 1, x + 11, y + 12, dark);
        g.m_280509_(x + 9, y + 4, x + 11, y + 9, 0xFF6A7080);
        if (b == 0) { // left button
            g.m_280509_(x + 3, y + 1, x + 9, y + 12, lit);
            g.m_280509_(x + 1, y + 3, x + 3, y + 12, lit);
        } else { // right button
            g.m_280509_(x + 11, y + 1, x + 17, y + 12, lit);
            g.m_280509_(x + 17, y + 3, x + 19, y + 12, lit);
        }
    }

    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // One step per pixel along the longer axis keeps consecutive 3x3 dots touching; from (0,0)
        // to (4,2) there are 4 steps, and step 1 lands at (1,0) because integer division
        // truncates.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            // Math.max(1, steps) prevents division by zero when both endpoints coincide, which
            // then draws a single dot.
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
