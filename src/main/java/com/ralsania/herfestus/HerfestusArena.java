package com.ralsania.herfestus;

import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.phys.Vec3;

/**
 * The Herfestus arena: a round open floor with a raised anvil at the centre,
 * a furnace ring around it and six pillars on the ring, each with a groove
 * running from the pillar toward the furnace.
 */
public class HerfestusArena extends Structure {
    public static final Codec<HerfestusArena> CODEC = m_226607_(HerfestusArena::new);

    public static final int R = 24;          // floor / air radius
    public static final int PILLARS = 6;
    public static final int PILLAR_R = 18;
    public static final int PILLAR_H = 13;   // pillar height, the top layer is the cap
    public static final int FURNACE_R = 5;
    private static final int CLEAR_H = 32;
    /** Height of the anvil above the floor. */
    public static final int ANVIL_TOP = 2;
    public static final double ANVIL_STAND = 2.0;

    public HerfestusArena(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        int sea = ctx.f_226622_().m_6337_();
        int sum = 0, n = 0;
        // Average the surface height at the centre and at eight points around it.
        for (int i = -1; i < 8; i++) {
            double a = i * Math.PI / 4;
            // The points lie R - 4 = 20 blocks out at 45-degree steps, and index -1 is the centre
            // itself, so there are nine samples. At 45 degrees each offset is round(14.14) = 14 on
            // both axes.
            int px = i < 0 ? x : x + (int) Math.round(Math.cos(a) * (R - 4));
            int pz = i < 0 ? z : z + (int) Math.round(Math.sin(a) * (R - 4));
            sum += ctx.f_226622_().m_223235_(px, pz, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            n++;
        }
        // The floor height is the rounded mean of the nine samples, but never below sea + 2.
        // Heights summing to 553 give 61.4, rounded to 61; with sea at 63 the floor sits at 65.
        BlockPos origin = new BlockPos(x, Math.max(sea + 2, Math.round(sum / (float) n)), z);
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new Piece(origin))));
    }

    @Override
    public StructureType<?> m_213658_() { return ModHerfestus.ARENA.get(); }

    /** Place the whole arena at a given origin right away. */
    public static void placeNow(ServerLevel level, BlockPos at) { new Piece(at).placeNow(level); }

    /** Horizontal offset of pillar i on the ring; the pillars stand 60 degrees apart. */
    public static int[] pillar(int i) {
        // For i = 0..5 the offsets are (18,0), (9,16), (-9,16), (-18,0), (-9,-16) and (9,-16): cos
        // 60° × 18 = 9, and sin 60° × 18 = 15.59 rounds to 16.
        double a = (2 * Math.PI * i) / PILLARS;
        return new int[]{(int) Math.round(Math.cos(a) * PILLAR_R), (int) Math.round(Math.sin(a) * PILLAR_R)};
    }

    /** Centre of pillar i at half its height, world-space. */
    public static Vec3 pillarPos(BlockPos center, int i) {
        int[] p = pillar(i);
        // PILLAR_H/2 is integer division (13/2 = 6), so the point sits 6.5 above the centre's Y.
        return new Vec3(center.m_123341_() + p[0] + 0.5, center.m_123342_() + PILLAR_H/2 + 0.5, center.m_123343_() + p[1] + 0.5);
    }

    /** Unit vector from pillar i toward the ring centre (for the bars). */
    private static int[] inward(int i) {
        int[] p = pillar(i);
        double len = Math.sqrt(p[0]*p[0] + p[1]*p[1]);
        // Each component rounds to -1, 0 or 1, so this is a one-block step. For the six pillars
        // one component is always zero: pillar 1 gives -0.49 → 0 and -0.87 → -1, i.e. (0,-1).
        return new int[]{(int) Math.round(-p[0] / len), (int) Math.round(-p[1] / len)};
    }

    /** A complete pillar at ring index i: a 3x3 stone column with a cap, a barred
     *  column on its inward face and its groove. When lit it carries fire and lava. */
    public static void buildPillar(Setter s, int i, boolean lava) {
        int[] p = pillar(i);
        BlockState BR = Blocks.f_50735_.m_49966_();
        BlockState CR = Blocks.f_50736_.m_49966_();
        BlockState CH = Blocks.f_50706_.m_49966_();
        // 3x3 shaft with a cap layer, banded corners and scattered cracks.
        for (int y = 1; y <= PILLAR_H; y++) {
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                boolean corner = Math.abs(ox) == 1 && Math.abs(oz) == 1;
                // The pattern depends only on position, so a rebuild gives the same shaft. Corners
                // are banded at y = 4, 8 and 12, and the cap at y = 13 overrides both.
                BlockState b = y == PILLAR_H ? Blocks.f_50737_.m_49966_()
                        : corner && y % 4 == 0 ? CH : (ox + y + oz) % 5 == 0 ? CR : BR;
                s.set(p[0] + ox, y, p[1] + oz, b);
            }
        }
        // Block on top of the cap, and fire above it when lit.
        s.set(p[0], PILLAR_H + 1, p[1], Blocks.f_50450_.m_49966_());
        // When unlit this writes air instead of skipping, so rebuilding a lit pillar unlit also
        // removes the fire.
        s.set(p[0], PILLAR_H + 2, p[1], lava ? Blocks.f_50083_.m_49966_() : Blocks.f_50016_.m_49966_());
        // Inward face: a filled column (lava when lit) with iron bars in front of it.
        int[] in = inward(i);
        BlockState bars = Blocks.f_50183_.m_49966_();
        for (int y = 1; y < PILLAR_H; y++) {
            // One step inward is still inside the 3x3 shaft, so this overwrites the middle of its
            // inward face and must come after the shaft loop. The bars two steps in stand just
            // outside the shaft. Both stop at y = 12, under the cap.
            s.set(p[0] + in[0], y, p[1] + in[1], lava ? Blocks.f_49991_.m_49966_() : Blocks.f_50080_.m_49966_());
            s.set(p[0] + in[0]*2, y, p[1] + in[1]*2, connected(bars, in));
        }
        groove(s, i, lava);
    }

    /** Connect the bars on the two sides picked by the inward direction, so they
     *  join into one band. */
    private static BlockState connected(BlockState bars, int[] in) {
        // Exactly two of the four properties are set, picked by whether the step runs along x.
        // This relies on inward() giving one zero component.
        boolean xAxis = in[0] != 0;
        return bars.m_61124_(IronBarsBlock.f_52309_,  xAxis)
                   .m_61124_(IronBarsBlock.f_52311_,  xAxis)
                   .m_61124_(IronBarsBlock.f_52310_, !xAxis)
                   .m_61124_(IronBarsBlock.f_52312_, !xAxis);
    }

    /** The groove from pillar i toward the furnace, cut into the floor (Y = 0/-1):
     *  a filled channel (lava when lit) under iron bars. */
    public static void groove(Setter s, int i, boolean lava) {
        int[] p = pillar(i);
        double len = Math.sqrt(p[0]*p[0] + p[1]*p[1]);
        // Half-block steps keep the rounded path free of gaps on the slanted rays, and repeats on
        // a cell write the same state. For pillar 0, r runs from 15 down to 5.5, covering x = 15
        // down to 6, which ends beside the furnace cell at x = 5.
        for (double r = PILLAR_R - 3.0; r > FURNACE_R; r -= 0.5) {
            int x = (int) Math.round(p[0] / len * r), z = (int) Math.round(p[1] / len * r);
            s.set(x, -1, z, lava ? Blocks.f_49991_.m_49966_() : Blocks.f_50080_.m_49966_());
            s.set(x,  0, z, Blocks.f_50183_.m_49966_());
        }
    }

    /** Ruin pillar i: a low broken stump of random height, the rest of the
     *  pillar and its bars cleared away. */
    public static void ruin(Setter s, int i, RandomSource rnd) {
        int[] p = pillar(i);
        for (int y = 1; y <= PILLAR_H + 2; y++) {
            for (int ox = -2; ox <= 2; ox++) for (int oz = -2; oz <= 2; oz++) {
                // keep is drawn again for every block, so the stump is ragged: at most 4 high in
                // the middle, 3 at an edge, 2 at a corner, and a corner can vanish.
                int keep = 2 + rnd.m_188503_(3) - Math.abs(ox) - Math.abs(oz); // stump height varies
                boolean inside = Math.abs(ox) <= 1 && Math.abs(oz) <= 1;
                if (y <= keep && inside) {
                    s.set(p[0]+ox, y, p[1]+oz, rnd.m_188499_() ? Blocks.f_50736_.m_49966_() : Blocks.f_50730_.m_49966_());
                } else if (inside || (Math.abs(ox) <= 2 && Math.abs(oz) <= 2 && y < PILLAR_H)) {
                    s.set(p[0]+ox, y, p[1]+oz, Blocks.f_50016_.m_49966_());
                }
            }
        }
        groove(s, i, false); // the groove stays, unlit
    }

    /** The anvil at the centre: a 3x3 base and a 3x3 top of anvil parts, with the
     *  anvil itself in the middle of an open waist. */
    public static void anvil(Setter s) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            s.set(dx, -1, dz, ModHerfestus.ANVIL_PART.get().m_49966_());
            s.set(dx, 1,  dz, ModHerfestus.ANVIL_PART.get().m_49966_().m_61124_(HerfestusAnvilPartBlock.TOP, true));
            // The centre is left for the anvil, which is set after the loop.
            if (dx == 0 && dz == 0) continue;   // the waist is an empty ring
            s.set(dx, 0,  dz, Blocks.f_50016_.m_49966_());
        }
        // The anvil block at the centre.
        s.set(0, 0, 0, ModHerfestus.ANVIL.get().m_49966_());
    }

    /** The furnace ring around the anvil: a filled ring (lava when lit) under iron bars. */
    public static void furnace(Setter s, boolean lava) {
        for (int dx = -FURNACE_R; dx <= FURNACE_R; dx++) for (int dz = -FURNACE_R; dz <= FURNACE_R; dz++) {
            double d = Math.sqrt(dx*dx + dz*dz);
            // The ring keeps cells from 3.5 to 5.5 out: (4,0), (5,0), (4,3) and (5,2) are in,
            // while (3,0) and (4,4) at 5.66 are out. The anvil's 3x3 stays clear of it.
            if (d > FURNACE_R + 0.5 || d < FURNACE_R - 1.5) continue;   // a chunky ring
            s.set(dx, -1, dz, lava ? Blocks.f_49991_.m_49966_() : Blocks.f_50450_.m_49966_());
            s.set(dx,  0, dz, Blocks.f_50183_.m_49966_());   // the grated floor
        }
    }

    /**
     * Takes offsets from the arena centre. Wrapping a Setter shifts a whole part, as build does to
     * raise the anvil by ANVIL_TOP so its base sits at y = 1.
     */
    public interface Setter { void set(int x, int y, int z, BlockState state); }

    public static class Piece extends VoidPiece {
        public Piece(BlockPos origin) {
            // The box reaches R + 2 = 26 out and down and CLEAR_H + 1 up. With origin Y 64 it
            // spans Y 38 to 97.
            super(ModHerfestus.ARENA_PIECE.get(), origin, new BoundingBox(
                    origin.m_123341_() - R - 2, origin.m_123342_() - R - 2, origin.m_123343_() - R - 2,
                    origin.m_123341_() + R + 2, origin.m_123342_() + CLEAR_H + 1, origin.m_123343_() + R + 2));
        }
        public Piece(CompoundTag tag) { super(ModHerfestus.ARENA_PIECE.get(), tag); }

        @Override
        protected void build(RandomSource rnd) {
            Setter s = (x, y, z, st) -> put(x, y, z, st);
            BlockState AIR = Blocks.f_50016_.m_49966_();

            // ── Open round floor, with the air above it cleared ──
            for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells out to 24.5 count: (24,4) at 24.33 is in, and (24,5) at 24.52 is out.
                if (d > R + 0.5) continue;
                // Air is cleared first, and the anvil, furnace and pillars are placed last; in the
                // other order the clearing would erase them.
                for (int dy = 1; dy <= CLEAR_H; dy++) put(dx, dy, dz, AIR);
                // Floor: a rim ring, a band every 6 blocks, otherwise bricks with
                // a few cracked ones.
                BlockState floor;
                // The rim covers d > 23. The bands cover cells whose whole part of d is 0, 6, 12
                // or 18, which includes the centre under the anvil.
                if (d > R - 1) floor = Blocks.f_50706_.m_49966_();
                else if (((int)d) % 6 == 0) floor = Blocks.f_50734_.m_49966_();
                else floor = rnd.m_188503_(9) == 0 ? Blocks.f_50736_.m_49966_() : Blocks.f_50735_.m_49966_();
                // The furnace and grooves later replace this layer and the one below at their
                // cells.
                put(dx, 0, dz, floor);
                put(dx, -1, dz, Blocks.f_50730_.m_49966_());
                put(dx, -2, dz, Blocks.f_50137_.m_49966_());
                foundation(dx, -3, dz, Blocks.f_50137_.m_49966_());
                // Blocks placed here and there along the rim.
                if (d > R - 0.6 && (dx + dz) % 3 == 0) put(dx, 1, dz, Blocks.f_50740_.m_49966_());
            }

            // The raised anvil, the furnace ring and the six pillars.
            anvil((x, y, z, st) -> s.set(x, y + ANVIL_TOP, z, st));
            furnace(s, false);   // unlit
            for (int i = 0; i < PILLARS; i++) buildPillar(s, i, false); // complete, unlit
        }
    }
}
