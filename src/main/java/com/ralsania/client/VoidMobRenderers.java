/*
 * Registers client-side renderers for the void-dimension mobs, their projectiles, a staff fire orb
 * and a body-part entity, then draws most of them by stacking vanilla block states as scaled
 * boxes. Every block-built renderer sends its geometry through the shared box helper, which sizes
 * one unit block between two corners inside the current pose and hands it to BlockBoxCache.
 * Animation is recomputed every frame from the entity's tick count plus the partial tick, so
 * motion stays smooth between ticks. The leviathan renderer also holds spring-smoothed joint
 * angles in renderer fields, which animate must refresh before the body and head are drawn. The
 * shade alone uses a textured humanoid model.
 */
package com.ralsania.client;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.StaffFireOrb;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.mob.AbyssRockShot;
import com.ralsania.voiddim.mob.DevourerEntity;
import com.ralsania.voiddim.mob.GlowMothEntity;
import com.ralsania.voiddim.mob.GrayMothEntity;
import com.ralsania.voiddim.mob.VoidCrystalEntity;
import com.ralsania.voiddim.mob.VoidJellyfishEntity;
import com.ralsania.voiddim.mob.VoidLeviathanEntity;
import com.ralsania.voiddim.mob.WanderingShadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Void-dimension mobs are drawn entirely from vanilla block boxes:
 * animation comes from rotating, scaling and oscillating the boxes
 * rather than from textures.
 */
@Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VoidMobRenderers {

    /**
     * Holds only static members and nested renderer classes, so it is never instantiated.
     */
    private VoidMobRenderers() {
    }

    /**
     * Runs once on the mod event bus, on the client only, as set by the class annotation. Each
     * entity type gets its renderer factory here; both moth types map to MothRenderer, which
     * chooses its palette per entity at draw time.
     */
    @SubscribeEvent
    public static void registerVoidMobRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModVoidMobs.JELLYFISH.get(), JellyfishRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.MOTH.get(), MothRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.GLOW_MOTH.get(), MothRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.DEVOURER.get(), DevourerRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.LEVIATHAN.get(), LeviathanRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.SHADE.get(), ShadeRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.VOID_CRYSTAL.get(), CrystalRenderer::new);
        event.registerEntityRenderer(ModVoidMobs.ROCK_SHOT.get(), RockShotRenderer::new);
        // The body-part entity gets NoopRenderer, so it draws nothing on its own.
        event.registerEntityRenderer(ModVoidMobs.BODY_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.STAFF_FIRE_ORB.get(), StaffOrbRenderer::new);
    }

    /** One block box between two corners (entity space, unit block scaled to fit). */
    static void box(PoseStack pose, MultiBufferSource buffer, BlockState state, int light,
                    float x0, float y0, float z0, float x1, float y1, float z1) {
        // The translate-then-scale pair maps the unit block onto the requested corners. For
        // example, corners (-0.45, 0.55, -0.45) to (0.45, 1.12, 0.45) place the block at the first
        // corner and scale it by 0.9 x 0.57 x 0.9. The closing pose call restores the caller's
        // pose, so consecutive boxes never stack transforms onto each other.
        pose.m_85836_();
        pose.m_252880_(x0, y0, z0);
        pose.m_85841_(x1 - x0, y1 - y0, z1 - z0);
        BlockBoxCache.render(pose, buffer, state, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /**
     * Base class for renderers built only from block boxes. Each subclass passes its own shadow
     * value to the constructor, ranging from 0 for the jellyfish to 2.0 for the leviathan, and two
     * static helpers are shared by all of them.
     */
    abstract static class BlockMobRenderer<T extends Entity> extends EntityRenderer<T> {
        BlockMobRenderer(EntityRendererProvider.Context context, float shadow) {
            super(context);
            this.f_114477_ = shadow;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            // Returns the block atlas constant, because every part is drawn from a block model
            // rather than an entity texture.
            return TextureAtlas.f_118259_;
        }

        /**
         * Unpacks the incoming packed light with LightTexture, raises one component to at least
         * floorBlock, and repacks it with the other component unchanged. As a result, these mobs
         * never render darker than their floor. For example, lit(light, 15) in a dark cave lifts
         * that component to 15 while the other part of light is kept.
         */
        static int lit(int light, int floorBlock) {
            return LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), floorBlock), LightTexture.m_109894_(light));
        }

        /**
         * Interpolates between the entity's two stored body rotations, f_20884_ and f_20883_, by
         * the partial tick. Every block mob turns by the negated result.
         */
        static float yaw(LivingEntity mob, float partial) {
            return Mth.m_14189_(partial, mob.f_20884_, mob.f_20883_);
        }
    }

    // --- Jellyfish ---------------------------------------------------------

    public static class JellyfishRenderer extends BlockMobRenderer<VoidJellyfishEntity> {
        /**
         * These three block states supply the jellyfish's bell, rim and core materials.
         */
        private static final BlockState BELL = Blocks.f_50210_.m_49966_();
        private static final BlockState RIM = Blocks.f_50202_.m_49966_();
        private static final BlockState CORE = Blocks.f_152490_.m_49966_();

        public JellyfishRenderer(EntityRendererProvider.Context context) {
            super(context, 0.0f);
        }

        /**
         * Draws the bell, cap, rim, inner core and six tentacle chains inside one pose scope
         * turned to the interpolated body yaw.
         */
        @Override
        public void m_7392_(VoidJellyfishEntity jelly, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Floor of 15, so the bell and tentacles glow regardless of the surrounding light.
            light = lit(light, 15); // self-lit
            // Fractional age (ticks plus partial) keeps every sine below moving smoothly between
            // ticks.
            float age = jelly.f_19797_ + partial;
            // The pulse value from VoidJellyfishEntity.pulse drives the bell's width and height
            // together.
            float p = VoidJellyfishEntity.pulse(age);

            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(jelly, partial)));

            // Bell: flattens as it contracts. A dome of stacked slabs.
            float w = 0.45f * (1f - 0.18f * p), top = 1.12f + 0.10f * p;
            // With p = 0 the bell spans half-width 0.45 from y 0.55 to 1.12. With p = 1 the
            // half-width becomes 0.45 × 0.82 = 0.369 and the top rises to 1.22, so the bell
            // narrows and stretches as p grows.
            box(pose, buffer, BELL, light, -w, 0.55f, -w, w, top, w);
            // Cap at 65% of the bell's width, sitting on the bell's current top so it follows the
            // pulse.
            box(pose, buffer, BELL, light, -w * 0.65f, top, -w * 0.65f, w * 0.65f, top + 0.14f, w * 0.65f);
            // The rim sticks out 0.04 past the bell on every side and overlaps the bell's base
            // band (0.50 to 0.60 against a bell starting at 0.55).
            box(pose, buffer, RIM, light, -w - 0.04f, 0.50f, -w - 0.04f, w + 0.04f, 0.60f, w + 0.04f);
            // Inner light.
            box(pose, buffer, CORE, 15728880, -0.13f, 0.7f, -0.13f, 0.13f, 0.96f, 0.13f);

            // Tentacles: six strands, each a chain of tumbling strand blocks.
            for (int i = 0; i < 6; i++) {
                // Tentacle angles are 60 degrees apart (2π/6 radians each). Their roots sit on a
                // ring at 70% of the bell's current half-width, just under the rim.
                float a = i * 6.2831855F / 6f;
                // Each tentacle gets its own scope, so the rotations accumulated along one strand
                // are dropped before the next strand starts.
                pose.m_85836_();
                pose.m_252880_(Mth.m_14089_(a) * w * 0.7f, 0.55f, Mth.m_14031_(a) * w * 0.7f);
                for (int seg = 0; seg < 3; seg++) {
                    // The pose is not reset between segments, so each segment's two rotations add
                    // onto all earlier ones and the bend grows toward the tip. Phase offsets by
                    // strand index i and segment index seg keep the six strands out of step.
                    // Swings reach 14 and 10 degrees per joint.
                    pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(age * 0.09f + i + seg * 0.8f) * 14f));
                    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14089_(age * 0.07f + i * 1.3f + seg) * 10f));
                    // Each strand block hangs 0.2 down from the current joint. Strands alternate
                    // between the bell and rim materials by even or odd index.
                    box(pose, buffer, (i % 2 == 0) ? BELL : RIM, light, -0.04f, -0.2f, -0.04f, 0.04f, 0.0f, 0.04f);
                    // Moving to the bottom of the block just drawn makes the next segment hang
                    // from its tip.
                    pose.m_252880_(0, -0.2f, 0);
                }
                pose.m_85849_();
            }
            pose.m_85849_();
            // The base renderer receives the raised light, not the original light value.
            super.m_7392_(jelly, yaw, partial, pose, buffer, light);
        }
    }

    // --- Moths -------------------------------------------------------------

    public static class MothRenderer extends BlockMobRenderer<GrayMothEntity> {
        // Gray moth palette, then the glow moth palette.
        private static final BlockState BODY = Blocks.f_50102_.m_49966_();
        private static final BlockState HEAD = Blocks.f_50101_.m_49966_();
        private static final BlockState WING = Blocks.f_50514_.m_49966_();
        private static final BlockState DOT = Blocks.f_50497_.m_49966_();
        private static final BlockState EYE = Blocks.f_50505_.m_49966_();
        private static final BlockState G_BODY = Blocks.f_50141_.m_49966_();
        private static final BlockState G_HEAD = Blocks.f_50494_.m_49966_();
        private static final BlockState G_WING = Blocks.f_50701_.m_49966_();
        private static final BlockState G_DOT = Blocks.f_50543_.m_49966_();

        public MothRenderer(EntityRendererProvider.Context context) {
            super(context, 0.15f);
        }

        /**
         * One renderer serves both moth types. The palette and light are picked per entity, then
         * the body, head, eye bar, antennae and two flapping wings are drawn.
         */
        @Override
        public void m_7392_(GrayMothEntity moth, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Glow moths get the fixed glow light value. Gray moths get a floor of 13 on their
            // light.
            boolean glow = moth instanceof GlowMothEntity;
            light = glow ? 15728880 : lit(light, 13);
            // These locals hide the static fields of the same name, so the class-qualified names
            // are needed to reach the gray palette. EYE has no glow variant and is shared by both
            // moths.
            BlockState BODY = glow ? G_BODY : MothRenderer.BODY;
            BlockState HEAD = glow ? G_HEAD : MothRenderer.HEAD;
            BlockState WING = glow ? G_WING : MothRenderer.WING;
            BlockState DOT = glow ? G_DOT : MothRenderer.DOT;
            float age = moth.f_19797_ + partial;

            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(moth, partial)));
            // Lifts the whole moth 0.15, so the body starts that far above the entity origin.
            pose.m_252880_(0, 0.15f, 0);

            // Body + head.
            box(pose, buffer, BODY, light, -0.06f, 0.0f, -0.20f, 0.06f, 0.12f, 0.12f);
            // The head box starts at z = 0.12, where the body ends, so the head sits in front of
            // the body.
            box(pose, buffer, HEAD, light, -0.05f, 0.01f, 0.12f, 0.05f, 0.11f, 0.20f);
            // Eye blocks.
            box(pose, buffer, EYE, light, -0.06f, 0.05f, 0.16f, 0.06f, 0.08f, 0.19f);
            // Antennae: two thin strands.
            for (float s : new float[]{-1, 1}) {
                // s = -1 and s = 1 mirror each antenna. Each one is tilted back 35 degrees and
                // splayed 20 degrees outward before its thin strand box is drawn.
                pose.m_85836_();
                pose.m_252880_(s * 0.03f, 0.10f, 0.18f);
                pose.m_252781_(Axis.f_252529_.m_252977_(-35));
                pose.m_252781_(Axis.f_252403_.m_252977_(s * 20));
                box(pose, buffer, HEAD, light, -0.008f, 0.0f, -0.008f, 0.008f, 0.13f, 0.008f);
                pose.m_85849_();
            }

            // Wings: the fast flap.
            float flap = Mth.m_14031_(age * 1.6f) * 55f + 10f;
            for (float s : new float[]{-1, 1}) {
                pose.m_85836_();
                pose.m_252880_(s * 0.06f, 0.10f, 0);
                // Rotating by s × flap mirrors the angle, so both wings rise and fall together
                // rather than turning the same way.
                pose.m_252781_(Axis.f_252403_.m_252977_(s * flap));
                // Each wing extends from its hinge away from the body on its own side: x 0 to 0.38
                // on the right, x -0.38 to 0 on the left.
                float x0 = (s > 0) ? 0.0f : -0.38f, x1 = (s > 0) ? 0.38f : 0.0f;
                box(pose, buffer, WING, light, x0, 0.0f, -0.22f, x1, 0.015f, 0.16f); // wing
                // The spot sits 0.20 to 0.28 out from the hinge on the matching side and is
                // slightly thicker than the wing, so it shows on top of it.
                box(pose, buffer, DOT, light, (s > 0) ? 0.20f : -0.28f, 0.0f, -0.08f,
                        (s > 0) ? 0.28f : -0.20f, 0.02f, 0.0f);                       // spot
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(moth, yaw, partial, pose, buffer, light);
        }
    }

    // --- Devourer ----------------------------------------------------------

    public static class DevourerRenderer extends BlockMobRenderer<DevourerEntity> {
        private static final BlockState SKIN = Blocks.f_50297_.m_49966_();
        private static final BlockState SPIKE = Blocks.f_50723_.m_49966_();
        private static final BlockState GUM = Blocks.f_50504_.m_49966_();
        private static final BlockState TOOTH = Blocks.f_50542_.m_49966_();
        private static final BlockState EYE = Blocks.f_50544_.m_49966_();

        public DevourerRenderer(EntityRendererProvider.Context context) {
            super(context, 0.5f);
        }

        @Override
        public void m_7392_(DevourerEntity maw, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Floor of 14 on the light. The eyes bypass this and use the fixed glow value.
            light = lit(light, 14);
            // The gape computed below follows sin(progress × π), where progress = (12 − mouthTicks
            // + partial) / 12, capped at 1. mouthTicks = 12 gives 0, mouthTicks = 6 gives sin(π/2)
            // = 1 (fully open), and values near 1 close it again. While mouthTicks is 0, the gape
            // idles between 0.06 and 0.18.
            float age = maw.f_19797_ + partial;
            // Jaw gape: opens during the engulf cycle, idles slightly parted otherwise.
            float open = (maw.mouthTicks > 0)
                    ? Mth.m_14031_(Math.min(1f, (12 - maw.mouthTicks + partial) / 12f) * 3.1415927F)
                    : 0.12f + 0.06f * Mth.m_14031_(age * 0.2f);

            pose.m_85836_();
            // A ±0.05 vertical bob is applied before the yaw, so it stays vertical however the
            // body faces.
            pose.m_252880_(0, 0.05f * Mth.m_14031_(age * 0.1f), 0); // faint drift
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(maw, partial)));
            pose.m_252880_(0, 0.6f, 0);
            // Half of the pitch interpolated between f_19860_ and m_146909_(), so the whole maw
            // leans only partly with the view angle.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial, maw.f_19860_, maw.m_146909_()) * 0.5f));

            // Flat bed under everything.
            box(pose, buffer, GUM, light, -0.45f, -0.1f, -0.45f, 0.45f, 0.08f, 0.5f);

            // --- Upper maw: a wide slab rooted at the back, pivoting up. ---
            pose.m_85836_();
            // Translate back, rotate, translate forward: this makes the jaw pivot around its back
            // edge (z = -0.55) rather than its centre.
            pose.m_252880_(0, 0.0f, -0.55f);
            // At full gape (open = 1) the upper maw turns 28 degrees. The lower maw turns 22
            // degrees the opposite way, so together they part by 50 degrees.
            pose.m_252781_(Axis.f_252529_.m_252977_(-open * 28f));
            pose.m_252880_(0, 0, 0.55f);
            // The upper slab plus the eyes, teeth and spines drawn next all share this rotated
            // pose, so they move with the upper jaw.
            box(pose, buffer, SKIN, light, -0.55f, 0.0f, -0.55f, 0.55f, 0.55f, 0.55f);
            // Eyes glare from the forehead.
            for (float s : new float[]{-1, 1})
                box(pose, buffer, EYE, 15728880, s * 0.3f - 0.09f, 0.3f, 0.55f,
                        s * 0.3f + 0.09f, 0.42f, 0.57f);
            // Teeth rows hang from the upper jaw edge.
            for (int i = 0; i < 4; i++) {
                // Four teeth start at x = -0.42, -0.14, 0.14 and 0.42. The last one ends at 0.50,
                // inside the slab's 0.55 half-width, and each hangs 0.12 below the jaw edge.
                float tx = -0.42f + i * 0.28f;
                box(pose, buffer, TOOTH, light, tx, -0.12f, 0.42f, tx + 0.08f, 0.0f, 0.52f);
            }
            // Spine blocks along the top.
            for (int i = 0; i < 3; i++) {
                // Three spines at x = -0.3, 0 and 0.3, each shifted 0.1 further in z. The middle
                // one (i = 1) is 0.1 taller.
                float sx = -0.30f + i * 0.30f;
                box(pose, buffer, SPIKE, light, sx - 0.07f, 0.55f, -0.2f + i * 0.1f, sx + 0.07f,
                        0.72f + (i == 1 ? 0.1f : 0.0f), -0.06f + i * 0.1f);
            }
            // Closing the upper scope before the lower maw lets both jaws rotate from the same
            // unrotated hinge.
            pose.m_85849_();

            // --- Lower maw. ---
            pose.m_85836_();
            pose.m_252880_(0, 0, -0.55f);
            pose.m_252781_(Axis.f_252529_.m_252977_(open * 22f));
            pose.m_252880_(0, 0, 0.55f);
            // The lower slab hangs entirely below the hinge plane (y -0.45 to 0), so it swings
            // down as open grows.
            box(pose, buffer, SKIN, light, -0.5f, -0.45f, -0.5f, 0.5f, 0.0f, 0.5f);
            for (int i = 0; i < 3; i++) {
                // Three lower teeth at x = -0.3, -0.04 and 0.22 point upward from the lower jaw's
                // top face.
                float tx = -0.3f + i * 0.26f;
                box(pose, buffer, TOOTH, light, tx, 0.0f, 0.38f, tx + 0.08f, 0.12f, 0.48f);
            }
            pose.m_85849_();

            // The void mouth shows only while engulfing.
            if (maw.mouthTicks > 0) {
                // The black-hole effect sits at the mouth front (z 0.45). Its size grows from 0.12
                // with a closed gape to 0.22 with a full gape.
                pose.m_85836_();
                pose.m_252880_(0, 0, 0.45f);
                BlackHoleFx.render(pose, buffer, 0.12f + 0.10f * open, age, 1.0f);
                pose.m_85849_();
            }
            pose.m_85849_();
            // The base renderer receives the floored light value.
            super.m_7392_(maw, yaw, partial, pose, buffer, light);
        }
    }

    // --- Leviathan ---------------------------------------------------------

    public static class LeviathanRenderer extends BlockMobRenderer<VoidLeviathanEntity> {
        /**
         * These block states make up the leviathan's palette. MARK boxes are usually drawn with
         * the fixed glow value, so glyphs, eyes and fin edges stay lit.
         */
        private static final BlockState SKIN = Blocks.f_50498_.m_49966_();
        private static final BlockState DARK = Blocks.f_50497_.m_49966_();
        private static final BlockState BELLY = Blocks.f_50287_.m_49966_();
        private static final BlockState PURPLE = Blocks.f_50500_.m_49966_();
        private static final BlockState MARK = Blocks.f_50544_.m_49966_();
        private static final BlockState BONE = Blocks.f_50472_.m_49966_();
        private static final BlockState MOUTH = Blocks.f_50496_.m_49966_();
        /**
         * Number of drawn body segments. The spine always returns SEGMENTS + 1 = 41 ring points,
         * one more than the segment count.
         */
        private static final int SEGMENTS = 40;
        /**
         * Arc-length gap in blocks between consecutive ring points.
         */
        private static final double SPACING = 1.45;
        // Smoothed joint targets (degrees).
        private float armPitch, armSpread, foreFlex, clawCurl;
        /**
         * These fields hold only the current frame's values. One renderer instance draws every
         * leviathan, so animate overwrites all of them at the start of each render call.
         */
        private float idleSwing = 1, finSpeed;
        /**
         * The starting value of -1 is replaced on the first animate call, because the jaw result
         * is clamped to zero or above.
         */
        private float jawOpen = -1, headRoll, headNod;

        /**
         * Shadow value of 2.0, the largest of these renderers.
         */
        public LeviathanRenderer(EntityRendererProvider.Context context) {
            super(context, 2.0f);
        }

        /**
         * Culling tests the entity box grown by (40 + 2) × 1.45 = 60.9 blocks on every side,
         * enough to cover a fully extended spine.
         */
        @Override
        public boolean m_5523_(VoidLeviathanEntity entity, Frustum frustum, double camX, double camY, double camZ) {
            // The long body, tail flukes included, must stay visible when the entity's centre is
            // off-screen.
            return frustum.m_113029_(entity.m_20191_().m_82400_((SEGMENTS + 2) * SPACING));
        }

        /** Body spine ring points, resampled into even arc-length segments. */
        private static List<Vec3> spine(VoidLeviathanEntity levi, Vec3 head) {
            // The list starts at the interpolated head position, so ring 0 is always the entity's
            // own position.
            List<Vec3> pts = new ArrayList<>();
            pts.add(head);
            Vec3 prev = head;
            // need is always above zero: after each trail edge it loses only the leftover d, which
            // is smaller than need at that point.
            double need = SPACING; // distance still to travel before the next ring point
            for (Vec3 p : levi.trail) {
                // d is the distance still uncovered between the last placed point and trail point
                // p.
                double d = p.m_82554_(prev);
                // Each pass places a ring at distance need along the edge. Example: an edge 3.0
                // long with need 1.45 places rings at 1.45 and 2.90, leaves d = 0.10, and carries
                // need = 1.35 into the next edge. A zero-length (duplicate) trail point adds
                // nothing.
                while (d >= need && pts.size() <= SEGMENTS) {
                    Vec3 q = prev.m_82549_(p.m_82546_(prev).m_82490_(need / d));
                    pts.add(q);
                    d -= need;
                    prev = q;
                    need = SPACING;
                }
                need -= d;
                prev = p;
                // Stops scanning the trail once 41 points exist. A trail that is too short leaves
                // the rest to the extrapolation below.
                if (pts.size() > SEGMENTS) break;
            }
            // Past the end of the trail: extrapolate a spiral plunge
            Vec3 fwd = Vec3.m_82498_(0, levi.m_146908_());
            Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            int n = pts.size();
            Vec3 last = pts.get(n - 1);
            // Runs only while fewer than 41 points exist. Each step moves backward along fwd,
            // swings sideways with cos(a), and always descends: its vertical part stays between
            // -0.7 and -0.2. The result is a spiral that plunges below the last known point.
            for (int k = 1; pts.size() <= SEGMENTS; k++) {
                double a = k * 0.32;
                Vec3 step = fwd.m_82490_(-Math.cos(a * 0.5) * 0.9)
                        .m_82549_(side.m_82490_(Math.cos(a) * 0.9))
                        .m_82520_(0, -0.45 + 0.25 * Math.sin(a * 0.7), 0);
                // Normalising and then scaling keeps every extrapolated gap at exactly SPACING.
                // The step can never be zero-length, because its vertical part is at most -0.2.
                last = last.m_82549_(step.m_82541_().m_82490_(SPACING));
                pts.add(last);
            }
            return pts;
        }

        /** Smoothed joint targets from the shared attack timeline. */
        private void animate(VoidLeviathanEntity levi, float partial, float age) {
            // Attack age from the entity. Every posture below is either fixed or scaled by a ramp
            // derived from it.
            float aa = levi.attackAge(partial);
            // Ramps from 0 to 1 over the first 8 units of attack age; at aa = 4, in = 0.5.
            float in = Mth.m_14036_(aa / 8f, 0, 1);
            float pitch = 0, spread = 0, fore = 0, claw = 0;
            float jaw = -1, fin = 0; // jaw < 0: derive from the void mouth
            // A ±4 degree tremor, added to some postures so arms shake while held.
            float shake = Mth.m_14031_(age * 1.7f) * 4f;
            switch (levi.attack()) {
                // Wind-up postures per attack:
                case VoidLeviathanEntity.METEORS, VoidLeviathanEntity.BLACK_HOLE, VoidLeviathanEntity.SKY, VoidLeviathanEntity.NOVA -> { // arms sweep back, claws open wide
                    // At in = 1, the arms pitch to -60 ± 4 degrees and the claws open to -20
                    // degrees. The nonzero fin value speeds up and widens the fin flap.
                    pitch = (-60 + shake) * in;
                    spread = 30 * in;
                    fore = 25 * in;
                    claw = -20 * in;
                    fin = 0.12f;
                }
                case VoidLeviathanEntity.GUN, VoidLeviathanEntity.LASER, VoidLeviathanEntity.SWEEP -> {
                    // The tremor here is scaled by 0.4 but not by in, so a small shake shows from
                    // the first frame.
                    pitch = -22 * in + shake * 0.4f;
                    spread = 12 * in;
                    claw = 20 * in;
                }
                case VoidLeviathanEntity.DASH -> {
                    // Dash swings the arms forward (+65 degrees) and tucks them inward with a
                    // negative spread.
                    pitch = 65 * in;
                    spread = -25 * in;
                    fore = -10 * in;
                    fin = 0.3f;
                }
                case VoidLeviathanEntity.SLAM -> {
                    // Slam ignores in and runs in three fixed phases: wind-up below aa 28, strike
                    // from 28 to 40, then recovery.
                    if (aa < 28) {
                        pitch = -75;
                        spread = 25;
                        fore = 30;
                        claw = -25;
                        fin = 0.25f;
                    } else if (aa < 40) {
                        pitch = -35;
                        spread = -5;
                        fore = 45;
                        claw = 25;
                        jaw = 12;
                    } else { // shake dies out, gape widens
                        // The tremor factor falls from 1 at aa 40 to 0 at aa 52. At aa 46 it is
                        // 0.5.
                        pitch = 40 + shake * Math.max(0, 1 - (aa - 40) / 12f);
                        spread = 15;
                        claw = 35;
                        jaw = 30;
                    }
                }
                case VoidLeviathanEntity.BITE -> {
                    // Below aa 14 the jaw cocks open to about 45 ± 4 degrees, driven directly
                    // rather than from the void mouth.
                    if (aa < 14) { // winds up, jaw cocking wide
                        pitch = 45;
                        spread = -10;
                        jaw = 45 + shake;
                    } else { // jaw chomps repeatedly
                        pitch = -45;
                        fore = 40;
                        claw = 30 + 12 * Math.abs(Mth.m_14031_(aa * 0.55f));
                        // c is the position within one chomp cycle, which lasts π / 0.55 ≈ 5.7
                        // units of attack age. The jaw opens linearly to 46 degrees over the first
                        // 75% of the cycle and snaps shut over the last 25%. Example: aa = 20
                        // gives c ≈ 0.501 and jaw ≈ 46 × 0.668 ≈ 30.7.
                        float c = aa * 0.55f / 3.1415927F % 1;
                        jaw = 46 * (c < 0.75f ? c / 0.75f : 1 - (c - 0.75f) / 0.25f);
                    }
                    // This fin speed applies to both bite phases.
                    fin = 0.20f;
                }
                case VoidLeviathanEntity.ROAR -> { // roar: everything braces and shakes; jaw jumps high
                    // k ramps from 0 at aa 10 to 1 at aa 18; aa = 14 gives 0.5. At k = 1 the jaw
                    // reaches 60 ± 4 degrees.
                    float k = Mth.m_14036_((aa - 10) / 8f, 0, 1);
                    pitch = -30 * k + shake * k;
                    spread = 45 * k;
                    fore = 35 * k;
                    claw = -30 * k;
                    jaw = 15 + 45 * k + shake * k;
                    fin = 0.35f * k;
                }
                // With no matching attack, all targets stay at zero, fins stay at their base
                // speed, and the jaw keeps its -1 marker.
                default -> {
                }
            }
            boolean attacking = levi.attack() != VoidLeviathanEntity.NONE;
            // A negative jaw means no attack set it. The value then comes from mouthOpen(): about
            // 21 to 35 degrees while it is open, 1.5 to 4.5 while closed.
            if (jaw < 0) jaw = levi.mouthOpen()
                    ? 28 + 7 * Mth.m_14031_(age * 0.30f)  // feeding: slow chomping
                    : 3 + 1.5f * Mth.m_14031_(age * 0.07f); // closed breathing: barely parted

            // One shared spring step for the limb targets; idle swing fades while attacking.
            float[] s = AnimSpring.step(levi.m_19879_(), 0,
                    new float[]{pitch, spread, fore, claw, fin, attacking ? 0.3f : 1f}, age, 0.30f, 0.55f);
            // The spring call above steps six channels at once, keyed by the entity id and index
            // 0. The sixth channel targets 0.3 while any attack runs and 1 otherwise, and becomes
            // idleSwing.
            armPitch = s[0];
            armSpread = s[1];
            foreFlex = s[2];
            clawCurl = s[3];
            // The fin speed is clamped at zero, so the flap speed and amplitude below never drop
            // under their base values.
            finSpeed = Math.max(0, s[4]);
            idleSwing = s[5];
            // The jaw uses its own channel (index 1) with a stiffer 0.90 setting, and is clamped
            // to zero or above.
            jawOpen = Math.max(0, AnimSpring.step1(levi.m_19879_(), 1, jaw, age, 0.90f, 0.45f));
            // head whip during roar
            float roar = levi.attack() == VoidLeviathanEntity.ROAR
                    ? Mth.m_14036_((levi.attackAge(partial) - 10) / 8f, 0, 1) : 0;
            // Channel 2: a slow ±6 degree roll, plus a fast ±7 degree whip that appears only as
            // the roar ramp grows.
            headRoll = AnimSpring.step1(levi.m_19879_(), 2,
                    Mth.m_14031_(age * 0.05f) * 6f + roar * Mth.m_14031_(age * 2.4f) * 7f, age, 0.50f, 0.50f);
            // Channel 3: a ±3 degree nod. At full roar an extra 18 degrees is subtracted, throwing
            // the head back.
            headNod = AnimSpring.step1(levi.m_19879_(), 3,
                    Mth.m_14031_(age * 0.07f + 1) * 3f - roar * 18f, age, 0.35f, 0.60f);
        }

        /**
         * Turns by the atan2 of the two horizontal components, then by minus the arcsine of the
         * vertical component. This lines the local Z axis up with dir.
         */
        private static void orient(PoseStack pose, Vec3 dir) {
            // A near-zero dir falls back to (0, 0, 1). The clamp keeps the arcsine input inside
            // [-1, 1] despite rounding.
            Vec3 n = dir.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : dir.m_82541_();
            pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(n.f_82479_, n.f_82481_)));
            pose.m_252781_(Axis.f_252529_.m_252961_((float) -Math.asin(Mth.m_14008_(n.f_82480_, -1, 1))));
        }

        /** Box centred on the origin. */
        private static void cbox(PoseStack pose, MultiBufferSource buffer, BlockState s, int light,
                                 float w, float h, float l) {
            // Splits each size around zero. For example, w = 2 spans x -1 to 1.
            box(pose, buffer, s, light, -w / 2, -h / 2, -l / 2, w / 2, h / 2, l / 2);
        }

        /** An octagonal tube: two centred boxes, the second turned 45 degrees. */
        private static void octo(PoseStack pose, MultiBufferSource buffer, BlockState s, int light,
                                 float r, float l) {
            // The second box is 97.5% as wide and 98% as long as the first, so the two boxes'
            // faces do not coincide.
            cbox(pose, buffer, s, light, r * 2, r * 2, l);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(45));
            cbox(pose, buffer, s, light, r * 1.95f, r * 1.95f, l * 0.98f);
            pose.m_85849_();
        }

        /** A thin fin membrane reaching out along local -Z, with a glowing edge. */
        private static void fin(PoseStack pose, MultiBufferSource buffer, int light, int glow,
                                float length, float width) {
            // Three tapering sections reach out along -Z: the first to 0.55 of length at full
            // width, the second from 0.50 to 0.85 at 64% width, the last from 0.80 to 1.00 at 32%
            // width. A glowing MARK strip runs along the top edge of the first section.
            box(pose, buffer, DARK, light, -0.06f, -width * 0.50f, -length * 0.55f, 0.06f, width * 0.50f, 0.0f);
            box(pose, buffer, DARK, light, -0.05f, -width * 0.32f, -length * 0.85f, 0.05f, width * 0.32f, -length * 0.50f);
            box(pose, buffer, PURPLE, light, -0.04f, -width * 0.16f, -length * 1.00f, 0.04f, width * 0.16f, -length * 0.80f);
            box(pose, buffer, MARK, glow, -0.07f, width * 0.50f - 0.06f, -length * 0.55f, 0.07f, width * 0.50f, -0.05f);
        }

        @Override
        public void m_7392_(VoidLeviathanEntity levi, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Floor of 13 on the body light. glow stays the fixed full value.
            light = lit(light, 13);
            int glow = 15728880;
            float age = levi.f_19797_ + partial;
            // Must run before any drawing, because the limbs and head read the joint fields it
            // sets.
            animate(levi, partial, age);

            // The interpolated entity position anchors ring 0. It is also subtracted from every
            // segment midpoint to get pose-relative coordinates.
            Vec3 base = new Vec3(Mth.m_14139_(partial, levi.f_19854_, levi.m_20185_()),
                    Mth.m_14139_(partial, levi.f_19855_, levi.m_20186_()),
                    Mth.m_14139_(partial, levi.f_19856_, levi.m_20189_()));
            // Always 41 points, from the head back toward the tail.
            List<Vec3> rings = spine(levi, base);

            // Living body: each ring sways sideways and vertically in a wave
            // travelling down the spine, then two smoothing passes even it out.
            Vec3 up = new Vec3(0, 1, 0);
            List<Vec3> flight = new ArrayList<>(rings.size());
            for (int i = 0; i < rings.size(); i++) {
                Vec3 p = rings.get(i);
                // f points from this ring toward the one before it, i.e. toward the head. Ring 0
                // has no ring before it, so it uses ring 0 minus ring 1.
                Vec3 f = i == 0 ? rings.get(0).m_82546_(rings.get(1)) : rings.get(i - 1).m_82546_(p);
                f = f.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : f.m_82541_();
                // When f is nearly vertical, its cross product with up is almost zero, so the
                // fixed (1, 0, 0) side is used instead.
                Vec3 side = f.m_82537_(up);
                side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
                // vert is perpendicular to both side and f, giving the up-down direction local to
                // the body.
                Vec3 vert = side.m_82537_(f).m_82541_();
                float t = i / (float) SEGMENTS;
                // amp is 0 at the head and grows to full strength by ring 8 (0.84 there, since t =
                // 0.2). It then eases to 0.6 at ring 40.
                float amp = Mth.m_14036_(i / 8f, 0, 1) * (0.9f - 0.3f * t); // still at the head, easing toward the tail
                // The phase drops 0.22 per ring, so as age grows the wave travels toward the tail.
                // One wavelength spans about 2π / 0.22 ≈ 28.6 rings.
                double ph = age * 0.16 - i * 0.22;
                // The sideways swing is the full amp. The vertical swing is 30% of it, on a slower
                // phase.
                flight.add(p.m_82549_(side.m_82490_(Math.sin(ph) * amp))
                        .m_82549_(vert.m_82490_(Math.cos(ph * 0.8) * amp * 0.3)));
            }
            List<Vec3> pts = flight;
            // Each interior point becomes (prev + 2 × current + next) / 4. The end points are
            // kept, so the head never leaves the entity position.
            for (int pass = 0; pass < 2; pass++) { // light Laplacian smoothing
                List<Vec3> sm = new ArrayList<>(pts.size());
                sm.add(pts.get(0));
                for (int i = 1; i < pts.size() - 1; i++)
                    sm.add(pts.get(i - 1).m_82549_(pts.get(i).m_82490_(2)).m_82549_(pts.get(i + 1)).m_82490_(0.25));
                sm.add(pts.get(pts.size() - 1));
                pts = sm;
            }

            // Segment i joins smoothed points i-1 and i, so the loop uses all 41 points.
            for (int i = 1; i <= SEGMENTS; i++) {
                Vec3 a = pts.get(i - 1), b = pts.get(i);
                Vec3 dir = a.m_82546_(b);
                // Adding up raises every segment by one block, matching the head's +1.0 lift, so
                // body and head meet.
                Vec3 mid = a.m_82549_(b).m_82490_(0.5).m_82546_(base).m_82549_(up);
                // The radius grows quickly behind the head (0.8625 at i = 1, via m_14179_ from 0.8
                // toward 1.05), then tapers from 1.05 at i = 4 down to 0.22 at the last segment.
                float t = i / (float) SEGMENTS;
                // Quick swell behind the head, long taper toward the tail.
                float r = i < 4 ? Mth.m_14179_(i / 4f, 0.8f, 1.05f) : Mth.m_14179_((i - 4) / 36f, 1.05f, 0.22f);
                // For a 1.45 gap this gives a segment about 1.77 long, so neighbouring tubes
                // overlap at their joints.
                float len = (float) dir.m_82553_() * 1.22f; // overlap hides the joints

                pose.m_85836_();
                // Everything in this segment, including the limbs and tail, is drawn in this
                // centred, oriented frame.
                pose.m_85837_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
                orient(pose, dir);

                // Tube body with a dark back stripe and a belly stripe.
                octo(pose, buffer, SKIN, light, r, len);
                // The back stripe sits high on the tube (0.62 r) and is slightly longer than the
                // tube, so it shows over it.
                pose.m_85836_();
                pose.m_252880_(0, r * 0.62f, 0);
                cbox(pose, buffer, DARK, light, r * 1.55f, r * 0.85f, len * 1.01f);
                pose.m_85849_();
                pose.m_85836_();
                pose.m_252880_(0, -r * 0.70f, 0);
                // The belly stripe sits at -0.70 r, below the tube's centre line.
                cbox(pose, buffer, BELLY, light, r * 1.30f, r * 0.70f, len * 1.01f);
                pose.m_85849_();
                // Tilted back ridge.
                pose.m_85836_();
                // The ridge sits on top of the tube and tilts 24 degrees about the local X axis.
                pose.m_252880_(0, r * 1.0f, -0.05f);
                pose.m_252781_(Axis.f_252529_.m_252977_(24));
                cbox(pose, buffer, DARK, light, r * 1.15f, 0.13f, len * 0.95f);
                // Purple dashes appear on segments 3, 6, 9 and so on, in the ridge's tilted frame.
                if (i % 3 == 0) // dashes riding the ridge top
                    box(pose, buffer, PURPLE, light, -r * 0.45f, 0, -len * 0.48f,
                            r * 0.45f, 0.12f, -len * 0.30f);
                pose.m_85849_();

                // Angled flank plates on each side.
                for (float s : new float[]{-1, 1}) {
                    // The plates on either side are mirrored by s: shifted out to 0.82 r, then
                    // rolled 42 degrees away from the centre.
                    pose.m_85836_();
                    pose.m_252880_(s * r * 0.82f, r * 0.50f, -0.05f);
                    pose.m_252781_(Axis.f_252403_.m_252977_(-s * 42f));
                    pose.m_252781_(Axis.f_252529_.m_252977_(20));
                    cbox(pose, buffer, DARK, light, r * 0.75f, 0.10f, len * 0.9f);
                    pose.m_85849_();
                }
                // Dorsal spines on every other segment, taller near the head.
                if (i % 2 == 0 && i < SEGMENTS - 1) {
                    // Spines appear on even segments up to 38. Up to segment 8 they are 1.1 r
                    // tall; from segment 10 on, 0.8 r.
                    float h = r * (i < 10 ? 1.1f : 0.8f);
                    pose.m_85836_();
                    pose.m_252880_(0, r * 1.05f, 0);
                    pose.m_252781_(Axis.f_252529_.m_252977_(38));
                    box(pose, buffer, DARK, light, -0.08f, 0.0f, -0.35f, 0.08f, h, 0.25f);
                    box(pose, buffer, PURPLE, light, -0.06f, h, -0.25f, 0.06f, h + 0.30f, 0.10f);
                    pose.m_85849_();
                }

                // Glyph bands: a purple ring with glowing marks on every fourth segment.
                if (i % 4 == 1 && i > 2) {
                    // Bands land on segments 5, 9, 13 … 37. Each is a slightly wider purple
                    // octagon plus three glowing marks, two on the sides and one on top.
                    octo(pose, buffer, PURPLE, light, r * 1.07f, 0.30f);
                    for (float s : new float[]{-1, 1})
                        box(pose, buffer, MARK, glow, s * r * 1.08f - 0.04f, -r * 0.32f, -0.32f,
                                s * r * 1.08f + 0.04f, r * 0.32f, 0.32f);
                    box(pose, buffer, MARK, glow, -r * 0.25f, r * 1.00f, -0.25f,
                            r * 0.25f, r * 1.08f, 0.25f);
                }

                // Side fins: paired membranes flapping through gentle sines.
                if (i % 7 == 4 && i < SEGMENTS - 6) {
                    // Fins sprout on segments 4, 11, 18, 25 and 32. Fin length follows the local
                    // radius.
                    float fl = 0.8f + r * 1.6f;
                    // With finSpeed 0, fins beat ±6 degrees at 0.18 radians per unit of age. The
                    // dash value 0.3 widens this to ±24 degrees at 0.48. The -i × 0.5 offset
                    // staggers the fin pairs along the body.
                    float flap = Mth.m_14031_(age * (0.18f + finSpeed) - i * 0.5f) * (6 + finSpeed * 60f);
                    for (float s : new float[]{-1, 1}) {
                        pose.m_85836_();
                        pose.m_252880_(s * r * 0.7f, r * 0.7f, 0.1f);
                        pose.m_252781_(Axis.f_252436_.m_252977_(-s * 28));
                        pose.m_252781_(Axis.f_252403_.m_252977_(-s * (48 + flap)));
                        pose.m_252781_(Axis.f_252529_.m_252977_(-12));
                        fin(pose, buffer, light, glow, fl, r * .9f);
                        pose.m_85849_();
                    }
                }

                // Tail: swaying flukes and a blade on the last segment.
                if (i == SEGMENTS) {
                    // Only the last segment gets the tail. The whole tail assembly sways ±12
                    // degrees.
                    float sway = Mth.m_14031_(age * 0.20f) * 12f;
                    pose.m_85836_();
                    // Moves to the far end of the last segment, where the flukes begin.
                    pose.m_252880_(0, 0, -len * 0.5f);
                    pose.m_252781_(Axis.f_252436_.m_252977_(sway));
                    // Flukes: bone rays from the stump tilting apart.
                    for (float s : new float[]{-1, 1}) {
                        pose.m_85836_();
                        // The two bone rays splay 40 degrees to each side and dip 10 degrees.
                        pose.m_252781_(Axis.f_252436_.m_252977_(s * 40));
                        pose.m_252781_(Axis.f_252529_.m_252977_(10));
                        box(pose, buffer, BONE, light, -0.06f, -0.06f, -1.00f, 0.06f, 0.06f, 0.0f);
                        pose.m_85849_();
                    }
                    // The blade starts 1.25 beyond the stump.
                    pose.m_252880_(0, 0, -1.25f);
                    pose.m_85836_();
                    // Stretching Z by 1.9 before the 45 degree turn makes the three stacked
                    // squares into a long diamond. The glowing core is the smallest and thickest
                    // square.
                    pose.m_85841_(1, 1, 1.9f);
                    pose.m_252781_(Axis.f_252436_.m_252977_(45));
                    cbox(pose, buffer, DARK, light, 1.15f, 0.16f, 1.15f);
                    cbox(pose, buffer, PURPLE, light, 0.95f, 0.20f, 0.95f);
                    cbox(pose, buffer, MARK, glow, 0.45f, 0.24f, 0.45f);
                    pose.m_85849_();
                    // A thin vertical keel, drawn after the stretch is undone, from y 0 to 0.45.
                    box(pose, buffer, DARK, light, -0.05f, 0.0f, -0.9f, 0.05f, 0.45f, 0.60f);
                    pose.m_85849_();
                }

                // Front limbs on the second segment: upper arm, forearm, paw and claws.
                if (i == 2) {
                    // The front limbs go on segment 2 only. Each arm's chain of transforms is
                    // nested, so the forearm inherits the upper arm's rotation and the claws
                    // inherit both.
                    for (float s : new float[]{-1, 1}) {
                        // The left arm's phase is shifted by π, so the two arms stroke in opposite
                        // directions.
                        float swing = Mth.m_14031_(age * 0.12f + (s > 0 ? 0 : 3.1415927F)) * 16f; // counter-stroke pair
                        pose.m_85836_();
                        pose.m_252880_(s * r * 0.9f, -r * 0.2f, 0.2f);
                        // Every box in this arm, down to the claw tips, is scaled up 1.9 times.
                        pose.m_85841_(1.9f, 1.9f, 1.9f);
                        cbox(pose, buffer, DARK, light, 0.62f, 0.62f, 0.62f); // shoulder
                        box(pose, buffer, PURPLE, light, s * 0.2f - 0.06f, 0.2f, -0.3f,
                                s * 0.2f + 0.06f, 0.55f, 0.1f);
                        // Base splay of 38 degrees, plus the spring-smoothed spread.
                        pose.m_252781_(Axis.f_252436_.m_252977_(s * (38 + armSpread)));
                        // idle swing is faded out by idleSwing while attacking
                        float swim = swing * 0.5f * idleSwing;
                        // Rest pitch of 32 degrees, plus the idle swim, plus the attack pitch.
                        // idleSwing at 0.3 leaves 30% of the swim during attacks.
                        pose.m_252781_(Axis.f_252529_.m_252977_(32 + swim + armPitch));
                        box(pose, buffer, SKIN, light, -0.24f, -0.24f, 0.0f, 0.24f, 0.24f, 1.2f);
                        box(pose, buffer, PURPLE, light, -0.27f, -0.27f, 0.85f, 0.27f, 0.27f, 1.05f);
                        // Forearm hangs off the elbow.
                        pose.m_252880_(0, 0, 1.15f);
                        cbox(pose, buffer, DARK, light, 0.38f, 0.38f, 0.38f);
                        box(pose, buffer, PURPLE, light, -0.05f, -0.05f, -0.55f, 0.05f, 0.12f, -0.10f);
                        // The forearm folds back inward by 58 degrees and down by 52 degrees.
                        // foreFlex reduces that fold.
                        pose.m_252781_(Axis.f_252436_.m_252977_(-s * 58));
                        pose.m_252781_(Axis.f_252529_.m_252977_(-52 + foreFlex));
                        box(pose, buffer, DARK, light, -0.2f, -0.2f, 0.0f, 0.2f, 0.2f, 1.0f);
                        // The paw sits just short of the forearm's 1.0 end.
                        pose.m_252880_(0, 0, 0.95f);
                        cbox(pose, buffer, SKIN, light, 0.5f, 0.26f, 0.4f); // paw
                        // Three claws fan out at -12, 0 and 12 degrees. Each has a 0.5 base bone
                        // and a 0.32 tip bent another 45 degrees. clawCurl adds to the base bend.
                        for (int k = -1; k <= 1; k++) {
                            pose.m_85836_();
                            pose.m_252880_(k * 0.17f, 0, 0.15f);
                            pose.m_252781_(Axis.f_252436_.m_252977_(k * 12));
                            // spread and curl
                            pose.m_252781_(Axis.f_252529_.m_252977_(28 + clawCurl));
                            box(pose, buffer, BONE, light, -0.06f, -0.06f, 0.0f, 0.06f, 0.06f, 0.5f);
                            pose.m_252880_(0, 0, 0.47f);
                            pose.m_252781_(Axis.f_252529_.m_252977_(45));
                            box(pose, buffer, BONE, light, -0.04f, -0.04f, 0.0f, 0.04f, 0.04f, 0.32f);
                            pose.m_85849_();
                        }
                        pose.m_85849_();
                    }
                }
                // Closes the segment scope opened before orient, so the next segment starts from
                // the entity origin again.
                pose.m_85849_();
            }

            // --- The head ---
            pose.m_85836_();
            // The head is lifted by the same one block as the body midpoints and anchored at ring
            // 0.
            pose.m_252880_(0, 1.0f, 0);
            // The head follows the interpolated yaw between f_19859_ and m_146908_(),
            // independently of the body curve.
            pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, levi.f_19859_, levi.m_146908_())));
            // The interpolated pitch plus the spring-smoothed nod.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial, levi.f_19860_, levi.m_146909_()) + headNod));
            pose.m_252781_(Axis.f_252403_.m_252977_(headRoll));
            // The whole head is scaled 1.75 times. The following shift is in scaled units, so it
            // moves the skull by 1.575 down and 0.7 back.
            pose.m_85841_(1.75f, 1.75f, 1.75f);
            pose.m_252880_(0, -0.9f, -0.4f);
            head(levi, age, pose, buffer, light, glow);
            pose.m_85849_();
            super.m_7392_(levi, yaw, partial, pose, buffer, light);
        }

        private void head(VoidLeviathanEntity levi, float age, PoseStack pose,
                          MultiBufferSource buffer, int light, int glow) {
            // Skull: slices that narrow and lower toward the snout.
            int slices = 8;
            // Eight slices of 3.45 / 8 ≈ 0.431 each. Every box is 5% longer than its step, so the
            // slices overlap.
            float headLen = 3.45f, step = headLen / slices;
            for (int k = 0; k < slices; k++) {
                float f = (k + .5f) / slices;
                // Width and top height are sampled at each slice's centre. Slice 0 (f = 0.0625) is
                // about 1.66 wide, while the front slice narrows toward 0.28.
                float w = Mth.m_14179_(f, 1.75f, 0.28f), top = Mth.m_14179_(f, 1.62f, 1.18f);
                float z0 = k * step;
                box(pose, buffer, SKIN, light, -w / 2, 0.7f, z0, w / 2, top, z0 + step * 1.05f);
                box(pose, buffer, DARK, light, -w * 0.3f, top - 0.02f, z0, w * 0.3f, top + 0.05f, z0 + step * 1.05f);
                box(pose, buffer, MOUTH, light, -w * 0.38f, 0.66f, z0, w * 0.38f, 0.71f, z0 + step * 1.05f);
            }
            // Brow ridge.
            box(pose, buffer, DARK, light, -0.5f, 1.55f, -0.25f, 0.5f, 1.78f, 0.7f);
            // Twelve glowing glyphs in a ring on top of the skull.
            float cz = 1.65f, ringTop = Mth.m_14179_(cz / headLen, 1.62f, 1.18f) + .03f;
            // Twelve marks, 30 degrees apart, on an ellipse of 0.52 by 0.6 centred at z 1.65.
            // ringTop reuses the skull-top formula at that depth plus 0.03, about 1.44, so the
            // glyphs sit on the surface.
            for (int a = 0; a < 12; a++) {
                double ang = a * Math.PI * 2 / 12;
                float rx = (float) Math.cos(ang) * .52f, rz = (float) Math.sin(ang) * .6f;
                pose.m_85836_();
                pose.m_252880_(rx, ringTop, cz + rz);
                // Each mark is turned by -ang, so it lies along the ring.
                pose.m_252781_(Axis.f_252436_.m_252961_((float) -ang));
                box(pose, buffer, MARK, glow, -.06f, 0, -.15f, .06f, .06f, .15f);
                pose.m_85849_();
            }
            for (float s : new float[]{-1, 1}) {
                // Upper teeth.
                for (int k = 0; k < 5; k++) {
                    // Five teeth per side, from z 1.0 to 2.8. Each one is placed at 42% of the
                    // skull width at its depth, so the rows follow the taper.
                    float z = 1.0f + k * 0.45f, w = Mth.m_14179_(z / headLen, 1.75f, 0.28f);
                    box(pose, buffer, BONE, light, s * (w * 0.42f) - 0.05f, 0.5f, z,
                            s * (w * 0.42f) + 0.05f, 0.7f, z + 0.12f);
                }
                // Eyes.
                float ez = 1.2f, ew = Mth.m_14179_(ez / headLen, 1.75f, 0.28f) / 2;
                // ew is half the skull width at z 1.2, about 0.62, which puts the glowing eye
                // slits on the skull's sides.
                box(pose, buffer, MARK, glow, s * ew - 0.04f, 0.98f, ez - 0.05f, s * ew + 0.04f, 1.24f, ez + 0.65f);
                // The bone pupil uses the glow light too, so it stays visible against the lit
                // slit.
                box(pose, buffer, BONE, glow, s * ew - 0.05f, 1.02f, ez + 0.33f, s * ew + 0.05f, 1.20f, ez + 0.40f);
                // Horns on the skull sides, swept back, with a purple ridge.
                pose.m_85836_();
                // The horns start just outside the eyes, behind them (z 1.95) and high on the
                // skull.
                pose.m_252880_(s * (ew + 0.03f), 1.36f, ez + 0.75f);
                pose.m_252781_(Axis.f_252529_.m_252977_(24));   // backswept
                pose.m_252781_(Axis.f_252436_.m_252977_(s * 8)); // angled out
                box(pose, buffer, DARK, light, -0.13f, -0.10f, -1.05f, 0.13f, 0.14f, 0.08f);
                box(pose, buffer, PURPLE, light, -0.14f, 0.10f, -0.90f, 0.14f, 0.16f, -0.10f);
                pose.m_85849_();

                // Glowing side stripe, then a four-segment frill per side.
                box(pose, buffer, MARK, glow, s * (Mth.m_14179_(.5f, 1.75f, .28f) * .5f) - .03f, .72f, .7f,
                        s * (Mth.m_14179_(.5f, 1.75f, .28f) * .5f) + .03f, .8f, 2.0f);
                // The frill's root sits high on the skull, turned 16 degrees outward. It bobs ±2
                // degrees.
                pose.m_85836_();
                pose.m_252880_(s * 0.55f, 1.50f, 0.4f);
                pose.m_252781_(Axis.f_252436_.m_252977_(-s * 16));
                pose.m_252781_(Axis.f_252529_.m_252977_(-12 + Mth.m_14031_(age * .08f) * 2));
                float[] hl = {2.10f, 2.0f, 1.8f, 1.5f}; // length per segment
                float[] hh = {.95f, .72f, .50f, .28f};
                // After each section, the pose moves to that section's tip and bends 6 more
                // degrees. Four bends curl the frill progressively.
                for (int k = 0; k < 4; k++) {
                    // Each segment continues from the previous tip, bent a little further.
                    box(pose, buffer, DARK, light, -0.12f, -hh[k] * .4f, -hl[k], .12f, hh[k] * .6f, .02f);
                    box(pose, buffer, SKIN, light, -0.13f, -hh[k] * .1f, -hl[k] * .95f, .13f, hh[k] * .3f, 0);
                    box(pose, buffer, MARK, glow, -0.14f, hh[k] * .52f, -hl[k], 0.14f, hh[k] * .62f, .02f);
                    pose.m_252880_(0, 0, -hl[k]);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-6));
                }
                // Purple tip at the end of the frill.
                box(pose, buffer, PURPLE, light, -.06f, -.06f, -.70f, .06f, .08f, 0);
                // Ends the frill scope, undoing its four accumulated bends before the side spines.
                pose.m_85849_();

                // Two spines per side below the frill. The second is lower, splayed 12 degrees
                // further, tilted 14 degrees more, and 0.6 shorter.
                for (int k = 0; k < 2; k++) {
                    pose.m_85836_();
                    pose.m_252880_(s * 0.75f, .95f - k * .3f, .35f);
                    pose.m_252781_(Axis.f_252436_.m_252977_(s * (28 + k * 12)));
                    pose.m_252781_(Axis.f_252529_.m_252977_(-4 + k * 14));
                    box(pose, buffer, SKIN, light, -.07f, -.16f, -2.0f + k * .6f, .07f, .20f, 0);
                    box(pose, buffer, PURPLE, light, -.05f, -.05f, -2.4f + k * .6f, .05f, .08f, -1.9f + k * .6f);
                    pose.m_85849_();
                }
            }
            pose.m_85836_();
            // The jaw hinge is at y 0.7, z 0.25, so jawOpen (in degrees) swings the whole lower
            // jaw about that point.
            pose.m_252880_(0, 0.7f, 0.25f);
            pose.m_252781_(Axis.f_252529_.m_252977_(jawOpen));
            float jawLen = 2.85f;
            int js = 7;
            // Seven jaw slices over 2.85, narrowing from 1.45 to 0.26 and overlapping by 5%. Each
            // has skin, a mouth lining on top and a belly strip underneath.
            for (int k = 0; k < js; k++) {
                float f = (k + .5f) / js;
                float w = Mth.m_14179_(f, 1.45f, 0.26f), z0 = k * jawLen / js;
                box(pose, buffer, SKIN, light, -w / 2, -0.38f, z0, w / 2, -0.02f, z0 + jawLen / js * 1.05f);
                box(pose, buffer, MOUTH, light, -w * 0.36f, -0.03f, z0, w * 0.36f, 0.02f, z0 + jawLen / js * 1.05f);
                box(pose, buffer, BELLY, light, -w * 0.35f, -0.44f, z0, w * 0.35f, -0.30f, z0 + jawLen / js * 1.05f);
            }
            // Teeth rise from the lower jaw.
            for (float s : new float[]{-1, 1}) {
                // Four teeth per side, placed at 40% of the jaw width at their depth. They move
                // with the jaw because they are drawn in its scope.
                for (int k = 0; k < 4; k++) {
                    float z = 0.9f + k * .45f, w = Mth.m_14179_(z / jawLen, 1.45f, 0.26f);
                    box(pose, buffer, BONE, light, s * (w * .4f) - .05f, -0.02f, z, s * (w * .4f) + .05f, 0.17f, z + .11f);
                }
            }
            pose.m_85849_();
            // Charging void mouth.
            if (levi.charge() > 0) {
                // The void mouth sits near the snout. Its size and the last render argument grow
                // with charge(): at charge 50 the size is 0.1 + 0.175 = 0.275.
                pose.m_85836_();
                pose.m_252880_(0, 0.6f, 2.7f);
                BlackHoleFx.render(pose, buffer, 0.1f + 0.35f * levi.charge() / 100f, age, levi.charge() / 100f);
                pose.m_85849_();
            }
        }
    }

    // --- Void crystal ------------------------------------------------------

    public static class CrystalRenderer extends EntityRenderer<VoidCrystalEntity> {
        /**
         * This renderer does not extend BlockMobRenderer, so no shadow value is set here and no
         * light floor applies. Both boxes use the fixed glow value.
         */
        public CrystalRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(VoidCrystalEntity entity) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(VoidCrystalEntity crystal, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            float age = crystal.f_19797_ + partial;
            int glow = 15728880;
            pose.m_85836_();
            // Hovers at 1.5 ± 0.15, with one bob every 2π / 0.08 ≈ 79 ticks, and spins 2 degrees
            // per tick.
            pose.m_252880_(0, 1.5f + 0.15f * Mth.m_14031_(age * 0.08f), 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 2));
            // Outer cube, tilted onto a corner.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(45));
            pose.m_252781_(Axis.f_252403_.m_252977_(35.26f));
            // The outer cube is 1.4 on a side. Its tilts are undone by the pop that follows, so
            // they don't affect the inner crystal.
            box(pose, buffer, Blocks.f_50210_.m_49966_(), glow, -.7f, -.7f, -.7f, .7f, .7f, .7f);
            pose.m_85849_();
            // Inner spinning crystal.
            pose.m_252781_(Axis.f_252436_.m_252977_(-age * 5));
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 3));
            box(pose, buffer, Blocks.f_152490_.m_49966_(), glow, -.35f, -.35f, -.35f, .35f, .35f, .35f);
            pose.m_85849_();
            // The base renderer receives the unmodified incoming light.
            super.m_7392_(crystal, yaw, partial, pose, buffer, light);
        }
    }

    // --- Staff fire orb ----------------------------------------------------

    public static class StaffOrbRenderer extends EntityRenderer<StaffFireOrb> {
        public StaffOrbRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(StaffFireOrb entity) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(StaffFireOrb orb, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            float age = orb.f_19797_ + partial;
            // Scale grows linearly over the first 15 ticks, then holds. At age 7.5 the orb is 0.45
            // wide; from tick 15 on it is 0.9.
            float grow = Math.min(1f, age / 15f); // swell-in
            float s = 0.9f * grow;
            pose.m_85836_();
            pose.m_252880_(0, 0.5f, 0);
            // Tumbles 6 and 4 degrees per tick about two axes.
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 6));
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 4));
            // Uniform scaling of the centred unit box makes the orb's edge length equal to s.
            pose.m_85841_(s, s, s);
            box(pose, buffer, Blocks.f_50701_.m_49966_(), 15728880, -.5f, -.5f, -.5f, .5f, .5f, .5f);
            pose.m_85849_();
            super.m_7392_(orb, yaw, partial, pose, buffer, light);
        }
    }

    // --- Thrown rock projectile -------------------------------------------

    public static class RockShotRenderer extends EntityRenderer<AbyssRockShot> {
        public RockShotRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(AbyssRockShot entity) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(AbyssRockShot shot, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // The tumble angles below grow with age at 13 and 9 degrees per tick.
            float age = shot.f_19797_ + partial;
            pose.m_85836_();
            pose.m_252880_(0, 0.5f, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 13));
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 9));
            // Reuses the block-mob light floor (12) even though this class extends EntityRenderer
            // directly.
            box(pose, buffer, ModVoid.ABYSS_ROCK.get().m_49966_(), BlockMobRenderer.lit(light, 12), -.5f, -.5f, -.5f, .5f, .5f, .5f);
            pose.m_85849_();
            super.m_7392_(shot, yaw, partial, pose, buffer, light);
        }
    }

    // --- Shade (humanoid model) -------------------------------------------

    public static class ShadeRenderer extends HumanoidMobRenderer<WanderingShadeEntity, HumanoidModel<WanderingShadeEntity>> {
        /**
         * The only renderer here with its own texture. Every other renderer returns the block
         * atlas.
         */
        private static final ResourceLocation TEXTURE =
                new ResourceLocation("ralsania", "textures/entity/wandering_shade.png");

        public ShadeRenderer(EntityRendererProvider.Context context) {
            // A HumanoidModel baked from a vanilla ModelLayers entry, with shadow value 0.5.
            super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5f);
        }

        @Override
        public ResourceLocation m_5478_(WanderingShadeEntity entity) {
            return TEXTURE;
        }

        /**
         * Keeps the superclass's value but never goes below 7. For example, 3 becomes 7, while 12
         * stays 12.
         */
        @Override
        protected int m_6086_(WanderingShadeEntity shade, BlockPos pos) {
            return Math.max(super.m_6086_(shade, pos), 7); // faintly self-lit
        }
    }
}
