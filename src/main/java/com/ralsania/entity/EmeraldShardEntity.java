package com.ralsania.entity;

import com.ralsania.boss.BossFx;
import com.ralsania.boss.ColossalEmeraldEntity;
import com.ralsania.item.IceBlockItem;
import com.ralsania.network.ModNetwork;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The boss's emerald dagger projectile. It first hovers while aiming at its target (leading a moving
 * one), optionally showing an aim line, then flies in a straight line and shatters on players, mobs
 * or terrain.
 *
 * Phases (synced {@link #HOVER}): hover = aiming, no collision; release = a straight-line projectile
 * with collision; shatter = a burst on impact, plus splash damage when {@link #blast} is set.
 */
public class EmeraldShardEntity extends Entity {

    /**
     * Synced so the client's orbit and tail FX and the server's default hit reach use the same
     * size.
     */
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(EmeraldShardEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Remaining windup ticks; the server counts it down each tick. Any value above 0 means
     * hovering with no collision, and 0 means in flight. The client reads it to pick its FX.
     */
    private static final EntityDataAccessor<Integer> HOVER =
            SynchedEntityData.m_135353_(EmeraldShardEntity.class, EntityDataSerializers.f_135028_);
    /** Ice release — a staff shard that freezes the mobs it strikes. */
    private static final EntityDataAccessor<Boolean> ICE =
            SynchedEntityData.m_135353_(EmeraldShardEntity.class, EntityDataSerializers.f_135035_);

    private static final DustParticleOptions ICE_TRAIL =
            new DustParticleOptions(new Vector3f(0.6f, 0.9f, 1.0f), 1.6f);
    private static final DustParticleOptions AIM =
            new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.2f), 0.9f);
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.3f, 1.0f, 0.55f), 1.6f);

    /**
     * -1 means no owner; tick() only checks for a live owner when this is 0 or more, so an
     * ownerless shard flies on until it expires.
     */
    private int ownerId = -1;
    @Nullable
    private LivingEntity target;
    private boolean friendly;
    /**
     * Used whenever there is no live target or the aim vector is degenerate; the factories store
     * it normalized.
     */
    private Vec3 fixedDir = Vec3.f_82478_;
    private double speed = 1.2D;
    private float damage = 8f;
    /**
     * Splash radius on impact; 0 means no splash.
     */
    private double blast;
    /**
     * Counts release ticks only, so hover time never adds to it. Ice shards expire on this, and
     * the terrain check waits for it.
     */
    private int flying;
    /** Windup telegraph line on/off and a custom hit reach (boss shards: on / auto; staff ice: off / 0.4). */
    public boolean warnLine = true;
    /**
     * Below 0 means derive the reach from scale: 0.45 + 0.35 * scale, e.g. scale 1.0 gives 0.8 and
     * scale 0.55 gives about 0.64.
     */
    public double reach = -1;
    /** Staff ice shards hit ANY mob the line touches, not just hostile ones. */
    private boolean anyMob;

    public EmeraldShardEntity(EntityType<? extends EmeraldShardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Spawn a boss shard that hovers for {@code holdTicks} ticks, then launches along its aim. */
    public static EmeraldShardEntity create(ServerLevel level, ColossalEmeraldEntity owner, Vec3 pos,
                                            float scale, int holdTicks, @Nullable ServerPlayer target,
                                            Vec3 fixedDir, double speed, float damage, double blast) {
        EmeraldShardEntity shard = new EmeraldShardEntity(ModEntities.EMERALD_SHARD.get(), level);
        shard.ownerId = owner.m_19879_();
        shard.target = target;
        // A near-zero direction (length under 0.001) becomes +Z rather than being normalized.
        shard.fixedDir = fixedDir.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : fixedDir.m_82541_();
        shard.speed = speed;
        shard.damage = damage;
        shard.blast = blast;
        shard.f_19804_.m_135381_(SCALE, scale);
        shard.f_19804_.m_135381_(HOVER, holdTicks);
        shard.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Copy the starting rotation into the fields tick() fills with last tick's rotation, so
        // the first frame does not interpolate from zero.
        shard.point(shard.aimDir());
        shard.f_19859_ = shard.m_146908_();
        shard.f_19860_ = shard.m_146909_();
        return shard;
    }

    /**
     * A FRIENDLY shard fired by {@code owner} at {@code target}. Same aiming/straight-line shard, but
     * it never hits players or tamed animals; it strikes hostile mobs or its target in its path.
     */
    public static EmeraldShardEntity friendly(ServerLevel level, Entity owner, Vec3 origin,
                                              LivingEntity target, float damage) {
        EmeraldShardEntity shard = new EmeraldShardEntity(ModEntities.EMERALD_SHARD.get(), level);
        shard.ownerId = owner.m_19879_();
        shard.friendly = true;
        shard.target = target;
        shard.fixedDir = target.m_20182_().m_82546_(origin).m_82541_();
        shard.speed = 1.1D;
        shard.damage = damage;
        shard.warnLine = false;              // no public warning line
        shard.reach = 0.3D;
        shard.f_19804_.m_135381_(SCALE, 0.55f);
        // warnLine is off, so these 6 ticks show no telegraph.
        shard.f_19804_.m_135381_(HOVER, 6);      // a brief windup
        shard.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        shard.point(shard.aimDir());
        shard.f_19859_ = shard.m_146908_();
        shard.f_19860_ = shard.m_146909_();
        return shard;
    }

    /** An ICE shard loosed from a player's staff: freezes the first mob it strikes. */
    public static EmeraldShardEntity staffIce(ServerLevel level, Player owner, Vec3 from, Vec3 dir) {
        EmeraldShardEntity shard = new EmeraldShardEntity(ModEntities.EMERALD_SHARD.get(), level);
        shard.ownerId = owner.m_19879_();
        shard.friendly = true;
        shard.anyMob = true;
        shard.warnLine = false;
        shard.reach = 0.4D;
        shard.fixedDir = dir.m_82541_();
        shard.f_19804_.m_135381_(ICE, true);
        shard.f_19804_.m_135381_(SCALE, 0.35f);
        // Counted down like any hover, so it launches by itself after 1000 ticks unless release()
        // comes first. Ice expiry counts only flying ticks, so holding never ages it out.
        shard.f_19804_.m_135381_(HOVER, 1000);   // held until released
        shard.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        shard.point(shard.fixedDir);
        shard.f_19859_ = shard.m_146908_();
        shard.f_19860_ = shard.m_146909_();
        return shard;
    }

    /**
     * Hold this shard at {@code origin} facing {@code dir}; it stays in the hover phase until
     * {@link #release} is called.
     */
    public void hold(Vec3 origin, Vec3 dir, float scale) {
        this.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // The target is kept; with a live target, each hover tick re-points along aimDir() and
        // overrides this direction.
        this.fixedDir = dir.m_82541_();
        this.point(this.fixedDir);
        this.f_19804_.m_135381_(SCALE, scale);
        // For a non-ice shard the 200-tick age limit ends it long before this runs out.
        this.f_19804_.m_135381_(HOVER, 1000);    // hover until released
    }

    /** End the windup: loose it on the aimed line at {@code speed}. */
    public void release(double speed, float damage, double blast) {
        this.speed = speed;
        this.damage = damage;
        this.blast = blast;
        // 1, not 0, so the next server tick runs the hover == 1 branch that sets the launch
        // velocity and plays the launch sounds.
        this.f_19804_.m_135381_(HOVER, 1);
    }

    public boolean isIce() {
        return this.f_19804_.m_135370_(ICE);
    }

    /** Read-only accessors for the synced state. */
    public float scale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    public int hover() {
        return this.f_19804_.m_135370_(HOVER);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SCALE, 1.0f);
        this.f_19804_.m_135372_(HOVER, 0);
        this.f_19804_.m_135372_(ICE, false);
    }

    /** The boss that fired us, if it's still around. */
    @Nullable
    private ColossalEmeraldEntity owner() {
        // Only a living ColossalEmeraldEntity counts; any other entity under that id gives null.
        return this.m_9236_().m_6815_(this.ownerId) instanceof ColossalEmeraldEntity e && e.m_6084_() ? e : null;
    }

    /** Any still-living owner — e.g. a player for a friendly shard. */
    @Nullable
    private Entity anyOwner() {
        Entity e = this.m_9236_().m_6815_(this.ownerId);
        return e != null && e.m_6084_() ? e : null;
    }

    /**
     * The direction to aim: the fixed dir, redirected at the target's AHEAD-position by how long the shard
     * will take to cover the current distance — so a moving target gets led. Capped lead so it can't
     * overshoot wildly.
     */
    private Vec3 aimDir() {
        if (this.target == null || !this.target.m_6084_()) {
            return this.fixedDir;
        }
        // Aim at the target's mid-height.
        Vec3 targetPos = this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.5D, 0);
        double dist = targetPos.m_82554_(this.m_20182_());
        // Speed is in blocks per tick, so this is the flight time in ticks.
        double ticksToReach = dist / this.speed;
        Vec3 vel = this.target.m_20184_().m_82542_(1, 0, 1);   // lead horizontally only
        // Example: 24 blocks at speed 1.2 is 20 ticks, capped to 12, times 0.6 is 7.2; a target
        // moving 0.2 blocks per tick is led by 1.44 blocks.
        Vec3 lead = vel.m_82490_(Math.min(ticksToReach, 12) * 0.6D);
        Vec3 aimPoint = targetPos.m_82549_(lead);
        Vec3 toAim = aimPoint.m_82546_(this.m_20182_());
        return toAim.m_82556_() < 1.0E-6 ? this.fixedDir : toAim.m_82541_();
    }

    /** Point the body along a direction (yaw + pitch) so it reads as flying nose-first. */
    private void point(Vec3 dir) {
        // The inverse of tipDir(): yaw from (x, z), pitch from y over the horizontal length.
        // 57.2957… converts radians to degrees. Change both together.
        this.m_146922_((float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * 57.2957763671875D));
        this.m_146926_((float) (Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.2957763671875D));
    }

    /** The unit direction the (pointed) body faces. */
    public Vec3 tipDir() {
        float yaw = this.m_146908_() * ((float) Math.PI / 180F);
        float pitch = this.m_146909_() * ((float) Math.PI / 180F);
        return new Vec3(Mth.m_14031_(yaw) * Mth.m_14089_(pitch), Mth.m_14031_(pitch), Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
    }

    @Override
    public void m_8119_() {
        // Record last tick's position and rotation before any movement, so client interpolation
        // spans exactly this tick's move.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        super.m_8119_();

        // The client only draws effects; state changes happen on the server and reach the client
        // through SCALE, HOVER and ICE.
        if (this.m_9236_().f_46443_) {
            clientFx();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();

        // Expired, or its owner is gone (an ownerless shard keeps flying).
        boolean gone = this.isIce() ? this.flying > 120 : this.f_19797_ > 200;
        // Friendly shards accept any living owner; boss shards need the boss itself alive.
        if (gone || (this.ownerId >= 0
                && (this.friendly ? anyOwner() == null : owner() == null))) {
            this.m_146870_();
            return;
        }

        int hover = this.hover();
        if (hover > 0) {
            // WINDUP: no collision, aim tracking the target. On its last tick, loose it down the aim.
            Vec3 toward = aimDir();
            this.point(toward);
            // The telegraph: a faint aim line, on cue, when warnLine is set.
            if (this.warnLine && hover <= 14 && hover % 2 == 0) {
                Vec3 lineEnd = BossFx.beamEnd(level, this.m_20182_(), toward, 36, this);
                BossFx.line(level, AIM, this.m_20182_(), lineEnd, 0.7D, 0);
            }
            // Decrements the synced value; the check below uses the local copy read before it.
            this.f_19804_.m_135381_(HOVER, hover - 1);
            if (hover == 1) {
                this.m_20256_(toward.m_82490_(this.speed));
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12520_, SoundSource.HOSTILE, 2.0f, 0.6f);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        this.isIce() ? SoundEvents.f_11983_ : SoundEvents.f_144243_, SoundSource.HOSTILE, 2.0f, 1.4f);
            }
            // No collision or movement while hovering.
            return;
        }

        // RELEASE: fly in a straight line, sweeping this tick's path for a hit.
        this.flying++;
        Vec3 start = this.m_20182_();
        Vec3 vel = this.m_20184_();
        // With no launch velocity, fly along fixedDir at speed.
        if (vel.m_82556_() < 1.0E-6) {
            vel = this.fixedDir.m_82490_(this.speed);
            this.m_20256_(vel);
        }
        Vec3 end = start.m_82549_(vel);
        this.point(vel);

        // Hit boxes are inflated by this reach before the path test.
        double hitReach = this.reach >= 0 ? this.reach : 0.45 + 0.35 * this.scale();
        ColossalEmeraldEntity own = owner();
        // A friendly shard hits the first eligible mob on its path; a boss shard only players.
        if (this.friendly) {
            Entity fOwner = anyOwner();
            // Query box padded by reach + 1 so a mob whose inflated box touches the path is found.
            // It never includes the owner, players or tamed animals, and outside anyMob only Enemy
            // mobs or the target.
            for (LivingEntity mob : level.m_6443_(LivingEntity.class,
                    new AABB(start, end).m_82400_(hitReach + 1), e -> e.m_6084_() && e != fOwner
                            && !(e instanceof Player)
                            && !(e instanceof TamableAnimal ta && ta.m_21824_())
                            && (this.anyMob || e instanceof Enemy
                                    || e == this.target))) {
                AABB mb = mob.m_20191_().m_82400_(hitReach);
                // The swept test misses a box that already contains the start point, hence the
                // second check.
                if (mb.m_82371_(start, end).isPresent() || mb.m_82390_(start)) {
                    if (this.isIce() && fOwner instanceof Player fp) {
                        // Ice damage names both the shard and the player.
                        mob.m_6469_(this.m_269291_().m_269104_(this, fp), this.damage);
                        IceBlockItem.freeze(mob, 100);
                    } else {
                        mob.m_6469_(fOwner instanceof LivingEntity le
                                ? this.m_269291_().m_269333_(le) : this.m_269291_().m_269425_(),
                                this.damage);
                    }
                    // Passes no boss, so a friendly shard's blast never splashes players (the
                    // splash needs a live owner boss).
                    shatter(level, mob.m_20182_().m_82520_(0, mob.m_20206_() * 0.5D, 0), null);
                    // One hit per shard; the shard is gone after shatter().
                    return;
                }
            }
        }
        // Friendly shards skip the player sweep through an empty list.
        for (ServerPlayer player : this.friendly ? List.<ServerPlayer>of()
                : level.m_45976_(ServerPlayer.class, new AABB(start, end).m_82400_(hitReach + 1))) {
            if (player.m_5833_() || player.m_7500_()) {
                continue;
            }
            AABB hit = player.m_20191_().m_82400_(hitReach);
            if (hit.m_82371_(start, end).isPresent() || hit.m_82390_(start)) {
                // With the boss alive it applies the hit itself; otherwise the shard deals double
                // damage.
                if (own != null) {
                    own.strike(player, this.damage);
                } else {
                    player.m_6469_(this.m_269291_().m_269425_(), this.damage * 2);
                }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
                Vec3 push = vel.m_82541_();
                // Knockback along the flight line: 0.9 of its horizontal direction plus 0.35
                // upward.
                player.m_20256_(player.m_20184_().m_82520_(push.f_82479_ * 0.9D, 0.35D, push.f_82481_ * 0.9D));
                player.f_19864_ = true;
                shatter(level, player.m_20182_().m_82520_(0, 1.0D, 0), own);
                return;
            }
        }
        // Terrain check from the second flying tick on — a wall stops the shard mid-flight.
        if (flying > 1) {
            HitResult bhit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (bhit.m_6662_() != HitResult.Type.MISS) {
                // Snap to the impact point so the burst appears where the shard struck.
                this.m_146884_(bhit.m_82450_());
                shatter(level, bhit.m_82450_(), own);
                return;
            }
        }
        this.m_146884_(end);
        // Server trail on even flying ticks only.
        if (this.flying % 2 == 0) {
            level.m_8767_(this.isIce() ? ICE_TRAIL : TRAIL, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.1, 0.1, 0.1, 0.0);
        }
    }

    /** Burst on impact; a blast shard also explodes and shakes the arena for everyone near. */
    private void shatter(ServerLevel level, Vec3 at, @Nullable ColossalEmeraldEntity own) {
        if (this.isIce()) {
            shatterIce(level, at);
            return;
        }
        // Burst size follows scale: 25 * 0.55 gives 13 particles.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, (int) (25 * this.scale()), 0.4D, 0.4D, 0.4D, 0.25D);
        level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.6D, 0.6D, 0.6D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2D, 0.2D, 0.2D, 0.2D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_, SoundSource.HOSTILE, 2.0f, 0.6f + this.f_19796_.m_188501_() * 0.3f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.2f, 0.6f);
        if (this.blast > 0) {
            // A blast shard explodes: FX, a screen shake and splash damage to nearby players.
            level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 1.3f);
            ModNetwork.shake(level, at, 12, 0.6f, 6);
            // Box query, then a true radius test from 0.9 above the player's feet. Splash needs
            // the boss alive and deals half damage.
            for (ServerPlayer player : level.m_45976_(ServerPlayer.class, new AABB(at, at).m_82400_(this.blast))) {
                if (player.m_5833_() || player.m_7500_()) {
                    continue;
                }
                if (player.m_20182_().m_82520_(0, 0.9D, 0).m_82554_(at) < this.blast && own != null
                        && player.f_19802_ <= 10) {
                    own.strike(player, this.damage * 0.5f);
                }
            }
        }
        // Every non-ice impact removes the shard.
        this.m_146870_();
    }

    /**
     * Ice shard shatter (server side): snow FX, and for a player's blast shard a freezing burst
     * that hurts mobs around the impact.
     */
    private void shatterIce(ServerLevel level, Vec3 at) {
        float s = this.scale();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                Blocks.f_50568_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, (int) (30 * s), 0.5 * s, 0.5 * s, 0.5 * s, 0.3);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, (int) (40 * s),
                this.blast * 0.5D, 0.6D, this.blast * 0.5D, 0.05D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 2.0f, 0.5f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_, SoundSource.PLAYERS, 2.0f, 0.5f);
        // A frozen burst around the impact that also catches mobs near what the shard hit.
        if (this.blast > 0 && anyOwner() instanceof Player splasher) {
            ModNetwork.fx(level, new ModNetwork.Fx(
                    12, at.f_82479_, at.f_82480_, at.f_82481_, (float) this.blast + 1.0F, 2.0F, 0, 0, 16, 0x9FE8FF));
            for (LivingEntity mob : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(this.blast),
                    e -> e.m_6084_() && e != splasher && !(e instanceof Player)
                            && !(e instanceof TamableAnimal ta && ta.m_21824_()))) {
                // Adding the mob's width lets wide mobs centred just outside the radius still be
                // caught.
                if (mob.m_20182_().m_82554_(at) <= this.blast + mob.m_20205_()) {
                    // Half the direct damage, and a shorter freeze (80) than a direct ice hit
                    // (100).
                    mob.m_6469_(this.m_269291_().m_269104_(this, splasher), this.damage * 0.5F);
                    IceBlockItem.freeze(mob, 80);
                }
            }
        }
        this.m_146870_();
    }

    private void clientFx() {
        Level level = this.m_9236_();
        float s = this.scale();
        if (this.hover() > 0) {
            // Hovering: a soft orbit of motes (snowflakes for ice shards).
            double ang = this.f_19797_ * 0.5D;
            level.m_7106_(this.isIce() ? ParticleTypes.f_175821_ : ParticleTypes.f_123748_,
                    this.m_20185_() + Math.cos(ang) * 0.8 * s, this.m_20186_() + Math.sin(ang * 0.7) * 0.4 * s,
                    this.m_20189_() + Math.sin(ang) * 0.8 * s, 0, 0, 0);
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        (this.f_19796_.m_188500_() - 0.5) * 0.05, (this.f_19796_.m_188500_() - 0.5) * 0.05, (this.f_19796_.m_188500_() - 0.5) * 0.05);
            }
            return;
        }
        // In flight: a dust tail behind the tip along the NEGATIVE tip vector, with an occasional crit
        // spark. Ice shards leave a cool blue tail.
        Vec3 tip = tipDir();
        // Tail offset 0.9 * scale behind the tip, along the reversed facing.
        Vec3 back = tip.m_82490_(-0.9 * s);
        level.m_7106_(this.isIce() ? ICE_TRAIL : TRAIL, this.m_20185_() + back.f_82479_, this.m_20186_() + back.f_82480_, this.m_20189_() + back.f_82481_, 0, 0, 0);
        if (this.f_19796_.m_188503_(2) == 0) {
            level.m_7106_(ParticleTypes.f_123810_, this.m_20185_() + back.f_82479_, this.m_20186_() + back.f_82480_, this.m_20189_() + back.f_82481_, 0, 0, 0);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is squared, so this is a 96-block render range (9216 = 96²).
        return distance < 96 * 96;
    }

    /**
     * Nothing is saved or loaded; a shard restored from disk has the field defaults (no owner or
     * target, speed 1.2, damage 8) and synced defaults (scale 1, hover 0, not ice).
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
