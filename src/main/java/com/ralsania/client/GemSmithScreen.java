/*
 * Runs a client-side timing minigame for forging a gem at a block position. The constructor fixes
 * the mark width, strike count and speed limits from the gem's over-value and from whether a
 * Herfestus hammer is held. tick advances the needle and enforces the time limit. press judges
 * each strike against zone and either rerolls speed and zone or ends the game. Outcomes go out
 * through send, the render method redraws everything from the shared fields, and after the verdict
 * the screen closes itself about 60 ticks later.
 */
package com.ralsania.client;

import com.ralsania.apocalypse.ApocalypseSmithing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Gem forging minigame. A needle sweeps around a ring and every strike (left
 * click or space) has to land inside the glowing mark:
 * <ul>
 *   <li><b>Hit</b> — the needle is inside the mark; the needle gets a new
 *       speed, may reverse, and a new mark appears.</li>
 *   <li><b>Miss</b> — the strike lands outside the mark and the forging
 *       fails.</li>
 *   <li><b>Time</b> — the time limit runs out and the forging fails.</li>
 * </ul>
 * Holding the Herfestus hammer widens the mark and removes the time limit.
 * A higher gem over-value narrows the mark and speeds up the needle.
 */
public class GemSmithScreen extends SmithingScreen {

    private static final int DURATION = 300; // ~15 s in world ticks
    /**
     * Ring radius in pixels; the anvil disc, mark, needle, labels and timer bar are all placed
     * relative to it.
     */
    private static final int RADIUS = 46;

    /**
     * The four final values are fixed once in the constructor; the fields after them are per-game
     * state changed by tick and press.
     */
    private final float half;        // target half-width in degrees
    private final int targets;       // strikes required
    private final float minSpeed;
    private final float maxSpeed;

    private final RandomSource rnd = RandomSource.m_216327_();
    private int tick;
    private float angle;
    private float speed = 9f;        // deg per tick, signed
    private float zone;
    private int hits;
    /**
     * Starts far in the past so no verdict pulse shows before the first strike.
     */
    private int flashAt = -100;
    private boolean flashOk;
    private String result = "";
    private int resultColor;

    public GemSmithScreen(BlockPos pos, ItemStack gem) {
        super(2, pos);
        // t is capped at 1, so higher over-values stop narrowing the mark: t = 0 gives a 17 degree
        // half-width and t = 1 gives 7, which the hammer raises to 20.4 and 8.4.
        float t = Math.min(1f, ApocalypseSmithing.gemOver(gem));
        this.half = Math.max(6f, 17f - 10f * t) * (herfestus() ? 1.2f : 1f);
        this.targets = ApocalypseSmithing.gemTargets(gem);
        // Speeds are in degrees per tick: the clamp range grows from 6..17 at t = 0 to 9..23 at t
        // = 1, and the first speed from 9 to 14.
        this.minSpeed = 6f + 3f * t;
        this.maxSpeed = 17f + 6f * t;
        this.speed = 9f + 5f * t;
        // Must come after the speed is set, since nextZone places the mark ahead of the needle
        // along its direction of travel.
        this.zone = nextZone();
    }

    /** Holding the Herfestus hammer: a 20% wider mark and no time limit. */
    private static boolean herfestus() {
        // Reads the local player on every call, so swapping the hammer mid-game changes the time
        // limit and the timer bar but not the mark width already fixed.
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && (ApocalypseSmithing.hammer(p.m_21205_())
                || ApocalypseSmithing.hammer(p.m_21206_()));
    }

    private float nextZone() {
        // Places the mark 110 to 290 degrees ahead of the needle along its direction, wrapped into
        // -180..180: with angle 0, positive speed and a roll of 0.5 it lands at 200, wrapped to
        // -160.
        return Mth.m_14177_(angle + Math.signum(speed) * (110f + rnd.m_188501_() * 180f));
    }

    private float needle(float pt) {
        // Adds the partial tick's share of motion so the judged angle matches the drawn needle.
        return angle + speed * pt;
    }

    @Override
    public void m_86600_() {
        // tick keeps counting after the verdict, driving the close delay and the timer bar.
        tick++;
        if (done) {
            if (tick - doneAt > 60) {
                // The verdict stays on screen for 60 ticks; ended is set before the screen closes.
                ended = true;
                m_7379_();
            }
            return;
        }
        // Skipped once done, so the needle freezes where the verdict fell.
        angle = Mth.m_14177_(angle + speed);
        // Checked every tick; without a hammer the game is lost at tick 300.
        if (tick >= DURATION && !herfestus()) {
            lose("gui.ralsania.smith.gem_time");
        }
    }

