/*
 * Stores nature energy pushed in through receiveNature, up to 30,000, and spends it from a
 * server-only ticker on a fixed schedule of game ticks. On every tick divisible by 20 it adds one
 * stored unit to stable orbs lying above the block, or to the first chargeable orb inside a pouch
 * there, for 3000 energy each. Ten ticks later it adds one unit to the first non-full battery from
 * ManaBatteryBlock.fedBy, also for 3000. Every 120 ticks it may give one mana to a distant flower
 * owner for 24,000, then one mana to each nearby player for 4000. Energy is kept in the block
 * entity tag under "Energy".
 */
package com.ralsania.enchant;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.chosen.ChosenFlowerBlockEntity;
import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.item.ManaPouchItem;
import com.ralsania.mana.ManaManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Колодец маны: копит энергию природы и раздаёт её как ману —
 * сферам над блоком, батареям, владельцам цветков и игрокам рядом.
 */
public class NaturePulseBlock extends Block implements EntityBlock {

	public enum Kind { MANA_WELL }

	/**
	 * Set once in the constructor and handed to the entity's tick on every call.
	 */
	private final Kind kind;

	public NaturePulseBlock(BlockBehaviour.Properties properties, Kind kind) {
		super(properties);
		this.kind = kind;
	}

	public Kind kind() { return this.kind; }

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Server side only: shows stored energy against ENERGY_MAX on the action bar, green when
		// above zero and red when empty.
		if (!level.f_46443_ && level.m_7702_(pos) instanceof Entity blockEntity) {
			player.m_5661_(Component.m_237110_(
					"gui.ralsania.energy", blockEntity.energy,
					Entity.ENERGY_MAX).m_130940_(blockEntity.energy > 0
							? ChatFormatting.GREEN : ChatFormatting.RED), true);
		}
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new Entity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
			Level level, BlockState state, BlockEntityType<T> type) {
		// Only the server gets a ticker, and only for PULSE_ENTITY, so the cast to ServerLevel
		// inside the lambda always holds.
		return !level.f_46443_ && type == ModEnchantUpgrader.PULSE_ENTITY.get()
				? (blockLevel, pos, blockState, blockEntity) -> ((Entity) blockEntity).tick((ServerLevel) blockLevel, pos, this.kind)
				: null;
	}

	public static class Entity extends BlockEntity implements NatureEnergyReceiver {

		public static final int ENERGY_MAX = 30_000;
		private static final DustParticleOptions MANA =
				new DustParticleOptions(new Vector3f(0.30f, 0.60f, 1.00f), 1.2f);
		/**
		 * Cost of one mana for a nearby player; orb, pouch and battery charges use a literal 3000
		 * and flower owners 24,000.
		 */
		private static final int MANA_COST = 4000;

		private int energy;

		public Entity(BlockPos pos, BlockState state) {
			super(ModEnchantUpgrader.PULSE_ENTITY.get(), pos, state);
		}

		@Override
		public int receiveNature(int amount) {
			// Clamps to the free space and never goes negative: with 29,000 stored an offer of
			// 5000 accepts 1000, and a negative offer accepts 0.
			int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - this.energy));
			if (accepted > 0) {
				this.energy += accepted;
				// Marks the entity dirty so the new energy is written by the save method below.
				this.m_6596_();
			}
			return accepted;
		}

		void tick(ServerLevel level, BlockPos pos, Kind kind) {
			Vec3 center = Vec3.m_82512_(pos);

			/* kind пока не используется */
			if (this.energy > 0 && level.m_46467_() % 10 == 0) {
				// Every 10 ticks while any energy is stored, two dust particles drift just above
				// the block as a sign of charge.
				level.m_8767_(MANA, center.f_82479_, center.f_82480_ + 0.7, center.f_82481_,
						2, 0.25, 0.20, 0.25, 0.0);
			}

			/* Раз в секунду заряжаем сферы над блоком: лежащие на земле и в сумках. */
			if (level.m_46467_() % 20 == 0) {
				// The box is the block above grown by 0.2 sideways and 0.8 up and down, so it
				// reaches from 0.2 to 2.8 blocks above this block's base.
				for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(pos.m_7494_()).m_82377_(0.2, 0.8, 0.2))) {
					ItemStack stack = item.m_32055_();
					// The 3000 check comes before loading the pouch, so an underfunded well never
					// touches pouch contents.
					if (stack.m_41720_() instanceof ManaPouchItem && this.energy >= 3000) {
						NonNullList<ItemStack> inside = ManaPouchItem.load(stack);
						for (ItemStack orb : inside) {
							if (orb.m_41720_() instanceof CondensedManaOrbItem mo
									&& mo.stable() && CondensedManaOrbItem.stored(orb) < CondensedManaOrbItem.capacity(orb)) {
								// The orb is changed inside the loaded list, so the list must be
								// saved back into the pouch stack and a copy set on the entity for
								// the change to stick.
								CondensedManaOrbItem.setStored(orb, CondensedManaOrbItem.stored(orb) + 1);
								ManaPouchItem.save(stack, inside);
								item.m_32045_(stack.m_41777_());
								this.energy -= 3000;
								level.m_8767_(MANA, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(),
										12, 0.15, 0.25, 0.15, 0.0);
								level.m_5594_(null, pos, SoundEvents.f_144243_,
										SoundSource.BLOCKS, 1.0F, 1.2F);
								this.m_6596_();
								// Only the first chargeable orb in a pouch gains a unit each
								// second.
								break;
							}
						}
						// Pouch stacks always skip the loose-orb branch, whether or not an orb
						// inside was charged.
						continue;
					}
					// A loose orb is charged only if it is stable, below capacity and the well
					// holds at least 3000.
					if (!(stack.m_41720_() instanceof CondensedManaOrbItem orb)
							|| !orb.stable() || CondensedManaOrbItem.stored(stack) >= CondensedManaOrbItem.capacity(stack)
							|| this.energy < 3000) {
						continue;
					}
					this.energy -= 3000;
					CondensedManaOrbItem.setStored(stack, CondensedManaOrbItem.stored(stack) + 1);
					item.m_32045_(stack.m_41777_());
					level.m_8767_(MANA, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(),
							12, 0.15, 0.25, 0.15, 0.0);
					// Pitch rises with the charge: an orb now holding 4 units plays at 0.8 + 0.4 =
					// 1.2.
					level.m_5594_(null, pos, SoundEvents.f_144243_,
							SoundSource.BLOCKS, 1.0F, 0.8F + 0.1F * CondensedManaOrbItem.stored(stack));
					this.m_6596_();
				}
			}
			/* Питаем первую незаполненную батарею. */
			if (level.m_46467_() % 20 == 10 && this.energy >= 3000) {
				// Breaking after the first non-full battery limits charging to one battery and one
				// unit every second.
				for (ManaBatteryBlock.Entity battery : ManaBatteryBlock.fedBy(level, pos)) {
					if (battery.full()) continue;
					battery.add(1);
					this.energy -= 3000;
					Vec3 bc = Vec3.m_82512_(battery.m_58899_());
					level.m_8767_(MANA, bc.f_82479_, bc.f_82480_ + 0.3, bc.f_82481_, 6, 0.20, 0.30, 0.20, 0.0);
					this.m_6596_();
					break;
				}
			}

			// The steps below run only every 120 ticks; since 120 is a multiple of 20, orb
			// charging in the same tick has already run.
			if (level.m_46467_() % 120 != 0) return;

			/* Мана владельцу первого цветка рядом, если он дальше 6 блоков или в другом измерении */
			if (this.energy >= 24_000) {
				// Scans a 5 by 3 by 5 box centred on the well for flowers.
				for (BlockPos fp : BlockPos.m_121940_(pos.m_7918_(-2, -1, -2), pos.m_7918_(2, 1, 2))) {
					if (!(level.m_7702_(fp) instanceof ChosenFlowerBlockEntity flower)
							|| flower.owner() == null) continue;
					// The owner is looked up across the whole server, so they may be in another
					// dimension; an offline owner gives null.
					ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(flower.owner());
					// A squared distance above 36 means more than 6 blocks away; owners closer
					// than that are left to the nearby-player step.
					if (owner != null && owner.m_6084_()
							&& ManaManager.get(owner) < ManaManager.max(owner)
							&& (owner.m_9236_() != level || owner.m_20238_(center) > 36.0D)) {
						this.energy -= 24_000;
						ManaManager.set(owner, ManaManager.get(owner) + 1);
						Vec3 flowerTop = Vec3.m_82512_(fp).m_82520_(0.0, 1.2, 0.0);
						Vec3 perBall = flowerTop.m_82546_(center);
						// Draws a straight trail of dust from the well to 1.2 above the flower,
						// one particle each tenth of the way.
						for (double i = 0.0; i <= 1.0; i += 0.10) {
							Vec3 p = center.m_82549_(perBall.m_82490_(i));
							level.m_8767_(MANA, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
						}
						level.m_8767_(ParticleTypes.f_123810_, flowerTop.f_82479_, flowerTop.f_82480_ + 0.5, flowerTop.f_82481_, 8, 0.1, 0.4, 0.1, 0.05);
						((ServerLevel) owner.m_9236_()).m_8767_(MANA, owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_(), 10, 0.3, 0.5, 0.3, 0.0);
						owner.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.6F);
						this.m_6596_();
					}
					// Only the first flower with an owner is considered, whether or not its owner
					// received mana.
					break;
				}
			}

			/* Игрокам в радиусе 6 блоков — по одной мане */
			for (Player p : level.m_6443_(Player.class, new AABB(pos).m_82400_(6.0),
					candidate -> candidate.m_6084_() && !candidate.m_5833_())) {
				// Players come from a cube 6 blocks beyond the block edges, alive and not
				// spectators; with 30,000 energy at most seven are served (7 × 4000 = 28,000).
				if (this.energy >= MANA_COST && ManaManager.get(p) < ManaManager.max(p)) {
					this.energy -= MANA_COST;
					ManaManager.set(p, ManaManager.get(p) + 1);
					Vec3 playerMid = p.m_20182_().m_82520_(0.0, 1.0, 0.0);
					Vec3 perBall = playerMid.m_82546_(center);
					// Draws an arc of dust to the player's middle, raised by sin(i·π)·1.2 so it
					// peaks 1.2 blocks up halfway.
					for (double i = 0.0; i <= 1.0; i += 0.08) {
						double lift = Math.sin(i * Math.PI) * 1.2;
						Vec3 p2 = center.m_82549_(perBall.m_82490_(i)).m_82520_(0.0, lift, 0.0);
						level.m_8767_(MANA, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
					}
					level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
							SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.4F);
					this.m_6596_();
				}
			}
		}

		@Override
		public void m_142466_(CompoundTag tag) {
			super.m_142466_(tag);
			// A tag without "Energy" reads as 0.
			this.energy = tag.m_128451_("Energy");
		}

		@Override
		protected void m_183515_(CompoundTag tag) {
			super.m_183515_(tag);
			tag.m_128405_("Energy", this.energy);
		}
	}
}
