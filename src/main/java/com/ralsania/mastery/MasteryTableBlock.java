package com.ralsania.mastery;

import com.ralsania.client.MasteryScreen;
import com.ralsania.registry.ModExtras;

import net.minecraft.core.BlockPos;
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
 * The Mastery Table. Its block entity holds the energy and runs the ritual; using it opens the
 * table screen on the client.
 */
public class MasteryTableBlock extends Block implements EntityBlock {

    public MasteryTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            // The nested lambda keeps the screen class from loading on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MasteryScreen.open(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MasteryTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the client advances its copy of the ritual progress for the visuals.
        return type != ModExtras.MASTERY_TABLE_ENTITY.get() ? null
                : (lvl, pos, st, be) -> ((MasteryTableBlockEntity) be).tick(lvl, pos);
    }
}
