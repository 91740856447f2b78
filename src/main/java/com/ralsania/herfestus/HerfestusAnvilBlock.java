/*
 * Summons Herfestus when the anvil is used, at most one per anvil. The bound method searches a box
 * grown by 96 blocks around the anvil for a living Herfestus whose home is this position, and use
 * only summons when none is found. DormantAnvilBlock uses the same check.
 */
package com.ralsania.herfestus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/** The anvil at the heart of the Herfestus forge: striking it calls Herfestus down onto it. */
public class HerfestusAnvilBlock extends Block {

    public HerfestusAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Whether a living Herfestus is already bound to this anvil. */
    static boolean bound(ServerLevel level, BlockPos anvil) {
        return !level.m_6443_(HerfestusEntity.class, new AABB(anvil).m_82400_(96),
                h -> h.m_6084_() && anvil.equals(h.home())).isEmpty();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The level check doubles as the side check: on the client it fails, so nothing spawns and
        // the use only reports a result.
        if (level instanceof ServerLevel sl && !bound(sl, pos)) HerfestusEntity.summon(sl, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
