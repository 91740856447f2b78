/*
 * Provides an elevator pad block whose block entity stores up to 20,000 energy through
 * NatureEnergyReceiver, and a move routine that teleports a player from the pad they stand on to
 * the nearest pad straight above or below. move finds the departure pad under the feet and scans
 * outward for a pad with two clear blocks above it. It then charges the departure pad unless the
 * player has instant-build, and teleports. Right-clicking a pad with an empty hand reports its
 * stored energy.
 */
package com.ralsania.nature;

import com.ralsania.block.NatureEnergyReceiver;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Mana Elevator blocks: powered pads at intervals that instantly
 * carry you to the nearest pad above or below, up to 32 blocks away. The whole
 * block doubles as an energy receiver, so your natures charge it; each teleport
 * costs {@link #COST} energy.
 */
public final class ManaElevator {

    public static final int RANGE = 32;
    public static final int COST = 150;
    public static final int CAPACITY = 20000;
    private static final DustParticleOptions CYAN =
            new DustParticleOptions(new Vector3f(0.45f, 0.9f, 1.0f), 1.2f);

    private ManaElevator() {}

    // --- the block ---

    public static class Block extends net.minecraft.world.level.block.Block implements EntityBlock {
        public Block(Properties props) { super(props); }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level,
                BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!level.f_46443_ && level.m_7702_(pos) instanceof Entity e
                    && player.m_21120_(hand).m_41619_()) {
                player.m_5661_(Component.m_237110_("gui.ralsania.energy", e.energy, CAPACITY)
                        .m_130940_(e.energy >= COST ? ChatFormatting.AQUA : ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Entity(pos, state);
        }
    }

    public static class Entity extends BlockEntity implements NatureEnergyReceiver {
        /**
         * Kept between 0 and CAPACITY by receiveNature, and saved under the key "Energy".
         */
        private int energy;

        public Entity(BlockPos pos, BlockState state) {
            super(ModNature.ELEVATOR_ENTITY.get(), pos, state);
        }

        @Override
        public int receiveNature(int amount) {
            // Accepts only what fits: with 19,900 stored and 500 offered, it takes 100 and returns
            // 100. A full pad or a negative amount takes 0 and leaves the entity unmarked.
            int take = Math.max(0, Math.min(amount, CAPACITY - energy));
            if (take > 0) {
                energy += take;
                m_6596_();
            }
            return take;
        }

        @Override
        protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128405_("Energy", energy); }

        @Override
        public void m_142466_(CompoundTag tag) { super.m_142466_(tag); energy = tag.m_128451_("Energy"); }
    }

    /**
     * Checks that both blocks have no collision shape, giving room for a standing player two
     * blocks tall.
     */
    private static boolean free(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    /** Ride the elevator up (up=true) or down (up=false) to the nearest pad in range. */
    public static void move(ServerPlayer player, boolean up) {
        ServerLevel level = player.m_284548_();
        // Samples 0.2 below the feet so that the pad the player stands on is found rather than the
        // air block they occupy.
        BlockPos here = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2, player.m_20189_());
        if (!(level.m_7702_(here) instanceof Entity source)) return;

        BlockPos target = null;
        // Searches nearest first and stops at the first pad with clear space above it. The blocks
        // between the two pads are not checked, so the ride passes through floors.
        for (int d = 1; d <= RANGE; d++) {
            BlockPos candidate = here.m_6630_(up ? d : -d);
            if (level.m_7702_(candidate) instanceof Entity && free(level, candidate.m_7494_())) {
                target = candidate;
                break;
            }
        }
        if (target == null) {
            player.m_5661_(Component.m_237115_(up
                            ? "message.ralsania.elevator_none_up" : "message.ralsania.elevator_none_down")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Energy is checked only after a destination exists, so a missing pad reports "none"
        // rather than low energy.
        if (source.energy < COST && !player.m_150110_().f_35937_) {
            player.m_5661_(Component.m_237110_("message.ralsania.elevator_no_energy", COST)
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!player.m_150110_().f_35937_) { source.energy -= COST; source.m_6596_(); }

        // Light column between the pads + departure burst + arrival.
        double sx = here.m_123341_() + 0.5, sz = here.m_123343_() + 0.5;
        // Draws the column from one above the lower pad up to the upper pad's level: pads at y 64
        // and 80 light y 65 through 80.
        for (int y = Math.min(here.m_123342_(), target.m_123342_()) + 1; y <= Math.max(here.m_123342_(), target.m_123342_()); y++) {
            level.m_8767_(CYAN, sx, y + 0.5, sz, 2, 0.15, 0.30, 0.15, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.3, 0.6, 0.3, 0.05);
        // Lands centred on the target pad, one block above its top.
        player.m_6021_(sx, target.m_123342_() + 1.0, sz);
        player.m_183634_();
        // Zeroes vertical velocity but keeps horizontal motion; together with the fall-distance
        // reset, this stops a descent from carrying into damage. The next line syncs the change to
        // the client.
        player.m_20256_(player.m_20184_().m_82542_(1, 0, 1));
        player.f_19864_ = true;
        // A higher pitch plays when going up.
        level.m_6263_(null, sx, target.m_123342_() + 1.0, sz, SoundEvents.f_144243_, SoundSource.BLOCKS, 1f, up ? 1.6f : 1.0f);
        level.m_6263_(null, sx, target.m_123342_() + 1.0, sz, SoundEvents.f_11852_, SoundSource.BLOCKS, 0.4f, 1.8f);
    }
}
