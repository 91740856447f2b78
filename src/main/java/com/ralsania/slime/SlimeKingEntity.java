package com.ralsania.slime;

import com.ralsania.network.ModNetwork;
import com.ralsania.shadow.Puppets;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Slime King boss. Three moves: a leaping slam that sends out a shockwave ring, a summon that
 * throws out little blue slimes, and a dash that knocks back. At half health he enrages once:
 * moves come faster, and a leap may chain straight into another leap.
 */
public class SlimeKingEntity extends Monster {
    public static final float SIZE = 4.5F;
    public static final int GROW_TICKS = 60;

    /** Attack states: 0 = idle/walking, 1 = crouch telegraph, 2 = leap, 3 = summoning, 4 = dash wind-up, 5 = dashing. */
    public static final int IDLE = 0, CROUCH = 1, LEAP = 2, SUMMON = 3, DASH_WINDUP = 4, DASH = 5;
    private static final int CROUCH_TICKS = 18, SUMMON_TICKS = 30, DASH_WINDUP_TICKS = 20, DASH_TICKS = 18;
    private static final float LEAP_RADIUS = 5.0F;

    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(SlimeKingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> GROW = SynchedEntityData.m_135353_(SlimeKingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ENRAGED = SynchedEntityData.m_135353_(SlimeKingEntity.class, EntityDataSerializers.f_135035_);

    public SlimeKingEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 120;
        m_274367_(1.5F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // knockback resistance 1: hits don't push the king around
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    private static final double WAVE_SPEED = 0.35; // blocks/tick
    /** Radius (blocks) at which the shockwave ring stops. */
    private static final int WAVE_RADIUS = 11;
    private static final int LEAP_AIR_TICKS = 22;
    private Vec3 waveCenter = Vec3.f_82478_;
    private double wave = -1; // -1 = idle; otherwise drives the ring's current radius (blocks)
    private final Set<UUID> waveHit = new HashSet<>(); // per-wave hit list (reset on cast)

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // retaliate against any attacker, otherwise target the nearest player
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean enraged() {
        return f_19804_.m_135370_(ENRAGED);
    }

    private int pace(int ticks) {
        // Enraged timing is 55% with integer division, but never below 4 ticks. For example, 18
        // becomes 9, 20 becomes 11, and 7 would give 3, so it becomes 4.
        return enraged() ? Math.max(4, ticks * 11 / 20) : ticks;
    }

    /** Start the one-time wake-up scale-up. */
    public void startGrowing() {
        f_19804_.m_135381_(GROW, 0);
    }

    public int grow() {
        return f_19804_.m_135370_(GROW);
    }

    /** Smooth 0.22 → 1.0 scale over the grow animation; 1.0 once fully grown. A smoothstep ease
     *  plus a wobble that decays as he reaches full size. */
    public float growScale(float partial) {
        // Partial ticks are only added while growing, so once grown t stays exactly 1.
        float t = Mth.m_14036_((grow() + (grow() < GROW_TICKS ? partial : 0F)) / GROW_TICKS, 0F, 1F);
        float e = t * t * (3 - 2 * t); // smoothstep
        float base = 0.22222222F + (1F - 0.22222222F) * e;
        // Three full sine cycles, with amplitude shrinking to 0. The wobble is 0 at both t=0 and
        // t=1, so the final scale is exactly 1.0.
        float squash = Mth.m_14031_(t * 3.1415927F * 6) * 0.04F * (1F - t); // gentle wobble that settles
        return base + squash;
    }

    /** True while the wake-up grow animation is playing (invulnerable until it finishes). */
    public boolean growing() {
        return grow() < GROW_TICKS;
    }

    public int state() {
        return f_19804_.m_135370_(STATE);
    }

    private int stateTicks;
    /** Client-side clock for the current animation state, reset whenever STATE is synced. */
    private int clientStateTicks;

    public int stateAge() {
        // stateTicks only advances in the server step, so clients use their own clock.
        return m_9236_().f_46443_ ? clientStateTicks : stateTicks;
    }

    /** Client-side: reset this client's clock in the same tick the STATE change is delivered. */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (STATE.equals(key)) clientStateTicks = 0;
    }

    /** Every state change goes through here so both clocks (including the client mirror field
     *  {@link #clientStateTicks}, reset via {@link #m_7350_}) always start in sync. */
    private void state(int s) {
        f_19804_.m_135381_(STATE, s);
        stateTicks = 0;
    }
    /**
     * lastAttack = -1 means the first pick never counts as a repeat. The 40-tick cooldown delays
     * the first move.
     */
    private int cooldown = 40, hopCooldown = 20, lastAttack = -1;
    private Vec3 spot = Vec3.f_82478_;
    private Vec3 dashDir = Vec3.f_82478_;
    private final Set<UUID> hit = new HashSet<>();
    // players who damaged the king; befriended when he dies (not saved)
    private final Set<UUID> fighters = new HashSet<>();
    // leap chain: how many follow-up leaps are still pending
    private int chain;
    private int touchCooldown;

    /** Client-side: the tickCount at which the king last landed. Drives the landing animation. */
    public int landTick = -100;
    private boolean wasOnGround = true;

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(STATE, IDLE);
        f_19804_.m_135372_(GROW, GROW_TICKS);
        f_19804_.m_135372_(ENRAGED, false);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Uses growScale(0F), so the hitbox follows the whole-tick scale and not the smoothed one.
        return super.m_6972_(pose).m_20388_(growScale(0F));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float s = growScale(0F);
        // lastScale starts at -1, so the first tick always refreshes the size. After that the size
        // is only refreshed when the scale really moves.
        if (Math.abs(s - lastScale) > 0.001F) {
            lastScale = s;
            m_6210_();
        }
    }

    private float lastScale = -1F;

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) {
            clientStateTicks++;
            // landing impact (client-side, from plain movement data)
            if (m_20096_() && !wasOnGround) landTick = f_19797_;
            wasOnGround = m_20096_();
        }
    }

    private void face(Vec3 d) {
        // A near-zero horizontal vector has no heading, so the old facing is kept.
        if (d.m_165925_() < 1.0E-4) return;
        // Converts to degrees and turns by 90. (0,0,1) gives atan2 90 and yaw 0, and (1,0,0) gives
        // yaw -90.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90F;
        m_146922_(yaw);
        f_20883_ = yaw; f_20885_ = yaw;
    }

    /** Steps down (at most 8 blocks) to the first spot standing on a solid block below the
     *  position, so leaps and summons land on the floor rather than in the air. */
    private Vec3 ground(Vec3 p) {
        // The walk starts one block above p and takes at most 8 steps down. If no solid block is
        // found it returns 7 below p anyway.
        BlockPos.MutableBlockPos m = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 1, p.f_82481_).m_122032_();
        for (int i = 0; i < 8 && !m_9236_().m_8055_(m.m_7495_()).m_280296_(); i++) m.m_122184_(0, -1, 0);
        return new Vec3(p.f_82479_, m.m_123342_(), p.f_82481_);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();

        // ---- wake-up scale-up: grows in place, invulnerable, with puffs and a final ring
        if (growing()) {
            int g = grow() + 1;
            f_19804_.m_135381_(GROW, g);
            // Horizontal motion is zeroed and the vertical kept, so he can still fall while pinned
            // in place.
            m_20334_(0, m_20184_().f_82480_, 0);
            // Every 6 ticks gives 10 puffs over 60 ticks, with pitch rising from about 0.43 to
            // 0.7.
            if (g % 6 == 0) {
                m_5496_(SoundEvents.f_12388_, 1.2F, 0.4F + g / (float) GROW_TICKS * 0.3F);
                level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 12, m_20205_() * 0.4, m_20206_() * 0.4, m_20205_() * 0.4, 0.0);
            }
            if (g == GROW_TICKS) {
                m_5496_(SoundEvents.f_12387_, 2.0F, 0.4F);
                ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.05, m_20189_(), 5.0F, 2.0F, 0.0F, 0.0F, 16, 0x4AA8FF));
            }
            // While growing, the return also skips the state clock, the ring and all moves.
            return;
        }

        // The clock is bumped before the state handler runs, so a handler sees 1 on its first tick
        // in a new state.
        stateTicks++;
        if (touchCooldown > 0) touchCooldown--;
        // The ring keeps expanding every tick, whatever move comes next.
        tickWave(level);

        // ---- the roar: enrage at half health
        if (!enraged() && m_21223_() <= m_21233_() * 0.5F && state() == IDLE) {
            enrage(level);
            return;
        }

        LivingEntity target = m_5448_();
        if (target != null && !target.m_6084_()) target = null;

        switch (state()) {
            case CROUCH -> tickCrouch(level, target);
            case LEAP -> tickLeap(level);
            case SUMMON -> tickSummon(level);
            case DASH_WINDUP -> tickDashWindup(level, target);
            case DASH -> tickDash(level);
            default -> tickIdle(target);
        }
    }

    private void tickIdle(LivingEntity target) {
        if (cooldown > 0) cooldown--;
        if (!m_20096_()) return;

        // leap chain: a pending chain goes straight into another crouch
        if (target != null && chain > 0) {
            chain--;
            hit.clear();
            spot = target.m_20182_();
            state(CROUCH);
            m_5496_(SoundEvents.f_12388_, 1.5F, 0.6F);
            return;
        }

        if (target != null && cooldown <= 0) {
            // random move; a repeat of the last move is usually rerolled
            int pick;
            // A repeat is kept only if a second 1-in-3 roll comes up 0; otherwise the pick is
            // drawn again.
            do {
                pick = f_19796_.m_188503_(3);
            } while (pick == lastAttack && f_19796_.m_188503_(3) != 0);
            lastAttack = pick;
            hit.clear();
            switch (pick) {
                case 0 -> { // slam
                    spot = target.m_20182_();
                    state(CROUCH);
                    m_5496_(SoundEvents.f_12388_, 1.5F, 0.5F);
                }
                case 1 -> { // summon
                    state(SUMMON);
                    m_5496_(SoundEvents.f_12386_, 1.5F, 0.4F);
                }
                default -> { // dash
                    dashDir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    state(DASH_WINDUP);
                    m_5496_(SoundEvents.f_12388_, 1.5F, 0.6F);
                }
            }
            return;
        }

        // idle hopping toward the target
        if (--hopCooldown > 0) {
            m_20256_(m_20184_().m_82542_(0.5, 1, 0.5));
            return;
        }
        if (target == null) {
            hopCooldown = 40 + f_19796_.m_188503_(40);
            return;
        }
        Vec3 d = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        double dist = d.m_82553_();
        // Guards the divide when standing right under the target.
        d = dist < 0.01 ? Vec3.f_82478_ : d.m_82490_(1 / dist);
        face(d);
        // Hop speed goes up 0.07 per block beyond 2, kept within 0.30-0.80 (0.95 enraged). 6
        // blocks gives 0.30, 10 gives 0.56, and 15 gives 0.80.
        double speed = Mth.m_14008_((dist - 2) * 0.07, 0.30, enraged() ? 0.95 : 0.80);
        double up = dist > 10 ? 0.75 : 0.6;
        // A target 5 blocks above adds 0.3. The bonus is capped at 0.4.
        if (m_20186_() + 1.5 < target.m_20186_()) up += Math.min(0.4, (target.m_20186_() - m_20186_()) * 0.06); // hop higher after a target above
        m_20334_(d.f_82479_ * speed, up, d.f_82481_ * speed);
        // Hops come every 14-21 ticks, or 7-11 when enraged.
        hopCooldown = pace(14 + f_19796_.m_188503_(8));
        m_5496_(SoundEvents.f_12387_, 1.4F, 0.5F);
    }

    /** The roar: one time, at half health. A scream, a screen shake, a burst of goo and a
     *  shockwave ring. */
    private void enrage(ServerLevel level) {
        f_19804_.m_135381_(ENRAGED, true);
        cooldown = 25;
        m_5496_(SoundEvents.f_12363_, 2.0F, 1.6F);
        m_5496_(SoundEvents.f_12388_, 2.5F, 0.3F);
        ModNetwork.shake(level, m_20182_(), 24.0, 0.8F, 20);
        level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 120, m_20205_() * 0.5, m_20206_() * 0.5, m_20205_() * 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + m_20206_(), m_20189_(), 60, 1.2, 0.4, 1.2, 0.05);
        // opening shockwave
        startWave(level);
    }

    // ---------------- crouch → leap ----------------

    private void tickCrouch(ServerLevel level, LivingEntity target) {
        m_20334_(0, m_20184_().f_82480_, 0);
        if (target != null) {
            // The marker follows the target until the leap starts.
            spot = ground(target.m_20182_());
            face(spot.m_82546_(m_20182_()));
        }
        if (stateTicks % 3 == 0) {
            ModNetwork.fx(level, new ModNetwork.Fx(5, spot.f_82479_, spot.f_82480_, spot.f_82481_, 5.0F, (float) 0x4AA8FF, 0.0F, 0.0F, 6, -1));
        }
        if (stateTicks >= pace(CROUCH_TICKS)) {
            // ballistic leap at the marked spot
            Vec3 d = spot.m_82546_(m_20182_());
            int t = LEAP_AIR_TICKS;
            double g = 0.08;
            // Solves dy = vy*t - g*t²/2 for vy over 22 ticks: (dy + 19.36)/22. Flat ground gives
            // 0.88, which the clamp lifts to 0.9. The 1.6 cap is reached once the spot is about
            // 15.8 blocks higher.
            double vy = (d.f_82480_ + 0.5 * g * t * t) / t;
            m_20334_(d.f_82479_ / t, Mth.m_14008_(vy, 0.9, 1.6), d.f_82481_ / t);
            state(LEAP);
            m_5496_(SoundEvents.f_12387_, 2.0F, 0.35F);
            level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + 0.2, m_20189_(), 30, 1.2, 0.1, 1.2, 0.0);
        }
    }

    // ---------------- slam shockwave ----------------

    private void tickLeap(ServerLevel level) {
        if (stateTicks % 3 == 0) {
            ModNetwork.fx(level, new ModNetwork.Fx(5, spot.f_82479_, spot.f_82480_, spot.f_82481_, 5.0F, (float) 0x4AA8FF, 0.0F, 0.0F, 6, -1));
        }
        if (!m_20096_()) {
            // steer toward the marked spot in the air, never fly past
            int airLeft = Math.max(1, LEAP_AIR_TICKS - stateTicks);
            Vec3 d = spot.m_82546_(m_20182_());
            m_20334_(d.f_82479_ / airLeft, m_20184_().f_82480_, d.f_82481_ / airLeft);
        }
        // Ticks 1-4 are skipped so the ground contact at take-off doesn't count as a landing. Tick
        // 50 forces the slam if he never touches down.
        if ((stateTicks > 4 && m_20096_()) || stateTicks > 50) {
            m_5496_(SoundEvents.f_12388_, 2.5F, 0.3F);
            m_5496_(SoundEvents.f_11913_, 1.0F, 1.4F);
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_() + 0.05, m_20189_(), 3.0F, 1.4F, 0.0F, 0.0F, 10, 0xC8F0FF));
            ModNetwork.shake(level, m_20182_(), 20.0, 0.9F, 14);
            level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + 0.3, m_20189_(), 60, 3.0, 0.2, 3.0, 0.0);
            startWave(level);
            // direct one-off hits for anyone caught near the landing spot
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(LEAP_RADIUS, 2.0, LEAP_RADIUS), e1 -> e1 != this && e1.m_6084_() && !(e1 instanceof BlueSlimeEntity) && !(e1 instanceof SlimeKingEntity))) {
                // Reach is at least 5 blocks plus half the victim's width.
                double reach = Math.max(5.0, m_20205_() * 0.5) + e.m_20205_() * 0.5;
                // The victim must overlap his height, from one block below his feet up to his top.
                boolean close = e.m_20186_() < m_20186_() + m_20206_() && e.m_20186_() + e.m_20206_() > m_20186_() - 1;
                if (close && e.m_20182_().m_82546_(m_20182_()).m_165924_() <= reach) {
                    if (e.m_6469_(m_269291_().m_269333_(this), 14)) {
                        // Adding to waveHit only works because startWave above has already cleared
                        // it; in the other order the ring would hit the same victims again right
                        // after the landing blow.
                        waveHit.add(e.m_20148_()); // the landing hit counts as this wave's hit
                        Vec3 away = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                        // A victim exactly at the centre is pushed along +x.
                        away = away.m_82556_() < 1.0E-3 ? new Vec3(1, 0, 0) : away.m_82541_();
                        e.m_5997_(away.f_82479_ * 1.0, 0.6, away.f_82481_ * 1.0);
                        e.f_19864_ = true;
                    }
                }
            }
            m_20256_(Vec3.f_82478_);
            // ENRAGED: half the time chain straight into another leap; otherwise the usual cooldown
            if (enraged() && chain == 0 && f_19796_.m_188503_(2) == 0) chain = 1;
            // With a chain pending, finish(0) still rolls up to 24 ticks, but tickIdle uses the
            // chain before it checks the cooldown.
            finish(chain > 0 ? 0 : 50);
        }
    }

    /** Launch the expanding shockwave ring from the king's current position. */
    private void startWave(ServerLevel level) {
        waveCenter = m_20182_();
        // Also restarts a ring that is still expanding, with a fresh hit list.
        wave = 1.5;
        waveHit.clear();
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this), new ModNetwork.GroundRing(waveCenter.f_82479_, waveCenter.f_82480_, waveCenter.f_82481_, (float) WAVE_SPEED, WAVE_RADIUS, enraged() ? 0x9B4BFF : 0x4AA8FF));
    }

    /** The expanding shockwave ring: damage + knockback + slowness for anyone on the ground the
     *  leading edge touches, plus a goo trail across the floor. */
    private void tickWave(ServerLevel level) {
        if (wave < 0) return;
        wave += WAVE_SPEED;
        // The edge trails the counter by 1.5 steps: after n ticks r = 0.975 + 0.35n, so the first
        // tick gives 1.325 and the ring ends on tick 29, when r first passes 11.
        double r = wave - 1.5 * WAVE_SPEED; // ring outer edge (world blocks — must match the packet speed)
        if (r > WAVE_RADIUS) {
            wave = -1;
            return;
        }
        if (f_19797_ % 2 == 0) {
            for (int i = 0; i < 10; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                level.m_8767_(BlueSlimeEntity.GOO, waveCenter.f_82479_ + Math.cos(a) * r, waveCenter.f_82480_ + 0.2, waveCenter.f_82481_ + Math.sin(a) * r, 1, 0.1, 0.05, 0.1, 0.0);
            }
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(waveCenter, waveCenter).m_82377_(WAVE_RADIUS + 1, 2, WAVE_RADIUS + 1),
                e1 -> e1 != this && e1.m_6084_() && !(e1 instanceof BlueSlimeEntity) && !(e1 instanceof SlimeKingEntity))) {
            double d = Math.sqrt(e.m_20182_().m_82546_(waveCenter).m_165925_());
            // The band is 1.0 block wide ([d-0.3, d+0.7]) against a 0.35 step, so the edge can't
            // skip past a standing target. Being airborne or 1.5+ blocks off the centre's height
            // dodges it.
            if (!e.m_20096_() || r < d - 0.3 || r > d + 0.7 || Math.abs(e.m_20186_() - waveCenter.f_82480_) >= 1.5) continue;
            // The id is recorded before damage is tried, so a hit that is refused still uses up
            // that entity's one hit for this wave.
            if (waveHit.add(e.m_20148_())) { // once per entity per wave
                if (e.m_6469_(m_269291_().m_269333_(this), 6)) {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                    Vec3 away = e.m_20182_().m_82546_(waveCenter).m_82542_(1, 0, 1);
                    away = away.m_82556_() < 1.0E-3 ? new Vec3(1, 0, 0) : away.m_82541_();
                    e.m_5997_(away.f_82479_ * 0.5, 0.3, away.f_82481_ * 0.5);
                    e.f_19864_ = true;
                }
            }
        }
    }

    // ---------------- summoning ----------------

    private void tickSummon(ServerLevel level) {
        m_20334_(0, m_20184_().f_82480_, 0);
        if (stateTicks == 8) {
            // This spawns 2-4 slimes, or 2-5 when enraged, each landing 4-7 blocks out.
            int n = 2 + f_19796_.m_188503_(3) + (enraged() ? 1 : 0);
            for (int i = 0; i < n; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 4 + f_19796_.m_188500_() * 3;
                Vec3 land = ground(m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                ModNetwork.fx(level, new ModNetwork.Fx(5, land.f_82479_, land.f_82480_, land.f_82481_, 1.0F, (float) 0x4AA8FF, 1.0F, 0.0F, 22, -1));
                BlueSlimeEntity s = ModSlimes.BLUE_SLIME.get().m_20615_(level);
                // The landing marker is already sent even when creation fails.
                if (s == null) continue;
                s.m_7678_(m_20185_(), m_20186_() + m_20206_() - 0.5, m_20189_(), f_19796_.m_188501_() * 360, 0);
                Vec3 d = land.m_82546_(s.m_20182_());
                // Horizontal speed covers the offset in about 18 ticks.
                s.m_20334_(d.f_82479_ / 18.0, 0.7, d.f_82481_ / 18.0);
                s.m_6518_(level, level.m_6436_(m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
                if (m_5448_() != null) s.m_6710_(m_5448_());
                level.m_7967_(s);
            }
            m_5496_(SoundEvents.f_12387_, 2.0F, 0.6F);
            level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + m_20206_(), m_20189_(), 40, 0.8, 0.3, 0.8, 0.0);
        }
        if (stateTicks % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + m_20206_() + 0.3, m_20189_(), 3, 0.5, 0.1, 0.5, 0.03);
        }
        // Summon length is not paced, but the cooldown that follows is.
        if (stateTicks >= SUMMON_TICKS) finish(70);
    }

    // ---------------- dash ----------------

    private void tickDashWindup(ServerLevel level, LivingEntity target) {
        m_20334_(0, m_20184_().f_82480_, 0);
        // The aim window uses the unpaced 20 ticks. Aim tracks on ticks 1-13 and is locked after
        // that. When enraged the wind-up is only 15 ticks, so it is locked for just the last two.
        if (target != null && stateTicks < DASH_WINDUP_TICKS - 6) {
            // Aim is flattened to the horizontal before normalising.
            dashDir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        }
        face(dashDir);
        if (stateTicks % 4 == 0) {
            ModNetwork.fx(level, new ModNetwork.Fx(6, m_20185_(), m_20186_(), m_20189_(), (float) Math.atan2(dashDir.f_82481_, dashDir.f_82479_), 4.5F, 18.0F, (float) 0x4AA8FF, 6, -1));
        }
        // Enraged gives pace(20) + 4 = 15 ticks, against 20 normally.
        if (stateTicks >= pace(DASH_WINDUP_TICKS) + (enraged() ? 4 : 0)) {
            state(DASH);
            m_5496_(SoundEvents.f_12387_, 2.0F, 0.5F);
        }
    }

    private void tickDash(ServerLevel level) {
        double v = enraged() ? 1.1 : 0.9;
        m_20334_(dashDir.f_82479_ * v, m_20184_().f_82480_, dashDir.f_82481_ * v);
        if (stateTicks % 2 == 0) {
            level.m_8767_(BlueSlimeEntity.GOO, m_20185_(), m_20186_() + 0.3, m_20189_(), 6, 1.0, 0.2, 1.0, 0.0);
            m_5496_(SoundEvents.f_12388_, 0.8F, 0.6F);
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.4), e1 -> e1 != this && e1.m_6084_() && !(e1 instanceof BlueSlimeEntity) && !(e1 instanceof SlimeKingEntity))) {
            // hit is cleared when a move is picked, so each entity takes the dash at most once.
            if (hit.add(e.m_20148_())) {
                if (e.m_6469_(m_269291_().m_269333_(this), 12)) {
                    // The direction is negated so victims are thrown along the dash.
                    e.m_147240_(2.2, -dashDir.f_82479_, -dashDir.f_82481_);
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.45, 0));
                    e.f_19864_ = true;
                    m_5496_(SoundEvents.f_12384_, 1.6F, 0.5F);
                }
            }
        }
        // Ticks 1-3 are spared so a wall already touching doesn't end the dash at once.
        if (stateTicks >= DASH_TICKS || (f_19862_ && stateTicks > 3)) {
            if (f_19862_) {
                ModNetwork.shake(level, m_20182_(), 12.0, 0.5F, 8); // slammed into a wall
                m_5496_(SoundEvents.f_12388_, 2.0F, 0.3F);
            }
            finish(45);
        }
    }

    private void finish(int cd) {
        // enrage shortens the gaps between moves
        cooldown = pace(cd + f_19796_.m_188503_(25));
        // The next hop comes after 15 ticks, or 8 when enraged.
        hopCooldown = pace(15);
        state(IDLE);
    }

    // ---------------- combat feel ----------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // not awake yet — only damage that bypasses invulnerability gets through
        if (growing() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // damage with one of these tags hits in full; everything else is cut by 15%
        boolean magic = source.m_269533_(DamageTypeTags.f_268731_)
                || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268490_);
        // Only direct player attackers are recorded. The set is not saved.
        if (source.m_7639_() instanceof Player p) fighters.add(p.m_20148_());
        // Untagged damage is cut by 15%, so 10 becomes 8.5.
        return super.m_6469_(source, magic ? amount : amount * 0.85F);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Puppet kings never befriend anyone.
        if (m_9236_() instanceof ServerLevel level && !Puppets.isPuppet(this)) {
            if (source.m_7639_() instanceof Player killer) fighters.add(killer.m_20148_());
            // every fighter still within 64 blocks is befriended
            for (UUID id : fighters) {
                // Squared distance, hence 64*64.
                if (level.m_46003_(id) instanceof ServerPlayer p && p.m_20280_(this) < 64 * 64) {
                    SlimeFriends.befriend(p);
                }
            }
        }
    }

    @Override
    public void m_6123_(Player player) {
        // touch damage, at most once per second
        if (!growing() && touchCooldown <= 0 && m_6084_() && player.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_))) {
            touchCooldown = 20;
            m_5496_(SoundEvents.f_12384_, 1.4F, 0.6F);
        }
    }

    @Override
    public float m_6100_() {
        return 0.45F + f_19796_.m_188501_() * 0.1F;
    }

    /** Never despawns. */
    @Override public boolean m_6785_(double distToPlayerSqr) { return false; }

    /** No fall damage. */
    @Override public boolean m_142535_(float distance, float mult, DamageSource source) { return false; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12386_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12385_; }
    @Override protected float m_6121_() { return 1.6F; }
    /** No step sounds. */
    @Override protected void m_7355_(BlockPos pos, BlockState state) { }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // State, cooldowns, chain and the ring are not saved, so a reloaded king starts IDLE.
        tag.m_128405_("KingGrow", grow());
        tag.m_128379_("KingEnraged", enraged());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without KingGrow keeps the default GROW_TICKS, so the king loads fully grown.
        if (tag.m_128441_("KingGrow")) f_19804_.m_135381_(GROW, tag.m_128451_("KingGrow"));
        f_19804_.m_135381_(ENRAGED, tag.m_128471_("KingEnraged"));
    }
}
