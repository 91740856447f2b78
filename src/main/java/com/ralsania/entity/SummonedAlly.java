/*
 * Shared contract for owned summons. Implementers expose their owner's UUID, and static helpers
 * decide who counts as friendly, pick a target, equip a helmet and cap how many allies a player
 * has. The two nested goals plug into a mob's AI. They look the owner up by UUID in the mob's
 * server level each time they run, so an owner absent from that level leaves them idle. findTarget
 * and AllyTargetGoal both use isFriendly to keep allies off the owner, teammates, summons of the
 * same owner and the owner's tamed animals.
 */
package com.ralsania.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Behaviour shared by summoned allies: an owner whose friendlies are never targeted, and a
 * "attack whatever I attacked / hit me" targeting goal.
 */
public interface SummonedAlly {
    /**
     * Read from the owner's persistent data and honoured only when stored as a UUID. If no entity
     * with that UUID exists in the mob's level, the search falls through to the next choice.
     */
    String TARGET_KEY = "SpawnerTarget"; // UUID of the player's marked target
    /**
     * 20 ticks per second times 90 seconds, i.e. 1800 ticks.
     */
    int LIFETIME_TICKS = 20 * 90;        // 90 seconds

    @Nullable
    UUID getOwnerId();

    static boolean isFriendly(Player owner, Entity e) {
        // Covers the owner itself and anything the game treats as allied to the owner.
        if (e == owner || owner.m_7307_(e)) return true;
        // A summon whose owner id is null never matches, so ownerless allies are not friendly.
        if (e instanceof SummonedAlly ally && owner.m_20148_().equals(ally.getOwnerId())) return true;
        if (e instanceof TamableAnimal tamed && tamed.m_21830_(owner)) return true;
        return false;
    }

