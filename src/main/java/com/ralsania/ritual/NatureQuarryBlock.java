package com.ralsania.ritual;

import com.ralsania.client.QuarryScreen;
import com.ralsania.registry.ModExtras;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * The Nature Quarry. Mining runs in the block entity on the server. Right-click is handled by the
 * entity on the server and opens the quarry panel on the client; breaking spills the buffer.
 */
public class NatureQuarryBlock extends Block implements EntityBlock {

    public NatureQuarryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The nested lambda keeps the screen class from loading on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QuarryScreen.open(pos));
        } else if (level.m_7702_(pos) instanceof NatureQuarryBlockEntity quarry) {
            quarry.interact(player);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs before super, which removes the block entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof NatureQuarryBlockEntity quarry) {
            quarry.dropBuffer();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NatureQuarryBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ || type != ModExtras.NATURE_QUARRY_ENTITY.get() ? null
                : (lvl, pos, st, be) -> ((NatureQuarryBlockEntity) be).tick((ServerLevel) lvl, pos);
    }
}
