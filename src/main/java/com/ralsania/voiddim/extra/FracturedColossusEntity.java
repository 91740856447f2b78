/*
 * Runs a boss monster as a tick-driven attack state machine. The synced attack id and tick counter
 * select one of four telegraphed attacks. Each start method stores its aim data in shared fields
 * (aimPoint, aimFrom, spikes, rushHit). The matching tick method draws warnings until its wind-up
 * tick, then deals damage and calls finishAttack, which returns to idle with a randomized
 * cooldown. When the full body takes damage past two health thresholds, it spawns two smaller
 * fragment entities of the same type, which have scaled size, lower stats and only the slam
 * attack. The fragment, mini and split state is written to and read from the entity tag.
 */
package com.ralsania.voiddim.extra;

import com.ralsania.boss.BossFx;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidExtra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FracturedColossusEntity extends Monster {
    /**
     * Attack ids stored in the synced ATTACK value. IDLE means no attack is running; any other
     * value is dispatched each AI step to its tick method.
     */
    public static final int IDLE = 0, SLAM = 1, LANCE = 2, ERUPT = 3, RUSH = 4;

    /**
     * Current attack id, set by begin and reset by finishAttack; attack() and attackProgress read
     * it.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(FracturedColossusEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Tick counter of the running attack. It is incremented before dispatch, so a tick method
     * first sees 1.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TIME = SynchedEntityData.m_135353_(
            FracturedColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * FRAGMENT and MINI drive sizeScale; makeMini sets both because it calls makeFragment first.
     */
    private static final EntityDataAccessor<Boolean> FRAGMENT = SynchedEntityData.m_135353_(FracturedColossusEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> MINI = SynchedEntityData.m_135353_(FracturedColossusEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * Red dust marks the slam disk and the rush lane during wind-up; the purple dust below marks
     * erupt spikes.
     */
    private static final DustParticleOptions WARN = new DustParticleOptions(
            new Vector3f(1.0f, 0.12f, 0.12f), 1.0f);
    private static final DustParticleOptions WARN_PURPLE = new DustParticleOptions(
            new Vector3f(0.85f, 0.25f, 1.0f), 1.0f);
    /**
     * Colour for the strike effects; the lance aim line uses a separate red value.
     */
    private static final int CRYSTAL_COLOR = 0xB46AF0;

    /**
     * Wind-up lengths in ticks. RUSH_TICKS is the dash that follows RUSH_WARN, so a full rush
     * lasts at most 25 + 12 = 37 ticks.
     */
    private static final int SLAM_WARN = 30, LANCE_WARN = 25, ERUPT_WARN = 30, RUSH_WARN = 25, RUSH_TICKS = 12;

    /**
     * Ticks before the next attack may start. It counts down only while idle with a live target,
     * and finishAttack resets it to cd plus 0..19.
     */
    private int cooldown = 40;
    /**
     * Number of fractures already done; it is saved as Splits so a reloaded body does not split
     * again at a threshold it already passed.
     */
    private int splits; // 0,1 主体在 2/3、1/3 时裂出碎片
    /**
     * Set by the start methods and read by the tick methods. Slam uses aimPoint as its centre,
     * while lance and rush run from aimFrom to aimPoint.
     */
    private Vec3 aimPoint = Vec3.f_82478_;
    private Vec3 aimFrom = Vec3.f_82478_;
    /**
     * Ground points for erupt: one under the target and four around it, refilled on each
     * startErupt.
     */
    private final List<Vec3> spikes = new ArrayList<>();
    /**
     * Ids of entities struck and still in contact during the current rush; cleared in startRush.
     */
    private final Set<Integer> rushHit = new HashSet<>();

    public FracturedColossusEntity(EntityType<? extends FracturedColossusEntity> type, Level level) {
        super(type, level);
        // Full-body value 60; makeFragment lowers it to 8.
        this.f_21364_ = 60;
        m_274367_(1.0f);
    }

    /**
     * Base values for the full body; makeFragment and makeMini overwrite health and speed per
     * instance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22281_, 12.0);
    }

    @Override
    protected void m_8097_() {
        // Registers the four synced values with idle defaults: no attack, tick 0, full-size body.
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, IDLE);
        f_19804_.m_135372_(ATTACK_TIME, 0);
        f_19804_.m_135372_(FRAGMENT, false);
        f_19804_.m_135372_(MINI, false);
    }

    @Override
    protected void m_8099_() {
        // Only roaming and looking goals are added here; all attacks come from the AI step below,
        // which acts on the target chosen by the two target goals.
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this, FracturedColossusEntity.class));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isFragment() {
        return f_19804_.m_135370_(FRAGMENT);
    }

    public boolean isMini() {
        return f_19804_.m_135370_(MINI);
    }

    // 0.28 小碎片 / 0.45 大碎片 / 1.0 主体
    public float sizeScale() {
        // Mini is tested first, so an entity with both flags gets 0.28.
        return isMini() ? 0.28f : isFragment() ? 0.45f : 1.0f;
    }

    // 小碎片：在碎片基础上再缩小，血更少、跑更快
    public void makeMini() {
        // makeFragment runs first; its health and speed are then replaced by the smaller mini
        // values, while its other attribute change and reward stay.
        makeFragment();
        f_19804_.m_135381_(MINI, true);
        m_21051_(Attributes.f_22276_).m_22100_(30.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.32);
        // Health is set after the maximum so the entity starts full at 30.
        m_21153_(30.0f);
        // Size depends on sizeScale, which just changed.
        m_6210_();
    }

    /**
     * Turns a newly created entity into a fragment with 36 health, faster speed and a lower third
     * attribute. fracture calls it before adding the entity to the level.
     */
    public void makeFragment() {
        f_19804_.m_135381_(FRAGMENT, true);
        m_21051_(Attributes.f_22276_).m_22100_(36.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.3);
        m_21051_(Attributes.f_22284_).m_22100_(4.0);
        m_21153_(36.0f);
        this.f_21364_ = 8;
        m_6210_();
    }

    public int attack() {
        return f_19804_.m_135370_(ATTACK);
    }

    /**
     * Fragments slam after 20 ticks instead of 30. IDLE and unknown ids return 1, so
     * attackProgress never divides by zero.
     */
    private int warnTicks(int attack) {
        return switch (attack) {
            case SLAM -> isFragment() ? 20 : SLAM_WARN;
            case LANCE -> LANCE_WARN;
            case ERUPT -> ERUPT_WARN;
            case RUSH -> RUSH_WARN;
            default -> 1;
        };
    }

    // 蓄力进度 0→1
    public float attackProgress(float partial) {
        int a = attack();
        if (a == IDLE)
            return 0.0f;
        // Example: a lance at ATTACK_TIME 10 with partial 0.5 gives 10.5 / 25 = 0.42. The value
        // clamps at 1 after the wind-up, including during a rush dash.
        return Math.min(1.0f, (f_19804_.m_135370_(ATTACK_TIME) + partial) / warnTicks(a));
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Scales the base size by 1, 0.45 or 0.28.
        return super.m_6972_(pose).m_20388_(sizeScale());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The flags also arrive through sync, so the size is recomputed when either one changes;
        // without this the hitbox would keep its full-body size.
        if (FRAGMENT.equals(key) || MINI.equals(key)) {
            m_6210_();
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast relies on this step running with a server level.
        ServerLevel level = (ServerLevel) m_9236_();
        LivingEntity target = m_5448_();
        int attack = attack();

        if (attack != IDLE) {
            // 前摇时立定；rush 冲刺阶段的移动由 tickRush 直接设速度
            if (attack != RUSH || f_19804_.m_135370_(ATTACK_TIME) < RUSH_WARN)
                m_21573_().m_26573_();
            // The counter is stored before dispatch, so the synced value matches the tick the
            // attack logic uses.
            int t = f_19804_.m_135370_(ATTACK_TIME) + 1;
            f_19804_.m_135381_(ATTACK_TIME, t);
            switch (attack) {
                case SLAM -> tickSlam(level, t);
                case LANCE -> tickLance(level, t);
                case ERUPT -> tickErupt(level, t);
                case RUSH -> tickRush(level, t);
                // An unknown id ends at once with a 20-tick base cooldown.
                default -> finishAttack(20);
            }
            // While an attack runs, the entity does not chase and the cooldown does not count
            // down.
            return;
        }

        // With no living target, nothing moves and the cooldown stays paused.
        if (target == null || !target.m_6084_())
            return;
        m_21563_().m_24960_(target, 30.0f, 30.0f);
        double dist = m_20270_(target);
        // Closes in until within 3 blocks, then stops.
        if (dist > 3.0) {
            m_21573_().m_5624_(target, 1.0);
        } else {
            m_21573_().m_26573_();
        }
        // The countdown happens only here, so time spent attacking is not counted.
        if (--cooldown > 0)
            return;

        // Fragments only slam, and only within 4 blocks. Otherwise the cooldown stays at zero or
        // below, so they retry every tick.
        if (isFragment()) {
            if (dist < 4.0)
                startSlam(target);
            return;
        }

        // A roll of 0..9 picks the attack by distance. Under 6 blocks: slam on 0–5, erupt on 6–9.
        // From 6 to 16: rush on 0–3 with line of sight, erupt on anything below 7, lance on 7–9
        // with sight, else nothing. From 16 to 24 with sight: lance on 0–5, erupt on 6–9. Beyond
        // 24: nothing. When nothing starts, the next tick rolls again.
        int roll = f_19796_.m_188503_(10);
        if (dist < 6.0) {
            if (roll < 6)
                startSlam(target);
            else
                startErupt(target);
        } else if (dist < 16.0) {
            if (roll < 4 && m_142582_(target))
                startRush(target);
            else if (roll < 7)
                startErupt(target);
            else if (m_142582_(target))
                startLance(target);
        } else if (dist < 24.0 && m_142582_(target)) {
            if (roll < 6)
                startLance(target);
            else
                startErupt(target);
        }
    }

    private void begin(int attack) {
        f_19804_.m_135381_(ATTACK, attack);
        // The counter restarts at 0 so the first tick method call sees 1.
        f_19804_.m_135381_(ATTACK_TIME, 0);
    }

    // 从 y+3 往下最多找 8 格落脚点
    private Vec3 ground(double x, double z, double y) {
        // Starts at the block level of y+3 and steps down at most 8 times while the check on the
        // block below passes, so the result lies between floor(y)+3 and floor(y)-5. x and z are
        // kept exactly.
        BlockPos p = BlockPos.m_274561_(x, y + 3, z);
        for (int i = 0; i < 8 && m_9236_().m_46859_(p.m_7495_()); i++)
            p = p.m_7495_();
        return new Vec3(x, p.m_123342_(), z);
    }

    // ===================== slam：坠石猛砸 =====================
    private void startSlam(LivingEntity target) {
        // The aim lies on the flat line to the target, capped at 3 blocks (1.5 for fragments). A
        // target 5 blocks away gives a point 3 blocks ahead; a target 1 block away gives a point 1
        // block ahead; a target straight above gives the colossus's own position.
        Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        double reach = Math.min(dir.m_82553_(), isFragment() ? 1.5 : 3.0);
        aimPoint = m_20182_().m_82549_(dir.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : dir.m_82541_().m_82490_(reach));
        begin(SLAM);
        m_5496_(SoundEvents.f_12057_, 1.5f, 0.5f);
    }

    private double slamRadius() {
        // Hit radius: 4.5 for the full body, 2 for fragments.
        return isFragment() ? 2.0 : 4.5;
    }

    private void tickSlam(ServerLevel level, int t) {
        double r = slamRadius();
        int warn = warnTicks(SLAM);
        // Warnings run until t reaches warn; the strike lands on that exact tick.
        if (t < warn) {
            // 前摇：画出警示圈
            if (t % 3 == 1)
                BossFx.disk(level, WARN, aimPoint, r);
            if (t % 10 == 0)
                level.m_5594_(null, m_20183_(), SoundEvents.f_12209_.m_203334_(), SoundSource.HOSTILE,
                        1.5f, 0.5f + t * 0.02f);
            return;
        }

        float dmg = isFragment() ? 5.0f : 15.0f;
        // The query box is 4 blocks larger than the disk. Victims are then filtered by flat
        // distance up to r plus half their width and a height gap under 3; for example, r 4.5 and
        // width 0.6 hit within 4.8.
        for (LivingEntity e : victims(level, r + 4.0)) {
            if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(aimPoint.m_82542_(1, 0, 1)) <= r + e.m_20205_() * 0.5
                    && Math.abs(e.m_20186_() - aimPoint.f_82480_) < 3.0) {
                e.m_6469_(m_269291_().m_269333_(this), dmg);
                // 主体震得更高，碎片较低
                e.m_5997_(0, isFragment() ? 0.4 : 1.0, 0);
                e.f_19864_ = true;
            }
        }
        // 环形冲击波 + 碎石
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                aimPoint.f_82479_, aimPoint.f_82480_, aimPoint.f_82481_, (float) r + 1.5f, 2.0f, 0, 0, 14, CRYSTAL_COLOR));
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                aimPoint.f_82479_, aimPoint.f_82480_ + 0.3, aimPoint.f_82481_, isFragment() ? 10 : 30, r * 0.4, 0.2, r * 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_123813_, aimPoint.f_82479_, aimPoint.f_82480_ + 0.3, aimPoint.f_82481_,
                isFragment() ? 1 : 2, r * 0.3, 0.1, r * 0.3, 0);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE,
                isFragment() ? 0.6f : 1.6f, 0.6f);
        ModNetwork.shake(level, aimPoint, 14.0, isFragment() ? 0.4f : 1.2f, 8);
        // Cooldown is 45 for the body (45–64 after jitter) or 40 for fragments.
        finishAttack(isFragment() ? 40 : 45);
    }

    // ===================== lance：共振射线 =====================
    private void startLance(LivingEntity target) {
        // The beam starts 2.4 above the feet and is aimed once here, so a target can step out of
        // it during the 25-tick wind-up. BossFx.beamEnd limits it to 26 blocks.
        aimFrom = m_20182_().m_82520_(0, 2.4, 0);
        Vec3 dir = target.m_146892_().m_82546_(aimFrom).m_82541_();
        aimPoint = BossFx.beamEnd((ServerLevel) m_9236_(), aimFrom, dir, 26.0, this);
        begin(LANCE);
        m_5496_(SoundEvents.f_276532_, 2.0f, 0.5f);
    }

    private void tickLance(ServerLevel level, int t) {
        if (t < LANCE_WARN) {
            // 前摇：瞄准线逐渐变粗
            if (t % 2 == 0) {
                // The width grows linearly; at t = 24 it is 0.04 + 0.08 × 24/25 = 0.1168.
                float w = 0.04f + 0.08f * t / LANCE_WARN;
                Vec3 d = aimPoint.m_82546_(aimFrom);
                ModNetwork.fx(level, new ModNetwork.Fx(8,
                        aimFrom.f_82479_, aimFrom.f_82480_, aimFrom.f_82481_, (float) d.f_82479_, (float) d.f_82480_,
                        (float) d.f_82481_, w, 3, 0xFF2020));
            }
            if (t % 8 == 0)
                level.m_5594_(null, m_20183_(), SoundEvents.f_144052_, SoundSource.HOSTILE,
                        1.5f, 0.5f + t * 0.04f);
            return;
        }

        // Fires on tick 25 with a wide crystal beam along the same fixed segment.
        Vec3 d = aimPoint.m_82546_(aimFrom);
        ModNetwork.fx(level, new ModNetwork.Fx(8,
                aimFrom.f_82479_, aimFrom.f_82480_, aimFrom.f_82481_, (float) d.f_82479_, (float) d.f_82480_,
                (float) d.f_82481_, 0.7f, 10, CRYSTAL_COLOR));
        double len = d.m_82553_();
        Vec3 n = d.m_82541_();
        // Each victim's box centre is projected onto the beam, and k is clamped to [0, len] to
        // give the nearest point on the segment. A centre 5 along and 1 off the line, with width
        // 0.6, is hit because 1 < 1.4.
        for (LivingEntity e : victims(level, len + 2.0)) {
            Vec3 c = e.m_20191_().m_82399_();
            double k = Math.max(0, Math.min(len, c.m_82546_(aimFrom).m_82526_(n)));
            if (c.m_82554_(aimFrom.m_82549_(n.m_82490_(k))) < 1.1 + e.m_20205_() * 0.5) {
                e.m_6469_(m_269291_().m_269104_(this, this), 12.0f);
            }
        }
        level.m_8767_(ParticleTypes.f_123810_, aimPoint.f_82479_, aimPoint.f_82480_, aimPoint.f_82481_, 8, 0.3, 0.3, 0.3, 0.08);
        level.m_5594_(null, m_20183_(), SoundEvents.f_144242_, SoundSource.HOSTILE, 2.0f, 0.6f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 0.8f, 1.6f);
        finishAttack(55);
    }

    // ===================== erupt：地脉喷发 =====================
    private void startErupt(LivingEntity target) {
        // One spike sits at the target's ground. Four more sit at quarter turns with up to 0.8 rad
        // of jitter and radius 2.5–4, each grounded from the target's y.
        spikes.clear();
        spikes.add(ground(target.m_20185_(), target.m_20189_(), target.m_20186_()));
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2 + f_19796_.m_188500_() * 0.8;
            double r = 2.5 + f_19796_.m_188500_() * 1.5;
            spikes.add(ground(target.m_20185_() + Math.cos(a) * r, target.m_20189_() + Math.sin(a) * r, target.m_20186_()));
        }
        begin(ERUPT);
        m_5496_(SoundEvents.f_144243_, 2.0f, 0.5f);
    }

    private void tickErupt(ServerLevel level, int t) {
        if (t < ERUPT_WARN) {
            if (t % 3 == 1)
                for (Vec3 s : List.copyOf(spikes))
                    BossFx.disk(level, WARN_PURPLE, s, 1.6);
            if (t % 10 == 0)
                level.m_5594_(null, m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE,
                        1.5f, 0.6f + t * 0.02f);
            return;
        }

        // Each spike hits on its own. Victims are gathered around the body, not the spike, within
        // 24, and must stand from 1.5 below to 3 above the spike.
        for (Vec3 s : List.copyOf(spikes)) {
            ModNetwork.fx(level, new ModNetwork.Fx(8,
                    s.f_82479_, s.f_82480_, s.f_82481_, 0, 3.2f, 0, 0.45f, 12, CRYSTAL_COLOR));
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152490_.m_49966_()),
                    s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 10, 0.4, 0.6, 0.4, 0.1);
            for (LivingEntity e : victims(level, 24.0)) {
                if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(s.m_82542_(1, 0, 1)) <= 1.6 + e.m_20205_() * 0.5
                        && e.m_20186_() - s.f_82480_ > -1.5 && e.m_20186_() - s.f_82480_ < 3.0) {
                    e.f_19802_ = 0; // 清掉无敌帧，多根地刺可连续命中
                    e.m_6469_(m_269291_().m_269333_(this), 10.0f);
                    e.m_5997_(0, 0.8, 0);
                    e.f_19864_ = true;
                }
            }
        }
        level.m_5594_(null, m_20183_(), SoundEvents.f_144242_, SoundSource.HOSTILE, 2.0f, 0.5f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_144126_, SoundSource.HOSTILE, 2.0f, 0.5f);
        finishAttack(50);
    }

    // ===================== rush：岩流突进 =====================
    private void startRush(LivingEntity target) {
        // Fixes a flat dash path of target distance plus 4, capped at 18. If the target is
        // straight above, the method returns without begin, so the entity stays idle and retries
        // next tick.
        Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (dir.m_82556_() < 1.0E-4)
            return;
        dir = dir.m_82541_();
        aimFrom = m_20182_();
        aimPoint = m_20182_().m_82549_(dir.m_82490_(Math.min(18.0, m_20270_(target) + 4.0)));
        rushHit.clear();
        // atan2(-x, z) in degrees turns the direction into a yaw; (0,0,1) gives 0 and (-1,0,0)
        // gives 90.
        m_146922_((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
        f_20883_ = m_146908_();
        begin(RUSH);
        m_5496_(SoundEvents.f_12363_, 1.6f, 0.6f);
    }

    private void tickRush(ServerLevel level, int t) {
        // The path is rebuilt each tick from the fixed endpoints, so the direction and speed stay
        // constant while the entity moves.
        Vec3 dir = aimPoint.m_82546_(aimFrom).m_82542_(1, 0, 1);
        double len = dir.m_82553_();
        // A path shorter than 0.1 ends the attack with a 30-tick base cooldown.
        if (len < 0.1) {
            finishAttack(30);
            return;
        }
        dir = dir.m_82541_();
        if (t < RUSH_WARN) {
            // 前摇：贴地画出冲锋路线
            if (t % 3 == 1)
                BossFx.lane(level, WARN, aimFrom, aimPoint, 2.6);
            if (t % 6 == 0)
                level.m_5594_(null, m_20183_(), SoundEvents.f_12361_, SoundSource.HOSTILE,
                        1.5f, 0.6f);
            return;
        }

        // Covers the path in RUSH_TICKS ticks; an 18-block path gives 1.5 per tick.
        double speed = len / RUSH_TICKS;
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        f_19864_ = true;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                m_20185_(), m_20186_() + 0.2, m_20189_(), 6, 0.6, 0.1, 0.6, 0.1);
        // The add runs before the overlap test, and the else branch removes anyone not touching
        // the box grown by 0.8. An id therefore stays in the set only while that contact lasts, so
        // each contact hits once and a new contact can hit again.
        for (LivingEntity e : victims(level, 3.0)) {
            if (rushHit.add(e.m_19879_()) && e.m_20191_().m_82381_(m_20191_().m_82400_(0.8))) {
                e.m_6469_(m_269291_().m_269333_(this), 14.0f);
                e.m_5997_(dir.f_82479_ * 0.9, 0.45, dir.f_82481_ * 0.9);
                e.f_19864_ = true;
            } else if (!e.m_20191_().m_82381_(m_20191_().m_82400_(0.8))) {
                rushHit.remove(e.m_19879_()); // 离开碰撞范围后可再次被撞
            }
        }
        if (t % 3 == 0)
            level.m_5594_(null, m_20183_(), SoundEvents.f_12010_, SoundSource.HOSTILE, 2.0f, 0.6f);
        // Ends after RUSH_TICKS dash ticks (t = 37), or earlier when f_19862_ is set. The
        // horizontal velocity is then zeroed while the vertical part is kept.
        if (t >= RUSH_WARN + RUSH_TICKS || f_19862_) {
            m_20334_(0, m_20184_().f_82480_, 0);
            ModNetwork.shake(level, m_20182_(), 12.0, 0.8f, 6);
            finishAttack(50);
        }
    }

    private List<LivingEntity> victims(ServerLevel level, double range) {
        // Excludes itself, every colossus including fragments, dead entities, and players for whom
        // either of the two checks is true.
        return level.m_6443_(LivingEntity.class, m_20191_().m_82400_(range),
                e -> e != this && !(e instanceof FracturedColossusEntity)
                        && e.m_6084_()
                        && (!(e instanceof Player p) || (!p.m_7500_() && !p.m_5833_())));
    }

    private void finishAttack(int cd) {
        f_19804_.m_135381_(ATTACK, IDLE);
        f_19804_.m_135381_(ATTACK_TIME, 0);
        // Example: a full-body slam passes 45, giving a cooldown of 45–64.
        this.cooldown = cd + f_19796_.m_188503_(20);
    }

    // ===================== 分裂 =====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        if (hit && !m_9236_().f_46443_ && !isFragment() && m_6084_()) {
            float f = m_21223_() / m_21233_();
            if ((splits == 0 && f <= 0.66f) || (splits == 1 && f <= 0.33f)) {
                splits++;
                fracture((ServerLevel) m_9236_());
            }
        }
        return hit;
    }

    private void fracture(ServerLevel level) {
        // Two fragments are placed at random angles 2 blocks out and 0.5 up, with the body's yaw
        // and target, then thrown outward at 0.4. If creation returns null, that fragment is
        // skipped. Fragments never split because the damage handler excludes them.
        for (int i = 0; i < 2; i++) {
            FracturedColossusEntity frag = ModVoidExtra.COLOSSUS.get().m_20615_(level);
            if (frag == null)
                continue;
            double a = f_19796_.m_188500_() * Math.PI * 2;
            frag.m_7678_(m_20185_() + Math.cos(a) * 2.0, m_20186_() + 0.5, m_20189_() + Math.sin(a) * 2.0, m_146908_(), 0);
            frag.makeFragment();
            frag.m_6710_(m_5448_());
            frag.m_20334_(Math.cos(a) * 0.4, 0.4, Math.sin(a) * 0.4);
            level.m_7967_(frag);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152490_.m_49966_()),
                m_20185_(), m_20186_() + 2, m_20189_(), 30, 0.8, 1.0, 0.8, 0.2);
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                m_20185_(), m_20186_(), m_20189_(), 5.0f, 3.0f, 0, 0, 16, CRYSTAL_COLOR));
        level.m_5594_(null, m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 2.0f, 0.5f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12058_, SoundSource.HOSTILE, 2.0f, 0.4f);
    }

    // ===================== 交互与掉落 =====================

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Fragments have a 1-in-3 chance of one crystal. The body drops a core, 2 + rand(4 +
        // looting) crystals (2–5 at looting 0) and 1–3 essence.
        if (isFragment()) {
            if (f_19796_.m_188503_(3) == 0)
                m_19983_(new ItemStack(ModVoid.ABYSSAL_CRYSTAL.get()));
        } else {
            m_19983_(new ItemStack(ModVoidExtra.FRACTURED_CORE.get()));
            m_19983_(new ItemStack(ModVoid.ABYSSAL_CRYSTAL.get(), 2 + f_19796_.m_188503_(4 + looting)));
            m_19983_(new ItemStack(ModItems.VOID_ESSENCE.get(), 1 + f_19796_.m_188503_(3)));
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Skips the parent handling and always returns false.
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        // Only fragments reach the parent check; the full body returns false at any distance.
        return isFragment() && super.m_6785_(distance);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Writes both flags and the split count so a reload restores shape and the split progress.
        super.m_7380_(tag);
        tag.m_128379_("Fragment", isFragment());
        tag.m_128379_("Mini", isMini());
        tag.m_128405_("Splits", splits);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // MINI alone does not refresh the size; the refresh happens only in the FRAGMENT branch.
        if (tag.m_128471_("Mini"))
            f_19804_.m_135381_(MINI, true);
        if (tag.m_128471_("Fragment")) {
            f_19804_.m_135381_(FRAGMENT, true);
            m_6210_();
        }
        splits = tag.m_128451_("Splits");
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    public float m_6100_() {
        // Fragments and minis use 1.3, the full body 0.6.
        return isFragment() ? 1.3f : 0.6f;
    }
}
