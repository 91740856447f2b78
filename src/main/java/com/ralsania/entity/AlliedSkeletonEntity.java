/*
 * Runs a skeleton that serves the one player whose UUID it stores, resolving that player through
 * the server level each time it is needed. Goal setup swaps the inherited targeting for
 * owner-driven targeting and adds owner following; m_32164_ then registers exactly one combat goal
 * chosen by combatMode() from the main-hand item. CastGoal moves the mob and calls fireAt on a
 * timer, while HealerGoal keeps it near the owner and calls healOwner every tick. The per-tick
 * update handles champion regeneration and removes the mob when the owner can't be resolved or its
 * age passes the lifetime, and save/load persist owner, ammo and champion flag.
 */
package com.ralsania.entity;

import com.ralsania.item.ElementalArmorItem;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A skeleton summoned for a player. It fights the owner's enemies in melee,
 * with a bow, or with elemental spells depending on the item in its hand; with
 * a leaf item it follows the owner and heals it instead. It vanishes once the
 * owner is gone or after a fixed lifetime.
 */
public class AlliedSkeletonEntity extends Skeleton implements SummonedAlly {
    /**
     * Champions gain 1 health whenever their age is a multiple of this, so at most 1 health per 50
     * ticks.
     */
    private static final int REGEN_INTERVAL_TICKS = 50;

    /**
     * Null until setOwner or a load sets it; while null, owner() returns null, so the server tick
     * removes the mob and canAttack refuses every target.
     */
    @Nullable
    private UUID ownerId;
    /** Arrow stack shot instead of the default one; empty = vanilla arrows. */
    private ItemStack ammo = ItemStack.f_41583_;
    /** Champions slowly regenerate health. */
    private boolean champion;
    @Nullable
    private Goal combatGoal;
    /** Tick counter pacing the healer's heals. */
    private int healTick;

