/*
 * Stores up to twenty units of mana in a block entity and shows the amount as a four-step fill
 * level in the block state. When a player uses the block with a stable condensed mana orb, or a
 * pouch of them, it hands that mana to the orbs. The entity's private setter clamps the stored
 * amount, marks the entity changed and pushes the new fill level into the world, and both charging
 * and add go through it. A static breadth-first search finds the batteries that a mana well
 * reaches over connected mana cables.
 */
package com.ralsania.enchant;

import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.item.ManaPouchItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A mana buffer. Stores up to CAPACITY mana in its block entity and shows its
 * fill level on the block (0-4 of the FILL property).
 *
 * <p>Right-click with a stable condensed mana orb, or a mana pouch holding
 * such orbs, to charge them from the battery.
 */
public class ManaBatteryBlock extends Block implements EntityBlock {
    public static final int CAPACITY = 20;
    /**
     * The fill step runs from 0 to 4, and the registered light level is 2 plus twice the step, so
     * a battery glows at a level between 2 and 10.
     */
    public static final IntegerProperty FILL = IntegerProperty.m_61631_("fill", 0, 4);

    /**
     * The outline box is in pixel units: 12 wide and 15 tall, inset two pixels on each horizontal
     * side.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 15, 14);

    private static final DustParticleOptions MANA = new DustParticleOptions(new Vector3f(0.3f, 0.6f, 1.0f), 1.0f);

    public ManaBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every battery starts at fill 0, which matches a new entity whose mana field is zero.
        m_49959_(f_49792_.m_61090_().m_61124_(FILL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FILL);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    /**
     * Charges a held stable orb (or every stable orb in a held pouch) from the
     * battery, then reports the stored mana to the player.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // On the client nothing changes and a sided success is returned. On the server, a missing
        // or different block entity ends the use as consumed without charging anything.
        if (level.f_46443_ || !(level.m_7702_(pos) instanceof Entity be)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        ItemStack held = player.m_21120_(hand);
        int moved = 0;
        // Only stable orbs are charged. An unstable orb, like any other non-empty item, falls
        // through to the last branch and passes.
        if (held.m_41720_() instanceof CondensedManaOrbItem orb && orb.stable()) {
            moved = be.fillOrb(held);
        } else if (held.m_41720_() instanceof ManaPouchItem) {
            // Charge every stable orb carried in the pouch.
            NonNullList<ItemStack> items = ManaPouchItem.load(held);
            // Orbs are filled in list order until the battery runs dry. With 7 mana and two empty
            // orbs of capacity 5, the first gets 5 and the second gets 2.
            for (ItemStack s : items) {
                if (s.m_41720_() instanceof CondensedManaOrbItem orb && orb.stable()) {
                    moved += be.fillOrb(s);
                }
            }
            // The pouch contents are written back only when some mana actually moved.
            if (moved > 0) {
                ManaPouchItem.save(held, items);
            }
        } else if (!held.m_41619_()) {
            return InteractionResult.PASS;
        }

        // A sound and a burst of particles mark a transfer, and the particles appear around the
        // player at chest height rather than at the block.
        if (moved > 0) {
            level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 1f, 1.4f);
            ((ServerLevel) level).m_8767_(MANA, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    20, 0.3, 0.4, 0.3, 0.0);
        }

        // The current charge is reported on the action bar after every server-side use, including
        // one with an empty hand. The text is aqua while any mana remains and grey when the
        // battery is empty.
        player.m_5661_(
                Component.m_237110_("gui.ralsania.mana_battery", be.mana(), CAPACITY)
                        .m_130940_(be.mana() > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY),
                true);
        return InteractionResult.CONSUME;
    }

    /** All battery block entities reachable from a mana well over mana cables. */
    public static List<Entity> fedBy(Level level, BlockPos well) {
        // Batteries are collected but never searched past, so the search travels only through
        // cables. Every visited position is added to seen whatever it holds and is not examined
        // again.
        List<Entity> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(well);
        queue.add(well);
        int cables = 0;
        // The search stops taking positions off the queue once 64 cables have been counted. Cables
        // found among the six neighbours of the position being scanned still count, and batteries
        // further out are not found.
        while (!queue.isEmpty() && cables < 64) {
            BlockPos at = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = at.m_121945_(d);
                if (!seen.add(n)) {
                    continue;
                }
                BlockState s = level.m_8055_(n);
                if (s.m_60734_() instanceof ManaBatteryBlock && level.m_7702_(n) instanceof Entity be) {
                    out.add(be);
                } else if (s.m_60734_() instanceof ManaCableBlock) {
                    cables++;
                    queue.add(n);
                }
            }
        }
        return out;
    }

    public static class Entity extends BlockEntity {
        /**
         * load writes the saved value straight into this field without going through set, so the
         * fill state is not recomputed at that point.
         */
        private int mana;

        public Entity(BlockPos pos, BlockState state) {
            super(ModEnchantUpgrader.MANA_BATTERY_ENTITY.get(), pos, state);
        }

        public int mana() {
            return mana;
        }

        public boolean full() {
            return mana >= CAPACITY;
        }

        /**
         * A negative amount drains the battery, and either way the result is clamped, so adding 5
         * to 18 stores 20.
         */
        public void add(int amount) {
            set(mana + amount);
        }

        private void set(int mana) {
            this.mana = Math.max(0, Math.min(CAPACITY, mana));
            m_6596_();
            if (f_58857_ != null) {
                BlockState st = m_58900_();
                // Mana maps to steps of five: 1 to 5 gives step 1, 6 to 10 gives 2, 11 to 15 gives
                // 3 and 16 to 20 gives 4. For example, 11 gives 1 + 40 / 20 = 3.
                int fill = this.mana <= 0 ? 0 : 1 + ((this.mana - 1) * 4) / CAPACITY;
                fill = Math.min(4, this.mana >= CAPACITY ? 4 : fill);
                // The world is updated only when the state still has the property and the step has
                // changed. Flag 3 notifies neighbours and sends the change to clients.
                if (st.m_61138_(FILL) && st.m_61143_(FILL) != fill) {
                    f_58857_.m_7731_(f_58858_, st.m_61124_(FILL, fill), 3);
                }
            }
        }

        /** Moves as much of this battery's mana as fits into the orb. Returns amount moved. */
        int fillOrb(ItemStack orb) {
            // Example: an orb holding 3 of 8 has room for 5, so a battery with 20 gives 5 and
            // keeps 15, while a battery with 2 gives 2 and is left empty.
            int room = CondensedManaOrbItem.capacity(orb) - CondensedManaOrbItem.stored(orb);
            int moved = Math.min(room, mana);
            if (moved > 0) {
                CondensedManaOrbItem.setStored(orb, CondensedManaOrbItem.stored(orb) + moved);
                set(mana - moved);
            }
            return moved;
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            this.mana = tag.m_128451_("Mana");
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // The amount is saved under the same "Mana" key that load reads.
            tag.m_128405_("Mana", mana);
        }
    }
}
