package com.ralsania.voiddim.solar;

import com.ralsania.network.ModNetwork;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sun Blast — a solar projectile that detonates on impact, damaging, burning
 * and knocking back living entities within a radius scaled by its strength.
 */
public class SunBlastEntity extends AbstractHurtingProjectile {

    private float strength = 1.0F; // charge factor scaling blast radius and damage

    public SunBlastEntity(EntityType<? extends SunBlastEntity> type, Level level) {
        super(type, level);
    }

    public SunBlastEntity(Level level, LivingEntity owner, Vec3 dir, float strength) {
        super(ModSolarGear.SUN_BLAST.get(), owner, dir.f_82479_, dir.f_82480_, dir.f_82481_, level);
        this.strength = strength;
        // Triples the per-tick acceleration the parent constructor derived from dir.
        this.f_36813_ *= 3; this.f_36814_ *= 3; this.f_36815_ *= 3; // stronger push vector
        // The start speed is 1.2 blocks per tick whatever the length of dir.
        this.m_20256_(dir.m_82541_().m_82490_(1.2));
    }

    /** Does not burn. */
    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Nullable
    @Override
    protected ParticleOptions m_5967_() { return ParticleTypes.f_123810_; }

    /** Spawns trail particles on the client; on the server despawns the
     * blast after LIFETIME ticks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Trail points are scattered ±0.45 around a random spot up to one tick's travel behind,
        // raised 0.7 to match the blast center.
        if (m_9236_().f_46443_) {
            // trail particles behind the blast, along its flight
            var v = m_20184_();
            for (int i = 0; i < 3; i++) {
                double t = f_19796_.m_188500_();
                m_9236_().m_7106_(ParticleTypes.f_175828_,
                        m_20185_() - v.f_82479_ * t + (f_19796_.m_188500_() - 0.5) * 0.9,
                        m_20186_() + 0.7 - v.f_82480_ * t + (f_19796_.m_188500_() - 0.5) * 0.9,
                        m_20189_() - v.f_82481_ * t + (f_19796_.m_188500_() - 0.5) * 0.9,
                        0, 0, 0);
            }
        } else if (f_19797_ > LIFETIME) {
            m_146870_(); // safety despawn
        }
    }

    /**
     * 120 ticks is six seconds at 20 ticks per second; it is checked only on the server.
     */
    private static final int LIFETIME = 20 * 6; // ticks before the safety despawn

    private static final float POWER = 9.5f;
    private static final double MAX_DAMAGE = 200.0;

    /**
     * Explodes at whatever it touches: nearby living entities take damage
     * scaled by distance and strength, are set burning and are knocked away.
     */
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Damage and effects run only on the server.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double cx = m_20185_(), cy = m_20186_() + 0.7, cz = m_20189_();
        // At strength 1 the radius is 19 blocks.
        double radius = 19.0 * strength;
        Entity who = m_19749_();
        // The box is widened by the radius, then trimmed to a sphere. The owner, dead entities and
        // the owner's allies are left out; with no owner, only the ally test is dropped.
        for (LivingEntity le : sl.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != who && e.m_6084_() && (who == null || !who.m_7307_(e))
                        && e.m_20275_(cx, cy, cz) < radius * radius)) {
            // f falls from 1 at the center to 0 at the edge. Damage is (20 + 200f) × strength; at
            // strength 1, an entity 9.5 blocks out gets f = 0.5 and takes 120.
            double f = 1.0 - Math.sqrt(le.m_20275_(cx, cy, cz)) / radius;
            le.m_6469_(m_269291_().m_269036_(this, who), (float) (20.0 + MAX_DAMAGE * f) * strength);
            SolarGear.burn(le);
            // full mob fling
            Vec3 away = le.m_20182_().m_82492_(cx, cy - 1.0, cz);
            // Skips entities sitting on that point, which have no direction to be pushed.
            if (away.m_82556_() > 1.0e-4) {
                // Full knockback resistance cancels the fling. At f = 0.5 with no resistance, away
                // has length 0.8 and 0.15 is added to the lift.
                double resist = 1.0 - le.m_21133_(Attributes.f_22278_);
                away = away.m_82541_().m_82490_(1.6 * f * resist);
                le.m_5997_(away.f_82479_, away.f_82480_ * 0.5 + 0.3 * f * resist, away.f_82481_);
                // Marks the motion for sending to the client.
                le.f_19864_ = true;
            }
        }

        // detonation effects: particles, shockwave rings, sky column, screen
        // shake and sounds, sized by the blast radius
        sl.m_8767_(ParticleTypes.f_123812_, cx, cy, cz, 2, 1.0, 0.5, 1.0, 0);
        ModNetwork.fx(sl,
                new ModNetwork.Fx(12, cx, cy - 0.7, cz,
                        (float) radius * 0.8f, 4.0f, 0f, 0f, 26, 0xFFD440));
        ModNetwork.fx(sl,
                new ModNetwork.Fx(12, cx, cy - 0.7, cz,
                        (float) radius * 0.55f, 6.0f, 0f, 0f, 18, 0xFFFFFF));
        ModNetwork.fx(sl,
                new ModNetwork.Fx(8, cx, cy + 24, cz,
                        0f, -26f, 0f, 2.2f, 14, 0xFFF2B0));
        ModNetwork.shake(sl, new Vec3(cx, cy, cz),
                40.0, 1.6f, 14);
        sl.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 3, 1.0, 1.0, 1.0, 0);
        sl.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 80, 2.0, 1.5, 2.0, 0.35);
        sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0f, 0.7f);
        sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11738_, SoundSource.PLAYERS, 3.0f, 0.5f);
        // The blast is removed after one detonation.
        m_146870_();
    }
}
