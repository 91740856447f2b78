/*
 * Runs a flying boss fight around a fixed arena center. The server tick in m_8024_ counts phase
 * ticks and hands control to emerge, phaseOne, transition or phaseTwo. While no attack is running,
 * phaseOne and phaseTwo count down a cooldown and then call start; runAttack advances the chosen
 * attack each tick until endAttack sets a new cooldown. Delayed hazards are queued as Strike
 * objects, and processStrikes resolves them every tick against world time. Phase, remaining
 * crystal hits, current attack and charge are synced so the client can time animations and spawn
 * charge particles, and a chain of body part entities is placed along a trail of past positions.
 */
package com.ralsania.voiddim.mob;

import com.ralsania.entity.VoidHoleEntity;
import com.ralsania.entity.VoidProjectile;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The void leviathan boss.
 *
 * <p>It rises out of the core while a pillar builds up under it and a crystal
 * is set on top. In phase one it cannot be hurt; each time its own charged beam
 * strikes the crystal it loses a hit. Once the hits run out the crystal
 * shatters, the leviathan heals to full and phase two begins, where it can be
 * damaged.
 *
 * <p>Attacks run one at a time: meteors, a void hole with flung rocks, a shot
 * volley, the charged beam, a dash, a beam sweep, sky beams, a slam, a bite,
 * a roar and a nova of void shots.
 */
public class VoidLeviathanEntity extends Monster {

