/*
 * Runs a client-side smithing minigame in which on-beat key presses fill a progress bar and timed
 * cursor tests either gate that progress or set it back. The tick handler advances the tick
 * counter now, which drives beat windows, test deadlines and the fades of messages and flashes.
 * Mouse and key handlers funnel into press, which changes progress and sends HIT, PASS, FAIL or
 * FINISH actions. Rendering reads the same fields. Once finished, the screen closes itself about
 * 60 ticks later; closing restores the saved camera and sends CANCEL unless the game finished or
 * the server ended it.
 */
package com.ralsania.client;

import com.ralsania.apocalypse.ApocalypseSmithing;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * A rhythm-timed smithing minigame drawn flat over the world, with the camera
 * switched to third person while it is open.
 *
 * <p>Modes:
 * <ul>
 *   <li>0 - grinding: single-key timing (Space / LMB); five timing tests must
 *       be passed, and a failed test cracks the work back to zero.</li>
 *   <li>other modes - forging: two-key rhythm alternating A / D; a failed
 *       timing test costs some progress.</li>
 * </ul>
 *
 * <p>Every hit, test result, completion and abort is reported to the server.
 */
public class SmithingScreen extends Screen {

    /**
     * ARGB colors for messages, flashes and borders; render also checks msgColor against opaque
     * white to spot the test prompt.
     */
    private static final int GOLD = 0xFFE8B040;
    private static final int RED = 0xFFC81E28;
    private static final int GREEN = 0xFF40D060;

    /** Minigame mode; 0 is grinding. */
    protected final int mode;
    /** Anchor point above the worked block. */
    final Vec3 target;
    private final RandomSource rnd = RandomSource.m_216327_();

    /** Beat period in ticks. */
    private final int beat;
    /** Progress gained per good swing. */
    private final float gain;
    /**
     * Ticks since the screen opened; every stored time below uses this unit, and input and drawing
     * add the partial tick for sub-tick precision.
     */
    private int now;
    /**
     * nextBeat is the tick the current beat lands on, accepted within plus or minus 3 ticks;
     * beatUsed allows one scoring hit per beat, and the parity of beatIndex picks A or D.
     */
    private int nextBeat;
    private boolean beatUsed;
    private int beatIndex;
    private float progress;
    /** Timing tests passed; reset when grinding cracks. */
    private int passes;

    // ---- Timing test state ----
    private int testStart = -1;
    /**
     * Center and width of the target zone, as fractions of the bar length.
     */
    private float zone;
    private float zoneW;
    private int nextTest;

    /**
     * The times start at -100 so the 30, 6 and 10 tick fades are already over when the screen
     * opens.
     */
    private String msg = "";
    private int msgColor = GOLD;
    private int msgTime = -100;
    private int flash = -100;
    private int flashColor = GREEN;

    /**
     * done is set by checkDone; ended is set when the server or the post-finish timeout closes the
     * screen; either one suppresses CANCEL on close.
     */
    protected boolean done;
    protected boolean ended;
    protected int doneAt;
    private CameraType prevCamera;
    private boolean prevHide;
    private boolean leftHand;
    /**
     * These fields freeze the last test's outcome and cursor so the result panel can stay on
     * screen after testStart is cleared.
     */
    private int testEnd = -100;
    private boolean testOk;
    private float testCursor;

    public SmithingScreen(int mode, BlockPos pos) {
        super(Component.m_237115_(mode == ApocalypseSmithing.GRIND ? "gui.ralsania.smith.grind"
                : mode == ApocalypseSmithing.GEM ? "gui.ralsania.smith.gem"
                : "gui.ralsania.smith.forge"));
        this.mode = mode;
        // The anchor is offset upward by 0.4 blocks for FORGE and 0.15 otherwise.
        this.target = Vec3.m_82512_(pos).m_82520_(0, mode == ApocalypseSmithing.FORGE ? 0.4 : 0.15, 0);
        // Grinding uses a 30-tick beat and gains 1/34 per hit, so 34 clean hits fill the bar;
        // other modes use a 12-tick beat and 1/40. Passed tests add 0.04 on top.
        this.beat = mode == ApocalypseSmithing.GRIND ? 30 : 12;
        this.gain = mode == ApocalypseSmithing.GRIND ? 1f / 34f : 1f / 40f;
        // The first beat lands at tick 30 and the first test starts somewhere from tick 70 to 109.
        this.nextBeat = 30;
        this.nextTest = 70 + rnd.m_188503_(40);
    }

