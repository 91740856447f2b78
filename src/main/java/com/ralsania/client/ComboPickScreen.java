/*
 * Lets the player choose three combo skills from the owned skills that the weapon tree accepts as
 * combo options, then passes the choice to the given consumer as one "#combo:" string and returns
 * to the parent screen. Setup rebuilds the option list and seeds each row from the tree's current
 * combo skills. The arrow buttons move a row's index through the shared option list, and rendering
 * draws each row's icon and translated name from that same index.
 */
package com.ralsania.client;

import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.TreeNode;
import com.ralsania.mastery.WeaponTree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Combo picker: three rows, each cycling through the owned skills that are
 *  valid combo options. */
public class ComboPickScreen extends Screen {

    private static final int W = 240;
    private static final int H = 150;

    private final Screen parent;
    private final WeaponTree tree;
    private final Consumer<String> send;
    private final List<String> options = new ArrayList<>();
    /**
     * One index into options per row; it is valid only while options is non-empty, which render
     * and save check before reading it.
     */
    private final int[] pick = new int[]{0, 0, 0};

    public ComboPickScreen(Screen parent, WeaponTree tree, Consumer<String> send) {
        super(Component.m_237115_("gui.ralsania.combo_pick"));
        this.parent = parent;
        this.tree = tree;
        this.send = send;
    }

    @Override
    protected void m_7856_() {
        Player p = this.f_96541_ == null ? null : this.f_96541_.f_91074_;
        this.options.clear();
        if (p != null) {
            for (TreeNode n : this.tree.owned(p, false)) {
                if (this.tree.comboOption(p, n.id())) {
                    this.options.add(n.id());
                }
            }
            List<String> now = this.tree.comboSkills(p);
            for (int i = 0; i < 3; i++) {
                // indexOf gives -1 when a current combo skill is no longer an option, and Math.max
                // turns that into 0, so the row falls back to the first option; rows past the end
                // of the current list also start at 0.
                this.pick[i] = i < now.size() ? Math.max(0, this.options.indexOf(now.get(i))) : 0;
            }
        }
        int x = (this.f_96543_ - W) / 2;
        int y = (this.f_96544_ - H) / 2;
        // Rows are 26 px apart starting at y + 32, the same layout that render uses for its
        // labels.
        for (int i = 0; i < 3; i++) {
            final int row = i;
            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> this.cycle(row, -1))
                    .m_252987_(x + 34, y + 32 + i * 26, 20, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> this.cycle(row, 1))
                    .m_252987_(x + W - 30, y + 32 + i * 26, 20, 20).m_253136_());
        }
        // Save sends only when there is at least one option, then closes either way, so an empty
        // list just returns to the parent.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.nature_point.save"), b -> {
            if (!this.options.isEmpty()) {
                this.send.accept("#combo:" + this.options.get(this.pick[0]) + ","
                        + this.options.get(this.pick[1]) + "," + this.options.get(this.pick[2]));
            }
            this.m_7379_();
        }).m_252987_(x + W / 2 - 50, y + H - 28, 100, 20).m_253136_());
    }

    private void cycle(int row, int d) {
        if (!this.options.isEmpty()) {
            // floorMod wraps in both directions: with 4 options, index 0 and d = -1 gives 3.
            this.pick[row] = Math.floorMod(this.pick[row] + d, this.options.size());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int x = (this.f_96543_ - W) / 2;
        int y = (this.f_96544_ - H) / 2;
        g.m_280509_(x, y, x + W, y + H, 0xEE161624);
        g.m_280509_(x, y, x + W, y + 1, 0xFFE8B84A);
        g.m_280509_(x, y + H - 1, x + W, y + H, 0xFFE8B84A);
        g.m_280653_(this.f_96547_, this.f_96539_, x + W / 2, y + 8, 0xFFFFE08A);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.combo_pick_hint"),
                x + W / 2, y + 19, 0xFF9A9AB0);
        for (int i = 0; i < 3; i++) {
            int ry = y + 32 + i * 26;
            g.m_280056_(this.f_96547_, (i + 1) + ".", x + 14, ry + 6, 0xFFB0B0C8, false);
            if (this.options.isEmpty()) {
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.combo_pick_none"), x + W / 2, ry + 6, 0xFFFF8080);
            } else {
                String id = this.options.get(this.pick[i]);
                // Looks in this tree first and then in DaggerTree.NODES; if neither has the id,
                // the icon is skipped but the translated name is still drawn.
                TreeNode n = this.tree.nodes.get(id);
                if (n == null) {
                    n = DaggerTree.NODES.get(id);
                }
                if (n != null) {
                    g.m_280480_(new ItemStack(n.icon().get()), x + 60, ry + 2);
                }
                g.m_280614_(this.f_96547_, Component.m_237115_("skill.ralsania." + id), x + 82, ry + 6, 0xFFFFFFFF, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public void m_7379_() {
        // Closing hands control back to the screen that opened this one rather than leaving the
        // game with no screen.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public boolean m_7043_() {
        // Returning false means the game keeps running while the picker is open.
        return false;
    }
}
