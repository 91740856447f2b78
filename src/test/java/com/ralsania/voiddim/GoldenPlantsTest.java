/*
 * Checks two void plants. Axe-stripping a golden log gives GoldenWood's stripped log, keeps its X
 * axis, and that log is registered as stripped_golden_log. The golden bush, placed on luminous
 * grass, cannot be picked until random ticks bring its AGE to 3. Picking it then drops one ruby
 * berries item and sets AGE back to 1.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;

import org.junit.jupiter.api.Test;

/** The golden wood and the golden bush of the void. */
class GoldenPlantsTest {

    @Test
    void anAxeStripsTheGoldenLogIntoTheStrippedLogOnTheSameAxis() {
        level();
        // The log is set to axis X so the test can see whether stripping keeps the axis.
        BlockState log = ModVoid.GOLDEN_LOG.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);

        // It is called with no use context, so the result depends only on the state and the
        // AXE_STRIP action.
        BlockState stripped = log.m_60734_().getToolModifiedState(log, null, ToolActions.AXE_STRIP, false);

        assertTrue(stripped.m_60713_(GoldenWood.STRIPPED_LOG.get()));
        assertEquals(Direction.Axis.X, stripped.m_61143_(RotatedPillarBlock.f_55923_));
        // The stripped log's registry path, stripped_golden_log, appears among GoldenWood.ALL.
        assertTrue(GoldenWood.ALL.stream().anyMatch(i -> i.getId().m_135815_().equals("stripped_golden_log")));
    }

    @Test
    void theGoldenBushRipensOnRandomTicksAndAPickedBushGivesRubyBerries() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        place(level, pos.m_7495_(), ModVoid.LUMINOUS_GRASS.get());
        BlockState bush = place(level, pos, ModVoid.GOLDEN_BUSH.get());
        // The bush accepts luminous grass as the ground at its position.
        assertTrue(bush.m_60710_(level, pos));
        ServerPlayer p = player(level);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);

        // Using a fresh bush is not accepted, as m_19077_ shows.
        assertFalse(bush.m_60734_().m_6227_(bush, level, pos, p, InteractionHand.MAIN_HAND, hit).m_19077_());
        RandomSource random = RandomSource.m_216335_(5);
        // Random ticks are applied by hand with seed 5, stopping at AGE 3 or after 200 tries; the
        // state is read again on each pass because growth replaces it.
        for (int i = 0; i < 200 && level.m_8055_(pos).m_61143_(GoldenBushBlock.AGE) < 3; i++)
            level.m_8055_(pos).m_60734_().m_213898_(level.m_8055_(pos), level, pos, random);
        BlockState ripe = level.m_8055_(pos);
        assertEquals(3, ripe.m_61143_(GoldenBushBlock.AGE));
        assertFalse(ripe.m_60734_().m_6724_(ripe));

        ripe.m_60734_().m_6227_(ripe, level, pos, p, InteractionHand.MAIN_HAND, hit);
        // Picking sets the bush back to AGE 1, not 0.
        assertEquals(1, level.m_8055_(pos).m_61143_(GoldenBushBlock.AGE));
        // Items are searched in the bush's block box grown by 1, and exactly one entity holding
        // ruby berries should be there.
        List<ItemEntity> berries = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1));
        assertEquals(1, berries.size());
        assertTrue(berries.get(0).m_32055_().m_150930_(ModVoid.RUBY_BERRIES.get()));
    }
}
