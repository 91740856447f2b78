/*
 * Generates a circular volcanic crater around a center column. The generation step samples terrain
 * height at nine points to pick a floor level, then hands one Piece anchored at that center to the
 * builder. The Piece's build lays the bowl floor, moat ring and sloped wall column by column, then
 * adds the altar, eight pillar stumps, and randomized craters, fissures and rubble. The static
 * restore method rewrites the floor and full-height pillars within a band of radii, using the same
 * radius constants and pillar() as build. In all of them floorCorner is the bowl's center at floor
 * level, and offsets are relative to it.
 */
package com.ralsania.herfestus;

import com.ralsania.forge.ModForge;
import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A ruined volcanic forge: a crater wall around a lava moat and a
 * brick-floored bowl, with an altar bearing a dormant anvil in the middle
 * and eight broken pillars around it.
 */
public class VolcanoForge extends Structure {
    /**
     * Built from the settings-only constructor; the structure has no instance fields, so nothing
     * else is serialized.
     */
    public static final Codec<VolcanoForge> CODEC = m_226607_(VolcanoForge::new);

    /**
     * The radii nest as ARENA_R < MOAT_R < OUTER_R. Build treats d up to 30.5 as floor, up to 33.5
     * as moat and anything beyond as wall, so changing one radius shifts the bands next to it.
     */
    public static final int ARENA_R = 30;   // bowl floor radius
    public static final int MOAT_R = 33;    // outer edge of the lava moat
    public static final int OUTER_R = 50;   // outer edge of the crater wall
    public static final int RIM_H = 36;     // crater wall top above the bowl floor
    /**
     * Pillars stand at radius 22, well inside the 30-block bowl and outside the 6.5 altar radius
     * that restore skips.
     */
    public static final int PILLARS = 8, PILLAR_R = 22;
    public static final int ANVIL_Y = 3;    // anvil offset above the floor
    /**
     * PILLAR_H also sets the top of the Piece's bounding box together with RIM_H.
     */
    public static final int PILLAR_H = 12;

