/*
 * Swaps the HUD bar for a themed one when a boss event's name is a translatable component whose
 * key style() recognises. For any other name the event is left alone and the default bar draws.
 * onBossBar builds the layout (icon, name, percent, framed bar, damage ghost, glint, gems), and
 * for grand styles it adds a crown, solar phase gems, and the kraken or eclipse overlays. The only
 * state kept between frames is the TRAILS map keyed by boss UUID, which is updated on each render
 * call. All animation is driven by wall-clock milliseconds, and shade, tint and alpha do the
 * per-channel colour math.
 */
package com.ralsania.client;

import com.ralsania.boss.BossElement;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.kraken.ModKraken;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.ronin.ModRonin;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.solar.ModSolar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Themed boss bars for our bosses, drawn in the HUD slot the vanilla bar would occupy. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class BossBarClient {
    /** Default bar geometry. */
    private static final int W_NORMAL = 220;
    /**
     * Bar heights are in GUI pixels, and grand bars also get 6 extra pixels of spacing to the next
     * bar.
     */
    private static final int BAR_H_NORMAL = 5;
    /** Larger layout for the named bosses. */
    private static final int W_GRAND = 260;
    /**
     * With the grand width of 260 the fill area is 258 pixels wide, since one frame column is
     * removed on each side.
     */
    private static final int BAR_H_GRAND = 7;
    /** Vertical step between stacked bars. */
    private static final int INCREMENT = 24;

    private BossBarClient() {}

    /** Bar color, item icon and outer frame color; grand bosses get the ornate bar. */
    private record Style(int color, ItemStack icon, boolean grand, int frame) {
        /**
         * Short form for non-grand bosses. Its frame of -1 is never read because the outer frame
         * is only drawn when grand is true.
         */
        Style(int color, ItemStack icon) { this(color, icon, false, -1); }
    }

    /**
     * Per-boss damage trail: a ghost quad that trails the live bar, plus a flash when the boss takes a hit.
     */
    private static final class Trail { float ghost = -1, last = -1; long hitAt; }
    /**
     * ghost and last start at -1, meaning no progress seen yet, and hitAt starts at 0, so a
     * brand-new trail never counts as recently hit.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();

    @Nullable
    private static Style style(Component name) {
        // Match by translation key
        if (!(name.m_214077_() instanceof TranslatableContents tc)) return null;
        // Bosses whose name is not translatable were already rejected above, so only keys reach
        // this point.
        String k = tc.m_237508_();
        // Golem bosses take their element's color and key item; herfestus keys are excluded
        if (k.startsWith("entity.ralsania.") && k.endsWith("_golem") && !k.contains("herfestus")) {
            BossElement e = BossElement.byName(
                    k.substring("entity.ralsania.".length(), k.length() - "_golem".length()));
            return new Style(e.color, new ItemStack(e.keyItem()));
        }
        // Entries with four arguments are grand. Some bosses list both a bossbar key and an entity
        // key so that either kind of bar name gets the same look.
        return switch (k) {
            case "entity.ralsania.colossal_emerald" -> new Style(0x2EE070, new ItemStack(Items.f_42616_));
            case "entity.ralsania.emerald_king" -> new Style(0xF2C230, new ItemStack(Items.f_42110_));
            case "entity.ralsania.arcane_sentinel" -> new Style(0xB45CFF, new ItemStack(Items.f_42545_));
            case "entity.ralsania.purple_herald" -> new Style(0xD050FF, new ItemStack(Items.f_151086_));
            case "entity.ralsania.void_leviathan" -> new Style(0xB45AF0, new ItemStack(ModLeviathan.LEVIATHAN_SCALE.get()), true, 0x3A1A55);
            case "bossbar.ralsania.kraken", "entity.ralsania.kraken" -> new Style(0x2AC8C0, new ItemStack(ModKraken.BEAK.get()), true, 0x0C3442);
            case "entity.ralsania.herfestus" -> new Style(0xFF6A10, new ItemStack(Items.f_42146_), true, 0x6A2A08);
            case "bossbar.ralsania.ronin" -> new Style(0xFF7AA8, new ItemStack(ModRonin.KATANA.get()), true, 0x5A1A3A);
            case "entity.ralsania.jonkey" -> new Style(0x7FBF3F, new ItemStack(ModJonkey.BROKEN_NECKLACE.get()), true, 0x4A3220);
            case "bossbar.ralsania.eclipse_wyrm", "entity.ralsania.wyvern_king" -> new Style(0x9A5CFF, new ItemStack(ModEclipse.HEART.get()), true, 0x6A4A10);
            case "entity.ralsania.solar_empress", "bossbar.ralsania.solar_guardian" -> new Style(0xFFC830, new ItemStack(ModSolar.LIGHT_HEART_ITEM.get()), true, 0x8A6420);
            // Any key starting with bossbar.ralsania.purple_moon matches, plus one exact title
            // key. Every other key returns null, which leaves the default bar.
            default -> (k.startsWith("bossbar.ralsania.purple_moon") || k.equals("title.ralsania.purple_moon"))
                    ? new Style(0xB060FF, new ItemStack(Items.f_151049_)) : null;
        };
    }

    private static int shade(int rgb, float k) {
        // Each channel is scaled by k and clamped to 0..255, with alpha forced opaque. For example
        // 0x2EE070 at k 0.45 gives 20, 100, 50, which is 0xFF146432.
        int r = Mth.m_14045_((int) (((rgb >> 16) & 0xFF) * k), 0, 255);
        int g = Mth.m_14045_((int) (((rgb >> 8) & 0xFF) * k), 0, 255);
        int b = Mth.m_14045_((int) ((rgb & 0xFF) * k), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int tint(int rgb, float t) {
        // Each channel is blended toward 255 by t: t 0 keeps the colour and t 1 gives white. The
        // result is truncated to int and made opaque.
        int r = (int) Mth.m_14179_(t, (rgb >> 16) & 0xFF, 255.0F);
        int g = (int) Mth.m_14179_(t, (rgb >> 8) & 0xFF, 255.0F);
        int b = (int) Mth.m_14179_(t, rgb & 0xFF, 255.0F);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int alpha(int argb, int a) {
        // Keeps the low 24 RGB bits and replaces alpha with the low byte of a.
        return ((a & 0xFF) << 24) | (argb & 0xFFFFFF);
    }

    /** Squiggly tentacle pixel art (7 wide, 7 tall); '2' marks a sucker. */
    private static final String[] CURL = {
            "..111..",
            ".1...1.",
            "1..21.1",
            "1.1..1.",
            "1..11..",
            ".1.....",
            "..1111."};

    /** The Kraken's aquarium over its bar: depth bubbles rising, tentacles curling in. */
    private static void kraken(GuiGraphics gg, LerpingBossEvent boss,
            TranslatableContents tc, int x0, int x1, int y0, int y1,
            int inner, float progress, int color, float time) {
        // Uses the same rounding as the main fill width, so these effects stop exactly at the
        // fill's edge.
        int fw = Math.round(inner * progress);
        // rippling surface inside the bar: a thin sine wave of light across the fill
        for (int px = 0; px < fw; px++) {
            // The sine plus 1, times 1.2, gives an offset of 0 to 2.4, which rounds to 0..2 rows
            // below the top. Pixels that would reach the bottom row of a short bar are skipped.
            int wy = y0 + 1 + Math.round((Mth.m_14031_(px * 0.35f + time * 4f) + 1f) * 1.2f);
            if (wy < y1 - 1) gg.m_280509_(x0 + 1 + px, wy, x0 + 2 + px, wy + 1, alpha(0xFFFFFF, 85));
        }
        // rising bubbles: seven meandering up through the bar with a fade
        for (int i = 0; i < 7; i++) {
            // time is in seconds, so each bubble repeats about every 1.67 s. The i*0.37 offset
            // staggers the seven bubbles within that cycle.
            float cycle = (time * 0.6f + i * 0.37f) % 1f;
            // The 0.618 step spreads the bubbles across the fill minus 8 pixels, with Math.max
            // keeping the span at least 1 when the fill is nearly empty.
            int bx = x0 + 4 + (int) (((i * 0.618f + Mth.m_14143_(time * 0.6f + i * 0.37f) * 0.31f) % 1f) * Math.max(1, fw - 8));
            // Bubbles past the current fill are dropped so they only rise above live health.
            if (bx > x0 + fw) continue;
            // Each bubble climbs up to 9 pixels above the bar while its alpha falls from 200 to 0
            // over the cycle.
            int by = y0 - 1 - Math.round(cycle * 9f);
            int a = (int) (200 * (1f - cycle));
            int wob = Math.round(Mth.m_14031_(time * 6f + i) * 1f);
            gg.m_280509_(bx + wob, by, bx + wob + 2, by + 2, alpha(tint(color, 0.6f), a));
            gg.m_280509_(bx + wob, by, bx + wob + 1, by + 1, alpha(0xFFFFFF, a));
        }
        // a marker at 40% of the bar
        int dx = x0 + 1 + Math.round(inner * 0.4f);
        gg.m_280509_(dx, y0 - 2, dx + 1, y1 + 2, 0xFFE8F8F8);
        gg.m_280509_(dx - 1, y0 - 3, dx + 2, y0 - 2, 0xFFE8F8F8);
        gg.m_280509_(dx - 1, y1 + 2, dx + 2, y1 + 3, 0xFFE8F8F8);
        // two stubby tentacles curling in from the frame
        int skin = 0xFF8A1C34, sucker = 0xFFE6A0B0;
        // Subtracting 3 centres the 7-row sprite on the bar's middle row.
        int cy = (y0 + y1) / 2 - 3;
        for (int row = 0; row < CURL.length; row++) {
            for (int col = 0; col < 7; col++) {
                char c = CURL[row].charAt(col);
                if (c == '.') continue;
                int argb = c == '2' ? sucker : skin;
                // The left copy starts 12 pixels left of x0. The right copy is mirrored by
                // reversing the column and ends 12 pixels right of x1.
                gg.m_280509_(x0 - 12 + col, cy + row, x0 - 11 + col, cy + row + 1, argb);
                gg.m_280509_(x1 + 11 - col, cy + row, x1 + 12 - col, cy + row + 1, argb);
            }
        }
        // The phase comes from the name's first argument. A number is used as is; anything else is
        // turned into text and parsed, with 1 passed as the fallback. When there are no arguments
        // the phase stays 1.
        int phase = 1;
        if (tc.m_237523_().length > 0) {
            Object a = tc.m_237523_()[0];
            phase = a instanceof Number n ? n.intValue()
                    : Mth.m_14059_(
                            String.valueOf(a instanceof Component comp ? comp.getString() : a), 1);
        }
        int cx0 = (x0 + x1) / 2 - 6;
        for (int i = 0; i < 2; i++) {
            int px = cx0 + i * 12, py = y1 + 7;
            int on = i == 1 ? 0xFFFF5040 : tint(color, 0.2f);
            // Gems before the phase use the spent colour, the gem at the phase blinks between on
            // and 75% of on, and later gems are unlit. So phase 2 shows the first gem spent and a
            // blinking red second gem.
            int c = i + 1 < phase ? 0xFF3A4A50
                    : i + 1 == phase ? (Mth.m_14031_(time * 5f) > 0 ? on : shade(on, 0.75f)) : 0xFF2A2A34;
            // Two overlapping dark rectangles make a plus-shaped backing, then a 3-pixel cross in
            // the state colour is drawn on top.
            gg.m_280509_(px - 2, py - 1, px + 3, py + 2, 0xE0080810); gg.m_280509_(px - 1, py - 2, px + 2, py + 3, 0xE0080810);
            gg.m_280509_(px - 1, py, px + 2, py + 1, c); gg.m_280509_(px, py - 1, px + 1, py + 2, c);
        }
    }

    /** The Eclipse Wyrm's dark-star HUD: starry fill, twin eclipse markers, phase plasma rings. */
    private static void eclipse(GuiGraphics gg, TranslatableContents tc,
            int x0, int x1, int y0, int y1, int inner, float progress, float time) {
        int fw = Math.round(inner * progress);
        // starfield inside the fill: twinkling faint stars
        for (int i = 0; i < 12; i++) {
            // Star X positions are fixed across the whole fill area by the 0.618 step and hidden
            // beyond the current fill. Y steps by 3 rows, wrapped to the bar's inner height.
            int sx = x0 + 2 + (int) (((i * 0.618f) % 1f) * Math.max(1, inner - 4));
            if (sx > x0 + fw) continue;
            int sy = y0 + 1 + (i * 3) % Math.max(1, y1 - y0 - 2);
            float tw = Mth.m_14031_(time * 3f + i * 1.7f);
            // Stars only show while their sine is above 0.2, and their alpha follows the sine up
            // to 255.
            if (tw > 0.2f) gg.m_280509_(sx, sy, sx + 1, sy + 1, alpha(0xFFE8A0, (int) (255 * tw)));
        }
        // gold eclipse-ring division marks
        for (int k = 1; k <= 2; k++) {
            // Integer division places the two gold marks at one third and two thirds of the fill
            // area.
            int dx = x0 + 1 + inner * k / 3;
            gg.m_280509_(dx, y0 - 2, dx + 1, y1 + 2, 0xFFFFC040);
        }
        // twin eclipse medallions flanking the bar, ring + dark disc
        for (int cx : new int[]{x0 - 9, x1 + 8}) {
            int cy = (y0 + y1) / 2;
            for (int a = 0; a < 16; a++) {
                // There are 16 dots on a radius-4 circle, rotating at 0.8 rad per second with
                // alternating gold shades. The two dark rectangles drawn afterwards cover the
                // middle as the eclipsed disc.
                double ang = a * Math.PI / 8 + time * 0.8;
                int rx = (int) Math.round(Math.cos(ang) * 4), ry = (int) Math.round(Math.sin(ang) * 4);
                gg.m_280509_(cx + rx, cy + ry, cx + rx + 1, cy + ry + 1, a % 2 == 0 ? 0xFFFFC040 : 0xFFB07A20);
            }
            gg.m_280509_(cx - 2, cy - 3, cx + 3, cy + 4, 0xFF06040A);
            gg.m_280509_(cx - 3, cy - 2, cx + 4, cy + 3, 0xFF06040A);
        }
        // phase plasma markers: three glowing rings
        int phase = 1;
        if (tc.m_237523_().length > 0) {
            Object a = tc.m_237523_()[0];
            phase = a instanceof Number n ? n.intValue()
                    : Mth.m_14059_(
                            String.valueOf(a instanceof Component comp ? comp.getString() : a), 1);
        }
        // Centre minus 12 with a 12-pixel step puts the three gems at -12, 0 and +12 from the
        // bar's centre.
        int cx0 = (x0 + x1) / 2 - 12;
        for (int i = 0; i < 3; i++) {
            int px = cx0 + i * 12, py = y1 + 7;
            int c = i + 1 < phase ? 0xFF3A3040
                    : i + 1 == phase ? (Mth.m_14031_(time * 5f) > 0 ? 0xFFFFC040 : 0xFFB07A20) : 0xFF2A2A34;
            gg.m_280509_(px - 2, py - 1, px + 3, py + 2, 0xE0080810); gg.m_280509_(px - 1, py - 2, px + 2, py + 3, 0xE0080810);
            gg.m_280509_(px - 1, py, px + 2, py + 1, c); gg.m_280509_(px, py - 1, px + 1, py + 2, c);
        }
    }

    /** Replaces the vanilla bar with a themed one for bosses that have a style. */
    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        // A null style means this boss keeps the default bar, so nothing below runs and the event
        // is not cancelled.
        Style style = style(boss.m_18861_());
        if (style == null) return;
        event.setCanceled(true);
        int W = style.grand() ? W_GRAND : W_NORMAL;
        int BAR_H = style.grand() ? BAR_H_GRAND : BAR_H_NORMAL;
        // The increment is the vertical gap to the next stacked bar: 24, or 30 for grand bosses.
        event.setIncrement(style.grand() ? INCREMENT + 6 : INCREMENT);
        GuiGraphics gg = event.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();
        int x = mc.m_91268_().m_85445_() / 2 - W / 2;
        int y = event.getY();
        // Progress is clamped to 0..1 so the fill and percent cannot overrun the bar.
        float progress = Mth.m_14036_(boss.m_142717_(), 0.0f, 1.0f);
        long now = Util.m_137550_();
        // A drop of more than 0.0001 stamps hitAt. For 0.45 s after that the ghost holds, white
        // for the first 0.16 s, and then it shrinks by 0.012 per render toward the live value.
        // Going from 0.8 to 0.6, the ghost stays at 0.8 and then takes about 17 renders to drain,
        // so the speed depends on the frame rate.
        Trail trail = TRAILS.computeIfAbsent(boss.m_18860_(), id -> new Trail());
        if (trail.ghost < 0 || progress > trail.ghost) trail.ghost = progress; // heals snap up
        if (trail.last >= 0 && progress < trail.last - 0.0001f) trail.hitAt = now;
        trail.last = progress;
        if (now - trail.hitAt > 450) trail.ghost = Math.max(progress, trail.ghost - 0.012f);
        boolean recentHit = now - trail.hitAt < 160;
        Font font = mc.f_91062_;
        int color = style.color();
        // Taking the millisecond clock modulo 100000 turns it into seconds that wrap every 100 s,
        // which keeps the float small for the sine math.
        float time = (now % 100000) / 1000.0f;
        // Below a quarter of health the percent text turns red and the fill starts pulsing.
        boolean low = progress < 0.25f;
        Component name = boss.m_18861_();
        int nameW = font.m_92852_(name);
        // The name is centred and then shifted 6 pixels right to leave room for the icon, which is
        // drawn at 75% scale 15 pixels to its left.
        int nx = x + W / 2 - nameW / 2 + 6;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(nx - 15, y - 1, 0.0f);
        gg.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        gg.m_280480_(style.icon(), 0, 0);
        gg.m_280168_().m_85849_();
        gg.m_280614_(font, name, nx, y + 1, 0xFFFFFFFF, true);
        String pct = Math.round(progress * 100) + "%";
        gg.m_280168_().m_85836_();
        // The percent is right-aligned at 75% scale: its text width is scaled by 0.75 and it keeps
        // a 3-pixel margin from the bar's right end.
        gg.m_280168_().m_252880_(x + W - font.m_92895_(pct) * 0.75f - 3, y + 2.5f, 0.0f);
        gg.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        gg.m_280056_(font, pct, 0, 0, low ? 0xFFFF6A5A : tint(color, 0.45f), true);
        gg.m_280168_().m_85849_();
        int by = y + 12;
        int x0 = x, x1 = x + W, y0 = by, y1 = by + BAR_H;
        int frame = shade(color, 0.45f);
        // shadow, backing, ornate frame, bezel
        gg.m_280509_(x0 + 1, y0 - 2, x1 - 1, y1 + 2, 0xE0080810);
        gg.m_280509_(x0, y0 - 1, x1, y1 + 1, 0xE0080810);
        gg.m_280509_(x0 + 1, y0 - 1, x1 - 1, y0, frame);
        gg.m_280509_(x0 + 1, y1, x1 - 1, y1 + 1, shade(color, 0.3f));
        gg.m_280509_(x0, y0, x0 + 1, y1, frame);
        gg.m_280509_(x1 - 1, y0, x1, y1, frame);
        gg.m_280024_(x0 + 1, y0, x1 - 1, y1, 0xFF20202A, 0xFF0B0B12);
        // The fill area leaves out the single frame column at each end, which is why every fill
        // starts at x0 + 1.
        int inner = W - 2;
        // health-lost trail ghost (white flash on hit, pale after)
        int gw = Math.round(inner * trail.ghost);
        if (gw > 0) gg.m_280509_(x0 + 1, y0, x0 + 1 + gw, y1, recentHit ? 0xFFFFFFFF : 0xFFF2E3B8);
        // the fill: vertical gradient, critical pulse below a quarter
        int fw = Math.round(inner * progress);
        if (fw > 0) {
            // When low, the pulse swings between 0 and 0.3, brightening both gradient ends.
            // Otherwise it is 0.
            float pulse = low ? 0.15f + 0.15f * Mth.m_14031_(time * 9f) : 0;
            int top = tint(color, 0.35f + pulse);
            int bottom = shade(tint(color, pulse), 0.62f);
            gg.m_280024_(x0 + 1, y0, x0 + 1 + fw, y1, top, bottom);
            gg.m_280509_(x0 + 1, y0, x0 + 1 + fw, y0 + 1, alpha(0xFFFFFF, 128));
            gg.m_280509_(x0 + 1, y1 - 1, x0 + 1 + fw, y1, alpha(shade(color, 0.35f), 192));
            // a glint sweeping across the fill
            float sweep = ((time % 2.5f) / 2.5f) * (inner + 40) - 20;
            for (int i = 0; i < 12; i++) {
                int sx = (int) (x0 + 1 + sweep + i);
                // Alpha across the 12 glint columns follows half a sine, peaking near 70 in the
                // middle. Each lower row shifts left by row/2, which gives the slant.
                int a = (int) (70 * Mth.m_14031_((i / 11f) * 3.1415927F));
                for (int row = 0; row < BAR_H; row++) {
                    int px = sx - row / 2;
                    if (px >= x0 + 1 && px < x0 + 1 + fw) gg.m_280509_(px, y0 + row, px + 1, y0 + row + 1, alpha(0xFFFFFF, a));
                }
            }
            gg.m_280509_(x0 + fw, y0, x0 + 1 + fw, y1, alpha(0xFFFFFF, 160)); // leading edge light
        }
        // Nine dividers mark each tenth, and the fifth (the halfway mark) is drawn darker.
        for (int i = 1; i < 10; i++) { // segment lines, center mark heavier
            int mx = x0 + 1 + inner * i / 10;
            gg.m_280509_(mx, y0 + 1, mx + 1, y1 - 1, i == 5 ? 0x90000000 : 0x55000000);
        }
        // filigree gems flanking the bar
        int gem = tint(color, 0.25f);
        for (int cx : new int[]{x0 - 3, x1 + 2}) {
            int cy = by + BAR_H / 2;
            gg.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, 0xE0080810); gg.m_280509_(cx - 1, cy - 2, cx + 2, cy + 3, 0xE0080810);
            gg.m_280509_(cx - 1, cy, cx + 2, cy + 1, gem); gg.m_280509_(cx, cy - 1, cx + 1, cy + 2, gem);
            gg.m_280509_(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF);
        }
        // ornate treatment for the named bosses: doubled frame + crown spikes
        if (style.grand()) {
            // The stored frame colour is plain RGB, so alpha is forced to 255 here.
            int outer = alpha(style.frame(), 255), hi = tint(color, 0.55f);
            gg.m_280509_(x0 - 1, y0 - 3, x1 + 1, y0 - 2, outer); gg.m_280509_(x0 - 1, y1 + 2, x1 + 1, y1 + 3, outer);
            gg.m_280509_(x0 + 8, y0 - 3, x1 - 8, y0 - 2, alpha(hi, 144)); // inner crown line
            for (int cx : new int[]{x0 - 1, x1 - 3}) { // wing spikes
                gg.m_280509_(cx, y0 - 4, cx + 4, y0 - 3, hi); gg.m_280509_(cx, y1 + 3, cx + 4, y1 + 4, hi);
            }
            // solar guardian phase gems under the bar
            if (boss.m_18861_().m_214077_() instanceof TranslatableContents tc
                    && tc.m_237508_().equals("bossbar.ralsania.solar_guardian") && tc.m_237523_().length > 1) {
                Object a = tc.m_237523_()[1];
                int ph = a instanceof Number n ? n.intValue()
                        : Mth.m_14059_(
                                String.valueOf(a instanceof Component comp ? comp.getString() : a), 1);
                // Centre minus 14 with a 12-pixel step puts the gems at -14, -2 and +10 from the
                // centre.
                int cx0 = x + W / 2 - 14;
                for (int i = 0; i < 3; i++) {
                    int px = cx0 + i * 12, py = y1 + 7;
                    int c = i + 1 < ph ? 0xFF6A5A40
                            : i + 1 == ph ? tint(color, 0.2f + 0.2f * Mth.m_14031_(time * 5f)) : 0xFF2A2A34;
                    gg.m_280509_(px - 2, py - 1, px + 3, py + 2, 0xE0080810); gg.m_280509_(px - 1, py - 2, px + 2, py + 3, 0xE0080810);
                    gg.m_280509_(px - 1, py, px + 2, py + 1, c); gg.m_280509_(px, py - 1, px + 1, py + 2, c);
                }
            }
        }
        // the Kraken's aquarium over its bar: surface wave, depth bubbles, curling tentacles
        if (boss.m_18861_().m_214077_() instanceof TranslatableContents ktc
                && (ktc.m_237508_().equals("bossbar.ralsania.kraken")
                    || ktc.m_237508_().equals("entity.ralsania.kraken"))) {
            kraken(gg, boss, ktc, x0, x1, y0, y1, inner, progress, color, time);
        }
        // the Eclipse Wyrm's dark-star HUD: eclipse marks, a starry fill, phase plasma gems
        if (boss.m_18861_().m_214077_() instanceof TranslatableContents etc
                && (etc.m_237508_().equals("bossbar.ralsania.eclipse_wyrm")
                    || etc.m_237508_().equals("entity.ralsania.wyvern_king"))) {
            eclipse(gg, etc, x0, x1, y0, y1, inner, progress, time);
        }
        // keep the trail map bounded
        if (TRAILS.size() > 32) TRAILS.clear();
    }
}
