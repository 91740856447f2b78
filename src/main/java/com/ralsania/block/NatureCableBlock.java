/*
 * Keeps each cable's six side flags in step with its neighbours and builds its outline from those
 * flags. All sides are set at placement, and only the changed side on each neighbour update, both
 * through connectsTo. The outline is a fixed core plus one arm per true flag, cached per state.
 * The flags only shape the block: the network walks in the battery and charger follow any cable
 * block whatever its flags.
 */
package com.ralsania.block;

import com.ralsania.enchant.EnchantUpgraderBlock;
import com.ralsania.enchant.NaturePulseBlock;
import com.ralsania.enchant.NatureRestorerBlock;
import com.ralsania.mastery.MasteryTableBlock;
import com.ralsania.nature.CrystalTower;
import com.ralsania.nature.ManaElevator;
import com.ralsania.nature.NatureFurnace;
import com.ralsania.nature.NatureMachineBlock;
import com.ralsania.nature.NaturePointBlock;
import com.ralsania.ritual.NatureQuarryBlock;
import com.ralsania.ritual.RitualAltarBlock;
import com.ralsania.storage.ManaControllerBlock;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A connector that links Nature blocks into a network. Its shape is a small
 * core with an arm toward every face it connects to.
 */
public class NatureCableBlock extends Block {

    /**
     * Six side flags keyed by direction. Iteration order over this map does not matter, since each
     * side is set or unioned independently.
     */
    public static final Map<Direction, BooleanProperty> SIDES = Map.of(
            Direction.NORTH, BlockStateProperties.f_61368_,
            Direction.SOUTH, BlockStateProperties.f_61370_,
            Direction.EAST, BlockStateProperties.f_61369_,
            Direction.WEST, BlockStateProperties.f_61371_,
            Direction.UP, BlockStateProperties.f_61366_,
            Direction.DOWN, BlockStateProperties.f_61367_);

    /**
     * Coordinates are in sixteenths of a block. The core is the 6×6×6 centre, and each arm fills
     * the gap from the core to one face.
     */
    private static final VoxelShape CORE = Block.m_49796_(5, 5, 5, 11, 11, 11);
    private static final Map<Direction, VoxelShape> ARMS = Map.of(
            Direction.NORTH, Block.m_49796_(5, 5, 0, 11, 11, 5),
            Direction.SOUTH, Block.m_49796_(5, 5, 11, 11, 11, 16),
            Direction.WEST, Block.m_49796_(0, 5, 5, 5, 11, 11),
            Direction.EAST, Block.m_49796_(11, 5, 5, 16, 11, 11),
            Direction.DOWN, Block.m_49796_(5, 0, 5, 11, 5, 11),
            Direction.UP, Block.m_49796_(5, 11, 5, 11, 16, 11));

    /**
     * Holds at most 64 entries, one per combination of the six flags. The concurrent map lets
     * several threads ask for shapes at once.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public NatureCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts with every side unconnected. These properties must be the six
        // registered below, or setting them would fail.
        BlockState state = f_49792_.m_61090_();
        for (BooleanProperty p : SIDES.values()) {
            state = state.m_61124_(p, false);
        }
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // These six must be the same properties as the values of SIDES, since connect and the
        // shape code look them up through that map.
        builder.m_61104_(new Property[]{BlockStateProperties.f_61368_, BlockStateProperties.f_61370_,
                BlockStateProperties.f_61369_, BlockStateProperties.f_61371_,
                BlockStateProperties.f_61366_, BlockStateProperties.f_61367_});
    }

    /**
     * Decides connection by block class alone, so a cable links to any of these blocks on any
     * face. A block not listed here stays visually disconnected, even if it takes Nature.
     */
    public static boolean connectsTo(BlockState state) {
        Block b = state.m_60734_();
        return b instanceof NatureCableBlock
                || b instanceof NatureChargerBlock
                || b instanceof NatureWorkbenchBlock
                || b instanceof NatureGrowerBlock
                || b instanceof EnchantUpgraderBlock
                || b instanceof NatureRestorerBlock
                || b instanceof NaturePulseBlock
                || b instanceof RitualAltarBlock
                || b instanceof NatureQuarryBlock
                || b instanceof MasteryTableBlock
                || b instanceof NatureBatteryBlock
                || b instanceof NatureMachineBlock
                || b instanceof NatureFurnace.Block
                || b instanceof CrystalTower.Block
                || b instanceof ManaElevator.Block
                || b instanceof ManaControllerBlock
                || b instanceof NaturePointBlock;
    }

    private BlockState connect(BlockGetter level, BlockPos pos, BlockState state) {
        for (Map.Entry<Direction, BooleanProperty> e : SIDES.entrySet()) {
            // Reads each neighbour's state directly, so a freshly placed cable already shows arms
            // toward existing Nature blocks.
            state = state.m_61124_(e.getValue(),
                    connectsTo(level.m_8055_(pos.m_121945_(e.getKey()))));
        }
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return connect(context.m_43725_(), context.m_8083_(), m_49966_());
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the changed neighbour is recomputed. The other flags stay correct
        // because each neighbour triggers its own update when it changes.
        return state.m_61124_(SIDES.get(dir), connectsTo(neighbor));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Builds each shape once per state. A state with north and up set becomes core ∪ north arm
        // ∪ up arm, and later calls return the cached union.
        return shapes.computeIfAbsent(state, s -> {
            VoxelShape shape = CORE;
            for (Map.Entry<Direction, BooleanProperty> e : SIDES.entrySet()) {
                if (s.m_61143_(e.getValue())) {
                    shape = Shapes.m_83110_(shape, ARMS.get(e.getKey()));
                }
            }
            return shape;
        });
    }
}
