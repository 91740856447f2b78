/*
 * Runs a large hostile mob whose damage comes only from seven scripted, telegraphed attacks rather
 * than plain melee. The server AI step either advances the running attack by one tick, or, when
 * idle, walks toward the target, counts down a cooldown and rolls a new attack from the distance
 * band. Starting an attack writes its id and start tick to synced data and resets the per-attack
 * counter and hit set; each attack's tick method reads that counter to time its telegraph, strike
 * and finish. The aim point, wave origin and hit set are scratch state shared by all the attack
 * methods. The client reads the synced id and start tick to time model animations.
 */
package com.ralsania.goblin;

import com.ralsania.boss.BossFx;
import com.ralsania.network.ModNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.joml.Vector3f;

/**
 * The Ork: a brute that never lands plain melee hits and instead picks one of seven
 * telegraphed moves by its distance to the target.
 *
 *   ROAR    - knockback pulse around itself that also slows what it hits.
 *   STOMP   - ground ring that spreads outward and launches what it passes.
 *   SMASH   - overhead blow on a spot three blocks ahead.
 *   LEAP    - jump onto the aim point, shockwave on landing.
 *   CHARGE  - wind-up, then a straight rush that ends early on running into a wall.
 *   SWEEP   - wide cleave that hits everything in front of it.
 *   BOULDER - lifts a rock overhead and lobs it at the aim point.
 */
public class OrkEntity extends Monster {

