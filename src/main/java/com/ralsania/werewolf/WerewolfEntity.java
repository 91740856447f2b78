/*
 * A hostile mob whose attacks run as a server-side state machine. When the cooldown reaches zero,
 * the tick method picks an attack by distance and chance. begin stores the attack kind and its
 * start tick in synced data, and each tick handler then moves a counter through warning, strike
 * and recovery phases until finish returns to NONE with a new cooldown. Clients read the synced
 * kind and start tick through attack and attackTime to time animations. The alpha flag is fixed at
 * construction and scales stats and ranges; it also adds a boss bar, daggers, damage capping,
 * howls and a return to the arena home.
 */
package com.ralsania.werewolf;

import com.ralsania.boss.BossFx;
import com.ralsania.event.Achievements;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.network.ModNetwork;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Werewolf mob with telegraphed swipe, lunge and slam attacks; the alpha variant has a boss bar and howls. */
public class WerewolfEntity extends Monster {
    /**
     * Attack kinds stored in ATTACK; only NONE lets the tick method choose a new attack, and the
     * switch's default branch finishes any unknown value with a 20 tick cooldown.
     */
    public static final int NONE = 0;
    public static final int SWIPE = 1;
    public static final int LUNGE = 2;
    public static final int SLAM = 3;
    public static final int HOWL = 4;