    public AlliedSkeletonEntity(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    public void setOwner(Player owner) {
        this.ownerId = owner.m_20148_();
    }

    /**
     * An empty argument resets to ItemStack.f_41583_; any other stack is stored through
     * m_255036_(1), so the stored ammo always has a count of 1 whatever the caller's stack held.
     */
    public void setArrow(ItemStack arrow) {
        this.ammo = arrow.m_41619_() ? ItemStack.f_41583_ : arrow.m_255036_(1);
    }

    public void setChampion(boolean champion) {
        this.champion = champion;
    }

    @Override
    public ItemStack m_6298_(ItemStack arrow) {
        ItemStack found = super.m_6298_(arrow);
        return found.m_41619_() || ammo.m_41619_() ? found : ammo.m_41777_();
    }

    @Override
    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    @Nullable
    private Player owner() {
        // Always null on the client, and null whenever the server level finds no player for the
        // UUID; callers treat that as the owner being gone.
        return ownerId != null && m_9236_() instanceof ServerLevel sl ? sl.m_46003_(ownerId) : null;
    }

    @Override
    protected void m_8099_() {
        // Super runs first, then the predicate that matches everything clears every target goal it
        // registered, leaving AllyTargetGoal as the only target goal; FollowOwnerGoal shares
        // priority 4 with the combat goal added later.
        super.m_8099_();
        // replace vanilla's target goals with owner-driven targeting
        this.f_21346_.m_262460_(goal -> true);
        this.f_21346_.m_25352_(1, new SummonedAlly.AllyTargetGoal(this));
        this.f_21345_.m_25352_(4, new SummonedAlly.FollowOwnerGoal(this, 1.0));
    }

    /** 0 melee, 1 bow, 2 elemental spell, 3 leaf healer. */
    private int combatMode() {
        ItemStack hand = m_21205_();
        String fitted = ElementalArmorItem.elementOf(hand);
        if ("leaf".equals(fitted)) return 3;
        if (fitted != null) return 2;
        return hand.m_41720_() instanceof ProjectileWeaponItem ? 1 : 0;
    }

    @Override
    public void m_32164_() {
        super.m_32164_();
        // The parent's reassessment still runs on the client; only the goal swap below is
        // server-side.
        if (m_9236_() == null || m_9236_().f_46443_) return;
        // Removing every goal of these four kinds first means each call leaves just one combat
        // goal registered instead of stacking a new one on top.
        this.f_21345_.m_262460_(existing -> existing instanceof RangedBowAttackGoal
                || existing instanceof MeleeAttackGoal
                || existing instanceof CastGoal
                || existing instanceof HealerGoal);
        // pick the combat goal from the hand item; bows shoot faster on hard
        Goal goal = switch (combatMode()) {
            case 3 -> new HealerGoal(this);
            case 2 -> new CastGoal(this, 5.0, 11.0, 36);
            case 1 -> new CastGoal(this, 6.0, 14.0,
                    m_9236_().m_46791_() == Difficulty.HARD ? 22 : 34);
            default -> new MeleeAttackGoal(this, 1.2, false);
        };
        this.combatGoal = goal;
        this.f_21345_.m_25352_(4, combatGoal);
    }

    /** Fires at {@code target} per the current combat mode (see
     *  {@link #combatMode()}). */
    private void fireAt(LivingEntity target) {
        // The mode is read again here, so a hand item changed since the goal was picked decides
        // what is actually fired.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        this.m_6674_(InteractionHand.MAIN_HAND); // swing
        if (combatMode() == 1) {
            m_6504_(target, 1.0f);
            return;
        }
        String el = ElementalArmorItem.elementOf(m_21205_());
        // The origin sits 0.6 blocks ahead of the eyes along the look vector. aim runs from there
        // to 55% of the target's height and is not normalized, so its length is the distance to
        // that point.
        Vec3 origin = m_146892_().m_82549_(m_20154_().m_82490_(0.6));
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0).m_82546_(origin);
        // A null element maps to "" and lands in the default branch.
        switch (el == null ? "" : el) {
            case "fire", "tnt" -> {
                // The last argument is 2 for "tnt" and 1 for "fire".
                NoGriefFireball ball = new NoGriefFireball(sl, this, aim.m_82541_(),
                        "tnt".equals(el) ? 2 : 1);
                ball.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
                sl.m_7967_(ball);
                m_5496_(SoundEvents.f_11705_, 1.0f, 1.1f);
            }
            case "water" -> {
                WaterBallEntity ball = new WaterBallEntity(sl, this);
                ball.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
                // The vertical part is raised by 0.08 times the horizontal distance to arc the
                // shot, e.g. a target 10 blocks away horizontally adds 0.8.
                ball.m_6686_(aim.f_82479_, aim.f_82480_ + aim.m_165924_() * 0.08,
                        aim.f_82481_, 1.5f, 2.0f);
                sl.m_7967_(ball);
                m_5496_(SoundEvents.f_11778_, 1.0f, 1.2f);
            }
            case "void" -> {
                VoidProjectile v = VoidProjectile.mobShot(sl, this, 6.0f);
                v.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
                v.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.6f, 1.0f);
                sl.m_7967_(v);
                m_5496_(SoundEvents.f_11852_, 0.8f, 0.6f);
            }
            case "sculk" -> {
                // sonic beam: particle line to the target, instant damage and knockback
                Vec3 dir = aim.m_82541_();
                // One particle per whole block of distance: at 7.6 blocks Mth.m_14107_ gives 7, so
                // particles sit 1 through 7 blocks along dir.
                for (int i = 1; i < Mth.m_14107_(aim.m_82553_()) + 1; i++) {
                    Vec3 m = origin.m_82549_(dir.m_82490_(i));
                    sl.m_8767_(ParticleTypes.f_235902_, m.f_82479_, m.f_82480_, m.f_82481_,
                            1, 0, 0, 0, 0);
                }
                // Damage and knockback are applied directly with no projectile, so nothing in
                // flight can miss; CastGoal only calls this while it sees the target.
                target.m_6469_(m_269291_().m_269285_(this), 7.0f);
                target.m_5997_(dir.f_82479_ * 0.6, 0.2, dir.f_82481_ * 0.6);
                m_5496_(SoundEvents.f_215771_, 1.2f, 1.2f);
            }
            default -> {
                // ice maps to 2, thunder to 3 and any other element to 4, and only kind 4 is
                // handed the target; the others get null.
                int kind = "ice".equals(el) ? 2
                        : "thunder".equals(el) ? 3
                        : 4;
                SpiritBoltEntity bolt = new SpiritBoltEntity(sl, this, kind, 5.0f, kind == 4 ? target : null);
                bolt.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
                bolt.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.0f, 2.0f);
                sl.m_7967_(bolt);
                m_5496_(SoundEvents.f_12049_, 1.0f, 1.3f);
            }
        }
    }

    /**
     * Healer mode (see {@link HealerGoal}): every 10 ticks heals itself and,
     * when the owner is hurt, within 16 blocks and in sight, heals the owner
     * with a particle beam.
     */
    private void healOwner(ServerLevel sl) {
        Player owner = owner();
        // The counter increments on every call, even with no owner, so a heal happens on every
        // tenth call. HealerGoal calls this each tick, giving the skeleton 1 health per 10 ticks
        // while it is hurt.
        if (++healTick % 10 != 0 || owner == null) return;
        if (m_21223_() < m_21233_()) m_5634_(1.0f);
        // Healing the owner needs all three: owner below max health, at most 16 blocks away, and
        // in line of sight.
        boolean canHealOwner = owner.m_21223_() < owner.m_21233_()
                && m_20270_(owner) <= 16.0
                && m_142582_(owner);
        if (!canHealOwner) return;

        owner.m_5634_(1.0f);
        m_6674_(InteractionHand.MAIN_HAND);
        Vec3 from = m_20182_().m_82520_(0, 1.5, 0);
        Vec3 to = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.6, 0);
        // i from 0 to 10 places 11 particles at 0%, 10% … 100% of the way from 1.5 blocks above
        // the skeleton to 60% of the owner's height.
        for (int i = 0; i <= 10; i++) {
            Vec3 p = from.m_165921_(to, i / 10.0);
            sl.m_8767_(ParticleTypes.f_123748_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
        sl.m_8767_(ParticleTypes.f_123750_, to.f_82479_, to.f_82480_ + 0.5, to.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
        // Every multiple of 40 is also a multiple of 10, so the sound plays on every fourth heal
        // that reaches the owner.
        if (healTick % 40 == 0) {
            sl.m_5594_(null, owner.m_20183_(), SoundEvents.f_144057_, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    /**
     * Ranged combat: keeps the target between the minimum and maximum range
     * and shoots or casts at it every {@code interval} ticks.
     */
    static class CastGoal extends Goal {
        private final AlliedSkeletonEntity mob;
        private final double minRange, maxRange;
        private final int interval;
        private int timer;

        CastGoal(AlliedSkeletonEntity mob, double minRange, double maxRange, int interval) {
            this.mob = mob;
            this.minRange = minRange;
            this.maxRange = maxRange;
            this.interval = interval;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            // The first shot comes after half an interval, e.g. 17 ticks when the interval is 34.
            this.timer = interval / 2;
            mob.m_21561_(true);
        }

        @Override
        public void m_8041_() {
            mob.m_21561_(false);
            // Also releases any bow still being drawn when the goal stops.
            mob.m_5810_();
        }

        @Override
        public boolean m_183429_() {
            // Ticking every game tick makes timer and interval count in game ticks.
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;

            double dist = mob.m_20270_(target);
            boolean sees = mob.m_21574_().m_148306_(target);
            mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
            // Three distance bands: beyond maxRange or out of sight it closes in at speed 1.1;
            // inside minRange it retreats to a random spot away from the target; otherwise it
            // stops. Example with a bow (6 to 14): at 4 blocks it backs off, at 10 it holds still.
            if (dist > maxRange || !sees) {
                mob.m_21573_().m_5624_(target, 1.1);
            } else if (dist < minRange) {
                Vec3 flee = DefaultRandomPos.m_148407_(mob, 8, 4, target.m_20182_());
                if (flee != null) mob.m_21573_().m_26519_(flee.f_82479_, flee.f_82480_, flee.f_82481_, 1.2);
            } else {
                mob.m_21573_().m_26573_();
            }
            // start drawing the bow ahead of the shot
            if (mob.combatMode() == 1 && sees && timer <= 20 && !mob.m_6117_()) {
                mob.m_6672_(InteractionHand.MAIN_HAND);
            }
            // The shot is allowed up to 2 blocks past maxRange. When it doesn't fire, timer keeps
            // counting below zero, so the shot goes off on the first tick the target is seen in
            // range.
            if (--timer <= 0 && sees && dist <= maxRange + 2.0) {
                mob.fireAt(target);
                mob.m_5810_(); // let go of the drawn bow
                timer = interval;
            }
        }
    }

    /** Healer goal: stays near the owner, heals it through {@link #healOwner},
     *  and steps away from enemies that come too close. */
    static class HealerGoal extends Goal {
        private final AlliedSkeletonEntity mob;

        HealerGoal(AlliedSkeletonEntity mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // The goal runs only while the owner resolves, so it stops on its own once owner()
            // turns null.
            return mob.owner() != null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            Player owner = mob.owner();
            if (owner == null) return;
            mob.m_21563_().m_24960_(owner, 30.0f, 30.0f);
            if (mob.m_9236_() instanceof ServerLevel slHeal) mob.healOwner(slHeal);
            // re-path only every 10 ticks
            if (mob.f_19797_ % 10 != 0) return;

            LivingEntity attacker = mob.m_5448_();
            // Fleeing takes priority over following and starts when a living target is closer than
            // 5 blocks.
            if (attacker != null && attacker.m_6084_() && mob.m_20270_(attacker) < 5.0) {
                // flee from the enemy, pulled toward the owner
                Vec3 flee = DefaultRandomPos.m_148407_(mob, 8, 4, attacker.m_20182_());
                if (flee != null) {
                    // The flee point is pulled 40% of the way toward the owner horizontally, and
                    // the original flee height is kept.
                    Vec3 sideways = flee.m_165921_(owner.m_20182_(), 0.4);
                    mob.m_21573_().m_26519_(sideways.f_82479_, flee.f_82480_, sideways.f_82481_, 1.3);
                }
                return;
            }

            // Beyond 4 blocks it walks to the owner at speed 1.2; closer, it stops moving.
            if (mob.m_20270_(owner) > 4.0) {
                mob.m_21573_().m_5624_(owner, 1.2);
            } else {
                mob.m_21573_().m_26573_();
            }
        }
    }

    /**
     * Only the owner's enemies may be attacked; players only when they are
     * fighting the owner.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        // With no resolvable owner nothing can be attacked. A player passes only when it is one of
        // the two entities the owner records through m_21188_ and m_21214_; non-friendly
        // non-players always pass.
        Player o = owner();
        if (o == null || SummonedAlly.isFriendly(o, target)) return false;
        return !(target instanceof Player) || target == o.m_21188_()
                || target == o.m_21214_();
    }

    /** Allies of the same owner can't hurt each other. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        // Damage is dropped only when both sides have the same non-null owner UUID; an ownerless
        // skeleton returns false from equals(null), so it takes the hit.
        if (attacker instanceof SummonedAlly brother && brother.getOwnerId() != null
                && brother.getOwnerId().equals(getOwnerId())) return false;
        return super.m_6469_(source, amount);
    }

    /** Never burns in daylight. */
    @Override
    protected boolean m_21527_() {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server-side only, and only on ages divisible by REGEN_INTERVAL_TICKS while below max
        // health.
        if (champion && !m_9236_().f_46443_ && f_19797_ % REGEN_INTERVAL_TICKS == 0
                && m_21223_() < m_21233_()) {
            m_5634_(1.0f);
        }
        // vanish once the owner is gone or after 1800 ticks
        if (m_9236_() instanceof ServerLevel sl && (owner() == null || f_19797_ > LIFETIME_TICKS)) {
            sl.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.3, 0.6, 0.3, 0.02);
            m_146870_();
        }
    }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Ammo is written only when non-empty, and the champion flag is always written.
        if (ownerId != null) tag.m_128362_("AlliedOwner", ownerId);
        if (!ammo.m_41619_()) tag.m_128365_("SpawnerArrow", ammo.m_41739_(new CompoundTag()));
        tag.m_128379_("Champion", champion);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing owner key leaves ownerId as it was, while a missing ammo key resets ammo to
        // empty and a missing champion key reads as false.
        if (tag.m_128403_("AlliedOwner")) ownerId = tag.m_128342_("AlliedOwner");
        ammo = tag.m_128441_("SpawnerArrow") ? ItemStack.m_41712_(tag.m_128469_("SpawnerArrow")) : ItemStack.f_41583_;
        champion = tag.m_128471_("Champion");
    }
}
