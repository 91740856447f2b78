/*
 * Defines three blocks and one block entity for a tree. The leaves keep receiving random ticks
 * while their FRUITFUL property is set, and may then place a GoldenFruit in the air below them.
 * The fruit ages from 0 to 3 on random ticks, turns to air when the leaves above it go, and when
 * used at age 3 drops an item and resets to 0. Root's use handler gives each player one sapling
 * per root block, using a set of player UUIDs held by RootEntity. That set is the one piece of
 * state shared between classes here: Root adds to it and marks the entity changed, and RootEntity
 * saves and reloads it as a list tag.
 */
package com.ralsania.ancestral;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Ancestral Tree's blocks: leaves that can bear a golden fruit, the fruit
 * itself, and a root that gives each player one sapling.
 */
public final class AncestralBlocks {
    /**
     * Holds only nested block classes and is never instantiated.
     */
    private AncestralBlocks() {}

    /** Leaves that can grow a golden fruit beneath them while FRUITFUL is set. */
    public static class Leaves extends LeavesBlock {
        /**
         * Off by default, as the constructor sets it; the tree generator turns it on for every
         * leaf it places.
         */
        public static final BooleanProperty FRUITFUL = BooleanProperty.m_61465_("fruitful");
        /** Falling-petal dust: red. */
        private static final DustParticleOptions PETAL =
                new DustParticleOptions(
                        new Vector3f(0.85f, 0.12f, 0.10f), 0.9f);

        public Leaves(BlockBehaviour.Properties properties) {
            super(properties);
            // Starts from the inherited default state with FRUITFUL false, so leaves placed any
            // other way stay barren.
            m_49959_(m_49966_().m_61124_(FRUITFUL, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            // Without this registration, reading or setting FRUITFUL on any state of this block
            // fails.
            builder.m_61104_(FRUITFUL);
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Fruitful leaves keep getting random ticks even when the parent would skip them, so
            // fruit can still grow; barren leaves tick only when the parent decides.
            return super.m_6724_(state) || state.m_61143_(FRUITFUL);
        }

        /** Fruitful leaves occasionally grow a fruit into the air below them. */
        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            super.m_213898_(state, level, pos, random);
            // The parent tick may have replaced the leaves, so the block is read again before a 1
            // in 18 roll decides whether fruit grows.
            if (state.m_61143_(FRUITFUL) && level.m_8055_(pos).m_60734_() == this && random.m_188503_(18) == 0) {
                BlockPos below = pos.m_7495_();
                // Fruit only grows into air.
                if (!level.m_8055_(below).m_60795_()) return;
                // No other fruit within a 5x3x5 box around the spot.
                for (BlockPos p : BlockPos.m_121940_(below.m_7918_(-2, -1, -2), below.m_7918_(2, 1, 2))) {
                    if (level.m_8055_(p).m_60734_() instanceof GoldenFruit) return;
                }
                // Flag 3 notifies neighbours as well as clients.
                level.m_7731_(below, ModAncestral.GOLDEN_FRUIT.get().m_49966_(), 3);
            }
        }

        /** The occasional red petal drifting down where there is air below. */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            super.m_214162_(state, level, pos, random);
            // A 1 in 14 chance per display tick, and only where the space below is air.
            if (random.m_188503_(14) == 0 && level.m_8055_(pos.m_7495_()).m_60795_()) {
                // Spawned at a random x and z over the block, just under its bottom face, drifting
                // slowly downward.
                level.m_7106_(PETAL,
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() - 0.05, pos.m_123343_() + random.m_188500_(),
                        0, -0.03, 0);
            }
        }
    }

    /** Hangs beneath the leaves and ripens over 4 random-tick stages; a ripe fruit
     *  can be picked, which drops an item and resets it to the first stage. */
    public static class GoldenFruit extends Block {
        /**
         * Also used directly as the index into SHAPES, so its range must match that array's four
         * entries.
         */
        public static final IntegerProperty AGE = BlockStateProperties.f_61407_; // 0..3
        // per-stage hitbox: grows larger as it ripens
        private static final VoxelShape[] SHAPES = {
                Block.m_49796_(6.0D, 12.0D, 6.0D, 10.0D, 16.0D, 10.0D),
                Block.m_49796_(5.5D, 10.0D, 5.5D, 10.5D, 16.0D, 10.5D),
                Block.m_49796_(5.0D, 8.0D, 5.0D, 11.0D, 16.0D, 11.0D),
                Block.m_49796_(4.5D, 6.0D, 4.5D, 11.5D, 16.0D, 11.5D)
        };

