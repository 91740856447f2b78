/*
 * Flies a thrown block along an arc from a start point to a landing point. setup writes the
 * endpoints, flight ticks, block and size into synced data. Every tick, both sides recompute the
 * position from them with at(progress(0)). When progress reaches 1, the server damages and pushes
 * away living entities near the landing point, sends particles, an effect message and sounds, then
 * removes the entity. Damage and owner live only in server-side fields.
 */
package com.ralsania.jonkey;

import com.ralsania.network.ModNetwork;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A thrown block flying along a parabolic arc. The arc's endpoints and flight time are synced
 * at spawn and the position is computed from them every tick, so client and server follow the
 * same path. On landing it damages and knocks back living entities within ~{@link #RADIUS} of
 * the impact, then breaks apart.
 */
public class ThrownBlockEntity extends Entity {
    /**
     * All five are synced so the client can rebuild the same arc and render the block; their
     * defaults come from m_8097_.
     */
    private static final EntityDataAccessor<Optional<BlockState>> BLOCK = SynchedEntityData.m_135353_(ThrownBlockEntity.class, EntityDataSerializers.f_268618_);
    private static final EntityDataAccessor<Integer> FLIGHT = SynchedEntityData.m_135353_(ThrownBlockEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> FROM = SynchedEntityData.m_135353_(ThrownBlockEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> TO = SynchedEntityData.m_135353_(ThrownBlockEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(ThrownBlockEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Used for the search box, the distance cutoff and the radius sent in the effect message.
     */
    public static final double RADIUS = 2.6;
    /**
     * Neither synced nor saved; only the server copy, filled by setup, reads them.
     */
    private float damage = 12f;
    @Nullable private Entity owner;

    public ThrownBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no collision; the position is driven by the arc
    }

    public void setup(Entity owner, BlockState block, Vec3 from, Vec3 to, int flightTicks, float damage, float size) {
        this.owner = owner;
        this.damage = damage;
        f_19804_.m_135381_(BLOCK, Optional.of(block));
        f_19804_.m_135381_(FLIGHT, flightTicks);
        // Endpoints are stored as float vectors, so both sides compute the arc from
        // float-precision coordinates.
        f_19804_.m_135381_(FROM, from.m_252839_());
        f_19804_.m_135381_(TO, to.m_252839_());
        f_19804_.m_135381_(SIZE, size);
        // Places the entity at the arc's start.
        m_146884_(from);
    }

    public BlockState block() {
        // Falls back to a default state when no block was set.
        return f_19804_.m_135370_(BLOCK).orElse(Blocks.f_50493_.m_49966_());
    }

    public float size() {
        return f_19804_.m_135370_(SIZE);
    }

    public Vec3 at(float t) {
        Vec3 a = new Vec3(f_19804_.m_135370_(FROM));
        Vec3 b = new Vec3(f_19804_.m_135370_(TO));
        // Peak height grows with distance: endpoints 10 apart give h = 4 + 3 = 7.
        double h = 4.0 + a.m_82554_(b) * 0.3;
        // At t 0 and 1 the lift 4h·t(1−t) is zero, so the path starts at FROM and ends exactly on
        // TO; at t 0.5 the lift equals h.
        return a.m_165921_(b, t).m_82520_(0, 4 * h * t * (1 - t), 0); // straight lerp plus a parabolic arc peaking at h
    }

    public float progress(float partial) {
        // Age plus partial tick over flight ticks, capped at 1. With FLIGHT 20, age 10 and partial
        // 0.5, this gives 0.525. A FLIGHT of 0 or below is treated as 1.
        return Math.min(1f, (f_19797_ + partial) / Math.max(1, f_19804_.m_135370_(FLIGHT)));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(BLOCK, Optional.empty());
        f_19804_.m_135372_(FLIGHT, 20);
        f_19804_.m_135372_(FROM, new Vector3f());
        f_19804_.m_135372_(TO, new Vector3f());
        f_19804_.m_135372_(SIZE, 1.4f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both sides evaluate the same arc from synced values with partial 0, so their positions
        // agree without physics.
        float t = progress(0);
        Vec3 p = at(t);
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        // Impact runs only on the server, once t is 1, that is when age reaches FLIGHT; the client
        // copy just rests on TO until it is removed.
        if (m_9236_() instanceof ServerLevel sl && t >= 1f) {
            // The impact center is the synced landing point rather than the current position,
            // though at t 1 they coincide.
            Vec3 c = new Vec3(f_19804_.m_135370_(TO));
            // impact damage and outward knockback for everyone within horizontal reach of the landing point
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(RADIUS, 2.5, RADIUS),
                    e -> e.m_6084_() && e != owner)) {
                // Measuring to the center at the entity's own height makes the check horizontal.
                // The cutoff is 2.6 + 0.4 = 3.0, so the box corners, about 3.7 out, are excluded.
                Vec3 flat = new Vec3(c.f_82479_, e.m_20186_(), c.f_82481_);
                if (e.m_20182_().m_82554_(flat) > RADIUS + 0.4) continue;
                // Attributed to a living owner, otherwise to a generic source.
                e.m_6469_(owner instanceof LivingEntity le ? m_269291_().m_269333_(le) : m_269291_().m_269264_(), damage);
                Vec3 dir = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // An entity standing on the center has no outward direction, so it takes damage
                // but gets no push.
                if (dir.m_82556_() > 1e-4) {
                    dir = dir.m_82541_();
                    // Outward push of 0.7 horizontally and 0.45 up, added to the current motion.
                    e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.7, 0.45, dir.f_82481_ * 0.7));
                    e.f_19864_ = true;
                }
            }
            // impact particles, client effect and sounds
            BlockState b = block();
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, b), c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 60, 1.0, 0.3, 1.0, 0.2);
            sl.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 1, 0, 0, 0, 0);
            // Client effect message carrying the landing point, RADIUS and a random value below
            // 100.
            ModNetwork.fx(sl, new ModNetwork.Fx(17,
                    c.f_82479_, c.f_82480_, c.f_82481_, (float) RADIUS, 9f, f_19796_.m_188501_() * 100f, 0,
                    34, 0));
            // Sixteen angles π/8 apart cover the whole circle. With a count of 0, the cos, 0.03
            // and sin values set each particle's direction and 0.4 its speed, forming an outward
            // ring.
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI / 8;
                sl.m_8767_(ParticleTypes.f_123759_, c.f_82479_ + Math.cos(a) * 0.6, c.f_82480_ + 0.2, c.f_82481_ + Math.sin(a) * 0.6, 0,
                        Math.cos(a), 0.03, Math.sin(a), 0.4);
            }
            // The landed block's own sound, followed by a second, quieter one at a higher pitch.
            sl.m_5594_(null, BlockPos.m_274446_(c), b.m_60827_().m_56775_(), SoundSource.HOSTILE, 2f, 0.6f);
            sl.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 1.2f);
            m_146870_();
        }
        // Hard cap of 200 ticks on either side. It also removes a block whose FLIGHT exceeds 200
        // before it lands.
        if (f_19797_ > 200) m_146870_();
    }

    /**
     * No state is written or read, so the arc, owner and damage do not survive a save.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return (Packet<ClientGamePacketListener>) (Packet) new ClientboundAddEntityPacket(this); }
}
