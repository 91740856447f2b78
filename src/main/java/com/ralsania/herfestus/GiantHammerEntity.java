package com.ralsania.herfestus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The giant hammer of Herfestus's finale: it drops out of the sky onto a point, landing after
 * the given number of ticks, rests there a moment and is gone. Landing point and fall time are
 * synced at spawn and the position is computed from them every tick; the blast itself is
 * Herfestus's.
 */
public class GiantHammerEntity extends Entity {
    private static final EntityDataAccessor<Vector3f> AT = SynchedEntityData.m_135353_(GiantHammerEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> FALL = SynchedEntityData.m_135353_(GiantHammerEntity.class, EntityDataSerializers.f_135028_);

    /** Height above the landing point it falls from. */
    public static final double DROP = 40;
    /** Ticks it rests after landing. */
    public static final int REST = 40;

    public GiantHammerEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no collision; the position is driven by the fall
    }

    public void setup(Vec3 at, int fallTicks) {
        f_19804_.m_135381_(AT, at.m_252839_());
        f_19804_.m_135381_(FALL, fallTicks);
        m_146884_(at.m_82520_(0, DROP, 0));
    }

    /** 0 at the top of the fall, 1 once landed. */
    private float progress(float partial) {
        return Math.min(1f, (f_19797_ + partial) / Math.max(1, f_19804_.m_135370_(FALL)));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(AT, new Vector3f());
        f_19804_.m_135372_(FALL, 34);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float t = progress(0);
        // falls faster and faster: height drops with t squared
        Vec3 p = new Vec3(f_19804_.m_135370_(AT)).m_82520_(0, DROP * (1 - t * t), 0);
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        if (!m_9236_().f_46443_ && f_19797_ > f_19804_.m_135370_(FALL) + REST) m_146870_();
    }

    /** Nothing is saved: a hammer in flight is not kept across a reload. */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return (Packet<ClientGamePacketListener>) (Packet) new ClientboundAddEntityPacket(this); }
}
