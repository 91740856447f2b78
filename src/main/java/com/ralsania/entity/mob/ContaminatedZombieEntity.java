/*
 * A zombie variant that turns noise reports into either a chase or a walk toward the noise. hear
 * stamps lastHeard and then either targets the source or stores the position in noise. The m_8024_
 * override reads that shared state on each run to drop a stale target or walk to the stored noise.
 * Both methods measure against f_19797_, so the forget window counts from the latest hear call;
 * isCave is a standalone position test, and m_8119_ adds particles only when the level's f_46443_
 * is true.
 */
package com.ralsania.entity.mob;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A contaminated zombie that reacts to noises: it chases players it hears
 * and walks towards other noises while it has no target.
 */
public class ContaminatedZombieEntity extends Zombie {

    public static final double HEARING_RANGE = 16.0;
    /**
     * Window, in the same units as f_19797_, measured from the latest hear call; past it a distant
     * target is dropped and a stored noise is forgotten.
     */
    private static final int FORGET_TICKS = 100;

    /**
     * Starts at -FORGET_TICKS, so once f_19797_ is 1 the gap is 1 - (-100) = 101 > 100 and nothing
     * counts as recently heard until hear is called.
     */
    private int lastHeard = -FORGET_TICKS;
    @Nullable
    private Vec3 noise;

    public ContaminatedZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 25.0)
                .m_22268_(Attributes.f_22281_, 3.75)
                .m_22268_(Attributes.f_22284_, 2.5);
    }

    /** Below y=50 and without a view of the sky. */
    public static boolean isCave(LevelAccessor level, BlockPos pos) {
        return pos.m_123342_() < 50 && !level.m_45527_(pos);
    }

    @Override
    protected void m_6878_() {
        this.f_21345_.m_25352_(2, new ZombieAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
    }

    /**
     * Reacts to a noise: targets the source if it is a player (not in creative
     * or spectator) or the current target, otherwise remembers where the noise was.
     */
    public void hear(Vec3 pos, @Nullable LivingEntity source) {
        // Stamped before either branch, so even a noise that changes nothing restarts the forget
        // window for the current target.
        this.lastHeard = this.f_19797_;
        // The source becomes the target only if it is another entity, not a
        // ContaminatedZombieEntity, not a player with m_7500_ or m_5833_ true, and is either a
        // player or already the target; non-players therefore renew a chase but never start one.
        if (source != null && source != this && !(source instanceof ContaminatedZombieEntity)
                && !(source instanceof Player p && (p.m_7500_() || p.m_5833_()))
                && (source instanceof Player || source == this.m_5448_())) {
            this.m_6710_(source);
        } else if (this.m_5448_() == null) {
            this.noise = pos;
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        LivingEntity target = this.m_5448_();
        // Drops the target only when all hold: more than FORGET_TICKS since the last noise,
        // m_20280_ above 4.0, and not the entity from m_21188_. E.g. f_19797_ 250 with lastHeard
        // 120 gives 130 > 100, so such a target is released.
        if (target != null && this.f_19797_ - this.lastHeard > FORGET_TICKS
                && this.m_20280_(target) > 4.0 && this.m_21188_() != target) {
            this.m_6710_(null); // lost the scent, gave up the chase
        }
        if (this.m_5448_() == null && this.noise != null) {
            this.m_21573_().m_26519_(this.noise.f_82479_, this.noise.f_82480_, this.noise.f_82481_, 1.0);
            // Clears the noise once m_82557_ to it falls under 4.0 or the forget window passes, so
            // the zombie stops heading there even if it never arrives.
            if (this.m_20182_().m_82557_(this.noise) < 4.0 || this.f_19797_ - this.lastHeard > FORGET_TICKS) {
                this.noise = null;
            }
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(12) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_235898_,
                    this.m_20208_(0.5), this.m_20187_(), this.m_20262_(0.5), 0, 0.02, 0);
        }
    }
}
