/*
 * Defines a gravity-free elemental projectile whose element is a synced integer from FIRE (0) to
 * ARCANE (4). The element chooses the carried item, the trail and impact particles, the sound and
 * the effect applied on hit. Clients only draw the trail. The server removes the bolt after 90
 * ticks, steers it toward a homing entity during its first 40 ticks, applies damage and element
 * effects in the entity-hit handler, and removes it on any impact. Kind and damage are saved in
 * the tag; the homing entity is not.
 */
package com.ralsania.entity;

import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Elemental projectile; its item, particles and on-hit effect depend on the element. */
public class SpiritBoltEntity extends ThrowableItemProjectile {

	// ---- elements
	public static final int FIRE = 0, WATER = 1, ICE = 2, THUNDER = 3, ARCANE = 4;

	/**
	 * Synced so the client-side trail in the tick method can choose particles by element.
	 */
	private static final EntityDataAccessor<Integer> KIND =
			SynchedEntityData.m_135353_(SpiritBoltEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Packed RGB colours, indexed by the element constants.
	 */
	private static final int[] COLORS = {0xFF6A1E, 0x2E9BFF, 0xA8ECFF, 0xE4D2FF, 0xB45CFF};

	/**
	 * Bolts built through the type constructor keep 4 until a tag load overwrites it.
	 */
	private float damage = 4.0F;
	/**
	 * This field is never saved, so after a reload it is null and the bolt no longer homes.
	 */
	private Entity homing;

	public SpiritBoltEntity(EntityType<? extends SpiritBoltEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
	}

	public SpiritBoltEntity(Level level, LivingEntity owner, int kind, float damage, Entity homing) {
		super(ModEntities.SPIRIT_BOLT.get(), owner, level);
		m_20242_(true);
		f_19804_.m_135381_(KIND, kind);
		this.damage = damage;
		this.homing = homing;
		// The carried item follows the element chosen above.
		m_37446_(new ItemStack(itemFor(kind)));
	}

	/**
	 * Any value that is not WATER, ICE, THUNDER or ARCANE falls through to the same item as FIRE
	 * and m_7881_.
	 */
	private static Item itemFor(int kind) {
		return switch (kind) {
			case WATER -> Items.f_42716_;
			case ICE -> Items.f_42452_;
			case THUNDER -> Items.f_42525_;
			case ARCANE -> Items.f_151049_;
			default -> Items.f_42613_;
		};
	}

	public static DustParticleOptions dust(int kind, float size) {
		// The index is clamped, so kind 7 uses ARCANE's colour and -1 uses FIRE's. Each byte of
		// the colour is divided by 255 to give a 0–1 channel.
		int c = COLORS[Math.max(0, Math.min(COLORS.length - 1, kind))];
		return new DustParticleOptions(new Vector3f((c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f), size);
	}

	public int kind() {
		return f_19804_.m_135370_(KIND);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(KIND, FIRE);
	}

	@Override
	protected net.minecraft.world.item.Item m_7881_() {
		return Items.f_42613_;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The client only draws one dust particle and one element particle per tick, then returns
		// before the lifetime and homing logic.
		if (m_9236_().f_46443_) {
			int kind = kind();
			m_9236_().m_7106_(dust(kind, 1.3f), m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0, 0);
			ParticleOptions extra = switch (kind) {
				case WATER -> net.minecraft.core.particles.ParticleTypes.f_123772_;
				case ICE -> net.minecraft.core.particles.ParticleTypes.f_175821_;
				case THUNDER -> net.minecraft.core.particles.ParticleTypes.f_175830_;
				case ARCANE -> net.minecraft.core.particles.ParticleTypes.f_123771_;
				default -> net.minecraft.core.particles.ParticleTypes.f_123744_;
			};
			m_9236_().m_7106_(extra, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0, 0);
			return;
		}
		// The server removes the bolt once its age passes 90 ticks.
		if (f_19797_ > 90) {
			m_146870_();
			return;
		}
		if (homing != null && homing.m_6084_() && f_19797_ < 40) {
			// soft homing during the first 40 ticks
			Vec3 v = m_20184_();
			// Aims at a point 60% of the way up the target, at the bolt's current speed. It then
			// blends 88% of the old velocity with 12% of that aim. For example, a speed of 1 with
			// the target at right angles gives (0.88, 0, 0.12), so the speed drops to about 0.888
			// while the bolt turns.
			Vec3 want = homing.m_20182_().m_82520_(0, homing.m_20206_() * 0.6, 0).m_82546_(m_20182_()).m_82541_().m_82490_(v.m_82553_());
			m_20256_(v.m_82490_(0.88).m_82549_(want.m_82490_(0.12)));
		}
	}

	@Override
	protected boolean m_5603_(Entity target) {
		// player-fired bolts hit anything but other bolts; mob-fired bolts also spare spirits and sentinels
		if (m_19749_() instanceof Player) {
			return super.m_5603_(target) && !(target instanceof SpiritBoltEntity);
		}
		return super.m_5603_(target)
				&& !(target instanceof ElementalSpiritEntity)
				&& !(target instanceof ArcaneSentinelEntity)
				&& !(target instanceof SpiritBoltEntity);
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		if (!(m_9236_() instanceof ServerLevel level)) return;
		Entity target = result.m_82443_();
		Entity owner = m_19749_();
		int kind = kind();

		// ARCANE bolts pass the owner as it is. Other elements pass the owner only if it is a
		// LivingEntity, and null otherwise.
		boolean hurt = target.m_6469_(kind == ARCANE
				? m_269291_().m_269104_(this, owner)
				: m_269291_().m_269299_(this, owner instanceof LivingEntity l ? l : null), damage);
		// Element effects apply only when the damage landed and the target is living.
		if (!hurt || !(target instanceof LivingEntity living)) return;

		switch (kind) {
			case FIRE -> living.m_20254_(4);
			case WATER -> {
				living.m_20095_();
				// Pushes the target along the bolt's horizontal direction with strength 1.1, plus
				// 0.35 upward.
				Vec3 push = m_20184_().m_82542_(1, 0, 1).m_82541_().m_82490_(1.1);
				living.m_5997_(push.f_82479_, 0.35, push.f_82481_);
				living.f_19864_ = true;
			}
			case ICE -> {
				living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), owner);
				// Math.max keeps the larger value, so this never shortens an existing value and
				// raises it to at least 160.
				living.m_146917_(Math.max(living.m_146888_(), 160));
			}
			case THUNDER -> {
				// The field is zeroed just before a second 2-point damage call with a separate
				// source, so thunder applies two damage calls per hit.
				living.f_19802_ = 0;
				living.m_6469_(m_269291_().m_269548_(), 2.0f);
				level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, living.m_20185_(),
						living.m_20227_(0.5), living.m_20189_(), 25, 0.3, 0.6, 0.3, 0.3);
				level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
						SoundEvents.f_12089_, SoundSource.HOSTILE, 0.6f, 1.6f);
			}
			case ARCANE -> living.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 60, 0), owner);
		}
	}

	@Override
	protected void m_6532_(HitResult result) {
		// Every impact ends here with dust, an element sound and removal, so a bolt never outlives
		// its first hit.
		super.m_6532_(result);
		if (!(m_9236_() instanceof ServerLevel level)) return;
		int kind = kind();
		level.m_8767_(dust(kind, 1.6f), m_20185_(), m_20186_(), m_20189_(), 14, 0.25, 0.25, 0.25, 0);
		SoundEvent sound = switch (kind) {
			case WATER -> SoundEvents.f_11917_;
			case ICE -> SoundEvents.f_11983_;
			case THUNDER -> SoundEvents.f_11934_;
			case ARCANE -> SoundEvents.f_144242_;
			default -> SoundEvents.f_11874_;
		};
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, 0.7f, 1.2f);
		m_146870_();
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("Kind", kind());
		tag.m_128350_("Damage", damage);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Kind is restored without clamping; dust() clamps it when drawing.
		f_19804_.m_135381_(KIND, tag.m_128451_("Kind"));
		damage = tag.m_128457_("Damage");
	}
}
