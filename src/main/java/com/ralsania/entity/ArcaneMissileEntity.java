/*
 * A homing projectile that steers toward enemies ahead of it, bursts on any impact, and bursts
 * anyway once f_19797_ passes 60. The thrower constructor fires a spell shot. The position
 * constructor marks a tower shot that may only hit Enemy entities. m_8119_ either draws the trail,
 * when f_46443_ is set, or handles lifetime and steering. Hits pass the m_5603_ filter, then
 * m_5790_ applies damage and knockback, and m_6532_ ends in burst(). Damage and the tower flag are
 * saved and restored through the tag methods.
 */
package com.ralsania.entity;

import java.util.Comparator;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Homing arcane projectile: bends toward the nearest enemy in its forward cone,
    bursts on impact. Owned (spell) or ownerless (tower). */
public class ArcaneMissileEntity extends ThrowableProjectile {
    /**
     * Shared dust particle, drawn every call on the trail branch and sixteen at a time in burst().
     */
    public static final DustParticleOptions DUST =
            new DustParticleOptions(new Vector3f(0.72f, 0.42f, 1.0f), 0.9f);

    /**
     * The 4.0 default holds only for the EntityType constructor. The other two constructors
     * overwrite it, and loading replaces it with the saved "Damage".
     */
    private float damage = 4.0f;
    /**
     * Set only by the position constructor or by loading "Tower"; m_5603_ reads it to restrict
     * hits.
     */
    private boolean tower;

    public ArcaneMissileEntity(EntityType<? extends ArcaneMissileEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public ArcaneMissileEntity(Level level, LivingEntity thrower, float damage) {
        super(ModEntities.ARCANE_MISSILE.get(), thrower, level);
        this.m_20242_(true);
        this.damage = damage;
    }

    /** Ownerless tower shot. */
    public ArcaneMissileEntity(Level level, Vec3 pos, float damage) {
        super(ModEntities.ARCANE_MISSILE.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_, level);
        this.m_20242_(true);
        this.damage = damage;
        this.tower = true;
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On this branch only the trail is drawn: dust on each call, plus a second particle with a
        // small random drift on even counts. The return keeps lifetime and steering off this side.
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(DUST, m_20185_(), m_20186_() + 0.1, m_20189_(), 0.0, 0.0, 0.0);
            if (f_19797_ % 2 == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 0.1, m_20189_(),
                        (f_19796_.m_188500_() - 0.5) * 0.03, (f_19796_.m_188500_() - 0.5) * 0.03, (f_19796_.m_188500_() - 0.5) * 0.03);
            }
            return;
        }
        if (f_19797_ > 60) { burst(); return; } // fizzle after ~3s
        // steering: gently bend toward the nearest enemy inside a ~50° forward cone
        Vec3 v = m_20184_();
        // Steering waits past the first two counts and needs a speed above a tiny threshold, so
        // that v has a usable direction.
        if (f_19797_ > 2 && v.m_82556_() > 1.0e-4) {
            Vec3 dir = v.m_82541_();
            // Candidates lie in a box reaching 10 blocks from the block position on each axis.
            // They must be Enemy, pass m_6084_(), and not be m_19749_(), and their mid-height
            // point must fall inside the cone around dir. The nearest by m_20280_ wins.
            LivingEntity target = m_9236_()
                    .m_6443_(LivingEntity.class,
                            new AABB(m_20183_()).m_82400_(10.0),
                            e -> e instanceof Enemy && e.m_6084_() && e != m_19749_()
                                    && e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0).m_82546_(m_20182_()).m_82541_().m_82526_(dir) > 0.64)
                    .stream().min(Comparator.comparingDouble(e -> e.m_20280_(this))).orElse(null);
            if (target != null) {
                // The wanted velocity points at the target's mid-height with v's own length and is
                // blended 85/15 into v. Example: v = (1,0,0) and want = (0,0,1) give
                // (0.85,0,0.15), length about 0.86, so each turn also sheds a little speed.
                Vec3 want = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(m_20182_())
                        .m_82541_().m_82490_(v.m_82553_());
                m_20256_(v.m_82490_(0.85).m_82549_(want.m_82490_(0.15)));
            }
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // tower shots only hit enemies
        if (tower && !(target instanceof Enemy)) return false;
        // The superclass test must also pass, and missiles never collide with one another.
        return super.m_5603_(target) && !(target instanceof ArcaneMissileEntity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_() instanceof ServerLevel) {
            Entity target = result.m_82443_();
            // Knockback follows only a hit that m_6469_ accepted, and only on a LivingEntity.
            if (target.m_6469_(m_269291_().m_269104_(this, m_19749_()), damage) && target instanceof LivingEntity living) {
                // The push is the horizontal part of the velocity scaled to length 0.25, plus a
                // fixed 0.08 upward. Velocity (0.6, -0.2, 0.8) gives a push of (0.15, 0.08, 0.2).
                Vec3 push = m_20184_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(0.25);
                living.m_5997_(push.f_82479_, 0.08, push.f_82481_);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Any hit, on a block or an entity, bursts the missile, but only when f_46443_ is unset,
        // so the burst runs on one side.
        if (!m_9236_().f_46443_) burst();
    }

    private void burst() {
        // Effects need a ServerLevel, but the removal below runs either way, so a fizzle or a hit
        // always ends the missile.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(DUST, m_20185_(), m_20186_(), m_20189_(), 16, 0.2, 0.2, 0.2, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 8, 0.05, 0.05, 0.05, 0.12);
            sl.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_(), m_20189_(), 6, 0.2, 0.2, 0.2, 0.0);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 0.7f, 1.4f);
        }
        m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both fields are written on every save, so a reloaded tower shot keeps its damage and its
        // Enemy-only filter.
        tag.m_128350_("Damage", damage);
        tag.m_128379_("Tower", tower);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        damage = tag.m_128457_("Damage");
        tower = tag.m_128471_("Tower");
    }
}
