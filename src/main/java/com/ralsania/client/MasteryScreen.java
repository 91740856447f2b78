/*
 * Shows the mastery GUI either bound to a table position or as a free-standing codex, with a grid
 * of every block in Mastery.BLOCKS on the left and details for the selected block on the right.
 * Clicking a grid cell updates the static selectedBlock and selectedStat. In table mode, a block
 * that has tree nodes then jumps straight to its tree screen; otherwise the widgets are rebuilt.
 * Widget setup branches on pos: table mode adds buttons that open tree screens, and codex mode
 * adds toggle buttons that send MasteryToggle packets to the server. Widgets are rebuilt on every
 * tenth game tick so toggle labels follow server state, and drawing and click detection share the
 * same 3-column, 22-pixel grid arithmetic.
 */
package com.ralsania.client;

import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.BlockTree;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.MasteryTableBlockEntity;
import com.ralsania.mastery.SwordTree;
import com.ralsania.mastery.WeaponTree;
import com.ralsania.network.ModNetwork;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The Mastery Table GUI (and the loose Codex book): lists the imbued blocks;
 *  on a table, picking one opens that block's tree. */
public class MasteryScreen extends Screen {

    /**
     * Panel size in GUI pixels; left() and top() center it, so on a 480x270 window the panel
     * starts at x 75, y 23.
     */
    private static final int W = 330, H = 224;

    /** Last-viewed block and stat, kept across openings until the client
     *  restarts. A {@code selectedStat} of {@code -1} means none selected. */
    static String selectedBlock = "fire_block";
    static int selectedStat = -1;

    /** The table this screen is bound to, or null for the plain item codex. */
    @Nullable
    private final BlockPos pos;

    public MasteryScreen(@Nullable BlockPos pos) {
        // The title key depends on the mode: the codex item name when there is no table, the
        // mastery GUI title otherwise.
        super(Component.m_237115_(pos == null ? "item.ralsania.mastery_codex"
                : "gui.ralsania.mastery"));
        this.pos = pos;
    }

    public static void open(@Nullable BlockPos pos) {
        Minecraft.m_91087_().m_91152_(new MasteryScreen(pos));
    }

    private int left() { return (f_96543_ - W) / 2; }
    private int top() { return (f_96544_ - H) / 2; }

    private Mastery.BlockInfo info() {
        Mastery.BlockInfo i = Mastery.BLOCKS.get(selectedBlock);
        // Falls back to the first entry of BLOCKS when selectedBlock is not a key; if BLOCKS were
        // empty, next() would throw NoSuchElementException.
        return i != null ? i : Mastery.BLOCKS.values().iterator().next();
    }

    private MasteryTableBlockEntity table() {
        // Yields the block entity at pos only while a world is loaded and it is a
        // MasteryTableBlockEntity; otherwise null, and always null in codex mode.
        return pos != null && f_96541_ != null && f_96541_.f_91073_ != null
                && f_96541_.f_91073_.m_7702_(pos) instanceof MasteryTableBlockEntity t ? t : null;
    }

    /**
     * Reads the local player's level for a stat of the selected block, or 0 when no player is
     * present.
     */
    private int level(Mastery.Stat s) { return f_96541_ != null && f_96541_.f_91074_ != null
            ? Mastery.level(f_96541_.f_91074_, selectedBlock, s) : 0; }

