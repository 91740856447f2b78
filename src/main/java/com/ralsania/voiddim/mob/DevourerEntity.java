/*
 * Flying hostile mob whose server AI runs in m_8024_. With a live target within 40 blocks it
 * hovers beside and above the target, faces it and runs a shot countdown. During the last 20 ticks
 * it shows aim lines and locks an aim point, then fires a laser. Without such a target it wanders
 * to random points. Firing broadcasts an entity event; the client's handler sets mouthTicks, which
 * the client tick counts down.
 */
package com.ralsania.voiddim.mob;

import com.ralsania.boss.BossFx;
import com.ralsania.voiddim.VoidLaser;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Devourer – a flying mouth. Hovers near its prey and periodically fires a laser, opening its
 * mouth as it does.
 */
public class DevourerEntity extends Monster {
    /**
     * Entity event id that tells clients a shot was fired; other ids go to the superclass, so it
     * must not clash with ones it uses.
     */
    private static final byte MOUTH_EVENT = 61;

    @Nullable private Vec3 goal;
    private int retarget;
    /**
     * Ticks until the next shot; it only counts down while engaged, so the first shot comes 60
     * engaged ticks after spawning.
     */
    private int shootTimer = 60;
    /**
     * Length of the aiming window at the end of the countdown.
     */
    private static final int AIM_TICKS = 20;
    /**
     * Locked point the laser fires at; null means the target's current eye position.
     */
    @Nullable private Vec3 aim;

    /**
     * Client-side counter, above zero while the mouth is shown open.
     */
    public int mouthTicks;

    public DevourerEntity(EntityType<? extends DevourerEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22281_, 6.0D);
    }

    @Override
    protected void m_8099_() {
        // Retaliating against an attacker outranks hunting the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        LivingEntity target = this.m_5448_();

        // 1600 is 40 squared, so the target must be within 40 blocks.
        if (target != null && target.m_6084_() && this.m_20280_(target) < 1600) {
            // Hover ~8 blocks off to the side of the target and a few blocks above it.
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
            // Horizontal direction from target to devourer; if the devourer is almost exactly
            // above (length squared below 1e-4), +X is used so a zero vector is never normalised.
            away = away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            // E.g. target at the origin, devourer at (10, y, 0): hover point is (8, 3 + sin, 0),
            // bobbing between 2 and 4 blocks above.
            Vec3 hover = target.m_20182_().m_82549_(away.m_82490_(8.0)).m_82520_(0, 3.0 + Math.sin(f_19797_ * 0.05), 0);
            VoidFlight.steer(this, hover, 0.22, 0.10);

            Vec3 look = target.m_146892_().m_82546_(this.m_146892_());
            VoidFlight.face(this, look, 20f);
            // Pitch from the vertical angle to the target's eyes, negated so looking up is
            // negative.
            this.m_146926_((float) -Math.toDegrees(Math.atan2(look.f_82480_,
                    Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_))));

            shootTimer--;
            // Aim effects run only in ticks 20 down to 1 and only while the target is visible.
            if (shootTimer <= AIM_TICKS && shootTimer > 0 && this.m_142582_(target)) {
                // Aim line drawn on every third tick.
                if (shootTimer % 3 == 0) {
                    BossFx.line((ServerLevel) this.m_9236_(), VoidLaser.AIM,
                            this.m_146892_(), target.m_146892_(), 0.4, 0);
                }
                // The aim locks once, exactly at 20 remaining, 0.3 below the eyes; if sight is
                // blocked on that tick, nothing locks and the laser uses the live eye position.
                if (shootTimer == AIM_TICKS) {
                    aim = target.m_146892_().m_82520_(0, -0.3, 0);
                    this.m_5496_(SoundEvents.f_11736_, 1f, 1.8f);
                }
            }
            if (shootTimer <= 0) {
                // Reset to 90..129 ticks even when sight is blocked, so a blocked shot is skipped
                // rather than delayed.
                shootTimer = 90 + this.f_19796_.m_188503_(40);
                if (this.m_142582_(target)) laser(target);
                aim = null;
            }
        } else {
            // Patrol.
            aim = null;
            // A new wander point is chosen when there is none, when the 80..159 tick timer runs
            // out, or within about 1.4 blocks of it; short-circuiting means the timer only ticks
            // while a goal exists.
            if (goal == null || --retarget <= 0 || goal.m_82557_(this.m_20182_()) < 2) {
                goal = VoidFlight.wander(this, 10, 3);
                retarget = 80 + this.f_19796_.m_188503_(80);
            }
            VoidFlight.steer(this, goal, 0.09, 0.08);
        }
    }

    private void laser(LivingEntity target) {
        Vec3 eye = this.m_146892_();
        // A locked aim point takes priority over the target's current eyes.
        Vec3 to = aim != null ? aim : target.m_146892_();
        // Direction is the normalised vector from the eye to the aim point.
        VoidLaser.fire((ServerLevel) this.m_9236_(), this, eye, to.m_82546_(eye).m_82541_(),
                32, 7f, this.m_269291_().m_269104_(this, this));
        aim = null;
        // This broadcast is what opens the mouth on clients.
        this.m_9236_().m_7605_(this, MOUTH_EVENT);
    }

    @Override
    public void m_7822_(byte id) {
        // Mouth stays open for 12 client ticks; other ids get default handling.
        if (id == MOUTH_EVENT) mouthTicks = 12; else super.m_7822_(id);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // Counted down on the client only, where the event arrives.
            if (mouthTicks > 0) mouthTicks--;
            // Smoke-like particle around the body on about 1 tick in 3.
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123789_,
                        this.m_20208_(0.7), this.m_20187_(), this.m_20262_(0.7), 0, 0, 0);
            }
        }
    }

    /**
     * Never takes fall damage.
     */
    @Override public boolean m_142535_(float f, float m, DamageSource s) { return false; }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11956_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12414_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12413_; }
    @Override public float m_6100_() { return 0.5f; }
}
