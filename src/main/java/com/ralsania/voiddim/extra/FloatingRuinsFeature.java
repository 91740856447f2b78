package com.ralsania.voiddim.extra;

import com.ralsania.ritual.ModSites;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Floating ruined islands, chained together. */
public class FloatingRuinsFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Loot table id given only to the chest on the main island.
     */
    private static final ResourceLocation LOOT = new ResourceLocation("ralsania", "chests/floating_ruins");

    public FloatingRuinsFeature(Codec<NoneFeatureConfiguration> c) { super(c); }

    /**
     * The switch matches only 0, 1 and 2, so draws 3 to 5 all fall to the default block, which
     * comes up more often than each of the other three.
     */
    private static BlockState brick(RandomSource r) {
        return switch (r.m_188503_(6)) {
            case 0 -> Blocks.f_152594_.m_49966_();
            case 1 -> Blocks.f_50735_.m_49966_();
            case 2 -> Blocks.f_50736_.m_49966_();
            default -> Blocks.f_152589_.m_49966_();
        };
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource r = ctx.m_225041_();
        BlockPos center = ctx.m_159777_();
        // need a clear pocket
        for (int dy = -8; dy <= 8; dy += 4) if (!level.m_46859_(center.m_6630_(dy))) return false;

        // Index 0 is always center, and the loops below treat index 0 alone as the main island.
        List<BlockPos> tops = new ArrayList<>();
        tops.add(center);
        // Satellite count: 2 plus the draw, so a draw of 1 gives 3 satellites and tops holds 4
        // points.
        int n = 2 + r.m_188503_(3);
        for (int i = 0; i < n; i++) {
            // Splits the circle into n sectors and shifts each angle by up to half a sector. With
            // n = 3 and i = 1, a runs from 2π/3 for a jitter of 0 toward π for a jitter near 1.
            double a = (i + r.m_188500_() * 0.5) * Math.PI * 2 / n;
            int d = 8 + r.m_188503_(4);
            // x and z are rounded from cos and sin times d, so d = 10 and a = π/2 give x 0 and z
            // 10. The y offset is m_188503_(9) minus 4.
            tops.add(center.m_7918_((int) Math.round(Math.cos(a) * d), r.m_188503_(9) - 4, (int) Math.round(Math.sin(a) * d)));
        }

        // The main island gets radius 5. Satellites get 2 plus a draw, and the flag tells island
        // to add the shrine and chest.
        for (int i = 0; i < tops.size(); i++) island(level, r, tops.get(i), i == 0 ? 5 : 2 + r.m_188503_(2), i == 0);

        // chains between islands
        for (int i = 1; i < tops.size(); i++) chain(level, tops.get(0).m_6630_(2), tops.get(i).m_6630_(1));
        // dangling chains below islands
        for (BlockPos t : tops) {
            // Each anchor draws its own hanging length, with k running from 1 to len.
            int len = 3 + r.m_188503_(5);
            for (int k = 1; k <= len; k++) {
                // The x side (+1 or -1) is redrawn for every link, so a hanging chain can zigzag
                // between two columns. The y offset is -4 - k, so k = 1 starts 5 below the anchor.
                BlockPos p = t.m_7918_(r.m_188499_() ? 1 : -1, -2 - k - 2, 0);
                // Only positions where m_46859_ holds get a link, so existing blocks leave gaps in
                // the chain.
                if (level.m_46859_(p)) level.m_7731_(p, Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, Direction.Axis.Y), 2);
            }
        }
        // Reached only after all placement; the early return above skips recording.
        ModSites.record(level, "floating_ruins", center);
        return true;
    }

    /**
     * Layers go downward from top with radius rr = radius - 0.9·dy and stop once rr drops below
     * 0.6. For radius 5, rr is 5, 4.1, 3.2, 2.3, 1.4 and then 0.5 at dy 5, so five layers are
     * built. Radius 2 gives only dy 0 and 1.
     */
    private void island(WorldGenLevel level, RandomSource r, BlockPos top, int radius, boolean main) {
        // tapered body
        for (int dy = 0; dy <= radius + 1; dy++) {
            double rr = radius - dy * 0.9;
            if (rr < 0.6) break;
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    // Adding the m_188503_(2) draw to rr² roughens the edge cell by cell. Layer dy
                    // 0 takes brick and lower layers pick between two blocks.
                    if (dx * dx + dz * dz <= rr * rr + r.m_188503_(2)) {
                        BlockState s = dy == 0 ? brick(r) : r.m_188503_(5) == 0 ? Blocks.f_152551_.m_49966_() : Blocks.f_152550_.m_49966_();
                        level.m_7731_(top.m_7918_(dx, -dy, dz), s, 2);
                    }
                }
        }
        // ruined pillars
        int pillars = main ? 4 : 1 + r.m_188503_(2);
        // Pillars are spaced evenly by 2π/pillars, plus up to 0.4 radians of jitter, on a ring of
        // radius - 1.2; radius 5 puts them 3.8 blocks out before rounding.
        for (int i = 0; i < pillars; i++) {
            double a = i * Math.PI * 2 / pillars + r.m_188500_() * 0.4;
            int px = (int) Math.round(Math.cos(a) * (radius - 1.2));
            int pz = (int) Math.round(Math.sin(a) * (radius - 1.2));
            // The main island draws heights from m_188503_(4) and satellites from m_188503_(3).
            // The top block is swapped only when k == h and m_188499_ is true, and an extra block
            // may go at h + 1.
            int h = 1 + r.m_188503_(main ? 4 : 3);
            for (int k = 1; k <= h; k++)
                level.m_7731_(top.m_7918_(px, k, pz), k == h && r.m_188499_() ? Blocks.f_152593_.m_49966_() : Blocks.f_152559_.m_49966_(), 2);
            if (r.m_188503_(3) == 0) level.m_7731_(top.m_7918_(px, h + 1, pz), Blocks.f_152492_.m_49966_(), 2);
        }
        // scattered slab tiles on the deck
        for (int i = 0; i < radius; i++) {
            // radius attempts at random x and z within ±radius, one above top. A cell is used only
            // if m_46859_ is true there and false below, so a failed attempt places nothing.
            BlockPos p = top.m_7918_(r.m_188503_(radius * 2 + 1) - radius, 1, r.m_188503_(radius * 2 + 1) - radius);
            if (level.m_46859_(p) && !level.m_46859_(p.m_7495_()))
                level.m_7731_(p, Blocks.f_152591_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 2);
        }
        // Two pillars 4 high at x ±2 hold a lintel at y 5, with pillar blocks at the ends and top
        // slabs in the middle three cells. A lantern hangs at y 4 under the centre.
        if (main) {
            // ruined shrine at the heart + the chest
            for (int dx = -2; dx <= 2; dx++) {
                level.m_7731_(top.m_7918_(dx, 5, 0), Math.abs(dx) == 2 ? Blocks.f_152559_.m_49966_() : Blocks.f_152591_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP), 2);
            }
            for (int k = 1; k <= 4; k++) {
                level.m_7731_(top.m_7918_(-2, k, 0), Blocks.f_152559_.m_49966_(), 2);
                level.m_7731_(top.m_7918_(2, k, 0), Blocks.f_152559_.m_49966_(), 2);
            }
            level.m_7731_(top.m_7918_(0, 4, 0), Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true), 2);
            // The chest sits one above top with a facing from m_122407_ of a draw. m_222766_ runs
            // only after the chest is placed, binding LOOT to that position.
            BlockPos chest = top.m_7494_();
            level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.m_122407_(r.m_188503_(4))), 2);
            RandomizableContainerBlockEntity.m_222766_(level, r, chest, LOOT);
            level.m_7731_(top.m_7918_(1, 1, 1), Blocks.f_50723_.m_49966_(), 2);
        }
    }

    /**
     * Walks from a to b one block per step, closing the whole x gap first, then z, then y, so the
     * path is L-shaped and each link's axis matches its step.
     */
    private void chain(WorldGenLevel level, BlockPos a, BlockPos b) {
        BlockPos p = a;
        int guard = 0;
        // guard caps the walk at 64 steps. Pairs from m_142674_ need at most about 21 steps (16
        // horizontal, 5 vertical), so the cap never cuts them short.
        while (!p.equals(b) && guard++ < 64) {
            int dx = Integer.signum(b.m_123341_() - p.m_123341_());
            int dy = Integer.signum(b.m_123342_() - p.m_123342_());
            int dz = Integer.signum(b.m_123343_() - p.m_123343_());
            Direction.Axis axis;
            if (Math.abs(b.m_123341_() - p.m_123341_()) > 0) { p = p.m_7918_(dx, 0, 0); axis = Direction.Axis.X; }
            else if (Math.abs(b.m_123343_() - p.m_123343_()) > 0) { p = p.m_7918_(0, 0, dz); axis = Direction.Axis.Z; }
            else { p = p.m_7918_(0, dy, 0); axis = Direction.Axis.Y; }
            // b itself also receives a link once reached, if m_46859_ holds there.
            if (level.m_46859_(p)) level.m_7731_(p, Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, axis), 2);
        }
    }
}
