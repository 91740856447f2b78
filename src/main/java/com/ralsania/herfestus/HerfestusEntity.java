/*
 * Runs a forge boss fight in phases. In phase 1 he stands still and alternates thrown weapons,
 * which break arena pillars, with magma sparks. Phase 2 cycles sword, axe and spear attacks, and a
 * fury at 30% health opens phase 3 with the hammer. An empowered variant rebuilds a wider volcano
 * arena, starts in phase 2, caps each hit, and ends in a scripted finale that summons
 * HerfestusMasterEntity. The server tick picks the nearest fighter and either advances the running
 * attack script, keyed by attackTicks, or chooses a new one through begin; finish returns him to
 * idle with a cooldown. Clients read the synced attack, phase and weapon values, and static
 * helpers block building near a live boss.
 */
package com.ralsania.herfestus;

import com.ralsania.boss.BossFx;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.ThrownBlockEntity;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania")
public class HerfestusEntity extends Monster {

    /**
     * Attack ids stored in the synced ATTACK value, with NONE meaning idle. begin decides which
     * attacks count toward lastAttack by numeric range, so renumbering these changes how repeats
     * are avoided.
     */
    public static final int NONE = 0, DESCEND = 1, IGNITE = 2, THROW = 3, SPARKS = 4, LEAVE = 5;
    public static final int SWORD_ARC = 6, SWORD_COMBO = 7, AXE_CHOP = 8, AXE_SPIN = 9;
    public static final int SPEAR_THRUST = 10, SPEAR_RAIN = 11, SWAP = 12, FURY = 13, QUAKE = 14;
    public static final int LEAP = 15, HAMMER_SPIN = 16, EMBERS = 17, ARSENAL = 18, METEOR = 19;
    public static final int REBUILD = 20, FINALE = 21;
    /** Empowered Herfestus only. */
    public static final int ERUPTION = 22, DOUBLE_SLAM = 23;

    /**
     * Weapon indices for the synced WEAPON value. Random picks in tickThrow and tickSwap use
     * nextInt(3) and so only yield 0 to 2; HAMMER is set only as the default and when fury opens
     * phase 3.
     */
    public static final int SWORD = 0, AXE = 1, SPEAR = 2, HAMMER = 3;

    /**
     * Health of the normal form. summonEmpowered replaces it with EMPOWERED_HP on the attribute
     * and then sets current health to match.
     */
    public static final float MAX_HP = 2400.0F;

