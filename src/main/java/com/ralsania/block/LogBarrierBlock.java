package com.ralsania.block;

import com.ralsania.item.BarrierWall;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Barrier block of a log barrier wall. It re-polls itself on a self-scheduled tick and
 * removes itself once {@link BarrierWall#isActive} no longer holds for its position.
 */
public class LogBarrierBlock extends Block {
    /** Block state counter from 0 to 10. */
    public static final IntegerProperty LOG = IntegerProperty.m_61631_("log", 0, 10);

    public LogBarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new block starts at LOG 0; nothing in this class changes it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LOG, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{LOG});
    }

    // Schedules the first self-check when the block is placed.
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!level.f_46443_) {
            // Only the server schedules; the first check comes 10 ticks after placement.
            level.m_186460_(pos, this, 10);
        }
    }

    // Re-arms while the wall is active; removes the block once it isn't.
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Polled every 10 ticks, so removal can lag the wall's end by up to 10 ticks.
        if (BarrierWall.isActive(level, pos)) {
            level.m_186460_(pos, this, 10);
        } else {
            // false: removed as an ordinary block, not as a moving one.
            level.m_7471_(pos, false);
        }
    }
}
