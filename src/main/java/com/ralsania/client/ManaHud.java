package com.ralsania.client;

import com.ralsania.mana.ManaManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** Mana readout above the hotbar, plus the charge bars and skill icons
 *  drawn around it. */
public final class ManaHud {

    private ManaHud() {}

    private static final ResourceLocation ICON =
            new ResourceLocation("ralsania", "textures/gui/mana_icon.png");
    private static final ResourceLocation ICON_EMPTY =
            new ResourceLocation("ralsania", "textures/gui/mana_icon_empty.png");
    private static final int SIZE = 16;

    public static void render(ForgeGui gui, GuiGraphics gg, float partialTick,
                              int screenWidth, int screenHeight) {
        // Order matters: the charge bar, the roll and skill icons and the ride panel draw before
        // the full-mana early return, so they show even while the mana orb is hidden.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Nothing while the HUD is hidden (F1) or in game modes without an experience bar.
        if (player == null || mc.f_91066_.f_92062_ || mc.f_91072_ == null || !mc.f_91072_.m_105205_()) return;

        renderTntBar(gg, player, screenWidth, screenHeight);
        renderRollIcon(gg, player, partialTick, screenWidth, screenHeight);
        com.ralsania.client.WyvernRideClient.renderPanel(gg, player, partialTick, screenWidth, screenHeight);

        int mana = ManaManager.get(player);
        // Full mana and no magic block in hand: nothing to show.
        if (mana >= ManaManager.max(player) && !holdsMagic(player)) return;

        // Mana orb centered just above the hotbar.
        int x = screenWidth / 2 - SIZE / 2;
        // The orb's top edge sits 36 + 16 px above the bottom; at a screen height of 240 that is y
        // = 224.
        int y = screenHeight - 36 - SIZE;
        gg.m_280163_(mana > 0 ? ICON : ICON_EMPTY, x, y, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);

        // Mana count, outlined so it stays legible over the icon.
        net.minecraft.client.gui.Font font = mc.f_91062_;
        String text = String.valueOf(mana);
        // Centers the text in the 16 px icon, then nudges it 1 px; a 12 px wide count gives tx = x
        // + 3.
        int tx = x + (SIZE - font.m_92895_(text)) / 2 + 1;
        int ty = y + (SIZE - font.f_92710_) / 2 + 1;
        int outline = 0xFF0A1834;
        // Four 1 px offset copies form the outline; the fill colour draws last so it lands on top.
        gg.m_280056_(font, text, tx + 1, ty, outline, false);
        gg.m_280056_(font, text, tx - 1, ty, outline, false);
        gg.m_280056_(font, text, tx, ty + 1, outline, false);
        gg.m_280056_(font, text, tx, ty - 1, outline, false);
        gg.m_280056_(font, text, tx, ty, mana > 0 ? 0xFFFFFFFF : 0xFFAAAAAA, false);
    }

    /** Charge bar above the right half of the hotbar: staff, redstone laser,
     *  or a TNT block (nuke charge filling up, or the fuse draining). */
    private static void renderTntBar(GuiGraphics gg, LocalPlayer player,
                                     int screenWidth, int screenHeight) {
        // Bar precedence is staff, then laser, then TNT; when the staff call returns true, nothing
        // else is drawn.
        if (com.ralsania.client.StaffClient.renderBar(gg, player, screenWidth, screenHeight)) return;
        if (com.ralsania.item.RedstoneBlockItem.isLasering(player)) {
            renderKamehamehaBar(gg, player, screenWidth, screenHeight);
            return;
        }
        if (player.m_6117_() && com.ralsania.item.FloatingBlock.innerItem(player.m_21211_()) instanceof com.ralsania.item.TntBlockItem) {
            boolean nuke = player.getPersistentData().m_128471_("MagicTntNuke");
            int ticks = player.m_21252_();
            // The nuke charge fills over 200 use ticks and the fuse drains over 80; at 40 ticks
            // that is 0.2 and 0.5. Both are clamped to 0..1, so the fill never passes the 81 px
            // track.
            float fill = nuke ? Math.min(1.0F, ticks / 200.0F)
                    : Math.max(0.0F, 1.0F - ticks / 80.0F);
            int left = screenWidth / 2 + 10;
            int width = 81;
            // Raised 10 px while m_20146_() is below m_6062_(); the laser bar uses the same rule.
            int top = screenHeight - 49 - (player.m_20146_() < player.m_6062_() ? 10 : 0);
            gg.m_280509_(left - 1, top - 1, left + width + 1, top + 6, 0xFF1A0A05);
            gg.m_280509_(left, top, left + width, top + 5, 0xFF3A2A20);
            boolean ready = nuke && fill >= 1.0F;
            // Once ready, the bar alternates white and yellow every 4 ticks.
            int color = nuke ? (ready && (player.f_19797_ / 4) % 2 == 0
                    ? 0xFFFFFFFF : 0xFFFFC21E) : 0xFFE0301E;
            gg.m_280509_(left, top, left + (int) (width * fill), top + 5, color);
            gg.m_280509_(left, top, left + (int) (width * fill), top + 1, 0x55FFFFFF);
        }
    }

