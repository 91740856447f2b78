/*
 * Grows a burnt-log trunk upward from the origin, shifting sideways now and then in one fixed lean
 * direction, and calls branch() to add short horizontal limbs along the trunk and near its top.
 * Placement needs a free origin cell above a non-air block that holds no fluid. Any cell that is
 * not free stops the trunk or branch early, yet the method still returns true once the origin
 * checks pass.
 */
package com.ralsania.primordial;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A tall burnt trunk with a slight lean and a few dead branches.
 */
public class BurntTreeFeature extends Feature<NoneFeatureConfiguration> {

    public BurntTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource rand = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();

        BlockState below = level.m_8055_(o.m_7495_());
        if (!level.m_46859_(o) || below.m_60795_() || !below.m_60819_().m_76178_()) return false;

        BlockState log = ForgeWorld.BURNT_LOG.get().m_49966_();
        // Planned height is 4 to 9 logs.
        int height = 4 + rand.m_188503_(6);

        BlockPos p = o;
        Direction lean = Direction.Plane.HORIZONTAL.m_235690_(rand);
        for (int i = 0; i < height; i++) {
            // Leaning starts only from the fourth log, at 18% per level; every shift uses the same
            // direction, so the trunk drifts one way.
            if (i > 2 && rand.m_188501_() < 0.18F) p = p.m_121945_(lean);
            if (!level.m_46859_(p)) break;
            level.m_7731_(p, log, 2);

            // Occasional dead branch.
            if (i > 1 && i < height - 1 && rand.m_188501_() < 0.3F) {
                branch(level, rand, p, Direction.Plane.HORIZONTAL.m_235690_(rand));
            }
            // After the loop p sits one above the last log when no break happened, so the crown
            // branch starts from that top log.
            p = p.m_7494_();
        }
        // Crown branch near the top.
        if (rand.m_188501_() < 0.6F) branch(level, rand, p.m_7495_(), Direction.Plane.HORIZONTAL.m_235690_(rand));

        // Occasionally replace the ground block under the trunk.
        if (rand.m_188501_() < 0.25F) {
            level.m_7731_(o.m_7495_(), Blocks.f_50450_.m_49966_(), 2);
        }
        return true;
    }

    private void branch(WorldGenLevel level, RandomSource rand, BlockPos from, Direction d) {
        // Sets the log's axis to the branch direction's axis so branch logs lie sideways.
        BlockState side = ForgeWorld.BURNT_LOG.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, d.m_122434_());
        BlockPos p = from;
        int len = 1 + rand.m_188503_(3);
        for (int i = 0; i < len; i++) {
            p = p.m_121945_(d);
            // A blocked cell ends the branch and also skips the upright tip log.
            if (!level.m_46859_(p)) return;
            level.m_7731_(p, side, 2);
        }
        // Half of the fully grown branches get an upright log on their tip, if that cell is free.
        if (rand.m_188499_() && level.m_46859_(p.m_7494_())) {
            level.m_7731_(p.m_7494_(), ForgeWorld.BURNT_LOG.get().m_49966_(), 2);
        }
    }
}
