/*
 * Shows a centred panel for one ronin, described by an NBT tag, in one of three layouts chosen by
 * its "mode" string: a "trial" list of items with counts and buttons, a "choice" between two skill
 * cards, or a "done" panel with a final challenge button. The drawing method and the click method
 * use the same rectangles, so a click lands on exactly what was drawn. Each accepted click becomes
 * an action code (0 deliver, 1 challenge, 2 or 3 skill card) sent to the server with the ronin id.
 * The screen only reads the tag it was given and never changes it.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.ronin.ModRonin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Ronin GUI: trial checklist with item icons, delivery counts and a challenge button,
 *  the two-card skill choice, or the final duel prompt. All interaction goes back to
 *  the server via RoninAction. */
public class RoninTrialScreen extends Screen {

    /**
     * The panel size is fixed at 270×200, and left() and top() centre it. For example, a 400-wide
     * screen gives a left edge of (400-270)/2 = 65.
     */
    private static final int W = 270, H = 200;
    private final int ronin;
    private final CompoundTag data;

    public RoninTrialScreen(int ronin, CompoundTag data) {
        super(Component.m_237115_("entity.ralsania.ronin"));
        this.ronin = ronin;
        // A null tag becomes an empty one. No mode then matches, so only the header is drawn and
        // every click goes to the superclass.
        this.data = data == null ? new CompoundTag() : data;
    }

    public static void open(int ronin, CompoundTag data) {
        Minecraft.m_91087_().m_91152_(new RoninTrialScreen(ronin, data));
    }

    private int left() { return (this.f_96543_ - W) / 2; }
    private int top()  { return (this.f_96544_ - H) / 2; }
    private String mode() { return data.m_128461_("mode"); }

