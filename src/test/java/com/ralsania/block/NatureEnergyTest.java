/*
 * Tests Nature energy: chargers measure the nature around them, turn it into energy, and push it
 * along cables to consumers such as the grower, and batteries store it. One ModStart.tick on the
 * source block both produces the energy and delivers it, and the test reads the totals straight
 * after. The static helpers on the charger and cable are checked with fixed numbers.
 */
package com.ralsania.block;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Cables, chargers and batteries: Nature energy measured, stored and carried along cables. */
class NatureEnergyTest {

    /**
     * The charger position. The grass floor and the cable lines are built around it.
     */
    private static final BlockPos CHARGER = new BlockPos(0, 64, 0);

    /** 25 grass blocks under the charger: the grass source is full, nature 100, 3 energy a tick. */
    private static void grassFloor(TestLevel level, BlockPos center) {
        // Covers a 5 by 5 square one block below the centre, from -2 to 2 on both axes.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                place(level, center.m_7918_(x, -1, z), Blocks.f_50440_);
    }

    @Test
    void chargerTurnsNatureIntoEnergyAndFeedsAConsumerOverACable() {
        TestLevel level = level();
        grassFloor(level, CHARGER);
        place(level, CHARGER, ModBlocks.NATURE_CHARGER.get());
        // Builds a line running east: charger, cable, grower.
        place(level, CHARGER.m_122030_(1), ModBlocks.NATURE_CABLE.get());
        place(level, CHARGER.m_122030_(2), ModBlocks.NATURE_GROWER.get());

        // A single tick both generates 3 energy and carries it over the cable, so the grower
        // already holds all 3.
        tick(level.time(0), CHARGER);

        NatureGrowerBlockEntity grower = (NatureGrowerBlockEntity) level.m_7702_(CHARGER.m_122030_(2));
        assertEquals(3, grower.getEnergy());
    }

    @Test
    void chargerMenuShowsTheMeasuredNatureAndStoredEnergy() {
        TestLevel level = level();
        grassFloor(level, CHARGER);
        place(level, CHARGER, ModBlocks.NATURE_CHARGER.get());
        tick(level.time(0), CHARGER);
        var player = com.ralsania.registry.ModStart.player(level);

        // Using the charger opens its menu as the player's open container, which is read back
        // below.
        ModBlocks.NATURE_CHARGER.get().m_6227_(level.m_8055_(CHARGER), level, CHARGER, player,
                net.minecraft.world.InteractionHand.MAIN_HAND, null);

        var menu = (com.ralsania.inventory.NatureChargerMenu) player.f_36096_;
        assertEquals(100, menu.getNature());
        assertEquals(3, menu.getEnergyValue());
        // getEnergy is the stored energy as a fraction of ENERGY_MAX, so 3 stored gives 3 /
        // ENERGY_MAX.
        assertEquals(3f / NatureChargerBlockEntity.ENERGY_MAX, menu.getEnergy(), 1e-7);
    }

    @Test
    void chargerGenerationAndJarRules() {
        // Sample points: nature 0 gives 0, 10 gives 1 and 50 gives 2. The grass floor's 100 gives
        // 3.
        assertEquals(0, NatureChargerBlockEntity.generationFor(0));
        assertEquals(1, NatureChargerBlockEntity.generationFor(10));
        assertEquals(2, NatureChargerBlockEntity.generationFor(50));
        // A negative input falls back to 1.0, and 9 gives 1.4.
        assertEquals(1.0f, NatureChargerBlockEntity.multiplier(-3));
        assertEquals(1.4f, NatureChargerBlockEntity.multiplier(9), 1e-6);
    }

    @Test
    void chargersWhoseRangesOverlapAreSeen() {
        TestLevel level = level();
        place(level, CHARGER, ModBlocks.NATURE_CHARGER.get());
        // One charger alone does not overlap itself. A second spot 4 blocks east overlaps and one
        // 5 blocks east does not, so the limit falls between 4 and 5.
        assertFalse(NatureChargerBlock.overlaps(level, CHARGER));
        assertTrue(NatureChargerBlock.overlaps(level, CHARGER.m_122030_(4)));
        assertFalse(NatureChargerBlock.overlaps(level, CHARGER.m_122030_(5)));
    }

