/*
 * Runs a boss mob whose server tick drives everything: it keeps a boss bar in step with health and
 * nearby players, counts down shield and attack cooldowns, raises a timed damage shield and starts
 * a single delayed summon from health thresholds, then either advances the running attack or picks
 * a new one. Attacks form a small state machine: begin stores the attack id, its length and its
 * rest, tickAttack advances a tick counter and fires warnings and then the hit, and finish clears
 * the id and sets the cooldown that gates the next choice. Two synced values, the cast countdown
 * and the shield flag, carry state beyond the server, and the shield flag also changes incoming
 * damage, meteor count and rest time. foesNear supplies the targets for all four hits.
 */
package com.ralsania.entity.mob;

import com.ralsania.boss.BossFx;
import com.ralsania.entity.ModEntities;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Arcane boss with four attacks: a close-range nova that damages and shoves, a fan of three
 * beams, meteor strikes around the target and expanding ground rings.
 * <ul>
 *   <li>Shield — below three-quarters HP it raises a shield that cuts most incoming damage to
 *       a fifth for five seconds, then recharges on a cooldown</li>
 *   <li>Conjuration — once, below half HP, it summons two elemental spirits to its side</li>
 * </ul>
 * Drops the Elemental Diamond.
 */
public class ArcaneSentinelEntity extends Monster {
    /**
     * Cast countdown, set by cast() and lowered by one each tick until zero. begin caps it at 40,
     * so a nova (length 25) sets 30 while a two-ring attack (length 98) sets 40.
     */
    private static final EntityDataAccessor<Integer> CAST = SynchedEntityData.<Integer>m_135353_(ArcaneSentinelEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Raised when the shield starts and cleared when shieldTicks reaches zero. The damage
     * override, the meteor count and the post-attack rest all read it through shielded().
     */
    private static final EntityDataAccessor<Boolean> SHIELD = SynchedEntityData.<Boolean>m_135353_(ArcaneSentinelEntity.class, EntityDataSerializers.f_135035_);
    private static final DustParticleOptions ARCANE = new DustParticleOptions(new Vector3f(0.7f, 0.36f, 1.0f), 1.6f);
    /**
     * The nova hits foes within this radius plus half a block (5.5), though it only starts when
     * the target is under 4 blocks away.
     */
    private static final double NOVA_RADIUS = 5.0;

    /**
     * Progress follows the health ratio every tick, and the viewer list is rebuilt every 10 ticks
     * by distance and level.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237115_("entity.ralsania.arcane_sentinel"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Gates the choice of a new attack, not the attack itself. finish sets it to the attack's rest
     * plus 15, or to the bare rest while shielded.
     */
    private int boltCooldown = 40;
    /**
     * Reset to 140 when a nova starts and keeps counting during other attacks, so a nova can
     * follow one as soon as it is ready and the target is close.
     */
    private int novaCooldown = 60;
    /**
     * Set to 400 when the shield rises. Since the shield lasts 100 ticks, at least 300 ticks pass
     * between one shield dropping and the next rising.
     */
    private int shieldCooldown = 100;
    private int shieldTicks = 0;
    /**
     * Saved and loaded with the entity, so the conjuration happens once per boss even across
     * reloads. The countdown and spots below are not saved.
     */
    private boolean summoned = false;
    private int summonTicks = 0;
    /**
     * Filled with two points on a 3-block circle when the summon starts, then used for the charge
     * effects and as spawn points.
     */
    private final List<Vec3> summonSpots = new ArrayList<>();

    /**
     * Any value other than the first four constants falls to the default branch of tickAttack,
     * which runs the rings.
     */
    private static final int ATTACK_NONE = 0;
    private static final int ATTACK_NOVA = 1;
    private static final int ATTACK_FAN = 2;
    private static final int ATTACK_METEORS = 3;
    private static final int ATTACK_RINGS = 4;
    private static final int WARN = 11559167;
    /**
     * Radians between neighbouring beams. The beams point at fanAngle - 0.45, fanAngle and
     * fanAngle + 0.45, so the fan spans 0.9 radians.
     */
    private static final float FAN_SPREAD = 0.45F;
    private static final float FAN_LENGTH = 16.0F;
    /**
     * Full beam width. A foe counts as inside when its distance from the beam line is at most 0.8
     * plus half its own width.
     */
    private static final float FAN_WIDTH = 1.6F;
    private static final double METEOR_RADIUS = 2.0;
    /**
     * Added to each ring's radius every tick. From the start radius of 1.5, a ring's hit radius
     * passes RING_MAX after about 33 ticks.
     */
    private static final double RING_SPEED = 0.3;
    private static final double RING_MAX = 11.0;

    public ArcaneSentinelEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 9;
    }

