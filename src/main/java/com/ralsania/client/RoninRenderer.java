package com.ralsania.client;

import com.ralsania.ronin.ModRonin;
import com.ralsania.ronin.RoninEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ronin renderer. A humanoid model with a kasa hat, mempo, cape, scabbard and shoulder pads, rendered scaled up,
 * with keyframed combo poses for the body (here) and the arms and legs (in the model).
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RoninRenderer extends HumanoidMobRenderer<RoninEntity, RoninRenderer.RoninModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(
                    new ResourceLocation("ralsania", "ronin"), "main");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/entity/ronin.png");
    private static final ResourceLocation EYES =
            new ResourceLocation("ralsania", "textures/entity/ronin_eyes.png");

    /** Rendered 20% larger. */
    public static final float SCALE = 1.2F;

    public RoninRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new RoninModel(ctx.m_174023_(LAYER)), 0.6F);
        m_115326_(new EyesLayer(this));
        m_115326_(new ImbueRender.RoninLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(RoninEntity e) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void registerRoninLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, RoninRenderer::create);
    }

    @SubscribeEvent
    public static void registerRoninRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModRonin.RONIN.get(), RoninRenderer::new);
    }

    public static LayerDefinition create() {
        // Humanoid base mesh plus the extra parts below, on a 128x64 texture.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171597_("head");
        // Kasa conical hat in three tiers over the head: brim, top, tip.
        head.m_171599_("kasa_brim",
                CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-8.0F, -9.0F, -8.0F, 16.0F, 1.0F, 16.0F),
                PartPose.f_171404_);
        head.m_171599_("kasa_top",
                CubeListBuilder.m_171558_().m_171514_(0, 49).m_171481_(-4.0F, -11.0F, -4.0F, 8.0F, 2.0F, 8.0F),
                PartPose.f_171404_);
        head.m_171599_("kasa_tip",
                CubeListBuilder.m_171558_().m_171514_(32, 49).m_171481_(-1.5F, -12.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.f_171404_);
        // Mempo: the face guard over the mouth.
        head.m_171599_("mempo",
                CubeListBuilder.m_171558_().m_171514_(64, 44).m_171481_(-4.0F, -3.0F, -4.6F, 8.0F, 3.0F, 1.0F),
                PartPose.f_171404_);
        PartDefinition body = root.m_171597_("body");
        // Cape hanging from the back of the body.
        body.m_171599_("cape",
                CubeListBuilder.m_171558_().m_171514_(88, 0).m_171481_(-5.0F, 0.0F, 0.0F, 10.0F, 17.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.5F, 2.1F));
        // Scabbard at the hip, angled along the body. Rides the body part so it follows the body's pose.
        body.m_171599_("scabbard",
                CubeListBuilder.m_171558_().m_171514_(64, 24).m_171481_(-0.5F, -1.0F, -7.0F, 1.0F, 2.0F, 14.0F),
                PartPose.m_171423_(4.6F, 11.0F, 0.0F, -0.35F, 0.12F, 0.0F));
        // Shoulder pads: small plates riding the top of each arm, tilted outward.
        root.m_171597_("right_arm").m_171599_("pad",
                CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-4.0F, -2.6F, -3.0F, 6.0F, 3.0F, 6.0F),
                PartPose.m_171430_(0.0F, 0.0F, 0.25F));
        // The left pad's box and roll mirror the right pad's: x runs from -2 to 4 instead of -4 to
        // 2, and the roll is -0.25 instead of 0.25.
        root.m_171597_("left_arm").m_171599_("pad",
                CubeListBuilder.m_171558_().m_171514_(64, 0).m_171480_()
                        .m_171481_(-2.0F, -2.6F, -3.0F, 6.0F, 3.0F, 6.0F), PartPose.m_171430_(0.0F, 0.0F, -0.25F));
        // The 128x64 size must match ronin.png, because the UV origins above reach u 88 and v 49.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /** Smoothstep ease: soft start and stop for wind-up and recovery movements. */
    private static float ease(float x) {
        // Clamping lets callers pass times past a segment's end, such as t / 8 with t beyond 8,
        // and get the end pose. ease(0.5) = 0.5.
        x = Mth.m_14036_(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /** Cubic ease-out for the strike moment: fast start that settles on the end pose. */
    private static float snap(float x) {
        // snap(0.5) = 0.875, so most of the motion happens in the first half.
        x = Mth.m_14036_(x, 0.0F, 1.0F);
        return 1.0F - (1.0F - x) * (1.0F - x) * (1.0F - x);
    }

    /**
     * Ticks (plus partial) since the diving strike touched the ground, or -1 outside the dive or before
     * touchdown. Touchdown is only looked for from tick 32 of the attack on and is remembered in the entity's
     * clientLandTick.
     */
    static float landed(RoninEntity e, float t, float partial) {
        // Only the diving strike (attack 6) checks for touchdown, and only from tick 32, two ticks
        // into the strike.
        if (e.attack() != RoninEntity.DIVE || t < 32.0F) {
            return -1.0F;
        }
        // start is f_19797_ less the whole attack ticks, so a clientLandTick below it was set
        // during an earlier attack and counts as no landing yet. Example: f_19797_ at 100 and t at
        // 35.4 give start 65, so a stored 40 is ignored.
        int start = e.f_19797_ - (int) t;
        if (e.clientLandTick < start) {
            if (!e.m_20096_()) {
                return -1.0F;
            }
            // Touchdown is recorded once per dive. Later calls return the time since this tick
            // even if the entity leaves the ground again. The renderer and the model both call
            // this method, and whichever runs first records the tick.
            e.clientLandTick = e.f_19797_;
        }
        return e.f_19797_ - e.clientLandTick + partial;
    }

    /**
     * Pose clock for attack 9: loops a 14-tick cycle (8 ticks through pose ticks 0-18, 6 ticks through 18-30),
     * then from tick 42 plays on from pose tick 30 at half speed.
     */
    static float danceT(float t) {
        if (t >= 42.0F) {
            return 30.0F + (t - 42.0F) * 0.5F;
        }
        float ph = t % 14.0F;
        // The segment ends meet: at ph 8 both branches give 18. At t 41.99 the loop gives 29.98,
        // so the hand-off at 42 (three full cycles) to the slowed clock starting at 30 is
        // continuous. Example: t 5 gives 11.25, and t 44 gives 31.
        return ph < 8.0F ? ph * 2.25F : 18.0F + (ph - 8.0F) * 2.0F;
    }

    /** Attacks 9 and 10 reuse the poses of attacks 3 and 4. */
    static int poseOf(int atk) {
        return atk == RoninEntity.DANCE ? RoninEntity.THRUST : atk == RoninEntity.COUNTER ? RoninEntity.IAI : atk;
    }

    /**
     * Attack 10 is frozen at tick 22, inside the iai draw stance that lasts until 26, so it stays
     * coiled. Attack 9 loops through pose ticks 0 to 30, which covers the thrust's coil and lunge.
     */
    static float poseTime(int atk, float t) {
        // Attack 9 runs on the looping dance clock, attack 10 holds at tick 22, everything else plays as is.
        return atk == RoninEntity.DANCE ? danceT(t) : atk == RoninEntity.COUNTER ? Math.min(t, 22.0F) : t;
    }

    /**
     * Per-attack body pose {lean in degrees (+ forward), yaw in degrees, drop in blocks, flip in degrees about
     * mid-body height}, keyed on fighting state, attack id and attack time.
     */
    static float[] bodyPose(RoninEntity e, float partial) {
        int atk0 = e.attack();
        float t = poseTime(atk0, e.attackTime(partial));
        switch (poseOf(atk0)) {
            case RoninEntity.CUT: {
                // Cut: lean back to coil, snap through the slash, recover.
                if (t < 12.0F) {
                    float k = ease(t / 12.0F);
                    return new float[] {-7.0F * k, 15.0F * k, 0.05F * k, 0.0F};
                }
                if (t < 15.0F) {
                    float k = snap((t - 12.0F) / 3.0F);
                    return new float[] {Mth.m_14179_(k, -7.0F, 20.0F), Mth.m_14179_(k, 15.0F, -12.0F),
                            Mth.m_14179_(k, 0.05F, 0.3F), 0.0F};
                }
                float k = ease((t - 15.0F) / 6.0F);
                return new float[] {Mth.m_14179_(k, 20.0F, 0.0F), Mth.m_14179_(k, -12.0F, 0.0F),
                        Mth.m_14179_(k, 0.3F, 0.05F), 0.0F};
            }
            case RoninEntity.COMBO: {
                // Combo: alternating side slashes, then back to neutral at the end.
                if (t >= 30.0F) {
                    float k = ease((t - 30.0F) / 6.0F);
                    return new float[] {Mth.m_14179_(k, 12.0F, 0.0F), 0.0F, Mth.m_14179_(k, 0.15F, 0.05F), 0.0F};
                }
                float ph = t % 10.0F;
                // s is +1 for ticks 0 to 10 and 20 to 30, and -1 for ticks 10 to 20, so the slash
                // side changes with each cut.
                float s = (int) (t / 10.0F) % 2 == 0 ? 1.0F : -1.0F;
                if (ph < 7.0F) {
                    float k = ease(ph / 7.0F);
                    return new float[] {Mth.m_14179_(k, 8.0F, -4.0F), s * 28.0F * k, 0.08F, 0.0F};
                }
                // The snap finishes at ph 9, so the last tick of each 10 holds the follow-through.
                float k = snap((ph - 7.0F) / 2.0F);
                return new float[] {Mth.m_14179_(k, -4.0F, 14.0F), Mth.m_14179_(k, s * 28.0F, -s * 32.0F),
                        0.18F, 0.0F};
            }
            case RoninEntity.THRUST: {
                // Thrust: turn into the coil with a trembling hold, lunge, hold, recover.
                if (t < 18.0F) {
                    // The coil eases over 10 ticks and then holds until tick 18. The shake starts
                    // only after tick 12.
                    float k = ease(t / 10.0F);
                    float shake = t > 12.0F ? Mth.m_14031_(t * 3.1F) * 0.8F : 0.0F;
                    return new float[] {6.0F * k, 38.0F * k + shake, 0.3F * k, 0.0F};
                }
                float k = t < 30.0F ? snap((t - 18.0F) / 2.0F) : 1.0F - ease((t - 30.0F) / 4.0F);
                // After tick 30 the lerp heads back toward 38 degrees, but multiplying by k takes
                // the yaw to 0 instead. With k at 0.5 this gives 13 × 0.5 = 6.5.
                return new float[] {26.0F * k, Mth.m_14179_(k, 38.0F, -12.0F) * (t < 30.0F ? 1.0F : k),
                        0.4F * k, 0.0F};
            }
            case RoninEntity.IAI: {
                // Iai: crouch and turn into the draw with a tremble, two quick cuts, recover.
                if (t < 26.0F) {
                    float k = ease(t / 8.0F);
                    float tremble = t > 18.0F ? Mth.m_14031_(t * 4.0F) * 0.6F : 0.0F;
                    return new float[] {18.0F * k, -22.0F * k + tremble, 0.4F * k, 0.0F};
                }
                if (t < 40.0F) {
                    float k1 = snap((t - 26.0F) / 2.0F);
                    // Before tick 33, k2 is clamped to 0, so only the first cut moves. The lean
                    // follows k1 alone.
                    float k2 = snap((t - 33.0F) / 2.0F);
                    float yaw = t < 33.0F ? Mth.m_14179_(k1, -22.0F, 28.0F) : Mth.m_14179_(k2, 28.0F, -26.0F);
                    return new float[] {Mth.m_14179_(k1, 18.0F, 10.0F), yaw, 0.3F, 0.0F};
                }
                float k = ease((t - 40.0F) / 6.0F);
                return new float[] {10.0F * (1.0F - k), -26.0F * (1.0F - k), 0.3F * (1.0F - k), 0.0F};
            }
            case RoninEntity.CRESCENT: {
                // Crescent: gather, a full spin through the cut, recover.
                if (t < 18.0F) {
                    float k = ease(t / 12.0F);
                    return new float[] {5.0F * k, -45.0F * k, 0.22F * k, 0.0F};
                }
                if (t < 24.0F) {
                    float k = snap((t - 18.0F) / 6.0F);
                    // Turns 405 degrees, from -45 to 360. A full turn looks the same as the 0 yaw
                    // the recovery starts from.
                    return new float[] {10.0F, -45.0F + 405.0F * k, 0.25F, 0.0F};
                }
                float k = ease((t - 24.0F) / 10.0F);
                return new float[] {10.0F * (1.0F - k), 0.0F, 0.25F * (1.0F - k), 0.0F};
            }
            case RoninEntity.DIVE: {
                // Diving strike: crouch, flip, lean back with a sway, pitch forward into the strike; after
                // touchdown a crouching impact that recovers.
                float land = landed(e, t, partial);
                if (land >= 0.0F) {
                    // Snaps into the impact over 2 ticks, holds until tick 6, and recovers by tick
                    // 10. The model's dive uses the same timing.
                    float k = land < 2.0F ? snap(land / 2.0F)
                            : land < 6.0F ? 1.0F : 1.0F - ease((land - 6.0F) / 4.0F);
                    return new float[] {28.0F * k, 0.0F, 0.55F * k, 0.0F};
                }
                if (t < 8.0F) {
                    float k = ease(t / 8.0F);
                    return new float[] {10.0F * k, 0.0F, 0.35F * k, 0.0F};
                }
                if (t < 16.0F) {
                    // The crouch drop clears within the first 2 ticks of the flip. The flip ends
                    // at 360 degrees, which looks the same as the 0 of the next step.
                    float k = ease((t - 8.0F) / 8.0F);
                    return new float[] {Mth.m_14179_(k, 10.0F, -12.0F), 0.0F,
                            0.35F * (1.0F - snap((t - 8.0F) / 2.0F)), 360.0F * k};
                }
                if (t < 30.0F) {
                    // This ease stays at 0 until tick 24, so ticks 16 to 24 hold a -12 lean with
                    // only the sway. At tick 30 the lean reaches -26, which is where the strike
                    // starts.
                    float k = ease((t - 24.0F) / 6.0F);
                    return new float[] {-12.0F - 14.0F * k + Mth.m_14031_(t * 0.5F) * 1.5F, 0.0F, 0.0F, 0.0F};
                }
                float k = snap((t - 30.0F) / 2.0F);
                // The strike's end pose holds until landed reports touchdown.
                return new float[] {Mth.m_14179_(k, -26.0F, 35.0F), 0.0F, 0.15F, 0.0F};
            }
            case RoninEntity.INTRO: {
                // Attack 7: lean forward, hold, straighten up.
                float k = t < 10.0F ? ease(t / 10.0F) : t < 22.0F ? 1.0F : 1.0F - ease((t - 22.0F) / 6.0F);
                return new float[] {38.0F * k, 0.0F, 0.08F * k, 0.0F};
            }
            case RoninEntity.STANCE: {
                // Attack 8: slow partial crouch, snap into a low forward lunge, hold, recover.
                float k = t < 8.0F ? ease(t / 8.0F) * 0.3F
                        : t < 12.0F ? 0.3F + snap((t - 8.0F) / 2.0F) * 0.7F
                        : t < 30.0F ? 1.0F : 1.0F - ease((t - 30.0F) / 6.0F);
                // The three segments meet at tick 8, where both give 0.3, and at tick 12, where
                // both give 1.
                return new float[] {30.0F * k, 0.0F, 0.6F * k, 0.0F};
            }
            default: {
                // Fighting stance: slight lean with a slow sway and bob; neutral when not fighting.
                if (!e.fighting()) {
                    return new float[] {0.0F, 0.0F, 0.0F, 0.0F};
                }
                float age = e.f_19797_ + partial;
                return new float[] {2.0F, Mth.m_14031_(age * 0.07F) * 4.0F,
                        0.06F + Mth.m_14031_(age * 0.14F) * 0.015F, 0.0F};
            }
        }
    }

    /** Applies the keyframed body pose on top of the standard rotations. */
    @Override
    protected void m_7523_(RoninEntity e, PoseStack ps, float age, float yaw, float partial) {
        super.m_7523_(e, ps, age, yaw, partial);
        float[] b = bodyPose(e, partial);
        // Drop is subtracted, so positive values lower the body. The translation comes first, then
        // yaw, then the lean, all after the standard rotations. The lean angle is negated to match
        // the + forward convention of bodyPose.
        ps.m_252880_(0.0F, -b[2], 0.0F);
        ps.m_252781_(Axis.f_252436_.m_252977_(b[1]));
        // Lean about the X axis.
        ps.m_252781_(Axis.f_252529_.m_252977_(-b[0]));
        // Skipped at zero, which is the value every pose except the dive flip returns.
        if (b[3] != 0.0F) {
            // Flip around a pivot at mid-body height.
            float mid = 1.08F;
            // Move to the pivot, rotate, then move back, so the flip turns about height 1.08
            // rather than about the origin.
            ps.m_252880_(0.0F, mid, 0.0F);
            ps.m_252781_(Axis.f_252529_.m_252977_(-b[3]));
            ps.m_252880_(0.0F, -mid, 0.0F);
        }
    }

    @Override
    protected void m_7546_(RoninEntity e, PoseStack ps, float partial) {
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Full-bright eye glow, drawn only while fighting. */
    private static final class EyesLayer extends RenderLayer<RoninEntity, RoninModel> {

        EyesLayer(RenderLayerParent<RoninEntity, RoninModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, RoninEntity e, float limb,
                float amount, float partial, float age, float headYaw, float headPitch) {
            if (!e.fighting()) {
                return;
            }
            m_117386_().m_7695_(ps,
                    buffers.m_6299_(ShaderCompat.eyes(EYES)),
                    15728640, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** The humanoid model with combo-attack blade poses layered over the default swing logic. */
    public static class RoninModel extends HumanoidModel<RoninEntity> {
        /** Cape part, lifted by movement, attacks and being airborne. */
        private final ModelPart cape;
        /** Ticks since the diving strike landed, or -1. */
        private float land = -1.0F;

        public RoninModel(ModelPart root) {
            super(root);
            // Hide the hat layer.
            this.f_102809_.f_104207_ = false;
            // Looked up by the names given in create, so renaming a part there breaks this lookup.
            this.cape = root.m_171324_("body").m_171324_("cape");
        }

        /** Both arms on the hilt: shared pitch and yaw with a fixed offset per arm. */
        private void twoHand(float pitch, float yaw) {
            this.f_102811_.f_104203_ = pitch;
            this.f_102811_.f_104204_ = yaw - 0.32F;
            this.f_102811_.f_104205_ = 0.0F;
            this.f_102812_.f_104203_ = pitch - 0.06F;
            this.f_102812_.f_104204_ = yaw + 0.52F;
            this.f_102812_.f_104205_ = 0.0F;
        }

        /** Leg pitches for a stance, with a slight outward spread. */
        private void stance(float back, float front) {
            this.f_102813_.f_104203_ = back;
            this.f_102814_.f_104203_ = front;
            this.f_102813_.f_104205_ = 0.06F;
            this.f_102814_.f_104205_ = -0.06F;
        }

        @Override
        public void m_6973_(RoninEntity e, float limbSwing, float limbAmount, float age, float headYaw, float headPitch) {
            // No swing progress, so the base animation adds no attack arm swing.
            this.f_102608_ = 0.0F;
            super.m_6973_(e, limbSwing, limbAmount, age, headYaw, headPitch);
            // Keep the body from turning.
            this.f_102810_.f_104204_ = 0.0F;
            // Cape lift: resting angle, walking, sway, attacking, and flutter while airborne.
            this.cape.f_104203_ = 0.08F + limbAmount * 0.7F + Mth.m_14031_(age * 0.09F) * 0.05F
                    + (e.attack() != RoninEntity.NONE ? 0.35F : 0.0F) + (e.m_20096_() ? 0.0F : 0.6F + Mth.m_14031_(age * 1.3F) * 0.15F);
            int atk = poseOf(e.attack());
            // age minus f_19797_ stands in for the partial tick, so the limbs read the same attack
            // time that bodyPose reads.
            float t = poseTime(e.attack(), e.attackTime(age - e.f_19797_));
            // Stored in a field because dive has no entity to pass to landed.
            this.land = landed(e, t, age - e.f_19797_);
            if (atk == RoninEntity.INTRO) {
                // Blade held low, then raised back to guard.
                if (t < 26.0F) {
                    f_102811_.f_104203_ = -0.55F;
                    f_102811_.f_104204_ = 0.35F;
                    f_102812_.f_104203_ = -0.35F;
                    f_102812_.f_104204_ = 0.35F;
                } else {
                    float k = snap((t - 26.0F) / 4.0F);
                    twoHand(Mth.m_14179_(k, -2.4F, -1.05F), Mth.m_14179_(k, 0.6F, 0.0F));
                }
                stance(0.35F, -0.25F);
                return;
            }
            if (atk == RoninEntity.STANCE) {
                // Blade raised overhead, then held low.
                twoHand(t < 8.0F ? Mth.m_14179_(ease(t / 8.0F), -1.05F, -2.6F) : -0.35F, 0.0F);
                stance(0.9F, -0.6F);
                return;
            }
            if (atk == RoninEntity.NONE) {
                if (e.fighting()) {
                    // Guard stance with a slow breathing bob and sway.
                    float br = Mth.m_14031_(age * 0.12F) * 0.03F;
                    // f_102811_.f_104203_ still holds the base animation's swing here, because it
                    // is read before twoHand overwrites it. So a tenth of the walking swing shows
                    // through the guard.
                    twoHand(-1.05F + br + f_102811_.f_104203_ * 0.1F,
                            -Mth.m_14031_(age * 0.07F) * 0.07F);
                    // While moving, the legs keep the base walking swing; the stance replaces it
                    // only near standstill.
                    if (limbAmount < 0.2F) {
                        float w = Mth.m_14031_(age * 0.07F) * 0.06F;
                        stance(0.4F + w, -0.3F + w);
                    }
                } else {
                    // Relaxed: damped right-arm swing, left arm held at the side.
                    f_102811_.f_104203_ = f_102811_.f_104203_ * 0.5F - 0.1F;
                    f_102812_.f_104203_ = -0.35F;
                    f_102812_.f_104204_ = 0.35F;
                }
                return;
            }
            switch (atk) {
                case RoninEntity.CUT: cut(t); break;
                case RoninEntity.COMBO: combo(t); break;
                case RoninEntity.THRUST: thrust(t); break;
                case RoninEntity.CRESCENT: crescent(t); break;
                case RoninEntity.DIVE: dive(t); break;
                // Attack 4, attack 10 (mapped to 4) and any other unlisted id all fall into iai.
                default: iai(t);
            }
        }

        /** Cut: raise the blade overhead, slash down, return to guard. */
        private void cut(float t) {
            if (t < 12.0F) {
                float k = ease(t / 12.0F);
                twoHand(Mth.m_14179_(k, -1.05F, -2.95F), 0.15F * k);
                stance(Mth.m_14179_(k, 0.4F, 0.2F), Mth.m_14179_(k, -0.3F, -0.1F));
            } else if (t < 15.0F) {
                float k = snap((t - 12.0F) / 3.0F);
                // Downward slash.
                twoHand(Mth.m_14179_(k, -2.95F, -0.4F), Mth.m_14179_(k, 0.15F, -0.05F));
                stance(Mth.m_14179_(k, 0.2F, 0.75F), Mth.m_14179_(k, -0.1F, -0.85F));
            } else {
                float k = ease((t - 15.0F) / 6.0F);
                twoHand(Mth.m_14179_(k, -0.4F, -1.05F), Mth.m_14179_(k, -0.05F, 0.0F));
                stance(Mth.m_14179_(k, 0.75F, 0.4F), Mth.m_14179_(k, -0.85F, -0.3F));
            }
        }

        /** Combo: alternating slashes every 10 ticks, then back to guard. */
        private void combo(float t) {
            if (t >= 30.0F) {
                float k = ease((t - 30.0F) / 6.0F);
                twoHand(Mth.m_14179_(k, -0.5F, -1.05F), 0.0F);
                stance(0.5F, -0.5F);
                return;
            }
            float ph = t % 10.0F;
            // Same side alternation as the body pose.
            float s = (int) (t / 10.0F) % 2 == 0 ? 1.0F : -1.0F;
            if (ph < 7.0F) {
                float k = ease(ph / 7.0F);
                twoHand(Mth.m_14179_(k, -0.6F, -2.5F), s * 0.75F * k);
                f_102811_.f_104205_ = s * 0.3F * k;
                f_102812_.f_104205_ = s * 0.3F * k;
            } else {
                float k = snap((ph - 7.0F) / 2.0F);
                twoHand(Mth.m_14179_(k, -2.5F, -0.5F), Mth.m_14179_(k, s * 0.75F, -s * 0.85F));
                f_102811_.f_104205_ = Mth.m_14179_(k, s * 0.3F, -s * 0.2F);
                f_102812_.f_104205_ = f_102811_.f_104205_;
            }
            stance(0.55F, -0.6F);
        }

        /** Thrust: draw back, lunge, hold, recover to guard. */
        private void thrust(float t) {
            if (t < 18.0F) {
                float k = ease(t / 10.0F);
                twoHand(Mth.m_14179_(k, -1.05F, -0.55F), -0.55F * k);
                stance(Mth.m_14179_(k, 0.4F, 0.8F), Mth.m_14179_(k, -0.3F, -0.55F));
            } else {
                float k = t < 30.0F ? snap((t - 18.0F) / 2.0F) : 1.0F - ease((t - 30.0F) / 4.0F);
                // Arms reach just past forward horizontal (-pi/2).
                twoHand(Mth.m_14179_(k, -1.05F, -1.7207963F), Mth.m_14179_(k, 0.0F, 0.2F));
                stance(Mth.m_14179_(k, 0.4F, 1.0F), Mth.m_14179_(k, -0.3F, -1.15F));
            }
        }

        /** Crescent: blade drawn to one side, swept across, held, recovered. */
        private void crescent(float t) {
            if (t < 18.0F) {
                float k = ease(t / 12.0F);
                twoHand(Mth.m_14179_(k, -1.05F, -0.35F), 1.0F * k);
                stance(Mth.m_14179_(k, 0.4F, 0.7F), Mth.m_14179_(k, -0.3F, -0.6F));
            } else {
                float k = t < 30.0F ? 1.0F : 1.0F - ease((t - 30.0F) / 4.0F);
                // Arms near horizontal, swept to the other side.
                twoHand(Mth.m_14179_(k, -1.05F, -1.4207964F), -0.95F * k);
                stance(0.7F, -0.6F);
            }
        }

        /** Diving strike: crouch, tucked flip, blade overhead, downward strike; landing crouch after touchdown. */
        private void dive(float t) {
            if (this.land >= 0.0F) {
                // After touchdown: crouch into the impact, hold, recover.
                float k = this.land < 2.0F ? snap(this.land / 2.0F)
                        : this.land < 6.0F ? 1.0F : 1.0F - ease((this.land - 6.0F) / 4.0F);
                twoHand(Mth.m_14179_(k, -1.05F, -0.2F), 0.0F);
                stance(Mth.m_14179_(k, 0.4F, 1.2F), Mth.m_14179_(k, -0.3F, -1.35F));
                // Blends from the head pitch the base animation set toward a fixed -0.35.
                this.f_102808_.f_104203_ = Mth.m_14179_(k, this.f_102808_.f_104203_, -0.35F);
                return;
            }
            if (t < 8.0F) {
                float k = ease(t / 8.0F);
                twoHand(Mth.m_14179_(k, -1.05F, -0.6F), 0.0F);
                stance(0.7F * k, -0.5F * k);
            } else if (t < 16.0F) {
                // Flip: arms raised, legs tucked.
                float k = ease((t - 8.0F) / 3.0F);
                twoHand(Mth.m_14179_(k, -0.6F, -1.7F), 0.0F);
                stance(Mth.m_14179_(k, 0.7F, -1.3F), Mth.m_14179_(k, -0.5F, -1.1F));
            } else if (t < 30.0F) {
                // Blade overhead, drawn further back as the strike nears.
                float k = ease((t - 16.0F) / 3.0F);
                float wind = ease((t - 24.0F) / 6.0F);
                float sway = Mth.m_14031_(t * 0.6F) * 0.05F;
                // At tick 30 both wind and k are 1, giving -2.95 - 0.35 = -3.3, the pitch the
                // strike starts from. The legs end at -0.4 and 0.5 for the same reason.
                twoHand(Mth.m_14179_(k, -1.7F, -2.95F) - 0.35F * wind + sway, 0.0F);
                stance(Mth.m_14179_(k, -1.3F, -0.4F), Mth.m_14179_(k, -1.1F, 0.5F));
            } else {
                // Strike: blade brought down.
                float k = snap((t - 30.0F) / 2.0F);
                twoHand(Mth.m_14179_(k, -3.3F, -0.25F), 0.0F);
                stance(Mth.m_14179_(k, -0.4F, 0.6F), Mth.m_14179_(k, 0.5F, 0.4F));
            }
        }

        /** Iai: draw stance, two quick cuts, then back to guard. */
        private void iai(float t) {
            if (t < 26.0F) {
                // Draw stance: arms turned toward the left side, head lowered.
                float k = ease(t / 8.0F);
                f_102811_.f_104203_ = Mth.m_14179_(k, -1.05F, -0.75F);
                f_102811_.f_104204_ = Mth.m_14179_(k, -0.32F, 0.95F);
                f_102812_.f_104203_ = Mth.m_14179_(k, -1.1F, -0.45F);
                f_102812_.f_104204_ = Mth.m_14179_(k, 0.52F, 0.55F);
                // Subtracted from the head pitch the base animation set, so the head still follows
                // the look direction.
                f_102808_.f_104203_ -= 0.25F * k;
                stance(Mth.m_14179_(k, 0.4F, 0.9F), Mth.m_14179_(k, -0.3F, -0.7F));
            } else if (t < 40.0F) {
                // Two cuts: the right arm rolls one way at tick 26, back the other way at tick 33.
                float k1 = snap((t - 26.0F) / 2.0F);
                float k2 = snap((t - 33.0F) / 2.0F);
                float z = t < 33.0F ? Mth.m_14179_(k1, 0.0F, 1.35F) : Mth.m_14179_(k2, 1.35F, -0.55F);
                float y = t < 33.0F ? Mth.m_14179_(k1, 0.95F, 0.3F) : Mth.m_14179_(k2, 0.3F, 0.85F);
                f_102811_.f_104203_ = Mth.m_14179_(k1, -0.75F, -0.9F) - (t < 33.0F ? 0.0F : 0.35F * k2);
                f_102811_.f_104204_ = y;
                f_102811_.f_104205_ = z;
                f_102812_.f_104203_ = Mth.m_14179_(k1, -0.45F, -0.35F);
                f_102812_.f_104204_ = 0.6F;
                stance(0.85F, -0.75F);
            } else {
                float k = ease((t - 40.0F) / 4.0F);
                float g = ease((t - 44.0F) / 2.0F);
                // This is two blends. k settles the right arm over ticks 40 to 44, then g carries
                // both arms over ticks 44 to 46 to the guard that twoHand(-1.05, 0) sets. At tick
                // 40 the inner lerp starts from -1.25, the -0.9 - 0.35 where the cuts left the
                // arm.
                f_102811_.f_104203_ = Mth.m_14179_(g, Mth.m_14179_(k, -1.25F, -0.55F), -1.05F);
                f_102811_.f_104204_ = Mth.m_14179_(g, Mth.m_14179_(k, 0.85F, 0.9F), -0.32F);
                f_102811_.f_104205_ = Mth.m_14179_(g, Mth.m_14179_(k, -0.55F, 0.0F), 0.0F);
                f_102812_.f_104203_ = Mth.m_14179_(g, -0.35F, -1.1F);
                f_102812_.f_104204_ = Mth.m_14179_(g, 0.6F, 0.52F);
                stance(Mth.m_14179_(k, 0.85F, 0.4F), Mth.m_14179_(k, -0.75F, -0.3F));
            }
        }
    }
}
