/*
 * Generates Pantano's circular arena as a world structure. m_214086_ samples nine surface heights
 * around the chunk's position and rejects uneven or too-low ground. Otherwise it returns a stub
 * holding one Piece anchored at the highest sample. Piece.build clears a cylinder, lays the floor
 * in bands by distance from the origin, then adds candles, sixteen pillars, banners, amethyst and
 * eight inner blocks, and spawns the boss once. put and foundation take offsets from the origin,
 * as the loops run x and z around zero. placeNow builds the same piece directly in a loaded level.
 */
package com.ralsania.ronin;

import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Pantano's arena: a round, flat floor of rings around the centre, ringed
 * by pillars with lanterns, with the boss spawned in the middle.
 */
public class PantanoArenaStructure extends Structure {

    /**
     * ModRonin.PANTANO_ARENA hands this codec to the structure type, which builds the structure
     * from its settings through the constructor below.
     */
    public static final Codec<PantanoArenaStructure> CODEC =
            m_226607_(PantanoArenaStructure::new);

    /**
     * The arena radius in blocks. It sets the height-sample offsets, the bounding box, the circle
     * cutoff and the pillar ring.
     */
    public static final int R = 28;

    /** Ring scale: the arena radius divided by 11. */
    private static final double K = 2.5454545454545454;

    public PantanoArenaStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        // cx and cz are read from the chunk position in the context, and every height sample below
        // is taken relative to them.
        int cx = ctx.f_226628_().m_151390_();
        int cz = ctx.f_226628_().m_151393_();

        // flat ground or don't build here
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // Nine samples: the centre, four at R along the axes, and four diagonals at (±20, ±20),
        // whose distance sqrt(800) ≈ 28.3 is about R.
        for (int[] o : new int[][]{{0, 0}, {-R, 0}, {R, 0}, {0, -R}, {0, R}, {-20, -20}, {20, 20}, {-20, 20}, {20, -20}}) {
            int y = ctx.f_226622_().m_223221_(cx + o[0], cz + o[1],
                    Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        // Spread is the highest sample minus the lowest. With samples from 64 to 75 (spread 11)
        // the arena is built; from 64 to 77 (spread 13) it is skipped. It is also skipped when the
        // highest sample is no more than 5 above the value of m_141937_.
        if (max - min > 12 || max <= ctx.f_226629_().m_141937_() + 5) {
            return Optional.empty();
        }
        // Anchoring at the highest sample keeps the floor from being buried. Lower ground under
        // the arena is filled by the foundation calls in build.
        BlockPos origin = new BlockPos(cx, max, cz);
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new Piece(origin))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModRonin.PANTANO_ARENA.get();
    }

    /** Builds the arena immediately, centred on the world surface above
     *  {@code at}. */
    public static void placeNow(ServerLevel level, BlockPos at) {
        // Uses WORLD_SURFACE on the live level, whereas generation uses WORLD_SURFACE_WG.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                at.m_123341_(), at.m_123343_());
        new Piece(new BlockPos(at.m_123341_(), y, at.m_123343_())).placeNow(level);
    }

    public static class Piece extends VoidPiece {

        /**
         * The box reaches R + 12 = 40 blocks out on each horizontal axis, 24 below the origin and
         * 12 above. This covers the floor radius of about 28.6 and the cleared height of 12.
         */
        public Piece(BlockPos origin) {
            super(ModRonin.PANTANO_ARENA_PIECE.get(), origin,
                    new BoundingBox(origin.m_123341_() - R - 12, origin.m_123342_() - 24, origin.m_123343_() - R - 12,
                            origin.m_123341_() + R + 12, origin.m_123342_() + 12, origin.m_123343_() + R + 12));
        }

        /**
         * Called through the ContextlessType registered in ModRonin when a saved piece is read
         * back.
         */
        public Piece(CompoundTag tag) {
            super(ModRonin.PANTANO_ARENA_PIECE.get(), tag);
        }

