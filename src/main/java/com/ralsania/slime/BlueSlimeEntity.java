/*
 * A small hostile mob whose server AI runs a three-state machine held in a synced field. In IDLE
 * it hops toward its target or wanders, in WINDUP it stands still while aiming, and in DASH it
 * drives forward and damages whatever it touches. The server AI step counts stateTicks and changes
 * state through state(int), which also zeroes that counter. Clients receive only the state value
 * and keep their own clientStateTicks, reset whenever the value changes, so stateAge() reads about
 * the same on both sides. Client aiStep records landTick for rendering, and tick() keeps max
 * health pinned to HEALTH.
 */
package com.ralsania.slime;

import com.ralsania.network.ModNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Clumsy aggressive slime: direct hops, then a short windup and charged rush with a hit window. */
public class BlueSlimeEntity extends Monster {

    /**
     * Values stored in STATE; any value other than WINDUP or DASH falls through to the hop logic.
     */
    public static final int IDLE = 0, WINDUP = 1, DASH = 2;

    public static final int BLUE = 0x4AA8FF;
    /** Pale blue dust for dash particles */
    public static final DustParticleOptions GOO =
            new DustParticleOptions(new Vector3f(0.30f, 0.65f, 1.0f), 1.2f);

    /**
     * At 20 ticks a second, the windup lasts 0.7 s and the dash lasts at most 0.5 s.
     */
    private static final int WINDUP_TICKS = 14, DASH_TICKS = 10;

    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(BlueSlimeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * dashCooldown starts at 100, so a newly spawned slime hops for 5 seconds before its first
     * windup; touchCooldown is counted down in the server AI step.
     */
    private int stateTicks, dashCooldown = 100, hopCooldown = 10, touchCooldown;
    private Vec3 dashDir = Vec3.f_82478_;
    /**
     * UUIDs already struck during the current dash, so each entity takes at most one hit per dash.
     */
    private final Set<UUID> dashHit = new HashSet<>();

    /** Tick of the last landing squash, for idle bobbing */
    public int landTick = -100;
    /**
     * Ground state from the previous client tick, used to catch the moment of landing.
     */
    private boolean wasOnGround = true;
    /** Client mirror of stateTicks (server counter is not synced); reset on STATE changes. */
    private int clientStateTicks;

    /** Max health. */
    public static final double HEALTH = 8;

    public BlueSlimeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 3;
    }