    /**
     * Values stored in ATTACK; NONE means idle. Any value outside 1..7 that reaches the switch
     * ends the attack with a 20-tick cooldown.
     */
    public static final int NONE = 0, ROAR = 1, STOMP = 2, SMASH = 3, LEAP = 4, CHARGE = 5, SWEEP = 6, BOULDER = 7;
    /**
     * Id of the running attack, written only when an attack starts and when it finishes.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(OrkEntity.class, EntityDataSerializers.f_135028_);
    /** Tick the current attack began; the client times its attack animations from it. */
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(OrkEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Shared red dust used for every telegraph disk, ring and lane; the vector holds RGB
     * components in 0..1 and 1.8 is the particle size.
     */
    public static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.95f, 0.15f, 0.1f), 1.8f);

    /**
     * Counts ticks of the running attack. It is incremented before dispatch, so the first tick
     * method call sees 1, not 0; this is why the telegraph checks t % 3 == 1 fire at 1, 4, 7 and
     * so on.
     */
    private int attackTicks;
    /**
     * Counts down only while idle with a valid target; the first attack comes on the 40th such
     * tick, because the pre-decrement reaches 0 then.
     */
    private int cooldown = 40;
    /**
     * Target position snapshotted when an attack is chosen. BOULDER keeps refreshing it while
     * tracking, and CHARGE replaces it with its dash end point.
     */
    private Vec3 aimTo = Vec3.f_82478_;
    /**
     * Fixed origin of the STOMP ring (set at t 16) and the start of the BOULDER flight (set at t
     * 26).
     */
    private Vec3 waveCenter = Vec3.f_82478_;
    /**
     * Entity ids already struck by the current attack, so a moving ring or dash damages each
     * entity only once; emptied whenever an attack starts.
     */
    private final Set<Integer> waveHit = new HashSet<>();

    public OrkEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
        this.m_274367_(1.6f);
        // leaves cost nothing to path through; aiStep breaks the ones it walks into
        this.m_21441_(BlockPathTypes.LEAVES, 0.0f);
    }

    /**
     * dmg uses its own literal 14 base, so none of these values change the damage of the scripted
     * hits.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 330.0D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        // The super call comes first so the inherited entries are registered before the two attack
        // entries, which start idle at tick 0.
        super.m_8097_();
        this.f_19804_.m_135372_(ATTACK, NONE);
        this.f_19804_.m_135372_(ATTACK_START, 0);
    }

    /**
     * Reads the synced id, so it gives the same answer on client and server.
     */
    public int attack() { return this.f_19804_.m_135370_(ATTACK); }

    // ------- client-side attack animation timing (cached edge-by-edge) -------
    private int clientAnimStart = Integer.MIN_VALUE;
    /**
     * Last server start tick the client has seen, and the client's own tick count when it first
     * saw that value.
     */
    private int clientAnimSeen = Integer.MIN_VALUE;

    /**
     * On the server this returns the synced start tick directly. On the client it compares the
     * synced value with the last one seen, and on a change it records the client's own f_19797_,
     * so timing is measured against the client's counter rather than the server's number.
     */
    private int animStart() {
        int server = this.f_19804_.m_135370_(ATTACK_START);
        if (!this.m_9236_().f_46443_) return server;
        if (server != clientAnimSeen) { clientAnimSeen = server; clientAnimStart = this.f_19797_; }
        return clientAnimStart;
    }

    /** Ticks since the attack began (with partial tick) - drives the client model animation. */
    public float attackTime(float partial) {
        // Example: a start recorded at tick 480, the current tick 490 and partial 0.5 give 10.5
        // ticks into the attack.
        return this.f_19797_ - animStart() + partial;
    }

    @Override
    protected void m_8099_() {
        // There is no melee goal; every attack is started from the server AI step. Lower numbers
        // run first, so floating beats strolling and looking around, and retaliation beats picking
        // the nearest player.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // On a coin flip from the level random it spawns holding the Ork axe, which raises all
        // dmg-based hits by 25 percent.
        if (level.m_213780_().m_188499_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModGoblins.ORK_AXE.get()));
            this.m_21409_(EquipmentSlot.MAINHAND, 0.05f);
        }
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * Tests only the main-hand stack, so an axe picked up later also counts.
     */
    public boolean hasAxe() {
        return this.m_21205_().m_150930_(ModGoblins.ORK_AXE.get());
    }

    // ---------------- attack machinery ----------------

    private void begin(int attack) {
        // A new attack starts its tick counter at zero and empties waveHit so entities hit by the
        // previous attack can be hit again.
        this.f_19804_.m_135381_(ATTACK, attack);
        this.f_19804_.m_135381_(ATTACK_START, this.f_19797_);
        this.attackTicks = 0;
        this.waveHit.clear();
    }

    /**
     * Only goes idle and sets the cooldown; the tick counter is reset the next time an attack
     * starts.
     */
    private void finish(int cd) {
        this.f_19804_.m_135381_(ATTACK, NONE);
        this.cooldown = cd;
    }

    /**
     * Example: SMASH uses 1.5, giving 14 × 1.5 = 21, or 26.25 with the axe.
     */
    private float dmg(float mult) {
        return 14.0f * mult * (hasAxe() ? 1.25f : 1.0f);
    }

    /**
     * Keeps x and z but pins y to the floor of the Ork's own feet plus 0.05, so telegraphs ahead
     * of it are drawn at its level, not at the terrain height of that point. Example: y 64.7 gives
     * 64.05.
     */
    private Vec3 ground(Vec3 p) {
        return new Vec3(p.f_82479_, Math.floor(m_20186_()) + 0.05, p.f_82481_);
    }

    /**
     * atan2(dz, dx) is converted to degrees and shifted by 90. Example: a point straight along +z
     * gives atan2(1, 0) = 90 degrees, so yaw 0. Body and head are set to the same yaw so the
     * strike direction matches what is shown.
     */
    private void face(Vec3 at) {
        Vec3 d = at.m_82546_(m_20182_());
        // radians to degrees
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * The query box spans r sideways and 3 up and down around c. Entities farther than r plus
     * their own width from c are then dropped, so an entity 3.5 from c with width 0.6 is still hit
     * at r 3. The knockback direction is the entity's horizontal offset from c; an entity standing
     * almost exactly on c takes damage but no knockback, because that offset cannot be normalized.
     */
    private void hit(ServerLevel level, Vec3 c, double r, float mult, double push) {
        List<LivingEntity> es = level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r, 3.0, r),
                e -> e != this && e.m_6084_());
        for (LivingEntity e : es) {
            if (e.m_20182_().m_82554_(c) > r + e.m_20205_()) continue;
            e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            if (d.m_82556_() > 1e-4) {
                d = d.m_82541_();
                e.m_147240_(push, -d.f_82479_, -d.f_82481_);
            }
        }
    }

    // ---------------- spawning ----------------
    // natural spawns: bright spots only pass one time in six, and no other Ork may be within 64 blocks
    public static boolean checkOrkSpawnRules(EntityType<OrkEntity> type, ServerLevelAccessor level,
                                             MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The base monster rules run first. Only natural spawns get the brightness roll and the
        // crowding check; every other spawn reason passes once the base rules pass.
        if (!Monster.m_219019_(type, level, reason, pos, random)) return false;
        if (reason == MobSpawnType.NATURAL) {
            if (level.m_46803_(pos) > 8 && random.m_188503_(6) != 0) return false;
            // The check is a box grown by 64 on every axis, so its corners reach farther than 64
            // blocks in a straight line.
            return level.m_45976_(OrkEntity.class, new AABB(pos).m_82400_(64.0)).isEmpty();
        }
        return true;
    }

    /**
     * Breaks the leaves it walks into, where mob griefing allows.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only on a server level, only while f_19862_ is set and only when the mob griefing
        // event allows it.
        if (this.f_19862_ && this.m_9236_() instanceof ServerLevel sl
                && ForgeEventFactory.getMobGriefingEvent(sl, this)) {
            // The box grows 0.3 sideways but not vertically, so only blocks beside the body are
            // checked. The loop covers every block position spanned by the floored corners.
            AABB box = this.m_20191_().m_82377_(0.3, 0.0, 0.3);
            for (BlockPos p : BlockPos.m_121976_(
                    Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                    Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
                if (sl.m_8055_(p).m_60734_() instanceof LeavesBlock) sl.m_46953_(p, true, this);
            }
        }
    }

    // ---------------- the fight ----------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes this step runs on a server level.
        ServerLevel level = (ServerLevel) this.m_9236_();
        LivingEntity target = this.m_5448_();
        int atk = attack();

        // While an attack runs it owns the whole tick: no retargeting or pathing happens, and the
        // target passed in may be null, which SMASH, SWEEP and BOULDER check before tracking.
        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case ROAR -> tickRoar(level);
                case STOMP -> tickStomp(level);
                case SMASH -> tickSmash(level, target);
                case LEAP -> tickLeap(level);
                case CHARGE -> tickCharge(level);
                case SWEEP -> tickSweep(level, target);
                case BOULDER -> tickBoulder(level, target);
                default -> finish(20);
            }
            return;
        }

        // A missing or dead target, or a player for whom either mode check holds, is cleared, and
        // nothing else happens this tick.
        if (target == null || !target.m_6084_()
                || (target instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            this.m_6710_(null);
            return;
        }

        // walks up to 3.5 blocks from the target, then holds its ground
        double dist = m_20270_(target);
        if (dist > 3.5) this.m_21573_().m_5624_(target, 1.1);
        else this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // The cooldown counts down only on ticks that reach this line, so ticks spent without a
        // target don't shorten it.
        if (--cooldown > 0) return;
        this.m_21573_().m_26573_();
        // Distance and aim point are taken before choosing; LEAP and CHARGE commit to this
        // snapshot.
        aimTo = target.m_20182_();
        // The roll is 0..11, so each band's thresholds split twelve equal chances.
        int roll = this.f_19796_.m_188503_(12);
        // Under 5 blocks: SMASH 4/12, SWEEP 3/12, STOMP 3/12, ROAR 2/12. From 5 to 12: LEAP 4,
        // CHARGE 3, STOMP 2, BOULDER 2, ROAR 1. From 12 to 24: BOULDER 5, LEAP 4, CHARGE 3. At 24
        // or more nothing starts and the choice is retried after 10 ticks.
        if (dist < 5.0) begin(roll < 4 ? SMASH : roll < 7 ? SWEEP : roll < 10 ? STOMP : ROAR);
        else if (dist < 12.0) begin(roll < 4 ? LEAP : roll < 7 ? CHARGE : roll < 9 ? STOMP : roll < 11 ? BOULDER : ROAR);
        else if (dist < 24.0) begin(roll < 5 ? BOULDER : roll < 9 ? LEAP : CHARGE);
        else cooldown = 10;
    }

    // ----- CHARGE: wind up, then a committed time-boxed slide -----

    private void tickCharge(ServerLevel level) {
        int t = attackTicks;
        // Heading is the horizontal direction to aimTo; if aimTo is straight above or below, it
        // falls back to the current facing yaw.
        Vec3 dir = aimTo.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        dir = dir.m_82556_() < 1e-4 ? Vec3.m_82498_(0, this.m_146908_()) : dir.m_82541_();
        // Wind-up runs for t 1..15: horizontal motion is zeroed, a 14-block lane is drawn at t 1,
        // 4, ..., 13, ground dust appears at t 2, 7 and 12, and one sound plays at t 6.
        if (t < 16) {
            this.m_21573_().m_26573_();
            face(m_20182_().m_82549_(dir));
            m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.lane(level, RED, ground(m_20182_()), ground(m_20182_().m_82549_(dir.m_82490_(14))), 1.6);
            if (t % 5 == 2) {
                m_5496_(SoundEvents.f_12361_, 1.5f, 0.6f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                level.m_8055_(m_20183_().m_7495_())),
                        m_20185_(), m_20186_() + 0.1, m_20189_(), 12, 0.6, 0.1, 0.6, 0.1);
            }
            if (t == 6) m_5496_(SoundEvents.f_12363_, 2.0f, 0.8f);
            return;
        }
        if (t <= 32) {
            // The aim point is moved 32 blocks along the heading, so recomputing dir on later
            // ticks keeps the same line. At 0.9 per tick over the 17 dash ticks it covers roughly
            // 15 blocks and never reaches that point.
            if (t == 16) aimTo = m_20182_().m_82549_(dir.m_82490_(32.0));
            m_20334_(dir.f_82479_ * 0.9, m_20184_().f_82480_, dir.f_82481_ * 0.9);
            face(m_20182_().m_82549_(dir));
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.8),
                    x -> x != this && x.m_6084_())) {
                // Each entity is struck at most once per dash; later overlaps are skipped.
                if (!waveHit.add(e.m_19879_())) continue;
                e.m_6469_(m_269291_().m_269333_(this), dmg(1.1f));
                e.m_20334_(dir.f_82479_ * 1.8, 0.7, dir.f_82481_ * 1.8);
                e.f_19864_ = true;
                m_5496_(SoundEvents.f_12600_, 1.2f, 0.6f);
            }
            // Running into something ends the dash early with a 50-tick cooldown instead of the 36
            // given after the full dash.
            if (f_19862_) {
                ModNetwork.shake(level, m_20182_(), 16.0, 0.9f, 10);
                m_5496_(SoundEvents.f_11913_, 0.8f, 0.8f);
                finish(50);
            }
            return;
        }
        waveHit.clear();
        finish(36);
    }

    // ----- SWEEP: committed wide cleave in front of it -----

    private void tickSweep(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        // The yaw locks after t 11, so moving sideways during the last telegraph ticks and before
        // the strike at t 17 gets out of the arc.
        if (target != null && t < 12) face(target.m_20182_());   // tracks the target, then commits
        Vec3 fwd = Vec3.m_82498_(0, this.m_146908_());
        if (t < 16 && t % 3 == 1) {
            for (int i = -2; i <= 2; i++) {
                // Five disks at 3.4 blocks, rotated i × 0.6 radians about the vertical axis, span
                // about ±69 degrees around the locked facing.
                Vec3 d = fwd.m_82524_(i * 0.6f);
                BossFx.disk(level, RED, ground(m_20182_().m_82549_(d.m_82490_(3.4))), 1.6);
            }
        }
        if (t == 3) m_5496_(SoundEvents.f_12363_, 1.2f, 1.0f);
        if (t == 17) {
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
            for (int i = -6; i <= 6; i++) {
                Vec3 d = fwd.m_82524_(i * 0.22f).m_82490_(3.6);
                level.m_8767_(ParticleTypes.f_123766_, m_20185_() + d.f_82479_, m_20186_() + 1.6, m_20189_() + d.f_82481_,
                        1, 0, 0, 0, 0);
            }
            // only what stands in front of it gets hit
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.5, 1.0, 5.5), x -> x != this && x.m_6084_())) {
                Vec3 to = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                // The positive dot product accepts the whole front half-plane within 5.8 blocks
                // horizontally; knockback points straight away from the Ork.
                if (to.m_82553_() < 5.8 && to.m_82541_().m_82526_(fwd) > 0.0) {
                    e.m_6469_(m_269291_().m_269333_(this), dmg(1.2f));
                    Vec3 side = to.m_82541_();
                    e.m_20334_(side.f_82479_ * 1.4, 0.45, side.f_82481_ * 1.4);
                    e.f_19864_ = true;
                }
            }
        }
        // The sweep hits once at t 17 and idles until t 30, then sets a 28-tick cooldown.
        if (t >= 30) finish(28);
    }

    // ----- BOULDER: lift a rock, hold it overhead, lob it at the aim point -----

    private void tickBoulder(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        if (t < 26) {
            // Tracking stops after t 21, so the aim point and disk stay fixed for t 22..25 before
            // the throw.
            if (target != null && t < 22) { aimTo = target.m_20182_(); face(aimTo); }
            if (t % 3 == 1) BossFx.disk(level, RED, ground(aimTo), 3.0);
            if (t == 6) {
                m_5496_(SoundEvents.f_12442_, 2.0f, 0.5f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                        m_20185_(), m_20186_() + 0.3, m_20189_(), 40, 1.0, 0.3, 1.0, 0.2);
            }
            return;          // t<6 windup, 6..26 the rock is held overhead
        }
        // the boulder flies in an arc from above its head to the aim point and lands at f == 16
        if (t == 26) {
            // The flight starts 5.2 blocks above where the Ork stands at t 26.
            waveCenter = m_20182_().m_82520_(0, 5.2, 0);
            m_5496_(SoundEvents.f_12558_, 1.0f, 0.4f);
        }
        int f = t - 26;                         // 16 ticks of flight
        if (f <= 16) {
            // The position is a straight interpolation from the start to 0.5 above aimTo, lifted
            // by sin(kπ) × 4. Example: f 8 gives k 0.5, the midpoint raised by the full 4 blocks.
            // At f 16 the lift is about 0, so the impact is at aimTo.
            double k = f / 16.0;
            Vec3 p = waveCenter.m_165921_(aimTo.m_82520_(0, 0.5, 0), k)
                    .m_82520_(0, Math.sin(k * Math.PI) * 4.0, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                    p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.35, 0.35, 0.35, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
            if (f == 16) {
                m_5496_(SoundEvents.f_11913_, 1.3f, 0.6f);
                level.m_8767_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 1.0, 0.3, 1.0, 0.0);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                        p.f_82479_, p.f_82480_, p.f_82481_, 80, 1.5, 0.5, 1.5, 0.3);
                ModNetwork.shake(level, p, 16.0, 0.9f, 10);
                // same radius as the telegraph disk
                hit(level, aimTo, 3.0, 1.2f, 1.0);
            }
            // Flight covers f 0..16 (t 26..42); at t 43 f is 17 and the attack finishes.
            return;
        }
        finish(30);
    }

    /** Whether the boulder is held overhead at this point of the attack. */
    public boolean holdingBoulder(float partial) {
        float t = attackTime(partial);
        // Matches the server timeline: the rock is lifted at t 6 and thrown at t 26.
        return attack() == BOULDER && t >= 6.0f && t < 26.0f;
    }

    // ----- ROAR: knockback pulse around itself -----

    private void tickRoar(ServerLevel level) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        // Telegraph disks radius 7 at t 1, 4, ..., 15; the pulse fires once at t 16.
        if (t < 16 && t % 3 == 1) BossFx.disk(level, RED, ground(m_20182_()), 7.0);
        if (t == 16) {
            m_5496_(SoundEvents.f_12363_, 3.0f, 0.6f);
            m_5496_(SoundEvents.f_215769_, 1.5f, 1.4f);
            ModNetwork.shake(level, m_20182_(), 24.0, 1.0f, 18);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(7.0),
                    x -> x != this && x.m_6084_())) {
                Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                // Entities farther than 7.5 are skipped, as are those at the Ork's horizontal
                // position, whose outward push has no direction.
                if (d.m_82556_() < 1e-4 || e.m_20270_(this) > 7.5) continue;
                d = d.m_82541_();
                e.m_20334_(d.f_82479_ * 2.4, 0.55, d.f_82481_ * 2.4);
                e.f_19864_ = true;
                // Flat 4 damage, not routed through dmg, so the axe doesn't raise it. The effect
                // lasts 60 ticks at amplifier 1.
                e.m_6469_(m_269291_().m_269333_(this), 4.0f);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
            // For i 0..2 the two varying fields take 3, 6, 9 and 12, 16, 20.
            for (int i = 0; i < 3; i++)
                ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_(), m_20189_(),
                        3.0f + i * 3.0f, 4.0f, 0.0f, 0.0f, 12 + i * 4, 0x8A1A0A));
        }
        // Finishes at t 34 with a 40-tick cooldown.
        if (t >= 34) finish(40);
    }

    // ----- STOMP: telegraphed shock-ring wave -----

    private void tickStomp(ServerLevel level) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        if (t < 16) {
            if (t % 3 == 1) {
                BossFx.disk(level, RED, ground(m_20182_()), 3.0);
                BossFx.ring(level, RED, ground(m_20182_()), 14.0, 1.2);
            }
            if (t == 2) m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
            return;
        }
        if (t == 16) {
            waveCenter = m_20182_();
            waveHit.clear();
            m_5496_(SoundEvents.f_11913_, 1.2f, 0.5f);
            ModNetwork.shake(level, m_20182_(), 20.0, 1.1f, 14);
        }
        // The ring grows 0.55 per tick from 1.5, so the r ≤ 14 limit holds through t 38 (r 13.6).
        // At t 39, r 14.15 ends the attack.
        float r = 1.5f + (t - 16) * 0.55f;
        if (r <= 14.0f) {
            // Particle count grows with the circumference: r 1.5 gives 15 points, r 14 gives 78.
            int n = (int) (r * 5) + 8;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n;
                double x = waveCenter.f_82479_ + Math.cos(a) * r;
                double z = waveCenter.f_82481_ + Math.sin(a) * r;
                BlockPos g = BlockPos.m_274561_(x, waveCenter.f_82480_ - 0.5, z);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(g)),
                        x, waveCenter.f_82480_ + 0.3, z, 2, 0.1, 0.2, 0.1, 0.15);
                if (i % 3 == 0)
                    level.m_8767_(ParticleTypes.f_123796_, x, waveCenter.f_82480_ + 0.4, z, 1, 0.05, 0.1, 0.05, 0.01);
            }
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(waveCenter, waveCenter).m_82377_(r + 1.0, 2.0, r + 1.0),
                    x -> x != this && x.m_6084_() && x.m_20096_())) {
                double d = Math.sqrt(e.m_20275_(waveCenter.f_82479_, e.m_20186_(), waveCenter.f_82481_));
                // The hit band is 1.8 wide, but the ring moves 0.55 per tick, so an entity
                // standing still stays in the band for several ticks; waveHit limits it to one
                // hit. Example: at t 20, r is 3.7, and an entity 4.2 away is inside the band (0.5
                // < 0.9).
                if (Math.abs(d - r) < 0.9 && Math.abs(e.m_20186_() - waveCenter.f_82480_) < 1.6 && waveHit.add(e.m_19879_())) {
                    e.m_6469_(m_269291_().m_269333_(this), dmg(0.8f));
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.75, 0));
                    e.f_19864_ = true;
                }
            }
            return;
        }
        finish(36);
    }

    // ----- SMASH: telegraphed overhead blow three blocks ahead -----

    private void tickSmash(ServerLevel level, @Nullable LivingEntity target) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        // Facing tracks until t 13. The strike point is recomputed every tick from the current
        // yaw, so it stays put only once tracking stops and the Ork doesn't move.
        if (target != null && t < 14) face(target.m_20182_());
        Vec3 fwd = Vec3.m_82498_(0, this.m_146908_());
        Vec3 c = m_20182_().m_82549_(fwd.m_82490_(3.0));
        if (t < 19) {
            if (t % 3 == 1) BossFx.disk(level, RED, ground(c), 3.2);
            if (t == 4) m_5496_(SoundEvents.f_12363_, 1.5f, 0.9f);
        }
        // Nothing happens at t 19; the blow lands at t 20 with radius 3.2, multiplier 1.5 and push
        // 1.2.
        if (t == 20) {
            m_5496_(SoundEvents.f_11913_, 1.0f, 0.7f);
            m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            level.m_8055_(BlockPos.m_274446_(c).m_7495_())),
                    c.f_82479_, m_20186_() + 0.1, c.f_82481_, 70, 1.6, 0.2, 1.6, 0.35);
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, m_20186_() + 0.3, c.f_82481_, 2, 0.6, 0.1, 0.6, 0);
            ModNetwork.shake(level, c, 18.0, 1.2f, 12);
            hit(level, c, 3.2, 1.5f, 1.2);
        }
        // Finishes at t 32 with a 30-tick cooldown.
        if (t >= 32) finish(30);
    }

    // ----- LEAP: committed lob + landing shockwave -----

    private void tickLeap(ServerLevel level) {
        int t = attackTicks;
        this.m_21573_().m_26573_();
        // Wind-up runs t 1..13, facing the fixed aim point with horizontal motion zeroed.
        if (t < 14) {
            face(aimTo);
            m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.disk(level, RED, ground(aimTo), 3.6);
            if (t == 2) m_5496_(SoundEvents.f_12363_, 1.5f, 0.7f);
            return;
        }
        if (t == 14) {
            Vec3 d = aimTo.m_82546_(m_20182_());
            // With 0.91 air drag over about 25 airborne ticks, the flight covers about 10 times
            // this velocity. Example: a target 10 blocks east gives 1.0 per tick.
            m_20334_(d.f_82479_ / 10.0, 1.0, d.f_82481_ / 10.0);
            // The upward speed is always 1.0 whatever the height difference to the aim point.
            f_19812_ = true;
        }
        // Landing is checked only after t 18, so being on the ground at takeoff doesn't trigger
        // it. t 46 is a timeout, so the shockwave fires even if it never lands.
        if (t > 18 && (m_20096_() || t >= 46)) {
            m_5496_(SoundEvents.f_11913_, 1.4f, 0.6f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            level.m_8055_(m_20183_().m_7495_())),
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 90, 2.2, 0.2, 2.2, 0.35);
            ModNetwork.shake(level, m_20182_(), 22.0, 1.3f, 14);
            hit(level, m_20182_(), 3.6, 1.3f, 1.3);
            finish(34);
        }
    }

    // ---------------- plumbing ----------------

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Rejects every call, whatever the distance, multiplier or source.
        return false;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Damage comes only from the scripted attacks, so this never does anything and always
        // returns false.
        return false;   // damage is choreographed hits
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        return 0.7f;
    }
}
