/*
 * Defines a hostile mob that takes the size of a randomly chosen mob type from the ralsania
 * registry namespace and wanders until it is revealed, then runs an attack state machine on the
 * server. Four values live in synced entity data so clients can size and animate it: the disguise
 * id, the revealed flag, the current attack and that attack's start tick. The cooldown, stare
 * counter and aim points are server-only fields. A reveal comes from a nearby player, a held gaze
 * or a hit, and starts a REVEAL pause. After that, each server step either advances the running
 * attack or chases the target until the cooldown lets it pick a slash, leap or glide. Every attack
 * ends through finish, which clears the attack and sets the next cooldown.
 */
package com.ralsania.entity.mob;

import com.ralsania.boss.BossFx;
import com.ralsania.network.ModNetwork;
import com.ralsania.shadow.ShadowMimicEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The Mimic: wears another mob's look until a player gets close, stares
 * at it, or hits it (revealing), then stalks, leaps, slashes and glides
 * at them.
 */
public class MimicEntity extends Monster {

    // === attacks ===
    public static final int NONE = 0;
    /**
     * Attack ids stored in the synced ATTACK value, where NONE (0) means idle; clients read them
     * through attack() to choose an animation.
     */
    public static final int SLASH = 1;
    public static final int LEAP = 2;
    public static final int GLIDE = 3;
    public static final int REVEAL = 4;
    /**
     * Length in ticks of the pause after a reveal, during which the mimic only stands and faces
     * its target.
     */
    public static final int REVEAL_TICKS = 24;

