package com.ralsania.voiddim.eclipse;

import com.ralsania.boss.ChargeInterruptible;
import com.ralsania.mastery.RoninTechniques;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * The Eclipse Wyrm's combat kit. One active skill at a time; it is driven by
 * {@link #tick} every server tick while {@link EclipseWyrmEntity#skillActive} is set.
 *
 * <p>Movement skills force the body's velocity through their whole duration via
 * {@link #velocity}.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class WyvernSkills {

    private WyvernSkills() {}

    /** Power multipliers on the creature's attack damage. */
    public static final float DIVE_MULT = 2.0f;
    public static final float TAIL_MULT = 1.5f;
    public static final float CHARGE_MULT = 1.4f;
    public static final float FIREBALL_MULT = 1.0f;
    /** A normal melee swing, as a multiplier of the attack damage. */
    public static final float SCRATCH_MULT = 0.8f;

    /** Stun length (ticks) of the Ancestral Roar. */
    public static final int ROAR_STUN = 2 * 20;
    /** Every living thing within this many blocks is hit by a roar. */
    public static final double ROAR_RADIUS = 20.0;

    /** Horizontal speed of the dash. */
    public static final double DASH_SPEED = 2.4;
    /** Evasive spin: starting burst speed and its per-tick decay. */
    public static final double DODGE_BURST = 4.2;
    public static final double DODGE_DECAY = 0.72;
    /** Dash ramp length in ticks. */
    public static final int DASH_RAMP = 3;

    /** Stun length (ticks) of the Disarming Roar. */
    public static final int DISARM_STUN = 2 * 20;

    /** Sunsteel hit: fraction of the attack damage dealt as the radiant burn. */
    public static final float SUN_FIRE_MULT = 0.3f;

    // ── state predicates ──────────────────────────────────────────────────────

    /** Only skills with a duration run the active-skill machine. */
    public static boolean hasState(WyvernSkill skill) {
        // A skill with duration 0 or less can never start through start().
        return skill.duration() > 0;
    }

    /** Moves the body itself (vs. throwing projectiles or roaring). */
    public static boolean moves(WyvernSkill skill) {
        return skill == WyvernSkill.PREDATORY_DIVE
                || skill == WyvernSkill.SPINNING_CHARGE
                || skill.category == WyvernSkill.Category.MOBILITY
                || skill == WyvernSkill.EVASIVE_SPIN;
    }

    /** Eligible to start now. */
    public static boolean canStart(EclipseWyrmEntity w, WyvernSkill skill) {
        // an equippable category needs this skill equipped; other categories need it learned
        boolean ready = skill.category.equippable()
                ? w.equippedSkill(skill.category) == skill
                : w.skillSet().knows(skill);
        // Only one skill runs at a time, and never during a charge. Zero-duration skills are
        // refused here too.
        return w.skillActive() == null && w.charging() == null && ready
                && w.skillCooldown(skill) <= 0 && hasState(skill);
    }

    /** Start a skill; {@code aim} is a target point for the dive and a direction for the others.
     *  Returns false (and does nothing) when it can't start. */
    public static boolean start(EclipseWyrmEntity w, WyvernSkill skill, Vec3 aim) {
        // Eligibility is checked before any state changes, so a refused start leaves aim, cooldown
        // and effects untouched.
        if (!canStart(w, skill)) return false;
        w.setSkill(skill, aim);
        // The cooldown starts with the skill, not when it ends, so it counts down during the
        // skill's own duration.
        w.setSkillCooldown(skill, skill.cooldown);
        switch (skill) {
            case PREDATORY_DIVE, DASH, EVASIVE_SPIN, ALTITUDE_CHANGE ->
                    w.m_5496_(SoundEvents.f_11893_, 1.4f, 1.6f);
            case SPINNING_CHARGE -> w.m_5496_(SoundEvents.f_11894_, 0.8f, 1.9f);
            case TAIL_STRIKE -> w.m_5496_(SoundEvents.f_12317_, 1.4f, 0.6f);
            default -> {}
        }
        if (w.m_9236_() instanceof ServerLevel level) startFx(w, level, skill);
        return true;
    }

    // ── movement ──────────────────────────────────────────────────────────────

    /**
     * The skill's forced velocity at elapsed ticks {@code t}; non-move skills glide on a
     * decaying momentum.
     */
    public static Vec3 velocity(EclipseWyrmEntity w, WyvernSkill skill, int t, Vec3 cur) {
        Vec3 v = rawVelocity(w, skill, t, cur);
        // slow down once the duration is reached (the dive ends on its own impact instead)
        if (skill != WyvernSkill.PREDATORY_DIVE && t >= skill.duration()) v = v.m_82542_(0.25, 0.25, 0.25);
        return v;
    }

    private static Vec3 rawVelocity(EclipseWyrmEntity w, WyvernSkill skill, int t, Vec3 cur) {
        Vec3 aim = w.skillAim();
        boolean air = w.flying();

        return switch (skill) {
            case PREDATORY_DIVE -> {
                Vec3 to = aim.m_82546_(w.m_20182_());
                // Ticks 0 to 11 climb at 0.85 up with a slow 0.25 horizontal drift; from tick 12
                // on, the dive heads straight at the aim.
                if (t < 12) {
                    // climb while drifting toward the target
                    Vec3 h = to.m_82542_(1, 0, 1);
                    // This guard keeps a target straight above or below from normalising a
                    // near-zero vector; the climb is then purely vertical.
                    h = h.m_82556_() < 1.0E-3 ? Vec3.f_82478_ : h.m_82541_().m_82490_(0.25);
                    yield new Vec3(h.f_82479_, 0.85, h.f_82481_);
                }
                double d = to.m_82553_();
                // Capping the step at 2.2 lets the dive land exactly on the aim point once it is
                // close. At d = 10 it moves 2.2 toward the aim; at d = 1.5 it moves 1.5 and
                // arrives.
                yield d < 1.0E-3 ? Vec3.f_82478_ : to.m_82490_(Math.min(2.2, d) / d);
            }
            // dash: speed ramps up over the first ticks in the aim direction
            case DASH -> flat(aim, air).m_82490_(DASH_SPEED * Math.min(1.0, t / (double) DASH_RAMP));
            // evasive spin: horizontal burst decaying fast
            case EVASIVE_SPIN -> new Vec3(aim.f_82479_, 0, aim.f_82481_).m_82541_()
                    .m_82490_(DODGE_BURST * Math.pow(DODGE_DECAY, t - 1))
                    // on the ground, keep a small lift
                    .m_82520_(0, air ? 0 : Math.max(cur.f_82480_, 0.10), 0);
            // snappy rise or drop
            case ALTITUDE_CHANGE -> new Vec3(cur.f_82479_ * 0.5, aim.f_82480_ * 1.5, cur.f_82481_ * 0.5);
            // The damage multiplier CHARGE_MULT also sets the charge's travel speed, so changing
            // it changes both.
            case SPINNING_CHARGE -> flat(aim, air).m_82490_(CHARGE_MULT);
            // Non-moving skills bleed 40% of their horizontal speed per tick. Airborne they also
            // hold altitude, because vertical speed is zeroed.
            default -> new Vec3(cur.f_82479_ * 0.6, air ? 0 : cur.f_82480_, cur.f_82481_ * 0.6);
        };
    }

    /** Flattened (ground) or exact (aerial) unit direction. */
    private static Vec3 flat(Vec3 dir, boolean air) {
        Vec3 d = air ? dir : new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // Below 1.0E-4 squared length there is no usable direction, so callers get a zero vector
        // and stop moving.
        return d.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : d.m_82541_();
    }

    // ── per-tick: movement, keyframe effects, damage, end ─────────────────────

    /** Called from the entity tick; advances cooldowns and the active skill. */
    public static void tick(EclipseWyrmEntity w, ServerLevel level) {
        // Cooldowns advance every tick, even when no skill is active, so this runs before the null
        // check.
        w.tickSkillCooldowns();

        WyvernSkill skill = w.skillActive();
        if (skill == null) return;
        int t = w.advanceSkill();
        boolean ridden = w.m_6688_() != null;

        // While ridden, the skill forces no velocity and leaves gravity alone; the rider steers.
        if (!ridden && moves(skill)) {
            w.m_20256_(velocity(w, skill, t, w.m_20184_()));
            // grounded evasive spin and dash keep gravity; everything else flies without it
            if (skill != WyvernSkill.EVASIVE_SPIN && skill != WyvernSkill.DASH || w.flying()) w.m_20242_(true);
        }

        Vec3 c = w.m_20182_().m_82520_(0, 0.8, 0);

        switch (skill) {
            case PREDATORY_DIVE -> {
                if (t < 12) {
                    // telegraph while climbing
                    if (t % 2 == 0) {
                        level.m_8767_(ParticleTypes.f_123796_,
                                w.m_20185_(), w.m_20186_() + 0.2, w.m_20189_(), 4, 1.2, 0.1, 1.2, 0.02);
                    }
                } else {
                    // diving: flame trail
                    level.m_8767_(ParticleTypes.f_123810_,
                            c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.5, 0.5, 0.5, 0.02);
                    level.m_8767_(ParticleTypes.f_123744_,
                            c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.4, 0.4, 0.4, 0.01);
                    level.m_8767_(ParticleTypes.f_123796_,
                            c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.6, 0.6, 0.6, 0.0);
                    if (t == 12) {
                        w.m_5496_(SoundEvents.f_12232_, 1.6f, 0.7f);
                    }
                }
                // ground, wall or target point reached -> detonate
                boolean impact = t > 12 + 1
                        && (w.m_20096_() || w.f_19862_
                        || w.m_20182_().m_82554_(w.skillAim()) < 2.5);
                if (impact || t >= skill.duration()) {
                    diveImpact(w, level);
                    w.endSkill();
                    // Returning here skips the duration check at the end of tick(), so endSkill
                    // runs once.
                    return;
                }
            }
            case DASH -> {
                // wing trails on both sides during the first ticks
                if (t <= 4) {
                    Vec3 dir = flat(w.skillAim(), true);
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                    for (int k = -1; k <= 1; k += 2) {
                        for (double r = 1.2; r <= 3.0; r += 0.9) {
                            Vec3 p = c.m_82549_(side.m_82490_(k * r)).m_82549_(dir.m_82490_(-0.4)).m_82520_(0, 0.5, 0);
                            level.m_8767_(ParticleTypes.f_123796_,
                                    p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15, 0.1, 0.15, 0.0);
                            level.m_8767_(ParticleTypes.f_123810_,
                                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
                        }
                        Vec3 tip = c.m_82549_(side.m_82490_(k * 3.2)).m_82549_(dir.m_82490_(-0.8)).m_82520_(0, 0.6, 0);
                        level.m_8767_(ParticleTypes.f_123789_,
                                tip.f_82479_, tip.f_82480_, tip.f_82481_, 4, 0.1, 0.1, 0.1, 0.02);
                    }
                }
            }
            case EVASIVE_SPIN -> {
                double a = t * 1.3;
                level.m_8767_(ParticleTypes.f_123789_,
                        c.f_82479_ + Math.cos(a) * 1.4, c.f_82480_ + Math.sin(a) * 1.0,
                        c.f_82481_ + Math.sin(a) * 1.4, 6, 0.2, 0.2, 0.2, 0.02);
                level.m_8767_(ParticleTypes.f_123796_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.6, 0.3, 0.6, 0.0);
            }
            case ALTITUDE_CHANGE -> {
                // wing-beat vortex under the body
                level.m_8767_(ParticleTypes.f_123796_,
                        w.m_20185_(), w.m_20186_(), w.m_20189_(), 5, 0.8, 0.2, 0.8, 0.03);
                level.m_8767_(ParticleTypes.f_123810_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.6, 0.4, 0.6, 0.01);
            }
            case SPINNING_CHARGE -> {
                // each entity within reach is hit at most once per charge
                for (LivingEntity e : targets(w, level, 2.8)) {
                    // add() returns false for an id already hit this charge. The short-circuit
                    // then skips the damage, and push runs only when the damage landed.
                    if (w.skillHits().add(e.m_19879_()) && hit(w, e, CHARGE_MULT)) push(w, e, 1.0, 0.35);
                }
                // two crescents sweeping around the body
                for (int k = 0; k < 2; k++) {
                    double a = t * 0.9 + k * Math.PI;
                    Vec3 dir = flat(w.skillAim(), true);
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                    Vec3 p = c.m_82549_(side.m_82490_(Math.cos(a) * 1.6)).m_82520_(0, Math.sin(a) * 1.2, 0);
                    level.m_8767_(ParticleTypes.f_123808_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
                    level.m_8767_(ParticleTypes.f_123796_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
                }
                if (t % 5 == 0) w.m_5496_(SoundEvents.f_12317_, 1.0f, 1.3f); // recurring whip
            }
            case TAIL_STRIKE -> {
                // Damage lands on a single tick. Ticks 4 to 11 draw the sweep, which runs 40°, 80°
                // … 320° around the body, offset by yaw.
                if (t == 7) { // the strike lands
                    for (LivingEntity e : targets(w, level, 4.5)) {
                        if (hit(w, e, TAIL_MULT)) push(w, e, 1.6, 0.45);
                    }
                    ring(level, c.m_82520_(0, -0.3, 0), 4.0, 16, ParticleTypes.f_123766_);
                    ring(level, c.m_82520_(0, -0.5, 0), 4.5, 24, ParticleTypes.f_123796_);
                    // ring flash at the feet outlining the area
                    ModNetwork.fx(level, new ModNetwork.Fx(12,
                            w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), 4.8F, 1.6F, 0, 0, 10, 0xA050FF));
                    ModNetwork.shake(level, w.m_20182_(), 10, 0.35f, 6);
                    w.m_5496_(SoundEvents.f_12314_, 1.4f, 0.6f);
                } else if (t > 3 && t < 12) {
                    double a = (t - 3) / 9.0 * Math.PI * 2 - Math.toRadians(w.m_146908_());
                    level.m_8767_(ParticleTypes.f_123797_,
                            w.m_20185_() + Math.sin(a) * 3.6, w.m_20186_() + 0.7,
                            w.m_20189_() + Math.cos(a) * 3.6, 3, 0.2, 0.2, 0.2, 0.05);
                }
            }
            case ANCESTRAL_ROAR, DISARMING_ROAR -> {
                // the roar fires at t=6; the expanding rings follow later
                boolean disarm = skill == WyvernSkill.DISARMING_ROAR;
                // Both roars act at t = 6. Only the Ancestral Roar's stun uses targets(), so only
                // it scales with size and excludes allies.
                if (t == 6) {
                    // break leaves the switch, not the method, so the duration check at the end of
                    // tick() still runs.
                    if (disarm) { disarmingRoar(w, level); break; }
                    w.m_5496_(SoundEvents.f_11894_, 2.0f, 0.8f);
                    w.m_5496_(SoundEvents.f_12363_, 1.6f, 0.9f);
                    Vec3 m = w.mouthPos();
                    level.m_8767_(ParticleTypes.f_235902_,
                            m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
                    // the roar's reach
                    ModNetwork.fx(level, new ModNetwork.Fx(12,
                            w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), (float) ROAR_RADIUS, 2.4F, 0, 0,
                            18, 0xFFC040));
                    ModNetwork.shake(level, w.m_20182_(), ROAR_RADIUS, 1.0f, 14);
                    for (LivingEntity e : targets(w, level, ROAR_RADIUS)) {
                        RoninTechniques.stun(e, ROAR_STUN);
                        level.m_8767_(ParticleTypes.f_123792_,
                                e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3, e.m_20189_(),
                                2, 0.2, 0.1, 0.2, 0.0);
                    }
                } else if (disarm) {
                    if (t == 10 || t == 14) {
                        ModNetwork.fx(level, new ModNetwork.Fx(12,
                                w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), (float) ROAR_RADIUS * (t == 10 ? 0.7f : 1.1f), 2.0F, 0, 0,
                                14, 0xE04060));
                    }
                } else if (t == 9 || t == 12) {
                    // two expanding rings, the second wider
                    ModNetwork.fx(level, new ModNetwork.Fx(12,
                            w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), (float) ROAR_RADIUS * (t == 9 ? 0.75f : 1.2f), 2.0F, 0, 0,
                            14, t == 9 ? 0xFFE6A0 : 0xA050FF));
                    Vec3 m = w.mouthPos();
                    level.m_8767_(ParticleTypes.f_123796_,
                            m.f_82479_, m.f_82480_, m.f_82481_, 10, 0.5, 0.3, 0.5, 0.15);
                }
            }
            default -> {}
        }
        // Every skill still running ends on the tick t reaches its duration.
        if (t >= skill.duration()) w.endSkill();
    }

    // ── Disarming Roar ────────────────────────────────────────────────────────

    /** Interrupt charges, shuffle players' hotbars and stun everything within ROAR_RADIUS. */
    private static void disarmingRoar(EclipseWyrmEntity w, ServerLevel level) {
        w.m_5496_(SoundEvents.f_11894_, 2.0f, 0.6f);
        w.m_5496_(SoundEvents.f_215769_, 1.4f, 1.2f);
        Vec3 m = w.mouthPos();
        level.m_8767_(ParticleTypes.f_235902_, m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), (float) ROAR_RADIUS, 2.6F, 0, 0,
                18, 0xFF3050));
        ModNetwork.shake(level, w.m_20182_(), ROAR_RADIUS + 4, 1.1f, 14);

        Entity rider = w.m_6688_();
        // This query uses its own filter. The radius is not scaled by voidSize, and allies are not
        // filtered out. Only allied players are skipped, at the continue below.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                w.m_20191_().m_82400_(ROAR_RADIUS),
                e1 -> e1 != w && e1 != rider && e1.m_6084_() && e1.m_20280_(w) <= ROAR_RADIUS * ROAR_RADIUS)) {
            // 1. interrupt charges
            if (e instanceof ChargeInterruptible ci && ci.interruptCharge()) {
                level.m_8767_(ParticleTypes.f_123808_,
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), 30, 1, 1, 1, 0.4);
            }
            // 2. disarm players: shuffle their hotbar
            if (e instanceof Player p) {
                // continue also skips the stun, so spared players are neither shuffled nor
                // stunned. A charge of theirs has already been interrupted above, though.
                if (w.m_7307_(p) || p.m_7500_() || p.m_5833_()) continue; // allies, creative and spectators are spared
                shuffleHotbar(p);
            }
            // 3. stun everyone else
            RoninTechniques.stun(e, DISARM_STUN);
            level.m_8767_(ParticleTypes.f_123792_,
                    e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3, e.m_20189_(), 2, 0.2, 0.1, 0.2, 0.0);
        }
    }

    /** Shuffle a player's whole hotbar among their slots, and announce it in red. */
    private static void shuffleHotbar(Player p) {
        List<ItemStack> bar = new ArrayList<>();
        for (int i = 0; i < 9; i++) bar.add(p.m_150109_().m_8020_(i));
        // The shuffle is seeded from the player's own random source. Slots 0 to 8 are read,
        // permuted and written back, so no stack is lost or duplicated.
        Collections.shuffle(bar, new Random(p.m_217043_().m_188505_()));
        for (int i = 0; i < 9; i++) p.m_150109_().m_6836_(i, bar.get(i));
        // Marks the inventory changed after the direct slot writes.
        p.m_150109_().m_6596_();
        p.m_5661_(Component.m_237115_("message.ralsania.disarmed")
                .m_130940_(ChatFormatting.RED), true);
    }

    /**
     * The dive's landing: ring flashes, smoke, fire and ground dust, scattered shots,
     * camera shake, then damage and knockback in the area.
     */
    private static void diveImpact(EclipseWyrmEntity w, ServerLevel level) {
        w.m_5496_(SoundEvents.f_11913_, 1.0f, 1.3f);
        ModNetwork.shake(level, w.m_20182_(), 14, 0.6f, 8);

        // the blast footprint
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                w.m_20185_(), w.m_20186_() + 0.05, w.m_20189_(), 5.0F, 2.4F, 0, 0,
                16, 0xA050FF));
        // a smaller inner ring
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                w.m_20185_(), w.m_20186_() + 0.05, w.m_20189_(), 3.0F, 1.4F, 0, 0,
                10, 0xFFC040));

        level.m_8767_(ParticleTypes.f_123747_,
                w.m_20185_(), w.m_20186_() + 0.5, w.m_20189_(), 1, 0, 0, 0, 0.0);
        level.m_8767_(ParticleTypes.f_123813_,
                w.m_20185_(), w.m_20186_() + 0.5, w.m_20189_(), 3, 1.0, 0.3, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123810_,
                w.m_20185_(), w.m_20186_() + 0.3, w.m_20189_(), 20, 1.5, 0.1, 1.5, 0.15);
        // dust from the block beneath the impact point
        BlockState below =
                level.m_8055_(w.m_20183_().m_7495_());
        // Air gives no dust.
        if (!below.m_60795_())
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                    w.m_20185_(), w.m_20186_() + 0.2, w.m_20189_(), 40, 2.0, 0.3, 2.0, 0.25);

        // six shots fanning out from the impact point
        for (int i = 0; i < 6; i++) {
            // Six shots spaced 60° apart, each with up to 0.5 rad of random extra angle.
            double a = i * Math.PI / 3 + w.m_217043_().m_188500_() * 0.5;
            ModNetwork.fx(level, new ModNetwork.Fx(15,
                    w.m_20185_(), w.m_20186_(), w.m_20189_(), (float) a,
                    3.5f + w.m_217043_().m_188501_() * 2, w.m_217043_().m_188501_() * 100, 0, 30, 0xA050FF));
        }

        ModNetwork.shake(level, w.m_20182_(), 18, 0.9f, 10);
        // Damage comes after the visuals. The hit radius is 3.5 scaled by voidSize, so the
        // effects' fixed sizes do not track it.
        for (LivingEntity e : targets(w, level, 3.5)) {
            if (hit(w, e, DIVE_MULT)) push(w, e, 0.9, 0.6);
        }
        // After landing, horizontal momentum drops to 20% and vertical speed is zeroed.
        w.m_20256_(w.m_20184_().m_82542_(0.2, 0, 0.2));
    }

    // ── one-shot start effects ────────────────────────────────────────────────

    private static void startFx(EclipseWyrmEntity w, ServerLevel level, WyvernSkill skill) {
        Vec3 c = w.m_20182_().m_82520_(0, 0.8, 0);
        switch (skill) {
            case PREDATORY_DIVE, ALTITUDE_CHANGE -> {
                ModNetwork.fx(level, new ModNetwork.Fx(12,
                        w.m_20185_(), w.m_20186_() + 0.05, w.m_20189_(), 4.0f, 1.6F, 0, 0,
                        12, 0x9A8CB0));
                ring(level, w.m_20182_().m_82520_(0, 0.2, 0), 2.5, 18,
                        ParticleTypes.f_123796_);
            }
            case DASH, SPINNING_CHARGE -> {
                ring(level, c, 1.8, 14, ParticleTypes.f_123796_);
                ModNetwork.fx(level, new ModNetwork.Fx(12,
                        w.m_20185_(), w.m_20186_() + 0.1, w.m_20189_(), 2.5f, 1.0F, 0, 0,
                        8, 0xC8E0FF));
            }
            case EVASIVE_SPIN -> {
                ring(level, c, 1.5, 12, ParticleTypes.f_123789_);
                w.m_5496_(SoundEvents.f_12052_, 1.0f, 1.2f);
            }
            case ANCESTRAL_ROAR, DISARMING_ROAR -> {
                Vec3 m = w.mouthPos();
                level.m_8767_(ParticleTypes.f_123796_,
                        m.f_82479_, m.f_82480_, m.f_82481_, 8, 1.5, 0.8, 1.5, -0.08);
            }
            default -> {}
        }
    }

    private static void ring(ServerLevel level, Vec3 c, double r, int n,
                             ParticleOptions p) {
        for (int i = 0; i < n; i++) {
            // n points evenly spaced around the circle; n = 0 draws nothing.
            double a = i * Math.PI * 2 / n;
            level.m_8767_(p, c.f_82479_ + Math.cos(a) * r, c.f_82480_, c.f_82481_ + Math.sin(a) * r,
                    1, 0, 0, 0, 0.0);
        }
    }

    /** A claw swipe sketched across the target at the given yaw: three quick cuts + a sweep. */
    public static void clawMarks(ServerLevel level, LivingEntity target, float yaw) {
        Vec3 c = target.m_20191_().m_82399_();
        Vec3 side = Vec3.m_82498_(0, yaw + 90);
        for (int k = -1; k <= 1; k++) {
            for (int i = 0; i < 6; i++) {
                // t runs −0.5 to 0.5 over six points, so each cut falls diagonally. The three cuts
                // are offset 0.25 apart sideways.
                double t = i / 5.0 - 0.5;
                Vec3 p = c.m_82549_(side.m_82490_(k * 0.25 + t * 0.5)).m_82520_(0, -t * 0.9, 0);
                level.m_8767_(ParticleTypes.f_123797_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0.0);
            }
        }
        level.m_8767_(ParticleTypes.f_123766_,
                c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0.0);
    }

    // ── shared helpers ────────────────────────────────────────────────────────

    /** Living non-allied entities within the size-scaled radius (plus the wyrm's width), rider excluded. */
    static List<LivingEntity> targets(EclipseWyrmEntity w, ServerLevel level, double radius) {
        Entity rider = w.m_6688_();
        double r = radius * w.voidSize();
        // The box grows by r sideways and 2 up and down; the distance test then trims it to r plus
        // the wyrm's width. At radius 2.8 and voidSize 1.5, r is 4.2.
        return level.m_6443_(LivingEntity.class, w.m_20191_().m_82377_(r, 2.0, r),
                e -> e != w && e != rider && e.m_6084_() && !w.m_7307_(e) && !e.m_20365_(w)
                        && e.m_20280_(w) <= (r + w.m_20205_()) * (r + w.m_20205_()));
    }

    /** Skill hit scaled from the attack damage. Clears invulnerability ticks first so
     *  overlapping hits all land. */
    private static boolean hit(EclipseWyrmEntity w, LivingEntity e, float mult) {
        float dmg = (float) w.m_21133_(Attributes.f_22281_) * mult;
        // Without clearing the invulnerability counter, a second skill hit in the same window
        // would be ignored.
        e.f_19802_ = 0;
        boolean ok = e.m_6469_(w.m_269291_().m_269333_(w), dmg);
        // Barding effects follow only damage that was accepted, so a blocked or cancelled hit
        // triggers no burn or element.
        if (ok) armorHit(w, e);
        return ok;
    }

    private static void push(EclipseWyrmEntity w, LivingEntity e, double h, double up) {
        Vec3 away = e.m_20182_().m_82546_(w.m_20182_()).m_82542_(1, 0, 1);
        // When two bodies overlap exactly there is no direction, so the push falls back to +X
        // rather than normalising zero.
        away = away.m_82556_() < 1.0E-3 ? new Vec3(1, 0, 0) : away.m_82541_();
        // Knockback resistance halves at most. At resistance 0 the full push applies; at 1 it is
        // half.
        double k = 1.0 - e.m_21133_(Attributes.f_22278_) * 0.5;
        e.m_5997_(away.f_82479_ * h * k, up * k, away.f_82481_ * h * k);
        e.f_19864_ = true;
    }

    /** Barding on-hit effect. Sunsteel adds a radiant burn; Unstable applies one of four
     *  effects (element 1-4; anything else rolls one at random). */
    public static void armorHit(EclipseWyrmEntity w, LivingEntity e) { armorHit(w, e, 0); }
    public static void armorHit(EclipseWyrmEntity w, LivingEntity e, int element) {
        if (!(w.barding().m_41720_() instanceof WyvernBardingItem b)
                || !(w.m_9236_() instanceof ServerLevel level)) return;
        // A Sunsteel barding never also rolls an Unstable element.
        if (b.tier() == WyvernBardingItem.Tier.SUNSTEEL) { sunHit(w, e); return; }
        if (b.tier() != WyvernBardingItem.Tier.UNSTABLE) return;
        Vec3 c = e.m_20191_().m_82399_();
        // Elements 1 to 4 map to cases 0 to 3; 0 or anything out of range rolls one of the four at
        // random.
        int el = element >= 1 && element <= 4 ? element - 1 : w.m_217043_().m_188503_(4);
        switch (el) {
            case 0 -> { // particles only
                level.m_8767_(ParticleTypes.f_123769_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.4, 0.4, 0.4, 0);
            }
            case 1 -> { e.m_20254_(4); // set on fire for 4 s
                level.m_8767_(ParticleTypes.f_123744_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.3, 0.4, 0.3, 0.02);
            }
            case 2 -> { RoninTechniques.stun(e, 10); // brief stun
                level.m_8767_(ParticleTypes.f_175830_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.4, 0.4, 0.4, 0.1);
            }
            default -> { // frost: add frozen ticks (capped) and slow the target
                // Frozen ticks rise by 120 per hit, but never past m_146888_() plus 40.
                e.m_146917_(Math.min(e.m_146891_() + 120, e.m_146888_() + 40));
                e.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 60, 2));
                level.m_8767_(ParticleTypes.f_175821_,
                        c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.4, 0.4, 0.4, 0.02);
            }
        }
    }

    /** Sunsteel barding hit: extra damage at 0.3 of the attack damage and a 4 s burn. */
    public static void sunHit(EclipseWyrmEntity w, LivingEntity e) {
        if (!(w.barding().m_41720_() instanceof WyvernBardingItem b)
                || b.tier() != WyvernBardingItem.Tier.SUNSTEEL
                || !(w.m_9236_() instanceof ServerLevel level) || !e.m_6084_()) return;
        // The burn is a separate damage call right after the triggering hit, so invulnerability is
        // cleared again or it would be dropped.
        e.f_19802_ = 0;
        e.m_6469_(w.m_269291_().m_269549_(), (float) w.m_21133_(
                Attributes.f_22281_) * SUN_FIRE_MULT);
        // Passed as 4 here and read as seconds, matching the comment above.
        e.m_20254_(4); // four seconds on fire
        Vec3 c = e.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123744_,
                c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.3, 0.4, 0.3, 0.03);
        level.m_8767_(ParticleTypes.f_123810_,
                c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
    }

    /** Shoots a fireball from the mouth with the breath's power and a rolled element. */
    public static void fireball(EclipseWyrmEntity w, ServerLevel level, Vec3 dir) {
        // The shot spawns 0.8 ahead of the mouth along dir, then 0.35 lower.
        Vec3 m = w.mouthPos().m_82549_(dir.m_82490_(0.8));
        WyvernFireballEntity.shoot(w, level, m.m_82492_(0, 0.35, 0), dir,
                (float) w.m_21133_(Attributes.f_22281_)
                        * FIREBALL_MULT, w.rollShotElement(),
                w.voidArmor() ? 1.5999999F : 1.0f);
        w.m_5496_(SoundEvents.f_11705_, 1.2f, 0.7f);
        level.m_8767_(ParticleTypes.f_123744_,
                m.f_82479_, m.f_82480_, m.f_82481_, 8, 0.25, 0.25, 0.25, 0.05);
        level.m_8767_(ParticleTypes.f_123762_,
                m.f_82479_, m.f_82480_, m.f_82481_, 4, 0.2, 0.2, 0.2, 0.02);
        w.m_9236_().m_7605_(w, (byte) 4);
    }

    /** Aim vector: a rider's look, or the wyrm's own facing. */
    public static Vec3 look(@Nullable Player p, EclipseWyrmEntity w) {
        // With no rider, the aim comes from the wyrm's own pitch and yaw.
        return p != null ? p.m_20154_() : Vec3.m_82498_(w.m_146909_(), w.m_146908_());
    }
}