    public VolcanoForge(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        LevelHeightAccessor lvl = ctx.f_226629_();
        int sea = ctx.f_226622_().m_6337_();
        // Average the surface height over the center and a ring at the bowl
        // radius, so a sloped site doesn't rest on a single reading.
        int sum = 0;
        // i = -1 samples the center, and i = 0..7 sample eight points at 45 degree steps on the
        // ARENA_R circle, giving nine samples. For example, i = 2 gives a = π/2 and the point (x,
        // z + 30).
        for (int i = -1; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            int px = i < 0 ? x : x + (int) Math.round(Math.cos(a) * ARENA_R);
            int pz = i < 0 ? z : z + (int) Math.round(Math.sin(a) * ARENA_R);
            sum += ctx.f_226622_().m_223235_(px, pz, Heightmap.Types.WORLD_SURFACE_WG, lvl, ctx.f_226624_());
        }
        // Dividing by 9f averages the nine samples. A sum of 540 gives 60, but if sea is 62 the
        // floor is raised to 64 so the bowl sits above sea level.
        int floorY = Math.max(sea + 2, Math.round(sum / 9f));
        BlockPos pos = new BlockPos(x, floorY, z);
        // One piece covers the whole structure, anchored at the averaged floor height.
        return Optional.of(new GenerationStub(pos, builder -> builder.m_142679_(new Piece(pos))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModHerfestus.VOLCANO_FORGE.get();
    }

    /** Places the volcano at the given position right away. */
    public static void placeNow(ServerLevel level, BlockPos floorCorner) {
        // Skips the height sampling, so the caller chooses the floor level directly.
        new Piece(floorCorner).placeNow(level);
    }

    /** XZ offset of pillar i from the center. */
    public static int[] pillar(int i) {
        // The half-step offset puts the pillars between the axes. For i = 0 the angle is 22.5°,
        // and 22·cos and 22·sin round to (20, 8); for i = 1 they round to (8, 20).
        double a = (i + 0.5) * Math.PI * 2 / PILLARS;
        return new int[]{(int) Math.round(Math.cos(a) * PILLAR_R), (int) Math.round(Math.sin(a) * PILLAR_R)};
    }

    /** Crater wall top height at horizontal distance d from center.
     *  Zero outside MOAT_R..OUTER_R. */
    static int wallHeight(double d, double wobble) {
        // Build only calls this for d > MOAT_R + 0.5, so the zero for d ≤ MOAT_R acts as a guard.
        if (d <= MOAT_R || d > OUTER_R) return 0;
        double k = (d - MOAT_R) / (double) (OUTER_R - MOAT_R);
        // k runs from 0 at the moat edge to 1 at OUTER_R, and the 0.8 power makes the slope fall
        // fastest near the rim. At d = 41.5, k = 0.5, 0.5^0.8 ≈ 0.574, and 36·0.426 ≈ 15.3 rounds
        // to 15 before wobble. A negative result makes build's wall loop place nothing.
        return (int) Math.round(RIM_H * (1.0 - Math.pow(k, 0.8)) + wobble);
    }

    /** Rebuilds the bowl floor outside the altar, with clear space above it,
     *  and the full pillars, for the parts lying between innerR and outerR
     *  from the center. */
    public static void restore(ServerLevel level, BlockPos floorCorner, double innerR, double outerR) {
        // The scan is capped at ceil(30.5) = 31, because nothing outside the bowl is restored.
        int bound = (int) Math.ceil(Math.min(outerR, ARENA_R + 0.5));
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = -bound; dx <= bound; dx++)
            for (int dz = -bound; dz <= bound; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The band is half-open, so two calls that share a radius touch each column only
                // once. Columns at d ≤ 6.5 hold the altar and are left alone.
                if (d < innerR || d >= outerR || d > ARENA_R + 0.5 || d <= 6.5) continue;
                BlockPos col = floorCorner.m_7918_(dx, 0, dz);
                // Rings where floor(d) is 8, 16 or 24 get chiseled bricks. Unlike build's
                // floorBlock, no hashed cracked variety is reproduced here.
                BlockState floor = (int) d % 8 == 0 ? ModForge.CHISELED_FORGE_BRICKS.get().m_49966_()
                        : ModForge.FORGE_BRICKS.get().m_49966_();
                level.m_7731_(col.m_6625_(2), Blocks.f_50137_.m_49966_(), 2);
                level.m_7731_(col.m_7495_(), Blocks.f_50730_.m_49966_(), 2);
                level.m_7731_(col, floor, 2);
                // This clears 13 blocks, enough for a 12-high pillar and its cap. The pillar loop
                // must run after this one, or this air would erase the rebuilt pillars.
                for (int dy = 1; dy <= 13; dy++) level.m_7731_(col.m_6630_(dy), air, 2);
            }
        for (int i = 0; i < PILLARS; i++) {
            int[] pc = pillar(i);
            // A pillar is included by its center distance alone, so its 3x3 footprint can reach
            // one block past the band.
            double d = Math.sqrt(pc[0] * pc[0] + pc[1] * pc[1]);
            if (d < innerR || d >= outerR) continue;
            for (int dy = 1; dy <= PILLAR_H; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        boolean edge = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                        // The top layer is chiseled, and the four corner columns are chiseled at
                        // heights 4 and 8.
                        BlockState block = (dy == PILLAR_H || (edge && dy % 4 == 0))
                                ? ModForge.CHISELED_FORGE_BRICKS.get().m_49966_()
                                : ModForge.FORGE_BRICKS.get().m_49966_();
                        level.m_7731_(floorCorner.m_7918_(pc[0] + dx, dy, pc[1] + dz), block, 2);
                    }
            level.m_7731_(floorCorner.m_7918_(pc[0], PILLAR_H + 1, pc[1]), Blocks.f_50450_.m_49966_(), 2);
        }
    }

    public static class Piece extends VoidPiece {
        public Piece(BlockPos floorCorner) {
            // The box extends OUTER_R + 1 horizontally each way, ARENA_R below the floor and RIM_H
            // + PILLAR_H (48) above it, which covers the 46 layers build clears over the moat.
            super(ModHerfestus.VOLCANO_FORGE_PIECE.get(), floorCorner,
                    new BoundingBox(floorCorner.m_123341_() - OUTER_R - 1, floorCorner.m_123342_() - ARENA_R,
                            floorCorner.m_123343_() - OUTER_R - 1, floorCorner.m_123341_() + OUTER_R + 1,
                            floorCorner.m_123342_() + RIM_H + PILLAR_H, floorCorner.m_123343_() + OUTER_R + 1));
        }

        public Piece(CompoundTag tag) {
            // Restores a piece from saved data rather than from a position.
            super(ModHerfestus.VOLCANO_FORGE_PIECE.get(), tag);
        }

        private static long hash(int x, int z, int k) {
            // The hash is deterministic per (x, z, salt). Terrain details therefore repeat for the
            // same offsets no matter what rnd yields, and different salts decorrelate different
            // features.
            long h = x * 3129871L ^ z * 116129781L ^ k * -7046029254386353131L;
            h = h * h * 42317861L + h * 11;
            // The unsigned shift makes the result nonnegative, so callers' % n always falls in
            // 0..n-1.
            return h >>> 16;
        }

        private static BlockState floorBlock(int dx, int dz, double d) {
            // With h in 0..99, thresholds 34, 42 and 47 give shares of 34%, 8% and 5%, and the
            // remaining 53% get plain bricks. The center quarter (d < 7.5) and the d-multiple-of-8
            // rings take precedence over h.
            long h = hash(dx, dz, 1) % 100;
            if (d < ARENA_R * 0.25) return ModForge.CHISELED_FORGE_BRICKS.get().m_49966_();
            if ((int) d % 8 == 0) return Blocks.f_50734_.m_49966_();
            if (h < 34) return ModForge.CRACKED_FORGE_BRICKS.get().m_49966_();
            if (h < 42) return Blocks.f_50730_.m_49966_();
            if (h < 47) return Blocks.f_50137_.m_49966_();
            return ModForge.FORGE_BRICKS.get().m_49966_();
        }

        @Override
        protected void build(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState lava = Blocks.f_49991_.m_49966_();

            for (int dx = -OUTER_R; dx <= OUTER_R; dx++)
                for (int dz = -OUTER_R; dz <= OUTER_R; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // The square scan is trimmed to a disc of radius OUTER_R + 0.5.
                    if (d > OUTER_R + 0.5) continue;
                    // Two smooth terms of amplitude 1.6 vary the rim along x and z, and the hash
                    // term adds -1, 0 or 1 per column.
                    double wobble = Mth.m_14031_(dx * 0.31f) * 1.6 + Mth.m_14089_(dz * 0.27f) * 1.6 + (hash(dx, dz, 2) % 3 - 1);
                    // The gate is a five-wide strip (dx from -2 to 2) on the +z side, outside the
                    // bowl, which bridges the moat and tunnels the wall.
                    boolean gate = dz > 0 && Math.abs(dx) <= 2 && d > ARENA_R;

                    // clear the bowl and moat above the floor
                    if (d <= MOAT_R)
                        for (int dy = 1; dy <= 46; dy++) put(dx, dy, dz, air);
                    if (d <= ARENA_R + 0.5) {
                        put(dx, 0, dz, floorBlock(dx, dz, d));
                        put(dx, -1, dz, Blocks.f_50730_.m_49966_());
                        put(dx, -2, dz, Blocks.f_50137_.m_49966_());
                        foundation(dx, -3, dz, Blocks.f_50137_.m_49966_());
                        // scattered vents: lava pools over magma, plus low
                        // slabs and loose bricks on the floor
                        long h = hash(dx, dz, 3) % 1000;
                        if (d > 8 && h < 25) {
                            put(dx, 0, dz, lava); put(dx, -1, dz, Blocks.f_50450_.m_49966_());
                        } else if (d > 8 && h < 70) {
                            put(dx, 1, dz, (h % 2 == 0 ? ModForge.CRACKED_FORGE_BRICK_SLAB.get()
                                    : ModForge.FORGE_BRICK_SLAB.get()).m_49966_()
                                            .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                        } else if (d > 8 && h < 82) {
                            put(dx, 1, dz, ModForge.CRACKED_FORGE_BRICKS.get().m_49966_());
                        }
                    } else if (d <= MOAT_R + 0.5) {
                        // Inside the gate strip the moat is bridged with cracked bricks instead of
                        // lava.
                        put(dx, 0, dz, gate ? ModForge.CRACKED_FORGE_BRICKS.get().m_49966_() : lava);
                        put(dx, -1, dz, Blocks.f_50450_.m_49966_());
                        put(dx, -2, dz, Blocks.f_50137_.m_49966_());
                        foundation(dx, -3, dz, Blocks.f_50137_.m_49966_());
                    } else {
                        int top = wallHeight(d, wobble);
                        for (int dy = 0; dy <= top; dy++) {
                            // Mixing dy into the hashed coordinate varies the block choice up each
                            // wall column.
                            long h = hash(dx, dz * 31 + dy, 4) % 100;
                            // The top two layers are always the same block. Below them, about 6%,
                            // 34% and 60% of blocks take the three choices.
                            BlockState b = dy >= top - 1 ? Blocks.f_50730_.m_49966_()
                                    : h < 6 ? Blocks.f_50450_.m_49966_()
                                    : h < 40 ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_();
                            put(dx, dy, dz, b);
                        }
                        foundation(dx, -1, dz, Blocks.f_50137_.m_49966_());
                        if (gate) {                                // tunnel through the wall on the +z side
                            put(dx, 0, dz, ModForge.FORGE_BRICKS.get().m_49966_());
                            // The tunnel is 6 high. The outer columns (|dx| = 2) keep a brick at
                            // dy = 6, narrowing the roof.
                            for (int dy = 1; dy <= 6; dy++)
                                put(dx, dy, dz, Math.abs(dx) == 2 && dy == 6
                                        ? ModForge.FORGE_BRICKS.get().m_49966_() : air);
                        }
                    }
                }

            // Later steps overwrite earlier blocks, so craters and rubble can cut into floor vents
            // and pillar stumps.
            altar(rnd);
            for (int i = 0; i < PILLARS; i++) ruinedPillar(i, rnd);
            battleCraters(rnd);
        }

        /** Scatters craters, lava fissures and rubble piles across the bowl. */
        private void battleCraters(RandomSource rnd) {
            BlockState lava = Blocks.f_49991_.m_49966_(), magma = Blocks.f_50450_.m_49966_(),
                    air = Blocks.f_50016_.m_49966_();
            // 9 to 12 craters, each centered 10 to 27 blocks out with radius 2 to 4.
            int craters = 9 + rnd.m_188503_(4);
            for (int c = 0; c < craters; c++) {
                double a = rnd.m_188500_() * Math.PI * 2, r = 10 + rnd.m_188500_() * (ARENA_R - 13);
                int cx = (int) Math.round(Math.cos(a) * r), cz = (int) Math.round(Math.sin(a) * r);
                int radius = 2 + rnd.m_188503_(3);
                for (int dx = -radius - 1; dx <= radius + 1; dx++)
                    for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz);
                        int x = cx + dx, z = cz + dz;
                        // The test is on the block's distance from the bowl center, not from the
                        // crater, so no crater block lands beyond 29.5.
                        if (Math.sqrt(x * x + z * z) > ARENA_R - 0.5) continue;  // bowl rim stays intact
                        if (d <= radius) {
                            put(x, 1, z, air);
                            put(x, 0, z, air);
                            // Only the inner part of the dug disc (d < radius - 0.8) gets lava at
                            // -1, and the edge stays open air.
                            put(x, -1, z, d < radius - 0.8 ? lava : air);
                            put(x, -2, z, magma);
                        } else if (d <= radius + 1.2) {
                            put(x, 0, z, hash(x, z, 9) % 2 == 0 ? magma
                                    : ModForge.CRACKED_FORGE_BRICKS.get().m_49966_());
                            if (hash(x, z, 10) % 3 == 0) put(x, 1, z, ModForge.CRACKED_FORGE_BRICK_SLAB.get().m_49966_());
                        }
                    }
            }
            // Fissures: wandering lava cracks over magma threading the interior.
            int cracks = 6 + rnd.m_188503_(3);
            // 6 to 8 fissures each walk outward from radius 7.5 to 29.5 in 45 half-block steps.
            // They start outside the altar and stay inside the bowl floor.
            for (int c = 0; c < cracks; c++) {
                double a = rnd.m_188500_() * Math.PI * 2, bend = (rnd.m_188500_() - 0.5) * 0.08;
                for (double r = ARENA_R * 0.25; r < ARENA_R; r += 0.5) {
                    // A constant per-fissure bend plus small per-step jitter makes each crack
                    // curve steadily while wobbling.
                    a += bend + (rnd.m_188500_() - 0.5) * 0.06;
                    int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                    put(x, 0, z, lava);
                    put(x, -1, z, magma);
                    put(x, 1, z, air);
                    // One step in four widens the crack by a block to one side.
                    if (rnd.m_188503_(4) == 0) put(x + (rnd.m_188499_() ? 1 : -1), 0, z, magma);
                }
            }
            // Rubble piles: uneven slab-and-block mounds scattered over the bowl.
            int piles = 14 + rnd.m_188503_(6);
            // 14 to 19 piles, centered 9 to 28 blocks out, each 3x3 or 5x5.
            for (int p = 0; p < piles; p++) {
                double a = rnd.m_188500_() * Math.PI * 2, r = 9 + rnd.m_188500_() * (ARENA_R - 11);
                int px = (int) Math.round(Math.cos(a) * r), pz = (int) Math.round(Math.sin(a) * r);
                int size = 1 + rnd.m_188503_(2);
                for (int dx = -size; dx <= size; dx++)
                    for (int dz = -size; dz <= size; dz++) {
                        // For size 2 the center reaches 3 or 4 blocks high, while a corner (2, 2)
                        // gets -1 or 0 and stays empty.
                        int h = 1 + size - Math.abs(dx) - Math.abs(dz) + rnd.m_188503_(2);  // taller toward the middle, ragged everywhere
                        for (int dy = 1; dy <= h; dy++) {
                            int pick = rnd.m_188503_(5);
                            // pick is 0..4. On the top layer, 0 and 1 give a slab; otherwise 2 and
                            // 3 give the two other blocks and the rest cracked bricks.
                            BlockState b = (dy == h && pick < 2)
                                    ? ModForge.CRACKED_FORGE_BRICK_SLAB.get().m_49966_()
                                    : pick == 2 ? Blocks.f_50730_.m_49966_()
                                    : pick == 3 ? Blocks.f_50137_.m_49966_()
                                    : ModForge.CRACKED_FORGE_BRICKS.get().m_49966_();
                            put(px + dx, dy, pz + dz, b);
                        }
                    }
            }
        }

        private void altar(RandomSource rnd) {
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    long h = hash(dx, dz, 11) % 10;
                    // Roughly 40% of the outer ring (5.5 < d ≤ 6.5) is skipped, leaving a broken
                    // edge of slabs.
                    if (d > 6.5 || (d > 5.5 && h < 4)) continue;
                    // The middle ring (4.5 < d ≤ 5.5) is half cracked. Inside it about 30% is
                    // cracked and the rest chiseled.
                    BlockState b = d > 5.5 ? ModForge.CRACKED_FORGE_BRICK_SLAB.get().m_49966_()
                            : d > 4.5 ? (h < 5 ? ModForge.CRACKED_FORGE_BRICKS.get().m_49966_()
                                    : ModForge.FORGE_BRICKS.get().m_49966_())
                            : h < 3 ? ModForge.CRACKED_FORGE_BRICKS.get().m_49966_()
                            : ModForge.CHISELED_FORGE_BRICKS.get().m_49966_();
                    put(dx, 1, dz, b);
                }
            // Each block the anvil helper reports is raised by ANVIL_Y. Any ANVIL block is swapped
            // for DORMANT_ANVIL, and other blocks pass through unchanged.
            HerfestusArena.anvil((x, y, z, s) -> put(x, y + ANVIL_Y, z,
                    s.m_60713_(ModHerfestus.ANVIL.get()) ? ModHerfestus.DORMANT_ANVIL.get().m_49966_() : s));
        }

