/*
 * Singularity entity whose server tick first raytraces the move it is about to make and detonates
 * through VoidBlockItem.blast on any block. If nothing is hit, it moves, draws its vortex and
 * pulls nearby entities toward itself, and it blasts when its lifetime runs out. The client only
 * spawns particles. Builder methods chain after construction: scale and solar are synced data that
 * clients read, the rest are plain fields, and all are saved and loaded with the entity. A held
 * hole skips raytracing, stays still, pulls over a fixed wide radius and vanishes at its hold tick
 * without a blast.
 */
package com.ralsania.entity;

import com.ralsania.item.VoidBlockItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A drifting singularity: travels in the direction thrown pulling entities in, detonates on block
 * contact, or after 50 ticks in the air (100 when scaled up).
 */
public class VoidHoleEntity extends Entity {
    private static final int LIFETIME_TICKS = 50;
    private static final double SPEED = 0.7;
    /**
     * Base pull radius, scaled in the tick by size and by the square root of pullMul.
     */
    private static final double PULL_RADIUS = 7;

    @Nullable private UUID ownerId;

    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(VoidHoleEntity.class, EntityDataSerializers.f_135029_);
    // Solar variant uses different particles
    private static final EntityDataAccessor<Boolean> SOLAR =
            SynchedEntityData.m_135353_(VoidHoleEntity.class, EntityDataSerializers.f_135035_);

    public VoidHoleEntity(EntityType<? extends VoidHoleEntity> type, Level level) {
        super(type, level);
        // The tick moves the entity by setting its position directly, so its own physics stay off.
        this.f_19794_ = true;
    }

    public VoidHoleEntity(Level level, Entity owner, Vec3 at, Vec3 direction) {
        this(ModEntities.VOID_HOLE.get(), level);
        this.ownerId = owner.m_20148_();
        // Placed half a block low because the tick works from a centre half a block up, which puts
        // that centre at the given point.
        m_6034_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        // The direction is normalised, so travel is 0.7 blocks per tick whatever its length.
        m_20256_(direction.m_82541_().m_82490_(SPEED));
    }

    @Nullable
    private Entity owner() {
        // Resolved again on each call. It is null on the client or when the owner is not loaded,
        // and the helpers then get a null owner.
        return ownerId != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(ownerId) : null;
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(SCALE, 1f); f_19804_.m_135372_(SOLAR, false); }
    public boolean solar() { return f_19804_.m_135370_(SOLAR); }
    public VoidHoleEntity solar(boolean solar) { f_19804_.m_135381_(SOLAR, solar); return this; }
    public float scale() { return f_19804_.m_135370_(SCALE); }
    /**
     * Saved inverted as NoGrief; noGrief clears it.
     */
    private boolean corrupt = true;

    /** When > 0, the entity stays in place until tickCount reaches hold, then bursts into particles and vanishes. */
    private int hold;
    /**
     * hold is compared with tickCount, the entity's age, so hold(40) ends the hole when it is 40
     * ticks old. Velocity is zeroed so the hole stays put.
     */
    public VoidHoleEntity hold(int ticks) { hold = ticks; m_20256_(Vec3.f_82478_); return this; }

    private double pullMul = 1;

    /** Multiplies the velocity by speedMul and the pull strength by pullMul. */
    public VoidHoleEntity fast(double speedMul, double pullMul) {
        // Scales the current velocity, so it must come after the constructor and has no effect on
        // a held hole.
        m_20256_(m_20184_().m_82490_(speedMul));
        this.pullMul = pullMul;
        return this;
    }

    public VoidHoleEntity noGrief() { corrupt = false; return this; }

    public VoidHoleEntity scaled(float multiplier) { f_19804_.m_135381_(SCALE, multiplier); return this; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Impact is checked before moving, so the segment tested is the one about to be travelled.
        // A detonation returns at once.
        if (!m_9236_().f_46443_ && hold <= 0 && impact((ServerLevel) m_9236_())) return;
        // Only the server advances the position.
        if (!m_9236_().f_46443_) m_146884_(m_20182_().m_82549_(m_20184_()));

        Vec3 center = m_20182_().m_82520_(0, 0.5, 0);
        if (m_9236_().f_46443_) {
            for (int i = 0; i < 3; i++) m_9236_().m_7106_(solar() ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_,
                    center.f_82479_ + (f_19796_.m_188500_() - 0.5) * 2, center.f_82480_ + (f_19796_.m_188500_() - 0.5) * 2,
                    center.f_82481_ + (f_19796_.m_188500_() - 0.5) * 2, 0, 0, 0);
            return;
        }

        ServerLevel level = (ServerLevel) m_9236_();
        Entity owner = owner();
        // Size factor. Scale 2 with pullMul 1 pulls within 14 blocks at strength about 0.31,
        // blasts with 16 and 12, and lives 100 ticks instead of 50. Raising pullMul to 4 doubles
        // that radius and quadruples the strength.
        float s = scale();
        VoidBlockItem.vortexParticles(level, center, f_19797_, 1.6 * s, solar());
        // A held hole pulls from a wide fixed radius; a moving one scales its pull with size and pullMul
        if (hold > 0) VoidBlockItem.pull(level, center, 34, 0.2, owner);
        else VoidBlockItem.pull(level, center, PULL_RADIUS * s * Math.sqrt(pullMul), 0.22 * Math.sqrt(s) * pullMul, owner);

        if (hold > 0) {
            if (f_19797_ >= hold) {
                // A held hole ends in a particle burst only, with no blast.
                level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 120, 0.5, 0.5, 0.5, 1);
                m_146870_();
            }
        } else if (f_19797_ >= LIFETIME_TICKS * (s > 1 ? 2 : 1)) {
            // Lifetime over: detonates in mid-air at its centre.
            VoidBlockItem.blast(level, center, 8 * s, 6 * s, owner, solar());
            m_146870_();
        }
    }

    /** Raytrace the travel segment; detonate at the hit (walls/blocks only — entities are pulled, not hit). */
    private boolean impact(ServerLevel level) {
        float s = scale();
        Entity owner = owner();
        // The segment runs from the centre to where the centre will be after this tick's velocity.
        Vec3 from = m_20182_().m_82520_(0, 0.5, 0), to = from.m_82549_(m_20184_());
        // Only block colliders count and fluids are ignored, so the hole passes through water and
        // through entities.
        BlockHitResult bh = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (bh.m_6662_() != HitResult.Type.BLOCK) return false;
        Vec3 at = bh.m_82450_().m_82546_(m_20184_().m_82541_().m_82490_(0.3)); // center the crater on the wall, not inside it
        VoidBlockItem.blast(level, at, 8 * s, 6 * s, owner, solar());
        m_146870_();
        return true;
    }

    @Override public boolean m_6087_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        corrupt = !tag.m_128471_("NoGrief");
        hold = tag.m_128451_("Hold");
        // A missing PullMul tag means 1, matching the field's default.
        pullMul = tag.m_128441_("PullMul") ? tag.m_128459_("PullMul") : 1;
        // Without a Scale tag the synced scale keeps its default of 1.
        if (tag.m_128441_("Scale")) f_19804_.m_135381_(SCALE, tag.m_128457_("Scale"));
        f_19804_.m_135381_(SOLAR, tag.m_128471_("Solar"));
        if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("NoGrief", !corrupt);
        tag.m_128405_("Hold", hold);
        tag.m_128347_("PullMul", pullMul);
        tag.m_128350_("Scale", scale());
        tag.m_128379_("Solar", solar());
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }
}