    /**
     * Synced current attack kind, written by begin and finish on the server and read on both sides
     * through attack().
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(WerewolfEntity.class, EntityDataSerializers.f_135028_);
    /** Server tick when the current attack started. */
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(WerewolfEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced flag set in m_6518_ when the biome check at the spawn position passes, saved under
     * "Snow" and read through snow().
     */
    private static final EntityDataAccessor<Boolean> SNOW =
            SynchedEntityData.m_135353_(WerewolfEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Red dust of size 1.6 used for every telegraph shape and for the howl's particle bursts.
     */
    public static final DustParticleOptions RED =
            new DustParticleOptions(new Vector3f(0.9f, 0.08f, 0.08f), 1.6f);

    private final boolean alpha;
    /**
     * Present only for the alpha; its progress is set each server tick to health divided by max
     * health.
     */
    @Nullable private final ServerBossEvent bossBar;
    /**
     * Ticks since begin reset it to 0; the slam jumps it to 1000 on impact to mark that landing
     * already happened.
     */
    private int attackTicks;
    /**
     * Starts at 30, so a new werewolf waits before its first attack; it only counts down on ticks
     * where no attack runs and a live target exists.
     */
    private int cooldown = 30;
    /**
     * Start and end points fixed when an attack begins: the lunge runs from aimFrom to aimTo, the
     * slam lands at aimTo, and the swipe keeps resetting aimTo during its wind-up.
     */
    private Vec3 aimFrom = Vec3.f_82478_;
    private Vec3 aimTo = Vec3.f_82478_;
    /**
     * True after the first howl and saved, so a reloaded alpha does not repeat the half-health
     * howl.
     */
    private boolean howled;
    /**
     * Server ticks an alpha with an arena home has spent without a target; reset whenever it has
     * one.
     */
    private int idleTicks;
    private int howlCooldown;

    /**
     * Sets f_21364_ to 120 or 20 and m_274367_ to 1.1; the alpha also gets m_21530_ and an iron
     * ore dagger in each hand, one from m_41777_ of the stack and one from the stack itself.
     */
    public WerewolfEntity(EntityType<? extends Monster> type, Level level, boolean alpha) {
        super(type, level);
        this.alpha = alpha;
        this.f_21364_ = alpha ? 120 : 20;
        this.m_274367_(1.1f);
        this.bossBar = alpha ? new ServerBossEvent(
                Component.m_237115_("entity.ralsania.alpha_werewolf"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10) : null;
        if (alpha) {
            this.m_21530_();
            ItemStack dagger = new ItemStack(
                    ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.IRON).get());
            this.m_8061_(EquipmentSlot.MAINHAND, dagger.m_41777_());
            this.m_8061_(EquipmentSlot.OFFHAND, dagger);
        }
    }

    /**
     * Builds the attribute set for one variant, each of the six values picking the alpha or normal
     * number, for example 420 against 70 for the first. dmg() reads f_22281_ from this set, so 16
     * or 8 is the base of every attack's damage.
     */
    public static AttributeSupplier.Builder createAttributes(boolean alpha) {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, alpha ? 420.0 : 70.0)
                .m_22268_(Attributes.f_22281_, alpha ? 16.0 : 8.0)
                .m_22268_(Attributes.f_22284_, alpha ? 12.0 : 5.0)
                .m_22268_(Attributes.f_22279_, alpha ? 0.32 : 0.30)
                .m_22268_(Attributes.f_22277_, alpha ? 48.0 : 36.0)
                .m_22268_(Attributes.f_22278_, alpha ? 0.9 : 0.4);
    }

    public boolean alpha() { return alpha; }

    /**
     * Registers the three synced values with their defaults; snow(), attack() and animStart() read
     * them, so they must exist before any tick runs.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, NONE);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(SNOW, false);
    }

    public boolean snow() { return f_19804_.m_135370_(SNOW); }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The snow flag is fixed once at spawn from the biome at the block position, before the
        // usual spawn setup runs.
        if (level.m_204166_(m_20183_()).m_203334_().m_198904_(m_20183_())) {
            f_19804_.m_135381_(SNOW, true);
        }
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    public int attack() { return f_19804_.m_135370_(ATTACK); }

    private int clientAnimStart = Integer.MIN_VALUE;
    private int clientAnimSeen = Integer.MIN_VALUE;

    /** On the client, the start is the local tick at which a new server start value was first seen. */
    private int animStart() {
        // On the server the synced tick is returned as is. On the client a changed value restarts
        // the local clock. Example: the server sends 5000 while the client's own counter is 37, so
        // the start becomes 37 and attackTime counts from 0 even though the two counters differ.
        int server = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) return server;
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /**
     * Elapsed ticks plus the partial tick, for example local tick 45, start 37 and partial 0.5
     * give 8.5.
     */
    public float attackTime(float partial) { return f_19797_ - animStart() + partial; }

    @Override
    protected void m_8099_() {
        // Only movement and looking are goals; chasing, choosing and hitting are all done in the
        // server tick method, so adding a melee goal here would compete with that logic.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Resets attackTicks to 0; the tick method increments it before dispatching, so each handler
     * first sees tick 1.
     */
    private void begin(int attack) {
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, this.f_19797_);
        attackTicks = 0;
    }

    /**
     * Clears the attack and sets the wait before the next one; each handler calls this from its
     * last phase.
     */
    private void finish(int cooldown) {
        f_19804_.m_135381_(ATTACK, NONE);
        this.cooldown = cooldown;
    }

    /**
     * Scales the base attack attribute, for example alpha 16 × 1.4 = 22.4 for a slam.
     */
    private float dmg(float mult) {
        return (float) this.m_21133_(Attributes.f_22281_) * mult;
    }

    /**
     * Keeps the x and z of pos but takes the height from the werewolf's own floored feet plus
     * 0.05, so telegraphs lie on its floor even when aimTo was taken at a target's height.
     */
    private Vec3 ground(Vec3 pos) {
        return new Vec3(pos.f_82479_, Math.floor(this.m_20186_()) + 0.05, pos.f_82481_);
    }

    /**
     * The m_14136_ result for dz and dx is turned into degrees by 57.2957763671875 and shifted by
     * 90 to get a yaw. All three rotation fields are set, so the body and head match the facing
     * that fwd uses in tickSwipe.
     */
    private void face(Vec3 at) {
        Vec3 delta = at.m_82546_(this.m_20182_());
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast means this method only runs on the server side, where the attack state is
        // owned.
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (bossBar != null) {
            bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }
        // An alpha with an arena home teleports back to it after a long time without a target.
        if (alpha && this.m_21536_()) {
            if (this.m_5448_() != null) {
                idleTicks = 0;
            } else if (++idleTicks > 3600) {
                idleTicks = 0;
                BlockPos home = this.m_21534_();
                if (this.m_20183_().m_123331_(home) > 9.0) {
                    level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                            30, 0.6, 1.0, 0.6, 0.02);
                    this.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
                    // Stops the current path so the werewolf does not walk back toward where it
                    // was before the teleport.
                    this.m_21573_().m_26573_();
                    level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                            30, 0.6, 1.0, 0.6, 0.02);
                    this.m_5496_(SoundEvents.f_12620_, 2.0f, 0.6f);
                }
            }
        }
        if (howlCooldown > 0) howlCooldown--;

