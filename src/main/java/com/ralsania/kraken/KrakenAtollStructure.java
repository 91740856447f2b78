/*
 * Generates a round island at sea level, but only where the ocean floor is at least 10 blocks
 * below sea level. Piece builds everything in coordinates relative to an origin at sea level. Its
 * build method lays down the ring and the water-filled lagoon, then palms, block piles and a
 * wreck, and places the altar last. The altar's fixed offset ALTAR lets krakenSpot work back from
 * a clicked altar to the lagoon centre. placeNow builds the same piece directly in a level.
 */
package com.ralsania.kraken;

import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.phys.Vec3;

/** A ring atoll at sea level on open ocean: a lagoon with a sand floor and coral, palms on the
 *  rim, small block piles, a shipwreck with a treasure chest, and the altar where the bait goes. */
public class KrakenAtollStructure extends Structure {
    public static final Codec<KrakenAtollStructure> CODEC = m_226607_(KrakenAtollStructure::new);

    /**
     * R is the outer radius of the ring and LAGOON the radius of the lagoon, both in blocks from
     * the origin.
     */
    public static final int R = 22;
    public static final int LAGOON = 12;
    /**
     * Offset of the altar block from the origin, with y = 2 above sea level. At 17 blocks out it
     * sits on the ring between the lagoon at 12 and the rim at 22. altar() places the block here,
     * and krakenSpot subtracts it again.
     */
    public static final BlockPos ALTAR = new BlockPos(0, 2, -17);

