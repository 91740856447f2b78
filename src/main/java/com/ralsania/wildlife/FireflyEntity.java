/*
 * Steers a floating entity each update toward a wandering point held in goal, which is replaced
 * when the retarget countdown runs out or the point is reached. m_6071_ trades one held item for a
 * FIREFLY_JAR_ITEM stack and removes the entity. canSpawn is the placement rule that ModWildlife
 * registers for FIREFLY. glow is static and reads no entity state.
 */
package com.ralsania.wildlife;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A harmless ambient drifter: it floats towards random points a little above the ground,
 * ignores gravity and fall damage, fades away during the day, and can be caught with a glass
 * bottle to yield a firefly jar.
 */
public class FireflyEntity extends AmbientCreature {

    /**
     * Null until the first m_8024_ call picks a point. It is replaced whenever the countdown ends
     * or the point is within reach.
     */
    @Nullable
    private Vec3 goal;
    /**
     * Ticks left before a new point is picked, reset to 40 plus a random draw bounded by 60 each
     * time.
     */
    private int retarget;

    public FireflyEntity(EntityType<? extends FireflyEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // floats without gravity
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 1.0D);
    }

    /** Pulsing glow brightness in [0, 1] for the given id and age. */
    public static float glow(int id, float age) {
        // Adding id × 37 shifts each entity's phase, so fireflies of the same age do not pulse
        // together; id 2 at age 10 gives t = (10 + 74) × 0.08 = 6.72.
        float t = (age + id * 37) * 0.08F;
        // Two m_14031_ terms at different rates are multiplied, scaled by 0.8 around 0.5, then
        // limited to 0..1.
        return Mth.m_14036_(0.5F + 0.8F * Mth.m_14031_(t) * Mth.m_14031_(t * 0.37F + 1.3F), 0.0F, 1.0F);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The 1-in-200 draw per call spreads daytime removals out instead of clearing every
        // firefly at once.
        if (this.m_9236_().m_46461_() && this.f_19796_.m_188503_(200) == 0) {
            this.m_146870_(); // daytime: the bugs wink out
            return;
        }
        // Because of short-circuiting, the countdown is only decremented once goal is non-null. A
        // new point is picked when there is none, when the countdown reaches zero, or when the
        // squared distance to the point is below 0.5.
        if (this.goal == null || --this.retarget <= 0 || this.goal.m_82557_(this.m_20182_()) < 0.5) {
            // A draw of 0.75 moves x by (0.75 − 0.5) × 8 = +2. The height is the heightmap top at
            // that column plus 0.8 plus 2.6 times a draw.
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 8.0;
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 8.0;
            int ground = this.m_9236_().m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
            this.goal = new Vec3(x, ground + 0.8 + this.f_19796_.m_188500_() * 2.6, z);
            this.retarget = 40 + this.f_19796_.m_188503_(60);
        }
        Vec3 to = this.goal.m_82546_(this.m_20182_());
        double l = to.m_82553_();
        // The desired step points at the goal with length min(0.06, 0.2 × distance): distance 1
        // gives 0.06 and distance 0.1 gives 0.02. Under 0.05 it is zero, which also keeps the
        // division by l away from near-zero lengths.
        Vec3 want = l < 0.05 ? Vec3.f_82478_ : to.m_82490_(Math.min(0.06, l * 0.2) / l);
        Vec3 motion = this.m_20184_();
        // Moves the current velocity 12% of the way toward the desired step each call, then adds a
        // small vertical wobble driven by f_19797_.
        this.m_20256_(motion.m_82549_(want.m_82546_(motion).m_82490_(0.12))
                .m_82520_(0.0, Mth.m_14031_(this.f_19797_ * 0.3F) * 0.004, 0.0));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Any other held item falls through to the superclass handling.
        if (!held.m_150930_(Items.f_42590_)) return super.m_6071_(player, hand);
        // Item changes, the sound and removal happen only where f_46443_ is false. The returned
        // result is computed on both sides from that same flag.
        if (!this.m_9236_().f_46443_) {
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            ItemStack jar = new ItemStack(ModWildlife.FIREFLY_JAR_ITEM.get());
            // If the inventory call fails, the jar is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(jar)) player.m_36176_(jar, false);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11770_,
                    SoundSource.NEUTRAL, 1.0F, 1.4F);
            this.m_146870_();
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    public static boolean canSpawn(EntityType<FireflyEntity> type, LevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Reasons other than natural spawning and chunk generation skip every check.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return true;
        // For natural spawns, the level must be a ServerLevelAccessor whose m_6018_().m_46462_()
        // holds, m_45527_ must hold at pos, and the block below must pass m_280296_.
        return level instanceof ServerLevelAccessor sl && sl.m_6018_().m_46462_()
                && level.m_45527_(pos) && level.m_8055_(pos.m_7495_()).m_280296_();
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
        // does not push other entities
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }
}
