/*
 * A solid 12-pixel-high block that opens the table menu when used and gives off decorative
 * particles on the client. Use runs on both sides. Only the server builds the menu, tying it to
 * this level and position through a ContainerLevelAccess. Both sides return a result, so the hand
 * swings on the client.
 */
package com.ralsania.herfestus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Herfestus table. Using it opens the HerfestusTableMenu on the server;
 * the block has no block entity.
 */
public class HerfestusTableBlock extends Block {
    /**
     * The box covers the full footprint and is 12 of 16 pixels tall, so the top face is at 0.75.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public HerfestusTableBlock(BlockBehaviour.Properties props) { super(props); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return SHAPE; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // f_46443_ is the client-side flag, so the menu is created only on the server.
        // NetworkHooks then opens the matching screen on that player's client.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                    (id, inv, p) -> new HerfestusTableMenu(id, inv, ContainerLevelAccess.m_39289_(level, pos)),
                    Component.m_237115_("block.ralsania.herfestus_table")));
        }
        // Returns success on the client and consume on the server, so the use counts as handled on
        // both sides and no further interaction is tried.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Client display tick; each call draws its own chances and positions, so particles vary from
     * tick to tick.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
        // Particles falling from above the table, and a few rising from its top.
        double x = pos.m_123341_() + 0.5, z = pos.m_123343_() + 0.5;
        // On half the ticks, one particle starts 1.6 above the block base, up to 0.8 off centre on
        // each horizontal axis, and moves down at 0.6.
        if (rnd.m_188503_(2) == 0)
            level.m_7106_(ParticleTypes.f_123809_, x + (rnd.m_188500_() - .5) * 1.6, pos.m_123342_() + 1.6, z + (rnd.m_188500_() - .5) * 1.6, 0, -.6, 0);
        // On a quarter of the ticks, one particle starts at 0.8, just over the 0.75 table top,
        // within 0.3 of centre, and rises slowly at 0.02.
        if (rnd.m_188503_(4) == 0)
            level.m_7106_(ParticleTypes.f_175834_, x + (rnd.m_188500_() - .5) * 0.6, pos.m_123342_() + .8, z + (rnd.m_188500_() - .5) * 0.6, 0, .02, 0);
    }
}
