/*
 * Defines a storage-network controller block. Its state holds a horizontal facing and a COLOR
 * value. Its block entity ticks only on the side where `level.f_46443_` is unset. Using it with a
 * dye runs the static `paint` flood fill. Otherwise, where `f_46443_` is unset, it rescans the
 * block entity and opens a StorageMenu, sending the position and crafting flag to the client. When
 * the block is replaced by a different block, its block entity is released and drops its grids
 * before the block is removed.
 */
package com.ralsania.storage;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** Controller block types backed by one shared block entity; the crafting flag is handed to the
 *  storage menu.
 *
 *  <p>Using a controller with a dye repaints the whole connected network, flood-filling over
 *  connected storage nodes. */
public class ManaControllerBlock extends BaseEntityBlock {

    /**
     * Fixed for each block instance. `m_6227_` passes it both to the StorageMenu constructor and
     * into the client buffer.
     */
    private final boolean crafting;

    public ManaControllerBlock(BlockBehaviour.Properties properties, boolean crafting) {
        super(properties);
        this.crafting = crafting;
        // New controllers face NORTH and have COLOR 16. `m_7926_` must register both properties,
        // or setting them here fails.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
            .m_61124_(ModStorage.COLOR, 16));
    }

    public boolean crafting() {
        return this.crafting;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, ModStorage.COLOR);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only the facing comes from the placement context; COLOR keeps its default of 16.
        return this.m_49966_()
            .m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Comparing block types skips state-only changes. Repainting through `m_7731_` or turning
        // the block keeps the same block, so `release()` and `dropGrids()` run only on a real
        // replacement. Both run before `super` while the block entity can still be found at `pos`.
        if (!state.m_60713_(newState.m_60734_())
            && level.m_7702_(pos) instanceof ManaControllerBlockEntity be) {
            be.release();
            be.dropGrids();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ManaControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null when `level.f_46443_` is set. Otherwise the ticker applies only to
        // CONTROLLER_ENTITY, and the raw cast lets that type match the generic T.
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModStorage.CONTROLLER_ENTITY.get(),
            (tickLevel, tickPos, tickState, tickEntity) ->
                ManaControllerBlockEntity.serverTick(tickLevel, tickPos, tickState, (ManaControllerBlockEntity) tickEntity));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The dye check comes before the menu branch, so using a dye never opens the menu; `paint`
        // handles both sides.
        if (player.m_21120_(hand).m_41720_() instanceof DyeItem) return paint(level, pos, player, hand);
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ManaControllerBlockEntity be) {
            be.rescan(); // refresh before the menu opens
            // The buffer writes the position and then the boolean. Whatever reads it must use that
            // order.
            NetworkHooks.openScreen((ServerPlayer) player,
                new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) ->
                        new StorageMenu(containerId, inventory, pos, this.crafting, be),
                    state.m_60734_().m_49954_()),
                buf -> { buf.m_130064_(pos); buf.writeBoolean(this.crafting); });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Repaints every node connected to {@code start} (flood fill, 2048-node cap) to the dye's color.
     * If anything was repainted, one dye is consumed (unless in creative). Returns the paint interaction result.
     */
    public static InteractionResult paint(Level level, BlockPos start, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // `paint` is public and static, so it checks the dye again here and returns PASS for any
        // other held item.
        if (!(held.m_41720_() instanceof DyeItem dye)) return InteractionResult.PASS;
        // When `f_46443_` is set it returns SUCCESS without changing anything; repainting happens
        // only on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        int color = dye.m_41089_().m_41060_();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        int painted = 0;
        // `seen` holds every neighbour position checked, including non-nodes, so the cap limits
        // positions looked at, not nodes painted. For example, a lone controller gives seen = 1 +
        // 6 = 7.
        while (!queue.isEmpty() && seen.size() < 2048) {
            BlockPos p = queue.poll();
            BlockState s = level.m_8055_(p);
            // Neighbours pass `isNode` before they are queued, so in practice this skips only a
            // `start` that is not a node.
            if (!ModStorage.isNode(s.m_60734_())) continue;
            // Only nodes that have COLOR and differ from the dye are changed and counted. A
            // network already this color counts as 0.
            if (s.m_61138_(ModStorage.COLOR) && s.m_61143_(ModStorage.COLOR) != color) {
                level.m_7731_(p, s.m_61124_(ModStorage.COLOR, color), Block.UPDATE_ALL);
                painted++;
            }
            // All six directions are searched, so nodes stacked vertically join the same network.
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (seen.add(n) && ModStorage.isNode(level.m_8055_(n).m_60734_())) queue.add(n);
            }
        }
        // When nothing changed, no dye is used and no sound or message is given, but CONSUME is
        // still returned.
        if (painted > 0) {
            // Exactly one dye is taken, however many nodes were painted, unless
            // `player.m_150110_().f_35937_` is set.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            level.m_5594_(null, start, SoundEvents.f_144133_, SoundSource.BLOCKS, 1F, 1F);
            player.m_5661_(Component.m_237110_("message.ralsania.storage_painted", painted)
                .m_130940_(ChatFormatting.AQUA), true);
        }
        return InteractionResult.CONSUME;
    }
}
