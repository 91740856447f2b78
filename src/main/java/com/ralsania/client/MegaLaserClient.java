/*
 * Drives a timed client-side effect from state that onMegaLaser sets: a start tick read from
 * ClientClock, a duration, a position, a packed color and a decaying flash level. intensity
 * combines a fade-in and fade-out envelope with falloff by the player's distance. The fog, sky-box
 * and GUI handlers scale their output by that value, while the tick handler decays flash and
 * randomly raises it again. The light column uses its own envelope without distance falloff. All
 * handlers read the same static fields, so a new onMegaLaser call replaces a running effect rather
 * than adding a second one.
 */
package com.ralsania.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side presentation of the Mega-Laser: fog and sky tint, lightning flashes, a light
 * column at the impact point and a full-screen overlay.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class MegaLaserClient {

    private MegaLaserClient() {
    }

    /**
     * Impact point: the column is centred on it, and intensity measures the player's distance to
     * it.
     */
    private static Vec3 at = Vec3.f_82478_;

    /**
     * ClientClock.now() value at which the current effect began; elapsed time in every handler is
     * now() minus this, plus the partial tick where one is given.
     */
    private static long start = -1000;

    /**
     * Effect length in ticks; onMegaLaser keeps it at 1 or more because onMegaTick divides by
     * duration * 0.6.
     */
    private static int duration = 1;
    /**
     * Flash level: set to 1 by a new effect, multiplied by 0.62 every client tick, and raised to
     * between 0.55 and 1.0 by a random strike, so it feeds short spikes into fog, sky, column and
     * overlay.
     */
    private static float flash;

    /**
     * Packed 0xRRGGBB color; the handlers split it with shifts and 0xFF masks into channels from 0
     * to 1.
     */
    private static int rgb = 16718352;

    /** Full radius of the light column. */
    private static final float RADIUS = 12f;

    /**
     * Starts (or restarts) the effect at the given position with the given duration and color.
     */
    public static void onMegaLaser(double x, double y, double z, int ticks, int color) {
        Minecraft mc = Minecraft.m_91087_();
        // With f_91073_ null the call is dropped and the previous state is kept.
        if (mc.f_91073_ == null) return;
        rgb = color;
        at = new Vec3(x, y, z);
        start = ClientClock.now();
        duration = Math.max(1, ticks);
        flash = 1f;
    }

    /**
     * Presence between 0 and 1: fades in over the first ticks, out over the last ones, and
     * falls off with the player's distance from the impact point.
     */
    private static float intensity(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return 0f;
        // Elapsed ticks including the partial tick; any value outside 0..duration means no effect.
        float t = ClientClock.now() - start + partial;
        if (t < 0 || t > duration) return 0f;
        // The effect fades in over 6 ticks and out over the last 20. With duration 100, t = 3
        // gives 0.5 * 1 = 0.5, and t = 90 gives 1 * 0.5 = 0.5. When duration is under 20, the
        // fade-out factor never reaches 1.
        float fade = Math.min(1f, t / 6f) * Math.min(1f, (duration - t) / 20f);
        double d = mc.f_91074_.m_20182_().m_82554_(at);
        // The term 1 - (d - 60) / 140 is 1 at 60 blocks and 0 at 200, and is bounded to 0..1 here;
        // at 130 blocks it is 0.5.
        float falloff = (float) Mth.m_14008_(1.0 - (d - 60.0) / 140.0, 0.0, 1.0);
        return fade * falloff;
    }

    @SubscribeEvent
    public static void onMegaTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs only in the END phase and not while m_91104_() is true, so flash and strikes
        // advance once per game tick.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
        // Decays before the intensity check, so flash keeps fading after the effect ends or when
        // the player is out of range; starting from 1 it is about 0.24 after three ticks.
        flash *= 0.62f;
        float k = intensity(0f);
        if (k <= 0f) return;
        float t = ClientClock.now() - start;
        // Strike chance starts at 0.47 and falls linearly to 0.12 at 60% of the duration; with
        // duration 100 and t = 30 it is 0.12 + 0.35 * 0.5 = 0.295.
        float chance = 0.12f + 0.35f * Math.max(0f, 1f - t / (duration * 0.6f));
        if (mc.f_91073_.f_46441_.m_188501_() < chance) {
            // Math.max keeps a stronger flash that is still decaying from an earlier strike.
            flash = Math.max(flash, 0.55f + 0.45f * mc.f_91073_.f_46441_.m_188501_());
            mc.f_91073_.m_6580_(2);
        }
    }

    /** Darkens the fog and blends it toward the laser color, brighter during flashes */
    @SubscribeEvent
    public static void onMegaFogColor(ViewportEvent.ComputeFogColor event) {
        float k = intensity((float) event.getPartialTick());
        if (k <= 0f) return;
        // Darkens the current fog by up to 70%, leaving a factor of 0.3 at k = 1.
        float dark = 1f - 0.7f * k;
        float f = flash * k;
        float cr = ((rgb >> 16) & 0xFF) / 255f;
        float cg = ((rgb >> 8) & 0xFF) / 255f;
        float cb = (rgb & 0xFF) / 255f;
        // Each channel passes three values to m_14179_: k * 0.7, the darkened fog value, and the
        // laser channel scaled between 0.42 and 0.92 by the flash. Red, green and blue use the
        // same weights.
        event.setRed(Mth.m_14179_(k * 0.7f, event.getRed() * dark, cr * (0.42f + 0.5f * f)));
        event.setGreen(Mth.m_14179_(k * 0.7f, event.getGreen() * dark, cg * (0.42f + 0.5f * f)));
        event.setBlue(Mth.m_14179_(k * 0.7f, event.getBlue() * dark, cb * (0.42f + 0.5f * f)));
    }

    /** A translucent colored box around the camera that tints the sky */
    @SubscribeEvent
    public static void onMegaSky(RenderLevelStageEvent event) {
        // The event fires for every stage, so drawing is limited to AFTER_SKY.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        float k = intensity(event.getPartialTick());
        if (k <= 0f) return;
        float glow = flash * k;
        float lum = 0.32f + 0.6f * glow;
        float r = Mth.m_14036_(((rgb >> 16) & 0xFF) / 255f * lum + 0.02f, 0f, 1f);
        float g = Mth.m_14036_(((rgb >> 8) & 0xFF) / 255f * lum + 0.02f, 0f, 1f);
        float b = Mth.m_14036_((rgb & 0xFF) / 255f * lum + 0.02f, 0f, 1f);
        // At k = 1 with no flash, alpha is 0.82 and the walls get 0.697; the 0.97 cap keeps the
        // box from becoming fully opaque.
        float alpha = Mth.m_14036_(0.82f * k + 0.15f * glow, 0f, 0.97f);
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With the depth test and depth writes off, the box, 80 units from the camera on each
        // side, neither blocks nor is clipped by later geometry. Culling is off so its faces show
        // from inside.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float size = 80f;
        // Ceiling and floor each use a single alpha. The four walls pass side for their lower edge
        // and top for their upper edge, which quad turns into a vertical gradient.
        float top = alpha;
        float side = alpha * 0.85f;
        quad(buf, matrix, -size, size, -size, size, size, -size, size, size, size, -size, size, size, r * 0.8f, g, b, top, top); // ceiling at full alpha
        quad(buf, matrix, -size, -size, -size, -size, -size, size, size, -size, size, size, -size, -size, r, g, b, side, side);
        quad(buf, matrix, -size, -size, -size, size, -size, -size, size, size, -size, -size, size, -size, r, g, b, side, top);
        quad(buf, matrix, -size, -size, size, -size, size, size, size, size, size, size, -size, size, r, g, b, side, top);
        quad(buf, matrix, -size, -size, -size, -size, size, -size, -size, size, size, -size, -size, size, r, g, b, side, top);
        quad(buf, matrix, size, -size, -size, size, -size, size, size, size, size, size, size, -size, r, g, b, side, top);
        Tesselator.m_85913_().m_85914_();

        // Leaves cull and depth enabled and blend disabled afterwards, whatever they were before
        // the handler ran.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Emits one quad's four vertices with a shared color. Each vertex above y = 0 gets alphaHigh
     * and every other vertex gets alphaLow, so a quad lying wholly above or below the camera
     * height has a flat alpha.
     */
    private static void quad(BufferBuilder buf, Matrix4f matrix, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float r, float g, float b,
                             float alphaLow, float alphaHigh) {
        buf.m_252986_(matrix, x0, y0, z0).m_85950_(r, g, b, y0 > 0f ? alphaHigh : alphaLow).m_5752_();
        buf.m_252986_(matrix, x1, y1, z1).m_85950_(r, g, b, y1 > 0f ? alphaHigh : alphaLow).m_5752_();
        buf.m_252986_(matrix, x2, y2, z2).m_85950_(r, g, b, y2 > 0f ? alphaHigh : alphaLow).m_5752_();
        buf.m_252986_(matrix, x3, y3, z3).m_85950_(r, g, b, y3 > 0f ? alphaHigh : alphaLow).m_5752_();
    }

    /**
     * The strike itself: a wide, flickering column of light spanning the world height at the
     * impact point (additive, depth-tested, so it is hidden by terrain).
     */
    @SubscribeEvent
    public static void onMegaColumn(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Uses its own envelope instead of intensity, so distance does not dim the column.
        float t = ClientClock.now() - start + event.getPartialTick();
        if (t < 0 || t > duration) return;
        // Ramps in over 8 ticks and out over the last 10; with duration 40 and t = 35 the factor
        // is 0.5.
        float in = Math.min(1f, t / 8f);
        float out = t > duration - 10 ? Math.max(0f, (duration - t) / 10f) : 1f;
        float intensity = in * out;
        // The radius follows the envelope, is scaled by 1 + 0.06 * m_14031_(t * 0.9), and is held
        // at 0.6 or more, so the column stays drawn until the window closes.
        float r = Math.max(0.6f, RADIUS * intensity * (1f + 0.06f * Mth.m_14031_(t * 0.9f)));

        Vec3 cam = event.getCamera().m_90583_();
        // Coordinates are taken relative to the camera position before the pose matrix is applied.
        // The column runs from m_141937_() up to 32 above m_151558_().
        float x = (float) (at.f_82479_ - cam.f_82479_);
        float z = (float) (at.f_82481_ - cam.f_82481_);
        float y0 = (float) (mc.f_91073_.m_141937_() - cam.f_82480_);
        float y1 = (float) (mc.f_91073_.m_151558_() + 32 - cam.f_82480_);

        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds the column's light onto the scene. Depth testing is on but depth
        // writes are off, so terrain hides the column while the column writes no depth of its own.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float cr = ((rgb >> 16) & 0xFF) / 255f;
        float cg = ((rgb >> 8) & 0xFF) / 255f;
        float cb = (rgb & 0xFF) / 255f;
        // pulse rises with flash and feeds only the outer two shells; the core keeps a fixed alpha
        // of 0.9.
        float pulse = 0.85f + 0.15f * Mth.m_14031_(t * 1.3f) + 0.3f * flash;
        // Three shells are drawn at full, 0.7 and 0.32 radius; the inner two pass each channel
        // with 1 through m_14179_ at weights 0.3 and 0.85.
        cylinder(buf, matrix, x, z, y0, y1, r, cr, cg, cb, 0.35f * pulse);
        cylinder(buf, matrix, x, z, y0, y1, r * 0.7f, Mth.m_14179_(0.3f, cr, 1f), Mth.m_14179_(0.3f, cg, 1f), Mth.m_14179_(0.3f, cb, 1f), 0.45f * pulse);
        cylinder(buf, matrix, x, z, y0, y1, r * 0.32f, Mth.m_14179_(0.85f, cr, 1f), Mth.m_14179_(0.85f, cg, 1f), Mth.m_14179_(0.85f, cb, 1f), 0.9f);
        Tesselator.m_85913_().m_85914_();

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        // The blend function is reset before blend is disabled, so later draws do not inherit
        // additive blending.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws the side of an open 24-segment cylinder, split in height into bands of at most 32
     * units with the last band cut at y1; each segment of each band is one quad. A span of 416
     * gives 13 bands, or 312 quads per shell. Nothing is drawn when y1 <= y0.
     */
    private static void cylinder(BufferBuilder buf, Matrix4f matrix, float x, float z,
                                 float y0, float y1, float r, float cr, float cg, float cb, float a) {
        int segments = 24;
        for (float ya = y0; ya < y1; ya += 32f) {
            float yb = Math.min(y1, ya + 32f);
            for (int i = 0; i < segments; i++) {
                float angle0 = i * 6.2831855f / segments;
                float angle1 = (i + 1) * 6.2831855f / segments;
                float x0 = x + Mth.m_14089_(angle0) * r;
                float z0 = z + Mth.m_14031_(angle0) * r;
                float x1 = x + Mth.m_14089_(angle1) * r;
                float z1 = z + Mth.m_14031_(angle1) * r;
                // Bottom edge forward, then top edge back, so the four vertices run around the
                // quad's outline.
                buf.m_252986_(matrix, x0, ya, z0).m_85950_(cr, cg, cb, a).m_5752_();
                buf.m_252986_(matrix, x1, ya, z1).m_85950_(cr, cg, cb, a).m_5752_();
                buf.m_252986_(matrix, x1, yb, z1).m_85950_(cr, cg, cb, a).m_5752_();
                buf.m_252986_(matrix, x0, yb, z0).m_85950_(cr, cg, cb, a).m_5752_();
            }
        }
    }

    /**
     * The GUI takeover: a dark wash over the whole screen plus a pulsing, flash-driven tint in
     * the laser color.
     */
    @SubscribeEvent
    public static void onMegaOverlay(RenderGuiEvent.Pre event) {
        float partial = event.getPartialTick();
        float k = intensity(partial);
        if (k <= 0f) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        float t = ClientClock.now() - start + partial;
        // dark wash
        g.m_280509_(0, 0, width, height, ((int) (70f * k) << 24) | 0x100000);
        float pulse = 0.5f + 0.5f * Mth.m_14031_(t * 0.9f);
        // Flash dominates the tint alpha. At k = 1 with flash 0 and pulse 0.5 it is 17; with flash
        // and pulse both at 1 it is 185. The cap is 200, and at 0 the tint is skipped.
        int alpha = (int) Mth.m_14036_(150f * k * flash + 35f * k * pulse, 0f, 200f);
        // tint in the laser color
        if (alpha > 0) g.m_280509_(0, 0, width, height, (alpha << 24) | (rgb & 0xFFFFFF));
    }
}
