/*
 * One block class serves several machines, each built with a supplier of its block entity type and
 * a display radius. Placing the block creates a block entity of that type, and the ticker drives
 * it on the server only. Right-clicks are forwarded to the machine on the server, and when the
 * block is replaced by a different block the machine is told before its entity is removed.
 */
package com.ralsania.nature;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * The block shared by the eight Nature machines. The machine itself is the block entity the type
 * supplier builds; the radius is only shown by the client's range display (0 shows none).
 */
public class NatureMachineBlock extends Block implements EntityBlock {

    /**
     * Read through get() at each use, so the type only has to exist once a block entity is created
     * or a ticker is requested.
     */
    private final Supplier<BlockEntityType<?>> type;
    private final int radius;

    public NatureMachineBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<?>> type, int radius) {
        super(properties);
        this.type = type;
        this.radius = radius;
    }

    public int radius() {
        return radius;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The machine is used only on the server; the result gives the client a success and the
        // server a consume.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof NatureMachineBlockEntity machine) {
            machine.interact(player);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs before super, which removes the block entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof NatureMachineBlockEntity machine) {
            machine.onBroken();
            machine.dropBuffer();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Whatever the supplier returns decides the machine; the block itself keeps no machine
        // logic.
        return type.get().m_155264_(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and neither do other types, so the cast in the lambda only
        // receives this block's own type.
        return level.f_46443_ || type != this.type.get() ? null
                : (lvl, pos, st, be) -> ((NatureMachineBlockEntity) be).serverTick((ServerLevel) lvl, pos);
    }
}
