/*
 * Drives a boss wyvern through a cycle of phases held in synced data. It sleeps until the Heart
 * item sits on its pedestal, then runs a scripted wake-up, an airborne first fight, a scripted
 * fall that wrecks the island and a larger second fight, ending either in a flight home that
 * rebuilds the lair or in a death sequence. The server tick m_8024_ first advances background work
 * (island and cave destruction, queued meteors and rings), then calls one method per phase. The
 * fight phases in turn call one method per attack, each a timeline keyed on atkTicks that attack()
 * starts and endAttack() closes by setting the idle pause before pickAttack draws again. The
 * damage override holds ordinary hits back at the last point of health, so reaching it starts the
 * fall or the death rather than killing, and a rider breathing into the breath or tracking beam
 * can freeze an attack in a meter contest advanced by clashClick.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.boss.ChargeInterruptible;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * <h2>THE WYVERN KING</h2>
 *
 * Sleeps on its island until the Heart is placed on its pedestal. Phase 1 fights in the air
 * over the arena, with each hit capped at {@link #P1_CAP}. Brought down to its last point, it
 * rises, falls onto the island and breaks it up, then fights phase 2 at {@link #P2_HP} health
 * and {@link #P2_GROW} times its size, where only wyvern hits land in full. A rider whose wyvern
 * breathes into its beam can lock it in a clash (see {@link #tickClash}).
 *
 * If everyone leaves the arena it flies home, rebuilds its lair and sleeps again. When it dies,
 * the lair is rebuilt under it.
 */
public class WyvernKingEntity extends EclipseWyrmEntity implements ChargeInterruptible {

    public static final float TAMED_DAMAGE = 0.2f;

    /** Max health in phase 1. */
    public static final float P1_HP = 1500f;

    /** Max health in phase 2. */
    public static final float P2_HP = 2000f;

    /** The most a single hit can take off it in phase 1. */
    public static final float P1_CAP = 50f;

    /** Horizontal radius of the arena. */
    public static final double ARENA = 50;

    public static final double ISLAND = 20;

    /** Ticks with nobody down in the arena before it stops fighting you and goes home. */
    public static final int AWAY_LIMIT = 200 * 2;

    /**
     * Length of the grounded stun after a missed head dive; tickStunned ends it once atkTicks
     * reaches this, so 160 ticks is 8 seconds at 20 ticks per second.
     */
    public static final int STUN_TICKS = 160;

    /** Heart Fall: rises, hangs, falls out of the sky. */
    public static final int FALL_RISE = 60;
    /**
     * FALL_WAIT is how long it hangs at the top with the landing ring shown, FALL_DIVE how long
     * the drop lasts; tickFall compares phaseTicks against their running sums.
     */
    public static final int FALL_WAIT = 200;
    public static final int FALL_DIVE = 30;
    /**
     * 290 ticks in all: it rises during ticks 1 to 59, hangs during 60 to 259, dives during 260 to
     * 289, and the impact runs on tick 290 exactly.
     */
    public static final int FALL_TICKS = FALL_RISE + FALL_WAIT + FALL_DIVE;

    /** Size multiplier in phase 2. */
    public static final float P2_GROW = 1.2f;
    /**
     * Base render scale; renderScale multiplies it by P2_GROW in phase 2, giving 2.4, and mouth(),
     * several hit radii and warning widths all scale with that value.
     */
    public static final float SCALE = 2f;

    /** Damage multiplier for hits from other wyverns. */
    public static final float WYVERN_DAMAGE_MULT = 6f;

    // --- Attack damage --------------------------------------------------------
    static final float DMG_BREATH = 5f;
    /**
     * Both charges record each victim in hitIds on first contact, so a victim takes at most one of
     * these hits per charge.
     */
    static final float DMG_CHARGE = 18f;
    static final float DMG_METEOR = 14f;
    static final float DMG_WAVE = 10f;
    static final float DMG_LASER_POINT = 8f;
    static final float DMG_LOW = 16f;
    /**
     * Dive impact damage for everything within 4.5 blocks of where the dive stops.
     */
    static final float DMG_DIVE = 24f;
    static final float DMG_SPIRAL = 20f;
    /**
     * Handed to WyvernSwarmEntity.shoot with each swarm shot.
     */
    static final float DMG_SWARM = 7f;
    /**
     * Tracking laser damage per pulse; pulses come every 5 ticks along the beam.
     */
    static final float DMG_TRACK = 5f;
    static final float DMG_TAIL = 20f;
    /**
     * Duration in ticks of the effect the phase 2 roar gives every player in the arena: 200 ticks
     * is 10 seconds.
     */
    static final int ROAR_POISON = 200;

    /**
     * Most distance the tracking laser's aim point moves per tick toward the target, so a target
     * moving faster than 0.22 blocks a tick pulls ahead of the beam.
     */
    static final double TRACK_SPEED = 0.22;
    /**
     * The same limit for the wave laser's ground spot; a target moving faster than 0.15 blocks a
     * tick leaves the marked disk behind.
     */
    static final double WAVE_TRACK_SPEED = 0.15;

    // --- Phase 1 idle range ---------------------------------------------------
    static final int P1_IDLE_MIN = 100, P1_IDLE_MAX = 140;

    // --- Phase 2 idle range ---------------------------------------------------
    static final int P2_IDLE_MIN = 80, P2_IDLE_MAX = 115;

    // --- State --------------------------------------------------------------
    public static final int SLEEP = 0, WAKE = 1, P1 = 2, FALL = 3, P2 = 4, HOME = 5, DYING = 6;

    /** Length of the death sequence. */
    public static final int DEATH_TICKS = 50 + 120 + 50;

    /** 0 none   1 breath   2 charge   3 meteors   4 laser wave   5 low charge
     *  6 head dive   7 stunned   8 claw   9 gust   11 spiral   12 swarm
     *  13 tracking laser   14 tail strike   15 roar   16 fire rain   17 lunge */
    public static final int A_NONE = 0, A_BREATH = 1, A_CHARGE = 2, A_METEORS = 3, A_WAVES = 4,
            A_LOW = 5, A_DIVE = 6, A_STUNNED = 7, A_SPIRAL = 11, A_SWARM = 12,
            A_TRACK = 13, A_TAIL = 14, A_ROAR = 15,
            A_CLAW = 8, A_GUST = 9, A_RAIN = 16, A_LUNGE = 17;

    /**
     * Damage for each of the claw's two swipes; the gust, rain and lunge values below apply per
     * gust pulse, per fireball and per lunge victim.
     */
    static final float DMG_CLAW = 14f;
    static final float DMG_GUST = 3f;
    static final float DMG_RAIN = 10f;
    static final float DMG_LUNGE = 16f;

    /**
     * Attacks pickAttack draws from in phase 1. A_STUNNED is in neither list; the fight enters it
     * only after a missed head dive.
     */
    private static final int[] P1_ATTACKS = {A_BREATH, A_CHARGE, A_METEORS, A_WAVES, A_LOW,
            A_DIVE, A_CLAW, A_GUST};
    /**
     * Phase 2 pool. It shares no id with the phase 1 pool, so a lastAttack left over from phase 1
     * never blocks a phase 2 draw.
     */
    private static final int[] P2_ATTACKS = {A_SPIRAL, A_SWARM, A_TRACK, A_TAIL, A_ROAR,
            A_RAIN, A_LUNGE};

    /**
     * Colour argument passed to every warning effect (lines, spheres, disks and ground fans), so
     * all tells share one colour.
     */
    static final int WARN_COLOR = 0xFFC040;

    /**
     * Phase and attack are synced so clients see them: renderScale and the hitbox read PHASE, and
     * resting() and weak() read both. The server fields below are not synced.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(WyvernKingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(WyvernKingEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Boss bar for players tracking this entity; m_8024_ refreshes its progress and colour every
     * server tick and hides it while asleep or flying home.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.ralsania.wyvern_king"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    // --- Server fields --------------------------------------------------------
    private BlockPos center = BlockPos.f_121853_;
    /**
     * Block where the Heart must be placed to wake it, and where a new Heart is dropped after it
     * goes home.
     */
    private BlockPos pedestal = BlockPos.f_121853_;
    /**
     * Spot it flies back to and sleeps at after leaving a fight.
     */
    private Vec3 home = Vec3.f_82478_;
    /**
     * Set by the phase 2 impact and cleared when tickHome rebuilds the island; saved to NBT so a
     * reload still knows the lair needs rebuilding.
     */
    private boolean islandGone;
    /**
     * Set when the wake's upward beam starts clearing the cave shell, cleared by the same rebuild
     * in tickHome.
     */
    private boolean caveGone;
    /**
     * Next slice of the cave shell to clear, or -1 when nothing is being cleared; tickWake sets it
     * to 0 and tickDestroyCave advances it once per tick through 8 slices.
     */
    private int caveStep = -1;
    /**
     * Ticks since the last phase() change; m_8024_ increments it before dispatching, so each phase
     * method first sees 1, not 0.
     */
    private int phaseTicks;
    /**
     * Ticks into the current attack; tickFight increments it before the attack method runs, so
     * every attack's first tick is 1. Clashes and the tail strike move it back to hold or restart
     * their timeline.
     */
    private int atkTicks;
    /**
     * Ticks left before pickAttack runs; counted down only while no attack is active and a target
     * exists.
     */
    private int idle = 60;
    /**
     * The attack that ended last, which pickAttack tries not to repeat.
     */
    private int lastAttack = A_NONE;
    /**
     * Consecutive fight ticks with no valid player in the arena; reaching AWAY_LIMIT sends it
     * home.
     */
    private int awayTicks;
    /**
     * Chosen in tickFight; attacks check it for null because it becomes null when tickFight finds
     * nobody to replace a lost target.
     */
    @Nullable private LivingEntity target;
    /**
     * Per-attack scratch vectors: depending on the attack, aimA is an aim point, a ground spot or
     * a flat direction, and aimB a staging point. pickAttack resets aimB to the zero-vector
     * instance, which tickTail tests by identity to tell it has not reached range yet.
     */
    private Vec3 aimA = Vec3.f_82478_, aimB = Vec3.f_82478_;
    /**
     * Entity ids already hit in the current attack; attack() clears it, so charges hit each victim
     * once and the claw once per swipe.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    /**
     * Entries outlive the attack that queued them: tickMeteors runs every tick whatever the phase,
     * and only goHome and startDying clear the list.
     */
    private final List<double[]> meteors = new ArrayList<>();   // pending impacts: x, y, z, tick
    /**
     * Each entry holds a centre and its spawn tick; tickRings derives the current radius from the
     * tick difference.
     */
    private final List<double[]> rings = new ArrayList<>();     // expanding wave rings on the ground
    /**
     * Set when the head dive's impact damages anyone; without a hit the dive ends in a stun.
     */
    private boolean diveHit;

    /** The rider locked in a beam clash, and where the clash stands: at 1 the rider wins,
     *  at 0 the king wins. Clicks from the rider push it up. */
    @Nullable private Player clashWith;
    /**
     * Clash meter: starts at 0.5, drifts down by 0.004 a tick and rises 0.035 per rider click;
     * reaching 1 ends with the rider winning, reaching 0 with the king winning.
     */
    private float clashProg;
    /**
     * Ticks the current clash has lasted; past 260 it ends with no damage to either side.
     */
    private int clashTicks;

    /**
     * CLASH_PUSH minus CLASH_BREATH is the net drift of 0.004 a tick toward the king, so an idle
     * rider loses from 0.5 in about 125 ticks, and one click offsets nearly 9 ticks of drift.
     */
    static final float CLASH_PUSH = 0.008f;
    static final float CLASH_BREATH = 0.004f;
    static final float CLASH_CLICK = 0.035f;
    /**
     * Damage to the king on a rider win. The source is the rider's wyvern, so m_6469_ multiplies
     * it by WYVERN_DAMAGE_MULT to 240, which phase 1 then caps at P1_CAP.
     */
    static final float CLASH_WIN_DAMAGE = 40f;
    /**
     * Damage to the rider's wyvern on a loss; the rider also takes a separate 10.
     */
    static final float CLASH_LOSE_DAMAGE = 40f;

    /** Ticks until the next phase 2 lightning strike. */
    private int thunderIn = 80;

    /**
     * Marks the mob persistent and sets its experience reward; the phase starts as SLEEP from the
     * synced default.
     */
    public WyvernKingEntity(EntityType<? extends WyvernKingEntity> type, Level level) {
        super(type, level);
        m_21530_();
        this.f_21364_ = 500;
    }

