package com.ralsania.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lays out a boss arena: a cleared disc 40 blocks across with accent rings, enclosed by a
 * 7-block wall with crenellations, embedded a few blocks into the ground. The cover walls
 * standing in it are raised and lowered by {@link #setCover}.
 */
public final class ArenaBuilder {

    /** Walkable radius; the wall perimeter sits at ~21.5 from {@code center}. */
    public static final int RADIUS = 20;

    private static final int CLEAR_HEIGHT = 16;
    private static final int WALL_HEIGHT = 7;
    private static final int COVER_HEIGHT = 4;

    private ArenaBuilder() {
    }

    /** The six 2x2 cover footprints, on a ring of radius 11 around the center. */
    public static List<BlockPos> coverSpots(BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            double a = Math.toRadians(30 + 60 * k);
            out.add(center.m_7918_(
                    (int) Math.round(Math.cos(a) * 11) - 1, 0,
                    (int) Math.round(Math.sin(a) * 11) - 1));
        }
        return out;
    }

    /** Build the whole arena. Floor surface is at {@code center.getY() - 1}. */
    public static void build(ServerLevel level, BlockPos center, BossElement element) {
        int floorY = center.m_123342_() - 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Runs two past RADIUS to reach the wall ring, which ends at 21.7.
        int r = RADIUS + 2;
        // ---- Ground: clear, level, shape the shoulder ----
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                if (d <= RADIUS + 0.5) {
                    // Inside the disc: clear everything above the floor, except the center block.
                    for (int y = floorY + 1; y <= floorY + CLEAR_HEIGHT; y++) {
                        m.m_122178_(x, y, z);
                        // The block at center itself is left in place.
                        if (!(dx == 0 && dz == 0 && y == center.m_123342_())
                                && !level.m_8055_(m).m_60795_()) {
                            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                    // Floor with accent rings every 6 blocks and an accent rim.
                    boolean ring = Math.abs(d - Math.round(d / 6) * 6) < 0.5 && d > 2;
                    level.m_7731_(m.m_122178_(x, floorY, z),
                            ring || d > RADIUS - 0.5 ? element.accent() : element.floor(),
                            2);
                    // Backfill up to three blocks below the floor.
                    for (int y = floorY - 1; y >= floorY - 3; y--) {
                        m.m_122178_(x, y, z);
                        BlockState below = level.m_8055_(m);
                        // Fills air, fluid or replaceable cells so the floor has support. Solid
                        // ground is left as it is.
                        if (below.m_60795_() || !below.m_60819_().m_76178_()
                                || below.m_247087_()) {
                            level.m_7731_(m, element.wall(), 2);
                        }
                    }
                } else if (d <= RADIUS + 1.7) {
                    // Wall ring: buried 2, standing to WALL_HEIGHT, notched.
                    for (int y = floorY - 2; y <= floorY + WALL_HEIGHT; y++) {
                        level.m_7731_(m.m_122178_(x, y, z), element.wall(), 2);
                    }
                    // Alternates cells by parity. & 1 gives the correct parity for negative sums
                    // too.
                    boolean crenel = ((dx + dz) & 1) == 0;
                    if (crenel) {
                        level.m_7731_(m.m_122178_(x, floorY + WALL_HEIGHT + 1, z),
                                element.pillar(), 2);
                        // An occasional topper on the merlons.
                        if ((dx * 7 + dz * 13) % 5 == 0) {
                            level.m_7731_(m.m_122178_(x, floorY + WALL_HEIGHT + 2, z),
                                    Blocks.f_50681_.m_49966_(), 2);
                        }
                    }
                    // Clear the space above the wall, keeping the toppers.
                    for (int y = floorY + WALL_HEIGHT + 2; y <= floorY + CLEAR_HEIGHT; y++) {
                        m.m_122178_(x, y, z);
                        if (!level.m_8055_(m).m_60795_()
                                && !level.m_8055_(m).m_60713_(Blocks.f_50681_)) {
                            level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
        }
        // ---- Eight floor markers at radius 15 ----
        for (int k = 0; k < 8; k++) {
            double a = Math.toRadians(45 * k);
            // A y offset of -1 sets the markers into the floor layer, at radius 15.
            BlockPos post = center.m_7918_(
                    (int) Math.round(Math.cos(a) * (RADIUS - 5)), -1,
                    (int) Math.round(Math.sin(a) * (RADIUS - 5)));
            level.m_7731_(post, Blocks.f_50701_.m_49966_(), 2);
        }
        // ---- Element-specific decoration at the cover spots ----
        for (BlockPos spot : coverSpots(center)) {
            for (int ox = 0; ox < 2; ox++) {
                for (int oz = 0; oz < 2; oz++) {
                    BlockPos base = spot.m_7918_(ox, -1, oz);
                    // Other elements get no decoration here.
                    if (element == BossElement.THUNDER) {
                        // Pillars with a cap on top.
                        for (int y = 1; y <= COVER_HEIGHT; y++) {
                            level.m_7731_(base.m_6630_(y),
                                    y == COVER_HEIGHT ? Blocks.f_152587_.m_49966_() : element.pillar(),
                                    2);
                        }
                    } else if (element == BossElement.REDSTONE) {
                        // Accent block set into the floor.
                        level.m_7731_(base, element.accent(), 2);
                    }
                }
            }
        }
    }

    /** Raise or drop the cover walls at every cover spot. */
    public static void setCover(ServerLevel level, BlockPos center, boolean up) {
        for (BlockPos spot : coverSpots(center)) {
            for (int ox = 0; ox < 2; ox++) {
                for (int oz = 0; oz < 2; oz++) {
                    // Three layers, y 0..2. The top layer uses a different block.
                    for (int y = 0; y < COVER_HEIGHT - 1; y++) {
                        BlockPos p = spot.m_7918_(ox, y, oz);
                        // Raising fills only replaceable cells, and lowering removes only the two
                        // cover blocks. Other blocks in the footprint survive both.
                        if (up) {
                            if (level.m_8055_(p).m_247087_()) { // replaceable: air or grass/flowers
                                // Flag 3 also notifies neighbors, unlike the flag 2 used while
                                // building.
                                level.m_7731_(p, y == COVER_HEIGHT - 2
                                        ? Blocks.f_50330_.m_49966_() : Blocks.f_50387_.m_49966_(),
                                        3);
                            }
                        } else if (level.m_8055_(p).m_60713_(Blocks.f_50387_)
                                   || level.m_8055_(p).m_60713_(Blocks.f_50330_)) {
                            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
            level.m_5594_(null, spot, up ? SoundEvents.f_12312_ : SoundEvents.f_12311_,
                    SoundSource.BLOCKS, 1.2f, 0.8f);
            level.m_8767_(ParticleTypes.f_123796_, spot.m_123341_() + 1.0, spot.m_123342_() + 0.2,
                    spot.m_123343_() + 1.0, 8, 0.6, 0.1, 0.6, 0.02);
        }
        if (up) {
            // Wall rise can wedge a player standing in a column — lift them clear of the stone.
            for (ServerPlayer p : level.m_6907_()) {
                for (BlockPos spot : coverSpots(center)) {
                    if (p.m_20185_() >= spot.m_123341_() && p.m_20185_() < spot.m_123341_() + 2
                            && p.m_20189_() >= spot.m_123343_() && p.m_20189_() < spot.m_123343_() + 2
                            && Math.abs(p.m_20186_() - spot.m_123342_()) < 2) {
                        // Sets the player on top of the three-layer cover, at spot Y + 3.
                        p.m_6021_(p.m_20185_(), spot.m_123342_() + COVER_HEIGHT - 1, p.m_20189_());
                    }
                }
            }
        }
    }
}
