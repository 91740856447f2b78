/*
 * Shows the wyvern skill book for one nest, built from a server snapshot holding the position,
 * name, learned and scroll bitmasks, and packed equipment. Five categories each have one equipped
 * slot in the top row and a tab; clicking either selects the category, and the cards below list
 * every skill in it. Clicking a learned card sends an equip or unequip request. The screen never
 * edits its snapshot and only changes when open() receives a newer one for the same nest. The
 * selected tab is static, so it survives reopening.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.eclipse.WyvernSkill;
import com.ralsania.voiddim.eclipse.WyvernSkillSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;

/**
 * Ninho da montaria como livro de skills do wyvern — 5 tipos, uma slot equipada
 * por tipo, animada. Clica num card: equipa/desequipa (mandatória fica fixa).
 */
public class NestScreen extends Screen {

    /**
     * The card grid steps CARD_W + 8 across and CARD_H + 5 down; SLOT is the side of each square
     * equipped-slot box.
     */
    private static final int W = 356, H = 238;
    private static final int CARD_W = 162, CARD_H = 34, SLOT = 36;

    /**
     * The index into this array serves as the tab, slot and KEYS index everywhere, so the two
     * arrays must stay in the same order.
     */
    private static final WyvernSkill.Category[] TYPES = {
            WyvernSkill.Category.BASIC, WyvernSkill.Category.DODGE, WyvernSkill.Category.BREATH,
            WyvernSkill.Category.PHYSICAL, WyvernSkill.Category.MOBILITY
    };
    /** Teclas que disparam cada tipo — mostradas no slot. */
    private static final String[] KEYS = {"LMB", "Q", "R", "V", "X"};

    /**
     * Static, so the choice carries over to later screen instances; it starts at index 2, BREATH.
     */
    private static int tab = 2; // 0..4 (guarda entre aberturas)

    private ModNetwork.NestOpen data;

    public NestScreen(ModNetwork.NestOpen data) {
        super(Component.m_237115_("gui.ralsania.nest.title"));
        this.data = data;
    }

    /** Abre, ou atualiza a tela já aberta com o snapshot novo do servidor. */
    public static void open(ModNetwork.NestOpen msg) {
        Minecraft mc = Minecraft.m_91087_();
        // For the same nest the snapshot is swapped and the open screen is kept, so nothing is
        // rebuilt; for any other case, including a different nest, a fresh screen opens.
        if (mc.f_91080_ instanceof NestScreen s && s.data.pos().equals(msg.pos())) {
            s.data = msg; // refresh in place
        } else {
            mc.m_91152_(new NestScreen(msg));
        }
    }

    private int left() { return (f_96543_ - W) / 2; }
    /**
     * Clamped to 2, so on short windows the top stays on screen while the bottom may run past it.
     */
    private int top() { return Math.max(2, (f_96544_ - H) / 2); }

    /**
     * Tests the bit at the skill's ordinal, e.g. ordinal 3 tests mask 8; scrolls use the same
     * layout.
     */
    private boolean learned(WyvernSkill s) { return (data.learned() & (1 << s.ordinal())) != 0; }
    private boolean hasScroll(WyvernSkill s) { return (data.scrolls() & (1 << s.ordinal())) != 0; }
    /**
     * The packed value yields at most one skill per category; a skill counts as equipped only when
     * it is the one unpacked for its own category.
     */
    private boolean equipped(WyvernSkill s) {
        return WyvernSkillSet.unpack(data.equip(), s.category) == s;
    }

    private static int rarityColor(WyvernSkill s) {
        // Gray fallback for skills that have no rarity.
        return s.rarity == null ? 0xFFB0B0B0 : s.rarity.color;
    }

    private static Component typeName(WyvernSkill.Category c) {
        return Component.m_237115_("wyvern_skill_cat.ralsania." + c.id());
    }

    // === layout ===

    private record Card(WyvernSkill skill, int x, int y) {}

