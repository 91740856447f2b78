package com.ralsania.client;

import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.jonkey.Primate;
import com.ralsania.mastery.GauntletTree;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WerewolfGloveItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Unarmed fist stances: first-person fist rigs (guard, punch variants,
 * charged wind-up, big finisher, quake) plus third-person arm poses.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class FistAnim {
    private FistAnim() {}

    /** Custom arm pose that routes to {@link #apply}. */
    public static final HumanoidModel.ArmPose POSE = HumanoidModel.ArmPose.create(
            "RALSANIA_FIST", false, FistAnim::apply);

    // ---- per-player animation state ----
    private static final int IDLE = 0, RUN = 1, GUARD = 2, CHARGE = 3, BIG = 4, QUAKE = 5;
    public static final int JAB = 0, HOOK = 1, UPPER = 2;

    // [mode, progress, swingR, swingL, guard, styleR, styleL, still]
    private static final Map<Integer, float[]> STATE = new HashMap<>();
    // per-arm strike counters: [lastSwing, style, counter, startTick]
    private static final Map<Integer, float[]> PUNCH = new HashMap<>();
    // players whose pose stack got a body lean pushed this frame
    private static final Set<Integer> LEANED = new HashSet<>();

    /**
     * Optional override of the first-person guard offsets:
     * [dx, dy, dz, yaw, pitch, roll].
     */
    public static float[] devGuard;
    private static final float[] GUARD_FP = {0.02F, 0.28F, 0.0F, 0F, -30F, 12F};
    private static final float PUNCH_TICKS = 9.0F;

    private static float ease(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Smoothstep: 3x² - 2x³, so ease(0.5) = 0.5 with zero slope at both ends.
        return x * x * (3F - 2F * x);
    }

    /**
     * Punch curve: a quick quadratic snap out over the first 35% of the swing,
     * then a smooth recoil back home over the rest.
     */
    static float jab(float v) {
        if (v <= 0F || v >= 1F) return 0F;
        // The curve peaks at 1 when v = 0.35. At v = 0.175 the snap gives 1 - 0.5 * 0.5 = 0.75.
        return v < 0.35F ? 1F - (1F - v / 0.35F) * (1F - v / 0.35F)
                : 1F - ease((v - 0.35F) / 0.65F);
    }

    /**
     * Per-arm strike counter: every distinct swing start advances the style
     * through jab, hook and uppercut and remembers the tick it fired. Returns
     * the current style, persisting between punches.
     */
    static int style(Player p, boolean offHand, float swing) {
        // The key gives each player two slots, an even one for the main hand and an odd one for
        // the off hand, so the two arms count their strikes separately.
        float[] st = PUNCH.computeIfAbsent(p.m_19879_() * 2 + (offHand ? 1 : 0),
                k -> new float[] {0F, 0F, 0F, -1000F});
        // A new strike is either a rise from rest or a swing that restarts more than 0.15 below
        // the last value seen. Repeated calls with the same swing in one frame do not advance the
        // style.
        if (swing > 0F && (st[0] <= 0F || swing < st[0] - 0.15F)) {
            // The counter cycles JAB, HOOK, UPPER; from UPPER (2) it wraps to (2 + 1) % 3 = 0,
            // which is JAB.
            st[2] = (st[2] + 1F) % 3F;
            st[1] = st[2];
            st[3] = p.f_19797_;
        }
        // Always store the latest swing so the next call can spot a restart.
        st[0] = swing;
        return (int) st[1];
    }

    /** This arm's own strike: [progress 0..1], style via the out-param. */
    private static float handPunch(Player p, boolean offHand, float now, int[] style) {
        float[] st = PUNCH.get(p.m_19879_() * 2 + (offHand ? 1 : 0));
        if (st == null) {
            style[0] = JAB;
            return 0F;
        }
        style[0] = (int) st[1];
        // Progress is measured in ticks since the strike fired. A strike at tick 100 read at 104.5
        // gives (4.5) / 9 = 0.5.
        float v = (now - st[3]) / PUNCH_TICKS;
        return v > 0F && v < 1F ? v : 0F;
    }

    /** Bell for the wind-up before a punch. */
    private static float windup(float v) {
        // The wind-up rises over 0 to 0.16 and falls back to 0 by 0.30. It overlaps the start of
        // extend, which begins at 0.16.
        if (v <= 0F || v >= 0.3F) return 0F;
        return v < 0.16F ? ease(v / 0.16F) : 1F - ease((v - 0.16F) / 0.14F);
    }

    /**
     * Forward extension of a punch: a fast cubic rise after the wind-up,
     * a short hold, then an eased return.
     */
    private static float extend(float v) {
        if (v <= 0.16F || v >= 1F) return 0F;
        if (v < 0.32F) {
            // At v = 0.24, k = 0.5 and the extension is 1 - 0.125 = 0.875.
            float k = (v - 0.16F) / 0.16F;
            return 1F - (1F - k) * (1F - k) * (1F - k);
        }
        return v < 0.5F ? 1F : 1F - ease((v - 0.5F) / 0.5F);
    }

    /**
     * Whether the player is in the fist stance: gauntlet equipped, not using
     * an item, not transformed and not in werewolf form.
     */
    public static boolean fists(Player p) {
        return (GauntletTree.isGauntlet(p) || GauntletTree.isGauntletItem(p.m_21206_()))
                && !p.m_6117_() && !Primate.transformed(p)
                && Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) <= 0;
    }

    /** Guard factor 0..1, eased in over four ticks. */
    public static float guard(Player p, float partial) {
        if (WeaponSkillClient.progress(p, "gauntlet_guard", partial) < 0F) return 0F;
        // The guard eases in over four ticks of skill age; at age 2 this gives ease(0.5) = 0.5.
        return ease(WeaponSkillClient.age(p, partial) / 4F);
    }

    /**
     * The first-person fist rig over the vanilla hand: idle bob or sprint
     * posture, raised guard, jab/hook/uppercut strikes, charged wind-up,
     * big finisher and quake slam.
     */
    public static void firstPerson(PoseStack pose, Player p, boolean right, boolean main,
                                   float swing, float equip, float partial) {
        float f = right ? 1F : -1F;
        int style = style(p, !main, swing);
        float h = jab(swing);
        float g = guard(p, partial);
        // Only the main hand shows the charge and the finisher; negative (inactive) values are
        // floored to 0.
        float c = main ? Math.max(0F, SkillInput.charge(p, "charged_punch", partial)) : 0F;
        float big = main ? Math.max(0F, WeaponSkillClient.progress(p, "charged_punch", partial)) : 0F;
        float quake = WeaponSkillClient.progress(p, "shockwave", partial);

        float t = p.f_19797_ + partial;
        float x = f * 0.64F;
        float y = -0.60F + equip * -0.6F;
        float z = -0.72F;
        float yaw = 45F;
        float pitch = 0F;
        float roll = 0F;

        // base state: sprinting drops and tilts the hands with a small pump,
        // otherwise they ride a slow idle bob.
        boolean run = p.m_20142_() && p.m_20096_();
        if (run) {
            // The off hand runs half a cycle (PI) behind, so the hands pump alternately.
            float ph = (p.f_19787_ + (p.f_19787_ - p.f_19867_) * partial) * 2.4F
                    + (right ? 0F : (float) Math.PI);
            // As a strike grows, the running posture fades out so the punch path is not pulled
            // down.
            float away = 1F - h;   // strikes own the hand
            y -= (0.55F + Mth.m_14154_(Mth.m_14031_(ph)) * 0.03F) * away;
            z += 0.25F * away;
            pitch += 25F * away;
        } else {
            float bounce = Mth.m_14154_(Mth.m_14031_(t * 0.22F)) * 0.025F;
            y += 0.12F + bounce;
            x -= f * 0.08F;
            yaw -= 6F;
            pitch -= 8F;
        }
        // guard offsets apply in any state
        float[] gd = devGuard != null ? devGuard : GUARD_FP;
        // X offsets are multiplied by f so one set of guard numbers mirrors onto either hand.
        x -= f * gd[0] * g;
        y += gd[1] * g;
        z += gd[2] * g;
        yaw += gd[3] * g;
        pitch += gd[4] * g;
        roll += gd[5] * g;

        // strikes - each held arm performs its own assigned attack.
        float hit = Math.max(h, jab(big) * 1.3F);
        // A finisher in progress always takes the straight jab path, whatever the current style.
        if (big > 0F || style == JAB) {
            x -= f * 0.30F * hit;
            y += 0.16F * hit;
            z -= 0.60F * hit;
            yaw += 32F * hit;
            pitch -= 14F * hit;
        } else if (style == HOOK) {
            // The hook swings out sideways on a half-sine during the first 35% of the swing while
            // h drives it forward.
            float arc = swing < 0.35F ? swing / 0.35F : 1F;
            x += f * (0.25F * Mth.m_14031_(arc * (float) Math.PI) - 0.30F * h);
            y += 0.22F * h;
            z -= 0.35F * h;
            yaw += 60F * h;
            roll += f * 25F * h;
        } else {
            float dip = swing < 0.15F ? swing / 0.15F
                    : Math.max(0F, 1F - (swing - 0.15F) / 0.15F);
            x -= f * 0.25F * h;
            y += 0.45F * h - 0.12F * dip;
            z -= 0.30F * h;
            yaw += 20F * h;
            pitch -= 45F * h;
        }
        // charged wind-up: pull back and coil
        float shake = c >= 1F ? Mth.m_14031_(t * 3F) * 0.008F : 0F;
        x += f * 0.10F * c + shake;
        y -= 0.12F * c;
        z += 0.30F * c;
        yaw += 15F * c;
        // quake: raise the fist, then slam it down
        if (quake >= 0F) {
            // The quake raises the fist over progress 0 to 0.35, slams it over 0.35 to 0.5, holds,
            // then releases from 0.7 to 1.0.
            float up = ease(quake / 0.35F) * (1F - ease((quake - 0.35F) / 0.15F));
            float down = quake > 0.35F ? ease((quake - 0.35F) / 0.15F)
                    * (1F - ease((quake - 0.7F) / 0.3F)) : 0F;
            y += 0.50F * up - 0.45F * down;
            z -= 0.22F * down;
            pitch += 30F * down - 40F * up;
        }

        // Translate first, then yaw, pitch and roll. Rotations do not commute, so reordering
        // changes the rig. Yaw and roll are mirrored by f; pitch is not.
        pose.m_252880_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(f * yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252403_.m_252977_(f * roll));
    }

    /**
     * Camera kick for the local player's own punches in first person:
     * small roll and pitch impulses per strike style, finisher and quake.
     */
    @SubscribeEvent
    public static void onFistCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        // Only the local player gets the kick, only in the fist stance, and only when the
        // camera-type check passes.
        if (p == null || !mc.f_91066_.m_92176_().m_90612_() || !fists(p)) return;
        float partial = (float) event.getPartialTick();
        float swing = p.m_21324_(partial);
        float h = jab(swing);
        boolean off = p.f_20912_ == InteractionHand.OFF_HAND;
        // side is +1 when the swinging hand is the right arm, so the roll leans away from the
        // punching side.
        float side = off != (p.m_5737_() == HumanoidArm.RIGHT) ? 1F : -1F;
        float[] st = PUNCH.get(p.m_19879_() * 2 + (off ? 1 : 0));
        int style = st == null ? JAB : (int) st[1];
        float big = Math.max(0F, WeaponSkillClient.progress(p, "charged_punch", partial));
        float quake = WeaponSkillClient.progress(p, "shockwave", partial);

        // roll and pitch accents per punch style
        float roll = style == HOOK ? -side * 3F * h : style == JAB ? -side * 0.8F * h : 0F;
        float pitch = style == UPPER ? -2.2F * h : 0.9F * h;
        if (big > 0F) {
            float k = jab(big * 0.8F);
            pitch += 2.5F * k;
            roll -= side * 2F * k;
        }
        // The quake kick decays linearly from 5 degrees to 0 across progress 0.35 to 0.6.
        if (quake >= 0F && quake > 0.35F && quake < 0.6F) {
            pitch += 5F * (1F - (quake - 0.35F) / 0.25F);
        }
        event.setRoll(event.getRoll() + roll);
        event.setPitch(event.getPitch() + pitch);
    }

    @SubscribeEvent
    public static void onFistFov(ComputeFovModifierEvent event) {
        Player p = event.getPlayer();
        if (!fists(p)) return;
        float h = jab(p.m_21324_(1F));
        float big = WeaponSkillClient.progress(p, "charged_punch", 1F);
        // The larger of the two zooms wins: a punch narrows the FOV by up to 3.5%, a finisher by
        // up to 9%.
        float k = Math.max(h * 0.035F,
                big >= 0F ? jab(big * 0.8F) * 0.09F : 0F);
        float c = Math.max(0F, SkillInput.charge(p, "charged_punch", 1F));
        // The modifier multiplies the existing value, so changes from other listeners are kept.
        // With full charge and no punch the factor is 1 - 0.06 = 0.94.
        event.setNewFovModifier(event.getNewFovModifier() * (1F - k - 0.06F * c));
    }

    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(1f, 0.95f, 0.85f), 0.7f);

    /** Trail color for the item on the punching hand. */
    private static DustParticleOptions color(Player p, boolean offHand) {
        ItemStack s = offHand ? p.m_21206_() : p.m_21205_();
        float r = 0.95F, g = 0.85F, b = 0.70F;
        if (s.m_41720_() instanceof WerewolfGloveItem) {
            r = 0.85F;
            g = 0.12F;
            b = 0.12F;
        } else if (s.m_41720_() instanceof FistGauntletItem f) {
            // trail() is read as packed 0xRRGGBB. For example, 0xFF8000 gives r = 1, g ≈ 0.50, b =
            // 0.
            int c = f.kind().trail();
            r = ((c >> 16) & 0xFF) / 255F;
            g = ((c >> 8) & 0xFF) / 255F;
            b = (c & 0xFF) / 255F;
        } else if (!(s.m_41720_() instanceof FistGauntletItem)) {
            r = 1f;
            g = 0.8f;
            b = 0.25f;
        }
        return new DustParticleOptions(new Vector3f(r, g, b), 1f);
    }

    /**
     * Punch trails: colored dust along the path of each punching fist while
     * its swing is in flight, plus an impact burst. Shown for nearby players;
     * the local player's own trail is hidden in first person.
     */
    @SubscribeEvent
    public static void onFistTrail(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null
                || mc.f_91074_ == null || mc.m_91104_()) return;
        for (Player pl : mc.f_91073_.m_6907_()) {
            // Comparing squared distance against 48² limits trails to 48 blocks without a square
            // root.
            if (pl.m_20280_(mc.f_91074_) > 48D * 48D || !fists(pl)) continue;
            if (pl == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
            float swing = pl.m_21324_(0F);
            // Trails only draw while the swing is between 0.05 and 0.5, the outward part of the
            // punch.
            if (swing <= 0.05F || swing > 0.5F) continue;
            boolean offHand = pl.f_20912_ == InteractionHand.OFF_HAND;
            float[] st = PUNCH.get(pl.m_19879_() * 2 + (offHand ? 1 : 0));
            int style = st == null ? JAB : (int) st[1];
            boolean rightArm = offHand != (pl.m_5737_() == HumanoidArm.RIGHT);
            // This converts body yaw from degrees to radians. fwd is the horizontal facing and
            // side is perpendicular to it, flipped for the left arm.
            float yaw = pl.f_20883_ * 0.017453292F;
            Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
            Vec3 side = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw))
                    .m_82490_(rightArm ? 1D : -1D);
            float u = Mth.m_14036_(swing / 0.35F, 0F, 1F);
            DustParticleOptions dust = color(pl, offHand);
            for (int i = 0; i < 3; i++) {   // a short comet arc, colored at the fist
                // Each of the three particles lags 0.12 behind the one before. Only the lead one
                // (i == 0) takes the hand's color; the rest use the pale TRAIL dust.
                float k = Math.max(0F, u - i * 0.12F);
                double out, up, lat;
                if (style == HOOK) {   // the hook arcs wide to one side
                    out = 0.50D + 0.70D * Mth.m_14031_(k * 1.5707964F);
                    up = 1.40D;
                    lat = Mth.m_14179_(k, 0.85F, 0F);
                } else if (style == UPPER) {  // straight up the middle
                    out = 0.55D + 0.25D * k;
                    up = Mth.m_14179_(k, 0.85F, 1.85F);
                    lat = 0.15D * (1F - k);
                } else {  // jab: a punchy line
                    out = 0.40D + 0.95D * k;
                    up = 1.40D;
                    lat = Mth.m_14179_(k, 0.35F, 0.05F);
                }
                Vec3 at = pl.m_20182_().m_82520_(0, up, 0)
                        .m_82549_(fwd.m_82490_(out)).m_82549_(side.m_82490_(lat));
                mc.f_91073_.m_7106_(i == 0 ? dust : TRAIL, at.f_82479_, at.f_82480_, at.f_82481_,
                        0, 0, 0);
            }
            // The burst fires once per tick while the swing is in (0.30, 0.40], near the peak of
            // the jab curve.
            if (swing > 0.30F && swing <= 0.40F) {  // the impact moment
                Vec3 at = pl.m_20182_().m_82520_(0, style == UPPER ? 1.8D : 1.40D, 0)
                        .m_82549_(fwd.m_82490_(1.35D));
                mc.f_91073_.m_7106_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                        fwd.f_82479_ * 0.12, 0, fwd.f_82481_ * 0.12);
                mc.f_91073_.m_7106_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                        fwd.f_82479_ * 0.30, 0.05, fwd.f_82481_ * 0.30);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFistPose(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        // Clear last frame's state first, so a cancelled or non-fist render leaves apply with
        // nothing to read.
        STATE.remove(p.m_19879_());
        if (event.isCanceled() || !fists(p)) return;
        // While the transform skill plays, the fist pose stays off.
        if (WeaponSkillClient.progress(p, "transform", event.getPartialTick()) >= 0F) return;
        float partial = event.getPartialTick();
        float swing = p.m_21324_(partial);
        boolean rightMain = p.m_5737_() == HumanoidArm.RIGHT;
        boolean offSwing = p.f_20912_ == InteractionHand.OFF_HAND;
        boolean rightSwings = (offSwing != rightMain);
        int style = style(p, offSwing, swing);
        float now = p.f_19797_ + partial;
        int[] sr = new int[1], sl = new int[1];
        // The right arm is the off hand when the main arm is left, so its slot uses offHand =
        // !rightMain.
        float punchR = handPunch(p, !rightMain, now, sr);
        float punchL = handPunch(p, rightMain, now, sl);
        float g = guard(p, partial);
        float charge = SkillInput.charge(p, "charged_punch", partial);
        // For the local player only, a missing charge falls back to the BeastDualClient progress
        // when that is positive.
        if (charge < 0 && p == net.minecraft.client.Minecraft.m_91087_().f_91074_
                && BeastDualClient.progress() > 0)
            charge = BeastDualClient.progress();
        float big = WeaponSkillClient.progress(p, "charged_punch", partial);
        float quake = WeaponSkillClient.progress(p, "shockwave", partial);
        // Priority order is quake, finisher, charge, guard, run, idle; the first active skill
        // wins.
        int mode = quake >= 0F ? QUAKE
                : big >= 0F ? BIG
                : charge >= 0F ? CHARGE
                : g > 0F ? GUARD
                : p.m_20142_() && p.m_20096_() ? RUN
                : IDLE;
        float v = switch (mode) {
            case QUAKE -> quake;
            case BIG -> big;
            case CHARGE -> charge;
            case GUARD -> g;
            default -> 0F;
        };
        float still = 1F - Mth.m_14036_(p.f_267362_.m_267711_(partial) * 2.5F, 0F, 1F);
        STATE.put(p.m_19879_(), new float[] {mode, v, punchR, punchL, g,
                sr[0], sl[0], still});
        // Both arm poses are set to POSE so the model calls apply once for each arm.
        PlayerModel<?> m = (PlayerModel<?>) event.getRenderer().m_7200_();
        m.f_102816_ = POSE;
        m.f_102815_ = POSE;

        // whole-body lean and drop around the body yaw, so each strike loads
        // the torso.
        float t = p.f_19797_ + partial;
        float lean = 0F;
        float drop = 0F;
        if (mode == QUAKE) {
            // climb the pose, stomp down, hold, then recover.
            float down = v > 0.35F ? ease((v - 0.35F) / 0.15F)
                    * (1F - ease((v - 0.7F) / 0.3F)) : 0F;
            lean = -10F * ease(v / 0.35F) * (1F - down) + 32F * down;
            drop = 0.35F * down - 0.10F * ease(v / 0.35F) * (1F - down);
        } else if (mode == BIG) {
            float k = jab(v * 0.8F);
            lean = 22F * k;
            drop = 0.10F * k;
        } else if (mode == CHARGE) {
            lean = -8F * ease(v * 2F);
            drop = 0.14F * ease(v * 2F);
        } else if (mode == RUN) {
            lean = 24F;
        } else {
            float k = jab(swing);
            lean = (style == UPPER ? -4F : 6F) * k
                    + (mode == GUARD ? 6F * v : 4F);
            drop = (style == UPPER ? 0.10F * (swing < 0.2F ? swing / 0.2F
                            : Math.max(0F, 1F - (swing - 0.2F) / 0.2F)) : 0F)
                    + (mode == GUARD ? 0.08F * v : 0.04F)
                    - Mth.m_14154_(Mth.m_14031_(t * 0.22F)) * 0.05F * still;
        }
        // Push only when there is something to lean. LEANED records the push so Post pops exactly
        // once and the pose stack stays balanced.
        if (Math.abs(lean) > 0.01F || Math.abs(drop) > 0.001F) {
            float yaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_);
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            pose.m_252880_(0F, -drop, 0F);
            // Rotate into the body's facing, pitch, then rotate back, so the lean tips along the
            // body yaw rather than a world axis.
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(lean));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            LEANED.add(p.m_19879_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFistPosePost(RenderPlayerEvent.Post event) {
        // Pop only when Pre pushed for this entity; an unmatched pop would corrupt the stack.
        if (LEANED.remove(event.getEntity().m_19879_())) {
            event.getPoseStack().m_85849_();
        }
    }

    /**
     * Per-arm pose from the state captured in onFistPose. {@code in} is the
     * arm side mirrored so both arms share one set of angles.
     */
    private static void apply(HumanoidModel<?> m, LivingEntity e, HumanoidArm arm) {
        float[] st = STATE.get(e.m_19879_());
        // The vanilla attack time is zeroed even when no state exists.
        m.f_102608_ = 0F;   // kill the vanilla swing's body twist
        if (st == null) return;
        boolean right = arm == HumanoidArm.RIGHT;
        float s = right ? 1F : -1F;
        // in is -s, so y and z targets written once mirror onto the left arm.
        float in = -s;
        ModelPart a = right ? m.f_102811_ : m.f_102812_;
        int mode = (int) st[0];
        float v = st[1];
        float punchR = jab(st[2]), punchL = jab(st[3]);
        float punch = right ? punchR : punchL;
        /* this arm's raw swing progress and per-arm style. */
        float swing = right ? st[2] : st[3];
        int style = (int) (right ? st[5] : st[6]);
        float still = st[7];
        // Non-player entities are treated as right-handed.
        boolean rightMain = !(e instanceof Player pp) || pp.m_5737_() == HumanoidArm.RIGHT;
        boolean mainArm = rightMain == right;
        float mainS = rightMain ? 1F : -1F;   // yaw twist follows the weapon hand
        float age = e.f_19797_;

        /* per-arm forward extension and wind-up of the punch. */
        float outR = extend(st[2]), outL = extend(st[3]);
        float out = right ? outR : outL;
        float back = windup(swing);
        /* body twist toward the punching side. */
        float body = 0.18F * (mode == IDLE ? 1F : 0.4F)
                + (outL - outR) * 0.38F
                - (windup(st[3]) - windup(st[2])) * 0.12F;

        float x, y, z;
        if (mode != RUN) {
            // ground stances: the left arm leads.
            boolean lead = !right;
            x = (lead ? -1.25F : -1.55F) + Mth.m_14031_(age * 0.22F) * 0.05F;
            y = (lead ? 0.12F : 0.32F) * in;
            z = 0F;
        } else {
            // running: arms forward with a small bob.
            x = 1.30F + Mth.m_14031_(age * 0.9F + (right ? 0F : 1.5F)) * 0.05F;
            y = 0F;
            z = -0.2F * in;
            // The running pose carries no body twist.
            body = 0F;
        }
        // ---- stance overrides ----
        switch (mode) {
            case GUARD -> {
                x = Mth.m_14179_(v, x, -2.4F);
                y = Mth.m_14179_(v, y, 0.35F * in);
                z = Mth.m_14179_(v, z, 0.2F * in);
                body = Mth.m_14179_(v, body, 0F);
            }
            case CHARGE -> {         // the main arm winds up as the charge builds
                float k = ease(v * 2F);
                if (mainArm) {
                    x = Mth.m_14179_(k, x, 0.55F);
                    y = Mth.m_14179_(k, y, -0.35F * in);
                    z = -0.2F * in * k;
                }
                // the body turns toward the main hand.
                body = Mth.m_14179_(k, body, 0.7F * mainS);
            }
            case BIG -> {            // the main arm throws forward from the wind-up,
                // the other arm holds fixed, the body swings through.
                float k = jab(v * 0.8F);
                if (mainArm) {
                    // The main arm starts from CHARGE's end pose (0.55, -0.35 in), so the throw
                    // continues from the wind-up without a jump.
                    x = Mth.m_14179_(k, 0.55F, -1.62F);
                    y = Mth.m_14179_(k, -0.35F * in, 0.05F * in);
                } else {
                    x = 0.35F;
                    y = 0.10F * in;
                }
                // The body swings from the charge's 0.7 turn through to -0.8 on the main side.
                body = Mth.m_14179_(k, 0.7F * mainS, -0.8F * mainS);
            }
            case QUAKE -> {          // wind up overhead, then STOMP down
                float up = ease(v / 0.35F);
                float down = v > 0.35F ? ease((v - 0.35F) / 0.15F) : 0F;
                x = Mth.m_14179_(down,
                        Mth.m_14179_(up, x, -3.05F), -0.35F);
                y = Mth.m_14179_(up, y, 0.15F * in);
                z = 0F;
                body = 0F;
            }
        }
        // ---- punches: wind back, then throw per style ----
        if (mode == IDLE || mode == GUARD || mode == RUN) {
            if (style == HOOK) {       // horizontal sweep
                // The target is blended twice, wind-up first and extension second, so a rising
                // extension takes over while the wind-up is still fading.
                x = Mth.m_14179_(back, x, -1.1F);
                y = Mth.m_14179_(back, y, -0.7F * in);
                x = Mth.m_14179_(out, x, -1.55F);
                y = Mth.m_14179_(out, y, 0.85F * in);
                z = Mth.m_14179_(out, z, -0.4F * in);
            } else if (style == UPPER) {   // low → crash UP under the chin
                x = Mth.m_14179_(back, x, 0.1F);
                y = Mth.m_14179_(back, y, 0.1F * in);
                x = Mth.m_14179_(out, x, -2.7F);
                y = Mth.m_14179_(out, y, 0.3F * in);
                z = Mth.m_14179_(out, z, 0.15F * in);
            } else {                   // jab: fast straight punch
                x = Mth.m_14179_(back, x, -0.85F);
                y = Mth.m_14179_(back, y, 0.35F * in);
                x = Mth.m_14179_(out, x, -1.62F);
                y = Mth.m_14179_(out, y, 0.12F * in);
                z = Mth.m_14179_(out, z, 0F);
            }
        }
        // body rotation with the shoulders carried around it.
        m.f_102810_.f_104204_ = body;
        // The shoulders sit on a radius-5 circle around the body yaw. At body = 0 the right arm is
        // at x = -5 and the left at x = 5, both at z = 0.
        m.f_102811_.f_104202_ = Mth.m_14031_(body) * 5F;
        m.f_102811_.f_104200_ = -Mth.m_14089_(body) * 5F;
        m.f_102812_.f_104202_ = -Mth.m_14031_(body) * 5F;
        m.f_102812_.f_104200_ = Mth.m_14089_(body) * 5F;
        a.f_104203_ = x;
        // The punching arm takes half the body turn on top of its own yaw.
        a.f_104204_ = y + body * 0.5F;   // the punch arm rides the turn
        a.f_104205_ = z;
        // the punching arm is pulled back on the wind-up and thrown out on the punch.
        if (mode == IDLE || mode == GUARD || mode == RUN) {
            a.f_104203_ += 1.0F * back - 2.6F * out;
            a.f_104201_ += 0.4F * back - 0.3F * out;
        }
        if (still > 0.01F && mode != RUN && mode != QUAKE) {
            // standing still: planted stance for the legs
            m.f_102814_.f_104203_ = Mth.m_14179_(still, m.f_102814_.f_104203_, -0.32F);
            m.f_102813_.f_104203_ = Mth.m_14179_(still, m.f_102813_.f_104203_, 0.22F);
            m.f_102814_.f_104204_ = Mth.m_14179_(still, m.f_102814_.f_104204_, -0.15F);
            m.f_102813_.f_104204_ = Mth.m_14179_(still, m.f_102813_.f_104204_, 0.25F);
        } else if (mode == QUAKE && v > 0.35F) {
            // legs braced for the stomp
            m.f_102814_.f_104203_ = -1.1F;
            m.f_102813_.f_104203_ = 0.6F;
        }
        // The legs follow whichever arm is further into its punch. On a tie the uppercut check
        // uses the right arm's style, but the step uses the left-arm branch.
        float pr = jab(st[2]), pl = jab(st[3]);
        if ((pr > 0F || pl > 0F) && mode != RUN && mode != QUAKE) {
            int sty = (int) (pr >= pl ? st[5] : st[6]);
            float k = Math.max(pr, pl);
            if (sty == UPPER) {
                m.f_102814_.f_104203_ -= 0.35F * k;
                m.f_102813_.f_104203_ -= 0.35F * k;
            } else if (pl >= pr) {    // left-arm punch: the left leg steps in
                m.f_102814_.f_104203_ -= 0.45F * k;
                m.f_102813_.f_104203_ += 0.2F * k;
            } else {
                m.f_102813_.f_104203_ += 0.45F * k;
                m.f_102814_.f_104203_ -= 0.25F * k;
            }
        }
        // big finisher: lunge stance for the legs.
        if (mode == BIG) {
            // The lunge blends from whatever the legs hold by now, so at full strength it
            // overrides the stance and step set above.
            float k = jab(v * 0.8F);
            m.f_102814_.f_104203_ = Mth.m_14179_(k, m.f_102814_.f_104203_, -0.7F);
            m.f_102813_.f_104203_ = Mth.m_14179_(k, m.f_102813_.f_104203_, 0.6F);
        }

    }
}
