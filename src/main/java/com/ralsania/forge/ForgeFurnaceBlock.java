/*
 * Defines a facing block with a lit state, backed by ForgeFurnaceBlockEntity and shared by two
 * variants that differ only in the herfestus flag. Its work runs on the server through the block
 * entity's serverTick. Using the block opens the block entity's screen with the flag written to
 * the buffer, so the client can tell the variants apart. Contents drop when the block is replaced
 * by a different block, and on the client a lit block shows particles chosen partly by the flag,
 * plus an occasional sound.
 */
package com.ralsania.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** The Furnace and its Herfestus counterpart (shared, flag-driven). */
public class ForgeFurnaceBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Set at construction; it selects the second particle type and is sent to the client when the
     * screen opens.
     */
    private final boolean herfestus;

    public ForgeFurnaceBlock(BlockBehaviour.Properties properties, boolean herfestus) {
        super(properties);
        this.herfestus = herfestus;
        // The default state faces north and is unlit; both properties must be registered in the
        // state definition below for these values to be accepted.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH).m_61124_(LIT, false));
    }

    public boolean herfestus() {
        return herfestus;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite to the placer's horizontal facing, so the front points back at them.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Needed because the base entity block renders invisibly by default.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ForgeFurnaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client; on the server the helper returns one only when the type matches
        // the furnace entity type.
        return level.f_46443_ ? null : m_152132_(type, ModForge.FURNACE_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos, st));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ForgeFurnaceBlockEntity be
                && player instanceof ServerPlayer sp) {
            // The single boolean is the extra data the client reads when building its menu.
            NetworkHooks.openScreen(sp, be, buf -> buf.writeBoolean(herfestus));
        }
        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block becomes another block, not when only LIT or FACING
        // changes.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ForgeFurnaceBlockEntity be) {
            Containers.m_19002_(level, pos, be);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(LIT)) return;
        Direction d = state.m_61143_(FACING);
        // For an east-facing block, x is offset 0.5 + 0.52, just past the front face, with no
        // jitter, while z gets up to 0.25 either way because each jitter is scaled by the other
        // axis.
        double x = pos.m_123341_() + 0.5 + d.m_122429_() * 0.52 + (random.m_188500_() - 0.5) * 0.5 * Math.abs(d.m_122431_());
        double z = pos.m_123343_() + 0.5 + d.m_122431_() * 0.52 + (random.m_188500_() - 0.5) * 0.5 * Math.abs(d.m_122429_());
        // Height ranges from the base up to 6/16 of a block.
        double y = pos.m_123342_() + random.m_188500_() * 6.0 / 16.0;
        level.m_7106_(ParticleTypes.f_123744_, x, y, z, 0, 0, 0);
        level.m_7106_(herfestus ? ParticleTypes.f_123756_ : ParticleTypes.f_123762_, x, y + 0.2, z, 0, 0, 0);
        // One call in four adds a slowly rising particle just above the top face.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5,
                    0, 0.05, 0);
        }
        // About one call in ten plays a sound at the block, heard only locally.
        if (random.m_188500_() < 0.1) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    SoundEvents.f_11715_, SoundSource.BLOCKS, 1.0f, 0.8f, false);
        }
    }
}