    private void lose(String reason) {
        // done and doneAt are set together so tick starts the close countdown; flashOk false turns
        // the pulse red and keeps the mark drawn.
        done = true;
        doneAt = tick;
        flashAt = tick;
        flashOk = false;
        result = Component.m_237115_(reason).getString();
        resultColor = 0xFFFF5050;
        send(1);
    }

    private void press(float pt) {
        if (done) return;
        // Wrapping the difference gives the shortest way round the ±180 seam: needle 175 and zone
        // -170 differ by 345, wrapped to -15, so the distance is 15.
        float dist = Math.abs(Mth.m_14177_(needle(pt) - zone));
        // A strike exactly half degrees from the centre still counts as a hit.
        if (dist > half) {
            lose("gui.ralsania.smith.gem_miss");
            return;
        }
        hits++;
        flashAt = tick;
        flashOk = true;
        send(0);
        SmithingClient.lastHit = ClientClock.now();
        LocalPlayer lp = Minecraft.m_91087_().f_91074_;
        // Swings alternate: odd hit counts swing the off hand, even counts the main hand.
        if (lp != null) lp.m_6674_(hits % 2 == 0 ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND);
        // Reaching the count ends the game with flashOk still true, which hides the mark and makes
        // the pulse cyan.
        if (hits >= targets) {
            done = true;
            doneAt = tick;
            result = Component.m_237115_("gui.ralsania.smith.gem_done").getString();
            resultColor = 0xFF60E0FF;
            send(3);
        } else {
            // new speed and mark after each hit; the direction sometimes reverses
            float dir = Math.signum(speed);
            // 45 percent chance to reverse the needle.
            if (rnd.m_188501_() < 0.45f) dir = -dir;
            // The magnitude is scaled by a random factor from 0.7 to 1.45 and clamped: speed 10
            // with factor 1.2 gives 12, while speed 6 with factor 0.7 gives 4.2, which is raised
            // to minSpeed.
            float mag = Mth.m_14036_(Math.abs(speed) * (0.7f + rnd.m_188501_() * 0.75f), minSpeed, maxSpeed);
            speed = dir * mag;
            // Rolled after the new speed, so the mark lies ahead in the new direction.
            zone = nextZone();
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button strikes; other buttons return false, leaving the click unhandled.
        if (button == 0) {
            press(Minecraft.m_91087_().m_91296_());
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) {
            press(Minecraft.m_91087_().m_91296_());
            return true;
        }
        // Escape closes at once without calling press or lose.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** Replaces the alpha of a color with the given 0..1 value, clamped. */
    private static int alpha(int argb, float a) {
        // a = 0.5 gives an alpha byte of 127; a is clamped to 0..1 first and the colour's own
        // alpha bits are discarded.
        int aa = (int) (Mth.m_14036_(a, 0f, 1f) * 255f);
        return (aa << 24) | (argb & 0xFFFFFF);
    }

    private static void dot(GuiGraphics g, float x, float y, int size, int color) {
        // Centres a size-by-size square on the point, rounded to whole pixels.
        int ix = Math.round(x - size / 2f);
        int iy = Math.round(y - size / 2f);
        g.m_280509_(ix, iy, ix + size, iy + size, color);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        int w = this.f_96543_;
        int h = this.f_96544_;
        int cx = w / 2;
        // The ring's centre sits 96 pixels above the bottom of the screen.
        int cy = h - 96;

        // now includes the partial tick, so breathing, pulses and the timer bar move smoothly
        // between ticks.
        float now = tick + pt;
        // the anvil
        int r2 = RADIUS + 16;
        // Fills a disc of radius 62 one pixel row at a time, each row as wide as the circle at
        // that height.
        for (int yy = -r2; yy <= r2; yy++) {
            int span = (int) Math.sqrt((double) r2 * r2 - (double) yy * yy);
            g.m_280509_(cx - span, cy + yy, cx + span, cy + yy + 1, 0xB0100C14);
        }

        // outer forging ring
        for (int d = 0; d < 360; d += 3) {
            float rad = d * 0.017453292f;
            // Dots every 3 degrees, with a brighter tick every 30 degrees.
            int c = (d % 30 == 0) ? 0xFFE8B040 : 0xFF6A5030;
            dot(g, cx + Mth.m_14089_(rad) * RADIUS, cy + Mth.m_14031_(rad) * RADIUS, 2, c);
        }

        // the mark of exact forging
        if (!done || !flashOk) {
            float breathe = 0.75f + 0.25f * Mth.m_14031_(now * 0.8f);
            // Dots every 2 degrees across zone ± half; angles past ±180 need no wrapping because
            // sine and cosine repeat.
            for (float d = zone - half; d <= zone + half; d += 2f) {
                float rad = d * 0.017453292f;
                // Seven radial rows, the middle three in the lighter tone.
                for (int i = -3; i <= 3; i++) {
                    float rr = RADIUS + i;
                    dot(g, cx + Mth.m_14089_(rad) * rr, cy + Mth.m_14031_(rad) * rr, 2,
                            alpha(Math.abs(i) <= 1 ? 0xFFF4C0 : 0xE8B040, breathe));
                }
            }
            float zr = zone * 0.017453292f;
            // A larger dot 12 pixels outside the ring marks the centre of the zone.
            dot(g, cx + Mth.m_14089_(zr) * (RADIUS + 12), cy + Mth.m_14031_(zr) * (RADIUS + 12), 6,
                    alpha(0x60E0FF, breathe));
        }

        // the needle and its fading trail
        float np = done ? angle : needle(pt);
        // Five ghost copies trail the needle, each set back by 0.35 of the per-tick speed against
        // its motion, with alpha falling from 0.25 to 0.05; i = 0 is the solid needle, drawn last
        // so it sits on top. Once done, the stored angle is used without interpolation.
        for (int i = 5; i >= 0; i--) {
            float a = (np - i * speed * 0.35f) * 0.017453292f;
            int col = i == 0 ? 0xFFFFFFFF : alpha(0xFFFFFF, 0.3f - i * 0.05f);
            // Each spoke is dots every 2 pixels from radius 6 to 6 past the ring.
            for (int rr = 6; rr <= RADIUS + 6; rr += 2) {
                dot(g, cx + Mth.m_14089_(a) * rr, cy + Mth.m_14031_(a) * rr, i == 0 ? 3 : 2, col);
            }
        }
        dot(g, cx, cy, 8, 0xFFE8B040);
        dot(g, cx, cy, 4, 0xFF60E0FF);

        // a single pulse on the verdict dies away
        if (now - flashAt < 8f) {
            // f falls from 1 to 0 over 8 ticks while the ring grows from RADIUS + 4 to RADIUS +
            // 20; three ticks in, f = 0.625 and the radius is RADIUS + 10.
            float f = 1f - (now - flashAt) / 8f;
            int fr = RADIUS + 4 + (int) ((1f - f) * 16f);
            for (int d = 0; d < 360; d += 4) {
                float rad = d * 0.017453292f;
                dot(g, cx + Mth.m_14089_(rad) * fr, cy + Mth.m_14031_(rad) * fr, 3,
                        alpha(flashOk ? 0x60E0FF : 0xFF4040, f));
            }
        }

        g.m_280653_(this.f_96547_, this.f_96539_, cx, cy - RADIUS - 40, 0xFFE8B040);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.ralsania.smith.gem_hits", hits, targets),
                cx, cy - RADIUS - 28, 0xFFFFFFFF);

        int barW = 120;
        // Remaining share of the 300 ticks: at now = 210 it is 0.3, the point where the bar is
        // drawn red.
        float frac = Mth.m_14036_(1f - now / DURATION, 0f, 1f);
        // With the hammer there is no limit, so the bar is left out.
        if (!herfestus()) {
            g.m_280509_(cx - barW / 2 - 1, cy + RADIUS + 18, cx + barW / 2 + 1, cy + RADIUS + 24, 0xC0101010);
            g.m_280509_(cx - barW / 2, cy + RADIUS + 19, cx - barW / 2 + (int) (barW * frac), cy + RADIUS + 23,
                    frac > 0.3f ? 0xFF60E0FF : 0xFFFF5050);
        }
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.ralsania.smith.gem_help"),
                cx, cy + RADIUS + 28, 0xFFB0B0B0);
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.ralsania.smith.esc"), 6, h - 12, 0xFF909090);

        // Once a result is set it is drawn 1.6 times larger, centred 40 pixels above mid-screen;
        // translating before scaling keeps that centre point fixed.
        if (!result.isEmpty()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, h / 2f - 40, 0);
            g.m_280168_().m_85841_(1.6f, 1.6f, 1f);
            g.m_280137_(this.f_96547_, result, 0, 0, resultColor);
            g.m_280168_().m_85849_();
        }
    }
}