    private boolean grind() {
        return mode == ApocalypseSmithing.GRIND;
    }

    @Override
    protected void m_7856_() {
        // This can run more than once, so the original camera is captured only the first time;
        // otherwise the forced third-person view would be saved as the one to restore.
        if (prevCamera == null) {
            Minecraft mc = Minecraft.m_91087_();
            prevCamera = mc.f_91066_.m_92176_();
            prevHide = mc.f_91066_.f_92062_;
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            mc.f_91066_.f_92062_ = true;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Left empty, so nothing is painted behind the overlay and the world stays visible.
     */
    @Override
    public void m_280273_(GuiGraphics gg) {
    }

    /** Server-confirmed session end. */
    public void serverEnded() {
        // ended is set before closing so the close path does not also send CANCEL.
        ended = true;
        m_7379_();
    }

    @Override
    public void m_7861_() {
        Minecraft mc = Minecraft.m_91087_();
        if (prevCamera != null) {
            mc.f_91066_.m_92157_(prevCamera);
            mc.f_91066_.f_92062_ = prevHide;
        }
        // CANCEL goes out only when the player leaves before finishing and without a server end.
        if (!ended && !done) {
            send(ApocalypseSmithing.CANCEL);
        }
    }

    protected static void send(int action) {
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SmithAction(action));
    }

    private void say(String key, int color) {
        // The text is resolved once, when the message is posted.
        msg = Component.m_237115_(key).getString();
        msgColor = color;
        msgTime = now;
    }

    private boolean testing() {
        return testStart >= 0;
    }

    private int testLen() {
        return grind() ? 36 : 22;
    }

    /** Position of the test cursor along the bar, in [0, 1]. */
    private float cursor(float partial) {
        // For example, in grinding (length 36), 18 ticks into a test with partial 0 gives 0.5;
        // values past the end clamp to 1.
        return Mth.m_14036_((now - testStart + partial) / testLen(), 0f, 1f);
    }

    @Override
    public void m_86600_() {
        now++;
        if (done) {
            // After finishing, the screen closes on the 61st tick so the completion message can be
            // seen.
            if (now - doneAt > 60) {
                ended = true;
                m_7379_();
            }
            return;
        }
        // While a test runs, beats stop advancing; the test fails by timeout one tick after the
        // cursor reaches the end of the bar.
        if (testing()) {
            if (now - testStart > testLen()) {
                failTest();
            }
            return;
        }
        if (now >= nextTest) {
            testStart = now;
            zoneW = grind() ? 0.13f : 0.15f;
            // The zone center falls in [0.25, 0.80), so even the widest zone ends before the bar
            // does.
            zone = 0.25f + rnd.m_188501_() * 0.55f;
            // Opaque white marks the test prompt; render hides it while the panel shows its own
            // title.
            say("gui.ralsania.smith.test", 0xFFFFFFFF);
            return;
        }
        // Once the 3-tick window after a beat closes, the next beat is queued one period later and
        // the expected forge key flips.
        if (now > nextBeat + 3) {
            nextBeat += beat;
            beatUsed = false;
            beatIndex++;
        }
    }

    private void schedule() {
        // A grinder with a full bar but fewer than 5 passes gets the next test after only 30
        // ticks. Otherwise the gap is 110 (grind) or 90 ticks plus 0 to 59. The next beat sits 14
        // ticks out to give a lead-in.
        boolean need = grind() && progress >= 1.0f && passes < 5;
        nextTest = now + (need ? 30 : (grind() ? 110 : 90) + rnd.m_188503_(60));
        nextBeat = now + 14;
        beatUsed = false;
    }

    private void endTest(boolean ok, float partial) {
        // The cursor is captured before testStart is cleared, because cursor() measures from
        // testStart.
        testCursor = cursor(partial);
        testEnd = now;
        testOk = ok;
        testStart = -1;
    }

    private void failTest() {
        if (testing()) {
            endTest(false, 0f);
        }
        send(ApocalypseSmithing.FAIL);
        flash = now;
        flashColor = RED;
        // In grinding, a crack wipes both progress and passes. In forging, 0.12 is lost, floored
        // at zero; for example, 0.05 drops to 0.
        if (grind()) {
            progress = 0f;
            passes = 0;
            say("gui.ralsania.smith.cracked", RED);
        } else {
            progress = Math.max(0f, progress - 0.12f);
            say("gui.ralsania.smith.slip", RED);
        }
        schedule();
    }

    private void swing() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Each swing alternates arms, starting with the main hand.
            mc.f_91074_.m_6674_(leftHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        }
        leftHand = !leftHand;
        SmithingClient.lastHit = ClientClock.now();
    }