    /**
     * Starts from the standard monster attributes and overrides six of them. The 75% and 50%
     * thresholds in the tick scale with whatever maximum health this yields.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.8D);
    }

    @Override
    protected void m_8097_() {
        // Registers defaults for the two synced values: no cast running and the shield down.
        super.m_8097_();
        this.f_19804_.m_135372_(CAST, 0);
        this.f_19804_.m_135372_(SHIELD, false);
    }

    @Override
    protected void m_8099_() {
        // Movement toward the target is not a goal here, because the tick issues path orders
        // itself. These goals only handle floating, idle looking and picking a target, with
        // retaliation ranked above the nearest player.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Read from synced data, so the value is available wherever the entity exists, not only where
     * the tick runs.
     */
    public int castTicks() {
        return this.f_19804_.m_135370_(CAST);
    }

    public boolean shielded() {
        return this.f_19804_.m_135370_(SHIELD);
    }

    /**
     * Overwrites the countdown rather than extending it, so a shorter cast started later replaces
     * a longer one.
     */
    private void cast(int ticks) {
        this.f_19804_.m_135381_(CAST, ticks);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Health over max health, giving a value from 0 to 1. For example, 150 of 200 shows 0.75.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // Every 10 ticks it first drops viewers that are dead, in another level or farther than 32
        // blocks (1024 is compared against the squared distance), then adds players of this level
        // within 32 blocks. The copy lets players be removed while looping.
        if (this.f_19797_ % 10 == 0) {
            for (ServerPlayer p : List.copyOf(this.bossBar.m_8324_())) {
                if (!p.m_6084_() || p.m_9236_() != this.m_9236_() || p.m_20280_(this) > 1024.0) {
                    this.bossBar.m_6539_(p);
                }
            }
            for (ServerPlayer p : ((ServerLevel) this.m_9236_()).m_6907_()) {
                if (p.m_20280_(this) <= 1024.0 && !this.bossBar.m_8324_().contains(p)) {
                    this.bossBar.m_6543_(p);
                }
            }
        }
        // Runs before the target check, so the cast countdown keeps falling even with no target.
        if (this.castTicks() > 0) this.cast(this.castTicks() - 1);

        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 c = this.m_20182_();

        // The shield lasts a few seconds, then drops.
        if (this.shieldTicks > 0) {
            this.shieldTicks--;
            if (this.shieldTicks == 0) this.f_19804_.m_135381_(SHIELD, false);
            // Every third tick it places 10 dust points on a sphere of radius 1.6 centred 1.4
            // above the feet. Taking acos of a uniform value in -1..1 spreads the points evenly
            // over the surface instead of bunching them at the poles.
            if (this.f_19797_ % 3 == 0) {
                for (int i = 0; i < 10; i++) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2;
                    double b = Math.acos(this.f_19796_.m_188500_() * 2 - 1);
                    level.m_8767_(ARCANE, c.f_82479_ + Math.sin(b) * Math.cos(a) * 1.6, c.f_82480_ + 1.4 + Math.cos(b) * 1.6,
                            c.f_82481_ + Math.sin(b) * Math.sin(a) * 1.6, 1, 0, 0, 0, 0);
                }
            }
        }

        // All three cooldowns tick down before the target check, so they keep expiring while the
        // boss is idle.
        if (this.boltCooldown > 0) this.boltCooldown--;
        if (this.novaCooldown > 0) this.novaCooldown--;
        if (this.shieldCooldown > 0) this.shieldCooldown--;

        LivingEntity target = this.m_5448_();
        // Losing the target drops the running attack without calling finish. boltCooldown is
        // therefore not reset, and whatever was left from the previous finish still applies when a
        // target returns.
        if (target == null || !target.m_6084_()) {
            this.attack = ATTACK_NONE;
            return;
        }

        this.m_21563_().m_24960_(target, 30, 30);
        double dist = this.m_20270_(target);

