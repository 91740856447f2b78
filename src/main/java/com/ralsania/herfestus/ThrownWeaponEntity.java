/*
 * Moves a weapon entity along a straight line between two endpoints kept in synched entity data,
 * so clients can compute the same path, or holds it still beside its owner. setup and hover store
 * the item, endpoints, flight length and damage. launch restarts the path from the current
 * position and records the start tick, and launchAndHold also turns the weapon back into a hover
 * when it arrives. On the server each tick, a hovering weapon only shows particles and checks
 * whether to despawn. A flying one hits nearby living entities once per launch and, on arrival,
 * either hovers or bursts and is removed.
 */
package com.ralsania.herfestus;

import com.ralsania.entity.ClientStart;

import java.util.HashSet;
import java.util.Set;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A weapon that hovers beside its owner and can be thrown along a straight line, hitting each living entity
 * near its path once and ending with an explosion effect.
 */
public class ThrownWeaponEntity extends Entity {

    private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData.m_135353_(ThrownWeaponEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Integer> FLIGHT = SynchedEntityData.m_135353_(ThrownWeaponEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> FROM = SynchedEntityData.m_135353_(ThrownWeaponEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> TO = SynchedEntityData.m_135353_(ThrownWeaponEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(ThrownWeaponEntity.class, EntityDataSerializers.f_135028_);

    /**
     * While true, the tick places the weapon and returns before any hit checks, so a hovering
     * weapon never deals damage.
     */
    private boolean hovering;
    private float damage = 20.0f;
    @Nullable
    private Entity owner;
    /**
     * Entity ids already struck in the current flight; launch clears it, so each target can be hit
     * once per launch.
     */
    private final Set<Integer> hit = new HashSet<>();
    private boolean holdAtEnd;

    public ThrownWeaponEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Set owner, item and a straight flight from {@code from} to {@code to}. */
    public void setup(Entity owner, ItemStack item, Vec3 from, Vec3 to, int ticks, float dmg) {
        this.owner = owner;
        this.damage = dmg;
        this.f_19804_.m_135381_(ITEM, item);
        this.f_19804_.m_135381_(FLIGHT, ticks);
        this.f_19804_.m_135381_(FROM, from.m_252839_());
        this.f_19804_.m_135381_(TO, to.m_252839_());
        // The weapon is placed at the start point at once; otherwise it stays where it was until
        // the next tick repositions it.
        this.m_146884_(from);
    }

    public void hover(Entity owner, ItemStack item, Vec3 at, float dmg) {
        // FROM and TO are the same point, so every progress value puts the weapon at the same
        // spot; the 1000-tick flight length only matters for the progress value.
        setup(owner, item, at, at, 1000, dmg);
        this.hovering = true;
    }

    /** Fly from where it hovers now to {@code to} in {@code ticks} ticks, then impact. */
    public void launch(Vec3 to, int ticks) {
        this.hovering = false;
        // The new path starts from the current position, so a weapon that was hovering leaves from
        // where it stands.
        this.f_19804_.m_135381_(FROM, this.m_20182_().m_252839_());
        this.f_19804_.m_135381_(TO, to.m_252839_());
        this.f_19804_.m_135381_(FLIGHT, ticks);
        // Saving the current tick counter as START resets progress to zero for the new flight.
        this.f_19804_.m_135381_(START, this.f_19797_);
        this.hit.clear();
    }

    public boolean hovering() {
        return hovering;
    }

    /** Fly to {@code to}, then stay hovering there instead of despawning. */
    public void launchAndHold(Vec3 to, int ticks) {
        launch(to, ticks);
        this.holdAtEnd = true;
    }

    public ItemStack item() {
        return this.f_19804_.m_135370_(ITEM);
    }

    public Vec3 at(float t) {
        Vec3 from = new Vec3(this.f_19804_.m_135370_(FROM));
        Vec3 to = new Vec3(this.f_19804_.m_135370_(TO));
        return from.m_165921_(to, t);
    }

    public Vec3 dir() {
        Vec3 from = new Vec3(this.f_19804_.m_135370_(FROM));
        Vec3 to = new Vec3(this.f_19804_.m_135370_(TO));
        return to.m_82546_(from).m_82541_();
    }

    private final ClientStart flightStart = new ClientStart();

    private float sinceLaunch(float partialTick) {
        return flightStart.sinceTick(this, this.f_19804_.m_135370_(START), partialTick, false);
    }

    /** Flight progress 0..1, measured from the launch tick. */
    public float progress(float partialTick) {
        // The divisor is at least 1, and the result is capped at 1: with FLIGHT 10 and 5 ticks
        // since launch this gives 0.5; with 15 ticks it gives 1.
        return Math.min(1.0f, sinceLaunch(partialTick) / Math.max(1, this.f_19804_.m_135370_(FLIGHT)));
    }

    @Override
    protected void m_8097_() {
        // Defaults until setup runs: a placeholder item, a 10-tick flight, both endpoints at the
        // origin and a start tick of 0.
        this.f_19804_.m_135372_(ITEM, new ItemStack(Items.f_42393_));
        this.f_19804_.m_135372_(FLIGHT, 10);
        this.f_19804_.m_135372_(FROM, new org.joml.Vector3f());
        this.f_19804_.m_135372_(TO, new org.joml.Vector3f());
        this.f_19804_.m_135372_(START, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float p = progress(0.0f);
        Vec3 pos = at(p);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        if (hovering) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                if (this.f_19797_ % 3 == 0) {
                    sl.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.4, 0.4, 0.4, 0.01);
                }
                // Despawns once there is no living owner or after 200 ticks of the weapon's own
                // tick counter.
                if (owner == null || !owner.m_6084_() || this.f_19797_ > 200) {
                    this.m_146870_();
                }
            }
            return;
        }

        if (this.m_9236_() instanceof ServerLevel sl) {
            // The search box spreads 1.6 blocks sideways and 1.8 blocks up and down from the
            // current point, and leaves out the owner and any HerfestusEntity.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    new AABB(pos, pos).m_82377_(1.6, 1.8, 1.6),
                    e -> e.m_6084_() && e != owner && !(e instanceof HerfestusEntity))) {
                // add returns false for an id already in the set, so a target inside the box on
                // several ticks takes damage only once.
                if (hit.add(e.m_19879_())) {
                    // The damage source is built from the owner when it is a living entity;
                    // otherwise a source without an attacker is used.
                    e.m_6469_(owner instanceof LivingEntity l ? this.m_269291_().m_269333_(l) : this.m_269291_().m_269264_(), damage);
                    Vec3 d = dir();
                    // Knockback adds 1.4 times the flight direction sideways plus 0.5 upward, on
                    // top of the target's current motion.
                    e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * 1.4, 0.5, d.f_82481_ * 1.4));
                    e.f_19864_ = true;
                }
            }
            if (this.f_19797_ % 2 == 0) {
                sl.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.3, 0.3, 0.3, 0.02);
                sl.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
            }

            if (p >= 1.0f && holdAtEnd) {
                // stay hovering at the end point
                this.holdAtEnd = false;
                this.hovering = true;
                // Setting both endpoints to the arrival point pins the weapon there, since
                // progress stays at 1.
                this.f_19804_.m_135381_(FROM, pos.m_252839_());
                this.f_19804_.m_135381_(TO, pos.m_252839_());
                // Returning here skips the impact effect and removal below.
                return;
            }

            if (p >= 1.0f) {
                sl.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.5, 0.5, 0.5, 0.0);
                sl.m_5594_(null, BlockPos.m_274446_(pos),
                        SoundEvents.f_11668_, SoundSource.HOSTILE, 1.6f, 0.6f);
                this.m_146870_();
            }
        }

        // Despawns 100 ticks after the launch tick even if the flight has not finished; hovering
        // weapons return earlier and never reach this check.
        if (sinceLaunch(0.0f) > 100) this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Clients create the entity from the standard add-entity packet; the path values then come
        // through the synched data.
        return new ClientboundAddEntityPacket(this);
    }
}
