/*
 * Shows the player's gathered soul ids from Morph.souls in a paged grid of 5 by 3 cells, each
 * drawing a live entity preview and the type's name. The page field is shared by the arrow
 * buttons, the click handler and the renderer, and all of them work out a cell's index as page ×
 * 15 + position, so they always agree on which soul a cell holds. Clicking a cell sends a
 * MorphSelect with that id and closes the screen; the human button sends an empty id. Hovering a
 * cell builds a tooltip from the player's tier for that type.
 */
package com.ralsania.client;

import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The soul mirror's form selector: every gathered soul stands here as a live preview, and
 * hovering one shows what that form costs. Picking one requests the morph from the server.
 */
public class MorphScreen extends Screen
{
    private static final int COLS = 5;
    private static final int ROWS = 3;
    private static final int CW = 56;
    private static final int CH = 66;
    /**
     * Panel size comes from the grid plus margins: W = 5 × 56 + 16 = 296 and H = 3 × 66 + 64 =
     * 262, leaving room for the header above the grid and the button row below it.
     */
    private static final int W = COLS * CW + 16;
    private static final int H = ROWS * CH + 64;

    /**
     * Cache of preview entities keyed by soul id, kept for the life of the screen. It also stores
     * null for ids that could not be built, so those are not retried every frame.
     */
    private final Map<String, LivingEntity> previews = new HashMap<>();
    private List<String> souls = new ArrayList<>();
    /**
     * Zero-based page index. The arrow buttons keep it between 0 and pages() − 1.
     */
    private int page;

    public MorphScreen()
    {
        super(Component.m_237115_("gui.ralsania.morph"));
    }

    private int left()
    {
        // Centres the panel horizontally, for example a 400 px wide screen gives (400 − 296) / 2 =
        // 52.
        return (f_96543_ - W) / 2;
    }

    private int top()
    {
        return (f_96544_ - H) / 2;
    }