        // ── shield below 75%, on a cooldown ───────────────────────────────────────────
        if (this.shieldTicks <= 0 && this.shieldCooldown <= 0 && this.m_21223_() < this.m_21233_() * 0.75F) {
            this.shieldTicks = 100;
            this.shieldCooldown = 400;
            this.f_19804_.m_135381_(SHIELD, true);
            this.cast(15);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.HOSTILE, 1.5f, 1.4f);
        }

        // ── summon at 50%, one-time ───────────────────────────────────────────────────
        if (!this.summoned && this.m_21223_() < this.m_21233_() * 0.5F) {
            this.summoned = true;
            this.summonTicks = 25;
            this.summonSpots.clear();
            // Each angle is drawn on its own, so the two spots can land close together.
            for (int i = 0; i < 2; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                this.summonSpots.add(new Vec3(c.f_82479_ + Math.cos(a) * 3, c.f_82480_, c.f_82481_ + Math.sin(a) * 3));
            }
            this.cast(30);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11868_, SoundSource.HOSTILE, 1.5f, 0.8f);
        }
        if (this.summonTicks > 0) {
            this.summonTicks--;
            // Because the counter is decremented first, the bursts fall on counts 20, 15, 10, 5
            // and 0, five in total, with the last on the spawning tick.
            if (this.summonTicks % 5 == 0) {
                for (Vec3 s : this.summonSpots) {
                    BossFx.ring(level, ARCANE, s.m_82520_(0, 0.1, 0), 1.3, 0.4);
                    level.m_8767_(ParticleTypes.f_123789_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 10, 0.3, 0.5, 0.3, 0.05);
                }
            }
            if (this.summonTicks == 0) {
                for (Vec3 s : this.summonSpots) {
                    // Each spot gets one of the first four Kind constants at random. When creation
                    // yields null, that spot is skipped with no spirit and no burst.
                    ElementalSpiritEntity spirit = ModEntities.spirit(ElementalSpiritEntity.Kind.values()[this.f_19796_.m_188503_(4)]).m_20615_(level);
                    if (spirit != null) {
                        // Placed half a block above the spot with a random yaw, then given a spawn
                        // setup for the local difficulty before it joins the level.
                        spirit.m_7678_(s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, this.f_19796_.m_188501_() * 360.0f, 0.0f);
                        spirit.m_6518_(level, level.m_6436_(spirit.m_20183_()),
                                MobSpawnType.MOB_SUMMONED, null, null);
                        // Spirits start on the boss's current target. foesNear excludes spirits,
                        // so the boss's attacks do not hurt them.
                        spirit.m_6710_(target);
                        level.m_7967_(spirit);
                        level.m_8767_(ParticleTypes.f_123789_, s.f_82479_, s.f_82480_ + 0.8, s.f_82481_, 30, 0.3, 0.6, 0.3, 0.1);
                    }
                }
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11862_, SoundSource.HOSTILE, 1.5f, 0.8f);
            }
        }

        // Runs only between attacks and every 10 ticks. It chases when the target is farther than
        // 9, stops when it is nearer than 6, and between 6 and 9 leaves any current path running.
        if (this.attack == ATTACK_NONE && this.f_19797_ % 10 == 0) {
            if (dist > 9.0) this.m_21573_().m_5624_(target, 1.0);
            else if (dist < 6.0) this.m_21573_().m_26573_();
        }

        // An attack is running — face it through, nothing else fires.
        if (this.attack != ATTACK_NONE) {
            // Navigation is stopped on every tick of an attack, and the return keeps a new attack
            // from starting on the same tick.
            this.m_21573_().m_26573_();
            this.tickAttack(level, target);
            return;
        }

        // ── choose ────────────────────────────────────────────────────────────────────
        if (this.boltCooldown > 0) return;
        // The nova takes priority whenever it is ready and the target is within 4 blocks. It does
        // not update lastAttack, so it never affects the repeat check below.
        if (this.novaCooldown <= 0 && dist < 4.0) {
            this.begin(ATTACK_NOVA, 25, 20);
            this.novaCooldown = 140;
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11867_, SoundSource.HOSTILE, 1.5f, 0.7f);
        } else if (dist > 24.0 || !this.m_142582_(target)) {
            return;
        } else {
            int pick = this.f_19796_.m_188503_(3);
            // A repeated pick is shifted by 1 or 2 modulo 3, landing on one of the other two. With
            // last 1 and pick 1, the result is 2 or 0.
            if (pick == this.lastAttack) pick = (pick + 1 + this.f_19796_.m_188503_(2)) % 3;
            this.lastAttack = pick;
            switch (pick) {
                case 0 -> {
                    Vec3 d = target.m_20182_().m_82546_(c);
                    // Takes atan2 of the z and x offsets, so (cos, sin) of this angle points at
                    // the target in the horizontal plane. The direction is fixed now and does not
                    // follow the target during the wind-up.
                    this.fanAngle = (float) Math.atan2(d.f_82481_, d.f_82479_);
                    this.begin(ATTACK_FAN, 22, 35);
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11869_, SoundSource.HOSTILE, 1.2f, 1.5f);
                }
                case 1 -> {
                    this.meteors.clear();
                    // One strike lands on the target's current spot, plus 3 or 5 more at random
                    // distances of 2 to 5.5 blocks around it. All are fixed at cast time, so a
                    // moving target can step out.
                    this.meteors.add(target.m_20182_());
                    // More meteors while the shield is up.
                    int n = this.shielded() ? 5 : 3;
                    for (int i = 0; i < n; i++) {
                        double a = this.f_19796_.m_188500_() * Math.PI * 2, r = 2.0 + this.f_19796_.m_188500_() * 3.5;
                        this.meteors.add(target.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                    }
                    this.begin(ATTACK_METEORS, 26, 30);
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11868_, SoundSource.HOSTILE, 1.2f, 1.4f);
                }
                default -> {
                    // Two rings, or three once it's below half HP.
                    this.ringCount = this.m_21223_() < this.m_21233_() * 0.5F ? 3 : 2;
                    this.rings.clear();
                    this.ringHits.clear();
                    // The ring centre is fixed where the boss stands now. The length is 14 ticks
                    // of charge, 22 per ring and 40 more for the last ring to travel: 98 with two
                    // rings, 120 with three.
                    this.ringCenter = this.m_20182_();
                    this.begin(ATTACK_RINGS, 14 + this.ringCount * 22 + 40, 25);
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5f, 0.6f);
                }
            }
        }
    }

    // ── attack state: one attack at a time, advanced each tick by tickAttack ──────────
    private int attack = ATTACK_NONE;
    private int attackT, attackLen, attackRest;
    private int lastAttack = -1;
    private float fanAngle;
    private final List<Vec3> meteors = new ArrayList<>();
    private int ringCount;
    private Vec3 ringCenter = Vec3.f_82478_;
    private final List<double[]> rings = new ArrayList<>();
    private final List<Set<UUID>> ringHits = new ArrayList<>();

    /**
     * Resets the attack tick counter to zero. tickAttack reads it before incrementing, so the
     * first advance sees 0.
     */
    private void begin(int attack, int length, int rest) {
        this.attack = attack;
        this.attackT = 0;
        this.attackLen = length;
        this.attackRest = rest;
        this.cast(Math.min(40, length + 5));
    }

    private void finish() {
        this.attack = ATTACK_NONE;
        // No extra rest while shielded, so attacks come faster.
        this.boltCooldown = this.attackRest + (this.shielded() ? 0 : 15);
    }

    private void tickAttack(ServerLevel level, LivingEntity target) {
        // t is the value before the increment, so for an attack of length L the release happens on
        // the (L+1)th call.
        int t = this.attackT++;
        Vec3 c = this.m_20182_();
        switch (this.attack) {
            case ATTACK_NOVA -> {
                // Sends a warning every fourth tick (0, 4, ... 24 for the nova's length of 25)
                // before the release on the tick where t equals the length.
                if (t % 4 == 0) {
                    ModNetwork.fx(level, new ModNetwork.Fx(5, c.f_82479_, c.f_82480_, c.f_82481_,
                            5f, WARN, 0, 0, 8, -1));
                }
                // On release it damages and shoves back everyone in range.
                if (t == this.attackLen) {
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11862_, SoundSource.HOSTILE, 2, 0.6f);
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 1.6f);
                    ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.05, c.f_82481_,
                            5f, 1.2f, 0, 0, 12, WARN));
                    level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 2, 0.5, 0.5, 0.5, 0);
                    // Knockback applies only to foes whose damage call returns true. It is a
                    // horizontal unit vector away from the boss scaled to 1.6, plus 0.55 upward.
                    for (LivingEntity e : foesNear(level, c, NOVA_RADIUS + 0.5)) {
                        if (e.m_6469_(this.m_269291_().m_269104_(this, this), 9.0F)) {
                            Vec3 push = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(1.6);
                            e.m_5997_(push.f_82479_, 0.55, push.f_82481_);
                            e.f_19864_ = true;
                        }
                    }
                    this.finish();
                }
            }
            case ATTACK_FAN -> {
                // During the wind-up, all three beam warnings are re-sent every fourth tick along
                // the same angles the hit uses.
                if (t < this.attackLen) {
                    if (t % 4 == 0) {
                        for (int k = -1; k <= 1; k++) {
                            ModNetwork.fx(level, new ModNetwork.Fx(6,
                                    c.f_82479_, c.f_82480_, c.f_82481_, this.fanAngle + k * FAN_SPREAD, 1.6f, FAN_LENGTH, WARN, 8, -1));
                        }
                    }
                    return;
                }
                if (t == this.attackLen) {
                    // Three beams; each foe is hit at most once.
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12049_, SoundSource.HOSTILE, 1.6f, 0.8f);
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11738_, SoundSource.HOSTILE, 1.2f, 1.8f);
                    Set<LivingEntity> hit = new HashSet<>();
                    for (int k = -1; k <= 1; k++) {
                        float a = this.fanAngle + k * FAN_SPREAD;
                        Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                        Vec3 from = c.m_82520_(0, 1.1, 0);
                        ModNetwork.fx(level, new ModNetwork.Fx(8,
                                from.f_82479_, from.f_82480_, from.f_82481_, (float) (dir.f_82479_ * FAN_LENGTH), 0, (float) (dir.f_82481_ * FAN_LENGTH),
                                0.9f, 10, WARN));
                        for (LivingEntity e : foesNear(level, c, FAN_LENGTH + 1)) {
                            // rel is the foe's flat offset; along is its distance down the beam
                            // and side is its distance from the beam line. For example, an offset
                            // of (5, 0, 1) on a beam along +x gives along 5 and side 1, which is
                            // inside for a foe 0.6 wide because 1 <= 0.8 + 0.3.
                            Vec3 rel = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                            double along = rel.m_82526_(dir);
                            double side = rel.m_82546_(dir.m_82490_(along)).m_82553_();
                            // The height test keeps foes within 2.5 blocks above or below. hit.add
                            // fails for a foe already struck by another beam, so overlapping beams
                            // do not double the damage.
                            if (along > 0 && along <= FAN_LENGTH && side <= FAN_WIDTH / 2 + e.m_20205_() / 2.0
                                    && Math.abs(e.m_20186_() - c.f_82480_) < 2.5 && hit.add(e)) {
                                e.m_6469_(this.m_269291_().m_269104_(this, this), 9.0F);
                            }
                        }
                    }
                }
                // The attack lingers 8 ticks after the beams before ending, through t = 30 for the
                // length of 22.
                if (t >= this.attackLen + 8) this.finish();
            }
            case ATTACK_METEORS -> {
                if (t < this.attackLen) {
                    if (t % 4 == 0) {
                        for (Vec3 m : this.meteors) {
                            ModNetwork.fx(level, new ModNetwork.Fx(5, m.f_82479_, m.f_82480_, m.f_82481_,
                                    (float) METEOR_RADIUS, WARN, 0, 0, 8, -1));
                        }
                    }
                    // With length 26, the falling-strike effect is sent at t = 18, eight ticks
                    // before impact.
                    if (t == this.attackLen - 8) {
                        for (Vec3 m : this.meteors) {
                            ModNetwork.fx(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_ + 14, m.f_82481_,
                                    0, -14, 0, 0.7f, 10, WARN));
                        }
                    }
                    return;
                }
                // Runs once, on the tick where t equals the length, because finish then clears the
                // attack. Each strike damages foes within 2.4 blocks on its own, with no shared
                // hit set, so a foe standing where strikes overlap is targeted by each of them.
                for (Vec3 m : this.meteors) {
                    level.m_8767_(ParticleTypes.f_123813_, m.f_82479_, m.f_82480_ + 0.5, m.f_82481_, 1, 0.2, 0.2, 0.2, 0);
                    level.m_8767_(ARCANE, m.f_82479_, m.f_82480_ + 0.4, m.f_82481_, 20, 1.0, 0.4, 1.0, 0);
                    for (LivingEntity e : foesNear(level, m, METEOR_RADIUS + 0.4)) {
                        e.m_6469_(this.m_269291_().m_269104_(this, this), 10.0F);
                    }
                }
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 1.3f);
                this.finish();
            }
            default -> {
                // The first 14 ticks are a charge: a ring effect every fourth tick, with a radius
                // that grows by 0.05 per tick from 1.5.
                if (t < 14) {
                    if (t % 4 == 0) BossFx.ring(level, ARCANE, ringCenter.m_82520_(0, 0.1, 0), 1.5 + t * 0.05, 0.4);
                    return;
                }
                // New rings start at t = 14, 36, 58 and so on until ringCount exist. rings and
                // ringHits are appended together, so index i refers to the same ring in both.
                if ((t - 14) % 22 == 0 && this.rings.size() < this.ringCount) {
                    this.rings.add(new double[]{1.5});
                    this.ringHits.add(new HashSet<>());
                    ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                            new ModNetwork.GroundRing(ringCenter.f_82479_, ringCenter.f_82480_, ringCenter.f_82481_, (float) RING_SPEED, (float) RING_MAX, WARN));
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_276532_, SoundSource.HOSTILE, 2, 0.6f);
                }
                for (int i = 0; i < this.rings.size(); i++) {
                    double[] ring = this.rings.get(i);
                    ring[0] += RING_SPEED;
                    // The hit radius lags the expanding value by 0.45. A new ring expands on its
                    // spawning tick to 1.8, giving a hit radius of 1.35, which is below 1.5, so
                    // damage starts on the next tick. A ring stops hitting once r passes 11.
                    double r = ring[0] - RING_SPEED * 1.5;
                    if (r > RING_MAX || r < 1.5) continue;
                    // Only grounded foes inside the ring's thin band are hit, once per ring.
                    for (LivingEntity e : foesNear(level, this.ringCenter, RING_MAX + 1)) {
                        // d is the horizontal distance from the centre. A foe is hit when r lies
                        // between d - 0.05 and d + 0.6, so with r = 5 foes at 4.4 to 5.05 blocks
                        // are hit. The foe must also be on the ground and within 1.5 blocks of the
                        // centre's height, and each ring's UUID set allows only one hit per foe.
                        double d = Math.sqrt(e.m_20182_().m_82546_(this.ringCenter).m_165925_());
                        if (e.m_20096_() && r >= d - 0.05 && r <= d + 0.6
                                && Math.abs(e.m_20186_() - this.ringCenter.f_82480_) < 1.5
                                && this.ringHits.get(i).add(e.m_20148_())) {
                            e.m_6469_(this.m_269291_().m_269104_(this, this), 7.0F);
                        }
                    }
                }
                // With three rings, the last one starts at t = 58 and passes RING_MAX around t =
                // 91, before the end at 120.
                if (t >= this.attackLen) this.finish();
            }
        }
    }

    /** Living foes within horizontal radius r of a point, excluding this boss, spirits and creative or spectator players. */
    private List<LivingEntity> foesNear(ServerLevel level, Vec3 at, double r) {
        // The box is 2r wide and 6 high around the point. The final test trims it to a horizontal
        // circle of radius r, so height is limited only by the box.
        return level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(r, 3, r),
                e -> e != this && e.m_6084_() && !(e instanceof ElementalSpiritEntity)
                        && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        && e.m_20182_().m_82546_(at).m_165925_() <= r * r);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While shielded, damage that doesn't bypass invulnerability is cut to a fifth.
        if (this.shielded() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // For example, a 20-point hit lands as 4. The sound and particles play on each reduced
            // hit on the server.
            amount *= 0.2f;
            if (this.m_9236_() instanceof ServerLevel level) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144245_, SoundSource.HOSTILE, 1.5f, 0.6f);
                level.m_8767_(ARCANE, this.m_20185_(), this.m_20186_() + 1.3, this.m_20189_(), 12, 0.6, 0.8, 0.6, 0);
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11861_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11864_;
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Base drops come first, then one diamond, 2 plus a random value below 3 + looting shards
        // (2 to 6 at looting 2), and 2 to 4 essence.
        super.m_7472_(source, looting, recentlyHit);
        this.m_19983_(new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()));
        this.m_19983_(new ItemStack(ModItems.UNSTABLE_SHARD.get(), 2 + this.f_19796_.m_188503_(3 + looting)));
        this.m_19983_(new ItemStack(ModItems.MANA_ESSENCE.get(), 2 + this.f_19796_.m_188503_(3)));
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        // Complements the distance pruning in the tick, which only runs every 10 ticks.
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the summon flag is written. Cooldowns, shield time and attack state return to their
        // field values after a load.
        super.m_7380_(tag);
        tag.m_128379_("Summoned", this.summoned);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A boss reloaded below half health with this flag set will not conjure again.
        this.summoned = tag.m_128471_("Summoned");
        if (this.m_8077_()) {
            this.bossBar.m_6456_(this.m_5446_());
        }
    }

}
