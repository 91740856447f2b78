/*
 * A single hostile mob class that takes one of four Kind values at construction and branches on it
 * for path costs, spawn rules, flags, sound pitch, particles, bolt type and loot. The CHARGING
 * flag is registered in m_8097_ and written only by the nested SpiritAttackGoal, which melees
 * close targets and at range runs a charge-then-bolt cycle; m_8107_ reads the flag to add charge
 * particles. The m_8024_ override redraws a hover height, keeps a guardian name card from the
 * MBGuardian NBT key, and lifts the mob toward a higher target before calling the superclass.
 */
package com.ralsania.entity.mob;

import com.ralsania.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

/**
 * One class for the four elemental spirits, switched by {@link Kind}.
 *
 * Spirits tagged with the {@code MBGuardian} persistent NBT always carry
 * a name card and drop extra loot.
 */
public class ElementalSpiritEntity extends Monster {

    /**
     * Each constant carries three values: name ends the guardian translation key, bolt is passed
     * to SpiritBoltEntity for both projectiles and charge dust, and pitch scales the value from
     * m_6100_.
     */
    public enum Kind {
        FIRE("fire", 0, 1.0f), WATER("water", 1, 1.25f),
        ICE("ice", 2, 1.45f), THUNDER("thunder", 3, 0.8f);

        /**
         * Also the suffix of the guardian name key, e.g. "entity.ralsania.guardian_ice".
         */
        public final String name;
        public final int bolt;
        public final float pitch;

        Kind(String name, int bolt, float pitch) {
            this.name = name;
            this.bolt = bolt;
            this.pitch = pitch;
        }
    }

    /**
     * Defined once for the class; its default false is set in m_8097_, and SpiritAttackGoal sets
     * it when a charge starts and clears it when a cycle ends or the goal stops.
     */
    private static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.m_135353_(ElementalSpiritEntity.class, EntityDataSerializers.f_135035_);

    private final Kind kind;
    /**
     * How far the target's m_20188_ may exceed this spirit's before it is lifted; starts at 0.5
     * and is redrawn by m_8024_.
     */
    private float allowedHeightOffset = 0.5f;
    /**
     * Starts at 0, so the very first m_8024_ call decrements it to -1 and draws a new offset at
     * once.
     */
    private int nextHeightOffsetChangeTick;

