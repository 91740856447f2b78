/*
 * Shapes a mana cable as a centre cube with an arm toward each neighbour that is another cable, a
 * mana battery or a pulse block, using one boolean block-state property per side. The side flags
 * are set from the neighbours on placement and refreshed whenever a neighbour changes. The
 * collision shape is built from those flags and cached per state.
 */
package com.ralsania.enchant;

import com.ralsania.block.NatureCableBlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Mana conduit. Auto-connects to other mana cables, mana batteries and the
 * mana well.
 */
public class ManaCableBlock extends Block {
    private static final VoxelShape CORE = Block.m_49796_(5, 5, 5, 11, 11, 11);
    private static final Map<Direction, VoxelShape> ARMS = Map.of(
            Direction.NORTH, Block.m_49796_(5, 5, 0, 11, 11, 5),
            Direction.SOUTH, Block.m_49796_(5, 5, 11, 11, 11, 16),
            Direction.WEST, Block.m_49796_(0, 5, 5, 5, 11, 11),
            Direction.EAST, Block.m_49796_(11, 5, 5, 16, 11, 11),
            Direction.DOWN, Block.m_49796_(5, 0, 5, 11, 5, 11),
            Direction.UP, Block.m_49796_(5, 11, 5, 11, 16, 11));

    /**
     * One combined shape is cached per block state, so the six side flags give at most 64 entries.
     * The map is concurrent so that lookups from different threads can fill it.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public ManaCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = f_49792_.m_61090_();
        // Every side starts unconnected. These property objects come from the SIDES map, so they
        // must be among the six registered below, or setting them would throw.
        for (BooleanProperty p : NatureCableBlock.SIDES.values()) {
            state = state.m_61124_(p, false);
        }
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61368_, BlockStateProperties.f_61370_, BlockStateProperties.f_61369_,
                BlockStateProperties.f_61371_, BlockStateProperties.f_61366_, BlockStateProperties.f_61367_);
    }

    public static boolean connectsTo(BlockState state) {
        Block b = state.m_60734_();
        // fedBy walks only through cables, so a pulse block joined in the middle of a line does
        // not carry the battery search onward.
        return b instanceof ManaCableBlock || b instanceof ManaBatteryBlock || b instanceof NaturePulseBlock;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (Map.Entry<Direction, BooleanProperty> e : NatureCableBlock.SIDES.entrySet()) {
            // Each side is decided by the block already standing in that direction at the moment
            // of placement.
            state = state.m_61124_(e.getValue(),
                    connectsTo(context.m_43725_().m_8055_(context.m_8083_().m_121945_(e.getKey()))));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the changed neighbour is updated, so the other five flags keep
        // their values.
        return state.m_61124_(NatureCableBlock.SIDES.get(dir), connectsTo(neighbor));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Example: a state with north and up set gives the core joined with the north arm (z 0 to
        // 5) and the up arm (y 11 to 16).
        return shapes.computeIfAbsent(state, s -> {
            VoxelShape shape = CORE;
            for (Map.Entry<Direction, BooleanProperty> e : NatureCableBlock.SIDES.entrySet()) {
                if (s.m_61143_(e.getValue())) {
                    shape = Shapes.m_83110_(shape, ARMS.get(e.getKey()));
                }
            }
            return shape;
        });
    }
}
