/*
 * A boss monster driven by a small state machine held in the synced STATE value. On the server,
 * the tick method picks a move while idle in NONE, then hands each tick to tickWindup, tickCharge,
 * tickStomp or tickRoar until that move sets the state back to NONE. Clients read the same synced
 * state, plus a local clock, to drive particles only. ENRAGED is a one-way synced flag set at half
 * health: it adds a speed modifier, shortens cooldowns, chains charges and adds a second stomp
 * ring. Stomp rings live in a server-side list that tickRing advances every tick, and a packet
 * mirrors each ring to clients tracking the boar.
 */
package com.ralsania.primordial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ember boar boss: a melee bruiser that charges (chaining charges when enraged), stomps
 * out expanding ground rings, roars when it first engages a player and enrages at half
 * health.
 */
public class EmberBoarEntity extends Monster implements HoglinBase {

    // Synced behaviour states; NONE is plain melee.
    public static final int NONE = 0, CHARGE_WINDUP = 1, CHARGING = 2, STOMP = 3, DIZZY = 4;
    /**
     * ENRAGE and INTRO are both handled by tickRoar and differ only in length and effects.
     */
    public static final int ENRAGE = 5, INTRO = 6;
    /**
     * tickRoar leaves the enrage roar once stateTicks reaches 34 and the intro roar at 26.
     */
    private static final int ENRAGE_TICKS = 34;
    private static final int INTRO_TICKS = 26;

    /**
     * After 18 windup ticks the boar switches to CHARGING, with its direction locked.
     */
    private static final int WINDUP_TICKS = 18;
    /**
     * A charge ends after 26 ticks unless a wall ends it earlier.
     */
    private static final int CHARGE_TICKS = 26;
    private static final int STOMP_TICKS = 34;
    /**
     * The stomp lands on tick 18 of its 34; the enraged second ring at tick 28 still falls inside
     * that window.
     */
    private static final int STOMP_HIT = 18;
    /**
     * A ring starts at radius 1.5 and grows 0.30 per tick; its front trails by 0.45, so it is
     * dropped when front = 1.05 + 0.3n exceeds 9, at about n = 27 ticks.
     */
    private static final int RING_RADIUS = 9;
    private static final double RING_SPEED = 0.30;

    /**
     * Synced so client-side particle code in m_8107_ can branch on the current state.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(
            EmberBoarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ENRAGED = SynchedEntityData.m_135353_(
            EmberBoarEntity.class, EntityDataSerializers.f_135035_);
    /** Fixed id of the rage speed modifier, so it is only ever applied once. */
    private static final UUID RAGE_SPEED = UUID.fromString("7c1e2b44-5d0a-4f3e-9b61-2a8c0e5d7f13");

    /**
     * Counts down by one per living tick on both sides; set to 10 by a melee swing and by event
     * byte 4.
     */
    private int attackAnim;
    /**
     * Server-only clock, zeroed by state(int) and incremented before the state handlers run, so a
     * handler first sees 1.
     */
    private int stateTicks;
    /**
     * Both cooldowns only tick down while in NONE, so the first charge needs at least 60 idle
     * ticks and the first stomp at least 100.
     */
    private int chargeCooldown = 60;
    private int stompCooldown = 100;
    /**
     * Horizontal unit vector aimed during windup and reused by the charge; the zero start value
     * triggers the facing fallback in tickWindup.
     */
    private Vec3 chargeDir = Vec3.f_82478_;
    /**
     * UUIDs struck during the current dash, cleared when each windup ends so every dash, chained
     * ones included, can hit an entity once.
     */
    private final Set<UUID> chargeHit = new HashSet<>();