        @Override
        protected void build(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            // The loop runs one block past R so edge cells up to R + 0.6 are kept. For example,
            // (28, 5) has d ≈ 28.44 and is built, while (29, 0) has d = 29 and is skipped.
            for (int x = -(R + 1); x <= R + 1; x++) {
                for (int z = -(R + 1); z <= R + 1; z++) {
                    double d = Math.sqrt((double) x * x + (double) z * z);
                    if (d > R + 0.6) {
                        continue;
                    }
                    // clear the whole volume above the floor and lay the foundation underneath
                    for (int y = 0; y <= 12; y++) {
                        put(x, y, z, air);
                    }
                    foundation(x, -1, z, Blocks.f_220843_.m_49966_());

                    // the floor is laid in rings from the centre outwards, with
                    // eight spokes marked in some of them
                    double th = Math.atan2(z, x);
                    // The test holds near angles that are multiples of 45°, since sin(4θ) is zero
                    // there. For example, θ = 0 gives 0 and is a spoke, while θ = 22.5° gives |sin
                    // 90°| = 1 and is not. Each spoke is about 0.045 rad wide on either side.
                    boolean spoke = Math.abs(Math.sin(th * 4.0)) < 0.18;
                    BlockState floor;
                    // Band limits are multiples of K: 1.6K ≈ 4.07, 3.6K ≈ 9.16, 4.6K ≈ 11.71 and
                    // 9K ≈ 22.91, followed by a rim from 26.4 to the edge.
                    if (d < 4.072727272727273) {
                        floor = Blocks.f_220861_.m_49966_();
                    } else if (d < 9.163636363636364) {
                        floor = spoke ? Blocks.f_152559_.m_49966_()
                                : Blocks.f_152555_.m_49966_();
                    } else if (d < 11.709090909090907) {
                        floor = Blocks.f_152490_.m_49966_();
                    } else if (d < 22.90909090909091) {
                        // r is drawn for every cell in this band, spokes included. Non-spoke cells
                        // split 6 in 10, 2 in 10 and 2 in 10 across the three blocks.
                        int r = rnd.m_188503_(10);
                        // Only spoke cells with d between 6.5K ≈ 16.55 and 17.75 get the marker
                        // block, which gives eight short dashes.
                        floor = spoke && d > 16.545454545454547 && d < 17.745454545454546
                                ? Blocks.f_220860_.m_49966_()
                                : (r < 6 ? Blocks.f_220844_.m_49966_()
                                : (r < 8 ? Blocks.f_220843_.m_49966_()
                                : Blocks.f_152544_.m_49966_()));
                    } else if (d < 26.4) {
                        floor = Blocks.f_50735_.m_49966_();
                    } else {
                        // The rim block's axis follows the edge. At (28, 3), |x| > |z| picks axis
                        // Z, which runs along the east side of the circle.
                        floor = Blocks.f_220835_.m_49966_()
                                .m_61124_(RotatedPillarBlock.f_55923_,
                                        Math.abs(x) > Math.abs(z) ? Direction.Axis.Z : Direction.Axis.X);
                    }
                    put(x, 0, z, floor);
                    // scattered blocks on top of the wide middle ring
                    if (d >= 12.009090909090908 && d < 22.90909090909091 && rnd.m_188503_(9) == 0) {
                        put(x, 1, z, Blocks.f_152543_.m_49966_());
                    }
                }
            }

            // ring of lit candles around the centre
            for (int i = 0; i < 28; i++) {
                // The candles sit at radius 11.11, 0.6 inside the 11.71 band edge. The first
                // candle property gets 1 to 3 and the second is set to true.
                double a = i * Math.PI * 2 / 28;
                int x = (int) Math.round(Math.cos(a) * 11.109090909090908);
                int z = (int) Math.round(Math.sin(a) * 11.109090909090908);
                put(x, 1, z, Blocks.f_152519_.m_49966_()
                        .m_61124_(CandleBlock.f_152790_, 1 + rnd.m_188503_(3))
                        .m_61124_(CandleBlock.f_152791_, true));
            }

            // sixteen pillars around the edge, each topped by a lantern, with
            // banners facing the ring alternating with another block just
            // inside, and an amethyst cluster beside each pillar
            for (int i = 0; i < 16; i++) {
                // The π/16 offset puts pillars at 11.25°, 33.75° and so on, halfway between the
                // 45° spokes and the eight inner blocks placed later.
                double a = i * Math.PI / 8 + Math.PI / 16;
                // For i = 0 the radius 27.5 gives (27, 5), d ≈ 27.46, which lies in the rim band.
                int x = (int) Math.round(Math.cos(a) * (R - 0.5));
                int z = (int) Math.round(Math.sin(a) * (R - 0.5));
                put(x, 0, z, Blocks.f_220832_.m_49966_());
                for (int y = 1; y <= 3; y++) {
                    put(x, y, z, Blocks.f_220852_.m_49966_());
                }
                put(x, 4, z, Blocks.f_220865_.m_49966_());
                put(x, 5, z, Blocks.f_50682_.m_49966_().m_61124_(
                        LanternBlock.f_153459_, false));
                // One block inward at radius 26.5. For i = 0 this gives (26, 5).
                int ix = (int) Math.round(Math.cos(a) * (R - 1.5));
                int iz = (int) Math.round(Math.sin(a) * (R - 1.5));
                if (i % 2 == 0) {
                    // Turns the angle into one of 16 rotation steps of 22.5°. For i = 0: (11.25 +
                    // 90) / 22.5 = 4.5, which rounds to 5, and floorMod keeps the result in 0..15.
                    int rot = Math.floorMod(Math.round((float) (Math.toDegrees(a) + 90) / 22.5F), 16);
                    put(ix, 1, iz, Blocks.f_50424_.m_49966_()
                            .m_61124_(BannerBlock.f_49007_, rot));
                } else {
                    put(ix, 1, iz, Blocks.f_50245_.m_49966_());
                }
                // The cluster sits 0.18 rad further round the ring. For i = 0 this rounds to (26,
                // 10).
                int ox = (int) Math.round(Math.cos(a + 0.18) * (R - 0.5));
                int oz = (int) Math.round(Math.sin(a + 0.18) * (R - 0.5));
                // Skipped when rounding lands on the pillar's own cell, so the shaft block at y =
                // 1 is kept.
                if (ox != x || oz != z) {
                    put(ox, 1, oz, Blocks.f_152492_.m_49966_()
                            .m_61124_(AmethystClusterBlock.f_152006_, Direction.UP));
                }
            }

            // eight blocks spaced evenly just inside the pillar ring
            for (int i = 0; i < 8; i++) {
                // Angles at multiples of 45° on radius 25.8, which lines these blocks up with the
                // spokes. For i = 0 this is (26, 0).
                double a = i * Math.PI / 4;
                put((int) Math.round(Math.cos(a) * (R - 2.2)), 1, (int) Math.round(Math.sin(a) * (R - 2.2)),
                        Blocks.f_50246_.m_49966_());
            }

            // the boss, spawned only by the chunk that holds the arena's centre
            if (inChunk(0, 1, 0)) {
                WorldGenLevel world = level();
                // The result may be null, and the spawn is skipped in that case.
                PantanoEntity boss = ModRonin.PANTANO.get().m_20615_(world.m_6018_());
                if (boss != null) {
                    BlockPos p = origin.m_7918_(0, 1, 0);
                    // Adding 0.5 centres the boss on the block one above the floor, and the yaw is
                    // a random float times 360.
                    boss.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5,
                            rnd.m_188501_() * 360.0F, 0.0F);
                    // The home is that same block above the arena's centre.
                    boss.setHome(p);
                    // The boss is finalised with spawn type STRUCTURE before m_47205_ adds it to
                    // the world.
                    boss.m_6518_(world, world.m_6436_(p),
                            MobSpawnType.STRUCTURE, null, null);
                    world.m_47205_(boss);
                }
            }
        }
    }
}
