package com.ralsania.client;

import com.ralsania.ronin.ModRonin;
import com.ralsania.ronin.PantanoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Static subscriber on the mod bus, client side only, so the renderer is registered without a
 * server touching client classes.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PantanoRenderer extends HumanoidMobRenderer<PantanoEntity, PantanoRenderer.PantanoModel> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/entity/pantano.png");
    private static final float SCALE = 1.1F;
    /** Wind-up lengths in ticks. */
    private static final float DASH_WARN = 14F;
    private static final float LEAP_WARN = 12F;

    /** Cubic ease-in/out, input clamped to 0..1. */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Smoothstep 3x² - 2x³: ease(0.25) = 0.156, ease(0.5) = 0.5, with zero slope at both ends.
        return x * x * (3F - 2F * x);
    }

    /** Fast snap (cubic ease-out) used for the attacks' whip movements. */
    private static float snap(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Fast start, soft stop: snap(0.5) = 0.875, so most of the motion lands in the first half.
        return 1F - (1F - x) * (1F - x) * (1F - x);
    }

    /**
     * Once a leap has run for at least 16 ticks, latches the client tick at which the entity is first seen on the
     * ground during the current attack. Returns the ticks since that touchdown (plus {@code partial}) once landed, or
     * {@code -1} while not leaping, too early in the leap, or still in the air.
     */
    static float landed(PantanoEntity e, float t, float partial) {
        boolean leap = e.attack() == PantanoEntity.LEAP || e.attack() == PantanoEntity.QUAKE;
        if (!leap || t < 16F) {
            return -1F;
        }
        // The tick this attack started, e.g. tickCount 100 with t 18 gives 82. A clientLandTick
        // before it is left over from an earlier attack, so landing is latched again.
        int minAirborne = e.f_19797_ - (int) t;
        if (e.clientLandTick < minAirborne) {
            if (!e.m_20096_()) {
                return -1F;
            }
            // Latched once per attack. Later frames keep counting from this tick even if the
            // entity leaves the ground again.
            e.clientLandTick = e.f_19797_;
        }
        return (e.f_19797_ - e.clientLandTick) + partial;
    }

    public PantanoRenderer(EntityRendererProvider.Context ctx) {
        // 0.5F is the shadow radius.
        super(ctx, new PantanoModel(ctx.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(PantanoEntity e) {
        return TEXTURE;
    }

    @SubscribeEvent
    public static void registerPantanoRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModRonin.PANTANO.get(), PantanoRenderer::new);
    }

    @Override
    protected void m_7546_(PantanoEntity e, PoseStack ps, float partial) {
        // Scales the whole model by 1.1; the shadow radius above is not scaled.
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * Extra full-body lean and turn for the current attack phase, so the attack tells read through the whole body
     * and not only the limbs.
     *
     * @return {pitch, yaw, dip} in degrees for pitch and yaw; {@code dip} is how far the body sinks toward the
     *         ground.
     */
    static float[] bodyPose(PantanoEntity e, float partial) {
        float t = e.attackTime(partial);
        float age = e.f_19797_ + partial;
        // The airborne leap variant poses like the leap.
        int kind = e.attack() == PantanoEntity.QUAKE ? PantanoEntity.LEAP : e.attack();
        switch (kind) {
            case PantanoEntity.DASH: {
                // Rock back and HOLD (tease), then whip forward hard and SETTLE.
                if (t < DASH_WARN) {
                    float a = ease(t / DASH_WARN);
                    float k = t > 10F ? Mth.m_14031_(t * 3.3F) * 1.2F : 0F; // wind-up judders
                    return new float[] {24F * a, -18F * a + k, 0.3F * a};
                }
                if (t < 18F) { // the whip
                    // Snaps over ticks 14-17, then holds fully whipped until 18.
                    float a = snap((t - DASH_WARN) / 3F);
                    return new float[] {Mth.m_14179_(a, 24F, 36F), Mth.m_14179_(a, -18F, 16F), 0.28F};
                }
                // The settle runs from tick 18 to 26 and then stays put until the attack changes.
                float a = ease((t - DASH_WARN - 4F) / 8F);
                return new float[] {Mth.m_14179_(a, 36F, 10F), Mth.m_14179_(a, 16F, 0F), Mth.m_14179_(a, 0.28F, 0.12F)};
            }
            case PantanoEntity.SPIN: {
                // Wind up twisted to the side, spin two full turns while held low, then unwind.
                if (t < 14F) {
                    // Eased over 12 ticks but held until 14, so the pose sits fully wound for two
                    // ticks before the spin.
                    float a = ease(t / 12F);
                    float k = t > 10F ? Mth.m_14031_(t * 3F) * 2F : 0F; // judder near the end of the wind-up
                    return new float[] {12F * a, 70F * a + k, 0.22F * a};
                }
                if (t < 34F) { // the spin, sunk in a shallow squat
                    // The absolute sine bobs the squat every 5 ticks and never lifts it above
                    // 0.16.
                    float hold = Mth.m_14154_(Mth.m_14031_((t - 14F) * (float) Math.PI / 5F)) * 0.06F;
                    // 36 degrees a tick over 20 ticks is 720 degrees, ending at -650. That equals
                    // 70 mod 360, so the unwind from 70 continues without a jump.
                    return new float[] {8F, 70F - (t - 14F) * 36F, 0.16F + hold};
                }
                float a = ease((t - 34F) / 4F);
                return new float[] {8F * (1F - a), 70F * (1F - a), Mth.m_14179_(a, 0.16F, 0.12F)};
            }
            case PantanoEntity.LEAP: {
                float land = landed(e, t, partial);
                if (land >= 0F) {
                    // Impact curve: snaps in over ticks 0-2, holds through tick 4, then eases out
                    // to zero by tick 7.
                    float a = land < 2F ? snap(land / 2F) : (land < 4F ? 1F : (1F - ease((land - 4F) / 3F)));
                    return new float[] {22F * a, 0F, 0.5F * a}; // slam harder than the windup -- it hits the floor
                }
                if (t < LEAP_WARN) { // gather under his weight
                    float a = ease(t / LEAP_WARN);
                    return new float[] {16F * a, 0F, 0.38F * a};
                }
                if (t < 20F) { // take-off: tips back and makes a full turn
                    float a = ease((t - LEAP_WARN) / 8F);
                    float lift = snap((t - LEAP_WARN) / 2F);
                    // The turn ends at -360, the same facing as the airborne yaw of 0. The pitch
                    // ends at -10, where the airborne tilt starts.
                    return new float[] {Mth.m_14179_(lift, 16F, -10F), -360F * a, 0.38F * (1F - lift)};
                }
                // Airborne: tip nose-down over 4 ticks, ready for touchdown.
                float a = ease((t - LEAP_WARN - 8F) / 4F);
                return new float[] {Mth.m_14179_(a, -10F, 28F), 0F, 0F};
            }
            case PantanoEntity.FURY: {
                // Brace under the foe, rear back hard, then the recover.
                if (t < 60F) {
                    float a = ease(t / 15F);
                    // The judder grows from 0.5 degrees at tick 10 to 3 at tick 60 and is scaled
                    // by the brace, so it starts at zero.
                    float k = Mth.m_14031_(t * 2.7F) * (0.5F + 2.5F * Mth.m_14036_((t - 10F) / 50F, 0F, 1F)) * a;
                    return new float[] {28F * a + k, k * 0.8F, 0.25F * a};
                }
                float a = snap((t - 60F) / 2F);
                // Holds the heave until tick 63, then fades the lean out by tick 66.
                float settle = t < 63F ? 1F : (1F - ease((t - 63F) / 3F));
                return new float[] {Mth.m_14179_(a, 28F, -22F) * settle, Mth.m_14031_(t * 2.7F) * 1.5F * settle,
                        0.25F * (1F - a)};
            }
            case PantanoEntity.WATCH: // airborne: slight back lean with a slow sway
                return new float[] {-3F, Mth.m_14031_(age * 0.05F) * 3F, 0F};
            default:
                if (!e.fighting()) {
                    return new float[] {0F, 0F, 0F};
                }
                // Idle-in-combat: prowl -- a slow weight shift and a low, ready crouch.
                return new float[] {10F, Mth.m_14031_(age * 0.11F) * 6F, 0.12F + Mth.m_14154_(Mth.m_14031_(age * 0.26F)) * 0.05F};
        }
    }

    /**
     * Applies the {@link #bodyPose} lean after the vanilla rotations: sinks the body by {@code dip}, then turns it
     * about the vertical axis and pitches it forward or back relative to its facing.
     */
    @Override
    protected void m_7523_(PantanoEntity e, PoseStack ps, float age, float yaw, float partial) {
        super.m_7523_(e, ps, age, yaw, partial); // positions on the ground and applies the body yaw
        float[] b = bodyPose(e, partial);
        // The sink comes after super's rotations, so it moves along the body's vertical axis.
        ps.m_252880_(0F, -b[2], 0F); // sink toward the ground
        ps.m_252781_(Axis.f_252436_.m_252977_(b[1])); // turn about the vertical axis relative to the facing
        // The pitch comes after the turn, so it tips about the already turned side axis.
        ps.m_252781_(Axis.f_252529_.m_252977_(-b[0])); // cant up/down relative to the facing
    }

    public static class PantanoModel extends PlayerModel<PantanoEntity> {
        public PantanoModel(ModelPart root) {
            // false selects the wide-arm player layout.
            super(root, false);
        }

        /**
         * Overwrites all three rotations of both arms, so anything set earlier, walk swing
         * included, is lost.
         */
        private void arms(float rx, float ry, float rz, float lx, float ly, float lz) {
            f_102811_.f_104203_ = rx;
            f_102811_.f_104204_ = ry;
            f_102811_.f_104205_ = rz;
            f_102812_.f_104203_ = lx;
            f_102812_.f_104204_ = ly;
            f_102812_.f_104205_ = lz;
        }

        /** Blend both arms toward the given pose (eased by {@code k}), layered over the current swing. */
        private void blendArms(float k, float rx, float ry, float rz, float lx, float ly, float lz) {
            arms(
                    Mth.m_14179_(k, f_102811_.f_104203_, rx), Mth.m_14179_(k, f_102811_.f_104204_, ry),
                    Mth.m_14179_(k, f_102811_.f_104205_, rz), Mth.m_14179_(k, f_102812_.f_104203_, lx),
                    Mth.m_14179_(k, f_102812_.f_104204_, ly), Mth.m_14179_(k, f_102812_.f_104205_, lz));
        }

        private void legs(float right, float left, float spread) {
            f_102813_.f_104203_ = right;
            f_102814_.f_104203_ = left;
            f_102813_.f_104205_ = spread;
            // The spread is mirrored so both legs splay outward together.
            f_102814_.f_104205_ = -spread;
        }

        /**
         * Default fight stance: both arms raised in guard (not hanging limp), with a slow shallow breath so he reads
         * as ready rather than frozen.
         */
        private void guard(float age, float limbAmount) {
            float breath = Mth.m_14031_(age * 0.26F) * 0.05F;
            // Keeps a fifth of the right arm's walk swing from super, so this must run after
            // super.
            arms(-0.55F + breath + f_102811_.f_104203_ * 0.2F, -0.3F, 0.12F,
                    -1.25F - breath, 0.5F, -0.05F);
            // While moving, the vanilla leg swing is kept; only a near-still body gets the planted
            // stance.
            if (limbAmount < 0.2F) { // holding still: a low, wide stance
                legs(0.35F, -0.3F, 0.08F);
            }
        }

        @Override
        public void m_6973_(PantanoEntity e, float limbSwing, float limbAmount, float age, float headYaw,
                float headPitch) {
            // No vanilla attack swing; the attacks are posed below.
            f_102608_ = 0F;
            // Vanilla humanoid baseline: walk swing and head look.
            super.m_6973_(e, limbSwing, limbAmount, age, headYaw, headPitch);
            int ph = e.attack();
            // The model's age already includes the partial tick, so subtracting the tick count
            // recovers it.
            float partial = age - e.f_19797_;
            float t = e.attackTime(partial);
            // The airborne leap variant poses like the leap.
            switch (ph == PantanoEntity.QUAKE ? PantanoEntity.LEAP : ph) {
                case PantanoEntity.DASH: { // FIST SMASH
                    if (t < DASH_WARN) {
                        // Cock the fist back hard and HOLD it -- the long telegraph is how you read this one coming.
                        float a = ease(t / DASH_WARN);
                        guard(age, 1F);
                        blendArms(a, 1.15F, 0F, 0.4F, 1.15F, 0F, -0.4F);
                        legs(0.75F * a, -0.65F * a, 0.05F);
                    } else if (t < 16F) { // SETTLE: plant at the top -- the whip needs the weight under it
                        arms(1.3F, 0F, 0.45F, 1.3F, 0F, -0.45F);
                        legs(0.95F, -0.9F, 0.05F);
                    } else if (t < 20F) { // THE WHIP: both fists drive forward and cross down through center
                        // The arms hold at the top until tick 16, then whip over two ticks and
                        // stay crossed through tick 20. The body whip in bodyPose starts earlier,
                        // at tick 14.
                        float w = snap((t - DASH_WARN - 2F) / 2F);
                        arms(Mth.m_14179_(w, 1.3F, -1.55F), Mth.m_14179_(w, 0F, 0.75F),
                                Mth.m_14179_(w, 0.45F, -0.1F), Mth.m_14179_(w, 1.3F, -1.35F),
                                Mth.m_14179_(w, 0F, -0.75F), Mth.m_14179_(w, -0.45F, 0.1F));
                        legs(0.95F, -0.9F, 0.05F);
                    } else { // RECOVER to guard
                        // Recovers over ticks 20-26 from the crossed pose the whip ended on.
                        float r = ease((t - DASH_WARN - 6F) / 6F);
                        guard(age, 1F);
                        blendArms(1F - r, -1.55F, 0.75F, -0.1F, -1.35F, -0.75F, 0.1F);
                        legs(Mth.m_14179_(r, 0.95F, 0.35F), Mth.m_14179_(r, -0.9F, -0.3F), 0.08F);
                    }
                    break;
                }
                case PantanoEntity.SPIN: { // SPIN -- arms flung out while the body turns
                    if (t < DASH_WARN) {
                        // Fists raised forward and drawn in, knees bent.
                        float a = ease(t / 10F);
                        guard(age, 1F);
                        blendArms(a, -1.35F, 0.85F, 0F, -1.35F, -0.85F, 0F);
                        legs(0.45F * a, -0.4F * a, 0.2F * a);
                    } else if (t < 34F) { // THE SPIN: arms out to the sides, rocking with the turn
                        float w = snap((t - DASH_WARN) / 2F);
                        // A 10-tick rock, opposite in each arm, so one rises while the other
                        // drops.
                        float quake = Mth.m_14031_((t - DASH_WARN) * (float) Math.PI / 5F) * 0.12F;
                        arms(Mth.m_14179_(w, -1.35F, -0.1F + quake), Mth.m_14179_(w, 0.85F, 0F),
                                1.45F * w, Mth.m_14179_(w, -1.35F, -0.1F - quake), Mth.m_14179_(w, -0.85F, 0F), -1.45F * w);
                        legs(0.15F, -0.15F, 0.3F);
                    } else { // RECOVER: back to guard
                        float a = ease((t - 34F) / 4F);
                        guard(age, 1F);
                        blendArms(1F - a, -0.1F, 0F, 1.45F, -0.1F, 0F, -1.45F);
                        legs(0.15F + 0.2F * a, -0.15F - 0.15F * a, Mth.m_14179_(a, 0.3F, 0.08F));
                    }
                    break;
                }
                case PantanoEntity.LEAP: { // CANNONBALL
                    float land = landed(e, t, partial);
                    if (land >= 0F) {
                        // LANDED: the airborne pose slams open into the crash, then recovers toward idle.
                        float impact = land < 2F ? snap(land / 2F) : (land < 4F ? 1F : (1F - ease((land - 4F) / 3F)));
                        guard(age, 1F);
                        blendArms(impact, -0.35F, 0.15F, 0F, -0.35F, -0.15F, 0F);
                        legs(Mth.m_14179_(impact, 0.35F, 1.15F), Mth.m_14179_(impact, -0.3F, -1.3F), 0.08F);
                        // Blends from the head look super set, so the player can still see where
                        // he is looking at low impact.
                        f_102808_.f_104203_ = Mth.m_14179_(impact, f_102808_.f_104203_, -0.3F);
                    } else if (t < LEAP_WARN) {
                        // CROUCH: swing the arms back and drop the center of gravity
                        float a = ease(t / LEAP_WARN);
                        guard(age, 1F);
                        blendArms(a, 0.95F, 0F, 0.35F, 0.95F, 0F, -0.35F);
                        legs(Mth.m_14179_(a, 0.35F, -0.65F), Mth.m_14179_(a, -0.3F, 0.55F), 0.08F);
                    } else if (t < 20F) {
                        // RISE: arms thrown up and forward, knees pulled up
                        float punch = snap((t - LEAP_WARN) / 2F);
                        arms(Mth.m_14179_(punch, 0.95F, -1.2F), Mth.m_14179_(punch, 0F, 0.7F), 0F,
                                Mth.m_14179_(punch, 0.95F, -1.2F), Mth.m_14179_(punch, 0F, -0.7F), 0F);
                        legs(-0.9F * punch, -0.7F * punch, 0.05F); // knee tuck
                    } else { // AIRBORNE: arms raised overhead (the body lean is in bodyPose)
                        // From tick 20 the arms rise overhead over three ticks, starting from the
                        // -1.2 the rise ended on.
                        float a = ease((t - 20F) / 3F);
                        arms(Mth.m_14179_(a, -1.2F, -2.9F), Mth.m_14179_(a, 0.7F, 0F), -0.2F * a,
                                Mth.m_14179_(a, -1.2F, -2.9F), Mth.m_14179_(a, -0.7F, 0F), 0.2F * a);
                        legs(0.35F, -0.4F, 0.05F);
                    }
                    break;
                }
                case PantanoEntity.FURY: { // GRAB + TOSS
                    if (t < 60F) { // CLAMP: hands reach forward and grip, trembling with the strain
                        float a = ease(t / 15F);
                        // The tremble grows in over the first 50 ticks of the grip.
                        float strain = Mth.m_14031_(t * 3.1F) * 0.06F * Mth.m_14036_(t / 50F, 0F, 1F);
                        arms(Mth.m_14179_(a, -0.5F, -0.75F) + strain, 0.95F * a, 0F,
                                Mth.m_14179_(a, -0.5F, -0.75F) - strain, -0.95F * a, 0F);
                        f_102808_.f_104203_ = Mth.m_14179_(a, f_102808_.f_104203_, 0.55F); // head tips down
                        legs(0.3F * a, -0.3F * a, 0.15F * a); // plant the feet
                    } else { // HEAVE: arms sweep overhead, the body leans back in bodyPose
                        float a = snap((t - 60F) / 2F);
                        arms(Mth.m_14179_(a, -0.75F, -2.75F), Mth.m_14179_(a, 0.95F, 0F), 0.85F * a,
                                Mth.m_14179_(a, -0.75F, -2.75F), Mth.m_14179_(a, -0.95F, 0F), -0.85F * a);
                        // The head tips back with the heave.
                        f_102808_.f_104203_ = Mth.m_14179_(a, 0.55F, -0.65F);
                        legs(0.2F, -0.2F, 0.3F * a);
                    }
                    break;
                }
                case PantanoEntity.WATCH: { // airborne
                    float tuck = Mth.m_14031_(age * 0.1F) * 0.03F; // arms held forward and in, gentle tremble
                    arms(-0.95F + tuck, 0.6F, 0F, -0.95F + tuck, -0.6F, 0F);
                    break;
                }
                default:
                    if (e.fighting()) {
                        guard(age, limbAmount); // uncommitted: settle into the low guard stance
                    }
                    break;
            }
            // Copy the posed rotations onto the outer layers (sleeves, pants, jacket, hat).
            f_103375_.m_104315_(f_102811_);
            f_103374_.m_104315_(f_102812_);
            f_103377_.m_104315_(f_102813_);
            f_103376_.m_104315_(f_102814_);
            f_103378_.m_104315_(f_102810_);
            f_102809_.m_104315_(f_102808_);
        }
    }
}
