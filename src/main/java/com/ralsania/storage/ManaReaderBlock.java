/*
 * Defines the reader block. Its state carries a horizontal facing, a seated-orb count from 0 to 4
 * and a colour property from ModStorage, and its storage lives in a ManaReaderBlockEntity.
 * Right-clicking with a dye goes to ManaControllerBlock.paint; any other right-click on the server
 * opens a ReaderMenu bound to that entity. When the block is replaced by a different block, the
 * entity's orb container is dropped into the world first.
 */
package com.ralsania.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A reader holding condensation orbs for the storage network. RMB opens the orb slots;
 * RMB with a dye recolours it.
 */
public class ManaReaderBlock extends BaseEntityBlock {

    /** Number of orbs seated in the reader. */
    public static final IntegerProperty ORBS =
            IntegerProperty.m_61631_("orbs", 0, 4);

    public ManaReaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults are north facing, no seated orbs and colour value 16.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(ORBS, 0)
                .m_61124_(ModStorage.COLOR, 16));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or setting them on a state would fail.
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, ORBS, ModStorage.COLOR);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                context.m_8125_().m_122424_()); // front faces the placer
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ManaReaderBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // dye recolours the reader
        if (player.m_21120_(hand).m_41720_() instanceof DyeItem)
            return ManaControllerBlock.paint(level, pos, player, hand);
        // Only the server opens the menu; on the client the click just returns its result.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ManaReaderBlockEntity reader)
            NetworkHooks.openScreen((ServerPlayer) player, new SimpleMenuProvider(
                    (id, inv, p) -> new ReaderMenu(id, inv, pos, reader), state.m_60734_().m_49954_()), pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState,
                         boolean isMoving) {
        // The block-type check means a state change on this same block, such as the ORBS count
        // update, does not spill the orbs.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ManaReaderBlockEntity reader)
            Containers.m_19002_(level, pos, reader.container());
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
