/*
 * Builds a round walled hall on land and places it through a single Piece. The generation method
 * samples surface height at the column from the context's chunk position and at four points 8
 * blocks out. It gives up on sites below y 40 or with more than 6 blocks of relief, and otherwise
 * returns a stub holding one Piece at the surface. Piece.build writes every block as an offset
 * from that origin in a fixed order: floor, wall, gate, buttresses, roof, pit and shaft, bench
 * area and workstations. Where steps overlap, the later write wins.
 */
package com.ralsania.voiddim.structure;

import com.ralsania.forge.ModForge;
import com.ralsania.leviathan.ForgeBenchBlock;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.voiddim.ModVoid;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The Forge: a round walled hall with a stepped roof, a walled pit under a shaft, and a forge bench with workstations. */
public class ForgeStructure extends Structure {

    public static final Codec<ForgeStructure> CODEC = m_226607_(ForgeStructure::new);
    /**
     * Hall radius in blocks. The wall ring spans distances 12 to 13.5, the floor reaches 14.5, and
     * the piece box extends R + 2 = 15 blocks each side.
     */
    private static final int R = 13;

    public ForgeStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        int y = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
        // Each probe sits R - 5 = 8 blocks from the centre along one axis. A centre at 64 accepts
        // probe heights from 58 to 70; any probe below 40 rejects the site.
        int[][] probes = {{R - 5, 0}, {-(R - 5), 0}, {0, R - 5}, {0, -(R - 5)}};
        for (int[] p : probes) {
            int h = ctx.f_226622_().m_223221_(x + p[0], z + p[1], Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            if (h < 40 || Math.abs(h - y) > 6) return Optional.empty();
        }
        // The centre's own height is only tested against 40 after the probes have passed.
        if (y < 40) return Optional.empty();
        BlockPos pos = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(pos, b -> b.m_142679_(new Piece(pos))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return VoidStructures.FORGE.get();
    }

    public static class Piece extends VoidPiece {
        /**
         * The box spans x and z ±15 and y from -8 to +17. This covers the voidstone fill down to
         * -7 and the shaft cap at wallH + 8 = 15.
         */
        public Piece(BlockPos origin) {
            super(VoidStructures.FORGE_PIECE.get(), origin,
                    new BoundingBox(origin.m_123341_() - R - 2, origin.m_123342_() - 8, origin.m_123343_() - R - 2,
                            origin.m_123341_() + R + 2, origin.m_123342_() + 17, origin.m_123343_() + R + 2));
        }

        /**
         * Restores a saved piece; VoidPiece reads the origin back from the tag.
         */
        public Piece(CompoundTag tag) {
            super(VoidStructures.FORGE_PIECE.get(), tag);
        }

        @Override
        protected void build(RandomSource rnd) {
            // rnd comes seeded from the origin, so the 1-in-8 and 1-in-9 cracked choices repeat
            // identically each time build is replayed for another chunk.
            BlockState bricks = Blocks.f_50735_.m_49966_();
            BlockState cracked = Blocks.f_50736_.m_49966_();
            BlockState chiseled = Blocks.f_50737_.m_49966_();
            BlockState polished = Blocks.f_50734_.m_49966_();
            BlockState tiles = Blocks.f_152559_.m_49966_();
            BlockState slab = Blocks.f_50738_.m_49966_();
            BlockState dark = ModVoid.ABYSS_ROCK.get().m_49966_();
            BlockState voidstone = ModVoid.VOIDSTONE.get().m_49966_();
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState lantern = ModVoid.ABYSS_LANTERN.get().m_49966_();
            BlockState lanternHung = lantern.m_61124_(LanternBlock.f_153459_, true);
            // Wall height. wallH / 2 = 3 picks window rows 3 and 4 and the pit rim's top row 4.
            int wallH = 7;

            // floor disc, voidstone fill below and cleared space above
            for (int dx = -R - 1; dx <= R + 1; dx++) for (int dz = -R - 1; dz <= R + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Loops run to ±14, and this keeps columns within 14.5 of the centre.
                if (d > R + 1.5) continue;
                // Polished within 4.5, a chiseled ring where 6.4 < d < 7.6, and bricks elsewhere
                // with a 1 in 8 chance of cracked.
                BlockState floor = d < 4.5 ? polished : Math.abs(d - 7.0) < 0.6 ? chiseled : (rnd.m_188503_(8) == 0 ? cracked : bricks);
                put(dx, -1, dz, floor);
                // fillAir writes only where the level reads as air, so terrain below the floor is
                // kept and only gaps down to 7 below are filled.
                for (int dy = -2; dy >= -7; dy--) fillAir(dx, dy, dz, voidstone);
                // Clears from floor level up to 14 above, so the wall and roof are built into
                // empty space.
                for (int dy = 0; dy <= wallH + 7; dy++) put(dx, dy, dz, air);
            }
            // round outer wall with windows and a south entrance
            for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Wall band: 12 ≤ d ≤ 13.5 blocks from the centre.
                if (d >= R - 1 && d <= R + 0.5) {
                    double ang = Math.atan2(dz, dx);
                    // Positive z is south, so the doorway is the five columns with |dx| ≤ 2 on the
                    // south side.
                    boolean entrance = dz > 0 && Math.abs(dx) <= 2;
                    // Shifts the angle into 0..2π, splits it into eight 45° sectors and keeps the
                    // fractional position within the sector. At ang = π/8, (π/8 + π) / (π/4) =
                    // 4.5, so rel = 0.5 and that column is a window.
                    double rel = ((ang + Math.PI) / (Math.PI / 4.0)) % 1.0;
                    boolean window = Math.abs(rel - 0.5) < 0.12;
                    for (int dy = 0; dy < wallH; dy++) {
                        // The doorway is open five wide for rows 0–3 and three wide (|dx| ≤ 1) at
                        // row 4, giving a stepped arch top.
                        if (entrance && (dy < 4 || (dy == 4 && Math.abs(dx) <= 1))) continue;
                        if (window && (dy == wallH / 2 || dy == wallH / 2 + 1)) {
                            put(dx, dy, dz, Blocks.f_50183_.m_49966_());
                        } else {
                            // Rows 0 and 6 form chiseled courses.
                            put(dx, dy, dz, dy == 0 || dy == wallH - 1 ? chiseled : (rnd.m_188503_(9) == 0 ? cracked : bricks));
                        }
                    }
                    // The parity test on dx + dz places slabs on alternate columns. For negative
                    // odd sums Java's % gives -1, which is also skipped.
                    if ((dx + dz) % 2 == 0) put(dx, wallH, dz, slab);
                }
            }
            // gate arch flanked by two lanterns
            for (int dy = 0; dy <= 5; dy++) { put(-3, dy, R, chiseled); put(3, dy, R, chiseled); }
            // Lintel blocks at x ±2, y 5 join the two gate posts at x ±3.
            put(-2, 5, R, chiseled); put(2, 5, R, chiseled);
            // Lanterns sit at z = R + 1 = 14, just outside the wall.
            put(-4, 3, R + 1, lantern); put(4, 3, R + 1, lantern);
            // buttress pillars of abyss rock, lanterns on the outer ones
            for (int i = 0; i < 8; i++) {
                // Angles π/8 + kπ/4, the same sector middles where windows fall.
                double ang = Math.PI * i / 4 + Math.PI / 8;
                // Drops 3π/8 and 5π/8, where sin ≈ 0.924, leaving six buttresses clear of the
                // south gate.
                if (Math.abs(Math.sin(ang) - 1.0) < 0.2) continue; // gate sector
                // rr steps through 12.8, 13.5 and 14.2. The two inner samples get 9-block columns;
                // only 14.2 exceeds R + 0.8 and gets a 5-block column with a lantern on top.
                for (double rr = R - 0.2; rr <= R + 1.4; rr += 0.7) {
                    int px = (int) Math.round(Math.cos(ang) * rr), pz = (int) Math.round(Math.sin(ang) * rr);
                    int pillarH = rr > R + 0.8 ? wallH - 2 : wallH + 2;
                    for (int dy = 0; dy < pillarH; dy++) put(px, dy, pz, dark);
                    if (rr > R + 0.8) put(px, pillarH, pz, lantern);
                }
            }

            // stepped roof rings
            for (int l = 0; l < 6; l++) {
                int dy = wallH + l;
                // Ring l rises one block per level with outer radius 13.5 - 2l and inner radius
                // outer - 2.2, never below 2.6. At l = 5 the ring runs from 2.6 to 3.5, leaving an
                // open hole at the top.
                double outer = R + 0.5 - l * 2.0, inner = Math.max(2.6, outer - 2.2);
                for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Level 0 is cut at 12.5, so the outer edge of the wall top keeps its slabs.
                    if (d > outer || d < inner || (l == 0 && d > R - 0.5)) continue;
                    put(dx, dy, dz, l % 2 == 0 ? tiles : Blocks.f_152589_.m_49966_());
                }
            }
            for (int i = 0; i < 8; i++) {
                double ang = Math.PI * i / 4;
                // Eight points at radius 8, 45° apart, under the l = 2 ring at y 9. Each gets a
                // two-block column with a hung lantern below it.
                int px = (int) Math.round(Math.cos(ang) * 8), pz = (int) Math.round(Math.sin(ang) * 8);
                put(px, wallH + 1, pz, Blocks.f_50184_.m_49966_());
                put(px, wallH, pz, Blocks.f_50184_.m_49966_());
                put(px, wallH - 1, pz, lanternHung);
            }

            // walled pit
            for (int dx = -4; dx <= 4; dx++) for (int dz = -11; dz <= -6; dz++) {
                // Pit footprint x -4..4, z -11..-6; rim is its perimeter.
                boolean rim = Math.abs(dx) == 4 || dz == -11 || dz == -6;
                for (int dy = 0; dy <= wallH / 2 + 1; dy++) {
                    // Opening in the rim side facing the hall centre, three wide at rows 1–2.
                    boolean threshold = dz == -6 && Math.abs(dx) <= 2 && dy >= 1 && dy <= 2;
                    if (rim && !threshold) put(dx, dy, dz, dy == wallH / 2 + 1 || (Math.abs(dx) == 4 && dz == -6) ? chiseled : bricks);
                    else if (!rim) put(dx, dy, dz, dy == 0 ? Blocks.f_49991_.m_49966_() : (dy == wallH / 2 + 1 ? bricks : air));
                }
                // The interior gets a separate block one level below its floor.
                if (!rim) put(dx, -1, dz, Blocks.f_50450_.m_49966_());
            }
            // Blocks either side of the opening at row 1.
            put(-3, 1, -6, Blocks.f_50450_.m_49966_());
            put(3, 1, -6, Blocks.f_50450_.m_49966_());

            // shaft above the pit
            for (int dy = 5; dy <= wallH + 8; dy++) {
                // Below wallH the shaft is 5×5 with a 3×3 air core; from wallH up it narrows to
                // 3×3 with a single air column.
                int h = dy < wallH ? 2 : 1;
                for (int dx = -h; dx <= h; dx++) for (int dz = -8 - h; dz <= -8 + h; dz++) {
                    boolean edge = Math.abs(dx) == h || Math.abs(dz + 8) == h;
                    // Edge blocks turn chiseled at rows divisible by 4, i.e. 8 and 12.
                    put(dx, dy, dz, edge ? (dy % 4 == 0 ? chiseled : bricks) : air);
                }
            }
            // Caps the shaft's air column at its top row, 15.
            put(0, wallH + 8, -8, Blocks.f_50683_.m_49966_());

            // bench platform
            for (int dx = -4; dx <= 4; dx++) for (int dz = -1; dz <= 3; dz++) {
                boolean border = Math.abs(dx) == 4 || dz == -1 || dz == 3;
                put(dx, 0, dz, border ? chiseled : polished);
            }
            // three-part forge bench facing south
            BlockState bench =
                    ModLeviathan.FORGE_BENCH.get().m_49966_().m_61124_(ForgeBenchBlock.f_54117_, Direction.SOUTH);
            // All three bench parts share the directional property set to SOUTH; the side
            // positions come from ForgeBenchBlock.side, and only their x and z are used, with y
            // fixed at 1.
            put(0, 1, 1, bench.m_61124_(ForgeBenchBlock.PART,
                    ForgeBenchBlock.Part.CENTER));
            BlockPos cc = new BlockPos(0, 1, 1);
            BlockPos lp = ForgeBenchBlock.side(cc, Direction.SOUTH,
                    ForgeBenchBlock.Part.LEFT);
            BlockPos rp = ForgeBenchBlock.side(cc, Direction.SOUTH,
                    ForgeBenchBlock.Part.RIGHT);
            put(lp.m_123341_(), 1, lp.m_123343_(), bench.m_61124_(ForgeBenchBlock.PART,
                    ForgeBenchBlock.Part.LEFT));
            put(rp.m_123341_(), 1, rp.m_123343_(), bench.m_61124_(ForgeBenchBlock.PART,
                    ForgeBenchBlock.Part.RIGHT));

            // Three-block posts stand at the four platform corners with a lantern on each at y 4.
            for (int sx : new int[]{-4, 4}) {
                for (int sz : new int[]{-1, 3}) {
                    for (int dy = 1; dy <= 3; dy++) put(sx, dy, sz, Blocks.f_50723_.m_49966_());
                    put(sx, 4, sz, lantern);
                }
                // pedestals beside and in front of the bench
                put(sx, 1, 1, ModForge.FORGE_PEDESTAL.get().m_49966_());
                // sx / 2 puts these pedestals at x ±2 on the platform's front border.
                put(sx / 2, 1, -1, ModForge.FORGE_PEDESTAL.get().m_49966_());
            }
            // equipment wall at the west
            put(-9, 0, -2, Blocks.f_50322_.m_49966_().m_61124_(AnvilBlock.f_48764_, Direction.NORTH));
            put(-9, 0, 2, Blocks.f_50323_.m_49966_().m_61124_(AnvilBlock.f_48764_, Direction.NORTH));
            put(-10, 0, 0, Blocks.f_50625_.m_49966_());
            put(-9, 0, -5, Blocks.f_50623_.m_49966_().m_61124_(GrindstoneBlock.f_54117_, Direction.EAST));
            put(-8, 0, 6, Blocks.f_50620_.m_49966_().m_61124_(AbstractFurnaceBlock.f_48683_, Direction.EAST));
            put(-9, 0, 5, Blocks.f_50620_.m_49966_().m_61124_(AbstractFurnaceBlock.f_48683_, Direction.EAST));
            // chest places only inside the current box and then attaches the loot table
            // ralsania:chests/the_forge.
            chest(9, 0, -3, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST), new ResourceLocation("ralsania", "chests/the_forge"));
            put(10, 0, -1, Blocks.f_50618_.m_49966_());
            put(10, 1, -1, Blocks.f_50618_.m_49966_());
            put(9, 0, 1, Blocks.f_50618_.m_49966_());

            // east corner
            put(9, 0, 4, Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
            put(8, 0, 6, Blocks.f_50729_.m_49966_());

            // hanging columns either side of the pit
            for (int i = -2; i <= 2; i += 4) for (int dy = wallH + 1; dy >= 3; dy--) put(i * 2, dy, -4, Blocks.f_50184_.m_49966_());
        }
    }
}
