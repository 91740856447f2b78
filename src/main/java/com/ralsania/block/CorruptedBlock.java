/*
 * Supplies the block type whose instances each carry a CorruptedBlockEntity, created when the
 * block is placed. The world asks the block for a ticker, and only a server-side request for the
 * registered corrupted type gets one, which forwards to CorruptedBlockEntity.serverTick.
 */
package com.ralsania.block;

import com.ralsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The block VoidCorruption puts in place of a corrupted one. Its block entity remembers the
 * original and restores it; the ticker runs only on the server.
 */
public class CorruptedBlock extends Block implements EntityBlock {

    public CorruptedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CorruptedBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The type comparison also guards the cast inside the lambda. Only entities of the
        // registered corrupted type reach serverTick, and every other case yields null, meaning no
        // ticking.
        return level.f_46443_ || type != ModBlockEntities.CORRUPTED_BLOCK.get() ? null
                : (lvl, pos, st, be) -> CorruptedBlockEntity.serverTick(lvl, pos, st, (CorruptedBlockEntity) be);
    }
}
