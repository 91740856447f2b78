/*
 * Places the primordial volcano and burnt tree features into fresh test levels through place.
 * place wraps each call in a FeaturePlaceContext with null in the generator slot and the same
 * RandomSource.m_216335_(4) argument every time. Each test first places into empty space and
 * expects false, then sets solid blocks and expects success plus particular blocks at set offsets.
 */
package com.ralsania.primordial;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.junit.jupiter.api.Test;

/** The forge's registered features: a lava-crowned volcano on firm ground, burnt trees on solid soil. */
class ForgeFeaturesTest {

    private static boolean place(Feature<NoneFeatureConfiguration> f, TestLevel level, BlockPos origin) {
        return f.m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(4), origin, new NoneFeatureConfiguration()));
    }

    @Test
    void aVolcanoRisesOnGroundAroundALavaCraterAtTheChunkCentre() {
        TestLevel level = level();
        // Nothing stands at y 63 yet, so placement must report failure.
        assertFalse(place(ModPrimordial.VOLCANO.get(), level, new BlockPos(37, 64, 5)), "no ground");
        // A 61 by 61 stone floor at y 63 spans x 10 to 70 and z -25 to 35, around the origin.
        for (int x = 10; x <= 70; x++) for (int z = -25; z <= 35; z++)
            level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        // The origin's x of 37 lies in the column range 32 to 47 and its z of 5 in 0 to 15, so the
        // expected lava at x 40, z 8 sits 8 blocks into each range.
        assertTrue(place(ModPrimordial.VOLCANO.get(), level, new BlockPos(37, 64, 5)));
        assertTrue(level.m_8055_(new BlockPos(40, 64, 8)).m_60713_(Blocks.f_49991_));
        // Six blocks up and six east of the crater must be forgestone.
        assertTrue(level.m_8055_(new BlockPos(46, 70, 8)).m_60713_(ForgeWorld.FORGESTONE.get()), "the cone");
    }

    @Test
    void aBurntTreeGrowsOnlyFromSolidGround() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        // With no block under it in the empty level, the tree must refuse to grow.
        assertFalse(place(ModPrimordial.BURNT_TREE.get(), level, origin));
        level.m_7731_(origin.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        // Once a block is set at origin.m_7495_(), growth succeeds and burnt logs must fill the
        // origin and the two positions from origin.m_6630_(1) and m_6630_(2).
        assertTrue(place(ModPrimordial.BURNT_TREE.get(), level, origin));
        for (int y = 0; y < 3; y++)
            assertTrue(level.m_8055_(origin.m_6630_(y)).m_60713_(ForgeWorld.BURNT_LOG.get()));
    }
}
