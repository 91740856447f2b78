/*
 * Runs a rolling boulder entity. setup fixes a flattened heading, speed, damage, block and size.
 * Each server tick moves it one step, climbing one block or dropping up to three to follow the
 * ground. It damages each nearby living entity once and calls shatter at a wall or after LIFE
 * ticks. The client copy only advances spin and emits dust, reading the block and size from synced
 * data.
 */
package com.ralsania.jonkey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A boulder that rolls straight ahead in a fixed horizontal direction along the terrain, hits
 * every enemy it touches (damage once per target, knocked forward), and shatters when it runs
 * into a wall or its lifetime ends.
 */
public class RollingBoulderEntity extends Entity {
    /**
     * Block and size are synced so the client can render and spin the right boulder; their
     * defaults are registered in m_8097_.
     */
    private static final EntityDataAccessor<Optional<BlockState>> BLOCK = SynchedEntityData.m_135353_(RollingBoulderEntity.class, EntityDataSerializers.f_268618_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(RollingBoulderEntity.class, EntityDataSerializers.f_135029_);
    private static final int LIFE = 60; // ticks before it shatters on its own

    /**
     * Direction, speed, damage, owner and the hit set are plain fields, set only through setup and
     * never saved, so a copy that never ran setup keeps these defaults.
     */
    private Vec3 dir = new Vec3(0, 0, 1);
    private double speed = 0.7;
    private float damage = 18f;
    @Nullable private Entity owner;
    /**
     * Ids of entities already damaged; Set.add returns false on a repeat, which limits each target
     * to one hit.
     */
    private final Set<Integer> hit = new HashSet<>();
    /**
     * Client-side roll angle in degrees; spinO holds the previous tick's value.
     */
    public float spin, spinO;

    public RollingBoulderEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setup(Entity owner, BlockState block, Vec3 dir, double speed, float damage, float size) {
        this.owner = owner;
        // Drops the vertical part and normalizes, so speed is the distance per tick across the
        // ground.
        this.dir = dir.m_82542_(1, 0, 1).m_82541_();
        this.speed = speed;
        this.damage = damage;
        f_19804_.m_135381_(BLOCK, Optional.of(block));
        f_19804_.m_135381_(SIZE, size);
        // Yaw comes from atan2(-x, z) in degrees: heading (0,0,1) gives 0 and heading (1,0,0)
        // gives -90.
        m_146922_((float) (Math.atan2(-this.dir.f_82479_, this.dir.f_82481_) * (180 / Math.PI)));
    }

    public BlockState block() {
        // Falls back to a default state when no block has been set, so callers never get null.
        return f_19804_.m_135370_(BLOCK).orElse(Blocks.f_50652_.m_49966_());
    }

    public float size() {
        return f_19804_.m_135370_(SIZE);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(BLOCK, Optional.empty());
        f_19804_.m_135372_(SIZE, 2.2f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            spinO = spin;
            // Advances by distance over circumference π·size, times 360: 0.7 per tick at size 2.2
            // gives about 36.5 degrees.
            spin += (float) (m_20184_().m_165924_() / (Math.PI * size()) * 360); // rolling spin from speed
            // A 1-in-2 chance each tick of a block-dust particle within half a block of the
            // center.
            if (f_19796_.m_188503_(2) == 0) m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, block()),
                    m_20185_() + (f_19796_.m_188500_() - 0.5), m_20186_() + 0.1, m_20189_() + (f_19796_.m_188500_() - 0.5), 0, 0.05, 0);
            return;
        }
        ServerLevel sl = (ServerLevel) m_9236_();
        // Target point one speed-length step ahead; only its height is adjusted below.
        Vec3 next = m_20182_().m_82549_(dir.m_82490_(speed));
        BlockPos nb = BlockPos.m_274446_(next);
        // follow the terrain: keep rolling over the ground, hop 1 up, drop a few down
        double ny = m_20186_();
        // A solid shape ahead means either a one-block step or a wall. For example, ground at y 64
        // lifts the boulder to 65. If the block above is solid too, it is a wall.
        if (!sl.m_8055_(nb).m_60812_(sl, nb).m_83281_()) {
            if (!sl.m_8055_(nb.m_7494_()).m_60812_(sl, nb.m_7494_()).m_83281_()) { shatter(sl); return; } // wall
            ny = nb.m_123342_() + 1;
        } else {
            // drop down onto the ground, at most 3 blocks
            int drop = 0;
            // Lowers ny while the block below is empty, stopping after three, so a deeper drop
            // finishes over later ticks.
            while (drop < 3 && sl.m_8055_(BlockPos.m_274561_(next.f_82479_, ny - 1, next.f_82481_)).m_60812_(sl, nb).m_83281_()) { ny -= 1; drop++; }
        }
        // Motion is stored as the exact step taken, which is what the spin formula above reads.
        m_20256_(new Vec3(next.f_82479_, ny, next.f_82481_).m_82546_(m_20182_()));
        // Position is set directly, so the terrain checks above are the only collision handling.
        m_6034_(next.f_82479_, ny, next.f_82481_);