    private void press(int key, float partial) {
        if (done) {
            return;
        }
        // During a test only key 0 (Space or left click) counts; A and D are ignored.
        if (testing()) {
            if (key != 0) {
                return;
            }
            float c = cursor(partial);
            // A pass needs the cursor within half the zone width of its center; for example, with
            // zone 0.5 and width 0.15, a cursor at 0.56 is 0.06 off, within 0.075, so it passes.
            if (Math.abs(c - zone) <= zoneW / 2f) {
                endTest(true, partial);
                passes++;
                progress = Math.min(1f, progress + 0.04f);
                send(ApocalypseSmithing.PASS);
                swing();
                flash = now;
                flashColor = GOLD;
                say("gui.ralsania.smith.perfect", GOLD);
                schedule();
                checkDone();
            } else {
                failTest();
            }
            return;
        }
        // Grinding accepts only key 0. Forging wants key 1 on even beats and key 2 on odd beats;
        // Space is ignored silently, while the wrong letter shows a message.
        boolean rightKey = grind() ? key == 0 : (key == (beatIndex % 2 == 0 ? 1 : 2));
        if (!rightKey) {
            if (!grind() && key != 0) {
                say("gui.ralsania.smith.wrong_key", RED);
            }
            return;
        }
        // For example, with nextBeat 42, a press at now 40 with partial 0.5 is 1.5 off and scores;
        // a second press on the same beat gets the off-beat message.
        float off = Math.abs(now + partial - nextBeat);
        if (off <= 3f && !beatUsed) {
            beatUsed = true;
            progress = Math.min(1f, progress + gain);
            send(ApocalypseSmithing.HIT);
            swing();
            flash = now;
            flashColor = GREEN;
            checkDone();
        } else {
            say("gui.ralsania.smith.off_beat", 0xFFB0B0B0);
        }
    }

    private void checkDone() {
        // Forging finishes on a full bar. Grinding also needs five passed tests, so a full bar
        // alone keeps fast tests coming.
        if (progress >= 1f && (!grind() || passes >= 5)) {
            done = true;
            doneAt = now;
            send(ApocalypseSmithing.FINISH);
            say(grind() ? "gui.ralsania.smith.grind_done" : "gui.ralsania.smith.forge_done", GOLD);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // A left click acts like Space and uses the current frame's partial tick for timing.
            press(0, Minecraft.m_91087_().m_91296_());
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int mods) {
        Minecraft mc = Minecraft.m_91087_();
        float partial = mc.m_91296_();
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            press(0, partial);
            return true;
        }
        // Forging maps the key mapping f_92086_ or a literal A to key 1, and f_92088_ or D to key
        // 2.
        if (!grind() && (mc.f_91066_.f_92086_.m_90832_(keyCode, scanCode) || keyCode == GLFW.GLFW_KEY_A)) {
            press(1, partial);
            return true;
        }
        if (!grind() && (mc.f_91066_.f_92088_.m_90832_(keyCode, scanCode) || keyCode == GLFW.GLFW_KEY_D)) {
            press(2, partial);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, mods);
    }

    /**
     * Draws a hollow square of half-size half and thickness t from four filled strips.
     */
    private static void frame(GuiGraphics gg, int cx, int cy, int half, int t, int color) {
        gg.m_280509_(cx - half, cy - half, cx + half, cy - half + t, color);
        gg.m_280509_(cx - half, cy + half - t, cx + half, cy + half, color);
        gg.m_280509_(cx - half, cy - half, cx - half + t, cy + half, color);
        gg.m_280509_(cx + half - t, cy - half, cx + half, cy + half, color);
    }

