/*
 * Draws a camera-facing black hole built from coloured quads: an outer glow or star corona, three
 * spiral arms, then either a black disc with a thin rim or a spinning block, and finally two
 * tilted accretion rings. renderRed and renderSolar set the static red and solar flags around one
 * call to the six-argument render and clear them in finally, so the flags only hold during that
 * call. render reads the flags to pick colours, while the core argument alone decides between the
 * black disc and the block.
 */
package com.ralsania.client;

import com.ralsania.item.FloatingBlock;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Shared procedural "black hole" effect: a black disc of radius
 * {@code r} (or a spinning core block) with a glowing rim, swirling arms and
 * a tilted accretion disc, drawn facing the camera.
 */
public final class BlackHoleFx {

    private BlackHoleFx() {
    }

    /**
     * Texture for the opaque disc; each solid vertex samples its centre at UV 0.5, 0.5 and is
     * coloured black.
     */
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * Segments per full circle for every ring and for the disc, so each segment spans 2π/40, which
     * is 9 degrees.
     */
    private static final int SEG = 40;
    /**
     * Palette flags read by render; only renderRed and renderSolar set them, and only for the
     * length of one call.
     */
    private static boolean red;      // crimson palette
    private static boolean solar;    // glowing star palette with a core block

    /** Renders the effect centred at the caller's current pose origin.
     *  {@code power} intensifies the swirl/flare; {@code ageTicks} drives rotation.
     *  Emits vertices only — flushed by caller. */
    public static void render(PoseStack ps, MultiBufferSource buffers, float r, float ageTicks, float power) {
        // Passes a null core, so the black disc and its razor rim are drawn instead of a block.
        render(ps, buffers, r, ageTicks, power, null);
    }

    /** Crimson variant. */
    public static void renderRed(PoseStack ps, MultiBufferSource buffers, float r, float ageTicks, float power) {
        // Set before the call and cleared in finally, so an exception thrown while rendering
        // cannot leave later plain renders crimson.
        red = true;
        try {
            render(ps, buffers, r, ageTicks, power, null);
        } finally {
            red = false;
        }
    }

    /** Blazing star — the Solar Void core block spins against an additive yellow
     *  glow, with a hot accretion disc. */
    public static void renderSolar(PoseStack ps, MultiBufferSource buffers, float r, float ageTicks, float power) {
        solar = true;
        try {
            // A non-null core state turns the block branch on and the black disc off; the solar
            // flag separately picks the star palette.
            render(ps, buffers, r, ageTicks, power,
                    ModBlocks.SOLAR_VOID_CORE.get().m_49966_());
        } finally {
            solar = false;
        }
    }

