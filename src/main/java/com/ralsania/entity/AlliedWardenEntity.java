package com.ralsania.entity;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.SculkBlockItem;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.AngerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A warden summoned for a player. It hunts the owner's enemies, never turns on
 * the owner or the owner's allies, and vanishes once the owner is gone, in
 * another dimension or no longer carries a sculk block.
 */
public class AlliedWardenEntity extends Warden implements SummonedAlly {
    private static final EntityDataAccessor<Boolean> PURPLE =
            SynchedEntityData.m_135353_(AlliedWardenEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private UUID ownerId;

    public AlliedWardenEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registered with false, so purple() has a value before any load or setter call.
        this.f_19804_.m_135372_(PURPLE, false);
    }

    public boolean purple() {
        return this.f_19804_.m_135370_(PURPLE);
    }

    public void setPurple(boolean purple) {
        this.f_19804_.m_135381_(PURPLE, purple);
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
    public Player getOwner() {
        return ownerId != null && m_9236_() instanceof ServerLevel sl ? sl.m_46003_(ownerId) : null;
    }

    /** Only hostile mobs or whatever is fighting the owner can be targeted;
     *  never the owner, the owner's allies or tamed pets, or another allied
     *  warden. */
    @Override
    public boolean m_219385_(@Nullable Entity target) {
        // The parent's rules apply first and this only narrows them. With no resolvable owner,
        // nothing can be targeted.
        if (!super.m_219385_(target)) return false;
        Player owner = getOwner();
        if (owner == null || target == owner || target instanceof AlliedWardenEntity
                || owner.m_7307_(target)) return false;
        // Other summoned allies of the same owner are spared as well.
        if (target instanceof SummonedAlly a && owner.m_20148_().equals(a.getOwnerId())) return false;
        // Pets tamed by the owner are spared even though they are not allied teams.
        if (target instanceof TamableAnimal t && t.m_21830_(owner)) return false;
        return target instanceof Enemy
                || target == owner.m_21188_()
                || target == owner.m_21214_();
    }

    @Override
    public void m_219459_(LivingEntity target) {
        // Anger is raised only for targets this class accepts.
        if (m_219385_(target)) super.m_219459_(target);
    }

    /** Neither the owner nor other allied wardens can hurt it. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        if (attacker != null && (attacker == getOwner()
                || attacker instanceof AlliedWardenEntity)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_8024_() {
        // The vanilla AI tick gives nearby players Darkness; take it off the
        // owner again, restoring whatever Darkness effect they had before.
        Player owner = getOwner();
        // Copied before the parent tick, so a Darkness instance applied or updated in place during
        // it can be told apart from the one already present.
        MobEffectInstance before = owner == null ? null : owner.m_21124_(MobEffects.f_216964_);
        if (before != null) before = new MobEffectInstance(before);
        super.m_8024_();
        if (owner == null) return;
        MobEffectInstance after = owner.m_21124_(MobEffects.f_216964_);
        if (after != null && !after.equals(before)) {
            owner.m_21195_(MobEffects.f_216964_);
            // A new instance copied from the earlier one restores the owner's previous Darkness.
            if (before != null) owner.m_7292_(new MobEffectInstance(before));
        }

        detectEnemies(owner);
    }

    /** Every 5 ticks, while it has no such memory yet and is not emerging or
     *  digging, angers the warden at the owner's attacker, else the owner's
     *  last target, else the nearest valid target within 32 blocks. */
    private void detectEnemies(@Nullable Player owner) {
        if (owner == null || this.f_19797_ % 5 != 0) return;
        // An existing memory is left alone, so a current fight is never retargeted from here.
        if (m_6274_().m_21952_(MemoryModuleType.f_26372_).isPresent()) return;
        Pose pose = m_20089_();
        if (pose == net.minecraft.world.entity.Pose.EMERGING
                || pose == net.minecraft.world.entity.Pose.DIGGING) return;
        LivingEntity enemy = owner.m_21188_();
        // Order: owner's attacker, then owner's last target, then nearest candidate. Each must be
        // alive and pass the target check.
        if (enemy == null || !enemy.m_6084_() || !m_219385_(enemy)) {
            enemy = owner.m_21214_();
        }
        if (enemy == null || !enemy.m_6084_() || !m_219385_(enemy)) {
            enemy = this.m_9236_().m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(32.0),
                    e -> e.m_6084_() && m_219385_(e)).stream()
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(null);
        }
        if (enemy != null) {
            // 20 above the ANGRY level's value.
            m_219387_(enemy, AngerLevel.ANGRY.m_219226_() + 20, false);
            m_219459_(enemy);
        }
    }

    /** Vanishes once the owner is gone, dead or in another dimension, or
     *  (checked every 10 ticks) no longer carries a sculk block; otherwise
     *  teleports next to the owner when it falls more than 40 blocks behind. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        Player owner = getOwner();
        // Upkeep requires a live owner in this same level object.
        boolean upkeep = owner != null && owner.m_6084_()
                && owner.m_9236_() == this.m_9236_();
        // hasSculkBlock runs only when upkeep holds, so owner is non-null there. The inventory
        // scan is limited to every 10th tick.
        if (!upkeep || (this.f_19797_ % 10 == 0 && !hasSculkBlock(owner))) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(),
                        this.m_20186_() + 1.5, this.m_20189_(), 30, 0.5, 1.0, 0.5, 0.05);
            }
            this.m_146870_();
            return;
        }
        Pose pose = m_20089_();
        // Squared distance against 1600 means 40 blocks. No teleport while emerging or digging;
        // lands at +2 on x and z from the owner.
        if (m_20280_(owner) > 40.0 * 40.0
                && pose != net.minecraft.world.entity.Pose.EMERGING
                && pose != net.minecraft.world.entity.Pose.DIGGING) {
            this.m_6021_(owner.m_20185_() + 2, owner.m_20186_(), owner.m_20189_() + 2);
        }
    }

    /** Whether any slot of the owner's inventory holds a sculk block item. */
    private static boolean hasSculkBlock(Player owner) {
        Inventory inv = owner.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            // Each stack passes through FloatingBlock.innerItem before the type check.
            if (FloatingBlock.innerItem(inv.m_8020_(i)) instanceof SculkBlockItem) return true;
        }
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) tag.m_128362_("AlliedOwner", ownerId);
        tag.m_128379_("PurpleSculk", purple());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("AlliedOwner")) ownerId = tag.m_128342_("AlliedOwner");
        // A missing flag reads as false.
        setPurple(tag.m_128471_("PurpleSculk"));
    }
}