    /** Owner's marked target, last attacker or last hurt mob, else the nearest non-friendly enemy within 16 blocks. */
    @Nullable
    static LivingEntity findTarget(Mob mob, Player owner) {
        // Each choice must be alive and unfriendly, or the next one is tried. The order is the
        // marked target, then whoever last hurt the owner, then whatever the owner last hurt.
        if (mob.m_9236_() instanceof ServerLevel && owner.getPersistentData().m_128403_(TARGET_KEY)) {
            Entity e = ((ServerLevel) mob.m_9236_()).m_8791_(owner.getPersistentData().m_128342_(TARGET_KEY));
            if (e instanceof LivingEntity le && le.m_6084_() && !isFriendly(owner, le)) return le;
        }
        LivingEntity attacking = owner.m_21188_();
        if (attacking != null && attacking.m_6084_() && !isFriendly(owner, attacking)) return attacking;
        LivingEntity caused = owner.m_21214_();
        if (caused != null && caused.m_6084_() && !isFriendly(owner, caused)) return caused;
        // The search box grows 16 blocks along each axis, so a mob at offset (15, 0, 15), about 21
        // blocks away, still qualifies. Piglins, other summons and anything out of sight are
        // skipped, and the closest by squared distance wins.
        return mob.m_9236_().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(16),
                e -> e instanceof Enemy && e.m_6084_() && !(e instanceof SummonedAlly) && !isFriendly(owner, e)
                        && !(e instanceof AbstractPiglin) && mob.m_142582_(e))
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
    }

    /** Copies the owner's helmet onto the mob, or a leather helmet dyed the given colour if there is none; never dropped. */
    static void equipHelmet(Mob mob, @Nullable Player owner, int rgb) {
        // Takes a single-item copy of the owner's headgear. A null owner goes straight to the dyed
        // leather fallback.
        ItemStack helmet = owner == null ? ItemStack.f_41583_ : owner.m_6844_(EquipmentSlot.HEAD).m_255036_(1);
        if (helmet.m_41619_()) {
            helmet = new ItemStack(Items.f_42407_);
            ((DyeableLeatherItem) Items.f_42407_).m_41115_(helmet, rgb);
        }
        mob.m_8061_(EquipmentSlot.HEAD, helmet);
        // Drop chance 0 keeps the helmet from dropping when the mob dies.
        mob.m_21409_(EquipmentSlot.HEAD, 0);
    }

    /** Caps the player's summoned allies — oldest discarded first. (Warden exempt.) */
    static void limit(ServerLevel level, Player owner, int max) {
        // Counts only live allies of this owner in this one level, so allies in other levels and
        // wardens never use up the cap.
        List<Mob> all = new ArrayList<>(
                level.m_143280_(EntityTypeTest.m_156916_(Mob.class),
                        m -> m instanceof SummonedAlly a && !(m instanceof AlliedWardenEntity)
                                && owner.m_20148_().equals(a.getOwnerId()) && m.m_6084_()));
        // Sorting by age, oldest first, means removal takes the oldest ally. For example, 9 allies
        // with max 8 loses two, leaving 7, so the caller's new ally makes 8.
        all.sort(Comparator.comparingInt((Mob m) -> m.f_19797_).reversed());
        while (all.size() >= max) all.remove(0).m_146870_();
    }

    /** Sets the mob target to {@link #findTarget}, refreshed every 5 ticks. */
    class AllyTargetGoal extends TargetGoal {
        private final SummonedAlly ally;
        @Nullable private LivingEntity found;

        public AllyTargetGoal(Mob mob) { super(mob, false); this.ally = (SummonedAlly) mob; }

        @Override
        public boolean m_8036_() {
            // The search runs at most once every 5 ticks of the mob's age.
            if (f_26135_.f_19797_ % 5 != 0 || ally.getOwnerId() == null
                    || !(f_26135_.m_9236_() instanceof ServerLevel level)) return false;
            Player owner = level.m_46003_(ally.getOwnerId());
            // Kept so that starting the goal applies this result without searching again.
            found = owner == null ? null : findTarget(f_26135_, owner);
            // False when the result is already the current target, so the goal does not restart
            // for it.
            return found != null && found != f_26135_.m_5448_();
        }

        @Override
        public void m_8056_() { f_26135_.m_6710_(found); super.m_8056_(); }

        @Override
        public boolean m_8045_() {
            LivingEntity t = f_26135_.m_5448_();
            // Keeps the target while it lives, the owner is in this level and the target has not
            // become friendly. findTarget is not run again here.
            if (t == null || !t.m_6084_() || !(f_26135_.m_9236_() instanceof ServerLevel level) || ally.getOwnerId() == null) return false;
            Player owner = level.m_46003_(ally.getOwnerId());
            return owner != null && !isFriendly(owner, t);
        }

        /**
         * Clears the target when the goal ends, so the mob stops attacking it.
         */
        @Override
        public void m_8041_() { f_26135_.m_6710_(null); super.m_8041_(); }
    }

    /** Keeps the ally near its owner while idle. */
    class FollowOwnerGoal extends Goal {
        /**
         * Together with STOP_DISTANCE_SQR this gives a gap between start and stop. Following
         * starts beyond 10 blocks and continues until within 3 blocks, so the mob does not toggle
         * at a single boundary.
         */
        private static final double START_DISTANCE_SQR = 100; // 10 blocks — only chase when far
        private static final double STOP_DISTANCE_SQR = 9;    // 3 blocks

        private final Mob mob;
        private final SummonedAlly ally;
        private final double speedModifier;
        @Nullable private Player owner;
        private int recalcCooldown;

        public FollowOwnerGoal(Mob mob, double speed) {
            this.mob = mob;
            this.ally = (SummonedAlly) mob;
            this.speedModifier = speed;
            // Claims movement and looking, so other goals that need those flags cannot run at the
            // same time.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Any current target blocks following, so combat takes precedence over staying close.
            if (mob.m_5448_() != null || ally.getOwnerId() == null || !(mob.m_9236_() instanceof ServerLevel level)) return false;
            owner = level.m_46003_(ally.getOwnerId());
            return owner != null && mob.m_20280_(owner) > START_DISTANCE_SQR;
        }

        @Override
        public boolean m_8045_() {
            return mob.m_5448_() == null && owner != null && owner.m_6084_() && mob.m_20280_(owner) > STOP_DISTANCE_SQR;
        }

        /**
         * Zero makes the first tick compute a path at once.
         */
        @Override public void m_8056_() { recalcCooldown = 0; }
        /**
         * Stops navigation so the mob does not keep walking after the goal ends.
         */
        @Override public void m_8041_() { owner = null; mob.m_21573_().m_26573_(); }

        @Override
        public void m_8037_() {
            mob.m_21563_().m_24960_(owner, 10, mob.m_8132_());
            if (--recalcCooldown <= 0) {
                // Recomputes the path every 10 ticks while one is found, and waits 40 ticks when
                // pathing fails.
                recalcCooldown = mob.m_21573_().m_5624_(owner, speedModifier) ? 10 : 40;
            }
        }
    }
}
