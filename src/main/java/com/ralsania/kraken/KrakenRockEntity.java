/*
 * Flies a rock along a parabolic arc from a start point to a target, then hits everything around
 * the target. setup stores the owner and damage in fields and writes the kind, flight length and
 * both endpoints into synced data. at and progress read only that synced data, so every side that
 * has it computes the same path. Each m_8119_ call recomputes the position from the counter
 * f_19797_. When the arc ends on a ServerLevel, it damages and pushes nearby living entities,
 * plays particles and sounds, and removes itself.
 */
package com.ralsania.kraken;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class KrakenRockEntity extends Entity {
    /**
     * KIND only chooses between two impact sounds, FLIGHT is the arc length in counter steps, and
     * FROM and TO hold the endpoints as float vectors.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(KrakenRockEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FLIGHT = SynchedEntityData.m_135353_(KrakenRockEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> FROM = SynchedEntityData.m_135353_(KrakenRockEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> TO = SynchedEntityData.m_135353_(KrakenRockEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Used as is when setup is never called.
     */
    private float damage = 12.0F;
    /**
     * Kept only in memory. When it is null or not a LivingEntity, the impact uses the other damage
     * source branch.
     */
    @Nullable
    private Entity owner;

    public KrakenRockEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The synced values are written before m_146884_ moves the entity to the start, so the first
     * position matches the arc. A ticks value of zero or less is treated as 1 by progress.
     */
    public void setup(Entity owner, Vec3 from, Vec3 to, int ticks, int kind, float damage) {
        this.owner = owner;
        this.damage = damage;
        f_19804_.m_135381_(KIND, kind);
        f_19804_.m_135381_(FLIGHT, ticks);
        f_19804_.m_135381_(FROM, from.m_252839_());
        f_19804_.m_135381_(TO, to.m_252839_());
        m_146884_(from);
    }

    public int kind() {
        return f_19804_.m_135370_(KIND);
    }

    // Parabolic arc from start to target; the peak grows with the distance.
    public Vec3 at(float t) {
        Vec3 from = new Vec3(f_19804_.m_135370_(FROM));
        Vec3 to = new Vec3(f_19804_.m_135370_(TO));
        // Example: endpoints 40 apart give an arcHeight of 18. At t = 0.5, 4 * 18 * 0.5 * 0.5 =
        // 18, so the peak sits 18 above the midpoint of the straight line, and both ends add 0.
        double arcHeight = 8.0D + from.m_82554_(to) * 0.25D;
        return from.m_165921_(to, t).m_82520_(0.0D, 4.0D * arcHeight * t * (1.0D - t), 0.0D);
    }

    public float progress(float partial) {
        // Math.max guards against dividing by zero. Math.min caps the result at 1, so at() stops
        // on the target. Example: FLIGHT 20, counter 10 and partial 0.5 give 10.5 / 20 = 0.525.
        return Math.min(1.0F, (f_19797_ + partial) / Math.max(1, f_19804_.m_135370_(FLIGHT)));
    }

    @Override
    protected void m_8097_() {
        // These defaults describe a harmless arc until setup overwrites them.
        f_19804_.m_135372_(KIND, 0);
        f_19804_.m_135372_(FLIGHT, 20);
        f_19804_.m_135372_(FROM, new Vector3f());
        f_19804_.m_135372_(TO, new Vector3f());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The position comes from the formula rather than from motion, so it cannot drift off the
        // arc.
        float t = progress(0.0F);
        Vec3 pos = at(t);
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Impact runs only on a ServerLevel, on the first update where progress reaches 1, and the
        // entity removes itself in the same branch.
        if (m_9236_() instanceof ServerLevel level && t >= 1.0F) {
            Vec3 center = new Vec3(f_19804_.m_135370_(TO));
            // The box around the target spans 5.2 by 5.0 by 5.2. Dead entities and krakens are
            // filtered out, so the thrower never hits its own kind.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(2.6D, 2.5D, 2.6D),
                    entity -> entity.m_6084_() && !KrakenEntity.isKraken(entity))) {
                // The hit is credited to the owner only when the owner is a LivingEntity.
                target.m_6469_(owner instanceof LivingEntity attacker ? m_269291_().m_269333_(attacker) : m_269291_().m_269264_(), damage);
                // Only the horizontal offset from the impact point is kept, so the push direction
                // is flat.
                Vec3 push = target.m_20182_().m_82546_(center).m_82542_(1.0D, 0.0D, 1.0D);
                // A target almost exactly above the centre has no direction to normalize and gets
                // damage without a push.
                if (push.m_82556_() > 1.0E-4D) {
                    push = push.m_82541_();
                    // Adds 0.7 outward and a fixed 0.5 upward on top of the target's current
                    // motion.
                    target.m_20256_(target.m_20184_().m_82520_(push.f_82479_ * 0.7D, 0.5D, push.f_82481_ * 0.7D));
                    target.f_19864_ = true;
                }
            }
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 2, 0.6D, 0.2D, 0.6D, 0.0D);
            level.m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 30, 1.2D, 0.3D, 1.2D, 0.2D);
            // A kind of 1 picks the first sound, and any other kind picks the second.
            level.m_5594_(null, BlockPos.m_274446_(center), kind() == 1 ? SoundEvents.f_12630_ : SoundEvents.f_12442_,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.2F);
            m_146870_();
        }
        // Removes the entity once the counter passes 200, even when a long FLIGHT has not reached
        // the target.
        if (f_19797_ > 200) m_146870_();
    }

    /**
     * Both tag methods ignore their tag, so owner, damage and synced values are never written to
     * or read from it.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The double cast only widens the packet's generic type to match the return type.
        return (Packet<ClientGamePacketListener>) (Packet<?>) new ClientboundAddEntityPacket(this);
    }
}