    /** Warning colour of the charge lane and stomp telegraph effects. */
    private static final int WARN = 0xFF5A1E;
    /**
     * Active stomp rings; more than one can be live when the enraged second ring is added.
     */
    private final List<Ring> rings = new ArrayList<>();
    /**
     * Tick within STOMP at which the second ring fires, or -1 for none.
     */
    private int secondRingAt = -1;
    private int chainCharges;     // queued back-to-back charges left this turn
    /**
     * Kept only in memory; the save method writes just the Enraged flag, so a reloaded boar can
     * roar its intro again.
     */
    private boolean introDone;
    /**
     * Created red, but the server tick sets its colour from enraged() every tick.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.ralsania.ember_boar"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Centre is fixed at spawn while radius grows; the hit set limits each entity to one burn per
     * ring.
     */
    private static final class Ring {
        final Vec3 center;
        double radius = 1.5;
        final Set<UUID> hit = new HashSet<>();
        Ring(Vec3 c) { center = c; }
    }
    /**
     * Client-side state clock; {@link #stateTicks} only runs on the server. Reset whenever
     * the synced state changes (via {@link #m_7350_}).
     */
    private int clientStateTicks;

    public EmberBoarEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 15;
        this.m_274367_(1.0F);
    }

    /**
     * Builds on the base monster attributes with seven overrides; charge and stomp damage later
     * read f_22281_, and the rage modifier multiplies f_22279_ (0.30 here).
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 135.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22278_, 0.7)
                .m_22268_(Attributes.f_22277_, 28.0)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults registered here: state NONE and not enraged.
        this.f_19804_.m_135372_(STATE, NONE);
        this.f_19804_.m_135372_(ENRAGED, false);
    }

    public int state() {
        return this.f_19804_.m_135370_(STATE);
    }

    public boolean enraged() {
        return this.f_19804_.m_135370_(ENRAGED);
    }


    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Players are added to and removed from the boss bar as these two hooks fire.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the enrage flag persists; state, cooldowns, rings and introDone restart from their
        // field defaults on load.
        tag.m_128379_("Enraged", enraged());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128471_("Enraged")) {
            this.f_19804_.m_135381_(ENRAGED, true);
            // Re-adds the speed modifier, since it comes from the saved flag rather than being
            // rebuilt elsewhere in this class.
            applyRageSpeed();
        }
    }

    /** The one-time rage speed boost — applied on the half-HP transition and when restoring
     *  an already-enraged boar from disk. */
    private void applyRageSpeed() {
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        // The fixed-id lookup keeps repeated calls from stacking. MULTIPLY_BASE with 0.20 adds a
        // fifth of the base: 0.30 base gains 0.06.
        if (speed != null && speed.m_22111_(RAGE_SPEED) == null) {
            speed.m_22125_(new AttributeModifier(RAGE_SPEED,
                    "ember_boar_rage", 0.20, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    /** Ticks spent in the current state, using the client clock on the client. */
    public int stateAge() {
        return m_9236_().f_46443_ ? clientStateTicks : stateTicks;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Restarts the client clock whenever the synced state changes, so stateAge on clients
        // counts from each new state; ENRAGED changes leave it alone.
        if (STATE.equals(key)) {
            clientStateTicks = 0;
        }
    }

    /**
     * Every transition goes through here so each state's tick-based timings count from zero.
     */
    private void state(int s) {
        this.f_19804_.m_135381_(STATE, s);
        this.stateTicks = 0;
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee only starts or continues in NONE, so pathing toward the target cannot pull the
        // boar out of a special move.
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true) {
            @Override public boolean m_8036_() { return state() == NONE && super.m_8036_(); }
            @Override public boolean m_8045_() { return state() == NONE && super.m_8045_(); }
        });
        // Only the start check is gated; during special states the handlers stop navigation every
        // tick instead.
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            @Override public boolean m_8036_() { return state() == NONE && super.m_8036_(); }
        });
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int m_7575_() { return attackAnim; }

    @Override
    public void m_7822_(byte id) {
        // Byte 4 is what m_7327_ broadcasts, so clients restart the swing animation; other ids go
        // to the superclass.
        if (id == 4) attackAnim = 10; else super.m_7822_(id);
    }

    @Override
    public void m_8107_() {
        if (attackAnim > 0) attackAnim--;
        if (m_9236_().f_46443_) {
            clientStateTicks++;
            // Ambient particle on roughly one tick in four.
            if (f_19796_.m_188503_(4) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175834_, m_20208_(0.6), m_20186_() + 0.6 + f_19796_.m_188500_() * 0.8, m_20262_(0.6), 0, 0.02, 0);
            }
            // Trail particles while charging.
            if (state() == CHARGING) {
                m_9236_().m_7106_(ParticleTypes.f_123744_, m_20208_(0.8), m_20186_() + 0.2, m_20262_(0.8), 0, 0.05, 0);
                m_9236_().m_7106_(ParticleTypes.f_123755_, m_20208_(0.8), m_20186_() + 0.4, m_20262_(0.8), 0, 0.02, 0);
            }
            // Periodic puff from the front of the body, more frequent when enraged.
            int waftEvery = enraged() ? 30 : 70;
            // Puffs for 4 ticks out of every period: enraged gives ticks 0-3, 30-33 and so on;
            // calm gives 0-3, 70-73.
            if (f_19797_ % waftEvery < 4) {
                Vec3 fwd = Vec3.m_82498_(0, f_20883_).m_82490_(m_20205_() * 0.75);
                m_9236_().m_7106_(enraged() ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_,
                        m_20185_() + fwd.f_82479_, m_20186_() + m_20206_() * 0.45, m_20189_() + fwd.f_82481_,
                        fwd.f_82479_ * 0.06, 0.01, fwd.f_82481_ * 0.06);
            }
            // Particles kicked up while walking.
            if (f_19787_ != f_19867_ && f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123756_, m_20208_(0.7), m_20186_() + 0.1, m_20262_(0.7), 0, 0, 0);
            }
            if (enraged() && f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123744_, m_20208_(0.9), m_20186_() + f_19796_.m_188500_() * m_20206_(), m_20262_(0.9), 0, 0.04, 0);
            }
        }
        super.m_8107_();
    }

    @Override
    protected void m_6153_() {
        super.m_6153_();
        // One-off particle burst, sound and screen shake as it dies.
        if (this.f_20919_ == 1 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 1.2, 0.8, 1.2, 0.0);
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(), 80, 1.2, 0.8, 1.2, 0.08);
            sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.2, m_20189_(), 30, 1.0, 0.8, 1.0, 0.03);
            this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
            com.ralsania.network.ModNetwork.shake(sl, this.m_20182_(), 14.0, 0.7F, 10);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Empty the boss bar and hide it from everyone once dead.
        this.bossBar.m_142711_(0.0F);
        this.bossBar.m_7706_();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel sl = (ServerLevel) m_9236_();
        this.stateTicks++;
        // Rings advance before any state logic or early return, so they keep spreading through
        // roars and after the stomp ends.
        tickRing(sl);

        LivingEntity target = m_5448_();

        // Health bar — shown while engaged, tinted by phase (yellow → enraged red).
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // Stays visible for a wounded boar even after it loses its target.
        this.bossBar.m_8321_(target != null || this.m_21223_() < this.m_21233_());
        this.bossBar.m_6451_(enraged() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);

        // One-way enrage at 50% HP — a roar, then it moves faster with shorter cooldowns.
        if (!enraged() && this.m_21223_() <= this.m_21233_() * 0.5F && state() == NONE && this.m_20096_()) {
            // The enrage check only fires from NONE on the ground, so dropping below half (67.5 of
            // 135) mid-move waits until the move ends. The return skips the switch for this tick.
            this.f_19804_.m_135381_(ENRAGED, true);
            applyRageSpeed();
            state(ENRAGE);
            return;
        }
        // Brief intro roar when it first locks onto the player (establishes it as a boss).
        if (!introDone && target instanceof Player && state() == NONE && this.m_20096_()) {
            // Checked after enrage, so if both apply the enrage roar plays first and the intro
            // follows on a later NONE tick, because introDone is still false.
            introDone = true;
            state(INTRO);
            return;
        }
        switch (state()) {
            case CHARGE_WINDUP -> tickWindup(sl, target);
            case CHARGING -> tickCharge(sl);
            case STOMP -> tickStomp(sl);
            case DIZZY -> {
                // Dizzy stands still, shows particles every 5 ticks and returns to NONE when
                // stateTicks passes 30, i.e. on its 31st tick.
                this.m_21573_().m_26573_();
                if (stateTicks % 5 == 0) {
                    sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.6, m_20189_(), 3, 0.3, 0.1, 0.3, 0.0);
                }
                if (stateTicks > 30) state(NONE);
            }
            case ENRAGE, INTRO -> tickRoar(sl, target);
            default -> {
                // Cooldowns drain before the target check, so they run down while the boar is
                // idle.
                if (chargeCooldown > 0) chargeCooldown--;
                if (stompCooldown > 0) stompCooldown--;
                if (target == null || !target.m_6084_() || !this.m_20096_()) return;
                double dist = m_20270_(target);
                // Stomp is tried first, within 7 blocks with a 1-in-12 roll per tick. If that roll
                // fails, a charge can still roll 1 in 8 at 5 to 18 blocks when m_142582_ passes,
                // so both overlap between 5 and 7.
                if (stompCooldown <= 0 && dist < 7.0 && f_19796_.m_188503_(12) == 0) {
                    state(STOMP); this.m_5496_(SoundEvents.f_11957_, 1.6F, 0.6F);
                } else if (chargeCooldown <= 0 && dist > 5.0 && dist < 18.0 && m_142582_(target) && f_19796_.m_188503_(8) == 0) {
                    // Enraged: queue 1-2 extra back-to-back charges.
                    chainCharges = enraged() ? 1 + f_19796_.m_188503_(2) : 0;
                    // Enraged boars queue 1 or 2 extra dashes, giving 2 or 3 in a row.
                    state(CHARGE_WINDUP); this.m_5496_(SoundEvents.f_11957_, 1.4F, 0.8F);
                }
            }
        }
    }

    // ---- ROAR (enrage / intro): stand, snort, and release a shockwave ----

    private void tickRoar(ServerLevel sl, LivingEntity target) {
        // Navigation stops and horizontal velocity is zeroed each tick while vertical velocity is
        // kept, so the boar still falls.
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (target != null) this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        boolean enrageRoar = state() == ENRAGE;
        // The tick-6 cue fires once; the enrage roar is lower-pitched with a stronger, wider
        // shake.
        if (stateTicks == 6) {
            // Roar, snort and a ground shake.
            this.m_5496_(SoundEvents.f_12363_, 2.0F, enrageRoar ? 0.6F : 0.8F);
            this.m_5496_(SoundEvents.f_11957_, 1.6F, 0.5F);
            com.ralsania.network.ModNetwork.shake(sl, this.m_20182_(),
                    enrageRoar ? 20.0 : 14.0, enrageRoar ? 0.8F : 0.5F, 14);
        }
        // Roar particles in front of the boar.
        if (stateTicks >= 6 && stateTicks <= 22 && stateTicks % 2 == 0) {
            // Even ticks from 6 to 22 give nine bursts, 10 particles each when enraged, 4
            // otherwise.
            Vec3 fwd = Vec3.m_82498_(0, this.f_20883_);
            sl.m_8767_(enrageRoar ? ParticleTypes.f_123744_ : ParticleTypes.f_123755_,
                    m_20185_() + fwd.f_82479_ * 1.6, m_20186_() + 1.3, m_20189_() + fwd.f_82481_ * 1.6,
                    enrageRoar ? 10 : 4, 0.2, 0.2, 0.2, 0.08);
        }
        // Tick 14 adds the enrage-only burst and ring effect.
        if (enrageRoar && stateTicks == 14) {
            // Enrage adds a particle burst and a red ring effect around the boar.
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.6, m_20189_(), 20, 0.8, 0.3, 0.8, 0.0);
            com.ralsania.network.ModNetwork.fx(sl, new com.ralsania.network.ModNetwork.Fx(
                    12, m_20185_(), m_20186_() + 0.1, m_20189_(),
                    7f, 2f, 0f, 0f, 18, 0xFF3A10));
        }
        if (stateTicks >= (enrageRoar ? ENRAGE_TICKS : INTRO_TICKS)) state(NONE);
    }

    // ---- CHARGE: a short, predictable closing sprint + impact slam ----

    private void tickWindup(ServerLevel sl, LivingEntity target) {
        this.m_21573_().m_26573_();
        if (target != null && target.m_6084_()) {
            Vec3 d = target.m_20182_().m_82546_(this.m_20182_());
            d = new Vec3(d.f_82479_, 0, d.f_82481_);
            // Re-aims on every windup tick, so the dash uses the last aim. If the target overlaps
            // the boar, the previous direction is kept.
            if (d.m_82556_() > 0.001) chargeDir = d.m_82541_();
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
        // Falls back to the current facing, flattened and normalised, when no usable direction
        // exists yet.
        if (chargeDir.m_82556_() < 0.001) {
            chargeDir = Vec3.m_82498_(0, this.m_146908_()).m_82542_(1, 0, 1).m_82541_();
        }
        float yaw = (float) (Mth.m_14136_(chargeDir.f_82481_, chargeDir.f_82479_) * (180F / (float) Math.PI)) - 90F;
        // The same yaw goes to the rotation setter and to both f_20883_ and f_20885_, so the boar
        // faces the lane.
        this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;

        // Ground warning lane along the charge direction.
        if (stateTicks % 4 == 0) {
            // Within 18 windup ticks this fires at ticks 4, 8, 12 and 16, each drawing a 16-long
            // lane at the direction's angle.
            com.ralsania.network.ModNetwork.fx(sl, new com.ralsania.network.ModNetwork.Fx(
                    6, m_20185_(), m_20186_(), m_20189_(),
                    (float) Math.atan2(chargeDir.f_82481_, chargeDir.f_82479_),
                    1.8f, 16f, WARN, 6, -1));
            // Hoof scrape: step sound and dust behind it.
            this.m_5496_(SoundEvents.f_11963_, 1.2F, 0.6F);
            BlockState ground = sl.m_8055_(this.m_20183_().m_7495_());
            if (!ground.m_60795_())
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        m_20185_() - chargeDir.f_82479_, m_20186_() + 0.1, m_20189_() - chargeDir.f_82481_, 8, 0.3, 0.1, 0.3, 0.1);
        }
        if (stateTicks >= WINDUP_TICKS) {
            // Clearing here, not at windup start, also resets hits for each chained dash.
            chargeHit.clear();
            state(CHARGING);
            this.m_5496_(SoundEvents.f_12363_, 1.2F, 1.3F);
        }
    }

    private void tickCharge(ServerLevel sl) {
        this.m_21573_().m_26573_();
        // Horizontal velocity is overwritten each tick with 0.85 along chargeDir; vertical is kept
        // so gravity still applies.
        Vec3 push = chargeDir.m_82490_(0.85);
        this.m_20334_(push.f_82479_, this.m_20184_().f_82480_, push.f_82481_);
        float yaw = (float) (Mth.m_14136_(chargeDir.f_82481_, chargeDir.f_82479_) * (180F / (float) Math.PI)) - 90F;
        this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;
        // Heavy steps every few ticks while it drives.
        if (stateTicks % 3 == 0) this.m_5496_(SoundEvents.f_11963_, 1.5F, 0.5F);

        // Hits everything in its path once per charge.
        float hit = (float) this.m_21133_(Attributes.f_22281_) * 1.3F;
        // Charge damage is the attribute times 1.3, e.g. 12 gives 15.6.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(0.6), en -> en != this && en.m_6084_() && !(en instanceof EmberBoarEntity))) {
            // The UUID is recorded before damage, so an entity that refuses the hit is still not
            // retried this dash. Fire, knockback and lift apply only when damage is accepted.
            if (chargeHit.add(e.m_20148_()) && e.m_6469_(this.m_269291_().m_269333_(this), hit)) {
                e.m_20254_(4);
                e.m_147240_(2.2, -chargeDir.f_82479_, -chargeDir.f_82481_);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.55, 0));
                e.f_19864_ = true;
                // Impact particle and sound.
                sl.m_8767_(ParticleTypes.f_123813_, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 1, 0, 0, 0, 0);
                this.m_5496_(SoundEvents.f_12314_, 1.4F, 0.6F);
            }
        }
        // Running into a wall ends the charge and stuns the boar.
        if (this.f_19862_ && stateTicks > 3) {
            // The stateTicks > 3 guard ignores a wall on the first three ticks. Hitting one
            // cancels any chain and sets cooldown(120): 120, or 72 enraged.
            this.m_5496_(SoundEvents.f_11668_, 0.8F, 0.6F);
            sl.m_8767_(ParticleTypes.f_123813_,
                    m_20185_() + chargeDir.f_82479_, m_20186_() + 0.8, m_20189_() + chargeDir.f_82481_, 1, 0, 0, 0, 0);
            com.ralsania.network.ModNetwork.shake(sl, this.m_20182_(), 10.0, 0.5F, 8);
            this.chargeCooldown = cooldown(120); this.chainCharges = 0;
            state(DIZZY); return;
        }
        if (enraged() && stateTicks % 2 == 0) {
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_() - chargeDir.f_82479_, m_20186_() + 0.1, m_20189_() - chargeDir.f_82481_, 2, 0.4, 0, 0.4, 0);
        }
        // At tick 26 the boar either chains into another windup or sets a charge cooldown of
        // 100-159 ticks (60-95 enraged) and returns to NONE.
        if (stateTicks >= CHARGE_TICKS) {
            LivingEntity target = m_5448_();
            // Chaining needs a live target, and the new windup re-aims at it.
            if (chainCharges > 0 && target != null && target.m_6084_()) {
                // CHAIN the next dash back-to-back at the player.
                chainCharges--;
                state(CHARGE_WINDUP); this.m_5496_(SoundEvents.f_11957_, 1.4F, 0.9F);
            } else {
                this.chargeCooldown = cooldown(100 + f_19796_.m_188503_(60)); state(NONE);
            }
        }
    }

    // ---- STOMP: roar up, then a shockwave ring expands radially ----

    private void tickStomp(ServerLevel sl) {
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        // Warning ring and particles while it winds up.
        if (stateTicks < STOMP_HIT && stateTicks % 3 == 0) {
            // Since handlers first see stateTicks 1, warnings fire at ticks 3, 6, 9, 12 and 15
            // before the hit.
            com.ralsania.network.ModNetwork.fx(sl, new com.ralsania.network.ModNetwork.Fx(
                    5, m_20185_(), m_20186_(), m_20189_(),
                    3f, WARN, 0f, 0f, 6, -1));
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.4, m_20189_(), 4, 0.6, 0.4, 0.6, 0.02);
        }
        if (stateTicks == 4) this.m_5496_(SoundEvents.f_12363_, 1.4F, 0.9F);
        if (stateTicks == STOMP_HIT) {
            // Impact: sounds, dust, particles and a heavy shake.
            this.m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
            this.m_5496_(SoundEvents.f_11705_, 1.6F, 0.5F);
            com.ralsania.network.ModNetwork.shake(sl, this.m_20182_(), 16.0, 0.9F, 10);
            BlockState ground = sl.m_8055_(this.m_20183_().m_7495_());
            if (!ground.m_60795_())
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        m_20185_(), m_20186_() + 0.2, m_20189_(), 60, 1.8, 0.2, 1.8, 0.2);
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3, m_20189_(), 12, 1.0, 0.1, 1.0, 0.0);
            // Close-range burst, then the ring; enraged adds a second ring later.
            float dmg = (float) this.m_21133_(Attributes.f_22281_);
            // Close burst covers the hitbox grown 3 horizontally and 1 vertically, dealing the
            // plain attack attribute (12 at base).
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(3.0, 1.0, 3.0),
                    en -> en != this && en.m_6084_() && !(en instanceof EmberBoarEntity))) {
                if (e.m_6469_(this.m_269291_().m_269333_(this), dmg)) {
                    Vec3 off = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
                    // An entity standing exactly on the boar's centre is pushed along +x so
                    // normalising has a direction.
                    if (off.m_82556_() < 0.001) off = new Vec3(1, 0, 0);
                    off = off.m_82541_();
                    e.m_5997_(off.f_82479_ * 1.2, 0.5, off.f_82481_ * 1.2);
                    e.f_19864_ = true;
                }
            }
            startRing();
            // The second ring fires at tick 28 when enraged; -1 is excluded by the > 0 check
            // below.
            secondRingAt = enraged() ? STOMP_HIT + 10 : -1;
        }
        if (secondRingAt > 0 && stateTicks == secondRingAt) {
            this.m_5496_(SoundEvents.f_11705_, 1.6F, 0.4F);
            com.ralsania.network.ModNetwork.shake(sl, this.m_20182_(), 12.0, 0.5F, 6);
            startRing();
        }
        if (stateTicks >= STOMP_TICKS) {
            // Stomp cooldown is 140-219 ticks, or 84-131 enraged; secondRingAt is cleared so a
            // later stomp does not inherit it.
            this.stompCooldown = cooldown(140 + f_19796_.m_188503_(80)); secondRingAt = -1; state(NONE);
        }
    }

    /** Shortens move cooldowns while enraged. */
    private int cooldown(int base) {
        // Integer math truncates: 120 becomes 72, 159 becomes 95.
        return enraged() ? base * 3 / 5 : base;
    }

    /** Spawns an expanding ring server-side and syncs it to clients for rendering. */
    private void startRing() {
        Ring r = new Ring(new Vec3(m_20185_(), m_20186_(), m_20189_()));
        rings.add(r);
        // The packet carries the same speed and maximum radius the server uses, so the drawn ring
        // matches where hits land; it goes to entities' trackers.
        com.ralsania.network.ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> this),
                new com.ralsania.network.ModNetwork.GroundRing(r.center.f_82479_, r.center.f_82480_, r.center.f_82481_,
                        (float) RING_SPEED, RING_RADIUS, 0xFF6A1E));
    }

    /** Advances every live ring; burns grounded entities once as the front passes them. */
    private void tickRing(ServerLevel sl) {
        Iterator<Ring> it = rings.iterator();
        while (it.hasNext()) {
            Ring r = it.next();
            r.radius += RING_SPEED;
            // Hits use this trailing front rather than the radius itself.
            double front = r.radius - RING_SPEED * 1.5;
            if (front > RING_RADIUS) { it.remove(); continue; }
            // The query box always spans the full ring reach plus 1 horizontally and ±2
            // vertically, regardless of the current radius.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    new AABB(r.center, r.center).m_82377_(RING_RADIUS + 1.0, 2.0, RING_RADIUS + 1.0),
                    en -> en != this && en.m_6084_() && !(en instanceof EmberBoarEntity))) {
                double d = Math.sqrt(e.m_20182_().m_82546_(r.center).m_165925_());
                // A hit needs the entity grounded, within 1.5 vertically, and the front between d
                // - 0.05 and d + 0.6. For d = 4 that first happens at n = 10 (front 4.05). The
                // 0.65 window is wider than the 0.3 step, so a standing entity is not skipped. The
                // hit-set add comes last, so it only records entities that pass.
                if (!e.m_20096_() || front < d - 0.05 || front > d + 0.6
                        || Math.abs(e.m_20186_() - r.center.f_82480_) >= 1.5 || !r.hit.add(e.m_20148_())) continue;
                // Fixed 7 damage plus 3 fire, not scaled by attributes; the entity stays recorded
                // even if damage is refused.
                e.m_6469_(this.m_269291_().m_269333_(this), 7.0F);
                e.m_20254_(3);
            }
        }
    }

    // ---- melee (close-range swing) ----

    @Override
    public boolean m_7327_(Entity target) {
        // Refuses to swing outside NONE, matching the melee goal's gating.
        if (state() != NONE || !(target instanceof LivingEntity e)) return false;
        this.attackAnim = 10;
        // The broadcast byte 4 is what m_7822_ turns into the client swing animation.
        this.m_9236_().m_7605_(this, (byte) 4);
        this.m_5496_(SoundEvents.f_11958_, 1.2F, 0.8F);
        // Damage comes from the shared HoglinBase helper; fire and particles follow only on
        // success.
        boolean hit = HoglinBase.m_34642_(this, e);
        if (hit) {
            e.m_20254_(2);
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123744_, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 8, 0.3, 0.3, 0.3, 0.03);
        }
        return hit;
    }

    @Override
    protected void m_6731_(LivingEntity defender) {
        HoglinBase.m_34645_(this, defender);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ignores every damage source in this tag.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return false;
        // Sources in the tag are ignored; everything else goes through normal damage handling.
        return super.m_6469_(source, amount);
    }

    @Override public boolean m_5825_() { return true; }

    // ---- sounds + step ----

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11956_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11961_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11960_; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_11963_, 0.3F, 0.8F);
    }
    /**
     * Pitch is 0.7 plus 0.1 times a random value.
     */
    @Override public float m_6100_() { return 0.7F + this.f_19796_.m_188501_() * 0.1F; }
}
