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
            IntegerProperty.create("orbs", 0, 4);

    public ManaReaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH)
                .setValue(ORBS, 0)
                .setValue(ModStorage.COLOR, 16));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING, ORBS, ModStorage.COLOR);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING,
                context.getHorizontalDirection().getOpposite()); // front faces the placer
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders invisible by default; MODEL makes the block model draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ManaReaderBlockEntity(pos, state);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // dye recolours the reader
        if (player.getItemInHand(hand).getItem() instanceof DyeItem)
            return ManaControllerBlock.paint(level, pos, player, hand);
        // The screen opens only on the server; the position is sent along so the client menu can
        // find the reader.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ManaReaderBlockEntity reader)
            NetworkHooks.openScreen((ServerPlayer) player, new SimpleMenuProvider(
                    (id, inv, p) -> new ReaderMenu(id, inv, pos, reader), state.getBlock().getName()), pos);
        // Returns success on the client so the arm swings, and consume on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                         boolean isMoving) {
        // Drops only when the block is really replaced. An orb-count state change also reaches
        // onRemove, and dropping then would duplicate the orbs.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ManaReaderBlockEntity reader)
            Containers.dropContents(level, pos, reader.container());
        // Must run after the drop, since super removes the block entity.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
