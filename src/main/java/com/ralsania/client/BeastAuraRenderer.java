/*
 * Draws a fire aura around a player after the entity renders. onRenderLiving decides whether to
 * show it: fury on either held stack, or the local player's charge as reported by BeastDualClient.
 * It turns that into a scale k and may add energyShell over the model. draw then emits flame
 * wedges, two helical ribbons and two arc rings through quad, flame, ribbon and arc. Those helpers
 * read the static palette pal, which draw replaces on every call, so they must only run after draw
 * has set it.
 */
package com.ralsania.client;

import com.ralsania.leviathan.BeastSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Aura around a player in Beast fury or charging crossed blades: a ring of flame
 * wedges, two helical ribbons and two spinning rings of arc segments, plus an
 * energy swirl shell over the player model.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class BeastAuraRenderer {

    private BeastAuraRenderer() {
    }

    /**
     * Shown in full while either hand is in fury; while the local player charges,
     * it grows with the charge progress.
     */
    @SubscribeEvent
    public static void onRenderLiving(net.minecraftforge.client.event.RenderLivingEvent.Post<?, ?> event) {
        // Any entity that is not a player gets no aura.
        if (!(event.getEntity() instanceof Player p)) return;
        boolean fury = BeastSwordItem.fury(p.m_21205_())
                || BeastSwordItem.fury(p.m_21206_());
        float charge = com.ralsania.client.BeastDualClient.crossing(p)
                ? com.ralsania.client.BeastDualClient.progress() : 0f;
        if (!fury && charge <= 0f) return;
        // Fury gives full scale; charging starts at a quarter and grows linearly, e.g. charge 0.5
        // gives k = 0.25 + 0.375 = 0.625.
        float k = fury ? 1f : 0.25f + 0.75f * charge;
        boolean solar = p.m_21205_().m_41720_()
                instanceof com.ralsania.voiddim.solar.SolarDaggerItem;
        // The shell fades in only over the second half of a charge, e.g. charge 0.75 gives shell =
        // 0.5; fury always gives 1.
        if (fury || charge > 0.5f) {
            float shell = fury
                    ? 1f
                    : (charge - 0.5f) * 2f;
            energyShell(event, p, shell, solar);
        }
        // Time adds the partial tick to the tick count so animation is smooth between ticks; base
        // height is 1.45 or 1.85 depending on the player flag.
        draw(event.getPoseStack(), event.getMultiBufferSource(),
                p.f_19797_ + event.getPartialTick(), k, p.m_6047_() ? 1.45f : 1.85f, solar);
    }

    // {flame base r,g,b, flame tip r,g,b, ribbon r,g,b, ring r,g,b}
    private static int[] palette(boolean solar) {
        return solar
                ? new int[]{255, 196, 30, 255, 236, 120, 255, 244, 150, 255, 214, 60}
                : new int[]{255, 25, 15, 255, 40, 20, 255, 70, 50, 255, 40, 25};
    }

    /**
     * Shared between draw and the vertex helpers; starts as the non-solar palette and is
     * overwritten at the start of each draw.
     */
    private static int[] pal = palette(false);

    public static void draw(PoseStack pose, MultiBufferSource buffer, float time, float k, float h0,
                            boolean solar) {
        // Must happen before any vertex is emitted, since quad, ribbon and arc read their colours
        // from pal.
        pal = palette(solar);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();
        // Widths and radii scale with the chosen height, e.g. h0 = 1.45 gives w0 ≈ 0.78, so the
        // aura shrinks in proportion.
        float w0 = h0 / 1.85f;
        int n = 14;
        for (int i = 0; i < n; i++) {
            // Fourteen wedges are spaced evenly around the circle, and even and odd ones drift in
            // opposite directions at 0.03 rad per tick.
            float ang = i * 6.2831855f / n + time * 0.03f * ((i % 2 == 0) ? 1f : -1f);
            float r = (0.45f + 0.07f * Mth.m_14031_(time * 0.21f + i)) * w0;
            // The absolute sine keeps the factor between 0.75 and 1.7, so at h0 = 1.85 and k = 1
            // wedge height ranges from about 1.18 to 2.67.
            float h = (0.75f + 0.95f * Math.abs(Mth.m_14031_(time * 0.17f + i * 1.9f))) * h0 * 0.85f * k;
            float w = (0.22f + 0.06f * Mth.m_14031_(time * 0.30f + i * 0.7f)) * w0;
            float cx = Mth.m_14089_(ang) * r;
            float cz = Mth.m_14031_(ang) * r;
            // The tip is pushed outward or pulled inward by up to 12% of the base radius, so the
            // flames lean.
            float sway = Mth.m_14031_(time * 0.25f + i * 2.3f) * 0.12f;
            float tx = cx * (1f + sway);
            float tz = cz * (1f + sway);
            // Base alpha scales with k: 235 at full, 58 at k = 0.25.
            int a0 = (int) (235 * k);
            // flame wedge: base edge on the ground, tip high above
            flame(vc, m, cx, cz, -Mth.m_14031_(ang) * w * 0.5f, Mth.m_14089_(ang) * w * 0.5f, tx, h, tz, a0);
            // The first wedge runs along the tangent (-sin, cos) and this one along the radius
            // (cos, sin) at 0.35 width, so each flame looks like a cross from above.
            flame(vc, m, cx, cz, Mth.m_14089_(ang) * w * 0.35f, Mth.m_14031_(ang) * w * 0.35f, tx, h, tz, a0);
        }
        // two helical ribbons, half a turn apart, winding up around the player
        for (int s = 0; s < 2; s++) {
            // Reset per ribbon; at j = 0 the loop only seeds the previous point, so 24 segments
            // are drawn.
            float prevX = 0f, prevY = 0f, prevZ = 0f;
            for (int j = 0; j <= 24; j++) {
                float y = (j / 24f) * h0 * 1.05f * k;
                // The angle grows with height to form a helix; s·π puts the second ribbon opposite
                // the first.
                float ang = time * 0.22f + y * 3.2f + s * (float) Math.PI;
                // The radius narrows from 0.62·w0 at the bottom to 0.47·w0 at the top.
                float r = (0.62f - 0.15f * (j / 24f)) * w0;
                float x = Mth.m_14089_(ang) * r;
                float z = Mth.m_14031_(ang) * r;
                if (j > 0) {
                    // Alpha fades with height; dividing by 26 rather than 24 keeps the top segment
                    // visible, e.g. j = 24 gives about 15·k.
                    int a = (int) (200 * k * (1f - j / 26f));
                    ribbon(vc, m, prevX, prevY, prevZ, x, y, z, 0.05f * w0,
                            pal[6], pal[7], pal[8], a);
                }
                prevX = x; prevY = y; prevZ = z;
            }
        }
        // outer ring of arc segments, every fourth one left out
        for (int j = 0; j < 20; j++) {
            // Skips j = 3, 7, 11, 15 and 19, leaving 15 of 20 segments.
            if (j % 4 == 3) continue;
            float a0 = j * 6.2831855f / 20f + time * 0.05f;
            // This span is three quarters of the 2π/20 spacing, leaving a small gap between
            // neighbouring segments.
            float a1 = a0 + 0.23561946f;
            // Both radii grow with k; at k = 1 the ring spans 1.25·w0 to 1.40·w0.
            arc(vc, m, (0.95f * k + 0.30f) * w0, (1.08f * k + 0.32f) * w0, a0, a1, 0.02f, (int) (200 * k));
        }
        // inner ring, spinning the other way and faster
        for (int j = 0; j < 12; j++) {
            float a0 = j * 6.2831855f / 12f - time * 0.08f;
            // This span is half of the 2π/12 spacing, so the inner ring is half segments and half
            // gaps.
            float a1 = a0 + 0.2617994f;
            arc(vc, m, (0.55f * k + 0.15f) * w0, (0.62f * k + 0.17f) * w0, a0, a1, 0.025f, (int) (170 * k));
        }
    }

    private static final net.minecraft.resources.ResourceLocation SWIRL =
            new net.minecraft.resources.ResourceLocation("minecraft",
                    "textures/entity/creeper/creeper_armor.png");

    /** The wreathing energy shell: an animated swirl mapped over the player model. */
    private static void energyShell(net.minecraftforge.client.event.RenderLivingEvent.Post<?, ?> event,
                                    Player p, float k, boolean solar) {
        // No shell is drawn unless the renderer's model is a HumanoidModel, since its parts are
        // reused as shell geometry.
        if (!(event.getRenderer().m_7200_()
                instanceof net.minecraft.client.model.HumanoidModel<?> model)) return;
        PoseStack pose = event.getPoseStack();
        float partial = event.getPartialTick();
        float time = p.f_19797_ + partial;
        // Pushed here and popped at the end, so the event's pose stack is left unchanged for later
        // rendering.
        pose.m_85836_();
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                180f - Mth.m_14189_(partial, p.f_20884_, p.f_20883_)));
        // The flip and offset match the usual living-entity model setup so the shell lines up with
        // the drawn body.
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252880_(0f, -1.501f, 0f);
        // Translating to 0.75, scaling and translating back enlarges the shell about mid-height,
        // 9% wider and 6% taller, instead of about the origin.
        pose.m_252880_(0f, 0.75f, 0f);
        pose.m_85841_(1.09f, 1.06f, 1.09f);
        pose.m_252880_(0f, -0.75f, 0f);
        // The texture offsets wrap with % 1 so the scroll repeats, e.g. time 100 gives offsets 0.2
        // and 0.8.
        VertexConsumer vc = event.getMultiBufferSource().m_6299_(
                RenderType.m_110436_(SWIRL,
                        (time * 0.012f) % 1f, (time * 0.008f) % 1f));
        // Full packed light keeps the shell glowing regardless of world light; alpha follows the
        // shell fade passed in as k.
        model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_,
                1f, solar ? 0.8f : 0.12f, solar ? 0.15f : 0.08f, 0.9f * k);
        pose.m_85849_();
    }

    /** A thin upright wedge from a base edge to height h about the center. */
    private static void flame(VertexConsumer vc, Matrix4f m, float cx, float cz,
                              float dx, float dz, float tx, float h, float tz, int a0) {
        // Two quads with opposite vertex order make the wedge visible from both sides; the third
        // is an inner core at 40% width and 55% height. Base y of 0.02 keeps it just above the
        // ground.
        quad(vc, m, cx - dx, 0.02f, cz - dz, cx + dx, 0.02f, cz + dz, tx, h, tz, tx, h, tz, a0);
        quad(vc, m, cx + dx, 0.02f, cz + dz, cx - dx, 0.02f, cz - dz, tx, h, tz, tx, h, tz, a0);
        quad(vc, m, cx - dx * 0.4f, 0.02f, cz - dz * 0.4f, cx + dx * 0.4f, 0.02f, cz + dz * 0.4f,
                tx, h * 0.55f, tz, tx, h * 0.55f, tz, a0);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, int a0) {
        // Base vertices use the base colour at alpha a0, while both tip vertices share one point
        // at alpha 0. Each quad is therefore a triangle fading out toward its tip.
        vc.m_252986_(m, x0, y0, z0).m_6122_(pal[0], pal[1], pal[2], a0).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_6122_(pal[0], pal[1], pal[2], a0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(pal[3], pal[4], pal[5], 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(pal[3], pal[4], pal[5], 0).m_5752_();
    }

    /** A thin upright two-sided ribbon from (x0,y0,z0) to (x1,y1,z1), half width w. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0,
                               float x1, float y1, float z1, float w, int r, int g, int b, int a) {
        vc.m_252986_(m, x0, y0 - w, z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1 - w, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1 + w, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0 + w, z0).m_6122_(r, g, b, a).m_5752_();
        // The same four corners in reverse order form the back face.
        vc.m_252986_(m, x0, y0 + w, z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1 + w, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1 - w, z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0 - w, z0).m_6122_(r, g, b, a).m_5752_();
    }

    /** A flat two-sided ring segment between radii r0 and r1, built from four pieces. */
    private static void arc(VertexConsumer vc, Matrix4f m, float r0, float r1,
                            float a0, float a1, float y, int a) {
        int seg = 4;
        for (int i = 0; i < seg; i++) {
            // The arc is split into four linear steps so the ring looks curved.
            float b0 = a0 + (a1 - a0) * i / seg;
            float b1 = a0 + (a1 - a0) * (i + 1) / seg;
            vc.m_252986_(m, Mth.m_14089_(b0) * r0, y, Mth.m_14031_(b0) * r0).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b0) * r1, y, Mth.m_14031_(b0) * r1).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b1) * r1, y, Mth.m_14031_(b1) * r1).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b1) * r0, y, Mth.m_14031_(b1) * r0).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            // Reversed corners give the underside, so the flat ring shows from above and below.
            vc.m_252986_(m, Mth.m_14089_(b1) * r0, y, Mth.m_14031_(b1) * r0).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b1) * r1, y, Mth.m_14031_(b1) * r1).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b0) * r1, y, Mth.m_14031_(b0) * r1).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(b0) * r0, y, Mth.m_14031_(b0) * r0).m_6122_(pal[9], pal[10], pal[11], a).m_5752_();
        }
    }
}