    public KrakenAtollStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        int sea = ctx.f_226622_().m_6337_();
        int floor = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_());
        // With sea level 63, the limit is 53: a floor at 53 passes and a floor at 54 is rejected.
        if (floor > sea - 10) return Optional.empty(); // only on real open ocean
        // The origin is placed at sea level, so piece y = 0 is the sea surface and negative y lies
        // under water.
        BlockPos origin = new BlockPos(x, sea, z);
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new Piece(origin))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return (StructureType<?>) ModKraken.ATOLL.get();
    }

    /** Plant the atoll at sea level at the given position. */
    public static void placeNow(ServerLevel level, BlockPos at) {
        new Piece(new BlockPos(at.m_123341_(), level.m_5736_(), at.m_123343_())).placeNow(level);
    }

    /** Where the Kraken should emerge for a given altar position. */
    public static Vec3 krakenSpot(BlockPos altar) {
        // Subtracting the offset recovers the origin. For example, an altar at (100, 65, 83) gives
        // an origin of (100, 63, 100), and the Kraken spot is (100.5, 59, 100.5): the lagoon
        // centre, 4 blocks below sea level.
        BlockPos c = altar.m_121996_(ALTAR);
        return new Vec3(c.m_123341_() + 0.5, c.m_123342_() - 4.0, c.m_123343_() + 0.5);
    }

    public static class Piece extends VoidPiece {
        public Piece(BlockPos origin) {
            // The box reaches R + 2 = 24 blocks each way horizontally, which makes it 49 wide, and
            // spans from 40 below the origin to 14 above.
            super(ModKraken.ATOLL_PIECE.get(), origin, new BoundingBox(
                    origin.m_123341_() - R - 2, origin.m_123342_() - 40, origin.m_123343_() - R - 2,
                    origin.m_123341_() + R + 2, origin.m_123342_() + 14, origin.m_123343_() + R + 2));
        }

        public Piece(CompoundTag tag) {
            super(ModKraken.ATOLL_PIECE.get(), tag);
        }

        @Override
        protected void build(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState water = Blocks.f_49990_.m_49966_();
            BlockState sand = Blocks.f_49992_.m_49966_();
            // island body
            for (int x = -R - 1; x <= R + 1; x++) for (int z = -R - 1; z <= R + 1; z++) {
                // The sine term adds a wobble of up to ±0.8 that repeats five times around the
                // circle, giving the coastline five bulges. Scanning out to ±23 covers the points
                // the negative wobble still lets in under R + 0.5.
                double d = Math.sqrt(x * x + z * z) + Math.sin(Math.atan2(z, x) * 5.0) * 0.8;
                if (d > R + 0.5) continue;
                // Inside the lagoon, air fills y 0 to 6 and water fills -1 to -11. The floor at
                // -12 is sand with a 1-in-5 chance of another block, and 1 floor cell in 14 gets a
                // block at -11.
                if (d < LAGOON) { // the lagoon: water with a sand floor
                    for (int y = 6; y >= 0; y--) put(x, y, z, air);
                    for (int y = -1; y >= -11; y--) put(x, y, z, water);
                    put(x, -12, z, rnd.m_188503_(5) == 0 ? Blocks.f_49994_.m_49966_() : sand);
                    foundation(x, -13, z, Blocks.f_50062_.m_49966_());
                    if (rnd.m_188503_(14) == 0)
                        put(x, -11, z, (rnd.m_188499_() ? Blocks.f_50594_ : Blocks.f_50595_)
                                .m_49966_());
                } else {
                    // t runs from 0 at the lagoon edge to 1 at R. For example, t = 0.5 gives
                    // round(2.6) - 1 = 2 and t = 0 gives -1, so the ring peaks at y = 2 midway and
                    // drops under water at both edges.
                    double t = (d - LAGOON) / (R - LAGOON);
                    int top = (int) Math.round(Math.sin(t * Math.PI) * 2.6) - 1;
                    // Clears from y = 8 down to just above the surface: air at and above sea
                    // level, water below it, so low rim cells stay submerged.
                    for (int y = 8; y > top; y--) put(x, y, z, y >= 0 ? air : water);
                    BlockState surface = top >= 1 && rnd.m_188503_(6) == 0
                            ? Blocks.f_50440_.m_49966_()
                            : rnd.m_188503_(9) == 0 ? Blocks.f_49994_.m_49966_() : sand;
                    put(x, top, z, surface);
                    put(x, top - 1, z, sand);
                    foundation(x, top - 2, z, Blocks.f_50062_.m_49966_());
                    // Only surfaces that rolled the 1-in-6 block, which needs top ≥ 1, can get a
                    // block on top, with a 1-in-3 chance.
                    if (surface.m_60713_(Blocks.f_50440_) && rnd.m_188503_(3) == 0)
                        put(x, top + 1, z, Blocks.f_50034_.m_49966_());
                }
            }
            // palms around the rim
            for (int i = 0; i < 6; i++) {
                // Six angles 60° apart, each shifted by 0.4 radians plus up to 0.3 at random, on a
                // circle of radius 16.5.
                double a = i * Math.PI / 3.0 + 0.4 + rnd.m_188500_() * 0.3;
                int px = (int) Math.round(Math.cos(a) * (R - 5.5));
                int pz = (int) Math.round(Math.sin(a) * (R - 5.5));
                // This spares the altar clearing at z = -17. For i = 4, a ≈ 4.59 gives (-2, -16),
                // which is skipped, and even the largest random shift only reaches (3, -16).
                if (Math.abs(px) <= LAGOON - 8 && pz < -LAGOON) continue; // keep the altar clearing open
                palm(px, pz, rnd);
            }
            // small block piles on the ring
            for (int i = 0; i < 5; i++) {
                double a = rnd.m_188500_() * Math.PI * 2;
                int px = (int) Math.round(Math.cos(a) * (R - 3.5));
                int pz = (int) Math.round(Math.sin(a) * (R - 3.5));
                put(px, 1, pz, Blocks.f_50079_.m_49966_());
                put(px + 1, 1, pz, Blocks.f_50069_.m_49966_());
                put(px, 2, pz, Blocks.f_50652_.m_49966_());
            }
            wreck(rnd);
            // The altar goes last so that its air fill over y 1 to 5 clears any pile or palm block
            // inside its 5×5 pad.
            altar();
        }

        private void palm(int x, int z, RandomSource rnd) {
            BlockState log = Blocks.f_50002_.m_49966_();
            BlockState leaf = Blocks.f_50053_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
            int h = 5 + rnd.m_188503_(2);
            int lean = rnd.m_188499_() ? 1 : -1;
            int y0 = 1;
            // The trunk is 5 or 6 logs tall, and only the top log (y = h - 1) shifts by lean, so
            // the crown centre tx is offset by one from the trunk.
            for (int y = 0; y < h; y++) put(x + (y > h - 2 ? lean : 0), y0 + y, z, log);
            int tx = x + lean, ty = y0 + h;
            put(tx, ty, z, leaf);
            // Each horizontal arm is 3 leaves long, and its outermost leaf drops one block to
            // droop.
            for (Direction d : Direction.Plane.HORIZONTAL)
                for (int k = 1; k <= 3; k++)
                    put(tx + d.m_122429_() * k, ty - (k == 3 ? 1 : 0), z + d.m_122431_() * k, leaf);
            put(tx, ty + 1, z, leaf);
            put(tx + 1, ty - 1, z, Blocks.f_50299_.m_49966_());
        }

        private void wreck(RandomSource rnd) {
            // x = 16 lies on the ring between the lagoon at 12 and the rim at 22. The hull runs
            // from z = -3 to 3.
            int cx = 16; // east side of the ring
            BlockState plank = Blocks.f_50745_.m_49966_();
            BlockState rib = Blocks.f_50009_.m_49966_();
            for (int z = -3; z <= 3; z++) { // hull
                put(cx, 1, z, plank);
                // Ribs with a block above them stand only on even z, at -2, 0 and 2, two blocks to
                // each side of the keel.
                if (z % 2 == 0) { put(cx - 2, 1, z, rib); put(cx - 2, 2, z, Blocks.f_50483_.m_49966_());
                    put(cx + 2, 1, z, rib); put(cx + 2, 2, z, Blocks.f_50483_.m_49966_()); }
            }
            for (int y = 2; y <= 5; y++) put(cx, y, -1, Blocks.f_50004_.m_49966_());
            put(cx, 5, 0, Blocks.f_50004_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
            put(cx, 5, 1, Blocks.f_50041_.m_49966_());
            put(cx + 1, 2, 2, Blocks.f_50618_.m_49966_());
            put(cx - 1, 2, -2, Blocks.f_50618_.m_49966_());
            // The chest at (16, 2, 2) faces west and uses the vanilla shipwreck treasure loot
            // table.
            chest(cx, 2, 2, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST),
                    new ResourceLocation("minecraft", "chests/shipwreck_treasure"));
        }

        private void altar() {
            int ax = ALTAR.m_123341_(), az = ALTAR.m_123343_();
            // Builds a 5×5 pad at y = 0 around the ALTAR column with a foundation beneath it,
            // clears five blocks of air above, and puts two-block pillars on the four corners.
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                put(ax + x, 0, az + z, Blocks.f_50379_.m_49966_());
                foundation(ax + x, -1, az + z, Blocks.f_50062_.m_49966_());
                for (int y = 1; y <= 5; y++) put(ax + x, y, az + z, Blocks.f_50016_.m_49966_());
                if (Math.abs(x) == 2 && Math.abs(z) == 2) {
                    put(ax + x, 1, az + z, Blocks.f_50378_.m_49966_());
                    put(ax + x, 2, az + z, Blocks.f_50386_.m_49966_());
                }
            }
            put(ax, 1, az, Blocks.f_50378_.m_49966_());
            // The altar block sits at y = 2 on a base block, which matches ALTAR's y so that
            // krakenSpot maps a clicked altar back to this origin.
            put(ax, 2, az, ModKraken.ALTAR.get().m_49966_());
        }
    }
}
