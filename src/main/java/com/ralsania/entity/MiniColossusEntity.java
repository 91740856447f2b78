/*
 * Implements a tamable, rideable mob whose growth counter drives a stage from 1 to 3, and the
 * stage sets its size, maximum health and abilities. Growth rises by one each server tick while
 * m_21824_() holds and LOCKED is off, and by BLOCK_BONUS per feeding in m_6071_. Both paths pass
 * through stageFor and setStage, which then calls applyStage. The server half of m_8119_ also
 * fires shards at targets picked by combatTarget, tramples while ridden and runs the dash. The
 * dash state (dashTicks, stunTicks, dashDir, dashHit) is set by startDash from the jump callbacks
 * and mirrored into the DASH data value. STAGE and LOCKED are synced data and are saved to NBT
 * together with growth.
 */
package com.ralsania.entity;

import com.ralsania.item.Pickaxes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Mini Colossus: a tamable mob that grows through three stages. From stage 2 it
 * fires emerald shards at the owner's enemies; at stage 3 it can be ridden and dash.
 */
public class MiniColossusEntity extends TamableAnimal implements PlayerRideableJumping {

    /**
     * Synced stage, kept in 1..3 by the clamps in setStage and m_7378_; registered with default 1
     * in m_8097_.
     */
    private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(MiniColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced growth lock; while true the tick adds no growth and feeding is refused.
     */
    private static final EntityDataAccessor<Boolean> LOCKED = SynchedEntityData.m_135353_(MiniColossusEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Server copy of dashTicks, written every server tick in m_8119_, so dashing() can report a
     * dash wherever synced data is read.
     */
    private static final EntityDataAccessor<Integer> DASH = SynchedEntityData.m_135353_(MiniColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Green dust (RGB 0.3, 1, 0.5, scale 1.4) emitted on every second tick of a dash.
     */
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.3f, 1f, 0.5f), 1.4f);

    /** Growth ticks per stage. */
    public static final long STAGE_TICKS = 1800000L;
    /** Growth added per feeding item. */
    public static final long BLOCK_BONUS = 240000L;
    /**
     * Width and height per stage, indexed by stage minus one; size() clamps the index so a value
     * outside 1..3 still maps to an entry.
     */
    private static final float[] SIZES = {0.45f, 1.2f, 2.0f};
    /**
     * Base maximum health per stage, applied by applyStage; HEALTH[0] equals the 20 given in
     * createAttributes.
     */
    private static final float[] HEALTH = {20f, 50f, 100f};

    /** Total accumulated growth ticks. */
    private long growth;
    /**
     * Ticks until the next shard check; it only counts down while the other shooting conditions in
     * m_8119_ hold, so sitting or being ridden pauses it.
     */
    private int shootCooldown = 60;
    /**
     * Remaining dash ticks; set by startDash and counted down on both sides at the top of m_8119_.
     */
    private int dashTicks;
    /**
     * Recovery period of 30 ticks started when a dash ends; while positive, m_7132_ refuses new
     * dashes and m_274312_ returns zero input.
     */
    private int stunTicks;
    /**
     * Horizontal unit direction of the current dash, used for the yaw and for knockback.
     */
    private Vec3 dashDir = Vec3.f_82478_;
    /**
     * Entities already struck in the current dash; cleared in startDash so each is hit at most
     * once per dash.
     */
    private final Set<UUID> dashHit = new HashSet<>();
    /**
     * Tick (f_19797_) of the last trample hit per entity UUID, giving a 10-tick cooldown; the
     * whole map is cleared every 200 ticks.
     */
    private final Map<UUID, Long> trample = new HashMap<>();

    public MiniColossusEntity(EntityType<? extends MiniColossusEntity> type, Level level) {
        super(type, level);
        m_21530_();
    }

    /**
     * The first value (20 for f_22276_) is the stage 1 health, and applyStage later overrides that
     * same attribute per stage; the 0.3 for f_22279_ also feeds ridden speed in m_245547_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    /**
     * Registers the three synced values with defaults: stage 1, unlocked, no dash.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(STAGE, 1);
        f_19804_.m_135372_(LOCKED, false);
        f_19804_.m_135372_(DASH, 0);
    }

    /**
     * Only generic goals are registered here; shooting and trampling run directly in m_8119_
     * instead.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new FloatGoal(this));
        f_21345_.m_25352_(2, new SitWhenOrderedToGoal(this));
        f_21345_.m_25352_(4, new FollowOwnerGoal(this, 1.1, 6f, 2f, false));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8f));
    }

    public int stage() {
        return f_19804_.m_135370_(STAGE);
    }

    /**
     * Stage 1 gives 0.45, stage 2 gives 1.2 and stage 3 gives 2.0.
     */
    public float size() {
        return SIZES[Mth.m_14045_(stage() - 1, 0, 2)];
    }

    public boolean locked() {
        return f_19804_.m_135370_(LOCKED);
    }

    public boolean dashing() {
        return f_19804_.m_135370_(DASH) > 0;
    }

    private void setStage(int s) {
        s = Mth.m_14045_(s, 1, 3);
        // Returning early when nothing changes limits the sound and the 30 particles to real stage
        // changes; the 200-tick recheck in m_8119_ is a no-op until stageFor moves.
        if (s == stage()) return;
        f_19804_.m_135381_(STAGE, s);
        m_6210_(); // refresh dimensions for the new size
        applyStage();
        m_5496_(SoundEvents.f_276532_, 1.5f, 0.6f);
        // Particles go only through a ServerLevel, so a call on the other side skips them.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + size() * 0.5, m_20189_(), 30,
                    size() * 0.6, size() * 0.5, size() * 0.6, 0);
        }
    }

    /**
     * Sets the health base from HEALTH and adds 30 health capped at the new maximum, e.g. stage 1
     * at 20/20 moving to stage 2 gives 50 max and min(50, 50) = 50 health. It then applies the
     * stage-dependent m_274367_ value of 2.0, 1.0 or 0.6.
     */
    private void applyStage() {
        AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22100_(HEALTH[stage() - 1]);
            m_21153_(Math.min(m_21223_() + 30f, m_21233_()));
        }
        m_274367_(stage() == 3 ? 2.0f : (stage() == 2 ? 1.0f : 0.6f));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> data) {
        super.m_7350_(data);
        if (STAGE.equals(data)) {
            m_6210_();
            m_274367_(stage() == 3 ? 2.0f : (stage() == 2 ? 1.0f : 0.6f));
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Square box of size() on both axes whatever the pose, e.g. 2.0 by 2.0 at stage 3.
        return EntityDimensions.m_20395_(size(), size());
    }

    /**
     * Below 1,800,000 growth gives stage 1, from 1,800,000 stage 2 and from 3,600,000 stage 3; the
     * result never leaves 1..3.
     */
    private int stageFor(long ticks) {
        if (ticks >= STAGE_TICKS * 2) return 3;
        if (ticks >= STAGE_TICKS) return 2;
        return 1;
    }

    // --- Interaction ---

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the f_46443_ side this only returns a result: PASS for a non-owner once m_21824_()
        // holds, SUCCESS otherwise. Every state change happens below on the other side.
        if (m_9236_().f_46443_) {
            return (m_21824_() && !m_21830_(player)) ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }
        if (!m_21824_()) {
            if (stack.m_150930_(Items.f_42616_)) { // taming attempt, one in three succeeds
                // The item is consumed unless f_35937_ is set on player.m_150110_(); the same rule
                // is repeated for each item used below.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                if (f_19796_.m_188503_(3) == 0) {
                    m_21828_(player);
                    // On success the path is stopped and m_21839_(false) is applied, one of the
                    // two flags toggleSit sets.
                    f_21344_.m_26573_();
                    m_21839_(false);
                    m_9236_().m_7605_(this, (byte) 7);
                    player.m_5661_(Component.m_237115_("message.ralsania.mini_tamed").m_130940_(ChatFormatting.GREEN), true);
                } else {
                    m_9236_().m_7605_(this, (byte) 6);
                }
                m_5496_(SoundEvents.f_144243_, 1.0f, 1.4f);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        // Everything below is owner-only and checked in order, so feeding, the lock item and
        // healing come before the m_6144_ sit toggle and the empty-hand actions.
        if (!m_21830_(player)) return InteractionResult.PASS;
        if (stack.m_150930_(Items.f_42110_)) { // feeding adds growth
            // Refused at stage 3 or while locked, and the item is kept; when both hold, the locked
            // message wins.
            if (stage() >= 3 || locked()) {
                player.m_5661_(Component.m_237115_(locked() ? "message.ralsania.mini_locked" : "message.ralsania.mini_max")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            // One feeding adds BLOCK_BONUS and re-evaluates the stage at once instead of waiting
            // for the 200-tick check; e.g. 8 feedings from zero give 1,920,000, enough for stage
            // 2.
            growth += BLOCK_BONUS;
            setStage(stageFor(growth));
            m_5634_(10f);
            m_5496_(SoundEvents.f_11912_, 1.0f, 0.6f);
            status(player);
            return InteractionResult.CONSUME;
        }
        if (stack.m_150930_(Items.f_150969_)) { // toggles the growth lock
            // Flips LOCKED and consumes the item in both directions; the message reads the new
            // value.
            f_19804_.m_135381_(LOCKED, !locked());
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            m_5496_(SoundEvents.f_144111_, 1.0f, 0.7f);
            player.m_5661_(Component.m_237115_(locked() ? "message.ralsania.mini_lock_on" : "message.ralsania.mini_lock_off")
                    .m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }
        // The taming item heals only below maximum health; at full health it falls through to the
        // later branches.
        if (stack.m_150930_(Items.f_42616_) && m_21223_() < m_21233_()) {
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            m_5634_(6f);
            m_5496_(SoundEvents.f_144243_, 1.0f, 1.4f);
            return InteractionResult.CONSUME;
        }
        // Checked before the empty-hand branches, so with m_6144_() true an empty hand toggles
        // sitting instead of mounting.
        if (player.m_6144_()) {
            toggleSit();
            status(player);
            return InteractionResult.CONSUME;
        }
        // Mounting needs an empty hand, stage 3 and m_20160_() false; both sit flags are cleared
        // before m_20329_.
        if (stack.m_41619_() && stage() == 3 && !m_20160_()) {
            m_21839_(false);
            m_21837_(false);
            player.m_20329_(this);
            return InteractionResult.CONSUME;
        }
        // Any other empty-hand click only shows the status.
        if (stack.m_41619_()) {
            status(player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private void status(Player player) {
        // Growth still needed for the next stage, floored at 0. E.g. stage 1 with growth 240,000
        // leaves 1,560,000, and (1,560,000 + 23,999) / 24,000 is a ceiling division giving 65.
        // Then 1,560,000 / 240,000 (the BLOCK_BONUS value) gives 6.5, which goes to Mth.m_14165_.
        long remaining = stage() >= 3 ? 0 : Math.max(0, stage() * STAGE_TICKS - growth);
        // arguments: stage, remaining in-game days, feeding items still needed
        Component msg = stage() >= 3
                ? Component.m_237115_("message.ralsania.mini_status_max")
                : Component.m_237110_("message.ralsania.mini_status", stage(),
                        (remaining + 23999) / 24000, Mth.m_14165_(remaining / 240000.0));
        // The locked note is appended before the next line applies the colour, so it is green as
        // well.
        if (locked()) msg = msg.m_6881_().m_7220_(Component.m_237115_("message.ralsania.mini_status_locked"));
        player.m_5661_(msg.m_6881_().m_130940_(ChatFormatting.GREEN), true);
    }

    /**
     * Both sit flags always change together. When sitting, Math.floor snaps to the block centre,
     * e.g. x 10.8 becomes 10.5 and x -3.2 becomes -3.5.
     */
    public void toggleSit() {
        boolean sit = !m_21827_();
        m_21839_(sit);
        m_21837_(sit);
        f_21344_.m_26573_(); // cancel any in-progress path
        m_6710_(null);       // drop any attack target
        if (sit) {
            // snap to the block centre and stop horizontal motion
            m_6034_(Math.floor(m_20185_()) + 0.5, m_20186_(), Math.floor(m_20189_()) + 0.5);
            m_20334_(0, m_20184_().f_82480_, 0);
        }
        m_5496_(sit ? SoundEvents.f_144111_ : SoundEvents.f_144243_, 1.0f, sit ? 0.8f : 1.2f);
    }

    // --- Ticking ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        // dash bookkeeping runs on both sides so the client can draw the trail below
        if (dashTicks > 0) {
            dashTicks--;
            // A finished dash always starts a 30-tick stun, and the stun counts down only while
            // dashTicks is zero, so the two never overlap.
            if (dashTicks == 0) stunTicks = 30;
        } else if (stunTicks > 0) stunTicks--;
        // The f_46443_ side only draws the trail from its local dashTicks and returns before any
        // server work.
        if (m_9236_().f_46443_) {
            // dash trail particles
            if (dashTicks > 0) {
                for (int i = 0; i < 3; i++) {
                    m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                            m_20208_(0.6), m_20186_() + 0.1, m_20262_(0.6), 0, 0.1, 0);
                }
            }
            return;
        }
        // The cast relies on the f_46443_ side having returned above.
        ServerLevel level = (ServerLevel) m_9236_();
        f_19804_.m_135381_(DASH, dashTicks);

        // while sitting, keep the body pinned to the centre of its block
        if (m_21827_()) {
            // Re-centres only when x or z is more than 0.01 off, so a centred body isn't moved
            // every tick.
            double tx = Math.floor(m_20185_()) + 0.5;
            double tz = Math.floor(m_20189_()) + 0.5;
            if (Math.abs(m_20185_() - tx) > 0.01 || Math.abs(m_20189_() - tz) > 0.01) {
                m_6034_(tx, m_20186_(), tz);
            }
        }

        // growth + stage
        if (m_21824_() && !locked() && stage() < 3) {
            // Growth counts one per tick, but the stage is recomputed only every 200 ticks, so a
            // crossing can apply up to 199 ticks late; unfed, stage 2 takes 1,800,000 ticks, or 75
            // days of 24,000.
            growth++;
            if (f_19797_ % 200 == 0) setStage(stageFor(growth));
        }

        // stage >=2: fire emerald shards at the owner's enemies
        if (m_21824_() && stage() >= 2 && !m_21827_() && !m_20160_() && --shootCooldown <= 0) {
            LivingEntity target = combatTarget();
            if (target != null) {
                shootCooldown = 140;
                // Shards start 0.4 above the top of the body and carry 10 at stage 3 and 7 at
                // stage 2.
                Vec3 from = m_20182_().m_82520_(0, size() + 0.4, 0);
                level.m_7967_(EmeraldShardEntity.friendly(level, this, from, target, stage() == 3 ? 10f : 7f));
                m_5496_(SoundEvents.f_144243_, 1.2f, 1.6f);
            } else {
                shootCooldown = 20;
            }
        }

        // ridden, not dashing: trample entities it walks through
        if (m_20160_() && dashTicks == 0) {
            // Horizontal distance between the current x/z and f_19854_/f_19856_; only above 0.08
            // does trampling happen.
            double moved = Math.sqrt(Mth.m_144952_(m_20185_() - f_19854_) + Mth.m_144952_(m_20189_() - f_19856_));
            if (moved > 0.08) {
                // a cooldown per entity so walking through a mob doesn't hit it every tick
                Entity rider = m_6688_();
                // Reached only when moved exceeds 0.08, so the vector being normalised is never
                // zero-length.
                Vec3 fwd = new Vec3(m_20185_() - f_19854_, 0, m_20189_() - f_19856_).m_82541_();
                // Skips itself, the rider, entities whose m_6084_() is false, any TamableAnimal
                // with m_21824_() true, and all players.
                for (LivingEntity le : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.3), e ->
                        e != this && e != rider && e.m_6084_()
                        && !(e instanceof TamableAnimal t && t.m_21824_())
                        && !(e instanceof Player))) {
                    // The default of -100 makes a first contact always hit; afterwards the same
                    // entity waits 10 ticks.
                    long last = trample.getOrDefault(le.m_20148_(), -100L);
                    if (f_19797_ - last < 10) continue;
                    trample.put(le.m_20148_(), (long) f_19797_);
                    // Damage scales with speed and caps at 16: moved 0.3 gives 8.4, while moved
                    // 0.6 would give 16.8 and is capped. Knockback follows fwd scaled by moved ×
                    // 3, plus a fixed 0.3 upward.
                    float dmg = (float) Math.min(16.0, moved * 28.0);
                    // A Player rider is credited through m_269075_; otherwise the mob itself is,
                    // through m_269333_.
                    le.m_6469_(rider instanceof Player pl ? m_269291_().m_269075_(pl) : m_269291_().m_269333_(this), dmg);
                    le.m_5997_(fwd.f_82479_ * moved * 3.0, 0.3, fwd.f_82481_ * moved * 3.0);
                    le.f_19864_ = true;
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                            le.m_20185_(), le.m_20186_() + 0.6, le.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);
                    m_5496_(SoundEvents.f_144110_, 1.0f, 0.7f);
                }
            }
            // periodic cleanup so the cooldown map doesn't keep growing
            if (f_19797_ % 200 == 0) trample.clear();
        }
        // Dash hits use a box widened by 0.4 instead of 0.3. They exclude itself, the rider, the
        // owner, players where m_7500_() holds and TamableAnimals passing m_21830_ with this mob's
        // owner; unlike trampling, other players can be hit.
        if (dashTicks > 0) {
            Entity rider = m_6688_();
            for (LivingEntity le : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.4), e ->
                    e != this && e != rider && e.m_6084_()
                    && !(e instanceof TamableAnimal t && t.m_21824_() && t.m_21830_(m_269323_()))
                    && !(e instanceof Player pl && (pl == m_269323_() || pl.m_7500_())))) {
                // add returns false for repeats, so each entity takes the 12 damage and the
                // dashDir × 1.4 knockback once per dash.
                if (dashHit.add(le.m_20148_())) {
                    le.m_6469_(rider instanceof Player pl ? m_269291_().m_269075_(pl) : m_269291_().m_269333_(this), 12f);
                    le.m_5997_(dashDir.f_82479_ * 1.4, 0.5, dashDir.f_82481_ * 1.4);
                    le.f_19864_ = true;
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
                            le.m_20185_(), le.m_20186_() + 1, le.m_20189_(), 20, 0.3, 0.4, 0.3, 0.1);
                    m_5496_(SoundEvents.f_11668_, 0.8f, 1.2f);
                }
            }
            // Emitting on even ticks only halves the dust count.
            if (f_19797_ % 2 == 0) {
                level.m_8767_(GREEN, m_20185_(), m_20186_() + 0.2, m_20189_(), 4, 0.6, 0.1, 0.6, 0);
            }
        }
    }

    @Nullable
    private LivingEntity combatTarget() {
        LivingEntity owner = m_269323_();
        if (owner == null) return null;
        for (LivingEntity candidate : new LivingEntity[] {owner.m_21214_(), owner.m_21188_()}) {
            if (candidate != null && candidate.m_6084_() && candidate != this && !(candidate instanceof Player)
                    && candidate.m_20280_(this) < 256 && !(candidate instanceof TamableAnimal t && t.m_21824_())) {
                return candidate;
            }
        }
        return null;
    }

    // --- Riding & dash ---

    @Nullable
    public LivingEntity m_6688_() {
        // Only an owning Player passenger counts. Anyone else yields null, which also removes them
        // from the rider exclusions in trampling and dashing and from the immunity in m_6469_.
        return (m_21824_() && m_146895_() instanceof Player p && m_21830_(p)) ? p : null;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public double m_6048_() {
        // The offset tracks the stage size, plus 0.35 for a Player, e.g. 2.35 at stage 3.
        return size() + (m_146895_() instanceof Player ? 0.35 : 0);
    }

    @Override
    protected void m_274498_(Player driver, Vec3 input) {
        super.m_274498_(driver, input);
        // During a dash the yaw comes from dashDir through Mth.m_14136_ times 57.2957763671875
        // (180/π as a float), so the heading stays fixed; otherwise it copies the driver's
        // m_146908_().
        float yaw = dashTicks > 0
                ? (float) (Mth.m_14136_(-dashDir.f_82479_, dashDir.f_82481_) * 57.2957763671875)
                : driver.m_146908_();
        m_146922_(yaw);
        // The same yaw is written to three more fields so they all match.
        f_19859_ = yaw;
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /**
     * Outside dash and stun, strafe 1 becomes 0.6, forward 1 stays 1 and backward -1 becomes -0.4.
     */
    @Override
    protected Vec3 m_274312_(Player driver, Vec3 input) {
        if (dashTicks > 0) return new Vec3(0, 0, 1); // forward along the dash direction
        if (stunTicks > 0) return Vec3.f_82478_;
        // full forward input, reduced strafing and backward input
        return new Vec3(driver.f_20900_ * 0.6f, 0,
                driver.f_20902_ > 0 ? driver.f_20902_ : driver.f_20902_ * 0.4f);
    }

    @Override
    protected float m_245547_(Player driver) {
        // 1.2 while dashing; otherwise f_22279_ × 1.6, which is 0.48 with the 0.3 base from
        // createAttributes.
        return dashTicks > 0 ? 1.2f : (float) m_21133_(Attributes.f_22279_) * 1.6f;
    }

    // PlayerRideableJumping: the jump input starts a dash
    @Override
    public void m_7888_(int charge) {
        startDash(charge);
    }

    @Override
    public boolean m_7132_() {
        // A dash needs stage 3, no dash in progress and no stun.
        return stage() == 3 && dashTicks == 0 && stunTicks == 0;
    }

    @Override
    public void m_7199_(int charge) {
        // Both jump callbacks start a dash; this one also plays a sound.
        startDash(charge);
        m_5496_(SoundEvents.f_12361_, 1.5f, 0.8f);
    }

    @Override
    public void m_8012_() {
    }

    private void startDash(int charge) {
        // The gate is rechecked here, so a charge of 0 or below, or a call while stunned, does
        // nothing. Charge 45 gives 6 + 45 / 10 = 10 ticks by integer division, and charges above
        // 100 are clamped, so the longest dash is 16 ticks.
        if (!m_7132_() || charge <= 0) return;
        Entity rider = m_6688_();
        Vec3 look = rider != null ? rider.m_20154_() : m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A near-vertical look leaves a horizontal vector with length squared under 0.0001, so +z
        // is used instead of normalising it.
        dashDir = flat.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flat.m_82541_();
        dashTicks = 6 + Mth.m_14045_(charge, 0, 100) / 10;
        dashHit.clear();
    }

    /** Dash length for a charge scale of 0..1. */
    public static float dashLength(float charge01) {
        // Uses the tick formula with charge01 = charge / 100, scaled by 0.9: 0 gives 5.4 and 1
        // gives 14.4.
        return (6f + Mth.m_14036_(charge01, 0f, 1f) * 10f) * 0.9f;
    }

    // --- Combat, taming flags ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // ignores damage from its owner or rider; otherwise only pickaxe hits and
        // damage in the DamageTypeTags.f_268738_ tag get through
        if (source.m_7639_() != null && (source.m_7639_() == m_269323_() || source.m_7639_() == m_6688_())) {
            return false;
        }
        // The pickaxe test reads m_7640_, while the owner/rider rule above reads m_7639_ and runs
        // first, so those two stay immune even holding a pickaxe.
        boolean pickaxeHit = source.m_7640_() instanceof LivingEntity le
                && Pickaxes.is(le.m_21205_());
        if (!pickaxeHit && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Returns false without calling super, whatever the inputs.
        return false;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    // --- Sounds ---

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // No sound in this slot while sitting.
        return m_21827_() ? null : SoundEvents.f_144243_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144110_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144050_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Louder and deeper as it grows: size 0.45 gives volume 0.535 and pitch 1.265, while 2.0
        // gives 1.0 and 0.8.
        m_5496_(SoundEvents.f_144112_, 0.4f + size() * 0.3f, 1.4f - size() * 0.3f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stage is saved alongside growth rather than recomputed, and m_7378_ restores it
        // directly.
        tag.m_128405_("Stage", stage());
        tag.m_128356_("Growth", growth);
        tag.m_128379_("Locked", locked());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        growth = tag.m_128454_("Growth");
        f_19804_.m_135381_(LOCKED, tag.m_128471_("Locked"));
        // A missing Stage key falls back to 1, and any value is clamped to 1..3 before HEALTH is
        // indexed.
        f_19804_.m_135381_(STAGE, Mth.m_14045_(tag.m_128441_("Stage") ? tag.m_128451_("Stage") : 1, 1, 3));
        m_6210_();
        // applyStage runs on every load, so each load also adds up to 30 health.
        applyStage();
    }

    /** Sets the stage directly, with the matching growth. */
    public void devStage(int s) {
        // Sets growth to the lower bound of stage s, e.g. s = 2 gives 1,800,000, so
        // stageFor(growth) agrees with s for 1..3.
        growth = STAGE_TICKS * (s - 1);
        setStage(s);
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays at the entity's position with SoundSource.NEUTRAL through the level, and is
        // skipped while m_20067_() holds.
        if (!m_20067_()) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    public AABB dashArea() {
        // The dash hit test in m_8119_ uses this same box widened by 0.4.
        return m_20191_();
    }
}
