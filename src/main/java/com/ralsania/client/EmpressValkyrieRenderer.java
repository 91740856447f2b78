package com.ralsania.client;

import com.ralsania.voiddim.solar.SolarEmpressEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Renderer for the Solar Empress.
 *
 * A scaled humanoid with armor, held items and feathered wings, plus a solar crown behind her
 * head. Body, limbs and wings are driven through AnimSpring so poses swing toward their targets
 * instead of snapping.
 */
public class EmpressValkyrieRenderer extends MobRenderer<SolarEmpressEntity, EmpressValkyrieRenderer.Model> {

    private static final ResourceLocation SKIN = new ResourceLocation("ralsania",
            "textures/entity/solar_empress.png");
    private static final float SCALE = 1.7F;

    public EmpressValkyrieRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx), 0.0F);
        m_115326_(new Armor(this));
        m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
        m_115326_(new Wings(this));
    }

    @Override
    public ResourceLocation m_5478_(SolarEmpressEntity entity) {
        return SKIN;
    }

    @Override
    protected void m_7546_(SolarEmpressEntity entity, PoseStack p, float f) {
        // The factor goes from 1 at deathProgress 0 down to 0.15 at deathProgress 1.
        float d = 1.0F - 0.85F * entity.deathProgress(f);
        p.m_85841_(SCALE * d, SCALE * d, SCALE * d);
    }

    /* ---- Body transform: spin, hovering, lean ---- */

    @Override
    protected void m_7523_(SolarEmpressEntity entity, PoseStack p, float bob, float bodyYaw, float partial) {
        float death = entity.deathProgress(partial);
        float age = entity.f_19797_ + partial;
        float at = entity.attackTime() + partial;

        // Attack 3 spins her about the vertical axis once past the wind-up (earlier when furious).
        float spin = 0.0F;
        float spinStart = entity.furious() ? 14 : 20;
        if (entity.attack() == 3 && at > spinStart) {
            spin = (at - spinStart) * 38.0F;
        }
        // Idle hover bob; attack 8 sinks her instead.
        float hover = entity.attack() == 8 ? -0.35F
                : 0.09F * Mth.m_14031_(age * 0.08F) + 0.03F * Mth.m_14031_(age * 0.19F);
        // Pitch targets for the aerial attacks.
        float diveTarget = 0.0F;
        if (entity.attack() == 6) {
            diveTarget = at >= 30.0F && at < 40.0F ? 65.0F
                    : at < 30.0F ? -18.0F * Mth.m_14036_(at / 10.0F, 0.0F, 1.0F) : 20.0F;
        } else if (entity.attack() == 1) {
            diveTarget = 35.0F;
        } else if (entity.attack() == 8) {
            diveTarget = 8.0F;
        }
        // Horizontal movement split into forward and sideways parts relative to the body yaw.
        double vx = entity.m_20185_() - entity.f_19854_;
        double vz = entity.m_20189_() - entity.f_19856_;
        // 0.017453292 is pi / 180, turning the yaw in degrees into radians for the sine and cosine
        // below.
        float yrad = bodyYaw * 0.017453292F;
        float fwd = (float) (-vx * Mth.m_14031_(yrad) + vz * Mth.m_14089_(yrad));
        float strafe = (float) (vx * Mth.m_14089_(yrad) + vz * Mth.m_14031_(yrad));
        // Scaled so a forward step of 0.3 per tick gives 12 degrees. Forward lean is capped at 22
        // and backward at 12.
        float lean = Mth.m_14036_(fwd * 40.0F, -12.0F, 22.0F);
        float side = Mth.m_14036_(strafe * 40.0F, -18.0F, 18.0F);
        // The aerial attacks use only their own pitch, without movement lean or roll.
        boolean aerialAdvance = entity.attack() == 6 || entity.attack() == 1 || entity.attack() == 8;
        // Each AnimSpring caller passes the entity id with its own index: 0 for the model pose, 2
        // here, 3 for the wings.
        float[] ride = AnimSpring.step(entity.m_19879_(), 2,
                new float[]{hover,
                        diveTarget + (aerialAdvance ? 0.0F : lean),
                        aerialAdvance ? 0.0F : side},
                age, entity.attack() == 6 ? 0.7F : 0.35F, 0.6F);
        p.m_252880_(0.0F, ride[0], 0.0F);
        // death * death * 1440 reaches four full turns at deathProgress 1, and starts slowly
        // because it is squared (at 0.5 it is one full turn). The attack 3 spin is added to this.
        p.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw + death * death * 1440.0F + spin));
        // Below 0.01 degrees on both axes the lean is too small to see, so the pivot moves are
        // skipped.
        if (Math.abs(ride[1]) > 0.01F || Math.abs(ride[2]) > 0.01F) {
            // Lean about the waist, not the feet.
            p.m_252880_(0.0F, 1.6F, 0.0F);
            p.m_252781_(Axis.f_252529_.m_252977_(ride[1]));
            p.m_252781_(Axis.f_252403_.m_252977_(-ride[2]));
            p.m_252880_(0.0F, -1.6F, 0.0F);
        }
        // Uses the entity's random source on every frame, so the jitter is not the same from one
        // frame to the next.
        if (entity.attack() == 5 && at < 50) { // charging pose: tiny telegraph tremble
            p.m_252880_((entity.m_217043_().m_188501_() - 0.5F) * 0.06F, 0.0F,
                    (entity.m_217043_().m_188501_() - 0.5F) * 0.06F);
        }
    }

    @Override
    public void m_7392_(SolarEmpressEntity entity, float yaw, float partial, PoseStack p, MultiBufferSource buf, int light) {
        float t = entity.f_19797_ + partial;
        float death = entity.deathProgress(partial);
        boolean action = entity.attack() != 0;
        float s = 1.0F - 0.85F * death;

        // The crown turns with the body yaw and sits behind her head; it shrinks with her on death.
        p.m_85836_();
        p.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_) + death * death * 1440.0F));
        // Both offsets are scaled by s so the crown stays behind the shrinking body. At s = 0.15
        // the height drops from 3.3 to about 0.5.
        p.m_252880_(0.0F, 3.3F * s, -0.9F * s);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        // Varies by 5% either way, times 1.15 when furious.
        float breath = (1.0F + 0.05F * Mth.m_14031_(t * 0.12F)) * s * (entity.furious() ? 1.15F : 1.0F);

        // Solar crown: a filled disc, a bright rim and a fading outer glow.
        p.m_85836_();
        p.m_252781_(Axis.f_252403_.m_252977_(t * (action ? 0.9F : 0.35F)));
        Matrix4f m = p.m_85850_().m_252922_();
        // The rim (1.15 to 1.32) overlaps the disc edge (1.25), so no gap shows between them. The
        // glow fades to alpha 0 at 2.4.
        SolarRenderers.ring(vc, m, 0.0F, 1.25F * breath, 0xFFE58A, 70, 0xFFC040, 50, 40);
        SolarRenderers.ring(vc, m, 1.15F * breath, 1.32F * breath, 0xFFE070, 200, 0xFFB830, 170, 56);
        SolarRenderers.ring(vc, m, 1.32F * breath, 2.4F * breath, 0xFFB030, 70, 0xFF8A10, 0, 56);
        // Sunburst rays of three lengths around the crown.
        for (int i = 0; i < 32; i++) {
            float a = i * 6.2831855F / 32.0F;
            // Every fourth ray is 3.9 long (8 rays), the other even ones are 3.1 (8 rays), and the
            // odd ones are 2.5 (16 rays). Adding i to the phase makes each ray wobble out of step
            // by up to 0.2.
            float len = (i % 4 == 0 ? 3.9F : (i % 2 == 0 ? 3.1F : 2.5F)) + 0.2F * Mth.m_14031_(t * 0.2F + i);
            SolarRenderers.ray(vc, m, a, 1.3F * breath, len * breath,
                    i % 4 == 0 ? 0.09F : 0.055F, 0xFFD870, action ? 170 : 120);
        }
        p.m_85849_();
        // Counter-rotating inner rays.
        p.m_85836_();
        p.m_252781_(Axis.f_252403_.m_252977_(-t * 0.6F + 7.5F));
        m = p.m_85850_().m_252922_();
        for (int i = 0; i < 16; i++) {
            SolarRenderers.ray(vc, m, i * 6.2831855F / 16.0F, 1.4F * breath, 2.2F * breath, 0.12F, 0xFFA020, 90);
        }
        p.m_85849_();

        // Closes the push made before the crown. The two inner push and pop pairs must stay
        // balanced for this to restore the caller's pose.
        p.m_85849_();

        // The aura, dome and orb all stop as soon as death is above 0.
        if (entity.furious() && death <= 0.0F) {
            BeastAuraRenderer.draw(p, buf, t, 1.0F, 3.4F, true);
        }
        // Attack 9: a dome that swells around her, holds, then collapses.
        if (entity.attack() == 9 && death <= 0.0F) {
            guardDome(entity, t, entity.attackTime() + partial, p, buf);
        }

        // Attack 4: a growing sun orb held high.
        if (entity.attack() == 4 && death <= 0.0F) {
            skyOrb(entity, t, partial, p, buf);
        }
        // Called last, after every push above has been popped, so the body is drawn in the
        // caller's untouched pose.
        super.m_7392_(entity, yaw, partial, p, buf, light);
    }

    /* ---- Guard dome: a fading sphere of panels around the body ---- */

    private void guardDome(SolarEmpressEntity entity, float t, float at, PoseStack p, MultiBufferSource buf) {
        // Fade: swell in (0-6t), hold, collapse (64-70t).
        float grow = Mth.m_14036_(at / 6.0F, 0.0F, 1.0F);
        // fade is 1 until attack time 64 and 0 from 70. Example: at 3, grow is 0.5; at 67, fade is
        // 0.5.
        float fade = Mth.m_14036_((70.0F - at) / 6.0F, 0.0F, 1.0F);
        float k = grow * fade;
        // Returns before any buffer is requested when the dome is invisible.
        if (k <= 0) return;
        float pulse = 0.75F + 0.25F * Mth.m_14031_(t * 0.5F);
        // The radius grows from 1.56 to 2.6 as grow goes from 0 to 1.
        float r = 2.6F * (0.6F + 0.4F * grow);
        VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(SolarGearRenderer.WHITE));
        p.m_85836_();
        p.m_252880_(0.0F, 1.8F, 0.0F);
        p.m_252781_(Axis.f_252436_.m_252977_(t * 1.5F));
        Matrix4f m = p.m_85850_().m_252922_();
        int bands = 7, cols = 12;
        for (int i = 0; i < bands; i++) {
            // Seven latitude bands of pi / 7 each, from the bottom pole (-pi / 2) to the top.
            float v0 = -1.5707964F + 3.1415927F * i / bands, v1 = -1.5707964F + 3.1415927F * (i + 1) / bands;
            for (int j = 0; j < cols; j++) {
                // Every other band is offset by half a cell.
                float u0 = 6.2831855F * (j + (i % 2) * 0.5F) / cols,
                        u1 = 6.2831855F * (j + 1 + (i % 2) * 0.5F) / cols;
                // a and b lie on the lower latitude and c and d on the upper one, going round in
                // the same direction.
                float[] a = sph(r, v0, u0), b = sph(r, v0, u1), c = sph(r, v1, u1), d = sph(r, v1, u0);
                // A faint pulsing fill per cell, plus two bright edge strips running from near
                // the cell's center out to its corners.
                int fill = (int) (70 * k * pulse);
                quad(vc, m, a, b, c, d, 0xFFC020, fill);
                // The midpoint of diagonal a to c, which is the cell's center.
                float[] ca = {(a[0] + c[0]) / 2, (a[1] + c[1]) / 2, (a[2] + c[2]) / 2};
                float ix = 0.92F;
                // The inner corners sit 92% of the way from the center to a and b, so each strip
                // is a thin band along edge a-b. The next line does the same along edge b-c.
                quad(vc, m, lerp(ca, a, ix), lerp(ca, b, ix), b, a, 0xFF9A00, (int) (220 * k));
                quad(vc, m, lerp(ca, b, ix), lerp(ca, c, ix), c, b, 0xFF9A00, (int) (220 * k));
            }
        }
        p.m_85849_();
        // Flat rim ring around her feet.
        vc = buf.m_6299_(RenderType.m_110502_());
        p.m_85836_();
        p.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // The alpha falls with k at both edges, from 220 at full dome.
        SolarRenderers.ring(vc, p.m_85850_().m_252922_(), r * 0.95F, r * 1.05F, 0xFFE070, (int) (220 * k), 0xFFB020, (int) (220 * k), 48);
        p.m_85849_();
    }

    private void skyOrb(SolarEmpressEntity entity, float t, float partial, PoseStack p, MultiBufferSource buf) {
        float at = entity.attackTime() + partial;
        // The growth term stops at 0.5 once attack time reaches 25.
        float size = 0.4F + 0.25F * Mth.m_14031_(t * 0.6F) + Math.min(0.5F, at * 0.02F);
        float yaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        p.m_85836_();
        p.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        p.m_252880_(-0.55F, 5.2F, 0.1F);
        p.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // Face the camera.
        p.m_252781_(f_114476_.m_253208_());
        p.m_252781_(Axis.f_252403_.m_252977_(t * 8.0F));
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        Matrix4f m = p.m_85850_().m_252922_();
        SolarRenderers.ring(vc, m, 0.0F, size * 0.5F, 0xFFFFFF, 255, 0xFFF0A0, 220, 20);
        SolarRenderers.ring(vc, m, size * 0.5F, size * 1.3F, 0xFFE070, 160, 0xFFB020, 0, 24);
        for (int i = 0; i < 8; i++) {
            SolarRenderers.ray(vc, m, i * 6.2831855F / 8.0F, size * 0.4F, size * 2.0F, 0.06F, 0xFFF6C0, 200);
        }
        p.m_85849_();
    }

    private static float[] sph(float r, float v, float u) {
        // v is the latitude and u the longitude, so y = r * sin(v), and v = -pi / 2 is the bottom
        // point.
        return new float[]{r * Mth.m_14089_(v) * Mth.m_14089_(u), r * Mth.m_14031_(v), r * Mth.m_14089_(v) * Mth.m_14031_(u)};
    }

    private static float[] lerp(float[] a, float[] b, float k) {
        return new float[]{a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k};
    }

    /** Emits a quad in both windings so it shows from either side. */
    private static void quad(VertexConsumer vc, Matrix4f m, float[] a, float[] b, float[] c2, float[] d, int rgb, int alpha) {
        // Alpha is clamped to 0..255, so values such as (int) (220 * k) can never wrap into
        // another channel.
        int cr = rgb >> 16 & 255, cg = rgb >> 8 & 255, cb = rgb & 255, ca = Mth.m_14045_(alpha, 0, 255);
        // The four corners are followed by the same four in reverse order. That gives the second
        // winding.
        for (float[] v : new float[][]{a, b, c2, d, d, c2, b, a}) {
            // 15728880 is 0xF000F0, the same packed light value as glow in Wings. The quads ignore
            // the world light.
            vc.m_252986_(m, v[0], v[1], v[2]).m_6122_(cr, cg, cb, ca).m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }
    }

    @Override
    protected int m_6086_(SolarEmpressEntity entity, BlockPos pos) {
        // Always 15, whatever the position.
        return 15;
    }

    /* ---- The model ---- */

    public static class Model extends HumanoidModel<SolarEmpressEntity> {
        private static final int N = 11;

        Model(EntityRendererProvider.Context ctx) {
            super(ctx.m_174023_(ModelLayers.f_171162_));
        }

        private static float ramp(float t, float in, float out) {
            // 0 before in, 1 after out, and linear between them. Example: ramp(8.75, 7.5, 10) =
            // 0.5.
            return Mth.m_14036_((t - in) / (out - in), 0.0F, 1.0F);
        }

        private static float ease(float x) {
            // Smoothstep: ease(0.5) = 0.5, with zero slope at 0 and 1.
            return x * x * (3.0F - 2.0F * x);
        }

        @Override
        public void m_6973_(SolarEmpressEntity entity, float limbSwing, float limbSwingAmount,
                              float age, float headYaw, float headPitch) {
            // The base pose gets no arm poses and no limb swing; the arms and legs are set below.
            f_102816_ = HumanoidModel.ArmPose.EMPTY;
            f_102815_ = HumanoidModel.ArmPose.EMPTY;
            // Zero limb swing keeps the walk cycle out of the base pose. Limb angles are
            // overwritten below anyway.
            super.m_6973_(entity, 0.0F, 0.0F, age, headYaw, headPitch);

            float idle = Mth.m_14031_(age * 0.06F);
            float breathe = Mth.m_14031_(age * 0.09F);

            int atk = entity.attack();
            // Attack time plus the fractional part of the age as partial tick.
            float tat = entity.attackTime() + (age - (int) age);
            // Rest pose: arms slightly forward and out, legs trailing back.
            float rx = -0.35F + idle * 0.06F, ry = 0.0F, rz = 0.12F + breathe * 0.03F;
            float lx = -0.35F - idle * 0.06F, ly = 0.0F, lz = -0.12F - breathe * 0.03F;
            float rl = 0.14F + idle * 0.05F, ll = 0.24F - idle * 0.05F, hx = 0.0F;
            float by = 0.0F;
            // Spring speed of the pose: higher values move faster and with less damping.
            float speed = 0.25F;
            switch (entity.weapon()) {
                case 0 -> { // both arms raised forward on the grip
                    rx = -0.75F + breathe * 0.05F;
                    lx = -0.75F - breathe * 0.05F;
                    ry = -0.25F;
                    ly = 0.25F;
                    if (atk == 2) { // a wind-up and swing with the right arm, then the left
                        speed = 0.6F;
                        // Phases: right wind-up from 0 to 7 and swing from 7.5 to 10, then left
                        // wind-up from 11 to 15 and swing from 15.5 to 18. At 10, rx = -0.75 - 2.1
                        // + 2.4 = -0.45.
                        float a = ease(ramp(tat, 0, 7)),
                                b = ramp(tat, 7.5F, 10), c = ease(ramp(tat, 11, 15)),
                                d = ramp(tat, 15.5F, 18);
                        rx = -0.75F - 2.1F * a + 2.4F * b;
                        rz = 0.12F + 0.5F * a - 0.9F * b;
                        lx = -0.75F - 2.1F * c + 2.4F * d;
                        lz = -0.12F - 0.5F * c + 0.9F * d;
                        by = 0.35F * a - 0.7F * b * (1 - c) - 0.35F * c + 0.7F * d;
                    } else if (atk == 3) { // arms spread in a V
                        speed = 0.5F;
                        rz = 1.5F;
                        lz = -1.5F;
                        rx = lx = -0.15F;
                        ry = ly = 0.0F;
                        rl = 0.35F;
                        ll = -0.1F;
                    } else if (atk == 5) { // braced charge, then both arms spread out
                        speed = 0.35F;
                        rx = lx = -1.15F;
                        ry = -0.7F;
                        ly = 0.7F;
                        hx = 0.35F;
                        rl = -0.5F;
                        ll = 0.5F;
                        // Tick 50 is also when the renderer's charging tremble stops.
                        if (tat > 50) {
                            rz = 1.3F;
                            lz = -1.3F;
                            rx = lx = -0.6F;
                            ry = ly = 0.0F;
                            hx = -0.5F;
                        }
                    }
                }
                case 1 -> { // right arm held forward, left arm low
                    rx = -0.5F + breathe * 0.04F;
                    lx = -0.2F;
                    if (atk == 7) { // arm raised high until tick 40, then thrown forward
                        speed = tat < 40 ? 0.2F : 0.7F;
                        // Over ticks 0 to 30 the arm rises from -2.9 to -3.15, then holds until
                        // tick 40.
                        rx = tat < 40 ? -2.9F - 0.25F * ease(ramp(tat, 0, 30)) : -1.0F;
                        rz = tat < 40 ? 0.35F : -0.2F;
                        lx = tat < 40 ? -1.4F : -0.4F;
                        ly = 0.4F;
                        hx = 0.15F;
                        by = tat < 40 ? 0.45F : -0.5F;
                    } else if (atk == 6) {
                        speed = 0.4F;
                        rx = -1.6F;
                        lx = 0.6F;
                        lz = -0.6F;
                        rl = 0.6F;
                        ll = 0.7F;
                        hx = 0.4F;
                    } else if (atk == 8) {
                        speed = 0.12F;
                        rx = -0.2F;
                        lx = -0.5F;
                        lz = -0.35F;
                        rl = -1.45F;
                        ll = 0.0F;
                        hx = 0.45F;
                    }
                }
                case 2 -> { // left arm low and out, right arm forward
                    lx = -0.15F + breathe * 0.04F;
                    ly = 0.0F;
                    lz = -0.3F;
                    rx = -0.5F + breathe * 0.04F;
                    if (atk == 9) { // both arms raised high
                        speed = 0.5F;
                        lx = -1.55F;
                        ly = 0.75F;
                        lz = 0.1F;
                        rx = -2.5F;
                        rz = 0.3F;
                        rl = 0.4F;
                        ll = -0.25F;
                        hx = 0.2F;
                    } else if (atk == 10) { // right arm winds up, then swings forward
                        speed = tat < 20 ? 0.2F : 0.8F;
                        // Wind-up from 0 to 18, swing from 20 to 23. At 23, rx = -0.5 - 2.4 + 1.2
                        // = -1.7.
                        float w = ease(ramp(tat, 0, 18)), swing = ramp(tat, 20, 23);
                        rx = -0.5F - 2.4F * w + 1.2F * swing;
                        rz = 0.1F + 0.7F * w - 1.4F * swing;
                        by = 0.5F * w - 1.0F * swing;
                        lx = -0.15F + 0.2F * w;
                    }
                }
                default -> {
                }
            }
            // Checked after the weapon switch, so these attacks take over the pose whatever the
            // weapon is. Fields they leave alone keep the weapon's values.
            if (atk == 4) { // right arm straight up, head tilted back, left hand out
                speed = 0.3F;
                rx = -3.05F;
                rz = 0.1F;
                ry = 0.0F;
                hx = -0.55F;
                lz = -0.5F;
                lx = 0.1F;
            } else if (atk == 11) { // arms spread to the sides
                speed = 0.3F;
                rz = 1.2F;
                lz = -1.2F;
                rx = lx = -0.25F;
                ry = ly = 0.0F;
                hx = -0.3F;
            } else if (atk == 1) { // arms and legs swept back
                speed = 0.6F;
                rx = lx = 0.6F;
                rl = 0.7F;
                ll = 0.5F;
                hx = 0.3F;
            }
            // Legs trail further back the faster she moves horizontally.
            float spd = (float) Math.sqrt((entity.m_20185_() - entity.f_19854_) * (entity.m_20185_() - entity.f_19854_)
                    + (entity.m_20189_() - entity.f_19856_) * (entity.m_20189_() - entity.f_19856_));
            // Attack 8 keeps its raised leg without the trail. The trail reaches its 0.6 maximum
            // at about 0.27 of movement per tick.
            if (atk != 8) {
                float amp = Mth.m_14036_(spd * 2.2F, 0.0F, 0.6F);
                rl += amp;
                ll += amp * 0.8F;
            }
            float[] p = {rx, ry, rz, lx, ly, lz, rl, ll, hx, by};
            // The default speed of 0.25 gives omega 0.475, and 0.6 gives 0.86. Zeta drops from 0.7
            // to 0.5 at speed 0.6 and above.
            float omega = 0.2F + speed * 1.1F;
            float zeta = speed >= 0.6F ? 0.5F : 0.7F;
            float[] s = AnimSpring.step(entity.m_19879_(), 0, p, age, omega, zeta);
            f_102811_.f_104203_ = s[0];
            f_102811_.f_104204_ = s[1];
            f_102811_.f_104205_ = s[2];
            f_102812_.f_104203_ = s[3];
            f_102812_.f_104204_ = s[4];
            f_102812_.f_104205_ = s[5];
            f_102813_.f_104203_ = s[6];
            f_102814_.f_104203_ = s[7];
            // Legs spread slightly outward.
            f_102813_.f_104205_ = 0.05F;
            f_102814_.f_104205_ = -0.05F;
            // Added on top of the head pitch set by super, not in place of it.
            f_102808_.f_104203_ += s[8];
            f_102810_.f_104204_ = s[9];
            // Keep the shoulders on the turned torso: move the arm pivots round with the body yaw.
            float cz = Mth.m_14031_(s[9]), cx = Mth.m_14089_(s[9]);
            f_102811_.f_104202_ = cz * 5.0F;
            f_102811_.f_104200_ = -cx * 5.0F;
            f_102812_.f_104202_ = -cz * 5.0F;
            f_102812_.f_104200_ = cx * 5.0F;
            f_102811_.f_104204_ += s[9];
            f_102812_.f_104204_ += s[9];
            f_102809_.f_104207_ = false;
        }
    }

    /* ---- Wings: feathered plates, flapping to the spring's beat ---- */

    static class Wings extends RenderLayer<SolarEmpressEntity, Model> {

        Wings(RenderLayerParent<SolarEmpressEntity, Model> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack p, MultiBufferSource buf, int light, SolarEmpressEntity e, float limbSwing, float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
            // The same packed full-bright value as 15728880.
            int glow = 0x00F000F0;
            // Sideways offset of the wing roots from the body center, in model pixels.
            float out = 1.8F;

            boolean busy = e.attack() != 0;
            // Open targets: positive spreads the wings, negative folds them in, 0 is the rest pose.
            int animState = e.attack();
            float targetOpen = animState == 11 || animState == 5
                    ? 1.0F : animState == 4 ? 0.6F
                    : animState == 6 || animState == 1
                    ? -1.6F : animState == 8 ? -0.8F : 0.0F;
            // The second channel speeds up the flapping while she attacks.
            float[] w = AnimSpring.step(e.m_19879_(), 3, new float[]{targetOpen, busy ? 1.0F : 0.0F}, age,
                    0.3F, 0.65F);
            float open = w[0];
            // The flap rate goes from 0.14 at rest to 0.30 while attacking.
            float beat = 0.14F + 0.16F * w[1];

            // Attach the wings to the body part so they follow its turn.
            p.m_85836_();
            // Applies the body part's transform, so the wings follow the spring-driven body turn
            // s[9].
            m_117386_().f_102810_.m_104299_(p);
            for (float side : new float[]{-1, 1}) {
                for (int l = 0; l < 3; l++) { // three feather rows
                    for (int s = 0; s < 11; s++) {
                        p.m_85836_();
                        // Each lower row sits a little lower and further back.
                        p.m_252880_(side * out / 16.0F, (2.0F + l * 1.6F) / 16.0F, (3.4F + l * 0.35F) / 16.0F);
                        // Mirror the left wing.
                        p.m_252781_(Axis.f_252436_.m_252977_(side > 0 ? 0.0F : 180.0F));
                        // The flap travels along the feathers and rows as a wave.
                        float flap = Mth.m_14031_(age * beat - s * 0.16F - l * 0.3F);
                        // With no flap and open = 1, the angle is side * -12 degrees.
                        p.m_252781_(Axis.f_252436_.m_252977_(side * (-24.0F - flap * 10.0F + open * 12.0F))); // splay out
                        // Each feather fans further up; folding narrows the fan.
                        p.m_252781_(Axis.f_252403_.m_252977_(-(-24.0F + s * 7.2F * (1.0F + Math.min(0.0F, open) * 0.35F)
                                + flap * (8.0F + s * 0.6F) + open * 6.0F)));
                        // Examples: row 0, feather 10 is 60 long; row 2, feather 0 is 9.
                        float len = 24.0F + s * 3.6F - l * 7.5F;
                        // Feather in three tapering segments: pale base, cream middle, gold tip.
                        SolarGearRenderer.box(vc, p, 0, -1.6F, -0.4F, len * 0.55F, 1.6F, 0.4F, l == 0 ? 0xF4EEDC : 0xE9E2CC, glow);
                        SolarGearRenderer.box(vc, p, len * 0.55F, -1.4F, -0.38F, len * 0.85F, 1.4F, 0.38F, 0xF5DC92, glow);
                        SolarGearRenderer.box(vc, p, len * 0.85F, -1.1F, -0.36F, len, 1.1F, 0.36F, 0xFFC830, glow);
                        p.m_85849_();
                    }
                }
            }
            p.m_85849_();
        }
    }

    /* ---- Armor: steel plates with gold trim ---- */

    static class Armor extends RenderLayer<SolarEmpressEntity, Model> {

        Armor(RenderLayerParent<SolarEmpressEntity, Model> parent) {
            super(parent);
        }

        private void part(HumanoidModel<LivingEntity> pm, boolean legs,
                          PoseStack p, MultiBufferSource buf, int light) {
            // The same instance is viewed with the entity type so the parent model's pose can be
            // passed into it.
            HumanoidModel<SolarEmpressEntity> m = (HumanoidModel<SolarEmpressEntity>) (HumanoidModel) pm;
            m_117386_().m_102872_(m);
            // Every part is hidden first, so only the parts switched on below are drawn.
            pm.m_8009_(false);
            if (legs) {
                pm.f_102810_.f_104207_ = true;
                pm.f_102813_.f_104207_ = true;
                pm.f_102814_.f_104207_ = true;
            } else {
                pm.f_102808_.f_104207_ = true;
                pm.f_102810_.f_104207_ = true;
                pm.f_102811_.f_104207_ = true;
                pm.f_102812_.f_104207_ = true;
                pm.f_102813_.f_104207_ = true;
                pm.f_102814_.f_104207_ = true;
            }
            int steel = 0x6B7080;
            int gold = 0xFFC830;
            pm.m_7695_(p, buf.m_6299_(RenderType.m_110431_(legs ? SolarArmorModel.BASE_INNER : SolarArmorModel.BASE_OUTER)),
                    light, OverlayTexture.f_118083_, (steel >> 16 & 255) / 255.0F, (steel >> 8 & 255) / 255.0F, (steel & 255) / 255.0F, 1.0F);
            pm.m_7695_(p, buf.m_6299_(RenderType.m_110431_(legs ? SolarArmorModel.OVERLAY_INNER : SolarArmorModel.OVERLAY_OUTER)),
                    light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // Trim tinted gold and drawn at full brightness
            pm.m_7695_(p, buf.m_6299_(RenderType.m_110431_(legs ? SolarArmorModel.ACCENT_INNER : SolarArmorModel.ACCENT_OUTER)),
                    15728880, OverlayTexture.f_118083_, (gold >> 16 & 255) / 255.0F, (gold >> 8 & 255) / 255.0F, (gold & 255) / 255.0F, 1.0F);
        }

        @Override
        public void m_6494_(PoseStack p, MultiBufferSource buf, int light, SolarEmpressEntity entity, float limbSwing, float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            // The legs use the inner textures and the chest pass uses the outer ones. The body
            // part is drawn in both passes.
            part(SolarArmorModel.model(EquipmentSlot.LEGS), true, p, buf, light);
            part(SolarArmorModel.model(EquipmentSlot.CHEST), false, p, buf, light);
        }
    }
}
