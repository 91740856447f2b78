/*
 * Rock projectile that moves by adding its velocity to its position every tick, with no physics,
 * so it passes through blocks. On the server it hurts and knocks back each living entity whose box
 * overlaps its own, grown by 0.3. A UUID set limits each victim to one hit per shot. After its
 * lifetime it bursts into particles and is removed. launch sets position, velocity and lifetime in
 * one chained call after construction.
 */
package com.ralsania.voiddim.mob;

import com.ralsania.voiddim.ModVoid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A rock projectile that damages and pushes each living entity it passes through once. */
public class AbyssRockShot extends Entity {
    private int life = 60;
    /**
     * UUIDs of entities already struck by this shot.
     */
    private final Set<UUID> hit = new HashSet<>();

    public AbyssRockShot(EntityType<? extends AbyssRockShot> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public AbyssRockShot launch(Vec3 from, Vec3 velocity, int life) {
        this.m_146884_(from);
        this.m_20256_(velocity);
        this.life = life;
        return this;
    }

    @Override protected void m_8097_() { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();
        // Position advances on both sides so the client copy keeps moving; everything after this
        // line is server only.
        this.m_146884_(this.m_20182_().m_82549_(v));
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        // Rock-dust particles on every other tick.
        if (this.f_19797_ % 2 == 0) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            ModVoid.ABYSS_ROCK.get().m_49966_()),
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 2, 0.2, 0.2, 0.2, 0);
        }
        // Dead entities and the leviathan are excluded from hits.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.3),
                e1 -> e1.m_6084_() && !(e1 instanceof VoidLeviathanEntity))) {
            // add returns false for an entity already in the set, so repeats are skipped.
            if (hit.add(e.m_20148_())) {
                e.m_6469_(m_269291_().m_269564_(this), 9.0f);
                // Push is the horizontal velocity times 1.5 plus 0.4 up, e.g. velocity (0.8, 0, 0)
                // gives (1.2, 0.4, 0).
                e.m_5997_(v.f_82479_ * 1.5, 0.4, v.f_82481_ * 1.5);
                // Flags the changed velocity so it is sent to clients.
                e.f_19864_ = true;
            }
        }
        // Lifetime counts down only on the server; a life of 60 removes the shot after 60 ticks.
        if (--life <= 0) {
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 0.5, m_20189_(), 15, 0.3, 0.3, 0.3, 0.3);
            this.m_146870_();
        }
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Discarded as soon as it is loaded from a save, so shots never survive a reload.
     */
    @Override protected void m_7378_(CompoundTag tag) { m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) { }
}