    /** Cards do tipo ativo em grade 2 colunas, na ordem do enum. */
    private List<Card> cards() {
        List<Card> out = new ArrayList<>();
        int x0 = left() + 12, y0 = top() + 124, i = 0;
        // Enum order sets the card order; i counts only matching skills, giving column i % 2 and
        // row i / 2, e.g. the third match (i = 2) lands in column 0, 39 px below the first.
        for (WyvernSkill s : WyvernSkill.values()) {
            if (s.category != TYPES[tab]) continue;
            out.add(new Card(s, x0 + (i % 2) * (CARD_W + 8), y0 + (i / 2) * (CARD_H + 5)));
            i++;
        }
        return out;
    }

    /** Slot equipada do tipo {@code t}. */
    private int slotX(int t) { return left() + 178 - SLOT / 2 + (t - 2) * 66; }
    /**
     * slotX centers slot 2 on the panel middle (178 = W / 2) and spaces slots 66 px apart, e.g.
     * slot 0 at left + 10, slot 4 at left + 274; all slots share this row.
     */
    private int slotY() { return top() + 32; }
    /** Botão de seleção de tipo. */
    private int tabW() { return (340) / TYPES.length; }
    /**
     * tabW is 340 / 5 = 68, spanning W minus 8 px per side; frames and hit boxes use tabW() - 2,
     * which leaves 2 px gaps between tabs.
     */
    private int tabX(int t) { return left() + 8 + t * tabW(); }
    private int tabY() { return top() + 98; }

