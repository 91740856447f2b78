/*
 * A projectile whose shoot() factory sets its owner, start point, normalised velocity and damage,
 * then returns it for the caller to add to the level. Each tick on the server side, the orb is
 * discarded once it passes LIFE or checks for a hit, which m_5603_ filters to skip the Empress and
 * other orbs. A hit goes to m_6532_, which damages a living target, emits particles and removes
 * the orb. Otherwise the tick moves the orb by adding its velocity to its position.
 */
package com.ralsania.voiddim.solar;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A straight-flying solar orb without gravity. It damages the first living
 * entity it hits and expires after LIFE ticks; it never hits the Solar Empress
 * or other orbs.
 */
public class SolarOrbEntity extends Projectile {

    private static final int LIFE = 90;
    private float damage = 7;

    public SolarOrbEntity(EntityType<? extends SolarOrbEntity> type, Level level) {
        super(type, level);
        // Gravity is turned off at construction, so the orb keeps a straight line.
        m_20242_(true);
    }

    public static SolarOrbEntity shoot(Level level, LivingEntity owner, Vec3 from, Vec3 dir, double speed, float damage) {
        SolarOrbEntity orb = new SolarOrbEntity(ModSolar.SOLAR_ORB.get(), level);
        orb.m_5602_(owner);
        orb.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Because the direction is normalised, speed alone sets blocks per tick: dir (3,0,4) at
        // speed 0.5 becomes (0.3,0,0.4).
        orb.m_20256_(dir.m_82541_().m_82490_(speed));
        orb.damage = damage;
        return orb;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // Once f_19797_ passes LIFE=90 the orb is removed before any hit check.
            if (f_19797_ > LIFE) { m_146870_(); return; }
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            // A hit returns early, so the orb does not move on the tick it hits.
            if (hit.m_6662_() != HitResult.Type.MISS) { m_6532_(hit); return; }
        }
        Vec3 v = m_20184_();
        // This step runs on both sides and adds the raw velocity with no drag.
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        return super.m_5603_(e) && !(e instanceof SolarEmpressEntity)
                && !(e instanceof SolarOrbEntity);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult eh && eh.m_82443_() instanceof LivingEntity living) {
            Entity owner = m_19749_();
            // Damage is credited to the owner, or to the orb itself when there is no owner.
            living.m_6469_(m_269291_().m_269104_(this, owner == null ? this : owner), damage);
        }
        if (m_9236_() instanceof ServerLevel s)
            s.m_8767_(ParticleTypes.f_123810_,
                    m_20185_(), m_20186_(), m_20189_(), 8, 0.2, 0.2, 0.2, 0.08);
        m_146870_();
    }

    @Override public boolean m_6060_() { return false; }
}