    /**
     * Synced phase id, one of EMERGE, PHASE_ONE, PHASE_TWO or TRANSITION, read through phase() on
     * both sides.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(VoidLeviathanEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining crystal hits. The value starts at MAX_HITS and crystalWave lowers it by one per
     * laser that strikes the crystal; in phase one it also sets the boss bar fraction.
     */
    private static final EntityDataAccessor<Integer> HITS =
            SynchedEntityData.m_135353_(VoidLeviathanEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current attack id, NONE while idle; the client compares it with animAttack to restart
     * animation timing.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(VoidLeviathanEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Charge progress from 0 to 100 sent to clients. laser writes its tick count, sweep, nova and
     * sky scale theirs up to 100, and endAttack and startTransition reset it to 0; above 0 the
     * client spawns mouth particles and mouthOpen reports true.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(VoidLeviathanEntity.class, EntityDataSerializers.f_135028_);

    /**
     * TRANSITION is numbered after PHASE_TWO even though it runs between phase one and phase two,
     * so code must compare against each id rather than order them.
     */
    public static final int EMERGE = 0;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    public static final int TRANSITION = 3;

    /**
     * Attack ids stored in ATTACK; runAttack treats any value it does not list as finished and
     * calls endAttack straight away.
     */
    public static final int NONE = 0;
    public static final int METEORS = 1;
    public static final int BLACK_HOLE = 2;
    public static final int GUN = 3;
    public static final int LASER = 4;
    public static final int DASH = 5;
    public static final int SWEEP = 6;
    public static final int SKY = 7;
    public static final int SLAM = 8;
    public static final int BITE = 9;
    public static final int ROAR = 10;
    public static final int NOVA = 11;

    /** Crystal hits that end phase one. */
    public static final int MAX_HITS = 5;

    /**
     * Arena radius in blocks. Many other distances derive from it: the phase-one orbit radius 22,
     * meteor scatter 24, rock spawn ring 28, and roar reach 26.
     */
    private static final int ARENA_R = 26;

    /**
     * Colors packed as 0xRRGGBB ints for the network effect packets.
     */
    private static final int RED = 0xFF3030;
    private static final int PURPLE = 0xC040FF;
    private static final int PINK = 0xFF60D0;

    /**
     * Progress is recomputed every server tick in m_8024_; players join and leave the bar as they
     * begin and stop tracking the boss.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.ralsania.void_leviathan"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Arena center. The zero vector doubles as an unset marker: m_8024_ compares it by reference
     * and replaces it with the current position, while summon sets it to the pillar top found by
     * its scan.
     */
    private Vec3 center = Vec3.f_82478_;
    /**
     * Height of the core block; the pillar occupies coreY + 1 up to (int) center.y + 1.
     */
    private int coreY;
    /**
     * Ticks since the current phase began, reset to 0 at every phase change.
     */
    private int phaseTick;
    /**
     * Ticks into the current attack. runAttack increments it before use, so the first attack tick
     * each attack method sees is 1.
     */
    private int attackTick;
    /**
     * Ticks left before the next attack; it only counts down while no attack runs.
     */
    private int cooldown = 60;
    /**
     * Phase-one attacks begun since the last laser. It rises before each pick, so picks one to
     * three are random and the fourth, at 4, is LASER; laser resets it to 0 when it ends.
     */
    private int sinceLaser;
    /**
     * Ticks with no fighter near the center. Past 1200 ticks, which is 60 seconds at 20 ticks per
     * second, the boss removes its crystal and pillar and then itself.
     */
    private int idle;
    /**
     * Orbit angle in radians; phase one adds 0.003 to 0.011 per tick scaled by rage, phase two
     * adds 0.05.
     */
    private float orbit;

    @Nullable
    private UUID crystal;

    /**
     * Pending telegraphed hazards. processStrikes removes each once it has acted; startTransition
     * clears them all.
     */
    private final List<Strike> strikes = new ArrayList<>();
    /**
     * World time of each entity's last beam hit, keyed by id. damageLine skips an entity hit fewer
     * than 8 ticks ago, and start clears the map for every new attack.
     */
    private final Map<UUID, Long> beamHit = new HashMap<>();
    /**
     * Beam target point. start sets it for laser and sweep, and laser eases it toward the target
     * during most of the charge.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Keeps one laser from costing more than one hit, though its beam overlaps the crystal for up
     * to 16 ticks.
     */
    private boolean laserHitCrystal;
    /**
     * Unit direction shared by dash and bite, recomputed while each is still aiming.
     */
    private Vec3 dashDir = Vec3.f_82478_;
    /**
     * Set to 1 during the dash drive window and back to 0 afterward; freeMove reads it so orbit
     * steering does not fight the dash.
     */
    private int dashTicks;
    /**
     * Ids already hit by the current dash or bite; a failed add means the entity was hit already
     * this attack.
     */
    private final Set<UUID> dashHit = new HashSet<>();
    /**
     * Pillar layers built so far. emerge keeps placing layers until it reaches the count its
     * progress calls for, and the value is saved so a reload does not rebuild finished layers.
     */
    private int pillarLayers;
    /**
     * Ground point the slam dives to; during the rise it eases toward the target.
     */
    private Vec3 slamPos = Vec3.f_82478_;
    /**
     * Set once the slam lands, switching slam from the dive to the drift-back stage.
     */
    private boolean slammed;

    /** Last chosen attack stays off the next pick where possible. */
    private int lastAttack = NONE;

    /**
     * Client-only copy of the last seen attack and the tick it changed, read by attackAge.
     */
    private int animAttack = NONE;
    private int animStart;

    /** Where the core has been, front first — the body follows it. */
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();

    /**
     * Body segments, tracked only on the server; updateParts refills the list up to PART_COUNT.
     */
    private final List<LeviathanBodyPart> parts = new ArrayList<>();
    /**
     * Separate head segment, kept 3.5 blocks ahead of the boss along its look direction.
     */
    @Nullable private LeviathanBodyPart headPart;
    private static final int PART_COUNT = 9;
    /**
     * Path distance between consecutive body segments along the trail.
     */
    private static final double PART_SPACING = 6.0;

    /**
     * Length in ticks of the sweep's firing stage.
     */
    private static final int SWEEP_TICKS = 80;

    public VoidLeviathanEntity(EntityType<? extends VoidLeviathanEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.f_21364_ = 200;
        this.m_21530_();
        this.bossBar.m_7003_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1500.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 80.0)
                .m_22268_(Attributes.f_22281_, 16.0);
    }

    /**
     * Starting synced values: emerging, all MAX_HITS hits left, no attack and no charge.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, EMERGE);
        this.f_19804_.m_135372_(HITS, MAX_HITS);
        this.f_19804_.m_135372_(ATTACK, NONE);
        this.f_19804_.m_135372_(CHARGE, 0);
    }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }
    public int hits() { return this.f_19804_.m_135370_(HITS); }
    public int attack() { return this.f_19804_.m_135370_(ATTACK); }
    /**
     * Ticks since the client saw the attack change, plus the partial tick for smooth animation.
     * animStart is only set on the client, so the result is only meaningful there.
     */
    public float attackAge(float partial) { return this.f_19797_ - animStart + partial; }
    public int charge() { return this.f_19804_.m_135370_(CHARGE); }
    /**
     * True in phase one once at least two hits are gone (3 or fewer of 5). The rage factor 1.35
     * then speeds the orbit and rock volleys, shortens cooldowns and adds shots; in phase two the
     * result is always false.
     */
    private boolean enraged() { return phase() == PHASE_ONE && hits() <= 3; }

    // -------------------------------------------------------------------
    // Summoning
    // -------------------------------------------------------------------

    /**
     * Summons a leviathan at the core if none is near and the pillar around it
     * is at least 8 blocks high. Returns whether one was spawned.
     */
    public static boolean summon(ServerLevel level, BlockPos core) {
        // Refuses to summon if any leviathan is already in a box reaching 200 blocks horizontally
        // and 400 vertically from the core.
        if (!level.m_45976_(VoidLeviathanEntity.class,
                new AABB(core).m_82377_(200, 400, 200)).isEmpty()) return false;

        // find the pillar top by scanning up outside it
        int floor = core.m_123342_() + 1;
        // The probe column sits 7 blocks east of the core, one past the radius-6 pit, so it climbs
        // the pit wall instead of the pillar.
        BlockPos.MutableBlockPos wall = new BlockPos.MutableBlockPos(core.m_123341_() + 6 + 1, floor, core.m_123343_());
        // Climbs while the wall block is abyss rock or the second accepted block, stopping 3 below
        // m_151558_; floor ends at the first height holding neither.
        while (floor < level.m_151558_() - 3 &&
                (level.m_8055_(wall).m_60713_(ModVoid.ABYSS_ROCK.get())
                        || level.m_8055_(wall).m_60713_(Blocks.f_50723_))) {
            floor++;
            wall.m_142448_(floor);
        }
        // At least 8 layers are needed: with the core at y 40, a wall that ends at y 47 gives 7,
        // and nothing spawns.
        if (floor - core.m_123342_() < 8) return false;

        VoidLeviathanEntity lev = ModVoidMobs.LEVIATHAN.get().m_20615_(level);
        // If entity creation returns null, the method leaves the world untouched and reports
        // failure.
        if (lev == null) return false;

        // Empties the 3x3 column from core + 1 through one above the floor so the boss can rise
        // through it; emerge then rebuilds it layer by layer.
        clearPillar(level, core, floor + 1);

        // The center sits over the core's block middle at the wall height just found, and the
        // pillar top later lands at (int) center.y + 1.
        lev.center = new Vec3(core.m_123341_() + 0.5, floor, core.m_123343_() + 0.5);
        lev.coreY = core.m_123342_();
        // Spawns just above the core, pitched -60 degrees, at the bottom of the emerge spiral.
        lev.m_7678_(core.m_123341_() + 0.5, core.m_123342_() + 1, core.m_123343_() + 0.5, 0, -60);
        level.m_7967_(lev);
        level.m_5594_(null, core, SoundEvents.f_11894_, SoundSource.HOSTILE, 6f, 0.4f);
        // Players within 80 blocks horizontally and 60 vertically of the center get the rising
        // message.
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                new AABB(lev.center, lev.center).m_82377_(80, 60, 80))) {
            p.m_5661_(Component.m_237115_("message.ralsania.leviathan_rises")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
        ModNetwork.shake(level, lev.center, 80, 2.5f, 60);
        return true;
    }

    /**
     * Players in a box 40 blocks each way around the arena center that pass the two-part filter.
     * This list drives targeting, the idle timeout, roar and the shatter knockback.
     */
    private List<Player> fighters() {
        return m_9236_().m_6443_(Player.class,
                new AABB(center, center).m_82377_(40, 40, 40),
                p -> p.m_6084_() && !p.m_5833_());
    }

    /**
     * Nearest fighter by squared distance to the boss, or null when none. Each caller has a
     * fallback, such as the center or a random arena point.
     */
    @Nullable
    private Player target() {
        Player best = null;
        double bd = Double.MAX_VALUE;
        for (Player p : fighters()) {
            double d = p.m_20280_(this);
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Point 2.4 blocks ahead along the look vector and 0.9 up; beams start here and charge
     * particles gather here.
     */
    private Vec3 mouth() {
        return m_20182_().m_82549_(Vec3.m_82498_(m_146909_(), m_146908_()).m_82490_(2.4)).m_82520_(0, 0.9, 0);
    }

    /**
     * Yaw turns through VoidFlight.face, and pitch turns by at most step degrees toward the
     * negated elevation of the offset. A point 10 up and 10 across gives a goal of -45 degrees.
     */
    private void lookAt(Vec3 at, float step) {
        Vec3 d = at.m_82546_(mouth());
        VoidFlight.face(this, d, step);
        m_146926_(Mth.m_14148_(m_146909_(),
                (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))),
                step));
    }

    /**
     * Uniform random point in a disc of radius maxR around the center. Taking the square root of
     * the random radius keeps points from bunching at the middle, and the point is then dropped to
     * the ground.
     */
    private Vec3 arenaPoint(double maxR) {
        double a = f_19796_.m_188500_() * Math.PI * 2;
        double r = Math.sqrt(f_19796_.m_188500_()) * maxR;
        return ground(center.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
    }

    /**
     * Starts 4 above the center height and steps down at most 12 blocks. It returns the first
     * height whose block below passes m_280296_, so for center y 60 it tries 64 down to 53; if
     * none qualifies it falls back to the center height.
     */
    private Vec3 ground(Vec3 p) {
        BlockPos.MutableBlockPos m = BlockPos.m_274561_(p.f_82479_, center.f_82480_ + 4, p.f_82481_).m_122032_();
        for (int i = 0; i < 12; i++) {
            if (m_9236_().m_8055_(m.m_7495_()).m_280296_()) {
                return new Vec3(p.f_82479_, m.m_123342_(), p.f_82481_);
            }
            m.m_122184_(0, -1, 0);
        }
        return new Vec3(p.f_82479_, center.f_82480_, p.f_82481_);
    }

    /**
     * Casts the level, so it is only valid on server paths such as m_8024_ and updateParts.
     */
    private ServerLevel server() {
        return (ServerLevel) m_9236_();
    }

    /**
     * Sends effect kind 5; the filled flag travels as 0 for filled and 1 for outline.
     */
    private void ring(Vec3 at, float r, int color, boolean filled) {
        ModNetwork.fx(server(), new ModNetwork.Fx(5, at.f_82479_, at.f_82480_, at.f_82481_, r, color,
                filled ? 0 : 1, 0, 8, -1));
    }

    /**
     * Effect kind 6 carries the lane's heading as atan2(z, x) in radians, followed by width and
     * length.
     */
    private void lane(Vec3 from, Vec3 dir, float width, float length, int color) {
        ModNetwork.fx(server(), new ModNetwork.Fx(6, from.f_82479_, from.f_82480_, from.f_82481_,
                (float) Math.atan2(dir.f_82481_, dir.f_82479_), width, length, color, 8, -1));
    }

    /**
     * Effect kind 8 carries the start point and the offset to the end rather than the end itself.
     */
    private void beam(Vec3 from, Vec3 to, float width, int color, int life) {
        ModNetwork.fx(server(), new ModNetwork.Fx(8, from.f_82479_, from.f_82480_, from.f_82481_,
                (float) (to.f_82479_ - from.f_82479_), (float) (to.f_82480_ - from.f_82480_),
                (float) (to.f_82481_ - from.f_82481_),
                width, life, color));
    }

    /**
     * Block raycast with no fluids; when nothing is hit, the result location is the far end at len
     * blocks.
     */
    private Vec3 trace(Vec3 from, Vec3 dir, double len) {
        return m_9236_().m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(len)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_82450_();
    }

    /**
     * Hits living entities in a horizontal disc of radius r, up to 3 blocks above or below at.
     * Distance is measured at each entity's own height, so only horizontal distance counts; the
     * push is 0.8 outward and 0.5 up, and an entity exactly at the center only gets the lift.
     */
    private void damageArea(Vec3 at, double r, float damage) {
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(r, 3, r),
                e -> e != this && e.m_6084_() && e.m_20182_().m_82531_(at.f_82479_, e.m_20186_(), at.f_82481_) <= r * r)) {
            e.m_6469_(m_269291_().m_269104_(this, this), damage);
            Vec3 away = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
            away = away.m_82556_() < 0.001 ? new Vec3(0, 0, 0) : away.m_82541_();
            e.m_5997_(away.f_82479_ * 0.8, 0.5, away.f_82481_ * 0.8);
            e.f_19864_ = true;
        }
    }

