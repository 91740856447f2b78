/*
 * Gives a PathfinderMob heavy attributes, a melee goal and a retaliation target goal. m_7327_,
 * m_7822_ and attackAnim link attacks to an animation countdown: each attack sends entity event 4,
 * the handler sets attackAnim to 12, and m_8107_ counts it down. m_8107_ also restores health
 * every 40 ticks while there is no target and the block below is one of two kinds. m_6779_ keeps
 * golems from targeting one another.
 */
package com.ralsania.wildlife;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A large, sturdy melee mob that fights back when hurt and heals on moss or grass. */
public class MossGolemEntity extends PathfinderMob {

    /** Ticks left in the attack animation; set when entity event 4 arrives. */
    public int attackAnim;

    public MossGolemEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
        this.f_21364_ = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // ModWildlife.attributes attaches this set to MOSS_GOLEM; the 90 here is the ceiling the
        // healing in m_8107_ works toward.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 90.0D)
                .m_22268_(Attributes.f_22281_, 11.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22278_, 0.85D) // heavy boulder: barely flinches
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // HurtByTargetGoal is the only goal added to the target selector, so a target is chosen
        // only after being hurt. The melee goal at priority 2 then pursues it.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The event is sent before the hit is resolved, so the animation plays on misses too.
        this.m_9236_().m_7605_(this, (byte) 4);
        boolean hit = super.m_7327_(target);
        if (hit) {
            // Runs only when the superclass reports a hit, adding 0.45 upward to the target's
            // current velocity.
            target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.45D, 0.0D)); // heavy slam
            this.m_5496_(SoundEvents.f_12057_, 1.0F, 0.7F);
        }
        return hit;
    }

    @Override
    public void m_7822_(byte id) {
        // Event 4 is handled here and never reaches the superclass; every other id keeps its
        // default handling.
        if (id == 4) {
            this.attackAnim = 12;
        } else {
            super.m_7822_(id);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counts down on both sides, so the animation ends 12 ticks after event 4.
        if (this.attackAnim > 0) this.attackAnim--;
        // Heals slowly on moss or grass while it has no target.
        if (!this.m_9236_().f_46443_ && this.m_5448_() == null && this.f_19797_ % 40 == 0
                && this.m_21223_() < this.m_21233_()) {
            BlockState below = this.m_9236_().m_8055_(this.m_20183_().m_7495_());
            if (below.m_60713_(Blocks.f_152544_) || below.m_60713_(Blocks.f_50440_)) {
                // Heals 2 per 40-tick check; from 50 to a maximum of 90 takes 20 checks, or 800
                // ticks.
                this.m_5634_(2.0F);
            }
        }
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Rejects other MossGolemEntity targets before deferring to the superclass check.
        return !(target instanceof MossGolemEntity) && super.m_6779_(target);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Every step plays the same sound at pitch 0.6, whatever the position or block state.
        this.m_5496_(SoundEvents.f_144191_, 1.0F, 0.6F);
    }

    @Override
    public float m_6100_() {
        return 0.7F; // deep voice
    }
}
