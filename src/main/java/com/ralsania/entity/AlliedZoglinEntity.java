/*
 * A Zoglin bound by UUID to one player, which picks targets for that player and vanishes without
 * them. m_8024_ runs every tenth count of f_19797_. It clears or fills the f_26372_ memory using
 * m_6779_ and SummonedAlly.findTarget, or steers toward the owner when it has no target. m_8119_
 * removes the zoglin once the owner can't be resolved or LIFETIME_TICKS passes.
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
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Zoglin summoned to fight for its owner. */
public class AlliedZoglinEntity extends Zoglin implements SummonedAlly {
    @Nullable
    private UUID ownerId;

    public AlliedZoglinEntity(EntityType<? extends Zoglin> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    public void setOwner(Player owner) {
        this.ownerId = owner.m_20148_();
    }

    @Override
    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    /**
     * Resolves the id again on each call, so it returns null off a ServerLevel, with no id stored,
     * or when no player in the level has that id.
     */
    @Nullable
    private Player owner() {
        return ownerId != null && m_9236_() instanceof ServerLevel sl ? sl.m_46003_(ownerId) : null;
    }

    /**
     * A player is refused unless it is the entity returned by the owner's m_21188_() or
     * m_21214_(). Any other target only needs a resolvable owner and must not be friendly to that
     * owner.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        Player owner = owner();
        if (owner == null || SummonedAlly.isFriendly(owner, target)) return false;
        return !(target instanceof Player) || target == owner.m_21188_() || target == owner.m_21214_();
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        // With a null ownerId nothing is rejected here, so an unowned zoglin takes damage from
        // every source.
        if (damageSource.m_7639_() instanceof SummonedAlly other && getOwnerId() != null && getOwnerId().equals(other.getOwnerId())) {
            return false;
        }
        return super.m_6469_(damageSource, amount);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        Player owner = owner();
        if (owner == null || f_19797_ % 10 != 0) return;
        LivingEntity currentTarget = m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        // A stored target that m_6779_ now refuses is erased, so a new one can be chosen in this
        // same pass.
        if (currentTarget != null && !m_6779_(currentTarget)) {
            m_6274_().m_21936_(MemoryModuleType.f_26372_);
            currentTarget = null;
        }
        if (currentTarget == null) {
            LivingEntity target = SummonedAlly.findTarget(this, owner);
            if (target != null && m_6779_(target)) {
                m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
            } else {
                // Uses squared distance. At 12 blocks, 144 > 100, so it paths to the owner. At 2
                // blocks, 4 < 9, so navigation stops. Between 3 and 10 blocks the current path is
                // left alone.
                double distanceSqr = m_20280_(owner);
                if (distanceSqr > 100.0) m_21573_().m_5624_(owner, 1.0);
                else if (distanceSqr < 9.0) m_21573_().m_26573_();
            }
        }
    }

    protected boolean m_6125_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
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
        if (tag.m_128403_("AlliedOwner")) ownerId = tag.m_128342_("AlliedOwner");
    }
}