    // === input ===

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Only left clicks are handled here; other buttons go straight to the superclass.
        if (btn == 0) {
            for (Card c : cards()) {
                // Clicks on unlearned cards are ignored here, so they fall through to the slot and
                // tab checks and then to the superclass.
                if (in(mx, my, c.x(), c.y(), CARD_W, CARD_H) && learned(c.skill())) {
                    boolean on = equipped(c.skill());
                    // An equipped skill of a mandatory category can't be removed; the click is
                    // still consumed so nothing else reacts to it.
                    if (on && c.skill().category.mandatory()) return true; // fixa
                    // Action 1 unequips, 0 equips.
                    send(on ? 1 : 0, c.skill());
                    return true;
                }
            }
            for (int t = 0; t < TYPES.length; t++) {
                // aba ou a slot equipada selecionam o tipo
                if (in(mx, my, slotX(t), slotY(), SLOT, SLOT)
                        || in(mx, my, tabX(t), tabY(), tabW() - 2, 16)) {
                    // The sound plays only on a real change, but the click is consumed either way.
                    if (tab != t) {
                        tab = t;
                        Minecraft.m_91087_().m_91106_().m_120367_(
                                SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0f));
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, btn);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the right and bottom edges are excluded, so adjacent boxes never both
        // match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void send(int action, WyvernSkill s) {
        // som distinto para equipar e desequipar
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(
                        action == 0 ? SoundEvents.f_11673_
                                    : SoundEvents.f_12019_, 1.0f));
        // Sends the enum ordinal; data is left untouched, so card states only update when a new
        // snapshot arrives through open().
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.NestAction(data.pos(), action, s.ordinal()));
    }

    // === render ===

    /** Moldura 1px + preenchimento (o padrão da tela). */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int border, int fill) {
        // The border color fills the whole rectangle first, then the fill overwrites everything
        // but the outer 1 px ring.
        g.m_280509_(x, y, x + w, y + h, border);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /** Texto escalado por {@code k}, ancorado em (x, y); centralizado se {@code center}. */
    private void small(GuiGraphics g, Component c, int x, int y, int color, float k, boolean center) {
        // Translating before scaling keeps (x, y) as the anchor, so text starts or centers there
        // at any scale; popping restores the pose for the draws that follow.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(k, k, 1f);
        if (center) g.m_280653_(f_96547_, c, 0, 0, color);
        else g.m_280614_(f_96547_, c, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        int x = left(), y = top();
        // Game time in ticks drives the blinking; it is 0 without a level, which freezes the
        // blink.
        long t = Minecraft.m_91087_().f_91073_ == null
                ? 0 : Minecraft.m_91087_().f_91073_.m_46467_();

        // casca ornamental
        g.m_280509_(x - 3, y - 3, x + W + 3, y + H + 3, 0xFF0A0610);
        g.m_280024_(x - 2, y - 2, x + W + 2, y + H + 2, 0xFF7A4AB8, 0xFF3A2060);
        g.m_280024_(x, y, x + W, y + H, 0xF21A1028, 0xF20E0818);
        // Four 6 px squares centered on the corners of the outer shell.
        for (int[] c : new int[][]{{x - 3, y - 3}, {x + W - 3, y - 3}, {x - 3, y + H - 3}, {x + W - 3, y + H - 3}})
            g.m_280509_(c[0], c[1], c[0] + 6, c[1] + 6, 0xFFFFC040); // cantoneiras

        // cabeçalho
        g.m_280024_(x + 1, y + 1, x + W - 1, y + 20, 0x80B060FF, 0x00B060FF);
        // Fallback header name when the nest's name is empty.
        String name = data.name().isEmpty() ? "Wyvern" : data.name();
        g.m_280653_(f_96547_,
                Component.m_237110_("gui.ralsania.nest.header", name)
                        .m_130940_(ChatFormatting.BOLD),
                f_96543_ / 2, y + 6, 0xFFF0D8FF);
        small(g, Component.m_237115_("gui.ralsania.nest.hint"),
                f_96543_ / 2, y + 21, 0xFF9A8AAE, 0.75f, true);

        // --- fileiras de slot: selecionada a das abas (dourada), equipadas brilham ---
        WyvernSkill hover = null;
        for (int i = 0; i < TYPES.length; i++) {
            // Null when nothing is equipped in this category; it then gets a gray border and a
            // dash.
            WyvernSkill eq = WyvernSkillSet.unpack(data.equip(), TYPES[i]);
            int sx = slotX(i), sy = slotY();
            boolean ov = in(mx, my, sx, sy, SLOT, SLOT);
            int border = eq == null ? 0xFF4A3A60 : rarityColor(eq);
            // The selected slot alternates between two golds every 8 ticks. Otherwise an equipped
            // slot shows a glow in its rarity color at alpha 0x40 during alternate 10-tick
            // periods. The selected highlight takes precedence over the glow.
            if (i == tab) // tipo selecionado
                g.m_280509_(sx - 3, sy - 3, sx + SLOT + 3, sy + SLOT + 3,
                        ((t / 8) % 2 == 0) ? 0xFFFFD870 : 0xFFC09040);
            else if (eq != null && (t / 10) % 2 == 0) // equipada (pisca)
                g.m_280509_(sx - 2, sy - 2, sx + SLOT + 2, sy + SLOT + 2, (border & 0x00FFFFFF) | 0x40000000);
            frame(g, sx, sy, SLOT, SLOT, border, ov ? 0xFF2E2044 : 0xFF180F24);
            if (eq != null) {
                g.m_280411_(WyvernRideClient.icon(eq), sx + 4, sy + 4, 28, 28, 0, 0, 16, 16, 16, 16);
                // Slot hover sets the tooltip skill only when something is equipped; a hovered
                // card further down overrides it.
                if (ov) hover = eq;
            } else {
                g.m_280137_(f_96547_, "-", sx + SLOT / 2, sy + 14, 0xFF5A4A70);
            }
            // tecla (canto): tipo de input que dispara a slot
            g.m_280509_(sx, sy, sx + f_96547_.m_92895_(KEYS[i]) + 3, sy + 10, 0xC0000000);
            // The key badge background spans the text width plus 3 px, and the key is drawn 2 px
            // in with a shadow.
            g.m_280056_(f_96547_, KEYS[i], sx + 2, sy + 1, 0xFFFFD870, true);
            small(g, typeName(TYPES[i]), sx + SLOT / 2, sy + SLOT + 3,
                    i == tab ? 0xFFFFE090 : 0xFFB0A0C0, 0.7f, true);
        }

        // --- abas dos tipos (acima dos cards) ---
        for (int i = 0; i < TYPES.length; i++) {
            int tx = tabX(i), ty = tabY();
            boolean sel = i == tab;
            boolean ov = in(mx, my, tx, ty, tabW() - 2, 16);
            frame(g, tx, ty, tabW() - 2, 16, sel ? 0xFFFFC040 : 0xFF5A4080,
                    sel ? 0xFF3A2458 : (ov ? 0xFF2A1A40 : 0xFF180F24));
            small(g, typeName(TYPES[i]), tx + (tabW() - 2) / 2, ty + 5,
                    sel ? 0xFFFFFFFF : 0xFFA090B8, 0.8f, true);
        }
        // A 1 px gold rule just below the tab row, inset 8 px from each side.
        g.m_280509_(x + 8, tabY() + 17, x + W - 8, tabY() + 18, 0xFFFFC040); // filete abaixo das abas

        // --- cards do tipo ativo ---
        for (Card cd : cards()) {
            WyvernSkill s = cd.skill();
            boolean known = learned(s);
            boolean eq = equipped(s);
            boolean ov = in(mx, my, cd.x(), cd.y(), CARD_W, CARD_H);
            if (ov) hover = s;
            int rc = rarityColor(s);

            // Fill priority is locked dark, then equipped green, then hover, then default; the
            // border is green when equipped, the rarity color when learned, and gray otherwise.
            int fill = !known ? 0xFF120C18 : (eq ? 0xFF243A24 : (ov ? 0xFF2E2044 : 0xFF1C1428));
            int border = eq ? 0xFF60E060 : (known ? rc : 0xFF3A3040);
            frame(g, cd.x(), cd.y(), CARD_W, CARD_H, border, fill);
            // A 3 px stripe on the left edge uses the rarity color only for learned skills.
            g.m_280509_(cd.x() + 1, cd.y() + 1, cd.x() + 4, cd.y() + CARD_H - 1, known ? rc : 0xFF3A3040);

            // Darkens locked icons; the next call resets the tint to white so it doesn't carry
            // into later draws.
            if (!known) g.m_280246_(0.3f, 0.3f, 0.35f, 1f);
            g.m_280411_(WyvernRideClient.icon(s), cd.x() + 7, cd.y() + 3, 28, 28, 0, 0, 16, 16, 16, 16);
            g.m_280246_(1f, 1f, 1f, 1f);
            if (!known) { // cadeadinho
                // The padlock is built from four rectangles: a 7x6 body, two 3 px shackle legs and
                // a top bar.
                int lx = cd.x() + 26, ly = cd.y() + 20;
                g.m_280509_(lx, ly + 3, lx + 7, ly + 9, 0xFFB0A060);
                g.m_280509_(lx + 1, ly, lx + 2, ly + 3, 0xFFB0A060);
                g.m_280509_(lx + 5, ly, lx + 6, ly + 3, 0xFFB0A060);
                g.m_280509_(lx + 1, ly, lx + 6, ly + 1, 0xFFB0A060);
            }

            g.m_280614_(f_96547_, Component.m_237115_(s.langKey()), cd.x() + 40, cd.y() + 4,
                    known ? 0xFFFFFFFF : 0xFF707070, true);
            // Subtitle priority is equipped, then an owned scroll for an unlearned skill, then the
            // rarity name in its color, else "?".
            Component sub = eq ? Component.m_237115_("gui.ralsania.nest.state_equipped").m_130940_(ChatFormatting.GREEN)
                    : (!known && hasScroll(s)) ? Component.m_237115_("gui.ralsania.nest.state_scroll").m_130940_(ChatFormatting.YELLOW)
                    : (s.rarity == null ? Component.m_237113_("?")
                    : Component.m_237115_(s.rarity.langKey()).m_130948_(Style.f_131099_.m_178520_(rc & 0x00FFFFFF)));
            small(g, sub, cd.x() + 40, cd.y() + 15, 0xFFFFFFFF, 0.75f, false);

            // custos + cooldown na linha de baixo
            String info = (s.staminaCost() > 0 ? "⚡" + fmt(s.staminaCost()) + " " : "")
                    + (s.staminaPerSecond() > 0 ? "⚡" + fmt(s.staminaPerSecond()) + "/s " : "")
                    + (s.cooldown > 0 ? "· " + fmt(s.cooldown / 20f) + "s" : "");
            // Cooldown ticks divided by 20 give seconds, e.g. 50 becomes "2.5s"; the line is
            // skipped when a skill has no cost and no cooldown.
            if (!info.isEmpty())
                small(g, Component.m_237113_(info), cd.x() + 40, cd.y() + 24, 0xFFE0C070, 0.7f, false);
        }

        // Widgets are drawn first and the tooltip afterwards, so the tooltip stays on top.
        super.m_88315_(g, mx, my, partial);
        if (hover != null) tooltip(g, hover, mx, my);
    }

    /** Tooltip: nome na cor da raridade, descrição, categoria, raridade, materiais, custos e ação. */
    private void tooltip(GuiGraphics g, WyvernSkill s, int mx, int my) {
        List<Component> tip = new ArrayList<>();
        tip.add(Component.m_237115_(s.langKey())
                .m_130948_(Style.f_131099_.m_178520_(rarityColor(s) & 0x00FFFFFF).m_131136_(true)));
        tip.add(Component.m_237115_(s.langKey() + ".desc").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237110_("gui.ralsania.nest.category", typeName(s.category)));
        tip.add(Component.m_237110_("gui.ralsania.nest.rarity",
                s.rarity == null ? Component.m_237115_("gui.ralsania.nest.tbd") // provisório
                        : Component.m_237115_(s.rarity.langKey())
                                .m_130948_(Style.f_131099_.m_178520_(s.rarity.color & 0x00FFFFFF))));
        tip.add(Component.m_237110_("gui.ralsania.nest.materials",
                Component.m_237115_(s.innate ? "gui.ralsania.nest.innate"
                        : "gui.ralsania.nest.materials_scroll")).m_130940_(ChatFormatting.YELLOW));
        // The key chooses which values the translation shows; both values are always passed as
        // arguments.
        if (s.staminaCost() > 0 || s.staminaPerSecond() > 0) {
            // linha de stamina só quando há algum custo
            tip.add(Component.m_237110_(
                    s.staminaPerSecond() > 0 && s.staminaCost() > 0 ? "gui.ralsania.nest.stamina_both"
                            : s.staminaPerSecond() > 0 ? "gui.ralsania.nest.stamina_sec"
                                    : "gui.ralsania.nest.stamina",
                    fmt(s.staminaCost()), fmt(s.staminaPerSecond()))
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (s.cooldown > 0)
            tip.add(Component.m_237110_("gui.ralsania.nest.cooldown",
                    fmt(s.cooldown / 20f)).m_130940_(ChatFormatting.DARK_GRAY));
        // The last line describes what a click would do and matches the click handler: fixed for a
        // mandatory equipped skill, then unequip or equip; unlearned skills get a hint on learning
        // instead.
        if (learned(s)) {
            boolean eq = equipped(s);
            tip.add(Component.m_237115_(
                    eq && s.category.mandatory() ? "gui.ralsania.nest.mandatory"
                            : (eq ? "gui.ralsania.nest.click_unequip" : "gui.ralsania.nest.click_equip"))
                    .m_130940_(ChatFormatting.AQUA));
        } else {
            tip.add(Component.m_237115_("gui.ralsania.nest.how_learn")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        g.m_280666_(f_96547_, tip, mx, my);
    }

    /** 2.0 → "2", 2.3 → "2.3". */
    private static String fmt(float v) {
        // Whole values drop the decimal, e.g. 12.0 gives "12"; others keep one digit under
        // Locale.ROOT, so the separator is always a dot.
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    @Override
    public boolean m_7043_() { return false; }
}
