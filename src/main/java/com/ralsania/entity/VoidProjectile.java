/*
 * Gravity-free bolt thrown by players or mobs. The player constructor leaves block corruption on
 * with 5 damage, while mobShot turns corruption off and sets its own damage. The solar flag is
 * stored as a data component on the carried item stack, and solar() reads it there to pick
 * particles. Each tick the client draws a trail and circling particles, and the server removes
 * bolts older than 60 ticks. On a hit, the base handler passes control to the entity or block
 * handler first, then the shared impact effects play and the server removes the bolt.
 */
package com.ralsania.entity;

import com.ralsania.block.VoidCorruption;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A void bolt: corrupts blocks it hits, damages living entities. */
public class VoidProjectile extends ThrowableItemProjectile {
    private static final float DAMAGE = 5f;
    private static final int MAX_LIFETIME_TICKS = 60;

    public VoidProjectile(EntityType<? extends VoidProjectile> type, Level level) {
        super(type, level);
    }

    public VoidProjectile(Level level, LivingEntity shooter) {
        super(ModEntities.VOID_PROJECTILE.get(), shooter, level);
    }

    /**
     * These initialisers run for every constructor, and mobShot overwrites them right after
     * construction.
     */
    private boolean corrupt = true;
    private float damage = DAMAGE;

    /** Shot fired by a mob: corrupts nothing, deals the given damage. */
    public static VoidProjectile mobShot(Level level, LivingEntity shooter, float damage) {
        var shot = new VoidProjectile(level, shooter);
        shot.corrupt = false;
        shot.damage = damage;
        return shot;
    }

    /** Marks this bolt as solar, which changes its particles. */
    public void markSolar() {
        var s = new ItemStack(ModItems.VOID_ESSENCE.get());
        // The flag goes on a fresh stack that replaces whatever item the bolt carried.
        ModDataComponents.VOID_SOLAR.set(s, Boolean.TRUE);
        m_37446_(s);
    }

    public boolean solar() {
        // A missing component reads as not solar, since only an explicit TRUE matches.
        return Boolean.TRUE.equals(ModDataComponents.VOID_SOLAR.get(m_7846_()));
    }

    @Override
    protected Item m_7881_() {
        return ModItems.VOID_ESSENCE.get();
    }

    // No gravity: flies in a straight line.
    @Override
    protected float m_7139_() {
        return 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_9236_().f_46443_) {
            // Trail along the current motion
            Vec3 motion = m_20184_();
            for (int i = 0; i < 3; i++) {
                // t of 0, 1/3 and 2/3 places three puffs back along the last tick's motion.
                double t = i / 3.0;
                m_9236_().m_7106_(ParticleTypes.f_123765_,
                        m_20185_() - motion.f_82479_ * t, m_20186_() + 0.15 - motion.f_82480_ * t, m_20189_() - motion.f_82481_ * t, 0, 0, 0);
            }
            // Turns 0.9 radians per tick. The two particles sit π apart on a circle of radius 0.35
            // in the x-y plane.
            double a = f_19797_ * 0.9;
            for (int k = 0; k < 2; k++) {
                double f = a + k * Math.PI;
                m_9236_().m_7106_(solar() ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_,
                        m_20185_() + Math.cos(f) * 0.35, m_20186_() + 0.15 + Math.sin(f) * 0.35, m_20189_(), 0, 0, 0);
            }
            m_9236_().m_7106_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 0.15, m_20189_(), 0, 0, 0);
        } else if (f_19797_ > MAX_LIFETIME_TICKS) {
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity shooter = m_19749_();
        // The shooter and non-living entities take no damage. The damage source credits both this
        // bolt and its shooter.
        if (result.m_82443_() instanceof LivingEntity target && target != shooter) {
            target.m_6469_(m_269291_().m_269104_(this, shooter), damage);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // Mob shots and client calls skip this. Corruption spans 1.5 blocks around the struck
        // block.
        if (corrupt && m_9236_() instanceof ServerLevel level) {
            VoidCorruption.corruptSphere(level, result.m_82425_(), 1.5);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_() instanceof ServerLevel level) {
            // Ring of particles around the impact, shockwave, smoke and sounds
            for (int i = 0; i < 24; i++) {
                // 24 points 15 degrees apart on a circle of radius 1.6. With a count of 0, the
                // negated offset becomes each particle's direction, so the ring moves inward at
                // speed 0.35.
                double a = i * Math.PI * 2 / 24;
                double ox = Math.cos(a) * 1.6, oz = Math.sin(a) * 1.6;
                level.m_8767_(ParticleTypes.f_123789_,
                        m_20185_() + ox, m_20186_() + 0.2, m_20189_() + oz, 0, -ox, 0, -oz, 0.35);
            }
            VoidBlockItem.shockwave(level, m_20182_().m_82520_(0, 0.2, 0), 1.5, solar());
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_(), m_20189_(), 15, 0.2, 0.2, 0.2, 0.15);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12410_, SoundSource.PLAYERS, 1f, 0.5f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.4f);
            // The bolt is removed only on the server.
            m_146870_();
        }
    }
}
