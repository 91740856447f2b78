/*
 * Client-side effects for a sword thrust and cleave: particles, field-of-view scaling and
 * first-person hand offsets. onThrust records a start tick and charge per entity in THRUSTS.
 * thrust() turns that record into progress from 0 to 1 over THRUST_ANIM ticks, which the tick, FOV
 * and hand handlers read. Charge comes from SkillInput and cleave progress from SwordSwingPose. In
 * the FOV and hand handlers, a charge reading of zero or more takes precedence over the thrust,
 * and HAND carries the main-hand translation so the off-hand pass can cancel it.
 */
package com.ralsania.client;

import com.ralsania.mastery.SwordTree;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class SwordClient {

    private static final float THRUST_ANIM = 14.0f;
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.8f);
    private static final DustParticleOptions STEEL = new DustParticleOptions(new Vector3f(0.75f, 0.85f, 1.0f), 1.1f);
    /**
     * Maps an entity id to {start tick, charge}; records outlive the 14-tick animation and are
     * pruned once they are more than 40 ticks old.
     */
    private static final Map<Integer, float[]> THRUSTS = new HashMap<>();
    /**
     * The last main-hand translation, reused to undo that offset for the off hand.
     */
    private static final float[] HAND = new float[3];

    private SwordClient() {}

    public static float charge(Player p, float partial) {
        // Callers treat a negative result as no charge in progress.
        return SkillInput.charge(p, "thrust", partial);
    }

    public static float thrust(Player p, float partial) {
        float[] s = THRUSTS.get(p.m_19879_());
        if (s == null || p.m_9236_() == null) return -1.0f;
        // Example: a thrust started at tick 100 with now 107 and partial 0 gives 7/14 = 0.5; from
        // tick 114 on, the result is -1.
        float t = (ClientClock.now() - s[0] + partial) / THRUST_ANIM;
        return t < 0.0f || t >= 1.0f ? -1.0f : t;
    }

    public static float thrustCharge(Player p) {
        float[] s = THRUSTS.get(p.m_19879_());
        return s == null ? 0.0f : s[1];
    }

    public static void onThrust(int entityId, float c) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = ClientClock.now();
        float[] old = THRUSTS.get(entityId);
        // A repeat arriving within 4 ticks of the last recorded start is dropped, so neither the
        // record nor the particles are doubled.
        if (old != null && now - old[0] < 4.0f) return;
        THRUSTS.put(entityId, new float[]{now, c});

        if (!(mc.f_91073_.m_6815_(entityId) instanceof Player p)) return;
        // A ring of 24 particles moves outward at 0.25 + 0.2c, e.g. 0.45 at full charge.
        for (int i = 0; i < 24; i++) {
            double a = i / 24.0 * Math.PI * 2.0;
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(),
                    Math.cos(a) * (0.25 + 0.2 * c), 0.02, Math.sin(a) * (0.25 + 0.2 * c));
        }
        if (c >= 1.0f) {
            Vec3 tip = p.m_146892_().m_82549_(p.m_20154_().m_82490_(1.4));
            mc.f_91073_.m_7106_(ParticleTypes.f_123747_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 0, 0, 0);
            mc.f_91073_.m_7106_(ParticleTypes.f_235902_, tip.f_82479_, tip.f_82480_ - 0.3, tip.f_82481_, 0, 0, 0);
        }
    }

    /**
     * Builds a horizontal vector from the yaw in f_20883_, converted from degrees to radians, and
     * flips it when m_5737_() is not RIGHT so scaled offsets land on that arm's side. Its dot
     * product with forward() is zero for any yaw.
     */
    private static Vec3 side(Player p) {
        float yaw = p.f_20883_ * 0.017453292f;
        Vec3 right = new Vec3(-Mth.m_14089_(yaw), 0.0, -Mth.m_14031_(yaw));
        return p.m_5737_() == HumanoidArm.RIGHT ? right : right.m_82490_(-1.0);
    }

    private static Vec3 forward(Player p) {
        float yaw = p.f_20883_ * 0.017453292f;
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }

    @SubscribeEvent
    public static void onSwordClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;

        // Wisps at the wind-up arm once the charge is full.
        float ch = charge(p, 0.0f);
        if (ch >= 1.0f && !mc.f_91066_.m_92176_().m_90612_()) {
            Vec3 h = p.m_20182_().m_82520_(0, 1.35, 0).m_82549_(side(p).m_82490_(0.45))
                    .m_82549_(forward(p).m_82490_(0.6));
            mc.f_91073_.m_7106_(ParticleTypes.f_175830_, h.f_82479_, h.f_82480_, h.f_82481_,
                    (p.m_217043_().m_188500_() - 0.5) * 0.2, 0.05, (p.m_217043_().m_188500_() - 0.5) * 0.2);
        }

        for (Player pl : mc.f_91073_.m_6907_()) {
            if (pl.m_20280_(p) > 48.0 * 48.0) continue;

            float t = thrust(pl, 0.0f);
            // Only the first 60% of the thrust, about 8 of its 14 ticks, gets the trail and tip
            // flash.
            if (t >= 0.0f && t < 0.6f) {
                Vec3 f = forward(pl);
                // Streaking motion-blur light in the wake, then the stab flash at the tip.
                for (int i = 0; i < 4; i++) {
                    // Trail points sit 0.3, 0.7, 1.1 and 1.5 behind the player, at a random height
                    // within 0.4 of 0.9.
                    double back = 0.3 + i * 0.4;
                    mc.f_91073_.m_7106_(WHITE, pl.m_20185_() - f.f_82479_ * back,
                            pl.m_20186_() + 0.9 + (pl.m_217043_().m_188500_() - 0.5) * 0.8,
                            pl.m_20189_() - f.f_82481_ * back, 0, 0, 0);
                }
                Vec3 tip = pl.m_20182_().m_82520_(0, 1.35, 0).m_82549_(f.m_82490_(1.8));
                mc.f_91073_.m_7106_(ParticleTypes.f_123808_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                        f.f_82479_ * 0.3, 0, f.f_82481_ * 0.3);
                if (pl.m_20096_()) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123759_, pl.m_20185_(), pl.m_20186_() + 0.05, pl.m_20189_(),
                            -f.f_82479_ * 0.1, 0.02, -f.f_82481_ * 0.1);
                }
            }

            // Broad cleave arc, drawn along the blade's traced path through the air.
            float cut = SwordSwingPose.cutProgress(pl.m_19879_());
            if (cut >= 0.3f && cut < 0.62f && (pl != p || !mc.f_91066_.m_92176_().m_90612_())) {
                // Maps cut 0.3 to 0.62 onto u 0 to 1; e.g. cut 0.46 gives u 0.5.
                float u = (cut - 0.3f) / 0.32f;
                Vec3 f = forward(pl);
                Vec3 sd = side(pl);
                for (int i = 0; i < 3; i++) {
                    // Three points at u, u+0.06 and u+0.12, capped at 1, step ahead of one another
                    // along the same path; the first point uses STEEL.
                    float uu = Math.min(1.0f, u + i * 0.06f);
                    Vec3 pt = pl.m_20182_().m_82520_(0, 1.25 + Mth.m_14179_(uu, 0.85f, -0.45f), 0)
                            .m_82549_(f.m_82490_(0.8 + 0.45 * Mth.m_14031_(uu * 3.1415927f)))
                            .m_82549_(sd.m_82490_(Mth.m_14179_(uu, 0.9f, -0.9f)));
                    mc.f_91073_.m_7106_(i == 0 ? STEEL : WHITE, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0);
                }
                if (u > 0.45f && u < 0.6f) {
                    Vec3 pt = pl.m_20182_().m_82520_(0, 1.1, 0).m_82549_(f.m_82490_(1.2));
                    mc.f_91073_.m_7106_(ParticleTypes.f_123766_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0);
                }
            }
        }
        // Runs only after the early returns above pass; the 40-tick age also outlasts the 4-tick
        // repeat window in onThrust.
        THRUSTS.entrySet().removeIf(en -> ClientClock.now() - en.getValue()[0] > 40.0f);
    }

    @SubscribeEvent
    public static void onSwordFov(ComputeFovModifierEvent event) {
        Player p = event.getPlayer();
        float c = charge(p, 0.0f);
        if (c >= 0.0f) {
            // Squints in on the stored blow.
            event.setNewFovModifier(event.getNewFovModifier() * (1.0f - 0.10f * c));
            return;
        }
        float t = thrust(p, 0.0f);
        if (t < 0.0f) return;
        // Quick punch out early in the thrust, settling through recovery.
        float punch = t < 0.12f ? t / 0.12f : 1.0f - Math.min(1.0f, (t - 0.12f) / 0.5f);
        // At t 0.06 with full stored charge, a punch of 0.5 gives 1 + 0.2*0.5*1 = 1.1; zero stored
        // charge weights the punch by 0.6 instead.
        event.setNewFovModifier(event.getNewFovModifier() * (1.0f + 0.20f * punch * (0.6f + 0.4f * thrustCharge(p))));
    }

    @SubscribeEvent
    public static void onSwordHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        PoseStack pose = event.getPoseStack();

        if (event.getHand() == InteractionHand.OFF_HAND) {
            // Applies the negation of the latest main-hand offset stored in HAND.
            if (HAND[0] != 0 || HAND[1] != 0 || HAND[2] != 0) pose.m_252880_(-HAND[0], -HAND[1], -HAND[2]);
            return;
        }
        // Cleared first, so a non-sword item or an idle state leaves nothing for the off hand to
        // undo.
        Arrays.fill(HAND, 0.0f);
        if (!SwordTree.isSword(event.getItemStack())) return;

        float partial = event.getPartialTick();
        float c = charge(p, partial);
        float t = thrust(p, partial);
        float side = p.m_5737_() == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        if (c >= 0.0f) {
            // The blade draws back toward the shoulder and trembles once fully charged.
            float k = Math.min(1.0f, c * 1.6f);
            float sh = c >= 1.0f ? Mth.m_14031_((p.f_19797_ + partial) * 3.3f) * 0.008f : 0.0f;
            HAND[0] = side * 0.06f * k + sh;
            HAND[1] = -0.03f * k + sh;
            HAND[2] = 0.14f * k;
        } else if (t >= 0.0f) {
            // Stab forward and back: quick thrust out, hold, slow recovery.
            float out = t < 0.14f ? 1.0f - (1.0f - t / 0.14f) * (1.0f - t / 0.14f)
                    : t < 0.65f ? 1.0f : 1.0f - Math.min(1.0f, (t - 0.65f) / 0.35f);
            // out eases to 1 by t 0.14 (0.75 at t 0.07), holds until t 0.65, then falls linearly
            // to 0 at t 1.
            HAND[0] = -side * 0.12f * out;
            HAND[1] = 0.04f * out;
            HAND[2] = -0.55f * out;
        }
        if (HAND[0] != 0 || HAND[1] != 0 || HAND[2] != 0) pose.m_252880_(HAND[0], HAND[1], HAND[2]);
    }
}
