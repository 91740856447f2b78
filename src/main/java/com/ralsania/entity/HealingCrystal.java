/*
 * Keeps the End Crystal body but swaps in its own damage rule: a hit whose source entity is not a
 * player is refused with false, while a player hit on the server plays a block-particle burst and
 * two sounds and then removes the crystal. The base class's damage handling is never called, so
 * whatever it does on being hurt does not run here.
 */
package com.ralsania.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * An End Crystal for the arena boss fight that only players can break: damage caused by a player
 * shatters it in an emerald burst, any other damage is ignored.
 */
public class HealingCrystal extends EndCrystal {

    public HealingCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
        this.m_31056_(true);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source) || !(source.m_7639_() instanceof Player)) {
            return false;    // only players can break it
        }
        // The removed check stops a second player hit in the same tick from replaying the burst,
        // and the server-level check keeps particles, sounds and removal on the server only.
        if (!this.m_213877_() && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 50, 0.5D, 0.5D, 0.5D, 0.2D);
            sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 20, 0.3D, 0.3D, 0.3D, 0.15D);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144050_,
                    SoundSource.HOSTILE, 2.0f, 0.8f);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11983_,
                    SoundSource.HOSTILE, 1.5f, 0.6f);
            this.m_146870_();
        }
        // True is returned for every accepted player hit, even on the client or after removal, so
        // the caller counts it as a landed hit although nothing further happens.
        return true;
    }
}
