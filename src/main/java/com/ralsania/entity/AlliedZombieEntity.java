/*
 * A Zombie bound by UUID to one player and driven by goals rather than a periodic scan. It attacks
 * what SummonedAlly.AllyTargetGoal picks, follows its owner, and otherwise wanders. m_6779_ limits
 * which targets are allowed and m_6469_ ignores damage from allies of the same owner. m_8119_
 * removes the zombie once its owner can't be resolved or its age passes LIFETIME_TICKS.
 */
package com.ralsania.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Zombie summoned to fight for its owner. */
public class AlliedZombieEntity extends Zombie implements SummonedAlly {
    @Nullable
    private UUID ownerId;

    public AlliedZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
        // The attribute may be absent, so it is looked up and null-checked before its base value
        // is set to 0.
        if (this.m_21051_(Attributes.f_22287_) != null)
            this.m_21051_(Attributes.f_22287_).m_22100_(0.0);
    }

    public void setOwner(Player owner) {
        this.ownerId = owner.m_20148_();
    }

    @Override
    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    @Nullable
    private Player owner() {
        return ownerId != null && m_9236_() instanceof ServerLevel sl ? sl.m_46003_(ownerId) : null;
    }

    /**
     * In each goal selector the lower number wins. Target selection at 1 and attacking at 2
     * therefore come before following at 5, and wandering at 7 only runs when nothing above it is
     * active.
     */
    protected void m_6878_() {
        this.f_21345_.m_25352_(2, new ZombieAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(5, new SummonedAlly.FollowOwnerGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new SummonedAlly.AllyTargetGoal(this));
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        Player owner = owner();
        if (owner == null || SummonedAlly.isFriendly(owner, target)) return false;
        // Players other than the owner's m_21188_() or m_21214_() entity are refused, so other
        // players are left alone.
        return !(target instanceof Player) || target == owner.m_21188_() || target == owner.m_21214_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // allies of the same owner can't hurt each other
        if (source.m_7639_() instanceof SummonedAlly other
                && getOwnerId() != null && getOwnerId().equals(other.getOwnerId())) return false;
        return super.m_6469_(source, amount);
    }

    protected boolean m_6125_() {
        return false;
    }

    protected boolean m_5884_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only on a ServerLevel: a lost owner or an age beyond LIFETIME_TICKS ends the summon with
        // ten particles one block up, then removal.
        if (m_9236_() instanceof ServerLevel sl && (owner() == null || f_19797_ > LIFETIME_TICKS)) {
            sl.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.3, 0.6, 0.3, 0.02);
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) tag.m_128362_("AlliedOwner", ownerId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without the key, ownerId keeps its current value, which is null for a fresh entity, so
        // the next m_8119_ on a ServerLevel removes it.
        if (tag.m_128403_("AlliedOwner")) ownerId = tag.m_128342_("AlliedOwner");
    }
}
