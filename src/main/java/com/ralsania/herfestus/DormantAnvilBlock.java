/*
 * Wakes an empowered Herfestus when the block is used. On the server it summons one at this
 * position only if HerfestusAnvilBlock.bound finds no living Herfestus already homed here, so
 * repeated strikes do not stack bosses.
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
import net.minecraft.world.phys.BlockHitResult;

/** The dormant anvil on the volcano forge's altar: striking it wakes the empowered Herfestus. */
public class DormantAnvilBlock extends Block {

    public DormantAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level instanceof ServerLevel sl && !HerfestusAnvilBlock.bound(sl, pos)) HerfestusEntity.summonEmpowered(sl, pos);
        // The result is success on the client and consume on the server, whether or not a boss was
        // summoned.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