    /**
     * MARK draws ordinary warning telegraphs. HOT marks strikes that are about to land, fiery
     * zones, and the last second of a throw lane.
     */
    public static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.4F, 0.1F), 1.6F);
    private static final DustParticleOptions HOT =
            new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.25F), 1.6F);

    /**
     * These accessors are synced to clients so rendering can follow the attack, its start tick,
     * the phase, the weapon, the anvil position and the empowered flag. Only server-side code in
     * this class writes them.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> WEAPON =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> HOME =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135039_);
    /** True for the empowered fight in the volcano. */
    private static final EntityDataAccessor<Boolean> EMPOWERED =
            SynchedEntityData.m_135353_(HerfestusEntity.class, EntityDataSerializers.f_135035_);

    /** Empowered Herfestus: health pool and the per-hit damage cap. */
    public static final float EMPOWERED_HP = 2000.0F;
    /**
     * Upper bound passed to LimitBreakerItem.cap, which produces the amount the empowered damage
     * handler actually applies.
     */
    public static final float EMPOWERED_CAP = 100.0F;

    /**
     * Boss bar whose progress the server tick sets to health divided by max health. The tracking
     * overrides add players to it and remove them from it.
     */
    private final ServerBossEvent bar =
            new ServerBossEvent(Component.m_237115_("entity.ralsania.herfestus"),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Standing flag per arena pillar, indexed like HerfestusArena's pillar helpers. tickThrow
     * reads it to find a pillar to break, and it is saved as a bitmask so a reload keeps broken
     * pillars broken.
     */
    private final boolean[] pillars = new boolean[HerfestusArena.PILLARS];

    /**
     * Ticks since the current attack began. The server tick increments it before calling the
     * attack script, so each script sees 1 on its first tick and does its setup at t == 1.
     */
    private int attackTicks;
    /**
     * Ticks left before a new attack is chosen. It starts at 40, so a fresh boss waits two seconds
     * after his first ceremony.
     */
    private int cooldown = 40;
    /**
     * Most recent attack recorded by begin, used by the random choice to avoid repeating the same
     * move twice in a row.
     */
    private int lastAttack;
    /**
     * Counts consecutive server ticks with no fighter in range; any tick with a target resets it
     * to zero.
     */
    private int lonely;
    /** Attacks made with the current weapon before swapping. */
    private int uses;
    /**
     * Weapon uses allowed before a swap. It is rerolled to 3–6 whenever phase 2 starts or a swap
     * happens.
     */
    private int usesMax = 4;

    /** Per-attack scratch — snapshot aims so lanes, thrown weapons and hits always agree. */
    private Vec3 dir = new Vec3(0, 0, 1);
    /**
     * Landing point for leap-style moves and the meteor mark, already dropped to floor height
     * through ground.
     */
    private Vec3 spot = Vec3.f_82478_;
    /**
     * Start position snapshotted at an attack's first tick, so lanes and arcs stay fixed while he
     * moves.
     */
    private Vec3 from = Vec3.f_82478_;
    /**
     * Item shown on the phase-1 thrown weapon, chosen at the throw's first tick.
     */
    private ItemStack thrown = ItemStack.f_41583_;
    /**
     * Marked ground points for multi-target attacks. begin clears it, so each attack fills it
     * afresh at its first tick.
     */
    private final List<Vec3> spots = new ArrayList<>();
    /** Arsenal: the hovering thrown copies, and each one's sealed target point. */
    private final List<ThrownWeaponEntity> arsenal = new ArrayList<>();
    /**
     * Locked aim point per arsenal weapon, with slot i belonging to arsenal.get(i). A slot is
     * written at that weapon's warn tick before the lane or the launch reads it.
     */
    private final Vec3[] arsenalAim = new Vec3[8];
    /**
     * Rise height for the current meteor, measured from open air at its first tick.
     */
    private int meteorHeight = 16;
    /**
     * Entity ids already hit in this attack, so hit applies damage at most once per id. begin
     * clears it, and multi-strike attacks clear it between strikes.
     */
    private final Set<Integer> struck = new HashSet<>();
    /**
     * Alternates phase-1 attacks; it flips after each choice so throws and sparks take turns,
     * starting with a throw.
     */
    private boolean phase1Throw = true;

    /**
     * Every pillar starts standing, matching summon, which builds each pillar in its cold state.
     */
    public HerfestusEntity(EntityType<? extends HerfestusEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 800;
        this.m_21530_();
        this.m_274367_(1.5F);
        Arrays.fill(pillars, true);
    }

    /**
     * Base attribute set for the normal form. summonEmpowered later raises max health, attack
     * damage and one more attribute on the spawned instance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP)
                .m_22268_(Attributes.f_22284_, 14.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    /**
     * Registers the synced defaults: idle, phase 1, hammer in hand, no home and not empowered. The
     * summon methods overwrite these right after spawning.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, 0);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(PHASE, 1);
        f_19804_.m_135372_(WEAPON, HAMMER);
        f_19804_.m_135372_(HOME, Optional.empty());
        f_19804_.m_135372_(EMPOWERED, false);
    }

    // ----- field state -----

    public boolean empowered() { return f_19804_.m_135370_(EMPOWERED); }

    /** Empowered fights use the wider volcano arena. */
    private double arenaR() { return empowered() ? VolcanoForge.ARENA_R : HerfestusArena.R; }

    /**
     * Reads the synced attack id, so it works on both the server and clients.
     */
    public int attack() { return f_19804_.m_135370_(ATTACK); }

    /** Timeline sync: the server field is stamped when an animation begins; the client
     *  captures its own clock edge-wise so clock offsets vanish. */
    private int clientAnimStart = Integer.MIN_VALUE;
    /**
     * Together these hold the last server start stamp the client saw and the client tick on which
     * it saw the change. Both begin at Integer.MIN_VALUE so the first read always counts as a
     * change.
     */
    private int clientAnimSeen = Integer.MIN_VALUE;
    /**
     * Length of the volcano rebuild sweep. The rebuild then waits until tick 100 before showing
     * him.
     */
    private static final int REBUILD_TICKS = 90;

    /**
     * On the server this returns the stamped start tick unchanged. A client never compares that
     * stamp with its own clock; when the stamp changes it records its own tick count as the start.
     * For example, a stamp of 5000 arriving when the client's counter reads 120 makes animations
     * start from 120, so any difference between the two counters cancels out.
     */
    private int animStart() {
        int server = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) return server;
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /**
     * Animation time in ticks with the partial tick added, measured from animStart, so it is 0 on
     * the tick an attack is first seen.
     */
    public float attackTime(float partial) { return f_19797_ - animStart() + partial; }

    public int phase() { return f_19804_.m_135370_(PHASE); }
    public int weapon() { return f_19804_.m_135370_(WEAPON); }

    /**
     * Anvil position, or null before the server tick fills in a fallback for a boss spawned
     * without one.
     */
    @Nullable
    public BlockPos home() {
        return f_19804_.m_135370_(HOME).orElse(null);
    }

    /** Item stack for a weapon index. */
    public static ItemStack weaponStack(int w) {
        // Maps 0 to 2 to the three thrown weapon items; any other index, HAMMER included, falls to
        // the default item.
        return new ItemStack(switch (w) {
            case SWORD -> Items.f_42393_;
            case AXE -> Items.f_42396_;
            case SPEAR -> Items.f_42713_;
            default -> Items.f_41852_;
        });
    }

    // ----- summoning -----

    /** Builds the cold forge and drops Herfestus onto the anvil. */
    public static void summon(ServerLevel level, BlockPos anvil) {
        // The forge starts cold.
        BlockPos floor = anvil.m_6625_(2);
        // Writes each block relative to the floor, two below the anvil, with flag 3 on every
        // placement.
        HerfestusArena.Setter set = (dx, dy, dz, s) ->
                level.m_7731_(floor.m_7918_(dx, dy, dz), s, 3);
        // Builds the forge unlit and each pillar cold. tickIgnite later lights the furnace and
        // rebuilds the pillars hot one at a time.
        HerfestusArena.furnace(set, false);
        for (int i = 0; i < HerfestusArena.PILLARS; i++) HerfestusArena.buildPillar(set, i, false);

        // Creation can return null, and in that case nothing is spawned. The arena blocks have
        // already been placed by then.
        HerfestusEntity h = ModHerfestus.HERFESTUS.get().m_20615_(level);
        if (h == null) return;
        // HOME has to be set before begin and before any tick, because floor, center and the
        // descent all measure from it.
        h.f_19804_.m_135381_(HOME, Optional.of(anvil));
        // Spawns 40 blocks above the anvil, floating, and facing 180 degrees of yaw. tickDescend
        // then holds him there and drops him onto the anvil.
        h.m_7678_(anvil.m_123341_() + 0.5, anvil.m_123342_() + 40, anvil.m_123343_() + 0.5, 180.0F, 0);
        h.m_20242_(true);
        level.m_7967_(h);
        // Starting DESCEND only after the entity is added means its first tick already runs the
        // descent script.
        h.begin(DESCEND);
        ModNetwork.shake(level, Vec3.m_82512_(anvil), 60.0, 1.3F, 40);
        level.m_5594_(null, anvil, SoundEvents.f_11848_.m_203334_(), SoundSource.HOSTILE, 4.0F, 0.5F);
        level.m_5594_(null, anvil, SoundEvents.f_11669_, SoundSource.HOSTILE, 2.0F, 0.4F);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                new AABB(anvil).m_82400_(48.0))) {
            p.m_5661_(Component.m_237115_("message.ralsania.herfestus_rises")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * The empowered fight: starts in phase 2 with the sword, hidden while the volcano
     * arena is rebuilt, then descends.
     */
    public static void summonEmpowered(ServerLevel level, BlockPos anvil) {
        // Builds a hidden boss that starts in phase 2 with the sword and uses the higher empowered
        // attributes. It begins with REBUILD, which reshapes the arena before the normal descent.
        HerfestusEntity h = ModHerfestus.HERFESTUS.get().m_20615_(level);
        if (h == null) return;
        h.f_19804_.m_135381_(EMPOWERED, true);
        h.f_19804_.m_135381_(HOME, Optional.of(anvil));
        h.f_19804_.m_135381_(PHASE, 2);
        h.f_19804_.m_135381_(WEAPON, SWORD);
        // Each attribute is required to exist, so a missing attribute stops the summon with an
        // exception instead of leaving a half-set boss.
        Objects.requireNonNull(h.m_21051_(Attributes.f_22276_)).m_22100_(EMPOWERED_HP);
        Objects.requireNonNull(h.m_21051_(Attributes.f_22281_)).m_22100_(30.0);
        Objects.requireNonNull(h.m_21051_(Attributes.f_22284_)).m_22100_(18.0);
        // Current health is set only after the max is raised to EMPOWERED_HP, so it is not clamped
        // to a lower limit.
        h.m_21153_(EMPOWERED_HP);
        h.bar.m_6456_(Component.m_237115_("entity.ralsania.herfestus_empowered"));
        h.bar.m_6451_(BossEvent.BossBarColor.YELLOW);
        h.m_7678_(anvil.m_123341_() + 0.5, anvil.m_123342_() + 45, anvil.m_123343_() + 0.5, 180.0F, 0);
        h.m_20242_(true);
        // Stays hidden until tickRebuild clears it at tick 100. Loading a save also clears it for
        // the empowered form.
        h.m_6842_(true); // hidden until the rebuild finishes
        level.m_7967_(h);
        h.begin(REBUILD);
        ModNetwork.shake(level, Vec3.m_82512_(anvil), 70.0, 0.8F, 120);
        level.m_5594_(null, anvil, SoundEvents.f_11671_, SoundSource.HOSTILE, 4.0F, 0.4F);
        level.m_5594_(null, anvil, SoundEvents.f_11848_.m_203334_(), SoundSource.HOSTILE, 4.0F, 0.5F);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                new AABB(anvil).m_82400_(64.0))) {
            p.m_5661_(Component.m_237115_("message.ralsania.volcano_wakes")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Arena floor: two blocks below the anvil for the normal forge and three for the empowered
     * volcano. Without a home it falls back to his own block position.
     */
    private BlockPos floor() {
        BlockPos h = home();
        return h == null ? m_20183_() : h.m_6625_(empowered() ? 3 : 2);
    }

    /** Forge center, one block above the floor. */
    private Vec3 center() {
        // Block center of the floor, raised one block; every fighter search, center-based scatter
        // and rebuild measures from here.
        return Vec3.m_82539_(floor()).m_82520_(0, 1.0, 0);
    }

    /**
     * Captures the floor once, so every block one setter writes uses the same origin even if he
     * moves.
     */
    private HerfestusArena.Setter setter(ServerLevel level) {
        BlockPos f = floor();
        return (dx, dy, dz, s) -> level.m_7731_(f.m_7918_(dx, dy, dz), s, 3);
    }

    // ----- engine plumbing -----

    @Override public boolean m_6785_(double distance) { return false; }

    /**
     * Adds a player to the boss bar when that player starts tracking him; the override below
     * removes the player again.
     */
    @Override public void m_6457_(ServerPlayer p) {
        super.m_6457_(p);
        this.bar.m_6543_(p);
    }

    @Override public void m_6452_(ServerPlayer p) {
        super.m_6452_(p);
        this.bar.m_6539_(p);
    }

    @Override public boolean m_142535_(float d, float m, DamageSource s) { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override protected void m_8099_() { }
    @Override public boolean m_7327_(Entity e) { return false; }

    // ----- attack machinery -----

    private void begin(int attack) {
        // Stamps the attack and its start tick for clients, then resets the tick counter and
        // clears struck and spots, so no state from the previous attack carries over.
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, f_19797_);
        this.attackTicks = 0;
        this.struck.clear();
        this.spots.clear();
        // Records weapon attacks (SWORD_ARC through SPEAR_RAIN) and ids from QUAKE upward. The
        // early ceremonies, SWAP and FURY leave lastAttack unchanged, so the repeat check still
        // sees the last real move.
        if ((attack >= SWORD_ARC && attack <= SPEAR_RAIN) || attack >= QUAKE) lastAttack = attack;
        // Stops any path so the attack script alone controls his movement.
        this.m_21573_().m_26573_();
    }

    /**
     * Returns him to idle and sets the wait before the next choice.
     */
    private void finish(int cd) {
        f_19804_.m_135381_(ATTACK, NONE);
        // Phase 3 attacks come faster.
        this.cooldown = phase() == 3 ? Math.max(12, cd * 2 / 3) : cd;
    }

    /**
     * Damage is the current attack-damage attribute times the multiplier. For example, 20 × 1.3
     * gives 26 for the normal throw, and the empowered form's 30 gives 39.
     */
    private float dmg(float mult) {
        return (float) this.m_21133_(Attributes.f_22281_) * mult;
    }

    /**
     * Drops a point to 1.05 above the floor block's y, keeping its x and z, so marks and hit
     * centers sit just over the arena surface.
     */
    private Vec3 ground(Vec3 p) {
        return new Vec3(p.f_82479_, floor().m_123342_() + 1.05, p.f_82481_);
    }

    /**
     * Searches a box reaching arenaR + 6 sideways and 20 up and down from the center. It keeps
     * living players that fail both the m_5833_ check and the m_7500_ creative check that the
     * block guards also use.
     */
    private List<Player> fighters() {
        Vec3 c = center();
        return m_9236_().m_6443_(Player.class,
                new AABB(c, c).m_82377_(arenaR() + 6, 20, arenaR() + 6),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
    }

    /** Danger lane between two points, drawn at floor height. */
    private void lane(ServerLevel level, DustParticleOptions mark, Vec3 a, Vec3 b, double width) {
        // Both ends are dropped to the floor before drawing, so lanes lie flat even when he is
        // airborne.
        BossFx.lane(level, mark, ground(a), ground(b), width);
    }

    /**
     * Draws a filled disk and a ring of the same radius at floor height.
     */
    private void disk(ServerLevel level, DustParticleOptions mark, Vec3 c, double r) {
        Vec3 g = ground(c);
        BossFx.disk(level, mark, g, r);
        BossFx.ring(level, mark, g, r, 0.5);
    }

    /**
     * Tests whether p lies within half of the segment from `from` to `to` in the horizontal plane,
     * ignoring height. It projects p onto the segment, clamps the projection to the ends, and
     * measures to the nearest point. For example, with the segment (0,0)→(10,0) and half 1.6,
     * p=(5,1.5) projects to k=0.5 and lies 1.5 away, so it is inside; p=(12,0) clamps to k=1 and
     * lies 2 away, so it is outside. A segment of near-zero length reduces to a radius test around
     * `from`.
     */
    private static boolean inLane(Vec3 p, Vec3 from, Vec3 to, double half) {
        Vec3 d = to.m_82546_(from).m_82542_(1, 0, 1);
        double len2 = d.m_82556_();
        Vec3 q = p.m_82546_(from).m_82542_(1, 0, 1);
        double k = len2 < 1.0e-6 ? 0 : Mth.m_14008_(q.m_82526_(d) / len2, 0, 1);
        return q.m_82546_(d.m_82490_(k)).m_82553_() <= half;
    }

    /**
     * Returns at once if struck already holds the entity's id. Otherwise it deals dmg(mult) from a
     * damage source built from this mob, then adds horizontal push away from him plus `up` to the
     * target's motion. When the target stands on his exact spot it is pushed along dir instead.
     */
    private void hit(LivingEntity e, float mult, double push, double up) {
        if (!struck.add(e.m_19879_())) return;
        e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
        Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        d = d.m_82556_() < 1.0E-4 ? dir : d.m_82541_();
        e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * push, up, d.f_82481_ * push));
        e.f_19864_ = true;
    }

    /**
     * Every living entity in the box except himself, which includes non-player mobs that wander
     * into a strike.
     */
    private List<LivingEntity> victims(AABB box) {
        return m_9236_().m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_());
    }

    /**
     * Turns toward p horizontally and sets body and head yaw to the same value. For example, a
     * point straight along +z gives an atan2 of 90 degrees, so the yaw becomes 0.
     */
    private void face(Vec3 p) {
        float yaw = (float) (Mth.m_14136_(p.f_82481_ - m_20189_(), p.f_82479_ - m_20185_()) * (180.0F / (float) Math.PI)) - 90.0F;
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Horizontal unit vector toward the target. Within about 0.03 blocks it keeps the previous
     * dir, so it never normalizes a zero vector.
     */
    private Vec3 aimAt(Player target) {
        Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        return to.m_82556_() < 1.0E-3 ? dir : to.m_82541_();
    }

    /** Untouchable in phase 1 and during ceremonies; the empowered form caps every hit and
     *  turns the killing blow into the finale. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources carrying this tag go straight to the parent handler before any phase, immunity
        // or cap check.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        int atk = attack();
        if (empowered()) {
            // The empowered form ignores all damage during its descent, rebuild, fury and finale.
            if (atk == DESCEND || atk == FINALE || atk == REBUILD || atk == FURY) return false;
            amount = LimitBreakerItem.cap(source, amount, EMPOWERED_CAP);
            // A hit that would empty his health is turned into the finale on the server: health is
            // held at 1 and FINALE begins, and tickFinale performs the actual death. For example,
            // at 80 health a capped hit of 100 takes this path.
            if (amount >= m_21223_() && !m_9236_().f_46443_) {
                m_21153_(1.0F);
                begin(FINALE);
                return true;
            }
            boolean hit = super.m_6469_(source, amount);
            // Fury starts only from idle, on a hit that brings him to 30% of max health or below,
            // on the server and in phase 2. With EMPOWERED_HP that threshold is 600 health, and
            // 720 for the normal 2400.
            if (hit && phase() == 2 && m_21223_() <= m_21233_() * 0.3F && atk == NONE
                    && !m_9236_().f_46443_) begin(FURY);
            return hit;
        }
        // The normal form cannot be hurt in phase 1 or during the descent, ignite, leave and fury
        // ceremonies. The message goes out only on ticks divisible by 10, so rapid hits don't spam
        // the player.
        if (phase() == 1 || atk == DESCEND || atk == IGNITE || atk == LEAVE || atk == FURY) {
            // Invulnerable — tell the attacker now and then.
            if (source.m_7639_() instanceof Player p && f_19797_ % 10 == 0 && !m_9236_().f_46443_) {
                p.m_5661_(Component.m_237115_("message.ralsania.herfestus_untouchable")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            return false;
        }
        // Same fury trigger as the empowered path, with a threshold of 720 for the normal 2400 max
        // health.
        boolean hit = super.m_6469_(source, amount);
        if (hit && phase() == 2 && m_21223_() <= m_21233_() * 0.3F && atk == NONE
                && !m_9236_().f_46443_) {
            begin(FURY);
        }
        return hit;
    }

    // ----- brain -----

    @Override
    protected void m_8024_() {
        // Server-side tick. It picks the nearest fighter, advances the running attack script, or
        // chooses the next attack once the cooldown has run out. The cast to ServerLevel assumes
        // this runs only on the server.
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();

        bar.m_142711_(m_21223_() / m_21233_());
        // A boss without a stored home adopts the point two blocks above his current block, so
        // floor then resolves to where he stands.
        if (home() == null) f_19804_.m_135381_(HOME, Optional.of(m_20183_().m_6630_(2)));

        // The nearest fighter is chosen by squared distance, so best later gives the real distance
        // through Math.sqrt.
        List<Player> fighters = fighters();
        Player target = null;
        double best = Double.MAX_VALUE;
        for (Player p : fighters) {
            double d = p.m_20280_(this);
            if (d < best) { best = d; target = p; }
        }

        int atk = attack();

        // Rebuild and finale run regardless of who is around.
        if (atk == REBUILD || atk == FINALE) {
            // These two ceremonies ignore fighters and the lonely check, so the rebuild and the
            // death sequence always run to completion.
            attackTicks++;
            if (atk == REBUILD) tickRebuild(level);
            else tickFinale(level);
            return;
        }

        // Alone for a minute: the forge cools and he leaves.
        if (target == null && atk != DESCEND) {
            // More than 1200 consecutive ticks with no fighter (outside the descent) removes him.
            // The normal form cools its forge and pillars first; the empowered volcano is left as
            // it is.
            if (++lonely > 1200) {
                if (!empowered()) {
                    HerfestusArena.furnace(setter(level), false);
                    coolGrooves(level);
                }
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 2.0, m_20189_(),
                        60, 1.0, 2.0, 1.0, 0.05);
                m_146870_();
            }
            return;
        }
        // Any tick that finds a target resets the timer, so only an unbroken absence removes him.
        lonely = 0;

        // Phase 3: flames and smoke around him.
        if (phase() == 3 && f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.45, 0.8, 0.45, 0.02);
            if (f_19797_ % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 2.6, m_20189_(), 1, 0.2, 0.1, 0.2, 0.01);
            }
        }

        // A running attack takes the whole tick. No new attack is chosen and no chasing happens
        // until the script calls finish.
        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case DESCEND -> tickDescend(level);
                case IGNITE -> tickIgnite(level);
                case THROW -> tickThrow(level, target);
                case SPARKS -> tickSparks(level, fighters);
                case LEAVE -> tickLeave(level, target);
                case SWORD_ARC -> tickSwordArc(level, target);
                case SWORD_COMBO -> tickSwordCombo(level, target);
                case AXE_CHOP -> tickAxeChop(level, target);
                case AXE_SPIN -> tickSpin(level, target, 6.0, 0.9F);
                case SPEAR_THRUST -> tickThrust(level, target);
                case SPEAR_RAIN -> tickSpearRain(level, target);
                case SWAP -> tickSwap(level);
                case FURY -> tickFury(level);
                case QUAKE -> tickQuake(level);
                case LEAP -> tickLeap(level, target);
                case HAMMER_SPIN -> tickSpin(level, target, 7.5, 1.1F);
                case ARSENAL -> tickArsenal(level, target);
                case METEOR -> tickMeteor(level, target);
                case ERUPTION -> tickEruption(level, fighters);
                case DOUBLE_SLAM -> tickDoubleSlam(level);
                // EMBERS reaches its script through this default branch, so any id without its own
                // case also runs the embers script.
                default -> tickEmbers(level, fighters);
            }
            return;
        }

        // Phase 1: stand still, alternating throws and sparks.
        if (phase() == 1) {
            // target cannot be null here: a null target with no attack returned in the lonely
            // branch above, and a null target during DESCEND returned from the dispatch.
            face(target.m_20182_());
            m_20256_(Vec3.f_82478_);
            // He stays still and waits out the cooldown, then starts the next phase-1 attack and
            // flips phase1Throw.
            if (--cooldown <= 0) {
                begin(phase1Throw ? THROW : SPARKS);
                phase1Throw = !phase1Throw;
            }
            return;
        }

        // Close to melee range.
        double dist = Math.sqrt(best);
        // In phases 2 and 3 he chases the target beyond 4 blocks, faster in phase 3, and stops at
        // closer range. He keeps facing the target either way.
        face(target.m_20182_());
        if (dist > 4.0) {
            this.m_21573_().m_5624_(target, phase() == 3 ? 1.3 : 1.1);
        } else {
            this.m_21573_().m_26573_();
        }

        // The cooldown ticks down every idle tick, even while he is chasing.
        if (--cooldown > 0) return;

        // Phase 2: swap weapons after enough uses.
        if (phase() == 2 && uses >= usesMax) {
            begin(SWAP);
            return;
        }

        float r = f_19796_.m_188501_();
        // The checks run in order, so a roll can fall through to a later attack when its own
        // attack was the last one used. For example, with r = 0.1 after a METEOR, the meteor test
        // fails and QUAKE is chosen. HAMMER_SPIN also needs the target within 10 blocks. If
        // everything fails he uses EMBERS, or LEAP when EMBERS was the last attack.
        if (phase() == 3) {
            // Phase 3: random hammer attack, avoiding a repeat where possible.
            begin(r < 0.18F && lastAttack != METEOR ? METEOR
                    : r < 0.40F && lastAttack != QUAKE ? QUAKE
                    : r < 0.60F && lastAttack != LEAP ? LEAP
                    : r < 0.82F && lastAttack != HAMMER_SPIN && dist < 10.0 ? HAMMER_SPIN
                    : lastAttack != EMBERS ? EMBERS : LEAP);
            return;
        }
        // Only reached in phase 2, since phase 3 returned above. A roll below 0.15 gives ERUPTION
        // unless it was used last; otherwise DOUBLE_SLAM, unless that was used last, in which case
        // ERUPTION.
        if (empowered() && r < 0.3F) {
            begin(r < 0.15F && lastAttack != ERUPTION ? ERUPTION
                    : lastAttack != DOUBLE_SLAM ? DOUBLE_SLAM : ERUPTION);
            return;
        }
        // For the empowered form any r below 0.3 has already returned above, so only the normal
        // form reaches this branch.
        if (r < 0.14F && lastAttack != ARSENAL) {
            begin(ARSENAL);
            return;
        }
        // Only plain weapon attacks count toward the swap limit; ARSENAL and the empowered moves
        // do not.
        uses++;
        switch (weapon()) {
            // Close range favors the sweeping or spinning move for each weapon. The spear branch
            // also covers any other weapon index: within 9 blocks with r < 0.5 it thrusts,
            // otherwise r < 0.75 gives rain and anything higher gives a thrust.
            case SWORD -> begin(dist < 6.5 && r < 0.6F ? SWORD_ARC : SWORD_COMBO);
            case AXE -> begin(dist < 6.0 && r < 0.55F ? AXE_SPIN : AXE_CHOP);
            default -> begin(dist < 9.0 && r < 0.5F ? SPEAR_THRUST : r < 0.75F ? SPEAR_RAIN : SPEAR_THRUST);
        }
    }

    // ----- ceremonies -----

    private void tickDescend(ServerLevel level) {
        // Drops him onto the anvil: 40 ticks held high, a 12-tick fall, then a landing blast at
        // tick 52 and a hand-off at tick 60.
        int t = attackTicks;
        BlockPos anvil = home();
        // Without an anvil there is nothing to land on, so the descent ends at once with a short
        // cooldown.
        if (anvil == null) { finish(20); return; }
        // Standing height on the anvil is given by HerfestusArena.ANVIL_STAND. Fury returns him to
        // the same point.
        Vec3 top = Vec3.m_82539_(anvil).m_82520_(0, HerfestusArena.ANVIL_STAND, 0);
        if (t < 40) {
            // Hold high above the anvil.
            m_6034_(top.f_82479_, top.f_82480_ + 40, top.f_82481_);
            return;
        }
        // The fall eases in quadratically. At t = 46, k = 0.5 and he is 40 × (1 − 0.25) = 30 above
        // the stand; at t = 52, k = 1 and he reaches the stand.
        float k = Math.min(1.0F, (t - 40) / 12.0F);
        m_6034_(top.f_82479_, top.f_82480_ + 40 * (1.0F - k * k), top.f_82481_);
        m_20256_(Vec3.f_82478_);

        // On landing he regains gravity and is snapped to the exact stand point. Everything within
        // 4 blocks takes 0.6× damage and is knocked back.
        if (t == 52) { // landing
            m_20242_(false);
            m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
            level.m_5594_(null, anvil, SoundEvents.f_11668_, SoundSource.HOSTILE, 3.0F, 0.4F);
            level.m_5594_(null, anvil, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 0.6F);
            ModNetwork.shake(level, top, 50.0, 1.5F, 20);
            ModNetwork.fx(level, new ModNetwork.Fx(12, top.f_82479_, floor().m_123342_() + 1.05, top.f_82481_,
                    14.0F, 3.0F, 0, 0, 22, 0xFF6A10));
            level.m_8767_(ParticleTypes.f_123756_, top.f_82479_, top.f_82480_, top.f_82481_, 40, 2, 0.5, 2, 0);
            for (LivingEntity e : victims(new AABB(top, top).m_82400_(4.0))) {
                hit(e, 0.6F, 1.6, 0.6);
            }
        }
        // The empowered form has no ignite ceremony and goes idle after tick 60. The normal form
        // moves on to lighting the forge.
        if (t >= 60) {
            if (empowered()) {
                finish(30);
            } else {
                begin(IGNITE);
            }
        }
    }

    /**
     * Lights the forge: the anvil flares at ticks 12, 28 and 44, the pillars rise hot from tick
     * 46, the furnace lights at 70, and the ceremony ends at 90. anvil is read without a null
     * check, so this script expects a home to be set.
     */
    private void tickIgnite(ServerLevel level) {
        int t = attackTicks;
        BlockPos anvil = home();
        // The anvil flares three times.
        if (t == 12 || t == 28 || t == 44) {
            // Pitch rises with each flare: 0.56, then 0.64, then 0.72.
            level.m_5594_(null, anvil, SoundEvents.f_11671_, SoundSource.HOSTILE, 3.0F, 0.5F + t * 0.005F);
            level.m_8767_(ParticleTypes.f_123756_, anvil.m_123341_() + 0.5, anvil.m_123342_() + 2.0 + 0.2,
                    anvil.m_123343_() + 0.5, 25, 0.6, 0.3, 0.6, 0);
            level.m_8767_(ParticleTypes.f_123744_, anvil.m_123341_() + 0.5, anvil.m_123342_() + 2.0 + 0.2,
                    anvil.m_123343_() + 0.5, 30, 0.8, 0.4, 0.8, 0.08);
            ModNetwork.shake(level, this.m_20182_(), 40.0, 0.6F + t * 0.01F, 8);
        }
        if (t == 44) {
            level.m_5594_(null, anvil, SoundEvents.f_11705_, SoundSource.HOSTILE, 3.0F, 0.5F);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.herfestus_forge")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        }
        // Pillars rise one every 4 ticks.
        if (t >= 46 && t < 70 && (t - 46) % 4 == 0) {
            int i = (t - 46) / 4;
            HerfestusArena.buildPillar(setter(level), i, true);
            Vec3 pp = HerfestusArena.pillarPos(floor(), i);
            level.m_5594_(null, BlockPos.m_274446_(pp), SoundEvents.f_12032_, SoundSource.HOSTILE, 2.0F, 0.7F);
            level.m_5594_(null, BlockPos.m_274446_(pp), SoundEvents.f_11780_, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        // The furnace is lit only after the last pillar has been raised.
        if (t == 70) {
            HerfestusArena.furnace(setter(level), true);
            level.m_5594_(null, anvil, SoundEvents.f_11874_, SoundSource.HOSTILE, 3.0F, 0.5F);
        }
        if (t >= 90) finish(30);
    }

    // ----- phase 1: the hammer -----

    private void tickThrow(ServerLevel level, Player target) {
        // Phase-1 throw: an 80-tick warning lane from the forge center, the throw at tick 80, a
        // pillar check at 89, and the end at 96.
        int t = attackTicks;
        int warn = 80;
        Vec3 c = center();
        // Aims from the forge center rather than from his own position, so the lane crosses the
        // arena's pillars. If the target stands on the center it aims along +x.
        if (t == 1) {
            // Aim from the forge center and pick the weapon to throw.
            dir = target.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            dir = dir.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : dir.m_82541_();
            // Setting WEAPON to the thrown index lets clients show the weapon he is about to
            // throw.
            int w = f_19796_.m_188503_(3);
            thrown = weaponStack(w);
            f_19804_.m_135381_(WEAPON, w);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11679_, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        // The lane runs 25 blocks from the center. Drawing starts 2 blocks out so it does not
        // cover the anvil.
        Vec3 end = c.m_82549_(dir.m_82490_(25));
        face(end);

        if (t < warn) {
            // Warning lane, turning hot for the last second.
            if (t % 3 == 1) lane(level, t > warn - 20 ? HOT : MARK, c.m_82549_(dir.m_82490_(2)), end, 3.2);
            if (t % 20 == 0) level.m_5594_(null, m_20183_(), SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 1.0F, 0.5F + t / 160.0F);
            return;
        }

        // Launches from 2.4 above him and one block along the aim toward a point 2 above the floor
        // at the lane's end. Spawn failure skips the projectile but still plays the throw sounds.
        if (t == warn) {
            ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
            if (w != null) {
                w.setup(this, thrown, m_20182_().m_82520_(0, 2.4, 0).m_82549_(dir.m_82490_(1)),
                        new Vec3(end.f_82479_, floor().m_123342_() + 2.0, end.f_82481_), 12, dmg(1.3F));
                level.m_7967_(w);
            }
            level.m_5594_(null, m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 3.0F, 0.5F);
            level.m_5594_(null, m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 3.0F, 0.5F);
        }

        // The throw breaks the first standing pillar in its lane.
        if (t == warn + 9) {
            // Only one pillar falls per throw: the lowest-index standing pillar within 2.6 of the
            // lane, not necessarily the one nearest to him.
            int hitPillar = -1;
            for (int i = 0; i < HerfestusArena.PILLARS; i++) {
                if (pillars[i] && inLane(HerfestusArena.pillarPos(floor(), i), c, end, 2.6)) {
                    hitPillar = i;
                    break;
                }
            }
            if (hitPillar >= 0) destroyPillar(level, hitPillar);
        }

        // If the pillar break started LEAVE, attackTicks is reset, but this local t is still 89,
        // so the check does not end the new ceremony.
        if (t >= warn + 16) finish(30);
    }

    /**
     * Marks the pillar fallen, ruins its blocks, plays the break effects, and tells fighters how
     * many pillars remain.
     */
    private void destroyPillar(ServerLevel level, int i) {
        pillars[i] = false;
        Vec3 pp = HerfestusArena.pillarPos(floor(), i);
        HerfestusArena.ruin(setter(level), i, f_19796_);
        level.m_8767_(ParticleTypes.f_123812_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123755_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 60, 1.5, 4, 1.5, 0.05);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50735_.m_49966_()),
                pp.f_82479_, pp.f_82480_, pp.f_82481_, 120, 1.5, 4, 1.5, 0.3);
        level.m_5594_(null, BlockPos.m_274446_(pp), SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0F, 0.6F);
        level.m_5594_(null, BlockPos.m_274446_(pp), SoundEvents.f_11937_, SoundSource.HOSTILE, 3.0F, 0.6F);
        ModNetwork.shake(level, pp, 40.0, 1.0F, 14);

        // Counts the pillars still standing. The message uses this number, or reports that the
        // forge has cooled when none remain.
        int left = 0;
        for (boolean b : pillars) left += b ? 1 : 0;
        for (Player p : fighters()) {
            p.m_5661_(Component.m_237110_(left > 0
                            ? "message.ralsania.herfestus_pillar" : "message.ralsania.herfestus_cooled", left)
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
        // finish sets the cooldown to 10, and begin then overwrites the idle state at once, so the
        // phase-1 to phase-2 ceremony starts on the same tick.
        if (left == 0) {
            // No pillars left: he leaves the forge and phase 2 begins.
            finish(10);
            begin(LEAVE);
        }
    }

    /**
     * Phase-1 sparks: ground marks around every fighter, magma blocks hurled from the anvil at
     * tick 16, landing timed for tick 44, and the end at 52.
     */
    private void tickSparks(ServerLevel level, List<Player> fighters) {
        int t = attackTicks;
        int land = 44;
        // Each fighter gets one mark at their feet and three random marks 2.5 to 6.5 blocks away.
        // With two fighters, eight blocks are thrown.
        if (t == 1) {
            for (Player p : fighters) {
                spots.add(ground(p.m_20182_()));
                for (int i = 0; i < 3; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    double r = 2.5 + f_19796_.m_188500_() * 4.0;
                    spots.add(ground(p.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
                }
            }
        }
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, HOT, s, 2.6);
        // Each block starts 2.5 above the anvil's center and gets land − 16 = 28 as its flight
        // length, so it arrives as the marks stop being drawn at tick 44. home() is used without a
        // null check.
        if (t == 16) {
            // The anvil hurls magma blocks at every mark.
            BlockPos anvil = home();
            level.m_5594_(null, anvil, SoundEvents.f_11671_, SoundSource.HOSTILE, 3.0F, 0.6F);
            level.m_8767_(ParticleTypes.f_123756_, anvil.m_123341_() + 0.5, anvil.m_123342_() + 2.0 + 0.2,
                    anvil.m_123343_() + 0.5, 30, 0.6, 0.3, 0.6, 0);
            for (Vec3 s : spots) {
                ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
                if (e != null) {
                    e.setup(this, Blocks.f_50450_.m_49966_(),
                            Vec3.m_82512_(anvil).m_82520_(0, 2.5, 0), s, land - 16, dmg(0.55F), 0.7F);
                    level.m_7967_(e);
                }
            }
        }
        // Eight spare ticks after landing give the magma time to hit before he can act again.
        if (t >= land + 8) finish(30);
    }

    /** Phase 1 to 2: the forge goes out, he leaps off toward the target and phase 2
     *  opens with the sword. */
    private void tickLeave(ServerLevel level, Player target) {
        // Records his start and a landing point 8 blocks from the forge center toward the target,
        // snapped to the floor.
        int t = attackTicks;
        if (t == 1) {
            HerfestusArena.furnace(setter(level), false);
            m_5496_(SoundEvents.f_12363_, 4.0F, 0.5F);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(), 80, 4, 1, 4, 0.05);
            // The landing point is measured from the forge center, not from his stand, so it is
            // the same wherever he happens to be on the anvil.
            spot = ground(center().m_82549_(aimAt(target).m_82490_(8)));
            from = m_20182_();
        }
        // A 16-tick arc from tick 20 to tick 36, with the height given by sin(kπ) × 5. It peaks 5
        // blocks up at tick 28, where k = 0.5.
        if (t >= 20 && t <= 36) {
            float k = (t - 20) / 16.0F;
            Vec3 p = from.m_165921_(spot, k).m_82520_(0, Math.sin(k * Math.PI) * 5.0, 0);
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
        if (t == 36) {
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.6F);
            ModNetwork.shake(level, spot, 30.0, 1.2F, 14);
            ModNetwork.fx(level, new ModNetwork.Fx(12, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    8.0F, 2.5F, 0, 0, 18, 0xFF6A10));
            for (LivingEntity e : victims(new AABB(spot, spot).m_82400_(4.0))) hit(e, 0.8F, 1.6, 0.6);
            // Phase 2 starts on landing, not when the ceremony ends, so from here the damage
            // handler accepts hits as soon as LEAVE finishes at tick 50.
            f_19804_.m_135381_(PHASE, 2);
            f_19804_.m_135381_(WEAPON, SWORD); // phase 2 opens sword-first
            uses = 0;
            // nextInt(4) gives 0 to 3, so 3 to 6 weapon attacks come before the first swap.
            usesMax = 3 + f_19796_.m_188503_(4);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.herfestus_phase2")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        if (t >= 50) finish(20);
    }

    // ----- phase 2: the weapon cycle -----

    private void coolGrooves(ServerLevel level) {
        // Intact pillars are rebuilt cold; broken ones keep only a cold groove.
        for (int i = 0; i < HerfestusArena.PILLARS; i++) {
            // Used when the normal forge cools on death or abandonment: standing pillars are
            // rebuilt cold, and broken ones keep only a cold groove.
            if (pillars[i]) HerfestusArena.buildPillar(setter(level), i, false);
            else HerfestusArena.groove(setter(level), i, false);
        }
    }

    /**
     * Sword arc: three fanned lanes for 20 ticks, then one sweep at tick 22 and the end at tick
     * 34. dir is locked at tick 1.
     */
    private void tickSwordArc(ServerLevel level, Player target) {
        int t = attackTicks;
        if (t == 1) {
            dir = aimAt(target);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        }
        face(m_20182_().m_82549_(dir));
        double len = 7.5;
        if (t < 20) {
            // The lanes are the aim rotated by −0.6, 0 and +0.6, each 7.5 long, giving a visible
            // wedge of the swing.
            if (t % 3 == 1) for (int k = -1; k <= 1; k++) {
                Vec3 d = dir.m_82524_(k * 0.6F);
                lane(level, MARK, m_20182_(), m_20182_().m_82549_(d.m_82490_(len)), 2.6);
            }
            return;
        }
        if (t == 22) { // the arc sweeps across the lanes
            for (LivingEntity e : victims(m_20191_().m_82377_(len, 2, len))) {
                Vec3 to = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                // Hits anything within 8 horizontal blocks and within 0.85 radians (about 49
                // degrees) of the locked aim. That is slightly wider than the outer lanes at 0.6,
                // so standing on an outer lane is still hit.
                if (to.m_82553_() <= len + 0.5 && to.m_82541_().m_82526_(dir) > Math.cos(0.85))
                    hit(e, 1.25F, 1.6, 0.45);
            }
            level.m_8767_(ParticleTypes.f_123766_, m_20185_() + dir.f_82479_ * 3, m_20186_() + 1.5,
                    m_20189_() + dir.f_82481_ * 3, 6, 2.0, 0.3, 2.0, 0);
            m_5496_(SoundEvents.f_12316_, 2.5F, 0.5F);
        }
        if (t >= 34) finish(28);
    }

    /**
     * Sword combo: three 16-tick steps, each re-aiming, telegraphing an 8-block lane and lunging.
     * The strikes land at ticks 13, 29 and 45.
     */
    private void tickSwordCombo(ServerLevel level, Player target) {
        int t = attackTicks;
        // step counts whole 16-tick blocks from t = 1. For example, t = 29 gives step 1 with st
        // 12, the second strike.
        int step = (t - 1) / 16;
        int st = (t - 1) % 16;
        // After the third step it just waits, idle, until tick 58 before finishing.
        if (step >= 3) { if (t >= 58) finish(30); return; }
        // Clearing struck at each step lets the same target be hit by all three strikes. The lane
        // is drawn from where he stands at that moment.
        if (st == 0) {
            dir = aimAt(target);
            from = m_20182_();
            struck.clear();
        }
        face(m_20182_().m_82549_(dir));
        Vec3 a = from;
        Vec3 b = a.m_82549_(dir.m_82490_(8));
        if (st < 12 && st % 3 == 0) lane(level, MARK, a, b, 2.8);
        // The lunge and the hit use the same locked segment, so a target standing on the drawn
        // lane is hit even if his lunge carries him off it.
        if (st == 12) { // strike and lunge
            m_20334_(dir.f_82479_ * 0.9, 0.1, dir.f_82481_ * 0.9);
            f_19812_ = true;
            for (LivingEntity e : victims(new AABB(a, b).m_82377_(2, 2, 2))) {
                if (inLane(e.m_20182_(), a, b, 1.6)) hit(e, 0.85F, 1.0, 0.3);
            }
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F + step * 0.15F);
            level.m_8767_(ParticleTypes.f_123766_, a.f_82479_ + dir.f_82479_ * 3, a.f_82480_ + 1.5, a.f_82481_ + dir.f_82481_ * 3, 3, 1, 0.3, 1, 0);
        }
    }

    /**
     * Axe chop: a 15-block lane fixed at tick 1 and struck at tick 24. It launches victims mostly
     * upward (push 0.3, up 0.85) instead of far back.
     */
    private void tickAxeChop(ServerLevel level, Player target) {
        int t = attackTicks;
        double len = 15.0;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
            m_5496_(SoundEvents.f_12363_, 2.0F, 1.1F);
        }
        face(m_20182_().m_82549_(dir));
        Vec3 a = from;
        Vec3 b = a.m_82549_(dir.m_82490_(len));
        if (t < 24) {
            if (t % 3 == 1) lane(level, MARK, a, b, 3.2);
            return;
        }
        // Fx, hits, sounds and a shake all fire on tick 24. The shake is centered on the far end
        // of the lane.
        if (t == 24) {
            Vec3 g = ground(a);
            ModNetwork.fx(level, new ModNetwork.Fx(15, g.f_82479_, g.f_82480_, g.f_82481_,
                    (float) Math.atan2(dir.f_82481_, dir.f_82479_), (float) len, f_19796_.m_188501_() * 100.0F, 0, (int) len + 24, 0xFF5A10));
            for (LivingEntity e : victims(new AABB(a, b).m_82377_(2.5, 3, 2.5))) {
                if (inLane(e.m_20182_(), a, b, 1.9)) hit(e, 1.45F, 0.3, 0.85);
            }
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.7F);
            m_5496_(SoundEvents.f_11668_, 1.5F, 0.5F);
            ModNetwork.shake(level, b, 24.0, 1.0F, 12);
        }
        if (t >= 40) finish(30);
    }

    /** AXE_SPIN / HAMMER_SPIN: a telegraphed radius, then a spin that drifts toward the target. */
    private void tickSpin(ServerLevel level, Player target, double r, float mult) {
        // Spin: a 20-tick radius warning, 44 ticks of spinning while drifting toward the target,
        // then a pause. Only AXE_SPIN and HAMMER_SPIN use it, with their own radius and damage
        // multiplier.
        int t = attackTicks;
        if (t < 20) {
            if (t % 3 == 1) disk(level, MARK, m_20182_(), r);
            if (t == 2) m_5496_(SoundEvents.f_12363_, 2.0F, 1.3F);
            return;
        }
        // While spinning he drifts at 0.18 per tick toward the target when it is more than one
        // block away, keeping his vertical motion.
        if (t < 64) {
            // Drift toward the target while spinning.
            Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (to.m_82556_() > 1) {
                to = to.m_82541_();
                m_20334_(to.f_82479_ * 0.18, m_20184_().f_82480_, to.f_82481_ * 0.18);
            }
            // Yaw turns 40 degrees each tick, so a full turn takes 9 ticks.
            m_146922_(m_146908_() + 40.0F);
            f_20883_ = m_146908_();
            // struck is cleared on ticks 20, 28, …, 60, so a target staying close can be hit once
            // in each 8-tick window.
            if (t % 8 == 4) {
                struck.clear();
                m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.1, m_20189_(),
                        (float) r - 1.5F, 1.5F, 0, 0, 8, 0xFF8030));
            }
            // The box is shrunk by one block, and only entities closer than r − 0.5 by direct
            // distance are hit. For the axe that is 5.5 blocks; for the hammer, 7.
            for (LivingEntity e : victims(m_20191_().m_82377_(r - 1.0, 0.5, r - 1.0))) {
                if (e.m_20270_(this) < r - 0.5) hit(e, mult, 1.4, 0.4);
            }
            return;
        }
        m_20256_(Vec3.f_82478_);
        // He stops and waits 12 more ticks before going idle with a cooldown of 34.
        if (t >= 76) finish(34);
    }

    /**
     * Spear thrust: a 16-block lane for 20 ticks, then a 10-tick lunge that hits whatever he
     * touches, and the end at tick 42.
     */
    private void tickThrust(ServerLevel level, Player target) {
        int t = attackTicks;
        double len = 16.0;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
        }
        face(m_20182_().m_82549_(dir));
        if (t < 20) {
            if (t % 3 == 1) lane(level, MARK, from, from.m_82549_(dir.m_82490_(len)), 2.6);
            return;
        }
        // He lunges at 1.6 per tick along the locked aim. The hit box is his own bounding box
        // grown by one block, and struck limits each target to one hit for the whole lunge.
        if (t < 30) { // the commit: he lunges along the telegraph
            m_20334_(dir.f_82479_ * 1.6, m_20184_().f_82480_, dir.f_82481_ * 1.6);
            f_19812_ = true;
            for (LivingEntity e : victims(m_20191_().m_82400_(1.0))) {
                hit(e, 1.35F, 1.8, 0.4);
            }
            if (t == 20) m_5496_(SoundEvents.f_12519_, 2.0F, 0.7F);
            return;
        }
        m_20256_(Vec3.f_82478_);
        if (t >= 42) finish(30);
    }

    /** Spear rain: tridents fall on marks around the target. */
    private void tickSpearRain(ServerLevel level, Player target) {
        // Spear rain: six marks around the target, tridents spawned 26 blocks above each at tick
        // 30, and the end at tick 50.
        int t = attackTicks;
        int land = 40;
        // One mark on the target and five more 2.5 to 7 blocks around it, all fixed at tick 1, so
        // a target that moves away escapes.
        if (t == 1) {
            spots.add(ground(target.m_20182_()));
            for (int i = 0; i < 5; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 2.5 + f_19796_.m_188500_() * 4.5;
                spots.add(ground(target.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
            }
            m_5496_(SoundEvents.f_12520_, 2.5F, 0.6F);
        }
        face(target.m_20182_());
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, MARK, s, 2.0);
        // Each trident is spawned 26 above its mark and aimed at 0.6 above it, with 10 passed as
        // the flight argument. That lines its landing up with tick 40, when the marks stop.
        if (t == land - 10) {
            for (Vec3 s : spots) {
                ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
                if (w != null) {
                    w.setup(this, new ItemStack(Items.f_42713_), s.m_82520_(0, 26, 0), s.m_82520_(0, 0.6, 0), 10, dmg(0.8F));
                    level.m_7967_(w);
                }
            }
        }
        // Ends ten ticks after the marks stop, giving the tridents time to land first.
        if (t >= land + 10) finish(30);
    }

    /** Switch to a different weapon. */
    private void tickSwap(ServerLevel level) {
        // Swaps at tick 8 and goes idle at tick 20, resetting the swap counter and rerolling the
        // limit to 3–6.
        int t = attackTicks;
        if (t == 8) {
            int w;
            // Rerolls until the new weapon differs from the current one. When the current weapon
            // is HAMMER, no roll can match it, so the first roll is kept.
            do { w = f_19796_.m_188503_(3); } while (w == weapon());
            f_19804_.m_135381_(WEAPON, w);
            uses = 0;
            usesMax = 3 + f_19796_.m_188503_(4);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 2.5, m_20189_(), 40, 0.6, 0.8, 0.6, 0.06);
            m_5496_(SoundEvents.f_11679_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_11705_, 1.5F, 0.6F);
        }
        if (t >= 20) finish(10);
    }

    /** Fury at 30% health: back to the anvil, then phase 3 with the hammer. */
    private void tickFury(ServerLevel level) {
        // Phase 2 to 3: at tick 1 he is moved onto the anvil stand, he rumbles until tick 50, then
        // he takes the hammer and releases a shockwave. Flame columns rise until tick 70. home()
        // is used without a null check.
        int t = attackTicks;
        BlockPos anvil = home();
        // He stands on the anvil's top, where the descent lands him; the anvil is built the same
        // way in both arenas, so this is 2 above the anvil in either form.
        Vec3 stand = Vec3.m_82539_(anvil).m_82520_(0, HerfestusArena.ANVIL_STAND, 0);
        if (t == 1) {
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.5, m_20189_(), 40, 0.6, 1.0, 0.6, 0.02);
            // Places him directly on the stand, wherever in the arena fury was triggered.
            m_6021_(stand.f_82479_, stand.f_82480_, stand.f_82481_);
            m_5496_(SoundEvents.f_12363_, 4.0F, 0.45F);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.herfestus_fury")
                        .m_130940_(ChatFormatting.DARK_RED), true);
            }
        }
        m_20256_(Vec3.f_82478_);
        // Rumbles on ticks 15, 20, …, 45, with pitch and shake growing with t.
        if (t > 10 && t < 50 && t % 5 == 0) {
            level.m_5594_(null, anvil, SoundEvents.f_11669_, SoundSource.HOSTILE, 1.5F, 0.5F + t * 0.01F);
            level.m_8767_(ParticleTypes.f_123756_, stand.f_82479_, stand.f_82480_, stand.f_82481_, 6, 0.6, 0.2, 0.6, 0);
            ModNetwork.shake(level, stand, 40.0, 0.3F + t * 0.01F, 6);
        }
        // Phase 3 begins here. Only the normal forge relights its furnace; the volcano arena has
        // none to relight.
        if (t == 50) {
            f_19804_.m_135381_(PHASE, 3);
            f_19804_.m_135381_(WEAPON, HAMMER);
            if (!empowered()) HerfestusArena.furnace(setter(level), true);
            level.m_5594_(null, anvil, SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0F, 0.5F);
            level.m_5594_(null, anvil, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.5F, 1.4F);
            level.m_8767_(ParticleTypes.f_123756_, stand.f_82479_, stand.f_82480_ + 2.0, stand.f_82481_, 80, 2.0, 2.0, 2.0, 0);
            level.m_8767_(ParticleTypes.f_123744_, stand.f_82479_, stand.f_82480_ + 2.0, stand.f_82481_, 120, 2.0, 3.0, 2.0, 0.15);
            ModNetwork.shake(level, stand, 60.0, 1.8F, 25);
            ModNetwork.fx(level, new ModNetwork.Fx(12, stand.f_82479_, floor().m_123342_() + 1.05,
                    stand.f_82481_, 16.0F, 3.5F, 0, 0, 24, 0xFF3A08));
            // Shockwave knocks everyone nearby outward.
            for (LivingEntity e : victims(m_20191_().m_82377_(8.0, 3.0, 8.0))) {
                hit(e, 0.5F, 2.2, 0.7);
            }
        }
        // Eight rising flame columns around the arena; purely cosmetic.
        if (t >= 50 && t < 70 && t % 2 == 0) {
            // Eight columns spaced π/4 apart at radius 14 from the center. They turn 0.05 radians
            // and rise 0.6 blocks per tick, from floor + 1 at tick 50 to about 11 blocks up by
            // tick 68.
            BlockPos f = floor();
            Vec3 c = center();
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0 + (t - 50) * 0.05;
                double x = c.f_82479_ + Math.cos(a) * 14.0, z = c.f_82481_ + Math.sin(a) * 14.0;
                double y = f.m_123342_() + 1.0 + (t - 50) * 0.6;
                level.m_8767_(ParticleTypes.f_123744_, x, y, z, 12, 0.4, 0.6, 0.4, 0.04);
                level.m_8767_(ParticleTypes.f_123756_, x, y, z, 2, 0.3, 0.3, 0.3, 0);
                if (t == 50) level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        SoundEvents.f_11705_, SoundSource.HOSTILE, 2.0F, 0.5F);
            }
        }
        // The phase is already 3 when this runs, so finish(15) gives max(12, 10) = 12 ticks before
        // his first hammer attack.
        if (t >= 70) finish(15);
    }

    /** Arsenal: eight hovering weapons, each aimed past the target and launched in turn. */
    private void tickArsenal(ServerLevel level, Player target) {
        // Arsenal: eight weapons hover around him. Each one in turn locks an aim, shows its lane
        // for 12 ticks and launches, and the attack ends at tick 90. He stands still and keeps
        // facing the target throughout.
        int t = attackTicks;
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        face(target.m_20182_());

        if (t == 1) {
            arsenal.clear();
            m_5496_(SoundEvents.f_11739_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.8F);
            // Hover points are 45 degrees apart at radius 5, alternating 5.5 and 6.7 blocks up.
            // The items cycle through sword, axe and spear by i % 3.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0;
                Vec3 at = m_20182_().m_82520_(Math.cos(a) * 5.0, 5.5 + (i % 2) * 1.2, Math.sin(a) * 5.0);
                ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
                if (w != null) {
                    // Only spawned weapons are added to the list, so a failed spawn shortens it
                    // and shifts the later timings down one slot.
                    w.hover(this, weaponStack(i % 3), at, dmg(0.9F));
                    level.m_7967_(w);
                    arsenal.add(w);
                    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.3, 0.3, 0);
                }
            }
        }
        // A hot ring of radius 5 at his feet every 4 ticks until tick 30, under the floating
        // weapons.
        if (t < 30 && t % 4 == 0) BossFx.ring(level, HOT, ground(m_20182_()), 5.0, 0.6);

        // Each weapon takes aim, shows its lane, then fires.
        for (int i = 0; i < arsenal.size(); i++) {
            ThrownWeaponEntity w = arsenal.get(i);
            // Slot i warns at 18 + 6i and fires 12 ticks later. Slot 0 therefore warns at 18 and
            // fires at 30, and slot 7 warns at 60 and fires at 72.
            int warnAt = 18 + i * 6;
            int fireAt = warnAt + 12;
            if (t == warnAt) {
                Vec3 to = target.m_20182_();
                Vec3 d = to.m_82546_(w.m_20182_()).m_82542_(1, 0, 1);
                d = d.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : d.m_82541_();
                // Aims 6 blocks past the target along the line from the weapon, at 0.6 above the
                // target's position. A target on the move therefore needs to leave the lane, not
                // just step back.
                arsenalAim[i] = to.m_82549_(d.m_82490_(6.0)).m_82520_(0, 0.6, 0);
            }
            // Lanes for a slot are drawn every 3 ticks, in step with its own warn tick, until it
            // fires.
            if (t >= warnAt && t < fireAt && t % 3 == warnAt % 3 && arsenalAim[i] != null)
                BossFx.lane(level, MARK, ground(w.m_20182_()), ground(arsenalAim[i]), 1.5);
            // A weapon that is no longer alive by its fire tick is skipped.
            if (t == fireAt && w.m_6084_() && arsenalAim[i] != null) {
                w.launch(arsenalAim[i], 9);
                level.m_5594_(null, w.m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 2.0F, 0.6F);
            }
        }
        // Clearing the list here means the next arsenal does not keep references to weapons that
        // have already been launched.
        if (t >= 90) { arsenal.clear(); finish(30); }
    }

    /** Meteor: rise, hover over the target, then crash down on the mark. */
    private void tickMeteor(ServerLevel level, Player target) {
        // Meteor: a 10-tick rise, hovering over the target until tick 49, a 5-tick fall, impact at
        // tick 55, and the end at tick 80.
        int t = attackTicks;
        double r = 6.5;
        m_21573_().m_26573_();
        if (t == 1) {
            from = m_20182_();
            spot = ground(target.m_20182_());
            // Rise only as high as the open air above allows, at least 6.
            int free = 0;
            while (free < 22 && level.m_46859_(m_20183_().m_6630_(4 + free))) free++;
            // The climb stops at 22 blocks of air, counted from 4 above his block. For example, 10
            // free blocks give a height of 9, while 3 give the minimum of 6.
            meteorHeight = Math.max(6, free - 1);
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
            m_5496_(SoundEvents.f_11893_, 2.0F, 0.5F);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(), 40, 1, 0.2, 1, 0.05);
            ModNetwork.shake(level, m_20182_(), 30.0, 0.8F, 8);
        }
        // Floating is set again on every tick of the meteor, including after the impact sets it
        // off. Gravity stays off until tick 80.
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        // Rises linearly from his starting height to meteorHeight above it over ticks 0 to 10.
        if (t <= 10) {
            m_6034_(from.f_82479_, from.f_82480_ + meteorHeight * (t / 10.0), from.f_82481_);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 6, 0.4, 0.4, 0.4, 0.02);
        } else if (t < 50) {
            // Hover over the target; the mark locks for the last 10 ticks.
            if (t < 40) spot = ground(target.m_20182_());
            // He hovers at the full height above the mark. The mark follows the target until tick
            // 39, then stays fixed, with HOT used from tick 40.
            m_6034_(spot.f_82479_, from.f_82480_ + meteorHeight, spot.f_82481_);
            face(spot.m_82520_(0, 0, 1));
            if (t % 3 == 1) disk(level, t < 40 ? MARK : HOT, spot, r);
            if (t == 40) m_5496_(SoundEvents.f_11738_, 3.0F, 0.5F);
        } else if (t < 55) {
            double k = (t - 50) / 5.0;
            // Falls from the hover height to just under the mark's height over ticks 50 to 54,
            // easing in with k².
            m_6034_(spot.f_82479_, Mth.m_14139_(k * k, from.f_82480_ + meteorHeight, spot.f_82480_ - 0.05), spot.f_82481_);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(), 20, 0.5, 1.0, 0.5, 0.05);
        } else if (t == 55) { // impact
            m_6034_(spot.f_82479_, spot.f_82480_ - 0.05, spot.f_82481_);
            m_20242_(false);
            for (LivingEntity e : victims(new AABB(spot, spot).m_82377_(r, 4, r))) {
                // Hits anything within 7 horizontal blocks of the mark (r + 0.5), ignoring height
                // within the box.
                if (e.m_20182_().m_82546_(spot).m_165924_() <= r + 0.5) hit(e, 2.0F, 2.6, 1.0);
            }
            for (int i = 0; i < 8; i++) {
                ModNetwork.fx(level, new ModNetwork.Fx(15, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        (float) (i * Math.PI / 4), 14.0F, f_19796_.m_188501_() * 100.0F, 0, 40, 0xFF4A08));
            }
            ModNetwork.fx(level, new ModNetwork.Fx(12, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    (float) r + 3.0F, 3.5F, 0, 0, 22, 0xFF6A10));
            ModNetwork.fx(level, new ModNetwork.Fx(12, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    18.0F, 2.0F, 0, 0, 30, 0xFFB040));
            level.m_8767_(ParticleTypes.f_123756_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 60, 3, 0.5, 3, 0);
            level.m_8767_(ParticleTypes.f_123744_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_, 150, 4, 1, 4, 0.2);
            level.m_8767_(ParticleTypes.f_123812_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_, 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_11913_, 4.0F, 0.4F);
            m_5496_(SoundEvents.f_11668_, 3.0F, 0.4F);
            m_5496_(SoundEvents.f_215771_, 1.5F, 0.6F);
            ModNetwork.shake(level, spot, 48.0, 2.2F, 26);
        }
        // Gravity comes back here, since every earlier tick of the script turned floating back on.
        if (t >= 80) {
            m_20242_(false);
            finish(40);
        }
    }

    /** Quake: three shock rings around him in turn; only grounded targets are hit. */
    private void tickQuake(ServerLevel level) {
        // Quake: three rings of radius 4, 8.5 and 13 around where he started. They strike at ticks
        // 26, 36 and 46, and the attack ends at 60.
        int t = attackTicks;
        double[] radii = {4.0, 8.5, 13.0};
        if (t == 1) {
            from = m_20182_();
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.7F);
        }
        for (int i = 0; i < 3; i++) {
            // Each ring keeps being drawn until it strikes, 10 ticks after the one before. The
            // first is drawn HOT as a filled disk.
            int hitAt = 26 + i * 10;
            if (t < hitAt && t % 3 == 1) {
                BossFx.ring(level, i == 0 ? HOT : MARK, ground(from), radii[i], 0.5);
                if (i == 0) BossFx.disk(level, HOT, ground(from), radii[0]);
            }
            if (t == hitAt) {
                // Each strike covers a band. The first covers 0 to 4.6 horizontal blocks, the
                // second 6.1 to 9.1 and the third 10.6 to 13.6. The gaps between bands are safe,
                // and only targets on the ground are hit.
                double inner = i == 0 ? 0 : radii[i] - 2.4;
                Vec3 g = ground(from);
                ModNetwork.fx(level, new ModNetwork.Fx(12, g.f_82479_, g.f_82480_, g.f_82481_,
                        (float) radii[i], 2.0F, 0, 0, 14, 0xFF6A10));
                for (LivingEntity e : victims(new AABB(g, g).m_82377_(radii[i] + 1, 2, radii[i] + 1))) {
                    double d = e.m_20182_().m_82546_(g).m_165924_();
                    if (d >= inner && d <= radii[i] + 0.6 && e.m_20096_())
                        hit(e, 1.0F, 0.6, 0.9);
                }
                m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F + i * 0.1F);
                ModNetwork.shake(level, g, 30.0, 0.8F, 8);
            }
        }
        if (t >= 60) finish(30);
    }

    /** Leap-slam: a marked leap onto the target's spot, heavy knockup on landing. */
    private void tickLeap(ServerLevel level, Player target) {
        // Leap: marks the target's spot at tick 1 and leaps there over ticks 16 to 34. Landing at
        // 34 hits within 5.5 blocks, and the attack ends at 48.
        int t = attackTicks;
        double r = 5.0;
        if (t == 1) {
            spot = ground(target.m_20182_());
            from = m_20182_();
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.9F);
        }
        if (t < 34 && t % 3 == 1) disk(level, MARK, spot, r);
        // k advances by 1/18 per tick, and the height sin(kπ) × 9 peaks 9 blocks up at tick 25.
        if (t >= 16 && t <= 34) { // the arc — fly over the mark, land in it
            float k = (t - 16) / 18.0F;
            Vec3 p = from.m_165921_(spot, k).m_82520_(0, Math.sin(k * Math.PI) * 9.0, 0);
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            m_20256_(Vec3.f_82478_);
            face(spot);
        }
        if (t == 34) {
            for (LivingEntity e : victims(new AABB(spot, spot).m_82377_(r, 3, r))) {
                if (e.m_20182_().m_82546_(spot).m_165924_() <= r + 0.5) hit(e, 1.6F, 1.8, 0.8);
            }
            for (int i = 0; i < 6; i++) ModNetwork.fx(level, new ModNetwork.Fx(15,
                    spot.f_82479_, spot.f_82480_, spot.f_82481_, (float) (i * Math.PI / 3), 9.0F,
                    f_19796_.m_188501_() * 100.0F, 0, 30, 0xFF5A10));
            ModNetwork.fx(level, new ModNetwork.Fx(12, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    (float) r + 1.0F, 2.5F, 0, 0, 16, 0xFF6A10));
            level.m_8767_(ParticleTypes.f_123756_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 30, 2, 0.3, 2, 0);
            m_5496_(SoundEvents.f_11913_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_11668_, 2.0F, 0.5F);
            ModNetwork.shake(level, spot, 34.0, 1.4F, 16);
        }
        if (t >= 48) finish(30);
    }

    /** Embers: magma blocks rain on each fighter and on random spots across the arena. */
    private void tickEmbers(ServerLevel level, List<Player> fighters) {
        // Embers: marks at every fighter plus twelve random marks across the arena. Magma blocks
        // are thrown at tick 14 to land around tick 46, and the attack ends at tick 56.
        int t = attackTicks;
        int land = 46;
        if (t == 1) {
            Vec3 c = center();
            for (Player p : fighters) spots.add(ground(p.m_20182_()));
            // Random marks are placed 6 to 22 blocks from the forge center, whatever the arena
            // radius.
            for (int i = 0; i < 12; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 6.0 + f_19796_.m_188500_() * 16.0; // arena-wide
                spots.add(ground(c.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
            }
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.8F);
        }
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, HOT, s, 2.6);
        if (t == 14) {
            m_5496_(SoundEvents.f_11668_, 2.5F, 0.5F);
            ModNetwork.shake(level, m_20182_(), 30.0, 1.0F, 10);
            for (Vec3 s : spots) {
                ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
                if (e != null) {
                    // Each block starts 22 above its mark, shifted up to 3 blocks either way
                    // horizontally, and gets land − 14 = 32 as its flight length.
                    e.setup(this, Blocks.f_50450_.m_49966_(),
                            s.m_82520_((f_19796_.m_188500_() - 0.5) * 6, 22, (f_19796_.m_188500_() - 0.5) * 6),
                            s, land - 14, dmg(0.7F), 1.1F);
                    level.m_7967_(e);
                }
            }
        }
        if (t >= land + 10) finish(30);
    }

    // ----- empowered ceremonies -----

    /**
     * Rebuilds the volcano arena outward from the center, ring by ring, then shows
     * himself and descends.
     */
    private void tickRebuild(ServerLevel level) {
        // Rebuilds the volcano in rings from the center. Tick t restores the band between
        // ARENA_R·(t−1)/90 and ARENA_R·t/90, so the full radius is done by tick 90.
        int t = attackTicks;
        BlockPos floor = floor();
        double r0 = VolcanoForge.ARENA_R * (t - 1) / (double) REBUILD_TICKS;
        double r1 = VolcanoForge.ARENA_R * t / (double) REBUILD_TICKS;
        if (t <= REBUILD_TICKS) {
            // The last band is widened by one block so that rounding at the rim leaves no gap.
            VolcanoForge.restore(level, floor, r0, r1 + (t == REBUILD_TICKS ? 1.0 : 0.0));
            if (t % 6 == 0) {
                level.m_5594_(null, floor.m_7918_(0, 1, 0), SoundEvents.f_12447_,
                        SoundSource.HOSTILE, 3.0F, 0.5F);
                for (int i = 0; i < 12; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    level.m_8767_(ParticleTypes.f_123756_, floor.m_123341_() + 0.5 + Math.cos(a) * r1,
                            floor.m_123342_() + 1.2, floor.m_123343_() + 0.5 + Math.sin(a) * r1, 1, 0.2, 0.1, 0.2, 0);
                    level.m_8767_(ParticleTypes.f_123777_, floor.m_123341_() + 0.5 + Math.cos(a) * r1,
                            floor.m_123342_() + 1.2, floor.m_123343_() + 0.5 + Math.sin(a) * r1, 1, 0.1, 0.2, 0.1, 0.01);
                }
            }
        }
        // After a 10-tick pause he appears and the usual descent takes over. It lands him after 52
        // more ticks and goes idle at 60, since this form skips ignite.
        if (t == 100) {
            m_6842_(false);
            begin(DESCEND); // then the normal descent takes over
        }
    }

    /** Eruption: lava bursts under each fighter and at random spots, setting targets alight. */
    private void tickEruption(ServerLevel level, List<Player> fighters) {
        // Eruption: marks at each fighter and eight random points, then one burst at tick 26 and
        // the end at tick 42.
        int t = attackTicks;
        int burst = 26;
        if (t == 1) {
            Vec3 c = center();
            for (Player p : fighters) spots.add(ground(p.m_20182_()));
            for (int i = 0; i < 8; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                // Random points fall 6 to arenaR − 2 blocks from the center, so they stay inside
                // the volcano floor.
                double r = 6.0 + f_19796_.m_188500_() * (arenaR() - 8.0);
                spots.add(ground(c.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
            }
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
            m_5496_(SoundEvents.f_11668_, 2.0F, 0.4F);
        }
        if (t < burst && t % 3 == 1) for (Vec3 s : spots) disk(level, MARK, s, 2.5);
        if (t == burst) {
            for (Vec3 s : spots) {
                level.m_8767_(ParticleTypes.f_123756_, s.f_82479_, s.f_82480_, s.f_82481_, 20, 0.8, 0.3, 0.8, 0);
                level.m_8767_(ParticleTypes.f_123744_, s.f_82479_, s.f_82480_ + 1.0, s.f_82481_, 40, 0.5, 2.5, 0.5, 0.06);
                ModNetwork.fx(level, new ModNetwork.Fx(12, s.f_82479_, s.f_82480_, s.f_82481_,
                        3.0F, 2.0F, 0, 0, 12, 0xFF6A10));
                for (LivingEntity e : victims(new AABB(s, s).m_82377_(2.5, 4, 2.5))) {
                    // Within 2.8 horizontal blocks of a burst, a target takes 0.9× damage, is
                    // thrown mostly upward and is set alight (argument 4). struck limits each
                    // target to one hit even where two bursts overlap.
                    if (e.m_20182_().m_82546_(s).m_165924_() <= 2.8) {
                        hit(e, 0.9F, 0.3, 1.2);
                        e.m_20254_(4);
                    }
                }
            }
            m_5496_(SoundEvents.f_11913_, 3.0F, 0.7F);
            ModNetwork.shake(level, m_20182_(), 36.0, 1.0F, 12);
        }
        if (t >= burst + 16) finish(30);
    }

    /**
     * Horizontal center of the double-slam rings, fixed at the slam's first tick.
     */
    private Vec3 ringCenter = Vec3.f_82478_;
    /** Radius of the running ground ring; negative when none is active. */
    private double ring = -1.0;
    /**
     * Growth of the ring radius in blocks per tick. The same value goes to clients in the
     * GroundRing packet so the drawn ring and the hit front keep pace.
     */
    private static final double RING_SPEED = 0.55;
    @Nullable
    private GiantHammerEntity giant;
    /**
     * Set on the first death call so the cooling or the Master summon runs only once.
     */
    private boolean diedOnce;

    /** Double slam: two ground rings sweep out across the arena; grounded targets are hit. */
    private void tickDoubleSlam(ServerLevel level) {
        // Double slam: a hot disk until tick 18, then ground rings sent out at ticks 18 and 40. It
        // finishes once the second ring has passed the arena edge.
        int t = attackTicks;
        if (t == 1) {
            ringCenter = ground(m_20182_());
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.8F);
        }
        if (t < 18 && t % 3 == 1) disk(level, HOT, ringCenter, 3.0);
        // Each slam restarts the ring at radius 1 and clears struck, so a target can be hit once
        // by each ring. The second slam restarts the ring even if the first has not yet left the
        // arena.
        if (t == 18 || t == 40) {
            ring = 1.0;
            struck.clear();
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                    new ModNetwork.GroundRing(ringCenter.f_82479_, ringCenter.f_82480_, ringCenter.f_82481_,
                            (float) RING_SPEED, (float) arenaR(), 0xFF6A1E));
            m_5496_(SoundEvents.f_11668_, 3.0F, t == 18 ? 0.5F : 0.4F);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
            ModNetwork.shake(level, ringCenter, 30.0, 0.9F, 10);
        }
        // The ring grows every tick it is active. The hit front is 1.5 steps behind it: after n
        // steps r = 0.175 + 0.55n. A grounded target 5 blocks out is hit at n = 9, where r = 5.125
        // falls between 4.95 and 5.6.
        if (ring >= 0.0) {
            ring += RING_SPEED;
            // The hit front trails the drawn ring slightly.
            double r = ring - RING_SPEED * 1.5;
            for (LivingEntity e : victims(new AABB(ringCenter, ringCenter).m_82377_(arenaR() + 1.0, 2.0, arenaR() + 1.0))) {
                double d = e.m_20182_().m_82546_(ringCenter).m_165924_();
                // Only grounded targets within 1.5 blocks of the ring's height are hit, so jumping
                // over the front avoids it.
                if (e.m_20096_() && r >= d - 0.05 && r <= d + 0.6 && Math.abs(e.m_20186_() - ringCenter.f_82480_) < 1.5) {
                    hit(e, 0.8F, 0.6, 0.7);
                    e.m_20254_(3);
                }
            }
            // The ring switches off once the hit front passes arenaR, and that is what lets the
            // attack finish.
            if (r > arenaR()) ring = -1.0;
        }
        // A slam ends only after tick 40 with no ring active, so its length depends on the arena
        // radius.
        if (t >= 40 && ring < 0.0) finish(30);
    }

    /** The finale: a giant hammer falls on him, the blast throws fighters back, and he dies. */
    private void tickFinale(ServerLevel level) {
        // Finale: a message and rumble at tick 1, a giant hammer spawned at tick 20, a blast and
        // death at tick 54. Movement and pathing are stopped every tick.
        int t = attackTicks;
        m_20256_(Vec3.f_82478_);
        m_21573_().m_26573_();

        if (t == 1) {
            // The empowered form is first moved 3 blocks off the forge center along z, so the
            // hammer does not land on the anvil.
            if (empowered()) {
                Vec3 mid = center().m_82520_(0, 0, 3.0);
                m_6021_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
            }
            m_5496_(SoundEvents.f_12059_, 3.0F, 0.4F);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.apprentice_falls")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            ModNetwork.shake(level, m_20182_(), 60.0, 0.5F, 60);
        }

        // The hammer is aimed at where he stands when it spawns; since his motion is zeroed every
        // tick, he stays there.
        if (t == 20) {
            giant = ModHerfestus.GIANT_HAMMER.get().m_20615_(level);
            if (giant != null) {
                // The giant hammer lands on him 34 ticks later.
                giant.setup(m_20182_(), 34);
                level.m_7967_(giant);
            }
            level.m_5594_(null, m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 3.0F, 0.6F);
        }

        if (t > 20 && t < 54 && t % 2 == 0) disk(level, HOT, ground(m_20182_()), 6.0);

        // The blast and the death happen on the same tick the hammer lands.
        if (t == 54) {
            Vec3 c = m_20182_();
            level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 3, 1.5, 0.5, 1.5, 0);
            level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 120, 4, 1, 4, 0);
            level.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 3, 0.5, 0.5, 0.5, 0);
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, floor().m_123342_() + 1.05, c.f_82481_,
                    24.0F, 6.0F, 0, 0, 30, 0xFFB040));
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, floor().m_123342_() + 1.05, c.f_82481_,
                    12.0F, 9.0F, 0, 0, 22, 0xFFFFFF));
            ModNetwork.shake(level, c, 80.0, 3.0F, 30);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 6.0F, 0.4F);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 6.0F, 0.3F);
            level.m_5594_(null, m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 5.0F, 0.5F);
            // The blast throws fighters outward, harder the closer they stand.
            for (Player p : fighters()) {
                Vec3 d = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                d = d.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : d.m_82541_();
                // Push shrinks with distance from him: (24 − distance) / 12, held between 0.3 and
                // 1.2. For example, 6 blocks gives 1.5, capped to 1.2; 18 gives 0.5; and 22 gives
                // about 0.17, raised to 0.3.
                double push = Math.max(0.3, Math.min(1.2, (24.0 - p.m_20182_().m_82546_(c).m_165924_()) / 12.0));
                p.m_20334_(d.f_82479_ * push, 0.7, d.f_82481_ * push);
                p.f_19864_ = true;
                p.m_6469_(m_269291_().m_269036_(this, this), 8.0F);
            }
            // Die now, crediting the last player who hurt him.
            Player killer = m_21188_() instanceof Player lp ? lp : f_20888_;
            m_21153_(0.0F);
            // Health is set to 0 first, so the death call below happens at zero health.
            m_6667_(killer != null ? m_269291_().m_269075_(killer) : m_269291_().m_269264_());
        }
    }

    // ----- death -----

    @Override
    public void m_6667_(DamageSource source) {
        // The parent runs on every call, but the extra effects below run only on the first.
        super.m_6667_(source);
        if (diedOnce) return;
        diedOnce = true;
        bar.m_142711_(0.0F);
        // An empowered death summons the Master at the anvil and does not cool the volcano. A
        // normal death cools the forge and pillars.
        if (m_9236_() instanceof ServerLevel level && empowered()) {
            // The empowered kill calls in the Master.
            for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                    m_20191_().m_82400_(64.0))) {
                p.m_5661_(Component.m_237115_("message.ralsania.master_coming")
                        .m_130940_(ChatFormatting.GOLD), false);
            }
            BlockPos anvil = home();
            if (anvil != null) {
                HerfestusMasterEntity.summon(level, anvil);
            }
        } else if (m_9236_() instanceof ServerLevel level) {
            // The forge cools and the pillars go cold.
            HerfestusArena.furnace(setter(level), false);
            // Standing pillars are rebuilt cold and broken ones become cold grooves, so the arena
            // shows how far phase 1 got.
            coolGrooves(level);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11665_, SoundSource.HOSTILE, 3.0F, 0.4F);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 2.0, m_20189_(), 80, 1.5, 2.0, 1.5, 0);
            for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                    m_20191_().m_82400_(48.0))) {
                p.m_5661_(Component.m_237115_("message.ralsania.herfestus_defeated")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    // ----- persistence -----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves the home, phase, weapon and empowered flag, plus one bit per pillar. For example,
        // only pillars 0 and 2 standing gives a mask of 0b101 = 5. The current attack is not
        // saved.
        super.m_7380_(tag);
        if (home() != null) tag.m_128356_("Home", home().m_121878_());
        tag.m_128405_("Phase", phase());
        tag.m_128405_("Weapon", weapon());
        tag.m_128379_("Empowered", empowered());
        int mask = 0;
        for (int i = 0; i < pillars.length; i++) mask |= pillars[i] ? 1 << i : 0;
        tag.m_128405_("Pillars", mask);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Restores the synced state and pillars, then forces him idle and grounded, since attack
        // scripts cannot resume mid-way.
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) f_19804_.m_135381_(HOME, Optional.of(BlockPos.m_122022_(tag.m_128454_("Home"))));
        // A missing or zero phase reads as 1.
        f_19804_.m_135381_(PHASE, Math.max(1, tag.m_128451_("Phase")));
        f_19804_.m_135381_(WEAPON, tag.m_128451_("Weapon"));
        f_19804_.m_135381_(EMPOWERED, tag.m_128471_("Empowered"));
        // Empowered looks are set only on the boss bar and visibility, and only during load, so a
        // reload mid-rebuild shows him even though the arena is unfinished.
        if (empowered()) {
            this.bar.m_6456_(Component.m_237115_("entity.ralsania.herfestus_empowered"));
            this.bar.m_6451_(BossEvent.BossBarColor.YELLOW);
            m_6842_(false);
        }
        // Saves without pillar data keep the whole ring standing.
        int mask = tag.m_128441_("Pillars") ? tag.m_128451_("Pillars") : 0b111111;
        for (int i = 0; i < pillars.length; i++) pillars[i] = (mask & (1 << i)) != 0;
        // Attacks don't persist; reload leaves him idle and on the ground.
        f_19804_.m_135381_(ATTACK, NONE);
        m_20242_(false);
    }

    // ----- sound -----

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12008_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
    @Override public float m_6100_() { return 0.5F; }

    /** True if pos lies in a live Master's field or inside a live Herfestus arena. */
    public static boolean protectedAt(Level level, BlockPos pos) {
        // Masters are searched within 40 blocks of pos, skipping trainer Masters. A Master
        // protects 32 blocks either way in x and z from its home, and from 6 below to 20 above it.
        for (HerfestusMasterEntity m : level.m_6443_(HerfestusMasterEntity.class,
                new AABB(pos).m_82400_(40.0),
                master -> master.m_6084_() && !master.trainer())) {
            BlockPos a = m.home();
            if (a == null) continue;
            if (Math.abs(pos.m_123341_() - a.m_123341_()) <= 32
                    && Math.abs(pos.m_123343_() - a.m_123343_()) <= 32
                    && pos.m_123342_() >= a.m_123342_() - 3 - 3 && pos.m_123342_() <= a.m_123342_() + 20) return true;
        }
        // A live boss protects a circle of radius arenaR + 2 around its floor, measured block
        // center to block center, from 3 below the floor to 25 above it. The 74-block search
        // covers the widest such circle.
        for (HerfestusEntity h : level.m_6443_(HerfestusEntity.class,
                new AABB(pos).m_82400_(74.0), LivingEntity::m_6084_)) {
            BlockPos f = h.floor();
            double dx = pos.m_123341_() + 0.5 - (f.m_123341_() + 0.5), dz = pos.m_123343_() + 0.5 - (f.m_123343_() + 0.5);
            if (dx * dx + dz * dz <= (h.arenaR() + 2) * (h.arenaR() + 2)
                    && pos.m_123342_() >= f.m_123342_() - 3 && pos.m_123342_() <= f.m_123342_() + 13 + 12) return true;
        }
        return false;
    }

    /** Players outside creative can't place blocks in a protected area. */
    @SubscribeEvent
    public static void onHerfestusPlace(BlockEvent.EntityPlaceEvent event) {
        // Only non-creative players on the server are stopped. Placements by other entities are
        // not checked.
        if (!(event.getEntity() instanceof Player p) || p.m_7500_()) return;
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        if (protectedAt(level, event.getPos())) {
            event.setCanceled(true);
            p.m_5661_(Component.m_237115_("message.ralsania.herfestus_no_build")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    /** Likewise for breaking. */
    @SubscribeEvent
    public static void onHerfestusBreak(BlockEvent.BreakEvent event) {
        // The same check for breaking. The player is tested for creative before the level, so it
        // runs before the server-side test.
        Player p = event.getPlayer();
        if (p.m_7500_()) return;
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        if (protectedAt(level, event.getPos())) {
            event.setCanceled(true);
            p.m_5661_(Component.m_237115_("message.ralsania.herfestus_no_build")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    /** True while the hammer rests on the anvil rather than in his hands. */
    public static boolean anvilHasHammer(HerfestusEntity e) {
        // Phase 2 always reports true, even for the empowered form through its rebuild and
        // descent. In phase 1 it is true except during the descent and during ignite before
        // animation tick 44, the third flare. During fury it is also true until tick 50, when he
        // takes the hammer.
        int ph = e.phase();
        int atk = e.attack();
        return ph == 2 || (ph == 1 && atk != DESCEND && (atk != IGNITE || !(e.attackTime(0) < 44)))
                || (atk == FURY && e.attackTime(0) < 50);
    }
}
