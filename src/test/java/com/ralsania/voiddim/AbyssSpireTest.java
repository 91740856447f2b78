/*
 * Checks AbyssSpireFeature and the AbyssCoreBlockEntity it leaves behind. The feature grows only
 * on gray grass, putting abyss rock at the origin and a core block next to it. The core scans its
 * rock on its first tick. From then on, every REGROW_TICKS ticks it rebuilds one lost rock from
 * that scan, lowest first, and it never restores a block that was not rock when scanned.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.junit.jupiter.api.Test;

/** Abyss spires as their feature grows them, and the core that regrows their rock. */
class AbyssSpireTest {

    /**
     * Runs the feature with a fixed seed of 7 and no generator, so placement is repeatable, and
     * returns whether it placed anything.
     */
    private static boolean grow(TestLevel level, BlockPos origin) {
        return ((AbyssSpireFeature) ModVoid.ABYSS_SPIRE.get()).m_142674_(new FeaturePlaceContext<>(
                level, null, RandomSource.m_216335_(7), origin, new NoneFeatureConfiguration()));
    }

    /**
     * Ticks the core's block entity n times in a row.
     */
    private static void ticks(TestLevel level, BlockPos core, int n) {
        for (int i = 0; i < n; i++) tick(level, core);
    }

    @Test
    void aSpireGrowsOnGrayGrassAroundACoreThatRebuildsALostRock() {
        // The first test runs in the void dimension's level, taken from the server, rather than in
        // the default level.
        TestLevel level = (TestLevel) level().m_7654_().m_129880_(ModVoid.DIMENSION);
        BlockPos origin = new BlockPos(0, 64, 0);
        place(level, origin.m_7495_(), ModVoid.GRAY_GRASS.get());

        assertTrue(grow(level, origin));
        BlockPos core = origin.m_7494_();
        assertInstanceOf(AbyssCoreBlockEntity.class, level.m_7702_(core));
        assertTrue(level.m_8055_(origin).m_60713_(ModVoid.ABYSS_ROCK.get()));

        tick(level, core); // the first tick scans the rock
        // Removing the origin rock after the scan makes it a lost block for the core to restore.
        level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 3);
        // Counting the scanning tick, 1 + (REGROW_TICKS - 2) ticks leave the rock missing, and
        // tick number REGROW_TICKS restores it.
        ticks(level, core, AbyssCoreBlockEntity.REGROW_TICKS - 2);
        assertFalse(level.m_8055_(origin).m_60713_(ModVoid.ABYSS_ROCK.get()));
        tick(level, core);
        assertTrue(level.m_8055_(origin).m_60713_(ModVoid.ABYSS_ROCK.get()));
    }

    @Test
    void aSpireNeedsVoidGround() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        place(level, origin.m_7495_(), Blocks.f_50069_);

        // On plain stone the feature declines.
        assertFalse(grow(level, origin));
        // Nothing is placed where the core would go.
        assertTrue(level.m_8055_(origin.m_7494_()).m_60795_());
    }

    @Test
    void theCoreRegrowsTheLowestLostRockFirstAndOnlyRockItScanned() {
        TestLevel level = level();
        BlockPos core = new BlockPos(0, 65, 0);
        place(level, core, ModVoid.ABYSS_CORE.get());
        // Rock surrounds the core at 64, 66 and 67.
        for (int y : new int[] {64, 66, 67}) place(level, new BlockPos(0, y, 0), ModVoid.ABYSS_ROCK.get());
        // The block at 63 is stone, so the scan must not record it as rock.
        place(level, new BlockPos(0, 63, 0), Blocks.f_50069_);
        tick(level, core);

        // Clearing 63, 64 and 67 leaves two lost rocks and one lost stone.
        for (int y : new int[] {63, 64, 67}) level.m_7731_(new BlockPos(0, y, 0), Blocks.f_50016_.m_49966_(), 3);
        // REGROW_TICKS ticks after the scan, only one rock has come back, and it is the lower one
        // at 64.
        ticks(level, core, AbyssCoreBlockEntity.REGROW_TICKS - 1);
        assertTrue(level.m_8055_(new BlockPos(0, 64, 0)).m_60713_(ModVoid.ABYSS_ROCK.get()));
        assertTrue(level.m_8055_(new BlockPos(0, 67, 0)).m_60795_());

        // One more period brings back 67.
        ticks(level, core, AbyssCoreBlockEntity.REGROW_TICKS);
        assertTrue(level.m_8055_(new BlockPos(0, 67, 0)).m_60713_(ModVoid.ABYSS_ROCK.get()));
        // A third period leaves 63 empty, since it was stone when scanned.
        ticks(level, core, AbyssCoreBlockEntity.REGROW_TICKS);
        assertTrue(level.m_8055_(new BlockPos(0, 63, 0)).m_60795_());
    }
}
