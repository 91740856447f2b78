/*
 * Ambient flying creature whose server AI, in m_8024_, looks for the nearest block with light
 * emission 7 or more in a 25x13x25 box around it. It rescans every 30 ticks, staggered per moth,
 * or at once if the current source goes dark. While it has a light it orbits it with changing
 * radius and height plus random jitter. Otherwise it wanders to random points picked through
 * VoidFlight. The light, when present, always overrides the wander goal.
 */
package com.ralsania.voiddim.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Gray Moth – moths that crave brightness.
 * They search nearby blocks for the closest light source and circle it, wandering when none is found.
 * Harmless and silent.
 */
public class GrayMothEntity extends AmbientCreature {
    /**
     * Half-sizes of the search box: 12 horizontally and 6 vertically.
     */
    private static final int SEARCH_H = 12, SEARCH_V = 6;

    /**
     * Light block being orbited; null when none was found.
     */
    @Nullable private BlockPos light;
    @Nullable private Vec3 goal;
    /**
     * Ticks left before a fresh wander goal is chosen.
     */
    private int retarget;

    public GrayMothEntity(EntityType<? extends GrayMothEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 4.0D);
    }

    // ---- drift toward nearby light, orbit it ----

    private boolean lit(BlockPos pos) {
        // Positions in unloaded chunks count as unlit; 7 is the minimum emission on the 0..15
        // scale.
        return this.m_9236_().m_46749_(pos) && this.m_9236_().m_8055_(pos).getLightEmission(this.m_9236_(), pos) >= 7;
    }

    @Nullable private BlockPos findLight() {
        BlockPos c = this.m_20183_();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        // Each call scans 25 * 13 * 25 = 8125 positions.
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-SEARCH_H, -SEARCH_V, -SEARCH_H), c.m_7918_(SEARCH_H, SEARCH_V, SEARCH_H))) {
            double d = p.m_123331_(c);
            // Strict < keeps the first-found of equally near lights; the immutable copy is needed
            // because the iterator reuses one mutable position.
            if (d < bd && lit(p)) { bd = d; best = p.m_7949_(); }
        }
        return best;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Adding the entity id spreads rescans of different moths across the 30 ticks.
        if ((this.f_19797_ + this.m_19879_()) % 30 == 0 || (light != null && !lit(light))) light = findLight();

        if (light != null) {
            // The id gives each moth its own phase; the angle advances 0.16 radians per tick, a
            // full circle in about 39 ticks.
            float t = this.f_19797_ * 0.16f + this.m_19879_();
            // Orbit radius swings between 0.4 and 1.4 blocks.
            double r = 0.9 + 0.5 * Mth.m_14031_(t * 0.37f);
            Vec3 c = Vec3.m_82512_(light);
            // Height is 0.4 ± 0.5 above the block centre, from -0.1 to 0.9.
            Vec3 orbit = c.m_82520_(Math.cos(t) * r, 0.4 + 0.5 * Mth.m_14031_(t * 0.6f), Math.sin(t) * r);
            // Gaussian noise scaled to 0.03 is added after steering so the orbit looks fluttery.
            Vec3 jitter = new Vec3(this.f_19796_.m_188583_(), this.f_19796_.m_188583_(), this.f_19796_.m_188583_()).m_82490_(0.03);
            VoidFlight.steer(this, orbit, 0.22, 0.3);
            this.m_20256_(this.m_20184_().m_82549_(jitter));
            return;
        }
        // A new wander point is chosen when there is none, the 60..139 tick timer expires, or it
        // is within 1 block; the timer only decrements while a goal exists.
        if (goal == null || --retarget <= 0 || goal.m_82557_(this.m_20182_()) < 1) {
            goal = VoidFlight.wander(this, 10, 4);
            retarget = 60 + this.f_19796_.m_188503_(80);
        }
        VoidFlight.steer(this, goal, 0.14, 0.15);
        // Adds a small vertical bob of at most 0.01 per tick.
        this.m_20256_(this.m_20184_().m_82520_(0, Mth.m_14031_(this.f_19797_ * 0.5f) * 0.01, 0));
    }

    @Override public boolean m_142535_(float f, float m, DamageSource s) { return false; }
    /**
     * Cannot be pushed, and m_6138_ below also stops it pushing others.
     */
    @Override public boolean m_6094_() { return false; }

    @Override
    protected void m_6138_() { }

    /**
     * Null ambient sound keeps it silent.
     */
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11733_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11732_; }
    @Override protected float m_6121_() { return 0.3f; }
    @Override public float m_6100_() { return 1.6f; }
}
