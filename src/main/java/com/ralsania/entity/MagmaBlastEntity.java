/*
 * Projectile whose look depends on the synced RED flag, which selects among FireBlockItem's flame,
 * wisp and ember particles. Client ticks only draw the trail, while server ticks end the shot
 * after MAX_LIFETIME_TICKS without exploding. On impact the server explodes with power
 * EXPLOSION_POWER one block above the hit, using interaction NONE. It then plays a sound, sets
 * each living entity in range other than m_19749_ alight for 10, draws mushroomCloud and ends
 * itself.
 */
package com.ralsania.entity;

import com.ralsania.item.FireBlockItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ball of magma that detonates on impact, setting nearby mobs on fire
 * beneath a mushroom cloud.
 */
public class MagmaBlastEntity extends AbstractHurtingProjectile {

    private static final float EXPLOSION_POWER = 7f;
    private static final int FIRE_RADIUS = 8;
    /**
     * The check is a strict greater-than, so the shot ends on tick 201.
     */
    private static final int MAX_LIFETIME_TICKS = 200;

    private static final EntityDataAccessor<Boolean> RED =
            SynchedEntityData.m_135353_(MagmaBlastEntity.class, EntityDataSerializers.f_135035_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers RED with a default of false, so shots use the non-red particles unless setRed
        // is called.
        this.f_19804_.m_135372_(RED, false);
    }

    /** Switches the particles to their red variant. */
    public void setRed(boolean red) {
        // Every particle helper reads isRed at each use, so changing the flag mid-flight switches
        // all later trail and cloud particles.
        this.f_19804_.m_135381_(RED, red);
    }

    public boolean isRed() { return this.f_19804_.m_135370_(RED); }

    private ParticleOptions flame() { return FireBlockItem.flame(isRed()); }

    public MagmaBlastEntity(EntityType<? extends MagmaBlastEntity> type, Level level) {
        super(type, level);
    }

    public MagmaBlastEntity(Level level, LivingEntity owner, Vec3 direction) {
        super(ModEntities.MAGMA_BLAST.get(), owner, direction.f_82479_, direction.f_82480_, direction.f_82481_, level);
    }