    /** Damages and ignites anything along a line (beams). */
    private void damageLine(Vec3 from, Vec3 to, double width, float damage) {
        long now = m_9236_().m_46467_();
        Vec3 seg = to.m_82546_(from);
        double len2 = seg.m_82556_();
        // Candidates come from the box around the segment grown by width + 1, then get an exact
        // distance test.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1),
                e -> e != this && e.m_6084_())) {
            // Tests from the entity's mid-height rather than its feet.
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            // Projects that point onto the segment and clamps the result to 0..1; a near-zero
            // segment uses from. For from (0,0,0), to (10,0,0) and center (4,1,0), t is 0.4, the
            // closest point is (4,0,0) and the distance is 1.
            double t = len2 < 1e-4 ? 0 : Mth.m_14008_(c.m_82546_(from).m_82526_(seg) / len2, 0, 1);
            // Passes when the distance is within the beam width plus half the entity's width.
            if (c.m_82554_(from.m_82549_(seg.m_82490_(t))) > width + e.m_20205_() * 0.5) continue;
            Long last = beamHit.get(e.m_20148_());
            // Limits beam damage to once per 8 ticks of world time per entity, although damageLine
            // runs every tick.
            if (last != null && now - last < 8) continue;
            beamHit.put(e.m_20148_(), now);
            e.m_6469_(m_269291_().m_269104_(this, this), damage);
            e.m_20254_(2);
        }
    }

    // -------------------------------------------------------------------
    // Tick
    // -------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Newest position goes first and at most 320 are kept; updateParts walks them to lay out
        // the body.
        trail.addFirst(m_20182_());
        while (trail.size() > 320) trail.removeLast();
        // Body segments are spawned and placed only on the server.
        if (!m_9236_().f_46443_) updateParts();
        if (m_9236_().f_46443_) {
            // Client side: a change in the synced attack restarts attackAge from 0.
            if (attack() != animAttack) {
                animAttack = attack();
                animStart = f_19797_;
            }
            if (charge() > 0) {
                Vec3 m = mouth();
                m_9236_().m_7106_(ParticleTypes.f_123789_,
                        m.f_82479_ + f_19796_.m_188583_() * 0.6, m.f_82480_ + f_19796_.m_188583_() * 0.6,
                        m.f_82481_ + f_19796_.m_188583_() * 0.6, 0, 0, 0);
            }
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = server();
        long now = level.m_46467_();
        phaseTick++;
        // The bar shows health in phase two and in the transition after tick 50, once the shatter
        // heal has run. Otherwise it shows hits left out of 5, for example 3 hits gives 0.6;
        // during emerge hits stay 5, so the bar is full.
        bossBar.m_142711_((phase() == PHASE_TWO || (phase() == TRANSITION && phaseTick > 50))
                ? m_21223_() / m_21233_()
                : (float) hits() / MAX_HITS);
        // Reference comparison with the zero constant, which catches a center that was never set
        // by summon or loaded from save.
        if (center == Vec3.f_82478_) center = m_20182_();

        List<Player> fighters = fighters();
        // Leaving players alone for the full idle time removes the boss along with its crystal and
        // pillar, so no loot drops.
        if (fighters.isEmpty()) {
            if (++idle > 60 * 20) {
                removeCrystal();
                removePillar();
                this.m_146870_();
                return;
            }
        } else {
            idle = 0;
        }

        // Strikes resolve in every phase, so meteors and sky beams queued before an attack ends
        // still land afterward.
        processStrikes(now);

        // The default branch covers PHASE_ONE and any phase value not listed.
        switch (phase()) {
            case EMERGE -> emerge(level);
            case TRANSITION -> transition(level, fighters);
            case PHASE_TWO -> phaseTwo(level, now);
            default -> phaseOne(level, now);
        }
    }

    // -------------------------------------------------------------------
    // Emerge — the pillar builds up under it and players standing over the
    // pit are lifted out of it.
    // -------------------------------------------------------------------

    private void emerge(ServerLevel level) {
        // The emerge lasts 100 ticks, and f is its progress from 0 to 1.
        int total = 100;
        float f = Math.min(1f, phaseTick / (float) total);
        // Height rises linearly from one above the core to 14 above the center height.
        double y = Mth.m_14139_(f, coreY + 1.0, center.f_82480_ + 14.0);
        // spirals up out of the pit
        double a = phaseTick * 0.18;
        double r = 2 + f * 6;
        Vec3 to = new Vec3(center.f_82479_ + Math.cos(a) * r, y, center.f_82481_ + Math.sin(a) * r);
        // Velocity is set to the whole offset, so the boss tries to reach each waypoint in one
        // tick.
        Vec3 v = to.m_82546_(m_20182_());
        m_20256_(v);
        VoidFlight.face(this, v, 30);
        // Pitch eases from -50 degrees to level as the rise completes.
        m_146926_(-50 * (1 - f));

        // the pillar rolls itself up bottom to top as it rises
        int top = (int) center.f_82480_ + 1;
        int layers = top - coreY;
        // With coreY 40 and center.y 55, top is 56 and there are 16 layers; at f = 0.5 the target
        // is ceil(8) = 8. The ceiling makes even the first tick place a layer, and the result is
        // capped at the layer count.
        int want = Math.min(layers, Mth.m_14167_(f * layers));
        BlockPos c = BlockPos.m_274561_(center.f_82479_, coreY, center.f_82481_);
        // Catches up several layers in one tick if needed, so the built count always matches the
        // target.
        while (pillarLayers < want) {
            pillarLayers++;
            int yy = coreY + pillarLayers;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockState s;
                    // The top layer is a single block kind across all nine cells. Lower layers put
                    // abyss rock on the four corners, where |dx| + |dz| is 2, and voidstone in the
                    // other five.
                    if (yy == top) s = Blocks.f_50723_.m_49966_();
                    else if (Math.abs(dx) + Math.abs(dz) == 2) s = ModVoid.ABYSS_ROCK.get().m_49966_();
                    else s = ModVoid.VOIDSTONE.get().m_49966_();
                    // Flag 3 both notifies neighbors and sends the change to clients.
                    level.m_7731_(new BlockPos(c.m_123341_() + dx, yy, c.m_123343_() + dz), s, 3);
                }
            }
        }
        if (phaseTick % 10 == 0) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11893_, SoundSource.HOSTILE, 4f, 0.6f);
        }

        // shove whatever player is standing in it out
        for (Player p : level.m_45976_(Player.class,
                new AABB(center.f_82479_ - 6.0 - 1, coreY - 2, center.f_82481_ - 6.0 - 1,
                        center.f_82479_ + 6.0 + 1, center.f_82480_ + 0.5, center.f_82481_ + 6.0 + 1))) {
            Vec3 flat = p.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
            // Only players within 6.5 blocks horizontally of the center are moved, and spectators
            // are skipped.
            if (flat.m_82553_() > 6.5 || p.m_5833_()) continue;
            // A player exactly over the center is pushed toward +x so the direction is never zero.
            Vec3 out = flat.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : flat.m_82541_();
            // Players above 1.5 below the top are shoved outward at 0.5 with a small lift. Lower
            // players are lifted at 0.9 with almost no sideways push, so they ride up out of the
            // pit.
            boolean high = p.m_20186_() > center.f_82480_ - 1.5;
            p.m_20334_(high ? out.f_82479_ * 0.5 : out.f_82479_ * 0.05,
                    high ? 0.25 : 0.9,
                    high ? out.f_82481_ * 0.5 : out.f_82481_ * 0.05);
            p.f_19864_ = true;
            p.f_19789_ = 0;
            // A 60-tick effect with no ambient flag and no particles, renewed every tick the
            // player is in the pit.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
            if (phaseTick % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123789_, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        8, 0.4, 0.4, 0.4, 0.05);
            }
            // On tick 99, players still in range are set down 8.5 blocks out from the center; with
            // out = (1,0,0) that is center.x + 8.5, beyond the 6.5-radius floor that coverHole
            // lays next tick.
            if (phaseTick >= total - 1) {
                // set down just past the pit's edge once it is in
                Vec3 edge = center.m_82549_(out.m_82490_(8.5)).m_82520_(0, 0.5, 0);
                p.m_6021_(edge.f_82479_, edge.f_82480_, edge.f_82481_);
            }
        }

        // At tick 100 the crystal sits one block above the top layer, the floor is laid and phase
        // one starts with a 60-tick cooldown. If the crystal cannot be created, crystal stays
        // null.
        if (phaseTick >= total) {
            VoidCrystalEntity cr = ModVoidMobs.VOID_CRYSTAL.get().m_20615_(level);
            if (cr != null) {
                cr.m_7678_(center.f_82479_, top + 1.0, center.f_82481_, 0, 0);
                level.m_7967_(cr);
                crystal = cr.m_20148_();
            }
            level.m_8767_(ParticleTypes.f_123810_,
                    center.f_82479_, top + 2.0, center.f_82481_, 80, 0.5, 1.0, 0.5, 0.2);
            coverHole(true);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11736_, SoundSource.HOSTILE, 4f, 0.6f);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 6f, 0.5f);
            f_19804_.m_135381_(PHASE, PHASE_ONE);
            phaseTick = 0;
            cooldown = 60;
        }
    }

    @Nullable
    private VoidCrystalEntity crystalEntity() {
        // Looks the id up on the server and returns it only if it is a living VoidCrystalEntity.
        return crystal != null && server().m_8791_(crystal) instanceof VoidCrystalEntity c && c.m_6084_()
                ? c : null;
    }

    private void removeCrystal() {
        VoidCrystalEntity c = crystalEntity();
        if (c != null) c.m_146870_();
    }

    /**
     * Uses the same top height as emerge so exactly the built column is cleared.
     */
    private void removePillar() {
        clearPillar(server(), BlockPos.m_274561_(center.f_82479_, coreY, center.f_82481_),
                (int) center.f_82480_ + 1);
        coverHole(false);
        pillarLayers = 0;
    }

    /** Fills the air around the pillar top with a floor, or clears that floor again. */
    private void coverHole(boolean cover) {
        ServerLevel level = server();
        // The floor plane sits one below the center height.
        int y = (int) center.f_82480_ - 1;
        BlockPos c = BlockPos.m_274561_(center.f_82479_, y, center.f_82481_);
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                // Skips cells beyond radius 6.5 (42.25 is 6.5 squared) and the 3x3 pillar
                // footprint.
                if (dx * dx + dz * dz > 42.25
                        || Math.abs(dx) <= 1 && Math.abs(dz) <= 1) continue;
                BlockPos p = c.m_7918_(dx, 0, dz);
                BlockState now = level.m_8055_(p);
                // Covering fills only air cells: beyond radius 5 with the ring block, inside it
                // with the other. Uncovering clears any cell holding either of those two block
                // kinds.
                if (cover && now.m_60795_()) {
                    boolean ring = dx * dx + dz * dz > 25.0;
                    level.m_7731_(p, ring ? Blocks.f_50723_.m_49966_()
                            : Blocks.f_50735_.m_49966_(), 3);
                } else if (!cover && (now.m_60713_(Blocks.f_50723_)
                        || now.m_60713_(Blocks.f_50735_))) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** Air out the pillar. */
    private static void clearPillar(ServerLevel level, BlockPos core, int top) {
        // Walks the 3x3 column from core + 1 through top inclusive and only writes to blocks that
        // are not air.
        for (int y = core.m_123342_() + 1; y <= top; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = new BlockPos(core.m_123341_() + dx, y, core.m_123343_() + dz);
                    if (!level.m_8055_(p).m_60795_()) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------
    // Phase one
    // -------------------------------------------------------------------

    private void phaseOne(ServerLevel level, long now) {
        int atk = attack();

        // orbits high around the arena, bobbing; the orbit slows during the
        // aimed attacks
        boolean slow = atk == LASER || atk == GUN;
        float speed = enraged() ? 1.35f : 1f;
        orbit += (slow ? 0.003f : 0.011f) * speed;
        // The orbit sits 22 blocks from the center and 13 above it, bobbing 3 blocks up and down.
        Vec3 goal = center.m_82520_(Math.cos(orbit) * (ARENA_R - 4.0), 13.0 + 3.0 * Math.sin(phaseTick * 0.02),
                Math.sin(orbit) * (ARENA_R - 4.0));

        // Orbit steering pauses whenever the current attack moves the body itself.
        if (!freeMove()) VoidFlight.steer(this, goal, 0.75 * speed, 0.1);

        if (atk == NONE) {
            // Between attacks the pitch eases back toward level by up to 3 degrees a tick.
            m_146926_(Mth.m_14148_(m_146909_(), 0, 3));
            if (--cooldown <= 0) {
                sinceLaser++;
                // every fourth attack is the beam
                start(sinceLaser >= 4 ? LASER : pick(METEORS, BLACK_HOLE,
                        GUN, SLAM, BITE, ROAR), now);
            }
            return;
        }
        runAttack(level, now);
    }

    /**
     * Clears the attack, charge and queued strikes so nothing lands during the shatter, and
     * restarts phaseTick for transition's timings.
     */
    private void startTransition() {
        f_19804_.m_135381_(PHASE, TRANSITION);
        f_19804_.m_135381_(ATTACK, NONE);
        f_19804_.m_135381_(CHARGE, 0);
        strikes.clear();
        phaseTick = 0;
        server().m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 8f, 0.3f);
    }

    private void transition(ServerLevel level, List<Player> fighters) {
        VoidCrystalEntity c = crystalEntity();
        // Without a living crystal the boss heads for 4 above the center instead.
        Vec3 at = c != null ? c.m_20182_().m_82520_(0, 2, 0) : center.m_82520_(0, 4, 0);

        // For the first 50 ticks the boss flies to 2 above the crystal and faces it.
        if (phaseTick < 50) {
            VoidFlight.steer(this, at, 1.2, 0.25);
            lookAt(at, 10);
            return;
        }
        // Runs on exactly tick 50. From tick 51 to 69 nothing happens, and tick 70 begins phase
        // two with a 40-tick cooldown.
        if (phaseTick == 50) {
            removeCrystal();
            // the shatter — a wide violet flash and a low wave out from the crystal
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                    at.f_82479_, center.f_82480_, at.f_82481_, 30, 6, 0, 0, 30, PURPLE));
            level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 1, 1, 1, 0);
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 200, 1, 1, 1, 0.8);
            level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_, SoundSource.HOSTILE, 8f, 0.5f);
            level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11983_, SoundSource.HOSTILE, 8f, 0.4f);
            ModNetwork.shake(level, at, 90, 4f, 30);
            for (Player p : fighters) {
                Vec3 away = p.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
                // Knockback runs horizontally away from the center at 2.6 with 0.7 lift; a player
                // at the center goes toward +x.
                away = away.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : away.m_82541_();
                p.m_6469_(m_269291_().m_269104_(this, this), 6f);
                p.m_20334_(away.f_82479_ * 2.6, 0.7, away.f_82481_ * 2.6);
                p.f_19864_ = true;
            }
            // healed to full, the bar turns red
            m_21153_(m_21233_());
            bossBar.m_6451_(BossEvent.BossBarColor.RED);
        }
        if (phaseTick >= 70) {
            f_19804_.m_135381_(PHASE, PHASE_TWO);
            phaseTick = 0;
            cooldown = 40;
        }
    }

    // -------------------------------------------------------------------
    // Phase two
    // -------------------------------------------------------------------

    private void phaseTwo(ServerLevel level, long now) {
        int atk = attack();
        if (!freeMove()) {
            // The phase-two orbit is tighter: radius 7.5, at 6 ± 3 above the center.
            orbit += 0.05f;
            double y = 6.0 + 3.0 * Math.sin(phaseTick * 0.018);
            Vec3 goal = center.m_82520_(Math.cos(orbit) * 7.5, y, Math.sin(orbit) * 7.5);
            VoidFlight.steer(this, goal, 0.6, 0.25);
        }

        if (atk == NONE) {
            if (--cooldown <= 0) {
                // DASH fills 2 of the 9 slots, so it comes up about twice as often as each other
                // attack.
                start(pick(DASH, METEORS, SWEEP, SKY, SLAM, BITE, ROAR,
                        NOVA, DASH), now);
            }
            return;
        }
        runAttack(level, now);
    }

    /**
     * Redraws while the draw equals the last attack, unless the pool has one entry. Any pool with
     * a second distinct value ends the loop.
     */
    private int pick(int... pool) {
        int next;
        do {
            next = pool[f_19796_.m_188503_(pool.length)];
        } while (next == lastAttack && pool.length > 1);
        return next;
    }

    /** Attacks that move the body themselves instead of following the orbit. */
    private boolean freeMove() {
        int atk = attack();
        // The dash moves itself only during its drive window, the slam for its whole run, and the
        // bite after its 14-tick aim.
        return (atk == DASH && dashTicks > 0) || atk == SLAM || (atk == BITE && attackTick > 14);
    }

    // -------------------------------------------------------------------
    // Attack launch
    // -------------------------------------------------------------------

    private void start(int atk, long now) {
        // Records the attack for pick's rule against repeats and resets per-attack state,
        // including beam hit times and the crystal-hit flag.
        lastAttack = atk;
        f_19804_.m_135381_(ATTACK, atk);
        attackTick = 0;
        laserHitCrystal = false;
        beamHit.clear();
        ServerLevel level = server();
        switch (atk) {
            case METEORS -> {
                // Meteors number 14 in phase two and 10 otherwise, begun 4 ticks apart with 40
                // ticks of warning each. With 10, indices 0, 3, 6 and 9 target fighters; the last
                // lands 76 ticks in, before the attack ends after tick 101.
                int n = phase() == PHASE_TWO ? 14 : 10;
                List<Player> f = fighters();
                for (int i = 0; i < n; i++) {
                    // every third lands on a player, the rest scatter
                    Vec3 at = (!f.isEmpty() && i % 3 == 0)
                            ? ground(f.get(f_19796_.m_188503_(f.size())).m_20182_())
                            : arenaPoint(ARENA_R - 2.0);
                    long warn = now + i * 4L;
                    strikes.add(new Strike(Strike.METEOR, at, at, warn, warn + 40L, 2.6f, 12f));
                }
                level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 4f, 0.8f);
            }
            case BLACK_HOLE -> {
                // The hole sits 5 above the center pointing up and is held for 150 ticks, matching
                // the attack's 150-tick run.
                Vec3 at = center.m_82520_(0, 5, 0);
                level.m_7967_(new VoidHoleEntity(level, this,
                        at, new Vec3(0, 1, 0)).noGrief().scaled(2f).hold(150));
                level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_215772_, SoundSource.HOSTILE, 4f, 0.5f);
            }
            case GUN -> {
                // a volley of shots at the nearest fighter
                int n = enraged() ? 16 : 12;
                for (int i = 0; i < n; i++) {
                    long warn = now + 10 + i * 5L;
                    strikes.add(new Strike(Strike.SHOT, null, Vec3.f_82478_, warn, warn + 12L, 1.1f, 8f));
                }
            }
            case LASER, SWEEP -> {
                Player t = target();
                // Captures the aim at launch; sweep keeps only its horizontal direction.
                aim = t != null ? t.m_20182_().m_82520_(0, 1, 0) : center;
            }
            case DASH, BITE -> {
                dashTicks = 0;
                dashHit.clear();
                Player t = target();
                Vec3 to = t != null ? t.m_20182_().m_82520_(0, 1, 0)
                        : arenaPoint(ARENA_R - 4).m_82520_(0, 1, 0);
                // The direction is fixed here for bite's aim stage and dash's lane; both refine it
                // while aiming.
                dashDir = to.m_82546_(m_20182_()).m_82541_();
            }
            case SLAM -> {
                Player t = target();
                // The slam point starts on the ground under the target, or at a random arena point
                // with no target.
                slamPos = t != null ? ground(t.m_20182_()) : arenaPoint(ARENA_R - 4);
                slammed = false;
                level.m_5594_(null, m_20183_(), SoundEvents.f_11893_, SoundSource.HOSTILE, 5f, 0.5f);
            }
            case ROAR -> level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 3f, 1.4f);
            default -> {
            }
        }
    }

    private void endAttack() {
        f_19804_.m_135381_(ATTACK, NONE);
        f_19804_.m_135381_(CHARGE, 0);
        attackTick = 0;
        // Phase one waits 70 ticks, or round(70 / 1.35) = 52 when enraged; phase two waits 55,
        // because enraged() is false there.
        int base = phase() == PHASE_TWO ? 55 : 70;
        cooldown = enraged() ? Math.round(base / 1.35f) : base;
    }

    private void runAttack(ServerLevel level, long now) {
        int t = ++attackTick;
        float rage = enraged() ? 1.35f : 1f;
        switch (attack()) {
            case METEORS -> {
                if (t > 101) endAttack();
            }
            case BLACK_HOLE -> {
                // rocks flung in from past the arena edge toward the center
                int every = Math.round(12 / rage);
                if (t >= 15 && t <= 125 && t % every == 0) {
                    for (int k = 0; k < 2; k++) {
                        double a = f_19796_.m_188500_() * Math.PI * 2;
                        // Rocks start 28 blocks out at 1 to 3.5 above the center and aim at the
                        // center at that same height, so they fly level.
                        Vec3 from = center.m_82520_(Math.cos(a) * (ARENA_R + 2), 1 + f_19796_.m_188500_() * 2.5,
                                Math.sin(a) * (ARENA_R + 2));
                        strikes.add(new Strike(Strike.ROCK, center.m_82520_(0, from.f_82480_ - center.f_82480_, 0),
                                from, now, now + 18L, 1.6f, 9f));
                    }
                }
                // The ring of radius 18 is redrawn every tick for the attack's 150-tick life.
                ring(center, ARENA_R - 8f, PURPLE, false);
                if (t >= 150) endAttack();
            }
            case GUN -> {
                Player tg = target();
                if (tg != null) lookAt(tg.m_20182_(), 8);
                if (t > 110) endAttack();
            }
            case LASER -> laser(level, t, rage);
            case SWEEP -> sweep(level, t);
            case DASH -> dash(level, t);
            case SLAM -> slam(level, t);
            case BITE -> bite(level, t);
            case ROAR -> roar(level, t);
            case NOVA -> nova(level, t);
            case SKY -> sky(level, now, t);
            // Any attack id not listed ends on its first tick.
            default -> endAttack();
        }
    }

    private void laser(ServerLevel level, int t, float rage) {
        // The laser charges for 100 ticks and fires on ticks 101 to 116. Aim tracking stops at
        // tick 80, leaving the last 20 charge ticks locked.
        int chargeTicks = 100;
        Player tg = target();
        if (t <= chargeTicks) {
            f_19804_.m_135381_(CHARGE, t);
            if (tg != null && t < chargeTicks - 20) {
                // Each tick the aim moves 8% of the way to the target's chest height.
                aim = aim.m_165921_(tg.m_20182_().m_82520_(0, 1, 0), 0.08);
            }
            lookAt(aim, 6);
            Vec3 m = mouth();
            Vec3 dir = aim.m_82546_(m).m_82541_();
            // the line it is about to draw
            if (t % 3 == 0) {
                Vec3 end = trace(m, dir, 90);
                // The preview beam is redrawn every 3 ticks and turns thicker and red once the aim
                // locks.
                beam(m, end, t >= chargeTicks - 20 ? 0.2f : 0.1f,
                        t >= chargeTicks - 20 ? RED : PINK, 4);
            }
            if (t % 20 == 0) {
                // Sound pitch rises 0.01 per tick: 0.7 at tick 20 and 1.5 at tick 100.
                level.m_5594_(null, m_20183_(), SoundEvents.f_11737_, SoundSource.HOSTILE, 4f,
                        0.5f + t * 0.01f);
            }
            if (t == chargeTicks) {
                level.m_5594_(null, m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 6f, 0.6f);
            }
            return;
        }
        if (t <= chargeTicks + 16) {
            Vec3 m = mouth();
            Vec3 dir = aim.m_82546_(m).m_82541_();
            Vec3 end = trace(m, dir, 90);
            // the shot stops where it meets the crystal
            VoidCrystalEntity c = crystalEntity();
            if (c != null) {
                // Tests the segment against the crystal's box grown by 0.6. The end is cut at the
                // hit point, so beam damage past the crystal is also cut off.
                Optional<Vec3> hit = c.m_20191_().m_82400_(0.6).m_82371_(m, end);
                if (hit.isPresent()) {
                    end = hit.get();
                    if (!laserHitCrystal) {
                        laserHitCrystal = true;
                        crystalWave(level, c);
                    }
                }
            }
            if (t % 2 == 0) beam(m, end, 1.0f, PURPLE, 3);
            // Damage is applied every fire tick, while beamHit limits how often each entity is
            // actually hurt.
            damageLine(m, end, 1.2, 18f);
            return;
        }
        sinceLaser = 0;
        endAttack();
    }

    /** The beam striking the crystal is thrown back into the leviathan and costs it a hit. */
    private void crystalWave(ServerLevel level, VoidCrystalEntity c) {
        Vec3 from = c.m_20182_().m_82520_(0, 1.5, 0);
        beam(from, m_20182_().m_82520_(0, 1, 0), 1.8f, 0xFFD0FF, 16);
        ModNetwork.fx(level, new ModNetwork.Fx(12, from.f_82479_, from.f_82480_ - 1.5, from.f_82481_,
                7, 3, 0, 0, 18, 0xFFC0FF));
        level.m_5594_(null, c.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 6f, 0.5f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11895_, SoundSource.HOSTILE, 6f, 0.6f);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 80, 1.5, 1, 1.5, 0.3);

        // Compares the unclamped count: reaching 3 (the second hit) sends the enraged message, and
        // reaching 0 starts the transition. For example 5 → 4 → 3 shows the message.
        int left = hits() - 1;
        f_19804_.m_135381_(HITS, Math.max(0, left));
        f_20916_ = 10;
        f_20917_ = 10;
        if (left == 3) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 8f, 0.4f);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.leviathan_enraged")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        if (left <= 0) startTransition();
    }

    /** Locks a line on the target and drives through it. */
    private void dash(ServerLevel level, int t) {
        // 30 ticks of warning, with tracking until tick 22. The drive then lasts 24 ticks at 1.6
        // blocks per tick, about 38 blocks, matching the drawn lane length.
        int warn = 30;
        if (t <= warn) {
            Player tg = target();
            if (tg != null && t < warn - 8) {
                dashDir = tg.m_20182_().m_82520_(0, 1, 0).m_82546_(m_20182_()).m_82541_();
            }
            Vec3 start = ground(m_20182_());
            lane(start, dashDir, 3f, 38, RED);
            lookAt(m_20182_().m_82549_(dashDir.m_82490_(10)), 15);
            // Speed is cut to 60% each warning tick so the boss nearly stops before the dash.
            m_20256_(m_20184_().m_82490_(0.6));
            if (t == 1) {
                level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 5f, 0.9f);
            }
            return;
        }
        if (t <= warn + 24) {
            dashTicks = 1;
            Vec3 flat = dashDir;
            // Near the floor height, a downward dash is flattened to horizontal.
            if (m_20186_() < center.f_82480_ + 1.5 && flat.f_82480_ < 0) {
                // does not drive through the floor
                flat = new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_();
            }
            m_20256_(flat.m_82490_(1.6));
            VoidFlight.face(this, flat, 40);
            // Pitch matches the dash's vertical slope, clamped so asin stays defined.
            m_146926_((float) -Math.toDegrees(Math.asin(Mth.m_14008_(flat.f_82480_, -1, 1))));
            // Hits entities around the boss's box, excluding its own body segments; dashHit allows
            // one hit per entity.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(2.5, 2, 2.5),
                    e -> e != this && e.m_6084_() && !(e instanceof LeviathanBodyPart))) {
                if (dashHit.add(e.m_20148_())) {
                    e.m_6469_(m_269291_().m_269333_(this), 16f);
                    e.m_5997_(flat.f_82479_ * 2.0, 0.8, flat.f_82481_ * 2.0);
                    e.f_19864_ = true;
                }
            }
            return;
        }
        dashTicks = 0;
        endAttack();
    }

    /** The beam sweeps up from the floor along the target's line. */
    private void sweep(ServerLevel level, int t) {
        int chargeTicks = 40;
        // Only the horizontal bearing to the aim is used; an aim straight overhead falls back to
        // +x.
        Vec3 flat = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        flat = flat.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : flat.m_82541_();
        if (t <= chargeTicks) {
            // The charge display reaches 100 at tick 40: 40 × 5 / 2 = 100.
            f_19804_.m_135381_(CHARGE, Math.min(100, t * 5 / 2));
            lane(ground(m_20182_()), flat, 2.6f, 30, RED);
            lookAt(m_20182_().m_82549_(flat.m_82490_(8)).m_82520_(0, -6, 0), 10);
            return;
        }
        if (t <= chargeTicks + SWEEP_TICKS) {
            float f = (t - chargeTicks) / (float) SWEEP_TICKS;
            // The beam elevation runs from -55 degrees, down at the floor, to +20 degrees over the
            // 80 ticks; at the midpoint, f = 0.5, it is -17.5 degrees.
            double pitch = Math.toRadians(-55 + f * 75);
            Vec3 dir = new Vec3(flat.f_82479_ * Math.cos(pitch), Math.sin(pitch), flat.f_82481_ * Math.cos(pitch));
            Vec3 m = mouth();
            Vec3 end = trace(m, dir, 60);
            lookAt(m.m_82549_(dir.m_82490_(5)), 30);
            if (t % 2 == 0) beam(m, end, 1.0f, PURPLE, 3);
            damageLine(m, end, 1.2, 16f);
            if (t == chargeTicks + 1) {
                level.m_5594_(null, m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 6f, 0.7f);
            }
            return;
        }
        endAttack();
    }

    /** Rises over its target and comes down on it. */
    private void slam(ServerLevel level, int t) {
        // The rise lasts 28 ticks toward 14 above slamPos, which eases 15% toward the target until
        // tick 20. The dive lands when within 2 blocks or after tick 50, and the attack ends after
        // tick 73.
        int rise = 28;
        if (t <= rise) {
            Player tg = target();
            if (tg != null && t < rise - 8) {
                slamPos = slamPos.m_165921_(ground(tg.m_20182_()), 0.15);
            }
            VoidFlight.steer(this, slamPos.m_82520_(0, 14, 0), 1.1, 0.3);
            m_146926_(Mth.m_14148_(m_146909_(), 60, 6));
            if (t % 3 == 0) ring(slamPos, 6f, RED, true);
            return;
        }
        if (!slammed) {
            Vec3 to = slamPos.m_82520_(0, 1.5, 0).m_82546_(m_20182_());
            // Landing stops all motion and damages a 6.5-block disc for 18; the return leaves the
            // dive for that tick.
            if (to.m_82553_() < 2 || t > rise + 22) {
                slammed = true;
                m_20256_(Vec3.f_82478_);
                ModNetwork.fx(level, new ModNetwork.Fx(12,
                        slamPos.f_82479_, slamPos.f_82480_ + 0.1, slamPos.f_82481_, 9f, 3f, 0, 0, 20, RED));
                level.m_8767_(ParticleTypes.f_123812_, slamPos.f_82479_, slamPos.f_82480_ + 0.5, slamPos.f_82481_, 1, 0, 0, 0, 0);
                level.m_8767_(ParticleTypes.f_123789_, slamPos.f_82479_, slamPos.f_82480_ + 0.5, slamPos.f_82481_, 120, 3, 0.4, 3, 0.4);
                level.m_5594_(null, BlockPos.m_274446_(slamPos), SoundEvents.f_11913_, SoundSource.HOSTILE, 5f, 0.6f);
                level.m_5594_(null, BlockPos.m_274446_(slamPos), SoundEvents.f_215778_, SoundSource.HOSTILE, 5f, 0.5f);
                ModNetwork.shake(level, slamPos, 40, 2.5f, 14);
                damageArea(slamPos, 6.5, 18f);
                return;
            }
            m_20256_(to.m_82541_().m_82490_(1.9));
            VoidFlight.face(this, to, 30);
            m_146926_(70);
            return;
        }
        // drifts back up, then settles
        m_20256_(new Vec3(0, 0.25, 0));
        if (t > rise + 45) endAttack();
    }

    /** A short snap ahead. */
    private void bite(ServerLevel level, int t) {
        // The aim stage lasts 14 ticks and tracks the whole time. The snap then lasts 16 ticks at
        // 1.9 blocks per tick, hitting a 2.6-block box centred 3 blocks ahead.
        int warn = 14;
        if (t <= warn) {
            Player tg = target();
            if (tg != null) {
                dashDir = tg.m_20182_().m_82520_(0, 1, 0).m_82546_(m_20182_()).m_82541_();
                lookAt(tg.m_20182_().m_82520_(0, 1, 0), 20);
            }
            if (t % 3 == 0) lane(ground(m_20182_()), dashDir, 2.2f, 26, PINK);
            if (t == 1) level.m_5594_(null, m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 4f, 0.6f);
            m_20256_(m_20184_().m_82490_(0.5));
            return;
        }
        if (t <= warn + 16) {
            m_20256_(dashDir.m_82490_(1.9));
            VoidFlight.face(this, dashDir, 40);
            Vec3 snout = m_20182_().m_82549_(dashDir.m_82490_(3));
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(snout, snout).m_82400_(2.6),
                    e -> e != this && e.m_6084_() && !(e instanceof LeviathanBodyPart))) {
                if (dashHit.add(e.m_20148_())) {
                    e.m_6469_(m_269291_().m_269333_(this), 15f);
                    e.m_5997_(dashDir.f_82479_ * 1.2, 0.5, dashDir.f_82481_ * 1.2);
                    e.f_19864_ = true;
                    level.m_5594_(null, e.m_20183_(), SoundEvents.f_11865_, SoundSource.HOSTILE, 3f, 0.5f);
                }
            }
            return;
        }
        endAttack();
    }

    /** A roar that hurts, slows and throws back nearby fighters. */
    private void roar(ServerLevel level, int t) {
        // The roar slows the body to 70% each tick and raises the head toward -35 degrees.
        m_20256_(m_20184_().m_82490_(0.7));
        m_146926_(Mth.m_14148_(m_146909_(), -35, 5));
        // At tick 20, fighters within 26 blocks of the boss take 6 damage, a push of 2 away and an
        // 80-tick effect at amplifier 1. The attack ends at tick 45.
        if (t == 20) {
            Vec3 at = ground(m_20182_());
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 24, 4, 0, 0, 26, PURPLE));
            level.m_5594_(null, m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 8f, 0.35f);
            level.m_5594_(null, m_20183_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 6f, 0.6f);
            ModNetwork.shake(level, m_20182_(), 50, 3f, 20);
            for (Player p : fighters()) {
                if (p.m_20270_(this) > ARENA_R) continue;
                Vec3 away = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                away = away.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : away.m_82541_();
                p.m_6469_(m_269291_().m_269104_(this, this), 6f);
                p.m_20334_(away.f_82479_ * 2.0, 0.6, away.f_82481_ * 2.0);
                p.f_19864_ = true;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
            }
        }
        if (t >= 45) endAttack();
    }

    /** A ring of void shots, the ring turning each time. */
    private void nova(ServerLevel level, int t) {
        f_19804_.m_135381_(CHARGE, Math.min(100, t * 6));
        // Warning rings every 3 ticks before tick 15 grow as 4 + 0.8t: 6.4 at tick 3 and 13.6 at
        // tick 12.
        if (t % 3 == 0 && t < 15) ring(ground(m_20182_()), 4f + t * 0.8f, PINK, false);
        if (t == 15 || t == 32 || t == 49) {
            int n = 18;
            // Each of the three bursts (ticks 15, 32, 49) fires 18 shots 20 degrees apart, offset
            // by t × 0.7 radians so each ring turns.
            double off = t * 0.7;
            Vec3 from = m_20182_().m_82520_(0, 1, 0);
            // Vertical slope per horizontal block, chosen so a straight path reaches one above the
            // center height after 16 blocks; starting 12 above gives -0.75.
            double dy = ((center.f_82480_ + 1) - from.f_82480_) / 16.0;
            for (int i = 0; i < n; i++) {
                double a = off + i * Math.PI * 2 / n;
                var shot = VoidProjectile.mobShot(level, this, 9f);
                shot.m_146884_(from);
                shot.m_6686_(Math.cos(a), dy, Math.sin(a), 1.1f, 0);
                level.m_7967_(shot);
            }
            level.m_5594_(null, m_20183_(), SoundEvents.f_12417_, SoundSource.HOSTILE, 4f, 0.4f);
        }
        if (t > 60) endAttack();
    }

    /** Calls beams down from the sky across the arena and onto fighters. */
    private void sky(ServerLevel level, long now, int t) {
        // The charge display reaches 100 at tick 25; upward beams show from tick 10 to 30.
        f_19804_.m_135381_(CHARGE, Math.min(100, t * 4));
        Vec3 m = mouth();
        lookAt(m.m_82520_(0, 10, 0), 12);
        if (t >= 10 && t <= 30 && t % 3 == 0) {
            beam(m, m.m_82520_(0, 60, 0), 1.1f, PURPLE, 4);
        }
        if (t == 10) level.m_5594_(null, m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 6f, 0.5f);
        if (t == 30) {
            List<Player> f = fighters();
            // 18 sky beams at tick 30, begun 3 ticks apart with 28 warning ticks each; indices
            // divisible by 3 land on random fighters. They outlive the attack, which ends next
            // tick, because processStrikes handles them.
            for (int i = 0; i < 18; i++) {
                Vec3 at = (!f.isEmpty() && i % 3 == 0)
                        ? ground(f.get(f_19796_.m_188503_(f.size())).m_20182_())
                        : arenaPoint(ARENA_R - 1.0);
                long warn = now + i * 3L;
                strikes.add(new Strike(Strike.SKY_BEAM, at, at, warn, warn + 28L, 2.2f, 14f));
            }
        }
        if (t > 30) endAttack();
    }

    // -------------------------------------------------------------------
    // Telegraphed strikes
    // -------------------------------------------------------------------

    /**
     * One telegraphed hazard. Falling ones mark the ground and come down onto
     * it; shots and rocks fly out after their warning.
     */
    private static final class Strike {
        /**
         * Kind ids. Anything not METEOR, SKY_BEAM or SHOT resolves as ROCK in processStrikes'
         * default branches.
         */
        static final int METEOR = 0;
        static final int SKY_BEAM = 1;
        static final int SHOT = 2;
        static final int ROCK = 3;

        final int kind;
        /**
         * Target point. A null value is chosen at warning time (shots); meteors and sky beams set
         * pos and from to the same point.
         */
        @Nullable Vec3 pos;
        /**
         * Launch point for shots and rocks; shots replace it with a point around the body once
         * their warning starts.
         */
        Vec3 from;
        final long warnAt;
        final long landAt;
        final float radius;
        final float damage;

        Strike(int kind, @Nullable Vec3 pos, Vec3 from, long warnAt, long landAt, float radius, float damage) {
            this.kind = kind;
            this.pos = pos;
            this.from = from;
            this.warnAt = warnAt;
            this.landAt = landAt;
            this.radius = radius;
            this.damage = damage;
        }
    }

    /**
     * Each strike waits until warnAt, telegraphs every 3 ticks until landAt, then acts once and is
     * removed. Timing uses world time, so strikes keep resolving after their attack ends.
     */
    private void processStrikes(long now) {
        ServerLevel level = server();
        Iterator<Strike> it = strikes.iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            // not due yet
            if (now < s.warnAt) continue;
            if (s.pos == null) {
                Player tg = target();
                Vec3 at = tg != null ? tg.m_20182_() : arenaPoint(ARENA_R - 4);
                // The target gets a Gaussian jitter of 0.8 on each horizontal axis.
                s.pos = at.m_82520_(f_19796_.m_188583_() * 0.8, 0, f_19796_.m_188583_() * 0.8);
                double a = f_19796_.m_188500_() * Math.PI * 2;
                // Shots leave from a point 2.6 blocks around the body at 1.2 ± 1.4 height, giving
                // each shot a different origin.
                s.from = m_20182_().m_82520_(Math.cos(a) * 2.6, 1.2 + Math.sin(a * 2) * 1.4, Math.sin(a) * 2.6);
                level.m_8767_(ParticleTypes.f_123789_, s.from.f_82479_, s.from.f_82480_, s.from.f_82481_, 20, 0.2, 0.2, 0.2, 0.3);
            }
            if (now < s.landAt) {
                // Because the difference starts at 0, the first telegraph shows on the warning
                // tick itself.
                if ((now - s.warnAt) % 3 == 0) {
                    switch (s.kind) {
                        case Strike.SKY_BEAM -> ring(s.pos, s.radius, PURPLE, true);
                        case Strike.SHOT -> ring(s.pos, s.radius, PINK, false);
                        case Strike.ROCK -> lane(s.from, s.pos.m_82546_(s.from), s.radius, (float) s.from.m_82554_(s.pos), PURPLE);
                        default -> ring(s.pos, s.radius, RED, true);
                    }
                }
                // The meteor fall effect fires only on the exact tick 14 before landing.
                if (s.kind == Strike.METEOR && now == s.landAt - 14) {
                    ModNetwork.fx(level, new ModNetwork.Fx(11,
                            s.pos.f_82479_, s.pos.f_82480_, s.pos.f_82481_, 26, 1.6f, 0, 0, 14, 1));
                }
                continue;
            }
            switch (s.kind) {
                case Strike.METEOR -> {
                    level.m_8767_(ParticleTypes.f_123813_, s.pos.f_82479_, s.pos.f_82480_ + 0.5, s.pos.f_82481_,
                            3, 1.0, 0.3, 1.0, 0);
                    level.m_8767_(ParticleTypes.f_123744_, s.pos.f_82479_, s.pos.f_82480_ + 0.3, s.pos.f_82481_,
                            30, 1.2, 0.2, 1.2, 0.08);
                    level.m_5594_(null, BlockPos.m_274446_(s.pos), SoundEvents.f_11913_,
                            SoundSource.HOSTILE, 2f, 0.9f);
                    damageArea(s.pos, s.radius, s.damage);
                }
                case Strike.SKY_BEAM -> {
                    beam(s.pos.m_82520_(0, 40, 0), s.pos, 1.3f, PURPLE, 10);
                    level.m_8767_(ParticleTypes.f_123810_, s.pos.f_82479_, s.pos.f_82480_ + 0.3, s.pos.f_82481_,
                            25, 0.8, 0.2, 0.8, 0.15);
                    level.m_5594_(null, BlockPos.m_274446_(s.pos), SoundEvents.f_12089_,
                            SoundSource.HOSTILE, 1.5f, 1.4f);
                    damageArea(s.pos, s.radius, s.damage);
                }
                case Strike.SHOT -> {
                    Vec3 dir = s.pos.m_82520_(0, 0.6, 0).m_82546_(s.from).m_82541_();
                    var shot = VoidProjectile.mobShot(level, this, s.damage);
                    shot.m_146884_(s.from);
                    shot.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.6f, 0.0f);
                    level.m_7967_(shot);
                    level.m_5594_(null, BlockPos.m_274446_(s.from), SoundEvents.f_12417_,
                            SoundSource.HOSTILE, 1.5f, 0.6f);
                }
                default -> {
                    // Rocks travel 0.95 blocks per tick with a lifetime of ceil(distance / 0.95),
                    // so a 28-block flight lasts 30 ticks.
                    Vec3 v = s.pos.m_82546_(s.from);
                    double speed = 0.95;
                    AbyssRockShot rock = ModVoidMobs.ROCK_SHOT.get().m_20615_(level);
                    if (rock != null) {
                        level.m_7967_(rock.launch(s.from, v.m_82541_().m_82490_(speed),
                                (int) Math.ceil(v.m_82553_() / speed)));
                    }
                }
            }
            // The strike is removed after acting, even when the rock entity could not be created.
            it.remove();
        }
    }

    // -------------------------------------------------------------------
    // Body
    // -------------------------------------------------------------------

    private void updateParts() {
        // Keeps the head and PART_COUNT segments alive and positions them each server tick: the
        // head ahead of the boss, the segments spaced along the trail.
        ServerLevel level = server();
        // Drops dead segments so the refill loop below replaces them.
        parts.removeIf(p -> !p.m_6084_());

        if (headPart == null || !headPart.m_6084_()) {
            headPart = ModVoidMobs.BODY_PART.get().m_20615_(level);
            if (headPart != null) {
                headPart.parent(this).head();
                headPart.m_6027_(m_20185_(), m_20186_(), m_20189_());
                level.m_7967_(headPart);
            }
        }
        if (headPart != null) {
            Vec3 snout = m_20182_().m_82549_(Vec3.m_82498_(m_146909_(), m_146908_()).m_82490_(3.5));
            headPart.m_6034_(snout.f_82479_, snout.f_82480_, snout.f_82481_);
        }

        while (parts.size() < PART_COUNT) {
            LeviathanBodyPart p = ModVoidMobs.BODY_PART.get().m_20615_(level);
            // If creation fails, the method returns before placement, so segments keep last tick's
            // positions.
            if (p == null) return;
            p.parent(this);
            p.m_6027_(m_20185_(), m_20186_(), m_20189_());
            level.m_7967_(p);
            parts.add(p);
        }

        // space the parts evenly along the trail
        Vec3 prev = m_20182_();
        // Path distance still needed before the next segment is placed.
        double need = PART_SPACING;
        int i = 0;
        // Walks a copy of the trail from newest to oldest, placing a segment every 6 blocks of
        // path. With points 4 apart in a line, the first step leaves need at 2, and the next step
        // places a segment 2 into it, that is 6 from the boss.
        for (Vec3 q : List.copyOf(trail)) {
            double d = q.m_82554_(prev);
            while (d >= need && i < parts.size()) {
                Vec3 at = prev.m_82549_(q.m_82546_(prev).m_82490_(need / d));
                // Segments sit 0.3 below the trail line.
                parts.get(i++).m_6034_(at.f_82479_, at.f_82480_ - 0.3, at.f_82481_);
                d -= need;
                need = PART_SPACING;
                prev = at;
            }
            need -= d;
            prev = q;
            if (i >= parts.size()) break;
        }
        // When the trail is too short, leftover segments hang below the boss, 1.5 blocks apart.
        for (; i < parts.size(); i++) {
            parts.get(i).m_6034_(m_20185_(), m_20186_() - 1.5 - i * 1.5, m_20189_());
        }
    }

    /**
     * The head passes damage through in full and other segments pass half, so 20 becomes 10.
     */
    public boolean hurtFromBody(DamageSource source, float amount, boolean head) {
        return m_6469_(source, head ? amount : amount * 0.5f);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage the boss causes itself is ignored, including its own shots and beams.
        if (source.m_7639_() == this) return false;
        // only phase two can be damaged; before that the crystal shields it
        if (phase() != PHASE_TWO && !source.m_269533_(DamageTypeTags.f_268738_)) {
            if (source.m_7639_() instanceof Player p && (phase() == PHASE_ONE && f_19797_ % 10 == 0)) {
                p.m_5661_(Component.m_237115_("message.ralsania.leviathan_immune")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }
        // Reads as (first type and direct source equal to causing source) or the second type.
        // Damage that is not melee and has an attacker is raised by half, so 20 becomes 30, before
        // LimitBreakerItem.cap with 100.
        boolean melee = source.m_276093_(DamageTypes.f_268464_)
                && source.m_7640_() == source.m_7639_() || source.m_276093_(DamageTypes.f_268566_);
        if (!melee && source.m_7639_() != null) amount *= 1.5f;
        return super.m_6469_(source, LimitBreakerItem.cap(source, amount, 100.0f));
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Random counts: scales 12 to 28, claws 2 to 8, crystals 4 to 8, the vanilla item 2 to 4
        // and essence 3 to 5.
        drop(new ItemStack(ModLeviathan.LEVIATHAN_SCALE.get(), 12 + f_19796_.m_188503_(17)));
        drop(new ItemStack(ModLeviathan.LEVIATHAN_HEART_ITEM.get()));
        drop(new ItemStack(ModLeviathan.LEVIATHAN_CLAW.get(), 2 + f_19796_.m_188503_(7)));
        drop(new ItemStack(ModVoid.ABYSSAL_CRYSTAL.get(), 4 + f_19796_.m_188503_(5)));
        drop(new ItemStack(Items.f_42419_, 2 + f_19796_.m_188503_(3)));
        drop(new ItemStack(ModItems.MANA_ORB.get()));
        drop(new ItemStack(ModItems.VOID_ESSENCE.get(), 3 + f_19796_.m_188503_(3)));
        drop(new ItemStack(ModVoid.VOID_BAR.get(), 1));
    }

    /** Drops a stack tagged as a boss drop. */
    private void drop(ItemStack stack) {
        ItemEntity item = this.m_5552_(stack, 1.0f);
        if (item != null) {
            // Marks the dropped entity's persistent data with the MagicBossDrop flag.
            item.getPersistentData().m_128379_("MagicBossDrop", true);
            item.m_149678_();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Death cleanup runs only on the server: crystal, pillar and floor go, followed by a
        // screen shake.
        if (!m_9236_().f_46443_) {
            removeCrystal();
            removePillar();
            ModNetwork.shake(server(), m_20182_(), 90, 3f, 40);
        }
    }

    // -------------------------------------------------------------------
    // Boss bar and misc
    // -------------------------------------------------------------------

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Each tracking player sees the bar; the remove override below takes it away again.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() { }
    @Override public boolean m_6783_(double distance) {
        // 40000 is 200 squared.
        return distance < 40000.0;
    }
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11890_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11895_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11891_; }
    @Override public float m_6100_() { return 0.6f; }

    @Override
    protected float m_6121_() {
        return 4.0f;
    }

    // -------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the arena geometry, phase, hits, pillar progress and crystal id persist. Attack,
        // cooldown, orbit and queued strikes return to their defaults after loading.
        super.m_7380_(tag);
        tag.m_128347_("CX", center.f_82479_);
        tag.m_128347_("CY", center.f_82480_);
        tag.m_128347_("CZ", center.f_82481_);
        tag.m_128405_("CoreY", coreY);
        tag.m_128405_("Phase", phase());
        tag.m_128405_("Hits", hits());
        tag.m_128405_("Pillar", pillarLayers);
        if (crystal != null) tag.m_128362_("Crystal", crystal);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without a saved center the field keeps its marker value, and the next server tick sets
        // it to the current position.
        if (tag.m_128441_("CX")) center = new Vec3(tag.m_128459_("CX"), tag.m_128459_("CY"), tag.m_128459_("CZ"));
        coreY = tag.m_128451_("CoreY");
        f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
        // Hits default to MAX_HITS when the tag lacks them.
        f_19804_.m_135381_(HITS, tag.m_128441_("Hits") ? tag.m_128451_("Hits") : MAX_HITS);
        pillarLayers = tag.m_128451_("Pillar");
        crystal = tag.m_128403_("Crystal") ? tag.m_128342_("Crystal") : null;
        // Restores the red bar color; other phases keep the purple color set at construction.
        if (phase() == PHASE_TWO) bossBar.m_6451_(BossEvent.BossBarColor.RED);
    }

    /** Whether the jaw is open: during any attack but the slam, or while charging. */
    public boolean mouthOpen() {
        // Reads as (an attack runs and it is not SLAM) or charge above 0.
        return attack() != NONE && attack() != SLAM || charge() > 0;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_) {
            // Body segments are removed with the boss for any removal reason, on the server only.
            this.parts.forEach(Entity::m_146870_);
            this.parts.clear();
        }
        // The crystal goes only when the reason's m_146965_ is true.
        if (!m_9236_().f_46443_ && reason.m_146965_()) {
            removeCrystal();
        }
        super.m_142687_(reason);
    }
}
