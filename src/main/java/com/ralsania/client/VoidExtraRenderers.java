/*
 * Registers client renderers for two mod entities and one block entity, and draws each of them as
 * boxes textured with block states through a PoseStack. The colossus renderer builds targets for
 * the torso and both arms from its walk state, current attack, hurt timer and age, smooths them
 * with AnimSpring.step, and then draws the legs and a hip assembly that carries the torso, head
 * and arms. The slug renderer stretches its body over time, switches back stars on and off, and
 * sways two eyestalks. The Sunturn renderer blends the block entity's previous and current yaw and
 * pitch by the partial tick and turns the flower head to match.
 */
package com.ralsania.client;

import com.ralsania.voiddim.ModVoidExtra;
import com.ralsania.voiddim.extra.FracturedColossusEntity;
import com.ralsania.voiddim.extra.StarSlugEntity;
import com.ralsania.voiddim.extra.SunturnBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client renderers for the extra void monsters and the Sunturn block entity. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidExtraRenderers {
    private VoidExtraRenderers() {
    }

    /**
     * Binds each registered type to its renderer constructor. These run as constructor references,
     * so a renderer is built only when the event supplies a context.
     */
    @SubscribeEvent
    public static void registerVoidExtraRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModVoidExtra.STAR_SLUG.get(), SlugRenderer::new);
        event.registerEntityRenderer(ModVoidExtra.COLOSSUS.get(), ColossusRenderer::new);
        event.registerBlockEntityRenderer(ModVoidExtra.SUNTURN_ENTITY.get(), SunturnRenderer::new);
    }

    /** Fractured Colossus -- walks with real gait rhythm. */
    public static class ColossusRenderer extends VoidMobRenderers.BlockMobRenderer<FracturedColossusEntity> {
        private static final BlockState STONE = Blocks.f_152555_.m_49966_();
        private static final BlockState DARK = Blocks.f_50734_.m_49966_();
        private static final BlockState CRACK = Blocks.f_152490_.m_49966_();
        private static final BlockState EYE = Blocks.f_50544_.m_49966_();
        private static final BlockState WARN = Blocks.f_50504_.m_49966_();

        public ColossusRenderer(EntityRendererProvider.Context context) {
            super(context, 1.1F);
        }

        @Override
        public void m_7392_(FracturedColossusEntity e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            int lit = lit(light, 8);
            int glow = 15728880;
            float walk = e.f_267362_.m_267590_(partial);
            // Speed is capped at 1, so the leg swing below stays within 25 times the sine-like
            // factor, however fast the entity moves.
            float speed = Math.min(1f, e.f_267362_.m_267711_(partial));
            float swing = Mth.m_14031_(walk * 0.5f) * 25f * speed;
            float atk = e.attackProgress(partial);
            boolean slam = e.attack() == FracturedColossusEntity.SLAM;
            boolean lance = e.attack() == FracturedColossusEntity.LANCE;
            boolean erupt = e.attack() == FracturedColossusEntity.ERUPT;
            boolean rush = e.attack() == FracturedColossusEntity.RUSH;
            // The hurt timer is mapped to a 0 to 1 lean: a value of 10 gives 1, which adds 8 to
            // the torso target, and a non-positive value adds nothing.
            float hurt = e.f_20916_ > 0 ? e.f_20916_ / 10f : 0f;
            float age = e.f_19797_ + partial;

            // Spring-damped body parts: torso and both arms.
            float torsoT = 10f + (slam ? -22f * atk : 0) + (erupt ? 28f * atk : 0)
                    + (rush ? 30f * atk : 0) + hurt * 8f + Mth.m_14031_(age * 0.07f) * 2f;
            // Index 0 is the arm on the negative side (s = -1) and index 1 is the arm on the
            // positive side. The draw loop further down reads them back through sp[1] and sp[2] in
            // the same order.
            float[] armT = new float[2];
            for (int i = 0; i < 2; i++) {
                float s = i == 0 ? -1f : 1f;
                float rx = -s * swing * 0.6f + Mth.m_14031_(age * 0.07f + i) * 3f;
                // Attack poses replace the walk swing in a fixed priority: slam, then lance
                // (positive arm only), then erupt, then rush. With slam and atk 0.5, the ease
                // input is 0.65.
                if (slam) rx = -175f * AnimSpring.ease(atk * 1.3f);
                else if (lance && s > 0) rx = -95f * AnimSpring.ease(atk * 1.4f);
                else if (erupt) rx = -45f * atk;
                else if (rush) rx = 40f * atk;
                armT[i] = rx;
            }
            // The torso and both arm targets are passed together, keyed by the entity id. The last
            // argument is 0.6 during a non-slam attack in progress and 0.4 otherwise. The result
            // is indexed in the same order: torso, then negative arm, then positive arm.
            float[] sp = AnimSpring.step(e.m_19879_(), 0,
                    new float[] {torsoT, armT[0], armT[1]}, age, 0.42f, (!slam && atk != 0) ? 0.6f : 0.4f);
            // The head turn relative to the body is wrapped and then clamped to -35..35, so the
            // head never twists past the shoulders.
            float headYaw = Mth.m_14036_(Mth.m_14177_(e.m_6080_() - e.m_146908_()), -35f, 35f);

            pose.m_85836_();
            // Only fragments are scaled, uniformly and before the yaw rotation, so every part
            // below shrinks together.
            if (e.isFragment()) {
                pose.m_85841_(e.sizeScale(), e.sizeScale(), e.sizeScale());
            }
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(e, partial)));
            // Walk bob: each footfall dips the whole mass.
            pose.m_252880_(0, -Math.abs(Mth.m_14031_(walk * 0.5f)) * 0.12f * speed, 0);

            // Legs.
            for (float s : new float[] {-1f, 1f}) {
                pose.m_85836_();
                // Each leg pivots at hip height 1.25 and swings by s times swing, so the two legs
                // always move in opposite directions.
                pose.m_252880_(s * 0.42f, 1.25f, 0);
                pose.m_252781_(Axis.f_252529_.m_252977_(s * swing));
                VoidMobRenderers.box(pose, buffer, STONE, lit, -0.28f, -1.25f, -0.30f, 0.28f, 0, 0.30f);
                VoidMobRenderers.box(pose, buffer, CRACK, glow, -0.29f, -0.8f, -0.31f, -0.20f, -0.3f, -0.29f);
                pose.m_85849_();
            }

            // Spring-animated hip assembly (torso, head and arms hang off it).
            pose.m_85836_();
            // The hip pivot matches the leg top at 1.25, and the smoothed torso angle sp[0] tilts
            // everything drawn until the hip is popped.
            pose.m_252880_(0, 1.25f, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(sp[0]));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(walk * 0.5f) * 3f * speed));
            // Fractured torso with glowing cracks.
            VoidMobRenderers.box(pose, buffer, STONE, lit, -0.85f, 0, -0.5f, 0.85f, 1.45f, 0.5f);
            VoidMobRenderers.box(pose, buffer, DARK, lit, -0.9f, 1.1f, -0.55f, 0.9f, 1.55f, 0.55f);
            VoidMobRenderers.box(pose, buffer, CRACK, glow, -0.5f, 0.3f, 0.5f, -0.4f, 1.1f, 0.52f);
            VoidMobRenderers.box(pose, buffer, CRACK, glow, -0.4f, 0.8f, 0.5f, 0.3f, 0.88f, 0.52f);
            VoidMobRenderers.box(pose, buffer, CRACK, glow, 0.25f, 0.2f, 0.5f, 0.33f, 0.8f, 0.52f);
            VoidMobRenderers.box(pose, buffer, CRACK, glow, -0.15f, 0.5f, 0.5f, 0.15f, 0.75f, 0.53f);
            VoidMobRenderers.box(pose, buffer, CRACK, glow, 0.6f, 0.4f, -0.52f, 0.68f, 1.2f, -0.5f);

            // Head.
            pose.m_85836_();
            // The translate, rotate, translate-back sequence turns the head about the point (0,
            // 1.5, 0.15) rather than about the hip origin.
            pose.m_252880_(0, 1.5f, 0.15f);
            pose.m_252781_(Axis.f_252436_.m_252977_(-headYaw));
            pose.m_252880_(0, -1.5f, -0.15f);
            VoidMobRenderers.box(pose, buffer, DARK, lit, -0.3f, 1.5f, -0.15f, 0.3f, 1.95f, 0.45f);
            // The eyes show WARN on three of every four counts of age × (1 + 3·atk), so they flash
            // faster as the attack advances. For example, atk 0.5 and age 10 give 25 % 4 = 1, so
            // WARN is shown.
            boolean warn = atk > 0 && ((int) (age * (1f + atk * 3f)) % 4) < 3;
            BlockState eye = warn ? WARN : EYE;
            VoidMobRenderers.box(pose, buffer, eye, glow, -0.22f, 1.68f, 0.45f, -0.08f, 1.76f, 0.47f);
            VoidMobRenderers.box(pose, buffer, eye, glow, 0.08f, 1.68f, 0.45f, 0.22f, 1.76f, 0.47f);
            pose.m_85849_();

            // Arms with fists.
            for (float s : new float[] {-1f, 1f}) {
                pose.m_85836_();
                pose.m_252880_(s * 1.05f, 1.35f, 0);
                // This picks the smoothed arm angle that matches the armT index used when the
                // targets were built.
                float rx = sp[s < 0 ? 1 : 2];
                pose.m_252781_(Axis.f_252529_.m_252977_(rx));
                pose.m_252781_(Axis.f_252403_.m_252977_(s * 6f));
                VoidMobRenderers.box(pose, buffer, STONE, lit, -0.26f, -1.7f, -0.28f, 0.26f, 0.15f, 0.28f);
                VoidMobRenderers.box(pose, buffer, DARK, lit, -0.34f, -2.15f, -0.36f, 0.34f, -1.6f, 0.36f);
                VoidMobRenderers.box(pose, buffer, CRACK, glow, -0.27f, -1.2f, 0.27f, -0.18f, -0.5f, 0.29f);
                if (lance && s > 0) {
                    // Lance: glowing shard grows from the fist.
                    float c = 0.1f + 0.3f * atk;
                    // The shard grows with the attack: at atk 1, c is 0.4, so it spans y -3.0 to
                    // -2.15 with a half-width of 0.4.
                    VoidMobRenderers.box(pose, buffer, CRACK, glow, -c, -2.2f - c * 2, -c, c, -2.15f, c);
                }
                pose.m_85849_();
            }
            pose.m_85849_(); // hip
            pose.m_85849_(); // body
            // The parent call runs after every pose pushed in this method has been popped, so it
            // sees the stack as it was on entry.
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }
    }

    /** Star Slug -- crawling body with eyestalks and twinkling stars. */
    public static class SlugRenderer extends VoidMobRenderers.BlockMobRenderer<StarSlugEntity> {
        private static final BlockState BODY = Blocks.f_50203_.m_49966_();
        private static final BlockState BELLY = Blocks.f_50211_.m_49966_();
        private static final BlockState CORE = Blocks.f_50386_.m_49966_();
        private static final BlockState STAR = Blocks.f_50542_.m_49966_();

        public SlugRenderer(EntityRendererProvider.Context context) {
            super(context, 0.25f);
        }

        @Override
        public void m_7392_(StarSlugEntity e, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            int lit = lit(light, 12);
            float age = e.f_19797_ + partial;
            // Crawl: the body stretches and contracts along its length.
            float crawl = 1f + 0.08f * Mth.m_14031_(age * 0.25f);
            // Only the length axis is scaled by crawl, so the slug stretches and contracts without
            // changing its width or height.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw(e, partial)));
            pose.m_85841_(1f, 1f, crawl);

            // Body: flat foot, mantle, hump and glowing core.
            VoidMobRenderers.box(pose, buffer, BELLY, lit, -0.17f, 0f, -0.36f, 0.17f, 0.06f, 0.34f);   // foot
            VoidMobRenderers.box(pose, buffer, BODY, lit, -0.15f, 0.06f, -0.34f, 0.15f, 0.24f, 0.30f); // mantle
            VoidMobRenderers.box(pose, buffer, BODY, lit, -0.12f, 0.24f, -0.18f, 0.12f, 0.30f, 0.20f); // hump
            VoidMobRenderers.box(pose, buffer, CORE, 15728880, -0.06f, 0.10f, -0.12f, 0.06f, 0.20f, 0.12f);
            // Stars on the back twinkle on and off.
            for (int i = 0; i < 5; i++) {
                // Each star has a phase offset of i × 1.7, so they cross the 0.2 threshold at
                // different ages and twinkle out of step.
                if (Mth.m_14031_(age * 0.2f + i * 1.7f) > 0.2f) {
                    // The x offsets come from i × 37 % 20: for i = 0..4 this gives -0.10, 0.07,
                    // 0.04, 0.01 and -0.02. The z offsets step by 0.13, from -0.28 to 0.24.
                    float sx = -0.10f + (i * 37 % 20) / 100f, sz = -0.28f + i * 0.13f;
                    VoidMobRenderers.box(pose, buffer, STAR, 15728880, sx, 0.20f, sz, sx + 0.025f, 0.225f, sz + 0.025f);
                }
            }

            // Eyestalks with glowing tips, swaying gently.
            for (float s : new float[] {-1f, 1f}) {
                pose.m_85836_();
                // The stalks sit mirrored at ±0.07 near the front. The sway phase is offset by s,
                // so the two stalks never move in lockstep.
                pose.m_252880_(s * 0.07f, 0.22f, 0.26f);
                pose.m_252781_(Axis.f_252529_.m_252977_(-35f + 6f * Mth.m_14031_(age * 0.15f + s)));
                pose.m_252781_(Axis.f_252403_.m_252977_(s * 12f));
                VoidMobRenderers.box(pose, buffer, BODY, lit, -0.015f, 0f, -0.015f, 0.015f, 0.20f, 0.015f);
                VoidMobRenderers.box(pose, buffer, CORE, 15728880, -0.03f, 0.20f, -0.03f, 0.03f, 0.26f, 0.03f);
                pose.m_85849_();
            }
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffer, light);
        }
    }

    /** Sunturn -- stem with leaves and a flower head that yaws/pitches to follow the sun. */
    public static class SunturnRenderer implements BlockEntityRenderer<SunturnBlock.Entity> {
        private static final BlockState STEM = Blocks.f_50503_.m_49966_();
        private static final BlockState LEAF = Blocks.f_50495_.m_49966_();
        private static final BlockState PETAL = Blocks.f_50494_.m_49966_();
        private static final BlockState PETAL_TIP = Blocks.f_50543_.m_49966_();
        private static final BlockState CORE = Blocks.f_50502_.m_49966_();
        private static final BlockState GLOW = Blocks.f_50701_.m_49966_();

        /**
         * The context is accepted and not used, because every part is drawn from static block
         * states.
         */
        public SunturnRenderer(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void m_6922_(SunturnBlock.Entity be, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light, int overlay) {
            // Yaw and pitch are blended between the previous and current values with two different
            // Mth helpers, so the head turns smoothly between ticks.
            float yaw = Mth.m_14189_(partial, be.yawO, be.yaw);
            float pitch = Mth.m_14179_(partial, be.pitchO, be.pitch);
            pose.m_85836_();
            // Moving to the block centre lets all later box coordinates be symmetric around zero.
            pose.m_252880_(0.5f, 0f, 0.5f);
            // Stem.
            VoidMobRenderers.box(pose, buffer, STEM, light, -0.04f, 0f, -0.04f, 0.04f, 0.78f, 0.04f);
            // Middle leaves.
            for (float s : new float[] {-1f, 1f}) {
                pose.m_85836_();
                // The two leaves differ in height (0.30 and 0.45) and face 180 apart (30 and 210),
                // which puts them on opposite sides of the stem.
                pose.m_252880_(0, s > 0 ? 0.30f : 0.45f, 0);
                pose.m_252781_(Axis.f_252436_.m_252977_(s > 0 ? 30f : 210f));
                pose.m_252781_(Axis.f_252403_.m_252977_(-25f));
                VoidMobRenderers.box(pose, buffer, LEAF, light, 0, -0.02f, -0.07f, 0.26f, 0.02f, 0.07f);
                pose.m_85849_();
            }
            // Flower head: pivot at the top of the stem and turn toward the sun.
            pose.m_252880_(0, 0.82f, 0);
            // These head transforms are not inside their own push, so they stay in effect for the
            // back plate, petals, core and glow until the final pop.
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            int glow = 15728880;
            VoidMobRenderers.box(pose, buffer, STEM, light, -0.14f, -0.14f, -0.06f, 0.14f, 0.14f, 0.00f);
            // Eight petals at steps of 45 make a full ring, and each one is pushed and popped so
            // its rotation does not build on the next.
            for (int i = 0; i < 8; i++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(i * 45f));
                VoidMobRenderers.box(pose, buffer, PETAL, glow, -0.07f, 0.10f, 0, 0.07f, 0.30f, 0.04f);
                VoidMobRenderers.box(pose, buffer, PETAL_TIP, glow, -0.05f, 0.30f, 0, 0.05f, 0.34f, 0.04f);
                pose.m_85849_();
            }
            // The core is lit by the world light, while the petals and the small centre use the
            // fixed glow value, so the head stays bright around a shaded disc.
            VoidMobRenderers.box(pose, buffer, CORE, light, -0.13f, -0.13f, 0.02f, 0.13f, 0.13f, 0.07f);
            VoidMobRenderers.box(pose, buffer, GLOW, glow, -0.06f, -0.06f, 0.06f, 0.06f, 0.06f, 0.08f);
            pose.m_85849_();
        }
    }
}