    public ElementalSpiritEntity(EntityType<? extends Monster> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        this.f_21364_ = 12;
        // Only FIRE gets -1.0f for WATER, the other kinds 0.0f; every kind gets 8.0f for LAVA and
        // 0.0f for both fire path types.
        this.m_21441_(BlockPathTypes.WATER, kind == Kind.FIRE ? -1.0f : 0.0f);
        this.m_21441_(BlockPathTypes.LAVA, 8.0f);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 0.0f);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, 0.0f);
    }

    public Kind kind() {
        return this.kind;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22276_, 26.0)
                .m_22268_(Attributes.f_22284_, 3.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Spawn predicate with the kind as an extra argument, so each kind's registration passes its
     * own value.
     */
    public static boolean checkSpawn(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                     MobSpawnType reason, BlockPos pos, RandomSource random, Kind kind) {
        // natural thunder spirits need a thunderstorm or a tagged biome;
        // fire spirits use different spawn rules in the nether
        if (kind == Kind.THUNDER && reason == MobSpawnType.NATURAL
                && !level.m_6018_().m_46470_() && !level.m_204166_(pos).m_203656_(
                BiomeTags.f_207606_)) {
            return false;
        }
        // FIRE in the level matching Level.f_46429_ uses m_219019_; every other case, including
        // THUNDER that passed above, falls through to m_219013_.
        if (kind == Kind.FIRE && level.m_6018_().m_46472_() == net.minecraft.world.level.Level.f_46429_) {
            return Monster.m_219019_(type, level, reason, pos, random);
        }
        return Monster.m_219013_(type, level, reason, pos, random);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers CHARGING with false; isCharging and the goal read it through f_19804_, so it
        // has to exist before either runs.
        this.f_19804_.m_135372_(CHARGING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(4, new SpiritAttackGoal(this));
        this.f_21345_.m_25352_(5, new MoveTowardsRestrictionGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0f));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]).m_26044_(new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isCharging() {
        return this.f_19804_.m_135370_(CHARGING);
    }

    public boolean m_6060_() {
        // Follows CHARGING, so for FIRE the result flips whenever the attack goal sets or clears
        // the flag; other kinds always return false.
        return this.kind == Kind.FIRE && this.isCharging();
    }

    public boolean m_6126_() {
        return this.kind == Kind.FIRE;
    }

    @Override
    public boolean m_6040_() {
        return this.kind == Kind.WATER || super.m_6040_();
    }

    @Override
    public boolean m_142079_() {
        return this.kind != Kind.ICE && super.m_142079_();
    }

    @Override
    public float m_6100_() {
        // E.g. the superclass value times 1.45f for ICE, so every sound played with m_6100_,
        // including the goal's charge cue, is shifted per kind.
        return super.m_6100_() * this.kind.pitch;
    }

    @Override
    public float m_213856_() {
        return 1.0f;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11701_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11704_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11703_;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource src) {
        return false;
    }

    @Override
    protected void m_8024_() {
        // pick a new hover height every 100 ticks
        if (--this.nextHeightOffsetChangeTick <= 0) {
            this.nextHeightOffsetChangeTick = 100;
            this.allowedHeightOffset = (float) this.f_19796_.m_216328_(0.5, 6.891);
        }
        // Gates the guardian check to calls where f_19797_ is a multiple of 20 instead of every
        // call.
        if (this.f_19797_ % 20 == 0) {
            // guardians always carry a visible name card
            if (this.getPersistentData().m_128471_("MBGuardian")) {
                // The gold translatable name is applied only when m_8077_ is false, so an existing
                // custom name is kept.
                if (!this.m_8077_()) {
                    this.m_6593_(net.minecraft.network.chat.Component.m_237115_(
                            "entity.ralsania.guardian_" + this.kind.name)
                            .m_130940_(net.minecraft.ChatFormatting.GOLD));
                }
                if (!this.m_20151_()) {
                    this.m_20340_(true);
                }
            }
        }
        LivingEntity target = this.m_5448_();
        // Lift needs the target's m_20188_ above this spirit's plus allowedHeightOffset and
        // m_6779_ to accept it. Vertical speed moves 30% of the way toward 0.3: from -0.2 it
        // becomes -0.2 + 0.5 * 0.3 = -0.05, and at 0.3 it stays 0.3.
        if (target != null && target.m_20188_() > this.m_20188_() + this.allowedHeightOffset
                && this.m_6779_(target)) {
            Vec3 motion = this.m_20184_();
            this.m_20256_(motion.m_82520_(0.0, (0.3 - motion.f_82480_) * 0.3, 0.0));
            this.f_19812_ = true;
        }
        // Runs after the lift, so the superclass works with the adjusted motion.
        super.m_8024_();
    }

    @Override
    public void m_8107_() {
        // While m_20096_ is false and vertical speed is negative, it is scaled by 0.6, e.g. -0.5
        // becomes -0.3, while horizontal speed is kept.
        if (!this.m_20096_() && this.m_20184_().f_82480_ < 0.0) {
            Vec3 m = this.m_20184_();
            this.m_20256_(m.m_82542_(1.0, 0.6, 1.0));
        }
        super.m_8107_();
        // Particles only where f_46443_ is true and m_188503_(2) returns 0; FIRE takes the default
        // branch.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(2) == 0) {
            net.minecraft.core.particles.ParticleOptions particle = switch (this.kind) {
                case WATER -> net.minecraft.core.particles.ParticleTypes.f_123803_;
                case ICE -> net.minecraft.core.particles.ParticleTypes.f_175821_;
                case THUNDER -> net.minecraft.core.particles.ParticleTypes.f_175830_;
                default -> net.minecraft.core.particles.ParticleTypes.f_123744_;
            };
            this.m_9236_().m_7106_(particle,
                    this.m_20208_(0.5), this.m_20187_(), this.m_20262_(0.5), 0, 0, 0);
            // Charging adds dust built from the kind's bolt index, with wider 0.8 spread at the
            // m_20227_(0.6) height.
            if (this.isCharging()) {
                this.m_9236_().m_7106_(
                        com.ralsania.entity.SpiritBoltEntity.dust(this.kind.bolt, 1.2f),
                        this.m_20208_(0.8), this.m_20227_(0.6), this.m_20262_(0.8), 0, 0, 0);
            }
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Chance rises 0.05 per looting level: 0.15 at looting 0, 0.30 at looting 3.
        if (this.f_19796_.m_188501_() < 0.15f + 0.05f * looting) {
            this.m_19998_(ModItems.MANA_ESSENCE.get());
        }
        net.minecraft.world.item.Item drop = switch (this.kind) {
            case WATER -> Items.f_42696_;
            case ICE -> Items.f_42452_;
            case THUNDER -> Items.f_42525_;
            default -> Items.f_42593_;
        };
        // ICE adds one to the random part; a zero amount creates no stack.
        int amount = this.f_19796_.m_188503_(2 + looting) + (this.kind == Kind.ICE ? 1 : 0);
        if (amount > 0) this.m_19983_(new net.minecraft.world.item.ItemStack(drop, amount));
        if (this.kind == Kind.ICE && this.f_19796_.m_188501_() < 0.25f) this.m_19998_(Items.f_42201_);
        if (this.kind == Kind.THUNDER && this.f_19796_.m_188501_() < 0.3f) this.m_19998_(Items.f_151052_);
        // Guardian loot is added on top of the normal drops above, not instead of them.
        if (this.getPersistentData().m_128471_("MBGuardian")) {
            this.m_19983_(new net.minecraft.world.item.ItemStack(ModItems.UNSTABLE_SHARD.get(),
                    2 + this.f_19796_.m_188503_(2 + looting)));
            this.m_19983_(new net.minecraft.world.item.ItemStack(ModItems.MANA_ESSENCE.get(),
                    1 + this.f_19796_.m_188503_(2)));
        }
        // Needs recentlyHit; chance 0.08 at looting 0, 0.14 at looting 2.
        if (recentlyHit && this.f_19796_.m_188501_() < 0.08f + 0.03f * looting) {
            this.m_19998_(ModItems.UNSTABLE_SHARD.get());
        }
    }

    /** Melee when close; at range charges up, then fires a short burst of elemental bolts. */
    static class SpiritAttackGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final ElementalSpiritEntity spirit;
        /**
         * Ranged cycle: step 1 sets CHARGING and waits 30, steps 2 and 3 each fire one bolt and
         * wait 8, and the next advance resets to 0, clears CHARGING and waits 70 without firing,
         * because attackStep is already 0 when the bolt check runs.
         */
        private int attackStep;
        /**
         * Decremented on every m_8037_ call and shared by melee (reset to 20) and the ranged
         * steps; m_8056_ leaves it as it was.
         */
        private int attackTime;
        /**
         * Count of consecutive m_8037_ calls without sight of the target; at 5 or more the goal
         * stops walking toward a target outside both bands.
         */
        private int lastSeen;

        SpiritAttackGoal(ElementalSpiritEntity spirit) {
            this.spirit = spirit;
            this.m_7021_(java.util.EnumSet.of(
                    net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE,
                    net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.spirit.m_5448_();
            return target != null && target.m_6084_() && this.spirit.m_6779_(target);
        }

        @Override
        public void m_8056_() {
            // Restarts the ranged cycle at the charge step each time the goal begins.
            this.attackStep = 0;
        }

        @Override
        public void m_8041_() {
            // Clears CHARGING so an interrupted charge doesn't leave the flag, the FIRE m_6060_
            // result and the charge particles on after the goal ends.
            this.spirit.f_19804_.m_135381_(CHARGING, false);
            this.lastSeen = 0;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            this.attackTime--;
            LivingEntity target = this.spirit.m_5448_();
            if (target == null) {
                return;
            }
            boolean sees = this.spirit.m_21574_().m_148306_(target);
            this.lastSeen = sees ? 0 : this.lastSeen + 1;
            double distSq = this.spirit.m_20280_(target);
            // Ranged band compares distSq against the f_22277_ value squared: with the 32.0 set in
            // createAttributes, any distSq under 1024 with sight qualifies.
            double follow = this.spirit.m_21133_(Attributes.f_22277_);
            // Melee band under distSq 4.0: needs sight, strikes only when attackTime has run out,
            // and keeps moving onto the target.
            if (distSq < 4.0) {
                if (!sees) return;
                if (this.attackTime <= 0) {
                    this.attackTime = 20;
                    this.spirit.m_7327_(target);
                }
                this.spirit.m_21566_().m_6849_(target.m_20185_(),
                        target.m_20186_(), target.m_20189_(), 1.0);
            } else if (distSq < follow * follow && sees) {
                if (this.attackTime <= 0) {
                    this.attackStep++;
                    if (this.attackStep == 1) {
                        this.attackTime = 30;
                        this.spirit.f_19804_.m_135381_(CHARGING, true);
                        this.spirit.m_5496_(SoundEvents.f_11701_,
                                1.0f, this.spirit.m_6100_());
                    } else if (this.attackStep <= 3) {
                        this.attackTime = 8;
                    } else {
                        this.attackTime = 70;
                        this.attackStep = 0;
                        this.spirit.f_19804_.m_135381_(CHARGING, false);
                    }

                    // Bolts spawn only in a ServerLevel and only at steps above 1; the fourth
                    // constructor argument is 4.0f for THUNDER, else 5.0f.
                    if (this.attackStep > 1 && this.spirit.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                        // Fires from 60% of the spirit's m_20206_ toward 50% of the target's; aim
                        // is the difference vector passed to m_6686_.
                        Vec3 from = this.spirit.m_20182_().m_82520_(0.0, this.spirit.m_20206_() * 0.6, 0.0);
                        Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                                .m_82546_(from);
                        com.ralsania.entity.SpiritBoltEntity bolt = new com.ralsania.entity.SpiritBoltEntity(
                                level, this.spirit, this.spirit.kind.bolt,
                                this.spirit.kind == Kind.THUNDER ? 4.0f : 5.0f, null);
                        bolt.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                        bolt.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.0f, 3.0f);
                        level.m_7967_(bolt);
                        this.spirit.m_5496_(
                                this.spirit.kind == Kind.FIRE ? SoundEvents.f_11705_
                                        : this.spirit.kind == Kind.WATER ? SoundEvents.f_11821_
                                        : this.spirit.kind == Kind.ICE ? SoundEvents.f_12479_
                                        : SoundEvents.f_12521_,
                                this.spirit.kind == Kind.THUNDER ? 0.35f : 1.0f, 1.2f);
                    }
                }
                this.spirit.m_21563_().m_24960_(target, 10.0f, 10.0f);
            } else if (this.lastSeen < 5) {
                this.spirit.m_21566_().m_6849_(target.m_20185_(),
                        target.m_20186_(), target.m_20189_(), 1.0);
            }
        }
    }
}
