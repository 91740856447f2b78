/*
 * Drives the workbench block entity one tick at a time through the shared test-level helpers and
 * checks the results through its slots and its menu. Each test builds a fresh level and calls
 * bench, which places the block at one fixed position and preloads nature energy. It then fills
 * slots and calls run to advance the clock. Progress is read either from slot contents or from the
 * menu's progress fraction. The static scan, speed and recipe lookups are checked directly,
 * without ticking.
 */
package com.ralsania.block;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.inventory.NatureWorkbenchMenu;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The Nature Workbench: conversions, catalyst infusions, energy and the nature speed-up. */
class NatureWorkbenchTest {

    /**
     * Every test places the bench here, and run ticks only this position, so anything the bench
     * must react to has to be placed relative to it.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Places a fresh bench and casts whatever the level returns at POS to the bench's block
     * entity, so it relies on place having created it. It then tops the bench up with the given
     * energy before any slot is filled.
     */
    private static NatureWorkbenchBlockEntity bench(TestLevel level, int energy) {
        place(level, POS, ModBlocks.NATURE_WORKBENCH.get());
        NatureWorkbenchBlockEntity be = (NatureWorkbenchBlockEntity) level.m_7702_(POS);
        be.receiveNature(energy);
        return be;
    }

    /**
     * Ticks are numbered from 1, and the level time is set to each number before that tick, so
     * every call restarts the clock at 1. A count of 0 ticks nothing.
     */
    private static void run(TestLevel level, int ticks) {
        for (int t = 1; t <= ticks; t++) tick(level.time(t), POS);
    }

    @Test
    void convertsADiamondInTwoHundredTicks() {
        TestLevel level = level();
        NatureWorkbenchBlockEntity be = bench(level, NatureWorkbenchBlockEntity.ENERGY_MAX);
        be.m_6836_(NatureWorkbenchBlockEntity.INPUT, new ItemStack(Items.f_42415_));

        // After 199 ticks OUTPUT must still be empty, and the 200th tick must fill it, which pins
        // the conversion at full energy to exactly 200 ticks.
        run(level, 199);
        assertTrue(be.m_8020_(NatureWorkbenchBlockEntity.OUTPUT).m_41619_());
        run(level, 1);

        assertTrue(be.m_8020_(NatureWorkbenchBlockEntity.OUTPUT).m_150930_(ModItems.ELEMENTAL_DIAMOND.get()));
        assertTrue(be.m_8020_(NatureWorkbenchBlockEntity.INPUT).m_41619_());
    }

    @Test
    void infusionUsesOneInputAndOneCatalyst() {
        TestLevel level = level();
        NatureWorkbenchBlockEntity be = bench(level, NatureWorkbenchBlockEntity.ENERGY_MAX);
        // Two inputs and three catalysts are loaded so that the remaining counts show exactly one
        // of each was spent: 2 - 1 = 1 and 3 - 1 = 2.
        be.m_6836_(NatureWorkbenchBlockEntity.INPUT, new ItemStack(Items.f_41994_, 2));
        be.m_6836_(NatureWorkbenchBlockEntity.FUEL, new ItemStack(Items.f_42501_, 3));

        // The count checks below would fail if a second infusion had also finished within these
        // 300 ticks, because INPUT would then be empty.
        run(level, 300);

        assertTrue(be.m_8020_(NatureWorkbenchBlockEntity.OUTPUT).m_150930_(ModExtras.SPAWNER_UPGRADE_SPEED.get()));
        assertEquals(1, be.m_8020_(NatureWorkbenchBlockEntity.INPUT).m_41613_());
        assertEquals(2, be.m_8020_(NatureWorkbenchBlockEntity.FUEL).m_41613_());
    }

    @Test
    void progressWaitsWithoutEnergyAndResetsWhenTheOutputIsBlocked() {
        TestLevel level = level();
        // After 20 ticks the assertion expects only 10 of the 200 progress steps. So this energy
        // must run out after ten ticks, and progress must then hold at that point rather than
        // reset.
        NatureWorkbenchBlockEntity be = bench(level, 60 * 10);
        be.m_6836_(NatureWorkbenchBlockEntity.INPUT, new ItemStack(Items.f_42415_));
        var viewer = player(level);
        // A menu is opened for a player only so that its progress fraction can be read.
        NatureWorkbenchMenu menu = (NatureWorkbenchMenu) be.m_7208_(0, viewer.m_150109_(), viewer);

        run(level, 20);
        assertEquals(10 / 200f, menu.getProgress(), 1e-6);

        // An unrelated item placed in OUTPUT blocks the result, and a single further tick must
        // drop progress back to 0 rather than hold it.
        be.m_6836_(NatureWorkbenchBlockEntity.OUTPUT, new ItemStack(Items.f_42416_));
        run(level, 1);
        assertEquals(0f, menu.getProgress());
    }

    @Test
    void natureAroundTheBenchSpeedsItUp() {
        TestLevel level = level();
        // Covers the 5 × 5 square in the layer just below the bench, which is 25 blocks of one
        // kind. scanNature must total exactly 100 for this layout.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                place(level, POS.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50440_);
        assertEquals(100, NatureWorkbenchBlockEntity.scanNature(level, POS));
        // speedFor is checked on its own: a nature value of 150 must give a factor of 1.5.
        assertEquals(1.5f, NatureWorkbenchBlockEntity.speedFor(150));
    }

    @Test
    void lookupsNeedBothStacksAndTheFullInputCount() {
        level();
        // An infusion lookup with an empty catalyst stack finds nothing. The plain conversion
        // lookup needs only the input.
        assertTrue(NatureConversions.findInfusion(new ItemStack(Items.f_41994_), ItemStack.f_41583_).isEmpty());
        assertTrue(NatureConversions.find(new ItemStack(Items.f_42415_)).isPresent());
        assertTrue(NatureConversions.isCatalyst(new ItemStack(Items.f_42501_)));
        assertTrue(NatureConversions.isInput(new ItemStack(Items.f_42415_)));
    }

    @Test
    void usingTheBenchOpensItsMenuAndBreakingItDropsTheSlots() {
        TestLevel level = level();
        // Zero energy is enough here because nothing is ticked.
        NatureWorkbenchBlockEntity be = bench(level, 0);
        be.m_6836_(NatureWorkbenchBlockEntity.INPUT, new ItemStack(Items.f_42415_, 4));
        var player = player(level);

        // Calls the block's use method directly with a null hit result. The assertion requires it
        // to open the bench menu as the player's current container.
        ModBlocks.NATURE_WORKBENCH.get().m_6227_(level.m_8055_(POS), level, POS, player,
                net.minecraft.world.InteractionHand.MAIN_HAND, null);
        assertTrue(player.f_36096_ instanceof NatureWorkbenchMenu);

        // Breaking the bench must spill all four inputs. The sum adds the stack sizes of every
        // item entity within 2 blocks, so it passes whether they drop as one stack or as several.
        com.ralsania.registry.ModStart.breakBlock(level, POS);
        assertEquals(4, level.m_6443_(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(POS).m_82400_(2), e -> true)
                .stream().mapToInt(e -> e.m_32055_().m_41613_()).sum());
    }
}