    @Override
    protected void m_7856_()
    {
        // The soul list is reloaded each time the screen sets up its widgets, so it follows the
        // player's current souls.
        souls = Morph.souls(f_96541_.f_91074_);
        int l = left();
        int t = top();
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.morph_human"), b -> {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MorphSelect(""));
            m_7379_();
        }).m_252987_(l + W / 2 - 50, t + H - 24, 100, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> page = Math.max(0, page - 1))
                .m_252987_(l + 8, t + H - 24, 20, 18).m_253136_());
        // pages() is never below 1, so the upper clamp never pushes page below 0.
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> page = Math.min(pages() - 1, page + 1))
                .m_252987_(l + W - 28, t + H - 24, 20, 18).m_253136_());
        // The soul mirror's mastery tree.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.mirror_tree"), b -> MirrorTreeScreen.open())
                .m_252987_(l + W - 92, t + H - 24, 60, 18).m_253136_());
    }

    private int pages()
    {
        // Ceiling division by 15 cells per page, with at least one page: 0 souls give 1, 15 give
        // 1, and 16 give (16 + 14) / 15 = 2.
        return Math.max(1, (souls.size() + COLS * ROWS - 1) / (COLS * ROWS));
    }

    private LivingEntity preview(String id)
    {
        // Uses containsKey rather than a null check so that a cached null is reused and not
        // rebuilt.
        if (previews.containsKey(id)) return previews.get(id);
        LivingEntity le = null;
        EntityType<?> type = Morph.type(id);
        if (type != null && f_96541_.f_91073_ != null)
        {
            try
            {
                // Creating the entity may throw. Any RuntimeException, or an entity that is not a
                // LivingEntity, leaves a null preview.
                Entity e = type.m_20615_(f_96541_.f_91073_);
                if (e instanceof LivingEntity l) le = l;
            }
            catch (RuntimeException ignored)
            {
            }
        }
        previews.put(id, le);
        return le;
    }

    private int cellX(int i)
    {
        // The index runs within the current page, with column i % 5 and row i / 5. For example i =
        // 7 gives x = left + 8 + 2 × 56 and y = top + 28 + 1 × 66.
        return left() + 8 + (i % COLS) * CW;
    }

    private int cellY(int i)
    {
        return top() + 28 + (i / COLS) * CH;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button)
    {
        int start = page * COLS * ROWS;
        // The second condition ends the loop early on a partly filled last page.
        for (int i = 0; i < COLS * ROWS && start + i < souls.size(); i++)
        {
            int x = cellX(i);
            int y = cellY(i);
            // The hit box is 4 px smaller than the cell pitch, which leaves gaps between cells. It
            // is the same test the renderer uses for hover, so a click always lands on the cell
            // shown as highlighted.
            if (mx >= x && mx < x + CW - 4 && my >= y && my < y + CH - 4)
            {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.MorphSelect(souls.get(start + i)));
                m_7379_();
                // A hit returns without calling super, so the widgets only receive clicks that
                // fall outside the cells.
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial)
    {
        m_280273_(g);
        int l = left();
        int t = top();
        Player p = f_96541_.f_91074_;
        // The outer fill is 2 px larger on every side than the panel fill drawn over it, which
        // leaves a visible border.
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF5A2A8A);
        g.m_280509_(l, t, l + W, t + H, 0xF00E0818);
        g.m_280024_(l, t, l + W, t + 22, 0xFF4A2470, 0xFF1A0E2A);
        g.m_280480_(new ItemStack(ModItems.SOUL_MIRROR.get()), l + 5, t + 3);
        g.m_280430_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + 25, t + 7, 0xFFE8D2FF);

        // cur is empty when there is no player, and it is compared with each cell's id to mark the
        // current form.
        String cur = p == null ? "" : Morph.current(p);
        // Shown one-based; page 0 of 2 reads "1/2".
        String pg = page + 1 + "/" + pages();
        g.m_280488_(f_96547_, pg, l + W - 8 - f_96547_.m_92895_(pg), t + 7, 0xFFB8A0D8);

        if (souls.isEmpty())
            g.m_280554_(f_96547_, Component.m_237115_("gui.ralsania.morph_empty"), l + 16,
                    t + 60, W - 32, 0xFFB8A0D8);

        // The tooltip is only collected inside the loop. It is drawn after super so it sits above
        // the widgets.
        List<Component> tip = null;
        int start = page * COLS * ROWS;
        for (int i = 0; i < COLS * ROWS && start + i < souls.size(); i++)
        {
            String id = souls.get(start + i);
            EntityType<?> type = Morph.type(id);
            int x = cellX(i);
            int y = cellY(i);
            boolean hover = mouseX >= x && mouseX < x + CW - 4 && mouseY >= y && mouseY < y + CH - 4;
            boolean now = id.equals(cur);

            g.m_280509_(x, y, x + CW - 4, y + CH - 4, now ? 0xFF6A3AA0 : hover ? 0xFF3A2458 : 0xFF1E142E);
            g.m_280509_(x + 1, y + 1, x + CW - 5, y + CH - 5, now ? 0xFF2E1A48 : 0xFF140E20);

            LivingEntity le = preview(id);
            if (le != null)
            {
                // The scale is fitted to the larger body dimension and clamped to 4..26, with the
                // size floored at 0.5. A size of 1.8 gives 34 / 1.8 = 18.9, so 18; a size of 0.3
                // is treated as 0.5, giving 68 and then 26; a size of 10 gives 3.4, so 4.
                float size = Math.max(le.m_20206_(), le.m_20205_());
                int scale = (int) Math.max(4, Math.min(26, 34f / Math.max(0.5f, size)));
                // Limits preview drawing to the cell's area above the name row. The call after the
                // try ends this limit, and it still runs when rendering throws.
                g.m_280588_(x + 1, y + 1, x + CW - 5, y + CH - 16);
                try
                {
                    // The entity stands at the cell's horizontal centre, 20 px above the cell
                    // bottom. The offsets from the mouse make it turn toward the cursor.
                    InventoryScreen.m_274545_(g, x + (CW - 4) / 2,
                            y + CH - 20, scale, x + (CW - 4) / 2f - mouseX, y + 20 - mouseY, le);
                }
                catch (RuntimeException ignored)
                {
                }
                g.m_280618_();
            }

            if (type != null)
            {
                Component name = type.m_20676_();
                // The name is trimmed to the cell's inner width, then centred using its trimmed
                // width.
                String s = f_96547_.m_92834_(name.getString(), CW - 8);
                g.m_280056_(f_96547_, s, x + (CW - 4 - f_96547_.m_92895_(s)) / 2, y + CH - 14,
                        now ? 0xFFFFD84A : 0xFFE8D2FF, false);

                if (hover)
                {
                    Morph.Tier tr = Morph.tier(p, type);
                    tip = new ArrayList<>();
                    tip.add(name.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
                    // Ticks are shown in seconds at 20 ticks per second and rounded, so 300 ticks
                    // shows as 15.
                    tip.add(Component.m_237110_("gui.ralsania.morph_cost", tr.mana(),
                            Math.round(tr.ticks() / 20f)).m_130940_(ChatFormatting.AQUA));
                    tip.add(Component.m_237115_(now ? "gui.ralsania.morph_current"
                            : "gui.ralsania.morph_click").m_130940_(ChatFormatting.GRAY));
                }
            }
        }

        // The widgets are drawn after the grid, so buttons overlap any cell art.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (tip != null) g.m_280666_(f_96547_, tip, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
