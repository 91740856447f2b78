package com.ralsania.client;

import com.ralsania.mastery.DaggerTree;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client side of the dagger spin: the charge particles, the whirl's movement and particles,
 * the local player's dash, and the fov changes.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DaggerClient {

    private static final DustParticleOptions SILVER = new DustParticleOptions(
            new Vector3f(0.85f, 0.9f, 1.0f), 0.9f);
    /**
     * Entity id → {start tick, charge, duration} of that entity's whirl.
     */
    private static final Map<Integer, float[]> SPINS = new HashMap<>();
    /** {start, charge, duration} of the local player's dash. */
    private static float[] dance;

    private DaggerClient() {
    }

    /** Charge of the held spin skill. */
    public static float charge(Player p, float partial) {
        return SkillInput.charge(p, "spin", partial);
    }

    /** Render-time progress 0..1 of the player's whirl, or {@code -1}. */
    public static float spin(Player p, float partial) {
        float[] s = SPINS.get(p.m_19879_());
        if (s == null || p.m_9236_() == null) return -1;
        // Example: start 100, now 105, partial 0.5, duration 22 gives 5.5 / 22 = 0.25. A zero
        // duration yields infinity or NaN, which both come out as −1.
        float t = (ClientClock.now() - s[0] + partial) / s[2];
        return t >= 0 && t < 1 ? t : -1;
    }

    /** Render-time age of the player's whirl, or {@code 0}. */
    public static float spinAge(Player p, float partial) {
        float[] s = SPINS.get(p.m_19879_());
        return s == null || p.m_9236_() == null
                ? 0 : ClientClock.now() - s[0] + partial;
    }

    public static void onSpin(int entityId, float charge, int duration) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A negative duration marks a dash; only the local player's is kept, and its length is
        // −duration.
        if (duration < 0) {
            if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == entityId)
                dance = new float[] { ClientClock.now(), charge, -duration };
            return;
        }
        long now = ClientClock.now();
        float[] old = SPINS.get(entityId);
        // The start and charge stay as they were, so the whirl's timing does not restart.
        if (old != null && now - old[0] < 4) { // a repeat within a few ticks only extends the running spin
            old[2] = duration;
            return;
        }
        SPINS.put(entityId, new float[] { now, charge, duration });
    }

    /** Drives the local player's spin and dash, and draws the charge and whirl particles. */
    @SubscribeEvent
    public static void onDaggerClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;

        // horizontal look direction
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal part; a zero vector avoids
        // normalising it.
        look = look.m_82556_() < 1e-4 ? Vec3.f_82478_ : look.m_82541_();
        if (spin(p, 0) >= 0)
            p.m_20334_(look.f_82479_ * 0.16, p.m_20184_().f_82480_, look.f_82481_ * 0.16);
        // the local dash: driven along the look direction, then eased out
        if (dance != null) {
            float age = ClientClock.now() - dance[0];
            if (age < dance[2]) {
                // Full charge gives 0.6 + 0.5 = 1.1 per tick.
                double speed = 0.6 + 0.5 * dance[1];
                p.m_20334_(look.f_82479_ * speed, p.m_20184_().f_82480_, look.f_82481_ * speed);
            } else {
                // On ending, horizontal speed is cut to 30% once, and clearing dance stops any
                // further driving.
                p.m_20256_(p.m_20184_().m_82542_(0.3, 1, 0.3));
                dance = null;
            }
        }

        // full-charge particles at the player's sides, outside first person
        if (charge(p, 0) >= 1 && !mc.f_91066_.m_92176_().m_90612_()) {
            // Body yaw to radians (π / 180).
            float yaw = p.f_20883_ * 0.017453292F;
            for (int s = -1; s <= 1; s += 2) {
                double x = p.m_20185_() - Mth.m_14089_(yaw) * 0.45 * s - Mth.m_14031_(yaw) * 0.4;
                double z = p.m_20189_() - Mth.m_14031_(yaw) * 0.45 * s + Mth.m_14089_(yaw) * 0.4;
                mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x, p.m_20186_() + 0.9, z, 0, 0.04, 0);
            }
        }

        for (Player pl : mc.f_91073_.m_6907_()) {
            // Squared distance, so this skips players beyond 48 blocks.
            if (pl.m_20280_(p) > 48 * 48) continue;
            float t = spin(pl, 0);
            if (t < 0) continue;
            float age = spinAge(pl, 0);
            double r = 1.5 + (DaggerTree.has(pl, "cyclone") && pl == p ? 0.6 : 0); // wider ring with cyclone
            for (int i = 0; i < 2; i++) {
                // Two particles on opposite sides, turning 45° per tick of age: a full circle
                // every 8 ticks.
                double a = Math.toRadians(-age * 45) + i * Math.PI;
                double x = pl.m_20185_() + Math.cos(a) * r, z = pl.m_20189_() + Math.sin(a) * r;
                mc.f_91073_.m_7106_(SILVER, x, pl.m_20186_() + 0.9 + Math.sin(age * 0.6) * 0.15, z, 0, 0, 0);
                if ((int) age % 3 == 0)
                    mc.f_91073_.m_7106_(ParticleTypes.f_123766_, x, pl.m_20186_() + 0.9, z, 0, 0, 0);
            }
            if (pl.m_20096_() && (int) age % 2 == 0) {
                double a = pl.m_217043_().m_188500_() * Math.PI * 2;
                mc.f_91073_.m_7106_(ParticleTypes.f_123759_, pl.m_20185_() + Math.cos(a) * 0.6,
                        pl.m_20186_() + 0.05, pl.m_20189_() + Math.sin(a) * 0.6, Math.cos(a) * 0.08, 0.01,
                        Math.sin(a) * 0.08);
            }
        }
        // Entries are dropped 20 ticks after their whirl ends, e.g. start 100 and duration 22 go
        // once now passes 142.
        SPINS.entrySet().removeIf(e -> ClientClock.now() - e.getValue()[0] > e.getValue()[2] + 20);
    }

    /** Narrows the fov while charging and widens it briefly as a spin starts. */
    @SubscribeEvent
    public static void onDaggerFov(ComputeFovModifierEvent event) {
        Player p = event.getPlayer();
        float c = charge(p, 0);
        // Charging takes precedence over the spin widening; full charge scales the fov by 0.93.
        if (c >= 0) {
            event.setNewFovModifier(event.getNewFovModifier() * (1 - 0.07f * c));
            return;
        }
        float t = spin(p, 0);
        // Widening fades from ×1.12 at t = 0 through ×1.06 at 0.15 to none at 0.3.
        if (t >= 0 && t < 0.3f) // only the first part of the spin
            event.setNewFovModifier(event.getNewFovModifier() * (1 + 0.12f * (1 - t / 0.3f)));
    }
}