    /** Kamehameha charge bar, flashing once fully charged. */
    private static void renderKamehamehaBar(GuiGraphics gg, LocalPlayer player,
                                            int screenWidth, int screenHeight) {
        float fill = com.ralsania.item.RedstoneBlockItem.charge(player,
                com.ralsania.item.FloatingBlock.inner(player.m_21211_()), player.m_21252_());
        int left = screenWidth / 2 + 10;
        int width = 81;
        int top = screenHeight - 49 - (player.m_20146_() < player.m_6062_() ? 10 : 0);
        gg.m_280509_(left - 1, top - 1, left + width + 1, top + 6, 0xFF1A0505);
        gg.m_280509_(left, top, left + width, top + 5, 0xFF3A1414);
        boolean ready = fill >= 1.0F;
        // Flashes every 3 ticks once fill reaches 1.
        int color = ready && (player.f_19797_ / 3) % 2 == 0 ? 0xFFFFFFFF : 0xFFFF2A1A;
        gg.m_280509_(left, top, left + (int) (width * fill), top + 5, color);
        gg.m_280509_(left, top, left + (int) (width * fill), top + 1, 0x66FFFFFF);
        // Quarter tick marks.
        for (int i = 1; i < 4; i++) {
            // Integer division puts the marks at 20, 40 and 60 px for the 81 px width.
            gg.m_280509_(left + width * i / 4, top, left + width * i / 4 + 1, top + 5, 0x55000000);
        }
    }

    private static final ResourceLocation ROLL =
            new ResourceLocation("ralsania", "textures/gui/roll_icon.png");

    /** Roll cooldown icon right of the hotbar, followed by the werewolf and
     *  weapon skill icons. */
    private static void renderRollIcon(GuiGraphics gg, LocalPlayer player,
                                       float partial, int screenWidth, int screenHeight) {
        if (player.m_5833_()) return;
        int x = screenWidth / 2 + 91 + 6; // just right of the hotbar
        if (net.minecraft.client.Minecraft.m_91087_().f_91066_.m_232120_().m_231551_()
                == net.minecraft.client.AttackIndicatorStatus.HOTBAR) {
            x += 22; // leave room for the attack indicator
        }
        int y = screenHeight - 20;
        float cd = RollClient.cooldown(partial);
        gg.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xAA000000);
        gg.m_280509_(x, y, x + 18, y + 18, cd > 0.0F ? 0xFF2A2A2A : 0xFF3A2A55);
        // The grey tint must be reset right after the blit, or later draws would inherit it.
        if (cd > 0.0F) gg.m_280246_(0.45F, 0.45F, 0.45F, 1.0F);
        gg.m_280163_(ROLL, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
        gg.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        if (cd > 0.0F) {
            // Rounded up, so any remaining cooldown shows at least 1 px; cd 0.01 gives h = 1.
            int h = (int) Math.ceil(18.0F * cd);
            gg.m_280509_(x, y + 18 - h, x + 18, y + 18, 0x88000000);
        } else if (player.f_19797_ - readySince < 6) {
            gg.m_280509_(x, y, x + 18, y + 18, 0x66FFFFFF); // ready flash
        }
        // readySince is set on the first frame the cooldown reads zero after having been positive.
        if (cd > 0.0F) wasCooling = true;
        else if (wasCooling) { wasCooling = false; readySince = player.f_19797_; }
        renderWolfSkills(gg, player, partial, x + 22, y);
        // This count must match what renderWolfSkills draws, so the weapon icons start after the
        // last wolf icon, 22 px per icon.
        int wolf = 0;
        if (com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(player.m_19879_(), 0) > 0)
            for (String s : new String[]{"pounce", "slam", "howl"})
                wolf += com.ralsania.werewolf.WolfTree.has(player, s) ? 1 : 0;
        renderWeaponSkills(gg, player, partial, x + 22 + wolf * 22, y);
    }

    /** Skill id to its icon texture, empty when the texture doesn't exist. */
    private static final java.util.Map<String, java.util.Optional<ResourceLocation>> ICONS =
            new java.util.HashMap<>();
    private static boolean wasCooling;

    private static ResourceLocation skillIcon(String id) {
        // Absence is cached too, so each id hits the resource manager once; a missing texture
        // returns null and falls back to the node's item icon.
        return ICONS.computeIfAbsent(id, k -> {
            ResourceLocation rl = new ResourceLocation("ralsania", "textures/gui/skill/" + k + ".png");
            return Minecraft.m_91087_().m_91098_().m_213713_(rl).map(r -> rl);
        }).orElse(null);
    }

