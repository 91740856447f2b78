/*
 * Drives a gem boss on the server. Each tick it updates the boss bar, expires temporary blocks and
 * runs ceiling rain. It then either plays the emergence or transformation sequence, or targets the
 * nearest fighter and alternates rolling steps with attacks from EmeraldAttacks. Health thresholds
 * move it through the synced STAGE values, and the king variant adds crystal-powered healing leaps
 * at 75, 50 and 25 percent health. Countdowns such as emerging, transform, cooldown and walkTicks
 * are plain server fields, while poses, roll direction and emerge start go through synced data
 * stamped with game time so readers like attackProgress can measure elapsed ticks. Only pickaxe
 * hits and sources in one bypass tag hurt it, and death or removal restores the blocks and
 * entities the fight placed.
 */
package com.ralsania.boss;

import com.ralsania.entity.ClientStart;
import com.ralsania.entity.HealingCrystal;
import com.ralsania.entity.ModEntities;
import com.ralsania.item.Pickaxes;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ColossalEmeraldEntity extends Monster {

    /**
     * POSE holds the attack pose number and POSE_START the game time it was set, cut to int;
     * setAttackPose writes both and attackProgress measures elapsed time from the stamp.
     */
    public static final EntityDataAccessor<Integer> POSE = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> POSE_START = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    /** 0 = normal, 1 = enraged, 2 = transforming, 3 = block form. */
    public static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Boolean> KING = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Game time at which emergence began, as an int; emergeTicks reads 0 as not emerging.
     */
    public static final EntityDataAccessor<Integer> EMERGE = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    /** -1 still, else the facing he rolls toward (0..3). */
    public static final EntityDataAccessor<Integer> ROLL_DIR = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Start time and length of the current roll step; rollProgress divides elapsed ticks by
     * STEP_TICKS, raised to at least 1.
     */
    public static final EntityDataAccessor<Integer> STEP_START = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> STEP_TICKS = SynchedEntityData.m_135353_(ColossalEmeraldEntity.class, EntityDataSerializers.f_135028_);

    /**
     * A walk step lasts WALK_STEP ticks at 0.375 blocks per tick, so an unblocked step covers 3
     * blocks.
     */
    public static final int WALK_STEP = 8;
    /**
     * Emergence timeline counted from t = 0: shell burst at BURST_AT (60), title and pose 8 at
     * EMERGE_TICKS - 30 (100), pose reset at EMERGE_TICKS - 1 (129).
     */
    public static final int EMERGE_TICKS = 130;
    public static final int BURST_AT = 60;
    /**
     * Transformation timeline: leap to the arena center over t 0 to 20, block form at BLOCK_AT
     * (58), ceiling warning at TRANSFORM_TICKS - 15 (75).
     */
    public static final int TRANSFORM_TICKS = 90;
    public static final int BLOCK_FROM = 30;
    public static final int BLOCK_AT = 58;
    public static final int ROLL_STEP = 4;
    /**
     * The radius fighters() uses.
     */
    public static final double ARENA_REACH = 23;
    /**
     * GREEN carries COLOR as floats: 0x2E, 0xE0 and 0x70 over 255 give about 0.18, 0.88 and 0.44.
     */
    public static final int COLOR = 0x2EE070;
    public static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.18f, 0.88f, 0.44f), 2);

    /**
     * Shown to players through the two viewer overrides; its progress tracks health except during
     * emergence, when tickEmerge fills it instead.
     */
    private final ServerBossEvent bossBar;
    @Nullable
    private BlockPos arena;
    @Nullable
    private EmeraldAttacks.Attack current;
    private int attackTick;
    /**
     * Ticks before the next attack may start; it counts down only while a target exists and can go
     * below zero while a step is still rolling.
     */
    private int cooldown = 35;
    /**
     * Key of the previous attack, handed to EmeraldAttacks.choose.
     */
    private int lastAttack = -1;
    private int idleTicks;
    /**
     * Countdowns from EMERGE_TICKS and TRANSFORM_TICKS; while either is above zero the boss
     * ignores most damage and runs no walking or attacks.
     */
    private int emerging;
    private int transform;
    /**
     * Ticks until the next batch of ceiling rain; only counts in block form.
     */
    private int rainTimer = 60;
    /**
     * Start point of the current leap, shared by the heal leap and the transform leap.
     */
    private Vec3 leapFrom = Vec3.f_82478_;

    /**
     * Current roll direction, ticks left in the step and pause ticks before the next step.
     */
    private Vec3 walkDir = Vec3.f_82478_;
    private int walkTicks;
    private int walkPause;

    public float eyeYaw;

    /**
     * Blocks placed by placeTemp with the state they replaced and an expiry time; clearTemps
     * reverts them.
     */
    private final List<Temp> temps = new ArrayList<>();

    /**
     * Pillar pieces placed in list order; pillarIndex is the next unplaced one, advanced by
     * tickEmerge and placeAllPillars.
     */
    private final List<EmeraldCaveFeature.Piece> pillars = new ArrayList<>();
    private int pillarIndex;

    /**
     * Pending rain warnings, and the falling blocks already spawned from them, watched until they
     * land.
     */
    private final List<RainSpot> rainSpots = new ArrayList<>();
    private final List<FallingBlockEntity> falling = new ArrayList<>();

    /**
     * Game time of the last "pickaxe only" message per player, used to throttle it.
     */
    private final Map<UUID, Long> clinkMessage = new HashMap<>();

    /**
     * Health fractions at which the king starts a heal, consumed in order by healIndex; once
     * healIndex reaches 3 no more heals start.
     */
    private static final float[] HEAL_AT = {0.75f, 0.5f, 0.25f};
    public static final double KING_HEALTH = 2500.0;

    /**
     * healIndex counts heals started, healPhase is a 500-tick heal window, healLeap the ticks left
     * in the leap, and crystals the ids of spawned crystals.
     */
    private int healIndex;
    private int healPhase;
    private int healLeap;
    private final List<UUID> crystals = new ArrayList<>();

    /**
     * until is an absolute game time; loaded entries carry 0.
     */
    private record Temp(BlockPos pos, BlockState previous, long until) {
    }

    /**
     * timer counts down each tick to the moment a block drops at at.
     */
    private static final class RainSpot {
        final Vec3 at;
        int timer;

        RainSpot(Vec3 at, int timer) {
            this.at = at;
            this.timer = timer;
        }
    }

    /**
     * The bar is built before synced data is loaded, so it starts with the normal name; makeKing
     * and loading rename it.
     */
    public ColossalEmeraldEntity(EntityType<? extends ColossalEmeraldEntity> type, Level level) {
        super(type, level);
        this.bossBar = new ServerBossEvent(Component.m_237115_(nameKey()),
                BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
        this.bossBar.m_7003_(false);
        // Set to 150 here and raised to 375 by makeKing.
        this.f_21364_ = 150;
        this.m_21530_();
        m_274367_(1.5f);
    }

    /**
     * f_22276_ is the attribute makeKing overwrites with KING_HEALTH, so the 1000 here is the
     * normal form's maximum health.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSE, 0);
        this.f_19804_.m_135372_(POSE_START, 0);
        this.f_19804_.m_135372_(STAGE, 0);
        this.f_19804_.m_135372_(KING, false);
        this.f_19804_.m_135372_(EMERGE, 0);
        this.f_19804_.m_135372_(ROLL_DIR, -1);
        this.f_19804_.m_135372_(STEP_START, 0);
        this.f_19804_.m_135372_(STEP_TICKS, ROLL_STEP);
    }

    public boolean isKing() {
        return this.f_19804_.m_135370_(KING);
    }

    /**
     * Jumps straight to stage 3, so the stage-0 enrage and stage-1 transform checks in the tick
     * never fire for the king. Max health becomes 2500 and current health is refilled to that.
     */
    public void makeKing() {
        this.f_19804_.m_135381_(KING, true);
        this.f_19804_.m_135381_(STAGE, 3);
        this.m_21051_(Attributes.f_22276_).m_22100_(KING_HEALTH);
        this.m_21153_(this.m_21233_());
        this.bossBar.m_6456_(Component.m_237115_(nameKey()));
        this.bossBar.m_6451_(BossEvent.BossBarColor.YELLOW);
        this.f_21364_ = 375;
    }

    public String nameKey() {
        return isKing() ? "entity.ralsania.emerald_king" : "entity.ralsania.colossal_emerald";
    }

    @Override
    protected Component m_5677_() {
        return Component.m_237115_(nameKey());
    }

    /**
     * Block used for shell particles during emergence, chosen by variant.
     */
    private BlockState shellState() {
        return isKing() ? Blocks.f_50268_.m_49966_() : Blocks.f_152479_.m_49966_();
    }

    public boolean healing() {
        return this.healPhase > 0;
    }

    /**
     * A heal starts when health falls to the next HEAL_AT fraction and no leap is running: with
     * 2500 max health the thresholds are 1875, 1250 and 625. Only one threshold is used per tick,
     * and the healLeap check holds the next one back until the leap ends, so a hit that skips two
     * thresholds starts the second heal after landing.
     */
    private void tickKing(ServerLevel level) {
        if (this.healIndex < HEAL_AT.length && this.m_21223_() <= this.m_21233_() * HEAL_AT[this.healIndex]
                && this.healLeap == 0) {
            this.healIndex++;
            startHeal(level);
        }
        // healLeap counts 20 down to 1, so t runs 0 to 19 and f from 0.05 to 1.0. The boss lands
        // exactly on the center on the last tick, and sin(f*pi)*5 lifts it 5 blocks at f = 0.5 (t
        // = 9).
        if (this.healLeap > 0) {
            int t = 20 - this.healLeap;
            Vec3 center = arenaCenter();
            double f = (t + 1) / 20.0;
            Vec3 at = this.leapFrom.m_165921_(center, f);
            this.m_6034_(at.f_82479_, floorY() + Math.sin(f * Math.PI) * 5.0, at.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            // Crystals appear only on landing, so the list stays empty for the whole leap.
            if (--this.healLeap == 0) {
                sound(SoundEvents.f_11668_, 2.5f, 0.5f);
                ModNetwork.shake(level, center, 48, 2.0f, 15);
                spawnCrystals(level);
            }
        }
        if (this.healPhase > 0) this.healPhase--;

        // Drops ids whose entity is gone, dead or not a HealingCrystal, so crystals.size() counts
        // only live crystals.
        this.crystals.removeIf(id -> {
            net.minecraft.world.entity.Entity found = level.m_8791_(id);
            return !(found instanceof HealingCrystal hc && hc.m_6084_());
        });
        // An empty list ends an active heal phase early with a message. The healLeap check keeps
        // the phase alive during the leap, when no crystals exist yet.
        if (this.crystals.isEmpty()) {
            if (this.healPhase > 0 && this.healLeap == 0) {
                this.healPhase = 0;
                for (ServerPlayer p : fighters())
                    p.m_5661_(Component.m_237115_("boss.ralsania.king_crystals_down").m_130940_(ChatFormatting.GREEN), true);
            }
            return;
        }

        // Point 1.5 blocks above the boss. Each crystal is re-aimed at it only when its stored
        // target differs, because the boss keeps moving.
        BlockPos heart = BlockPos.m_274561_(m_20185_(), m_20186_() + 1.5, m_20189_());
        for (UUID id : List.copyOf(this.crystals)) {
            if (level.m_8791_(id) instanceof HealingCrystal hc && !heart.equals(hc.m_31064_()))
                hc.m_31052_(heart);
        }

        // Healing depends on live crystals, not on healPhase. Each crystal adds 0.5% of max health
        // every 40 ticks: 4 crystals on 2500 max health give 50 every 2 seconds.
        if (this.f_19797_ % 40 == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_5634_(this.m_21233_() * 0.005f * this.crystals.size());
            BossFx.send(level, ParticleTypes.f_123750_, m_20185_(), m_20186_() + 3.3, m_20189_(),
                    this.crystals.size(), 0.8, 0.3, 0.8, 0);
            sound(SoundEvents.f_11739_, 1.5f, 1.8f);
        }
    }

    /**
     * Cancels the running attack through its end hook, stops rolling, then arms a 20-tick leap
     * from the current position and a 500-tick heal phase. Cooldown 40 delays the first attack
     * after landing.
     */
    private void startHeal(ServerLevel level) {
        if (this.current != null) {
            this.current.end(this, level);
            this.current = null;
        }
        stopWalking();
        this.f_19804_.m_135381_(POSE, 0);
        this.f_19804_.m_135381_(ROLL_DIR, -1);
        this.healPhase = 500;
        this.healLeap = 20;
        this.leapFrom = m_20182_();
        this.cooldown = 40;
        sound(SoundEvents.f_12363_, 3.0f, 0.5f);
        sound(SoundEvents.f_11736_, 3.0f, 0.6f);
        for (ServerPlayer p : fighters())
            p.m_5661_(Component.m_237115_("boss.ralsania.king_crystals").m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Places one crystal at each diagonal corner, 9 blocks out on both axes and centered in the
     * block. For center (100.3, 64, 200.7) they stand at x 91.5 or 109.5 and z 191.5 or 209.5, on
     * floorY. A null from the create call skips that corner.
     */
    private void spawnCrystals(ServerLevel level) {
        Vec3 c = arenaCenter();
        int off = 9;
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) {
            HealingCrystal crystal = ModEntities.HEALING_CRYSTAL.get().m_20615_(level);
            if (crystal == null) continue;
            double x = Math.floor(c.f_82479_) + sx * off + 0.5;
            double z = Math.floor(c.f_82481_) + sz * off + 0.5;
            crystal.m_7678_(x, floorY(), z, 0f, 0f);
            level.m_7967_(crystal);
            this.crystals.add(crystal.m_20148_());
            BossFx.send(level, ParticleTypes.f_123810_, x, floorY() + 1.0, z, 30, 0.4, 0.8, 0.4, 0.1);
            level.m_6263_(null, x, floorY(), z, SoundEvents.f_276532_, SoundSource.HOSTILE, 2.0f, 0.8f);
        }
    }

    public int stage() {
        return this.f_19804_.m_135370_(STAGE);
    }

    /**
     * True for stages 1 to 3, so transformation and block form also count as enraged.
     */
    public boolean enraged() {
        return stage() >= 1;
    }

    public boolean blockForm() {
        return stage() == 3;
    }

    /**
     * Below 12 percent: 120 of 1000 health, or 300 of 2500 for the king.
     */
    public boolean desperate() {
        return this.m_21223_() < this.m_21233_() * 0.12f;
    }

    public int attackPose() {
        return this.f_19804_.m_135370_(POSE);
    }

    private final ClientStart poseClock = new ClientStart();
    private final ClientStart stepClock = new ClientStart();
    private final ClientStart emergeClock = new ClientStart();

    /**
     * Elapsed ticks since POSE_START, as computed by poseClock for this entity.
     */
    public float attackProgress(float partialTick) {
        return poseClock.elapsed(this, this.f_19804_.m_135370_(POSE_START), partialTick);
    }

    /**
     * Stamps the time before the pose, with game time cut to int.
     */
    public void setAttackPose(int pose) {
        this.f_19804_.m_135381_(POSE_START, (int) this.m_9236_().m_46467_());
        this.f_19804_.m_135381_(POSE, pose);
    }

    public int rollDir() {
        return this.f_19804_.m_135370_(ROLL_DIR);
    }

    /** 0..1 through the current roll step. */
    public float rollProgress(float partialTick) {
        // With STEP_TICKS 8 and 4 ticks elapsed this gives 0.5; past the end of the step it stays
        // at 1.
        return Mth.m_14036_(stepClock.elapsed(this, this.f_19804_.m_135370_(STEP_START), partialTick)
                / Math.max(1, this.f_19804_.m_135370_(STEP_TICKS)), 0f, 1f);
    }

    public void setRoll(int dir) {
        setRoll(dir, ROLL_STEP);
    }

    /**
     * Stores direction, length and the current game time together so rollProgress restarts at 0.
     */
    public void setRoll(int dir, int ticks) {
        this.f_19804_.m_135381_(ROLL_DIR, dir);
        this.f_19804_.m_135381_(STEP_TICKS, ticks);
        this.f_19804_.m_135381_(STEP_START, (int) this.m_9236_().m_46467_());
    }

    /**
     * Maps an axis vector to facing 0 for +x, 1 for -x, 2 for +z and 3 for anything else,
     * including -z and the zero vector; it is fed cardinal's output.
     */
    public static int dirIndex(Vec3 d) {
        return d.f_82479_ > 0.5 ? 0 : d.f_82479_ < -0.5 ? 1 : d.f_82481_ > 0.5 ? 2 : 3;
    }

    /**
     * Keeps only the dominant horizontal axis, taking x on ties and treating 0 as positive: (3, 0,
     * -5) becomes (0, 0, -1) and (2, 0, 2) becomes (1, 0, 0).
     */
    public static Vec3 cardinal(Vec3 d) {
        return Math.abs(d.f_82479_) >= Math.abs(d.f_82481_)
                ? new Vec3(d.f_82479_ >= 0 ? 1 : -1, 0, 0)
                : new Vec3(0, 0, d.f_82481_ >= 0 ? 1 : -1);
    }

    /** Emerge ticks shown, negative when not emerging. */
    public float emergeTicks(float partialTick) {
        // A start of 0 means never emerged; past EMERGE_TICKS it returns -1 again, and an early
        // negative elapsed value is raised to 0.
        int start = this.f_19804_.m_135370_(EMERGE);
        if (start == 0) return -1;
        float t = emergeClock.elapsed(this, start, partialTick);
        return t >= EMERGE_TICKS ? -1 : Math.max(0, t);
    }

    public void setArena(BlockPos center) {
        this.arena = center;
    }

    @Nullable
    public BlockPos arena() {
        return this.arena;
    }

    /**
     * Replaces the pillar list and restarts placement from the first piece.
     */
    public void setPillars(List<EmeraldCaveFeature.Piece> pieces) {
        this.pillars.clear();
        this.pillars.addAll(pieces);
        this.pillarIndex = 0;
    }

    public double floorY() {
        return this.arena != null ? this.arena.m_123342_() : this.m_20186_();
    }

    public Vec3 feet() {
        return new Vec3(this.m_20185_(), floorY(), this.m_20189_());
    }

    public Vec3 arenaCenter() {
        return this.arena != null ? Vec3.m_82539_(this.arena) : this.m_20182_();
    }

    /**
     * Collects this level's players that pass the alive and two mode checks, stand within 16
     * blocks vertically of the arena center, and whose offset from it measured by m_165925_ is
     * below 23*23 = 529. Off the server it returns an empty list.
     */
    public List<ServerPlayer> fighters() {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(this.m_9236_() instanceof ServerLevel level)) return out;
        Vec3 c = arenaCenter();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                    && Math.abs(p.m_20186_() - c.f_82480_) < 16
                    && p.m_20182_().m_82546_(c).m_165925_() < ARENA_REACH * ARENA_REACH) out.add(p);
        }
        return out;
    }

    /** Damages a player, scaled up when enraged and for the king. */
    public boolean strike(Player player, float amount) {
        // Example: 9 becomes 18, then 21.6 when enraged, and 24.84 for the king, which sits in
        // stage 3 and is therefore enraged too.
        return player.m_6469_(this.m_269291_().m_269333_(this),
                amount * 2f * (this.enraged() ? 1.2f : 1f) * (this.isKing() ? 1.15f : 1f));
    }

    public void sound(SoundEvent sound, float volume, float pitch) {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** Snap body and head facing. */
    public void face(Vec3 dir) {
        // Converts the direction to degrees with atan2(z, x) and subtracts 90: (0, 0, 1) gives 0
        // and (1, 0, 0) gives -90. Body and head take the same yaw.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90.0f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Does nothing when the current block fails the m_247087_ check or already is the requested
     * block, so a temp block is never recorded twice and the first stored state is the one
     * restored.
     */
    public void placeTemp(BlockPos pos, BlockState state, int ticks) {
        BlockState was = this.m_9236_().m_8055_(pos);
        if (!was.m_247087_() || was.m_60713_(state.m_60734_())) return;
        this.m_9236_().m_7731_(pos, state, 3);
        this.temps.add(new Temp(pos.m_7949_(), was, this.m_9236_().m_46467_() + ticks));
    }

    /**
     * With all false only expired entries go. Each is reverted unless its spot is now air, so a
     * temp block broken in the meantime stays air.
     */
    private void clearTemps(boolean all) {
        long now = this.m_9236_().m_46467_();
        this.temps.removeIf(t -> {
            if (all || now >= t.until()) {
                if (!this.m_9236_().m_8055_(t.pos()).m_60795_())
                    this.m_9236_().m_7731_(t.pos(), t.previous(), 3);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.emerging <= 0) {
            this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        }
        clearTemps(false);
        tickRain(level);
        // The first tick without an arena anchors it where the boss stands.
        if (this.arena == null) this.arena = this.m_20183_();

        // t runs 0 to 129 as emerging counts down; when it reaches 0, any pillar pieces the
        // timeline did not place are placed at once.
        if (this.emerging > 0) {
            this.m_21573_().m_26573_();
            tickEmerge(level, EMERGE_TICKS - this.emerging);
            this.emerging--;
            if (this.emerging == 0) placeAllPillars(level);
            return;
        }

        // Target is the fighter with the smallest squared distance, or null when there are none.
        List<ServerPlayer> fighters = fighters();
        ServerPlayer target = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : fighters) {
            double d = p.m_20280_(this);
            if (d < best) {
                best = d;
                target = p;
            }
        }
        this.m_6710_(target);

        // Both checks run in the same tick, so a hit that drops a stage-0 boss from above half to
        // a quarter or less enrages it and starts the transform at once. After the transform the
        // stage is 3, so it cannot restart.
        if (this.stage() == 0 && this.m_21223_() <= this.m_21233_() * 0.5f) enrage(level);
        if (this.stage() <= 1 && this.transform == 0 && this.m_21223_() <= this.m_21233_() * 0.25f) startTransform(level);

        if (this.transform > 0) {
            this.m_21573_().m_26573_();
            tickTransform(level, TRANSFORM_TICKS - this.transform);
            this.transform--;
            // Ends the pose and gives a 30-tick attack delay and a 20-tick wait before the first
            // rain.
            if (this.transform == 0) {
                this.f_19804_.m_135381_(POSE, 0);
                this.cooldown = 30;
                this.rainTimer = 20;
            }
            return;
        }

        if (this.isKing()) {
            tickKing(level);
            // During the heal leap tickKing moves the boss itself, so walking and attacks are
            // skipped.
            if (this.healLeap > 0) return;
        }

        // Block form keeps only vertical motion.
        if (blockForm()) this.m_20334_(0, this.m_20184_().f_82480_, 0);

        // attackTick is 0 for the call in startAttack and 1 for the first call here; finished is
        // checked after the tick, so the final tick still runs.
        if (this.current != null) {
            this.m_21573_().m_26573_();
            this.attackTick++;
            this.current.tick(this, level, this.attackTick, target);
            if (this.current.finished(this.attackTick)) endAttack();
            return;
        }

        // Without a target the cooldown does not count down. After 100 idle ticks a damaged boss
        // regains 5 health every 20 ticks, and it rolls back toward the arena center while more
        // than 3 blocks away (squared distance 9).
        if (target == null) {
            if (++this.idleTicks > 100 && this.m_21223_() < this.m_21233_() && this.f_19797_ % 20 == 0) this.m_5634_(5);
            tickWalk(level, this.m_20182_().m_82557_(arenaCenter()) > 9 ? arenaCenter() : null);
            return;
        }
        this.idleTicks = 0;
        double dist = Math.sqrt(best);
        this.m_21563_().m_24960_(target, 30, 30);
        // Rolls toward a target farther than 4 blocks; block form never walks.
        if (!blockForm()) tickWalk(level, dist > 4 ? target.m_20182_() : null);
        // An attack starts only between steps, never mid-step.
        if (--this.cooldown <= 0 && this.walkTicks == 0) {
            startAttack(EmeraldAttacks.choose(this, target, dist, this.lastAttack));
        }
    }

    /**
     * A step moves walkDir * 0.375 each tick for WALK_STEP ticks, or ends early when f_19862_ is
     * set, then pauses 4 ticks (1 when enraged) with impact effects. Only after step and pause is
     * a new direction taken from the dominant axis toward the goal; a null goal leaves it
     * standing.
     */
    private void tickWalk(ServerLevel level, @Nullable Vec3 toward) {
        if (this.walkTicks > 0) {
            this.m_6478_(MoverType.SELF, this.walkDir.m_82490_(0.375));
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            if (--this.walkTicks == 0 || this.f_19862_) {
                this.walkTicks = 0;
                this.walkPause = enraged() ? 1 : 4;
                setRoll(-1);
                sound(SoundEvents.f_11668_, 0.9f, 0.4f);
                sound(SoundEvents.f_144111_, 1.6f, 0.5f);
                ModNetwork.shake(level, feet(), 20, 0.5f, 5);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152559_.m_49966_()),
                        this.m_20185_(), floorY() + 0.2, this.m_20189_(), 20, 1.6, 0.1, 1.6, 0.1);
            }
            return;
        }
        if (this.walkPause > 0) {
            this.walkPause--;
            return;
        }
        if (toward == null) return;
        this.walkDir = cardinal(toward.m_82546_(this.m_20182_()));
        this.walkTicks = WALK_STEP;
        setRoll(dirIndex(this.walkDir), WALK_STEP);
    }

    /**
     * Clears the step and pause and writes ROLL_DIR directly, leaving STEP_START and STEP_TICKS as
     * they were.
     */
    private void stopWalking() {
        this.walkTicks = 0;
        this.walkPause = 0;
        this.f_19804_.m_135381_(ROLL_DIR, -1);
    }

    /**
     * Runs the attack's tick 0 at once, passing the current target only when it is a ServerPlayer.
     */
    private void startAttack(EmeraldAttacks.Attack attack) {
        stopWalking();
        this.current = attack;
        this.attackTick = 0;
        this.lastAttack = attack.key();
        setAttackPose(attack.pose());
        this.current.tick(this, (ServerLevel) this.m_9236_(), 0, this.m_5448_() instanceof ServerPlayer p ? p : null);
    }

    /**
     * Cooldown ranges in ticks: block form 20 to 29, or 12 to 21 when desperate; enraged 10 to 17;
     * otherwise 18 to 29.
     */
    private void endAttack() {
        if (this.current != null) this.current.end(this, (ServerLevel) this.m_9236_());
        this.current = null;
        this.f_19804_.m_135381_(POSE, 0);
        this.f_19804_.m_135381_(ROLL_DIR, -1);
        this.cooldown = blockForm() ? (desperate() ? 12 : 20) + this.f_19796_.m_188503_(10)
                : enraged() ? 10 + this.f_19796_.m_188503_(8) : 18 + this.f_19796_.m_188503_(12);
    }

    /**
     * The bar starts at 0 because the tick stops copying health into it while emerging and
     * tickEmerge fills it.
     */
    public void startEmerge() {
        this.emerging = EMERGE_TICKS;
        this.f_19804_.m_135381_(EMERGE, (int) this.m_9236_().m_46467_());
        this.bossBar.m_142711_(0);
    }

    /**
     * Any player whose box overlaps the block is moved 2.2 blocks horizontally away from the block
     * center before it is set, so the block does not land inside them; a player exactly at the
     * center is sent toward +x.
     */
    private void placePiece(ServerLevel level, EmeraldCaveFeature.Piece piece, boolean fx) {
        BlockPos p = piece.pos();
        for (ServerPlayer pl : level.m_6907_()) {
            if (pl.m_20191_().m_82381_(new AABB(p))) {
                Vec3 away = pl.m_20182_().m_82546_(Vec3.m_82512_(p)).m_82542_(1, 0, 1);
                away = away.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
                pl.m_6021_(pl.m_20185_() + away.f_82479_ * 2.2, pl.m_20186_(), pl.m_20189_() + away.f_82481_ * 2.2);
            }
        }
        level.m_7731_(p, piece.state(), 2);
        if (fx) level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, piece.state()),
                p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 4, 0.4, 0.4, 0.4, 0.05);
    }

    /**
     * Places every remaining piece without particles; a second call finds pillarIndex at the end
     * and does nothing.
     */
    private void placeAllPillars(ServerLevel level) {
        while (this.pillarIndex < this.pillars.size()) placePiece(level, this.pillars.get(this.pillarIndex++), false);
    }

    /**
     * The bar fills as t/100, full at t = 100. From t = 8, every third tick places every
     * consecutive piece that shares the next piece's Y, one layer per event, with one sound at
     * that height.
     */
    private void tickEmerge(ServerLevel level, int t) {
        Vec3 feet = feet();
        this.bossBar.m_142711_(Math.min(1f, t / 100f));
        if (t >= 8 && t % 3 == 0 && this.pillarIndex < this.pillars.size()) {
            int y = this.pillars.get(this.pillarIndex).pos().m_123342_();
            while (this.pillarIndex < this.pillars.size() && this.pillars.get(this.pillarIndex).pos().m_123342_() == y)
                placePiece(level, this.pillars.get(this.pillarIndex++), true);
            level.m_6263_(null, arenaCenter().f_82479_, y, arenaCenter().f_82481_,
                    SoundEvents.f_144106_, SoundSource.BLOCKS, 2.5f, 0.6f);
        }
        // Shake strength grows as 0.3 + 0.025t, reaching 1.775 at t = 59, and the shell particle
        // count 4 + t/6 rises from 4 to 13.
        if (t < BURST_AT) {
            if (t % 4 == 0) ModNetwork.shake(level, feet, 48, 0.3f + t * 0.025f, 8);
            BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, shellState()),
                    this.m_20185_(), feet.f_82480_ + 1.5, this.m_20189_(), 4 + t / 6, 1.4, 1.4, 1.4, 0.1);
            BossFx.send(level, ParticleTypes.f_123748_, this.m_20185_(), feet.f_82480_ + 1.5, this.m_20189_(),
                    3, 1.8, 1.6, 1.8, 0);
            if (t == 0) {
                sound(SoundEvents.f_215781_, 3.0f, 0.7f);
                sound(SoundEvents.f_276532_, 3.0f, 0.5f);
            }
            if (t % 12 == 0) sound(SoundEvents.f_144108_, 2.5f, 0.5f + t * 0.006f);
        } else if (t == BURST_AT) {
            this.m_20334_(0, 0.55, 0);
            sound(SoundEvents.f_11913_, 2.5f, 0.7f);
            sound(SoundEvents.f_144050_, 3.0f, 0.6f);
            ModNetwork.shake(level, feet, 56, 2.0f, 20);
            BossFx.send(level, ParticleTypes.f_123812_, this.m_20185_(), feet.f_82480_ + 1.5, this.m_20189_(), 1, 0, 0, 0, 0);
            BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, shellState()),
                    this.m_20185_(), feet.f_82480_ + 1.5, this.m_20189_(), 220, 1.6, 1.6, 1.6, 0.4);
            BossFx.send(level, ParticleTypes.f_123748_, this.m_20185_(), feet.f_82480_ + 1.5, this.m_20189_(),
                    80, 3.0, 2.0, 3.0, 0);
            for (ServerPlayer p : fighters()) if (p.m_20270_(this) < 6) {
                Vec3 away = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.3);
                p.m_20334_(away.f_82479_, 0.5, away.f_82481_);
                p.f_19864_ = true;
            }
        } else if (t == EMERGE_TICKS - 30) {
            setAttackPose(8);
            sound(SoundEvents.f_12363_, 3.0f, 0.5f);
            sound(SoundEvents.f_11894_, 1.5f, 1.1f);
            ModNetwork.shake(level, feet, 64, 3.0f, 30);
            ring(feet, 0.8f, COLOR);
            Component name = Component.m_237115_(nameKey()).m_130938_(s -> s.m_178520_(COLOR).m_131136_(true));
            for (ServerPlayer p : level.m_6907_()) if (p.m_20280_(this) < 64 * 64) {
                p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 20));
                p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(name));
                p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_(isKing()
                        ? "boss.ralsania.king_subtitle" : "boss.ralsania.emerald_subtitle")));
            }
        } else if (t == EMERGE_TICKS - 1) {
            this.f_19804_.m_135381_(POSE, 0);
        }
    }

    /**
     * Sends the ring to players tracking this entity, with ARENA_REACH as its radius.
     */
    public void ring(Vec3 at, float speed, int color) {
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                new ModNetwork.GroundRing(at.f_82479_, at.f_82480_, at.f_82481_,
                        speed, (float) ARENA_REACH, color));
    }

    private void enrage(ServerLevel level) {
        this.f_19804_.m_135381_(STAGE, 1);
        sound(SoundEvents.f_12363_, 3.0f, 0.6f);
        sound(SoundEvents.f_144243_, 3.0f, 0.5f);
        this.bossBar.m_6456_(Component.m_237115_(nameKey()).m_7220_(Component.m_237115_("boss.ralsania.phase2")));
        BossFx.send(level, ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_(),
                80, 2.0, 2.0, 2.0, 0);
        for (ServerPlayer p : fighters())
            p.m_5661_(Component.m_237115_("boss.ralsania.emerald_enraged").m_130940_(ChatFormatting.GREEN), true);
    }

    /**
     * Ends any attack, stops rolling, sets stage 2 and pose 6, and records the leap start for
     * tickTransform.
     */
    private void startTransform(ServerLevel level) {
        if (this.current != null) {
            this.current.end(this, level);
            this.current = null;
        }
        stopWalking();
        this.transform = TRANSFORM_TICKS;
        this.f_19804_.m_135381_(STAGE, 2);
        setAttackPose(6);
        this.leapFrom = this.m_20182_();
        sound(SoundEvents.f_12363_, 3.0f, 0.4f);
        sound(SoundEvents.f_276532_, 3.0f, 0.4f);
        this.bossBar.m_6456_(Component.m_237115_(nameKey()).m_7220_(Component.m_237115_("boss.ralsania.emerald_block_phase")));
        this.bossBar.m_7003_(true);
        Component title = Component.m_237115_("boss.ralsania.emerald_block_title")
                .m_130938_(s -> s.m_178520_(COLOR).m_131136_(true));
        for (ServerPlayer p : fighters()) {
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_("boss.ralsania.emerald_block_subtitle")));
        }
    }

    /**
     * For t 0 to 20 the boss moves along f = t/20 from leapFrom to the center; the sine arc peaks
     * 5 blocks up at t = 10 and is back at floor height on landing at t = 20.
     */
    private void tickTransform(ServerLevel level, int t) {
        Vec3 center = arenaCenter();
        if (t <= 20) {
            double f = t / 20.0;
            Vec3 at = this.leapFrom.m_165921_(center, f);
            this.m_6034_(at.f_82479_, floorY() + Math.sin(f * Math.PI) * 5.0, at.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            if (t == 20) {
                sound(SoundEvents.f_11668_, 2.5f, 0.5f);
                ModNetwork.shake(level, center, 48, 2.0f, 15);
                BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152559_.m_49966_()),
                        center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, 80, 2.5, 0.3, 2.5, 0.2);
            }
            return;
        }
        // Three arms 120 degrees apart turn 0.4 rad per tick. The radius shrinks from 3.0 at t =
        // 20 to 0.93 at t = 89, and the height cycles every 30 ticks up to 3.48 blocks.
        for (int k = 0; k < 3; k++) {
            double a = t * 0.4 + k * Math.PI * 2 / 3;
            double r = 3.0 - (t - 20) * 0.03;
            BossFx.send(level, GREEN, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + ((t - 20) % 30) * 0.12,
                    this.m_20189_() + Math.sin(a) * r, 2, 0.05, 0.05, 0.05, 0);
        }
        BossFx.send(level, ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(),
                3, 1.5, 1.5, 1.5, 0);
        if (t % 8 == 0) sound(SoundEvents.f_144243_, 2.0f, 0.5f + t * 0.01f);

        // Becomes block form. Fighters within 9 blocks take strike 6, which is 14.4 since stage 3
        // is enraged, and are pushed 1.8 outward and 0.7 up.
        if (t == BLOCK_AT) {
            this.f_19804_.m_135381_(STAGE, 3);
            this.m_6210_();
            sound(SoundEvents.f_11913_, 3.0f, 0.6f);
            sound(SoundEvents.f_144050_, 3.0f, 0.5f);
            BossFx.send(level, ParticleTypes.f_123812_, m_20185_(), m_20186_() + 1.5, m_20189_(), 2, 1, 1, 1, 0);
            BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 200, 2.0, 2.0, 2.0, 0.3);
            ring(feet(), 0.7f, COLOR);
            for (ServerPlayer p : fighters()) if (p.m_20270_(this) < 9) {
                strike(p, 6.0f);
                Vec3 away = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.8);
                p.m_20334_(away.f_82479_, 0.7, away.f_82481_);
                p.f_19864_ = true;
            }
        }
        if (t == TRANSFORM_TICKS - 15) {
            sound(SoundEvents.f_144108_, 3.0f, 0.4f);
            ModNetwork.shake(level, center, 48, 1.5f, 25);
            this.bossBar.m_7003_(false);
            for (ServerPlayer p : fighters())
                p.m_5661_(Component.m_237115_("boss.ralsania.emerald_ceiling").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    /**
     * Scans 24 blocks upward from 2 above the point and returns the Y of the first non-air block,
     * or NaN when all are air. Rain spots sit at floorY, so the scan covers floor+2 to floor+25.
     */
    public double ceilingAbove(Vec3 at) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(at.f_82479_, at.f_82480_ + 2, at.f_82481_);
        for (int i = 0; i < 24; i++) {
            if (!this.m_9236_().m_8055_(m).m_60795_()) return m.m_123342_();
            m.m_122184_(0, 1, 0);
        }
        return Double.NaN;
    }

    /**
     * Queues a drop at the given column on the arena floor after delay ticks.
     */
    public void dropFromCeiling(Vec3 at, int delay) {
        this.rainSpots.add(new RainSpot(new Vec3(at.f_82479_, floorY(), at.f_82481_), delay));
    }

    /**
     * New spots are scheduled only in block form, outside the transform and outside a Tumble
     * attack: every 70 ticks, or 45 when desperate, each with a 30-tick warning. Spots already
     * pending and falling blocks keep ticking regardless.
     */
    private void tickRain(ServerLevel level) {
        if (blockForm() && this.transform == 0 && !(this.current instanceof EmeraldAttacks.Tumble)) {
            if (--this.rainTimer <= 0) {
                this.rainTimer = desperate() ? 45 : 70;
                for (Vec3 s : EmeraldAttacks.marks(this, desperate() ? 2 : 1, 2 + this.f_19796_.m_188503_(2), 3))
                    dropFromCeiling(s, 30);
                sound(SoundEvents.f_144108_, 1.5f, 0.6f);
            }
        }
        java.util.Iterator<RainSpot> it = this.rainSpots.iterator();
        while (it.hasNext()) {
            RainSpot s = it.next();
            // Warning disk drawn every third tick until the drop.
            if (s.timer % 3 == 0) BossFx.disk(level, EmeraldAttacks.WARN, s.at, 1.9);
            if (--s.timer > 0) continue;
            it.remove();
            double top = ceilingAbove(s.at);
            // A column open to the scan limit drops nothing.
            if (Double.isNaN(top)) continue;
            // The block starts one below the ceiling block found.
            BlockPos from = BlockPos.m_274561_(s.at.f_82479_, top - 1, s.at.f_82481_);
            float roll = this.f_19796_.m_188501_();
            // Choice by roll: below 0.35 one block, up to 0.75 a second, otherwise a third, about
            // 35, 40 and 25 percent.
            BlockState state = roll < 0.35f ? Blocks.f_50268_.m_49966_()
                    : roll < 0.75f ? Blocks.f_152479_.m_49966_() : Blocks.f_152551_.m_49966_();
            FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, from, state);
            fb.f_31943_ = false;
            fb.m_272001_();
            this.falling.add(fb);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                    from.m_123341_() + 0.5, from.m_123342_() + 0.9, from.m_123343_() + 0.5, 12, 0.4, 0.1, 0.4, 0.05);
        }
        java.util.Iterator<FallingBlockEntity> fit = this.falling.iterator();
        while (fit.hasNext()) {
            FallingBlockEntity fb = fit.next();
            // A block is resolved once it is dead or m_20096_ reports it grounded. It is discarded
            // rather than left to settle, and fighters within 2.1 blocks horizontally (squared
            // 4.41) and 2.5 vertically take strike 9 and a 40-tick effect at amplifier 1.
            if (fb.m_6084_() && !fb.m_20096_()) continue;
            fit.remove();
            Vec3 at = fb.m_20182_();
            fb.m_146870_();
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144108_, SoundSource.HOSTILE, 2.0f, 0.7f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_, SoundSource.HOSTILE, 1.5f, 0.8f);
            BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, fb.m_31980_()),
                    at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 0.8, 0.3, 0.8, 0.15);
            for (ServerPlayer p : fighters())
                if (p.m_20182_().m_82546_(at).m_165925_() < 4.41
                        && Math.abs(p.m_20186_() - at.f_82480_) < 2.5) {
                    strike(p, 9.0f);
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                }
        }
    }

    /** The emerald laughs off swords and bows; only a pickaxe chips the gem. */
    private static boolean pickaxeHit(DamageSource source) {
        // Only counts when source.m_7640_() is the attacker itself, so a hit delivered through
        // another entity does not qualify even if its owner holds a pickaxe.
        net.minecraft.world.entity.Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && source.m_7640_() == attacker)
            return Pickaxes.is(living.m_21205_());
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources in this tag skip every rule below, including the guard during emergence and
        // transform.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        if (this.emerging > 0 || this.transform > 0) {
            sound(SoundEvents.f_11668_, 0.6f, 1.8f);
            return false;
        }
        // The last message time defaults to -100, so a player's first rejected hit always shows
        // the message; after that it appears only after more than 60 ticks.
        if (!pickaxeHit(source)) {
            if (source.m_7639_() instanceof ServerPlayer p) {
                sound(SoundEvents.f_144245_, 1.2f, 1.6f);
                long now = this.m_9236_().m_46467_();
                if (now - this.clinkMessage.getOrDefault(p.m_20148_(), -100L) > 60) {
                    this.clinkMessage.put(p.m_20148_(), now);
                    p.m_5661_(Component.m_237115_("boss.ralsania.emerald_pickaxe_only")
                            .m_130940_(ChatFormatting.GREEN), true);
                }
            }
            return false;
        }
        // pickaxeHit returned true only for a LivingEntity attacker, so the cast holds.
        LivingEntity miner = (LivingEntity) source.m_7639_();
        int efficiency = EnchantmentHelper.m_44843_(Enchantments.f_44984_, miner.m_21205_());
        if (this.m_9236_() instanceof ServerLevel sl)
            BossFx.send(sl, new BlockParticleOption(ParticleTypes.f_123794_,
                            blockForm() ? Blocks.f_50268_.m_49966_() : Blocks.f_152479_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6, this.m_20189_(), 10, 0.6, 0.6, 0.6, 0.1);
        sound(SoundEvents.f_144110_, 1.5f, 0.8f);
        // Example: amount 6 with efficiency 5 gives 6*2.5 + 5 = 20, or 8 for the king.
        return super.m_6469_(source, (amount * 2.5f + efficiency) * (this.isKing() ? 0.4f : 1f));
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    /**
     * Ends any attack, reverts all temp blocks, finishes the pillars and discards falling blocks
     * and crystals. It runs on both death and removal; a second run finds the lists empty.
     */
    private void cleanup(ServerLevel level) {
        if (this.current != null) {
            this.current.end(this, level);
            this.current = null;
        }
        clearTemps(true);
        placeAllPillars(level);
        for (FallingBlockEntity fb : List.copyOf(this.falling)) fb.m_146870_();
        this.falling.clear();
        this.rainSpots.clear();
        for (UUID id : List.copyOf(this.crystals))
            if (level.m_8791_(id) != null) level.m_8791_(id).m_146870_();
        this.crystals.clear();
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (this.m_9236_() instanceof ServerLevel level) {
            cleanup(level);
            BossFx.send(level, ParticleTypes.f_123812_, m_20185_(), m_20186_() + 1.5, m_20189_(), 3, 1, 1, 1, 0);
            BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 250, 2.0, 2.0, 2.0, 0.4);
            BossFx.send(level, ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.5, m_20189_(), 100, 3.0, 2.0, 3.0, 0);
            for (ServerPlayer p : fighters())
                p.m_5661_(Component.m_237110_("boss.ralsania.defeated", Component.m_237115_(nameKey())), false);
        }
        sound(SoundEvents.f_144050_, 3.0f, 0.5f);
        sound(SoundEvents.f_12556_, 1.5f, 0.8f);
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel level) {
            cleanup(level);
            this.bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        List<ItemStack> loot = new ArrayList<>(List.of(
                new ItemStack(Items.f_42110_, 6),
                new ItemStack(Items.f_42616_, 24),
                new ItemStack(ModItems.MANA_ESSENCE.get(), 6),
                new ItemStack(Items.f_42415_, 6),
                new ItemStack(Items.f_42419_, 2),
                new ItemStack(Items.f_42686_),
                new ItemStack(ModItems.EMERALD_HEART.get())
        ));
        if (this.isKing()) {
            loot.add(new ItemStack(ModItems.MINER_ESSENCE.get()));
            loot.add(new ItemStack(ModItems.MANA_ORB.get()));
            loot.add(new ItemStack(Items.f_42110_, 10));
            loot.add(new ItemStack(Items.f_42418_));
            loot.add(new ItemStack(ModBosses.PRINCE_HEART_ITEM.get()));
        }
        // Extra drop chance of 20 percent for the king and 5 percent otherwise.
        if (this.f_19796_.m_188501_() < (isKing() ? 0.2f : 0.05f))
            loot.add(new ItemStack(ModItems.SMALL_COLOSSUS.get()));
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(Enchantments.f_44987_, 3)); // Fortune III
        loot.add(book);
        for (ItemStack stack : loot) {
            // Each stack is dropped 1 block up, tagged MagicBossDrop, and given a random
            // horizontal push of up to 0.15 each way and 0.35 upward.
            ItemEntity item = this.m_5552_(stack, 1.0f);
            if (item != null) {
                item.getPersistentData().m_128379_("MagicBossDrop", true);
                item.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.3, 0.35,
                        (this.f_19796_.m_188500_() - 0.5) * 0.3);
            }
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    /**
     * Ambient sound changes once the boss is in block form.
     */
    @Override
    protected SoundEvent m_7515_() {
        return blockForm() ? SoundEvents.f_144243_ : SoundEvents.f_12010_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144108_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144050_;
    }

    @Override
    protected float m_6121_() {
        return 2.0f;
    }

    @Override
    public float m_6100_() {
        return 0.5f;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.arena != null) tag.m_128365_("Arena", NbtUtils.m_129224_(this.arena));
        tag.m_128405_("Stage", stage() == 2 ? 3 : stage());
        tag.m_128379_("King", isKing());
        tag.m_128405_("HealIndex", this.healIndex);
        ListTag temps = new ListTag();
        for (Temp temp : List.copyOf(this.temps)) {
            CompoundTag e = new CompoundTag();
            e.m_128365_("Pos", NbtUtils.m_129224_(temp.pos()));
            e.m_128365_("Was", NbtUtils.m_129202_(temp.previous()));
            temps.add(e);
        }
        tag.m_128365_("Temps", temps);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Arena")) this.arena = NbtUtils.m_129239_(tag.m_128469_("Arena"));
        this.f_19804_.m_135381_(STAGE, tag.m_128451_("Stage"));
        this.f_19804_.m_135381_(KING, tag.m_128471_("King"));
        this.healIndex = tag.m_128451_("HealIndex");
        this.temps.clear();
        // Type 10 selects compound entries in the Temps list.
        for (Tag x : tag.m_128437_("Temps", 10)) {
            CompoundTag e = (CompoundTag) x;
            this.temps.add(new Temp(NbtUtils.m_129239_(e.m_128469_("Pos")),
                    NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), e.m_128469_("Was")), 0));
        }
        // The bar was named in the constructor before KING and STAGE were loaded, so name, color
        // and phase suffix are rebuilt here.
        if (isKing()) {
            this.bossBar.m_6456_(Component.m_237115_(nameKey()));
            this.bossBar.m_6451_(BossEvent.BossBarColor.YELLOW);
        } else if (stage() >= 1) {
            this.bossBar.m_6456_(Component.m_237115_(nameKey())
                    .m_7220_(Component.m_237115_(blockForm() ? "boss.ralsania.emerald_block_phase" : "boss.ralsania.phase2")));
        }
    }
}
