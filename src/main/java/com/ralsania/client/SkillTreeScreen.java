/*
 * Shows one row per Skills.Attr with its value as a 0–100 bar and a "+" button, plus a respec
 * button. Clicks only send SkillUpgrade packets, carrying the attribute ordinal or -1 for respec.
 * The values shown come from Skills' client-side fields. Button states are fixed when buttons are
 * built, so the tick override rebuilds them every 5 world ticks. The K mapping is registered on
 * the mod bus, opens the screen from the client tick, and closes it again when pressed inside.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.skill.Skills;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Attribute screen: spend skill points on each attribute (up to 100) or respec.
 *  Opened with K; upgrades and respecs are sent to the server. */
public class SkillTreeScreen extends Screen {
    /**
     * Active only in game, bound to K by default.
     */
    public static final KeyMapping KEY = new KeyMapping("key.ralsania.skills",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.ralsania");

    public SkillTreeScreen() {
        super(Component.m_237115_("gui.ralsania.attributes"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The panel is a fixed 320×250 box centred by left() and top().
     */
    private static final int W = 320, H = 250;
    /**
     * ICONS and COLORS have six entries each and are indexed by Attr ordinal, so the enum must not
     * grow beyond six.
     */
    private static final Item[] ICONS = {Items.f_42383_, Items.f_42402_, Items.f_42436_, Items.f_42690_,
            Items.f_42716_, Items.f_42616_};
    /** Accent per stat, aligned with Attr[] ordinals. */
    private static final int[] COLORS = {0xFFFF6A5A, 0xFF7AFF8A, 0xFFFFB45A, 0xFF7FB8FF, 0xFFB47CFF, 0xFFFFE06A};

    private int left() {
        return (f_96543_ - W) / 2;
    }

    private int top() {
        return (f_96544_ - H) / 2;
    }

    /**
     * Rows are 26 px apart from 52 px below the top. Six rows end at 204, above the hint at 210
     * and the respec button at 226.
     */
    private int rowY(int i) {
        return top() + 52 + i * 26;
    }

    @Override
    protected void m_7856_() {
        // The enabled state is read once here, so it needs the periodic rebuild to reflect newly
        // synced points.
        for (Skills.Attr a : Skills.Attr.values())
            m_142416_(Button.m_253074_(Component.m_237113_("+"),
                    b -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.SkillUpgrade(a.ordinal())))
                    .m_252987_(left() + W - 34, rowY(a.ordinal()) + 2, 20, 18).m_253136_()).f_93623_ =
                    Skills.clientPoints > 0 && Skills.CLIENT.getOrDefault(a, 0) < Skills.MAX;
        // Sends -1 to ask the server for a respec; the label shows Skills.RESPEC_LEVELS.
        m_142416_(Button.m_253074_(
                Component.m_237110_("gui.ralsania.attr_respec", Skills.RESPEC_LEVELS),
                b -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.SkillUpgrade(-1)))
                .m_252987_(left() + W - 150, top() + H - 24, 140, 18).m_253136_());
    }

    @Override
    public void m_86600_() {
        // rebuild every 5 ticks so the buttons follow the synced points
        if (f_96541_ != null && f_96541_.f_91073_ != null && f_96541_.f_91073_.m_46467_() % 5 == 0) m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int l = left(), t = top();
        g.m_280509_(l - 2, t - 2, l + W + 2, t + H + 2, 0xFF3A2A18);
        g.m_280509_(l, t, l + W, t + H, 0xF0181008);
        g.m_280024_(l, t, l + W, t + 22, 0xFF6A4A24, 0xFF3A2A18);
        g.m_280653_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), l + W / 2, t + 7, 0xFFFFE8C0);
        g.m_280430_(f_96547_, Component.m_237110_("gui.ralsania.attr_summary", Skills.clientMaxLevel,
                Skills.levelPoints(Skills.clientMaxLevel), Skills.clientBonus), l + 10, t + 28, 0xFFBFA888);
        String pts = Component.m_237110_("gui.ralsania.skill_points", Skills.clientPoints).getString();
        // Right-aligned by subtracting the text width, and highlighted while points remain.
        g.m_280488_(f_96547_, pts, l + W - 10 - f_96547_.m_92895_(pts), t + 28,
                Skills.clientPoints > 0 ? 0xFFFFD84A : 0xFF8A7A60);

        Skills.Attr hovered = null;
        for (Skills.Attr a : Skills.Attr.values()) {
            int y = rowY(a.ordinal()), val = Skills.CLIENT.getOrDefault(a, 0);
            g.m_280509_(l + 8, y, l + W - 8, y + 22, a.ordinal() % 2 == 0 ? 0x30FFFFFF : 0x18FFFFFF);
            g.m_280480_(new ItemStack(ICONS[a.ordinal()]), l + 12, y + 3);
            g.m_280430_(f_96547_, Component.m_237115_("attr.ralsania." + a.id).m_130940_(ChatFormatting.BOLD),
                    l + 34, y + 7, COLORS[a.ordinal()]);
            // 0-100 bar; a notch every 10 so levels read at a glance
            int bx = l + 128, bw = 118;
            g.m_280509_(bx, y + 6, bx + bw, y + 16, 0xFF2A2018);
            // The fill is val / 100 clamped to 1 over the 116 px interior; for example, 50 fills
            // 58 px.
            g.m_280509_(bx + 1, y + 7, bx + 1 + (int) ((bw - 2) * Math.min(1f, val / 100f)), y + 15, COLORS[a.ordinal()]);
            for (int n = 1; n < 10; n++) {
                // Nine notches at n × 116 / 10 px split the bar into tenths.
                int nx = bx + 1 + (bw - 2) * n / 10;
                g.m_280509_(nx, y + 7, nx + 1, y + 15, 0x60000000);
            }
            g.m_280488_(f_96547_, val + "/100", l + 250, y + 7, 0xFFE8D8B8);
            // The hover area ends 38 px short of the panel edge, so the "+" button column does not
            // trigger the tooltip.
            if (mx >= l + 8 && mx < l + W - 38 && my >= y && my < y + 22) hovered = a;
        }
        g.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.attr_hint"),
                l + 10, t + H - 40, 0xFF7A6A50);
        // Buttons are drawn after the rows so they sit on top, and the tooltip comes last so it
        // covers everything.
        super.m_88315_(g, mx, my, pt);
        if (hovered != null) { // hovered stat: what it does and where the level sits
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.add(Component.m_237115_("attr.ralsania." + hovered.id).m_130940_(ChatFormatting.GOLD)
                    .m_7532_());
            tip.addAll(f_96547_.m_92923_(Component.m_237115_("attr.ralsania." + hovered.id + ".desc")
                    .m_130940_(ChatFormatting.GRAY), 220));
            // The last part describes the attribute's current effect at its present value, from
            // Skills.now.
            tip.addAll(f_96547_.m_92923_(Skills.now(hovered, Skills.CLIENT.getOrDefault(hovered, 0)).m_6881_()
                    .m_130940_(ChatFormatting.GREEN), 220));
            g.m_280245_(f_96547_, tip, mx, my);
        }
    }

    @Override
    public boolean m_7933_(int key, int sc, int mods) {
        // Pressing the opening key again closes the screen.
        if (KEY.m_90832_(key, sc)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, sc, mods);
    }

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class SkillModBusEvents {
        @SubscribeEvent
        public static void registerSkillKey(RegisterKeyMappingsEvent e) {
            e.register(KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class SkillForgeBusEvents {
        @SubscribeEvent
        public static void onSkillClientTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop drains every queued press, but a screen opens only with a player present
            // and no other screen open.
            while (KEY.m_90859_())
                if (mc.f_91074_ != null && mc.f_91080_ == null) mc.m_91152_(new SkillTreeScreen());
        }
    }
}