    /**
     * The rectangle is half-open: a point on the right or bottom edge is outside, so two
     * rectangles that touch never both match.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Every action plays the same sound once the packet has been queued.
     */
    private void send(int action) {
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.RoninAction(ronin, action));
        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), 1.0F));
    }

    private boolean goblin() { return "goblin".equals(data.m_128461_("style")); }
    private boolean forge()  { return "forge".equals(data.m_128461_("style")); }
    /**
     * The final challenge button needs both "done" mode and the "challenge" flag.
     */
    private boolean finalChallenge() { return "done".equals(mode()) && data.m_128471_("challenge"); }

    /**
     * The forge style is all-or-nothing: every item's "have" must reach its "need", so an empty
     * list passes. Other styles pass if any unfinished item has at least one in hand. For example,
     * given 2, need 5, have 1 passes; an empty list fails.
     */
    private boolean canDeliver() {
        if (forge()) {
            for (Tag t : data.m_128437_("items", 10)) {
                CompoundTag tag = (CompoundTag) t;
                if (tag.m_128451_("have") < tag.m_128451_("need")) return false;
            }
            return true;
        }
        for (Tag t : data.m_128437_("items", 10)) {
            CompoundTag tag = (CompoundTag) t;
            if (tag.m_128451_("given") < tag.m_128451_("need") && tag.m_128451_("have") > 0) return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int l = left(), t = top();
        if ("trial".equals(mode())) {
            if (in(mx, my, l + 20, t + H - 30, 100, 20) && canDeliver()) { send(0); return true; }
            // The forge style has no challenge button. Otherwise the button also needs the "ready"
            // flag, and after sending code 1 the method calls m_7379_.
            if (!forge() && in(mx, my, l + W - 120, t + H - 30, 100, 20) && data.m_128471_("ready")) { send(1); m_7379_(); return true; }
        } else if (finalChallenge() && in(mx, my, l + W - 120, t + H - 30, 100, 20)) {
            send(1); m_7379_(); return true;
        } else if ("choice".equals(mode())) {
            for (int i = 0; i < 2; i++) {
                // The cards sit at x = l+25 and l+145, each 100×100 starting at t+70. Card 0 sends
                // code 2 and card 1 sends code 3.
                if (in(mx, my, l + 25 + i * 120, t + 70, 100, 100)) { send(2 + i); return true; }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * The hover colour shows only on enabled buttons, since the disabled colour is checked first.
     * The label is centred vertically with an 8-pixel text height: for h=20 it is drawn at y+6.
     */
    private void button(GuiGraphics g, int x, int y, int w, int h, Component label, boolean enabled, boolean hov) {
        g.m_280509_(x, y, x + w, y + h, 0xFF2A1A12);
        int base = goblin() ? 0xFF6A7A1E : forge() ? 0xFFB0501A : 0xFF9A2028;
        int hi   = goblin() ? 0xFFB8961E : forge() ? 0xFFE8862A : 0xFFC0303A;
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, !enabled ? 0xFF6E6258 : hov ? hi : base);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x40FFFFFF);
        g.m_280653_(this.f_96547_, label, x + w / 2, y + (h - 8) / 2, enabled ? 0xFFFFF4E0 : 0xFFB8AEA4);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);
        int l = left(), t = top();
        g.m_280509_(l - 4, t - 4, l + W + 4, t + H + 4, 0xFF1E140E);
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF4A3426);
        g.m_280509_(l, t, l + W, t + H, 0xFFEFE6D2);
        // Faint horizontal rules are drawn every 6 pixels across the parchment.
        for (int y = t + 4; y < t + H; y += 6)
            g.m_280509_(l + 2, y, l + W - 2, y + 1, 0x10A08A60);

        boolean forge = forge();
        if (forge) {
            // The phase runs from 0 to 1 every 3000 ms, and multiplying by 6.2831853 (2π) moves
            // the wave one full period per cycle. A wave value w of 0.5 gives red 180 and green
            // 65.
            float ph = (System.currentTimeMillis() % 3000L) / 3000.0F;
            for (int xx = 0; xx < W; xx++) {
                float w = 0.5F + 0.5F * Mth.m_14031_(xx * 0.08F - ph * 6.2831853F);
                int r = 150 + (int) (60 * w), gg = 40 + (int) (50 * w);
                g.m_280509_(l + xx, t, l + xx + 1, t + 20, 0xFF000000 | (r << 16) | (gg << 8) | 0x0C);
            }
            g.m_280509_(l, t + 20, l + W, t + 22, 0xFFE0A040);
            g.m_280509_(l - 2, t - 2, l + W + 2, t - 1, 0xFFE0A040);
        } else {
            g.m_280509_(l, t, l + W, t + 20, goblin() ? 0xFF4A6A1A : 0xFF9A2028);
            g.m_280509_(l, t + 20, l + W, t + 21, goblin() ? 0xFFB8961E : 0xFF5A1015);
        }
        // The portrait is the katana unless "icon" resolves to an item other than Items.f_41852_.
        ItemStack portrait = new ItemStack(ModRonin.KATANA.get());
        if (data.m_128441_("icon")) {
            var pic = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(data.m_128461_("icon")));
            if (pic != null && pic != Items.f_41852_) portrait = new ItemStack(pic);
        }
        g.m_280480_(portrait, l + 4, t + 2);

        int lesson = data.m_128451_("lesson");
        // The lesson is stored from zero and shown from one, so lesson 0 displays as 1. A "title"
        // key overrides every mode's default title and receives the same argument.
        Component title = data.m_128441_("title") ? Component.m_237110_(data.m_128461_("title"), lesson + 1)
                : "choice".equals(mode()) ? Component.m_237115_("gui.ralsania.ronin_choice_title")
                : "done".equals(mode()) ? Component.m_237115_("gui.ralsania.ronin_master_title")
                : Component.m_237110_("gui.ralsania.ronin_trial", lesson + 1);
        g.m_280430_(this.f_96547_, title.m_6881_().m_130940_(ChatFormatting.BOLD), l + 24, t + 6, 0xFFFFF4E0);
        // The translated "line" is wrapped to W-24 pixels inside quotation marks.
        g.m_280554_(this.f_96547_,
                Component.m_237113_("“").m_7220_(Component.m_237115_(data.m_128461_("line"))).m_130946_("”"),
                l + 12, t + 28, W - 24, 0xFF3A2A20);

        Component tipTarget = null;
        if ("trial".equals(mode())) {
            ListTag list = data.m_128437_("items", 10);
            // Rows start at t+66 and are 22 pixels apart. Nothing limits the row count.
            int y = t + 66;
            if (list.isEmpty()) {
                g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.ronin_no_items"),
                        l + W / 2, y + 20, 0xFF7A5A48);
            }
            for (Tag tg : list) {
                CompoundTag e = (CompoundTag) tg;
                var item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(e.m_128461_("id")));
                // An unknown or excluded id falls back to Items.f_42127_, so the row still shows
                // an icon.
                ItemStack stack = new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42127_ : item);
                int need = e.m_128451_("need"), given = e.m_128451_("given");
                boolean met = given >= need;
                g.m_280509_(l + 12, y - 2, l + W - 12, y + 18, met ? 0x3040A040 : 0x18000000);
                g.m_280480_(stack, l + 16, y);
                Component nm = e.m_128441_("name") ? Component.m_237115_(e.m_128461_("name")) : stack.m_41786_();
                g.m_280614_(this.f_96547_, nm, l + 38, y + 1, 0xFF3A2A20, false);
                // progress bar: given out of need
                int bx = l + 38, bw = 110;
                g.m_280509_(bx, y + 11, bx + bw, y + 15, 0xFF8A7A68);
                // The filled width is bw*min(need,given)/max(1,need). For example, need 8 and
                // given 3 give 110*3/8 = 41 pixels. The max keeps need 0 from dividing by zero,
                // and the min caps the bar at full width.
                g.m_280509_(bx, y + 11, bx + bw * Math.min(need, given) / Math.max(1, need), y + 15,
                        met ? 0xFF3E9A30 : 0xFFC0303A);
                String count = given + "/" + need;
                // The counts are right-aligned to l+W-16 by subtracting their measured widths.
                g.m_280056_(this.f_96547_, count,
                        l + W - 16 - this.f_96547_.m_92895_(count), y + 1,
                        met ? 0xFF2E7A22 : 0xFF9A2028, false);
                String have = Component.m_237110_("gui.ralsania.ronin_have", e.m_128451_("have")).getString();
                g.m_280056_(this.f_96547_, have, l + W - 16 - this.f_96547_.m_92895_(have), y + 10, 0xFF7A5A48, false);
                // Only the hovered row sets the tooltip. If rows overlap, the later one wins.
                if (in(mx, my, l + 12, y - 2, W - 24, 20)) tipTarget = stack.m_41786_();
                y += 22;
            }
            button(g, l + 20, t + H - 30, 100, 20, Component.m_237115_("gui.ralsania.ronin_deliver"),
                    canDeliver(), in(mx, my, l + 20, t + H - 30, 100, 20));
            if (!forge)
                button(g, l + W - 120, t + H - 30, 100, 20, Component.m_237115_("gui.ralsania.ronin_challenge"),
                        data.m_128471_("ready"), in(mx, my, l + W - 120, t + H - 30, 100, 20));
        } else if (finalChallenge()) {
            button(g, l + W - 120, t + H - 30, 100, 20, Component.m_237115_("gui.ralsania.ronin_challenge"),
                    true, in(mx, my, l + W - 120, t + H - 30, 100, 20));
        } else if ("choice".equals(mode())) {
            // The skill names and icons are listed in card order, which must match the codes 2 and
            // 3 used by the click method.
            String[] skills = {"imbue", "clean_cut"};
            ItemStack[] icons = {new ItemStack(Items.f_42716_), new ItemStack(Items.f_42574_)};
            for (int i = 0; i < 2; i++) {
                int x = l + 25 + i * 120, y = t + 70;
                boolean hov = in(mx, my, x, y, 100, 100);
                g.m_280509_(x - 2, y - 2, x + 102, y + 102, hov ? 0xFFC0303A : 0xFF4A3426);
                g.m_280509_(x, y, x + 100, y + 100, hov ? 0xFFF8F0DE : 0xFFE4D8C0);
                // The pose is pushed, moved and scaled three times so the icon draws large and
                // centred. It is then popped, so the text after it is not scaled.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(x + 50 - 24, y + 8, 0.0F);
                g.m_280168_().m_85841_(3.0F, 3.0F, 1.0F);
                g.m_280480_(icons[i], 0, 0);
                g.m_280168_().m_85849_();
                g.m_280653_(this.f_96547_, Component.m_237115_("skill.ralsania." + skills[i]).m_130940_(ChatFormatting.BOLD),
                        x + 50, y + 62, 0xFF9A2028);
                g.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.ronin_choice_" + skills[i]),
                        x + 5, y + 74, 90, 0xFF3A2A20);
            }
        }
        // The superclass draws after the panel, and the tooltip comes last so it sits above
        // everything.
        super.m_88315_(g, mx, my, partial);
        if (tipTarget != null) g.m_280557_(this.f_96547_, tipTarget, mx, my);
    }

    @Override
    public boolean m_7043_() { return false; }
}
