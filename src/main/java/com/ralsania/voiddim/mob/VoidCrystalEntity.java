/*
 * Stationary decorative entity with no physics, no synced or saved data, and no way to take damage
 * or be picked. On the client, on about half of all ticks, it spawns a rising particle within 0.8
 * of its width horizontally and up to 3 blocks above its base. It stays rendered out to 160
 * blocks.
 */
package com.ralsania.voiddim.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A Void Crystal that gives off rising particles and cannot be damaged.
 */
public class VoidCrystalEntity extends Entity {
    public VoidCrystalEntity(EntityType<? extends VoidCrystalEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // nextInt(2) gives about half of all ticks.
            if (this.f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123810_,
                        m_20208_(0.8), m_20186_() + this.f_19796_.m_188500_() * 3, m_20262_(0.8),
                        0, 0.02, 0);
            }
        }
    }

    @Override public boolean m_6469_(DamageSource src, float amount) { return false; }
    @Override public boolean m_6087_() { return false; }
    /**
     * The argument is a squared distance, so rendering stops beyond 160 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 160 * 160; }
}
