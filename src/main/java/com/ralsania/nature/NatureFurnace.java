package com.ralsania.nature;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.voiddim.ModVoid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Nature Furnace: a vanilla smelter extended with a mana buffer. It runs two
 * furnace steps per tick, and while charged and cooking, mana keeps the flame
 * lit. With a Void Shard in the input slot and mana to spare, it grinds a Void
 * Bar every {@link Entity#VOID_BAR_TICKS} ticks instead of smelting.
 */
public final class NatureFurnace {

    /** Mana billed per smelt or grind step. */
    private static final int COST = 6;

    private NatureFurnace() {}

    // ===== Block =====

    public static class Block extends AbstractFurnaceBlock {

        public Block(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Opens nothing when the block entity at pos is missing or of another type.
         */
        @Override
        protected void m_7137_(Level level, BlockPos pos, Player player) {
            if (level.m_7702_(pos) instanceof Entity be) player.m_5893_(be);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Entity(pos, state);
        }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Comparing against FURNACE_ENTITY is what makes the cast to Entity in the ticker
            // hold.
            return (!level.f_46443_ && type == ModNature.FURNACE_ENTITY.get())
                    ? (lvl, pos, st, be) -> ((Entity) be).tick(lvl, pos, st) : null;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Green dust motes above the lit furnace.
            if (state.m_61143_(f_48684_) && random.m_188503_(3) == 0) {
                level.m_7106_(new DustParticleOptions(
                                new Vector3f(0.4F, 1.0F, 0.5F), 0.8F),
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05,
                        pos.m_123343_() + random.m_188500_(), 0.0, 0.02, 0.0);
            }
        }
    }

    // ===== Block entity =====

    public static class Entity extends AbstractFurnaceBlockEntity implements NatureEnergyReceiver {

        public static final int CAPACITY = 30000;

        private int energy;
        /** Ticks of void-grinding accumulated on the current shard. */
        private int voidProgress;
        /** Void Bar grind cadence: one bar per 2 minutes of grinding. */
        public static final int VOID_BAR_TICKS = 2400;

        public Entity(BlockPos pos, BlockState state) {
            super(ModNature.FURNACE_ENTITY.get(), pos, state, RecipeType.f_44108_);
        }

        @Override
        public int receiveNature(int amount) {
            // Clamps to free space: with energy at 29,990, an offer of 50 accepts 10. A negative
            // offer, or energy already above CAPACITY from saved data, accepts 0.
            int accepted = Math.max(0, Math.min(amount, CAPACITY - energy));
            if (accepted > 0) {
                energy += accepted;
                m_6596_();
            }
            return accepted;
        }

        /**
         * Void grinding: with a shard parked in the input slot and mana +
         * output-room available, progress accumulates; every
         * {@link #VOID_BAR_TICKS} ticks, one shard becomes one Void Bar.
         * Returns true whenever a shard sits in the input slot, which skips
         * normal smelting.
         */
        private boolean voidTick(Level level, BlockPos pos) {
            // Removing the shard resets progress. Running out of mana or output room only pauses
            // it.
            if (!m_8020_(0).m_150930_(ModVoid.VOID_SHARD.get())) {
                if (voidProgress > 0) {
                    voidProgress = 0;
                    m_6596_();
                }
                return false;
            }
            ItemStack out = m_8020_(2);
            // The output must be empty, or a Void Bar stack still below its stack limit.
            boolean room = out.m_41619_() || (out.m_150930_(ModVoid.VOID_BAR.get())
                    && out.m_41613_() < out.m_41741_());
            boolean lit = false;
            // At COST 6 per tick, one bar takes 2400 × 6 = 14,400 mana. A full buffer of 30,000
            // therefore grinds two bars with 1,200 left over.
            if (room && energy >= COST) {
                energy -= COST;
                lit = true;
                if (++voidProgress >= VOID_BAR_TICKS) {
                    voidProgress = 0;
                    m_8020_(0).m_41774_(1);
                    if (out.m_41619_()) m_6836_(2, new ItemStack(ModVoid.VOID_BAR.get()));
                    else out.m_41769_(1);
                    level.m_5594_(null, pos, SoundEvents.f_12376_, SoundSource.BLOCKS, 1.0F, 0.6F);
                }
                m_6596_();
            }
            // Furnace animation: flame + progress-looking arrow while grinding.
            f_58311_.m_8050_(0, Math.max(f_58311_.m_6413_(0), lit ? 3 : 0));
            // Data slots 2 and 3 report progress out of 2400, so the arrow is half full at 1,200.
            f_58311_.m_8050_(1, 200);
            f_58311_.m_8050_(2, voidProgress);
            f_58311_.m_8050_(3, VOID_BAR_TICKS);
            BlockState now = level.m_8055_(pos);
            // Written only when the value differs, which avoids a block update every tick.
            if (now.m_61138_(AbstractFurnaceBlock.f_48684_) && now.m_61143_(AbstractFurnaceBlock.f_48684_).booleanValue() != lit) {
                level.m_7731_(pos, now.m_61124_(AbstractFurnaceBlock.f_48684_, lit), 3);
            }
            // Returns true even without mana or output room, so a parked shard blocks smelting
            // instead of falling through to it.
            return true;
        }

        void tick(Level level, BlockPos pos, BlockState state) {
            if (voidTick(level, pos)) return;
            // Checked once per tick, before both steps. The output must be empty, or hold the same
            // item with the combined count within the stack limit.
            boolean canCook = !m_8020_(0).m_41619_() && level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, this, level)
                    .map(r -> {
                        ItemStack out = r.m_8043_(level.m_9598_());
                        ItemStack cur = m_8020_(2);
                        return cur.m_41619_() || (ItemStack.m_150942_(cur, out)
                                && cur.m_41613_() + out.m_41613_() <= cur.m_41741_());
                    }).orElse(false);
            // Two furnace steps per tick; while charged and cooking, mana
            // keeps the flame lit instead of fuel.
            for (int i = 0; i < 2; i++) {
                // Each step bills COST, so a tick costs up to 12 mana and a full 30,000 buffer
                // covers 2,500 ticks of cooking.
                if (canCook && energy >= COST) {
                    energy -= COST;
                    f_58311_.m_8050_(0, Math.max(f_58311_.m_6413_(0), 3));
                    f_58311_.m_8050_(1, 200);
                }
                // The state is re-read for each step because the previous step may have changed
                // it.
                AbstractFurnaceBlockEntity.m_155013_(level, pos, level.m_8055_(pos), this);
            }
            // Re-sync the block's lit property for the renderer glow.
            BlockState now = level.m_8055_(pos);
            // Read after both steps so the block shows the final flame state.
            boolean lit = f_58311_.m_6413_(0) > 0;
            if (now.m_61138_(AbstractFurnaceBlock.f_48684_) && now.m_61143_(AbstractFurnaceBlock.f_48684_).booleanValue() != lit) {
                level.m_7731_(pos, now.m_61124_(AbstractFurnaceBlock.f_48684_, lit), 3);
            }
        }

        // ===== Menu / GUI =====

        @Override
        protected Component m_6820_() {
            // This key must match the block's registry name "nature_furnace".
            return Component.m_237115_("block.ralsania.nature_furnace");
        }

        @Override
        protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
            return new FurnaceMenu(id, inventory, this, f_58311_);
        }

        // ===== Persistence =====

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // These keys must match the ones read back in m_142466_.
            tag.m_128405_("Energy", energy);
            tag.m_128405_("VoidProgress", voidProgress);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            energy = tag.m_128451_("Energy");
            voidProgress = tag.m_128451_("VoidProgress");
        }
    }
}