    /**
     * Builds on the shared wyvern attributes, overriding max health with P1_HP along with four
     * other values; phase changes later adjust max health through the attribute instance.
     */
    public static AttributeSupplier.Builder createKingAttributes() {
        return createAttributes()
                .m_22268_(Attributes.f_22276_, P1_HP)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 80.0);
    }

    /**
     * Registers the two synced values after the parent's own entries, with defaults that make a
     * fresh entity asleep and idle.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PHASE, SLEEP);
        f_19804_.m_135372_(ATTACK, A_NONE);
    }

    @Override
    protected void m_8099_() {} // phases own the AI

    public int phase() { return f_19804_.m_135370_(PHASE); }

    public int attack() { return f_19804_.m_135370_(ATTACK); }

    @Override
    public boolean isKing() { return true; }

    /**
     * Scale 2 in every phase except phase 2, where it is 2.4; during DYING it stays at 2 until the
     * final tick writes PHASE back to P2.
     */
    @Override
    public float renderScale() { return SCALE * (phase() == P2 ? P2_GROW : 1f); }

    /**
     * The hitbox grows by P2_GROW in phase 2 only.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(phase() == P2 ? P2_GROW : 1f);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Any PHASE change, made on the server or synced to a client, recomputes the hitbox from
        // m_6972_ so the phase 2 size takes effect.
        if (PHASE.equals(key)) this.m_6210_();
    }

    // --- Identity gates -------------------------------------------------------

    @Override
    public boolean tamed() { return false; } // never

    /**
     * Counts as resting while asleep, stunned, or lying on the ground during the death sequence;
     * flying is cleared when it lands at tick 120 of DYING.
     */
    @Override
    public boolean resting() { return phase() == SLEEP || attack() == A_STUNNED || (phase() == DYING && !flying()); }

    @Override
    public boolean weak() { return attack() == A_STUNNED || phase() == DYING; }

    /**
     * Players can never interact with it by hand.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Never despawns for being far from players.
     */
    @Override
    public boolean m_6785_(double dist) { return false; }

    /**
     * Other entities can't push it off its flight path.
     */
    @Override
    public boolean m_6094_() { return false; }

    // --- Arena ----------------------------------------------------------------

    public void setArena(BlockPos center, Vec3 home, BlockPos pedestal) {
        // Sets the three points every phase measures from. If this never runs, m_8024_ derives
        // them from the entity's own position on its first tick.
        this.center = center;
        this.home = home;
        this.pedestal = pedestal;
    }

    public BlockPos arenaCenter() { return center; }

    // --- Damage model ---------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage that bypasses invulnerability always lands.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }

        // ph is read once, so the rest of the method uses the phase as it stood when the hit
        // arrived, even after startFall or startDying change it.
        int ph = phase();
        // Immune while asleep, waking, falling or flying home, and to anything a king caused.
        // DYING passes this check and is rejected further down, after the phase 2 branch.
        if (ph == SLEEP || ph == WAKE || ph == FALL || ph == HOME
                || source.m_7639_() instanceof WyvernKingEntity) return false;

        // Hits from other wyverns count extra.
        if (fromWyvern(source)) amount *= WYVERN_DAMAGE_MULT;

        // Phase 1: each hit is capped, and the last point starts the fall instead of killing it.
        if (ph == P1) {
            // Example: at 30 health a wyvern hit of 10 becomes 60 and is capped to 50; 30 − 50 ≤
            // 1, so the fall branch runs.
            amount = Math.min(amount, P1_CAP);
            // Clients skip this branch, so the fall only starts on the server.
            if (m_21223_() - amount <= 1f && !m_9236_().f_46443_) {
                // Deals all but the last point through the parent so the usual hurt handling runs,
                // then pins health at exactly 1, since armour or effects may have left it higher.
                super.m_6469_(source, Math.max(0f, m_21223_() - 1f));
                m_21153_(1f);
                startFall();
                return true;
            }
        } else if (ph == P2) {
            // Phase 2: only wyvern hits land in full.
            if (!fromWyvern(source)) amount = Math.min(amount, 1f);
            // The last point starts the death sequence.
            if (m_21223_() - amount <= 1f && !m_9236_().f_46443_) {
                // Example: at 5 health a player hit of 30 becomes 1 and lands, leaving 4; a wyvern
                // hit of 10 becomes 60, 5 − 60 ≤ 1, so the death sequence starts instead.
                super.m_6469_(source, Math.max(0f, m_21223_() - 1f));
                m_21153_(1f);
                startDying();
                return true;
            }
        }

        // No damage while dying.
        if (ph == DYING) return false;

        // Reached in P1 or P2 only when the hit leaves more than 1 health, with the cap and the
        // wyvern multiplier already applied.
        return super.m_6469_(source, amount);
    }

    /**
     * A hit counts as from a wyvern when either its causing entity or its direct entity is a
     * wyvern that is not a king, or when the direct entity is a wyvern fireball.
     */
    private static boolean fromWyvern(DamageSource s) {
        return (s.m_7639_() instanceof EclipseWyrmEntity && !(s.m_7639_() instanceof WyvernKingEntity))
                || (s.m_7640_() instanceof EclipseWyrmEntity && !(s.m_7640_() instanceof WyvernKingEntity))
                || s.m_7640_() instanceof WyvernFireballEntity;
    }

    /**
     * Deals the damage as this mob's attack after zeroing the target's invulnerability timer, so
     * hits on nearby ticks are not swallowed. The king itself, other kings and dead entities are
     * skipped and return false.
     */
    private boolean strike(LivingEntity e, float dmg) {
        if (e == this || !e.m_6084_() || e instanceof WyvernKingEntity) return false;
        e.f_19802_ = 0;
        return e.m_6469_(m_269291_().m_269333_(this), dmg);
    }

    /**
     * Living entities whose box centre lies within r of c, widened by their width: the test is
     * distance² ≤ r² + width². Example: r = 3 and a 0.6-wide entity allow 9.36, about 3.06 blocks.
     * Creative and spectator players, dead entities and kings are left out.
     */
    private List<LivingEntity> victims(Vec3 c, double r) {
        return m_9236_().m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(r),
                e -> e != this && e.m_6084_() && !(e instanceof WyvernKingEntity)
                        && (!(e instanceof Player p) || (!p.m_7500_() && !p.m_5833_()))
                        && e.m_20191_().m_82399_().m_82557_(c) <= r * r + e.m_20205_() * e.m_20205_());
    }

    // --- Main tick ------------------------------------------------------------

    @Override
    protected void m_8024_() {
        // Runs as the server-side AI step, which is why the level can be cast to ServerLevel.
        ServerLevel level = (ServerLevel) m_9236_();
        phaseTicks++;
        // Progress is health over max health, so the jump of max health from P1_HP to P2_HP at the
        // fall keeps the bar between 0 and 1.
        bossBar.m_142711_(m_21223_() / m_21233_());
        // The bar colour shows which part of the fight this is.
        BossEvent.BossBarColor bar = switch (phase()) {
            case FALL -> BossEvent.BossBarColor.WHITE;
            // Yellow marks the furious stretch below a quarter of health, under 500 of 2000 at
            // full phase 2 health.
            case P2 -> m_21223_() < m_21233_() * 0.25f ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED;
            default -> BossEvent.BossBarColor.PURPLE;
        };
        // Only sends a colour change when the colour differs, since this runs every tick.
        if (bossBar.m_18862_() != bar) bossBar.m_6451_(bar);
        // Hidden while asleep and while flying home.
        bossBar.m_8321_(phase() != SLEEP && phase() != HOME);
        // A centre still at the origin means setArena never ran; the current position then becomes
        // centre and home, and the pedestal is placed 4 blocks ahead in its facing direction.
        if (center.equals(BlockPos.f_121853_)) {
            center = m_20183_();
            home = m_20182_();
            pedestal = m_20183_().m_5484_(m_6350_(), 4);
        }
        // Destruction runs before the phase logic and whatever the phase, so the island keeps
        // breaking apart for 8 ticks after the fall ends and the cave for 8 ticks during the wake.
        if (destroyStep >= 0) tickDestroyIsland(level);
        if (caveStep >= 0) tickDestroyCave(level);
        // Queued meteors and rings tick whatever the attack, so impacts queued near an attack's
        // end still land after it.
        tickMeteors(level);
        tickRings(level);
        int ph = phase();
        // Sky effect over the arena while it is awake, stronger in phase 2.
        if (ph != SLEEP && ph != HOME && f_19797_ % 40 == 0) {
            // Every 40 ticks while awake, sent to players within 110 of the centre; its strength
            // argument is 2 in phase 2 and 1 otherwise.
            Vec3 c = Vec3.m_82512_(center);
            ModNetwork.fxNear(level, new ModNetwork.Fx(21, c.f_82479_, c.f_82480_, c.f_82481_,
                    ph == P2 ? 2f : 1f, 0, 0, 0, 70, -1), c, 110);
        }
        // Phase 2: visual-only lightning around the arena.
        if (ph == P2 && --thunderIn <= 0) {
            // Next strike in 50 to 139 ticks; the bolt lands 15 to 50 blocks from the centre
            // horizontally and between 10 below and 20 above it.
            thunderIn = 50 + f_19796_.m_188503_(90);
            Vec3 c = Vec3.m_82539_(center);
            double a = f_19796_.m_188500_() * Math.PI * 2, r = 15 + f_19796_.m_188500_() * 35;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(c.f_82479_ + Math.cos(a) * r, c.f_82480_ - 10 + f_19796_.m_188500_() * 30,
                        c.f_82481_ + Math.sin(a) * r);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }

        // The phase methods may change the phase, and keepInArena below re-reads it, so switching
        // into SLEEP or DYING this tick skips the clamp.
        switch (phase()) {
            case SLEEP -> tickSleep(level);
            case WAKE -> tickWake(level);
            case P1, P2 -> tickFight(level);
            case FALL -> tickFall(level);
            case HOME -> tickHome(level);
            case DYING -> tickDying(level);
        }
        if (phase() != SLEEP && phase() != DYING) keepInArena();
    }

    /**
     * Phase changes go through here so phaseTicks restarts; the places that write PHASE directly
     * (the last death tick, loading, the trophy pose and dev shortcuts) leave phaseTicks
     * unchanged.
     */
    private void phase(int p) { f_19804_.m_135381_(PHASE, p); phaseTicks = 0; }

    /**
     * Starting any attack, A_NONE included, resets its timer and its hit list; the synced value
     * lets clients see which attack runs.
     */
    private void attack(int a) {
        f_19804_.m_135381_(ATTACK, a);
        atkTicks = 0;
        hitIds.clear();
    }

    /**
     * Common exit for every attack: it remembers what ran, returns to hovering, drops any breath
     * state and skill, clears the noPhysics flag, levels the pitch and releases a clash.
     */
    private void endAttack() {
        lastAttack = attack();
        attack(A_NONE);
        if (state() != NONE) state(NONE);
        if (skillActive() != null) endSkill();
        f_19794_ = false;
        m_146926_(0f);
        clashWith = null;
        // The pause between attacks.
        boolean p2 = phase() == P2;
        // Example: phase 1 gives 100 plus 0 to 39 ticks, phase 2 gives 80 to 114. Furious integer
        // maths turns 85 into 85 × 6 / 10 = 51. interruptCharge and a clash win overwrite idle
        // after this.
        idle = p2 ? P2_IDLE_MIN + f_19796_.m_188503_(P2_IDLE_MAX - P2_IDLE_MIN)
                : P1_IDLE_MIN + f_19796_.m_188503_(P1_IDLE_MAX - P1_IDLE_MIN);
        // Furious: shorter pauses.
        if (furious()) idle = idle * 6 / 10;
    }

    /** Phase 2 below a quarter of its health. */
    public boolean furious() { return phase() == P2 && m_21223_() < m_21233_() * 0.25f; }

    /** Keeps it inside the arena radius and within its height band. */
    private void keepInArena() {
        // Limits are ARENA − 4 = 46 blocks horizontally from the centre, and 30 below to 50 above
        // it vertically.
        Vec3 c = Vec3.m_82539_(center);
        Vec3 d = m_20182_().m_82546_(c);
        double max = ARENA - 4;
        Vec3 h = new Vec3(d.f_82479_, 0, d.f_82481_);
        double x = m_20185_(), z = m_20189_();
        // Example: 50 blocks out along +x puts it back at 46 on the same line.
        if (h.m_82553_() > max) {
            Vec3 in = h.m_82541_().m_82490_(max);
            x = c.f_82479_ + in.f_82479_;
            z = c.f_82481_ + in.f_82481_;
            // Drop the outward part of its velocity.
            Vec3 v = m_20184_();
            Vec3 out = h.m_82541_();
            // Only a positive outward component is removed, so inward and sideways motion survive
            // the clamp.
            double o = v.m_82526_(out);
            if (o > 0) m_20256_(v.m_82546_(out.m_82490_(o)));
        }
        double y = Mth.m_14008_(m_20186_(), c.f_82480_ - 30, c.f_82480_ + 50);
        // Moves only when a clamp changed a coordinate.
        if (x != m_20185_() || z != m_20189_() || y != m_20186_()) m_6034_(x, y, z);
    }

    /**
     * Live players not in creative or spectator inside the arena cylinder: a box 50 out
     * horizontally and 64 up and down, then a true horizontal radius check that drops the box
     * corners.
     */
    private List<Player> arenaPlayers() {
        Vec3 c = Vec3.m_82539_(center);
        return m_9236_().m_6443_(Player.class, new AABB(c, c).m_82377_(ARENA, 64, ARENA),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                        && Math.hypot(p.m_20185_() - c.f_82479_, p.m_20189_() - c.f_82481_) <= ARENA);
    }

    // =======================================================================
    // SLEEP — until the Heart is back on the pedestal
    // =======================================================================

    private void tickSleep(ServerLevel level) {
        // Cancels horizontal motion but keeps vertical speed, and turns gravity and flight back on
        // and off so it settles on the ground.
        m_20334_(0, m_20184_().f_82480_, 0);
        m_20242_(false);
        if (flying()) flying(false);
        // The pedestal is checked every 10 ticks only; the sound every 60 ticks falls on those
        // same ticks.
        if (f_19797_ % 10 != 0) return;
        if (f_19797_ % 60 == 0) m_5496_(SoundEvents.f_11890_, 0.4f, 0.5f);
        // Consumes the Heart from the pedestal; tickHome later drops a fresh one there so the
        // fight can be started again.
        if (level.m_7702_(pedestal) instanceof PedestalBlockEntity pe && pe.getItem().m_150930_(ModEclipse.HEART.get())) {
            pe.setItem(ItemStack.f_41583_);
            level.m_8767_(ParticleTypes.f_123789_, pedestal.m_123341_() + 0.5,
                    pedestal.m_123342_() + 1.2, pedestal.m_123343_() + 0.5, 60, 0.3, 0.5, 0.3, 0.2);
            phase(WAKE);
            // Clears the away counter from any earlier fight so this one gets the full AWAY_LIMIT.
            awayTicks = 0;
        }
    }

    // =======================================================================
    // WAKE
    // =======================================================================

    private void tickWake(ServerLevel level) {
        // 230-tick script keyed on phaseTicks: a roar from 12 slows players and at 18 throws back
        // those within 18 blocks, a beam straight up from 36 starts breaking the cave at 52, beams
        // clear trees around the arena edge from 110 to 189, and it takes off from 190 until phase
        // 1 starts at 230.
        int t = phaseTicks;
        // Velocity is zeroed first each tick, so it stays put unless the takeoff steering below
        // sets a new one.
        m_20256_(Vec3.f_82478_);
        Vec3 c = Vec3.m_82539_(center);

        if (t == 1) {
            m_5496_(SoundEvents.f_11894_, 2.5f, 0.5f);
            ModNetwork.shake(level, m_20182_(), 40, 0.6f, 20);
        }
        // It stands and roars; players in the arena are held briefly.
        if (t == 12) setSkill(WyvernSkill.ANCESTRAL_ROAR, Vec3.f_82478_);
        if (t == 12) {
            Vec3 c0 = Vec3.m_82512_(center);
            ModNetwork.fxNear(level, new ModNetwork.Fx(20, c0.f_82479_, c0.f_82480_, c0.f_82481_,
                    0, 0, 0, 0, 110, m_19879_()), c0, 90);
            // Only players get the effect, 30 ticks at amplifier 4, from everything within ARENA
            // of the king.
            for (LivingEntity e : victims(m_20182_(), ARENA))
                if (e instanceof Player)
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false));
        }

        // --- ONE ROAR. Everything close is thrown back. -------------------------
        if (t == 18) {
            m_5496_(SoundEvents.f_11894_, 3f, 0.4f);
            m_5496_(SoundEvents.f_215769_, 2f, 0.7f);
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 16f, 3f, 0, 0, 20, 0xA050FF));
            ModNetwork.shake(level, m_20182_(), 40, 1.4f, 20);
            // Within 18 blocks: a horizontal push of 2.6 plus 0.7 upward, and f_19864_ is set so
            // the velocity change reaches the victim's client.
            for (LivingEntity e : victims(m_20182_(), 18)) {
                Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                // Someone standing exactly on the king has no horizontal direction, so they are
                // pushed toward −z.
                away = away.m_82556_() < 0.001 ? new Vec3(0, 0, -1) : away.m_82541_();
                e.m_5997_(away.f_82479_ * 2.6, 0.7, away.f_82481_ * 2.6);
                e.f_19864_ = true;
            }
        }

        // --- Then it breathes straight up. -------------------------------------
        if (t == 36) {
            endSkill();
            // Laser breath, aimed upward by the −75° pitch held from 36 to 109.
            breathKind(KIND_LASER);
            state(BREATH);
        }
        if (t >= 36 && t < 110) m_146926_(-75f);

        Vec3 m = mouth();
        // --- The beam goes up and the cave around it breaks apart. ---------------
        if (t >= 52 && t < 110) {
            m.m_82520_(0, 140, 0);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8,
                    m.f_82479_, m.f_82480_, m.f_82481_, 0, 140f, 0, 1.6f, 2, 0xB060FF), m, 200);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8,
                    m.f_82479_, m.f_82480_, m.f_82481_, 0, 140f, 0, 0.6f, 2, 0xFFFFFF), m, 200);
            if (t == 52) {
                m_5496_(SoundEvents.f_11736_, 3f, 0.5f);
                m_5496_(SoundEvents.f_215771_, 2f, 0.6f);
            }
            // Starts the 8-tick cave shell clearing and records it so going home rebuilds the
            // lair.
            if (t == 52) { caveStep = 0; caveGone = true; }
        }
        if (t >= 110 && t < 190) {
            // Beams come down in a circle around the arena and clear the trees there.
            double a = ((t - 110) / 80.0) * Math.PI * 2;
            // The angle sweeps one full turn over these 80 ticks at radius ARENA + 12 = 62, 20
            // below the centre; at t = 130 it is a quarter turn round.
            double r = ARENA + 12;
            Vec3 ground = new Vec3(c.f_82479_ + Math.cos(a) * r, c.f_82480_ - 20, c.f_82481_ + Math.sin(a) * r);
            Vec3 sky = ground.m_82520_(0, 160, 0);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8,
                    sky.f_82479_, sky.f_82480_, sky.f_82481_, 0, -160, 0, 2.2f, 3, 0xB060FF), sky, 260);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8,
                    sky.f_82479_, sky.f_82480_, sky.f_82481_, 0, -160, 0, 0.8f, 3, 0xFFFFFF), sky, 260);
            // Each tick clears logs and leaves in a 12-block radius column up to 70 blocks above
            // the beam's ground point.
            carveTrees(level, ground, 12);
            if (t % 10 == 0) ModNetwork.shake(level, ground, 60, 0.4f, 8);
        }
        // Ends the upward breath and levels the head before the ring of beams.
        if (t == 110) { state(NONE); m_146926_(0f); }

        // --- It takes off. -------------------------------------------------------
        if (t >= 190) {
            m_20242_(true);
            // Passes through blocks from tick 190 until 227, then collides again for its last
            // ticks of the wake.
            f_19794_ = t < 228;
            if (!flying()) flying(true);
            // Heads for a point above home, 18 over the centre's height.
            flyTo(new Vec3(home.f_82479_, c.f_82480_ + 18, home.f_82481_), 0.7);
            // startPhase1 also refills health to its maximum.
            if (t >= 230) startPhase1();
        }
    }

    // =======================================================================
    // Phase 1 — the sovereign over the arena
    // =======================================================================


    /** A screen-wide banner for everyone near the arena; kind picks which one. */
    private void banner(ServerLevel level, int kind) {
        // Sent to players within 110 of the centre; kind 0 is used when phase 1 starts and 1 when
        // phase 2 starts.
        Vec3 c0 = Vec3.m_82512_(center);
        ModNetwork.fxNear(level, new ModNetwork.Fx(23, c0.f_82479_, c0.f_82480_, c0.f_82481_,
                kind, 0, 0, 0, 90, -1), c0, 110);
    }

    private void startPhase1() {
        if (m_9236_() instanceof ServerLevel sl) banner(sl, 0);
        phase(P1);
        attack(A_NONE);
        // The first attack comes 30 ticks in instead of after a full idle pause.
        idle = 30;
        bossBar.m_6451_(BossEvent.BossBarColor.PURPLE);
        m_21153_(m_21233_());
    }

    /** Clears a flat disk of radius r at every step along the line from a to b. */
    private void carve(ServerLevel level, Vec3 a, Vec3 b, double r, boolean drop) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        Vec3 n = d.m_82541_();
        for (double s = 0; s <= len; s += 1.0) {
            Vec3 p = a.m_82549_(n.m_82490_(s));
            if (!level.m_46749_(BlockPos.m_274446_(p))) continue;
            int ir = (int) Math.ceil(r);
            for (int dx = -ir; dx <= ir; dx++) for (int dz = -ir; dz <= ir; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                BlockPos bp = BlockPos.m_274561_(p.f_82479_ + dx, p.f_82480_, p.f_82481_ + dz);
                BlockState st = level.m_8055_(bp);
                if (st.m_60795_() || st.m_60800_(level, bp) < 0) continue;
                level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /** Clears logs and leaves in a column of radius r reaching 70 blocks above ground. */
    private void carveTrees(ServerLevel level, Vec3 ground, double r) {
        // Reads about 450 columns of 71 heights for r = 12 on every call, skipping positions that
        // are not loaded.
        int ir = (int) r;
        for (int dx = -ir; dx <= ir; dx++) for (int dz = -ir; dz <= ir; dz++) {
            if (dx * dx + dz * dz > r * r) continue;
            for (int dy = 0; dy <= 70; dy++) {
                BlockPos bp = BlockPos.m_274561_(ground.f_82479_ + dx, ground.f_82480_ + dy, ground.f_82481_ + dz);
                if (!level.m_46749_(bp)) continue;
                BlockState st = level.m_8055_(bp);
                if (!st.m_204336_(BlockTags.f_13106_) && !st.m_204336_(BlockTags.f_13035_)) continue;
                level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
                // Only about one cleared block in 12 spawns a particle.
                if (f_19796_.m_188503_(12) == 0) level.m_8767_(ParticleTypes.f_123755_,
                        bp.m_123341_() + 0.5, bp.m_123342_() + 0.5, bp.m_123343_() + 0.5, 1, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    /**
     * Runs both fight phases: counts the away timer, keeps a valid target, sets gravity, then
     * either hovers toward the next attack or advances the current attack's timeline by one tick.
     */
    private void tickFight(ServerLevel level) {
        List<Player> around = arenaPlayers();
        if (around.isEmpty()) {
            // After 400 empty ticks it leaves the fight; until then the current attack keeps
            // running.
            if (++awayTicks >= AWAY_LIMIT) { goHome(); return; }
        } else awayTicks = 0;

        // A new target is taken when the old one is dead, more than 66 blocks (4356 = 66²) from
        // the centre, or in creative or spectator; nearestPlayer may return null, which stops new
        // attacks until someone returns.
        if (target == null || !target.m_6084_()
                || target.m_20238_(Vec3.m_82512_(center)) > 4356.0
                || (target instanceof Player pt && (pt.m_7500_() || pt.m_5833_())))
            target = nearestPlayer();

        // Gravity only while stunned or landed for a claw.
        m_20242_(attack() != A_STUNNED && !(attack() == A_CLAW && !flying()));
        // Gravity was just set from the attack, so a stunned or landed king falls and every other
        // attack flies.
        int a = attack();
        if (a == A_NONE) {
            hover();
            // idle counts down only while a target exists, so an empty arena freezes the pause.
            if (target != null && --idle <= 0) pickAttack();
            return;
        }
        // Incremented before dispatch, so every attack method sees t = 1 on its first tick.
        atkTicks++;
        switch (a) {
            case A_BREATH -> tickBreathAtk(level);
            case A_CHARGE -> tickCharge(level, false);
            case A_METEORS -> tickMeteorShower(level);
            case A_WAVES -> tickWaveLaser(level);
            case A_LOW -> tickCharge(level, true);
            case A_DIVE -> tickHeadDive(level);
            case A_STUNNED -> tickStunned(level);
            case A_CLAW -> tickClaw(level);
            case A_GUST -> tickGust(level);
            case A_SPIRAL -> tickSpiral(level);
            case A_SWARM -> tickSwarm(level);
            case A_TRACK -> tickTrackLaser(level);
            case A_TAIL -> tickTail(level);
            case A_ROAR -> tickRoar(level);
            case A_RAIN -> tickRain(level);
            case A_LUNGE -> tickLunge(level);
            // An id with no tick method, such as one forced through devForce, ends at once.
            default -> endAttack();
        }
    }

    @Nullable
    private Player nearestPlayer() {
        // Closest by squared distance among arenaPlayers; null when the arena is empty.
        Player best = null;
        double bd = Double.MAX_VALUE;
        for (Player p : arenaPlayers()) {
            double d = p.m_20280_(this);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /**
     * Idle movement between attacks, circling at 0.02 radians a tick (one lap in about 314 ticks):
     * 14 blocks round and 10 above the centre in phase 1, 16 round and 2 above the target in phase
     * 2.
     */
    private void hover() {
        if (!flying()) flying(true);
        Vec3 c = Vec3.m_82539_(center);
        float ang = f_19797_ * 0.02f;
        Vec3 goal;
        if (phase() == P2 && target != null) {
            Vec3 tp = target.m_20182_();
            goal = new Vec3(tp.f_82479_ + Math.cos(ang) * 16, tp.f_82480_ + 2, tp.f_82481_ + Math.sin(ang) * 16);
        } else {
            goal = new Vec3(c.f_82479_ + Math.cos(ang) * 14, c.f_82480_ + 10, c.f_82481_ + Math.sin(ang) * 14);
        }
        flyTo(goal, 0.5);
        if (target != null) face(target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1));
        if (f_19797_ % 14 == 0) m_5496_(SoundEvents.f_11893_, 1.6f, 0.8f);

        // Occasional roar while circling.
        if (skillActive() == null && f_19796_.m_188503_(260) == 0) {
            // Each tick without a skill has a 1 in 260 chance to start the roar skill; a running
            // roar is ended on a later tick divisible by 30.
            setSkill(WyvernSkill.ANCESTRAL_ROAR, Vec3.f_82478_);
            m_5496_(SoundEvents.f_11894_, 2f, 0.9f);
        } else if (skillActive() == WyvernSkill.ANCESTRAL_ROAR && f_19797_ % 30 == 0) endSkill();

        // Furious particles every third tick around its body, spread over 4 blocks of height.
        if (furious() && m_9236_() instanceof ServerLevel sl && f_19797_ % 3 == 0)
            sl.m_8767_(new DustParticleOptions(new Vector3f(1, 0.15f, 0.2f), 2f),
                    m_20208_(1.5), m_20186_() + f_19796_.m_188500_() * 4,
                    m_20262_(1.5), 2, 0.3, 0.3, 0.3, 0);
    }

    private void pickAttack() {
        int[] list = phase() == P2 ? P2_ATTACKS : P1_ATTACKS;
        int guard = 0, a;
        // Redraws while the draw matches lastAttack, up to 8 redraws, so a repeat stays possible
        // but rare: with 8 attacks each draw repeats with chance 1/8.
        do { a = list[f_19796_.m_188503_(list.length)]; } while (a == lastAttack && guard++ < 8);
        // The head dive needs ground under the target.
        if (a == A_DIVE && groundUnder(target.m_20182_()) == null) a = A_CHARGE;
        // target is non-null here because tickFight only calls with one; the dive check above and
        // aimA below rely on that, and a dive with no floor within 40 blocks of the target becomes
        // a charge.
        attack(a);
        announce(a);
        // aimA starts on the target and each attack reshapes it; aimB is reset to the zero-vector
        // instance that tickTail tests for.
        aimA = target.m_20182_();
        aimB = Vec3.f_82478_;
        diveHit = false;
    }

    /** The sound that gives each attack away. */
    private void announce(int a) {
        // pickAttack never draws A_STUNNED, so it has no sound here.
        switch (a) {
            case A_BREATH -> { m_5496_(SoundEvents.f_11894_, 3f, 1.25f); m_5496_(SoundEvents.f_11701_, 2.5f, 0.5f); }
            case A_CHARGE -> m_5496_(SoundEvents.f_12363_, 3f, 0.9f);
            case A_METEORS -> { m_5496_(SoundEvents.f_11894_, 3f, 0.55f); m_5496_(SoundEvents.f_11736_, 3f, 0.5f); }
            case A_WAVES -> m_5496_(SoundEvents.f_215772_, 3f, 0.7f);
            case A_LOW -> { m_5496_(SoundEvents.f_12232_, 3f, 0.5f); m_5496_(SoundEvents.f_11893_, 3f, 0.6f); }
            case A_DIVE -> m_5496_(SoundEvents.f_11894_, 3f, 1.8f);
            case A_CLAW -> { m_5496_(SoundEvents.f_12357_, 3f, 0.6f); m_5496_(SoundEvents.f_11894_, 2f, 1.5f); }
            case A_GUST -> m_5496_(SoundEvents.f_11893_, 4f, 0.4f);
            case A_SPIRAL -> { m_5496_(SoundEvents.f_12519_, 3f, 0.6f); m_5496_(SoundEvents.f_11894_, 2.5f, 1f); }
            case A_SWARM -> {
                m_5496_(SoundEvents.f_12227_, 3f, 0.6f);
                m_5496_(SoundEvents.f_11890_, 3f, 1.5f);
            }
            case A_TRACK -> { m_5496_(SoundEvents.f_11739_, 3f, 0.5f); m_5496_(SoundEvents.f_215776_, 2.5f, 0.6f); }
            case A_TAIL -> m_5496_(SoundEvents.f_12363_, 3f, 1.4f);
            case A_ROAR -> m_5496_(SoundEvents.f_215769_, 3f, 0.8f);
            case A_RAIN -> { m_5496_(SoundEvents.f_11894_, 3f, 0.75f); m_5496_(SoundEvents.f_11705_, 3f, 0.4f); }
            case A_LUNGE -> m_5496_(SoundEvents.f_11865_, 3f, 0.5f);
        }
    }

    /** The floor under a point, if there is one within 40 blocks. */
    @Nullable
    private Vec3 groundUnder(Vec3 p) {
        // Scans down from p's own block, 40 blocks at most, and returns the top face of the first
        // floor block it finds, keeping p's x and z. Example: p at y 70.3 over a floor block at y
        // 64 returns y 65.
        BlockPos.MutableBlockPos m = BlockPos.m_274446_(p).m_122032_();
        for (int i = 0; i < 40; i++) {
            if (m_9236_().m_8055_(m).m_280296_())
                return new Vec3(p.f_82479_, m.m_123342_() + 1, p.f_82481_);
            m.m_122184_(0, -1, 0);
        }
        return null;
    }

    // =======================================================================
    // BREATH — sustained jet, 50-tick warning
    // =======================================================================

    private Vec3 mouth() {
        // Places the mouth forward along the body yaw and up, both scaled by MODEL and
        // renderScale; flying puts it further forward and lower than standing.
        float k = renderScale();
        Vec3 f = Vec3.m_82498_(0, f_20883_);
        double fwd = flying() ? 1.55 : 1.10;
        double up = flying() ? 1.00 : 1.45;
        return m_20182_().m_82549_(f.m_82490_(fwd * MODEL * k)).m_82520_(0, up * MODEL * k, 0);
    }

    private void warnLine(ServerLevel level, Vec3 a, Vec3 b, float width, int life) {
        Vec3 d = b.m_82546_(a);
        // Width is clamped: 2.2 gives 0.176, capped to 0.07, while 0.3 gives 0.024. Sent only to
        // players within 160 of the start.
        float w = Math.min(0.07f, width * 0.08f);
        ModNetwork.fxNear(level, new ModNetwork.Fx(19,
                a.f_82479_, a.f_82480_, a.f_82481_, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                w, life, WARN_COLOR), a, 160);
    }

    private void warnSphere(ServerLevel level, Vec3 c, float r, int life) {
        ModNetwork.fxNear(level, new ModNetwork.Fx(18,
                c.f_82479_, c.f_82480_, c.f_82481_, r, 0, 0, 0, life, WARN_COLOR), c, 160);
    }

    /**
     * Unlike the line and sphere, the disk is sent with ModNetwork.fx rather than the ranged
     * fxNear.
     */
    private void warnDisk(ServerLevel level, Vec3 c, float r, int life) {
        ModNetwork.fx(level, new ModNetwork.Fx(5, c.f_82479_, c.f_82480_, c.f_82481_,
                r, WARN_COLOR, 1, 0, life, -1));
    }

    /** Tilts a flat direction 32 degrees downward. */
    private Vec3 jetDir(Vec3 flat) {
        // Keeps the flat heading and sets the vertical part to −sin 32°; the flat input (1, 0, 0)
        // gives about (0.848, −0.530, 0).
        double p = Math.toRadians(32);
        return new Vec3(flat.f_82479_ * Math.cos(p), -Math.sin(p), flat.f_82481_ * Math.cos(p)).m_82541_();
    }

    // Gets above and in front of the target, then breathes a downward jet along the marked line.
    private void tickBreathAtk(ServerLevel level) {
        // Timeline: it positions until 34, shows the warning until 49 with the breath state
        // switched on at 34, pulses damage from 50 to 94 and ends at 95; a clash can hold it
        // anywhere in 50 to 94.
        int t = atkTicks;
        int warn = 50;

        if (t < warn - 15 && target != null) {
            Vec3 tp = target.m_20182_();
            Vec3 from = tp.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            from = from.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : from.m_82541_();
            // Holds 9 blocks back from the target along the king-to-target direction and 7 up;
            // aimA keeps that flat direction and freezes once t reaches 35.
            flyTo(tp.m_82546_(from.m_82490_(9)).m_82520_(0, 7, 0), 0.6);
            aimA = from;
        } else m_20256_(m_20184_().m_82490_(0.5));
        face(aimA);

        Vec3 m = mouth();
        Vec3 dir = jetDir(aimA);
        // The jet reaches 24 blocks from the mouth.
        Vec3 end = m.m_82549_(dir.m_82490_(24));

        if (t < warn && t % 3 == 0) {
            warnLine(level, m, end, 2.2f, 6);
            Vec3 g = groundUnder(end);
            // A ground fan at the floor height below the jet's end, turned by atan2 of the
            // heading.
            if (g != null) ModNetwork.fx(level, new ModNetwork.Fx(6,
                    m.f_82479_, g.f_82480_, m.f_82481_, (float) Math.atan2(aimA.f_82481_, aimA.f_82479_),
                    4.5f, 24f, WARN_COLOR, 6, -1));
        }
        if (t == warn - 16) {
            breathKind(KIND_NORMAL);
            state(BREATH);
            m_5496_(SoundEvents.f_11894_, 1.6f, 1.2f);
        }
        // A clash replaces the jet for this tick; the decrement cancels tickFight's increment, so
        // the timeline stays frozen.
        if (t >= warn && t < warn + 45 && tickClash(level, m)) { atkTicks--; return; }
        if (t >= warn && t < warn + 45) {
            // Every 5th tick from 50 to 90, nine pulses of DMG_BREATH within 2.4 blocks of the
            // jet, each also setting the victim on fire for 3 seconds.
            if (t % 5 == 0) {
                m_5496_(SoundEvents.f_11705_, 1.4f, 0.5f);
                for (LivingEntity e : alongBeam(m, end, 2.4))
                    if (strike(e, DMG_BREATH)) e.m_20254_(3);
            }
            for (int i = 0; i < 3; i++) {
                Vec3 p = m.m_82549_(dir.m_82490_(2 + f_19796_.m_188500_() * 20));
                level.m_8767_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.8, 0.8, 0.8, 0.02);
            }
        }
        if (t >= warn + 45) endAttack();
    }

    /**
     * Like victims but along a segment: the query box is the segment's box grown by r + 2, and the
     * test is segDist ≤ r plus half the entity's width.
     */
    private List<LivingEntity> alongBeam(Vec3 a, Vec3 b, double r) {
        return m_9236_().m_6443_(LivingEntity.class, new AABB(a, b).m_82400_(r + 2),
                e -> e != this && e.m_6084_() && !(e instanceof WyvernKingEntity)
                        && (!(e instanceof Player p) || (!p.m_7500_() && !p.m_5833_()))
                        && segDist(e.m_20191_().m_82399_(), a, b) <= r + e.m_20205_() * 0.5);
    }

    /**
     * Projects p onto the segment, clamps to its ends and measures from there; a zero-length
     * segment measures to a. Example: a (0,0,0), b (10,0,0) and p (4,3,0) give t 0.4 and distance
     * 3.
     */
    private static double segDist(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 d = b.m_82546_(a);
        double l2 = d.m_82556_();
        double t = l2 < 1e-6 ? 0 : Mth.m_14008_(p.m_82546_(a).m_82526_(d) / l2, 0, 1);
        return p.m_82554_(a.m_82549_(d.m_82490_(t)));
    }

    // =======================================================================
    // CHARGE — warning line, then crash through
    // =======================================================================

    // The low charge first flies to the far side of the target, then charges along the ground.
    private void tickCharge(ServerLevel level, boolean low) {
        // Timeline for both charges: aiming until warn − 15 (30 or 40), holding until warn (45 or
        // 55), then charging at 1.6 or 1.3 a tick until within 1.5 of aimA or 40 ticks have
        // passed.
        int t = atkTicks;
        int warn = low ? 55 : 45;
        double speed = low ? 1.3 : 1.6;

        // For the low charge, aimB is 26 blocks from the target toward the arena centre and 1 up,
        // taken once at t = 1; a target on the centre gives −x.
        if (t == 1 && low && target != null) {
            Vec3 tp = target.m_20182_();
            Vec3 c = Vec3.m_82539_(center);
            Vec3 side = tp.m_82546_(c).m_82542_(1, 0, 1);
            side = side.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : side.m_82541_();
            aimB = tp.m_82549_(side.m_82490_(-26)).m_82520_(0, 1, 0);
        }

        if (t < warn - 15 && target != null) {
            if (low) flyTo(aimB, 1.0); else m_20256_(m_20184_().m_82490_(0.6));
            Vec3 tp = target.m_20191_().m_82399_();
            Vec3 d = tp.m_82546_(m_20182_());
            // aimA overshoots the target by 14 blocks on the line from the king, so the charge
            // carries on past it.
            aimA = m_20182_().m_82549_(d.m_82541_().m_82490_(d.m_82553_() + 14));
        } else if (t < warn) m_20256_(m_20184_().m_82490_(0.5));

        Vec3 path = aimA.m_82546_(m_20182_());
        if (path.m_82556_() > 0.001) face(path.m_82542_(1, 0, 1));

        if (t < warn && t % 3 == 0) {
            // Warning width follows size: 2.4 in phase 1 at scale 2.
            float w = (float) (1.2 * renderScale());
            warnLine(level, m_20182_().m_82520_(0, 1.5, 0), aimA.m_82520_(0, 1.5, 0), w, 6);
            Vec3 g = groundUnder(m_20182_());
            // Only the low charge draws the ground fan, 2 × scale + 1 wide and as long as the
            // remaining path.
            if (g != null && low) ModNetwork.fx(level, new ModNetwork.Fx(6,
                    m_20185_(), g.f_82480_, m_20189_(), (float) Math.atan2(path.f_82481_, path.f_82479_),
                    (float) (2.0 * renderScale() + 1), (float) path.m_82553_(), WARN_COLOR, 6, -1));
        }
        if (t == warn) {
            m_5496_(SoundEvents.f_12232_, 2f, 0.5f);
            m_5496_(SoundEvents.f_11894_, 1.4f, 1.3f);
        }

        if (t >= warn) {
            Vec3 d = aimA.m_82546_(m_20182_());
            // Ends on arrival or after 40 ticks of charging, whichever comes first.
            if (d.m_82553_() < 1.5 || t > warn + 40) { endAttack(); return; }
            m_20256_(d.m_82541_().m_82490_(speed));
            // Hit radius is 2.2 × scale around the box centre, 4.4 blocks in phase 1; hitIds
            // limits each victim to one hit per charge.
            for (LivingEntity e : victims(m_20191_().m_82399_(), 2.2 * renderScale()))
                if (hitIds.add(e.m_19879_()) && strike(e, low ? DMG_LOW : DMG_CHARGE)) {
                    Vec3 away = d.m_82541_();
                    e.m_5997_(away.f_82479_ * 1.4, 0.5, away.f_82481_ * 1.4);
                    e.f_19864_ = true;
                }
            if (t % 2 == 0) ModNetwork.fx(level, new ModNetwork.Fx(13,
                    m_20185_(), m_20186_() + 1, m_20189_(), 2f, 0.8f, 0, 0, 10, 0xA050FF));
        }
    }

    // =======================================================================
    // METEOR SHOWER — marked spots, impact 3 s later
    // =======================================================================

    private void tickMeteorShower(ServerLevel level) {
        // Hovers throughout; three waves queue impacts that tickMeteors resolves 60 ticks later,
        // and the attack ends at 160, after the last wave has landed at 150.
        int t = atkTicks;
        hover();
        if (t == 1) {
            setSkill(WyvernSkill.ANCESTRAL_ROAR, Vec3.f_82478_);
            m_5496_(SoundEvents.f_11894_, 2f, 0.7f);
        }
        if (t == 24) endSkill();

        // Five meteors per wave, three waves, the first of each right on the target.
        if ((t == 10 || t == 50 || t == 90) && target != null) {
            for (int i = 0; i < 5; i++) {
                Vec3 tp = target.m_20182_();
                // Scatters up to 7 blocks each way in x and z; the first meteor of each wave is
                // put back on the target.
                Vec3 p = tp.m_82520_((f_19796_.m_188500_() - 0.5) * 14, 0, (f_19796_.m_188500_() - 0.5) * 14);
                if (i == 0) p = tp;
                // Land on the ground below when it is close enough.
                Vec3 g = groundUnder(p.m_82520_(0, 2, 0));
                // Snaps to the floor only when it lies less than 12 blocks below, otherwise the
                // impact stays at the target's height.
                Vec3 at = g != null && p.f_82480_ - g.f_82480_ < 12 ? g : p;
                // Impact tick is now + 60, matching the 60-tick life of the ring and streak
                // warnings.
                meteors.add(new double[]{at.f_82479_, at.f_82480_, at.f_82481_, f_19797_ + 60});
                warnDisk(level, at, 3f, 60); // the impact ring
                warnLine(level, at.m_82520_(0, 30, 0), at, 0.25f, 60); // the streak through the sky
                ModNetwork.fx(level, new ModNetwork.Fx(11,
                        at.f_82479_, at.f_82480_, at.f_82481_, 30f, 2.2f, 0, 0, 60, 0));
            }
        }
        if (t >= 160) endAttack();
    }

    private void tickMeteors(ServerLevel level) {
        if (meteors.isEmpty()) return;
        Iterator<double[]> it = meteors.iterator();
        while (it.hasNext()) {
            double[] m = it.next();
            // Entries are removed through the iterator as they fire, so the list can shrink
            // mid-loop.
            if (f_19797_ < m[3]) continue;
            it.remove();
            Vec3 at = new Vec3(m[0], m[1], m[2]);
            level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 30, 1.5, 0.6, 1.5, 0.3);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                    m_5720_(), 1.6f, 0.7f);
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 4f, 1.6f, 0, 0, 12, 0xA050FF));
            // Each impact hits within 3 blocks for DMG_METEOR and sets 3 seconds of fire.
            for (LivingEntity e : victims(at, 3))
                if (strike(e, DMG_METEOR)) e.m_20254_(3);
        }
    }

    // =======================================================================
    // WAVE LASER — 2.5 s warning at your feet, sustained beam, expanding rings
    // =======================================================================

    private void tickWaveLaser(ServerLevel level) {
        // Timeline: the spot and laser state are set at 1, the warning disk runs until 49, the
        // beam from 50 to 119 with three rings at 50, 70 and 90, and the attack ends at 120.
        int t = atkTicks;
        int warn = 50;
        if (t == 1 && target != null) {
            Vec3 g = groundUnder(target.m_20182_().m_82520_(0, 1, 0));
            // Falls back to the arena centre when there is no floor under the target.
            aimA = g != null ? g : Vec3.m_82539_(center);
            breathKind(KIND_LASER);
            state(BREATH);
        }

        // The spot follows the target slowly.
        if (t > 1 && target != null) {
            Vec3 g = groundUnder(target.m_20182_().m_82520_(0, 1, 0));
            Vec3 goal = g != null ? g : target.m_20182_();
            Vec3 step = goal.m_82546_(aimA);
            // Clamping the step makes the spot lag: a target 3 blocks away is caught after 20
            // ticks.
            if (step.m_82553_() > WAVE_TRACK_SPEED) step = step.m_82541_().m_82490_(WAVE_TRACK_SPEED);
            aimA = aimA.m_82549_(step);
        }
        Vec3 c = aimA;
        Vec3 dirTo = c.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        // Holds a point 10 blocks back from the spot and 12 above it, facing it.
        flyTo(c.m_82546_(dirTo.m_82556_() < 0.001 ? Vec3.f_82478_ : dirTo.m_82541_().m_82490_(10)).m_82520_(0, 12, 0), 0.5);
        if (dirTo.m_82556_() > 0.001) face(dirTo);
        Vec3 m = mouth();
        if (t < warn && t % 3 == 0) {
            warnDisk(level, c, 3.5f, 6);
            warnLine(level, m, c, 0.3f, 6);
        }
        if (t >= warn && t < warn + 70) {
            Vec3 d = c.m_82546_(m);
            ModNetwork.fx(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                    (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 1.1f, 2, 0xB060FF));
            ModNetwork.fx(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                    (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.4f, 2, 0xFFFFFF));
            if (t % 5 == 0) {
                // Every 5 ticks anything within 3 blocks of the spot takes DMG_LASER_POINT, 14
                // chances over the 70-tick beam.
                for (LivingEntity e : victims(c, 3)) strike(e, DMG_LASER_POINT);
                level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 12, 0.6, 0.2, 0.6, 0.2);
            }
            // When t − warn is 0, 20 or 40, a ring effect goes to players within 96 and a damaging
            // ring is queued at the spot's current position.
            if ((t - warn) % 20 == 0 && t - warn < 60) {
                ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() ->
                        new PacketDistributor.TargetPoint(c.f_82479_, c.f_82480_, c.f_82481_, 96, level.m_46472_())),
                        new ModNetwork.GroundRing(c.f_82479_, c.f_82480_, c.f_82481_, 0.4f, 24, 0xA050FF));
                rings.add(new double[]{c.f_82479_, c.f_82480_, c.f_82481_, f_19797_});
                m_5496_(SoundEvents.f_215771_, 1.2f, 1.4f);
            }
        }
        if (t >= warn + 70) endAttack();
    }

    private void tickRings(ServerLevel level) {
        if (rings.isEmpty()) return;
        Iterator<double[]> it = rings.iterator();
        while (it.hasNext()) {
            double[] r = it.next();
            // Radius grows 0.4 a tick from the spawn tick and the ring is dropped past 24, so each
            // lives 60 ticks; 25 ticks after spawning its radius is 10.
            double rad = (f_19797_ - r[3]) * 0.4;
            if (rad > 24) { it.remove(); continue; }
            Vec3 c = new Vec3(r[0], r[1], r[2]);
            for (LivingEntity e : victims(c, rad + 1.5)) {
                double hd = Math.hypot(e.m_20185_() - c.f_82479_, e.m_20189_() - c.f_82481_);
                // Hits only grounded entities within 0.9 of the radius horizontally and 1.5 of the
                // ring's height, so being in the air as it passes avoids it; the 1.8-wide band
                // passes a standing entity in about 4 or 5 ticks.
                if (e.m_20096_() && Math.abs(hd - rad) < 0.9 && Math.abs(e.m_20186_() - c.f_82480_) < 1.5
                        && strike(e, DMG_WAVE)) { e.m_5997_(0, 0.5, 0); e.f_19864_ = true; }
            }
        }
    }

    // =======================================================================
    // HEAD DIVE — hangs over the spot, then drops at it; crater on impact
    // =======================================================================

    private void tickHeadDive(ServerLevel level) {
        // Timeline: the spot follows the target until 41, it hangs 18 above the spot with the
        // blast ring until 59, dives at 1.7 a tick from 60 until within 1.2, on the ground or past
        // tick 89, and then the impact runs once.
        int t = atkTicks;
        int warn = 60;

        // It tracks you while it is choosing the spot. The spot, once chosen, stays put.
        if (t < warn - 18 && target != null) {
            Vec3 g = groundUnder(target.m_20182_().m_82520_(0, 1, 0));
            // Keeps the previous spot when no floor lies under the target.
            if (g != null) aimA = g;
        }

        if (t < warn) {
            flyTo(aimA.m_82520_(0, 18, 0), 0.8);
            if (t == 2) {
                state(AIM);
                m_5496_(SoundEvents.f_11894_, 1.8f, 1.6f);
            }
            // The ground ring is the blast radius.
            if (t % 3 == 0) {
                warnDisk(level, aimA, 4.5f, 6);
                warnLine(level, m_20182_(), aimA, 0.5f, 6);
            }
            return;
        }
        if (t == warn) {
            state(DIVE);
            m_5496_(SoundEvents.f_12232_, 2.4f, 0.4f);
        }

        Vec3 d = aimA.m_82546_(m_20182_());
        // Any stop condition leads to the impact, so a dive that touches ground early lands where
        // it is.
        if (d.m_82553_() > 1.2 && !m_20096_() && t < warn + 30) {
            m_20256_(d.m_82541_().m_82490_(1.7));
            face(d.m_82542_(1, 0, 1));
            return;
        }

        // IMPACT.
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_11913_, 2.4f, 0.6f);
        ModNetwork.shake(level, m_20182_(), 30, 1.2f, 14);
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                m_20185_(), m_20186_() + 0.05, m_20189_(), 7f, 3f, 0, 0, 18, 0xA050FF));
        level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            double a = i * Math.PI * 2 / 7;
            ModNetwork.fx(level, new ModNetwork.Fx(15, m_20185_(), m_20186_(), m_20189_(),
                    (float) a, 6f, f_19796_.m_188501_() * 100, 0, 40, 0xA050FF));
        }
        // Everything within 4.5 of where it actually stopped, which can be short of aimA.
        for (LivingEntity e : victims(m_20182_(), 4.5)) {
            if (strike(e, DMG_DIVE)) {
                diveHit = true;
                Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                away = away.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : away.m_82541_();
                e.m_5997_(away.f_82479_ * 1.6, 0.8, away.f_82481_ * 1.6);
                e.f_19864_ = true;
            }
        }

        // A dive that hits nobody leaves it stunned on the ground.
        boolean anyHit = diveHit && target != null && !target.m_6084_() || diveHit;
        // A miss sets lastAttack by hand because switching straight to A_STUNNED skips endAttack;
        // gravity comes on so it drops to the ground.
        if (!anyHit) {
            lastAttack = A_DIVE;
            attack(A_STUNNED);
            state(NONE);
            flying(false);
            m_20242_(false);
            m_5496_(SoundEvents.f_11895_, 2f, 0.6f);
        } else endAttack();
    }

    // =======================================================================
    // STUNNED — grounded for 8 seconds after a missed dive
    // =======================================================================

    private void tickStunned(ServerLevel level) {
        // Cancels horizontal motion but keeps falling; tickFight keeps gravity on for this attack.
        m_20334_(0, m_20184_().f_82480_, 0);
        if (atkTicks % 10 == 0) level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 2.5 * renderScale(), m_20189_(),
                6, 0.6, 0.2, 0.6, 0.05);
        // After 160 ticks it roars and returns to hovering; endAttack records A_STUNNED as
        // lastAttack, so the next draw can pick the dive again.
        if (atkTicks >= STUN_TICKS) {
            m_5496_(SoundEvents.f_11894_, 2f, 0.8f);
            endAttack();
        }
    }

    // =======================================================================
    // FALL → PHASE 2
    // =======================================================================

    private void startFall() {
        // Entered from the damage path at 1 health; it clears the attack and any skill, and
        // m_8024_ shows the bar white for the whole fall.
        phase(FALL);
        attack(A_NONE);
        state(NONE);
        if (skillActive() != null) endSkill();
        aimA = m_20182_();
        bossBar.m_6451_(BossEvent.BossBarColor.RED);
    }

    private void tickFall(ServerLevel level) {
        int t = phaseTicks;
        Vec3 c = Vec3.m_82539_(center);
        double top = c.f_82480_ + 48;

        // Every 20 ticks of the fall, an effect for players within 110 of the centre.
        if (t % 20 == 0 && t < FALL_TICKS) {
            Vec3 c0 = Vec3.m_82512_(center);
            ModNetwork.fxNear(level, new ModNetwork.Fx(24, c0.f_82479_, c0.f_82480_, c0.f_82481_,
                    0, 0, 0, 0, 30, -1), c0, 110);
        }
        // Flight, no gravity and passing through blocks for the whole fall.
        if (!flying()) flying(true);
        m_20242_(true);
        f_19794_ = true;

        // Rises at speed 1.1 until tick 60, then holds 48 above the centre at 0.4 while a 20-block
        // landing ring is shown.
        if (t < FALL_RISE + FALL_WAIT) {
            // Rises over the arena centre and hangs there; the ring marks where it will land.
            flyTo(new Vec3(c.f_82479_, top, c.f_82481_), t < FALL_RISE ? 1.1 : 0.4);
            if (t == FALL_RISE) m_5496_(SoundEvents.f_11894_, 3f, 0.4f);
            if (t >= FALL_RISE && t % 3 == 0) warnDisk(level, c, 20f, 6);
        } else if (t < FALL_RISE + FALL_WAIT + FALL_DIVE) {
            if (t == FALL_RISE + FALL_WAIT) {
                state(DIVE);
                setSkill(WyvernSkill.SPINNING_CHARGE, Vec3.f_82478_);
                m_5496_(SoundEvents.f_12232_, 3f, 0.3f);
            }
            // k runs from 0 to 29/30 over the dive and height falls with k², so at k = 0.5 only a
            // quarter of the 48-block drop is covered.
            double k = (t - FALL_RISE - FALL_WAIT) / (double) FALL_DIVE;
            double y = top - (top - c.f_82480_) * k * k; // accelerates like something heavy
            m_20256_(new Vec3(c.f_82479_ - m_20185_(), y - m_20186_(), c.f_82481_ - m_20189_()));
            // Each tick the horizontal gap to the centre shrinks by a fifth and the height is set
            // directly; velocity is set to the remaining offset as well.
            m_6034_(m_20185_() + (c.f_82479_ - m_20185_()) * 0.2, y, m_20189_() + (c.f_82481_ - m_20189_()) * 0.2);
            for (int i = 0; i < 3; i++) {
                double a = t * 0.9 + i * Math.PI * 2 / 3;
                double r = 2.2 * renderScale();
                double py = m_20186_() + 1.5 + i * 1.4;
                level.m_8767_(i == 1 ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_,
                        m_20185_() + Math.cos(a) * r, py, m_20189_() + Math.sin(a) * r, 2, 0.05, 0.05, 0.05, 0);
            }
            if (t % 3 == 0) warnDisk(level, c, 20f, 6);
        }

        if (t == FALL_TICKS) {
            // Impact: the island breaks up and phase 2 begins.
            f_19794_ = false;
            m_5496_(SoundEvents.f_11913_, 4f, 0.4f);
            m_5496_(SoundEvents.f_215771_, 3f, 0.5f);
            ModNetwork.shake(level, c, 80, 2f, 30);
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_,
                    30f, 6f, 0, 0, 30, 0xA050FF));
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_,
                    18f, 4f, 0, 0, 20, WARN_COLOR));
            for (int i = 0; i < 6; i++) level.m_8767_(ParticleTypes.f_123812_,
                    c.f_82479_ + (f_19796_.m_188500_() - 0.5) * 30, c.f_82480_ - f_19796_.m_188500_() * 10,
                    c.f_82481_ + (f_19796_.m_188500_() - 0.5) * 30, 1, 0, 0, 0, 0);
            // Everything within 10 blocks of the centre takes 20 on landing.
            for (LivingEntity e : victims(c, 10)) strike(e, 20f);

            // Starts the 8-tick island destruction that m_8024_ runs before the phase logic, and
            // records it for the rebuild on going home.
            destroyStep = 0;
            islandGone = true;
            endSkill();
            state(NONE);
            phase(P2);
            banner(level, 1);
            // Max health is raised before health is set, since health cannot exceed the maximum;
            // then it gets a 60-tick pause and an upward kick of 0.8.
            AttributeInstance hp = m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(P2_HP);
            m_21153_(P2_HP);
            bossBar.m_6451_(BossEvent.BossBarColor.RED);
            attack(A_NONE);
            idle = 60;
            m_20334_(0, 0.8, 0);
        }
    }

    // =======================================================================
    // DESTROY THE CAVE AND THE ISLAND
    // =======================================================================

    /** Clears the lair's cave shell a few layers per tick, leaving the cave itself. */
    private void tickDestroyCave(ServerLevel level) {
        int slices = 8;
        int r = 14;
        // Splits 13 layers into 8 slices by integer division: step 0 clears y 0, step 1 y 1 to 2,
        // step 7 y 11 to 12. The z range runs from −10 to 18, offset 4 from the centre.
        int y0 = caveStep * 13 / slices;
        int y1 = (caveStep + 1) * 13 / slices;
        for (int dy = y0; dy < y1; dy++) for (int dx = -r; dx <= r; dx++) for (int dz = -r + 4; dz <= r + 4; dz++) {
            // Only blocks inside the shell but outside the cave are cleared.
            if (!WyvernLairStructure.Piece.inShell(dx, dy, dz) || WyvernLairStructure.Piece.inCave(dx, dy, dz)) continue;
            BlockPos p = center.m_7918_(dx, dy, dz);
            BlockState st = level.m_8055_(p);
            // Air and unbreakable blocks (negative destroy speed) are left in place.
            if (st.m_60795_() || st.m_60800_(level, p) < 0) continue;
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            if (f_19796_.m_188503_(6) == 0) level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                    p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 4, 0.4, 0.4, 0.4, 0.2);
        }
        if (caveStep == 0) {
            m_5496_(SoundEvents.f_11913_, 4f, 0.5f);
            ModNetwork.shake(level, m_20182_(), 60, 1.6f, 24);
            level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_() + 8, m_20189_(), 3, 4, 2, 4, 0);
        }
        // Returns to −1 after the eighth slice, which stops m_8024_ calling it.
        if (++caveStep >= slices) caveStep = -1;
    }

    /** Slice of the island being cleared, or -1 when nothing is being cleared. */
    private int destroyStep = -1;

    private void tickDestroyIsland(ServerLevel level) {
        int slices = 8;
        int r = 24;
        // Cuts the 49 x-columns from −24 to 24 into 8 slices: step 0 covers −24 to −19, step 7
        // covers 18 to 24. Every column inside the 24 radius is cleared from 60 below to 24 above
        // the centre.
        int x0 = -r + destroyStep * (2 * r + 1) / slices;
        int x1 = -r + (destroyStep + 1) * (2 * r + 1) / slices;
        for (int dx = x0; dx < x1; dx++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dz * dz > r * r) continue;
            for (int dy = -60; dy <= 24; dy++) {
                BlockPos p = center.m_7918_(dx, dy, dz);
                BlockState st = level.m_8055_(p);
                if (st.m_60795_() || st.m_60800_(level, p) < 0) continue;
                // A few blocks fall outward as entities; the rest vanish.
                if (f_19796_.m_188503_(70) == 0 && st.m_60799_() == RenderShape.MODEL) {
                    // About one model-rendered block in 70 becomes a falling block drifting
                    // outward, set not to drop an item and to hurt what it lands on (2 per block
                    // fallen, at most 20); the rest become air.
                    FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, p, st);
                    // At dx = dz = 0 the vector has no length and normalizes to zero, so those
                    // blocks fall straight down.
                    Vec3 out = new Vec3(dx, 0, dz).m_82541_();
                    fb.m_20334_(out.f_82479_ * 0.35, -0.1 - f_19796_.m_188500_() * 0.3, out.f_82481_ * 0.35);
                    fb.f_31943_ = false;
                    fb.m_149656_(2f, 20);
                } else {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
                    if (f_19796_.m_188503_(60) == 0) level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                            p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 6, 0.4, 0.4, 0.4, 0.2);
                }
            }
        }
        if (++destroyStep >= slices) destroyStep = -1;
    }

    // =======================================================================
    // SPIRAL CHARGE — corkscrew through the target
    // =======================================================================

    private void tickSpiral(ServerLevel level) {
        // Timeline: aims until 39 with aimA 12 past the target, holds still from 40 to 49, starts
        // the spinning skill at 50, then corkscrews at 1.8 a tick until within 1.5 of aimA or past
        // tick 90.
        int t = atkTicks;
        int warn = 50;

        if (t < warn - 10 && target != null) {
            Vec3 tp = target.m_20191_().m_82399_();
            Vec3 d = tp.m_82546_(m_20182_());
            aimA = m_20182_().m_82549_(d.m_82541_().m_82490_(d.m_82553_() + 12));
            m_20256_(m_20184_().m_82490_(0.6));
        } else if (t < warn) m_20256_(Vec3.f_82478_);

        Vec3 path = aimA.m_82546_(m_20182_());
        if (path.m_82556_() > 0.001) face(path.m_82542_(1, 0, 1));
        if (t < warn && t % 3 == 0) warnLine(level, m_20182_().m_82520_(0, 1.5, 0),
                aimA.m_82520_(0, 1.5, 0), (float) (1.3 * renderScale()), 6);

        if (t == warn) {
            setSkill(WyvernSkill.SPINNING_CHARGE, Vec3.f_82478_);
            m_5496_(SoundEvents.f_12519_, 2.5f, 0.6f);
        }

        if (t >= warn) {
            Vec3 d = aimA.m_82546_(m_20182_());
            if (d.m_82553_() < 1.5 || t > warn + 40) { endAttack(); return; }
            m_20256_(d.m_82541_().m_82490_(1.8));
            // Pitch along the heading.
            m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_())));

            // Helix particles orbiting the heading.
            for (int i = 0; i < 2; i++) {
                double a = t * 0.8 + i * Math.PI;
                // side is the heading turned 90° in the horizontal plane, so the two particles
                // circle 3 blocks out, half a turn apart.
                Vec3 side = new Vec3(-d.m_82541_().f_82481_, 0, d.m_82541_().f_82479_);
                Vec3 p = m_20191_().m_82399_().m_82549_(side.m_82490_(Math.cos(a) * 3))
                        .m_82520_(0, Math.sin(a) * 3, 0);
                level.m_8767_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.1, 0.1, 0.1, 0);
            }
            // Hit radius 2.4 × scale, 5.76 in phase 2, once per victim through hitIds.
            for (LivingEntity e : victims(m_20191_().m_82399_(), 2.4 * renderScale()))
                if (hitIds.add(e.m_19879_()) && strike(e, DMG_SPIRAL)) {
                    Vec3 away = d.m_82541_();
                    e.m_5997_(away.f_82479_ * 1.6, 0.4, away.f_82481_ * 1.6);
                    e.f_19864_ = true;
                }
        }
    }

    // =======================================================================
    // SWARM — three staggered volleys, fans of swarm shots
    // =======================================================================

    private void tickSwarm(ServerLevel level) {
        // Keeps its x and z, matches the target's height plus 1 and faces it; volleys fire at 35,
        // 80 and 125, each warned 30, 20 and 10 ticks before, and the attack ends at 150.
        int t = atkTicks;
        if (target != null) {
            Vec3 tp = target.m_20182_(), at = m_20182_();
            Vec3 h = tp.m_82546_(at).m_82542_(1, 0, 1);
            flyTo(new Vec3(at.f_82479_, tp.f_82480_ + 1, at.f_82481_), 0.5);
            if (h.m_82556_() > 0.001) face(h);
        }
        int[] waves = {35, 80, 125};
        for (int w = 0; w < waves.length; w++) {
            int fire = waves[w];
            if (t == fire - 30 || t == fire - 20 || t == fire - 10) {
                // Warning directions are recomputed from the target's position each time, so the
                // fired fan can differ from the warned one if the target moves.
                for (Vec3 dir : swarmDirs(w)) warnLine(level, mouth(), mouth().m_82549_(dir.m_82490_(22)), 0.3f, 10);
            }
            if (t == fire) {
                state(BREATH);
                breathKind(KIND_NORMAL);
                for (Vec3 dir : swarmDirs(w)) WyvernSwarmEntity.shoot(this, level, mouth(), dir, DMG_SWARM);
                m_5496_(SoundEvents.f_11896_, 2f, 1.2f);
            }
            // The breath state lasts only 6 ticks per volley.
            if (t == fire + 6) state(NONE);
        }
        if (t >= 150) endAttack();
    }

    /**
     * Builds the fan in a frame around the mouth-to-target direction: side is horizontal and up is
     * perpendicular to both. Wave 0 spreads sideways, wave 1 vertically and wave 2 diagonally;
     * offsets of i × 0.22 put the outer shots at atan(0.66), about 33° off centre.
     */
    private List<Vec3> swarmDirs(int w) {
        List<Vec3> out = new ArrayList<>();
        Vec3 to = target != null ? target.m_20191_().m_82399_().m_82546_(mouth())
                : Vec3.m_82498_(0, f_20883_);
        to = to.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : to.m_82541_();
        Vec3 side = to.m_82537_(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product vanish, so side falls back to +x.
        side = side.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(to).m_82541_();
        Vec3 axis = w == 0 ? side : (w == 1 ? up : side.m_82549_(up).m_82541_());
        // Six shots on waves 0 and 2, seven on wave 1.
        for (int i = -3; i <= 3; i++) {
            if (i == 0 && w != 1) continue; // centre shot only on the vertical wave
            out.add(to.m_82549_(axis.m_82490_(i * 0.22)).m_82541_());
        }
        return out;
    }

    // Tracking laser: the aim sits on the target during the warning, then chases it at TRACK_SPEED.
    private void tickTrackLaser(ServerLevel level) {
        // Timeline: laser state and sound at 1, the aim stays on the target with a warning line
        // until 49, then from 50 a beam turns toward the target at TRACK_SPEED and pulses damage
        // every 5 ticks, ending at 150 unless a clash holds it.
        int t = atkTicks;
        int warn = 50;
        if (t == 1) {
            breathKind(KIND_LASER);
            state(BREATH);
            m_5496_(SoundEvents.f_11739_, 2f, 0.6f);
        }

        m_20256_(m_20184_().m_82490_(0.7));
        Vec3 m = mouth();
        // Without a target the aim stays where it was.
        Vec3 tp = target != null ? target.m_20191_().m_82399_() : aimA;
        if (t < warn) {
            aimA = tp;
            if (t % 3 == 0) warnLine(level, m, tp, 0.25f, 6);
        } else if (tickClash(level, m)) {
            atkTicks--;
        } else {
            // It turns.
            Vec3 step = tp.m_82546_(aimA);
            // A target 2.2 blocks ahead of the aim is caught after 10 ticks.
            if (step.m_82553_() > TRACK_SPEED) step = step.m_82541_().m_82490_(TRACK_SPEED);
            aimA = aimA.m_82549_(step);

            Vec3 dir = aimA.m_82546_(m).m_82541_();
            // The beam reaches 70 blocks but stops at the first colliding block, ignoring fluids.
            Vec3 end = m.m_82549_(dir.m_82490_(70));
            BlockHitResult bh = level.m_45547_(new ClipContext(m, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (bh.m_6662_() == HitResult.Type.BLOCK) end = bh.m_82450_();

            Vec3 d = end.m_82546_(m);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                    (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 1f, 2, 0xB060FF), m, 160);
            ModNetwork.fxNear(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                    (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.35f, 2, 0xFFFFFF), m, 160);

            if (t % 5 == 0) {
                // Radius 1 around the clipped beam, every 5 ticks from 50 to 145: twenty pulses.
                for (LivingEntity e : alongBeam(m, end, 1.0)) strike(e, DMG_TRACK);
                m_5496_(SoundEvents.f_11737_, 1.5f, 2f);
            }
            Vec3 h = dir.m_82542_(1, 0, 1);
            if (h.m_82556_() > 0.001) face(h);
        }
        if (t >= warn + 100) endAttack();
    }

    // =======================================================================
    // TAIL STRIKE
    // =======================================================================

    // Closes in on the target, then sweeps its tail around itself.
    private void tickTail(ServerLevel level) {
        int t = atkTicks;
        // Radius grows with size: in phase 2 it is 3.5 × 2.4 / 2 + 3.5 = 7.7 blocks.
        double r = 3.5 * renderScale() / 2 + 3.5;
        // The warning starts once it is in range.
        if (aimB == Vec3.f_82478_) {
            // aimB is still the zero-vector instance pickAttack left, so this block runs until it
            // first reaches range; afterwards aimB holds the stopping point and no longer matches.
            if (target != null) {
                Vec3 tp = target.m_20182_();
                Vec3 d = tp.m_82546_(m_20182_());
                // Closes at 1.3 a tick while more than 4 blocks away; still out of range at tick
                // 40, it starts the sweep where it is.
                if (d.m_82553_() > 4 && t < 40) {
                    m_20256_(d.m_82541_().m_82490_(1.3));
                    face(d.m_82542_(1, 0, 1));
                    return; // closing — no warning yet
                }
            }
            aimB = m_20182_();
            // Restarting the timer makes the 40-tick warning, the hit at 47 and the end at 56
            // count from arrival.
            atkTicks = 0;            // the sweep timer starts once it is in range
            t = 0;
        }
        m_20256_(Vec3.f_82478_);
        Vec3 c = m_20191_().m_82399_();

        if (t < 40) {
            if (t % 3 == 0) warnSphere(level, c, (float) r, 6);
            return;
        }
        if (t == 40) {
            setSkill(WyvernSkill.TAIL_STRIKE, Vec3.f_82478_);
            m_5496_(SoundEvents.f_12317_, 2.5f, 0.4f);
        }
        if (t == 47) {
            // One sweep at tick 47 on everything within r of its body centre, thrown away from the
            // king by 2.2.
            for (LivingEntity e : victims(c, r))
                if (strike(e, DMG_TAIL)) {
                    Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82541_();
                    e.m_5997_(away.f_82479_ * 2.2, 0.6, away.f_82481_ * 2.2);
                    e.f_19864_ = true;
                }
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_, c.f_82481_,
                    (float) r, 2f, 0, 0, 12, 0xA050FF));
        }
        if (t >= 56) endAttack();
    }

    // =======================================================================
    // ROAR — growing warning sphere, then poison for everyone in the arena
    // =======================================================================

    private void tickRoar(ServerLevel level) {
        // The warning sphere grows 0.2 a tick from radius 4, reaching 13.6 at t = 48; the roar
        // skill starts at 50, its effect at 56 reaches every player in the arena rather than only
        // those in the sphere, and the attack ends at 76.
        int t = atkTicks;
        m_20256_(m_20184_().m_82490_(0.7));
        if (t < 50) {
            if (t % 3 == 0) warnSphere(level, m_20191_().m_82399_(), 4f + t * 0.2f, 6);
            return;
        }
        if (t == 50) setSkill(WyvernSkill.DISARMING_ROAR, Vec3.f_82478_);
        if (t == 56) {
            m_5496_(SoundEvents.f_11894_, 4f, 0.5f);
            m_5496_(SoundEvents.f_215769_, 3f, 0.8f);
            ModNetwork.shake(level, m_20182_(), 80, 1.4f, 20);
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_(), m_20189_(),
                    50f, 4f, 0, 0, 30, 0x60D040));
            for (Player p : arenaPlayers())
                p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, ROAR_POISON, 0));
        }
        if (t >= 76) endAttack();
    }

    // --- Claw: lands beside the target and swipes twice. -----------------------
    private void tickClaw(ServerLevel level) {
        // Timeline: picks a landing point at 1, flies there until 34 and lands, shows a fan from
        // 20 to 59, swipes at 60 and 72, then takes off and ends at 90.
        int t = atkTicks;
        if (t == 1) {
            Vec3 g = target != null ? groundUnder(target.m_20182_().m_82520_(0, 1, 0)) : null;
            // Without a floor under the target it switches to a charge; attack() resets atkTicks,
            // so tickCharge starts at t = 1 next tick.
            if (g == null) { attack(A_CHARGE); return; } // no ground: charge instead
            Vec3 from = m_20182_().m_82546_(g).m_82542_(1, 0, 1);
            from = from.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : from.m_82541_();
            // Lands 7 blocks from the target's floor spot on the king's side, then faces the spot.
            aimB = g.m_82549_(from.m_82490_(7));
            aimA = g;
        }
        Vec3 dir = aimA.m_82546_(aimB).m_82542_(1, 0, 1);
        dir = dir.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : dir.m_82541_();
        if (t < 35) {
            flyTo(aimB.m_82520_(0, 0.5, 0), 1.0);
            // Lands once within 2 blocks (squared distance under 4) or at tick 34 regardless;
            // tickFight then keeps gravity on because it is no longer flying.
            if (m_20238_(aimB) < 4 || t == 34) { flying(false); m_20242_(false); }
        } else m_20334_(0, m_20184_().f_82480_, 0);
        face(dir);
        if (t >= 20 && t < 60 && t % 3 == 0)
            ModNetwork.fx(level, new ModNetwork.Fx(6, m_20185_(), aimB.f_82480_, m_20189_(),
                    (float) Math.atan2(dir.f_82481_, dir.f_82479_), 9f, 11f, WARN_COLOR, 6, -1));
        if (t == 60 || t == 72) {
            m_9236_().m_7605_(this, (byte) 5);
            m_5496_(SoundEvents.f_12317_, 3f, 0.4f);
            Vec3 c = m_20182_().m_82549_(dir.m_82490_(5)).m_82520_(0, 1, 0);
            ModNetwork.fx(level, new ModNetwork.Fx(14, c.f_82479_, c.f_82480_, c.f_82481_,
                    (float) Math.atan2(dir.f_82481_, dir.f_82479_), 6f, 0, 0, 10, 0xA050FF));
            for (LivingEntity e : victims(c, 6))
                if (hitIds.add(e.m_19879_() * 2 + (t == 60 ? 0 : 1)) && strike(e, DMG_CLAW)) {
                    e.m_5997_(dir.f_82479_ * 1.2, 0.5, dir.f_82481_ * 1.2);
                    e.f_19864_ = true;
                }
        }
        // Flight is turned back on before endAttack so hover resumes in the air.
        if (t >= 90) { flying(true); endAttack(); }
    }

    // --- Gust: a cone of wind that pushes everything in front of it away. -------
    private void tickGust(ServerLevel level) {
        // Timeline: the flat aim follows the target until 27, three warning lines fan out until
        // 39, and from 40 to 74 the wind pushes; ends at 75.
        int t = atkTicks;
        int warn = 40;
        if (t < warn - 12 && target != null) {
            Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            aimA = d.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : d.m_82541_();
        }
        m_20256_(m_20184_().m_82490_(0.6));
        face(aimA);
        Vec3 m = m_20191_().m_82399_();
        if (t < warn && t % 3 == 0) for (int i = -1; i <= 1; i++) {
            // The side lines are offset by 0.35 of a sideways vector before normalizing, about 19°
            // either side of centre.
            Vec3 side = new Vec3(-aimA.f_82481_, 0, aimA.f_82479_).m_82490_(0.35 * i);
            warnLine(level, m, m.m_82549_(aimA.m_82549_(side).m_82541_().m_82490_(26)), 0.4f, 6);
        }
        if (t == warn) setSkill(WyvernSkill.ANCESTRAL_ROAR, Vec3.f_82478_);
        if (t >= warn && t < warn + 35) {
            for (int i = 0; i < 6; i++) {
                Vec3 p = m.m_82549_(aimA.m_82490_(2 + f_19796_.m_188500_() * 22))
                        .m_82520_((f_19796_.m_188500_() - 0.5) * 8, (f_19796_.m_188500_() - 0.5) * 4, (f_19796_.m_188500_() - 0.5) * 8);
                // A particle count of 0 makes the offsets act as motion, so the particles stream
                // along aimA.
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 0, aimA.f_82479_, 0, aimA.f_82481_, 0.8);
            }
            if (t % 8 == 0) m_5496_(SoundEvents.f_11893_, 3f, 0.5f);
            for (LivingEntity e : victims(m, 26)) {
                Vec3 rel = e.m_20191_().m_82399_().m_82546_(m);
                // Inside the cone when the cosine to aimA exceeds 0.75, about 41°, within 26
                // blocks; each tick adds 0.22 of push, and on ticks 40, 50, 60 and 70 a small hit
                // lands too.
                if (rel.m_82541_().m_82526_(aimA) > 0.75) {
                    e.m_5997_(aimA.f_82479_ * 0.22, 0.04, aimA.f_82481_ * 0.22);
                    e.f_19864_ = true;
                    if (t % 10 == 0) strike(e, DMG_GUST);
                }
            }
        }
        if (t >= warn + 35) endAttack();
    }

    // --- Rain: marks spots around the target, a fireball at each half a second later.
    private void tickRain(ServerLevel level) {
        // Hovers 15 above the target. From 30 to 85, every 5 ticks, it marks a spot within 4
        // blocks of the target and queues a fireball from the mouth 10 ticks later: 12 shots, the
        // last firing at 95, before the end at 110.
        int t = atkTicks;
        if (target != null) flyTo(target.m_20182_().m_82520_(0, 15, 0), 0.7);

        if (t >= 30 && t < 90 && t % 5 == 0 && target != null) {
            Vec3 m = mouth();
            Vec3 at = target.m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * 8, 0, (f_19796_.m_188500_() - 0.5) * 8);
            warnLine(level, m, at, 0.3f, 12);
            rainShots.add(new double[]{at.f_82479_, at.f_82480_, at.f_82481_, f_19797_ + 10});
            m_9236_().m_7605_(this, (byte) 4);
        }
        // Queued shots are fired only here, while this attack runs; goHome and startDying clear
        // the queue.
        Iterator<double[]> it = rainShots.iterator();
        while (it.hasNext()) {
            double[] r = it.next();
            if (f_19797_ < r[3]) continue;
            it.remove();
            Vec3 m = mouth();
            WyvernFireballEntity.shoot(this, level, m, new Vec3(r[0], r[1], r[2]).m_82546_(m),
                    DMG_RAIN, 0, 1.6f);
            m_5496_(SoundEvents.f_11705_, 2f, 0.6f);
        }
        if (t >= 110) endAttack();
    }

    /**
     * Pending rain fireballs: x, y and z of the marked spot, and the tick to fire.
     */
    private final List<double[]> rainShots = new ArrayList<>();

    // --- Lunge: a short, fast bite through the target. ---------------------------
    private void tickLunge(ServerLevel level) {
        // Timeline: aims until 21 with aimA 6 past the target, slows with the line shown until 31,
        // then lunges at 2.2 a tick from 32 until within 1.5 of aimA or past tick 54, hitting
        // within 3.5 of the mouth once per victim.
        int t = atkTicks;
        int warn = 32;
        if (t < warn - 10 && target != null) {
            Vec3 tp = target.m_20191_().m_82399_();
            Vec3 d = tp.m_82546_(m_20182_());
            aimA = m_20182_().m_82549_(d.m_82541_().m_82490_(d.m_82553_() + 6));
        }
        Vec3 path = aimA.m_82546_(m_20182_());
        if (path.m_82556_() > 0.001) face(path.m_82542_(1, 0, 1));
        if (t < warn) {
            m_20256_(m_20184_().m_82490_(0.5));
            if (t % 3 == 0) warnLine(level, m_20182_().m_82520_(0, 1.5, 0), aimA.m_82520_(0, 1.5, 0), 0.5f, 6);
            return;
        }
        Vec3 d = aimA.m_82546_(m_20182_());
        if (d.m_82553_() < 1.5 || t > warn + 22) { endAttack(); return; }
        m_20256_(d.m_82541_().m_82490_(2.2));
        m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_())));
        for (LivingEntity e : victims(mouth(), 3.5))
            if (hitIds.add(e.m_19879_()) && strike(e, DMG_LUNGE)) {
                m_9236_().m_7605_(this, (byte) 4);
                Vec3 away = d.m_82541_();
                e.m_5997_(away.f_82479_ * 1.4, 0.4, away.f_82481_ * 1.4);
                e.f_19864_ = true;
            }
    }

    // =======================================================================
    // CLASH — a rider's breath against the king's beam
    // =======================================================================

    @Nullable
    private Player findClasher(Vec3 m) {
        // Finds an arena player riding a wyvern they own (not a king) whose breath has run at
        // least its warm-up, within 45 blocks of the king's mouth from their eyes and looking at
        // it within about 26° (cosine above 0.9).
        for (Player p : arenaPlayers()) {
            if (!(p.m_20202_() instanceof EclipseWyrmEntity w)) continue;
            if (w instanceof WyvernKingEntity || !w.isOwnedBy(p)) continue;
            // Only once the rider's wyvern is breathing past its warm-up.
            if (!w.rideBreath() || w.stateAge() < w.breathWarn()) continue;
            Vec3 to = m.m_82546_(p.m_146892_());
            if (to.m_82553_() < 45 && to.m_82541_().m_82526_(p.m_20154_()) > 0.9) return p;
        }
        return null;
    }

    /**
     * @return true while a clash holds the fight; the attack's timer is paused meanwhile.
     */
    private boolean tickClash(ServerLevel level, Vec3 m) {
        // The first call of a clash picks a rider and starts the meter at 0.5; later calls keep
        // that rider.
        if (clashWith == null) {
            clashWith = findClasher(m);
            if (clashWith == null) return false;
            clashProg = 0.5f;
            clashTicks = 0;
            m_5496_(SoundEvents.f_215772_, 2f, 0.8f);
        }
        Player p = clashWith;
        // The clash drops without damage, letting the attack resume this tick, when the rider
        // dies, leaves the wyvern, stops breathing or gets more than 55 blocks away.
        if (!p.m_6084_() || !(p.m_20202_() instanceof EclipseWyrmEntity w)
                || !w.rideBreath() || p.m_20270_(this) > 55f) {
            clashWith = null;
            return false;
        }
        clashTicks++;
        // Left alone, the clash drifts toward the king.
        clashProg += CLASH_BREATH - CLASH_PUSH;

        Vec3 wm = w.mouthPos();
        // The meeting point slides between the two mouths with the clamped meter: halfway at 0.5,
        // on the king's mouth at 1, on the wyvern's at 0.
        Vec3 meet = wm.m_82549_(m.m_82546_(wm).m_82490_(Mth.m_14036_(clashProg, 0f, 1f)));
        // Two beams pushing until they meet.
        Vec3 d = meet.m_82546_(m);
        ModNetwork.fxNear(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 1.2f, 2, 0xB060FF), m, 160);
        ModNetwork.fxNear(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.4f, 2, 0xFFFFFF), m, 160);
        level.m_8767_(ParticleTypes.f_123747_, meet.f_82479_, meet.f_82480_, meet.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_175830_, meet.f_82479_, meet.f_82480_, meet.f_82481_, 14, 0.6, 0.6, 0.6, 0.4);
        level.m_8767_(ParticleTypes.f_123810_, meet.f_82479_, meet.f_82480_, meet.f_82481_, 4, 0.4, 0.4, 0.4, 0.15);
        if (clashTicks % 6 == 0) level.m_6263_(null, meet.f_82479_, meet.f_82480_, meet.f_82481_,
                SoundEvents.f_11874_, m_5720_(), 1.6f, 0.6f + f_19796_.m_188501_() * 0.4f);
        // Clash meter for the rider.
        ModNetwork.fxNear(level, new ModNetwork.Fx(22,
                p.m_20185_(), p.m_20186_(), p.m_20189_(), clashProg, 0, 0, 0, 4, -1), p.m_20182_(), 4);

        if (clashProg >= 1f) {
            // The rider wins.
            clashWith = null;
            level.m_8767_(ParticleTypes.f_123812_, m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
            ModNetwork.shake(level, m, 40, 1f, 14);
            m_5496_(SoundEvents.f_11895_, 3f, 0.6f);
            // The invulnerability timer is cleared so the win damage lands; the source is the
            // rider's wyvern, so m_6469_ treats it as a wyvern hit.
            f_19802_ = 0;
            m_6469_(m_269291_().m_269333_(w), CLASH_WIN_DAMAGE);
            p.m_5661_(Component.m_237115_("message.ralsania.king_clash_win")
                    .m_130940_(ChatFormatting.GOLD), true);
            endAttack();
            // Set after endAttack so the king pauses 100 ticks after losing a clash.
            idle = 100;
            return true;
        }
        if (clashProg <= 0f || clashTicks > 260) { // lost, or held too long
            clashWith = null;
            if (clashProg <= 0f) {
                // On a loss both the wyvern and its rider are hit, and the wyvern is thrown back
                // away from the king's mouth.
                strike(w, CLASH_LOSE_DAMAGE);
                strike(p, 10f);
                Vec3 back = wm.m_82546_(m).m_82541_();
                w.m_5997_(back.f_82479_ * 1.5, 0.3, back.f_82481_ * 1.5);
                w.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123812_, wm.f_82479_, wm.f_82480_, wm.f_82481_, 1, 0, 0, 0, 0);
            }
            endAttack();
            return true;
        }
        // Every other tick of the clash returns true to hold the attack.
        return true;
    }

    /** A clash click from the rider: pushes any clash with this player toward the rider's win. */
    public static boolean clashClick(Player p) {
        // Searches kings within 80 blocks of the player; only the one already clashing with this
        // player takes the click, and the result says whether one did.
        for (WyvernKingEntity k : p.m_9236_().m_45976_(WyvernKingEntity.class,
                p.m_20191_().m_82400_(80))) {
            if (k.clashWith != p) continue;
            k.clashProg += CLASH_CLICK;
            return true;
        }
        return false;
    }

    // =======================================================================
    // Interruption
    // =======================================================================

    /** Breaks off a breath, laser or roar while it is still in its warning. */
    @Override
    public boolean interruptCharge() {
        // Example: a wave laser at atkTicks 40 is broken off, while at 55 its beam is already
        // firing and nothing happens. All four attacks end their warning at 50.
        int a = attack();
        boolean charging = (a == A_WAVES || a == A_TRACK || a == A_BREATH || a == A_ROAR)
                && atkTicks < 50; // still in the tell
        if (!charging) return false;
        m_5496_(SoundEvents.f_11895_, 2f, 1.4f);
        endAttack();
        // Replaces endAttack's random pause with a fixed 50 ticks.
        idle = 50;
        return true;
    }

    // =======================================================================
    // DEATH
    // =======================================================================

    /**
     * Starts the death sequence: it spirals down onto the island while the lair is rebuilt
     * under it, lies there for a while, then dies in a last blast.
     */
    private void startDying() {
        // Ends the attack first so its cleanup runs, including releasing a clash, then drops every
        // queued meteor, ring and rain shot so nothing lands during the sequence.
        endAttack();
        meteors.clear();
        rings.clear();
        rainShots.clear();
        phase(DYING);
        attack(A_NONE);
        state(NONE);
        m_5496_(SoundEvents.f_11894_, 4f, 0.35f);
        Vec3 c0 = Vec3.m_82512_(center);
        // The effect lasts DEATH_TICKS, the same 220 ticks tickDying runs.
        if (m_9236_() instanceof ServerLevel sl) ModNetwork.fxNear(sl,
                new ModNetwork.Fx(20, c0.f_82479_, c0.f_82480_, c0.f_82481_,
                        0, 0, 0, 0, DEATH_TICKS, m_19879_()), c0, 110);
    }

    private void tickDying(ServerLevel level) {
        // Timeline: spirals down until 119, lands at 120, lies there until 219 with a roar at 190,
        // and dies at 220. Meanwhile the lair is rebuilt one layer per tick during ticks 1 to 47,
        // layers −44 to 2.
        int t = phaseTicks;
        Vec3 c = Vec3.m_82539_(center);
        bossBar.m_6451_(BossEvent.BossBarColor.WHITE);

        // The lair is rebuilt one layer per tick from below.
        int layer = -45 + t; // the rebuild starts this many below the centre
        if (layer <= 2 && t >= 1) {
            WyvernLairStructure.rebuildLayer(level, center, layer);
            if (t % 3 == 0) {
                for (int i = 0; i < 6; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2, r = f_19796_.m_188500_() * 20;
                    level.m_8767_(ParticleTypes.f_123789_,
                            c.f_82479_ + Math.cos(a) * r, c.f_82480_ + layer,
                            c.f_82481_ + Math.sin(a) * r, 3, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }

        if (t < 120) {
            // Spirals down onto the island.
            m_20242_(true);
            f_19794_ = true;
            double k = t / 120.0;
            double a = t * 0.08;
            // The spiral closes from 14 blocks out and 20 up to the centre; at t = 60 it is 7 out
            // and 10 up.
            double r = 14 * (1 - k);
            Vec3 goal = new Vec3(c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2 + 20 * (1 - k),
                    c.f_82481_ + Math.sin(a) * r);
            // Moves a fifth of the way to the goal each tick, so it trails the goal slightly.
            m_20256_(goal.m_82546_(m_20182_()).m_82490_(0.2));
            face(new Vec3(-Math.sin(a), 0, Math.cos(a)));
            if (t % 20 == 0) m_5496_(SoundEvents.f_11895_, 3f, 0.5f);
            if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2, m_20189_(),
                    3, 1.5, 1, 1.5, 0.05);
        } else if (t == 120) {
            // It lands at the centre.
            f_19794_ = false;
            m_20242_(false);
            flying(false);
            // Snaps onto the centre so it lies on the rebuilt lair.
            m_6034_(c.f_82479_, c.f_82480_ + 0.1, c.f_82481_);
            m_20256_(Vec3.f_82478_);
            m_5496_(SoundEvents.f_11913_, 3f, 0.5f);
            ModNetwork.shake(level, c, 60, 1.2f, 20);
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_,
                    10f, 2.6f, 0, 0, 20, 0xA050FF));
            level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 2, 2, 0.5, 2, 0);
        } else if (t < 220) {
            // FALLING APART.
            m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 16 == 0) m_5496_(SoundEvents.f_215762_, 3f, 0.6f);
            if (t % 4 == 0) level.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                    10, 2.5, 1, 2.5, 0.12);

            if (t == 190) {
                setSkill(WyvernSkill.ANCESTRAL_ROAR, Vec3.f_82478_);
                m_5496_(SoundEvents.f_11894_, 4f, 0.3f);
            }
        } else {
            // --- Final blast, then death. ---------------------------------------------
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2, m_20189_(), 3,
                    1, 1, 1, 0);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2, m_20189_(), 120,
                    3, 2, 3, 0.4);
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    30f, 5f, 0, 0, 30, 0xFFD878));
            ModNetwork.shake(level, m_20182_(), 80, 1.6f, 30);
            m_5496_(SoundEvents.f_11891_, 3f, 1f);
            // Keeps the last player who hurt it counted as recent, so the death still counts as a
            // player kill.
            if (f_20888_ != null) f_20889_ = 100;
            f_19804_.m_135381_(PHASE, P2); // back to phase 2 so it dies at its phase 2 size
            m_21153_(0f);
            // Health goes to 0 first, then the death handler runs.
            m_6667_(m_269291_().m_287172_());
        }
    }

    // =======================================================================
    // HOME
    // =======================================================================

    private void goHome() {
        // phase(HOME) runs before endAttack, so the pause computed there uses phase 1's range; all
        // pending hazards are dropped and swarm shots within 100 blocks are discarded.
        phase(HOME);
        endAttack();
        meteors.clear();
        rings.clear();
        rainShots.clear();
        for (WyvernSwarmEntity s : m_9236_().m_45976_(WyvernSwarmEntity.class,
                m_20191_().m_82400_(100))) s.m_146870_();
    }

    private void tickHome(ServerLevel level) {
        // Flies home through blocks for up to 400 ticks, then snaps to home whether or not it
        // arrived.
        m_20242_(true);
        f_19794_ = true;
        if (!flying()) flying(true);
        Vec3 d = home.m_82546_(m_20182_());
        if (d.m_82553_() > 1.5 && phaseTicks < 400) {
            flyTo(home, 0.9);
            return;
        }
        f_19794_ = false;
        m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
        m_20256_(Vec3.f_82478_);
        // Whatever it broke, it rebuilds.
        if (islandGone || caveGone) {
            // One rebuild call covers both the island and the cave.
            WyvernLairStructure.rebuildIsland(level, center);
            islandGone = false;
            caveGone = false;
        }
        // Max health goes back to P1_HP before health is set, so a king sent home from phase 2
        // sleeps at 1500, not 2000.
        AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22100_(P1_HP);
        m_21153_(P1_HP);
        flying(false);
        state(NONE);
        // Faces yaw 180 on both head and body before sleeping.
        m_146922_(180f);
        f_20883_ = 180f;
        phase(SLEEP);

        // The Heart comes back at the pedestal and does not despawn.
        ItemEntity heart = new ItemEntity(level, pedestal.m_123341_() + 0.5, pedestal.m_123342_() + 1.2,
                pedestal.m_123343_() + 0.5, new ItemStack(ModEclipse.HEART.get()));
        heart.m_20256_(Vec3.f_82478_);
        heart.m_149678_();
        level.m_7967_(heart);
    }

    // =======================================================================
    // Boss plumbing
    // =======================================================================

    @Override
    public void m_6457_(ServerPlayer player) {
        // A player who starts tracking the entity is added to the boss bar.
        super.m_6457_(player);
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        // Removed from the bar when they stop tracking it.
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        // Keeps the bar's title in step with the display name.
        super.m_6593_(name);
        bossBar.m_6456_(m_5446_());
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
        // 14 to 36 scales; the trophy has a 15% chance and the crown 50%, and the other drops come
        // every time.
        this.m_19983_(new ItemStack(ModWyvernKing.ABSOLUTE_SCALE.get(), 14 + f_19796_.m_188503_(23)));
        this.m_19983_(new ItemStack(ModWyvernKing.KING_HEART.get()));
        if (f_19796_.m_188501_() < 0.15f)
            this.m_19983_(new ItemStack(ModWyvernKing.TROPHY_ITEM.get()));
        this.m_19983_(new ItemStack(ModWyvernKing.WYVERN_CORE.get()));
        this.m_19983_(WyvernScrollItem.of(ModEclipse.SKILL_SCROLL.get(), WyvernSkill.DISARMING_ROAR));
        if (f_19796_.m_188501_() < 0.50f)
            this.m_19983_(new ItemStack(ModEclipse.CROWN.get()));
    }

    // --- NBT ------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Positions are stored packed into longs; the current attack, timers, clash and queued
        // hazards are not written.
        tag.m_128356_("KingCenter", center.m_121878_());
        tag.m_128356_("KingPedestal", pedestal.m_121878_());
        tag.m_128347_("KingHomeX", home.f_82479_);
        tag.m_128347_("KingHomeY", home.f_82480_);
        tag.m_128347_("KingHomeZ", home.f_82481_);
        tag.m_128405_("KingPhase", phase());
        tag.m_128379_("KingIslandGone", islandGone);
        tag.m_128379_("KingCaveGone", caveGone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        center = BlockPos.m_122022_(tag.m_128454_("KingCenter"));
        pedestal = BlockPos.m_122022_(tag.m_128454_("KingPedestal"));
        home = new Vec3(tag.m_128459_("KingHomeX"), tag.m_128459_("KingHomeY"), tag.m_128459_("KingHomeZ"));
        islandGone = tag.m_128471_("KingIslandGone");
        caveGone = tag.m_128471_("KingCaveGone");
        // Saved mid-wake or mid-fall, it resumes in phase 1.
        int ph = tag.m_128451_("KingPhase");
        // A king saved during WAKE or FALL comes back in phase 1; the other phases load as saved,
        // with phaseTicks starting from 0.
        f_19804_.m_135381_(PHASE, ph == FALL || ph == WAKE ? P1 : ph);
        // Phase 2 needs its larger max health back, since the attribute builder only sets P1_HP.
        if (phase() == P2) {
            AttributeInstance hp = m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(P2_HP);
        }
    }

    // --- Dev ------------------------------------------------------------------

    /** Fixed flying pose for the trophy render; time drives the wing flap. */
    public void trophyPose(float time) {
        // Writes PHASE directly, sets the wing fields to 1 and both flap fields to time × 0.42,
        // and sets the tick counter to time so tick-driven motion matches.
        f_19804_.m_135381_(PHASE, P1);
        flying(true);
        wings = wingsO = 1f;
        flapTO = flapT = time * 0.42f;
        f_19797_ = (int) time;
    }

    /** Dev shortcuts: 100 wake, 101 phase 1, 102 fall, 103 home, 104 phase 2, 105 rider clash,
     *  106 death; any other value starts that attack. */
    public void devForce(int what) {
        if (what == 100) {
            phase(WAKE);
        } else if (what == 101) {
            startPhase1();
        } else if (what == 102) {
            // Health is set to 1 first, as the damage path would leave it before a fall.
            m_21153_(1f);
            startFall();
        } else if (what == 103) {
           goHome();
        } else if (what == 105) { // rider clash
            // Starts a tracking laser already at its 50-tick mark and, when the nearest player
            // rides a wyvern, puts them straight into a clash at 0.5.
            target = nearestPlayer();
            attack(A_TRACK);
            atkTicks = 50;
            breathKind(KIND_LASER);
            state(BREATH);
            clashWith = target instanceof Player tp && tp.m_20202_() instanceof EclipseWyrmEntity
                    ? tp : null;
            clashProg = 0.5f;
            clashTicks = 0;
        } else if (what == 106) { // kill blow -> death
            // PHASE is written directly so the death sequence begins from phase 2 at 1 health.
            f_19804_.m_135381_(PHASE, P2);
            m_21153_(1f);
            startDying();
        } else if (what == 104) { // fight -> phase 2, at full
            f_19804_.m_135381_(PHASE, P2);
            AttributeInstance hp = m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(P2_HP);
            m_21153_(P2_HP);
            attack(A_NONE);
        } else {
            // Any other value is used as an attack id as it is; during a fight, an id with no tick
            // method ends on the next tick through tickFight's default branch.
            target = nearestPlayer();
            if (target != null) {
                attack(what);
                announce(what);
                aimA = target.m_20182_();
                aimB = Vec3.f_82478_;
                diveHit = false;
            }
        }
    }

    @Override
    public String devStatus() {
        return "KING phase=" + phase() + " attack=" + attack() + " atkTicks=" + atkTicks
                + " hp=" + Math.round(m_21223_()) + "/" + Math.round(m_21233_())
                + " scale=" + renderScale() + " away=" + awayTicks
                + " pos=" + Math.round(m_20185_()) + "," + Math.round(m_20186_()) + "," + Math.round(m_20189_())
                + " center=" + center.m_123344_();
    }
}
