/*
 * Implements a straight-flying projectile. shoot sets the owner and damage, places the projectile,
 * gives it a velocity of length SPEED along dir, and aligns its rotation with that velocity before
 * adding it to the level. On each tick where f_46443_ is false, it searches for a hit through the
 * filtering override. It damages a living entity it touches, or vanishes on a block or once LIFE
 * is exceeded, with a particle burst either way. Otherwise it only leaves a trail every second
 * tick. Any tick that did not discard it ends by moving it by its velocity, and damage is kept in
 * the save tag.
 */
package com.ralsania.voiddim.eclipse;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
 * {@link WyvernKingEntity}'nin yerçekimsiz sürü mermisi: bir canlıya değince hasar verip yok olur,
 * bir bloğa çarpınca ya da ömrü dolunca dağılır. Kralı ve diğer sürü mermilerini vurmaz.
 */
public class WyvernSwarmEntity extends Projectile {
    public static final double SPEED = 1.0;
    private static final int LIFE = 70;

    /**
     * Instances not created through shoot keep this value of 7.
     */
    private float damage = 7.0f;

    public WyvernSwarmEntity(EntityType<? extends WyvernSwarmEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    /** Kralın adına, verilen yöne bir sürü mermisi fırlatır. */
    public static void shoot(WyvernKingEntity king, ServerLevel level, Vec3 from, Vec3 dir, float damage) {
        WyvernSwarmEntity s = new WyvernSwarmEntity(ModWyvernKing.SWARM.get(), level);
        s.m_5602_(king);
        s.damage = damage;
        // Placed 0.30 below from, with zero yaw and pitch until the rotation is set from the
        // velocity below.
        s.m_7678_(from.f_82479_, from.f_82480_ - 0.30, from.f_82481_, 0, 0);
        // Normalising first makes the speed independent of dir's length, so dir (3,0,4) becomes
        // (0.6,0,0.8).
        Vec3 v = dir.m_82541_().m_82490_(SPEED);
        s.m_20256_(v);
        // Yaw is atan2(x, z) in degrees, which is about 36.9 for (0.6,0,0.8).
        s.m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
        // Pitch is atan2 of the vertical part against the value from m_165924_, so a level shot
        // with y = 0 gives 0.
        s.m_146926_((float) (Math.atan2(v.f_82480_, v.m_165924_()) * 180.0 / Math.PI));
        level.m_7967_(s);
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Read once, then used both for the trail offset and for the move at the end of the tick.
        Vec3 v = m_20184_();

        if (!m_9236_().f_46443_) {
            // Candidates pass through the m_5603_ override, so the king and other swarm
            // projectiles are never returned as hits.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() == HitResult.Type.ENTITY
                    && ((EntityHitResult) hit).m_82443_() instanceof LivingEntity e) {
                e.f_19802_ = 0; // art arda isabetlerin hepsi hasar versin
                // The owner is credited as the attacker only when it is a LivingEntity; otherwise
                // null is passed.
                e.m_6469_(m_269291_().m_269299_(this,
                        m_19749_() instanceof LivingEntity o ? o : null), damage);
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123789_,
                        m_20185_(), m_20186_(), m_20189_(), 14, 0.30, 0.30, 0.30, 0.2);
                m_146870_();
                // Returning here skips the manual move, so a discarded projectile is not moved
                // again.
                return;
            }
            // f_19797_ must go above LIFE, so the projectile dissipates on the first tick past 70.
            if (hit.m_6662_() == HitResult.Type.BLOCK || this.f_19797_ > LIFE) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123789_,
                        m_20185_(), m_20186_(), m_20189_(), 8, 0.20, 0.20, 0.20, 0.1);
                m_146870_();
                return;
            }
        } else if (this.f_19797_ % 2 == 0) {
            // The trail appears half a velocity step behind and 0.2 above, on even values of
            // f_19797_.
            m_9236_().m_7106_(ParticleTypes.f_123789_,
                    m_20185_() - v.f_82479_ * 0.5, m_20186_() + 0.2 - v.f_82480_ * 0.5,
                    m_20189_() - v.f_82481_ * 0.5, 0, 0, 0);
        }
        // Movement is applied by hand, after this tick's hit check.
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        return !(e instanceof WyvernKingEntity) && !(e instanceof WyvernSwarmEntity) && super.m_5603_(e);
    }

    @Override
    public boolean m_6783_(double d) {
        // True for d below 25600, that is 160 squared.
        return d < 160 * 160;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads back the value written under Damage in the save method below.
        this.damage = tag.m_128457_("Damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
    }
}
