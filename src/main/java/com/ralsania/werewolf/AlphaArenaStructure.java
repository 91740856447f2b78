/*
 * Builds a round arena pit with a rim of pillars and an Alpha Werewolf, either during world
 * generation or on demand. During generation, m_214086_ rejects sites that are under water, below
 * y 62 or uneven at four probe points, and otherwise emits a single Piece. placeNow skips those
 * checks and builds the same Piece at the current surface height. Piece.build writes every block
 * relative to the origin through VoidPiece's put and fillAir helpers, then spawns the werewolf.
 */
package com.ralsania.werewolf;

import com.ralsania.entity.ModEntities;
import com.ralsania.voiddim.structure.VoidPiece;
import com.ralsania.voiddim.structure.VoidStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Round arena of radius {@link #R} on dry, fairly flat ground: a pit floor ringed
 * by skull-topped pillars, an unlit campfire in the centre and an Alpha Werewolf
 * guarding it.
 */
public class AlphaArenaStructure extends Structure {

    /**
     * The codec is built from the settings-only constructor below, so the arena carries no extra
     * configuration. VoidStructures hands this codec out through the ALPHA_ARENA type.
     */
    public static final Codec<AlphaArenaStructure> CODEC = m_226607_(AlphaArenaStructure::new);

    public AlphaArenaStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Radius of the pit, which also sets the probe distance, the pillar ring and the bounding box,
     * so changing it resizes all of them together. With R = 10 the box is 2R + 3 = 23 blocks wide.
     */
    static final int R = 10;

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        // The candidate column is derived from the chunk position that generation is trying.
        int cx = ctx.f_226628_().m_151390_();
        int cz = ctx.f_226628_().m_151393_();
        // Reads two heights at the same column. The world surface counts water, while the ocean
        // floor does not.
        int y = ctx.f_226622_().m_223221_(cx, cz, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.f_226629_(), ctx.f_226624_());
        int floor = ctx.f_226622_().m_223221_(cx, cz, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_());
        // The two heights differ wherever fluid lies on the ground. For example, a lakebed at 58
        // under a surface at 63 gives 63 != 58, so the site is rejected. Ground below 62 is
        // rejected too.
        if (y != floor || y < 62) return Optional.empty();
        // Probes four points R blocks out along the axes and rejects the site if any of them
        // differs by more than 4. With y = 70, a probe at 75 fails and one at 66 passes. Diagonal
        // directions are not checked.
        for (int[] d : new int[][]{{-R, 0}, {R, 0}, {0, -R}, {0, R}}) {
            int hy = ctx.f_226622_().m_223221_(cx + d[0], cz + d[1],
                    Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            if (Math.abs(hy - y) > 4) return Optional.empty();
        }
        BlockPos origin = new BlockPos(cx, y, cz);
        // The stub adds a single piece at the surface origin, so that piece's bounding box is the
        // whole structure's extent.
        return Optional.of(new GenerationStub(origin,
                b -> b.m_142679_(new Piece(origin))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return VoidStructures.ALPHA_ARENA.get();
    }

    /** Places the arena right away on the surface at the given column. */
    public static void placeNow(ServerLevel level, BlockPos pos) {
        // Only the x and z of pos are used; the height comes from the live surface. No water or
        // flatness check is made here.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
        new Piece(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).placeNow(level);
    }

    public static class Piece extends VoidPiece {
        public Piece(BlockPos origin) {
            // The box spans R + 1 blocks on each side. Vertically it runs from 8 below the origin,
            // the deepest ground fill, to 6 above, which covers the air cleared up to +5 and
            // skulls on the tallest pillars at +4.
            super(VoidStructures.ALPHA_ARENA_PIECE.get(), origin,
                    new BoundingBox(origin.m_123341_() - R - 1, origin.m_123342_() - 8,
                            origin.m_123343_() - R - 1, origin.m_123341_() + R + 1,
                            origin.m_123342_() + 6, origin.m_123343_() + R + 1));
        }

        /**
         * Rebuilds a saved piece; the contextless piece type registered in VoidStructures calls
         * this constructor.
         */
        public Piece(CompoundTag tag) {
            super(VoidStructures.ALPHA_ARENA_PIECE.get(), tag);
        }

        @Override
        protected void build(RandomSource random) {
            BlockState air = Blocks.f_50016_.m_49966_();

            // Round pit with cleared space above it.
            for (int dx = -R - 1; dx <= R + 1; dx++) {
                for (int dz = -R - 1; dz <= R + 1; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    // Skipping cells farther than R + 0.5 from the centre turns the square into a
                    // disc. With R = 10, cell (10, 3) has r ≈ 10.44 and is kept, while (10, 4) has
                    // r ≈ 10.77 and is skipped.
                    if (r > R + 0.5) continue;

                    // Fill any gaps in the ground under the pit floor.
                    for (int dy = -8; dy <= -2; dy++) fillAir(dx, dy, dz, Blocks.f_50493_.m_49966_());

                    // Pit floor, mixed from three blocks.
                    BlockState floor; int roll = random.m_188503_(10);
                    // A roll from 0 to 9 chooses the floor block: 0 to 4 gives the first block
                    // (50%), 5 to 7 the second (30%), and 8 or 9 the third (20%).
                    if (roll < 5) floor = Blocks.f_50546_.m_49966_();
                    else if (roll < 8) floor = Blocks.f_152549_.m_49966_();
                    else floor = Blocks.f_220843_.m_49966_();
                    put(dx, -1, dz, floor);

                    // Clears six layers above the floor, removing old terrain. This runs before
                    // the decorations and pillars, which are placed afterwards and so are not
                    // wiped.
                    for (int dy = 0; dy <= 5; dy++) put(dx, dy, dz, air);

                    // Sparse scattered blocks and skulls between centre and rim.
                    if (r < R - 1 && r > 3 && random.m_188503_(14) == 0) {
                        put(dx, 0, dz, random.m_188499_()
                                ? Blocks.f_50453_.m_49966_().m_61124_(
                                        RotatedPillarBlock.f_55923_,
                                        random.m_188499_() ? Direction.Axis.X : Direction.Axis.Z)
                                : Blocks.f_50310_.m_49966_().m_61124_(
                                        SkullBlock.f_56314_,
                                        random.m_188503_(16)));
                    }
                }
            }

            // Eight pillars on the rim, each topped with a skull,
            // and a two-block post between each pair of pillars.
            for (int i = 0; i < 8; i++) {
                // Angles step by 45 degrees, and rounding puts the pillars at (10, 0), (7, 7), (0,
                // 10) and so on, because 10 × cos 45° ≈ 7.07 rounds to 7.
                double theta = i * Math.PI / 4;
                int sx = (int) Math.round(Math.cos(theta) * (R));
                int sz = (int) Math.round(Math.sin(theta) * (R));
                // Pillar height is 2, 3 or 4, so the skull sits at most 4 above the floor.
                int h = 2 + random.m_188503_(3);
                // The first block appears wherever (dy + i) is a multiple of 3, which shifts the
                // band from pillar to pillar. Pillar 1, for example, has it at dy = 2.
                for (int dy = 0; dy < h; dy++) put(sx, dy, sz, (dy + i) % 3 == 0 ? Blocks.f_50079_.m_49966_() : Blocks.f_50069_.m_49966_());
                // Even-indexed pillars get one skull block and odd-indexed pillars the other.
                put(sx, h, sz, (i % 2 == 0 ? Blocks.f_50310_ : Blocks.f_50312_).m_49966_().m_61124_(
                        SkullBlock.f_56314_,
                        random.m_188503_(16)));
                // Each post sits 22.5 degrees past its pillar. For i = 0 this rounds to (9, 4),
                // since 9.24 rounds to 9 and 3.83 rounds to 4.
                double a2 = theta + Math.PI / 8;
                put((int) Math.round(Math.cos(a2) * (R)), 0, (int) Math.round(Math.sin(a2) * (R)), Blocks.f_50453_.m_49966_());
                put((int) Math.round(Math.cos(a2) * (R)), 1, (int) Math.round(Math.sin(a2) * (R)), Blocks.f_50453_.m_49966_());
            }

            // Checkered disc around the centre.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // The bound dx² + dz² ≤ 5 keeps 21 of the 25 cells, dropping the four corners.
                    // The two blocks alternate by (dx + dz) % 2, and Java's -1 for negative odd
                    // sums still counts as odd. The campfire placed next overwrites the centre
                    // cell.
                    if (dx * dx + dz * dz > 5) continue;
                    put(dx, 0, dz, (dx + dz) % 2 == 0 ? Blocks.f_50335_.m_49966_() : Blocks.f_50348_.m_49966_());
                }
            }
            // Unlit campfire in the centre.
            put(0, 0, 0, Blocks.f_50684_.m_49966_().m_61124_(
                    CampfireBlock.f_51227_, false));

            // The spawn is tied to the centre cell passing inChunk, so the werewolf is added only
            // in a build pass where that cell counts as inside the chunk.
            if (inChunk(0, 0, 0)) {
                // The Alpha spawns three blocks off the centre and stays near that spot.
                WerewolfEntity alpha = (WerewolfEntity) ((EntityType<?>) ModEntities.ALPHA_WEREWOLF.get())
                        .m_20615_(level().m_6018_());
                // Creating the entity can return null; in that case the arena is built with no
                // guardian.
                if (alpha != null) {
                    BlockPos lair = origin.m_7918_(3, 0, 0);
                    alpha.m_7678_(lair.m_123341_() + 0.5, lair.m_123342_(),
                            lair.m_123343_() + 0.5, random.m_188501_() * 360, 0);
                    alpha.m_21446_(origin.m_7918_(3, 0, 0), 16);
                    alpha.m_21530_();
                    // The werewolf is set up with the STRUCTURE spawn reason and the difficulty at
                    // its lair before it is added to the level.
                    alpha.m_6518_(level(), level().m_6436_(lair),
                            MobSpawnType.STRUCTURE, null, null);
                    level().m_47205_(alpha);
                }
            }
        }
    }
}
