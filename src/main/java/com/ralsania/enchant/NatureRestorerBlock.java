/*
 * Holds nine item slots shown as a one-row chest menu and repairs damaged items in them with
 * nature energy received through receiveNature, up to 20,000. The server ticker takes the first
 * damaged, damageable stack in slot order, lowers its damage by one and charges 20 energy, so at
 * most one point is repaired per tick. Shift-right-click reports stored energy, a plain
 * right-click opens the menu, and replacing the block with another block drops the contents. Slots
 * and energy are saved together in the block entity tag.
 */
package com.ralsania.enchant;

import com.ralsania.block.NatureEnergyReceiver;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * «Восстановитель»: чинит прочность вещей в слотах
 * за энергию природы (до 20 000).
 */
public class NatureRestorerBlock extends Block implements EntityBlock {

	public NatureRestorerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// On the client nothing happens beyond returning the sided result; the server handles both
		// the message and the menu.
		if (level.f_46443_ || !(level.m_7702_(pos) instanceof Entity blockEntity))
			return InteractionResult.m_19078_(level.f_46443_);
		if (player.m_6144_()) {
			/* шифт+ПКМ — показать энергию тихим сообщением */
			player.m_5661_(Component.m_237110_("gui.ralsania.energy",
					blockEntity.energy, Entity.ENERGY_MAX).m_130940_(ChatFormatting.GREEN), true);
		} else {
			player.m_5893_(blockEntity);
		}
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
		// Contents drop only when the block turns into a different block, not on a mere state
		// change of this one.
		if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof Entity blockEntity)
			Containers.m_19002_(level, pos, blockEntity);
		super.m_6810_(state, level, pos, newState, moving);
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
		// The ticker exists only on the server and only for RESTORER_ENTITY, which makes the
		// ServerLevel cast valid.
		return !level.f_46443_ && type == ModEnchantUpgrader.RESTORER_ENTITY.get()
				? (blockLevel, pos, blockState, blockEntity) -> ((Entity) blockEntity).tick((ServerLevel) blockLevel, pos)
				: null;
	}

	public static class Entity extends BlockEntity implements Container, MenuProvider, NatureEnergyReceiver {

		public static final int ENERGY_MAX = 20_000;
		/**
		 * At 20 energy per point, a full 20,000 store repairs 1000 points; an item with 100 damage
		 * costs 2000 energy and 100 ticks.
		 */
		private static final int COST_PER_POINT = 20;
		/**
		 * One item per tick, one point each, means 20 points and 400 energy per second at most.
		 */
		private static final int MAX_ITEMS_PER_TICK = 1;

		/**
		 * Fixed at nine slots, matching the container size and the single-row menu.
		 */
		private final NonNullList<ItemStack> items = NonNullList.m_122780_(9, ItemStack.f_41583_);
		private int energy;

		public Entity(BlockPos pos, BlockState state) {
			super(ModEnchantUpgrader.RESTORER_ENTITY.get(), pos, state);
		}

		@Override
		public int receiveNature(int amount) {
			// Clamps to the free space: with 19,950 stored an offer of 100 accepts 50, and a
			// negative offer accepts 0.
			int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - this.energy));
			if (accepted > 0) {
				this.energy += accepted;
				this.m_6596_();
			}
			return accepted;
		}

		void tick(ServerLevel level, BlockPos pos) {
			int processed = 0;
			for (ItemStack stack : items) {
				// Stops as soon as the per-tick limit is reached or energy drops below one point's
				// cost.
				if (processed >= MAX_ITEMS_PER_TICK || this.energy < COST_PER_POINT) break;
				// Empty, undamageable and fully repaired stacks are skipped, so the first damaged
				// stack in slot order is repaired until whole.
				if (!stack.m_41763_() || !stack.m_41768_()) continue;
				stack.m_41721_(stack.m_41773_() - 1);
				this.energy -= COST_PER_POINT;
				processed++;
			}
			if (processed > 0) {
				this.m_6596_();
				// Particles appear only on ticks divisible by 8, so sustained repair shows a puff
				// every 8 ticks rather than every tick.
				if (level.m_46467_() % 8 == 0)
					level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 3, 0.3, 0.1, 0.3, 0.0);
			}
		}

		@Override
		public Component m_5446_() {
			return Component.m_237115_("block.ralsania.nature_restorer");
		}

		@Nullable
		@Override
		public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
			// A one-row generic chest menu over this container, whose nine slots it maps one to
			// one.
			return new ChestMenu(MenuType.f_39957_, containerId, inventory, this, 1);
		}

		@Override
		public int m_6643_() {
			return 9;
		}

		@Override
		public boolean m_7983_() {
			// Reports empty only when all nine slots hold empty stacks.
			return this.items.stream().allMatch(ItemStack::m_41619_);
		}

		@Override
		public ItemStack m_8020_(int slot) {
			return this.items.get(slot);
		}

		@Override
		public ItemStack m_7407_(int slot, int amount) {
			ItemStack out = ContainerHelper.m_18969_(this.items, slot, amount);
			// Marked dirty after splitting so the shrunken slot is saved.
			this.m_6596_();
			return out;
		}

		@Override
		public ItemStack m_8016_(int slot) {
			// Takes the whole stack out of the slot and returns it, leaving the slot empty.
			return ContainerHelper.m_18966_(this.items, slot);
		}

		@Override
		public void m_6836_(int slot, ItemStack stack) {
			// Replaces the slot outright and marks the entity dirty.
			this.items.set(slot, stack);
			this.m_6596_();
		}

		@Override
		public boolean m_6542_(Player player) {
			// Delegates to the standard block-entity reach check.
			return Container.m_272074_(this, player);
		}

		@Override
		public void m_6211_() {
			this.items.clear();
		}

		@Override
		public void m_142466_(CompoundTag tag) {
			super.m_142466_(tag);
			// Clearing first matters because loading fills only the slots present in the tag, so
			// stale stacks would otherwise stay in slots saved as empty.
			this.items.clear();
			ContainerHelper.m_18980_(tag, this.items);
			this.energy = tag.m_128451_("Energy");
		}

		@Override
		protected void m_183515_(CompoundTag tag) {
			super.m_183515_(tag);
			// Items and energy share one tag, so both are restored together in the load method
			// above.
			ContainerHelper.m_18973_(tag, this.items);
			tag.m_128405_("Energy", this.energy);
		}
	}
}
