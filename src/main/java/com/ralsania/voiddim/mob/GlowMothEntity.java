/*
 * Behaves like the gray moth it extends and adds client-side particles on about one tick in four,
 * picking one of two types at random, scattered within 0.25 blocks horizontally and drifting
 * slowly downward.
 */
package com.ralsania.voiddim.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Glow Moth – a luminous relative of the Gray Moth that trails glowing particles.
 */
public class GlowMothEntity extends GrayMothEntity {
    public GlowMothEntity(EntityType<? extends GlowMothEntity> type, Level level) { super(type, level); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The side check keeps particles client only; nextInt(4) gives the one-in-four chance.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(4) == 0) {
            this.m_9236_().m_7106_(this.f_19796_.m_188499_()
                            ? ParticleTypes.f_175828_ : ParticleTypes.f_175827_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5, this.m_20186_() + 0.2,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5, 0, -0.01, 0);
        }
    }
}