    /** The two equipped weapon-tree skills, with the held weapon's item
     *  cooldown sweeping over them; imbue shows its active state instead. */
    private static void renderWeaponSkills(GuiGraphics gg, LocalPlayer player,
                                           float partial, int x, int y) {
        com.ralsania.mastery.WeaponTree tree =
                com.ralsania.mastery.ActiveSkills.tree(player);
        if (tree == null) return;
        net.minecraft.world.item.Item weapon = player.m_21205_().m_41720_();
        // One cooldown, from the main-hand item, is shared by both slots.
        float cd = player.m_36335_().m_41521_(weapon, partial);
        for (int b = 0; b < 2; b++) {
            com.ralsania.mastery.TreeNode n = tree.equipped(player, b);
            if (n == null) continue;
            boolean imbue = "imbue".equals(n.id());
            boolean on = imbue && com.ralsania.client.WeaponSkillClient.imbued(player);
            // Imbue never shows the cooldown sweep.
            float c = imbue ? 0.0F : cd;
            // Frame highlighted while imbued.
            gg.m_280509_(x - 1, y - 1, x + 19, y + 19, on ? 0xFF4AA0FF : 0xAA000000);
            gg.m_280509_(x, y, x + 18, y + 18, c > 0.0F ? 0xFF2A2A2A : (on ? 0xFF1A3A66 : 0xFF2A2440));
            if (c > 0.0F) gg.m_280246_(0.45F, 0.45F, 0.45F, 1.0F);
            net.minecraft.resources.ResourceLocation icon = skillIcon(n.id());
            if (icon != null) {
                gg.m_280163_(icon, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
                gg.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                // Both branches reset the tint before anything else draws.
                gg.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                gg.m_280480_(new ItemStack(n.icon().get()), x + 1, y + 1);
            }
            if (c > 0.0F) {
                int h = (int) Math.ceil(18.0F * c);
                gg.m_280509_(x, y + 18 - h, x + 18, y + 18, 0x88000000);
            } else if (on && (player.f_19797_ / 4) % 2 == 0) {
                gg.m_280509_(x, y, x + 18, y + 18, 0x224AA0FF); // imbue pulse
            }
            // Colored pip marking which slot this is.
            gg.m_280509_(x + (b == 0 ? 2 : 12), y + 19, x + (b == 0 ? 6 : 16), y + 20,
                    b == 0 ? 0xFFFFD870 : 0xFF8AC8FF);
            // 18 px icon plus frame and gap.
            x += 22;
        }
    }

    /** Werewolf skill icons with their cooldowns, read from the end times
     *  kept in WerewolfClient. */
    private static void renderWolfSkills(GuiGraphics gg, LocalPlayer player,
                                         float partial, int x, int y) {
        if (com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(player.m_19879_(), 0) <= 0
                || player.m_9236_() == null) return;
        // {skill id, cooldown slot, cooldown ticks, icon}
        Object[][] skills = {
                {"pounce", 0, 30, net.minecraft.world.item.Items.f_42649_},
                {"slam", 2, 140, net.minecraft.world.item.Items.f_42146_},
                {"howl", 1, 900, net.minecraft.world.item.Items.f_220219_},
        };
        // Client clock plus the partial tick keeps the countdown smooth; WerewolfClient stores the
        // end times in the same ClientClock ticks.
        float now = ClientClock.now() + partial;
        for (Object[] s : skills) {
            if (!com.ralsania.werewolf.WolfTree.has(player, (String) s[0])) continue;
            // Looked up by cooldown slot, not list order: slam uses slot 2 and howl uses slot 1.
            Long end = com.ralsania.client.WerewolfClient.COOLDOWN_END.get((Integer) s[1]);
            float left = end == null ? 0.0F : end - now;
            // Fraction of the full duration, capped at 1; 70 ticks left of 140 gives 0.5.
            float cd = left <= 0.0F ? 0.0F : Math.min(1.0F, left / (int) s[2]);
            // Dark sweep over the item, seconds left in the corner.
            gg.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xAA000000);
            gg.m_280509_(x, y, x + 18, y + 18, cd > 0.0F ? 0xFF2A2A2A : 0xFF552020);
            gg.m_280480_(new ItemStack((net.minecraft.world.item.Item) s[3]), x + 1, y + 1);
            if (cd > 0.0F) {
                int h = (int) Math.ceil(18.0F * cd);
                var pose = gg.m_280168_();
                pose.m_85836_();
                // The push/pop pair restores the pose, so only the sweep and the seconds are
                // lifted.
                pose.m_252880_(0.0F, 0.0F, 200.0F); // draw above the item
                gg.m_280509_(x, y + 18 - h, x + 18, y + 18, 0xAA000000);
                // Rounded up: 21 ticks left shows 2.
                String secs = String.valueOf((int) Math.ceil(left / 20.0F));
                gg.m_280056_(net.minecraft.client.Minecraft.m_91087_().f_91062_, secs,
                        x + 18 - net.minecraft.client.Minecraft.m_91087_()
                                .f_91062_.m_92895_(secs), y + 10, 0xFFFFFFFF, true);
                pose.m_85849_();
            }
            x += 22;
        }
    }

    /** Tick at which the roll last came off cooldown; maintained by renderRollIcon. */
    private static int readySince = -100;

    /** True when either hand holds a floating magic block. */
    private static boolean holdsMagic(LocalPlayer player) {
        // Either hand counts.
        return com.ralsania.item.FloatingBlock.innerItem(player.m_21205_())
                instanceof com.ralsania.item.FloatingBlock
                || com.ralsania.item.FloatingBlock.innerItem(player.m_21206_())
                instanceof com.ralsania.item.FloatingBlock;
    }
}