        public GoldenFruit(BlockBehaviour.Properties properties) {
            super(properties);
            // Every fruit starts at stage 0.
            m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(AGE);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Each shape hangs from the top of the block at y 16; stage 0 is 4 wide by 4 tall and
            // stage 3 is 7 wide by 10 tall.
            return SHAPES[state.m_61143_(AGE)];
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Ripe fruit stops receiving random ticks, and that is what keeps the increment in the
            // tick below from pushing AGE past 3.
            return state.m_61143_(AGE) < 3;
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // A 1 in 4 chance per random tick; at stage 2 this sets stage 3, after which ticking
            // stops.
            if (random.m_188503_(4) == 0) level.m_7731_(pos, state.m_61124_(AGE, state.m_61143_(AGE) + 1), 2);
        }

        /** Hangs from leaves above; it cannot sit on anything else. */
        @Override
        public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
            // Any Leaves block counts, fruitful or not.
            return level.m_8055_(pos.m_7494_()).m_60734_() instanceof Leaves;
        }

        @Override
        public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
            // Only a change above is checked: when the leaves there are gone the fruit becomes
            // air, and every other neighbour change goes to the parent.
            return dir == Direction.UP && !m_7898_(state, level, pos)
                    ? Blocks.f_50016_.m_49966_()
                    : super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // Unripe fruit does not handle the click.
            if (state.m_61143_(AGE) < 3) return InteractionResult.PASS;
            // World changes happen only on the server; the client just reports the result.
            if (!level.f_46443_) {
                Block.m_49840_(level, pos, new ItemStack(Items.f_42436_));
                // Back to stage 0, so the same fruit ripens again instead of being used up.
                level.m_7731_(pos, state.m_61124_(AGE, 0), 2);
                level.m_5594_(null, pos, SoundEvents.f_12457_, SoundSource.BLOCKS, 1.0f, 1.2f);
            }
            // Reports success on the client and consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        /** A faint mist from the ripe fruit. Cosmetic only. */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Only at stage 3, with a 1 in 6 chance per display tick, inside the middle 0.4 of the
            // block in x and z.
            if (state.m_61143_(AGE) == 3 && random.m_188503_(6) == 0) {
                level.m_7106_(ParticleTypes.f_175828_,
                        pos.m_123341_() + 0.3 + random.m_188500_() * 0.4, pos.m_123342_() + 0.4,
                        pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0, 0, 0);
            }
        }
    }

    /** At the foot of the tree: right click for one free sapling. Each player can take it once. */
    public static class Root extends Block implements EntityBlock {
        public Root(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Each root gets its own entity, so the record of who has taken a sapling is kept per
            // root block, not per world.
            return new RootEntity(pos, state);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // The client and off-hand clicks do nothing, which stops a single right click from
            // being handled once for each hand.
            if (level.f_46443_ || hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // If the entity is absent, the click is still consumed but gives nothing.
            if (level.m_7702_(pos) instanceof RootEntity root) {
                // Set.add returns false for a UUID that is already present, so a second use by the
                // same player only shows a grey message.
                if (!root.given.add(player.m_20148_())) {
                    player.m_5661_(Component.m_237115_("message.ralsania.ancestral_root_used")
                            .m_130940_(ChatFormatting.GRAY), true);
                    return InteractionResult.CONSUME;
                }
                // Marks the entity dirty so the new UUID is saved with the chunk.
                root.m_6596_();
                player.m_150109_().m_150079_(new ItemStack(ModAncestral.SAPLING_ITEM.get()));
                player.m_5661_(Component.m_237115_("message.ralsania.ancestral_root_gift")
                        .m_130940_(ChatFormatting.RED), true);
                // Sound and particles follow; the cast to ServerLevel holds because this branch
                // runs only on the server, and it sends 15 particles spread just above the block.
                level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 1.0f, 0.6f);
                ((ServerLevel) level).m_8767_(ParticleTypes.f_123748_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5,
                        15, 0.4, 0.3, 0.4, 0.0);
            }
            return InteractionResult.CONSUME;
        }

        /** Particles rising now and then from the top of the root. */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // A 1 in 3 chance per display tick, from a random spot on the top face, rising slowly.
            if (random.m_188503_(3) == 0) {
                level.m_7106_(ParticleTypes.f_175828_,
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05, pos.m_123343_() + random.m_188500_(),
                        0, 0.02, 0);
            }
        }
    }

    /**
     * Stores which players have already taken a sapling from this root.
     */
    public static class RootEntity extends BlockEntity {
        /**
         * Package-private so Root can read and add to it directly.
         */
        final Set<UUID> given = new HashSet<>();

        public RootEntity(BlockPos pos, BlockState state) {
            super(ModAncestral.ROOT_ENTITY.get(), pos, state);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            ListTag list = new ListTag();
            // Each UUID becomes one tag in a list stored under the key Given.
            for (UUID id : given) list.add(NbtUtils.m_129226_(id));
            tag.m_128365_("Given", list);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Cleared first so the loaded set replaces, rather than adds to, what was in memory.
            given.clear();
            // Type 11 is the NBT int-array tag, the form each UUID was saved in; entries of any
            // other type are not returned.
            for (Tag t : tag.m_128437_("Given", 11)) {
                given.add(NbtUtils.m_129233_(t));
            }
        }
    }
}
