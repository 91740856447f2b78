/*
 * Builds a fenced, paved yard with a roofed hall at its back edge and a RoninEntity homed at the
 * yard centre. The stub finder samples terrain across the yard and rejects sites that are too
 * uneven or too low. placeNow instead builds a Piece straight away at the live height of a given
 * column. Piece draws everything through put and at, which add the current shift to z, so build
 * sets shift to 0 for the yard and HALL_Z for the hall, then resets it.
 */
package com.ralsania.ronin;

import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class DojoStructure extends Structure {
    public static final Codec<DojoStructure> CODEC = m_226607_(DojoStructure::new);
    /**
     * HX and HZ are the hall's half-extents (23 by 19 floor), and YARD is the yard's (57 by 57).
     * HALL_Z moves the hall's z range of -9..9 to -28..-10, so its back wall falls on the yard's
     * edge row at -28.
     */
    public static final int HX = 11, HZ = 9, YARD = 28, HALL_Z = -19;

    public DojoStructure(StructureSettings settings) { super(settings); }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_(), z = ctx.f_226628_().m_151393_();
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // There are nine samples: the centre, the four corners, and the four edge midpoints, each
        // YARD blocks out.
        for (int[] d : new int[][]{{0,0},{-YARD,-YARD},{YARD,-YARD},{-YARD,YARD},{YARD,YARD},{0,YARD},{0,-YARD},{YARD,0},{-YARD,0}}) {
            int h = ctx.f_226622_().m_223221_(x + d[0], z + d[1], Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_());
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        int y = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
        // The site is rejected when the ocean-floor samples differ by more than 12 or the centre
        // surface is below 62.
        if (max - min > 12 || y < 62) return Optional.empty();
        // The origin height is the larger of the centre surface and the rounded-up middle of the
        // samples. Example: min 64 and max 70 give (64+70+1)/2 = 67.
        BlockPos pos = new BlockPos(x, Math.max(y, (min + max + 1) / 2), z);
        return Optional.of(new GenerationStub(pos, b -> b.m_142679_(new Piece(pos))));
    }

    @Override
    public StructureType<?> m_213658_() { return ModRonin.DOJO.get(); }

    public static void placeNow(ServerLevel level, BlockPos at) {
        // This uses the level's current heightmap rather than the worldgen one that the stub
        // finder reads.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
        new Piece(new BlockPos(at.m_123341_(), y, at.m_123343_())).placeNow(level);
    }

    public static class Piece extends VoidPiece {
        private int shift;

        public Piece(BlockPos origin) {
            // The box reaches 4 blocks beyond the yard on x and z, 24 below the origin and 12
            // above it. That covers the cleared air up to y 11 and the hall, whose shifted z range
            // runs down to -31.
            super(ModRonin.DOJO_PIECE.get(), origin, new BoundingBox(
                    origin.m_123341_() - YARD - 4, origin.m_123342_() - 24, origin.m_123343_() - YARD - 4,
                    origin.m_123341_() + YARD + 4, origin.m_123342_() + 12, origin.m_123343_() + YARD + 4));
        }

        /**
         * shift is not part of the saved tag; build sets it before drawing anything.
         */
        public Piece(CompoundTag tag) { super(ModRonin.DOJO_PIECE.get(), tag); }

        private static BlockState pillar() { return Blocks.f_220835_.m_49966_(); }

        private static BlockState beam(Direction.Axis axis) {
            return Blocks.f_50009_.m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, axis);
        }

        @Override
        protected void put(int x, int y, int z, BlockState state) { super.put(x, y, z + shift, state); }

        @Override
        protected BlockState at(int x, int y, int z) { return super.at(x, y, z + shift); }

        // The yard is centred on the origin; the hall is built shifted along z by HALL_Z.

        @Override
        protected void build(RandomSource rnd) {
            // shift has to be set before each phase because every put and at call reads it.
            shift = 0;
            yard(rnd);
            shift = HALL_Z;
            hall(rnd);
            shift = 0;

            // The entity is only created when inChunk holds for the cell above the origin.
            if (inChunk(0, 1, 0)) {
                var level = level();
                RoninEntity ronin = ModRonin.RONIN.get().m_20615_(level.m_6018_());
                if (ronin != null) {
                    // p is the block above the origin, the centre of the yard, and it becomes both
                    // the spawn point and the home.
                    BlockPos p = origin.m_7918_(0, 1, 0);
                    ronin.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 0, 0);
                    ronin.setHome(p);
                    // The entity is set up with MobSpawnType.STRUCTURE and the difficulty at p
                    // before it is added to the level.
                    ronin.m_6518_(level, level.m_6436_(p), MobSpawnType.STRUCTURE, null, null);
                    level.m_47205_(ronin);
                }
            }
        }

        private void yard(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            for (int x = -YARD - 2; x <= YARD + 2; x++)
                for (int z = -YARD - 2; z <= YARD + 2; z++) {
                    // Eleven layers of air are cleared over the yard and a 2-block margin; the
                    // margin cells then skip the floor.
                    for (int y = 1; y <= 11; y++) put(x, y, z, air);
                    if (Math.abs(x) > YARD || Math.abs(z) > YARD) continue;
                    foundation(x, -1, z, Blocks.f_50222_.m_49966_());
                    // The rim is the outer two rings, where |x| or |z| is 27 or 28.
                    boolean rim = Math.abs(x) >= YARD - 1 || Math.abs(z) >= YARD - 1;
                    BlockState floor;
                    if (rim) {
                        // Java's % can be negative, so only sums that are exact multiples of 3
                        // pick the first block. Example: x=28, z=-1 gives 27, which picks it,
                        // while x=28, z=0 gives 28, which picks the other.
                        floor = (x + z) % 3 == 0 ? Blocks.f_50223_.m_49966_()
                                : Blocks.f_50222_.m_49966_();
                    } else if (Math.abs(x) <= 1) {
                        floor = Blocks.f_50387_.m_49966_(); // centre path
                    } else {
                        // Concentric rings by rounded distance. Example: (3,4) gives d=5, and 5
                        // mod 3 = 2, so the second block; (3,0) gives 3, and 3 mod 3 = 0, so the
                        // first block.
                        double d = Math.sqrt(x * x + z * z);
                        floor = Math.floorMod((int) Math.round(d), 3) == 0
                                ? Blocks.f_49992_.m_49966_()
                                : Blocks.f_49994_.m_49966_();
                    }
                    put(x, 0, z, floor);
                }

            // Fence around the yard, open in the middle of the south side.
            for (int x = -YARD; x <= YARD; x++) {
                // Skipping |x| ≤ 2 leaves a 5-block opening at x -2..2 on the z=YARD row, in line
                // with the centre path.
                if (Math.abs(x) > 2) fence(x, YARD, true);
                // The loop variable is reused as z here, fencing the x=±YARD sides.
                fence(-YARD, x, false);
                fence(YARD, x, false);
            }
            // z runs -24, -16, ..., 24, seven stops. Each stop places a three-block post on the
            // front row (z=25) and on both side rows (x=∓25).
            for (int z = -YARD + 4; z <= YARD - 4; z += 8)
                for (int[] p : new int[][]{{z, YARD - 3}, {-YARD + 3, z}, {YARD - 3, z}}) {
                    put(p[0], 1, p[1], Blocks.f_50609_.m_49966_());
                    put(p[0], 2, p[1], Blocks.f_50681_.m_49966_());
                    put(p[0], 3, p[1], Blocks.f_152561_.m_49966_());
                }

            // Two gardens at the front corners.
            for (int[] c : new int[][]{{-YARD + 4, YARD - 4}, {YARD - 4, YARD - 4}}) {
                // The tree feature is only placed when inChunk holds for that corner, and only if
                // the registry lookup succeeds.
                put(c[0], 0, c[1], Blocks.f_50440_.m_49966_());
                if (inChunk(c[0], 1, c[1]))
                    level().m_9598_().m_175515_(Registries.f_256911_)
                            .m_123009_(TreeFeatures.f_271469_).ifPresent(f ->
                                    f.m_224953_(level(), generator(), rnd, origin.m_7918_(c[0], 1, c[1])));
            }
        }

        private void hall(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            // Air is cleared 3 blocks beyond the hall footprint, through the shift, over whatever
            // the yard placed there.
            for (int x = -HX - 3; x <= HX + 3; x++)
                for (int z = -HZ - 3; z <= HZ + 3; z++)
                    for (int y = 1; y <= 11; y++)
                        put(x, y, z, air);

            for (int x = -HX; x <= HX; x++)
                for (int z = -HZ; z <= HZ; z++) {
                    foundation(x, -1, z, Blocks.f_50222_.m_49966_());
                    boolean border = Math.abs(x) == HX || Math.abs(z) == HZ;
                    BlockState floor;
                    if (border) floor = Blocks.f_50745_.m_49966_();
                    else if (Math.floorMod(x + HX, 4) == 0 || Math.floorMod(z + HZ, 3) == 0)
                        // grid lines between the checkered floor panels
                        floor = Blocks.f_256740_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                                Math.floorMod(x + HX, 4) == 0 ? Direction.Axis.Z : Direction.Axis.X);
                    else if (Math.floorMod((x + HX) / 4 + (z + HZ) / 3, 2) == 0)
                        floor = Blocks.f_244489_.m_49966_();
                    else
                        floor = Blocks.f_244477_.m_49966_();
                    put(x, 0, z, floor);
                }

            // Columns along the walls, 5 high.
            int[] gx = {-HX, -HX + 4, -HX + 8, HX - 8, HX - 4, HX};
            int[] gz = {-HZ, -HZ + 6, HZ - 6, HZ};
            for (int x : gx)
                for (int z : new int[]{-HZ, HZ})
                    for (int y = 1; y <= 5; y++) put(x, y, z, pillar());
            for (int z : gz)
                for (int x : new int[]{-HX, HX})
                    for (int y = 1; y <= 5; y++) put(x, y, z, pillar());

            // Beams on top of the walls.
            for (int x = -HX; x <= HX; x++) {
                // These beams replace the y=5 tops of the wall columns because they are placed
                // later.
                put(x, 5, -HZ, beam(Direction.Axis.X));
                put(x, 5, HZ, beam(Direction.Axis.X));
            }
            for (int z = -HZ + 1; z <= HZ - 1; z++) {
                put(-HX, 5, z, beam(Direction.Axis.Z));
                put(HX, 5, z, beam(Direction.Axis.Z));
            }

            // Railings on the south, east and west sides, with gaps at the columns
            // and at the entrance; the north side gets a closed wall.
            for (int x = -HX + 1; x <= HX - 1; x++)
                if (Math.abs(x) > 2 && Math.abs(x) != 3 && Math.abs(x) != 7) fence(x, HZ, true);
            for (int z = -HZ + 1; z <= HZ - 1; z++)
                if (Math.abs(z) != 3) {
                    fence(-HX, z, false);
                    fence(HX, z, false);
                }
            // Column cells are skipped so the back wall only fills the gaps between them. It uses
            // a border block at y 1, then alternates two blocks by x parity for y 2–4.
            for (int x = -HX + 1; x <= HX - 1; x++) {
                boolean col = false;
                for (int g : gx) col |= g == x;
                if (col) continue;
                put(x, 1, -HZ, Blocks.f_50745_.m_49966_());
                for (int y = 2; y <= 4; y++)
                    put(x, y, -HZ, Math.floorMod(x, 2) == 0
                            ? Blocks.f_50542_.m_49966_()
                            : Blocks.f_50742_.m_49966_());
            }
            // Banners and an altar against the north wall.
            for (int x : new int[]{-5, 5})
                put(x, 4, -HZ + 1, Blocks.f_50392_.m_49966_()
                        .m_61124_(WallBannerBlock.f_57916_, Direction.SOUTH));
            for (int x = -2; x <= 2; x++) put(x, 1, -HZ + 1, Blocks.f_50403_.m_49966_());
            put(0, 2, -HZ + 1, Blocks.f_50276_.m_49966_());
            put(-2, 2, -HZ + 1, Blocks.f_50681_.m_49966_());
            put(2, 2, -HZ + 1, Blocks.f_50681_.m_49966_());

            // Stepped roof with a ridge on top.
            roof(6, HX + 2, HZ + 2, Blocks.f_152559_.m_49966_());
            roof(7, HX - 1, HZ - 1, Blocks.f_152559_.m_49966_());
            roof(8, HX - 4, HZ - 4, Blocks.f_152559_.m_49966_());
            roof(9, HX - 7, HZ - 7, Blocks.f_152559_.m_49966_());
            for (int x = -5; x <= 5; x++) put(x, 10, 0, Blocks.f_152561_.m_49966_());
            put(-5, 10, 0, Blocks.f_220852_.m_49966_());
            put(5, 10, 0, Blocks.f_220852_.m_49966_());

            // Hanging lanterns under the roof.
            for (int x : new int[]{-6, 0, 6})
                for (int z : new int[]{-4, 4}) {
                    // A block is set at y 5 and the lantern at y 4 below it, with the lantern's
                    // property f_153459_ set to true.
                    put(x, 5, z, Blocks.f_50184_.m_49966_());
                    put(x, 4, z, Blocks.f_50681_.m_49966_()
                            .m_61124_(LanternBlock.f_153459_, true));
                }

            // Lantern posts beside the entrance.
            for (int x : new int[]{-5, 5}) {
                put(x, 1, HZ - 1, Blocks.f_50609_.m_49966_());
                put(x, 2, HZ - 1, Blocks.f_50681_.m_49966_());
                put(x, 3, HZ - 1, Blocks.f_152561_.m_49966_());
            }
            // Scatter petals on the ground around the hall.
            for (int i = 0; i < 40; i++) {
                // Petal positions are x in -14..14 and z in -12..12. Spots over the hall or its
                // front row (|z| ≤ 10) are skipped, so fewer than 40 may be placed.
                int x = rnd.m_188503_(HX * 2 + 7) - HX - 3;
                int z = rnd.m_188503_(HZ * 2 + 7) - HZ - 3;
                if (Math.abs(x) <= HX && Math.abs(z) <= HZ + 1) continue;
                // Walking down from y 2 to -6, the first cell that passes m_60795_ while the cell
                // below fails it and carries the f_144274_ tag gets petals. The petals get 1–4 for
                // f_271373_ and a random horizontal facing.
                for (int y = 2; y >= -6; y--)
                    if (!at(x, y - 1, z).m_60795_() && at(x, y, z).m_60795_()
                            && at(x, y - 1, z).m_204336_(BlockTags.f_144274_)) {
                        put(x, y, z, Blocks.f_271445_.m_49966_()
                                .m_61124_(PinkPetalsBlock.f_271373_, 1 + rnd.m_188503_(4))
                                .m_61124_(PinkPetalsBlock.f_271347_, Direction.Plane.HORIZONTAL.m_235690_(rnd)));
                        break;
                    }
            }
        }

        private void fence(int x, int z, boolean alongX) {
            // The f_52310_/f_52312_ pair is set to alongX and the f_52309_/f_52311_ pair to its
            // opposite, so one call sets every connection for a row in either direction.
            put(x, 1, z, Blocks.f_50483_.m_49966_()
                    .m_61124_(FenceBlock.f_52310_, alongX).m_61124_(FenceBlock.f_52312_, alongX)
                    .m_61124_(FenceBlock.f_52309_, !alongX).m_61124_(FenceBlock.f_52311_, !alongX));
        }

        private void roof(int y, int hx, int hz, BlockState tiles) {
            // Fills a rectangle at height y. The outer ring gets bottom slabs and the inside gets
            // tiles.
            for (int x = -hx; x <= hx; x++)
                for (int z = -hz; z <= hz; z++) {
                    boolean edge = Math.abs(x) == hx || Math.abs(z) == hz;
                    put(x, y, z, edge
                            ? Blocks.f_152561_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM)
                            : tiles);
                }
        }
    }
}