    public static void render(PoseStack ps, MultiBufferSource buffers, float r, float ageTicks, float power, @Nullable BlockState core) {
        // This one consumer serves the outer glow, corona, tongues and arms; the disc, razor rim,
        // core block and accretion rings get their own buffers.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        // Paired with the m_85849_ call after the black disc; the rotation on the next line only
        // applies between them, so the core block and accretion rings start again from the
        // caller's pose.
        ps.m_85836_();
        ps.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // Pulse factor swinging between 0.94 and 1.06 with a period of 2π/0.4, about 15.7 ticks;
        // it stretches the outer glow and the tongue lengths.
        float rush = 1f + 0.06f * Mth.m_14031_(ageTicks * 0.4f);

        // Solar draws a core ring, a corona and tongues in place of the plain rim; the arms and
        // accretion rings below are drawn for every palette.
        if (solar) {
            // ---- Glowing star ----
            Matrix4f ms = ps.m_85850_().m_252922_();
            // white-hot core
            ring(vc, ms, r * 0.70f, r * 1.00f, 0f, 255, 255, 240, 230, 255, 226, 122, 200);
            // intense yellow corona
            ring(vc, ms, r * 1.00f, r * 3.20f * rush, 0f, 255, 208, 64, 140 + (int) (60 * power), 0, 0, 0, 0);
            // flaring tongues
            for (int f = 0; f < 12; f++) {
                // Twelve tongues spaced 30 degrees apart, the whole set turning 0.01 radians per
                // tick.
                float a = f * (float) Math.PI * 2f / 12f + ageTicks * 0.01f;
                // Even tongues reach 3.8r and odd ones 2.8r, both scaled by rush; with r = 1 and
                // rush = 1.06 that is about 4.03 and 2.97.
                float len = r * (f % 2 == 0 ? 3.8f : 2.8f) * rush;
                float w = r * 0.08f;
                // Base corners sit on radius r at ±0.05 radians; the two tip corners lie near
                // radius len, offset sideways by 0.2w, giving a narrow tapered spike.
                quadColor(vc, ms,
                        Mth.m_14089_(a - 0.05f) * r, Mth.m_14031_(a - 0.05f) * r,
                        Mth.m_14089_(a + 0.05f) * r, Mth.m_14031_(a + 0.05f) * r,
                        Mth.m_14089_(a) * len + Mth.m_14031_(a) * w * 0.2f, Mth.m_14031_(a) * len,
                        Mth.m_14089_(a) * len, Mth.m_14031_(a) * len - Mth.m_14089_(a) * w * 0.2f,
                        255, 242, 176, 110);
            }
        } else {
            // ---- Glowing event horizon rim (pulsing) ----
            ring(vc, ps.m_85850_().m_252922_(), r * 0.9f, r * 2.6f * rush, 0f,
                    red ? 210 : 120, red ? 20 : 40, red ? 20 : 200, 150 + (int) (60 * power), 0, 0, 0, 0);
        }

        // ---- Swirling plasma arms (spiral into the centre) ----
        for (int arm = 0; arm < 3; arm++) {
            // Arms start 120 degrees apart and rotate at 0.08 + 0.06·power radians per tick, so
            // power 1 gives 0.14.
            float armBase = ageTicks * (0.08f + 0.06f * power) + arm * (float) Math.PI * 2f / 3f;
            // Fourteen quads per arm, with t running from 0 at the outer end to 1 at the inner
            // end.
            int wraps = 14;
            for (int i = 0; i < wraps; i++) {
                float t0 = i / (float) wraps;
                float t1 = (i + 1) / (float) wraps;
                // Radius shrinks from 3.2r to 1.0r while the angle advances 2.6 radians, which
                // produces the inward spiral.
                float rr0 = r * (3.2f - 2.2f * t0);
                float rr1 = r * (3.2f - 2.2f * t1);
                float a0 = armBase + t0 * 2.6f;
                float a1 = armBase + t1 * 2.6f;
                // Half-width of the band, so each arm is 0.24r wide.
                float w = r * 0.12f;
                // Alpha rises toward the centre: the first quad gets 25 + 90/14, truncated to 31,
                // and the last gets 115.
                int al = (int) (25 + 90 * t1);
                quadColor(vc, ps.m_85850_().m_252922_(),
                        Mth.m_14089_(a0) * (rr0 - w), Mth.m_14031_(a0) * (rr0 - w),
                        Mth.m_14089_(a0) * (rr0 + w), Mth.m_14031_(a0) * (rr0 + w),
                        Mth.m_14089_(a1) * (rr1 + w), Mth.m_14031_(a1) * (rr1 + w),
                        Mth.m_14089_(a1) * (rr1 - w), Mth.m_14031_(a1) * (rr1 - w),
                        (red || solar) ? 255 : 190, red ? 80 : (solar ? 210 : 90), red ? 40 : (solar ? 90 : 255), al);
            }
        }

        // ---- Without a core block: a deep black disc ----
        if (core == null) {
            // The disc uses a separate textured buffer so its vertices can be solid black with
            // alpha 255 under the glow layers.
            VertexConsumer flat = buffers.m_6299_(RenderType.m_110446_(WHITE));
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            for (int i = 0; i < SEG; i++) {
                float a0 = i * (float) Math.PI * 2f / SEG;
                float a1 = (i + 1) * (float) Math.PI * 2f / SEG;
                // Each wedge passes the centre twice as its first two corners, collapsing the quad
                // into a triangle from the centre to two rim points 9 degrees apart.
                solid(flat, m, n, 0f, 0f);
                solid(flat, m, n, 0f, 0f);
                solid(flat, m, n, Mth.m_14089_(a1) * r, Mth.m_14031_(a1) * r);
                solid(flat, m, n, Mth.m_14089_(a0) * r, Mth.m_14031_(a0) * r);
            }
            // razor corona right at the rim
            VertexConsumer glow0 = buffers.m_6299_(RenderType.m_110502_());
            // Thin band from r to 1.18r hugging the disc edge at z 0.002, in front of the arm
            // quads at 0.001 and the rings at 0; its outer colour is not all zero, so it keeps its
            // own RGB and fades to alpha 0.
            ring(glow0, ps.m_85850_().m_252922_(), r * 1.0f, r * 1.18f, 0.002f,
                    255, red ? 220 : 210, red ? 180 : 255, 230, red ? 255 : 200, red ? 60 : 90, red ? 20 : 255, 0);
        }
        // Closes the camera-facing scope; the core block and the accretion rings that follow set
        // up their own rotations.
        ps.m_85849_();

        // ---- With a core block: the block itself, spinning against the glow ----
        if (core != null) {
            ps.m_85836_();
            // Two rotations at different rates, 5 and 3.2 per tick, make the block tumble instead
            // of turning about a single axis.
            ps.m_252781_(Axis.f_252436_.m_252977_(ageTicks * 5f));
            ps.m_252781_(Axis.f_252529_.m_252977_(ageTicks * 3.2f));
            // Scale by 1.55r, then shift by -0.5 on each axis; the shift acts on the block model
            // first, centring its unit cube on the origin, so the block spans ±0.775r.
            float bs = r * 1.55f;
            ps.m_85841_(bs, bs, bs);
            ps.m_252880_(-0.5f, -0.5f, -0.5f);
            Minecraft.m_91087_().m_91289_()
                    .m_110912_(core, ps, buffers, 0xF000F0, OverlayTexture.f_118083_);
            ps.m_85849_();
        }

        // ---- Accretion disc: two rotating, tilted glowing rings ----
        for (int disc = 0; disc < 2; disc++) {
            ps.m_85836_();
            // Disc 0 turns with factor 6 and disc 1 with -4, both times (1 + power); at power 1
            // these become 12 and -8, so the rings counter-rotate faster as power grows.
            float spin = ageTicks * (disc == 0 ? 6.0f : -4.0f) * (1f + power);
            ps.m_252781_(Axis.f_252436_.m_252977_(spin));
            ps.m_252781_(Axis.f_252529_.m_252977_(72f + disc * 8f)); // mostly face-on, slight tilt
            VertexConsumer dc = buffers.m_6299_(RenderType.m_110502_());
            // Inner radius is 1.25r for disc 0 and 1.4r for disc 1; mid and outer grow with power,
            // so power 0.5 gives 2.0r and 3.3r.
            float inner = r * (1.25f + disc * 0.15f);
            float mid = r * (1.9f + 0.2f * power);
            float outer = r * (3.0f + 0.6f * power);
            // Each palette draws two bands that meet at mid with the same colour and alpha, so no
            // seam shows, and the second band ends at alpha 0.
            if (solar) {
                // hot white-yellow inner, orange flare outer
                ringBoth(dc, ps.m_85850_().m_252922_(), inner, mid, 255, 255, 244, 220, 255, 200, 70, 170);
                ringBoth(dc, ps.m_85850_().m_252922_(), mid, outer, 255, 200, 70, 170, 255, 110, 16, 0);
            } else if (red) {
                ringBoth(dc, ps.m_85850_().m_252922_(), inner, mid, 255, 240, 200, 200, 255, 60, 30, 160);
                ringBoth(dc, ps.m_85850_().m_252922_(), mid, outer, 255, 60, 30, 160, 140, 0, 0, 0);
            } else {
                ringBoth(dc, ps.m_85850_().m_252922_(), inner, mid, 255, 235, 255, 200, 255, 90, 210, 160);
                ringBoth(dc, ps.m_85850_().m_252922_(), mid, outer, 255, 90, 210, 160, 90, 20, 160, 0);
            }
            ps.m_85849_();
        }
    }

