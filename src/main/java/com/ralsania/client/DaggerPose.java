/*
 * Animates players who hold daggers. It does this with a lean on the render pose stack and a
 * custom arm pose that the model calls back for each arm. onDaggerPose times strikes from each
 * entity's vanilla swing and picks one animation mode by priority. It stores the mode, progress,
 * swing side and spin age in MODE, keyed by entity id, then pushes a pose that onDaggerPosePost
 * pops. apply later reads MODE to set arm, leg and torso rotations, so the pre handler must run
 * before the model is posed in the same frame.
 */
package com.ralsania.client;

import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.SwordTree;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side dagger animation: a body lean on the pose stack plus custom arm
 * poses for strikes, skills ({@code dance}, {@code shadow}, {@code transform},
 * spin and charge) and sprinting with a dagger.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DaggerPose {
    /**
     * Arm pose whose callback is apply; onDaggerPose assigns it to one or both arm pose fields of
     * the player model.
     */
    public static final HumanoidModel.ArmPose DAG =
            HumanoidModel.ArmPose.create("RALSANIA_DAGGER", false, DaggerPose::apply);

    private DaggerPose() {}

    /**
     * Length of a strike in ticks: q = (now - st[0]) / QUICK, so a swing spans 7 ticks from its
     * estimated start.
     */
    private static final float QUICK = 7f;

    /**
     * Mode codes are stored as floats in MODE and cast back to int in apply; the ternary chain in
     * onDaggerPose sets their priority, not these values.
     */
    private static final int NONE = 0, STRIKE = 1, CHARGE = 2, SPIN = 3,
            DCHARGE = 4, DANCE = 5, SHADOW = 6, ROAR = 7, RUN = 8;

    /**
     * Per entity id: {estimated swing start tick, last vanilla swing value, 1 if the right arm
     * swings else 0}.
     */
    private static final Map<Integer, float[]> SWINGS = new HashMap<>();
    /**
     * Per entity id: {mode, progress, swing side, spin age} for the current frame, cleared at the
     * start of each pre event.
     */
    private static final Map<Integer, float[]> MODE = new HashMap<>();
    /**
     * Entity ids whose pose stack got an extra push in the pre event, so the post event pops
     * exactly once.
     */
    private static final Set<Integer> PUSHED = new HashSet<>();

    /**
     * Smoothstep over x clamped to 0..1: 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Cubic ease-out over clamped x that moves fast at the start: 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float snap(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDaggerPose(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        float partial = event.getPartialTick();
        // Fractional tick time; st[0] and the strike phase are measured on this clock.
        float now = p.f_19797_ + partial;
        // The current attack swing is read from vanilla.
        float vanilla = p.m_21324_(partial);

        // Gate fresh vanilla swings so we don't re-trigger on every held frame.
        float[] st = SWINGS.computeIfAbsent(p.m_19879_(), k -> new float[]{-1000f, 0f, 1f});
        // A new swing counts when the vanilla value drops more than 0.2 below last frame's value
        // (a restart) or rises from zero.
        if (vanilla > 0f && (vanilla < st[1] - 0.2f || st[1] <= 0f)) {
            // Back-dates the start by scaling the vanilla value by 6 ticks, so a swing first seen
            // at 0.5 is placed 3 ticks ago.
            st[0] = now - vanilla * 6f;
            // st[2] records whether the right arm is the one swinging.
            HumanoidArm swingArm = p.f_20912_ == InteractionHand.OFF_HAND
                    ? p.m_5737_().m_20828_() : p.m_5737_();
            st[2] = swingArm == HumanoidArm.RIGHT ? 1f : 0f;
        }
        // Stored every frame, zero included, so the next frame compares against it.
        st[1] = vanilla;

        // Cleared before any early return, so a mode from an earlier frame never reaches apply.
        MODE.remove(p.m_19879_());
        // No body animation while the player is using an item.
        if (p.m_6117_()) return;
        // No dagger pose while a sword is in the main hand.
        if (SwordTree.isSword(p.m_21205_())) return;

        // Each progress value here is treated as active only when it is >= 0 by the mode chain
        // below.
        float spin = DaggerClient.spin(p, partial);
        float charge = DaggerClient.charge(p, partial);
        // Strike phase is 0 at the swing start and 1 after QUICK ticks; 3.5 ticks in gives 0.5.
        float q = (now - st[0]) / QUICK;
        boolean rightSwing = st[2] > 0.5f;
        // If the swinging side is the player's main arm, the swing belongs to the main hand,
        // otherwise to the off hand.
        boolean swingIsRight = (rightSwing ? HumanoidArm.RIGHT : HumanoidArm.LEFT) == p.m_5737_();
        InteractionHand swingHand = swingIsRight ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;

        float dance = WeaponSkillClient.progress(p, "dance", partial);
        float dcharge = SkillInput.charge(p, "dance", partial);
        float shadow = WeaponSkillClient.progress(p, "shadow", partial);
        float roar = WeaponSkillClient.progress(p, "transform", partial);
        // Priority when several are active: transform, spin, dance, shadow, charge, dance charge,
        // then strike.
        int mode =
                roar >= 0f ? ROAR
                : spin >= 0f ? SPIN
                : dance >= 0f ? DANCE
                : shadow >= 0f ? SHADOW
                : charge >= 0f ? CHARGE
                : dcharge >= 0f ? DCHARGE
                // q in [0, 1) means a swing is still playing; st[0] starts at
                // -1000, so players who never swung stay far past 1.
                : (q >= 0f && q < 1f && DaggerTree.isDagger(p.m_21120_(swingHand))) ? STRIKE : NONE;
        // No active animation -> sprint lean when running on the ground with a dagger.
        if (mode == NONE) {
            boolean running = p.m_20142_() && p.m_20096_();
            if (running && (DaggerTree.isDagger(p.m_21205_()) || DaggerTree.isDagger(p.m_21206_()))) mode = RUN;
        }
        if (mode == NONE) return;

        // Progress handed to the lean and to apply; STRIKE and RUN fall to q, which the RUN
        // branches ignore.
        float v = switch (mode) {
            case CHARGE -> charge;
            case SPIN -> spin;
            case DCHARGE -> dcharge;
            case DANCE -> dance;
            case SHADOW -> shadow;
            case ROAR -> roar;
            default -> q;
        };
        float age = DaggerClient.spinAge(p, partial);
        // Kept as one float array so mode, progress, swing side and spin age reach apply together.
        MODE.put(p.m_19879_(), new float[]{mode, v, st[2], age});

        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();
        // Tests the item in the hand on the right arm, whichever hand that is; offIsDag does the
        // same for the left arm.
        boolean mainIsDag = DaggerTree.isDagger(p.m_21120_(p.m_5737_() == HumanoidArm.RIGHT
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
        boolean offIsDag = DaggerTree.isDagger(p.m_21120_(p.m_5737_() == HumanoidArm.LEFT
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
        // During a strike only an arm holding a dagger gets the custom pose, so the other arm
        // keeps its vanilla pose; every other mode poses both arms.
        if (mainIsDag || mode != STRIKE) model.f_102816_ = DAG;
        if (offIsDag || mode != STRIKE) model.f_102815_ = DAG;

        // roll and yaw are angles passed to m_252977_, and drop is subtracted as the second
        // component of the translation.
        float roll, yaw = 0f, drop = 0f;
        if (mode == SPIN) {
            // Spin turns by 45 per unit of spin age, so age 2 gives -90, with a small sine bob in
            // drop.
            yaw = -age * 45f;
            roll = 9f;
            drop = -0.05f * Mth.m_14031_(age * 0.8f);
        } else if (mode == CHARGE) {
            // The charge lean reaches full over the first two thirds of progress: v = 0.33 gives
            // ease(0.5) = 0.5.
            float k = ease(v * 1.5f);
            roll = 11f * k;
            drop = 0.14f * k;
        } else if (mode == DCHARGE) {
            float k = ease(v * 1.5f);
            roll = 22f * k;
            drop = 0.30f * k;
        } else if (mode == DANCE) {
            // Dance envelope snaps in over the first 15%, holds at 1, then fades over the last
            // 20%.
            float k = v < 0.15f ? snap(v / 0.15f)
                    : v > 0.8f ? 1f - ease((v - 0.8f) / 0.2f) : 1f;
            roll = 30f * k;
            drop = 0.25f * k;
        } else if (mode == RUN) {
            roll = 24f;
        } else if (mode == ROAR) {
            // Same envelope as dance but fading over the last 30%, with a negative roll and drop.
            float k = v < 0.15f ? snap(v / 0.15f)
                    : v > 0.7f ? 1f - ease((v - 0.7f) / 0.3f) : 1f;
            roll = -16f * k;
            drop = -0.05f * k;
        } else if (mode == SHADOW) {
            // Shadow eases to -6 by 0.3, snaps to 18 by 0.55, then settles to 0; drop follows only
            // positive roll, reaching 0.2 at 18.
            roll = v < 0.3f ? -6f * ease(v / 0.3f)
                    : v < 0.55f ? Mth.m_14179_(snap((v - 0.3f) / 0.25f), -6f, 18f)
                    : Mth.m_14179_(ease((v - 0.55f) / 0.45f), 18f, 0f);
            drop = Math.max(0f, roll) / 18f * 0.2f;
        } else {
            // Strike lean eases to -3 by 0.25, snaps to 7 by 0.5, then eases back to 0 at 1.
            roll = v < 0.25f ? -3f * ease(v / 0.25f)
                    : v < 0.5f ? Mth.m_14179_(snap((v - 0.25f) / 0.25f), -3f, 7f)
                    : Mth.m_14179_(ease((v - 0.5f) / 0.5f), 7f, 0f);
        }

        float bodyYaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_);
        PoseStack pose = event.getPoseStack();
        // The push is recorded in PUSHED because the earlier returns skip it, and the post handler
        // must pop only what was pushed.
        pose.m_85836_();
        pose.m_252880_(0f, -drop, 0f);
        if (yaw != 0f) pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // The roll sits between rotations by -bodyYaw and +bodyYaw, so it tilts relative to the
        // body's facing rather than a fixed world direction.
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(roll));
        pose.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
        PUSHED.add(p.m_19879_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDaggerPosePost(RenderPlayerEvent.Post event) {
        // Pops only if this entity's pre handler pushed, keeping the stack balanced.
        if (PUSHED.remove(event.getEntity().m_19879_())) event.getPoseStack().m_85849_();
    }

    // Arm pose callback: clears the vanilla attack time and poses the arm for the stored mode.
    private static void apply(HumanoidModel<?> model, LivingEntity e, HumanoidArm arm) {
        // With no entry the arm keeps the pose it already has; only the attack time is cleared.
        float[] m = MODE.get(e.m_19879_());
        model.f_102608_ = 0f;
        if (m == null) return;
        boolean right = arm == HumanoidArm.RIGHT;
        // Sign that mirrors yaw and roll offsets for the left arm.
        float s = right ? 1f : -1f;
        ModelPart part = right ? model.f_102811_ : model.f_102812_;
        int mode = (int) m[0];
        float v = m[1];
        float age = e.f_19797_;
        // Blend start: half the arm's current X rotation minus 0.314, so 0 becomes about -0.314.
        float rest = part.f_104203_ * 0.5f - 0.31415927f;
        float torso;
        if (mode == SPIN) {
            // Arms out, weapons outstretched as the player whirls.
            float flap = Mth.m_14031_(m[3] * 0.9f) * 0.06f;
            part.f_104203_ = -0.12f + flap;
            part.f_104204_ = 0f;
            part.f_104205_ = s * 1.45f;
            torso = 0f;
            model.f_102813_.f_104203_ = 0.3f;
            model.f_102814_.f_104203_ = -0.3f;
            model.f_102813_.f_104205_ = 0.12f;
            model.f_102814_.f_104205_ = -0.12f;
        } else if (mode == CHARGE) {
            float k = ease(v * 1.5f);
            // Once the charge is full (v >= 1) the arm trembles with a small sine wobble.
            float wob = v >= 1f ? Mth.m_14031_(age * 3.4f) * 0.04f : 0f;
            part.f_104203_ = Mth.m_14179_(k, rest, -0.8f) + wob * s;
            part.f_104204_ = Mth.m_14179_(k, 0f, -s * 0.6f);
            part.f_104205_ = Mth.m_14179_(k, 0f, s * 0.1f);
            torso = Mth.m_14179_(k, 0f, 0.55f);
            model.f_102813_.f_104205_ = Mth.m_14179_(k, 0f, 0.28f);
            model.f_102814_.f_104205_ = Mth.m_14179_(k, 0f, -0.28f);
            // Legs blend from their current rotation, so at k = 0 they keep the pose already set.
            model.f_102813_.f_104203_ = Mth.m_14179_(k, model.f_102813_.f_104203_, 0.15f);
            model.f_102814_.f_104203_ = Mth.m_14179_(k, model.f_102814_.f_104203_, -0.15f);
        } else if (mode == DCHARGE || mode == DANCE) {
            // DCHARGE uses the charge ramp, and DANCE uses the same snap-in, hold and fade
            // envelope as its lean.
            float k = mode == DCHARGE ? ease(v * 1.5f)
                    : v < 0.15f ? snap(v / 0.15f) : v > 0.8f ? 1f - ease((v - 0.8f) / 0.2f) : 1f;
            float wob = (mode == DCHARGE && v >= 1f) ? Mth.m_14031_(age * 3.4f) * 0.04f : 0f;
            part.f_104203_ = Mth.m_14179_(k, rest, 1.15f) + wob;
            part.f_104204_ = 0f;
            part.f_104205_ = Mth.m_14179_(k, 0f, s * 0.35f);
            torso = 0f;
            // Dance: the legs step in alternation.
            float step = mode == DANCE ? Mth.m_14031_(age * 1.6f) * 0.9f : 0f;
            model.f_102813_.f_104203_ = Mth.m_14179_(k, model.f_102813_.f_104203_, (mode == DCHARGE ? -0.9f : 0f) + step);
            model.f_102814_.f_104203_ = Mth.m_14179_(k, model.f_102814_.f_104203_, (mode == DCHARGE ? 0.6f : 0f) - step);
        } else if (mode == RUN) {
            // Sprint: arms swept back with a slight sway.
            part.f_104203_ = 1.3f + Mth.m_14031_(age * 0.9f + (right ? 0f : 1.5f)) * 0.05f;
            part.f_104204_ = 0f;
            part.f_104205_ = s * 0.2f;
            torso = 0f;
        } else if (mode == ROAR) {
            // Arms raised overhead, head tilted back.
            float k = v < 0.15f ? snap(v / 0.15f)
                    : v > 0.7f ? 1f - ease((v - 0.7f) / 0.3f) : 1f;
            float wob = Mth.m_14031_(age * 2.7f) * 0.05f * k;
            part.f_104203_ = Mth.m_14179_(k, rest, -2.75f) + wob;
            part.f_104204_ = 0f;
            part.f_104205_ = s * 0.85f * k;
            model.f_102808_.f_104203_ = Mth.m_14179_(k, model.f_102808_.f_104203_, -0.65f);
            // f_102809_ takes the same X rotation just set on f_102808_, so both tilt together.
            model.f_102809_.f_104203_ = model.f_102808_.f_104203_;
            model.f_102813_.f_104205_ = 0.3f * k;
            model.f_102814_.f_104205_ = -0.3f * k;
            torso = 0f;
        } else if (mode == SHADOW) {
            // Raise overhead, strike down, then return to rest.
            if (v < 0.3f) {
                float k = ease(v / 0.3f);
                part.f_104203_ = Mth.m_14179_(k, rest, -2.9f);
                part.f_104205_ = Mth.m_14179_(k, 0f, -s * 0.2f);
            } else if (v < 0.55f) {
                float k = snap((v - 0.3f) / 0.25f);
                part.f_104203_ = Mth.m_14179_(k, -2.9f, -0.9f);
                part.f_104205_ = Mth.m_14179_(k, -s * 0.2f, -s * 0.12f);
            } else {
                float k = ease((v - 0.55f) / 0.45f);
                part.f_104203_ = Mth.m_14179_(k, -0.9f, rest);
                part.f_104205_ = Mth.m_14179_(k, -s * 0.12f, 0f);
            }
            part.f_104204_ = 0f;
            torso = 0f;
        } else {
            // Strike: the body twists toward the swinging side, then back.
            boolean rightSwing = m[2] > 0.5f;
            float sw = rightSwing ? 1f : -1f;
            // The torso twists 0.25 toward the swing side, whips 0.4 the other way by mid-swing,
            // then returns to 0.
            if (v < 0.25f) {
                float k = ease(v / 0.25f);
                torso = Mth.m_14179_(k, 0f, sw * 0.25f);
            } else if (v < 0.5f) {
                float k = snap((v - 0.25f) / 0.25f);
                torso = Mth.m_14179_(k, sw * 0.25f, -sw * 0.4f);
            } else {
                float k = ease((v - 0.5f) / 0.5f);
                torso = Mth.m_14179_(k, -sw * 0.4f, 0f);
            }
            if (right == rightSwing) {
                // Active arm — lifted forward with the dagger edge angled.
                if (v < 0.25f) {
                    float k = ease(v / 0.25f);
                    part.f_104203_ = Mth.m_14179_(k, rest, -2.1f);
                    part.f_104204_ = Mth.m_14179_(k, 0f, s * 0.25f);
                    part.f_104205_ = Mth.m_14179_(k, 0f, s * 0.45f);
                } else if (v < 0.5f) {
                    float k = snap((v - 0.25f) / 0.25f);
                    part.f_104203_ = Mth.m_14179_(k, -2.1f, -0.45f);
                    part.f_104204_ = Mth.m_14179_(k, s * 0.25f, -s * 0.85f);
                    part.f_104205_ = Mth.m_14179_(k, s * 0.45f, -s * 0.1f);
                } else {
                    float k = ease((v - 0.5f) / 0.5f);
                    part.f_104203_ = Mth.m_14179_(k, -0.45f, rest);
                    part.f_104204_ = Mth.m_14179_(k, -s * 0.85f, 0f);
                    part.f_104205_ = Mth.m_14179_(k, -s * 0.1f, 0f);
                }
            } else {
                // The other arm follows slightly forward.
                float k = v < 0.5f ? ease(v / 0.25f) : 1f - ease((v - 0.5f) / 0.5f);
                part.f_104203_ = Mth.m_14179_(k, rest, -0.75f);
                part.f_104204_ = Mth.m_14179_(k, 0f, -s * 0.3f);
                part.f_104205_ = 0f;
            }
        }
        // Common tail for every mode; torso is nonzero only in CHARGE and STRIKE.
        model.f_102810_.f_104204_ = torso;
        // Arm pivots sit on a radius-5 circle turned by the torso angle: at torso 0, f_104200_ is
        // -5 for f_102811_ and 5 for f_102812_.
        model.f_102811_.f_104202_ = Mth.m_14031_(torso) * 5f;
        model.f_102811_.f_104200_ = -Mth.m_14089_(torso) * 5f;
        model.f_102812_.f_104202_ = -Mth.m_14031_(torso) * 5f;
        model.f_102812_.f_104200_ = Mth.m_14089_(torso) * 5f;
        // The posed arm also turns with the torso, on top of its own yaw.
        part.f_104204_ += torso;
    }
}
