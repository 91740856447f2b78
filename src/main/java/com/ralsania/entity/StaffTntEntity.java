/*
 * Defines a thrown TNT projectile that trails flame and smoke particles on the client. On the
 * server it explodes at the impact point with the given power, then removes itself. It also
 * removes itself after 200 ticks if it never hits anything. Whether the explosion breaks blocks
 * depends on the flag given at construction.
 */
package com.ralsania.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown TNT that explodes on impact; breaking blocks is optional. */
public class StaffTntEntity extends ThrowableItemProjectile {
	private boolean breakBlocks;
	/**
	 * Projectiles built through the type constructor explode with power 4 and do not break blocks.
	 */
	private float power = 4;

	public StaffTntEntity(EntityType<? extends StaffTntEntity> type, Level level) {
		super(type, level);
	}

	public StaffTntEntity(Level level, LivingEntity owner, boolean breakBlocks, float power) {
		super(ModEntities.STAFF_TNT.get(), owner, level);
		this.breakBlocks = breakBlocks;
		this.power = power;
	}

	@Override
	protected Item m_7881_() {
		return Items.f_41996_;
	}

	@Override
	protected float m_7139_() {
		return 0.03F;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (m_9236_().f_46443_) {
			m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(), 0, 0.02, 0);
			m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.2, m_20189_(), 0, 0.02, 0);
		} else if (f_19797_ > 200) {
			m_146870_();
		}
	}

	@Override
	protected void m_6532_(HitResult result) {
		super.m_6532_(result);
		if (!m_9236_().f_46443_) {
			// The flag chooses between TNT interaction, which breaks blocks, and NONE. The
			// projectile is removed right after so it cannot explode twice.
			m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), power, false,
					breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
			m_146870_();
		}
	}
}
