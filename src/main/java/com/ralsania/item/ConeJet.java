package com.ralsania.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared cone-shaped area effect.
 *
 * The cone starts in front of the user and widens along the look vector. Callers
 * bring their own particle; the cone is the same shape every time.
 */
public final class ConeJet {

    private ConeJet() {
    }

    /**
     * Half width of the cone at a given distance from the start. Grows as it goes,
     * capped at 1.5.
     */
    public static double halfWidth(double distance) {
        // Example: 0.25 at the start and 0.67 at distance 2. The 1.5 cap is reached near distance
        // 5.95.
        return Math.min(1.5, 0.25 + distance * 0.21);
    }

    private static Vec3 right(Vec3 look) {
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        // A look nearly straight up or down makes the cross product close to zero; a fixed x axis
        // stands in for it rather than normalizing a near-zero vector.
        return right.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : right.m_82541_();
    }

    /**
     * Puffs the cone's particles into the world. Forward speed is the particle's own
     * motion, off the look vector.
     */
    public static void particles(ServerLevel level, LivingEntity user, Vec3 look, double range,
                                 ParticleOptions particle, int count, double speed) {
        Vec3 right = right(look);
        // Perpendicular to both right and look, so the two offsets span the cone's cross-section.
        Vec3 up = right.m_82537_(look).m_82541_();
        // Particles start 0.8 ahead of the eyes and 0.25 below them.
        Vec3 origin = user.m_146892_().m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.25, 0);
        for (int i = 0; i < count; i++) {
            // Distances run from 0.3 to 0.3 + range beyond the origin.
            double dist = 0.3 + level.f_46441_.m_188500_() * range;
            double half = halfWidth(dist);
            Vec3 p = origin
                    .m_82549_(look.m_82490_(dist))
                    .m_82549_(right.m_82490_((level.f_46441_.m_188500_() * 2 - 1) * half))
                    .m_82549_(up.m_82490_((level.f_46441_.m_188500_() * 2 - 1) * half));
            // A count of 0 makes the three look components a direction, scaled by speed, instead
            // of a spread.
            level.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 0,
                    look.f_82479_, look.f_82480_, look.f_82481_, speed);
        }
    }

    /**
     * Living things inside the cone, for damage. The user, its allies and spectators
     * are left out.
     */
    public static List<LivingEntity> targets(ServerLevel level, LivingEntity user, Vec3 look, double range) {
        Vec3 eye = user.m_146892_();
        Vec3 right = right(look);
        Vec3 up = right.m_82537_(look).m_82541_();
        List<LivingEntity> hit = new ArrayList<>();
        // The search box spans eye to tip, grown by 2 on every side, so bodies at the wide end
        // reach the exact cone test.
        AABB box = new AABB(eye, eye.m_82549_(look.m_82490_(range))).m_82400_(2.0);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e != user && e.m_6084_() && !user.m_7307_(e) && !e.m_5833_())) {
            // Measured from the eye, not the particle origin, to the centre of the target's
            // bounding box.
            Vec3 to = target.m_20191_().m_82399_().m_82546_(eye);
            double along = to.m_82526_(look);
            // Anything behind the eye or past range + 0.5 is left out.
            if (along < 0 || along > range + 0.5) continue;
            double half = halfWidth(along);
            // The cone is widened by half the target's m_20205_ and m_20206_, so a body
            // overlapping the edge is hit even when its centre is outside.
            if (Math.abs(to.m_82526_(right)) <= half + target.m_20205_() * 0.5
                    && Math.abs(to.m_82526_(up)) <= half + target.m_20206_() * 0.5) {
                hit.add(target);
            }
        }
        return hit;
    }
}
