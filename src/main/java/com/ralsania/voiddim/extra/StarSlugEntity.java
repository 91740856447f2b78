/*
 * Defines a pathfinding mob with two attribute values and a fixed goal list. Its per-tick method
 * writes ModVoidExtra.STAR_TRAIL into its own position while it moves, and StarTrailBlock's
 * placement test decides where that is allowed. Its sounds come from fixed SoundEvents entries.
 */
package com.ralsania.voiddim.extra;

import com.ralsania.voiddim.ModVoidExtra;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A slow, passive slug that leaves star trail blocks on surfaces it crosses. Never despawns when far away. */
public class StarSlugEntity extends PathfinderMob {
    public StarSlugEntity(EntityType<? extends StarSlugEntity> t, Level l) { super(t, l); }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from PathfinderMob.m_21552_ and overrides two attributes with 8.0 and 0.12.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.12);
    }

    @Override
    protected void m_8099_() {
        // The goal selector runs lower numbers first. Priority 2 is unused, and PanicGoal at 1
        // outranks the stroll and look goals.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.6));
        this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.02f));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 6f));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Trails are written only when f_46443_ is false and f_19797_ is a multiple of 8 (ticks 0,
        // 8, 16 and so on). m_165925_ of the motion must also exceed 1.0E-5, so a slug that stands
        // still leaves nothing.
        if (!m_9236_().f_46443_ && f_19797_ % 8 == 0 && m_20184_().m_165925_() > 1.0E-5) {
            BlockPos pos = m_20183_();
            BlockState here = m_9236_().m_8055_(pos);
            BlockState trail = ModVoidExtra.STAR_TRAIL.get().m_49966_();
            // Both tests must pass: m_60795_ on the current state, and the trail's m_60710_, which
            // StarTrailBlock runs as a face test on the block below. Flag 3 is used.
            if (here.m_60795_() && trail.m_60710_(m_9236_(), pos)) m_9236_().m_7731_(pos, trail, 3);
        }
    }

    @Override public boolean m_6785_(double dist) { return false; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12468_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12467_; }
    /**
     * Ignores the block arguments, so every step plays the same sound with 0.15 and 1.4.
     */
    @Override protected void m_7355_(BlockPos p, BlockState s) { this.m_5496_(SoundEvents.f_12470_, 0.15f, 1.4f); }
}
