package com.ralsania.client;

import com.ralsania.item.VoidFlight;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Client half of Void Flight. */
public final class VoidFlightClient {
    /** Cap on the local player's upward velocity. */
    private static final double MAX_ASCENT = 0.55;
    /**
     * Cap on horizontal speed, in blocks per tick; direction is kept when it applies.
     */
    private static final double MAX_SPEED = 0.85;

    private VoidFlightClient() {
    }

    /** Per-tick flight controller for the local player. */
    public static void tick(Player player) {
        // Only the local player is steered; flight must be active and none of the listed states
        // may hold.
        if (!(player instanceof LocalPlayer lp) || !VoidFlight.active(player)
                || player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_()
                || player.m_20069_()) {
            return;
        }
        boolean ascend = lp.f_108618_.f_108572_;
        // Only intervene while airborne or jumping: on the ground movement behaves normally.
        if (player.m_20096_() && !ascend) {
            return;
        }
        Vec3 v = player.m_20184_();
        double vx = v.f_82479_;
        double vy = v.f_82480_;
        double vz = v.f_82481_;
        // Jump climbs up to the ascent cap, sneak sinks faster, otherwise the fall is slowed to a glide.
        if (ascend) {
            // From rest this reaches the cap in 5 ticks: 0.13, 0.26, 0.39, 0.52, then 0.55.
            vy = Math.min(MAX_ASCENT, vy + 0.13);
        } else if (lp.f_108618_.f_108573_) {
            vy = Math.max(-0.90, vy - 0.03);
        } else {
            // Limits only downward speed; a player still rising keeps that speed.
            vy = Math.max(-0.22, vy);
        }
        // Forward input pushes you along your horizontal look direction.
        if (lp.f_108618_.f_108567_ > 0) {
            Vec3 look = player.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            // Looking nearly straight up or down leaves no usable horizontal direction, so no
            // thrust is added.
            if (flat.m_82556_() > 1.0e-4) {
                flat = flat.m_82541_();
                vx += flat.f_82479_ * 0.045;
                vz += flat.f_82481_ * 0.045;
            }
        }
        double horiz = Math.sqrt(vx * vx + vz * vz);
        if (horiz > MAX_SPEED) {
            // Example: vx 0.8, vz 0.6 gives 1.0, which becomes 0.68, 0.51.
            vx *= MAX_SPEED / horiz;
            vz *= MAX_SPEED / horiz;
        }

        // Light wind jitter and slow lateral drift so the glide feels like moving through
        // moving air rather than riding a rail. Sinusoid + noise, never a jolt.
        double t = player.f_19797_ * 0.21;
        net.minecraft.util.RandomSource rnd = player.m_217043_();
        // Applied after the caps, so final speeds can exceed them by the jitter: at most 0.037 per
        // horizontal axis and 0.04 vertically.
        vx += (rnd.m_188500_() - 0.5) * 0.05 + Math.sin(t * 1.3) * 0.012;
        vz += (rnd.m_188500_() - 0.5) * 0.05 + Math.cos(t * 0.9) * 0.012;
        vy += Math.sin(t) * 0.025 + (rnd.m_188500_() - 0.5) * 0.03;

        // Runs every controlled tick, so a glide ends without a build-up of fall distance.
        player.m_20334_(vx, vy, vz);
        // Clear accumulated fall distance.
        player.m_183634_();
    }
}
