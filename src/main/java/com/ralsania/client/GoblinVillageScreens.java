/*
 * Builds and shows two client-side menus for a goblin village entity, both driven by a CompoundTag
 * snapshot passed in by open. The Tasks screen lists five jobs whose availability comes from a
 * bitmask, and the Builder screen lists purchasable builds with their item costs. Both screens lay
 * themselves out around a centred panel and redraw from the same tag every frame. Mouse clicks
 * that land on an enabled row or button play a click sound and send a ModNetwork.VillageAction
 * carrying the entity id, an action code and an index. The shared static helpers do hit-testing,
 * panel framing and button painting for both screens.
 */
package com.ralsania.client;

import com.ralsania.goblin.GoblinEntity;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class GoblinVillageScreens {
    private GoblinVillageScreens() {}

    /**
     * A kind of 0 opens the task list, and any other value opens the builder, so unknown kinds
     * fall through to Builder.
     */
    public static void open(int kind, int entity, CompoundTag data) {
        Minecraft.m_91087_().m_91152_(
                kind == 0 ? new Tasks(entity, data) : new Builder(entity, data));
    }

    /**
     * Half-open rectangle test: with x=10 and w=5, mx=10 and mx=14.9 hit but mx=15 misses, so
     * adjacent boxes never both claim a point.
     */
    static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Paints back to front: a 4px dark border, a 2px brown rim, the body, faint 1px scan lines
     * every 5px, then a 20px green header with a gold rule under it. Later fills overwrite earlier
     * ones, so this order matters.
     */
    static void frame(GuiGraphics g, int left, int top, int w, int h) {
        g.m_280509_(left - 4, top - 4, left + w + 4, top + h + 4, 0xFF1A140C);
        g.m_280509_(left - 2, top - 2, left + w + 2, top + h + 2, 0xFF5A4424);
        g.m_280509_(left, top, left + w, top + h, 0xFF2A2214);
        for (int y = top + 3; y < top + h; y += 5) {
            g.m_280509_(left + 2, y, left + w - 2, y + 1, 0x14000000);
        }
        g.m_280509_(left, top, left + w, top + 20, 0xFF4A6A1A);   // header bar
        g.m_280509_(left, top + 20, left + w, top + 21, 0xFFB8961E);
    }

    static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                               Component text, boolean on, boolean hover, boolean selected) {
        g.m_280509_(x, y, x + w, y + h, 0xFF120E08);
        // Colour priority is disabled, then selected, then hovered, then normal, so a disabled
        // button never shows hover.
        int c = !on ? 0xFF4A443C : selected ? 0xFFB8961E : hover ? 0xFF7E9A2A : 0xFF5A7A1E;
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, c);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x40FFFFFF);
        // Text is centred horizontally and placed (h-8)/2 down, so for h=18 it starts 5px below
        // the top.
        g.m_280653_(font, text, x + w / 2, y + (h - 8) / 2, on ? 0xFFFFF4D0 : 0xFF9A928A);
    }

    static void click(Minecraft mc) {
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), 1.0F));
    }

    // --- Tasks screen -----------------------------------------------------

    static class Tasks extends Screen {
        private static final int W = 290, H = 196;
        /**
         * Indexed by task number, so its length must match the five rows drawn and clicked below.
         */
        private static final ItemStack[] ICONS = {
                new ItemStack(Items.f_42127_),
                new ItemStack(Items.f_42386_),
                new ItemStack(Items.f_42740_),
                new ItemStack(Items.f_42385_),
                new ItemStack(Items.f_42387_)};
        private final int entity;
        private final CompoundTag data;

        Tasks(int entity, CompoundTag data) {
            super(Component.m_237115_("gui.ralsania.goblin_tasks"));
            this.entity = entity;
            this.data = data;
        }

        /**
         * Tests bit t of the "avail" int. For example, avail=5 (binary 101) enables tasks 0 and 2
         * only, and a missing key reads as 0, leaving every task disabled.
         */
        private boolean avail(int t) {
            return (data.m_128451_("avail") & (1 << t)) != 0;
        }

        /**
         * Centres the panel. A 400px-wide screen gives (400-290)/2 = 55.
         */
        private int left() {
            return (this.f_96543_ - W) / 2;
        }

        private int top() {
            return (this.f_96544_ - H) / 2;
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            int left = left();
            int top = top();
            // Rows start 28px apart and are 25px tall, so 3px gaps fall between them. Row 4 spans
            // top+140 to top+165, above the trades button at top+170.
            for (int i = 0; i < 5; i++) {
                if (in(mx, my, left + 94, top + 28 + i * 28, 188, 25) && avail(i)) {
                    click(this.f_96541_);
                    // Action code 0 with the row index picks that task. The screen then closes,
                    // unlike the trades button below.
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.VillageAction(entity, 0, i));
                    this.m_7379_();
                    return true;
                }
            }
            if (in(mx, my, left + 8, top + H - 26, 78, 18)) {
                click(this.f_96541_);
                // Action code 1 is sent for the trades button, with an unused index of 0, and the
                // screen stays open.
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.VillageAction(entity, 1, 0));
                return true;
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            this.m_280273_(g);
            int left = left();
            int top = top();
            frame(g, left, top, W, H);
            g.m_280480_(new ItemStack(ModGoblins.GOBLIN_CROWN.get()), left + 4, top + 2);
            g.m_280430_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                    left + 24, top + 6, 0xFFFFF0B0);

            // Goblin preview panel
            g.m_280509_(left + 8, top + 28, left + 86, top + H - 32, 0xFF1A160E);
            // The preview is drawn only when a level is loaded and the id resolves to a
            // GoblinEntity. Otherwise the panel stays empty.
            if (this.f_96541_.f_91073_ != null
                    && this.f_96541_.f_91073_.m_6815_(entity) instanceof GoblinEntity gob) {
                // The last two arguments are offsets from the mouse, so the model turns to face
                // the cursor.
                InventoryScreen.m_274545_(
                        g, left + 47, top + H - 42, 40, left + 47 - mouseX, top + 70 - mouseY, gob);
            }
            String carried = Component.m_237110_("gui.ralsania.goblin_carried",
                    data.m_128451_("carried")).getString();
            g.m_280137_(this.f_96547_, carried, left + 47, top + 32, 0xFFC88B88);
            button(g, this.f_96547_, left + 8, top + H - 26, 78, 18,
                    Component.m_237115_("gui.ralsania.goblin_trades"), true,
                    in(mouseX, mouseY, left + 8, top + H - 26, 78, 18), false);

            // Task list
            Component tip = null;
            int cur = data.m_128451_("task");
            for (int i = 0; i < 5; i++) {
                int x = left + 94, y = top + 28 + i * 28;
                boolean on = avail(i);
                boolean hover = in(mouseX, mouseY, x, y, 188, 25);
                // The fill width is W-102 = 188, which matches the 188px click box in the mouse
                // handler. The current task gets gold shading, a hovered available task gets
                // green, and all others stay dark.
                g.m_280509_(x, y, x + W - 102, y + 25,
                        cur == i ? 0xFF6A5A1E : (hover && on) ? 0xFF3E4A1E : 0xFF221C10);
                g.m_280509_(x, y, x + 2, y + 25, cur == i ? 0xFFE8C040 : (on ? 0xFF5A7A1E : 0xFF4A443C));
                g.m_280480_(ICONS[i], x + 5, y + 4);
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("gui.ralsania.task_" + i)
                                .m_130940_(ChatFormatting.BOLD),
                        x + 26, y + 3, on ? 0xFFFFF0C0 : 0xFF8A827A, false);
                // Unavailable tasks show their "_need" text in red instead of the description.
                Component desc = on
                        ? Component.m_237115_("gui.ralsania.task_" + i + "_desc")
                        : Component.m_237115_("gui.ralsania.task_" + i + "_need");
                // The text is cut to 156px to fit the row. The full text is kept for the tooltip.
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(desc.getString(), 156),
                        x + 26, y + 14, on ? 0xFFB8A880 : 0xFFC06050, false);
                if (hover) tip = desc;
            }
            // The warning appears when the "storage" flag is false or missing.
            if (!data.m_128471_("storage")) {
                g.m_280653_(this.f_96547_,
                        Component.m_237115_("gui.ralsania.goblin_no_storage"),
                        left + 145, top + H - 12, 0xFFC06050);
            }
            // Widgets are rendered before the tooltip so the tooltip draws on top of everything.
            super.m_88315_(g, mouseX, mouseY, partial);
            if (tip != null) {
                // Splits the hovered description into lines at most 200px wide.
                g.m_280245_(this.f_96547_, this.f_96547_.m_92923_(tip, 200), mouseX, mouseY);
            }
        }

        /**
         * Returning false keeps the game from pausing while this screen is open.
         */
        @Override
        public boolean m_7043_() {
            return false;
        }
    }

    // --- Builder screen ---------------------------------------------------

    static class Builder extends Screen {
        private static final int W = 300, H = 236;
        private final int entity;
        private final CompoundTag data;

        Builder(int entity, CompoundTag data) {
            super(Component.m_237115_("gui.ralsania.builder_title"));
            this.entity = entity;
            this.data = data;
        }

        /**
         * Reads the "builds" list of compound tags. A missing key yields an empty list, so no
         * cards are drawn and no clicks are handled.
         */
        private ListTag builds() {
            return data.m_128437_("builds", Tag.TAG_COMPOUND);
        }

        private int left() {
            return (this.f_96543_ - W) / 2;
        }

        private int top() {
            return (this.f_96544_ - H) / 2;
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            int left = left();
            int top = top();
            ListTag builds = builds();
            for (int i = 0; i < builds.size(); i++) {
                CompoundTag build = builds.m_128728_(i);
                // Cards sit 146px apart and are 138px wide, so the 300px panel holds two: card 1
                // spans left+154 to left+292.
                int x = left + 8 + i * 146;
                // The buy button only reacts when the build is affordable and not yet built, which
                // is the same condition used to enable it when drawing.
                if (in(mx, my, x + 8, top + H - 30, 122, 20)
                        && build.m_128471_("afford") && !build.m_128471_("built")) {
                    click(this.f_96541_);
                    // Action code 2 with the card index buys that build. The screen stays open, so
                    // the tag is not refreshed here.
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.VillageAction(entity, 2, i));
                    return true;
                }
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            this.m_280273_(g);
            int left = left();
            int top = top();
            frame(g, left, top, W, H);
            g.m_280480_(new ItemStack(ModGoblins.BLUEPRINT.get()), left + 4, top + 2);
            g.m_280430_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                    left + 24, top + 6, 0xFFFFF0B0);

            Component tip = null;
            ListTag builds = builds();
            for (int i = 0; i < builds.size(); i++) {
                CompoundTag build = builds.m_128728_(i);
                String id = build.m_128461_("id");
                int x = left + 8 + i * 146;
                int y = top + 26;
                g.m_280509_(x, y, x + 138, top + H - 6, 0xFF1E180E);
                g.m_280509_(x, y, x + 138, y + 1, 0xFF5A4424);
                // An id of "mine" gets its own icon, and every other id shares one default icon.
                g.m_280480_(new ItemStack(
                        "mine".equals(id) ? Items.f_42385_
                                : Items.f_42410_), x + 4, y + 4);
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("build.ralsania." + id)
                                .m_130940_(ChatFormatting.BOLD),
                        x + 24, y + 4, 0xFFFFE070, false);
                g.m_280554_(this.f_96547_, Component.m_237115_("tooltip.ralsania.build_" + id),
                        x + 5, y + 22, 128, 0xFFB8A880);
                g.m_280509_(x + 4, y + 70, x + 134, y + 71, 0xFF5A4424);

                int costY = y + 80;
                // Each cost becomes one 17px row starting 80px below the card top. Many costs can
                // run past the button area.
                for (Tag tag : build.m_128437_("costs", Tag.TAG_COMPOUND)) {
                    CompoundTag cost = (CompoundTag) tag;
                    var item = ForgeRegistries.ITEMS
                            .getValue(ResourceLocation
                                    .m_135820_(cost.m_128461_("icon")));
                    // A null registry lookup falls back to a fixed item, so a cost row always has
                    // an icon.
                    var stack = new ItemStack(
                            item == null ? Items.f_42127_ : item);
                    int need = cost.m_128451_("need");
                    int have = cost.m_128451_("have");
                    // Because && binds tighter than ||, this reads as have >= need, or a present
                    // local player whose instabuild ability is set (creative mode).
                    boolean ok = have >= need || this.f_96541_.f_91074_ != null
                            && this.f_96541_.f_91074_.m_150110_().f_35937_;
                    g.m_280480_(stack, x + 6, costY - 4);
                    // An explicit "label" translation key takes priority over the item's own
                    // display name.
                    Component name = cost.m_128441_("label")
                            ? Component.m_237115_(cost.m_128461_("label"))
                            : stack.m_41786_();
                    g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(name.getString(), 72),
                            x + 25, costY, 0xFFE8D8A8, false);
                    // Only the held amount is capped: have=1500 and need=20 shows "999/20".
                    String cnt = Math.min(have, 999) + "/" + need;
                    // The count is right-aligned by subtracting its pixel width from the card's
                    // inner right edge at x+134.
                    g.m_280056_(this.f_96547_, cnt,
                            x + 134 - this.f_96547_.m_92895_(cnt), costY, ok ? 0xFF7ACC4A : 0xFFE05A40, false);
                    // When rows overlap the cursor, the last hovered cost row wins the tooltip.
                    if (in(mouseX, mouseY, x + 4, costY - 4, 130, 16)) tip = name;
                    costY += 17;
                }
                boolean built = build.m_128471_("built");
                boolean afford = build.m_128471_("afford");
                Component label = built
                        ? Component.m_237115_("gui.ralsania.builder_built")
                        : Component.m_237115_("gui.ralsania.builder_buy");
                // Built builds show the "built" label and stay disabled even when affordable.
                button(g, this.f_96547_, x + 8, top + H - 30, 122, 20, label,
                        afford && !built, in(mouseX, mouseY, x + 8, top + H - 30, 122, 20), false);
            }
            super.m_88315_(g, mouseX, mouseY, partial);
            if (tip != null) g.m_280557_(this.f_96547_, tip, mouseX, mouseY);
        }

        /**
         * As on the task screen, returning false keeps the game running while the builder is open.
         */
        @Override
        public boolean m_7043_() {
            return false;
        }
    }
}
