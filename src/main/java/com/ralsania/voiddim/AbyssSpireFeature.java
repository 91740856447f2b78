/*
 * World-generation feature that builds a leaning, tapering column of abyss rock up from the
 * origin. It then adds random buttresses and side branches and sets an abyss core one block above
 * the origin. Placement is refused, returning false, unless the block below the origin is gray
 * grass, gray dirt or voidstone. One RandomSource drives height, lean, edge jitter, buttresses and
 * branches, so each placement differs.
 */
package com.ralsania.voiddim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Procedural Abyssal Spire, grown on gray grass, gray dirt or voidstone. Each
 * layer tapers and drifts by an accumulated random lean, with jittered edges,
 * so every spire has its own slant, taper and branches. An {@code abyssal_core}
 * is placed just above the origin.
 */
public class AbyssSpireFeature extends Feature<NoneFeatureConfiguration> {

    public AbyssSpireFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource random = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();
        BlockState ground = level.m_8055_(origin.m_7495_());
        if (!ground.m_60713_(ModVoid.GRAY_GRASS.get()) && !ground.m_60713_(ModVoid.GRAY_DIRT.get())
                && !ground.m_60713_(ModVoid.VOIDSTONE.get())) {
            return false;
        }

        BlockState rock = ModVoid.ABYSS_ROCK.get().m_49966_();
        // Height ranges from 6 to 11 layers.
        int height = 6 + random.m_188503_(6);
        double cx = 0.0, cz = 0.0;
        // Per-layer drift lies between −0.15 and 0.15 and is added before every layer, so even
        // layer 0 is offset. With leanX=0.1 and height 10, the top layer sits 1.0 off in x.
        double leanX = (random.m_188500_() - 0.5) * 0.30;
        double leanZ = (random.m_188500_() - 0.5) * 0.30;

        for (int y = 0; y < height; y++) {
            // t runs from 0 at the base to (height−1)/height at the top, and it is never 1.
            double t = (double) y / height;
            double r = Mth.m_14139_(t, 1.7, 0.5);
            cx += leanX;
            cz += leanZ;
            // The extra 1 widens the scanned square by a cell, so cells that the jitter pushes
            // past r are still tested.
            int ir = Mth.m_14165_(r) + 1;
            int bx = Mth.m_14107_(cx);
            int bz = Mth.m_14107_(cz);
            for (int dx = -ir; dx <= ir; dx++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    double ddx = (bx + dx) - cx;
                    double ddz = (bz + dz) - cz;
                    // Cells whose squared distance is up to 0.6 beyond r² may fill, which roughens
                    // the edge. For example, with r=1.7 (r²=2.89), a cell at squared distance 3.0
                    // fills only when the jitter exceeds 0.11.
                    if (ddx * ddx + ddz * ddz <= r * r + random.m_188500_() * 0.6) {
                        m_5974_(level, origin.m_7918_(bx + dx, y, bz + dz), rock);
                    }
                }
            }
        }

        // Random buttresses around the base.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each of the four horizontal directions independently gets a two-block pillar two
            // blocks from the origin.
            if (random.m_188499_()) {
                BlockPos p = origin.m_5484_(d, 2);
                m_5974_(level, p, rock);
                m_5974_(level, p.m_7495_(), rock);
            }
        }

        // Side branches from the upper half.
        int branches = 1 + random.m_188503_(3);
        for (int i = 0; i < branches; i++) {
            Direction d = Direction.Plane.HORIZONTAL.m_235690_(random);
            // The branch height lies in the upper half. For height 7 it is 3, 4 or 5.
            int by = height / 2 + random.m_188503_(Math.max(1, height / 2));
            // Branches start from the column's final drift offset (cx, cz), not from the offset of
            // the layer at that height.
            BlockPos start = origin.m_7918_((int) Math.round(cx), by, (int) Math.round(cz));
            int len = 2 + random.m_188503_(3);
            for (int k = 1; k <= len; k++) {
                // Integer division raises the branch one block every third step: k=1,2 stay level,
                // while k=3,4 climb by one. The rock is set along the branch direction's axis.
                m_5974_(level, start.m_5484_(d, k).m_6630_(k / 3),
                        rock.m_61124_(RotatedPillarBlock.f_55923_, d.m_122434_()));
            }
        }

        // The core is set last, so it overwrites any rock the column put at that spot.
        m_5974_(level, origin.m_7494_(), ModVoid.ABYSS_CORE.get().m_49966_());
        return true;
    }
}