        private void ruinedPillar(int i, RandomSource rnd) {
            int[] c = VolcanoForge.pillar(i);
            long h = hash(c[0], c[1], 5) % 10;
            // h 0–2 gives height 1. h 3–6 gives 2, 3, 4 and 2. h 7, 8 and 9 give 9, 6 and 7.
            int height = h < 3 ? 1 : h < 7 ? 2 + (int) (h % 3) : 6 + (int) (h % 4); // jagged stumps
            for (int dy = 1; dy <= height; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        boolean corner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                        // About a third of the top-layer columns are dropped so each stump ends
                        // unevenly.
                        if (dy == height && hash(c[0] + dx, c[1] + dz, 6 + dy) % 3 == 0) continue; // tops crumble
                        BlockState b = corner ? ModForge.CHISELED_FORGE_BRICKS.get().m_49966_()
                                : hash(dx, dy + dz, i) % 3 == 0 ? ModForge.CRACKED_FORGE_BRICKS.get().m_49966_()
                                : ModForge.FORGE_BRICKS.get().m_49966_();
                        put(c[0] + dx, dy, c[1] + dz, b);
                    }
            // Masonry debris out from the stump.
            double a = (i + 0.5) * Math.PI * 2 / PILLARS + (rnd.m_188500_() - 0.5) * 0.8;
            for (int k = 2; k <= 6; k++) {
                int x = c[0] + (int) Math.round(Math.cos(a) * k), z = c[1] + (int) Math.round(Math.sin(a) * k);
                // Debris is kept inside radius 29. Even steps place cracked bricks and odd steps
                // place stairs.
                if (Math.sqrt(x * x + z * z) < ARENA_R - 1)
                    put(x, 1, z, k % 2 == 0 ? ModForge.CRACKED_FORGE_BRICKS.get().m_49966_()
                            : ModForge.CRACKED_FORGE_BRICK_STAIRS.get().m_49966_());
            }
        }
    }
}
