/*
 * Primed TNT with two flags, breakBlocks and cluster, that shape its detonation. The parent tick
 * drives the fuse, while this tick adds client particles, with an extra burst once m_32100_ drops
 * below 20. At detonation it explodes with power 4, using the TNT interaction only when
 * breakBlocks is set, and calls TrueAbilities.cluster on the server when cluster is set. It then
 * sprays a ring of particles. Both flags round-trip through the BreakBlocks and Cluster tags.
 */
package com.ralsania.entity;

import com.ralsania.item.TrueAbilities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

/** Primed magic TNT that may leave blocks intact and can burst into a cluster. */
public class MagicTntEntity extends PrimedTnt {

    /**
     * Set only by the positional constructor; an instance built from the type-only constructor
     * keeps false until a BreakBlocks tag is read.
     */
    private boolean breakBlocks;

    private boolean cluster;

    /** When true, the explosion also triggers a cluster burst. */
    public MagicTntEntity setCluster(boolean cluster) {
        this.cluster = cluster;
        // Returns this so the call can be chained onto the constructor.
        return this;
    }

    public MagicTntEntity(EntityType<? extends MagicTntEntity> type, Level level) {
        super(type, level);
    }

    public MagicTntEntity(Level level, double x, double y, double z, boolean breakBlocks) {
        this(ModEntities.MAGIC_TNT.get(), level);
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        this.breakBlocks = breakBlocks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ && m_6084_()) {
            m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.9, m_20189_(), 0, 0.02, 0);
            m_9236_().m_7106_(ParticleTypes.f_123755_,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), -m_20184_().f_82479_ * 0.2, 0.02, -m_20184_().f_82481_ * 0.2);
            if (m_32100_() < 20) {
                for (int i = 0; i < 3; i++) {
                    m_9236_().m_7106_(ParticleTypes.f_175830_,
                            m_20185_(), m_20186_() + 0.5, m_20189_(),
                            (f_19796_.m_188500_() - 0.5) * 0.5, f_19796_.m_188500_() * 0.3,
                            (f_19796_.m_188500_() - 0.5) * 0.5);
                }
            }
        }
    }

    @Override
    protected void m_32103_() {
        m_9236_().m_255391_(this, m_20185_(), m_20227_(0.0625), m_20189_(), 4.0F, false,
                breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        // The cluster burst runs only on a ServerLevel and inherits the same breakBlocks choice as
        // the main explosion.
        if (cluster && m_9236_() instanceof ServerLevel clusterLevel) {
            TrueAbilities.cluster(clusterLevel, this, m_20182_(), breakBlocks);
        }

        if (m_9236_() instanceof ServerLevel server) {
            for (int i = 0; i < 32; i++) {
                // 32 evenly spaced angles, 2 * pi / 32 = 11.25 degrees apart, form one full ring
                // around the entity.
                double angle = i * Math.PI * 2 / 32;
                server.m_8767_(ParticleTypes.f_123744_,
                        m_20185_(), m_20186_() + 0.3, m_20189_(), 0, Math.cos(angle), 0.05, Math.sin(angle), 0.45);
                server.m_8767_(ParticleTypes.f_123777_,
                        m_20185_(), m_20186_() + 0.3, m_20189_(), 0, Math.cos(angle), 0.10, Math.sin(angle), 0.2);
            }
            server.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 0.5, 0.5, 0.5, 0);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("BreakBlocks", breakBlocks);
        tag.m_128379_("Cluster", cluster);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save lacking either key reads back as false, so both features default to off.
        breakBlocks = tag.m_128471_("BreakBlocks");
        cluster = tag.m_128471_("Cluster");
    }
}