    /**
     * Registry id of the disguise type as a string; an empty string means no disguise, so
     * disguise() returns null.
     */
    private static final EntityDataAccessor<String> DISGUISE =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> REVEALED =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity tick count at which the current attack began, as counted on the server.
     */
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135028_);

    public static final DustParticleOptions SILVER =
            new DustParticleOptions(new Vector3f(0.75F, 0.95F, 1.0F), 1.6F);

    /**
     * Cache of eligible disguise types, shared by every mimic and every level; it is built on
     * first use and never rebuilt.
     */
    private static List<EntityType<?>> disguises;

    /**
     * Ticks elapsed in the current attack, reset by begin and raised once per server step while an
     * attack runs.
     */
    private int attackTicks;
    /**
     * Steps left before the next attack may be chosen. It counts down only while the mimic has a
     * live target and no attack is running, and starts at 30 for a new or reloaded mimic.
     */
    private int cooldown = 30;
    /**
     * Counts the checks in which some player was looking straight at the disguised mimic. It rises
     * by one per such check, falls by one (not below 0) otherwise, and a reveal happens at 10.
     */
    private int stare;
    /**
     * Start and end points fixed when an attack begins; leap aims at aimTo, and glide uses both as
     * its lane.
     */
    private Vec3 aimFrom = Vec3.f_82478_;
    private Vec3 aimTo = Vec3.f_82478_;

    public MimicEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
        this.m_274367_(1.1F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.5);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DISGUISE, "");
        this.f_19804_.m_135372_(REVEALED, false);
        this.f_19804_.m_135372_(ATTACK, 0);
        this.f_19804_.m_135372_(ATTACK_START, 0);
    }

    public boolean revealed() {
        return this.f_19804_.m_135370_(REVEALED);
    }

    public int attack() {
        return this.f_19804_.m_135370_(ATTACK);
    }

    // On the client the animation start is counted from the local tick at
    // which a new synced start value was first seen.
    private int clientAnimStart = Integer.MIN_VALUE;
    private int clientAnimSeen = Integer.MIN_VALUE;

    /**
     * On the server this returns the synced start tick as is. On the client, tick counts differ
     * from the server's, so the value only serves as a change signal, and the local tick at which
     * a change was first seen becomes the start. For example, if a new value arrives when the
     * local count is 500, the result stays 500 until the next attack.
     */
    private int animStart() {
        int server = this.f_19804_.m_135370_(ATTACK_START);
        if (!this.m_9236_().f_46443_) return server;
        if (server != this.clientAnimSeen) {
            this.clientAnimSeen = server;
            this.clientAnimStart = this.f_19797_;
        }
        return this.clientAnimStart;
    }

    /**
     * Ticks since the animation start plus the partial-tick fraction; it reads 0.0 on the client's
     * first tick of a new attack.
     */
    public float attackTime(float partial) {
        return this.f_19797_ - this.animStart() + partial;
    }

    @Nullable
    public EntityType<?> disguise() {
        String id = this.f_19804_.m_135370_(DISGUISE);
        return id.isEmpty() ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Disguise and reveal state change the mimic's size, so refresh
        // its dimensions when either arrives.
        if (REVEALED.equals(key) || DISGUISE.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // While disguised the mimic takes the disguise's footprint.
        EntityType<?> d = this.revealed() ? null : this.disguise();
        // m_20680_ gives the disguise type's default dimensions, so a disguised mimic's box
        // matches that mob rather than its own.
        if (d != null) return d.m_20680_();
        return super.m_6972_(pose);
    }

    /**
     * Collects every type in the ralsania namespace that is at most 1.6 wide and 3.0 tall and
     * whose path does not contain mimic, alpha or dummy. Each candidate is then built once in the
     * given level and kept only if it is a Mob with an m_21233_ value of at most 150 and a
     * category other than MISC. The level passed on the first call is the one used for
     * construction.
     */
    public static List<EntityType<?>> disguises(Level level) {
        if (disguises == null) {
            List<EntityType<?>> out = new ArrayList<>();
            for (EntityType<?> t : ForgeRegistries.ENTITY_TYPES.getValues()) {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
                if (id == null || !"ralsania".equals(id.m_135827_())
                        || t.m_20678_() > 1.6F || t.m_20679_() > 3.0F
                        || id.m_135815_().contains("mimic")
                        || id.m_135815_().contains("alpha")
                        || id.m_135815_().contains("dummy")) continue;
                try {
                    Entity e = t.m_20615_(level);
                    if (e instanceof Mob mob
                            && mob.m_21233_() <= 150.0F
                            && !e.m_6095_().m_20674_().equals(MobCategory.MISC)) out.add(t);
                    // The probe entity was only needed to inspect its type, so it is discarded at
                    // once.
                    if (e != null) e.m_146870_();
                } catch (Exception ignored) {
                    // entity types that fail to construct here are skipped
                }
            }
            disguises = out;
        }
        return disguises;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        List<EntityType<?>> list = disguises(level.m_6018_());
        // A disguise is chosen only when none is set, so an id loaded from saved data is kept.
        // When the candidate list is empty the mimic stays undisguised and uses its own size.
        if (!list.isEmpty() && this.f_19804_.m_135370_(DISGUISE).isEmpty()) {
            this.f_19804_.m_135381_(DISGUISE,
                    String.valueOf(ForgeRegistries.ENTITY_TYPES
                            .getKey(list.get(this.f_19796_.m_188503_(list.size())))));
        }
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Wanders only while still disguised.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean m_8036_() {
                // After the reveal, movement comes only from the chase and attack code in the
                // server step, so wandering is switched off.
                return !MimicEntity.this.revealed() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6785_(double distance) {
        // Only despawns while still disguised.
        return !this.revealed() && super.m_6785_(distance);
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false; // damage is dealt by the attack ticks instead
    }

    /**
     * Flips to revealed without the reveal sounds, particles or targeting.
     */
    protected void setRevealed() {
        this.f_19804_.m_135381_(REVEALED, true);
    }

    /**
     * When killed by a player, a plain mimic has a small chance to rise
     * as a shadow mimic.
     */
    @Override
    public void m_6667_(DamageSource source) {
        // Both flags are read before the super call, so the check sees the state from before that
        // call. The value also stops a second call from rolling the rise chance again.
        boolean first = !this.m_213877_() && !this.f_20890_;
        super.m_6667_(source);
        if (first && this.m_9236_() instanceof ServerLevel level
                && !(this instanceof ShadowMimicEntity)
                && source.m_7639_() instanceof Player
                && this.f_19796_.m_188501_() < 0.05F) {
            ShadowMimicEntity.rise(level, this.m_20182_());
        }
    }

    private void reveal() {
        // Runs once, on the server only; later hits and gazes find REVEALED already set and return
        // here.
        if (this.revealed() || this.m_9236_().f_46443_) return;
        this.f_19804_.m_135381_(REVEALED, true);
        // Starting REVEAL makes the next server steps hold still for REVEAL_TICKS before any real
        // attack.
        begin(REVEAL);
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.m_5496_(SoundEvents.f_11983_, 2.0F, 0.5F);
        this.m_5496_(SoundEvents.f_215769_, 1.2F, 1.6F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50058_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 80,
                0.6, 1.0, 0.6, 0.2);
        level.m_8767_(SILVER, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                40, 0.8, 1.2, 0.8, 0.0);
        ModNetwork.shake(level, this.m_20182_(), 1.2, 0.6F, 12);
        // The reveal targets the nearest eligible player within 32 blocks, even when a mob's hit
        // or another player's gaze caused it.
        Player p = nearestPlayer(this, 32.0);
        if (p != null) this.m_6710_(p);
    }

    /** The nearest player within {@code range} of {@code from} that is neither in creative nor spectating, or null. */
    @Nullable
    public static Player nearestPlayer(Entity from, double range) {
        Player p = null;
        // The box query is a cube extended by range on every side, so its corners reach past
        // range. The distance check below trims the result to a true sphere while keeping the
        // closest player.
        for (Player q : from.m_9236_().m_6443_(Player.class, from.m_20191_().m_82400_(range), q -> !q.m_7500_() && !q.m_5833_()))
            if (from.m_20270_(q) < range && (p == null || from.m_20270_(q) < from.m_20270_(p))) p = q;
        return p;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // a disguised mimic hit by a living attacker reveals itself and
        // takes half damage from that hit
        if (!this.revealed() && !this.m_9236_().f_46443_
                && source.m_7639_() instanceof LivingEntity) {
            this.reveal();
            // For example, a 10-point hit on a disguised mimic both reveals it and deals 5.
            return super.m_6469_(source, amount * 0.5F);
        }
        return super.m_6469_(source, amount);
    }

    /** Close proximity or sustained eye contact ends the charade. */
    private void watchForPlayers(ServerLevel level) {
        boolean seen = false;
        for (Player p : level.m_6907_()) {
            // Players in creative or spectator mode, or more than 24 blocks away, do not count.
            // The 24 * 24 compares against a squared distance.
            if (p.m_7500_() || p.m_5833_()
                    || p.m_20280_(this) > 24 * 24) continue;
            // A squared distance under 16 means closer than 4 blocks, which reveals the mimic at
            // once and skips the gaze count.
            if (p.m_20280_(this) < 16.0) { this.reveal(); return; }
            Vec3 look = p.m_20252_(1.0F).m_82541_();
            Vec3 to = new Vec3(this.m_20185_() - p.m_20185_(),
                    this.m_20188_() - p.m_20188_(), this.m_20189_() - p.m_20189_());
            double d = to.m_82553_();
            // The dot product of the view direction and the unit direction to the eyes must be
            // near 1. The allowed gap shrinks with distance: at 5 blocks the threshold is 0.975,
            // and at 20 blocks it is 1 - 0.025 / 4 = 0.99375. A line-of-sight check is also
            // required.
            if (look.m_82526_(to.m_82541_()) > 1.0 - 0.025 / Math.max(1.0, d * 0.2)
                    && p.m_142582_(this)) seen = true;
        }
        this.stare = seen ? this.stare + 1 : Math.max(0, this.stare - 1);
        // The server step calls this every other tick, so ten straight sightings take about 20
        // ticks, while looking away lowers the count by one per call.
        if (this.stare >= 10) this.reveal();
    }

    private void begin(int attack) {
        this.f_19804_.m_135381_(ATTACK, attack);
        this.f_19804_.m_135381_(ATTACK_START, this.f_19797_);
        this.attackTicks = 0;
    }

    private void finish(int cooldown) {
        this.f_19804_.m_135381_(ATTACK, 0);
        this.cooldown = cooldown;
    }

    /**
     * Keeps x and z but moves y to just above the floor of the mimic's own block, so telegraph
     * shapes are drawn at its feet level even when the target point is higher or lower.
     */
    private Vec3 ground(Vec3 p) {
        return new Vec3(p.f_82479_, Math.floor(this.m_20186_()) + 0.05, p.f_82481_);
    }

    private void face(Vec3 at) {
        Vec3 d = at.m_82546_(this.m_20182_());
        // The atan2 of z over x is turned into degrees and shifted by 90 to match the facing
        // convention. The same yaw is written to the two other rotation fields so body and head
        // turn at once, not over several ticks.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180F / (float) Math.PI)) - 90F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Damages each living entity near c apart from mimics, for the attack attribute times mult.
     * With the base value of 9 a slash deals 9 and a leap deals 11.7. The box is r wide and 2 tall
     * on each side; the distance check lets an entity count when its width reaches into the
     * circle.
     */
    private void hit(ServerLevel level, Vec3 c, double r, float mult, double push) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r, 2.0, r),
                e -> e != this && !(e instanceof MimicEntity))) {
            if (e.m_20182_().m_82554_(c) > r + e.m_20205_()) continue;
            e.m_6469_(this.m_269291_().m_269333_(this),
                    (float) this.m_21133_(Attributes.f_22281_) * mult);
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1.0, 0.0, 1.0);
            // An entity standing almost exactly on c gets no knockback, since normalizing a
            // near-zero vector would give no usable direction.
            if (d.m_82556_() > 1e-4) {
                d = d.m_82541_();
                e.m_147240_(push, -d.f_82479_, -d.f_82481_);
            }
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes this step runs only on the server, which the other server-only code
        // here relies on too.
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (!this.revealed()) {
            if (this.f_19797_ % 2 == 0) this.watchForPlayers(level);
            return;
        }

        LivingEntity target = this.m_5448_();
        int atk = this.attack();
        // === mid-attack ===
        if (atk != NONE) {
            // While any attack runs, the target check, chasing and cooldown below are skipped; the
            // attack must end through finish before another can start.
            this.attackTicks++;
            switch (atk) {
                case SLASH -> tickSlash(level, target);
                case LEAP -> tickLeap(level);
                case GLIDE -> tickGlide(level);
                case REVEAL -> {
                    this.m_21573_().m_26573_();
                    if (target != null) face(target.m_20182_());
                    if (this.attackTicks >= REVEAL_TICKS) finish(10);
                }
                default -> finish(20);
            }
            return;
        }

        // A missing, dead, creative or spectator target is dropped for the nearest eligible player
        // within 24 blocks, and nothing else happens this step.
        if (target == null || !target.m_6084_()
                || target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            Player p2 = nearestPlayer(this, 24.0);
            if (p2 != null) this.m_6710_(p2);
            return;
        }

        double dist = this.m_20270_(target);
        // The mimic chases when farther than 2.6 blocks, using the higher speed factor beyond 8
        // blocks, and stops inside that range.
        if (dist > 2.6) this.m_21573_().m_5624_(
                target, dist > 8 ? 1.35 : 1.1);
        else this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30, 30);

        if (--this.cooldown > 0) return;
        this.m_21573_().m_26573_();
        this.aimFrom = this.m_20182_();
        // Under 3.4 blocks one attack in three is a leap and the rest are slashes. Under 9 blocks
        // a coin flip picks a leap, and otherwise it waits. Under 16 blocks with line of sight it
        // glides. In every other case it retries after 10 steps.
        if (dist < 3.4) {
            this.aimTo = target.m_20182_();
            begin(this.f_19796_.m_188503_(3) == 0 ? LEAP : SLASH);
        } else if (dist < 9.0 && this.f_19796_.m_188499_()) {
            this.aimTo = target.m_20182_();
            begin(LEAP);
        } else if (dist < 16.0 && this.m_142582_(target)) {
            Vec3 dir = target.m_20182_().m_82546_(this.m_20182_())
                    .m_82542_(1.0, 0.0, 1.0).m_82541_();
            // The glide lane runs 3 blocks past the target's horizontal position, capped at 18
            // blocks; for example, a target 10 blocks away gives a 13-block lane.
            this.aimTo = this.m_20182_().m_82549_(dir.m_82490_(Math.min(18.0, dist + 3.0)));
            begin(GLIDE);
        } else this.cooldown = 10;
    }

    private void tickSlash(ServerLevel level, @Nullable LivingEntity target) {
        // 0-13 telegraph in front, 14 hit, 15-24 recover
        int t = this.attackTicks;
        this.m_21573_().m_26573_();
        // Tracking stops at tick 10, so the last few telegraph ticks leave a window to step out of
        // the disk before the tick-14 hit.
        if (target != null && t < 10) face(target.m_20182_());
        Vec3 fwd = Vec3.m_82498_(0F, this.m_146908_());
        Vec3 c = this.m_20182_().m_82549_(fwd.m_82490_(1.8));
        // The telegraph disk is redrawn on ticks 1, 4, 7 and 10, centred 1.8 blocks in front of
        // the facing.
        if (t < 13 && t % 3 == 1) BossFx.disk(level, SILVER, ground(c), 2.2);
        if (t == 3) this.m_5496_(SoundEvents.f_276532_, 1.5F, 0.5F);
        if (t == 14) {
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F);
            this.m_5496_(SoundEvents.f_11983_, 0.8F, 1.6F);
            level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, this.m_20186_() + 1.3,
                    c.f_82481_, 3, 0.6, 0.2, 0.6, 0);
            hit(level, c, 2.2, 1.0F, 0.6);
        }
        if (t >= 24) finish(20);
    }

    private void tickLeap(ServerLevel level) {
        // 0-15 telegraph at the landing spot, 16 onward the leap, landing by 34 at the latest
        int t = this.attackTicks;
        this.m_21573_().m_26573_();
        if (t < 16) {
            face(this.aimTo);
            // Horizontal motion is cleared each tick of the wind-up while vertical motion is kept,
            // so the mimic stays on the spot without hanging in the air.
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            if (t % 3 == 1) BossFx.disk(level, SILVER, ground(this.aimTo), 2.8);
            if (t == 2) this.m_5496_(SoundEvents.f_215777_, 1.0F, 1.5F);
            return;
        }
        if (t == 16) {
            Vec3 d = this.aimTo.m_82546_(this.m_20182_());
            // Horizontal speed is one tenth of the distance to the landing spot, paired with a
            // 0.75 upward push. A spot 6 blocks east gives an x speed of 0.6.
            this.m_20334_(d.f_82479_ / 10.0, 0.75, d.f_82481_ / 10.0);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_12357_, 1.2F, 1.4F);
        }
        // Landing is checked only after tick 18 so the tick-16 takeoff is not read as a landing.
        // Tick 34 ends the leap even if the mimic is still airborne.
        if (t > 18 && (this.m_20096_() || t >= 34)) {
            this.m_5496_(SoundEvents.f_11983_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_11913_, 0.6F, 1.4F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50058_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 50,
                    1.4, 0.2, 1.4, 0.2);
            ModNetwork.shake(level, this.m_20182_(), 1.0, 0.5F, 8);
            hit(level, this.m_20182_(), 2.8, 1.3F, 1.0);
            finish(26);
        }
    }

    private void tickGlide(ServerLevel level) {
        // 0-13 telegraph the lane, 14-21 the rush along it
        int t = this.attackTicks;
        if (t < 14) {
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            face(this.aimTo);
            if (t % 3 == 1) BossFx.lane(level, SILVER, ground(this.aimFrom),
                    ground(this.aimTo), 1.6);
            if (t == 2) this.m_5496_(SoundEvents.f_12054_, 1.5F, 0.7F);
            return;
        }

        // The rush direction comes from the fixed lane, not the current position, so the mimic
        // keeps a straight line even after being pushed.
        Vec3 dir = this.aimTo.m_82546_(this.aimFrom)
                .m_82542_(1.0, 0.0, 1.0).m_82541_();
        if (t < 22) {
            // Horizontal speed is reset to 1.5 along the lane for eight ticks (14 to 21), and the
            // current vertical speed is kept.
            this.m_20334_(dir.f_82479_ * 1.5, this.m_20184_().f_82480_,
                    dir.f_82481_ * 1.5);
            this.f_19812_ = true;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(0.9),
                    e -> e != this && !(e instanceof MimicEntity) && e.f_19802_ <= 10)) {
                e.m_6469_(this.m_269291_().m_269333_(this),
                        (float) this.m_21133_(Attributes.f_22281_) * 1.1F);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0));
            }
            level.m_8767_(SILVER, this.m_20185_(), this.m_20186_() + 1.2,
                    this.m_20189_(), 4, 0.4, 0.8, 0.4, 0);
        } else {
            // Horizontal speed is cut to 30% at the end so the mimic slides to a stop instead of
            // carrying the rush speed.
            this.m_20256_(this.m_20184_().m_82542_(0.3, 1.0, 0.3));
            finish(30);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only disguise and revealed state are saved; an attack in progress and its cooldown are
        // not, so a reloaded mimic starts idle with the default cooldown.
        tag.m_128359_("Disguise", this.f_19804_.m_135370_(DISGUISE));
        tag.m_128379_("Revealed", this.revealed());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Setting these synced values triggers the dimension refresh above, so a loaded mimic
        // takes the size its saved state calls for.
        this.f_19804_.m_135381_(DISGUISE, tag.m_128461_("Disguise"));
        this.f_19804_.m_135381_(REVEALED, tag.m_128471_("Revealed"));
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // A disguised mimic makes no ambient sound.
        return this.revealed() ? SoundEvents.f_144243_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // The hurt sound differs by state; a disguised mimic hit by a living attacker is revealed
        // before the super call, so only other damage plays the second sound.
        return this.revealed() ? SoundEvents.f_11985_ : SoundEvents.f_11915_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11983_;
    }
}