    /** Replace the alpha of an ARGB color. */
    private static int alpha(int color, float a) {
        // a is clamped to [0, 1] and scaled into the top byte; for example, 0.5 becomes 127
        // (0x7F).
        return ((int) (Mth.m_14036_(a, 0f, 1f) * 255f) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws the timing test in a framed panel: pulsing title on top, the bar
     * with its target zone and moving cursor, and after the test a fading
     * result tint.
     */
    private void reactionBar(GuiGraphics gg, int cx, int cy, int w, float t, float partial, boolean result) {
        int bw = Math.min(260, w - 60);
        int bh = 14;
        int x0 = cx - bw / 2;
        int y0 = cy;
        // The result panel fades linearly over 10 ticks after testEnd; for example, 5 ticks later
        // it is at half opacity.
        float fade = result ? Math.max(0f, 1f - (t - testEnd) / 10f) : 1f;
        int border = result ? (testOk ? GREEN : RED) : GOLD;
        int px0 = x0 - 10;
        int px1 = x0 + bw + 10;
        int py0 = y0 - 24;
        int py1 = y0 + bh + 20;
        gg.m_280509_(px0, py0, px1, py1, alpha(0x0C0808, 0.82f * fade));
        int bc = alpha(border, fade);
        gg.m_280509_(px0, py0, px1, py0 + 1, bc);
        gg.m_280509_(px0, py1 - 1, px1, py1, bc);
        gg.m_280509_(px0, py0, px0 + 1, py1, bc);
        gg.m_280509_(px1 - 1, py0, px1, py1, bc);
        // The title scale wobbles between 0.94 and 1.06.
        float pulse = 1f + 0.06f * Mth.m_14031_(t * 0.6f);
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(cx, y0 - 17, 0.0F);
        gg.m_280168_().m_85841_(pulse, pulse, 1f);
        String title = result
                ? Component.m_237115_(testOk ? "gui.ralsania.smith.perfect" : "gui.ralsania.smith.missed").getString()
                : Component.m_237115_("gui.ralsania.smith.test").getString();
        gg.m_280137_(f_96547_, title, 0, 0, alpha(result ? border : 0xFFFFFF, fade));
        gg.m_280168_().m_85849_();
        gg.m_280509_(x0 - 1, y0 - 1, x0 + bw + 1, y0 + bh + 1, alpha(0x000000, fade));
        gg.m_280024_(x0, y0, x0 + bw, y0 + bh, alpha(0x4A2A20, fade), alpha(0x1A1010, fade));
        // Nine tick marks split the bar into tenths.
        for (int i = 1; i < 10; i++) {
            int mx = x0 + bw * i / 10;
            gg.m_280509_(mx, y0 + bh - 3, mx + 1, y0 + bh, alpha(0x806050, fade));
        }
        // The zone edges are truncated to whole pixels, so the drawn zone can be a pixel narrower
        // than the hit test.
        int z0 = x0 + (int) (bw * (zone - zoneW / 2f));
        int z1 = x0 + (int) (bw * (zone + zoneW / 2f));
        float zp = 0.8f + 0.2f * Mth.m_14031_(t * 0.9f);
        gg.m_280024_(z0, y0, z1, y0 + bh, alpha(0x60E070, fade * zp), alpha(0x208030, fade * zp));
        int zm = (z1 - z0) / 4;
        gg.m_280509_(z0 + zm, y0 + 2, z1 - zm, y0 + bh - 2, alpha(0xC0FFC8, fade * 0.8f));
        gg.m_280509_(z0, y0, z0 + 1, y0 + bh, alpha(0xFFFFFF, fade));
        gg.m_280509_(z1 - 1, y0, z1, y0 + bh, alpha(0xFFFFFF, fade));
        float c = result ? testCursor : cursor(partial);
        int cur = x0 + (int) (bw * c);
        if (!result) {
            // Five ghost marks trail the cursor at 0.012 steps, with alpha dropping from 0.29 to
            // 0.05.
            for (int k = 1; k <= 5; k++) {
                float ck = Math.max(0f, c - k * 0.012f);
                int tx = x0 + (int) (bw * ck);
                gg.m_280509_(tx - 1, y0 + 1, tx + 1, y0 + bh - 1, alpha(0xFFFFFF, 0.35f - k * 0.06f));
            }
        }
        int cc = result ? border : 0xFFFFFF;
        gg.m_280509_(cur - 1, y0 - 3, cur + 2, y0 + bh + 3, alpha(cc, fade));
        // Three shrinking rows form arrowheads above and below the cursor line.
        for (int k = 0; k < 3; k++) {
            gg.m_280509_(cur - 3 + k, y0 - 6 + k, cur + 4 - k, y0 - 5 + k, alpha(cc, fade));
            gg.m_280509_(cur - 3 + k, y0 + bh + 5 - k, cur + 4 - k, y0 + bh + 6 - k, alpha(cc, fade));
        }
        if (result) {
            gg.m_280509_(x0, y0, x0 + bw, y0 + bh, alpha(border, 0.35f * fade));
        } else {
            gg.m_280653_(f_96547_, Component.m_237115_("gui.ralsania.smith.test_hint"),
                    cx, y0 + bh + 8, 0xFFB0B0B0);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        int w = f_96543_;
        int h = f_96544_;
        int cx = w / 2;
        float t = now + partial;

        // Progress, bottom.
        int barW = Math.min(280, w - 40);
        int barY = h - 34;
        gg.m_280653_(f_96547_, f_96539_, cx, barY - 14, GOLD);
        gg.m_280509_(cx - barW / 2 - 2, barY - 2, cx + barW / 2 + 2, barY + 10, 0xC0101010);
        // The fill width is progress times barW, with a lighter 2-pixel highlight along the top.
        gg.m_280509_(cx - barW / 2, barY, cx - barW / 2 + (int) (barW * progress), barY + 8, 0xFFC81E28);
        gg.m_280509_(cx - barW / 2, barY, cx - barW / 2 + (int) (barW * progress), barY + 2, 0xFFFF6A50);
        // Grinding shows the count of passed tests instead of a percentage.
        String info = grind()
                ? Component.m_237110_("gui.ralsania.smith.tests", passes).getString()
                : (Math.round(progress * 100) + "%");
        gg.m_280137_(f_96547_, info, cx, barY + 13, 0xFFDDDDDD);
        gg.m_280430_(f_96547_, Component.m_237115_("gui.ralsania.smith.esc"), 6, h - 12, 0xFF909090);

        // Timing test, else the beat ring or key boxes.
        int ry = h - 80;
        // The frozen result stays visible for 10 ticks, but a newly started test takes over the
        // panel right away.
        boolean showResult = t - testEnd < 10;
        if (testing() || showResult) {
            reactionBar(gg, cx, h / 2 + 24, w, t, partial, showResult && !testing());
        } else if (!done) {
            // phase rises to 1 as the beat arrives; for example, with a 12-tick beat, 6 ticks
            // early gives 0.5. The outer ring then shrinks onto the fixed frame exactly on the
            // beat.
            float phase = 1f - Mth.m_14036_((nextBeat - t) / beat, 0f, 1f);
            int target = 12;
            if (grind()) {
                frame(gg, cx, ry, target, 2, GOLD);
                frame(gg, cx, ry, target + (int) ((1f - phase) * 30f), 2, alpha(0xFFFFFF, 0.3f + phase * 0.7f));
            } else {
                boolean aTurn = beatIndex % 2 == 0;
                for (int k = 0; k < 2; k++) {
                    int kx = cx + (k == 0 ? -30 : 30);
                    // The highlighted box is the key that press currently expects.
                    boolean turn = (k == 0) == aTurn;
                    gg.m_280509_(kx - 11, ry - 11, kx + 11, ry + 11, turn ? 0xE0302020 : 0x90202020);
                    frame(gg, kx, ry, 11, 2, turn ? GOLD : 0xFF606060);
                    gg.m_280137_(f_96547_, k == 0 ? "A" : "D", kx, ry - 4, turn ? 0xFFFFFFFF : 0xFF808080);
                    if (turn) {
                        frame(gg, kx, ry, 11 + (int) ((1f - phase) * 22f), 2, alpha(0xFFFFFF, 0.3f + phase * 0.7f));
                    }
                }
            }
        }

        // Hit/miss flash, centered.
        if (t - flash < 6) {
            // The flash frame grows by 14 pixels and fades out over 6 ticks.
            float a = 1f - (t - flash) / 6f;
            frame(gg, cx, ry, 20 + (int) ((1f - a) * 14f), 3, alpha(flashColor, a));
        }
        // Reaction line.
        if (t - msgTime < 30 && !msg.isEmpty() && (!testing() || msgColor != 0xFFFFFFFF)) {
            float a = Math.min(1f, (30 - (t - msgTime)) / 10f);
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_252880_(cx, h / 2f - 40f, 0.0F);
            gg.m_280168_().m_85841_(1.6f, 1.6f, 1f);
            gg.m_280137_(f_96547_, msg, 0, 0, alpha(msgColor, a));
            gg.m_280168_().m_85849_();
        }
        if (grind()) {
            gg.m_280653_(f_96547_, Component.m_237115_("gui.ralsania.smith.grind_help"), cx, ry + 20, 0xFFB0B0B0);
        } else {
            gg.m_280653_(f_96547_, Component.m_237115_("gui.ralsania.smith.forge_help"), cx, ry + 20, 0xFFB0B0B0);
        }
    }
}
