/*
 * Drives the werewolf form on the client. Network callbacks (onSkill, onLunge, onSync) stamp
 * ClientClock start times into static maps keyed by entity id, and render-time code turns those
 * stamps into animation progress. pose combines an entity's motion, its current attack and those
 * timers into spring-smoothed joint targets, then layers walk, gallop and idle motion on top. Both
 * the mob Renderer and the player render hook feed that pose to WerewolfModel. A client tick
 * handler reads the keys to send hold, howl, slam and lunge requests, and it updates the holding,
 * holdTicks and lmbTicks counters that the crosshair overlay draws as charge bars.
 */
package com.ralsania.client;

import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WerewolfEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the werewolf form: animation, rendering, input and the charge overlay. */
public final class WerewolfClient {
    /**
     * True while the local player keeps the transform gesture: use key down, sneaking, empty main
     * hand, amulet present and no screen open. Only changes are sent to the server.
     */
    private static boolean holding;
    /**
     * Ticks since holding last changed; reset on every change and read by renderCharge as the
     * transform bar's fill.
     */
    private static int holdTicks;

    private WerewolfClient() {
    }

    /** Records a server-triggered skill for animation and, for the local player, its cooldown. */
    public static void onSkill(int entity, int skill) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The skill id is widened into the long array next to its start tick. A repeated skill for
        // the same entity overwrites the earlier entry.
        SKILLS.put(entity, new long[]{skill, ClientClock.now()});
        // The howl aura is drawn for 400 ticks from the moment of the howl.
        if (skill == Werewolf.SKILL_HOWL) HOWL_AURA.put(entity, ClientClock.now() + 400L);
        // Cooldowns are only tracked for the local player: 900 ticks for howl, 140 for any other
        // skill. For example, a slam at tick 1000 ends its cooldown at tick 1140.
        if (mc.f_91074_ != null && entity == mc.f_91074_.m_19879_())
            COOLDOWN_END.put(skill, ClientClock.now() + (skill == Werewolf.SKILL_HOWL ? 900L : 140L));
    }

    public static void onLunge(int entity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // pose reads this start time to play a 12-tick dash; the entry is not removed, and older
        // stamps simply fall outside that window.
        LUNGES.put(entity, ClientClock.now());
        // Key 0 is the lunge in COOLDOWN_END, with a 30-tick cooldown.
        if (mc.f_91074_ != null && entity == mc.f_91074_.m_19879_())
            COOLDOWN_END.put(0, ClientClock.now() + 30L);
    }

    private static final Map<Integer, Long> LUNGES = new HashMap<>();
    /** skill id and start time, keyed by entity */
    private static final java.util.Map<Integer, long[]> SKILLS = new java.util.HashMap<>();
    /**
     * Per-player swing tracking: slot 0 holds last frame's swing progress and slot 1 a flag that
     * flips to alternate arms.
     */
    private static final java.util.Map<Integer, float[]> SWINGS = new java.util.HashMap<>();

    /** ticks LMB has been held towards a lunge */
    private static int lmbTicks;
    /**
     * Previous use-key state, so howl fires only on the press edge and not every tick the key is
     * held.
     */
    private static boolean useWas;
    /** howl aura end time, keyed by entity */
    private static final java.util.Map<Integer, Long> HOWL_AURA = new java.util.HashMap<>();
    /** skill cooldown end times, keyed by skill (0 = lunge) */
    public static final java.util.Map<Integer, Long> COOLDOWN_END = new java.util.HashMap<>();

    /**
     * Transform start tick per entity; transformT deletes an entry once its progress reaches 1.
     */
    private static final java.util.Map<Integer, Long> TRANSFORMS = new java.util.HashMap<>();
    /**
     * Previous attack-key state, used for slam's press-edge detection.
     */
    private static boolean attackWas;
    /**
     * Length of the transformation in ticks, shared by the pose, the scale growth and the
     * particles.
     */
    private static final float TRANSFORM_TICKS = 34;

    /**
     * Returns transformation progress from 0 to 1, or -1 when none is running. For example, a
     * start at tick 100 gives (117 - 100 + 0) / 34 = 0.5 at tick 117. Reaching 1 removes the
     * entry, so later calls return -1.
     */
    private static float transformT(LivingEntity e, float pt) {
        Long t0 = TRANSFORMS.get(e.m_19879_());
        if (t0 == null || e.m_9236_() == null) return -1;
        float t = (ClientClock.now() - t0 + pt) / TRANSFORM_TICKS;
        if (t >= 1) {
            TRANSFORMS.remove(e.m_19879_());
            return -1;
        }
        // Clamps to 0 when the stored start lies after the current clock.
        return Math.max(0, t);
    }

    /**
     * State 0 means human form. Any positive state is the wolf form, and state 2 is passed on as
     * the alpha variant by the render hook.
     */
    public static void onSync(int entityId, int state) {
        Minecraft client = Minecraft.m_91087_();
        // The transformation animation starts only on a change from 0 to a positive state, so a
        // repeated sync of the same form does not restart it.
        if (state > 0 && com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(entityId, 0) == 0
                && (client.f_91073_ != null)) TRANSFORMS.put(entityId, ClientClock.now());
        if (state > 0)
            com.ralsania.werewolf.Werewolf.CLIENT.put(entityId, state);
        else com.ralsania.werewolf.Werewolf.CLIENT.remove(entityId);
        // force a size refresh
        var mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entityId) instanceof net.minecraft.world.entity.player.Player p) p.m_6210_();
    }

    /**
     * Linear blend: k = 0 gives a, k = 1 gives b, and k = 0.5 with a = 20, b = 24 gives 22.
     */
    private static float lerp(float k, float a, float b) {
        return a + (b - a) * k;
    }

    /** Builds the model pose: spring-smoothed targets, then gait, swing and idle motion on top. */
    private static WerewolfModel.Pose pose(LivingEntity e, float partial, int attack, float t, boolean impact,
            float swing, boolean crouch, float roll, boolean alpha) {
        // Tick count plus the partial tick, so every sine-driven motion below moves smoothly
        // between ticks.
        float age = e.f_19797_ + partial;
        float walkPos = e.f_267362_.m_267590_(partial);
        float walkSpeed = Math.min(1, e.f_267362_.m_267711_(partial));
        // Horizontal distance moved since the previous tick; this speed picks the running state
        // and scales the tail sway.
        double vx = e.m_20185_() - e.f_19854_, vz = e.m_20189_() - e.f_19856_;
        float speed = (float) Math.sqrt(vx * vx + vz * vz);
        // Players count as running only with two state checks plus more than 0.1 blocks per tick;
        // other entities only need more than 0.17.
        boolean running = e instanceof Player p ? p.m_20142_() && p.m_20096_() && speed > 0.1f : speed > 0.17f;

        // lunge: dash progress once the server confirms it, charge while the local player holds LMB
        float lungeCharge = -1, lungeDash = -1;
        if (e instanceof Player) {
            Long start = LUNGES.get(e.m_19879_());
            if (start != null && e.m_9236_() != null) {
                // The dash lasts 12 ticks; outside the range 0 to 1 lungeDash stays -1.
                float lt = (ClientClock.now() - start + partial) / 12f;
                lungeDash = lt >= 0 && lt < 1 ? lt : -1;
            }
            // The charge crouch shows only for the local player, and only after 4 held ticks, the
            // same threshold renderCharge uses for its bar.
            if (e == Minecraft.m_91087_().f_91074_ && lmbTicks >= 4)
                lungeCharge = Math.min(1, (lmbTicks + partial) / Werewolf.LUNGE_FULL);
        }
        // Because && binds tighter than ||, this reads as (lunge past its wind-up) or a roll or a
        // dash. Any of these forces the running blend.
        if (attack == WerewolfEntity.LUNGE && t >= (alpha ? 12 : 16) || roll >= 0 || lungeDash >= 0) running = true;
        // Smooths the running flag into a 0 to 1 blend q; the targets below lerp between a
        // standing pose at q = 0 and a running pose at q = 1.
        float q = AnimSpring.step1(e.m_19879_(), 10, running ? 1f : 0f, age, 0.35f, 0.8f);
        // Head yaw relative to the interpolated body yaw, clamped to ±60 when written to the pose.
        float headYaw = Mth.m_14177_(Mth.m_14189_(partial, e.f_20886_, e.f_20885_)
                - Mth.m_14189_(partial, e.f_20884_, e.f_20883_));
        float look = Mth.m_14036_(e.m_5686_(partial), -40, 40);

        // spring targets: 0 hip height, 1 body pitch, 2 body roll, 3 chest pitch, 4 chest yaw, 5 head pitch,
        // 6 head roll, 7 jaw, 8/9 thighs, 10/11 knees, 12/13 arms, 14/15 arm spread, 16/17 elbows
        float[] tg = new float[18];
        // With q = 0.5 and no crouch, the hip target is lerp(0.5, 24, 21) = 22.5.
        tg[0] = lerp(q, crouch ? 20 : 24, 21);
        tg[1] = lerp(q, crouch ? 38 : 18, 72);
        tg[3] = lerp(q, 8, 4);
        tg[5] = lerp(q, -26 + look, -72 + look * 0.5f);
        tg[7] = 4;
        tg[8] = lerp(q, crouch ? -50 : -30, -12);
        tg[9] = tg[8];
        tg[10] = crouch ? 25 : 0;
        tg[11] = tg[10];
        tg[12] = lerp(q, -12, -76);
        tg[13] = tg[12];
        tg[16] = lerp(q, -20, -4);
        tg[17] = tg[16];

        // Gliding replaces the standing and running targets outright rather than blending with
        // them.
        boolean glide = e instanceof Player gp && gp.m_21255_();
        if (glide) {
            tg[0] = 24;
            tg[1] = 0;
            tg[3] = -4;
            tg[5] = -62;
            tg[7] = 16;
            tg[8] = 18;
            tg[9] = 22;
            tg[10] = 6;
            tg[11] = 4;
            tg[12] = 22;
            tg[13] = 22;
            tg[14] = 14;
            tg[15] = 14;
            tg[16] = -6;
            tg[17] = -6;
        } else if (!e.m_20096_() && !e.m_20069_() && roll < 0) {
            // airborne: legs tucked
            tg[8] = -55;
            tg[9] = -45;
            tg[10] = 30;
            tg[11] = 25;
        }

        // Default spring stiffness and damping. Later blocks override the targets in a fixed
        // order, so the last writer wins on shared slots: pounce or charge, then attack, then
        // transformation, then arm swing.
        float omega = 0.45f, zeta = 0.65f;
        // A roll takes precedence over a lunge dash; both use the same stretched-then-gathering
        // shape.
        float pounce = roll >= 0 ? roll : lungeDash;
        if (pounce >= 0) {
            omega = 0.95f;
            zeta = 0.55f;
            // The first half of the pounce stretches out and the second half gathers for landing.
            if (pounce < 0.5f) {
                // stretched out, arms forward
                tg[0] = 19;
                tg[1] = 84;
                tg[3] = -6;
                tg[12] = -160;
                tg[13] = -150;
                tg[16] = -8;
                tg[17] = -8;
                tg[8] = 45;
                tg[9] = 38;
                tg[10] = -25;
                tg[11] = -20;
                tg[5] = -80;
                tg[7] = 36;
            } else {
                // gathering for the landing
                tg[0] = 16;
                tg[1] = 62;
                tg[12] = -55;
                tg[13] = -55;
                tg[16] = -35;
                tg[17] = -35;
                tg[8] = -60;
                tg[9] = -60;
                tg[10] = 42;
                tg[11] = 42;
                tg[5] = -55;
                tg[7] = 14;
            }
        } else if (lungeCharge >= 0) {
            // crouch deeper as the lunge charges
            omega = 0.6f;
            // At half charge the hip drops to 19.25 and the body pitches to 45.
            tg[0] = lerp(lungeCharge, 22, 16.5f);
            tg[1] = lerp(lungeCharge, 35, 55);
            tg[8] = -62;
            tg[9] = -62;
            tg[10] = 45;
            tg[11] = 45;
            tg[12] = 40;
            tg[13] = 40;
            tg[16] = -70;
            tg[17] = -70;
            tg[5] = -40 + look * 0.5f;
            tg[7] = 22 + 14 * lungeCharge;
        }

        // Attack targets are applied after the movement poses, so an attack wins on every slot it
        // sets.
        switch (attack) {
            case WerewolfEntity.SWIPE:
                omega = 0.75f;
                zeta = 0.5f;
                // Swipe timeline: wind-up below 10 ticks and strike from 10 to 16. Afterwards no
                // override applies and the springs ease back to the base targets.
                if (t < 10) {
                    tg[12] = -165;
                    tg[14] = 28;
                    tg[16] = -60;
                    tg[4] = -28;
                    tg[1] = 10;
                    tg[7] = 26;
                } else if (t < 16) {
                    tg[12] = 35;
                    tg[14] = -14;
                    tg[16] = -5;
                    tg[4] = 32;
                    tg[1] = 34;
                    tg[7] = 34;
                }
                break;
            case WerewolfEntity.LUNGE: {
                // The alpha wind-up is 12 ticks instead of 16, matching the running check above.
                int warn = alpha ? 12 : 16;
                omega = 0.6f;
                if (t < warn) {
                    tg[0] = 18;
                    tg[1] = 48;
                    tg[8] = -60;
                    tg[9] = -60;
                    tg[10] = 35;
                    tg[11] = 35;
                    tg[12] = 35;
                    tg[13] = 35;
                    tg[5] = -45;
                    tg[7] = 30;
                } else {
                    tg[12] = -115;
                    tg[13] = -115;
                    tg[7] = 42;
                }
                break;
            }
            case WerewolfEntity.SLAM:
                // slam: arms overhead, then down on impact
                omega = impact ? 1 : 0.6f;
                zeta = 0.45f;
                if (impact) {
                    tg[0] = 17;
                    tg[1] = 58;
                    tg[12] = 8;
                    tg[13] = 8;
                    tg[16] = 0;
                    tg[17] = 0;
                    tg[8] = -55;
                    tg[9] = -55;
                    tg[10] = 35;
                    tg[11] = 35;
                    tg[7] = 22;
                } else {
                    tg[12] = -175;
                    tg[13] = -175;
                    tg[14] = 14;
                    tg[15] = 14;
                    tg[16] = -35;
                    tg[17] = -35;
                    tg[1] = -8;
                    tg[3] = -10;
                    tg[5] = -20;
                    tg[7] = 32;
                }
                break;
            case WerewolfEntity.HOWL:
                // howl: head back, jaw open
                omega = 0.4f;
                tg[5] = -78;
                tg[7] = 46;
                tg[12] = -40;
                tg[13] = -40;
                tg[14] = 48;
                tg[15] = 48;
                tg[1] = -6;
                tg[3] = -14;
                break;
            default:
                break;
        }

        // Only players animate a transformation; transformT also prunes finished entries as a side
        // effect.
        float tr = e instanceof Player ? transformT(e, partial) : -1;
        if (tr >= 0) {
            omega = 0.8f;
            zeta = 0.45f;
            // Twitch amplitude fades linearly as the change completes; at tr = 0.9 it is at most
            // 0.1.
            float jerk = Mth.m_14031_(age * 2.3f) * (1 - tr);
            // The first 60% of the change is hunched; the rest rears up before the springs return
            // to the normal pose.
            if (tr < 0.6f) {
                // hunched and twitching
                tg[0] = 18 + jerk;
                tg[1] = 55 + jerk * 8;
                tg[3] = 18;
                tg[2] = jerk * 10;
                tg[12] = -150 + jerk * 20;
                tg[13] = -150 - jerk * 20;
                tg[14] = 35;
                tg[15] = 35;
                tg[16] = -110;
                tg[17] = -110;
                tg[8] = -45;
                tg[9] = -40;
                tg[10] = 35;
                tg[11] = 30;
                tg[5] = 20 + jerk * 15;
                tg[6] = jerk * 20;
                tg[7] = 10 + Math.abs(jerk) * 20;
            } else {
                // rearing up
                tg[1] = -10;
                tg[3] = -14;
                tg[5] = -80;
                tg[7] = 46;
                tg[12] = -60;
                tg[13] = -60;
                tg[14] = 60;
                tg[15] = 60;
                tg[16] = -25;
                tg[17] = -25;
            }
        }

        // swings alternate arms; the left arm only swings with an empty main hand or something in the offhand
        boolean left = false;
        if (e instanceof Player) {
            float[] st = SWINGS.computeIfAbsent(e.m_19879_(), k -> new float[2]);
            // The arm flag flips only on a new swing, when the previous progress was 0 or less, so
            // one swing keeps one arm.
            if (swing > 0 && st[0] <= 0) st[1] = st[1] > 0 ? 0 : 1;
            st[0] = swing;
            left = st[1] > 0 && (!(e instanceof Player pl) || (pl.m_21205_().m_41619_() || !pl.m_21206_().m_41619_()));
        }
        if (swing > 0 && attack == WerewolfEntity.NONE) {
            // s rises and falls over the swing; the square root brings the peak forward, so a
            // quarter-done swing (sqrt 0.5) already gives sin(π/2) = 1.
            float s = Mth.m_14031_(Mth.m_14116_(swing) * (float) Math.PI);
            int arm = left ? 13 : 12;
            int armZ = left ? 15 : 14;
            // Adds a bump of swing * 140 * (1 - swing) that peaks at 35 at mid-swing, carrying the
            // arm past the lerp target.
            tg[arm] = lerp(s, tg[arm], -125) + swing * 140 * (1 - swing);
            tg[armZ] = lerp(s, 0, -25);
            // Chest yaw reverses at the swing's midpoint and is mirrored for the left arm.
            tg[4] = lerp(s, 0, 30) * (swing < 0.5f ? -1 : 1) * (left ? -1 : 1);
            tg[7] = lerp(s, tg[7], 24);
            omega = 0.9f;
            zeta = 0.5f;
        }

        // All 18 targets share one spring channel (11), separate from the run blend's channel 10.
        float[] c = AnimSpring.step(e.m_19879_(), 11, tg, age, omega, zeta);
        WerewolfModel.Pose out = new WerewolfModel.Pose();
        out.alpha = alpha;
        // The hurt value scales linearly, counter / 10, and is 0 when the counter is not positive.
        out.hurt = e.f_20916_ > 0 ? e.f_20916_ / 10f : 0;
        out.hipY = c[0];
        out.bodyPitch = c[1];
        out.bodyRoll = c[2];
        out.chestPitch = c[3];
        out.chestYaw = c[4];
        out.headPitch = c[5];
        out.headYaw = Mth.m_14036_(headYaw, -60, 60);
        out.headRoll = c[6];
        // The jaw spring can overshoot below zero; the clamp keeps the mouth from closing past
        // shut.
        out.jaw = Math.max(0, c[7]);
        out.thighR = c[8];
        out.thighL = c[9];
        out.kneeR = c[10];
        out.kneeL = c[11];
        out.armR = c[12];
        out.armL = c[13];
        out.armRZ = c[14];
        out.armLZ = c[15];
        out.elbowR = c[16];
        out.elbowL = c[17];

        // upright walk cycle, fading out as the run takes over
        float amt = glide ? 0 : walkSpeed * (1 - q);
        if (glide) {
            float flap = Mth.m_14031_(age * 0.9f);
            out.armRZ += flap * 4;
            out.armLZ -= flap * 4;
            out.thighR += Mth.m_14031_(age * 0.7f) * 3;
            out.thighL -= Mth.m_14031_(age * 0.7f) * 3;
        }
        float s = Mth.m_14031_(walkPos * 0.55f);
        out.thighR += s * 30 * amt;
        out.thighL -= s * 30 * amt;
        // Each knee bends only on its own half of the stride, when the sine puts that leg behind.
        out.kneeR += Math.max(0, -s) * 30 * amt;
        out.kneeL += Math.max(0, s) * 30 * amt;
        // The arms swing with the walk only when nothing else animates them.
        if (attack == WerewolfEntity.NONE && swing <= 0) {
            out.armR -= s * 24 * amt;
            out.armL += s * 24 * amt;
        }
        out.hipY += Math.abs(Mth.m_14089_(walkPos * 0.55f)) * 0.8f * amt;
        out.bodyRoll += s * 3 * amt;

        // four-legged gallop
        float gallop = glide ? 0 : q * Math.max(0.35f, walkSpeed) * (pounce >= 0 ? 0 : 1);
        float g = walkPos * 0.4f;
        float push = Mth.m_14031_(g);
        // Forelegs run a fixed phase offset from the hind push; the left limbs lag their right
        // partners by 0.3 and 0.35 radians.
        float reach = Mth.m_14031_(g + 2.670354f);
        out.thighR += push * 48 * gallop;
        out.thighL += Mth.m_14031_(g + 0.3f) * 48 * gallop;
        out.kneeR += Math.max(0, -Mth.m_14089_(g)) * 45 * gallop;
        out.kneeL += Math.max(0, -Mth.m_14089_(g + 0.3f)) * 45 * gallop;
        // Forelegs keep their lunge targets and skip the gallop swing.
        if (attack != WerewolfEntity.LUNGE) {
            out.armR += reach * 55 * gallop;
            out.armL += Mth.m_14031_(g + 2.670354f + 0.35f) * 55 * gallop;
            out.elbowR -= Math.max(0, Mth.m_14089_(g + 2.670354f)) * 50 * gallop;
            out.elbowL -= Math.max(0, Mth.m_14089_(g + 2.670354f + 0.35f)) * 50 * gallop;
        }
        out.chestPitch += Mth.m_14031_(g + 1.5707964f) * 12 * gallop;
        out.bodyPitch += Mth.m_14031_(g * 2) * 4 * gallop;
        out.hipY += Math.max(0, push) * 2.4f * gallop;
        // The head counters 80% of the chest and body bob, so it stays steadier than the torso.
        out.headPitch -= (Mth.m_14031_(g + 1.5707964f) * 12 + Mth.m_14031_(g * 2) * 4) * gallop * 0.8f;
        out.jaw += 12 * gallop;
        out.earTwitch -= 18 * gallop;

        // idle: breathing, periodic ear twitch, tail sway
        out.breath = Mth.m_14031_(age * 0.09f);
        out.jaw += attack == WerewolfEntity.NONE ? 1.5f * Mth.m_14031_(age * 0.09f) : 0;
        // Ear twitches repeat every 70 ticks and last 4. The id times 13 staggers entities: id 1
        // at age 57 gives cycle 0, the start of a twitch.
        int cyc = (int) (age + e.m_19879_() * 13) % 70;
        out.earTwitch += cyc < 4 ? 12 * Mth.m_14031_(cyc / 4f * (float) Math.PI) : 0;
        // Idle sway shrinks with the run blend, a faster sway grows with speed, and the tail drops
        // by up to 25 while running.
        out.tail = Mth.m_14031_(age * 0.11f) * 10 * (1 - q * 0.6f) + speed * 18 * Mth.m_14031_(age * 0.6f) - q * 25;
        if (glide) {
            // Gliding replaces both tail and ears with a trailing pose.
            out.tail = -60 + Mth.m_14031_(age * 1.1f) * 8;
            out.earTwitch = -25;
        }
        return out;
    }

    /**
     * Renders the werewolf mob through the same pose code as a transformed player, with no crouch,
     * roll or vanilla swing.
     */
    public static class Renderer extends EntityRenderer<WerewolfEntity> {
        public Renderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 0.9f;
        }

        @Override
        public ResourceLocation m_5478_(WerewolfEntity entity) {
            return SolarGearRenderer.WHITE;
        }

        @Override
        public void m_7392_(WerewolfEntity entity, float yaw, float partial,
                PoseStack poseStack, MultiBufferSource buffer, int light) {
            float t = entity.attackTime(partial);
            int atk = entity.attack();
            // The slam impact pose starts after 17 attack ticks, and only once the mob is on the
            // ground.
            boolean impact = atk == WerewolfEntity.SLAM && t > 17 && entity.m_20096_();
            WerewolfModel.Pose p = pose(entity, partial, atk, t, impact, 0, false, -1, entity.alpha());
            p.scale = entity.alpha() ? 1.18f : 0.95f;
            p.holder = entity;
            p.heldR = entity.m_21205_();
            p.heldL = entity.m_21206_();
            p.snow = entity.snow();

            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-net.minecraft.util.Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));
            // While that counter is positive, the model tilts sideways by f² * 90 degrees,
            // reaching 90 after 20 ticks; at 10 ticks it is 22.5.
            if (entity.f_20919_ > 0) {
                float f = Math.min(1, (entity.f_20919_ + partial) / 20f);
                poseStack.m_252781_(Axis.f_252403_.m_252977_(f * f * 90));
            }
            WerewolfModel.render(poseStack, buffer, light, p);
            poseStack.m_85849_();
            // The base render runs after the pop, so it sees the untransformed stack.
            super.m_7392_(entity, yaw, partial, poseStack, buffer, light);
        }
    }

    /** Particles around players in the middle of transforming. */
    private static void transformParticles(Minecraft mc, net.minecraft.client.player.LocalPlayer self) {
        // Entries are only read here; the 1.0 cutoff and removal happen in transformT.
        var it = TRANSFORMS.entrySet().iterator();
        while (it.hasNext()) {
            var ent = it.next();
            // Ids that do not resolve to a player in the current level are skipped.
            if (!(mc.f_91073_.m_6815_(ent.getKey()) instanceof net.minecraft.world.entity.player.Player pl)) continue;
            float t = (ClientClock.now() - ent.getValue()) / TRANSFORM_TICKS;
            if (t > 1) continue;
            var rnd = pl.m_217043_();
            // three-armed spiral rising around the player
            for (int s = 0; s < 3; s++) {
                // Three spiral arms sit a third of a circle apart, rotating 0.7 radians per tick
                // with a pulsing radius of 0.6 to 1.2.
                double a = pl.f_19797_ * 0.7 + s * Math.PI * 2 / 3;
                double r = 0.9 + 0.3 * net.minecraft.util.Mth.m_14031_(pl.f_19797_ * 0.3f);
                // The spiral climbs 2.6 blocks over the change, with each arm 0.2 higher than the
                // previous one.
                mc.f_91073_.m_7106_(com.ralsania.werewolf.WerewolfEntity.RED,
                        pl.m_20185_() + Math.cos(a) * r, pl.m_20186_() + 0.2 + t * 2.6 + s * 0.2, pl.m_20189_() + Math.sin(a) * r, 0, 0, 0);
            }
            // block bits and the occasional puff, only early in the change
            if (t < 0.7f) {
                mc.f_91073_.m_7106_(new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.f_123794_,
                        net.minecraft.world.level.block.Blocks.f_50109_.m_49966_()),
                        pl.m_20185_() + (rnd.m_188500_() - 0.5) * 1.2, pl.m_20186_() + 0.5 + rnd.m_188500_() * 2,
                        pl.m_20189_() + (rnd.m_188500_() - 0.5) * 1.2, 0, 0, 0);
                if (rnd.m_188503_(3) == 0) mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123765_,
                        pl.m_20185_(), pl.m_20186_() + 1.2, pl.m_20189_(), (rnd.m_188500_() - 0.5) * 0.2, 0.05, (rnd.m_188500_() - 0.5) * 0.2);
            }
            // ring burst at tick 20 of the change
            if ((int) (t * TRANSFORM_TICKS) == 20)
                for (int i = 0; i < 30; i++) {
                    double a = i / 30.0 * Math.PI * 2;
                    mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123784_, pl.m_20185_(), pl.m_20186_() + 2.6, pl.m_20189_(),
                            Math.cos(a) * 0.4, 0.15, Math.sin(a) * 0.4);
                }
        }
    }

    /**
     * Registers the charge bar overlay just above the crosshair.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class WerewolfModBusEvents {
        @SubscribeEvent
        public static void registerWerewolfOverlay(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "werewolf_charge",
                    (gui, gg, partial, width, height) -> WerewolfClient.renderCharge(gg, width, height, partial));
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class WerewolfForgeBusEvents {
        /**
         * Cancels vanilla player rendering whenever the player's synced state is positive and
         * draws the werewolf model in its place.
         */
        @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGH)
        public static void onWerewolfRenderPlayer(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            var player = event.getEntity();
            int state = com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(player.m_19879_(), 0);
            if (state <= 0) return;
            event.setCanceled(true);
            float partial = event.getPartialTick();
            float roll = RollClient.progress(player.m_19879_(), partial);

            // running skill animation: howl (4) or slam (3)
            int atk = WerewolfEntity.NONE;
            float at = 0;
            boolean impact = false;
            var sk = SKILLS.get(player.m_19879_());
            if (sk != null && player.m_9236_() != null) {
                // Elapsed ticks since the skill started. Howl plays for 34 ticks and slam for 30;
                // outside these windows the entry is removed.
                at = ClientClock.now() - sk[1] + partial;
                if (sk[0] == Werewolf.SKILL_HOWL && at < 34)
                    atk = WerewolfEntity.HOWL;
                else if (sk[0] == Werewolf.SKILL_SLAM && at < 30) {
                    atk = WerewolfEntity.SLAM;
                    // The slam impact begins after 8 ticks, but only once the player is on the
                    // ground.
                    impact = at > 8 && player.m_20096_();
                } else SKILLS.remove(player.m_19879_());
            }

            // The vanilla attack swing is passed only when no skill animation runs; state 2
            // selects the alpha pose and scale.
            WerewolfModel.Pose p = pose(player, partial, atk, at, impact,
                    atk == WerewolfEntity.NONE ? player.m_21324_(partial) : 0, player.m_6047_(), roll, state == 2);
            p.scale = state == 2 ? 0.87f : 0.8f;
            p.holder = player;
            p.heldR = player.m_21205_();
            p.heldL = player.m_21206_();
            p.necklace = AmuletLayer.wears(player);
            p.necklaceBroken = AmuletLayer.broken(player);
            p.eyes = com.ralsania.werewolf.Werewolf.eyeColor(player);
            p.snow = com.ralsania.werewolf.Werewolf.snow(player);
            // transformation: grow from 62% to full size, pulsing until settled
            float tr = transformT(player, partial);
            if (tr >= 0) {
                // Growth completes at 70% of the change, along a smoothstep curve. At tr = 0.35, g
                // = 0.5 and the smoothstep is 0.5, so the scale factor is 0.81 before the pulse,
                // which fades as g nears 1.
                float g = net.minecraft.util.Mth.m_14036_(tr / 0.7f, 0, 1);
                float pulse = 1 + 0.06f * net.minecraft.util.Mth.m_14031_((player.f_19797_ + partial) * 1.7f) * (1 - g);
                p.scale *= net.minecraft.util.Mth.m_14179_(g * g * (3 - 2 * g), 0.62f, 1f) * pulse;
            }
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            float bodyYaw = net.minecraft.util.Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
            // During a roll the model lifts by up to 0.55 at mid-roll and tilts sideways up to 28
            // degrees about a pivot 1.2 up. The tilt is scaled by how much the roll direction lies
            // across the body's facing.
            if (roll >= 0) {
                var dir = RollClient.direction(player.m_19879_());
                float yr = bodyYaw * 0.017453292f;
                float side = dir[0] * net.minecraft.util.Mth.m_14089_(yr) + dir[1] * net.minecraft.util.Mth.m_14031_(yr);
                float arc = net.minecraft.util.Mth.m_14031_(roll * (float) Math.PI);
                pose.m_252880_(0, arc * 0.55f, 0);
                // face the body yaw, then tilt sideways about the model's middle
                pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
                pose.m_252880_(0, 1.2f, 0);
                pose.m_252781_(Axis.f_252403_.m_252977_(-side * 28 * arc));
                pose.m_252880_(0, -1.2f, 0);
            } else pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
            if (player.m_21255_()) {
                float ft = player.m_21256_() + partial;
                // The glide pitch eases in as ft² / 100 and is fully applied after 10 ticks.
                float f = net.minecraft.util.Mth.m_14036_(ft * ft / 100, 0, 1);
                pose.m_252880_(0, 0.4f, 0);
                pose.m_252781_(Axis.f_252529_.m_252977_(f * (90 + player.m_5686_(partial))));
                // turn from the horizontal motion towards the look direction
                Vec3 look = player.m_20252_(partial);
                Vec3 mv = player instanceof net.minecraft.client.player.AbstractClientPlayer acp ? acp.m_272267_(partial) : player.m_20184_();
                double hm = mv.m_165925_(), hl = look.m_165925_();
                // Skips the turn when either horizontal vector has zero length, which would divide
                // by zero below.
                if (hm > 0 && hl > 0) {
                    // The cosine is clamped before acos to absorb rounding, and the sign of the
                    // cross product chooses the turn side.
                    double cos = net.minecraft.util.Mth.m_14008_((mv.f_82479_ * look.f_82479_ + mv.f_82481_ * look.f_82481_) / Math.sqrt(hm * hl), -1, 1);
                    double cross = mv.f_82479_ * look.f_82481_ - mv.f_82481_ * look.f_82479_;
                    pose.m_252781_(Axis.f_252436_.m_252961_((float) (Math.signum(cross) * Math.acos(cos))));
                }
                // Moves the model back down after the pivot, blending from 0.4 to 1.2 as the glide
                // pitch takes over.
                pose.m_252880_(0, -1.2f * f - 0.4f * (1 - f), 0);
            }
            WerewolfModel.render(pose, event.getMultiBufferSource(), event.getPackedLight(), p);
            pose.m_85849_();
            boolean fury = com.ralsania.leviathan.BeastSwordItem.fury(player.m_21205_())
                    || com.ralsania.leviathan.BeastSwordItem.fury(player.m_21206_());
            Long howl = HOWL_AURA.get(player.m_19879_());
            // The aura shows while either hand's item reports fury or a howl aura has not expired;
            // it uses a smaller size argument while crouched.
            if (fury || (howl != null && ClientClock.now() < howl))
                BeastAuraRenderer.draw(event.getPoseStack(), event.getMultiBufferSource(),
                        player.f_19797_ + partial, 1f, player.m_6047_() ? 1.6f : 2.3f,
                        player.m_21205_().m_41720_() instanceof com.ralsania.voiddim.solar.SolarDaggerItem && fury);
        }

        @SubscribeEvent
        public static void onWerewolfArm(net.minecraftforge.client.event.RenderArmEvent event) {
            // Replaces the first-person arm with the werewolf arm while transformed; state 2
            // selects the alpha variant.
            int state = com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(event.getPlayer().m_19879_(), 0);
            if (state <= 0) return;
            event.setCanceled(true);
            WerewolfModel.firstPersonArm(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                    event.getArm() == net.minecraft.world.entity.HumanoidArm.RIGHT, state == 2);
        }

        @SubscribeEvent
        public static void onWerewolfClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            // Runs once per tick, at the end phase.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            var mc = net.minecraft.client.Minecraft.m_91087_();
            var p = mc.f_91074_;
            boolean now = p != null && mc.f_91080_ == null && mc.f_91066_.f_92095_.m_90857_()
                    && p.m_6144_() && p.m_21205_().m_41619_() && com.ralsania.werewolf.Werewolf.hasAmulet(p);
            // Only transitions are sent, and each one restarts the hold counter.
            if (now != holding) {
                holding = now;
                holdTicks = 0;
                com.ralsania.network.ModNetwork.CHANNEL.sendToServer(new com.ralsania.network.ModNetwork.WerewolfHold(now));
            }
            if (holding) holdTicks++;
            if (p != null && mc.f_91073_ != null) transformParticles(mc, p);

            // howl: RMB tap while transformed, bare-handed and not sneaking
            boolean isWolf = p != null && com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) > 0
                    && p.m_21205_().m_41619_() && mc.f_91080_ == null;
            boolean useNow = mc.f_91066_.f_92095_.m_90857_();
            boolean attackNow = mc.f_91066_.f_92096_.m_90857_();
            // Howl fires on the use-key press edge, not while sneaking, if the skill tree has it;
            // the server decides whether it happens.
            if (isWolf && useNow && !useWas && !p.m_6144_() && com.ralsania.werewolf.WolfTree.has(p, "howl"))
                com.ralsania.network.ModNetwork.CHANNEL.sendToServer(new com.ralsania.network.ModNetwork.WerewolfSkill(Werewolf.SKILL_HOWL));
            // slam: sneaking LMB tap while transformed and bare-handed
            if (isWolf && attackNow && !attackWas && p.m_6144_() && com.ralsania.werewolf.WolfTree.has(p, "slam"))
                com.ralsania.network.ModNetwork.CHANNEL.sendToServer(new com.ralsania.network.ModNetwork.WerewolfSkill(Werewolf.SKILL_SLAM));
            // Previous states are stored after both checks so each press triggers at most once.
            useWas = useNow;
            attackWas = attackNow;

            // lunge: hold LMB to charge, sent on release after at least 8 ticks
            boolean wolf = p != null && com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(p.m_19879_(), 0) > 0
                    && com.ralsania.werewolf.WolfTree.has(p, "pounce") && !p.m_6144_();
            if (wolf && mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_() && p.m_21205_().m_41619_())
                lmbTicks++;
            else {
                // Leaving the charging condition counts as release. The lunge is sent only with at
                // least LUNGE_MIN ticks and the player still in wolf form; otherwise the charge is
                // dropped.
                if (lmbTicks > 0 && wolf && lmbTicks >= Werewolf.LUNGE_MIN)
                    com.ralsania.network.ModNetwork.CHANNEL.sendToServer(new com.ralsania.network.ModNetwork.WerewolfLunge(lmbTicks));
                lmbTicks = 0;
            }
        }
    }

    private static void renderCharge(net.minecraft.client.gui.GuiGraphics gg, int width, int height, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing without a local player or while that option flag is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // the lunge charge bar takes precedence over the transform bar
        if (!holding && lmbTicks >= 4) {
            float k = Math.min(1, (lmbTicks + partial) / Werewolf.LUNGE_FULL);
            int w = 60, x = width / 2 - w / 2, y = height / 2 + 14;
            gg.m_280509_(x - 1, y - 1, x + w + 1, y + 4, 0xC0000000);
            // The fill turns gold once the charge is full.
            gg.m_280509_(x, y, x + (int) (w * k), y + 3, k >= 1 ? 0xFFFFD040 : 0xFFE06020);
            gg.m_280653_(mc.f_91062_, Component.m_237115_("gui.ralsania.werewolf_lunge"), width / 2, y + 6, 0xFFFFB080);
            return;
        }
        if (!holding) return;
        // Partial ticks smooth the fill between ticks; it caps at full width once CHARGE_TICKS is
        // reached.
        float k = Math.min(1, (holdTicks + partial) / Werewolf.CHARGE_TICKS);
        int w = 60, x = width / 2 - w / 2, y = height / 2 + 14;
        gg.m_280509_(x - 1, y - 1, x + w + 1, y + 4, 0xC0000000);
        gg.m_280509_(x, y, x + (int) (w * k), y + 3, 0xFFD02020);
        // The label says revert while already transformed and charge otherwise.
        Component label = Component.m_237115_(com.ralsania.werewolf.Werewolf.CLIENT.getOrDefault(mc.f_91074_.m_19879_(), 0) > 0
                ? "gui.ralsania.werewolf_revert" : "gui.ralsania.werewolf_charge");
        gg.m_280653_(mc.f_91062_, label, width / 2, y + 6, 0xFFFF8080);
    }
}
