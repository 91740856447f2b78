/*
 * Tests the mana and ancestral wood sets and the ancestral tree. The tree is generated from a
 * fixed seed, then the test scans the level for its trunk, its root and a fruit-bearing leaf.
 * Further tests drive the blocks directly through their use and random-tick methods and check the
 * block states that result. The golden-fruit and stripping tests build their own states instead of
 * relying on the generated tree.
 */
package com.ralsania.ancestral;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;

import org.junit.jupiter.api.Test;

/** The mana and ancestral wood sets, and the ancestral tree with its root and golden fruit. */
class WoodAndTreeTest {

    /**
     * Every test generates or places around this one point at height 64.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    @Test
    void ancestralTreeGrowsATrunkAndARootThatGivesEachPlayerOneSapling() {
        TestLevel level = level();
        // The fixed seed 7 gives the same tree on every run, so the trunk offsets and search boxes
        // below stay valid.
        AncestralTreeFeature.generate(level, ORIGIN, RandomSource.m_216335_(7));

        // Checks a trunk column at offset (1, y, 1) that runs 18 blocks up from the origin's
        // height.
        for (int y = 0; y < 18; y++) assertTrue(level.m_8055_(ORIGIN.m_7918_(1, y, 1)).m_60713_(ModAncestral.LOG.get()));
        BlockPos root = null;
        // Scans an 8 by 8 square at ground level around the trunk. If the tree grew no root there,
        // root stays null and the next lines fail.
        for (BlockPos p : BlockPos.m_121940_(ORIGIN.m_7918_(-3, 0, -3), ORIGIN.m_7918_(4, 0, 4)))
            if (level.m_8055_(p).m_60713_(ModAncestral.ROOT.get())) root = p.m_7949_();
        ServerPlayer player = player(level);
        BlockState state = level.m_8055_(root);

        // The same player uses the root twice. The single sapling counted below shows that the
        // second use gives nothing.
        state.m_60734_().m_6227_(state, level, root, player, InteractionHand.MAIN_HAND, null);
        state.m_60734_().m_6227_(state, level, root, player, InteractionHand.MAIN_HAND, null);

        int saplings = 0;
        // Counts across every inventory slot, so saplings split over several stacks are still
        // added up.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(ModAncestral.SAPLING_ITEM.get()))
                saplings += player.m_150109_().m_8020_(i).m_41613_();
        assertEquals(1, saplings);
    }

    @Test
    void theGeneratedTreesLeavesGrowAGoldenFruitBelowThem() {
        TestLevel level = level();
        AncestralTreeFeature.generate(level, ORIGIN, RandomSource.m_216335_(7));
        BlockPos leaf = null;
        // Searches a 26-block-wide box from 10 to 35 above the origin, covering the canopy. It
        // keeps the last leaf whose block below passes the second check, because the fruit grows
        // underneath.
        for (BlockPos p : BlockPos.m_121940_(ORIGIN.m_7918_(-12, 10, -12), ORIGIN.m_7918_(13, 35, 13)))
            if (level.m_8055_(p).m_60713_(ModAncestral.LEAVES.get()) && level.m_8055_(p.m_7495_()).m_60795_()) leaf = p.m_7949_();
        BlockState state = level.m_8055_(leaf);
        // Generated leaves start in the fruitful state, and the tick loop below depends on that.
        assertTrue(state.m_61143_(AncestralBlocks.Leaves.FRUITFUL));

        RandomSource random = RandomSource.m_216335_(1);
        // 500 random ticks with the fixed seed 1 give the leaf enough chances to grow a fruit, and
        // the result is the same on every run.
        for (int i = 0; i < 500; i++) state.m_60734_().m_213898_(state, level, leaf, random);

        assertTrue(level.m_8055_(leaf.m_7495_()).m_60713_(ModAncestral.GOLDEN_FRUIT.get()));
    }

    @Test
    void ripeGoldenFruitIsPickedAndStartsOver() {
        TestLevel level = level();
        BlockPos pos = ORIGIN.m_7494_();
        // Age 3 is placed directly as the ripe state.
        level.m_7731_(pos, ModAncestral.GOLDEN_FRUIT.get().m_49966_().m_61124_(AncestralBlocks.GoldenFruit.AGE, 3), 3);
        BlockState ripe = level.m_8055_(pos);

        ripe.m_60734_().m_6227_(ripe, level, pos, player(level), InteractionHand.MAIN_HAND, null);

        // Picking a ripe fruit leaves the block in place with its age reset to 0 rather than
        // removing it.
        assertEquals(0, level.m_8055_(pos).m_61143_(AncestralBlocks.GoldenFruit.AGE));
        assertTrue(!((AncestralBlocks.GoldenFruit) ModAncestral.GOLDEN_FRUIT.get()).m_7898_(ripe, level, pos));
    }

    @Test
    void anAxeStripsAManaLogAndKeepsItsAxis() {
        TestLevel level = level();
        // Only the returned state gets axis X; the block in the level is not changed. The
        // stripping below reads just this state.
        BlockState log = place(level, ORIGIN, ModExtras.MANA_LOG.get()).m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);

        BlockState stripped = log.getToolModifiedState(null, ToolActions.AXE_STRIP, false);

        assertSame(ModExtras.STRIPPED_MANA_LOG.get(), stripped.m_60734_());
        // Stripping swaps the block but carries the axis over, so a log lying along X stays along
        // X.
        assertEquals(Direction.Axis.X, stripped.m_61143_(RotatedPillarBlock.f_55923_));
    }
}