    /** Display state of a default Void Block item. */
    public static BlockState voidCore() {
        // A fresh stack of the registered item; the cast requires that item to be a FloatingBlock,
        // and displayState decides the returned state.
        ItemStack probe = new ItemStack(ModItems.VOID_BLOCK.get());
        return ((FloatingBlock) probe.m_41720_()).displayState(probe);
    }

    private static void solid(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y) {
        // Opaque black vertex sampling the centre of the white texture, with a +Z normal for the
        // face-on disc.
        vc.m_252986_(m, x, y, 0f).m_6122_(0, 0, 0, 255).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0).m_252939_(n, 0f, 0f, 1f).m_5752_();
    }

    /** Radial annulus from radius r0 (inner) to r1 (outer); an all-zero outer colour reuses the inner RGB. */
    private static void ring(VertexConsumer vc, Matrix4f m, float r0, float r1, float z,
            int ri, int gi, int bi, int ai, int ro, int go, int bo, int ao) {
        // Applies only when all four outer values, alpha included, are zero; alpha is not copied,
        // so the band fades from the inner alpha to transparent.
        if (ro == 0 && go == 0 && bo == 0 && ao == 0) {
            ro = ri; go = gi; bo = bi;
        }
        for (int i = 0; i < SEG; i++) {
            float a0 = i * (float) Math.PI * 2f / SEG;
            float a1 = (i + 1) * (float) Math.PI * 2f / SEG;
            // Four vertices per segment, inner and outer at a0, then outer and inner at a1, making
            // one quad per 9 degrees.
            vc.m_252986_(m, Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, z).m_6122_(ri, gi, bi, ai).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a0) * r1, Mth.m_14031_(a0) * r1, z).m_6122_(ro, go, bo, ao).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a1) * r1, Mth.m_14031_(a1) * r1, z).m_6122_(ro, go, bo, ao).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0, z).m_6122_(ri, gi, bi, ai).m_5752_();
        }
    }

    /** A flat ring band drawn on both faces so it reads from either side. */
    private static void ringBoth(VertexConsumer vc, Matrix4f m, float r0, float r1,
            int ri, int gi, int bi, int ai, int ro, int go, int bo, int ao) {
        ring(vc, m, r0, r1, 0f, ri, gi, bi, ai, ro, go, bo, ao);
        // reversed winding so it's also visible from -Z
        for (int i = 0; i < SEG; i++) {
            float a0 = i * (float) Math.PI * 2f / SEG;
            float a1 = (i + 1) * (float) Math.PI * 2f / SEG;
            // Same quads with a0 and a1 swapped, which reverses the vertex order so the opposite
            // face is emitted too.
            vc.m_252986_(m, Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0, 0f).m_6122_(ri, gi, bi, ai).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a1) * r1, Mth.m_14031_(a1) * r1, 0f).m_6122_(ro, go, bo, ao).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a0) * r1, Mth.m_14031_(a0) * r1, 0f).m_6122_(ro, go, bo, ao).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, 0f).m_6122_(ri, gi, bi, ai).m_5752_();
        }
    }

    /** Single-colour quad emitted in both windings. */
    private static void quadColor(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                                  int r, int g, int b, int a) {
        // Corners 0, 1, 2, 3 form the front face at z 0.001, just in front of the rings at z 0.
        vc.m_252986_(m, x0, y0, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x3, y3, 0.001f).m_6122_(r, g, b, a).m_5752_();
        // The same corners in reverse order give the back face.
        vc.m_252986_(m, x3, y3, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x2, y2, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0, 0.001f).m_6122_(r, g, b, a).m_5752_();
    }
}
