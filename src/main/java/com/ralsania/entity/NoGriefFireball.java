/*
 * A large-fireball variant that, on impact, spawns particles, deals fixed damage and m_20254_(5)
 * to an entity it hits, then requests an explosion with Level.ExplosionInteraction.NONE before
 * removing itself. The red flag changes the default particle and the FireBlockItem wisps and
 * embers, while power is fixed at construction and passed to the explosion.
 */
package com.ralsania.entity;

import com.ralsania.item.FireBlockItem;
import com.ralsania.registry.ModParticles;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class NoGriefFireball extends LargeFireball {

    /**
     * Copied from the constructor argument and used as the explosion strength in m_6532_.
     */
    private final int power;

    /** When set, the fireball uses red flame particles. */
    private boolean red;

    public void setRed(boolean red) { this.red = red; }

    @Override
    protected ParticleOptions m_5967_() {
        return red ? ModParticles.RED_FLAME.get() : super.m_5967_();
    }

    public NoGriefFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
        // This constructor takes no power argument, so power defaults to 1.
        this.power = 1;
    }

    public NoGriefFireball(Level level, LivingEntity owner, Vec3 direction, int explosionPower) {
        super(level, owner, direction.f_82479_, direction.f_82480_, direction.f_82481_, explosionPower);
        this.power = explosionPower;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Skips the particle trail unless the level is a ServerLevel and m_6084_() is true.
        if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) return;
        Vec3 v = m_20184_();
        // Sets the wisps half a step back along m_20184_. For a velocity of (1, 0, 0), they appear
        // 0.5 back on the first axis, with the middle coordinate raised by 0.5.
        level.m_8767_(FireBlockItem.wisp(red), m_20185_() - v.f_82479_ * 0.5,
                m_20186_() + 0.5 - v.f_82480_ * 0.5, m_20189_() - v.f_82481_ * 0.5,
                2, 0.25, 0.25, 0.25, 0.01);
        level.m_8767_(FireBlockItem.ember(red), m_20185_(), m_20186_() + 0.5, m_20189_(),
                1, 0.2, 0.2, 0.2, 0.03);
    }

    /**
     * Never calls super.m_6532_, so the parent's impact handling is replaced entirely, not
     * extended.
     */
    @Override
    protected void m_6532_(HitResult result) {
        // Does nothing when f_46443_ is true, so damage, explosion and removal run only when it is
        // false.
        if (m_9236_().f_46443_) return;
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(FireBlockItem.wisp(red), m_20185_(), m_20186_(), m_20189_(),
                    14, 0.8, 0.6, 0.8, 0.05);
            level.m_8767_(FireBlockItem.ember(red), m_20185_(), m_20186_(), m_20189_(),
                    20, 0.3, 0.3, 0.3, 0.25);
        }
        if (result instanceof EntityHitResult eResult) {
            var target = eResult.m_82443_();
            // The damage source is built from this fireball and m_19749_().
            DamageSource source = m_269291_().m_269453_(this, m_19749_());
            target.m_6469_(source, 6.0F);
            target.m_20254_(5);
        }
        // Explosion that does not break blocks
        m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(),
                this.power, false, Level.ExplosionInteraction.NONE);
        // Removes the fireball once the explosion has been requested, so each impact is handled
        // only once.
        m_146870_();
    }
}