    @Test
    void overlappingChargerMeasuresNoNature() {
        TestLevel level = level();
        grassFloor(level, CHARGER);
        place(level, CHARGER, ModBlocks.NATURE_CHARGER.get());
        // The second charger sits 3 east, inside that limit, so the first measures no nature. The
        // cable and grower run north so that they stay clear of it.
        place(level, CHARGER.m_122030_(3), ModBlocks.NATURE_CHARGER.get());
        place(level, CHARGER.m_122020_(1), ModBlocks.NATURE_CABLE.get());
        place(level, CHARGER.m_122020_(2), ModBlocks.NATURE_GROWER.get());

        tick(level.time(0), CHARGER);

        // The grower gets nothing, which shows the overlapping charger produced no energy even
        // with full grass under it.
        assertEquals(0, ((NatureGrowerBlockEntity) level.m_7702_(CHARGER.m_122020_(2))).getEnergy());
    }

    @Test
    void cableArmFollowsTheChangedNeighbourOnly() {
        TestLevel level = level();
        NatureCableBlock cable = (NatureCableBlock) ModBlocks.NATURE_CABLE.get();
        BlockState state = cable.m_49966_();
        BlockState charger = ModBlocks.NATURE_CHARGER.get().m_49966_();

        // Two neighbour updates are applied in turn: a charger to the east and a plain block
        // above.
        state = cable.m_7417_(state, Direction.EAST, charger, level, CHARGER, CHARGER.m_122030_(1));
        state = cable.m_7417_(state, Direction.UP, Blocks.f_50069_.m_49966_(), level, CHARGER, CHARGER.m_7494_());

        // The side facing the charger gains an arm, while the other updated side does not.
        assertTrue(state.m_61143_(BlockStateProperties.f_61369_));
        assertFalse(state.m_61143_(BlockStateProperties.f_61366_));
        // A battery counts as something a cable connects to; a plain block does not.
        assertTrue(NatureCableBlock.connectsTo(ModExtras.NATURE_BATTERY.get().m_49966_()));
        assertFalse(NatureCableBlock.connectsTo(Blocks.f_50069_.m_49966_()));
    }

    @Test
    void batteryFeedsConsumersButNeverAnotherBattery() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        place(level, pos, ModExtras.NATURE_BATTERY.get());
        place(level, pos.m_122030_(1), ModBlocks.NATURE_CABLE.get());
        place(level, pos.m_122030_(2), ModBlocks.NATURE_GROWER.get());
        // A second battery sits on top of the cable, so it is just as reachable as the grower.
        place(level, pos.m_122030_(1).m_7494_(), ModExtras.NATURE_BATTERY.get());
        NatureBatteryBlockEntity battery = (NatureBatteryBlockEntity) level.m_7702_(pos);
        // The first battery is filled with 1000 before the tick.
        battery.receiveNature(1000);

        tick(level.time(0), pos);

        // One tick moves 600 to the grower and none to the other battery, leaving 1000 - 600 =
        // 400.
        assertEquals(600, ((NatureGrowerBlockEntity) level.m_7702_(pos.m_122030_(2))).getEnergy());
        assertEquals(0, ((NatureBatteryBlockEntity) level.m_7702_(pos.m_122030_(1).m_7494_())).energy());
        assertEquals(400, battery.energy());
    }

    @Test
    void batteryAcceptsOnlyItsFreeRoomAndReportsItsFillToComparators() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockState state = place(level, pos, ModExtras.NATURE_BATTERY.get());
        NatureBatteryBlockEntity battery = (NatureBatteryBlockEntity) level.m_7702_(pos);

        // A negative offer is refused with 0, and 125,000 fits completely.
        assertEquals(0, battery.receiveNature(-5));
        assertEquals(125_000, battery.receiveNature(125_000));
        // At 125,000 stored, the battery reports 8 to comparators.
        assertEquals(8, state.m_60734_().m_6782_(state, level, pos));
        // Only 125,000 of the 200,000 offered fits, so the capacity is 250,000, and after that
        // even 1 more is refused.
        assertEquals(125_000, battery.receiveNature(200_000));
        assertEquals(0, battery.receiveNature(1));
    }
}
