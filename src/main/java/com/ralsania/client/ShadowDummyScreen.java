/*
 * Lets the player pick one of the mob types that TrainingDummyEntity.trainable returns for the
 * local player, set an HP value with step buttons, and send a DummyStart message for the given
 * entity id to the server. Setup in m_7856_ builds the type list sorted by display name, restores
 * the previous selection by registry key, and adds four step buttons and a start button. Rendering
 * draws the list from the shared scroll and selected fields, clamps scroll, and enables start only
 * while a row is selected. Clicks pick rows and the wheel moves scroll. lastHp and lastType are
 * static, so they carry over to later instances.
 */
package com.ralsania.client;

import com.ralsania.dummy.TrainingDummyEntity;
import com.ralsania.network.ModNetwork;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Scrollable list of trainable mob types plus HP step buttons and a start button. */
public class ShadowDummyScreen extends Screen {

    /**
     * W and H are the window size in pixels; ROWS rows of ROW_H pixels give a 120 px list.
     */
    private static final int W = 220, H = 200, ROW_H = 12, ROWS = 10;
    /** Remember the last chosen type and HP across opens (per client session). */
    private static int lastHp = 100;
    /**
     * Registry key string of the last started type; it stays empty until begin runs, so on the
     * first open no row is pre-selected.
     */
    private static String lastType = "";

    /**
     * Entity id passed back in DummyStart; the screen uses it for nothing else.
     */
    private final int entity;
    private List<EntityType<?>> types = List.of();
    /**
     * Index of the first visible row; the wheel can push it out of range, and it is clamped only
     * in rendering.
     */
    private int scroll;
    /**
     * Index into types, or -1 while nothing is chosen.
     */
    private int selected = -1;
    private int hp = lastHp;
    private Button start;

    public ShadowDummyScreen(int entity) {
        super(Component.m_237115_("item.ralsania.shadow_training_dummy"));
        this.entity = entity;
    }

    public static void open(int entity) {
        Minecraft.m_91087_().m_91152_(new ShadowDummyScreen(entity));
    }

    /**
     * Centers the window, e.g. a 427 px wide screen gives (427 - 220) / 2 = 103.
     */
    private int left() { return (f_96543_ - W) / 2; }
    private int top() { return (f_96544_ - H) / 2; }

    @Override
    protected void m_7856_() {
        Minecraft mc = f_96541_;
        if (mc != null && mc.f_91074_ != null) {
            types = TrainingDummyEntity.trainable(mc.f_91074_).stream()
                    .sorted(Comparator.comparing(t -> t.m_20676_().getString()))
                    .toList();
            // Keep the last used type pre-selected.
            for (int i = 0; i < types.size(); i++) {
                // Keys are compared as strings because lastType holds the string form.
                if (String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(types.get(i))).equals(lastType)) {
                    selected = i;
                }
            }
        }

