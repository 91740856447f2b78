package com.ralsania.client;

import com.ralsania.item.ApocalypseAxeItem;
import com.ralsania.item.ApocalypseSwordItem;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sword animations for players holding a sword. Two animators stack on the player:
 *
 * <ul>
 *   <li>A custom player-model arm pose ({@link #SLASH}) that drives the arms, legs and torso for
 *       cuts (three slash forms cycled per swing), thrusts, thrust and whirl charges, whirl,
 *       parry and sprinting.</li>
 *   <li>A whole-body lean (drop, spin and forward tilt) pushed onto the render pose stack and
 *       synced to each form.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class SwordSwingPose {

    /**
     * Static event handlers only; never instantiated.
     */
    private SwordSwingPose() {}

    /**
     * Passed as not two-handed; apply poses both arms anyway, so only the main-hand side needs
     * this pose.
     */
    public static final HumanoidModel.ArmPose SLASH = HumanoidModel.ArmPose.create(
            "RALSANIA_SLASH", false, SwordSwingPose::apply);
    /** Cut length in ticks. */
    private static final float DURATION = 14F;

    // Sword forms.
    private static final int NONE = 0;
    private static final int CUT = 1;
    private static final int CHARGE = 2;
    private static final int THRUST = 3;
    private static final int WCHARGE = 4;
    private static final int WHIRL = 5;
    private static final int PARRY = 6;
    private static final int RUN = 7;

    /** [swing start tick, last attack anim, cut progress (0..1 or -1), slash form] per player. */
    private static final Map<Integer, float[]> SWINGS = new HashMap<>();
    /** [mode, progress, thrust charge, slash form] for this frame, keyed by player id. */
    private static final Map<Integer, float[]> MODE = new HashMap<>();
    /**
     * Players whose pose stack got a push in this frame's Pre; Post pops only for these so push
     * and pop stay paired.
     */
    private static final Set<Integer> LEANED = new HashSet<>();

    /** Cut progress for this entity, or -1 when it is not cutting. */
    public static float cutProgress(int entityId) {
        float[] m = MODE.get(entityId);
        // Reads this frame's MODE entry, so it is -1 before Pre has run for the entity or when
        // another form wins.
        return m != null && m[0] == CUT ? m[1] : -1F;
    }

    /** Smoothstep — slow in, fast middle, gentle settle. */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Clamped smoothstep: ease(0.25) = 0.15625, ease(0.5) = 0.5.
        return x * x * (3F - 2F * x);
    }

    /** Fast-out snap — for strikes (explosive hit, then hold). */
    private static float snap(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Cubic ease-out: snap(0.5) = 0.875, so most of the move lands in the first half.
        return 1F - (1F - x) * (1F - x) * (1F - x);
    }

    /**
     * LOWEST so this runs after other Pre subscribers and its arm pose is the one left on the
     * model.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSwordSwingPose(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        float partial = event.getPartialTick();
        // Fractional tick time; swing anchors and cut progress are measured in these units.
        float t = player.f_19797_ + partial;

        // Track the vanilla swing: a fresh swing restarts the cut and advances the slash form.
        float swing = player.m_21324_(partial);
        // Start tick -1000 keeps a new player's progress far past 1, so it is not cutting. Entries
        // are keyed by entity id and never removed.
        float[] s = SWINGS.computeIfAbsent(player.m_19879_(), k -> new float[]{-1000F, 0F, -1F, 0F});
        // A new swing is a rise from zero or a drop of more than 0.2 below last frame's value,
        // which catches a swing restarted mid-swing.
        if (swing > 0F && (swing < s[1] - 0.2F || s[1] <= 0F)) {
            // Assumes the swing value grows 1/6 per tick: a value of 0.5 puts the start 3 ticks
            // back.
            s[0] = t - swing * 6F; // re-anchor to the actual press tick
            // Cycles 1, 2, 0, so the first swing uses form 1.
            s[3] = (s[3] + 1F) % 3F; // cycle through the three slash forms
        }
        s[1] = swing;
        // Seven ticks after the anchor gives 7 / 14 = 0.5.
        float prog = (t - s[0]) / DURATION;
        s[2] = (prog >= 0F && prog < 1F) ? prog : -1F;
        // Cleared before any early return so a stale mode never outlives its frame; posing() and
        // apply see only this frame's choice.
        MODE.remove(player.m_19879_());

        // Mode priority (only with a sword, and not while using an item): thrust, whirl, parry,
        // thrust charge, whirl charge, cut, then sprinting on the ground.
        if (player.m_6117_() || !SwordTree.isSword(player.m_21205_())) {
            return;
        }
        float thrust = SwordClient.thrust(player, partial);
        float charge = SwordClient.charge(player, partial);
        float whirl = WeaponSkillClient.progress(player, "whirl", partial);
        float wcharge = SkillInput.charge(player, "whirl", partial);
        float parry = Math.max(WeaponSkillClient.progress(player, "parry", partial),
                WeaponSkillClient.progress(player, "deflect", partial));
        float wind = WeaponSkillClient.progress(player, "wind_blade", partial);
        // Each source is negative when inactive; the first non-negative one in this order wins.
        int want = thrust >= 0F ? THRUST
                : whirl >= 0F ? WHIRL
                : parry >= 0F ? PARRY
                : charge >= 0F ? CHARGE
                : wcharge >= 0F ? WCHARGE
                : wind >= 0F || s[2] >= 0F ? CUT
                : (player.m_20142_() && player.m_20096_()) ? RUN : NONE;
        if (want == NONE) {
            return;
        }
        float value = switch (want) {
            case THRUST -> thrust;
            case CHARGE -> charge;
            case WCHARGE -> wcharge;
            case WHIRL -> whirl;
            case PARRY -> parry;
            // A wind_blade cast drives the cut instead of the vanilla swing.
            case CUT -> wind >= 0F ? wind : s[2];
            default -> s[2];          // RUN
        };
        // Same layout MODE documents; the slash form rides along as a float and apply casts it
        // back.
        MODE.put(player.m_19879_(), new float[]{want, value, SwordClient.thrustCharge(player), s[3]});
        PlayerModel<?> model = event.getRenderer().m_7200_();
        if (player.m_5737_() == HumanoidArm.RIGHT) {
            model.f_102816_ = SLASH;
        } else {
            model.f_102815_ = SLASH;
        }
        // Whole-body lean: spin, drop and forward tilt around the body yaw, layered under the
        // arm pose.
        float lean = 0F;
        float drop = 0F;
        float ry = 0F;
        if (want == WHIRL) {
            // Turn the whole body with the blade, slowing over the last fifth of the whirl.
            float age = WeaponSkillClient.age(player, partial);
            // 40 degrees per unit of age; past 0.8 the rate falls linearly to 0.4 of full. At
            // value 0.9 it is 0.7. The angle is that rate integrated, with progress taken as linear
            // in age.
            ry = -age * 40F * (value > 0.8F ? 1F - 1.5F * (value - 0.8F) * (value - 0.8F) / value : 1F);
            lean = 6F;
            drop = 0.15F;
        } else if (want == WCHARGE) {
            // Lean forward while charging the whirl.
            float r = ease(value * 1.6F);
            lean = 10F * r;
            drop = 0.18F * r;
        } else if (want == PARRY) {
            // Snap back into a braced guard, hold, settle out.
            lean = value < 0.2F ? -6F * snap(value / 0.2F)
                    : value < 0.75F ? -6F
                    : Mth.m_14179_(ease((value - 0.75F) / 0.25F), -6F, 0F);
            drop = 0.06F;
        } else if (want == CUT) {
            // Lean back, snap forward with the slash, hold, settle.
            lean = value < 0.10F ? Mth.m_14179_(ease(value / 0.10F), 0F, -7F)
                    : value < 0.34F ? Mth.m_14179_(snap((value - 0.10F) / 0.24F), -7F, 13F)
                    : value < 0.56F ? 13F
                    : Mth.m_14179_(ease((value - 0.56F) / 0.44F), 13F, 0F);
            // Drop follows forward lean only: 13 degrees gives 0.08, a backward lean gives none.
            drop = Math.max(0F, lean) / 13F * 0.08F;
        } else if (want == RUN) {
            lean = 17F;
            drop = 0.06F;
        } else if (want == CHARGE) {
            // Lean slightly back while charging the thrust.
            float r = ease(value * 1.6F);
            lean = -5F * r;
            drop = 0.12F * r;
        } else {
            // THRUST: wind up (lean back), snap forward, hold, settle.
            lean = value < 0.16F ? Mth.m_14179_(snap(value / 0.16F), -5F, 20F)
                    : value < 0.68F ? 20F
                    : Mth.m_14179_(ease((value - 0.68F) / 0.32F), 20F, 0F);
            // 20 degrees of forward lean gives a 0.2 drop.
            drop = Math.max(0F, lean) / 20F * 0.2F;
        }
        // Pushes only when there is something to apply; LEANED records the push for Post.
        if (Math.abs(lean) > 0.01F || drop > 0.001F || ry != 0F) {
            float yaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
            PoseStack ps = event.getPoseStack();
            ps.m_85836_();
            ps.m_252880_(0F, -drop, 0F);
            ps.m_252781_(Axis.f_252436_.m_252977_(ry));
            // Yaw in, tilt about X, yaw back out, so the lean tilts along the body's facing, not
            // along world X.
            ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(lean));
            ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
            LEANED.add(player.m_19879_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSwordSwingPosePost(RenderPlayerEvent.Post event) {
        // remove also clears the flag, so a frame without a push never pops.
        if (LEANED.remove(event.getEntity().m_19879_())) {
            event.getPoseStack().m_85849_();
        }
    }

    /** True while this entity is showing one of the sword poses. */
    public static boolean posing(LivingEntity entity) {
        return MODE.containsKey(entity.m_19879_());
    }

    /**
     * Poses both arms, legs and torso from this frame's MODE entry, whichever arm the pose was set
     * on.
     */
    private static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        // Sign that mirrors every yaw and roll for a left-handed player.
        float s = right ? 1F : -1F;
        ModelPart actArm = right ? model.f_102811_ : model.f_102812_;
        ModelPart offArm = right ? model.f_102812_ : model.f_102811_;
        ModelPart actLeg = right ? model.f_102813_ : model.f_102814_;
        ModelPart offLeg = right ? model.f_102814_ : model.f_102813_;

        float[] m = MODE.get(entity.m_19879_());
        // Zeroed even with no MODE entry, so the vanilla attack swing never shows through this
        // pose.
        model.f_102608_ = 0F; // suppress the vanilla attack swing
        if (m == null) {
            return;
        }
        int mode = (int) m[0];
        float p = m[1];

        // Neutral baselines composed in (not overwritten) — vanilla has just posed the model.
        float hold = actArm.f_104203_ * 0.5F - 0.31415927F; // low ready grip either arm
        float parryHold = -1.5707964F + model.f_102808_.f_104203_ * 0.6F; // arm raised level, following the head pitch
        float flankHold = -0.6F + model.f_102808_.f_104203_ * 0.3F; // arm slightly forward, following the head pitch
        float t = entity.f_19797_;
        float offYaw = 0F;
        float bodyYaw;
        float legR;
        float legL;

        if (mode == CUT) {
            // Three slash forms, cycled per swing.
            // Each row: [arm xRot, arm yRot, arm zRot, body yRot, off-arm xRot offset]
            float[] wind;
            float[] slash;
            // The form is 0, 1 or 2; default covers 0.
            switch ((int) m[3]) {
                case 1 -> {
                    wind = new float[]{-0.6F, -s * 1.1F, -s * 0.2F, -s * 0.7F, 0.6F};
                    slash = new float[]{-2.6F, s * 0.5F, s * 0.9F, s * 0.5F, -0.6F};
                }
                case 2 -> {
                    wind = new float[]{-1.5F, s * 1.2F, 0F, s * 0.7F, -0.5F};
                    slash = new float[]{-1.5F, -s * 1.3F, 0F, -s * 0.9F, 0.8F};
                }
                default -> {
                    wind = new float[]{-2.95F, s * 0.45F, s * 0.8F, s * 0.6F, -0.9F};
                    slash = new float[]{-0.1F, -s * 1.2F, -s * 0.3F, -s * 0.8F, 1F};
                }
            }
            // Wind up, slash, hold for a beat, then ease back to the ready stance.
            float armX;
            float armY;
            float armZ;
            float offX;
            // With 14 ticks: wind-up about 1.4 ticks, slash about 3.4, hold about 3.1, settle
            // about 6.2.
            if (p < 0.10F) {
                float r = ease(p / 0.10F);
                armX = Mth.m_14179_(r, hold, wind[0]);
                armY = Mth.m_14179_(r, 0F, wind[1]);
                armZ = Mth.m_14179_(r, 0F, wind[2]);
                bodyYaw = Mth.m_14179_(r, 0F, wind[3]);
                offX = Mth.m_14179_(r, 0F, wind[4]);
                legR = Mth.m_14179_(r, 0F, 0.4F);
                legL = Mth.m_14179_(r, 0F, -0.35F);
            } else if (p < 0.34F) {
                float r = snap((p - 0.10F) / 0.24F);
                armX = Mth.m_14179_(r, wind[0], slash[0]);
                armY = Mth.m_14179_(r, wind[1], slash[1]);
                armZ = Mth.m_14179_(r, wind[2], slash[2]);
                bodyYaw = Mth.m_14179_(r, wind[3], slash[3]);
                offX = Mth.m_14179_(r, wind[4], slash[4]);
                legR = Mth.m_14179_(r, 0.4F, -0.55F);
                legL = Mth.m_14179_(r, -0.35F, 0.45F);
            } else if (p < 0.56F) {
                // The held beat, with a small tremor that fades out.
                float hang = Mth.m_14031_(t * 2.7F) * 0.025F * (1F - (p - 0.34F) / 0.22F);
                armX = slash[0] + hang;
                armY = slash[1];
                armZ = slash[2];
                bodyYaw = slash[3];
                offX = slash[4];
                legR = -0.55F;
                legL = 0.45F;
            } else {
                // Settle back to the ready stance.
                float r = ease((p - 0.56F) / 0.44F);
                armX = Mth.m_14179_(r, slash[0], hold);
                armY = Mth.m_14179_(r, slash[1], 0F);
                armZ = Mth.m_14179_(r, slash[2], 0F);
                bodyYaw = Mth.m_14179_(r, slash[3], 0F);
                offX = Mth.m_14179_(r, slash[4], 0F);
                // The legs ease back to the rotation vanilla gave them this frame.
                legR = Mth.m_14179_(r, -0.55F, actLeg.f_104203_);
                legL = Mth.m_14179_(r, 0.45F, offLeg.f_104203_);
            }
            actArm.f_104203_ = armX;
            actArm.f_104204_ = armY;
            actArm.f_104205_ = armZ;
            // Added, not assigned, so the off arm keeps its vanilla swing during a cut.
            offArm.f_104203_ += offX;
        } else if (mode == RUN) {
            // Sprint: the sword arm carries the weapon across the body with a small gait swing,
            // the off arm swings with the stride.
            float swing = Mth.m_14089_(entity.f_267362_.m_267756_() * 0.6662F);
            bodyYaw = s * 0.22F;
            if (entity.m_21205_().m_41720_() instanceof ApocalypseAxeItem) {
                actArm.f_104203_ = 0.78F + swing * 0.12F; // great axe
                actArm.f_104204_ = s * 0.05F;
                actArm.f_104205_ = s * 0.16F;
            } else if (entity.m_21205_().m_41720_() instanceof ApocalypseSwordItem) {
                actArm.f_104203_ = -0.50F + swing * 0.06F; // greatsword: diagonal across the chest
                actArm.f_104204_ = s * 0.35F;
                actArm.f_104205_ = s * 0.55F;
            } else {
                actArm.f_104203_ = 0.42F + swing * 0.08F; // other swords: tucked across the chest
                actArm.f_104204_ = s * 0.25F;
                actArm.f_104205_ = s * 0.42F;
            }
            offArm.f_104203_ = -0.25F + swing * 1.1F;
            offYaw = -s * 0.15F;
            offArm.f_104205_ = -s * 0.12F;
            legR = actLeg.f_104203_;
            legL = offLeg.f_104203_;
        } else if (mode == WHIRL) {
            // Whirl: raise the sword arm forward and spread the off arm, easing in and out.
            float ready = p < 0.15F ? snap(p / 0.15F) : p > 0.85F ? 1F - ease((p - 0.85F) / 0.15F) : 1F;
            bodyYaw = 0F;
            actArm.f_104203_ = Mth.m_14179_(ready, hold, -1.4707963F);
            actArm.f_104204_ = s * 1.2F * ready;
            actArm.f_104205_ = 0F;
            offArm.f_104203_ = Mth.m_14179_(ready, offArm.f_104203_, -0.20F);
            offArm.f_104205_ = -s * 1.1F * ready;
            legR = Mth.m_14179_(ready, actLeg.f_104203_, -0.35F);
            legL = Mth.m_14179_(ready, offLeg.f_104203_, 0.35F);
        } else if (mode == WCHARGE) {
            // Whirl charge: turn the body and draw the sword arm back; trembles once fully charged.
            float r = ease(p * 1.6F);
            // The tremble shows only once the charge is full (p >= 1).
            float tremble = p >= 1F ? Mth.m_14031_(t * 3.3F) * 0.035F : 0F;
            bodyYaw = Mth.m_14179_(r, 0F, s * 0.9F);
            actArm.f_104203_ = Mth.m_14179_(r, hold, 0.35F) + tremble;
            actArm.f_104204_ = Mth.m_14179_(r, 0F, s * 0.5F);
            actArm.f_104205_ = Mth.m_14179_(r, 0F, s * 0.6F);
            offArm.f_104203_ = Mth.m_14179_(r, offArm.f_104203_, -0.9F) - tremble;
            offYaw = Mth.m_14179_(r, 0F, -s * 0.5F);
            offArm.f_104205_ = 0F;
            legR = Mth.m_14179_(r, actLeg.f_104203_, 0.6F);
            legL = Mth.m_14179_(r, offLeg.f_104203_, -0.5F);
        } else if (mode == PARRY) {
            // Parry: snap into a raised guard, hold with a slight tremble, then ease out.
            float r = p < 0.2F ? snap(p / 0.2F) : p < 0.75F ? 1F : 1F - ease((p - 0.75F) / 0.25F);
            float brace = p >= 0.2F && p < 0.75F ? Mth.m_14031_(t * 2.9F) * 0.015F : 0F;
            bodyYaw = -s * 0.25F * r;
            actArm.f_104203_ = Mth.m_14179_(r, hold, -1.35F) + brace;
            actArm.f_104204_ = Mth.m_14179_(r, 0F, -s * 0.55F);
            actArm.f_104205_ = 0F;
            offArm.f_104203_ = Mth.m_14179_(r, offArm.f_104203_, -1.2F) + brace;
            offYaw = s * 0.45F * r;
            offArm.f_104205_ = 0F;
            legR = Mth.m_14179_(r, actLeg.f_104203_, -0.3F);
            legL = Mth.m_14179_(r, offLeg.f_104203_, 0.4F);
        } else if (mode == CHARGE) {
            // Thrust charge: turn the body, bring the sword arm out front and raise the off arm;
            // a faint tremble while loading, a stronger one once full.
            float r = ease(p * 1.6F);
            // While loading, the amplitude grows with p up to 0.01; at full charge it jumps to
            // 0.035 and runs faster.
            float tremble = p >= 1F ? Mth.m_14031_(t * 3.3F) * 0.035F : Mth.m_14031_(t * 2.1F) * 0.01F * p;
            bodyYaw = Mth.m_14179_(r, 0F, s * 0.85F);
            actArm.f_104203_ = Mth.m_14179_(r, hold, -0.12F) + tremble; // sword arm out front
            // Cancels most of the torso turn so the arm keeps pointing ahead.
            actArm.f_104204_ = Mth.m_14179_(r, 0F, -bodyYaw - s * 0.08F);
            actArm.f_104205_ = 0F;
            offArm.f_104203_ = Mth.m_14179_(r, offArm.f_104203_, parryHold - 0.1F) - tremble;
            offYaw = Mth.m_14179_(r, 0F, -bodyYaw + s * 0.1F);
            offArm.f_104205_ = 0F;
            legR = Mth.m_14179_(r, actLeg.f_104203_, 0.5F);
            legL = Mth.m_14179_(r, offLeg.f_104203_, -0.6F);
        } else {
            // Thrust: coil, jab forward and hold, then settle back.
            float charge = m[2];
            if (p < 0.16F) {                              // coil into the jab
                float r = snap(p / 0.16F);
                bodyYaw = Mth.m_14179_(r, s * 0.85F, -s * 0.5F);
                // Start values equal the full-charge pose (yaw s*0.85, arm -0.12, off arm
                // parryHold - 0.1, offYaw -s*0.75, legs 0.5 / -0.6), so a thrust continues from the
                // charge without a jump.
                actArm.f_104203_ = Mth.m_14179_(r, -0.12F, flankHold);
                actArm.f_104204_ = -bodyYaw + s * Mth.m_14179_(r, -0.08F, 0.1F);
                offArm.f_104203_ = Mth.m_14179_(r, parryHold - 0.1F, 1.15F);
                offYaw = Mth.m_14179_(r, -s * 0.75F, s * 0.25F);
                legR = Mth.m_14179_(r, 0.5F, -1.0F);
                legL = Mth.m_14179_(r, -0.6F, 0.8F);
            } else if (p < 0.68F) {                       // held jab
                // Amplitude is 0.01 at charge 0 and 0.03 at charge 1.
                float tremor = Mth.m_14031_(t * 3.1F) * 0.02F * (0.5F + charge); // grows with the charge
                bodyYaw = -s * 0.5F;
                actArm.f_104203_ = flankHold + tremor;
                actArm.f_104204_ = -bodyYaw + s * 0.1F;
                offArm.f_104203_ = 1.15F;
                offYaw = s * 0.25F;
                legR = -1.0F;
                legL = 0.8F;
            } else {                                      // settle back to the low ready grip
                float r = ease((p - 0.68F) / 0.32F);
                bodyYaw = Mth.m_14179_(r, -s * 0.5F, 0F);
                actArm.f_104203_ = Mth.m_14179_(r, flankHold, hold);
                actArm.f_104204_ = Mth.m_14179_(r, -bodyYaw + s * 0.1F, 0F);
                offArm.f_104203_ = Mth.m_14179_(r, 1.15F, offArm.f_104203_);
                offYaw = Mth.m_14179_(r, s * 0.25F, 0F);
                legR = Mth.m_14179_(r, -1.0F, actLeg.f_104203_);
                legL = Mth.m_14179_(r, 0.8F, offLeg.f_104203_);
            }
            actArm.f_104205_ = 0F;
            offArm.f_104205_ = 0F;
        }
        // Set here and then raised by bodyYaw below, so offYaw is the off arm's yaw relative to the
        // torso.
        offArm.f_104204_ = offYaw;
        actLeg.f_104203_ = legR;
        offLeg.f_104203_ = legL;

        model.f_102810_.f_104204_ = bodyYaw; // turn the torso

        // Move the shoulder pivots around with the turned torso.
        model.f_102811_.f_104202_ = Mth.m_14031_(bodyYaw) * 5.0F;
        // The shoulder pivots sit on a circle of radius 5: at bodyYaw 0 the right pivot is at x -5
        // and the left at x 5, both at z 0.
        model.f_102811_.f_104200_ = -Mth.m_14089_(bodyYaw) * 5.0F;
        model.f_102812_.f_104202_ = -Mth.m_14031_(bodyYaw) * 5.0F;
        model.f_102812_.f_104200_ = Mth.m_14089_(bodyYaw) * 5.0F;
        // Carry the body turn through to both arms.
        model.f_102811_.f_104204_ += bodyYaw;
        model.f_102812_.f_104204_ += bodyYaw;
    }
}
