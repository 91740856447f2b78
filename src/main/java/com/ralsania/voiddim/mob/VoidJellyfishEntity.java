package com.ralsania.voiddim.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Void Jellyfish — a slow pulsing bell drifting through the void.
 * Purely ambient: it never attacks or reacts beyond flying.
 *
 * <p>Movement uses {@link VoidFlight}, roaming between nearby random points
 * inside the altitude band.
 */
public class VoidJellyfishEntity extends AmbientCreature {

    @Nullable
    private Vec3 goal;
    private int retarget;

    public VoidJellyfishEntity(EntityType<? extends VoidJellyfishEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0);
    }

    /** Slow bell pulse, ~1 beat every 2s; zero during the lower half of the wave. */
    public static float pulse(float ageInTicks) {
        // Negative halves of the wave clamp to 0, so the result stays in [0, 1].
        return Math.max(0.0f, Mth.m_14031_(ageInTicks * 0.15f));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The null test comes first so later tests never touch a missing goal. Short-circuiting
        // means the countdown only ticks while a goal exists.
        if (goal == null || --retarget <= 0 || goal.m_82557_(this.m_20182_()) < 1.5) {
            // Pick a new nearby anchor when the old one is reached or has expired.
            goal = VoidFlight.wander(this, 8.0, 3.0);
            // The random offset keeps jellyfish from retargeting in unison.
            retarget = 100 + this.f_19796_.m_188503_(120);
        }
        // Speed follows the bell pulse, so it propels in beats.
        double speed = 0.03 + 0.07 * pulse(this.f_19797_);
        // The low accel of 0.12 makes velocity lag the pulse, which softens each beat.
        VoidFlight.steer(this, goal, speed, 0.12);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On about one call in six, this emits a particle that sinks slowly, with a Y motion of
        // -0.02.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(6) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                    this.m_20208_(0.5), this.m_20186_() + 0.3, this.m_20262_(0.5),
                    0, -0.02, 0);
        }
    }

    // ---- Behaviour -----------------------------------------------------

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Reports false for every fall, whatever the distance or multiplier.
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Never pushes other entities.
    }

    @Override
    protected void m_6138_() {
        // Never pushes nearby entities.
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Keep it quiet and sparse — only an occasional ambient sound.
        return this.f_19796_.m_188503_(3) == 0 ? SoundEvents.f_144243_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12470_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    @Override
    protected float m_6121_() {
        return 0.5f;
    }
}