        // plow enemies — boulder-width hit test, once per target
        double r = size() * 0.5 + 0.4;
        // Candidates come from the bounding box grown by 0.4. It excludes dead entities, the
        // owner, and players for whom m_7500_ is true or who pass m_7307_ with a player owner.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.4), e -> e.m_6084_() && e != owner
                && !(e instanceof Player pl && (pl.m_7500_() || (owner instanceof Player op && pl.m_7307_(op)))))) {
            // Range is tested before hit.add, so an entity in the box but out of reach is not
            // marked and can still be hit later. For r 1.5 and a width of 0.6, the cutoff is 2.4.
            if (e.m_20182_().m_82554_(m_20182_()) > r + e.m_20205_() * 0.5 + 0.6 || !hit.add(e.m_19879_())) continue;
            // Damage is attributed to a player owner, else to a living owner, else to a generic
            // source when the owner is null or not living.
            e.m_6469_(owner instanceof Player pl ? m_269291_().m_269075_(pl)
                    : owner instanceof LivingEntity le ? m_269291_().m_269333_(le) : m_269291_().m_269264_(), damage);
            // Pushes by 1.3 along the roll direction and 0.55 upward, added to the target's
            // current motion.
            e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 1.3, 0.55, dir.f_82481_ * 1.3));
            e.f_19864_ = true;
            sl.m_5594_(null, e.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1f, 0.6f);
        }
        // rolling sound and dust
        if (f_19797_ % 4 == 0) {
            sl.m_5594_(null, m_20183_(), SoundEvents.f_12450_, SoundSource.PLAYERS, 1.2f, 0.5f);
            sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.1, m_20189_(), 2, 0.4, 0, 0.4, 0.01);
        }
        // LIFE is checked after this tick's hits, so the boulder still hits on its final tick.
        if (f_19797_ >= LIFE) shatter(sl);
    }

    /**
     * Wall hits and timeouts both end here. It bursts particles of its own block at mid-height,
     * plays that block's sound, then removes the entity.
     */
    private void shatter(ServerLevel sl) {
        BlockState b = block();
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, b), m_20185_(), m_20186_() + size() * 0.5, m_20189_(),
                50, 0.8, 0.6, 0.8, 0.2);
        sl.m_5594_(null, m_20183_(), b.m_60827_().m_56775_(), SoundSource.PLAYERS, 2f, 0.6f);
        m_146870_();
    }

    /**
     * Nothing is written or read, so owner, direction and the hit set do not survive a save.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    /**
     * Spawn packet built from this entity; the raw cast only adapts the generic type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return (Packet<ClientGamePacketListener>) (Packet) new ClientboundAddEntityPacket(this); }
}
