package com.ralsania.voiddim.mob;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Smooth eased flight for void creatures.
 *
 * Creatures drift with gentle inertia instead of snapping to waypoints, so
 * this provides a velocity-lerped steer toward a goal plus yaw smoothing for
 * the body.
 */
public final class VoidFlight {

    /** Reference altitude for void creatures; roaming stays above MIN_Y + 8. */
    public static final double MIN_Y = 12.0;

    private VoidFlight() {}

    /**
     * Nudges velocity toward {@code goal} by {@code accel} (0–1 per tick)
     * capped at {@code speed} blocks/tick, then rotates the body toward
     * its heading.
     */
    public static void steer(Mob mob, Vec3 goal, double speed, double accel) {
        Vec3 delta = goal.m_82546_(mob.m_20182_());
        double dist = delta.m_82553_();
        // Within 0.05 blocks the target velocity is zero, which avoids dividing by a near-zero
        // distance. Otherwise speed is capped at a quarter of the remaining distance, so the mob
        // slows on approach: 2 blocks away caps it at 0.5.
        Vec3 desired = dist < 0.05
                ? Vec3.f_82478_
                : delta.m_82490_(Math.min(speed, dist * 0.25) / dist);
        Vec3 current = mob.m_20184_();
        // Each call closes only an accel fraction of the gap between current and desired velocity,
        // which gives the inertial drift.
        mob.m_20256_(current.m_82549_(desired.m_82546_(current).m_82490_(accel)));
        face(mob, mob.m_20184_(), 12f);
    }

    /** Turns the body toward horizontal velocity {@code dir}, at most {@code maxTurn} degrees per call. */
    public static void face(Mob mob, Vec3 dir, float maxTurn) {
        // Below 0.01 blocks/tick of horizontal movement the heading is meaningless, so yaw is left
        // alone to avoid jitter.
        if (dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_ < 1.0e-4) return;
        float target = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90f;
        float yaw = Mth.m_14148_(mob.m_146908_(), target, maxTurn);
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
    }

    /** Random roaming point near {@code mob}, kept inside the altitude band. */
    public static Vec3 wander(Mob mob, double radius, double verticalSpread) {
        double x = mob.m_20185_() + (mob.m_217043_().m_188500_() * 2 - 1) * radius;
        double y = mob.m_20186_() + (mob.m_217043_().m_188500_() * 2 - 1) * verticalSpread;
        double z = mob.m_20189_() + (mob.m_217043_().m_188500_() * 2 - 1) * radius;
        // Whatever the spread, Y stays between 20 (MIN_Y + 8) and 220.
        return new Vec3(x, Mth.m_14008_(y, MIN_Y + 8, 220), z);
    }
}
