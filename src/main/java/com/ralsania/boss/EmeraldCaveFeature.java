/*
 * Generates a domed cavern as a world-gen feature and can later convert that cavern into a boss
 * arena. Placement snaps the origin to the chunk centre and checks for rock. `build` then carves
 * the dome from a wobbly outline (`wallRadius`) and an elliptical roof profile (`ceiling`), lines
 * it with a shell and lays a random floor. It then scatters ruins, and finally paves a centre disc
 * and sets the core ore on it. `awaken` runs later on a live level at the same centre: it spends
 * all dormant ore in reach, clears pillar cells and ruin blocks, and repaves the floor. It also
 * builds a height-sorted list of `Piece` entries for four 3x3 pillars and hands that list to a
 * newly spawned boss. Both stages share `RADIUS`, `HEIGHT` and `PILLAR_AT` and take the floor as
 * one block below the centre.
 */
package com.ralsania.boss;

import com.ralsania.ritual.ModSites;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A domed cavern with a rim flecked with dormant emerald ore, a dormant core
 * at its centre and weathered ruins on the floor. {@link #awaken} turns it
 * into the boss arena.
 */
public class EmeraldCaveFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Nominal cavern radius: `wallRadius` wobbles around `RADIUS - 0.5`, and `awaken` treats
     * columns beyond `RADIUS + 1.5` as outside the arena.
     */
    public static final int RADIUS = 20;
    /**
     * Dome height above the floor at the centre; placement requires tagged rock `HEIGHT` blocks
     * above the origin, and several upward scans are bounded by multiples of it.
     */
    public static final int HEIGHT = 14;
    /**
     * Offset on both axes of the four pillar centres used by `awaken`; `ruins` lays rubble at the
     * same offset, written there as the literal 12.
     */
    public static final int PILLAR_AT = 12;

    public EmeraldCaveFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Returns false without touching the world when the snapped centre is within 8 of the world
     * bottom or either probe is not tagged rock; otherwise it carves the cave and records the
     * site.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        // The origin's x and z are masked down to their chunk corner before 8 is added, which also
        // holds for negatives: x = 37 becomes 40 and x = -5 becomes -8.
        BlockPos origin = context.m_159777_();
        // Snap horizontally to the chunk centre
        BlockPos at = new BlockPos((origin.m_123341_() & ~15) + 8, origin.m_123342_(), (origin.m_123343_() & ~15) + 8);
        // Needs room above the world bottom and tagged rock both at the
        // floor and at the top of the dome
        if (at.m_123342_() < level.m_141937_() + 8
                || !level.m_8055_(at).m_204336_(BlockTags.f_144267_)
                || !level.m_8055_(at.m_6630_(HEIGHT)).m_204336_(BlockTags.f_144267_)) {
            return false;
        }
        // The site is recorded only after carving, and only when both rock probes passed.
        build(level, at, context.m_225041_());
        ModSites.record(level, "emerald_cave", at);
        return true;
    }

    /**
     * Dormant ore with `CORE` set as given; `build` passes true only for the central 3x3x3 core,
     * and `awaken` tells the two kinds apart by this property.
     */
    private static BlockState dormant(boolean core) {
        return ModBosses.DORMANT_EMERALD_ORE.get().m_49966_()
                .m_61124_(DormantEmeraldOreBlock.CORE, core);
    }

    /** Lumpy horizontal outline of the cavern. */
    private static double wallRadius(double angle, double a, double b) {
        // Two sine terms with random phases put 3 and 7 bumps around the circle; the raw value
        // spans 19.5 ± 2.3, that is 17.2 to 21.8, and the cap trims it to at most 21.5.
        return Math.min(RADIUS + 1.5,
                RADIUS - 0.5 + 1.4 * Math.sin(3 * angle + a) + 0.9 * Math.sin(7 * angle + b));
    }

    /** Inner ceiling height above the floor at a horizontal distance; at least 4. */
    private static int ceiling(double distance, double wall) {
        // `inner` is `1 - (distance/wall)^2`, clamped at 0, giving an elliptical roof: distance 10
        // with wall 20 gives 0.75, sqrt 0.866, and 14 × 0.866 = 12.1 rounds to 12, plus 1 gives
        // 13; the centre gives 15 and the wall bottoms out at 4.
        double inner = Math.max(0.0, 1.0 - distance / wall * (distance / wall));
        return Math.max(4, (int) Math.round(HEIGHT * Math.sqrt(inner)) + 1);
    }

    /** Whether generation may overwrite a cell: air, fluids, replaceable blocks and the listed blocks and tags. */
    private static boolean replaceable(BlockState state) {
        // True for air, any state holding a non-empty fluid, states the engine reports as
        // replaceable, and the listed tags and blocks; `build` writes its roof, rim and
        // under-floor layers only into such cells and leaves every other block standing.
        return state.m_60795_()
                || !state.m_60819_().m_76178_()
                || state.m_247087_()
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50493_)
                || state.m_204336_(BlockTags.f_144262_)
                || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_144264_)
                || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144263_);
    }

    /** Carves the cavern around {@code at}, with its rim, floor, ruins and dormant core. */
    public static void build(WorldGenLevel level, BlockPos at, RandomSource random) {
        // The floor sits one below the origin, so the origin's layer is the first open one and the
        // base of the core.
        int y0 = at.m_123342_() - 1;
        // Both phases are drawn once per build, so every column shares the same outline.
        double wallA = random.m_188500_() * Math.PI * 2;
        double wallB = random.m_188500_() * Math.PI * 2;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The square scan runs 3 past `RADIUS` to reach the rim, which lies up to 2.2 beyond a
        // wall that is at most 21.5.
        int extent = RADIUS + 3;
        for (int dx = -extent; dx <= extent; dx++) {
            for (int dz = -extent; dz <= extent; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                double wall = wallRadius(Math.atan2(dz, dx), wallA, wallB);
                int x = at.m_123341_() + dx;
                int z = at.m_123343_() + dz;
                // Columns inside the outline are carved, a band up to 2.2 outside it becomes rim,
                // and anything farther is left alone.
                if (distance <= wall) {
                    // A 1-in-5 chance lifts this column's roof by one block so the ceiling is not
                    // smooth.
                    int ceiling = y0 + ceiling(distance, wall)
                            + (random.m_188503_(5) == 0 ? 1 : 0);
                    for (int y = y0 + 1; y <= ceiling; y++) {
                        // The interior is written without the `replaceable` test, so everything in
                        // the dome volume is cleared.
                        level.m_7731_(m.m_122178_(x, y, z), Blocks.f_50627_.m_49966_(), 2);
                    }
                    // Two roof layers go in above the open space, only where replaceable: the
                    // first can take dormant ore (roll under 0.05) or an accent (0.05 to 0.07);
                    // otherwise both use the 0.15 split between two rock kinds, so ore never lands
                    // in the second layer.
                    for (int y = ceiling + 1; y <= ceiling + 2; y++) {
                        m.m_122178_(x, y, z);
                        if (replaceable(level.m_8055_(m))) {
                            float roll = random.m_188501_();
                            level.m_7731_(m, y == ceiling + 1 && roll < 0.05f
                                    ? dormant(false)
                                    : y == ceiling + 1 && roll < 0.07f
                                            ? Blocks.f_220860_.m_49966_()
                                    : roll < 0.15f
                                            ? Blocks.f_152496_.m_49966_()
                                            : Blocks.f_152550_.m_49966_(), 2);
                        }
                    }
                    // The floor cell is overwritten unconditionally; the paved disc placed later
                    // replaces its centre.
                    level.m_7731_(m.m_122178_(x, y0, z), ruinFloor(distance, random), 2);
                    // Three layers under the floor are filled where replaceable, so the floor
                    // rests on rock instead of open caves or fluid.
                    for (int y = y0 - 3; y < y0; y++) {
                        m.m_122178_(x, y, z);
                        if (replaceable(level.m_8055_(m))) {
                            level.m_7731_(m, Blocks.f_152550_.m_49966_(), 2);
                        }
                    }
                } else if (distance <= wall + 2.2) {
                    // Rim: ore-flecked shell around the cavern
                    int ceiling = y0 + ceiling(wall - 0.5, wall) + 3;
                    // `ceiling(wall - 0.5, wall)` is 4 for every wall in range (wall 20: inner
                    // 0.049, 14 × 0.22 rounds to 3, plus 1, raised to 4), so the shell always
                    // spans `y0 - 2` to `y0 + 7`.
                    for (int y = y0 - 2; y <= ceiling; y++) {
                        m.m_122178_(x, y, z);
                        if (!replaceable(level.m_8055_(m))) continue;
                        float roll = random.m_188501_();
                        // Only the inner 1.2 of the 2.2 band can get ore: there the rolls give 7%
                        // ore, 11% and 6% for the two rock kinds and 76% base rock; the outer part
                        // gives 18%, 6% and 76%.
                        boolean deep = distance <= wall + 1.2;
                        level.m_7731_(m, deep && roll < 0.07f
                                ? dormant(false)
                                : roll < 0.18f
                                        ? Blocks.f_152496_.m_49966_()
                                        : roll < 0.24f
                                                ? Blocks.f_152551_.m_49966_()
                                                : Blocks.f_152550_.m_49966_(), 2);
                    }
                }
            }
        }
        // Ruins follow the carving because each ruin placement needs air; the disc and core come
        // afterwards and overwrite whatever is at their cells.
        ruins(level, at, y0, random);
        // Paved disc in the floor under the core, with a differently paved edge
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Keeps cells with `dx² + dz² ≤ 10`, a disc of radius about 3.16; cells with a
                // coordinate of ±3, such as (3, 1), get the edge block and the rest get the centre
                // block.
                if (dx * dx + dz * dz > 10) continue;
                level.m_7731_(m.m_122178_(at.m_123341_() + dx, y0, at.m_123343_() + dz),
                        Math.abs(dx) == 3 || Math.abs(dz) == 3
                                ? Blocks.f_152593_.m_49966_()
                                : Blocks.f_152555_.m_49966_(), 2);
            }
        }
        // The dormant core: a 3x3x3 block of core ore at the centre
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy < 3; dy++) {
                    // Core ore fills the origin's layer and the two above it, standing on the
                    // disc; `awaken` later removes these blocks by their `CORE` flag.
                    level.m_7731_(m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz), dormant(true), 2);
                }
            }
        }
    }

    /** Floor block for the weathered-ruins look, with a paved ring at distance 6. */
    private static BlockState ruinFloor(double distance, RandomSource random) {
        // One roll drives every choice: off the ring the bands give 38%, 24%, 14%, 10%, 9% and 5%;
        // on the ring 80% is paved, and rolls of 0.8 or more fall through to the later bands,
        // giving 6%, 9% and 5%.
        float roll = random.m_188501_();
        // Distances 5.5 to 6.5 form this ring, matching the first ring that `awaken` lays at
        // distance 6.
        if (Math.abs(distance - 6.0) < 0.5 && roll < 0.8f) {
            return Blocks.f_152593_.m_49966_();
        }
        if (roll < 0.38f) {
            return Blocks.f_152559_.m_49966_();
        }
        if (roll < 0.62f) {
            return Blocks.f_152595_.m_49966_();
        }
        if (roll < 0.76f) {
            return Blocks.f_152589_.m_49966_();
        }
        if (roll < 0.86f) {
            return Blocks.f_152594_.m_49966_();
        }
        if (roll < 0.95f) {
            return Blocks.f_152551_.m_49966_();
        }
        return Blocks.f_49994_.m_49966_();
    }

    /**
     * Every ruin placement goes through this test, so ruins never replace terrain, walls or one
     * another.
     */
    private static boolean air(WorldGenLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_();
    }

    /** Weathered ruins: wall stubs, rubble, scattered fragments, toppled pillars and hanging lanterns. */
    private static void ruins(WorldGenLevel level, BlockPos at, int floorY, RandomSource random) {
        // Three interchangeable blocks for wall stubs and rubble stacks, picked uniformly.
        BlockState[] shards = {
                Blocks.f_152589_.m_49966_(),
                Blocks.f_152594_.m_49966_(),
                Blocks.f_152555_.m_49966_()
        };
        // Bottom-half slab shared by rubble, loose pieces and fragments.
        BlockState brick = Blocks.f_152553_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);

        // Shattered wall stubs near the rim
        for (int i = 0; i < 12; i++) {
            // Twelve stubs every 30 degrees, offset by 15, sit at radius 16 rounded to whole
            // blocks; a stub is skipped if its base cell is not open.
            double angle = Math.toRadians(i * 30 + 15);
            BlockPos base = at.m_7918_((int) Math.round(Math.cos(angle) * (RADIUS - 4)), 0,
                    (int) Math.round(Math.sin(angle) * (RADIUS - 4)));
            if (!air(level, base)) continue;
            // Heights run 1 to 5, but the loop also stops at the first non-air cell; the top
            // block, if reached, has a 50% chance of being a different block.
            int height = 1 + random.m_188503_(5);
            for (int y = 0; y < height && air(level, base.m_6630_(y)); y++) {
                level.m_7731_(base.m_6630_(y), (y == height - 1 && random.m_188499_())
                        ? Blocks.f_152592_.m_49966_()
                        : shards[random.m_188503_(shards.length)], 2);
            }
            if (random.m_188499_()) { // some rubble at the foot
                Direction side = Direction.Plane.HORIZONTAL.m_235690_(random);
                // One random horizontal neighbour of the base gets a slab, if that neighbour is
                // open.
                if (air(level, base.m_121945_(side))) level.m_7731_(base.m_121945_(side), brick, 2);
            }
        }

        // Rubble around the four pillar spots
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                // Patches sit at (±12, ±12), where `awaken` puts its pillar footprints and later
                // clears these stacks to air.
                BlockPos patch = at.m_7918_(sx * 12, 0, sz * 12);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Each of the nine cells gets a stack of 1 to 4 shards, with filled cells
                        // skipped.
                        int stack = 1 + random.m_188503_(4);
                        for (int y = 0; y < stack; y++) {
                            BlockPos pos = patch.m_7918_(dx, y, dz);
                            if (air(level, pos)) level.m_7731_(pos,
                                    shards[random.m_188503_(shards.length)], 2);
                        }
                    }
                }
                for (int i = 0; i < 6; i++) { // loose slabs and blocks nearby
                    // Six tries within ±3 of the patch centre; repeats and filled cells are
                    // skipped, so fewer than six may land.
                    BlockPos grain = patch.m_7918_(random.m_188503_(7) - 3, 0, random.m_188503_(7) - 3);
                    if (!air(level, grain)) continue;
                    level.m_7731_(grain, random.m_188499_()
                            ? brick
                            : Blocks.f_152551_.m_49966_(), 2);
                }
            }
        }

        // Scattered fragments
        for (int i = 0; i < 26; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // There are 26 tries at a random angle and a distance of 5 to 19; on average one in
            // three becomes the plain block and the rest become slabs.
            double distance = 5 + random.m_188500_() * 14;
            BlockPos pos = at.m_7918_((int) Math.round(Math.cos(angle) * distance), 0,
                    (int) Math.round(Math.sin(angle) * distance));
            if (!air(level, pos)) continue;
            level.m_7731_(pos, random.m_188503_(3) == 0
                    ? Blocks.f_152551_.m_49966_()
                    : brick, 2);
        }

        // Toppled pillars lying in a random direction
        for (int i = 0; i < 3; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // Three logs start on a circle of radius 9 and run 3 to 6 blocks in one horizontal
            // direction, with their axis set to match it; filled cells are skipped without ending
            // the run.
            BlockPos start = at.m_7918_((int) Math.round(Math.cos(angle) * 9), 0,
                    (int) Math.round(Math.sin(angle) * 9));
            Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
            int length = 3 + random.m_188503_(4);
            for (int k = 0; k < length; k++) {
                BlockPos pos = start.m_5484_(dir, k);
                if (!air(level, pos)) continue;
                level.m_7731_(pos, Blocks.f_50138_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, dir.m_122434_()), 2);
            }
        }

        // Lanterns hung from the ceiling where it is high enough
        for (int i = 0; i < 7; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double distance = 4 + random.m_188500_() * 12;
            BlockPos column = at.m_7918_((int) Math.round(Math.cos(angle) * distance), 0,
                    (int) Math.round(Math.sin(angle) * distance));
            int height = column.m_123342_();
            // Climbs while the cell above is air, up to `HEIGHT + 2` = 16 above the column base,
            // so `height` ends on the last open cell under the roof.
            while (height < column.m_123342_() + HEIGHT + 2
                    && air(level, column.m_175288_(height + 1))) {
                height++;
            }
            // Columns with no roof inside the limit, or with a gap under 6, are skipped; because
            // the gap is at least 6 and the stub at most 5, the lantern ends up at least one block
            // above the column base.
            if (height >= column.m_123342_() + HEIGHT + 2 || height - column.m_123342_() < 6) continue;
            int stub = 2 + random.m_188503_(4);
            for (int k = 0; k < stub; k++) {
                // The stub hangs down from the topmost open cell, and the lantern goes directly
                // below it with its boolean property set to true.
                level.m_7731_(column.m_175288_(height - k), Blocks.f_50184_.m_49966_(), 2);
            }
            level.m_7731_(column.m_175288_(height - stub),
                    Blocks.f_50682_.m_49966_()
                            .m_61124_(LanternBlock.f_153459_, true), 2);
        }
    }

    /** A block placed during the pillar rise. */
    public record Piece(BlockPos pos, BlockState state) {}

    /** First non-air height above a cell, scanning at most {@code HEIGHT + 8} blocks. */
    private static int ceilingAt(ServerLevel level, BlockPos cell) {
        // Returns `cell.y + 22` when every cell in range is air, so no pillar is taller than 22
        // blocks.
        int y = cell.m_123342_();
        while (y < cell.m_123342_() + (HEIGHT + 8)
                && level.m_8055_(new BlockPos(cell.m_123341_(), y, cell.m_123343_())).m_60795_()) {
            y++;
        }
        return y;
    }

    /** Wakes the cavern with the normal boss; see {@link #awaken(ServerLevel, BlockPos, boolean)}. */
    public static ColossalEmeraldEntity awaken(ServerLevel level, BlockPos pos) {
        return awaken(level, pos, false);
    }

    /**
     * Wakes the cavern: spends the dormant ore, clears pillar spots and ruins,
     * repaves the floor, queues the four 3x3 pillars to rise bottom-up and
     * spawns the boss. {@code king} makes it the king variant.
     */
    public static ColossalEmeraldEntity awaken(ServerLevel level, BlockPos pos, boolean king) {
        // `pos` is taken as the centre that `build` used, so the floor is one below it.
        int y0 = pos.m_123342_() - 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The 36 footprint cells, nine per pillar around (±12, ±12), all at `pos`'s height; the
        // membership test below rebuilds positions at that same height so that `contains` can
        // match.
        List<BlockPos> cells = new ArrayList<>();
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        cells.add(pos.m_7918_(sx * PILLAR_AT + dx, 0, sz * PILLAR_AT + dz));
                    }
                }
            }
        }
        // Reaches one block farther than `build`'s scan.
        int reach = RADIUS + 4;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = pos.m_123341_() + dx;
                int z = pos.m_123343_() + dz;
                // Spend the dormant ore: core blocks are removed, the rest replaced
                for (int y = y0 - 3; y <= y0 + HEIGHT + 6; y++) {
                    // The ore scan covers `y0 - 3` to `y0 + HEIGHT + 6` in every column, including
                    // columns skipped later, so no dormant ore in range is left: core blocks
                    // become one state and rim and roof ore another.
                    BlockState s = level.m_8055_(m.m_122178_(x, y, z));
                    if (s.m_60734_() instanceof DormantEmeraldOreBlock) {
                        level.m_7731_(m, s.m_61143_(DormantEmeraldOreBlock.CORE)
                                ? Blocks.f_50016_.m_49966_()
                                : Blocks.f_152479_.m_49966_(), 2);
                    }
                }
                // Only columns with open space just above the floor belong to the arena
                boolean intact = false;
                // A column counts only if at least one of the seven cells above the floor is air,
                // which leaves out solid rock past the wall's wobble.
                for (int y = y0 + 1; y <= y0 + 7 && !intact; y++) {
                    intact = level.m_8055_(m.m_122178_(x, y, z)).m_60795_();
                }
                // 21.5 is the most `wallRadius` can return, so columns beyond it are never
                // repaved.
                if (d > RADIUS + 1.5 || !intact) {
                    continue;
                }
                // Clear pillar spots and ruins
                boolean pillar = cells.contains(new BlockPos(x, pos.m_123342_(), z));
                // Pillar cells lose every non-air block up to `y0 + 7`, while other columns lose
                // only blocks that `isRuin` matches, so the rock walls remain.
                for (int y = y0 + 1; y <= y0 + 7; y++) {
                    m.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(m);
                    if (!state.m_60795_() && (pillar || isRuin(state))) {
                        level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                // Floor overlay: rings every 6 blocks, a cross of strips,
                // a paved centre and plain paving elsewhere
                boolean ring = d > 2.5 && Math.abs(d - Math.round(d / 6.0) * 6.0) < 0.5;
                // Ring test examples: d = 12.3 gives round(2.05) × 6 = 12, and 0.3 < 0.5, so it is
                // a ring; d = 3 rounds to 6, which is 3 away, so it is not; `d > 2.5` stops the
                // centre from matching the multiple 0.
                boolean cross = (dx == 0 || dz == 0) && d > 3.5;
                // Ring takes precedence over cross, and cross over the centre disc where d < 3.5;
                // among the floor blocks, only the ring block changes for the king.
                level.m_7731_(m.m_122178_(x, y0, z), ring
                        ? (king ? Blocks.f_50539_.m_49966_()
                        : Blocks.f_152555_.m_49966_())
                        : cross ? Blocks.f_152589_.m_49966_()
                        : d < 3.5 ? Blocks.f_152593_.m_49966_()
                        : Blocks.f_152559_.m_49966_(), 2);
            }
        }
        // Eight accent blocks set into the floor around the centre
        for (int k = 0; k < 8; k++) {
            // Eight blocks at 22.5 + 45k degrees on radius 15 are set into the floor after the
            // overlay, so they replace it.
            double angle = Math.toRadians(k * 45 + 22.5);
            level.m_7731_(pos.m_7918_((int) Math.round(Math.cos(angle) * (RADIUS - 5)), -1,
                    (int) Math.round(Math.sin(angle) * (RADIUS - 5))),
                    Blocks.f_220860_.m_49966_(), 2);
        }
        // Pieces are only collected here, not placed; `List.sort` is stable, so after the sort by
        // y, cells at the same height keep their footprint order.
        List<Piece> pieces = new ArrayList<>();
        for (BlockPos cell : cells) {
            // Each cell's pillar fills from `pos`'s height up to the first non-air block, so the
            // pillars reach the roof above the cleared cells.
            int top = ceilingAt(level, cell);
            for (int y = cell.m_123342_(); y < top; y++) {
                int h = y - cell.m_123342_();
                // The cap is checked first, so it wins even where `h % 4 == 3`; below it every
                // fourth layer (h = 3, 7, 11…) is a band, and the king swaps both cap and band
                // blocks. For a top 12 above the cell, h runs 0 to 11, with bands at 3 and 7 and
                // the cap at 11.
                BlockState state = y == top - 1
                        ? (king ? Blocks.f_50268_.m_49966_()
                        : Blocks.f_152593_.m_49966_())
                        : h % 4 == 3
                                ? (king ? Blocks.f_220860_.m_49966_()
                                : Blocks.f_152555_.m_49966_())
                                : Blocks.f_152589_.m_49966_();
                pieces.add(new Piece(cell.m_175288_(y), state));
            }
        }
        // Pillars rise from the bottom up
        pieces.sort((a, b) -> Integer.compare(a.pos().m_123342_(), b.pos().m_123342_()));
        level.m_5594_(null, pos, SoundEvents.f_144108_, SoundSource.BLOCKS, 3.0f, 0.5f);
        ColossalEmeraldEntity boss = ModBosses.COLOSSAL_EMERALD.get().m_20615_(level);
        // The ore, clearing and floor changes above are already in the world when this returns
        // null.
        if (boss == null) {
            return null;
        }
        // Centred on the block, with zero yaw and pitch.
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0f, 0.0f);
        // King status, arena centre and pillar list are all set before the entity is added to the
        // level; `startEmerge` runs only after the entity is added.
        if (king) {
            boss.makeKing();
        }
        boss.setArena(pos);
        boss.setPillars(pieces);
        level.m_7967_(boss);
        boss.startEmerge();
        return boss;
    }

    /**
     * Matches the nine block types that `ruins` places (shards, stub top, slab, loose block, log,
     * lantern and stub) plus one of `ruinFloor`'s floor blocks.
     */
    private static boolean isRuin(BlockState state) {
        return state.m_60713_(Blocks.f_152589_)
                || state.m_60713_(Blocks.f_152594_)
                || state.m_60713_(Blocks.f_152555_)
                || state.m_60713_(Blocks.f_152592_)
                || state.m_60713_(Blocks.f_152553_)
                || state.m_60713_(Blocks.f_152551_)
                || state.m_60713_(Blocks.f_50138_)
                || state.m_60713_(Blocks.f_50682_)
                || state.m_60713_(Blocks.f_50184_)
                || state.m_60713_(Blocks.f_49994_);
    }
}