    // Keeps max health at HEALTH, so slimes already in a world get the current value too.
    // Any max-health modifiers are cleared and current health is capped to the new max.
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Checks once a second on the server, on ticks 1, 21, 41 and so on. For example, a slime
        // saved with base 20 and 20 health is reset to base 8 with 8 health.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 20 == 1) {
            AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
            if (hp != null && (hp.m_22115_() != HEALTH || !hp.m_22122_().isEmpty())) {
                hp.m_22132_();
                hp.m_22100_(HEALTH);
                this.m_21153_(Math.min(this.m_21223_(), (float) HEALTH));
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, HEALTH)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                // Bigger detection range than the 16-block default.
                .m_22268_(Attributes.f_22277_, 20.0D);
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        // Always allows the spawn here; the filtering happens in canSpawn, which ModSlimes
        // registers as the placement predicate.
        return true;
    }

    /** Never in peaceful; follows monster spawn rules, and natural spawns pass only one time in three. */
    public static boolean canSpawn(EntityType<BlueSlimeEntity> type, ServerLevelAccessor level,
                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Spawn eggs, conversions and other non-natural reasons skip the random roll.
        return level.m_46791_() != Difficulty.PEACEFUL
                && Monster.m_219019_(type, level, reason, pos, random)
                && (reason != MobSpawnType.NATURAL || random.m_188503_(3) == 0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every slime starts in IDLE on both sides.
        this.f_19804_.m_135372_(STATE, IDLE);
    }

    public int state() {
        return this.f_19804_.m_135370_(STATE);
    }

    public int stateAge() {
        // The server counter advances in the AI step and the client counter in aiStep; both
        // restart at 0 on a state change.
        return this.m_9236_().f_46443_ ? this.clientStateTicks : this.stateTicks;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs when a synced value arrives, so the client counter restarts each time STATE
        // changes.
        if (STATE.equals(key)) this.clientStateTicks = 0;
    }

    /**
     * Server-side setter: writing the synced value sends it to clients, and resetting the counter
     * makes each state's timing read 1 on its first AI tick.
     */
    private void state(int s) {
        this.f_19804_.m_135381_(STATE, s);
        this.stateTicks = 0;
    }

    @Override
    protected void m_8099_() {
        // Only floating and target picking are goals; all movement and attacks are driven by hand
        // in the AI step.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            this.clientStateTicks++;
            // landTick is set only on the tick the slime goes from airborne to grounded.
            if (this.m_20096_() && !this.wasOnGround) this.landTick = this.f_19797_;
            this.wasOnGround = this.m_20096_();
        }
    }

    /** Turns body and head toward the given horizontal direction. */
    protected void face(Vec3 v) {
        // A zero or near-zero direction leaves the rotation unchanged.
        if (v.m_165925_() < 1.0E-4) return;
        // Converts atan2 radians to degrees and shifts by 90 into game yaw. For direction (0, 0,
        // 1), atan2(1, 0) is pi/2, or 90 degrees, which gives yaw 0.
        float y = (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * 57.2957763671875) - 90f;
        this.m_146922_(y);
        this.f_20883_ = y;
        this.f_20885_ = y;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // This step runs only on the server, so the cast holds.
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.stateTicks++;
        if (this.touchCooldown > 0) this.touchCooldown--;

        LivingEntity target = this.m_5448_();
        // A dead target counts as no target.
        if (target != null && !target.m_6084_()) target = null;

        switch (state()) {
            case WINDUP -> {
                // Horizontal motion is zeroed but vertical motion is kept, so the slime stands
                // still yet can still fall.
                this.m_20334_(0, this.m_20184_().f_82480_, 0);
                // The aim follows the target on ticks 1 to 9 and then stays fixed until the dash
                // starts at tick 14.
                if (target != null && this.stateTicks < 10) {
                    dashDir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                }
                face(dashDir);
                // Effect packets go out on ticks 1, 5, 9 and 13, carrying the dash heading as an
                // angle in radians.
                if (this.stateTicks % 4 == 1) {
                    ModNetwork.fx(level, new ModNetwork.Fx(6, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            (float) Math.atan2(dashDir.f_82481_, dashDir.f_82479_), 1.2f, 7f, BLUE, 6, -1));
                }
                if (this.stateTicks >= WINDUP_TICKS) {
                    // Hits are cleared before entering DASH, so a new dash can strike the same
                    // entities again.
                    dashHit.clear();
                    state(DASH);
                    this.m_5496_(SoundEvents.f_12387_, 1f, 1.5f);
                }
            }
            case DASH -> {
                // At 0.75 blocks per tick for up to 10 ticks, the dash covers about 7.5 blocks;
                // upward speed is capped at 0.05 to keep it low.
                this.m_20334_(dashDir.f_82479_ * 0.75, Math.min(this.m_20184_().f_82480_, 0.05), dashDir.f_82481_ * 0.75);

                // Scans the bounding box grown by 0.3 for living entities other than itself and
                // other blue slimes.
                for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.3),
                        x -> x != this && x.m_6084_() && !(x instanceof BlueSlimeEntity))) {
                    // The UUID is recorded before damage is tried, so an entity whose damage is
                    // refused is not tried again during this dash.
                    if (dashHit.add(e.m_20148_()) && e.m_6469_(this.m_269291_().m_269333_(this), 4f)) {
                        // Knock the hit entity along the dash direction
                        e.m_147240_(0.8, -dashDir.f_82479_, -dashDir.f_82481_);
                        this.m_5496_(SoundEvents.f_12384_, 1f, 1.3f);
                    }
                }

                // Dust is sent every other tick.
                if (this.stateTicks % 2 == 0) {
                    level.m_8767_(GOO, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                            2, 0.2, 0.1, 0.2, 0);
                }
                // Bumping into a wall ends the dash early; either way the 100-tick cooldown
                // restarts before the next windup.
                if (this.stateTicks >= DASH_TICKS || this.f_19862_) {
                    this.dashCooldown = 100;
                    state(IDLE);
                }
            }
            default -> {
                tickHop(target);
            }
        }
    }

    private void tickHop(LivingEntity target) {
        // The dash cooldown only runs down while idle, so windup and dash ticks don't count toward
        // it.
        if (this.dashCooldown > 0) this.dashCooldown--;

        // A windup starts only when the slime is on the ground and the target is visible and
        // within 8 blocks, since 64 is the squared distance.
        if (target != null && this.dashCooldown <= 0 && this.m_20096_() && this.m_20280_(target) < 64 && this.m_142582_(target)) {
            dashDir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            state(WINDUP);
            this.m_5496_(SoundEvents.f_12470_, 1f, 0.8f);
            return;
        }
        if (!this.m_20096_()) return;
        // Between hops on the ground, horizontal speed is scaled by 0.6 each tick, so the slime
        // slows to near rest within a few ticks.
        if (--this.hopCooldown > 0) {
            this.m_20256_(this.m_20184_().m_82542_(0.6, 1, 0.6));
            return;
        }

        Vec3 dir;
        if (target != null) {
            dir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
        } else if (this.f_19796_.m_188503_(3) != 0) {
            // Idle mostly stands still instead of bumping around endlessly.
            this.hopCooldown = 20 + this.f_19796_.m_188503_(30);
            return;
        } else {
            // A random heading: a uniform angle from 0 to 2*pi turned into a unit vector.
            float a = this.f_19796_.m_188501_() * 6.2831855f;
            dir = new Vec3(Mth.m_14089_(a), 0, Mth.m_14031_(a));
        }
        // A target straight above or below gives a zero vector, which turns into a straight-up hop
        // with no facing change.
        dir = dir.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : dir.m_82541_();
        face(dir);
        double speed = target != null ? 0.30 : 0.18;
        this.m_20334_(dir.f_82479_ * speed, 0.42, dir.f_82481_ * speed);
        // Idle hops are slower and less frequent than hops toward a target.
        this.hopCooldown = target != null ? 12 + this.f_19796_.m_188503_(8) : 30 + this.f_19796_.m_188503_(30);
        this.m_5496_(SoundEvents.f_12469_, 0.6f, 1.2f + this.f_19796_.m_188501_() * 0.2f);
    }

    // Passive touch damage (weaker than the dash) with a short cooldown.
    @Override
    public void m_6123_(Player player) {
        // Needs line of sight and an expired cooldown. The 20-tick cooldown is set only when the
        // damage lands, and the amount comes from the attack damage attribute, 2.
        if (this.touchCooldown <= 0 && this.m_6084_() && this.m_142582_(player)
                && player.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_))) {
            this.touchCooldown = 20;
            this.m_5496_(SoundEvents.f_12384_, 1f, 1.2f);
        }
    }

    // No fall damage.
    @Override
    public boolean m_142535_(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12468_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    // No step sounds.
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {}

    @Override
    public float m_6100_() {
        // Voice pitch falls between 1.1 and 1.3.
        return 1.1f + this.f_19796_.m_188501_() * 0.2f;
    }
}
