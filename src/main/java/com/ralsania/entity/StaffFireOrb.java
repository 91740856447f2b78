/*
 * Defines a fire orb that hovers at one of three slots around its player owner, bobbing gently,
 * until launch turns it into a MagmaBlastEntity. Each server tick it recomputes its position from
 * the owner's yaw and height instead of moving as a projectile. It ignores impacts and damage. It
 * removes itself when the owner is gone, dead or in another level, or after 1200 ticks. The static
 * of() finds a player's orbs nearby.
 */
package com.ralsania.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A fire orb that hovers around its owner until launched. */
public class StaffFireOrb extends ThrowableItemProjectile {
	/**
	 * Three matches the three positions orbitPos lays out for slots 0, 1 and 2.
	 */
	public static final int MAX = 3;
	private static final int LIFETIME = 1200;

	private int slot;
	/**
	 * Passed on to the MagmaBlastEntity that launch creates.
	 */
	private boolean red;

	public StaffFireOrb(EntityType<? extends StaffFireOrb> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		m_20242_(true);
	}

	public StaffFireOrb(Level level, Player owner, int slot) {
		super(ModEntities.STAFF_FIRE_ORB.get(), owner, level);
		this.f_19794_ = true;
		m_20242_(true);
		this.slot = slot;
		// Placed at its orbit point straight away, not at the default throw position.
		m_146884_(orbitPos(owner));
	}

	@Override
	protected Item m_7881_() {
		return Items.f_42613_;
	}

	private Vec3 orbitPos(Entity owner) {
		// slot 0 hovers above the owner, slots 1 and 2 to either side, bobbing gently
		double yaw = Math.toRadians(owner.m_146908_());
		// Any slot other than 0 or 1 takes the +1.4 side.
		double side = slot == 0 ? 0 : (slot == 1 ? -1.4 : 1.4);
		// With yaw 0, rx is -1 and rz is 0, so slot 1 sits at +1.4 on x and slot 2 at -1.4 on x.
		double rx = -Math.cos(yaw);
		double rz = -Math.sin(yaw);
		// The bob has amplitude 0.08, and the slot number offsets its phase so the orbs do not bob
		// together.
		return owner.m_20182_().m_82520_(rx * side, owner.m_20206_() + 1.2
				+ Math.sin(f_19797_ * 0.1 + slot) * 0.08, rz * side);
	}

	public StaffFireOrb red(boolean red) {
		this.red = red;
		return this;
	}

	public int slot() {
		return slot;
	}

	/**
	 * The owner's box grown by 4 still contains every orb slot, which sit at most 1.4 to the side
	 * and 1.28 above the head.
	 */
	public static List<StaffFireOrb> of(Player player) {
		return player.m_9236_().m_6443_(StaffFireOrb.class,
				player.m_20191_().m_82400_(4), o -> o.m_19749_() == player);
	}

	@Override
	public void m_8119_() {
		// super.m_8119_ is never called, so the inherited throwable movement does not run. The
		// position comes only from orbitPos.
		m_6075_();
		Entity owner = m_19749_();
		if (m_9236_().f_46443_) {
			// flame trail while hovering
			if (f_19797_ % 2 == 0) m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0.01, 0);
			return;
		}
		// Any of these conditions ends the orb with a small puff and removal, before it is
		// repositioned.
		if (!(owner instanceof Player p) || !p.m_6084_() || p.m_9236_() != m_9236_() || f_19797_ > LIFETIME) {
			((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 8, 0.1, 0.1, 0.1, 0.02);
			m_146870_();
			return;
		}
		m_146884_(orbitPos(p));
	}

	/** Fires a magma blast along the owner's look direction and removes the orb. */
	public void launch(Player owner) {
		if (!(m_9236_() instanceof ServerLevel level)) return;
		Vec3 look = owner.m_20154_();
		MagmaBlastEntity blast = new MagmaBlastEntity(level, owner, look);
		// The blast starts half a block below the orb and takes the orb's colour flag. The orb is
		// then removed.
		blast.m_6034_(m_20185_(), m_20186_() - 0.5, m_20189_());
		blast.setRed(red);
		level.m_7967_(blast);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5f, 0.6f);
		m_146870_();
	}

	@Override
	protected void m_6532_(HitResult result) {
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}
}
