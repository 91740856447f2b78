/*
 * Plans and builds a goblin village around a central hall, either during world generation or at
 * once in a loaded level. The generation path checks the site's height, dryness and flatness, then
 * hands a seeded random to layout. layout asks plan for a list of Spot sites and turns each one
 * into a piece. placeNow runs the same plan and builds each piece straight away, growing groves
 * after the rest. plan keeps a list of reserved circles so that sites stay apart, and the piece
 * classes save their extra fields in tags under fixed keys and read them back in their tag
 * constructors.
 */
package com.ralsania.goblin;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.registry.ModExtras;
import com.ralsania.voiddim.structure.VoidPiece;
import com.ralsania.voiddim.structure.VoidStructures;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A goblin village: a central hall with a plaza, huts (among them a smithy and a shaman's hut),
 * farms, groves, watchtowers, a palisade and paths, all laid out from a seeded plan around the hall.
 */
public class GoblinVillageStructure extends Structure {

    /**
     * Codec built from the settings-only constructor, so the structure carries no extra
     * configuration.
     */
    public static final Codec<GoblinVillageStructure> CODEC = m_226607_(GoblinVillageStructure::new);

    public GoblinVillageStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Worldgen surface height of a column, read from the context's generator with the context's
     * level data; unlike ground, it does not look through trees or plants.
     */
    private static int height(GenerationContext ctx, int x, int z) {
        return ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.f_226629_(), ctx.f_226624_());
    }

    /**
     * A column counts as dry when its surface height equals its ocean-floor height. The surface
     * heightmap stops at fluid and the ocean-floor heightmap passes through it, so any fluid on
     * top makes the two differ.
     */
    private static boolean dry(GenerationContext ctx, int x, int z) {
        return height(ctx, x, z) == ctx.f_226622_().m_223221_(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_());
    }

    /**
     * Decides whether a village can start here: it returns an empty Optional to reject the site,
     * and otherwise a stub at the hall position.
     */
    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        // The hall's y is the worldgen surface at the sampled column, and the flatness check below
        // is measured against it.
        int y = height(ctx, x, z);
        // Columns below height 62 and columns under fluid are rejected before any more sampling.
        if (y < 62 || !dry(ctx, x, z)) return Optional.empty();
        // The site must be fairly level: the corners may differ by at most 4 blocks.
        int min = y, max = y;
        // Samples four corners 6 blocks out along the diagonals. A centre of 70 with corners of
        // 68, 71, 72 and 69 spans 68 to 72, a difference of 4, and passes; a corner at 73 would
        // fail.
        for (int[] o : new int[][]{{-6, -6}, {6, -6}, {-6, 6}, {6, 6}}) {
            int h = height(ctx, x + o[0], z + o[1]);
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        if (max - min > 4) return Optional.empty();
        BlockPos hall = new BlockPos(x, y, z);
        // The random is seeded from two context values combined by XOR, so the same inputs give
        // the same plan. It is created once here and used up by plan when the stub runs.
        RandomSource r = RandomSource.m_216335_(ctx.f_226627_() ^ ctx.f_226628_().m_45588_());
        // Layout is deferred to the stub's builder callback, which captures the context, the hall
        // and the random.
        return Optional.of(new GenerationStub(hall, b -> layout(ctx, b, hall, r)));
    }

    /** One planned site; kind 0 hut, 1 farm, 2 grove, 3 plaza, 4 tower, 5 palisade (variant holds its radius). */
    private record Spot(int kind, int x, int z, int variant, Direction face) {}

    /**
     * Lays out the village around the hall from the seeded random: the plaza south of the hall,
     * a ring of huts (first the smithy and the shaman's hut), farms and groves further out, a
     * palisade just beyond the farthest site and watchtowers inside it.
     */
    private static List<Spot> plan(BlockPos hall, RandomSource r, BiPredicate<Integer, Integer> ok) {
        // Each reserved circle holds x, z and radius, and fits tests every new site against all of
        // them. Reserving the hall first with radius 7 keeps every later site away from it.
        List<int[]> used = new ArrayList<>();  // x, z, radius
        used.add(new int[]{hall.m_123341_(), hall.m_123343_(), 7});
        List<Spot> out = new ArrayList<>();
        // 13 is exactly 7 + 4 + 2, the spacing that fits would demand. The plaza's circle
        // therefore touches the hall's without overlapping it.
        used.add(new int[]{hall.m_123341_(), hall.m_123343_() + 13, 4});
        out.add(new Spot(3, hall.m_123341_(), hall.m_123343_() + 13, 0, Direction.NORTH));
        // Huts on a seeded ring around the hall; each site sweeps sideways and outward until it fits.
        int huts = 5 + r.m_188503_(8);
        // Seeded starting bearing; the huts' bearings are then spread evenly, 2π/huts apart, from
        // it.
        double start = r.m_188500_() * Math.PI * 2;
        for (int i = 0; i < huts; i++) {
            // The smithy and the shaman's hut skip the terrain test but still need free space. If
            // none of the 16 attempts fits, the hut is dropped, so a village can end up without
            // either of them.
            boolean special = i < 2;                      // first two: smithy and shaman
            double base = start + i * Math.PI * 2 / huts;
            // The first two sites take the SMITHY and SHAMAN constants; every later hut draws a
            // palette variant from the random.
            int variant = i == 0 ? Hut.SMITHY : i == 1 ? Hut.SHAMAN : r.m_188503_(3);
            double jitter = r.m_188500_();                // one seeded nudge per site
            for (int k = 0; k < 16; k++) {
                // Even attempts swing to one side of the bearing and odd ones to the other. k = 0
                // and 1 stay on the bearing, k = 2 adds 0.12, k = 3 subtracts 0.12, and k = 14 and
                // 15 reach ±0.84 radians.
                double a = base + (k % 2 == 0 ? 1 : -1) * (k / 2) * 0.12; // alternate sides of the bearing
                // Every fourth attempt moves the site 4 blocks further out, so attempts 12 to 15
                // sit 12 blocks beyond the ring distance.
                double dist = ringDist(huts, i, jitter) + (k / 4) * 4.0;
                int x = hall.m_123341_() + (int) Math.round(Math.cos(a) * dist);
                int z = hall.m_123343_() + (int) Math.round(Math.sin(a) * dist);
                // The smithy reserves radius 7 because its workshop and yard cover much more
                // ground than a plain hut's radius of 3.
                int rad = variant == Hut.SMITHY ? 7 : 3;
                if (fits(used, x, z, rad) && (special || ok.test(x, z))) {
                    used.add(new int[]{x, z, rad});
                    out.add(new Spot(0, x, z, variant,
                            Direction.m_122372_(hall.m_123341_() - x, 0, hall.m_123343_() - z)));
                    break;
                }
            }
        }
        // Farms, then groves, on rings further out.
        int farms = 2 + r.m_188503_(2);
        int trees = 2 + r.m_188503_(3);
        // Farms try rings at 13, 21 and 30 blocks with radius 4; groves then try rings at 33, 37
        // and 24 with radius 5. Because huts and farms are reserved first, they take precedence
        // over groves.
        placeAround(hall, r, used, out, ok, 1, farms, 4, new double[]{13, 21, 30});
        placeAround(hall, r, used, out, ok, 2, trees, 5, new double[]{33, 37, 24});
        // The palisade sits just outside the farthest site, capped at radius 43.
        double far = 0;
        // far is the largest reach of any reserved circle from the hall, its distance plus its
        // radius. The plaza is always reserved and reaches 17, so far is at least 17.
        for (int[] u : used) far = Math.max(far, Math.sqrt((double) (u[0] - hall.m_123341_()) * (u[0] - hall.m_123341_()) + (double) (u[1] - hall.m_123343_()) * (u[1] - hall.m_123343_())) + u[2]);
        // The palisade radius is that reach plus 4, truncated and capped at 43. A grove at 37 with
        // radius 5 reaches 42, which gives 46 and so the cap of 43. The minimum reach of 17 gives
        // 21.
        int wallR = (int) Math.min(43, far + 4);
        // The palisade spot keeps its radius in variant. It is added before the towers are
        // reserved, so tower sites never widen the ring.
        out.add(new Spot(5, hall.m_123341_(), hall.m_123343_(), wallR, Direction.NORTH));

        // Watchtowers on seeded bearings, 4 blocks inside the palisade.
        int towers = 3 + r.m_188503_(2);
        // Tower bearings start at π/4 plus a seeded offset scaled by 0.3, then split the circle
        // evenly.
        double ta = Math.PI / 4 + r.m_188500_() * 0.3;
        for (int i = 0; i < towers; i++) {
            double a = ta + i * Math.PI * 2 / towers;
            // Towers stand 4 blocks inside the palisade radius; a radius of 29 puts them 25 blocks
            // from the hall.
            int x = hall.m_123341_() + (int) Math.round(Math.cos(a) * (wallR - 4));
            int z = hall.m_123343_() + (int) Math.round(Math.sin(a) * (wallR - 4));
            // A tower that overlaps a reserved circle or fails the terrain test is dropped, so
            // fewer towers than the drawn count can appear.
            if (fits(used, x, z, 2) && ok.test(x, z)) {
                used.add(new int[]{x, z, 2});
                out.add(new Spot(4, x, z, 0, Direction.NORTH));
            }
        }
        return out;
    }

    /**
     * Places up to count sites of one kind. It tries each ring distance in turn at 24 bearings 15
     * degrees apart from a seeded start, and it stops as soon as count sites are placed. If every
     * try fails, fewer sites are placed.
     */
    private static void placeAround(BlockPos hall, RandomSource r, List<int[]> used, List<Spot> out,
            BiPredicate<Integer, Integer> ok, int kind, int count, int rad, double[] dists) {
        double start = r.m_188500_() * Math.PI * 2;
        int placed = 0;
        for (double dist : dists) for (int k = 0; k < 24 && placed < count; k++) {
            double a = start + k * Math.PI * 2 / 24;
            int x = hall.m_123341_() + (int) Math.round(Math.cos(a) * dist);
            int z = hall.m_123343_() + (int) Math.round(Math.sin(a) * dist);
            if (fits(used, x, z, rad) && ok.test(x, z)) {
                used.add(new int[]{x, z, rad});
                // Groves alternate their variant with each placement, 0, 1, 0, …, and Grove reads
                // it as the tree to grow; every other kind gets 0.
                out.add(new Spot(kind, x, z, kind == 2 ? placed % 2 : 0, Direction.NORTH));
                placed++;
            }
        }
    }

    /**
     * Two circles fit when their centres are at least the sum of their radii plus 2 apart. A hut
     * of radius 3 at distance 11 from the hall fails, since 11 < 3 + 7 + 2 = 12, while a distance
     * of 12 passes.
     */
    private static boolean fits(List<int[]> used, int x, int z, int rad) {
        for (int[] u : used) if (Math.sqrt((double) (x - u[0]) * (x - u[0]) + (double) (z - u[1]) * (z - u[1])) < rad + u[2] + 2) return false;
        return true;
    }

    private static void layout(GenerationContext ctx, StructurePiecesBuilder b, BlockPos hall, RandomSource r) {
        // plan passes over sites that fail this test, except the smithy and the shaman's hut,
        // which skip it.
        List<Spot> spots = plan(hall, r, (x, z) -> dry(ctx, x, z)
                // sites must be within 8 blocks of the hall's height, otherwise they are skipped
                && Math.abs(height(ctx, x, z) - hall.m_123342_()) <= 8);
        // Ground goes in first, sized from the plan's palisade radius, followed by the hall;
        // layout adds the pieces to the builder in this order.
        b.m_142679_(new Ground(hall, wallRadius(spots)));
        b.m_142679_(new Hall(hall));
        List<BlockPos> doors = new ArrayList<>();
        for (Spot s : spots) {
            // Each site's piece is anchored at the worldgen surface of its own column, so sites
            // follow the terrain rather than the hall's height.
            BlockPos p = new BlockPos(s.x(), height(ctx, s.x(), s.z()), s.z());
            switch (s.kind()) {
                // Each hut also records a door point for the paths, offset along its face by 4 for
                // the smithy and by 3 for other huts. That is one block beyond its door, which
                // sits at local distance 3 or 2.
                case 0 -> { b.m_142679_(new Hut(p, s.variant(), s.face())); doors.add(p.m_5484_(s.face(), s.variant() == Hut.SMITHY ? 4 :3)); }
                case 1 -> b.m_142679_(new Farm(p));
                case 2 -> b.m_142679_(new Grove(p, s.variant()));
                case 3 -> b.m_142679_(new Plaza(p));
                case 4 -> b.m_142679_(new Tower(p));
                case 5 -> b.m_142679_(new Palisade(hall, s.variant()));
            }
        }
        // Paths comes last and receives every door point, so it links only the huts that were
        // planned.
        b.m_142679_(new Paths(hall, doors));
    }

    /**
     * Returns the palisade radius stored in the plan. plan always adds one palisade spot, so the
     * fallback of 40 applies only to lists without one.
     */
    private static int wallRadius(List<Spot> spots) {
        for (Spot s : spots) if (s.kind() == 5) return s.variant();
        return 40;
    }

    /** Re-lays the ground inside the palisade: grass on top, stone below in place of soil. */
    public static class Ground extends VoidPiece {
        /**
         * Radius of the re-laid circle, saved under the Radius key.
         */
        private final int radius;
        /**
         * The box reaches one block past the radius, and from 8 below to 4 above the hall's
         * height.
         */
        public Ground(BlockPos origin, int radius) { super(VoidStructures.GOBLIN_GROUND.get(), origin, box(origin, radius + 1, 8, 4)); this.radius = radius; }
        public Ground(CompoundTag tag) { super(VoidStructures.GOBLIN_GROUND.get(), tag); this.radius = tag.m_128451_("Radius"); }
        @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) { super.m_183620_(ctx, tag); tag.m_128405_("Radius", radius); }

        /** Natural ground blocks that may be re-laid. */
        private static boolean soil(BlockState s) {
            return s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50546_)
                    || s.m_60713_(Blocks.f_50599_) || s.m_60713_(Blocks.f_152549_) || s.m_60713_(Blocks.f_50195_);
        }

        /**
         * Visits each column of the circle that lies in the current chunk and re-lays the top
         * block and up to six blocks under it, but only where that top block is natural ground.
         */
        @Override protected void build(RandomSource rnd) {
            int r = radius;
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                // Skips columns outside the circle and columns outside the chunk. For r = 20 the
                // column (12, 16) gives 144 + 256 = 400, which lies on the edge and is kept.
                if (x * x + z * z > r * r || !inChunk(x, 0, z)) continue;
                int wx = origin.m_123341_() + x, wz = origin.m_123343_() + z;
                // top is the first block below any plants, as a y relative to the hall; ground
                // returns the height just above that block.
                int top = ground(level(), wx, wz) - 1 - origin.m_123342_();
                if (!soil(at(x, top, z))) continue;      // leave anything that is not natural ground
                put(x, top, z, Blocks.f_50440_.m_49966_());
                // Only soil blocks are swapped, so any other block under the top is left as it
                // was.
                for (int y = top - 1; y >= top - 6; y--)   // up to six blocks of soil below
                    if (soil(at(x, y, z))) put(x, y, z, Blocks.f_50069_.m_49966_());
            }
        }

    }

    /** Places the whole village at once in a loaded level; groves are grown last. */
    public static void placeNow(ServerLevel level, BlockPos center) {
        // The plan random is seeded from the centre position alone, so the same centre gives the
        // same village.
        RandomSource r = RandomSource.m_216335_(center.m_121878_());
        int y = surface(level, center.m_123341_(), center.m_123343_());
        BlockPos hall = new BlockPos(center.m_123341_(), y, center.m_123343_());
        // In a live level the terrain test checks only that the block under the surface holds no
        // fluid. Unlike layout, it sets no limit on the height difference from the hall.
        List<Spot> spots = plan(hall, r,
                (x, z) -> (level.m_6425_(new BlockPos(x, surface(level, x, z) - 1, z)).m_76178_()));
        // Pieces are placed in the same order that layout adds them, except that groves move to
        // the end.
        new Ground(hall, wallRadius(spots)).placeNow(level);
        new Hall(hall).placeNow(level);
        List<BlockPos> doors = new ArrayList<>();
        for (Spot s : spots) {
            // Each site is placed at the height surface finds, looking through plants and trees.
            BlockPos p = new BlockPos(s.x(), surface(level, s.x(), s.z()), s.z());
            if (s.kind() == 0) { new Hut(p, s.variant(), s.face()).placeNow(level); doors.add(p.m_5484_(s.face(), s.variant() == Hut.SMITHY ? 4 : 3)); }
            else if (s.kind() == 1) new Farm(p).placeNow(level);
            else if (s.kind() == 3) new Plaza(p).placeNow(level);
            else if (s.kind() == 4) new Tower(p).placeNow(level);
            else if (s.kind() == 5) new Palisade(hall, s.variant()).placeNow(level);
        }
        new Paths(hall, doors).placeNow(level);
        // Groves are grown after every other piece, the paths included.
        for (Spot s : spots) if (s.kind() == 2)
            new Grove(new BlockPos(s.x(), surface(level, s.x(), s.z()), s.z()), s.variant()).placeNow(level);
    }

    /** Ground height used by the immediate placement path (see {@link #ground}). */
    static int surface(LevelReader level, int x, int z) {
        return ground(level, x, z);
    }

    /**
     * Height just above the first non-vegetation block in a column, searching at most 40 blocks
     * down from the heightmap top.
     */
    public static int ground(LevelReader level, int x, int z) {
        // A live level reads the motion-blocking height without leaves; worldgen reads the raw surface.
        boolean live = level instanceof ServerLevel;
        // A live level reads the motion-blocking height without leaves, so tree canopies already
        // count as open. Worldgen reads the raw surface and leaves the canopy to the loop below.
        int y = level.m_6924_(live ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.WORLD_SURFACE_WG, x, z);
        int min = level.m_141937_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y - 1, z);
        // Steps down from one block below the heightmap top while the block is vegetation. It
        // takes at most 40 steps and stops at the level's minimum height.
        for (int i = 0; i < 40 && p.m_123342_() > min; i++) {
            if (!vegetation(level.m_8055_(p))) break;
            p.m_122173_(Direction.DOWN);
        }
        // Returns one above the block where the walk stopped. A top of 80 over leaves and logs
        // down to 70, with dirt at 69, stops at 69 and returns 70. After 40 steps the result can
        // still lie inside vegetation.
        return p.m_123342_() + 1;
    }

    /** Whether a block is looked through when searching for the ground: air, replaceable blocks, trees and plants, but no fluid. */
    private static boolean vegetation(BlockState s) {
        // A block holding any fluid stops the walk, so water and waterlogged plants count as
        // ground.
        if (!s.m_60819_().m_76178_()) return false;
        if (s.m_60795_() || s.m_247087_()) return true;
        return s.m_204336_(BlockTags.f_13035_)
                || s.m_204336_(BlockTags.f_13106_)
                || s.m_204336_(BlockTags.f_13041_)
                || s.m_204336_(BlockTags.f_13104_)
                || s.m_204336_(BlockTags.f_257016_)
                || s.m_60713_(Blocks.f_50571_)
                || s.m_60713_(Blocks.f_50125_)
                || s.m_60713_(Blocks.f_50133_)
                || s.m_60713_(Blocks.f_50186_)
                || s.m_60713_(Blocks.f_50685_)
                || s.m_60713_(Blocks.f_50128_)
                || s.m_60713_(Blocks.f_50182_) || s.m_60713_(Blocks.f_50180_) || s.m_60713_(Blocks.f_50181_)
                || s.m_60713_(Blocks.f_152543_) || s.m_60713_(Blocks.f_152545_) || s.m_60713_(Blocks.f_152546_)
                || (s.m_60734_() instanceof BushBlock)
                || (s.m_60734_() instanceof net.minecraft.world.level.block.DoublePlantBlock)
                || s.m_60734_() instanceof VineBlock;
    }

    /**
     * Ring distance of a hut: up to 8 huts share one ring; more huts alternate between an inner
     * and an outer ring.
     */
    private static double ringDist(int huts, int i, double jitter) {
        // With 8 or fewer huts, a jitter of 0.5 gives 18. With 10 huts and a jitter of 0.5, site 3
        // goes to 26.5 and site 4 to 16.5.
        if (huts <= 8) return 15 + jitter * 6;       // every site in one ring
        return i % 2 == 0 ? 15 + jitter * 3          // even sites: inner ring
                : 25 + jitter * 3;                   // odd sites: outer ring
    }

    @Override public StructureType<?> m_213658_() { return VoidStructures.GOBLIN_VILLAGE.get(); }

    /**
     * Box reaching r each way horizontally, and from down blocks below to up blocks above the
     * origin.
     */
    private static BoundingBox box(BlockPos o, int r, int down, int up) {
        return new BoundingBox(o.m_123341_() - r, o.m_123342_() - down, o.m_123343_() - r,
                o.m_123341_() + r, o.m_123342_() + up, o.m_123343_() + r);
    }

    /**
     * Adds count goblins at one block of the piece's level; any entity that fails to be created is
     * skipped.
     */
    private static void spawnGoblins(VoidPiece piece, WorldGenLevel level, BlockPos at, int count, RandomSource rnd) {
        for (int i = 0; i < count; i++) {
            GoblinEntity g = ModGoblins.GOBLIN.get().m_20615_(level.m_6018_());
            if (g == null) continue;
            // By index parity, x alternates between +0.2 and +0.8 inside the block, so goblins
            // stand side by side; each gets a random yaw.
            g.m_7678_(at.m_123341_() + 0.5 + (i % 2) * 0.6 - 0.3, at.m_123342_(), at.m_123343_() + 0.5, rnd.m_188501_() * 360, 0);
            g.m_21530_();
            g.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
            level.m_47205_(g);
        }
    }

    /**
     * A hut with its door toward the hall: a plain dwelling in one of three palettes, the smithy
     * or the shaman's hut, selected by {@link #variant}. FACE turns the local layout.
     */
    public static class Hut extends VoidPiece {
        /**
         * variant picks the palette or the special hut, and face turns every local coordinate.
         */
        private final int variant; private final Direction face;
        /**
         * These are the variants plan gives the first two hut sites; plain huts use the random
         * palette variants.
         */
        public static final int SMITHY = 3, SHAMAN = 4;
        /**
         * The smithy's box has radius 9 to hold its yard, which reaches local z = 8; other huts
         * use 3. Every hut's box reaches 4 below and 8 above the origin.
         */
        public Hut(BlockPos origin, int variant, Direction face) { super(VoidStructures.GOBLIN_HUT.get(), origin, box(origin, variant == SMITHY ? 9 : 3, 4, 8)); this.variant = variant; this.face = face; }
        /**
         * Restores variant and face from the Variant and Face keys written below; face passes
         * through an int index on both the write and the read.
         */
        public Hut(CompoundTag tag) { super(VoidStructures.GOBLIN_HUT.get(), tag); this.variant = tag.m_128451_("Variant"); this.face = Direction.m_122407_(tag.m_128451_("Face")); }
        @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) { super.m_183620_(ctx, tag); tag.m_128405_("Variant", variant); tag.m_128405_("Face", face.m_122416_()); }

        /**
         * Rotates about the origin: for EAST, local (1, -2) becomes (2, 1), and NORTH or any face
         * not listed leaves the offset unchanged.
         */
        private int[] rot(int x, int z) {                 // local (north-facing) offset turned to the hut's face
            return switch (face) {
                case SOUTH -> new int[]{-x, -z};
                case EAST -> new int[]{-z, x};
                case WEST -> new int[]{z, -x};
                default -> new int[]{x, z};
            };
        }
        private void foundationF(int x, int y, int z, BlockState s) { int[] r = rot(x, z); foundation(r[0], y, r[1], s); }
        /**
         * Rotates both corners and sorts them again, since a turn can swap which corner is
         * smaller. For EAST, (-3, -3) and (3, 8) become (3, -3) and (-8, 3), giving the box (-8,
         * -3) to (3, 3).
         */
        private void moundF(int x0, int z0, int x1, int z1, int topDy, int margin) {
            int[] a = rot(x0, z0), b = rot(x1, z1);
            mound(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), topDy, margin);
        }
        /**
         * Applies the same turn as rot, written inline, then places the block at the turned
         * offset.
         */
        private void putF(int x, int y, int z, BlockState s) {
            int rx, rz;
            switch (face) {
                case SOUTH -> { rx = -x; rz = -z; }
                case EAST -> { rx = -z; rz = x; }
                case WEST -> { rx = z; rz = -x; }
                default -> { rx = x; rz = z; }
            }
            put(rx, y, rz, s);
        }

        // ---------------------------------------------------------------- the smithy

        /** The smithy: a walled workshop with its door toward the hall, a covered yard behind it, and its smith. */
        private void buildSmithy(RandomSource rnd) {
            // Mounds the whole workshop-and-yard area, local z from -3 to 8, before anything is
            // placed on it.
            moundF(-3, -3, 3, 8, -1, 4);
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState wall = Blocks.f_50222_.m_49966_(), wall2 = Blocks.f_50224_.m_49966_();
            BlockState corner = Blocks.f_50734_.m_49966_(), roof = Blocks.f_152559_.m_49966_();
            BlockState floor = Blocks.f_50222_.m_49966_();
            BlockState yard = Blocks.f_50735_.m_49966_();
            BlockState post = Blocks.f_50000_.m_49966_();
            BlockState cover = Blocks.f_152561_.m_49966_();
            // the workshop: door at the front, opening at the back, two-tier roof
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                putF(x, -1, z, floor);
                foundationF(x, -2, z, Blocks.f_50069_.m_49966_());
                boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3, corn = Math.abs(x) == 3 && Math.abs(z) == 3;
                // Edge blocks become corners first, then the top course, then the accent wall
                // where x + y + z is a multiple of 3. At (3, 0, 0) the sum is 3; at (-3, 0, 0)
                // Java's remainder of -3 is also 0, so both take the accent.
                for (int y = 0; y <= 3; y++) putF(x, y, z, !edge ? air : corn ? corner
                        : y == 3 ? Blocks.f_152589_.m_49966_() : (x + y + z) % 3 == 0 ? wall2 : wall);
                putF(x, 4, z, roof);
                // The upper roof tier covers the inner 5 by 5: a 3 by 3 core with a centre block,
                // and a ring of cover around it.
                if (Math.abs(x) <= 2 && Math.abs(z) <= 2)
                    putF(x, 5, z, Math.abs(x) <= 1 && Math.abs(z) <= 1
                            ? (x == 0 && z == 0 ? corner : roof) : cover);
            }
            // Both door halves take face as their facing, so the door turns with the hut.
            putF(0, 0, -3, Blocks.f_50484_.m_49966_().m_61124_(net.minecraft.world.level.block.DoorBlock.f_52726_, face).m_61124_(net.minecraft.world.level.block.DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
            putF(0, 1, -3, Blocks.f_50484_.m_49966_().m_61124_(net.minecraft.world.level.block.DoorBlock.f_52726_, face).m_61124_(net.minecraft.world.level.block.DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            putF(0, 0, 3, air); putF(0, 1, 3, air);                           // opening to the yard
            // Windows fill the side walls at local z = ±1, two blocks high.
            for (int[] w : new int[][]{{-3, -1}, {-3, 1}, {3, -1}, {3, 1}}) { putF(w[0], 1, w[1], Blocks.f_50183_.m_49966_()); putF(w[0], 2, w[1], Blocks.f_50183_.m_49966_()); }
            putF(-2, 0, -2, Blocks.f_50625_.m_49966_());
            putF(-2, 0, -1, Blocks.f_50322_.m_49966_());
            putF(-2, 0, 1, Blocks.f_50618_.m_49966_());
            putF(-2, 1, 1, Blocks.f_50618_.m_49966_());
            putF(2, 0, 1, Blocks.f_50348_.m_49966_());
            putF(2, 0, 2, Blocks.f_50348_.m_49966_());
            putF(2, 0, -2, Blocks.f_50622_.m_49966_());
            putF(-2, 2, 2, Blocks.f_50681_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, false));
            putF(2, 3, -2, Blocks.f_50681_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, true));
            // the yard: corner posts, a covered roof and the forge spot
            for (int x = -3; x <= 3; x++) for (int z = 4; z <= 8; z++) {
                // Here x + z ranges from 1 to 11, since z is at least 4, so every fourth diagonal
                // gets the other floor block and no remainder is negative.
                putF(x, -1, z, ((x + z) % 4 == 0) ? Blocks.f_50736_.m_49966_() : yard);
                foundationF(x, -2, z, Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 3; y++) putF(x, y, z, air);
                // Posts stand only at the four yard corners: x = ±3 at z = 4 and at z = 8.
                boolean post2 = Math.abs(x) == 3 && (z == 4 || z == 8);
                if (post2) for (int y = 0; y <= 3; y++) putF(x, y, z, post);
                // Cover roofs the yard except along its side and back edges, which take the same
                // block as the workshop's top course.
                putF(x, 4, z, (Math.abs(x) != 3 && z != 8) ? cover : Blocks.f_152589_.m_49966_());
            }
            // A back row at z = 8 and a column in its middle up to y 6, capped at y 7, close the
            // rear of the yard.
            for (int x = -2; x <= 2; x++) putF(x, 0, 8, Blocks.f_50076_.m_49966_());
            for (int y = 0; y <= 6; y++) putF(0, y, 8, Blocks.f_50076_.m_49966_());
            putF(0, 7, 8, Blocks.f_50683_.m_49966_());
            putF(0, 1, 7, Blocks.f_152477_.m_49966_());
            putF(0, 0, 7, Blocks.f_50450_.m_49966_());
            putF(-1, 0, 7, Blocks.f_50620_.m_49966_());
            putF(1, 0, 7, Blocks.f_50620_.m_49966_());
            putF(-1, 1, 7, Blocks.f_50620_.m_49966_());
            putF(1, 1, 7, Blocks.f_50620_.m_49966_());
            putF(-2, 0, 6, Blocks.f_152477_.m_49966_());
            putF(2, 0, 6, Blocks.f_152476_.m_49966_().m_61124_(net.minecraft.world.level.block.LayeredCauldronBlock.f_153514_, 3));
            putF(0, 0, 5, Blocks.f_50322_.m_49966_());
            putF(-2, 0, 4, Blocks.f_50623_.m_49966_().m_61124_(net.minecraft.world.level.block.GrindstoneBlock.f_53179_, net.minecraft.world.level.block.state.properties.AttachFace.FLOOR));
            putF(2, 0, 4, Blocks.f_50625_.m_49966_());
            putF(-2, 0, 5, Blocks.f_50184_.m_49966_());
            putF(2, 3, 5, Blocks.f_50681_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, true));
            putF(-2, 3, 7, Blocks.f_50681_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, true));
            putF(1, 0, -4, Blocks.f_50479_.m_49966_());
            putF(1, 1, -4, Blocks.f_50681_.m_49966_());
            // The smith is spawned only when the origin lies in the chunk being built, so a piece
            // spread over several chunks adds a single smith.
            if (inChunk(0, 0, 0)) {
                GoblinEntity smith = ModGoblins.GOBLIN.get().m_20615_(level().m_6018_());
                if (smith != null) {
                    smith.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5, rnd.m_188501_() * 360, 0);
                    smith.m_21530_();
                    smith.m_6518_(level(), level().m_6436_(origin), MobSpawnType.STRUCTURE, null, null);
                    smith.setRole(GoblinEntity.SMITH, 0, false);
                    // The forge spot is local (0, 6), turned by face and added to the origin.
                    int[] f = rot(0, 6); smith.setForge(origin.m_7918_(f[0], 0, f[1]));      // the forge spot in the yard
                    level().m_47205_(smith);
                }
            }
        }

        /**
         * The smithy has its own builder. Every other hut is the 5 by 5 shell below, fitted either
         * for the shaman or with plain furnishings.
         */
        @Override protected void build(RandomSource rnd) {
            if (variant == SMITHY) { buildSmithy(rnd); return; }
            // Mounds the hut's 5 by 5 footprint with a margin of 3.
            moundF(-2, -2, 2, 2, -1, 3);
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState wall, wall2, corner, roof, floor;
            // per-variant palette: wall, accent wall, corner posts, roof, floor
            switch (variant) {
                case 1 -> { wall = Blocks.f_50005_.m_49966_(); wall2 = Blocks.f_50741_.m_49966_(); corner = Blocks.f_50000_.m_49966_(); roof = Blocks.f_50335_.m_49966_(); floor= Blocks.f_50546_.m_49966_(); }
                case 2 -> { wall = Blocks.f_220843_.m_49966_(); wall2 = Blocks.f_220844_.m_49966_(); corner = Blocks.f_50003_.m_49966_(); roof = Blocks.f_50054_.m_49966_().m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_, true); floor= Blocks.f_152481_.m_49966_(); }
                case 3 -> { wall = Blocks.f_50222_.m_49966_(); wall2 = Blocks.f_50224_.m_49966_(); corner = Blocks.f_50734_.m_49966_(); roof = Blocks.f_152559_.m_49966_(); floor= Blocks.f_50222_.m_49966_(); }
                case 4 -> { wall = Blocks.f_50223_.m_49966_(); wall2 = Blocks.f_50745_.m_49966_(); corner = Blocks.f_50004_.m_49966_(); roof = Blocks.f_152471_.m_49966_().m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_, true); floor= Blocks.f_152544_.m_49966_(); }
                default -> { wall = Blocks.f_50652_.m_49966_(); wall2 = Blocks.f_50079_.m_49966_(); corner = Blocks.f_49999_.m_49966_(); roof = Blocks.f_50546_.m_49966_(); floor= Blocks.f_50493_.m_49966_(); }
            }
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                putF(x, -1, z, floor);
                foundationF(x, -2, z, Blocks.f_50069_.m_49966_());
                boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
                boolean corn = Math.abs(x) == 2 && Math.abs(z) == 2;
                // Follows the same edge and accent rule as the smithy, one size smaller: walls
                // stand on the ring at ±2 and run from y 0 to 2.
                for (int y = 0; y <= 2; y++) putF(x, y, z, !edge ? air : corn ? corner : (x + y + z) % 3 == 0 ? wall2 : wall);
                putF(x, 3, z, roof);
                // A 3 by 3 peak sits above the roof, with the corner block at its centre.
                if (Math.abs(x) <= 1 && Math.abs(z) <= 1) putF(x, 4, z, x == 0 && z == 0 ? corner : roof);
            }
            // The door sits at local (0, -2), on the side that faces the hall.
            putF(0, 0, -2, Blocks.f_50484_.m_49966_().m_61124_(net.minecraft.world.level.block.DoorBlock.f_52726_, face).m_61124_(net.minecraft.world.level.block.DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
            putF(0, 1, -2, Blocks.f_50484_.m_49966_().m_61124_(net.minecraft.world.level.block.DoorBlock.f_52726_, face).m_61124_(net.minecraft.world.level.block.DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            putF(-2, 1, 0, air); putF(2, 1, 0, air);  // wall-gap windows
            // The shaman's hut adds its fittings and returns before the plain furnishings and the
            // random goblins.
            if (variant == SHAMAN) {
                putF(-1, 0, 1, Blocks.f_152476_.m_49966_().m_61124_(net.minecraft.world.level.block.LayeredCauldronBlock.f_153514_, 3));
                putF(1, 0, 1, Blocks.f_50255_.m_49966_());
                putF(1, 0, 0, Blocks.f_152490_.m_49966_()); putF(1, 1, 0, Blocks.f_152492_.m_49966_());
                putF(-1, 0, 0, Blocks.f_152602_.m_49966_()); putF(0, 0, 1, Blocks.f_50346_.m_49966_());
                putF(-1, 1, 1, Blocks.f_152519_.m_49966_().m_61124_(net.minecraft.world.level.block.CandleBlock.f_152790_, 3).m_61124_(net.minecraft.world.level.block.CandleBlock.f_152791_, true)); // three lit candles
                // These overwrite the window gaps opened just above, so the shaman's hut has no
                // open windows.
                putF(-2, 1, 0, Blocks.f_50185_.m_49966_()); putF(2, 1, 0, Blocks.f_50185_.m_49966_());
                putF(0, 5, 0, Blocks.f_50701_.m_49966_());
                // One shaman is spawned, and only from the chunk that holds the origin.
                if (inChunk(0, 0, 0)) {
                    GoblinEntity shaman = ModGoblins.GOBLIN.get().m_20615_(level().m_6018_());
                    if (shaman != null) {
                        shaman.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5, rnd.m_188501_() * 360, 0);
                        shaman.m_21530_();
                        shaman.m_6518_(level(), level().m_6436_(origin), MobSpawnType.STRUCTURE, null, null);
                        shaman.setRole(GoblinEntity.SHAMAN, GoblinEntity.LEAF, false);
                        level().m_47205_(shaman);
                    }
                }
                return;
            }
            // Plain huts get fittings just outside the walls, at local distance 3 in front of the
            // door and on one side.
            putF(1, 0, -3, Blocks.f_50479_.m_49966_());
            putF(1, 1, -3, Blocks.f_50681_.m_49966_());
            // Choices drawn from rnd make huts of the same palette differ in their furnishings.
            putF(-1, 0, -3, rnd.m_188499_() ? Blocks.f_50618_.m_49966_() : Blocks.f_50335_.m_49966_());
            putF(-3, 0, 0, Blocks.f_50479_.m_49966_());
            putF(-3, 1, 0, Blocks.f_50335_.m_49966_());
            // The carpet colour follows the variant; the last option covers variant 0 and any
            // other value.
            BlockState carpet = (variant == 1 ? Blocks.f_50348_ : variant == 2 ? Blocks.f_50337_ : Blocks.f_50349_).m_49966_();
            putF(-1, 0, 1, carpet); putF(-1, 0, 0, carpet);
            putF(1, 0, 1, rnd.m_188499_() ? Blocks.f_50618_.m_49966_() : Blocks.f_50715_.m_49966_());
            putF(1, 1, 1, Blocks.f_50081_.m_49966_());
            if (inChunk(0, 0, 0)) spawnGoblins(this, level(), origin, 1 + rnd.m_188503_(3), rnd);     // one to three goblins per hut
        }
    }

    /** A single tree on a grass block: the mana tree or the planted ancestral tree. */
    public static class Grove extends VoidPiece {
        /**
         * 0 grows the mana tree and any other value grows the planted ancestral tree; the value is
         * saved under Kind.
         */
        private final int kind;
        /**
         * The box leaves room for the canopy: 12 above the origin and 3 each way.
         */
        public Grove(BlockPos origin, int kind) { super(VoidStructures.GOBLIN_GROVE.get(), origin, box(origin, 3, 2, 12)); this.kind = kind; }
        public Grove(CompoundTag tag) { super(VoidStructures.GOBLIN_GROVE.get(), tag); this.kind = tag.m_128451_("Kind"); }
        @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) { super.m_183620_(ctx, tag); tag.m_128405_("Kind", kind); }

        @Override protected void build(RandomSource rnd) {
            if (!inChunk(0, 0, 0)) return;            // only the chunk holding the trunk grows the tree
            put(0, -1, 0, Blocks.f_50440_.m_49966_());
            // grow the tree with its configured feature
            level().m_9598_().m_175515_(Registries.f_256911_)
                    .m_123009_(kind == 0 ? ModExtras.MANA_TREE : ModAncestral.PLANTED_TREE)
                    .ifPresent(f -> f.m_224953_(level(), generator(), rnd, origin));
        }
    }

    /** The central hall: a mounded room with a stepped roof, chests, the goblin king and two goblins. */
    public static class Hall extends VoidPiece {
        /**
         * A box of radius 6 covers the mound and the shell, and 10 above reaches the roof's top
         * block.
         */
        public Hall(BlockPos origin) { super(VoidStructures.GOBLIN_HALL.get(), origin, box(origin, 6, 5, 10)); }
        public Hall(CompoundTag tag) { super(VoidStructures.GOBLIN_HALL.get(), tag); }

        @Override protected void build(RandomSource rnd) {
            // Mounds the 13 by 13 footprint with a margin of 4 before the shell goes on.
            mound(-6, -6, 6, 6, -1, 4);
            BlockState air = Blocks.f_50016_.m_49966_();
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                foundation(x, -2, z, Blocks.f_50069_.m_49966_());
                // The inner 11 by 11 floor uses one block and the outer ring another.
                put(x, -1, z, Math.abs(x) <= 5 && Math.abs(z) <= 5 ? Blocks.f_50741_.m_49966_() : Blocks.f_50652_.m_49966_());
                boolean edge = Math.abs(x) == 5 || Math.abs(z) == 5;
                boolean corn = Math.abs(x) == 5 && Math.abs(z) == 5;
                // Walls stand on the ring at ±5. Their top course at y 4 is a log whose axis
                // follows the wall: Z for the walls at x = ±5 and X for those at z = ±5. The outer
                // ring at ±6 is cleared up to y 4.
                for (int y = 0; y <= 4; y++)
                    if (Math.abs(x) <= 5 && Math.abs(z) <= 5)
                        put(x, y, z, !edge ? air : corn ? Blocks.f_50000_.m_49966_()
                                : y == 4 ? Blocks.f_50005_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Math.abs(x) == 5 ? Direction.Axis.Z : Direction.Axis.X)
                                : (x * 3 + y + z) % 4 == 0 ? Blocks.f_50079_.m_49966_() : Blocks.f_50652_.m_49966_());
                    else put(x, y, z, air);
                // The roof steps by ring index: rings 6 and 5 sit at y 5, rings 4 and 3 at y 6,
                // rings 2 and 1 at y 7 and the centre at y 8. The centre is then capped with
                // blocks at y 9 and 10.
                int level = Math.max(Math.abs(x), Math.abs(z));
                if (level <= 6) put(x, 5 + (6 - level) / 2, z, Blocks.f_50741_.m_49966_());                // stepped roof
            }
            put(0, 9, 0, Blocks.f_50000_.m_49966_()); put(0, 10, 0, Blocks.f_50479_.m_49966_());
            for (int y = 0; y <= 2; y++) { put(0, y, 5, air); put(-1, y, 5, air); }               // two-wide doorway on the south wall
            for (int[] w : new int[][]{{-5, 2, -2}, {-5, 2, 2}, {5, 2, -2}, {5, 2, 2}, {-2, 2, -5}, {2, 2, -5}})
                put(w[0], w[1], w[2], Blocks.f_50132_.m_49966_());
            // A stair facing north at (0, -4), with blocks beside it at x = ±1 and two more behind
            // it in the north wall.
            put(0, 0, -4, Blocks.f_50269_.m_49966_().m_61124_(net.minecraft.world.level.block.StairBlock.f_56841_, Direction.NORTH));
            put(-1, 0, -4, Blocks.f_50074_.m_49966_()); put(1, 0, -4, Blocks.f_50074_.m_49966_());
            put(0, 1, -5, Blocks.f_50074_.m_49966_()); put(0, 2, -5, Blocks.f_50074_.m_49966_());
            for (int dz = -2; dz <= 0; dz++) { put(-4, 0, dz, Blocks.f_50350_.m_49966_()); put(-3, 0, dz, Blocks.f_50350_.m_49966_()); }
            put(-4, 0, -3, Blocks.f_50340_.m_49966_()); put(-3, 0, -3, Blocks.f_50340_.m_49966_());
            // loot chests along the east wall
            chest(4, 0, -4, Blocks.f_50087_.m_49966_().m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, Direction.WEST), new ResourceLocation("minecraft", "chests/village/village_weaponsmith"));
            chest(4, 0, 2, Blocks.f_50087_.m_49966_().m_61124_(net.minecraft.world.level.block.ChestBlock.f_51478_, Direction.WEST), new ResourceLocation("minecraft", "chests/simple_dungeon"));
            put(4, 0, -1, Blocks.f_50091_.m_49966_());
            put(3, 0, 3, Blocks.f_50256_.m_49966_());

            for (int[] t : new int[][]{{-4, 2, -4}, {4, 2, -4}, {-4, 2, 4}, {4, 2, 4}})
                put(t[0], t[1], t[2], Blocks.f_50681_.m_49966_().m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, false));
            // the king stands north of the centre, facing the door, with his home by the west wall
            if (inChunk(0, 0, 0)) {
                GoblinKingEntity king = ModGoblins.GOBLIN_KING.get().m_20615_(level().m_6018_());
                if (king != null) {
                    BlockPos bed = origin.m_7918_(-4, 0, -1);
                    // The king stands 2.5 blocks north of the centre with a yaw of 180. His home,
                    // (-4, 0, -1) by the west wall, is also the position passed to his spawn
                    // setup.
                    king.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() - 2.5, 180, 0);
                    king.setHome(bed);
                    king.m_6518_(level(), level().m_6436_(bed), MobSpawnType.STRUCTURE, null, null);
                    level().m_47205_(king);
                }
                // Two more goblins stand at (2, 0, 2), south-east of the centre.
                spawnGoblins(this, level(), origin.m_7918_(2, 0, 2), 2, rnd);
            }
        }
    }

    /** A round plaza south of the hall: a centrepiece, a frame of logs, skulls on posts and banners. */
    public static class Plaza extends VoidPiece {
        /**
         * A box of radius 5 covers the round footprint and the posts at x = ±4.
         */
        public Plaza(BlockPos origin) { super(VoidStructures.GOBLIN_PLAZA.get(), origin, box(origin, 5, 3, 5)); }
        public Plaza(CompoundTag tag) { super(VoidStructures.GOBLIN_PLAZA.get(), tag); }

        @Override protected void build(RandomSource rnd) {
            mound(-4, -4, 4, 4, -1, 2);
            BlockState air = Blocks.f_50016_.m_49966_();
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                // x² + z² ≤ 20 keeps (4, 2) and (3, 3) but drops (4, 3) and the corners, which
                // rounds off the 9 by 9 plot.
                if (x * x + z * z > 20) continue;                // round footprint
                foundation(x, -2, z, Blocks.f_50069_.m_49966_());
                // Each floor block is drawn from the random, so the paving mix differs between
                // plazas.
                put(x, -1, z, rnd.m_188503_(4) == 0 ? Blocks.f_49994_.m_49966_() : rnd.m_188503_(3) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_152481_.m_49966_());
                for (int y = 0; y <= 3; y++) put(x, y, z, air);
            }
            // The centrepiece stands on the centre, with floor blocks under its four side
            // neighbours and other blocks on its four diagonals.
            put(0, 0, 0, Blocks.f_50683_.m_49966_());
            for (int[] s : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) put(s[0], -1, s[1], Blocks.f_50652_.m_49966_());
            for (int[] s : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) put(s[0], 0, s[1], Blocks.f_50409_.m_49966_());
            // the log frame
            for (int i = -1; i <= 1; i++) {
                put(i, 0, -3, Blocks.f_50005_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Direction.Axis.X));
                put(i, 0, 3, Blocks.f_50005_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Direction.Axis.X));
                put(-3, 0, i, Blocks.f_50005_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                put(3, 0, i, Blocks.f_50005_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Direction.Axis.Z));
            }
            // Mirrors the posts, skulls, banners and corner blocks on both sides, with sx = -1 and
            // then 1.
            for (int sx = -1; sx <= 1; sx += 2) {
                put(sx * 3, 0, -3, air);
                put(sx * 4, 0, -2, Blocks.f_50274_.m_49966_());
                put(sx * 4, 1, -2, Blocks.f_50275_.m_49966_());
                // a skull on each post, turned outward
                put(sx * 4, 2, -2, Blocks.f_50310_.m_49966_().m_61124_(net.minecraft.world.level.block.SkullBlock.f_56314_, sx < 0 ? 12 : 4));
                put(sx * 4, 0, 2, Blocks.f_50427_.m_49966_().m_61124_(net.minecraft.world.level.block.BannerBlock.f_49007_, sx < 0 ? 12 : 4));
                put(sx * 2, 0, 4, Blocks.f_50618_.m_49966_());
            }
            put(0, 1, -4, Blocks.f_50681_.m_49966_());
            put(0, 0, -4, Blocks.f_50479_.m_49966_());
        }
    }

    /** A watchtower on stilts with a ladder, a platform with a rim, corner lanterns, a banner and a guard. */
    public static class Tower extends VoidPiece {
        /**
         * The box reaches 10 above the origin for the platform, its rim and the lanterns at y 8.
         */
        public Tower(BlockPos origin) { super(VoidStructures.GOBLIN_TOWER.get(), origin, box(origin, 3, 4, 10)); }
        public Tower(CompoundTag tag) { super(VoidStructures.GOBLIN_TOWER.get(), tag); }

        @Override protected void build(RandomSource rnd) {
            // Mounds the 3 by 3 stilt footprint with a margin of 2.
            mound(-1, -1, 1, 1, -1, 2);
            // The stilts are a 3 by 3 column up to y 5, with different blocks at the four corners.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                foundation(x, -1, z, Blocks.f_50069_.m_49966_());
                boolean corner = Math.abs(x) == 1 && Math.abs(z) == 1;
                for (int y = 0; y <= 5; y++)
                    put(x, y, z, corner ? Blocks.f_50000_.m_49966_() : Blocks.f_50741_.m_49966_());
            }
            // a ladder up the north side to the platform
            for (int y = 0; y <= 6; y++) put(0, y, -2, Blocks.f_50155_.m_49966_().m_61124_(net.minecraft.world.level.block.LadderBlock.f_54337_, Direction.NORTH));
            // platform and its rim, open above the ladder
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                // The platform at y 6 overwrites the ladder's top rung, and the rim at y 7 skips
                // (0, -2) above the ladder.
                put(x, 6, z, Blocks.f_50741_.m_49966_());
                boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
                if (edge && !(x == 0 && z == -2)) put(x, 7, z, Blocks.f_50479_.m_49966_());
            }
            // This must come after the platform loop, which would otherwise fill the gap.
            put(0, 6, -2, Blocks.f_50016_.m_49966_());                      // the ladder opening
            // Lanterns sit on the rim's corners at y 8.
            for (int[] c : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) put(c[0], 8, c[1], Blocks.f_50681_.m_49966_());
            put(0, 7, 2, Blocks.f_50427_.m_49966_());
            if (inChunk(0, 0, 0)) {
                GoblinEntity g = ModGoblins.GOBLIN.get().m_20615_(level().m_6018_());
                if (g != null) {
                    // The archer stands at y + 7 on the platform and spawns only from the chunk
                    // that holds the origin.
                    g.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_() + 7, origin.m_123343_() + 0.5, rnd.m_188501_() * 360, 0);
                    g.m_21530_();
                    g.m_6518_(level(), level().m_6436_(origin), MobSpawnType.STRUCTURE, null, null);
                    g.setRole(GoblinEntity.ARCHER, 0, false);
                    level().m_47205_(g);
                }
            }
        }
    }

    /**
     * A ring of posts at the planned radius, each standing on the ground below it, with gaps at
     * the four cardinal gates and taller lantern-topped posts beside them.
     */
    public static class Palisade extends VoidPiece {
        /**
         * Ring radius from the plan, saved under Radius.
         */
        private final int radius;
        public Palisade(BlockPos hall, int radius) {
            // The box is centred on the hall, spans radius + 1 each way and reaches 16 above and
            // below, because the posts follow the terrain around the ring.
            super(VoidStructures.GOBLIN_PALISADE.get(), hall, box(hall, radius + 1, 16, 16));
            this.radius = radius;
        }
        public Palisade(CompoundTag tag) { super(VoidStructures.GOBLIN_PALISADE.get(), tag); this.radius = tag.m_128451_("Radius"); }
        @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) { super.m_183620_(ctx, tag); tag.m_128405_("Radius", radius); }

        @Override protected void build(RandomSource rnd) {
            int r = radius;
            // Scans the square around the ring and keeps columns within 0.55 of the radius. For r
            // = 30, (29, 8) is 30.08 away and is kept, while (30, 8) is 31.05 away and is skipped.
            for (int x = -r - 1; x <= r + 1; x++) for (int z = -r - 1; z <= r + 1; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (Math.abs(d - r) > 0.55) continue;            // only the ring itself
                int px = origin.m_123341_() + x, pz = origin.m_123343_() + z;
                if (!inChunk(x, 0, z)) continue;
                double a = Math.atan2(z, x);
                double gate = Double.MAX_VALUE;   // arc length to the nearest cardinal gate
                // Gate bearings are −π, −π/2, 0, π/2 and π. Both ends are included, so angles near
                // ±π find the negative-x gate from either side.
                for (double g = -Math.PI; g <= Math.PI + 0.01; g += Math.PI / 2)
                    gate = Math.min(gate, Math.abs(Mth.m_14175_((a - g) * 57.2957763671875)) * 0.01745329238474369 * r);
                // Columns less than 1.6 blocks along the ring from a gate bearing stay open.
                // Columns from 1.6 up to 2.6 become the gate posts on each side.
                if (gate < 1.6) continue;
                // Each post stands on the ground found under any plants at its own column, not at
                // the hall's height.
                int y = surface(level(), px, pz);
                BlockPos ground = new BlockPos(px, y - 1, pz);
                // only on dry, solid ground with replaceable space above
                BlockState below = level().m_8055_(ground);
                // Skips a column whose top block holds fluid, fails the state test, belongs to
                // either tag listed, or has a block above that cannot be replaced.
                if (!below.m_60819_().m_76178_() || !below.m_280296_()
                        || below.m_204336_(net.minecraft.tags.BlockTags.f_13106_)
                        || below.m_204336_(net.minecraft.tags.BlockTags.f_13090_)
                        || !level().m_8055_(ground.m_7494_()).m_247087_()) continue;
                // dy turns the world height into the piece's local y, relative to the hall.
                int dy = y - origin.m_123342_();
                boolean post = gate < 2.6;            // gate posts stand taller, topped with a lantern
                // Other posts are 2 or 3 blocks tall by the parity of 7x + 13z. At (30, 8) the sum
                // 210 + 104 = 314 is even, so the post is 2 tall and its top block goes at dy + 2.
                int h = post ? 4 : 2 + Math.floorMod(x * 7 + z * 13, 2);
                for (int i = 0; i < h; i++) put(x, dy + i, z, Blocks.f_50000_.m_49966_());
                put(x, dy + h, z, post ? Blocks.f_50681_.m_49966_() : Blocks.f_50479_.m_49966_());
            }
        }
    }

    /** A grass plot framed by logs with mana mushrooms scattered inside. */
    public static class Farm extends VoidPiece {
        /**
         * A box of radius 3 matches the 7 by 7 plot, with 3 blocks above and below.
         */
        public Farm(BlockPos origin) { super(VoidStructures.GOBLIN_FARM.get(), origin, box(origin, 3, 3, 3)); }
        public Farm(CompoundTag tag) { super(VoidStructures.GOBLIN_FARM.get(), tag); }

        @Override protected void build(RandomSource rnd) {
            mound(-3, -3, 3, 3, -1, 2);
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                foundation(x, -2, z, Blocks.f_50069_.m_49966_());
                boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                // Edge blocks are logs whose axis runs along their side of the frame, and inner
                // blocks are grass. The three blocks above every column are cleared.
                put(x, -1, z, edge
                        ? Blocks.f_49999_.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, Math.abs(x) == 3 ? Direction.Axis.Z : Direction.Axis.X)
                        : Blocks.f_50440_.m_49966_());
                for (int y = 0; y <= 2; y++) put(x, y, z, Blocks.f_50016_.m_49966_());
                // Mushrooms go only on inner blocks, each chosen separately from the random.
                if (!edge && rnd.m_188503_(3) == 0) put(x, 0, z, ModGoblins.MANA_MUSHROOM.get().m_49966_());
            }
            put(3, 0, 3, Blocks.f_50132_.m_49966_());
            put(3, 1, 3, Blocks.f_50081_.m_49966_());
        }
    }

    /** Two-wide paths from each hut door to the hall's door, paving natural ground and covering water sources. */
    public static class Paths extends VoidPiece {
        /**
         * Door points in world coordinates, one per planned hut, saved as packed longs under
         * Doors.
         */
        private final List<BlockPos> doors;
        public Paths(BlockPos hall, List<BlockPos> doors) { super(VoidStructures.GOBLIN_PATHS.get(), hall, box(hall, 45, 14, 14)); this.doors = doors; }
        public Paths(CompoundTag tag) {
            super(VoidStructures.GOBLIN_PATHS.get(), tag);
            this.doors = new ArrayList<>();
            // Rebuilds the list from the saved longs in their saved order.
            for (long l : tag.m_128467_("Doors")) doors.add(BlockPos.m_122022_(l));
        }
        @Override protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) { super.m_183620_(ctx, tag); tag.m_128388_("Doors", doors.stream().mapToLong(BlockPos::m_121878_).toArray()); }

        @Override protected void build(RandomSource rnd) {
            // The target lies 7 blocks south of the hall's centre, two blocks past its doorway at
            // z = 5.
            BlockPos hallDoor = origin.m_7918_(0, 0, 7);
            for (BlockPos door : doors) {
                int x0 = door.m_123341_(), z0 = door.m_123343_();
                int x1 = hallDoor.m_123341_(), z1 = hallDoor.m_123343_();
                // The line takes as many steps as the larger of its x and z spans, so consecutive
                // points differ by at most one block on each axis.
                int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
                for (int i = 0; i <= steps; i++) {
                    // Points are interpolated with truncating integer division. From (10, 0) to
                    // (0, 7) over 10 steps, step 5 lands on (5, 3), since 35 / 10 truncates to 3.
                    int x = x0 + (x1 - x0) * i / Math.max(1, steps);
                    int z = z0 + (z1 - z0) * i / Math.max(1, steps);
                    for (int w = 0; w <= 1; w++) {                // widen across the main direction
                        // The second block goes along z when the x span is larger and along x
                        // otherwise, which makes the path two blocks across its main direction.
                        int px = x + (Math.abs(x1 - x0) > Math.abs(z1 - z0) ? 0 : w);
                        int pz = z + (Math.abs(x1 - x0) > Math.abs(z1 - z0) ? w : 0);
                        new BlockPos(px, 0, pz);
                        // Columns outside the chunk being built are skipped.
                        if (!inChunk(px - origin.m_123341_(), 0, pz - origin.m_123343_())) continue;
                        // Works on the first non-vegetation block of the column. Hut floors and
                        // other blocks stay untouched unless they match one of the cases below.
                        int y = ground(level(), px, pz) - 1;
                        BlockPos p = new BlockPos(px, y, pz);
                        BlockState s = level().m_8055_(p);
                        // A water source is covered with a solid block, and any non-air
                        // replaceable block above it is cleared.
                        if (s.m_60713_(Blocks.f_49990_) && s.m_60819_().m_76170_()) {
                            level().m_7731_(p, Blocks.f_50741_.m_49966_(), 2);
                            BlockState above = level().m_8055_(p.m_7494_());
                            if (!above.m_60795_() && above.m_247087_()) level().m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                        } else if (s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_)
                                || s.m_60713_(Blocks.f_50546_) || s.m_60713_(Blocks.f_50599_)) {
                            // Natural ground is paved with a random mix of two blocks, and any
                            // non-air replaceable block above it is cleared.
                            level().m_7731_(p, rnd.m_188503_(5) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_152481_.m_49966_(), 2);
                            BlockState above = level().m_8055_(p.m_7494_());
                            if (!above.m_60795_() && above.m_247087_()) level().m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
        }
    }
}
