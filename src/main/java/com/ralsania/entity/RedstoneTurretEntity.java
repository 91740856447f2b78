/*
 * Defines a stationary turret entity that runs in one of two modes, fixed by which constructor
 * built it. An allied turret checks its age on the server each tick. Every 5 ticks it picks the
 * nearest living Enemy within 16 blocks that is in line of sight and writes that entity's id into
 * the synced TARGET value. Every 15 ticks it damages the entity that target() reads back and
 * records the tick in SHOT, which sinceShot turns into render timing. A hostile turret never scans
 * or fires; it only emits particles, takes player hits and despawns. The owner, age and mode
 * survive saving through the tag methods.
 */
package com.ralsania.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Turret entity. Allied turrets shoot nearby hostile mobs until they burn out; hostile turrets
 * can be broken by players. Target and last shot tick are synced for the client renderer.
 */
public class RedstoneTurretEntity extends Entity {
	/**
	 * Holds an entity id, with -1 meaning no target. aimAt and the server scan write it, and
	 * target() resolves it in whatever level the turret is in, so clients see the same target.
	 */
	public static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(RedstoneTurretEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Holds the tick count at the most recent shot. It starts at -100, well before any real tick,
	 * so a new turret has no recent shot.
	 */
	public static final EntityDataAccessor<Integer> SHOT = SynchedEntityData.m_135353_(RedstoneTurretEntity.class, EntityDataSerializers.f_135028_);
	private final ClientStart shotStart = new ClientStart();

	public float sinceShot(float partial) {
		// Passes the synced shot tick and the render partial tick to this turret's own ClientStart
		// instance.
		return shotStart.sinceTick(this, m_20088_().m_135370_(SHOT), partial, true);
	}

	/**
	 * Allied turrets burn out once their age passes this value; hostile turrets use LIFE - 40,
	 * which is 160.
	 */
	public static final int LIFE = 200;
	/**
	 * Used twice: as half the size of the search box, and squared (256) as the distance cutoff.
	 * The squared cutoff rejects the cube's corners; an enemy at (16, 0, 16) gives 512 and is
	 * skipped.
	 */
	private static final double RANGE = 16;
	private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0.1f, 0.05f), 1.2f);

	/**
	 * Null for hostile turrets and for any turret loaded from a tag without Owner. Shots then use
	 * the damage source that has no player attached.
	 */
	@Nullable
	private UUID owner;
	private boolean hostile;
	/**
	 * Counts player hits on a hostile turret. It is not written to the tag, so the count starts
	 * again at zero after a reload.
	 */
	private int hits;

	public RedstoneTurretEntity(EntityType<? extends RedstoneTurretEntity> type, Level level) {
		super(type, level);
	}

	public RedstoneTurretEntity(Level level, Player owner, Vec3 pos) {
		this(ModEntities.REDSTONE_TURRET.get(), level);
		this.owner = owner.m_20148_();
		m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	/** Spawns a hostile turret that players can break. */
	public RedstoneTurretEntity(Level level, Vec3 pos) {
		this(ModEntities.REDSTONE_TURRET.get(), level);
		this.hostile = true;
		m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	/** Syncs the current target to clients. */
	public void aimAt(@Nullable Entity target) {
		// -1 is the same "no target" marker that target() checks for.
		m_20088_().m_135381_(TARGET, target == null ? -1 : target.m_19879_());
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Allied turrets, turrets already removed, and client-side calls all refuse damage and
		// return false.
		if (!hostile || m_213877_() || !(m_9236_() instanceof ServerLevel level)) return false;
		// Only players can damage a hostile turret; it breaks after three hits.
		if (!(source.m_7639_() instanceof Player)) return false;
		hits++;
		Vec3 c = m_20182_().m_82520_(0, 0.6, 0);
		level.m_8767_(RED, c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.3, 0.3, 0.3, 0);
		// Pitch rises with each hit: 1.6, then 1.8, then 2.0 on the breaking hit.
		level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 0.8f, 1.4f + hits * 0.2f);
		// The third hit removes the turret, and the removal check above rejects any hit after
		// that.
		if (hits >= 3) {
			level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0);
			level.m_8767_(RED, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.5, 0.6, 0.5, 0);
			level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 1.3f);
			m_146870_();
		}
		return true;
	}

	@Override
	protected void m_8097_() {
		// These defaults apply before any shot or scan, so a new turret renders with no target and
		// no recent shot.
		m_20088_().m_135372_(TARGET, -1);
		m_20088_().m_135372_(SHOT, -100);
	}

	public Vec3 muzzle() {
		return m_20182_().m_82520_(0, 1.05, 0);
	}

	@Nullable
	public Entity target() {
		int id = m_20088_().m_135370_(TARGET);
		// Negative ids return null without a level lookup.
		return id < 0 ? null : m_9236_().m_6815_(id);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Clients only run the base update. All targeting and firing happens on the server and
		// reaches the renderer through TARGET and SHOT.
		if (!(m_9236_() instanceof ServerLevel level)) return;
		// Lifetime: hostile turrets vanish after 160 ticks, allied ones burn out after LIFE ticks.
		if (hostile) {
			// A hostile turret is removed once its age passes 160. Until then it only emits one
			// dust particle every fourth tick.
			if (f_19797_ > LIFE - 40) m_146870_();
			else if (f_19797_ % 4 == 0) level.m_8767_(RED, m_20185_(), m_20186_() + 0.55, m_20189_(), 1, 0.12, 0.1, 0.12, 0);
			return;
		}
		// Age 201 is the first tick past LIFE. The turret then plays its burn-out particles and
		// sound and is removed without firing.
		if (f_19797_ > LIFE) {
			level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.6, m_20189_(), 15, 0.3, 0.4, 0.3, 0.02);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12311_, SoundSource.BLOCKS, 1f, 1.2f);
			m_146870_();
			return;
		}

		// Between scans the stored target is kept, and the firing step only checks that it is
		// alive.
		if (f_19797_ % 5 == 0) {
			Vec3 muzzle = muzzle();
			LivingEntity best = null;
			double bestD = Double.MAX_VALUE;
			for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(muzzle, muzzle).m_82400_(RANGE),
					e -> e instanceof Enemy && e.m_6084_() && !e.m_5833_())) {
				double d = e.m_20238_(muzzle);
				// d is a squared distance, so 15 blocks gives 225 and passes the 256 cutoff. The
				// ray runs from the muzzle to the enemy's eye position against block colliders,
				// ignores fluids, and only a MISS counts as a clear line of sight.
				if (d < bestD && d < RANGE * RANGE
						&& level.m_45547_(new ClipContext(muzzle, e.m_146892_(), ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) {
					best = e;
					bestD = d;
				}
			}
			// Written on every scan, so finding no enemy clears any old target.
			m_20088_().m_135381_(TARGET, best == null ? -1 : best.m_19879_());
		}

		// Fires at the current target every 15 ticks.
		if (f_19797_ % 15 == 0 && target() instanceof LivingEntity t && t.m_6084_()) {
			// The owner is looked up again for each shot. If the owner is not found, the generic
			// source is used.
			Player who = owner == null ? null : level.m_46003_(owner);
			// Each shot deals 5 damage, then applies a 40-tick effect at amplifier 1.
			t.m_6469_(who != null ? level.m_269111_().m_269104_(this, who) : level.m_269111_().m_269425_(), 5);
			t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
			// Storing the tick here is what lets sinceShot on the client measure time since this
			// shot.
			m_20088_().m_135381_(SHOT, f_19797_);
			Vec3 hit = t.m_146892_().m_82520_(0, -0.3, 0);
			level.m_8767_(RED, hit.f_82479_, hit.f_82480_, hit.f_82481_, 10, 0.2, 0.2, 0.2, 0);
			level.m_8767_(ParticleTypes.f_175830_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 6, 0.2, 0.2, 0.2, 0.1);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11738_, SoundSource.BLOCKS, 0.8f, 2f);
		}

		if (f_19797_ % 4 == 0) {
			level.m_8767_(RED, m_20185_(), m_20186_() + 0.55, m_20189_(), 1, 0.12, 0.1, 0.12, 0);
		}
	}

	@Override
	public boolean m_6087_() {
		return hostile;
	}

	@Override
	public boolean m_271807_() {
		return hostile;
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
		// Restoring Age means a reloaded turret carries on its lifetime instead of starting over.
		f_19797_ = tag.m_128451_("Age");
		hostile = tag.m_128471_("Hostile");
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (owner != null) tag.m_128362_("Owner", owner);
		tag.m_128405_("Age", f_19797_);
		tag.m_128379_("Hostile", hostile);
	}
}
