/*
 * Adds a summoning zombie mage built on ZombieMageEntity, whose AI step calls cooldownTick every
 * step and abilityTick only while a live target is set. Here abilityTick spends the 100-tick
 * cooldown, counts flagged minions in the box grown by 32 around the necromancer, then creates,
 * places, flags and releases one minion aimed at the same target. The FIRE flag is synched entity
 * data that is set during m_6518_ from comparing the level's m_46472_() with Level.f_46429_, saved
 * as "FireVariant" and read back on load. FIRE chooses the minion type and forces m_5825_ to true.
 * The same spawn setup also puts a randomly dyed leather cap with drop chance zero on the head.
 */
package com.ralsania.entity.mob;

import com.ralsania.entity.ModEntities;
import com.ralsania.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Zombie mage that, every {@link #SUMMON_COOLDOWN_TICKS}, summons a minion
 * next to itself, as long as fewer than {@link #MAX_MINIONS} flagged minions
 * are alive nearby. The fire variant summons fire zombies.
 */
public class NecromancerEntity extends ZombieMageEntity {

    /** Persistent-data flag marking summoned minions. */
    public static final String MINION_KEY = "RalsaNiaMinion";
    public static final int MINION_LIFETIME_TICKS = 20 * 60; // 60 seconds

    private static final int SUMMON_COOLDOWN_TICKS = 100;
    /**
     * The cap counts every live mob carrying MINION_KEY in range, including minions of other
     * necromancers, because no owner is recorded on them.
     */
    private static final int MAX_MINIONS = 6;

    private static final EntityDataAccessor<Boolean> FIRE =
            SynchedEntityData.m_135353_(NecromancerEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Starts at 40 rather than SUMMON_COOLDOWN_TICKS, so the first summon can come 40 AI steps
     * after creation; the value is not saved, so a reload also restarts it at 40.
     */
    private int summonCooldown = 40;

    public NecromancerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Layers three attribute values onto the builder returned by Zombie.m_34328_().
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22284_, 3.0D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // FIRE starts false after the parent's synched entries; m_6518_ and m_7378_ are where this
        // class changes it.
        this.f_19804_.m_135372_(FIRE, false);
    }

    public boolean isFireVariant() {
        return this.f_19804_.m_135370_(FIRE);
    }

    @Override
    public boolean m_5825_() {
        return isFireVariant() || super.m_5825_();
    }

    @Override
    protected ItemStack magicBlock() {
        return new ItemStack(ModItems.SPAWNER_BLOCK.get());
    }

    @Override
    protected double minDistance() {
        return 7.0D;
    }

    @Override
    protected double maxDistance() {
        return 14.0D;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                 MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Set before super.m_6518_ runs, so isFireVariant() already gives the final answer during
        // the parent's spawn setup.
        this.f_19804_.m_135381_(FIRE, level.m_6018_().m_46472_() == Level.f_46429_);
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Randomly dyed leather cap that never drops.
        ItemStack helmet = new ItemStack(Items.f_42407_);
        ((DyeableLeatherItem) Items.f_42407_).m_41115_(helmet, level.m_213780_().m_188503_(0x1_00_00_00));
        this.m_8061_(EquipmentSlot.HEAD, helmet);
        // Drop chance 0 for the head slot, the same treatment the base class gives the main-hand
        // block.
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        return result;
    }

    @Override
    protected void cooldownTick() {
        if (this.summonCooldown > 0) this.summonCooldown--;
    }

    @Override
    protected void abilityTick(ServerLevel level, LivingEntity target) {
        if (this.summonCooldown > 0) return;
        // The cooldown is reset before the cap and null checks, so a capped or failed attempt
        // still waits the full 100 ticks before the next try.
        this.summonCooldown = SUMMON_COOLDOWN_TICKS;

        // Cap existing minions.
        long minions = level.m_6443_(Mob.class, this.m_20191_().m_82400_(32.0D),
                m -> m.m_6084_() && m.getPersistentData().m_128471_(MINION_KEY)).size();
        // With 6 flagged minions counted the summon is skipped; with 5, one more is allowed, so a
        // single summon can reach the cap but not pass it.
        if (minions >= MAX_MINIONS) return;

        Mob minion;
        if (isFireVariant()) {
            minion = ModEntities.FIRE_ZOMBIE.get().m_20615_(level);
        } else if (this.f_19796_.m_188499_()) {
            minion = EntityType.f_20524_.m_20615_(level);
        } else {
            minion = EntityType.f_20501_.m_20615_(level);
        }
        // A null from m_20615_ ends the attempt with the cooldown already spent.
        if (minion == null) return;

        // Each horizontal offset is m_188503_(5) - 2, so a roll of 0 lands two blocks one way and
        // a roll of 4 two blocks the other; height stays at the necromancer's block.
        BlockPos pos = this.m_20183_().m_7918_(this.f_19796_.m_188503_(5) - 2, 0, this.f_19796_.m_188503_(5) - 2);
        // If the check on the chosen block's shape fails, the minion falls back to the
        // necromancer's own block position.
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) pos = this.m_20183_();
        // Adding 0.5 centres the minion on the block; it takes the necromancer's m_146908_() value
        // with pitch 0.
        minion.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, this.m_146908_(), 0.0F);
        // Runs before the next two steps, so the baby reset and the MINION_KEY flag are applied
        // after whatever this setup assigns.
        minion.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        if (minion instanceof Zombie z) z.m_6863_(false);
        minion.getPersistentData().m_128379_(MINION_KEY, true);
        // Aggro on our target.
        minion.m_6710_(target);
        // Target and flag are already set when the minion is added to the level.
        level.m_7967_(minion);
        level.m_8767_(ParticleTypes.f_123746_, minion.m_20185_(), minion.m_20186_() + 1.0, minion.m_20189_(),
                15, 0.3, 0.6, 0.3, 0.03);
        level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                8, 0.2, 0.2, 0.2, 0.02);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11862_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored next to the parent's data; m_7378_ reads the same key back into FIRE.
        tag.m_128379_("FireVariant", isFireVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(FIRE, tag.m_128471_("FireVariant"));
    }
}