    @Override protected boolean m_5931_() { return false; }
    /**
     * Feeds the parent's trail particle through flame, so it also follows RED.
     */
    @Nullable @Override protected ParticleOptions m_5967_() { return flame(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // Client-side trail: smoke, core, trailing wisps, embers.
            m_9236_().m_7106_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(), 0, 0.02, 0);
            // The core uses f_123756_ when not red and the red flame otherwise.
            m_9236_().m_7106_(isRed() ? flame() : ParticleTypes.f_123756_,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 0, 0, 0);
            Vec3 v = m_20184_();
            for (int i = 0; i < 2; i++) {
                // t sets how far back along the current velocity each wisp is placed, and the
                // three jitter terms add up to 0.3 either way on each axis.
                double t = f_19796_.m_188500_();
                m_9236_().m_7106_(FireBlockItem.wisp(isRed()),
                        m_20185_() - v.f_82479_ * t + (f_19796_.m_188500_() - 0.5) * 0.6,
                        m_20186_() + 0.5 - v.f_82480_ * t + (f_19796_.m_188500_() - 0.5) * 0.6,
                        m_20189_() - v.f_82481_ * t + (f_19796_.m_188500_() - 0.5) * 0.6,
                        -v.f_82479_ * 0.1, 0.02, -v.f_82481_ * 0.1);
            }
            m_9236_().m_7106_(FireBlockItem.ember(isRed()),
                    m_20185_(), m_20186_() + 0.5, m_20189_(),
                    (f_19796_.m_188500_() - 0.5) * 0.15, 0.05, (f_19796_.m_188500_() - 0.5) * 0.15);
            return;
        }
        if (f_19797_ > MAX_LIFETIME_TICKS) {
            m_146870_();                                            // expire a lost shot (no boom)
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_() instanceof ServerLevel level) {
            double x = m_20185_(), y = m_20186_() + 1.0, z = m_20189_(); // detonate one block up
            // The blast blooms above the impact — no crater in the terrain.
            level.m_255391_(this, x, y, z, EXPLOSION_POWER, false, Level.ExplosionInteraction.NONE);
            level.m_6263_(null, x, y, z, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 3.0F, 0.6F);
            // Set nearby living entities, except the owner, on fire.
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(9), e -> e != m_19749_() && e.m_6084_())) {
                target.m_20254_(10);
            }
            // The cloud starts at m_20186_, the impact height, while the explosion sits one block
            // higher at y.
            mushroomCloud(level, x, m_20186_(), z);
            m_146870_();
            return;
        }
    }

    /** Lay lingering fire in a disc, leaving gaps so it doesn't cover everything. */
    private void igniteArea(ServerLevel level, BlockPos center) {
        // Walks a 17 by 7 by 17 box, 2023 positions, centered on center.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-FIRE_RADIUS, -3, -FIRE_RADIUS),
                center.m_7918_(FIRE_RADIUS, 3, FIRE_RADIUS))) {
            // Keeps positions whose m_123331_ to center is at most FIRE_RADIUS squared, 64,
            // turning the box into a rounded shape.
            if (pos.m_123331_(center) > FIRE_RADIUS * FIRE_RADIUS) continue;
            // Skips positions where m_188501_ exceeds 0.7, leaving the gaps.
            if (f_19796_.m_188501_() > 0.7f) continue;
            // Fire is placed only where the current state passes m_60795_ and
            // BaseFireBlock.m_49255_ accepts the spot facing up.
            if (level.m_8055_(pos).m_60795_()
                    && BaseFireBlock.m_49255_(level, pos, Direction.UP)) {
                level.m_46597_(pos, BaseFireBlock.m_49245_(level, pos));
            }
        }
    }

    /** Server-side detonation cloud: a stem of rising flame under a burnt mushroom cap. */
    private void mushroomCloud(ServerLevel level, double x, double y, double z) {
        level.m_8767_(ParticleTypes.f_123812_, x, y + 0.5, z, 1, 0, 0, 0, 0);

        // h takes 14 values, 0 to 7.8 in steps of 0.6, each layer spawning flame, wisp and smoke.
        for (double h = 0; h <= 8; h += 0.6) {                     // the stem
            level.m_8767_(flame(), x, y + h, z, 4, 0.7, 0.15, 0.7, 0.03);
            level.m_8767_(FireBlockItem.wisp(isRed()), x, y + h, z, 3, 0.6, 0.15, 0.6, 0.02);
            level.m_8767_(ParticleTypes.f_123755_, x, y + h, z, 5, 0.8, 0.15, 0.8, 0.02);
        }

        for (int i = 0; i < 40; i++) {                             // shockwave from stem base
            // Forty angles of pi / 20 (9 degrees) each complete one circle.
            double angle = i * Math.PI / 20;
            level.m_8767_(FireBlockItem.ember(isRed()), x, y + 0.8, z, 0,
                    Math.cos(angle), 0.5 + f_19796_.m_188500_(), Math.sin(angle), 0.3);
        }

        // The cap sits 8.5 above the base, just over the top stem layer at 7.8.
        double capY = y + 8.5;
        for (int i = 0; i < 32; i++) {                             // flattened cap blooming out
            double angle = i * Math.PI * 2 / 32;
            for (double r = 2.0; r <= 5.0; r += 1.0) {
                double px = x + Math.cos(angle) * r;
                double pz = z + Math.sin(angle) * r;
                // Rings at r = 2, 3, 4 and 5 drop 0, 0.35, 0.70 and 1.05 below capY.
                double py = capY - (r - 2.0) * 0.35;               // dips lower toward the rim
                level.m_8767_(ParticleTypes.f_123755_, px, py, pz, 2, 0.3, 0.25, 0.3, 0.01);
                // Only even spokes get flame, 16 of the 32, so the cap is mostly smoke.
                if (i % 2 == 0) level.m_8767_(flame(), px, py, pz, 1, 0.2, 0.15, 0.2, 0.01);
            }
        }
        level.m_8767_(ParticleTypes.f_123777_, x, capY, z, 16, 2.5, 0.5, 2.5, 0.02);
    }
}
