/*
 * Generates a tower during world generation. Placement first rejects a spot unless the block below
 * the origin is solid, the origin holds no fluid, and the surface five blocks out in each
 * horizontal direction lies within 4 blocks of the origin's height. If the spot passes, build
 * writes every block with flag 2, fills a chest from LOOT, spawns a garrison through spawn, and
 * the site is then recorded. build uses only its arguments, so it can also be called apart from
 * placement.
 */
package com.ralsania.boss;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.ritual.ModSites;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A wizard tower: a round stone shaft with three floors, a wide roof deck with a loot chest,
 * and a garrison of mobs guarding it.
 */
public class ArcaneTowerFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Loot table id that build assigns to the roof chest.
     */
    public static final ResourceLocation LOOT =
            new ResourceLocation("ralsania", "chests/arcane_tower");

    /** Shaft radius. */
    private static final int R = 5;
    /** Height of the roof deck above the origin. */
    private static final int TOP = 24;
    /** Roof deck radius. */
    private static final int TOP_R = 10;

    public ArcaneTowerFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Returns false to place nothing; the checks cost only a few block reads before any block is
     * written.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        if (!level.m_8055_(origin.m_7495_()).m_280296_()
                || !level.m_8055_(origin).m_60819_().m_76178_()) {
            return false;
        }
        // Reject bowls and cliffs — a tower on a lip would have half its footprint buried.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each edge is R blocks out from the origin. If the surface height there is origin y +
            // 5, dy is 5, which exceeds 4, so the spot is rejected.
            BlockPos edge = origin.m_5484_(d, R);
            int dy = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, edge.m_123341_(), edge.m_123343_())
                    - origin.m_123342_();
            if (Math.abs(dy) > 4) {
                return false;
            }
        }
        // build runs before ModSites.record, so only towers that were actually built are recorded.
        build(level, origin, context.m_225041_());
        ModSites.record(level, "arcane_tower", origin);
        return true;
    }

    /** Floor height of spiral level {@code i} (i = 0 is the doorway level). */
    private static int walk(int floor) {
        // Floor 0 stands at y 0, and floors 1 and 2 at y 9 and 17, one block above the interior
        // slabs that build lays at y 8 and 16.
        return floor == 0 ? 0 : floor * 8 + 1;
    }

    private static double dist(int dx, int dz) {
        // Horizontal distance of a column from the tower axis, in blocks.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Stone weighted toward plain blocks with occasional variants. */
    private static BlockState brick(RandomSource random) {
        // f lies in [0, 1), so the first state gets 15%, the second 15% and the last 70%.
        float f = random.m_188501_();
        return f < 0.15f ? Blocks.f_50224_.m_49966_()
                : f < 0.3f ? Blocks.f_50223_.m_49966_()
                : Blocks.f_50222_.m_49966_();
    }

    public static void build(WorldGenLevel level, BlockPos origin, RandomSource random) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int ox = origin.m_123341_();
        int oy = origin.m_123342_();
        int oz = origin.m_123343_();

        // ---- Shell ----
        for (int dx = -R - 6; dx <= R + 6; dx++) {
            for (int dz = -R - 6; dz <= R + 6; dz++) {
                // The loop spans ±11 because the deck radius of 10.3 needs clearing too, not just
                // the shaft.
                double d = dist(dx, dz);
                for (int y = 0; y <= TOP + 6; y++) {
                    // Shaft columns (d ≤ 5.3) are cleared from y 0 to 30. Wider columns out to
                    // 10.3 are cleared only from y 23 up, making room for the deck and its
                    // underside slabs.
                    boolean inside = d <= R + 0.3 || (y >= TOP - 1 && d <= TOP_R + 0.3);
                    if (inside) { // clear the tower's volume
                        m.m_122178_(ox + dx, oy + y, oz + dz);
                        if (!level.m_8055_(m).m_60795_()) {
                            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
                // Columns outside the shaft get no foundation or walls; the deck pass handles
                // them.
                if (d > R + 0.3) {
                    continue;
                }
                // Foundation down to the first solid ground below.
                for (int y = -1; y >= -14; y--) {
                    m.m_122178_(ox + dx, oy + y, oz + dz);
                    BlockState current = level.m_8055_(m);
                    // The block at y -1 is always written, even over solid ground. Deeper blocks
                    // are filled until the first solid, fluid-free block, down to at most y -14.
                    boolean support = y < -1 && current.m_280296_() && current.m_60819_().m_76178_();
                    if (support) {
                        break;
                    }
                    level.m_7731_(m, y == -1 ? Blocks.f_152555_.m_49966_() : Blocks.f_152551_.m_49966_(), 2);
                }
                // The wall is the ring from 4.3 to 5.3. For example, (5,0) and (4,3) both give d =
                // 5 and become wall, while (4,0) at 4 and (3,3) at 4.24 are interior.
                boolean wall = d > R - 0.7;
                for (int y = 0; y < TOP; y++) {
                    m.m_122178_(ox + dx, oy + y, oz + dz);
                    if (wall) {
                        // Ring beams every eight blocks plus a plinth at the base.
                        boolean band = y == 0 || y % 8 == 7;
                        // Bands fall at y 0, 7, 15 and 23, just under each floor and the deck.
                        level.m_7731_(m, band ? Blocks.f_152589_.m_49966_() : brick(random), 2);
                    } else {
                        // Interior floors at y 8 and 16, with an inner ring.
                        if (y == 8 || y == 16) {
                            // The inner ring covers d between 2 and 3, for example (2,1) at 2.24.
                            boolean ring = Math.abs(d - (R - 2.5)) < 0.5;
                            level.m_7731_(m, ring ? Blocks.f_50297_.m_49966_()
                                    : Blocks.f_50741_.m_49966_(), 2);
                        }
                    }
                }
            }
        }

        // ---- Roof deck + rim ----
        for (int dx = -TOP_R; dx <= TOP_R; dx++) {
            for (int dz = -TOP_R; dz <= TOP_R; dz++) {
                double d = dist(dx, dz);
                if (d > TOP_R + 0.3) {
                    continue;
                }
                BlockState floor;
                // Only (0,0) has d < 1. The accent rings cover d from 3 to 4 and from 6.5 to 7.5,
                // and d above 9.3 is the rim.
                if (d < 1.0) {
                    floor = Blocks.f_50225_.m_49966_();
                } else if (Math.abs(d - 3.5) < 0.5 || Math.abs(d - 7.0) < 0.5) {
                    floor = Blocks.f_152490_.m_49966_();
                } else {
                    floor = d > TOP_R - 0.7 ? Blocks.f_152555_.m_49966_() : brick(random);
                }
                level.m_7731_(m.m_122178_(ox + dx, oy + TOP, oz + dz), floor, 2);
                // Slabs under the part of the deck that extends past the shaft.
                if (d > R + 0.3) {
                    // Over the shaft, the wall top at y 23 already sits under the deck.
                    level.m_7731_(m.m_122178_(ox + dx, oy + TOP - 1, oz + dz),
                            Blocks.f_152591_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP), 2);
                }
                if (d > TOP_R - 0.7) {
                    level.m_7731_(m.m_122178_(ox + dx, oy + TOP + 1, oz + dz),
                            Blocks.f_152592_.m_49966_(), 2);
                    // Java's % gives 0 for negative multiples of 3 as well, so the taller rim
                    // blocks repeat evenly all the way round.
                    if ((dx + dz) % 3 == 0) {
                        level.m_7731_(m.m_122178_(ox + dx, oy + TOP + 2, oz + dz),
                                Blocks.f_152592_.m_49966_(), 2);
                    }
                }
            }
        }
        // Posts on the four diagonal corners of the roof.
        for (int[] c : new int[][]{{R + 1, R + 1}, {-(R + 1), R + 1}, {R + 1, -(R + 1)}, {-(R + 1), -(R + 1)}}) {
            // Corner posts stand at (±6, ±6), where d is about 8.5, on the deck inside the rim.
            level.m_7731_(m.m_122178_(ox + c[0], oy + TOP + 1, oz + c[1]), Blocks.f_152555_.m_49966_(), 2);
            level.m_7731_(m.m_122178_(ox + c[0], oy + TOP + 2, oz + c[1]), Blocks.f_152490_.m_49966_(), 2);
            level.m_7731_(m.m_122178_(ox + c[0], oy + TOP + 3, oz + c[1]), Blocks.f_152492_.m_49966_(), 2);
        }

        // ---- Doorway on the south side ----
        for (int y = 0; y <= 2; y++) {
            // Positive z is south. This cuts a three-high gap through the wall, including its y 0
            // band, then puts a lintel at y 3.
            level.m_7731_(m.m_122178_(ox, oy + y, oz + R), Blocks.f_50016_.m_49966_(), 2);
        }
        level.m_7731_(m.m_122178_(ox, oy + 3, oz + R), Blocks.f_50225_.m_49966_(), 2);

        // ---- Floor windows ----
        for (int floor = 0; floor < 3; floor++) {
            // Windows are two blocks tall, at y 3–4, 11–12 and 19–20.
            int y = floor * 8 + 3;
            for (int[] w : new int[][]{{R, 0}, {-R, 0}, {0, R}}) {
                // The doorway at (0, R) already fills y 0–3 on the ground floor.
                if (floor == 0 && w[1] == R) {
                    continue; // no window over the doorway
                }
                for (int k = 0; k < 2; k++) {
                    level.m_7731_(m.m_122178_(ox + w[0], oy + y + k, oz + w[1]), Blocks.f_50210_.m_49966_(), 2);
                }
            }
            // Furnishing blocks on each floor.
            for (int[] l : new int[][]{{3, 2}, {-3, 2}, {2, -3}}) {
                level.m_7731_(m.m_122178_(ox + l[0], oy + walk(floor), oz + l[1]), Blocks.f_50682_.m_49966_(), 2);
            }
        }

        // ---- Ladder up the north inner wall (dz = -R+1) ----
        BlockState ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH);
        // The ladder is placed after the floors and deck, so it overwrites them at (0, -4) and
        // leaves an open climb from y 0 to 24.
        for (int y = 0; y <= TOP; y++) {
            level.m_7731_(m.m_122178_(ox, oy + y, oz - R + 1), ladder, 2);
        }

        // ---- Floor furnishings ----
        for (int floor = 0; floor < 3; floor++) {
            int y = oy + walk(floor);
            // Bookshelves, sometimes two high.
            for (int[] b : new int[][]{{-3, -2}, {-3, -1}, {3, -2}, {3, -1}}) {
                level.m_7731_(m.m_122178_(ox + b[0], y, oz + b[1]), Blocks.f_50078_.m_49966_(), 2);
                // Each shelf has an even chance of a second block on top.
                if (random.m_188499_()) {
                    level.m_7731_(m.m_122178_(ox + b[0], y + 1, oz + b[1]), Blocks.f_50078_.m_49966_(), 2);
                }
            }
            // A few scattered blocks near the ceiling of each floor.
            for (int k = 0; k < 3; k++) {
                // cx and cz range from -3 to 3. The distance test keeps blocks under 3.8 from the
                // axis, and (0,-3) is skipped because it sits beside the ladder at z -4.
                int cx = random.m_188503_(7) - 3;
                int cz = random.m_188503_(7) - 3;
                if (dist(cx, cz) < R - 1.2 && !(cx == 0 && cz <= -3)) { // keep the ladder column clear
                    // This lands at y 5, 14 and 22, a few blocks above each floor's standing
                    // height.
                    level.m_7731_(m.m_122178_(ox + cx, oy + walk(floor) + 5, oz + cz),
                            Blocks.f_50033_.m_49966_(), 2);
                }
            }
        }

        // ---- Treasury ----
        BlockPos chest = new BlockPos(ox, oy + TOP + 1, oz + 3);
        // The chest sits on the deck surface at y 25, three blocks south of the axis, and faces
        // north.
        level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH), 2);
        // Only the loot table id and a seed from random are stored here; the items are rolled
        // later.
        RandomizableContainerBlockEntity.m_222766_(level, random, chest, LOOT);

        // ---- Garrison ----
        spawn(level, EntityType.f_20501_, ox + 2, oy, oz, random);
        spawn(level, EntityType.f_20501_, ox - 2, oy, oz + 1, random);
        spawn(level, EntityType.f_20524_, ox, oy, oz + 2, random);
        spawn(level, EntityType.f_20524_, ox + 2, oy + 9, oz + 1, random);
        spawn(level, EntityType.f_20481_, ox - 2, oy + 9, oz, random);
        spawn(level, ModEntities.LEAF_MAGE.get(), ox, oy + 9, oz + 2, random);
        // nextInt(4) picks one of the first four Kind values.
        spawn(level, ModEntities.spirit(ElementalSpiritEntity.Kind.values()[
                random.m_188503_(4)]), ox, oy + 17, oz + 1, random);
        ArcaneSentinelEntity sentinel = spawn(level, ModEntities.ARCANE_SENTINEL.get(),
                ox, oy + TOP + 1, oz, random);
        // spawn returns null when the entity type cannot create a mob, so the sentinel may be
        // missing.
        if (sentinel != null) {
            // Guarding the treasure.
            sentinel.m_21446_(new BlockPos(ox, oy + TOP + 1, oz), 10);
        }
    }

    /**
     * Creates the mob, centers it in the block with a random yaw, runs the spawn setup for the
     * local difficulty as a STRUCTURE spawn, marks it persistent so it does not despawn, and adds
     * it to the level. Returns null if creation fails.
     */
    private static <T extends Mob> T spawn(
            WorldGenLevel level, EntityType<T> type, int x, int y, int z, RandomSource random) {
        T mob = type.m_20615_(level.m_6018_());
        if (mob == null) {
            return null;
        }
        mob.m_7678_(x + 0.5, y, z + 0.5, random.m_188501_() * 360f, 0f);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        mob.m_21530_();
        level.m_47205_(mob);
        return mob;
    }
}
