package com.ralsania.voiddim.eclipse;

import com.ralsania.mastery.RoninTechniques;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.VoidTravel;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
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
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The wild wyvern of the Eclipse dimension. Wanders the sky, dives on prey
 * and breathes void fire. Once weakened it can be tamed with meat: a tamed
 * wyvern can be ridden, wears a saddle, barding and a relic, and switches
 * between lying, follow and free modes.
 *
 * The AI runs a small state machine (takeoff → aim → dive, breath) from the
 * server tick.
 */
public class EclipseWyrmEntity extends Monster {

    // server state machine
    public static final int NONE = 0, TAKEOFF = 1, DIVE = 2, BREATH = 3, AIM = 4;
    /**
     * Scale applied in mouth() to the forward and upward offsets: in flight the mouth sits 1.55 ×
     * 1.8 = 2.79 blocks ahead and 1.0 × 1.8 = 1.8 blocks up.
     */
    public static final float MODEL = 1.8f;                 // model units → blocks
    /**
     * Packed colour sent in fx packets for the aim marker and the inner dive-impact ring.
     */
    public static final int GOLD = 0xFFC040;
    /**
     * Packed colour for bite and scratch hits, the dive trail and outer impact ring, and the AI
     * breath telegraph.
     */
    private static final int VOID_FIRE = 0xA050FF;
    /**
     * tickTakeoff climbs at 0.5 per tick for the first 14 ticks, then 0.08, and switches to flying
     * once this count is reached.
     */
    private static final int TAKEOFF_TICKS = 18;
    /**
     * Hover time above the dive spot; the spot follows the target only during the first 16 of
     * these ticks, then stays fixed.
     */
    private static final int AIM_TICKS = 22;
    /**
     * Upper bound on the plunge: the impact fires at this age even if neither the ground nor the
     * spot was reached.
     */
    private static final int DIVE_TICKS = 24;
    private static final int BREATH_WARN = 16;            // telegraph before the stream lands
    /**
     * End point of the AI breath for the plain telegraph: tickBreath stops at BREATH_TICKS +
     * breathWarn() - BREATH_WARN, i.e. 40 ticks normally or 40 + 36 - 16 = 60 with void barding,
     * so the stream after the telegraph runs 24 ticks either way.
     */
    private static final int BREATH_TICKS = 40;
    /**
     * Reach of the AI ground stream: the hit length along breathDir, the telegraph length, the
     * slope of flying breath particles and the distance under which a grounded wyvern may start a
     * breath.
     */
    private static final double BREATH_LEN = 11;
    private static final DustParticleOptions FIRE_DUST =
            new DustParticleOptions(new Vector3f(0.65f, 0.30f, 1.0f), 1.6f);   // void flame