        LivingEntity target = this.m_5448_();
        int atk = attack();
        // While an attack runs, its handler owns movement, and the early return skips chasing,
        // cooldown and selection.
        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case SWIPE -> tickSwipe(level, target);
                case LUNGE -> tickLunge(level);
                case SLAM -> tickSlam(level);
                case HOWL -> tickHowl(level);
                default -> finish(20);
            }
            return;
        }
        // Without a living target the cooldown is frozen, so the first attack after reacquiring
        // still waits the remaining ticks.
        if (target == null || !target.m_6084_()) return;

        double dist = this.m_20270_(target);
        // Beyond 8 blocks it chases at 1.45, between 2.5 and 8 at 1.15, and within 2.5 it stops.
        if (dist > 2.5) {
            this.m_21573_().m_5624_(target, dist > 8.0 ? 1.45 : 1.15);
        } else {
            this.m_21573_().m_26573_();
        }
        this.m_21563_().m_24960_(target, 30f, 30f);
        // Pre-decrement: a cooldown of 1 reaches 0 and allows an attack on this same tick.
        if (--cooldown > 0) return;

        // && binds tighter than ||, so this is either an alpha that has not howled and is below
        // half health, or an alpha that has howled, whose howl cooldown is over, winning a 1 in 8
        // roll. Example: max 420 and health 200 with howled false howls at once.
        if (alpha && !howled && this.m_21223_() < this.m_21233_() * 0.5f || (alpha && howlCooldown <= 0 && f_19796_.m_188503_(8) == 0 && howled)) {
            howled = true;
            howlCooldown = 600;
            this.m_21573_().m_26573_();
            begin(HOWL);
            return;
        }
        // Within 3.5 blocks it stops and picks a slam on a 1 in 3 roll, otherwise a swipe.
        if (dist < 3.5) {
            this.m_21573_().m_26573_();
            aimFrom = this.m_20182_();
            aimTo = target.m_20182_();
            begin(f_19796_.m_188503_(3) == 0 ? SLAM : SWIPE);
        } else if (dist < 18.0 && this.m_142582_(target)) {
            this.m_21573_().m_26573_();
            aimFrom = this.m_20182_();
            Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            aimTo = this.m_20182_().m_82549_(dir.m_82490_(Math.min(22.0, dist + 4.0)));
            begin(f_19796_.m_188503_(3) == 0 && dist < 10.0 ? SLAM : LUNGE);
            if (attack() == SLAM) aimTo = target.m_20182_();
        }
    }

    /**
     * Ticks 1–9 track the target, a disk telegraph shows at ticks 1, 4, 7 and 10, and the hit
     * comes at tick 12. It ends at tick 20 with a cooldown of 14 for the alpha or 22 otherwise.
     */
    private void tickSwipe(ServerLevel level, @Nullable LivingEntity target) {
        int tick = attackTicks;
        this.m_21573_().m_26573_();
        if (target != null && tick < 10) {
            face(target.m_20182_());
            aimTo = target.m_20182_();
        }
        Vec3 fwd = Vec3.m_82498_(0, this.m_146908_());
        Vec3 center = this.m_20182_().m_82549_(fwd.m_82490_(alpha ? 2.2 : 1.8));
        double radius = alpha ? 2.6 : 2.0;
        if (tick < 11 && tick % 3 == 1) BossFx.disk(level, RED, ground(center), radius);
        if (tick == 4) this.m_5496_(SoundEvents.f_12619_, 1.5f, alpha ? 0.5f : 0.7f);
        if (tick == 12) {
            this.m_5496_(SoundEvents.f_12317_, 1.4f, 0.6f);
            level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, this.m_20186_() + 1.2,
                    center.f_82481_, 3, 0.6, 0.2, 0.6, 0.0);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82377_(radius, 2.0, radius),
                    other -> other != this && !(other instanceof WerewolfEntity))) {
                if (victim.m_20182_().m_82554_(center) <= radius + victim.m_20205_()) {
                    victim.m_6469_(this.m_269291_().m_269333_(this), dmg(1.0f));
                    victim.m_147240_(0.6, -fwd.f_82479_, -fwd.f_82481_);
                }
            }
        }
        if (tick >= 20) finish(alpha ? 14 : 22);
    }

    private void tickLunge(ServerLevel level) {
        int tick = attackTicks;
        // Normal timing: standing warning for ticks 1–15, dash for ticks 16–25, slowdown for ticks
        // 26–35, and finish at tick 36 with a cooldown of 35. The alpha warns for only 12 ticks
        // and finishes with 20.
        int warn = alpha ? 12 : 16;
        double width = alpha ? 2.4 : 1.8;
        if (tick < warn) {
            this.m_21573_().m_26573_();
            // Horizontal motion is zeroed each warning tick while vertical motion is kept, so the
            // werewolf stays still but can still fall.
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            face(aimTo);
            if (tick % 3 == 1) BossFx.lane(level, RED, ground(aimFrom), ground(aimTo), width);
            if (tick == 2) this.m_5496_(SoundEvents.f_12619_, 2.0f, alpha ? 0.45f : 0.6f);
            return;
        }
        if (tick == warn) this.m_5496_(SoundEvents.f_12363_, 1.2f, alpha ? 0.8f : 1.3f);
        // The dash uses the flat aimFrom to aimTo direction fixed at begin, so it does not steer
        // toward a target that moves during the warning.
        Vec3 dir = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
        if (tick < warn + 10) {
            this.m_20334_(dir.f_82479_ * (alpha ? 1.5 : 1.25), this.m_20184_().f_82480_, dir.f_82481_ * (alpha ? 1.5 : 1.25));
            this.f_19812_ = true;
            // The box is widened by 0.6 of the lane width; only victims whose f_19802_ is at most
            // 10 are hit, which limits repeated hits across the ten dash ticks.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(width * 0.6),
                    other -> other != this && !(other instanceof WerewolfEntity)
                            && other.f_19802_ <= 10)) {
                victim.m_6469_(this.m_269291_().m_269333_(this), dmg(1.2f));
                victim.m_147240_(1.0, -dir.f_82479_, -dir.f_82481_);
            }
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                    2, 0.3, 0.1, 0.3, 0.02);
            return;
        }
        // Each recovery tick keeps 30% of horizontal speed, damping the dash before finish.
        this.m_20256_(this.m_20184_().m_82542_(0.3, 1.0, 0.3));
        if (tick >= warn + 20) finish(alpha ? 20 : 35);
    }

    private void tickSlam(ServerLevel level) {
        int tick = attackTicks;
        double radius = alpha ? 5.5 : 3.5;
        int jump = 14;
        Vec3 land = ground(aimTo);
        // The landing disk is redrawn every 3 ticks up to tick 25, so it stays visible through
        // wind-up and flight.
        if (tick < jump + 12 && tick % 3 == 1) BossFx.disk(level, RED, land, radius);
        if (tick < jump) {
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            face(aimTo);
            if (tick == 2) this.m_5496_(SoundEvents.f_12620_, 1.0f, alpha ? 0.5f : 0.8f);
            return;
        }
        // The launch is 0.85 upward plus 10% of the horizontal offset to aimTo, for example 0.8
        // per tick for a target 8 blocks away.
        if (tick == jump) {
            Vec3 toTarget = aimTo.m_82546_(this.m_20182_());
            this.m_20334_(toTarget.f_82479_ * 0.1, 0.85, toTarget.f_82481_ * 0.1);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_12357_, 1.5f, 0.6f);
            return;
        }
        // Attack ticks jump to 1000 on landing so the impact happens once, then the recovery runs for 12 ticks.
        if (tick > jump + 4 && (this.m_20096_() || tick > jump + 30) && attackTicks < 1000) {
            this.m_5496_(SoundEvents.f_11913_, 1.2f, 0.7f);
            this.m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
            // The particles use the block under the werewolf, falling back to Blocks.f_50493_ when
            // m_60795_ is true for that block.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            level.m_8055_(this.m_20183_().m_7495_()).m_60795_()
                                    ? Blocks.f_50493_.m_49966_() : level.m_8055_(this.m_20183_().m_7495_())),
                    this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 80, radius * 0.4, 0.2, radius * 0.4, 0.2);
            level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.3,
                    this.m_20189_(), 3, 1.0, 0.1, 1.0, 0.0);
            ModNetwork.shake(level, this.m_20182_(), 20.0, alpha ? 1.4f : 0.8f, 12);
            Vec3 center = this.m_20182_();
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82377_(radius, 3.0, radius),
                    other -> other != this && !(other instanceof WerewolfEntity))) {
                // Only horizontal distance counts, so victims up to 3 blocks above or below the
                // center are hit; each is pushed outward at 1.2 and up at 0.5 and given a 40 tick
                // effect.
                double horizontal = victim.m_20182_().m_82542_(1, 0, 1)
                        .m_82554_(center.m_82542_(1, 0, 1));
                if (horizontal <= radius + victim.m_20205_() * 0.5) {
                    victim.m_6469_(this.m_269291_().m_269333_(this), dmg(1.4f));
                    Vec3 push = victim.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_();
                    victim.m_5997_(push.f_82479_ * 1.2, 0.5, push.f_82481_ * 1.2);
                    victim.f_19864_ = true;
                    victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                }
            }
            attackTicks = 1000;
            return;
        }
        // Ticks 1000 through 1011 are the recovery, then it finishes with a cooldown of 25 or 45.
        if (attackTicks >= 1012) finish(alpha ? 25 : 45);
    }

    /**
     * Holds still for 44 ticks. At tick 8 it buffs itself for 400 ticks, gives every player within
     * 16 blocks a 60 tick effect, shakes and draws a radius 8 ring. Red bursts follow every 4
     * ticks from 12 to 36.
     */
    private void tickHowl(ServerLevel level) {
        int tick = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (tick == 8) {
            this.m_5496_(SoundEvents.f_12620_, 4.0f, 0.4f);
            this.m_5496_(SoundEvents.f_215769_, 2.0f, 1.4f);
            ModNetwork.shake(level, this.m_20182_(), 40.0, 1.0f, 30);
            BossFx.ring(level, RED, ground(this.m_20182_()), 8.0, 0.6);
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 1));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0));
            for (Player nearby : level.m_45976_(Player.class, this.m_20191_().m_82400_(16.0))) {
                nearby.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
        }
        if (tick > 8 && tick < 40 && tick % 4 == 0) {
            level.m_8767_(RED, this.m_20185_(), this.m_20186_() + 3.4, this.m_20189_(), 6, 0.6, 0.3, 0.6, 0.0);
        }
        if (tick >= 44) finish(20);
    }

    @Override
    public boolean m_7327_(Entity target) { return false; } // damage is dealt by the attack phases

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The alpha's incoming damage is capped unless the source carries the exempt tag.
        if (alpha && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // The cap of 60 is passed to LimitBreakerItem.cap together with the source, which
            // returns the amount actually applied.
            amount = LimitBreakerItem.cap(source, amount, 60F);
        }
        return super.m_6469_(source, amount);
    }

    @Override protected boolean m_8028_() { return true; }
    /**
     * Always false for the alpha; normal werewolves defer to the inherited check.
     */
    @Override public boolean m_6785_(double distanceSquared) { return !alpha && super.m_6785_(distanceSquared); }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Both hooks hand the player to the boss bar, so the bar's audience follows these two
        // calls; normal werewolves have no bar and skip them.
        if (bossBar != null) bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        if (bossBar != null) bossBar.m_6539_(player);
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12619_; }
    @Override public float m_6100_() { return alpha ? 0.45f : 0.65f; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12621_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12618_; }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The achievement is granted only when the alpha dies and the source's m_7639_ entity is a
        // server player.
        if (alpha && source.m_7639_() instanceof ServerPlayer p) {
            Achievements.grant(p, "main/alpha");
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Snow", snow());
        tag.m_128379_("Howled", howled);
        if (this.m_21536_()) {
            // Home is stored as a packed long and the radius is truncated to an int.
            tag.m_128356_("ArenaHome", this.m_21534_().m_121878_());
            tag.m_128405_("ArenaRadius", (int) this.m_21535_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(SNOW, tag.m_128471_("Snow"));
        howled = tag.m_128471_("Howled");
        if (tag.m_128441_("ArenaHome")) {
            // A stored radius below 8 is raised to 8, for example 5 becomes 8; a save without
            // ArenaHome leaves the home unset.
            this.m_21446_(BlockPos.m_122022_(tag.m_128454_("ArenaHome")),
                    Math.max(8, tag.m_128451_("ArenaRadius")));
        }
        // After loading, a custom name from m_5446_ replaces the boss bar's default title.
        if (bossBar != null && this.m_8077_()) bossBar.m_6456_(this.m_5446_());
    }

    public static boolean canSpawn(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Only natural and chunk-generation spawns need m_46462_ and m_45527_ to hold; other spawn
        // reasons skip straight to the monster check.
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            if (!level.m_6018_().m_46462_() || !level.m_45527_(pos)) return false;
            if (!Werewolf.fullMoon(level.m_6018_())) {
                // Without a full moon a coin flip rejects half of the spawns that pass the other
                // checks.
                if (random.m_188499_()) return false; // half as many spawns without a full moon
            }
        }
        return Monster.m_219013_(type, level, reason, pos, random);
    }
}
