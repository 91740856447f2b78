/*
 * Fires an instant beam for any shooter passed in and keeps no state between calls. BossFx gives
 * the point where the beam stops. The nearest living entity whose padded box the segment crosses
 * takes the damage and a short effect. Then the beam and a burst at its end are drawn and a sound
 * plays.
 */
package com.ralsania.voiddim;

import com.ralsania.boss.BossFx;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared beam attack: raycast, damage, slowness and particle/sound effects.
 */
public final class VoidLaser {
    private VoidLaser() {}

    public static final DustParticleOptions BEAM =
            new DustParticleOptions(new Vector3f(0.75F, 0.25F, 1.0F), 2.2F);
    /** Smaller dust in the beam's colour. */
    public static final DustParticleOptions AIM =
            new DustParticleOptions(new Vector3f(0.75F, 0.25F, 1.0F), 0.7F);

    /**
     * Trace the beam, hurt the nearest valid living entity along it and slow it
     * briefly, then draw the beam and play its sound. Returns whoever was struck,
     * or null for a miss.
     */
    @Nullable
    public static LivingEntity fire(ServerLevel level, Entity shooter, Vec3 from, Vec3 dir,
                                    double range, float damage, DamageSource src) {
        Vec3 end = BossFx.beamEnd(level, from, dir, range, shooter);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // Candidates come from the box spanned by from and end, grown by 1.0. The filter drops the
        // shooter, entities failing the two status checks and, when the shooter is living, any
        // entity for which m_7307_ against it is true.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, end).m_82400_(1.0),
                ct -> ct != shooter && ct.m_6084_() && !ct.m_5833_()
                        && !(shooter instanceof LivingEntity se && ct.m_7307_(se)))) {
            // Each hitbox is padded by 0.3 before the segment is clipped. best keeps the squared
            // distance to the closest entry point, so of several entities on the beam the nearest
            // one wins.
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, end);
            if (clip.isPresent() && clip.get().m_82557_(from) < best) {
                best = clip.get().m_82557_(from);
                hit = e;
            }
        }
        if (hit != null) {
            // end is pulled back to the entry point so the drawn beam stops at the target. If best
            // is 9.0, the new end lies 3.0 along the direction from the origin.
            end = from.m_82549_(dir.m_82541_().m_82490_(Math.sqrt(best)));
            // The effect lasts 40 ticks at amplifier 1, its second level, and is applied whatever
            // the damage call returns.
            hit.m_6469_(src, damage);
            hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        }
        // Drawing and sound run on a miss too, so the beam shows whether or not anything was
        // struck.
        BossFx.line(level, BEAM, from, end, 0.4, 0.0);
        level.m_8767_(BEAM, end.f_82479_, end.f_82480_, end.f_82481_, 10, 0.2, 0.2, 0.2, 0.0);
        level.m_8767_(ParticleTypes.f_123789_, end.f_82479_, end.f_82480_, end.f_82481_,
                12, 0.2, 0.2, 0.2, 0.05);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_11738_, SoundSource.HOSTILE, 1.0F, 1.8F);
        return hit;
    }
}
