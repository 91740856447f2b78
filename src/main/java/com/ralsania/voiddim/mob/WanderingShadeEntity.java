/*
 * A hostile melee mob that runs two telegraphed skills, a leap and a dash, as a small state
 * machine on the server AI tick. m_8024_ picks a skill when its cooldown runs out and the distance
 * fits, begin() records the skill and resets the counters, and each later tick runs tickLeap or
 * tickDash until finish() clears the state and rolls a new cooldown. While a skill runs, the melee
 * goal is off and the dodge after being hurt does not fire. Both the blink behind a far target and
 * the random dodge teleport through blinkTo. A display dagger goes into the main hand at spawn and
 * again whenever the hand is empty.
 */
package com.ralsania.voiddim.mob;

import com.ralsania.boss.BossFx;
import com.ralsania.voiddim.ModVoidMobs;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * 流浪影 —— 近战刺客。
 * 会跃袭、疾刺；距离过远时可短距闪烁到目标背后，受击后有几率闪避。
 */
public class WanderingShadeEntity extends Monster {

    /**
     * Ticks until the next far-target blink check. It counts down only while no skill is running
     * and a live target exists.
     */
    private int blinkCooldown = 100;

    public WanderingShadeEntity(EntityType<? extends WanderingShadeEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
        // 手持的匕首只作展示，不会掉落
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Base attribute values layered on Monster's builder. The 7.0 value (f_22281_) is read back by
     * hit() and by the dash as the base for skill damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 34.0)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    /**
     * 展示用匕首：写入空的修饰符列表，去掉物品自带的属性修饰。
     */
    private static ItemStack shownDagger() {
        ItemStack stack = new ItemStack(ModVoidMobs.TRAVELER_DAGGER.get());
        stack.m_41784_().m_128365_("AttributeModifiers", new net.minecraft.nbt.ListTag());
        return stack;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // super runs first so the dagger is set after the default spawn setup and replaces
        // whatever that setup put in the main hand.
        SpawnGroupData out = super.m_6518_(level, difficulty, reason, data, tag);
        this.m_8061_(EquipmentSlot.MAINHAND, shownDagger());
        return out;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Both the start and continue checks require attack == NONE, so ordinary melee chasing
        // stops for the whole leap or dash and does not fight the skill's own velocity control.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false) {
            @Override public boolean m_8036_() { return attack == NONE && super.m_8036_(); }
            @Override public boolean m_8045_() { return attack == NONE && super.m_8045_(); }
        });
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Returns false with no effects when the m_20984_ call fails. from must be read before that
     * call because the position changes. On success, particles appear at the departure point and
     * at the position read afterwards, and the sound plays where the mob left.
     */
    private boolean blinkTo(double x, double y, double z) {
        Vec3 from = this.m_20182_();
        if (!this.m_20984_(x, y, z, true)) return false;
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_, 30, 0.3, 0.8, 0.3, 0.05);
            server.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    15, 0.3, 0.8, 0.3, 0.02);
        }
        this.m_9236_().m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_,
                SoundSource.HOSTILE, 1.0F, 0.6F);
        return true;
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12404_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11849_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_11900_; }

    @Override
    public float m_6100_() { return 0.6F; }

    // ---------------- 技能：跃袭 / 疾刺 ----------------
    // 跃袭：蓄力预警 → 跃起，落地范围伤害
    // 疾刺：预警线 → 短促直线突进

    private static final int NONE = 0, LEAP = 1, DASH = 2;
    private static final DustParticleOptions WARN =
            new DustParticleOptions(new org.joml.Vector3f(0.7F, 0.25F, 1.0F), 1.6F);

    private int skillCooldown = 40;
    private int attack = NONE;
    private int attackTicks;
    private net.minecraft.world.phys.Vec3 aimFrom = net.minecraft.world.phys.Vec3.f_82478_;
    private net.minecraft.world.phys.Vec3 aimTo = net.minecraft.world.phys.Vec3.f_82478_;
    private boolean dashHit;

    /**
     * Keeps p's horizontal coordinates but uses the mob's own floored height plus 0.05, so warning
     * markers are drawn flat at its foot level even if the aim point was at another height.
     */
    private net.minecraft.world.phys.Vec3 ground(net.minecraft.world.phys.Vec3 p) {
        return new net.minecraft.world.phys.Vec3(p.f_82479_, Math.floor(this.m_20186_()) + 0.05, p.f_82481_);
    }

    /** 转向目标点（身体与头部一并转过去） */
    private void face(net.minecraft.world.phys.Vec3 at) {
        net.minecraft.world.phys.Vec3 d = at.m_82546_(this.m_20182_());
        // atan2 of z over x, converted from radians to degrees, minus 90. An offset straight along
        // +z gives 90 − 90 = 0.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Resets the per-skill tick counter and the dash hit flag, so a new skill always starts from
     * tick 0.
     */
    private void begin(int skill) {
        attack = skill;
        attackTicks = 0;
        dashHit = false;
        this.m_21573_().m_26573_();
    }

    /**
     * The next skill waits 50 plus a draw bounded by 30, so 50 to 79 ticks.
     */
    private void finish() {
        attack = NONE;
        skillCooldown = 50 + this.f_19796_.m_188503_(30);
    }

    /**
     * Collects living entities in a box that extends radius blocks horizontally and 1.5 blocks
     * vertically around c, skipping itself and other shades. It then keeps those within radius
     * plus half their width of c. With radius 2 and a width of 0.6, the cutoff is 2.3. Damage is
     * the attack attribute times mult.
     */
    private void hit(ServerLevel server, net.minecraft.world.phys.Vec3 c, double radius, float mult) {
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                new net.minecraft.world.phys.AABB(c, c).m_82377_(radius, 1.5, radius),
                e -> e != this && e.m_6084_() && !(e instanceof WanderingShadeEntity))) {
            if (e.m_20182_().m_82554_(c) <= radius + e.m_20205_() * 0.5) {
                e.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_) * mult);
            }
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel server = (ServerLevel) this.m_9236_();

        // A running skill owns the whole tick: its counter advances, and the skill choice and
        // blink logic below are skipped, so neither cooldown counts down during a skill.
        if (attack != NONE) {
            attackTicks++;
            if (attack == LEAP) tickLeap(server); else tickDash(server);
            return;
        }

        net.minecraft.world.entity.LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        double dist = this.m_20270_(target);

        // The cooldown drops on every tick with a live target. A distance strictly between 3 and 9
        // plus a coin flip picks the leap; otherwise 2.5 to 14 picks the dash. At 5 blocks a lost
        // flip still dashes, while at 2 blocks neither fires and the 10-tick retry applies.
        if (--skillCooldown <= 0 && this.m_20096_() && this.m_142582_(target)) {
            aimFrom = this.m_20182_();
            if (dist > 3.0 && dist < 9.0 && this.f_19796_.m_188499_()) {
                // 跃袭
                aimTo = target.m_20182_();
                begin(LEAP);
                return;
            } else if (dist > 2.5 && dist < 14.0) {
                // 疾刺
                net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                // The dash end lies on the flat line to the target, 3 blocks past it, capped at 14
                // from the start. A target 6 away gives 9, and one 12 away gives 14.
                aimTo = this.m_20182_().m_82549_(dir.m_82490_(Math.min(14.0, dist + 3.0)));
                begin(DASH);
                return;
            }
            skillCooldown = 10; // 条件不合适：短重试
        }

        // 距离过远时闪到目标背后
        if (--blinkCooldown <= 0) {
            blinkCooldown = 20;
            if (dist > 10.0 && this.f_19796_.m_188501_() < 0.6F) {
                net.minecraft.world.phys.Vec3 back = target.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-2.0);
                if (blinkTo(target.m_20185_() + back.f_82479_, target.m_20186_(), target.m_20189_() + back.f_82481_)) {
                    blinkCooldown = 120 + this.f_19796_.m_188503_(60);
                }
            }
        }
    }

    private void tickLeap(ServerLevel server) {
        int t = attackTicks;
        // During ticks 0–13 the mob stays in place facing the aim point. The warning disk is drawn
        // on ticks 1, 4, 7, 10 and 13.
        if (t < 14) { // 蓄力：原地转向并显示预警
            face(aimTo);
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.disk(server, WARN, ground(aimTo), 2.0);
            if (t == 1) this.m_5496_(SoundEvents.f_12232_, 1.0F, 0.6F);
            return;
        }
        if (t == 14) {
            net.minecraft.world.phys.Vec3 d = aimTo.m_82546_(this.m_20182_());
            // At tick 14 the horizontal velocity is one ninth of the remaining offset and the
            // vertical velocity is 0.65. An aim point 6 blocks ahead gives about 0.67 per tick
            // forward.
            this.m_20334_(d.f_82479_ / 9.0, 0.65, d.f_82481_ / 9.0);
            this.f_19812_ = true;
            server.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                    15, 0.4, 0.1, 0.4, 0.05);
        }
        // Impact waits until after tick 16 so the mob has left the ground. If m_20096_ stays
        // false, tick 32 forces the impact anyway. Impact deals 1.4 times attack within 2 blocks.
        if (t > 16 && (this.m_20096_() || t >= 32)) {
            this.m_5496_(SoundEvents.f_12313_, 1.2F, 0.6F);
            this.m_5496_(SoundEvents.f_11850_, 0.5F, 1.6F);
            server.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                    40, 1.0, 0.1, 1.0, 0.1);
            server.m_8767_(ParticleTypes.f_123766_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                    3, 0.6, 0.1, 0.6, 0.0);
            hit(server, this.m_20182_(), 2.0, 1.4F);
            finish();
        }
    }

    private void tickDash(ServerLevel server) {
        int t = attackTicks;
        // During ticks 0–11 the mob holds still while a warning lane from the start to the end
        // point is drawn every third tick.
        if (t < 12) { // 预警线
            face(aimTo);
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.lane(server, WARN, ground(aimFrom), ground(aimTo), 1.4);
            if (t == 1) this.m_5496_(SoundEvents.f_11851_, 0.6F, 1.6F);
            return;
        }
        net.minecraft.world.phys.Vec3 dir = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
        // The charge runs from tick 12 to tick 18, seven ticks at 1.35 per tick along the flat
        // start-to-end direction. Every entity in the bounding box grown by 0.8 during the first
        // tick that finds any takes 1.2 times attack; dashHit then blocks further hits for the
        // rest of this dash.
        if (t < 19) { // 突进
            this.m_20334_(dir.f_82479_ * 1.35, this.m_20184_().f_82480_, dir.f_82481_ * 1.35);
            this.f_19812_ = true;
            server.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    4, 0.2, 0.5, 0.2, 0.0);
            if (!dashHit) {
                for (LivingEntity e : server.m_6443_(LivingEntity.class,
                        this.m_20191_().m_82400_(0.8),
                        e -> e != this && e.m_6084_() && !(e instanceof WanderingShadeEntity))) {
                    e.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_) * 1.2F);
                    dashHit = true;
                }
                if (dashHit) this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
            }
            return;
        }
        // At tick 19 the horizontal velocity is cut to 30% so the mob does not keep sliding, and
        // the skill ends.
        this.m_20256_(this.m_20184_().m_82542_(0.3, 1, 0.3));
        finish();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // 受击后有几率闪避到随机位置
        if (hurt && !this.m_9236_().f_46443_ && this.m_6084_() && attack == NONE && this.f_19796_.m_188501_() < 0.25F) {
            for (int i = 0; i < 8; i++) {
                if (blinkTo(this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 12.0,
                        this.m_20186_() + this.f_19796_.m_188503_(5) - 2.0,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 12.0)) break;
            }
        }
        return hurt;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // On the client, ambient particles appear on roughly one tick in three, when a draw
        // bounded by 3 gives 0.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123765_, this.m_20208_(0.5), this.m_20187_(), this.m_20262_(0.5),
                    0, 0.02, 0);
        }
        // 主手为空时补上展示用匕首
        if (!this.m_9236_().f_46443_ && this.m_21205_().m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, shownDagger());
        }
    }
}
