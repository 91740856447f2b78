/*
 * Shared zombie base for the mage mobs: subclasses supply the held block, the distance band and
 * the two hooks cooldownTick and abilityTick. Each server AI step calls cooldownTick, then calls
 * abilityTick only when a live target exists on a ServerLevel and is not a creative or spectator
 * player. KeepDistanceGoal moves the mage toward its target, away from it or not at all, using the
 * band from minDistance and maxDistance. Those are read through method references, so subclass
 * overrides apply. Spawn setup equips the block, clears the baby and loot flags and may spawn a
 * LeafMageEntity partner, whose UUID is saved as "MagePartner".
 */
package com.ralsania.entity.mob;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base for the zombie-mage mobs: they never melee, keep their target
 * within a preferred distance band and cast abilities on cooldown.
 */
public abstract class ZombieMageEntity extends Zombie implements MagicMage {

    /** Saved partner UUID (null = no partner). */
    @Nullable
    protected UUID partnerId;

    protected ZombieMageEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // XP reward of 20; SculkMageEntity overwrites it after this call.
        this.f_21364_ = 20;
    }

    // ---- identity / what to look like ----

    protected abstract ItemStack magicBlock();

    // ---- distances the mage tries to keep / reach ----

    /** Preferred range band: mages stand off and cast. */
    protected double minDistance() {
        // Defaults for subclasses that don't override; NecromancerEntity uses 7 to 14 and
        // SculkMageEntity 6 to 12.
        return 5.0D;
    }

    protected double maxDistance() {
        return 10.0D;
    }

    // ---- ability ----

    protected abstract void abilityTick(ServerLevel level, LivingEntity target);

    /** Every AI tick, decrement cooldowns here. */
    protected void cooldownTick() {
    }

    // ---- goals ----

    @Override
    protected void m_6878_() {
        // The parent's implementation is not called, so only the goals added here come from this
        // method; the method references are read on every check, so subclass band overrides take
        // effect.
        this.f_21345_.m_25352_(2, new KeepDistanceGoal(this, this::minDistance, this::maxDistance));
        this.f_21345_.m_25352_(7, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, MagicMage.class));
        // Only target players.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_7307_(Entity other) {
        // Mages are allied with each other.
        return other instanceof MagicMage || super.m_7307_(other);
    }

    @Override
    protected boolean m_5884_() {
        return false; // don't break doors
    }

    @Override
    protected boolean m_7593_() {
        return false; // never converts in water
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false; // mages don't melee
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // super is not called, so this replaces the parent's equipment roll entirely, with a fresh
        // stack from magicBlock() on each call.
        this.m_8061_(EquipmentSlot.MAINHAND, magicBlock());
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F); // never drop their block
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                 MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The caller's group data is ignored, and a fresh ZombieGroupData(false, false) is passed
        // up instead.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason,
                new ZombieGroupData(false, false), tag);
        this.m_6863_(false); // never a baby
        this.m_21553_(false); // can't pick up loot
        // Equipment is applied again after the parent setup, so the main hand ends up holding
        // magicBlock().
        this.m_213945_(level.m_213780_(), difficulty);
        // LeafMageEntity never rolls for a partner, and neither does any mage spawned with reason
        // TRIGGERED.
        if (!(this instanceof LeafMageEntity) && reason != MobSpawnType.TRIGGERED) {
            double chance = level.m_213780_().m_188501_();
            // 10% chance to come with a leaf-mage partner.
            if (chance < 0.10F) {
                LeafMageEntity.spawnPartner(level, this, difficulty);
            }
        }
        return result;
    }

    /** Set by {@link LeafMageEntity#spawnPartner}. */
    public void setPartner(@Nullable LivingEntity partner) {
        // Only the UUID is kept, which m_7380_ and m_7378_ carry across saving.
        this.partnerId = partner == null ? null : partner.m_20148_();
    }

    @Override
    protected void m_8024_() { // server AI step - casting hook
        super.m_8024_();
        // Cooldowns count down on every step, with or without a target, so abilities come off
        // cooldown while the mage is idle.
        this.cooldownTick();
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_() && this.m_9236_() instanceof ServerLevel level) {
            // Drop creative and spectator targets.
            if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                // The ability is skipped for this step once the target is cleared.
                this.m_6710_(null);
                return;
            }
            this.abilityTick(level, target);
        }
    }

    // ---- helpers available to all mages ----

    protected Vec3 aimAt(LivingEntity target) {
        // Takes the target's position raised by half its m_20206_() value (0.9 for a height of
        // 1.8), subtracts this mage's m_146892_() point and applies m_82541_ to the difference.
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(this.m_146892_()).m_82541_();
    }

    protected void castParticles(ServerLevel level, net.minecraft.core.particles.ParticleOptions particle, int count) {
        // Particles are centred 1.2 above m_20186_(), spread 0.4 by 0.6 by 0.4.
        level.m_8767_(particle, this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(), count, 0.4D, 0.6D, 0.4D, 0.02D);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when a partner is set; m_7378_ leaves partnerId untouched when the key is
        // absent.
        if (this.partnerId != null) tag.m_128362_("MagePartner", this.partnerId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("MagePartner")) this.partnerId = tag.m_128342_("MagePartner");
    }

    /** Keeps the mob within its preferred distance band from its target. */
    public static class KeepDistanceGoal extends Goal {
        private final PathfinderMob mob;
        private final DoubleSupplier min, max;
        /**
         * Ticks left before the next movement decision; it starts at 0 and is not reset when the
         * goal stops, so a restart reuses any leftover countdown.
         */
        private int recalc;

        public KeepDistanceGoal(PathfinderMob mob, DoubleSupplier min, DoubleSupplier max) {
            this.mob = mob;
            this.min = min;
            this.max = max;
            // Claiming MOVE and LOOK keeps other goals that need either flag from running at the
            // same time.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.mob.m_5448_();
            // A live target alone starts the goal; the band check happens in m_8037_, so the goal
            // stays active even when no move is needed.
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_183429_() {
            return true; // tick every game tick
        }

        @Override
        public void m_8041_() {
            // Stops any path, so the mage does not keep walking after the goal ends.
            this.mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) return;
            // Looking at the target happens on every tick, but movement is reconsidered only every
            // 10 ticks.
            this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // With recalc at 0, the first tick decrements it to -1 and decides at once; each
            // decision then sets it to 10.
            if (--this.recalc > 0) return;
            this.recalc = 10;
            double dist = this.mob.m_20270_(target);
            // With NecromancerEntity's 7 to 14: at 16 blocks, or when the m_142582_ check fails,
            // it paths to the target at speed 1.0; at 5 it retreats at 1.25; at 10 it stops.
            if (dist > this.max.getAsDouble() || !this.mob.m_142582_(target)) {
                this.mob.m_21573_().m_5624_(target, 1.0D);
            } else if (dist < this.min.getAsDouble()) {
                Vec3 away = DefaultRandomPos.m_148407_(this.mob, 10, 5, target.m_20182_());
                // Looks for a position away from the target within the 10 and 5 limits; if none is
                // found, the mage holds still until the next decision.
                if (away != null) this.mob.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.25D);
            } else {
                this.mob.m_21573_().m_26573_();
            }
        }
    }

    /** Small particle puff at the given entity. */
    public static void deathPuff(ServerLevel level, Entity e) {
        // Twenty particles one block above the entity's m_20186_(); any entity can be passed, not
        // only mages.
        level.m_8767_(ParticleTypes.f_123771_, e.m_20185_(), e.m_20186_() + 1.0D, e.m_20189_(), 20, 0.4D, 0.6D, 0.4D, 0.05D);
    }
}
