/*
 * Keeps one companion entity per player on the server: summon culls earlier spirits whose owner
 * UUID matches the player, then spawns a new one at the point returned by spot. Each server tick
 * resolves the owner from the stored UUID, ends the spirit when that lookup or one of the other
 * checks fails, and otherwise eases it toward spot. On every 20th tick it also copies the tick
 * count into the synced AGE value and heals the owner by 1 when needed. Clients only emit
 * particles and read AGE, and the owner UUID and tick count round-trip through the Owner and Age
 * tags.
 */
package com.ralsania.entity;

import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Leaf Spirit — a tiny wisp that follows the owner and gently heals
 * them. Summoning replaces any existing spirit of the same owner; it
 * expires after a fixed lifetime.
 */
public class LeafSpiritEntity extends Entity {

    /**
     * LIFE is 30 * 60 = 1800 ticks, and the tick check uses a strict greater-than, so the spirit
     * ends on tick 1801.
     */
    public static final int LIFE = 30 * 60;
    public static final int MANA = 5;

    @Nullable
    private UUID owner;

    public LeafSpiritEntity(EntityType<? extends LeafSpiritEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Server-only: cull any existing spirit of {@code player}, then spawn a fresh one. */
    public static void summon(ServerLevel level, Player player) {
        // The search box is the player's box grown by 64, so only earlier spirits inside that
        // range are culled; one farther away lasts until its own distance check in the tick ends
        // it.
        for (LeafSpiritEntity old : level.m_6443_(LeafSpiritEntity.class, player.m_20191_().m_82400_(64),
                e -> player.m_20148_().equals(e.owner))) {
            old.m_146870_();
        }
        LeafSpiritEntity e = new LeafSpiritEntity(ModEntities.LEAF_SPIRIT.get(), level);
        // Owner must be set before spawning, because the first server tick looks the player up by
        // this UUID and ends an ownerless spirit at once.
        e.owner = player.m_20148_();
        // A new entity's tick count is 0, so sin(0) adds no bob and the spawn height is the
        // player's m_20206_ plus 0.35.
        Vec3 at = e.spot(player);
        e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_7967_(e);
        level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.4, 0.4, 0.4, 0.0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.4F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144057_, SoundSource.PLAYERS, 1.4F, 0.8F);
    }

    /** Orbit spot beside and slightly above the player. */
    private Vec3 spot(Player player) {
        // Multiplying by 0.017453292 (pi / 180) turns degrees into radians for Math.sin and
        // Math.cos.
        float yaw = player.m_146908_() * 0.017453292F;
        double side = 0.8, back = 0.5;
        // Rotates the fixed offset (side 0.8, back 0.5) by yaw; at yaw 0 it gives x = -0.8 and z =
        // -0.5, and at 90 degrees it gives x = 0.5 and z = -0.8.
        double x = -Math.sin(yaw) * (-back) + Math.cos(yaw) * (-side);
        double z = Math.cos(yaw) * (-back) + Math.sin(yaw) * (-side);
        // The sine term bobs the height by up to 0.12 either way, repeating roughly every 63 ticks
        // (2 * pi / 0.1).
        return player.m_20182_().m_82520_(x, player.m_20206_() + 0.35 + Math.sin(f_19797_ * 0.1) * 0.12, z);
    }

    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(LeafSpiritEntity.class, EntityDataSerializers.f_135028_);

    /** The spirit's age in ticks, synced to clients. */
    public int age() {
        // Returns the last synced value, which only the server tick sets, so it can lag the real
        // tick count by up to 19 ticks.
        return this.f_19804_.m_135370_(AGE);
    }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(AGE, 0); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // The m_188503_(4) == 0 test thins the drifting client particles to some ticks instead
            // of every tick.
            if (f_19796_.m_188503_(4) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123748_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.4,
                        m_20186_() + f_19796_.m_188500_() * 0.3,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.4, 0, -0.02, 0);
            }
            // Returning here keeps clients out of the owner lookup, movement and healing below,
            // which run on the server only.
            return;
        }
        Player player = owner == null ? null : m_9236_().m_46003_(owner);
        // Any one condition ends the spirit: no owner, the owner failing m_6084_, age past LIFE,
        // or m_20280_ above 64 * 64 = 4096.
        if (player == null || !player.m_6084_() || f_19797_ > LIFE || player.m_20280_(this) > 64 * 64) {
            if (m_9236_() instanceof ServerLevel s) {
                s.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_(), m_20189_(), 12, 0.3, 0.3, 0.3, 0.0);
            }
            m_146870_();
            return;
        }
        if (f_19797_ % 20 == 0) this.f_19804_.m_135381_(AGE, f_19797_); // synced about once a second

        // Glide toward the orbit spot; snap across large gaps.
        Vec3 to = spot(player);
        Vec3 now = m_20182_();
        // When m_82557_ between target and current position exceeds 100 the spirit jumps straight
        // to the target; otherwise it covers a quarter of the gap per tick, so a gap of 4 shrinks
        // to 3.
        Vec3 next = to.m_82557_(now) > 100 ? to : now.m_82549_(to.m_82546_(now).m_82490_(0.25));
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // Heal the player a little every second spent near them.
        if (f_19797_ % 20 == 0 && player.m_21223_() < player.m_21233_()
                && m_9236_() instanceof ServerLevel s) {
            player.m_5634_(1f);
            s.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + player.m_20206_() + 0.2,
                    player.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
            // d runs from the spirit's new position to 0.6 of the way up the player's height.
            Vec3 d = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0).m_82546_(next);
            // Six points at i / 6 of d draw a beam whose last point, at i = 6, sits on the player.
            for (int i = 1; i <= 6; i++) {
                Vec3 q = next.m_82549_(d.m_82490_(i / 6.0));
                s.m_8767_(ParticleTypes.f_123749_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            }
        }
    }

    @Override public boolean m_6087_() { return false; }

    @Override protected void m_7378_(CompoundTag tag) {
        // The tag is read only if present, so a save without Owner leaves owner null and the
        // spirit ends on its next server tick.
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        // Restoring the tick count lets the LIFE limit keep counting across save and load instead
        // of starting over.
        f_19797_ = tag.m_128451_("Age");
    }

    @Override protected void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Age", f_19797_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