    @Override
    protected void m_7856_() {
        int l = left(), t = top();
        Mastery.BlockInfo info = info();

        // A stored stat that the selected block doesn't have is cleared.
        if (selectedStat >= 0 && !info.stats().contains(Mastery.Stat.values()[selectedStat]))
            selectedStat = -1;

        if (pos != null) {
            Button tree = Button.m_253074_(Component.m_237115_("gui.ralsania.tree_open"),
                            b -> BlockTreeScreen.open(pos, selectedBlock))
                    .m_252987_(l + 86, t + 58, 150, 20).m_253136_();
            // The tree button stays visible but inactive for blocks that have no BlockTree nodes.
            tree.f_93623_ = !BlockTree.nodes(selectedBlock).isEmpty();
            m_142416_(tree);
            m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.wolf_tree"),
                            b -> WolfTreeScreen.open())
                    .m_252987_(l + 86, t + 84, 150, 20).m_253136_());
            // The held weapon's tree: the sword and dagger trees have their own screens, GenericTreeScreens draws the rest.
            m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.weapon_tree"), b -> {
                        // Resolves which weapon tree the local player's held item belongs to; null
                        // when there is no client.
                        WeaponTree held = f_96541_ == null ? null : ActiveSkills.tree(f_96541_.f_91074_);
                        if (held == SwordTree.TREE) SwordTreeScreen.open();
                        if (held == DaggerTree.TREE) DaggerTreeScreen.open();
                        // Generic screens are opened by id, so the held tree is looked up by
                        // identity among the BY_ID values.
                        WeaponTree.BY_ID.forEach((id, weapon) -> { if (weapon == held) GenericTreeScreens.open(id); });
                    })
                    .m_252987_(l + 86, t + 110, 150, 20).m_253136_());
        } else {
            // Top row of the per-kind toggle grid; each following row is 22 pixels lower.
            int y = t + 58;
            // The EFFECTS toggle first, then one toggle per kind the block has.
            boolean on = f_96541_ == null || f_96541_.f_91074_ == null
                    || Mastery.enabled(f_96541_.f_91074_, selectedBlock, Mastery.Kind.EFFECTS);
            // With no client or player, the toggle is shown as on.
            Component fx = Component.m_237113_(on ? "\u2714 " : "\u2716 ")
                    .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED)
                    .m_7220_(Component.m_237115_("mastery.ralsania.kind.effects")
                            .m_130940_(on ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
            // The click only sends the packet; the label changes once a later rebuild reads the
            // updated enabled state.
            m_142416_(Button.m_253074_(fx,
                            b -> ModNetwork.CHANNEL.sendToServer(
                                    new ModNetwork.MasteryToggle(selectedBlock, Mastery.Kind.EFFECTS.ordinal())))
                    .m_252987_(l + W - 100, t + 40, 92, 16)
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_("mastery.ralsania.kind.effects.desc")))
                    .m_253136_());

            // One toggle per kind — a ✔ when active, ✖ when switched off.
            for (Mastery.Kind k : info.kinds()) {
                boolean kindOn = f_96541_ == null || f_96541_.f_91074_ == null
                        || Mastery.enabled(f_96541_.f_91074_, selectedBlock, k);
                Component label = Component.m_237113_(kindOn ? "\u2714 " : "\u2716 ")
                        .m_130940_(kindOn ? ChatFormatting.GREEN : ChatFormatting.RED)
                        .m_7220_(Component.m_237115_("mastery.ralsania.kind." + k.id)
                                .m_130940_(kindOn ? ChatFormatting.WHITE : ChatFormatting.GRAY));
                // Position comes from the kind's ordinal, two per row: ordinal 3 gives column 3 %
                // 2 = 1 and row 3 / 2 = 1, so the button sits at l + 204, y + 22.
                m_142416_(Button.m_253074_(label,
                                b -> ModNetwork.CHANNEL.sendToServer(
                                        new ModNetwork.MasteryToggle(selectedBlock, k.ordinal())))
                        .m_252987_(l + 86 + (k.ordinal() % 2) * 118, y + (k.ordinal() / 2) * 22, 114, 20)
                        .m_253136_());
            }
        }
    }

    @Override
    public void m_86600_() {
        // Rebuild the widgets every 10 ticks so the toggle states stay current.
        if (f_96541_ != null && f_96541_.f_91073_ != null
                && f_96541_.f_91073_.m_46467_() % 10 == 0) m_232761_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int i = 0;
        for (String id : Mastery.BLOCKS.keySet()) {
            // Same grid as the drawing code: index 4 is column 1, row 1, so its cell starts at
            // left + 32, top + 52.
            int x = left() + 10 + i % 3 * 22, y = top() + 30 + i / 3 * 22;
            // Hit area is the 20-pixel icon square, with the right and bottom edges excluded.
            if (mx >= x && mx < x + 20 && my >= y && my < y + 20) {
                selectedBlock = id;
                // Stats differ per block, so any previously chosen stat is dropped.
                selectedStat = -1;
                // On a table, a block with its own tree opens that tree directly.
                if (pos != null && !BlockTree.nodes(id).isEmpty()) {
                    BlockTreeScreen.open(pos, id);
                    return true;
                }
                // Rebuilds so the buttons reflect the new selection.
                m_232761_();
                return true;
            }
            i++;
        }
        // Clicks outside the grid go on to the regular widgets.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Background first, so the panel and widgets are drawn over it.
        m_280273_(g);
        int l = left(), t = top();
        // A 2-pixel border rectangle, then the body drawn inside it.
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF1E3A4A);
        g.m_280509_(l, t, l + W, t + H, 0xF00C1620);
        // Header band 22 pixels tall with a vertical gradient, and the bold title centered in it.
        g.m_280024_(l, t, l + W, t + 22, 0xFF2A5A70, 0xFF1E3A4A);
        g.m_280653_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + W / 2, t + 7, 0xFFD8F4FF);
        // One-pixel divider at x 78 separating the block grid from the detail column.
        g.m_280509_(l + 78, t + 26, l + 79, t + H - 6, 0xFF1E3A4A);

        // Left column: block list.
        int i = 0;
        // Remembered during the loop so the item tooltip can be drawn after the widgets, on top of
        // everything.
        ItemStack hovered = null;
        for (Map.Entry<String, Mastery.BlockInfo> e : Mastery.BLOCKS.entrySet()) {
            int x = l + 10 + i % 3 * 22, y = t + 30 + i / 3 * 22;
            boolean sel = e.getKey().equals(selectedBlock);
            g.m_280509_(x - 1, y - 1, x + 21, y + 21, sel ? 0xFF7FD8FF : 0xFF2A4050);
            g.m_280509_(x, y, x + 20, y + 20, sel ? 0xFF1E4A60 : 0xFF14222C);
            // The grid icon is a fresh stack of the block's item, built on each frame.
            ItemStack icon = new ItemStack(e.getValue().block().get());
            g.m_280480_(icon, x + 2, y + 2);
            if (mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 20) hovered = icon;
            i++;
        }

        // Right column: selected block's name and notes.
        Mastery.BlockInfo info = info();
        // The heading uses the item's display name for the selected block.
        g.m_280430_(f_96547_, new ItemStack(info.block().get()).m_41786_(), l + 86, t + 28,
                0xFFFFFFFF);
        if (pos == null) {
            // Book mode: the toggles above plus a note.
            g.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.mastery_actions"),
                    l + 86, t + 46, 0xFF9AC8DA);
            g.m_280554_(f_96547_, Component.m_237115_("gui.ralsania.mastery_codex_note"),
                    l + 86, t + 106, 236, 0xFF9AC8DA);
        } else {
            g.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.mastery_pick"),
                    l + 86, t + 46, 0xFF9AC8DA);
            // In table mode, a block with no tree nodes gets a red notice.
            if (BlockTree.nodes(selectedBlock).isEmpty())
                g.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.mastery_no_stats"),
                        l + 86, t + 112, 0xFFFF8A8A);
            g.m_280554_(f_96547_, Component.m_237115_("gui.ralsania.mastery_hint"),
                    l + 86, t + 146, 236, 0xFF5A7A8A);
        }

        // Widgets are drawn after the panel so buttons sit on top of it, and the tooltip comes
        // last so it overlays the buttons.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (hovered != null) g.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean m_7043_() { return false; }
}