        // The HP buttons sit 48 px above the window bottom, on the same row as the HP text drawn
        // at y + H - 43.
        int x = left(), bottom = top() + H - 48;
        int[] steps = {-100, -10, 10, 100};
        for (int i = 0; i < steps.length; i++) {
            int d = steps[i];
            // Minus buttons land at x+10 and x+46, plus buttons at x+146 and x+182 thanks to the
            // extra 64 px gap that leaves room for the centered HP text. Each press clamps to [10,
            // MAX_POOL], so 100 followed by -100 gives 10, not 0.
            m_142416_(Button.m_253074_(
                            Component.m_237113_((d > 0 ? "+" : "") + d),
                            b -> hp = Mth.m_14045_(hp + d, 10, TrainingDummyEntity.MAX_POOL))
                    .m_252987_(x + 10 + i * 36 + (i >= 2 ? 64 : 0), bottom, 32, 18)
                    .m_253136_());
        }
        // The reference is kept so rendering can switch the button by selection each frame.
        start = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.ralsania.shadow_dummy_start"),
                        b -> begin())
                .m_252987_(x + W / 2 - 50, bottom + 22, 100, 20)
                .m_253136_());
    }

    private void begin() {
        // Start is ignored without a valid selection, and lastHp and lastType are stored only
        // here, so HP changes made without starting are not remembered.
        if (selected < 0 || selected >= types.size()) {
            return;
        }
        EntityType<?> t = types.get(selected);
        lastHp = hp;
        lastType = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t));
        ModNetwork.CHANNEL.sendToServer(
                new ModNetwork.DummyStart(entity, ForgeRegistries.ENTITY_TYPES.getKey(t), hp));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int x = left(), y = top();
        // Outer dark frame, then a one-pixel purple inset, then a gradient fill 3 px in.
        g.m_280509_(x, y, x + W, y + H, 0xff0e0618);
        g.m_280509_(x + 1, y + 1, x + W - 1, y + H - 1, 0xff5a2e8a);
        g.m_280024_(x + 3, y + 3, x + W - 3, y + H - 3, 0xff2a1440, 0xff140a22);
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 7, 0xffe8d0ff, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.ralsania.shadow_dummy_pick"),
                x + 8, y + 19, 0xffa088c0, false);

        // List box.
        int lx = x + 8, ly = y + 30, lw = W - 16, lh = ROWS * ROW_H;
        g.m_280509_(lx - 1, ly - 1, lx + lw + 1, ly + lh + 3, 0xff0e0618);
        g.m_280509_(lx, ly, lx + lw, ly + lh + 2, 0xff140a1e);
        // Scroll is limited to 0..size-ROWS, e.g. 14 types give 0..4, and 10 or fewer force 0.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, types.size() - ROWS));
        for (int i = 0; i < ROWS && i + scroll < types.size(); i++) {
            int idx = i + scroll;
            int ry = ly + 1 + i * ROW_H;
            // Hover only shows on rows that are not selected.
            boolean hover = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H;
            if (idx == selected) {
                g.m_280024_(lx + 1, ry, lx + lw - 1, ry + ROW_H, 0xff7a40b0, 0xff4a2272);
                g.m_280509_(lx + 1, ry, lx + 2, ry + ROW_H, 0xffe8b84a);
            } else if (hover) {
                g.m_280509_(lx + 1, ry, lx + lw - 1, ry + ROW_H, 0xff3a2356);
            }
            // -1 is opaque white as an ARGB int.
            g.m_280614_(f_96547_, types.get(idx).m_20676_(), lx + 5, ry + 2,
                    idx == selected ? -1 : 0xffd8c8f0, false);
        }
        // The empty-list message is wrapped to the list width minus 12 and drawn with 10 px
        // between lines.
        if (types.isEmpty()) {
            int ty = ly + 6;
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_("gui.ralsania.shadow_dummy_none"), lw - 12)) {
                g.m_280649_(f_96547_, line, lx + 6, ty, 0xffb8a0d8, false);
                ty += 10;
            }
        }
        if (types.size() > ROWS) {
            // Slim scroll bar.
            int track = lh, thumb = Math.max(8, track * ROWS / types.size());
            int ty = (track - thumb) * scroll / Math.max(1, types.size() - ROWS);
            g.m_280509_(lx + lw - 3, ly + 1 + ty, lx + lw - 1, ly + 1 + ty + thumb, 0xffb48cff);
        }

        String life = Component.m_237110_("gui.ralsania.shadow_dummy_hp", hp).getString();
        g.m_280056_(f_96547_, life, x + W / 2 - f_96547_.m_92895_(life) / 2, y + H - 43, 0xffff8090, false);
        // Set before super draws the widgets, so the button state matches the current selection.
        start.f_93623_ = selected >= 0;
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // ly is one pixel below the box top, matching where rendering starts rows; a click at ly +
        // 30 maps to row 2 plus scroll.
        int lx = left() + 8, ly = top() + 31, lw = W - 16;
        if (mx >= lx && mx < lx + lw && my >= ly && my < ly + ROWS * ROW_H) {
            int idx = (int) ((my - ly) / ROW_H) + scroll;
            // Clicks below the last filled row fall through to the default handling.
            if (idx < types.size()) {
                selected = idx;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel event moves one row whatever its size, with positive delta moving toward the
        // top; the result is clamped on the next render.
        scroll -= (int) Math.signum(delta);
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
