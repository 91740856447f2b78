package com.ralsania.voiddim;

import com.ralsania.block.ArcanePedestalBlock;
import com.ralsania.block.PedestalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A pedestal that sends players standing in the space above it home.
 *
 * It takes no item: {@link #m_6227_} is overridden to a plain pass, so using it
 * does nothing.
 */
public class ReturnPedestalBlock extends ArcanePedestalBlock {

    /** Per-player cooldown key (gameTime of the last transport). */
    private static final String COOLDOWN = "MagicPortalCooldown";

    public ReturnPedestalBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // No interaction; the transport is automatic.
        return InteractionResult.PASS;
    }

    /** Every second tick, sends players inside the area above the pedestal home, with a 60-tick cooldown. */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // When f_46443_ is set, no ticker is returned. The loop below only looks up ServerPlayer
        // instances.
        if (level.f_46443_) return null;
        return (lvl, pos, st, be) -> {
            // The ticker is handed out for any block entity type, so the instance check keeps it
            // from acting on anything other than a pedestal.
            if (lvl.m_46467_() % 2L != 0L || !(be instanceof PedestalBlockEntity)) return;
            // A 0.8 × 0.8 column inset 0.1 from the block edges, running from 1.4 to 3.2 above the
            // block's base. For a pedestal at y = 64 it spans y 65.4 to 67.2.
            var trap = new AABB(
                    pos.m_123341_() + 0.1, pos.m_123342_() + 1.4, pos.m_123343_() + 0.1,
                    pos.m_123341_() + 0.9, pos.m_123342_() + 3.2, pos.m_123343_() + 0.9);
            long now = lvl.m_46467_();
            for (ServerPlayer sp : lvl.m_45976_(ServerPlayer.class, trap)) {
                // The cooldown is in game ticks. A stored time of 1000 keeps the player waiting
                // until now reaches 1060. The value sits in the player's persistent data, so it
                // applies across every pedestal.
                if (now - sp.getPersistentData().m_128454_(COOLDOWN) < 60L) continue;
                // The time is stored before sendHome, so the cooldown holds even if the player is
                // still inside the area on the next check.
                sp.getPersistentData().m_128356_(COOLDOWN, now);
                VoidTravel.sendHome(sp);
            }
        };
    }

    /** A ring of particles around the space above the pedestal, with an occasional sound. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 2.35;
        double cz = pos.m_123343_() + 0.5;
        for (int i = 0; i < 4; i++) {
            double a = rng.m_188500_() * Math.PI * 2;
            // The radius is 1.2 to 2.0 blocks, so the ring lies outside the 0.8-wide area. The
            // velocity below points back toward the centre.
            double r = 1.2 + rng.m_188500_() * 0.8;
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            // Heights are spread ±0.8 around cy.
            level.m_7106_(ParticleTypes.f_123789_, x, cy + (rng.m_188500_() - 0.5) * 1.6, z,
                    -Math.cos(a) * 0.06, 0.0, -Math.sin(a) * 0.06);
        }
        level.m_7106_(ParticleTypes.f_123809_, cx, cy, cz,
                (rng.m_188500_() - 0.5) * 2.0, -1.2 - rng.m_188500_(), (rng.m_188500_() - 0.5) * 2.0);
        // Plays on about one call in 60.
        if (rng.m_188503_(60) == 0) {
            level.m_7785_(cx, cy, cz, SoundEvents.f_12286_, SoundSource.BLOCKS, 0.4F,
                    1.4F, false);
        }
    }
}