    /**
     * Synced values: the server writes them and the client reads them for rendering; m_7350_
     * resets the client age counters whenever STATE or SKILL arrives.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Air flag; the setter flying(boolean) also resets modeTicks and rerolls modeLength, so every
     * change restarts the air/ground timer.
     */
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Empty while wild; tamed() only tests presence, so writing a UUID here is what taming means
     * and clearing it untames.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135041_);
    /**
     * One of LYING, FOLLOW or FREE; shift-use with an empty hand cycles it as (mode + 1) % 3.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<ItemStack> SADDLE =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135033_);
    /**
     * The worn barding stack; its tier drives the armor modifiers, the breath element and the void
     * damage, size and telegraph bonuses.
     */
    private static final EntityDataAccessor<ItemStack> BARDING =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135033_);
    /**
     * True while a rider holds a stream; it separates ridden BREATH, during which basic attacks
     * are still allowed, from the AI breath.
     */
    private static final EntityDataAccessor<Boolean> RIDE_BREATH =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135035_);
    // rolled flight stats (synced)
    private static final EntityDataAccessor<Float> STAT_SPEED =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Both flight stats start at 0 and are rolled by rollStats on the server tick; statSpeed and
     * statAccel substitute defaults while they are unset.
     */
    private static final EntityDataAccessor<Float> STAT_ACCEL =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135029_);
    // breath element for the current shot: see KIND_* below
    private static final EntityDataAccessor<Integer> BREATH_KIND =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Values 1 to 4 index ELEMENT_DUST at kind - 1 and are the same element numbers shotColor and
     * shotParticle take; an unstable roll of 1 + nextInt(4) always lands in that range.
     */
    public static final int KIND_NORMAL = 0, KIND_WATER = 1, KIND_FIRE = 2,
            KIND_LIGHTNING = 3, KIND_ICE = 4,
            KIND_LASER = 5, KIND_VOID = 6;
    // laser: per-hit damage + the fire cooldown after each stream
    private static final float LASER_DAMAGE = 8f;
    private static final int LASER_HIT_TICKS = 5;    // the beam damages every 5 ticks
    /**
     * Set by tickRidden when a laser stream that outlasted the telegraph is released; plain
     * streams use RIDE_BREATH_COOLDOWN instead.
     */
    public static final int LASER_COOLDOWN = 20;     // ~1 s between shots
    /**
     * Ray length before the terrain clip shortens the beam to the first collider hit.
     */
    private static final double LASER_RANGE = 96;

    public boolean allowDismount;

    public static final int LYING = 0, FOLLOW = 1, FREE = 2;   // mode (synced)
    // barding attributes (applied server-side on set)
    private static final UUID BARDING_ARMOR = UUID.fromString("5b7e1c2a-9f40-4d61-a8c3-2e0f7d9b1a11");
    /**
     * Fixed modifier ids let setBarding remove the previous bonus before adding the new one, so
     * re-equipping or reloading never stacks armor or toughness.
     */
    private static final UUID BARDING_TOUGH = UUID.fromString("5b7e1c2a-9f40-4d61-a8c3-2e0f7d9b1a12");

    // combat skills
    private static final EntityDataAccessor<Integer> EQUIP = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Active skill stored as ordinal + 1 so that 0 means none; skillActive() subtracts 1 before
     * the lookup.
     */
    private static final EntityDataAccessor<Integer> SKILL = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Aim of the active skill kept as floats, since the synced vector type is float; skillAim()
     * widens it back to a Vec3.
     */
    private static final EntityDataAccessor<Vector3f> SKILL_AIM = SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_268676_);

    // inventory + relics
    private static final EntityDataAccessor<ItemStack> RELIC =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Client mirror of whether the bag holds anything, kept current by the listener added in the
     * constructor; bagEmpty() reads it on the client only.
     */
    private static final EntityDataAccessor<Boolean> BAG_USED =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135035_);

    // stamina
    private static final EntityDataAccessor<Float> STAMINA =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135029_);
    public static final float STAMINA_MAX = 100f;
    /**
     * Applied as 5 / 20 = 0.25 per server tick, so an empty bar of 100 refills in 400 ticks.
     */
    public static final float STAMINA_REGEN_PER_SEC = 5f;    // ~20 s from empty
    private boolean staminaDraining;                      // this tick: an active drain skips the regen
    /**
     * spendStamina sets it to 20 after a refusal and the server tick counts it down, so the
     * refusal message shows at most once a second.
     */
    private int noStaminaMsg;                             // cooldown on the rider message

    // void-armor wind-up of physical skills (skill ordinal + 1, 0 = none)
    private static final EntityDataAccessor<Integer> CHARGING =
            SynchedEntityData.m_135353_(EclipseWyrmEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Shared by the skill wind-up in tickCharge and the held fireball charge in tickRidden.
     */
    public static final int VOID_CHARGE = 20;      // wind-up ticks

    /**
     * Void barding amplifies breath/laser power and the breath width and range,
     * and lengthens the breath telegraph.
     */
    public static final float VOID_POWER = 1.2f;   // +20% damage
    /**
     * Multiplies the ridden breath reach (22 → 28.6 blocks), the stream's hit radius and the laser
     * width and hit radius.
     */
    public static final float VOID_SIZE = 1.3f;    // wider + longer breath
    /**
     * Aim captured by useSkill while a wind-up runs and replayed when tickCharge finally starts
     * the skill.
     */
    private Vec3 chargeAim = Vec3.f_82478_;
    /**
     * Wind-up ticks elapsed, server only; cleared both when a wind-up starts and when it finishes.
     */
    private int chargeTicks;

    /**
     * Ticks the rider has held the key to charge a fireball under void barding; reset on firing
     * and on release.
     */
    private int fireballCharge;
    // element the current laser shot carries (unstable barding rolls one per shot)
    private int shotElement;

    /** The crown reduces damage taken by this fraction. */
    public static final float CROWN_RESIST = 0.2f;
    /** The crown's +20% attack damage. */
    private static final UUID CROWN_DAMAGE = UUID.fromString("5b7e1c2a-9f40-4d61-a8c3-2e0f7d9b1a13");

    /**
     * The learned and equipped skills; only the equipped slots reach the client, packed into EQUIP
     * by setSkillSet.
     */
    private WyvernSkillSet skillSet = WyvernSkillSet.defaults();
    /**
     * Remaining cooldown ticks per skill, indexed by ordinal; kept on the server only, so each
     * change is pushed to the owner through syncCooldown.
     */
    private final int[] skillCd = new int[WyvernSkill.values().length];
    /**
     * Server age of the active skill, advanced by advanceSkill and reset by setSkill and endSkill.
     */
    private int skillTicks;
    /**
     * Client age of the active skill, counted in aiStep while a skill is active and zeroed when
     * SKILL changes; skillAge() picks by side.
     */
    private int clientSkillTicks;
    private final Set<Integer> skillHits = new HashSet<>();       // entities already hit by the current skill

    /**
     * 54-slot storage saved under WyvernBag and emptied onto the ground on death.
     */
    public final SimpleContainer bag = new SimpleContainer(54);
    private boolean scratchNext;                    // BASIC alternates bite / scratch
    /**
     * Countdown from 10 after a scratch, set directly on the server and from entity event 5 on the
     * client.
     */
    private int scratchAnim;

    /**
     * Damage the owner has dealt since taming; once it reaches 75% of max health the wyvern
     * untames.
     */
    private float ownerDamage;

    /**
     * Server copy of the rider's keys, written by riderInput and cleared whenever a passenger is
     * added.
     */
    private boolean riderUp, riderDown, riderBreath;
    /**
     * Ticks the current ridden stream has run; on release it decides whether the stream got past
     * the telegraph and so earns a cooldown.
     */
    private int rideBreathTicks;

    /**
     * Ticks left before a new ridden stream may start; counted down only while ridden.
     */
    private int rideBreathCooldown;
    /**
     * Consecutive ridden ticks spent on the ground while flagged flying without up held; more than
     * 4 lands it.
     */
    private int groundTicks;
    /**
     * Starts far in the past so the natural regen check passes from spawn.
     */
    private int lastHurtTick = -1000;

    // client half of the rider link: the local rider's control keys
    public static boolean clientUp, clientDown, clientSprint;
    /**
     * Base ridden flight speed; boost raises the cap to FLY_SPEED × (1 + statSpeed × boost), e.g.
     * 1.1 × (1 + 0.35 × 1) = 1.485 at full boost with the default stat.
     */
    public static final double FLY_SPEED = 1.1;
    /**
     * Ridden stream reach before the void size multiplier and the terrain clip.
     */
    public static final double RIDE_BREATH_LEN = 22;
    /**
     * Cooldown in ticks after a plain ridden stream that outlasted the telegraph.
     */
    public static final int RIDE_BREATH_COOLDOWN = 60;

    private int modeTicks;              // ticks in the current air/ground mode
    private int modeLength = 200;       // ticks before a timed mode transition
    /**
     * Angle in radians around the orbit centre, advanced each flying tick by tickFly.
     */
    private float orbit;
    /**
     * Bite animation countdown from 10, set on the server and from entity event 4 on the client.
     */
    private int attackAnim;
    /**
     * Server ticks since state() last ran; every state handler times its phases from it.
     */
    private int stateTicks;
    /**
     * Ticks before the wild AI may dive again; the first dive waits at least 80 ticks.
     */
    private int diveCooldown = 80;
    private int breathCooldown = 60;
    /**
     * The zero vector means no spot: tickAim cancels the dive while it is still zero and tickDive
     * resets it on impact.
     */
    private Vec3 diveSpot = Vec3.f_82478_;
    /**
     * Horizontal unit direction of the breath; the body is turned to face it each breath tick.
     */
    private Vec3 breathDir = Vec3.f_82478_;
    private final Set<UUID> hit = new HashSet<>();

    // client render: ticks since the synced state last changed
    private int clientStateTicks;

    // client-side wing interpolation
    public float wings, wingsO;

    /**
     * Counted down in aiStep on both sides; riderBasic refuses while it is above 0.
     */
    private int riderBasicCd;                       // cooldown between rider basic attacks
    public static final int RIDER_BASIC_CD = 12;    // ~0.6 s between basics

    // mount motion: boost builds while sprinting forward in flight; lie blends toward the
    // rest pose when lying or weak
    public float boost, lie, lieO;
    // body-local flight motion (smoothed position delta → model frame)
    public float flyFwd, flySide, flyUp;
    /**
     * Previous client position, used to derive the per-tick motion for the body-local flight
     * values.
     */
    private double lastX, lastY, lastZ;
    public float seatDx, seatDy, seatDz, seatPitch, seatRoll;
    // flap cycle angle, advanced by flight speed; each full cycle plays the flap sound.
    // two samples so the renderer can interpolate it
    public float flapT, flapTO;

    public EclipseWyrmEntity(EntityType<? extends EclipseWyrmEntity> type, Level level) {
        super(type, level);
        // 25 experience on death and a one-block step height; the bag listener writes BAG_USED
        // only on the server, where the data is authoritative.
        this.f_21364_ = 25;
        this.m_274367_(1.0f);
        // synced so the client knows whether the bag holds anything
        bag.m_19164_(c -> { if (!m_9236_().f_46443_) f_19804_.m_135381_(BAG_USED, !bag.m_7983_()); });
    }

    /**
     * Attack damage of 11 is the base most hits scale from: a breath tick deals 11 × 0.45 = 4.95
     * and a dive impact 11 × 1.2 = 13.2 before crown or void modifiers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 120)
                .m_22268_(Attributes.f_22281_, 11)
                .m_22268_(Attributes.f_22284_, 6)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    @Override
    protected void m_8097_() {
        // Every accessor needs a default before it can be read; MODE defaults to FOLLOW and
        // STAMINA to full, and EQUIP starts as the default skill set's packing.
        super.m_8097_();
        f_19804_.m_135372_(STATE, NONE);
        f_19804_.m_135372_(FLYING, false);
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(MODE, FOLLOW);
        f_19804_.m_135372_(SADDLE, ItemStack.f_41583_);
        f_19804_.m_135372_(BARDING, ItemStack.f_41583_);
        f_19804_.m_135372_(RIDE_BREATH, false);
        f_19804_.m_135372_(STAT_SPEED, 0f);
        f_19804_.m_135372_(STAT_ACCEL, 0f);
        f_19804_.m_135372_(BREATH_KIND, KIND_NORMAL);
        f_19804_.m_135372_(EQUIP, WyvernSkillSet.defaults().packEquip());
        f_19804_.m_135372_(SKILL, 0);
        f_19804_.m_135372_(SKILL_AIM, new Vector3f());
        f_19804_.m_135372_(RELIC, ItemStack.f_41583_);
        f_19804_.m_135372_(BAG_USED, false);
        f_19804_.m_135372_(STAMINA, STAMINA_MAX);
        f_19804_.m_135372_(CHARGING, 0);
    }

    /** The equipped barding's tier; null when no barding is worn. */
    private @Nullable WyvernBardingItem.Tier bardingTier() {
        // Reads the synced stack, so it answers the same on client and server.
        return barding().m_41720_() instanceof WyvernBardingItem b ? b.tier() : null;
    }
    public boolean voidArmor() { return bardingTier() == WyvernBardingItem.Tier.VOID; }
    public boolean unstableArmor() { return bardingTier() == WyvernBardingItem.Tier.UNSTABLE; }

    public float voidPower() { return voidArmor() ? VOID_POWER : 1f; }
    public float voidSize() { return voidArmor() ? VOID_SIZE : 1f; }
    /**
     * 16 ticks normally, 36 under void barding; both the AI and the ridden streams wait this long
     * before dealing damage.
     */
    public int breathWarn() { return BREATH_WARN + (voidArmor() ? 20 : 0); }  // longer charge-up

    /**
     * Decodes the ordinal + 1 packing, so a stored 0 asks for ordinal -1.
     */
    public @Nullable WyvernSkill charging() { return WyvernSkill.byOrdinal(f_19804_.m_135370_(CHARGING) - 1); }
    public int chargeTicks() { return chargeTicks; }

    /**
     * Unstable barding rolls a uniform element 1 to 4 for each shot; every other tier gives 0, the
     * plain shot.
     */
    int rollShotElement() {
        return unstableArmor() ? 1 + f_19796_.m_188503_(4) : 0;
    }

    /**
     * Under void barding a physical skill is parked in CHARGING with its aim and only started by
     * tickCharge 20 ticks later; every other case starts at once.
     */
    void useSkill(WyvernSkill s, Vec3 aim) {
        // void barding winds physical skills up before they land
        if (voidArmor() && s.category == WyvernSkill.Category.PHYSICAL) {
            f_19804_.m_135381_(CHARGING, s.ordinal() + 1);
            chargeAim = aim;
            chargeTicks = 0;
            m_5496_(SoundEvents.f_11739_, 1f, 0.6f);
            return;
        }
        WyvernSkills.start(this, s, aim);
    }

    /**
     * Called every server tick; returns at once unless CHARGING holds a skill.
     */
    private void tickCharge(ServerLevel level) {
        WyvernSkill s = charging();
        if (s == null) return;
        chargeTicks++;
        Vec3 c = m_20182_().m_82520_(0, 1.62f, 0);
        // Charge progress from 0 to 1 over 20 ticks; the particle ring radius 3.5 - 2k shrinks
        // from 3.5 to 1.5 as it builds.
        float k = chargeTicks / 20f;
        // particles spiral inward as the charge builds
        for (int i = 0; i < 3; i++) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            double r = 3.5 - 2.0 * k;
            Vec3 p = c.m_82520_(Math.cos(a) * r, (f_19796_.m_188500_() - 0.3) * 2, Math.sin(a) * r);
            // Each particle moves toward the chest point at 12% of its offset, so the ring visibly
            // spirals inward.
            Vec3 v = c.m_82546_(p).m_82490_(0.12);
            level.m_8767_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
        // Every 5 ticks a ground ring is sent with radius 3.5 - 2.5k: 2.875 at tick 5 down to 1.0
        // at tick 20.
        if (chargeTicks % 5 == 0)
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.1, m_20189_(),
                    3.5f - 2.5f * k, 1f, 0, 0, 6, 0x6A20C0));
        // CHARGING and the counter are cleared before the stored skill starts, using the aim saved
        // when the wind-up began.
        if (chargeTicks >= VOID_CHARGE) {
            f_19804_.m_135381_(CHARGING, 0);
            chargeTicks = 0;
            level.m_8767_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_215772_, 0.6f, 1.6f);
            WyvernSkills.start(this, s, chargeAim);
        }
    }

    public WyvernSkillSet skillSet() { return skillSet; }

    /**
     * Stores the set and mirrors its equipped slots into EQUIP; call it again after mutating the
     * set in place so the client sees the change.
     */
    public void setSkillSet(WyvernSkillSet s) {
        skillSet = s;
        f_19804_.m_135381_(EQUIP, s.packEquip());
    }

    /**
     * Reads the synced packing, so it works on the client as well as the server.
     */
    public @Nullable WyvernSkill equippedSkill(WyvernSkill.Category c) {
        return WyvernSkillSet.unpack(f_19804_.m_135370_(EQUIP), c);
    }

    public @Nullable WyvernSkill skillActive() {
        return WyvernSkill.byOrdinal(f_19804_.m_135370_(SKILL) - 1);
    }

    public Vec3 skillAim() {
        Vector3f v = f_19804_.m_135370_(SKILL_AIM);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Writes the aim before the skill id, and resets the server age and the hit set so the new
     * skill can hit every entity once more.
     */
    void setSkill(WyvernSkill s, Vec3 aim) {
        f_19804_.m_135381_(SKILL_AIM, new Vector3f((float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_));
        f_19804_.m_135381_(SKILL, s.ordinal() + 1);
        skillTicks = 0;
        skillHits.clear();
    }

    /**
     * Recomputes the no-gravity flag from flight and the airborne states, matching the rule
     * state() applies.
     */
    void endSkill() {
        f_19804_.m_135381_(SKILL, 0);
        skillTicks = 0;
        m_20242_(flying() || state() == TAKEOFF || state() == DIVE || state() == AIM);
    }

    /**
     * Pre-increment: the first call after setSkill returns 1.
     */
    int advanceSkill() { return ++skillTicks; }

    /**
     * Server and client each keep their own age, so animations read the local counter.
     */
    public int skillAge() { return m_9236_().f_46443_ ? clientSkillTicks : skillTicks; }

    int skillCooldown(WyvernSkill s) { return skillCd[s.ordinal()]; }

    void setSkillCooldown(WyvernSkill s, int t) {
        skillCd[s.ordinal()] = t;
        syncCooldown(s, t);
    }

    /**
     * Sends only from the server and only when owner() finds the owner as a server player in this
     * level; wild wyverns send nothing.
     */
    void syncCooldown(WyvernSkill s, int ticks) {
        if (s != null && m_9236_() instanceof ServerLevel && owner() instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new ModNetwork.WyvernCooldown(m_19879_(), s.ordinal(), ticks));
        }
    }

    /**
     * Counts every cooldown down by one, floored at 0.
     */
    void tickSkillCooldowns() {
        for (int i = 0; i < skillCd.length; i++) {
            if (skillCd[i] > 0) skillCd[i]--;
        }
    }

    Set<Integer> skillHits() { return skillHits; }

    public Vec3 mouthPos() { return mouth(); }

    public int scratchAnim() { return scratchAnim; }

    public float stamina() { return f_19804_.m_135370_(STAMINA); }

    /**
     * Clamps to 0..STAMINA_MAX, so overspending or overfilling cannot leave the range.
     */
    public void setStamina(float v) { f_19804_.m_135381_(STAMINA, Mth.m_14036_(v, 0f, STAMINA_MAX)); }

    /**
     * Non-positive costs succeed without touching stamina. The 0.001 tolerance lets a value a hair
     * under the cost pass, e.g. 19.9995 against 20. On refusal nothing is spent and the rider gets
     * at most one message per 20 ticks.
     */
    boolean spendStamina(float amount, @Nullable Player rider) {
        if (amount <= 0) return true;
        if (stamina() + 0.001f < amount) {
            if (rider != null && noStaminaMsg <= 0) {
                noStaminaMsg = 20;
                rider.m_5661_(Component.m_237115_("message.ralsania.wyvern_no_stamina")
                        .m_130940_(ChatFormatting.YELLOW), true);
            }
            return false;
        }
        setStamina(stamina() - amount);
        return true;
    }

    /** Dev command: the ridden wyvern, else the nearest non-king one within 16 blocks. */
    public static @Nullable EclipseWyrmEntity devNearest(ServerPlayer sp) {
        if (sp.m_20202_() instanceof EclipseWyrmEntity w) return w;
        List<EclipseWyrmEntity> list = sp.m_284548_().m_6443_(EclipseWyrmEntity.class,
                sp.m_20191_().m_82400_(16), candidate -> candidate.m_6084_() && !candidate.isKing());
        // Sorted by squared distance, so the first entry is the nearest.
        list.sort(Comparator.comparingDouble(candidate -> candidate.m_20280_(sp)));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * tame() sets FOLLOW first and the given mode then overrides it; the wyvern is also saddled
     * and healed to full.
     */
    public void devTame(Player p, int mode) {
        tame(p);
        f_19804_.m_135381_(MODE, mode);
        setSaddle(new ItemStack(ModEclipse.SADDLE.get()));
        m_21153_(m_21233_());
    }

    /**
     * Resyncs only when the skill was newly learned, and returns that flag.
     */
    public boolean learnSkill(WyvernSkill s) {
        boolean fresh = skillSet.learn(s);
        if (fresh) setSkillSet(skillSet);
        return fresh;
    }

    public void devLearnEquip(WyvernSkill s) {
        skillSet.learn(s);
        skillSet.equip(s);
        setSkillSet(skillSet);
    }

    /**
     * The bag figure sums stack sizes across all 54 slots, not occupied slots.
     */
    public String devStatus() {
        StringBuilder b = new StringBuilder("WYVERN learned=");
        for (WyvernSkill s : skillSet.learned()) b.append(s.id).append(',');
        for (WyvernSkill.Category c : WyvernSkill.Category.values()) {
            WyvernSkill s = equippedSkill(c);
            b.append(' ').append(c.id()).append('=').append(s == null ? "-" : s.id);
        }
        int n = 0;
        for (int i = 0; i < bag.m_6643_(); i++) n += bag.m_8020_(i).m_41613_();
        b.append(" relic=").append(ForgeRegistries.ITEMS.getKey(relic().m_41720_()))
                .append(" bagItems=").append(n)
                .append(" active=").append(skillActive() == null ? "-" : skillActive().id)
                .append(" stamina=").append(String.format(Locale.ROOT, "%.1f", stamina()))
                .append(" tick=").append(f_19797_)
                .append(" breath=").append(rideBreath())
                .append(" kind=").append(breathKind())
                .append(" el=").append(shotElement)
                .append(" charging=").append(charging() == null ? "-" : charging().id)
                .append(" hp=").append(Math.round(m_21223_()))
                .append(" atk=").append(m_21133_(Attributes.f_22281_))
                .append(" speed=").append(statSpeed())
                .append(" accel=").append(statAccel())
                .append(" pos=").append(Math.round(m_20185_())).append(',').append(Math.round(m_20186_()))
                .append(',').append(Math.round(m_20189_()));
        return b.toString();
    }

    /** Wild wyverns always dive; a tamed one only with the dive skill equipped. */
    private boolean canDive() {
        // A wild wyvern may always dive; once tamed, PREDATORY_DIVE must be the equipped physical
        // skill.
        return !tamed() || equippedSkill(WyvernSkill.Category.PHYSICAL) == WyvernSkill.PREDATORY_DIVE;
    }

    /** Rider skill key: slot 0 = physical, 1 = mobility, 2 = dodge. */
    public void riderSkill(Player p, int slot, float strafe, float forward, boolean up) {
        // Ignored unless the caller is the controlling rider and the level is a server level.
        if (p != m_6688_() || !(m_9236_() instanceof ServerLevel level)) return;
        // Slot 2 maps to DODGE, slot 0 to PHYSICAL and any other slot to MOBILITY.
        WyvernSkill s = equippedSkill(slot == 2 ? WyvernSkill.Category.DODGE
                : slot == 0 ? WyvernSkill.Category.PHYSICAL : WyvernSkill.Category.MOBILITY);
        if (s == null) {
            p.m_5661_(Component.m_237110_("message.ralsania.wyvern_skill_none",
                    Component.m_237115_("wyvern_skill_cat.ralsania."
                            + (slot == 0 ? "physical" : slot == 1 ? "mobility" : "dodge")))
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (skillCooldown(s) > 0) {
            // The remaining cooldown is shown in seconds, e.g. 30 ticks as 1.5.
            p.m_5661_(Component.m_237110_("message.ralsania.wyvern_skill_cooldown",
                    Component.m_237115_(s.langKey()),
                    String.format(Locale.ROOT, "%.1f", skillCooldown(s) / 20f))
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        Vec3 look = p.m_20154_();
        Vec3 flat = Vec3.m_82498_(0, p.m_146908_());
        Vec3 aim = switch (s) {
            case PREDATORY_DIVE -> {
                // dive onto the entity (or block) the rider looks at
                Vec3 eye = p.m_146892_();
                // A 48-block ray from the rider's eye; the entity search below only runs up to the
                // block hit, so targets behind walls are skipped.
                Vec3 end = eye.m_82549_(look.m_82490_(48));
                BlockHitResult bh = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
                Vec3 to = bh.m_6662_() == HitResult.Type.MISS ? end : bh.m_82450_();
                // Looks for a living entity other than rider, wyvern or allies along the segment,
                // in a box widened by 1.5; its position is the aim, else the block point or ray
                // end.
                EntityHitResult eh = ProjectileUtil.m_37304_(level, this, eye, to, new AABB(eye, to).m_82400_(1.5),
                        e -> e instanceof LivingEntity && e != p && e != this && !m_7307_(e));
                yield eh != null ? eh.m_82443_().m_20182_() : to;
            }
            case EVASIVE_SPIN -> {
                // spin toward the steer keys, backwards without input
                Vec3 left = new Vec3(flat.f_82481_, 0, -flat.f_82479_);
                Vec3 d = flat.m_82490_(forward).m_82549_(left.m_82490_(strafe));
                // With neither steer key the spin goes straight backwards; otherwise the mixed
                // direction is normalised.
                yield d.m_82556_() < 0.001 ? flat.m_82490_(-1) : d.m_82541_();
            }
            case ALTITUDE_CHANGE -> {
                // On the ground this skill first lifts off and always aims up; in the air it aims
                // down only when up is not held and the rider looks more than 15° below level.
                if (!flying()) {
                    flying(true);
                    yield new Vec3(0, 1, 0);
                }
                yield !up && p.m_146909_() > 15f ? new Vec3(0, -1, 0) : new Vec3(0, 1, 0);
            }
            case SPINNING_CHARGE, DASH -> look;
            default -> Vec3.f_82478_;
        };
        // canStart is tested before stamina is spent, so a skill that cannot start costs nothing.
        if (WyvernSkills.canStart(this, s) && spendStamina(s.staminaCost(), p)) useSkill(s, aim);
    }

    /**
     * Tamed: fixed by the equipped BASIC skill with no alternation. Wild: scratch only when
     * scratchNext is set and SCRATCH is known, so a wyvern that doesn't know it always bites while
     * scratchNext stays true.
     */
    private boolean basicIsScratch() {
        if (tamed()) return equippedSkill(WyvernSkill.Category.BASIC) == WyvernSkill.SCRATCH;
        boolean scratch = scratchNext && skillSet.knows(WyvernSkill.SCRATCH);
        scratchNext = !scratch;
        return scratch;
    }

    /** Rider basic attack: hits the looked-at entity, else the nearest one in front of the mouth. */
    public void riderBasic(Player p) {
        // A king clash consumes the click entirely, before any cooldown or target work.
        if (p == m_6688_() && !m_9236_().f_46443_ && WyvernKingEntity.clashClick(p)) return;
        // Refused during TAKEOFF, AIM and DIVE, while a skill runs, or while the 12-tick cooldown
        // lasts; ridden breath is the one non-idle state that allows it.
        if (p != m_6688_() || !(m_9236_() instanceof ServerLevel level)
                || riderBasicCd > 0 || (state() != NONE && state() != BREATH) || skillActive() != null) return;
        // The cooldown is set before the search, so a swing at nothing still costs 12 ticks.
        riderBasicCd = RIDER_BASIC_CD;
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(9));
        EntityHitResult eh = ProjectileUtil.m_37304_(level, p, eye, end, new AABB(eye, end).m_82400_(1.0),
                e -> e instanceof LivingEntity && e != this && e.m_6084_() && !m_7307_(e));
        LivingEntity target = null;
        Vec3 m = mouth();
        // The looked-at entity counts only within 6 blocks plus its own width of the wyvern, e.g.
        // 6.6 for a 0.6-wide mob.
        if (eh != null && eh.m_82443_() instanceof LivingEntity le && le.m_20270_(this) < 6 + le.m_20205_()) {
            target = le;
        } else {
            Vec3 fwd = Vec3.m_82498_(0, p.m_146908_());
            double best = Double.MAX_VALUE;
            // Fallback: the nearest living entity within 3.5 blocks of the mouth whose direction
            // has a dot product above 0.2 with the rider's heading, i.e. within about 78° of
            // straight ahead.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(m, m).m_82400_(3.5),
                    other -> other != this && other != p && other.m_6084_() && !m_7307_(other))) {
                Vec3 rel = e.m_20191_().m_82399_().m_82546_(m);
                double d = rel.m_82553_();
                if (d < best && rel.m_82541_().m_82526_(fwd) > 0.2) {
                    best = d;
                    target = e;
                }
            }
        }
        if (target != null) {
            m_7327_(target);
        } else {
            // swing at the air
            boolean scratch = basicIsScratch();
            scratchNext = !scratch;
            m_9236_().m_7605_(this, scratch ? (byte) 5 : (byte) 4);
            m_5496_(scratch ? SoundEvents.f_12317_ : SoundEvents.f_11865_, 0.8f, 1.3f);
        }
    }

    /** Tamed AI: fires the equipped physical skill at its target now and then. */
    private void aiSkill(LivingEntity target) {
        // Only non-dive physical skills, only while idle, with no skill active and off cooldown.
        WyvernSkill s = equippedSkill(WyvernSkill.Category.PHYSICAL);
        if (s == null || s == WyvernSkill.PREDATORY_DIVE || skillActive() != null || state() != NONE
                || skillCooldown(s) > 0) return;
        double d = m_20270_(target);
        boolean go = switch (s) {
            // Chances are rolled per call: a spinning charge 1 in 20 between 4 and 14 blocks with
            // line of sight, a tail strike 1 in 12 inside 4.5 blocks, a roar 1 in 25 inside 7.
            case SPINNING_CHARGE -> d > 4 && d < 14 && m_142582_(target) && f_19796_.m_188503_(20) == 0;
            case TAIL_STRIKE -> d < 4.5 && f_19796_.m_188503_(12) == 0;
            case ANCESTRAL_ROAR, DISARMING_ROAR -> d < 7 && f_19796_.m_188503_(25) == 0;
            default -> false;
        };
        if (go) {
            Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82541_();
            // Faces the target horizontally before starting, so the skill sets off facing it.
            face(dir.m_82542_(1, 0, 1));
            if (WyvernSkills.canStart(this, s)) useSkill(s, dir);
        }
    }

    private void aiBreath(ServerLevel level, LivingEntity target) {
        // Wild wyverns always use NORMAL_BREATH; a tamed one uses its equipped breath skill and,
        // with none, just waits 100 ticks.
        WyvernSkill b = tamed() ? equippedSkill(WyvernSkill.Category.BREATH) : WyvernSkill.NORMAL_BREATH;
        if (b == null) {
            breathCooldown = 100;
            return;
        }
        // A fireball fires at once toward the target's centre with no BREATH state, and the AI
        // retries in 40 to 79 ticks whether or not it was off cooldown.
        if (b == WyvernSkill.FIREBALL) {
            if (skillCooldown(b) <= 0) {
                WyvernSkills.fireball(this, level, target.m_20191_().m_82399_().m_82546_(mouth()).m_82541_());
                setSkillCooldown(b, b.cooldown);
            }
            breathCooldown = 40 + f_19796_.m_188503_(40);
            return;
        }
        boolean sun = barding().m_41720_() instanceof WyvernBardingItem bi
                && bi.tier() == WyvernBardingItem.Tier.SUNSTEEL;
        // Priority is laser, then sunsteel fire, then void, else plain; unlike pickBreathKind,
        // unstable barding gives KIND_NORMAL here and only laser shots roll an element.
        f_19804_.m_135381_(BREATH_KIND, b == WyvernSkill.LASER ? KIND_LASER : sun ? KIND_FIRE : voidArmor() ? KIND_VOID : KIND_NORMAL);
        shotElement = b == WyvernSkill.LASER ? rollShotElement() : 0;
        // Entering BREATH resets stateTicks, which starts the telegraph tickBreath counts from.
        state(BREATH);
        m_5496_(SoundEvents.f_11894_, 0.8f, 1.8f);
    }

    public ItemStack relic() { return f_19804_.m_135370_(RELIC); }

    public boolean crowned() {
        // True only for a relic item of kind CROWN; any other relic or an empty slot gives false.
        return relic().m_41720_() instanceof WyvernRelicItem r && r.kind == WyvernRelicItem.Kind.CROWN;
    }

    public boolean hasBags() {
        return relic().m_41720_() instanceof WyvernRelicItem r && r.kind == WyvernRelicItem.Kind.BAGS;
    }

    public boolean bagEmpty() {
        // The client cannot see the bag contents, so it relies on the synced BAG_USED mirror.
        return m_9236_().f_46443_ ? !f_19804_.m_135370_(BAG_USED) : bag.m_7983_();
    }

    /** Bags can only come off once they are empty. */
    public boolean relicRemovable() { return !hasBags() || bagEmpty(); }

    public void setRelic(ItemStack s) {
        // Stores a single-item copy, or the empty stack for empty input.
        f_19804_.m_135381_(RELIC, s.m_41619_() ? ItemStack.f_41583_ : s.m_255036_(1));
        AttributeInstance dmg = m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            // The crown modifier is removed first and re-added only while crowned, so swapping
            // relics never stacks the +20% multiply-total attack bonus.
            dmg.m_22120_(CROWN_DAMAGE);
            if (crowned())
                dmg.m_22118_(new AttributeModifier(CROWN_DAMAGE, "wyvern_crown", 0.2,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Combined multiplier for laser damage, e.g. crown and void together give 1.2 × 1.2 = 1.44.
     */
    public float damageMult() { return (crowned() ? 1.2f : 1f) * voidPower(); }

    public float statSpeed() {
        float v = f_19804_.m_135370_(STAT_SPEED);
        // Unrolled or out-of-range values fall back to 0.35; the crown adds 20%, e.g. a rolled 0.3
        // becomes 0.36.
        return (v <= 0 || v > 0.6f ? 0.35f : v) * (crowned() ? 1.2f : 1f);
    }

    public float statAccel() {
        float v = f_19804_.m_135370_(STAT_ACCEL);
        // Unrolled values fall back to 1; the crown adds 15%, e.g. 1.0 becomes 1.15.
        return (v <= 0 ? 1f : v) * (crowned() ? 1.15f : 1f);
    }

    /** Rolls the flight stats once (unset or out of range). */
    private void rollStats() {
        // Runs every server tick but writes only while speed is unset or out of range, so loaded
        // stats persist; accel is rolled only together with speed.
        float v = f_19804_.m_135370_(STAT_SPEED);
        if (v <= 0 || v > 0.6f) {
            // Speed lands in [0.2, 0.5) and accel in [0.7, 1.4), both inside the ranges the
            // getters accept.
            f_19804_.m_135381_(STAT_SPEED, 0.2f + f_19796_.m_188501_() * 0.3f);
            f_19804_.m_135381_(STAT_ACCEL, 0.7f + f_19796_.m_188501_() * 0.7f);
        }
    }

    public boolean tamed() { return f_19804_.m_135370_(OWNER).isPresent(); }
    public @Nullable UUID ownerId() { return f_19804_.m_135370_(OWNER).orElse(null); }
    /**
     * False for null and for a wild wyvern, because ownerId() is then null and never equals a
     * UUID.
     */
    public boolean isOwnedBy(Entity e) { return e != null && e.m_20148_().equals(ownerId()); }
    public @Nullable Player owner() {
        UUID id = ownerId();
        // Resolved through this level, so an owner elsewhere yields null.
        return id == null ? null : m_9236_().m_46003_(id);
    }

    public int mode() { return f_19804_.m_135370_(MODE); }
    public ItemStack saddle() { return f_19804_.m_135370_(SADDLE); }
    public ItemStack barding() { return f_19804_.m_135370_(BARDING); }
    public boolean saddled() { return !saddle().m_41619_(); }
    public boolean rideBreath() { return f_19804_.m_135370_(RIDE_BREATH); }
    public int breathKind() { return f_19804_.m_135370_(BREATH_KIND); }
    protected void breathKind(int k) { f_19804_.m_135381_(BREATH_KIND, k); }

    /** Breath element from the barding tier (unstable rolls one per stream). */
    private int pickBreathKind() {
        // Unstable rolls 1 to 4 afresh for each stream; void and sunsteel give fixed kinds and
        // every other tier gives the plain kind.
        if (barding().m_41720_() instanceof WyvernBardingItem b) {
            return switch (b.tier()) {
                case UNSTABLE -> 1 + f_19796_.m_188503_(4);
                case VOID -> KIND_VOID;
                case SUNSTEEL -> KIND_FIRE;
                default -> KIND_NORMAL;
            };
        }
        return KIND_NORMAL;
    }

    /**
     * A rider overrides LYING, so a ridden wyvern is never treated as lying.
     */
    public boolean lying() { return tamed() && mode() == LYING && !m_20160_(); }
    /** Below 30% health an untamed wyvern lies dazed — walk up to it and feed it. */
    public boolean weak() {
        return !tamed() && m_6084_() && m_21223_() <= m_21233_() * 0.3f;
    }
    /**
     * Drives the client lie blend; the wyvern must also be idle and grounded.
     */
    public boolean resting() { return (lying() || weak()) && state() == NONE && !flying(); }

    private void tame(Player p) {
        // Taming always starts in FOLLOW with a cleared owner-damage tally, no target and the
        // state machine back at NONE.
        f_19804_.m_135381_(OWNER, Optional.of(p.m_20148_()));
        f_19804_.m_135381_(MODE, FOLLOW);
        ownerDamage = 0;
        m_6710_(null);
        m_21530_();
        state(NONE);
    }

    /** The owner hurt it too much: it goes wild and turns on them. */
    private void untame() {
        // The owner is looked up before OWNER is cleared, because owner() returns null once the
        // wyvern is wild.
        Player p = owner();
        f_19804_.m_135381_(OWNER, Optional.empty());
        ownerDamage = 0;
        m_20153_();
        if (p != null) {
            p.m_5661_(Component.m_237115_("message.ralsania.wyvern_wild").m_130940_(ChatFormatting.RED), false);
            // Turns on the former owner only if they are found in this level.
            m_6710_(p);
        }
        m_5496_(SoundEvents.f_11894_, 1.2f, 1.4f);
    }

    /**
     * Stores a copy, so later changes to the given stack don't reach the saddle.
     */
    public void setSaddle(ItemStack s) { f_19804_.m_135381_(SADDLE, s.m_41777_()); }

    /**
     * Stores a single-item copy, then removes both barding modifiers by id before adding the new
     * tier's values, so swapping or reloading never stacks; toughness is added only when the tier
     * has some.
     */
    public void setBarding(ItemStack s) {
        f_19804_.m_135381_(BARDING, s.m_255036_(1));
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        AttributeInstance tough = m_21051_(Attributes.f_22285_);
        if (armor != null) armor.m_22120_(BARDING_ARMOR);
        if (tough != null) tough.m_22120_(BARDING_TOUGH);
        if (s.m_41720_() instanceof WyvernBardingItem b) {
            if (armor != null)
                armor.m_22118_(new AttributeModifier(BARDING_ARMOR, "wyvern_barding", b.tier().armor,
                        AttributeModifier.Operation.ADDITION));
            if (tough != null && b.tier().toughness > 0)
                tough.m_22118_(new AttributeModifier(BARDING_TOUGH, "wyvern_barding", b.tier().toughness,
                        AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance dmg = m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            // Void barding alone adds a multiply-total attack modifier of VOID_POWER - 1 = 0.2;
            // any other barding just clears it.
            dmg.m_22120_(VOID_DAMAGE);
            if (s.m_41720_() instanceof WyvernBardingItem vb && vb.tier() == WyvernBardingItem.Tier.VOID)
                dmg.m_22118_(new AttributeModifier(VOID_DAMAGE, "wyvern_void", VOID_POWER - 1f,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static final UUID VOID_DAMAGE = UUID.fromString("5b7e1c2a-9f40-4d61-a8c3-2e0f7d9b1a14");
    // lowest y a wyvern can sink to in the void dimension
    public static final double VOID_FLOOR = -17;
    /**
     * Model scale used by renderScale() while the crown is worn.
     */
    public static final float CROWN_SCALE = 1.15f;

    private static boolean meat(ItemStack s) {
        // Any food whose properties mark it as meat; the properties are requested with a null
        // entity.
        FoodProperties food = s.m_41720_().getFoodProperties(s, null);
        return food != null && food.m_38746_();
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        boolean client = m_9236_().f_46443_;
        // Wild path: meat is the only item handled here, anything else falls through to the
        // default interaction.
        if (!tamed()) {
            if (!meat(held)) return super.m_6071_(player, hand);
            // The client reports success at once; the health check and taming roll happen only on
            // the server.
            if (client) return InteractionResult.SUCCESS;
            // Same 30% threshold as weak(), e.g. at most 36 health out of 120.
            if (m_21223_() > m_21233_() * 0.3f) {
                player.m_5661_(Component.m_237115_("message.ralsania.wyvern_too_strong")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // Players whose abilities allow instant building keep the meat.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            ServerLevel level = (ServerLevel) m_9236_();
            // one in three feedings tames it
            if (f_19796_.m_188503_(3) == 0) {
                tame(player);
                level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 2, m_20189_(), 10, 0.8, 0.5, 0.8, 0);
                player.m_5661_(Component.m_237115_("message.ralsania.wyvern_tamed")
                        .m_130940_(ChatFormatting.GOLD), false);
            } else {
                level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 2, m_20189_(), 10, 0.6, 0.4, 0.6, 0.02);
            }
            m_5496_(SoundEvents.f_11912_, 1, 0.6f);
            return InteractionResult.CONSUME;
        }

        // --- tamed from here on ---
        if (!isOwnedBy(player)) {
            if (!client) {
                Player o = owner();
                player.m_5661_(Component.m_237110_("message.ralsania.wyvern_owned",
                        o == null ? "?" : o.m_36316_().getName()).m_130940_(ChatFormatting.GRAY), true);
            }
            // A stranger gets success on the client and consume on the server, with the owner's
            // name shown only from the server.
            return InteractionResult.m_19078_(client);
        }
        if (held.m_41720_() instanceof WyvernBondItem) return InteractionResult.PASS; // the bond item handles it
        // Past this point the client always reports success and the server does the actual work.
        if (client) return InteractionResult.SUCCESS;

        // mode cycle: shift + empty hand
        if (held.m_41619_() && player.m_6144_()) {
            // Cycles LYING → FOLLOW → FREE → LYING; leaving FOLLOW also lands the wyvern and stops
            // navigation.
            int m = (mode() + 1) % 3;
            f_19804_.m_135381_(MODE, m);
            if (m != FOLLOW) flying(false);
            m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.ralsania.wyvern_mode_" + m)
                    .m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }
        // saddle
        if (held.m_41720_() instanceof WyvernSaddleItem && !saddled()) {
            // Takes one saddle out of the held stack rather than copying it.
            f_19804_.m_135381_(SADDLE, held.m_41620_(1));
            m_5496_(SoundEvents.f_12034_, 1, 0.8f);
            return InteractionResult.CONSUME;
        }
        // barding (replaces any worn)
        if (held.m_41720_() instanceof WyvernBardingItem) {
            // A worn barding is dropped as an item before the new one replaces it, so none is
            // lost.
            if (!barding().m_41619_()) m_19983_(barding().m_41777_());
            setBarding(held.m_41620_(1));
            m_5496_(SoundEvents.f_11679_, 1, 0.8f);
            return InteractionResult.CONSUME;
        }
        // shears strip barding, then saddle
        if (held.m_150930_(Items.f_42574_)) {
            // Shears strip barding first; the saddle only comes off once no barding is worn.
            if (!barding().m_41619_()) {
                m_19983_(barding().m_41777_());
                setBarding(ItemStack.f_41583_);
            } else if (saddled()) {
                m_19983_(saddle().m_41777_());
                f_19804_.m_135381_(SADDLE, ItemStack.f_41583_);
            }
            m_5496_(SoundEvents.f_12344_, 1, 1);
            return InteractionResult.CONSUME;
        }
        // empty hand: mount
        if (held.m_41619_() && !m_20160_()) {
            // Mounting cancels any state and target and turns the rider to the wyvern's yaw.
            state(NONE);
            m_6710_(null);
            player.m_146922_(m_146908_());
            player.m_20329_(this);
            return InteractionResult.CONSUME;
        }
        return super.m_6071_(player, hand);
    }

    // ---------------------------------------------------------------- flight
    public boolean flying() { return f_19804_.m_135370_(FLYING); }

    /** In the void dimension downward motion stops at VOID_FLOOR. */
    @Override
    public void m_6478_(MoverType type, Vec3 delta) {
        // Only downward moves in the void dimension that would pass VOID_FLOOR are cut: at y -16
        // moving -3, the move becomes min(0, -17 + 16) = -1, ending exactly on the floor, and
        // downward velocity is zeroed.
        if (delta.f_82480_ < 0 && VoidTravel.inVoid(m_9236_())
                && m_20186_() + delta.f_82480_ < VOID_FLOOR) {
            delta = new Vec3(delta.f_82479_, Math.min(0, VOID_FLOOR - m_20186_()), delta.f_82481_);
            if (m_20184_().f_82480_ < 0) m_20256_(m_20184_().m_82542_(1, 0, 1));
        }
        super.m_6478_(type, delta);
    }

    // the crown's model swell (client render)
    public float renderScale() { return crowned() ? CROWN_SCALE : 1f; }

    /**
     * Always false here; devNearest uses it to skip kings.
     */
    public boolean isKing() { return false; }

    protected void flying(boolean f) {
        f_19804_.m_135381_(FLYING, f);
        modeTicks = 0;
        // A new timer for each change: 240 to 439 ticks aloft, or 120 to 259 on the ground.
        modeLength = f ? 240 + f_19796_.m_188503_(200) : 120 + f_19796_.m_188503_(140);
        // Gravity stays off while flying or in TAKEOFF or DIVE.
        m_20242_(f || state() == TAKEOFF || state() == DIVE);
    }

    public int state() { return f_19804_.m_135370_(STATE); }
    /**
     * Each side reads its own counter: the server's stateTicks or the client's, reset when STATE
     * arrives.
     */
    public int stateAge() { return m_9236_().f_46443_ ? clientStateTicks : stateTicks; }
    public int biteAnim() { return attackAnim; }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The client cannot see stateTicks or skillTicks, so it restarts its own counts when the
        // synced value changes.
        if (STATE.equals(key)) clientStateTicks = 0;
        if (SKILL.equals(key)) clientSkillTicks = 0;
    }

    /** Dev command: 1 = breath, 2 = aim + dive, anything else = takeoff. */
    public void devAttack(int which) {
        if (which == 1) state(BREATH);
        else if (which == 2) { flying(true); diveSpot = Vec3.f_82478_; state(AIM); }
        else state(TAKEOFF);
    }

    protected void state(int s) {
        // Every transition restarts stateTicks, which each handler uses for its own timing.
        f_19804_.m_135381_(STATE, s);
        stateTicks = 0;
        // Gravity is off for the airborne states and while flying; NONE and BREATH on the ground
        // restore it.
        m_20242_(s == TAKEOFF || s == DIVE || s == AIM || flying());
    }

    // ---------------------------------------------------------------- goals
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override public boolean m_8036_() {
                // Melee runs only idle on the ground and when canFight allows; dives, breath and
                // flight use the state machine instead.
                return state() == NONE && !flying() && canFight() && super.m_8036_();
            }
            @Override public boolean m_8045_() {
                return state() == NONE && !flying() && canFight() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override public boolean m_8036_() {
                // Wandering is for wild wyverns and tamed ones in FREE, never while ridden, flying
                // or weak.
                return state() == NONE && !flying() && !m_20160_() && !weak()
                        && (!tamed() || mode() == FREE) && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Attackers of the EclipseWyrmEntity class are not retaliated against.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, EclipseWyrmEntity.class).m_26044_());
        // only wild wyverns hunt players
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            // Once tamed the player hunt never starts, whatever the target.
            @Override public boolean m_8036_() { return !tamed() && super.m_8036_(); }
        });
    }

    /** Weak, lying or ridden wyverns don't fight on their own. */
    private boolean canFight() {
        // Weak wyverns never fight; tamed ones fight only when neither lying nor ridden.
        if (weak()) return false;
        return !tamed() || (mode() != LYING && !m_20160_());
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // a tamed wyvern never targets its owner or a wyvern of the same owner
        if (target != null && tamed() && (isOwnedBy(target)
                || target instanceof EclipseWyrmEntity w && w.tamed() && ownerId().equals(w.ownerId()))) return;
        super.m_6710_(target);
    }

    @Override
    public boolean m_7307_(Entity e) {
        // Allies are the owner and wyverns of the same owner, on top of whatever the base alliance
        // says; wild wyverns use the base rule only.
        return tamed() && (isOwnedBy(e) || e instanceof EclipseWyrmEntity w && ownerId().equals(w.ownerId()))
                || super.m_7307_(e);
    }

    /**
     * Wild-only behaviour: this override and the two below return false once tamed.
     */
    public boolean m_8028_() { return !tamed(); }

    @Override
    public boolean m_6785_(double dist) { return !tamed() && super.m_6785_(dist); }

    @Override
    public boolean m_6935_(Player p) { return !tamed() && super.m_6935_(p); }

    @Override
    public boolean m_7327_(Entity target) {
        // Blocked during takeoff, aim, dive, AI breath and active skills; a ridden stream is the
        // one breath that still allows it.
        if ((state() != NONE && !(state() == BREATH && rideBreath())) || skillActive() != null) return false;
        // basic attack alternates: bite ↔ scratch
        boolean scratch = basicIsScratch();
        scratchNext = !scratch;
        boolean ok;
        if (scratch) {
            // claw swipe: 80% damage with mild knockback
            scratchAnim = 10;
            m_9236_().m_7605_(this, (byte) 5);
            m_5496_(SoundEvents.f_12317_, 1f, 0.7f);
            // The scratch deals attack × SCRATCH_MULT as mob damage and, when it lands, knocks
            // back by 0.6 away from the wyvern.
            ok = target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_) * WyvernSkills.SCRATCH_MULT);
            if (ok && target instanceof LivingEntity le)
                le.m_147240_(0.6, m_20185_() - le.m_20185_(), m_20189_() - le.m_20189_());
        } else {
            attackAnim = 10;
            m_9236_().m_7605_(this, (byte) 4);
            m_5496_(SoundEvents.f_11865_, 1, 1.2f);
            // The bite goes through the base melee attack, so its damage and modifiers follow the
            // normal attack path.
            ok = super.m_7327_(target);
        }
        // Hit effects, armor reaction and claw marks run only on the server and only when the blow
        // was accepted.
        if (ok && m_9236_() instanceof ServerLevel level) {
            ModNetwork.fx(level, new ModNetwork.Fx(12, target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_(),
                    1.3f, 0.5f, 0, 0, 7, VOID_FIRE));
            level.m_8767_(scratch ? ParticleTypes.f_123766_ : ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), scratch ? 2 : 8, 0.3, 0.3, 0.3, 0.2);
            if (target instanceof LivingEntity le) {
                WyvernSkills.armorHit(this, le);
                if (scratch) WyvernSkills.clawMarks(level, le, m_146908_());
            }
        }
        return ok;
    }

    // ---------------------------------------------------------------- events
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Owner blows are swallowed entirely; only the server tallies them, and the sound plays
        // only while the tally stays under the limit.
        if (tamed() && source.m_7639_() != null && isOwnedBy(source.m_7639_())) {
            if (!m_9236_().f_46443_) {
                ownerDamage += amount;
                // With 120 max health the wyvern goes wild once the owner's blows total 90.
                if (ownerDamage >= m_21233_() * 0.75f) untame();
                else m_5496_(SoundEvents.f_11895_, 0.5f, 2.0f);
            }
            return false;          // the owner's hits never hurt it
        }
        // the evasive spin dodges everything that respects invulnerability
        if (skillActive() == WyvernSkill.EVASIVE_SPIN && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // tamed wyverns take a fifth of the king's damage
        if (tamed() && (source.m_7639_() instanceof WyvernKingEntity || source.m_7640_() instanceof WyvernKingEntity))
            amount *= WyvernKingEntity.TAMED_DAMAGE;
        // The crown's 0.8 is 1 - CROWN_RESIST; sources that bypass invulnerability are not
        // reduced.
        if (crowned() && !source.m_269533_(DamageTypeTags.f_268738_))
            amount *= 0.8f;
        boolean ok = super.m_6469_(source, amount);
        if (ok) lastHurtTick = f_19797_;   // only an accepted blow breaks the natural regen
        return ok;
    }

    @Override
    public void m_7822_(byte id) {
        // Bytes 4 and 5 are the bite and scratch events this class broadcasts; every other id goes
        // to the base handler.
        if (id == 4) attackAnim = 10;
        else if (id == 5) scratchAnim = 10;
        else super.m_7822_(id);
    }

    // ---------------------------------------------------------------- tick
    @Override
    public void m_8107_() {
        // Animation counters and the rider cooldown tick on both sides so each side keeps its own
        // timing.
        if (attackAnim > 0) attackAnim--;
        if (scratchAnim > 0) scratchAnim--;
        if (riderBasicCd > 0) riderBasicCd--;
        if (m_9236_().f_46443_) {
            clientStateTicks++;
            if (skillActive() != null) clientSkillTicks++;
            wingsO = wings;
            // Wings open while flying, during takeoff, aim and dive, or when falling more than 0.5
            // blocks.
            boolean open = flying() || (state() != NONE && state() != BREATH)
                    || (!m_20096_() && f_19789_ > 0.5f);
            // Moves linearly by 0.12 per tick, so a full open or close takes 9 ticks.
            wings = Mth.m_14121_(wings, open ? 1f : 0f, 0.12f);
            lieO = lie;
            // The lie pose blends at 0.05 per tick, so a full change takes 20 ticks.
            lie = Mth.m_14121_(lie, resting() ? 1f : 0f, 0.05f);
            if (f_19796_.m_188503_(6) == 0)
                m_9236_().m_7106_(ParticleTypes.f_123810_,
                        m_20208_(0.8),
                        m_20186_() + 0.8 + f_19796_.m_188500_() * 0.4,
                        m_20262_(0.8),
                        0, 0.01, 0);
        }
        super.m_8107_();
        if (m_9236_().f_46443_) {
            // body-local flight motion from the position change since the last tick
            double dx = m_20185_() - lastX;
            double dy = m_20186_() - lastY;
            double dz = m_20189_() - lastZ;
            lastX = m_20185_();
            lastY = m_20186_();
            lastZ = m_20189_();
            if (dx * dx + dy * dy + dz * dz > 4) {   // a jump this large is a teleport, not flight
                dz = 0;
                dy = 0;
                dx = 0;
            }
            // Body yaw in radians; (-sin, cos) is the forward vector under the game's yaw
            // convention.
            float yr = f_20883_ * 0.017453292f;
            double fx = -Mth.m_14031_(yr);
            double fz = Mth.m_14089_(yr);
            // Projects the motion onto the body axes: fwd along the heading, side across it.
            float fwd = (float) (dx * fx + dz * fz);
            float side = (float) (dx * fz - dz * fx);
            // Normalised by 0.45 forward, 0.35 sideways and 0.3 up, clamped to ±1, then eased 15%
            // per tick, so steady forward motion of 0.45 per tick settles flyFwd at 1.
            flyFwd = Mth.m_14179_(0.15f, flyFwd, Mth.m_14036_(fwd / 0.45f, -1f, 1f));
            flySide = Mth.m_14179_(0.15f, flySide, Mth.m_14036_(side / 0.35f, -1f, 1f));
            flyUp = Mth.m_14179_(0.15f, flyUp, Mth.m_14036_((float) dy / 0.3f, -1f, 1f));
            float fF = Mth.m_14036_(flyFwd, 0f, 1f);
            float fB = Mth.m_14036_(-flyFwd, 0f, 1f);
            // 1 when neither forward, backward nor sideways motion is felt, falling to 0 at full
            // motion on any axis.
            float hover = 1f - Math.max(Math.max(fF, fB), Math.abs(flySide));
            float fD = Mth.m_14036_(-flyUp, 0f, 1f);
            // Flap rate blends forward, hover, backward and sideways weights and drops by up to
            // 75% when sinking; takeoff uses a fixed 0.55.
            float speed = state() == TAKEOFF ? 0.55f
                    : (0.36f * fF + 0.52f * hover + 0.46f * fB + 0.4f * Math.abs(flySide)) * (1f - 0.75f * fD);
            flapTO = flapT;
            // At least 0.2 - 0.14 × sink per tick, so the wings still beat slowly in a dive.
            flapT += Math.max(0.2f - 0.14f * fD, speed);
            // The flap sound plays whenever flapT crosses a multiple of 2π, and only with the
            // wings more than 60% open.
            if (wings > 0.6f && Mth.m_14143_(flapT / 6.2831855f) != Mth.m_14143_(flapTO / 6.2831855f))
                m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11893_, m_5720_(), 0.55f,
                        1.35f + f_19796_.m_188501_() * 0.15f, false);
        }
    }

    @Override
    protected void m_8024_() {
        // Server AI step: the tick counters run first, and rollStats sits here so stats exist
        // before anything reads them.
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();
        stateTicks++;
        modeTicks++;
        rollStats();

        // Natural regen of 1 health every 20 ticks after 200 unhurt ticks, e.g. 60 missing health
        // takes 60 seconds.
        if (f_19797_ % 20 == 0 && m_21223_() < m_21233_() && m_6084_()
                && f_19797_ - lastHurtTick > 200)      // out of combat for 10 s
            m_5634_(1f);
        if (noStaminaMsg > 0) noStaminaMsg--;

        // A drain in tickRidden sets the flag later in the same tick, so regen is skipped on the
        // next tick, then the flag is cleared for the one after.
        if (!staminaDraining && stamina() < STAMINA_MAX)
            setStamina(stamina() + STAMINA_REGEN_PER_SEC / 20f);
        staminaDraining = false;

        // Wind-up and skills advance before any branch, so they keep running in every mode.
        tickCharge(level);
        WyvernSkills.tick(this, level);

        // an unridden skill drives the wyvern itself
        if (skillActive() != null && m_6688_() == null) {
            m_21573_().m_26573_();
            return;
        }
        // When tickTamed reports the tick consumed, the wild AI below is skipped.
        if (tamed() && tickTamed(level)) return;

        if (weak()) {
            // lies where it fell until someone feeds it
            if (state() != NONE) state(NONE);
            if (flying()) flying(false);
            m_21573_().m_26573_();
            super.m_6710_(null);
            // Horizontal motion is zeroed while gravity still pulls.
            m_20334_(0, m_20184_().f_82480_, 0);
            if (f_19797_ % 50 == 0) m_5496_(SoundEvents.f_11895_, 0.35f, 1.9f);
            return;
        }

        LivingEntity target = m_5448_();
        // A dead target is treated as none for the state handlers.
        if (target != null && !target.m_6084_()) target = null;

        switch (state()) {
            case TAKEOFF -> tickTakeoff(level, target);
            case AIM -> tickAim(level, target);
            case DIVE -> tickDive(level);
            case BREATH -> tickBreath(level, target);
            default -> {
                // Cooldowns count down only while idle, so they pause during takeoff, aim, dive
                // and breath.
                if (diveCooldown > 0) diveCooldown--;
                if (breathCooldown > 0) breathCooldown--;
                if (flying()) {
                    tickFly(level, target);
                    return;
                }
                // The timed ground stint ends by taking off.
                if (m_20096_() && modeTicks > modeLength) {
                    state(TAKEOFF);
                    m_5496_(SoundEvents.f_11893_, 1.4f, 1.4f);
                    return;
                }
                if (target != null && m_20096_()) {
                    double dist = m_20270_(target);
                    // A dive is rolled 1 in 10 per tick for a target between 6 and 24 blocks;
                    // otherwise a breath 1 in 8 within 11 blocks with line of sight.
                    if (canDive() && diveCooldown <= 0 && dist > 6 && dist < 24 && f_19796_.m_188503_(10) == 0) {
                        state(TAKEOFF);
                        m_5496_(SoundEvents.f_11893_, 1.4f, 1.5f);
                    } else if (breathCooldown <= 0 && dist < BREATH_LEN && m_142582_(target)
                            && f_19796_.m_188503_(8) == 0) {
                        aiBreath(level, target);
                    }
                }
            }
        }
    }

    /**
     * Tamed-wyvern duty: ridden control, lying/free/follow modes and defending
     * the owner. Returns true when it consumed the tick (the wild AI must not run).
     */
    private boolean tickTamed(ServerLevel level) {
        // Skeletons and slimes nearby are handled once every 20 ticks.
        if (f_19797_ % 20 == 0) scareSlimes(level);
        if (m_20160_() && m_6688_() instanceof Player rider) {
            tickRidden(level, rider);
            return true;
        }
        // A stray ride-breath flag left after the rider dismounted is cleared here together with
        // the BREATH state.
        if (rideBreath()) { f_19804_.m_135381_(RIDE_BREATH, false); state(NONE); }
        Player owner = owner();
        if (mode() == LYING) {
            // stays put: no aggro, no follow, no wander
            if (state() != NONE) state(NONE);
            if (flying()) flying(false);
            m_21573_().m_26573_();
            super.m_6710_(null);
            m_20334_(0, m_20184_().f_82480_, 0);
            return true;
        }
        // FREE stays grounded: modeTicks = 0 keeps the timed takeoff from firing and the dive
        // cooldown never drops below 40.
        if (mode() == FREE) {
            // free roam stays on the ground
            if (flying()) flying(false);
            if (state() == TAKEOFF || state() == AIM) state(NONE);
            diveCooldown = Math.max(diveCooldown, 40);
            modeTicks = 0;
        }
        // defend the owner: whoever hurt them, or whom they recently attacked
        if (owner != null && f_19797_ % 10 == 0) {
            LivingEntity a = owner.m_21188_();
            LivingEntity b = owner.m_21214_();
            if (a != null && a.m_6084_() && a != this && a.m_20270_(this) < 32f) m_6710_(a);
            else if (b != null && b.m_6084_() && b != this && owner.f_19797_ - owner.m_21215_() < 100
                    && b.m_20270_(this) < 32f) m_6710_(b);
        }
        LivingEntity t = m_5448_();
        // With a live target the wild state machine takes over the fight, after aiSkill had its
        // chance.
        if (t != null && t.m_6084_()) {
            aiSkill(t);
            return false;
        }
        // A state already running, such as takeoff or a dive, continues through the wild handlers.
        if (state() != NONE) return false;
        if (mode() == FOLLOW && owner != null && owner.m_9236_() == level) {
            followOwner(level, owner);
            return true;
        }
        // FREE consumes the tick so the stroll goal moves it; a FOLLOW wyvern whose owner is
        // missing or elsewhere falls through to the wild AI.
        return mode() == FREE;
    }

    /** Follow duty: teleports behind the owner when far away, flies when they are high up. */
    private void followOwner(ServerLevel level, Player owner) {
        double d = m_20270_(owner);
        // Beyond 48 blocks it lands and teleports 3 blocks behind the owner along their look
        // direction, taking their yaw.
        if (d > 48) {
            flying(false);
            m_7678_(owner.m_20185_() - owner.m_20154_().f_82479_ * 3, owner.m_20186_(),
                    owner.m_20189_() - owner.m_20154_().f_82481_ * 3, owner.m_146908_(), 0);
            m_21573_().m_26573_();
            return;
        }
        // High means the owner stands more than 4 blocks above it, or is in the air with the
        // fall-flying flag set.
        boolean high = owner.m_20186_() - m_20186_() > 4 || (!owner.m_20096_() && owner.m_21255_());
        if (flying()) {
            // While flying it holds a point 3 blocks behind and 3 above the owner at speed 0.6.
            flyTo(owner.m_20182_().m_82520_(-owner.m_20154_().f_82479_ * 3, 3,
                    -owner.m_20154_().f_82481_ * 3), 0.6);
            if (f_19797_ % 12 == 0)
                m_5496_(SoundEvents.f_11893_, 0.6f, 1.5f);
            if (d < 6 && !high && owner.m_20096_()) flying(false);   // settles beside
            return;
        }
        // On the ground it takes off past 18 blocks or when the owner is high, walks between 5 and
        // 18, and stands still inside 5.
        if (d > 18 || high) state(TAKEOFF);
        else if (d > 5) m_21573_().m_5624_(owner, 1.15);
        else m_21573_().m_26573_();
    }

    /**
     * Skeletons that fear the wyvern drop their target and flee; slimes
     * nearby lose their target and are pushed away.
     */
    private void scareSlimes(ServerLevel level) {
        for (AbstractSkeleton sk : level.m_45976_(AbstractSkeleton.class, m_20191_().m_82400_(18))) {
            LivingEntity t = sk.m_5448_();
            // Skeletons are scared only when WyvernTaming.feared holds for their current target.
            if (t != null && WyvernTaming.feared(sk, t)) {
                sk.m_6710_(null);
                sk.m_5810_();
            }
        }
        for (Slime s : level.m_45976_(Slime.class, m_20191_().m_82400_(10))) {
            s.m_6710_(null);
            Vec3 away = s.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // Slimes are pushed 0.25 per call away from the wyvern horizontally; one directly on
            // top is left unpushed.
            if (away.m_82556_() > 1.0E-3) s.m_20256_(s.m_20184_().m_82549_(away.m_82541_().m_82490_(0.25)));
        }
    }

    /** Server half of the rider link: current control intent from the client. */
    public void riderInput(Player p, boolean up, boolean down, boolean breath) {
        // Input from anyone but the controlling rider is ignored.
        if (p == m_6688_()) {
            riderUp = up;
            riderDown = down;
            riderBreath = breath;
        }
    }

    private void tickRidden(ServerLevel level, Player rider) {
        // A ridden wyvern never keeps its own target and faces the rider's yaw.
        super.m_6710_(null);
        m_146922_(rider.m_146908_());
        f_20883_ = rider.m_146908_();
        f_20885_ = rider.m_146908_();
        m_21573_().m_26573_();
        // BREATH is kept so a held stream survives; any other state ends when a rider takes
        // control.
        if (state() != NONE && state() != BREATH) state(NONE);
        // up takes off; resting on the ground for a few ticks without up lands
        if (riderUp && !flying()) flying(true);
        if (flying() && m_20096_() && !riderUp) {
            if (++groundTicks > 4) flying(false);
        } else groundTicks = 0;
        rider.f_19789_ = 0;                       // no fall damage mid-ride
        f_19789_ = 0;
        if (rideBreathCooldown > 0) rideBreathCooldown--;

        // held breath key: a continuous stream (or laser) bounded by stamina,
        // followed by a cooldown once released
        WyvernSkill breathSkill = equippedSkill(WyvernSkill.Category.BREATH);
        // Stream and laser breaths are handled here; a fireball, or no breath skill at all, falls
        // through below.
        if (breathSkill != null && breathSkill != WyvernSkill.FIREBALL) {
            // NORMAL_BREATH pays its full start cost; other stream skills pay a token 0.01, so
            // they start with almost any stamina.
            float startCost = breathSkill == WyvernSkill.NORMAL_BREATH
                    ? breathSkill.staminaCost() : 0.01f;
            // A running stream continues while stamina is above 0; otherwise the start cost is
            // only spent when the key is held and the cooldown is over, thanks to
            // short-circuiting.
            boolean hasStamina = rideBreath() ? stamina() > 0
                    : (!riderBreath || rideBreathCooldown > 0
                    || spendStamina(startCost, rider));
            // A stream already running (rideBreathTicks > 0) continues regardless of the cooldown.
            if (riderBreath && hasStamina && (rideBreathCooldown <= 0 || rideBreathTicks > 0)) {
                if (!rideBreath()) {
                    breathKind(breathSkill == WyvernSkill.LASER ? KIND_LASER : pickBreathKind());
                    shotElement = breathSkill == WyvernSkill.LASER ? rollShotElement() : 0;
                    f_19804_.m_135381_(RIDE_BREATH, true);
                    state(BREATH);
                    m_5496_(SoundEvents.f_11894_, 0.8f, 1.8f);
                }
                rideBreathTicks++;
                // Drain starts only after the telegraph, e.g. a skill costing 10 per second
                // removes 0.5 per tick.
                float perTick = breathSkill.staminaPerSecond() / 20f;
                if (perTick > 0 && stateTicks >= breathWarn()) {
                    setStamina(stamina() - perTick);
                    staminaDraining = true;
                }
                // void armor: charge-up particles at the mouth
                if (stateTicks < breathWarn() && voidArmor()) {
                    Vec3 m = mouth();
                    level.m_8767_(ParticleTypes.f_123789_, m.f_82479_, m.f_82480_, m.f_82481_,
                            4, 0.8, 0.8, 0.8, 0.05);
                }
                if (breathKind() == KIND_LASER) tickRideLaser(level, rider);
                else tickRideBreath(level, rider);
            } else if (rideBreath() || rideBreathTicks > 0) {
                f_19804_.m_135381_(RIDE_BREATH, false);
                if (state() == BREATH) state(NONE);
                // only a stream that got past the telegraph sets the cooldown
                if (rideBreathTicks >= breathWarn()) {
                    rideBreathCooldown = breathKind() == KIND_LASER
                            ? LASER_COOLDOWN : RIDE_BREATH_COOLDOWN;
                    syncCooldown(breathSkill, rideBreathCooldown);
                }
                rideBreathTicks = 0;
            }
            return;
        }
        // fireball
        boolean ready = breathSkill != null && riderBreath
                && skillCooldown(breathSkill) <= 0;
        // void armor: hold the key to charge the fireball first
        if (ready && voidArmor() && fireballCharge < VOID_CHARGE) {
            // Stamina is checked once at the start of a charge, so an unaffordable charge shows
            // the refusal instead of glowing.
            if (fireballCharge == 0 && stamina() + 0.001f < breathSkill.staminaCost()) {
                spendStamina(breathSkill.staminaCost(), rider);   // fails and shows the message
            } else {
                if (fireballCharge == 0)
                    m_5496_(SoundEvents.f_11739_, 0.8f, 1.4f);
                fireballCharge++;
                Vec3 m = mouth();
                level.m_8767_(ParticleTypes.f_123789_, m.f_82479_, m.f_82480_, m.f_82481_,
                        4, 0.6, 0.6, 0.6, 0.05);
            }
        } else if (ready && spendStamina(breathSkill.staminaCost(), rider)) {
            fireballCharge = 0;
            WyvernSkills.fireball(this, level, rider.m_20154_());
            setSkillCooldown(breathSkill, breathSkill.cooldown);
        }
        if (!riderBreath) fireballCharge = 0;             // released early
        // A leftover stream flag from a previous breath skill is cleared, since fireballs never
        // stream.
        if (rideBreath()) {
            f_19804_.m_135381_(RIDE_BREATH, false);
            if (state() == BREATH) state(NONE);
        }
        rideBreathTicks = 0;
    }

    /**
     * Ridden breath along the rider's look direction, capped by terrain so it
     * can't go through walls.
     */
    private void tickRideBreath(ServerLevel level, Player rider) {
        Vec3 dir = rider.m_20154_();
        // The body turns toward the horizontal part of the look; the stream itself follows the
        // full look direction.
        breathDir = dir.m_82542_(1, 0, 1).m_82541_();   // body turns toward it
        // Nothing is drawn or hit during the telegraph.
        if (stateTicks < breathWarn()) return;
        Vec3 m = mouth();
        int kind = breathKind();
        // 22 blocks, or 28.6 under void barding, before the terrain clip.
        double reach = RIDE_BREATH_LEN * voidSize();
        // ray-cap against the terrain
        BlockHitResult bh = level.m_45547_(new ClipContext(m,
                m.m_82549_(dir.m_82490_(reach)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A block hit shortens the reach to the hit distance, which limits both particles and
        // hits.
        if (bh.m_6662_() == HitResult.Type.BLOCK) {
            reach = bh.m_82450_().m_82554_(m);
            bh.m_82450_();
        }
        // dust + per-element particles along the (capped) stream
        DustParticleOptions dust = kind == KIND_NORMAL ? FIRE_DUST
                : kind == KIND_VOID ? VOID_DUST : ELEMENT_DUST[kind - 1];
        for (int i = 0; i < 2; i++) {
            // Particles land at random distances between 1 block and the capped reach.
            double k = 1 + f_19796_.m_188500_() * (reach - 1);
            Vec3 p = m.m_82549_(dir.m_82490_(k));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.3, 0.3, 0.3, 0);
            switch (kind) {
                case KIND_WATER -> level.m_8767_(ParticleTypes.f_123769_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.4, 0.4, 0.4, 0);
                case KIND_FIRE -> level.m_8767_(ParticleTypes.f_123744_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.3, 0.3, 0.3, 0.02);
                case KIND_LIGHTNING -> level.m_8767_(ParticleTypes.f_175830_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.4, 0.4, 0.4, 0.1);
                case KIND_ICE -> level.m_8767_(ParticleTypes.f_175821_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.4, 0.4, 0.4, 0.02);
                case KIND_VOID -> level.m_8767_(ParticleTypes.f_123789_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.6, 0.6, 0.6, 0.02);
                default -> { }
            }
        }
        // Damage and sound come only every 5 state ticks.
        if (stateTicks % 5 != 0) return;
        m_5496_(SoundEvents.f_11705_, 0.7f, 0.6f);
        // 45% of attack per hit, e.g. 11 × 0.45 = 4.95 with base stats.
        float dmg = (float) m_21133_(Attributes.f_22281_) * 0.45f;
        // A coarse box of reach + 2 around the body; the cylinder test below then filters it.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(RIDE_BREATH_LEN * voidSize() + 2),
                other -> other != this && other != rider && other.m_6084_() && !m_7307_(other))) {
            Vec3 rel = e.m_20191_().m_82399_().m_82546_(m);
            double along = rel.m_82526_(dir);
            // A hit needs a positive projection along the stream within reach (one extra block
            // when unblocked) and a distance from the axis under 1.8 × size plus half the target's
            // width, e.g. 2.1 for a 0.6-wide mob.
            if (along > 0 && along < (bh.m_6662_() == HitResult.Type.BLOCK ? reach : reach + 1)
                    && rel.m_82546_(dir.m_82490_(along)).m_82553_() < 1.8 * voidSize() + e.m_20205_() * 0.5) {
                // The invulnerability timer is reset so each 5-tick hit lands instead of being
                // absorbed by the previous one.
                e.f_19802_ = 0;
                if (e.m_6469_(m_269291_().m_269333_(this), dmg))
                    WyvernSkills.sunHit(this, e);
                // element side-effects on the live stream
                switch (kind) {
                    case KIND_FIRE -> e.m_20254_(4);
                    // lightning stuns during the first hits of every 20-tick window
                    case KIND_LIGHTNING -> {
                        // Lightning stuns only on hits inside the first 5 ticks of each 20-tick
                        // window of the stream's run.
                        if (rideBreathTicks % 20 < 5) RoninTechniques.stun(e, 10);
                    }
                    case KIND_ICE -> {
                        // Ice adds 120 freeze ticks, capped at 40 past the freezing threshold, and
                        // applies slowness III for 60 ticks.
                        e.m_146917_(Math.min(e.m_146891_() + 120, e.m_146888_() + 40));
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
                    }
                    default -> { }
                }
            }
        }
    }

    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(0.45f, 0.1f, 0.85f), 2f);

    /**
     * Indexed by element - 1, so the order must stay water, fire, lightning, ice to match the KIND
     * values.
     */
    private static final DustParticleOptions[] ELEMENT_DUST = {
            new DustParticleOptions(new Vector3f(0.25f, 0.55f, 1.0f), 1.6f),   // water
            new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.05f), 1.6f),   // fire
            new DustParticleOptions(new Vector3f(0.85f, 0.9f, 1.0f), 1.4f),    // lightning
            new DustParticleOptions(new Vector3f(0.7f, 0.95f, 1.0f), 1.6f)     // ice
    };

    /** Element beam colors, shared with the client shot visuals. */
    public static int shotColor(int element, int def) {
        // Elements 1 to 4 have their own colours; 0 and anything else return the caller's default.
        return switch (element) {
            case 1 -> 0x3A8CFF;        // water
            case 2 -> 0xFF4A1A;        // fire
            case 3 -> 0xE8F0FF;        // lightning
            case 4 -> 0x9AF4FF;        // ice
            default -> def;
        };
    }

    public static ParticleOptions shotParticle(int element) {
        // Fire (2), the plain shot (0) and anything unknown share the default flame particle.
        return switch (element) {
            case 1 -> ParticleTypes.f_123769_;
            case 3 -> ParticleTypes.f_175830_;
            case 4 -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123744_;
        };
    }

    /** Ridden laser along the rider's look direction. */
    private void tickRideLaser(ServerLevel level, Player rider) {
        // Waits out the telegraph, then fires along the rider's full look direction.
        if (stateTicks < breathWarn()) return;
        laserBeam(level, rider.m_20154_(), rider);
    }

    /** Laser beam: raycast against terrain up to LASER_RANGE, damage every LASER_HIT_TICKS. */
    private void laserBeam(ServerLevel level, Vec3 dir, @Nullable Entity rider) {
        Vec3 m = mouth();
        Vec3 end = m.m_82549_(dir.m_82490_(LASER_RANGE));
        BlockHitResult bh = level.m_45547_(new ClipContext(m, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // The beam ends at the first collider hit, so both the visuals and the hit segment stop at
        // walls.
        if (bh.m_6662_() == HitResult.Type.BLOCK) end = bh.m_82450_();
        Vec3 d = end.m_82546_(m);
        // Void barding overrides the element colour; otherwise the element colour, with a plain
        // shot falling back to the default gold.
        int col = voidArmor() ? 0x8A30FF : shotColor(shotElement, 0xFFD040);
        float wd = voidSize();
        // colored outer beam + white core
        ModNetwork.fx(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.7f * wd, 2, col));
        ModNetwork.fx(level, new ModNetwork.Fx(8, m.f_82479_, m.f_82480_, m.f_82481_,
                (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.28f * wd, 2, 0xFFFFFF));
        // Impact particles every other tick, throttled separately from damage.
        if (stateTicks % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_, 3, 0.2, 0.2, 0.2, 0.1);
            level.m_8767_(voidArmor() ? ParticleTypes.f_123789_ : shotParticle(shotElement),
                    end.f_82479_, end.f_82480_, end.f_82481_, 2, 0.3, 0.1, 0.3, 0.02);
        }
        // Damage runs only every LASER_HIT_TICKS state ticks.
        if (stateTicks % LASER_HIT_TICKS != 0) return;
        m_5496_(SoundEvents.f_11738_, 0.6f, 2.0f);
        AABB box = new AABB(m, end).m_82400_(1.5);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                other -> other != this && other != rider && other.m_6084_() && !m_7307_(other))) {
            Vec3 c = e.m_20191_().m_82399_();
            // Projects the target's centre onto the beam segment, clamped to 0..1; e.g. a centre 5
            // blocks along a 10-block beam gives t = 0.5 and measures its distance from the
            // midpoint.
            double t = Mth.m_14008_(c.m_82546_(m).m_82526_(d) / d.m_82556_(), 0.0, 1.0);
            // Hits when that distance is under 0.9 × size plus half the target's width, e.g. 1.2
            // for a 0.6-wide mob without void barding.
            if (c.m_82554_(m.m_82549_(d.m_82490_(t))) <= 0.9 * voidSize() + e.m_20205_() * 0.5) {  // void: thicker beam
                e.f_19802_ = 0;
                // LASER_DAMAGE × damageMult, e.g. 8 × 1.44 = 11.52 with crown and void barding.
                if (e.m_6469_(m_269291_().m_269104_(this, rider), LASER_DAMAGE * damageMult()))
                    WyvernSkills.armorHit(this, e, shotElement);
                // plain and fire shots set targets alight
                if (shotElement == 0 || shotElement == 2) e.m_20254_(3);
                level.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void m_20351_(Entity passenger) {
        // Stale keys from a previous rider must not carry over into the new ride.
        super.m_20351_(passenger);
        riderUp = false;
        riderDown = false;
        riderBreath = false;
    }

    /** Only the owner steers. */
    @Nullable
    public LivingEntity m_6688_() {
        // Only the owner riding first controls it; anyone else is a passenger only.
        return tamed() && m_146895_() instanceof Player p && isOwnedBy(p) ? p : null;
    }

    public double m_6048_() { return 1.764f; }

    /**
     * The seat sits 0.216 blocks behind the centre along the body yaw, at the ride height plus the
     * passenger's own offset.
     */
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // saddle seat slightly behind the body center
        Vec3 back = Vec3.m_82498_(0, f_20883_).m_82490_(-0.216f);
        move.m_20372_(passenger, m_20185_() + back.f_82479_, m_20186_() + m_6048_() + passenger.m_6049_(),
                m_20189_() + back.f_82481_);
    }

    /** Dismount beside the wyvern. */
    public Vec3 m_7688_(LivingEntity passenger) {
        // The rider is set down 1.6 blocks to the side of the body yaw.
        Vec3 side = Vec3.m_82498_(0, f_20883_ + 90f).m_82490_(1.6);
        return m_20182_().m_82549_(side);
    }

    /**
     * Ridden movement: the body turns toward the rider's yaw; on the ground it
     * walks, in the air it flies along the look direction (up/down keys climb
     * and sink, sprint builds boost). Active movement skills drive it instead.
     */
    @Override
    public void m_7023_(Vec3 input) {
        if (m_6688_() instanceof Player p) {
            float turn = 0.45f;
            // The body turns 45% of the way to the rider's yaw each call, and body and head follow
            // it.
            m_146922_(Mth.m_14189_(turn, m_146908_(), p.m_146908_()));
            f_19859_ = m_146908_();
            f_20883_ = m_146908_();
            f_20885_ = m_146908_();
            m_146926_(p.m_146909_() * 0.5f);
            WyvernSkill sk = skillActive();
            // A moving skill replaces steering with the velocity WyvernSkills computes for its
            // age.
            if (sk != null && WyvernSkills.moves(sk)) {
                Vec3 nv = WyvernSkills.velocity(this, sk, skillAge(), m_20184_());
                m_20256_(nv);
                m_6478_(MoverType.SELF, nv);
                m_267651_(false);
                return;
            }
            float fwd = p.f_20902_;
            float strafe = p.f_20900_;
            // The client reads its static keys and the server the copy from riderInput; sprint is
            // read only on the client, so boost builds only in the client's run of this code.
            boolean up = m_9236_().f_46443_ ? clientUp : riderUp;
            boolean down = m_9236_().f_46443_ ? clientDown : riderDown;
            boolean sprint = m_9236_().f_46443_ && clientSprint;
            // Holding up while already airborne counts as flight even before the flag is set.
            boolean fly = flying() || (up && !m_20096_());
            if (!fly) {
                // Ground speed is the movement attribute × 1.15 when sprinting, else × 0.85; boost
                // drains while walking.
                m_7910_((float) m_21133_(Attributes.f_22279_) * (sprint ? 1.15f : 0.85f));
                boost = Math.max(0f, boost - 0.04f);
                // Strafing is halved and backing up runs at 40%.
                super.m_7023_(new Vec3(strafe * 0.5f, 0, fwd < 0 ? fwd * 0.4f : fwd));
                // Up on the ground gives a 0.55 jump, which the air branch then continues.
                if (up && m_20096_()) m_20334_(m_20184_().f_82479_, 0.55, m_20184_().f_82481_);
                return;
            }
            Vec3 look = Vec3.m_82498_(0, m_146908_());
            Vec3 left = new Vec3(look.f_82481_, 0, -look.f_82479_);
            // Boost rises by 0.008 × accel per sprinting forward tick, e.g. 125 ticks to full at
            // accel 1, and falls by 0.03 per tick otherwise.
            if (fwd > 0 && sprint) boost = Math.min(1f, boost + 0.008f * statAccel());
            else boost = Math.max(0f, boost - 0.03f);
            double max = FLY_SPEED * (1 + statSpeed() * boost);
            float lookPitch = Mth.m_14036_(p.m_146909_(), -70f, 70f) * 0.017453292f;
            // Forward flight follows the look pitch, clamped to ±70°: cos(pitch) scales the
            // horizontal part and -sin(pitch) gives the climb or descent.
            double fwdH = fwd > 0 ? Mth.m_14089_(lookPitch) : 1.0;
            Vec3 want = look.m_82490_(fwd * max * fwdH).m_82549_(left.m_82490_(strafe * FLY_SPEED * 0.6));
            double vy = up ? 0.42
                    : down ? -0.5 : fwd > 0 ? -Mth.m_14031_(lookPitch) * fwd * max : saddled() ? 0.0 : -0.07;
            Vec3 v = m_20184_();
            double a = 0.12;
            // Velocity eases 12% toward the wanted horizontal and 25% toward the wanted vertical
            // each tick, so control feels weighty.
            Vec3 nv = new Vec3(v.f_82479_ + (want.f_82479_ - v.f_82479_) * a, v.f_82480_ + (vy - v.f_82480_) * 0.25,
                    v.f_82481_ + (want.f_82481_ - v.f_82481_) * a);
            m_20256_(nv);
            m_6478_(MoverType.SELF, nv);
            m_267651_(false);
            return;
        }
        super.m_7023_(input);
    }

    protected void face(Vec3 dir) {
        // atan2(z, x) in degrees minus 90 gives the game's yaw, e.g. direction (0, 0, 1) gives 90
        // - 90 = 0.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.295776f) - 90f;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private void tickTakeoff(ServerLevel level, LivingEntity target) {
        m_21573_().m_26573_();
        // Fast climb for 14 ticks, then a slow drift up to the switch at 18.
        double up = stateTicks < 14 ? 0.5 : 0.08;
        // Horizontal speed is cut to 60% each tick so takeoff goes straight up.
        m_20334_(m_20184_().f_82479_ * 0.6, up, m_20184_().f_82481_ * 0.6);
        if (stateTicks % 6 == 0) m_5496_(SoundEvents.f_11893_, 1f, 1.6f);
        if (stateTicks == 2)
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.05, m_20189_(),
                    3.5f, 0.8f, 0, 0, 12, 0x9A8CB0));
        if (stateTicks >= TAKEOFF_TICKS) {
            state(NONE);
            flying(true);
        }
    }

    /** Steers the velocity toward goal, capped at speed. */
    protected void flyTo(Vec3 goal, double speed) {
        Vec3 d = goal.m_82546_(m_20182_());
        Vec3 v = m_20184_().m_82490_(0.85);
        if (d.m_82556_() > 0.25) v = v.m_82549_(d.m_82541_().m_82490_(speed * 0.15));
        if (v.m_82553_() > speed) v = v.m_82541_().m_82490_(speed);
        m_20256_(v);
        Vec3 h = v.m_82542_(1, 0, 1);
        if (h.m_82556_() > 0.001) face(h);
    }

    /** Top of the first solid block below p (searching at most 24 blocks). */
    protected double groundBelow(Vec3 p) {
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(p).m_122032_();
        // Without solid ground in 24 blocks it returns the top of the last block checked, 24 below
        // the start.
        for (int i = 0; i < 24 && !m_9236_().m_8055_(pos).m_280296_(); i++) pos.m_122184_(0, -1, 0);
        return pos.m_123342_() + 1.0;
    }

    /** Circles the target (or its own spot) in the air, sometimes diving or breathing. */
    private void tickFly(ServerLevel level, LivingEntity target) {
        m_21573_().m_26573_();
        if (f_19797_ % 12 == 0) m_5496_(SoundEvents.f_11893_, 0.8f, 1.5f);
        Vec3 c = target != null ? target.m_20182_() : m_20182_();
        // Orbits faster and wider around a target (radius 9) than around its own spot (radius 6).
        orbit += target != null ? 0.035f : 0.02f;
        double r = target != null ? 9 : 6;
        Vec3 goal = new Vec3(c.f_82479_ + Math.cos(orbit) * r, 0, c.f_82481_ + Math.sin(orbit) * r);
        // Holds 7 blocks above the higher of the ground under the orbit point and the target's
        // feet.
        goal = new Vec3(goal.f_82479_, Math.max(groundBelow(goal), target != null ? target.m_20186_() : -1000) + 7,
                goal.f_82481_);
        flyTo(goal, target != null ? 0.55 : 0.35);
        if (target == null) {
            // Without a target the air stint ends on its timer; with one it stays aloft to fight.
            if (modeTicks > modeLength) flying(false);
            return;
        }
        double dist = m_20270_(target);
        // A dive is rolled 1 in 14 per tick within 22 blocks; otherwise a breath 1 in 16 within 17
        // blocks with line of sight.
        if (canDive() && diveCooldown <= 0 && dist < 22 && f_19796_.m_188503_(14) == 0) {
            diveSpot = Vec3.f_82478_;
            state(AIM);
            m_5496_(SoundEvents.f_11894_, 0.7f, 1.9f);
        } else if (breathCooldown <= 0 && dist < 17 && m_142582_(target) && f_19796_.m_188503_(16) == 0) {
            aiBreath(level, target);
        }
    }

    /** Hovers above the dive spot (tracking the target early on), marking it on the ground. */
    private void tickAim(ServerLevel level, LivingEntity target) {
        m_21573_().m_26573_();
        // The spot follows the target for the first 16 ticks, then freezes so the dive can be
        // dodged.
        if (target != null && stateTicks < 16) diveSpot = target.m_20182_();
        // Identity test against the shared zero constant: true only while no position was ever
        // copied in.
        if (diveSpot == Vec3.f_82478_) {
            diveCooldown = 80;
            state(NONE);
            return;
        }
        // Hovers 7 blocks above the spot, pulled back 3 blocks toward its own side so it dives in
        // at an angle.
        Vec3 above = diveSpot.m_82520_(0, 7, 0)
                .m_82546_(diveSpot.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(3));
        flyTo(above, 0.5);
        Vec3 d = diveSpot.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (d.m_82556_() > 0.001) face(d);
        if (stateTicks % 3 == 0)
            ModNetwork.fx(level, new ModNetwork.Fx(5, diveSpot.f_82479_, diveSpot.f_82480_, diveSpot.f_82481_,
                    3.2f, GOLD, 0, 0, 6, -1));
        if (stateTicks >= AIM_TICKS) {
            hit.clear();
            state(DIVE);
            m_5496_(SoundEvents.f_12232_, 1.6f, 0.7f);
        }
    }

    /** Plunges onto the dive spot; the impact damages and throws back everything nearby. */
    private void tickDive(ServerLevel level) {
        m_21573_().m_26573_();
        Vec3 d = diveSpot.m_82546_(m_20182_());
        if (d.m_82556_() > 0.001) {
            // Plunges at a fixed 1.3 blocks per tick straight at the spot.
            Vec3 v = d.m_82541_().m_82490_(1.3);
            m_20256_(v);
            face(d.m_82542_(1, 0, 1));
        }
        if (stateTicks % 2 == 0)
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    1.6f, 0.6f, 0, 0, 8, VOID_FIRE));
        // Impact on ground contact, within √2 ≈ 1.41 blocks of the spot, or at the 24-tick limit.
        if (m_20096_() || d.m_82556_() < 2.0 || stateTicks >= DIVE_TICKS) {
            m_5496_(SoundEvents.f_11913_, 1f, 1.4f);
            ModNetwork.shake(level, m_20182_(), 12.0, 0.5f, 8);
            BlockState below = level.m_8055_(m_20183_().m_7495_());
            if (!below.m_60795_())
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below), m_20185_(), m_20186_() + 0.2,
                        m_20189_(), 16, 1.4, 0.2, 1.4, 0.2);
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.05, m_20189_(),
                    5.5f, 2.6f, 0, 0, 16, VOID_FIRE));
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.05, m_20189_(),
                    3.2f, 1.4f, 0, 0, 10, GOLD));
            for (int i = 0; i < 5; i++) {
                double a = i * Math.PI * 2 / 5 + f_19796_.m_188500_() * 0.6;
                ModNetwork.fx(level, new ModNetwork.Fx(15, m_20185_(), m_20186_(), m_20189_(), (float) a,
                        3.5f + f_19796_.m_188501_() * 2f, f_19796_.m_188501_() * 100f, 0, 30, VOID_FIRE));
            }
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 0.3, m_20189_(), 14, 1.2, 0.1, 1.2, 0.12);
            // Impact damage is 120% of attack, e.g. 13.2 with base stats.
            float dmg = (float) m_21133_(Attributes.f_22281_) * 1.2f;
            // The box reaches 2.6 blocks sideways and 1 block vertically; other wyverns are
            // exempt.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(2.6, 1.0, 2.6),
                    other -> other != this && other.m_6084_() && !(other instanceof EclipseWyrmEntity) && !m_7307_(other))) {
                if (e.m_6469_(m_269291_().m_269333_(this), dmg)) {
                    Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                    // A target exactly on the centre is pushed along +x so it still gets thrown.
                    away = away.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : away.m_82541_();
                    e.m_5997_(away.f_82479_ * 0.9, 0.45, away.f_82481_ * 0.9);
                    // Flags the velocity change so the knockback reaches the client.
                    e.f_19864_ = true;
                }
            }
            m_20256_(Vec3.f_82478_);
            diveSpot = Vec3.f_82478_;
            // 120 to 199 ticks before the next dive, after which it lands.
            diveCooldown = 120 + f_19796_.m_188503_(80);
            state(NONE);
            flying(false);
        }
    }

    private Vec3 mouth() {
        // When ridden, the mouth follows the rider's yaw rather than the body's, so a stream
        // points where the rider looks.
        float yaw = m_6688_() != null ? m_6688_().m_146908_() : f_20883_;
        Vec3 f = Vec3.m_82498_(0, yaw);
        double fwd = flying() ? 1.55 : 1.1;
        double up = flying() ? 1.0 : 1.45;
        // Grounded the mouth is 1.1 × 1.8 = 1.98 ahead and 2.61 up; flying it is 2.79 ahead and
        // 1.8 up.
        return m_20182_().m_82549_(f.m_82490_(fwd * MODEL)).m_82520_(0, up * MODEL, 0);
    }

    /** AI breath: aims at the target during the telegraph, then sweeps a ground-level stream (or a laser). */
    private void tickBreath(ServerLevel level, LivingEntity target) {
        m_21573_().m_26573_();
        // Horizontal motion is zeroed; in flight vertical motion is too, so it hovers.
        m_20334_(0, flying() ? 0 : m_20184_().f_82480_, 0);
        // The aim tracks a live target only during the telegraph, then stays fixed.
        if (stateTicks < breathWarn() && target != null && target.m_6084_()) {
            Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (d.m_82556_() > 0.001) breathDir = d.m_82541_();
        }
        // Without any aim it breathes along its current yaw.
        if (breathDir.m_82556_() < 0.001)
            breathDir = Vec3.m_82498_(0, m_146908_()).m_82542_(1, 0, 1).m_82541_();
        face(breathDir);
        // The ground telegraph is sent every 4 ticks at the ground height below the wyvern.
        if (stateTicks < breathWarn() && stateTicks % 4 == 0) {
            double gy = groundBelow(m_20182_());
            ModNetwork.fx(level, new ModNetwork.Fx(6, m_20185_(), gy, m_20189_(),
                    (float) Math.atan2(breathDir.f_82481_, breathDir.f_82479_), 2.8f, (float) BREATH_LEN,
                    VOID_FIRE, 6, -1));
        }
        if (stateTicks >= breathWarn() && breathKind() == KIND_LASER) {
            // The laser aims at the target's centre, or 8 blocks ahead along breathDir without
            // one.
            Vec3 aimAt = target != null && target.m_6084_() ? target.m_20191_().m_82399_()
                    : mouth().m_82549_(breathDir.m_82490_(8));
            laserBeam(level, aimAt.m_82546_(mouth()).m_82541_(), null);
        } else if (stateTicks >= breathWarn()) {
            Vec3 m = mouth();
            for (int i = 0; i < 1; i++) {
                double k = 0.5 + f_19796_.m_188500_() * 0.6;
                // Flying, particles slope down to reach the ground over BREATH_LEN; grounded they
                // dip only slightly.
                double drop = flying() ? -(m.f_82480_ - groundBelow(m)) / BREATH_LEN : -0.08;
                Vec3 v = breathDir.m_82490_(k)
                        .m_82520_((f_19796_.m_188500_() - 0.5) * 0.15, drop * k, (f_19796_.m_188500_() - 0.5) * 0.15);
                // Particles spawn about 4 to 9 blocks out along the stream (8 × a speed of 0.5 to
                // 1.1).
                level.m_8767_(FIRE_DUST, m.f_82479_ + v.f_82479_ * 8, m.f_82480_ + v.f_82480_ * 8,
                        m.f_82481_ + v.f_82481_ * 8, 1, 0.6, 0.3, 0.6, 0);
            }
            if (stateTicks % 5 == 0) {
                m_5496_(SoundEvents.f_11705_, 0.7f, 0.6f);
                float dmg = (float) m_21133_(Attributes.f_22281_) * 0.45f;
                for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(12, 10, 12),
                        other -> other != this && other.m_6084_() && !(other instanceof EclipseWyrmEntity) && !m_7307_(other))) {
                    Vec3 rel = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                    double along = rel.m_82526_(breathDir);
                    double side = rel.m_82546_(breathDir.m_82490_(along)).m_82553_();
                    double gy = flying() ? groundBelow(m_20182_()) : m_20186_();
                    // A hit needs a horizontal projection between 0 and 11, a sideways distance
                    // under 1.8 and feet within 3 blocks of the stream's ground level.
                    if (along > 0 && along < BREATH_LEN && side < 1.8 && Math.abs(e.m_20186_() - gy) < 3) {
                        e.f_19802_ = 0;
                        if (e.m_6469_(m_269291_().m_269333_(this), dmg))
                            WyvernSkills.sunHit(this, e);
                    }
                }
            }
        }
        // Ends the breath and sets the next AI breath 120 to 179 ticks away.
        if (stateTicks >= BREATH_TICKS + breathWarn() - BREATH_WARN) {
            breathCooldown = 120 + f_19796_.m_188503_(60);
            state(NONE);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("WyvernFlying", flying());
        // Only tamed wyverns write an owner, so loading without it means wild.
        if (ownerId() != null) tag.m_128362_("WyvernOwner", ownerId());
        tag.m_128405_("WyvernMode", mode());
        tag.m_128350_("WyvernOwnerDamage", ownerDamage);
        tag.m_128350_("WyvernStatSpeed", f_19804_.m_135370_(STAT_SPEED));
        tag.m_128350_("WyvernStatAccel", f_19804_.m_135370_(STAT_ACCEL));
        if (saddled()) tag.m_128365_("WyvernSaddle", saddle().m_41739_(new CompoundTag()));
        if (!barding().m_41619_()) tag.m_128365_("WyvernBarding", barding().m_41739_(new CompoundTag()));
        tag.m_128365_("WyvernSkills", skillSet.save());
        tag.m_128350_("WyvernStamina", stamina());
        if (!relic().m_41619_()) tag.m_128365_("WyvernRelic", relic().m_41739_(new CompoundTag()));
        if (!bag.m_7983_()) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(bag.m_6643_(), ItemStack.f_41583_);
            for (int i = 0; i < items.size(); i++) items.set(i, bag.m_8020_(i));
            tag.m_128365_("WyvernBag", ContainerHelper.m_18973_(new CompoundTag(), items));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading through the setter also restarts the air/ground timer.
        flying(tag.m_128471_("WyvernFlying"));
        f_19804_.m_135381_(OWNER,
                tag.m_128403_("WyvernOwner") ? Optional.of(tag.m_128342_("WyvernOwner")) : Optional.empty());
        // Tags without a mode fall back to FOLLOW.
        f_19804_.m_135381_(MODE, tag.m_128441_("WyvernMode") ? tag.m_128451_("WyvernMode") : FOLLOW);
        ownerDamage = tag.m_128457_("WyvernOwnerDamage");
        f_19804_.m_135381_(STAT_SPEED, tag.m_128457_("WyvernStatSpeed"));
        f_19804_.m_135381_(STAT_ACCEL, tag.m_128457_("WyvernStatAccel"));
        // A missing tag reads as an empty compound, which yields an empty stack, so absent
        // equipment stays empty.
        f_19804_.m_135381_(SADDLE, ItemStack.m_41712_(tag.m_128469_("WyvernSaddle")));
        // Goes through setBarding so the armor, toughness and void modifiers are rebuilt from the
        // stack.
        setBarding(ItemStack.m_41712_(tag.m_128469_("WyvernBarding")));
        setSkillSet(WyvernSkillSet.load(tag));
        setStamina(tag.m_128441_("WyvernStamina") ? tag.m_128457_("WyvernStamina") : STAMINA_MAX);
        // Goes through setRelic so the crown's attack modifier is rebuilt.
        setRelic(ItemStack.m_41712_(tag.m_128469_("WyvernRelic")));
        // The bag is cleared first so loading never mixes with previous contents; 10 is the
        // compound tag type.
        bag.m_6211_();
        if (tag.m_128425_("WyvernBag", 10)) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(bag.m_6643_(), ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag.m_128469_("WyvernBag"), items);
            for (int i = 0; i < items.size(); i++) bag.m_6836_(i, items.get(i));
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
        super.m_7472_(source, looting, hit);
        // Saddle, barding and relic drop as copies, then each non-empty bag slot is taken out and
        // dropped.
        if (saddled()) m_19983_(saddle().m_41777_());
        if (!barding().m_41619_()) m_19983_(barding().m_41777_());
        if (!relic().m_41619_()) m_19983_(relic().m_41777_());
        for (int i = 0; i < bag.m_6643_(); i++) {
            if (!bag.m_8020_(i).m_41619_()) m_19983_(bag.m_8016_(i));
        }
    }

    /**
     * Falls never damage it.
     */
    public boolean m_142535_(float distance, float mult, DamageSource source) { return false; }

    /**
     * Fire immunity.
     */
    @Override
    public boolean m_5825_() { return true; }

    protected SoundEvent m_7515_() { return SoundEvents.f_11890_; }

    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11895_; }

    protected SoundEvent m_5592_() { return SoundEvents.f_12229_; }

    /**
     * Sound volume for this mob's sounds.
     */
    protected float m_6121_() { return 0.5f; }

    /**
     * Pitch between 1.7 and 1.9.
     */
    @Override
    public float m_6100_() { return 1.7f + f_19796_.m_188501_() * 0.2f; }

    protected void m_7355_(BlockPos pos, BlockState state) {
        // A quiet, high-pitched step sound replaces the block's own.
        m_5496_(SoundEvents.f_11963_, 0.25f, 1.4f);
    }
}
