/*
 * Runs a sleeping gorilla boss as a server-side state machine in which at most one attack runs at
 * a time. The current attack id and its start tick live in synced entity data. Each server AI step
 * advances attackTicks and hands control to one per-attack tick method. That method fires its
 * effects at fixed tick offsets and ends by calling finish with a cooldown. When no attack runs
 * and the cooldown expires, the next attack is picked from the distance to the target and a single
 * random roll, never repeating the last one. Clients read the pose through attack(), attackTime()
 * and the public pose fields, which the punch event and aiStep keep current.
 */
package com.ralsania.jonkey;

import com.ralsania.network.ModNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Jonkey: a gorilla boss that sleeps in its nest on an arena branch until a player comes
 * near or strikes it, then fights with chest drums, charges, roars, tantrums, thrown and rolled
 * boulders, carried players and (enraged, below half health) a spinning pulse. The client
 * renderer poses it from {@link #attack()} and {@link #attackTime(float)}; the primate form
 * draws a client dummy of it posed by {@link #dummyPose(int, int, boolean)}.
 */
public class JonkeyEntity extends Monster {
    /** Attack ids as the renderer draws them; WAKE is the drum played on waking or enraging. */
    public static final int NONE = 0, DRUM = 1, CHARGE = 2, ROAR = 3, TANTRUM = 4, DROP = 5,
            PULSE = 6, WAKE = 7, CARRY = 8, HURL = 9, ANGUISH = 10;

    /**
     * Current attack id, synced so the renderer on every client sees the same value; NONE means
     * free to walk and melee.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(JonkeyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server tick at which the current attack began; clients use it only to notice that a new
     * attack started, because their own tick counts differ.
     */
    private static final EntityDataAccessor<Integer> ATTACK_START = SynchedEntityData.m_135353_(JonkeyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Sleep and one-way enrage flags; both are saved to and loaded from the entity tag.
     */
    private static final EntityDataAccessor<Boolean> ASLEEP = SynchedEntityData.m_135353_(JonkeyEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> ANGRY = SynchedEntityData.m_135353_(JonkeyEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Block shown in his hands while tearing up a boulder; finish and death clear it.
     */
    private static final EntityDataAccessor<Optional<BlockState>> HELD = SynchedEntityData.m_135353_(JonkeyEntity.class, EntityDataSerializers.f_268618_);

    /**
     * Base max health; the enrage check fires at half the live maximum, which is 300 with this
     * value.
     */
    public static final float MAX_HP = 600;
    /** A player this close (or any hit) wakes him. */
    public static final double WAKE_RANGE = 16;

    // Pose fields read by the renderer; the primate dummy sets them from its player.
    public boolean silver, necklace = true, punchLeft;
    public float punch, roll = -1f, rollX, rollZ;
    public ItemStack heldRight = ItemStack.f_41583_, heldLeft = ItemStack.f_41583_;

    /**
     * The boss bar gains each player that starts tracking him and loses each that stops; the
     * server AI step refreshes its progress and visibility every tick.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("entity.ralsania.jonkey"),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * attackTicks counts ticks since begin(); cooldown counts down only while idle with a live
     * target, starting at 40; lastAttack stops the picker from choosing the same attack twice in a
     * row.
     */
    private int attackTicks, cooldown = 40, lastAttack, punchTicks;
    /**
     * Horizontal unit direction kept by charge, carry and hurl so their lunge or throw keeps the
     * aim taken earlier.
     */
    private Vec3 dir = Vec3.f_82478_;
    /** Entity ids already hit by the current blow. */
    private final Set<Integer> struck = new HashSet<>();
    /**
     * Entity held by CARRY; set on its first tick and cleared by finish().
     */
    @Nullable private LivingEntity grabbed;
    /**
     * Arena centre to leap toward on waking and walk back to when no target is left; stays null
     * unless nest() or a loaded tag sets it.
     */
    @Nullable private BlockPos home;
    /**
     * -1 marks a real entity; a value of 0 or more turns this into a client dummy whose attack and
     * start come from dummyPose().
     */
    private int dummyAttack = -1, dummyStart;

    public JonkeyEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        m_274367_(1.5f);
        f_21364_ = 300;
    }

    /**
     * The attack damage set here (14) is the base that dmg() scales for every special attack.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP).m_22268_(Attributes.f_22281_, 14)
                .m_22268_(Attributes.f_22284_, 8).m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 40).m_22268_(Attributes.f_22279_, 0.28);
    }

    /** Lays a sleeping Jonkey in its nest on one of the arena's branches; the arena centre is its home. */
    public static void nest(WorldGenLevel level, Vec3 centre, List<BlockPos> branches) {
        // An empty list leaves the arena without a boss; it also keeps the random index below from
        // being asked for a bound of zero.
        if (branches.isEmpty()) return;
        JonkeyEntity j = ModJonkey.JONKEY.get().m_20615_(level.m_6018_());
        if (j == null) return;
        // Picks one branch at random and stands him on top of that block's centre, facing a random
        // yaw from 0 to 360.
        BlockPos b = branches.get(level.m_213780_().m_188503_(branches.size()));
        j.m_7678_(b.m_123341_() + 0.5, b.m_123342_() + 1, b.m_123343_() + 0.5, level.m_213780_().m_188501_() * 360f, 0);
        j.home = BlockPos.m_274446_(centre);
        // He is put to sleep and kept from despawning before being added, so he never appears
        // awake for even one tick.
        j.f_19804_.m_135381_(ASLEEP, true);
        j.m_21530_();
        level.m_47205_(j);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: no attack, awake, calm, empty hands; nest() and loading overwrite these
        // afterwards.
        f_19804_.m_135372_(ATTACK, NONE);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(ASLEEP, false);
        f_19804_.m_135372_(ANGRY, false);
        f_19804_.m_135372_(HELD, Optional.empty());
    }

    @Override
    protected void m_8099_() {
        // Melee and wandering are allowed only while idle, so they never fight the scripted
        // movement of an attack; looking and targeting are blocked while he sleeps.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, true) {
            @Override public boolean m_8036_() { return idle() && super.m_8036_(); }
            @Override public boolean m_8045_() { return idle() && super.m_8045_(); }
        });
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            @Override public boolean m_8036_() { return idle() && super.m_8036_(); }
        });
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F) {
            @Override public boolean m_8036_() { return !asleep() && super.m_8036_(); }
        });
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this) {
            @Override public boolean m_8036_() { return !asleep() && super.m_8036_(); }
        });
        // Revenge targeting is not gated on sleep, but any hit from an entity wakes him first
        // anyway.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override public boolean m_8036_() { return !asleep() && super.m_8036_(); }
        });
    }

    private boolean idle() {
        return !asleep() && attack() == NONE;
    }

    // ---- state read by the renderer ----

    public int attack() {
        // A dummy shows its own attack; a real entity reads the synced one.
        return dummyAttack >= 0 ? dummyAttack : f_19804_.m_135370_(ATTACK);
    }

    public boolean asleep() {
        // A dummy is never asleep, whatever the synced flag holds.
        return dummyAttack < 0 && f_19804_.m_135370_(ASLEEP);
    }

    public boolean angry() {
        return f_19804_.m_135370_(ANGRY);
    }

    @Nullable
    public BlockState held() {
        return f_19804_.m_135370_(HELD).orElse(null);
    }

    /**
     * Start at Integer.MIN_VALUE so the first synced value a client reads counts as new and gets
     * stamped.
     */
    private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;

    /** The synced start tick on the server; the client stamps its own tick when it first sees a new one. */
    private int animStart() {
        // On the client, any change in the synced start is taken as a new attack and the client's
        // own tick is recorded. Example: the server begins at tick 1000 and the client sees it at
        // its own tick 400; at client tick 410, attackTime gives 10.
        if (dummyAttack >= 0) return dummyStart;
        int server = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) return server;
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /** Ticks since the current attack started. */
    public float attackTime(float partial) {
        // Adds the partial tick so the renderer can interpolate between ticks.
        return f_19797_ - animStart() + partial;
    }

    /** Client dummy of a transformed player: shows attack {@code attack} begun at tick {@code since}. */
    public void dummyPose(int attack, int since, boolean silver) {
        // Only the client dummy calls this; it does not touch synced data.
        this.dummyAttack = attack;
        this.dummyStart = since;
        this.silver = silver;
    }

    // ---- boss bar ----

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.m_6539_(player);
    }

    // ---- fight ----

    private void begin(int attack) {
        // Clearing struck lets the new attack hit entities that the previous one already hit;
        // stopping navigation hands movement over to the attack's own code.
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, f_19797_);
        attackTicks = 0;
        lastAttack = attack;
        struck.clear();
        m_21573_().m_26573_();
    }

    /**
     * Enraged cooldowns are two thirds, rounded down by integer division: 40 becomes 26, 30
     * becomes 20, 50 becomes 33 and 10 becomes 6.
     */
    private void finish(int cd) {
        f_19804_.m_135381_(ATTACK, NONE);
        f_19804_.m_135381_(HELD, Optional.empty());
        grabbed = null;
        cooldown = angry() ? cd * 2 / 3 : cd;
    }

    /**
     * Waking always starts the WAKE drum, so the first fight tick after sleep is an attack and not
     * a pick.
     */
    private void wake() {
        f_19804_.m_135381_(ASLEEP, false);
        begin(WAKE);
        if (home != null) {
            // leap down from the nest toward the arena centre
            Vec3 d = Vec3.m_82512_(home).m_82546_(m_20182_());
            // The horizontal push is a tenth of the offset to the centre; 20 blocks away gives 2
            // blocks per tick, plus 0.6 upward.
            m_20256_(new Vec3(d.f_82479_ * 0.1, 0.6, d.f_82481_ * 0.1));
        }
    }

    private float dmg(float mult) {
        // Example: a charge hit at 1.4 does 14 × 1.4 = 19.6 damage, and 24.5 once enraged.
        return (float) m_21133_(Attributes.f_22281_) * mult * (angry() ? 1.25f : 1f);
    }

    private void hurtArea(ServerLevel level, Vec3 c, double r, float mult, double push) {
        // Collects living entities in a box reaching r sideways and 3 up or down, excluding
        // himself and every other Jonkey.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(r, 3, r),
                e -> e != this && e.m_6084_() && !(e instanceof JonkeyEntity))) {
            // Trims the box to a horizontal circle by measuring to the centre at the entity's own
            // height; struck.add fails for repeats, so each entity takes at most one hit until
            // struck is cleared.
            if (e.m_20182_().m_82554_(new Vec3(c.f_82479_, e.m_20186_(), c.f_82481_)) > r || !struck.add(e.m_19879_())) continue;
            e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
            Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // The push is skipped when the entity stands on his exact column, since a zero vector
            // cannot be normalised; it always adds 0.45 upward, and the hurt flag makes the new
            // velocity reach the client.
            if (d.m_82556_() > 1.0E-4 && push > 0) {
                d = d.m_82541_();
                e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * push, 0.45, d.f_82481_ * push));
                e.f_19864_ = true;
            }
        }
    }

    private void slam(ServerLevel level, Vec3 at, double r) {
        // Dust particles use the block under the impact point and are skipped when that block is
        // air.
        BlockState ground = level.m_8055_(BlockPos.m_274446_(at).m_7495_());
        if (!ground.m_60795_())
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    40, r * 0.4, 0.2, r * 0.4, 0.2);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.6f);
        ModNetwork.shake(level, at, 14, 0.6f, 8);
    }

    private Vec3 toward(LivingEntity target) {
        Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        // When the target is directly above or below him, he falls back to his own facing so the
        // result is still a unit vector.
        return d.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, m_146908_()) : d.m_82541_();
    }

    /** The block he tears up: what he stands on, or cobblestone where that is air, fluid or a block entity. */
    private BlockState ground(ServerLevel level) {
        BlockState b = level.m_8055_(m_20183_().m_7495_());
        // Replacing fluids and block entities means he never lifts a liquid or a container's block
        // as a boulder.
        return b.m_60795_() || !b.m_60819_().m_76178_() || b.m_155947_() ? Blocks.f_50652_.m_49966_() : b;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();
        // Bar progress is health over max health, refreshed every tick, and the bar is hidden
        // while he sleeps.
        bar.m_142711_(m_21223_() / m_21233_());
        bar.m_8321_(!asleep());
        // While asleep, nothing below runs: no enrage, attacks or cooldown; only a nearby
        // non-spectator player or a hit can end the sleep.
        if (asleep()) {
            m_21573_().m_26573_();
            Player p = level.m_45930_(this, WAKE_RANGE);
            if (p != null && !p.m_5833_()) wake();
            return;
        }
        // One-way enrage at half health: a drum, red eyes, shorter cooldowns and the pulse.
        if (!angry() && m_21223_() <= m_21233_() * 0.5f && attack() == NONE) {
            f_19804_.m_135381_(ANGRY, true);
            bar.m_6451_(BossEvent.BossBarColor.RED);
            begin(WAKE);
            return;
        }
        LivingEntity target = m_5448_();
        // While an attack runs, the cooldown is frozen and the target is passed as-is (it may be
        // null); each tick method has to handle that.
        if (attack() != NONE) {
            attackTicks++;
            switch (attack()) {
                case DRUM, WAKE -> tickDrum(level);
                case CHARGE -> tickCharge(level, target);
                case ROAR -> tickRoar(level);
                case TANTRUM -> tickTantrum(level);
                case DROP -> tickDrop(level, target);
                case PULSE -> tickPulse(level);
                case CARRY -> tickCarry(level, target);
                case HURL -> tickHurl(level, target);
                default -> { }
            }
            return;
        }
        // With no living target, he returns home only when more than 20 blocks from its centre, so
        // small drifts are ignored.
        if (target == null || !target.m_6084_()) {
            // no one to fight: walk back to the arena
            if (home != null && m_20182_().m_82554_(Vec3.m_82512_(home)) > 20)
                m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 1.0);
            return;
        }
        // Pre-decrement: a cooldown of 40 starts the next attack on the 40th idle tick spent with
        // a live target.
        if (--cooldown > 0) return;
        double d = m_20270_(target);
        // One roll r in [0, 1) is checked against rising thresholds, with distance checks in
        // front. Example: calm, d = 5, r = 0.4 skips pulse and carry and takes TANTRUM; if TANTRUM
        // was last, it falls to CHARGE because r < 0.65. ROAR, then DRUM, always catch the rest,
        // so an attack always begins.
        float r = f_19796_.m_188501_();
        if (angry() && r < 0.15f && lastAttack != PULSE) begin(PULSE);
        else if (d < 4 && r < 0.35f && lastAttack != CARRY) begin(CARRY);
        else if (d < 7 && r < 0.5f && lastAttack != TANTRUM) begin(TANTRUM);
        else if (d < 14 && r < 0.65f && lastAttack != CHARGE) begin(CHARGE);
        else if (d > 6 && r < 0.8f && lastAttack != DROP) begin(DROP);
        else if (d > 8 && lastAttack != HURL) begin(HURL);
        else if (lastAttack != ROAR) begin(ROAR);
        else begin(DRUM);
    }

    // JONK: drums on the chest; the beats slow players around him, a battle drum also lends him strength.
    private void tickDrum(ServerLevel level) {
        int t = attackTicks;
        // The opening beat at tick 13 gives only the battle drum, not WAKE, a 200-tick effect on
        // himself.
        if (t == 13) {
            m_5496_(SoundEvents.f_12363_, 2.5f, 0.6f);
            ModNetwork.shake(level, m_20182_(), 20, 0.7f, 16);
            if (attack() == DRUM) m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
        }
        // Beats land at ticks 14, 20, 26 and 32; each one gives every living, non-spectator player
        // within 10 blocks of his box a 40-tick level-2 slow.
        if (t >= 14 && t <= 32 && (t - 14) % 6 == 0) {
            m_5496_(SoundEvents.f_12314_, 1.6f, 0.5f);
            for (Player p : level.m_6443_(Player.class, m_20191_().m_82400_(10), p -> p.m_6084_() && !p.m_5833_()))
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        }
        if (t >= 44) finish(30);
    }

    // CHARGE: rears up facing the target, then lunges and slams down on the knuckles.
    private void tickCharge(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        // For 17 ticks he stands still and keeps re-aiming, so the lunge follows a target that
        // moves during the wind-up.
        if (t < 18) {
            if (target != null) {
                dir = toward(target);
                m_21563_().m_24960_(target, 30f, 30f);
            }
            m_20334_(0, m_20184_().f_82480_, 0);
        } else if (t <= 21) {
            // Four lunge ticks (18 to 21) at 1.1 blocks per tick along the saved direction.
            m_20334_(dir.f_82479_ * 1.1, m_20184_().f_82480_, dir.f_82481_ * 1.1);
            // Faces the motion: atan2(z, x) in degrees minus 90, so moving along +z (0, 1) gives
            // 90 − 90 = 0.
            float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180F / (float) Math.PI)) - 90F;
            m_146922_(yaw); f_20883_ = yaw; f_20885_ = yaw;
            if (t == 21) {
                // The knuckle slam lands 2.5 blocks ahead with radius 3, then he holds still until
                // tick 40.
                Vec3 at = m_20182_().m_82549_(dir.m_82490_(2.5));
                hurtArea(level, at, 3, 1.4f, 1.2);
                slam(level, at, 3);
            }
        }
        if (t >= 40) finish(40);
    }

    // ROAR: rises up, then bellows; everyone near is blown back and slowed.
    private void tickRoar(ServerLevel level) {
        int t = attackTicks;
        m_20334_(0, m_20184_().f_82480_, 0);
        // The single blast at tick 23 pushes and damages within 9 blocks, and every player within
        // 9 blocks of his box is slowed for 80 ticks.
        if (t == 23) {
            m_5496_(SoundEvents.f_12363_, 3f, 0.5f);
            hurtArea(level, m_20182_(), 9, 0.6f, 1.4);
            for (Player p : level.m_6443_(Player.class, m_20191_().m_82400_(9), p -> p.m_6084_() && !p.m_5833_()))
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
            ModNetwork.shake(level, m_20182_(), 24, 0.9f, 20);
        }
        // Lingering particles at ticks 24, 28, 32 and 36.
        if (t > 23 && t <= 36 && t % 4 == 0)
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 2, m_20189_(), 12, 1.5, 0.5, 1.5, 0.1);
        if (t >= 40) finish(40);
    }

    // TANTRUM: pounds the ground with both fists; each pound is a shockwave.
    private void tickTantrum(ServerLevel level) {
        int t = attackTicks;
        m_20334_(0, m_20184_().f_82480_, 0);
        // Pounds at ticks 6, 14, 22, 30, 38 and 46; clearing struck first lets the same target
        // take every one of the six shockwaves.
        if (t >= 6 && t % 8 == 6) {
            struck.clear();
            hurtArea(level, m_20182_(), 5, 0.7f, 0.6);
            slam(level, m_20182_(), 5);
        }
        if (t >= 50) finish(40);
    }

    // DROP: tears up a block, rears up with it, and hurls it down at the target.
    private void tickDrop(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        m_20334_(0, m_20184_().f_82480_, 0);
        // He picks the block up on tick 1 so the renderer shows it for the whole wind-up.
        if (t == 1) f_19804_.m_135381_(HELD, Optional.of(ground(level)));
        if (target != null) m_21563_().m_24960_(target, 30f, 30f);
        if (t == 12) {
            BlockState b = held();
            // The hands are emptied even when there is no target, in which case the block is
            // simply gone and nothing is thrown.
            f_19804_.m_135381_(HELD, Optional.empty());
            ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
            if (e != null && b != null && target != null) {
                // The boulder starts 3.2 blocks above him and aims at where the target stands on
                // tick 12, not where it moves afterwards.
                e.setup(this, b, m_20182_().m_82520_(0, 3.2, 0), target.m_20182_(), 20, dmg(1.2f), 1.4f);
                level.m_7967_(e);
                m_5496_(SoundEvents.f_12442_, 1.5f, 0.6f);
            }
        }
        if (t >= 24) finish(40);
    }

    // VOID PULSE (enraged): winds up, then spins with arms wide, every few ticks a pulse.
    private void tickPulse(ServerLevel level) {
        int t = attackTicks;
        m_20334_(0, m_20184_().f_82480_, 0);
        // Pulses at ticks 21, 24 and so on up to 39, seven in all; struck is cleared each time so
        // a target can be hit by every pulse.
        if (t > 18 && t <= 40 && t % 3 == 0) {
            struck.clear();
            hurtArea(level, m_20182_(), 4.5, 0.5f, 0.9);
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.2, m_20189_(), 16, 2, 0.4, 2, 0.05);
        }
        if (t >= 44) finish(50);
    }

    // CARRY: grabs the target in reach, lifts it overhead, walks, and throws it.
    private void tickCarry(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        if (t == 1) {
            // With no target within 4 blocks on the first tick, the carry aborts with a short
            // 10-tick cooldown.
            if (target == null || m_20270_(target) > 4) { finish(10); return; }
            grabbed = target;
            dir = toward(target);
        }
        // Runs every tick, including after the throw, so a held entity that dies ends the carry at
        // once with a 30-tick cooldown.
        if (grabbed == null || !grabbed.m_6084_()) { finish(30); return; }
        if (t < 30) {
            Vec3 hold = m_20182_().m_82520_(0, 3.6, 0);
            // For ticks up to 29 the victim is pinned 3.6 blocks above his position with no
            // velocity and no built-up fall distance, while he walks slowly toward home.
            grabbed.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
            grabbed.m_20256_(Vec3.f_82478_);
            grabbed.f_19789_ = 0;
            if (home != null) m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.6);
        } else if (t == 30) {
            m_21573_().m_26573_();
            grabbed.m_6469_(m_269291_().m_269333_(this), dmg(0.9f));
            // The throw uses the direction taken on tick 1, not the current one: 1.6 sideways and
            // 0.6 upward.
            grabbed.m_20256_(new Vec3(dir.f_82479_ * 1.6, 0.6, dir.f_82481_ * 1.6));
            grabbed.f_19864_ = true;
            m_5496_(SoundEvents.f_12314_, 1.6f, 0.6f);
        }
        if (t >= 40) finish(40);
    }

    // HURL: carries a boulder overhead toward the target, then sets it rolling.
    private void tickHurl(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        // The boulder is taken on tick 1; held() then stays set until the release below.
        if (t == 1) f_19804_.m_135381_(HELD, Optional.of(ground(level)));
        BlockState b = held();
        if (b != null) {
            if (target != null) {
                dir = toward(target);
                m_21573_().m_5624_(target, 0.8);
            }
            // He lets go when the target is gone, at tick 40, or from tick 16 on once within 7
            // blocks.
            if (target == null || t >= 40 || (t >= 16 && m_20270_(target) < 7)) {
                m_21573_().m_26573_();
                f_19804_.m_135381_(HELD, Optional.empty());
                RollingBoulderEntity r = ModJonkey.ROLLING_BOULDER.get().m_20615_(level);
                if (r != null) {
                    // The boulder starts 1.6 blocks ahead at his feet height and rolls along the
                    // last aim.
                    Vec3 at = m_20182_().m_82549_(dir.m_82490_(1.6));
                    r.m_7678_(at.f_82479_, m_20186_(), at.f_82481_, 0, 0);
                    r.setup(this, b, dir, 0.75, dmg(1.3f), 2.2f);
                    level.m_7967_(r);
                }
                m_5496_(SoundEvents.f_12442_, 1.5f, 0.5f);
                // Jumping to tick 40 with empty hands sends later ticks to the else branch, so a
                // release at any time leads to a fixed 10-tick recovery before finish at 50.
                attackTicks = 40;
            }
        } else if (t >= 50) finish(40);
    }

    // ---- melee, hits, death ----

    @Override
    public boolean m_7327_(Entity target) {
        // Normal melee is refused during any attack or sleep; event 4 tells clients to play the
        // punch.
        if (!idle()) return false;
        m_9236_().m_7605_(this, (byte) 4);
        return super.m_7327_(target);
    }

    @Override
    public void m_7822_(byte id) {
        // the knuckle punch alternates fists
        if (id == 4) { punchTicks = 10; punchLeft = !punchLeft; } else {
            // the death event: the necklace snaps on the client too
            if (id == 3) necklace = false;
            super.m_7822_(id);
        }
    }

    @Override
    public void m_8107_() {
        // Punch ramps over 10 ticks: the event sets 10, the next tick drops it to 9, giving 0.1,
        // up to 0.9 at 1, then 0.
        if (punchTicks > 0) punchTicks--;
        punch = punchTicks > 0 ? 1f - punchTicks / 10f : 0f;
        super.m_8107_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage with a causing entity wakes him, and only on the server; falls or fire leave
        // him asleep.
        if (asleep() && !m_9236_().f_46443_ && source.m_7639_() != null) wake();
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The bar is emptied and shown to nobody; on the server the synced ANGUISH attack with a
        // fresh start drives the death pose, and the broken necklace drops.
        super.m_6667_(source);
        bar.m_142711_(0);
        bar.m_7706_();
        if (!m_9236_().f_46443_) {
            f_19804_.m_135381_(HELD, Optional.empty());
            f_19804_.m_135381_(ATTACK, ANGUISH);
            f_19804_.m_135381_(ATTACK_START, f_19797_);
            // the necklace snaps as he falls
            necklace = false;
            m_19983_(new ItemStack(ModJonkey.BROKEN_NECKLACE.get()));
        }
    }

    @Override
    public boolean m_6785_(double distance) {
        // Never despawns by distance from players.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Asleep", asleep());
        tag.m_128379_("Angry", angry());
        // Home is stored as a packed long; nothing about the current attack, held block or
        // cooldown is saved, so a loaded boss starts idle with a 40-tick cooldown.
        if (home != null) tag.m_128356_("Home", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(ASLEEP, tag.m_128471_("Asleep"));
        // The red bar colour is restored together with the flag, since enraging normally sets it
        // only at the moment of the change.
        if (tag.m_128471_("Angry")) {
            f_19804_.m_135381_(ANGRY, true);
            bar.m_6451_(BossEvent.BossBarColor.RED);
        }
        if (tag.m_128441_("Home")) home = BlockPos.m_122022_(tag.m_128454_("Home"));
        // A custom name replaces the bar's default title.
        if (m_8077_()) bar.m_6456_(m_5446_());
    }
}
