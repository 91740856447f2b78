/*
 * Places an element-themed circular ruin during world generation and records where it went. The
 * config carries only the element, decoded from its name string. m_142674_ checks the spot, calls
 * the public static build, and then records a site named after the element through ModSites. build
 * clears a disc of space, lays a patterned floor over a foundation, raises eight pillars on a ring
 * and finally sets the pedestal at the origin with that element in its ELEMENT property.
 */
package com.ralsania.boss;

import com.ralsania.ritual.ModSites;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A small round ruin of the element's blocks with broken pillars and the pedestal at its centre. */
public class RuinFeature extends Feature<RuinFeature.Config> {
    public record Config(BossElement element) implements FeatureConfiguration {
        /**
         * The element field is decoded by matching the config's string against the names of
         * BossElement.values().
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                StringRepresentable.m_216439_(BossElement::values)
                        .fieldOf("element").forGetter(Config::element)
        ).apply(i, Config::new));
    }

    public RuinFeature() { super(Config.CODEC); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        BlockPos origin = ctx.m_159777_();
        BlockState below = level.m_8055_(origin.m_7495_());
        // If either check fails, nothing is built and no site is recorded.
        if (!below.m_280296_() || !level.m_8055_(origin).m_60819_().m_76178_()) return false;
        build(level, origin, ctx.m_159778_().element(), ctx.m_225041_());
        // Recorded only after a successful build, under an id of the form ruin_ followed by the
        // element's name.
        ModSites.record(level, "ruin_" + ctx.m_159778_().element().m_7912_(), origin);
        return true;
    }

    public static void build(WorldGenLevel level, BlockPos origin, BossElement element, RandomSource r) {
        final int radius = 6;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState[] floors = {
                Blocks.f_50222_.m_49966_(),
                Blocks.f_50224_.m_49966_(),
                Blocks.f_50223_.m_49966_(),
        };

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Keeps cells within radius plus 0.3: (6, 1) at about 6.08 is kept, while (4, 5)
                // at about 6.40 is skipped, which rounds the disc.
                if (dist > radius + 0.3) continue;
                int wx = origin.m_123341_() + dx, wz = origin.m_123343_() + dz;

                // Clears seven layers, from the origin's level to six above, for every kept cell,
                // including rim cells that the next check then leaves without a floor.
                for (int y = 0; y <= 6; y++) {
                    p.m_122178_(wx, origin.m_123342_() + y, wz);
                    if (!level.m_8055_(p).m_60795_()) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                if (dist > radius - 1.0 && r.m_188501_() < 0.35f) continue; // a ragged broken rim
                // Cells at distance between 2.5 and 3.5, such as (3, 0) or (2, 2) at about 2.83,
                // form the accent ring; others take the element floor on a draw below 0.3, else
                // one of the three floors entries.
                BlockState floor = Math.abs(dist - 3.0) < 0.5 ? element.accent()
                        : r.m_188501_() < 0.3f ? element.floor()
                        : floors[r.m_188503_(floors.length)];
                level.m_7731_(p.m_122178_(wx, origin.m_123342_() - 1, wz), floor, 2);
                // fill air or replaceable blocks under the floor as a foundation
                for (int y = 2; y <= 4; y++) {
                    p.m_122178_(wx, origin.m_123342_() - y, wz);
                    if (level.m_8055_(p).m_60795_() || level.m_8055_(p).m_247087_()) {
                        level.m_7731_(p, Blocks.f_50222_.m_49966_(), 2);
                    }
                }
            }
        }

        // Eight broken pillars of random height around the rim.
        for (int i = 0; i < 8; i++) {
            // Offsetting by 22.5 degrees puts the pillars between the axes; for i = 0, cos and sin
            // times 5 round to (5, 2), about 5.39 out and inside the cleared disc.
            double a = Math.toRadians(45 * i + 22.5);
            BlockPos base = origin.m_7918_((int) Math.round(Math.cos(a) * 5), 0,
                    (int) Math.round(Math.sin(a) * 5));
            int h = 1 + r.m_188503_(4);
            for (int y = 0; y < h; y++) {
                level.m_7731_(base.m_6630_(y),
                        y == h - 1 && r.m_188499_() ? element.accent()
                                : (r.m_188501_() < 0.5f ? element.wall()
                                : floors[r.m_188503_(floors.length)]), 2);
            }
        }

        // Set last because the clearing loop has already turned the origin to air; placing it any
        // earlier would have it cleared.
        level.m_7731_(origin,
                ModBosses.RUIN_PEDESTAL.get().m_49966_().m_61124_(RuinPedestalBlock.ELEMENT, element), 2);
    }

}
