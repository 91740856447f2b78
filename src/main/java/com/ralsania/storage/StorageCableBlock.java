package com.ralsania.storage;

import com.ralsania.block.NatureCableBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A storage cable: a {@link NatureCableBlock} with a {@link ModStorage#COLOR}
 * property. It links to neighbouring storage nodes and to anything a nature
 * cable connects to; when placed it takes the color of an adjacent colored node.
 */
public class StorageCableBlock extends NatureCableBlock {

    public StorageCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New cables start plain (16) until placement copies a neighbour's color.
        m_49959_(m_49966_().m_61124_(ModStorage.COLOR, ModStorage.DEFAULT_COLOR));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call must come first so the side properties in SIDES exist next to COLOR.
        super.m_7926_(builder);
        builder.m_61104_(ModStorage.COLOR);
    }

    /** Whether the cable links to this neighbor: a storage node or anything a nature cable connects to. */
    private static boolean links(BlockState s) {
        return ModStorage.isNode(s.m_60734_()) || NatureCableBlock.connectsTo(s);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        // Each side's link flag is taken from the block on that side. If several neighbours are
        // colored nodes, the last one in SIDES order sets the color.
        for (Map.Entry<Direction, BooleanProperty> entry : SIDES.entrySet()) {
            BlockState adjacent = context.m_43725_()
                    .m_8055_(context.m_8083_().m_121945_(entry.getKey()));
            state = state.m_61124_(entry.getValue(), links(adjacent));
            // A new cable takes the color of an adjacent colored node.
            if (ModStorage.isNode(adjacent.m_60734_()) && adjacent.m_61138_(ModStorage.COLOR)) {
                state = state.m_61124_(ModStorage.COLOR, adjacent.m_61143_(ModStorage.COLOR));
            }
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A neighbour change updates only that side's link flag; the color set at placement stays
        // as it is.
        return state.m_61124_(SIDES.get(dir), links(neighbor));
    }
}
