package com.ralsania.voiddim.solar;

import com.ralsania.registry.ModBlocks;
import com.ralsania.ritual.ModSites;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Solar Temple - a round platform on the surface with a gold rim and gold
 * trim lines, a filled foundation below it, eight capped pillars, a row of
 * pedestals across the center and the Solar Core above the middle.
 */
public class SolarTempleFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Platform radius; the pillar ring sits at RADIUS - 2 = 7, and clearing reaches RADIUS + 4 =
     * 13 blocks up.
     */
    public static final int RADIUS = 9;

    public SolarTempleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        BlockPos origin = ctx.m_159777_();

        int terrain = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, origin.m_123341_(), origin.m_123343_());
        // Skips placement when the surface is within RADIUS + 1 of the world's minimum height;
        // with a minimum of -64, any surface at -54 or lower is rejected.
        if (terrain <= level.m_141937_() + RADIUS + 1) return false;
        BlockPos floor = new BlockPos(origin.m_123341_(), terrain, origin.m_123343_());
        build(level, floor);
        // Records the floor position, not the Solar Core position that build returns.
        ModSites.record(level, "solar_temple", new BlockPos(origin.m_123341_(), terrain, origin.m_123343_()));
        return true;
    }

    private static void set(LevelAccessor level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.m_7731_(pos, state, 2);
    }

    /* Builds the solar temple on the given floor position; returns the Solar Core pos. */
    public static BlockPos build(LevelAccessor level, BlockPos floor) {
        int size = RADIUS;
        BlockState quartz = Blocks.f_50472_.m_49966_();
        BlockState gold = Blocks.f_50074_.m_49966_();
        BlockState chiseled = Blocks.f_50282_.m_49966_();

        // Clear the space above, fill the foundation below and lay the floor with gold trim lines
        for (int dx = -size; dx <= size; dx++) {
            for (int dz = -size; dz <= size; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // The +0.4 slack rounds the disc out: (9, 2) lies at 9.22 and is kept, while (9,
                // 4) at 9.85 is not.
                if (dist > size + 0.4) continue;
                for (int dy = 1; dy <= size + 4; dy++) set(level, floor.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_());
                // fill air or replaceable blocks below until solid ground is reached
                for (int dy = 1; dy <= size + 5; dy++) {
                    BlockPos below = floor.m_7918_(dx, -dy, dz);
                    if (level.m_8055_(below).m_60795_() || level.m_8055_(below).m_247087_())
                        set(level, below, dy <= 1 ? quartz : Blocks.f_50714_.m_49966_());
                    else break;
                }
                BlockState floorState = quartz;
                // The rim takes every cell past 8.4, a band about one block wide inside the 9.4
                // cutoff. Axis and diagonal trim lines turn chiseled within 3.5 of the center.
                if (dist > size - 0.6) floorState = gold; // gold rim
                else if (dist <= 1.5) floorState = chiseled;
                else if (dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz)) {
                    floorState = Blocks.f_50074_.m_49966_();
                    if (dist < 3.5) floorState = chiseled;
                }
                set(level, floor.m_7918_(dx, 0, dz), floorState);
            }
        }

        // 8 pillars with gold caps, evenly spaced on a ring
        for (int i = 0; i < 8; i++) {
            // The π/8 offset puts each pillar between the trim lines on a ring of radius 7; i = 0
            // lands at (6, 3).
            double ang = i * Math.PI / 4 + Math.PI / 8;
            int px = (int) Math.round(Math.cos(ang) * (size - 2));
            int pz = (int) Math.round(Math.sin(ang) * (size - 2));
            for (int y = 1; y <= 6; y++) set(level, floor.m_7918_(px, y, pz), Blocks.f_50283_.m_49966_());
            set(level, floor.m_7918_(px, 7, pz), gold);
            set(level, floor.m_7918_(px, 8, pz), Blocks.f_50141_.m_49966_());
        }

        // row of three pedestals across the center, Solar Core six blocks above the floor
        for (int x = -1; x <= 1; x++) set(level, floor.m_7918_(x * 2, 1, 0), ModBlocks.PEDESTAL.get().m_49966_());
        BlockPos coreTop = floor.m_6630_(6);
        set(level, coreTop, ModSolar.SOLAR_CORE.get().m_49966_());

        return coreTop;
    }
}
