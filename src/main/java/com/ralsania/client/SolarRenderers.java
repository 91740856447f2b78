/*
 * Registers the client renderers for the solar mobs and block entities, then draws their glow
 * effects from flat two-sided quads built in code. The shared helpers work in layers: vertex packs
 * one coloured point, quad emits a front and a back face from four corners, ring tiles an annulus
 * out of quads, and ray draws a spike that tapers to a point. Each renderer pushes a pose, turns
 * it toward the camera or spins it by age or clock time, writes into one vertex consumer and pops
 * every pose it pushed. The block-entity effects take their time from a shared client clock plus
 * the partial tick.
 */
package com.ralsania.client;

import com.ralsania.voiddim.solar.LightHeartBlock;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.voiddim.solar.SolarCoreBlock;
import com.ralsania.voiddim.solar.SolarOrbEntity;
import com.ralsania.voiddim.solar.SunBlastEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client renderers for the solar entities and block entities: the
 * solar orb, the sun blast, the solar core and the light heart. The
 * glow bands are drawn with the additive lightning render type.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SolarRenderers {
    private SolarRenderers() {}

    /**
     * Binds four entity types and two block entity types to their renderer constructors; the moth
     * reuses a renderer from another class.
     */
    @SubscribeEvent
    public static void registerSolarRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModSolar.EMPRESS.get(), EmpressValkyrieRenderer::new);
        event.registerEntityRenderer(ModSolar.SOLAR_ORB.get(), OrbRenderer::new);

        event.registerBlockEntityRenderer(ModSolar.SOLAR_CORE_ENTITY.get(), CoreRenderer::new);
        event.registerBlockEntityRenderer(ModSolar.LIGHT_HEART_ENTITY.get(), HeartAura::new);
        event.registerEntityRenderer(
                ModSolarGear.SUN_BLAST.get(), SunBlastRenderer::new);
        event.registerEntityRenderer(
                ModSolarGear.RADIANT_MOTH.get(),
                VoidMobRenderers.MothRenderer::new);
    }

    // ---- shared primitives ----

    private static void vertex(final VertexConsumer vc, final Matrix4f m, final float x, final float y, final float z,
                               final int rgb, final int a) {
        // Splits the packed rgb into bytes with shifts, so 0xFFC040 becomes 255, 192, 64. Alpha is
        // clamped to 0..255, which keeps the scaled stripe and breathe alphas in range.
        vc.m_252986_(m, x, y, z)
                .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, Mth.m_14045_(a, 0, 255))
                .m_5752_();
    }

    /**
     * Corners 0 and 3 take c0/a0 and corners 1 and 2 take c1/a1. In a ring this gives the inner
     * edge one colour and the outer edge another, blended across each segment.
     */
    private static void quad(final VertexConsumer vc, final Matrix4f m, final float[] corner0, final float[] corner1, final float[] corner2, final float[] corner3, final int c0, final int a0,
                             final int c1, final int a1) {
        vertex(vc, m, corner0[0], corner0[1], corner0[2], c0, a0);
        vertex(vc, m, corner1[0], corner1[1], corner1[2], c1, a1);
        vertex(vc, m, corner2[0], corner2[1], corner2[2], c1, a1);
        vertex(vc, m, corner3[0], corner3[1], corner3[2], c0, a0);
        // back face for two-sided visibility
        vertex(vc, m, corner3[0], corner3[1], corner3[2], c0, a0);
        vertex(vc, m, corner2[0], corner2[1], corner2[2], c1, a1);
        vertex(vc, m, corner1[0], corner1[1], corner1[2], c1, a1);
        vertex(vc, m, corner0[0], corner0[1], corner0[2], c0, a0);
    }

    /**
     * Cuts a full turn into seg equal wedges, each a quad from radius r0 to r1 in the z = 0 plane;
     * seg 16 gives steps of 22.5°. With r0 = 0 the inner corners meet at the centre and the ring
     * becomes a filled disc. When seg is 0 nothing is drawn.
     */
    static void ring(final VertexConsumer vc, final Matrix4f m, final float r0, final float r1, final int cIn, final int aIn,
                     final int cOut, final int aOut, final int seg) {
        for (int i = 0; i < seg; i++) {
            var a0 = i * 6.2831855F / seg;
            var a1 = (i + 1) * 6.2831855F / seg;
            quad(vc, m,
                    new float[]{Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, 0}, new float[]{Mth.m_14089_(a0) * r1, Mth.m_14031_(a0) * r1, 0}, new float[]{Mth.m_14089_(a1) * r1, Mth.m_14031_(a1) * r1, 0}, new float[]{Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0, 0},
                    cIn, aIn, cOut, aOut);
        }
    }

    /**
     * (cx, cy) is the unit direction at angle a and (px, py) its perpendicular scaled by w. The
     * base is therefore 2w wide at r0, and both tip corners sit at r1, so the quad narrows to a
     * triangle whose alpha fades to 0 at the tip.
     */
    static void ray(final VertexConsumer vc, final Matrix4f m, final float a, final float r0, final float r1, final float w,
                    final int color, final int alpha) {
        var cx = Mth.m_14089_(a);
        var cy = Mth.m_14031_(a);
        var px = -cy * w;
        var py = cx * w;
        quad(vc, m,
                new float[]{cx * r0 - px, cy * r0 - py, 0}, new float[]{cx * r1, cy * r1, 0}, new float[]{cx * r1, cy * r1, 0}, new float[]{cx * r0 + px, cy * r0 + py, 0},
                color, alpha, color, 0);
    }

    private static float time(final float partial) {
        Minecraft.m_91087_();
        return ClientClock.now() + partial;
    }

    // ---- solar orb ----

    public static class OrbRenderer extends EntityRenderer<SolarOrbEntity> {
        public OrbRenderer(final EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(final SolarOrbEntity e) {
            return TextureAtlas.f_118259_;
        }

        /**
         * Age is tick count plus partial tick. The orb is lifted 0.3, turned toward the camera and
         * spun 12° per tick in that plane.
         */
        @Override
        public void m_7392_(final SolarOrbEntity e, final float yaw, final float partial, final PoseStack pose,
                            final MultiBufferSource buffer, final int light) {
            var age = e.f_19797_ + partial;
            pose.m_85836_();
            pose.m_252880_(0, 0.3f, 0);
            pose.m_252781_(f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 12f));
            var vc = buffer.m_6299_(RenderType.m_110502_());
            var m = pose.m_85850_().m_252922_();
            // hot bright core -> warm halo -> faint corona
            ring(vc, m, 0.00f, 0.20f, 0xFFFFFF, 255, 0xFFF6C0, 230, 16);
            // Outer alpha 0 lets the halo fade into the scene instead of ending at a hard edge.
            ring(vc, m, 0.20f, 0.55f, 0xFFE27A, 170, 0xFFC040, 0, 20);
            // four pointed rays
            for (var i = 0; i < 4; i++) {
                // Quarter-turn steps place the four rays at 0°, 90°, 180° and 270°.
                ray(vc, m, i * 1.5707964F, 0.10f, 0.85f, 0.07f, 0xFFF6C0, 220);
            }
            pose.m_85849_();
        }
    }

    // ---- Sun Blast orb ----
    public static class SunBlastRenderer extends EntityRenderer<SunBlastEntity> {
        public SunBlastRenderer(final EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public ResourceLocation m_5478_(final SunBlastEntity e) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(final SunBlastEntity e, final float yaw, final float partial, final PoseStack pose,
                            final MultiBufferSource buffer, final int light) {
            var age = e.f_19797_ + partial;
            pose.m_85836_();
            pose.m_252880_(0, 0.7f, 0);
            // tumbling sun orb block
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 18f));
            // Two axes at different rates (18° and 11° per tick) keep the orientation from
            // repeating quickly.
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 11f));
            float s = 1.3f;
            pose.m_85841_(s, s, s);
            // This runs after the scale, so the offset is in scaled units: 0.5 × 1.3 = 0.65, which
            // centres the 1.3-wide block on the origin.
            pose.m_252880_(-0.5f, -0.5f, -0.5f);
            Minecraft.m_91087_().m_91289_()
                    .m_110912_(ModSolarGear.SUN_ORB.get().m_49966_(), pose, buffer,
                            15728880, OverlayTexture.f_118083_);
            // Restores the lifted but unrotated pose before the flare is drawn.
            pose.m_85849_();
            // camera-facing additive flare on top
            pose.m_252781_(f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 6f));
            var vc = buffer.m_6299_(RenderType.m_110502_());
            var m = pose.m_85850_().m_252922_();
            // Pulse swings between 0.92 and 1.08 with a period of about 2π / 0.8 ≈ 7.9 ticks.
            var pulse = 1f + 0.08f * Mth.m_14031_(age * 0.8f);
            ring(vc, m, 0.70f, 1.60f * pulse,
                    0xFFF2B0, 200, 0xFFC040, 0, 32);
            // Even-index rays reach 2.6 and odd-index rays 1.9, giving six long and six short
            // spikes, both scaled by pulse.
            for (var i = 0; i < 12; i++)
                ray(vc, m, i * 6.2831855F / 12f, 0.8f,
                        (i % 2 == 0 ? 2.6f : 1.9f) * pulse, 0.16f, 0xFFF6C0, 200);
            // Pops the outer push made before the lift.
            pose.m_85849_();
        }
    }

    // ---- solar core ----

    public static class CoreRenderer implements BlockEntityRenderer<SolarCoreBlock.Entity> {
        public CoreRenderer(final BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public boolean m_5932_(final SolarCoreBlock.Entity be) {
            return true;
        }

        @Override
        public int m_142163_() {
            return 128;
        }

        @Override
        public void m_6922_(final SolarCoreBlock.Entity be, final float partial, final PoseStack pose,
                            final MultiBufferSource buffer, final int light, final int overlay) {
            // Clock time is shared across all cores instead of a per-entity age, so every core in
            // view animates in step.
            var t = SolarRenderers.time(partial);
            // In state 1 the scale ramps over 110 timer units. For example, timer 55 gives 1.0 +
            // 0.5 × 0.8 = 1.4, and Math.min holds it at 1.8 from 110 on.
            // Expansion: grows with the charge timer while charging (up to 1.8x).
            var grow = switch (be.state()) {
                case SolarCoreBlock.AWAKEN -> 1.0f + Math.min(1.0f, (be.timer() + partial) / 110.0f) * 0.8f;
                // Fight holds a fixed 1.6, just below the 1.8 ceiling of the charging ramp.
                case SolarCoreBlock.FIGHT -> 1.6f;
                default -> 1.0f;
            };
            // Any state other than idle triples the pulse rate, the ray drift and the ring spin.
            var speed = be.state() == SolarCoreBlock.IDLE ? 1.0f : 3.0f;
            var vc = buffer.m_6299_(RenderType.m_110502_());

            pose.m_85836_();
            // Moves the origin from the block corner to the block centre.
            pose.m_252880_(0.5f, 0.5f, 0.5f);

            // camera-facing core, disc and rays
            pose.m_85836_();
            pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
            var m = pose.m_85850_().m_252922_();
            // coherent breath (≤1.08×)
            var pulse = 1.0f + 0.08f * Mth.m_14031_(t * 0.08f * speed);
            // compact hot core
            ring(vc, m, 0.75f * grow, 0.95f * grow, 0xFFFFF4, 0, 0xFFFFF4, 255, 40);
            ring(vc, m, 0.95f * grow, 1.05f * grow, 0xFFFFF4, 255, 0xFFE27A, 120, 40);
            // accretion disc (camera-facing)
            ring(vc, m, 1.05f * grow, 3.60f * grow * pulse, 0xFFD040, 110, 0xFF9A20, 0, 48);
            // dust rays shooting outward
            for (var i = 0; i < 12; i++) {
                // Rays drift by t × 0.004 × speed radians, which is 0.012 rad per clock unit once
                // speed is 3.
                var ang = i * 6.2831855F / 12f + t * 0.004f * speed;
                ray(vc, m, ang, 1.0f * grow,
                        (i % 2 == 0 ? 4.2f : 3.0f) * grow * pulse, 0.09f * grow, 0xFFF2B0, 120);
            }
            pose.m_85849_();

            // three tilted, counter-rotating banded rings:
            // {inner radius, outer radius, spin rate, inner color, outer color}
            var ringSpec = new float[][]{
                    {1.10f, 1.60f, 0.90f, 0xFFFFF4, 0xFFE27A},
                    {1.55f, 2.40f, -0.55f, 0xFFE27A, 0xFFB030},
                    {2.30f, 3.30f, 0.32f, 0xFFB030, 0xFF7A10},
            };
            // Colours are stored as floats and cast back to int. A float holds 24-bit values such
            // as 0xFFFFF4 exactly, so no colour is lost.
            for (var k = 0; k < ringSpec.length; k++) {
                var r = ringSpec[k];
                pose.m_85836_();
                // The tilt is fixed and not camera-facing, so these rings keep a set slant in the
                // world while the disc above always faces the viewer.
                pose.m_252781_(Axis.f_252529_.m_252977_(78f));
                // Each spin rate is scaled by speed, and the negative middle rate turns that ring
                // the opposite way.
                pose.m_252781_(Axis.f_252403_.m_252977_(t * r[2] * speed));
                var mk = pose.m_85850_().m_252922_();
                var seg = 40;
                for (var i = 0; i < seg; i++) {
                    var a0 = i * 6.2831855F / seg;
                    var a1 = (i + 1) * 6.2831855F / seg;
                    // Stripe stays between 0.6 and 1.0. Rings k = 0, 1, 2 get 5, 7 and 9 bands per
                    // turn with phase k; ring 1, for example, uses sin(7·a0 + 1).
                    var stripe = 0.6f + 0.4f * Mth.m_14031_(
                            a0 * (5 + k * 2) + k);
                    var r0 = r[0] * grow;
                    var r1 = r[1] * grow;
                    quad(vc, mk, new float[]{Mth.m_14089_(a0) * r0, Mth.m_14031_(a0) * r0, 0}, new float[]{Mth.m_14089_(a0) * r1, Mth.m_14031_(a0) * r1, 0}, new float[]{Mth.m_14089_(a1) * r1, Mth.m_14031_(a1) * r1, 0}, new float[]{Mth.m_14089_(a1) * r0, Mth.m_14031_(a1) * r0, 0},
                            (int) r[3], (int) (220 * stripe), (int) r[4], k == 2 ? 0 : (int) (140 * stripe));
                }
                pose.m_85849_();
            }
            // Pops the centring push; every inner push has already been popped inside its own
            // block.
            pose.m_85849_();
        }
    }

    // ---- Light Heart radiant sphere ----

    public static class HeartAura implements BlockEntityRenderer<LightHeartBlock.Entity> {
        public HeartAura(final BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void m_6922_(final LightHeartBlock.Entity be, final float partial, final PoseStack pose,
                            final MultiBufferSource buffer, final int light, final int overlay) {
            var t = SolarRenderers.time(partial);
            // Breathe runs from 0 to 1, which suits the alpha and radius offsets that use it
            // below.
            var breathe = 0.5f + 0.5f * Mth.m_14031_(t * 0.07f);
            var vc = buffer.m_6299_(RenderType.m_110502_());
            pose.m_85836_();
            // Unlike the core, the aura sits a quarter block up rather than at the block centre.
            pose.m_252880_(0.5f, 0.25f, 0.5f);
            // camera-facing radiant core
            pose.m_85836_();
            pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
            var m = pose.m_85850_().m_252922_();
            // Radius swings between 0.55 and 0.65 and centre alpha between 90 and 160 as breathe
            // moves.
            ring(vc, m, 0.00f, 0.55f + 0.10f * breathe, 0xFFFFF4, (int) (90 + 70 * breathe), 0xFFE27A, 0, 24);
            // starburst rays
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 0.6f));
            // The matrix has to be read again after the spin; the m taken before it would leave
            // the rays unrotated.
            m = pose.m_85850_().m_252922_();
            // Ten rays alternate between 1.15 and 0.80, each lengthened by up to 0.12 as the aura
            // breathes.
            for (var i = 0; i < 10; i++)
                ray(vc, m, i * 6.2831855F / 10f, 0.22f,
                        (i % 2 == 0 ? 1.15f : 0.80f) + 0.12f * breathe, 0.045f,
                        0xFFF2B0, (int) (120 + 80 * breathe));
            pose.m_85849_();

            // two orbiting rings
            pose.m_85836_();
            // The first ring bobs between 0.37 and 0.47 above the aura centre.
            pose.m_252880_(0, 0.42f + 0.05f * Mth.m_14031_(t * 0.09f), 0);
            // A 90° tilt lays the ring flat before it spins in its own plane.
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 1.5f));
            ring(vc, pose.m_85850_().m_252922_(), 0.36f, 0.41f, 0xFFF6C0, 230, 0xFFE27A, 200, 32);
            pose.m_85849_();
            pose.m_85836_();
            // Turning first about one axis and then tilting 65° makes the tilt axis itself swing
            // round, so this ring wobbles instead of spinning flat.
            pose.m_252781_(Axis.f_252436_.m_252977_(-t * 1.1f));
            pose.m_252781_(Axis.f_252529_.m_252977_(65f));
            ring(vc, pose.m_85850_().m_252922_(), 0.50f, 0.53f, 0xFFFFFF, 160, 0xFFE27A, 120, 32);
            pose.m_85849_();
            // Pops the pose pushed before the lift, balancing every push in this method.
            pose.m_85849_();
        }
    }

}
