package com.ralsania.voiddim.eclipse;

import com.ralsania.registry.ModBlocks;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.Vec3;

/**
 * The Wyvern King's lair: a floating grass island carrying a rock-shelled,
 * egg-shaped cave where the king spawns, ringed by rock pillars.
 */
public class WyvernLairStructure extends Structure {
    public static final Codec<WyvernLairStructure> CODEC = m_226607_(WyvernLairStructure::new);

    public static final int ISLAND = 20;    // island radius
    /**
     * With ISLAND = 20 this is 50 blocks.
     */
    public static final int CLEAR = ISLAND + 30; // horizontal radius cleared around the anchor
    public static final int DEPTH = 160;    // how far below the anchor is cleared
    static final int CAVE_Z = 4;            // cave center z offset from the anchor
    static final double CAVE_RX = 10.5;     // cave air radii
    static final double CAVE_RY = 8.5;
    static final double CAVE_RZ = 11.0;

    public WyvernLairStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        // Sit a little above the terrain surface, or at a fixed height where
        // there is hardly any terrain; clamped to 90..185.
        int y = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
        // Examples: surface 30 gives 120, surface 50 gives 56 then clamps to 90, surface 100 gives
        // 106, and surface 182 clamps to 185.
        y = y < 40 ? 120 : Math.max(90, Math.min(185, y + 6));
        BlockPos base = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(base,
                builder -> builder.m_142679_(new Piece(base, true, false))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModWyvernKing.LAIR.get();
    }

    /** The king's home position inside the cave. */
    public static Vec3 home(BlockPos anchor) {
        // Centered on the block in x, 6.5 blocks along +z from the anchor, inside the cave whose
        // center sits at z offset 4.
        return new Vec3(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + CAVE_Z + 2.5);
    }

    /** Position of the pedestal relative to the anchor. */
    public static BlockPos pedestal(BlockPos anchor) {
        // Must match where build() places the pedestal, at (0, 0, -CAVE_Z).
        return anchor.m_7918_(0, 0, -CAVE_Z);
    }

    /** Rebuilds the island and its cave in place, without spawning the king. */
    public static void rebuildIsland(ServerLevel level, BlockPos anchor) {
        // The island-only piece uses the smaller box and reach, so nothing beyond the island is
        // cleared.
        new Piece(anchor, false, true).placeNow(level);
    }

    /** Rebuilds only the terrain layer {@code layerY} blocks above the anchor,
     *  without the cave. */
    public static void rebuildLayer(ServerLevel level, BlockPos anchor, int layerY) {
        Piece p = new Piece(anchor, false, true);
        p.noCave = true;
        p.placeLayer(level, anchor.m_123342_() + layerY);
    }

    public static class Piece extends VoidPiece {
        private final boolean spawn;
        private final boolean islandOnly;
        boolean noCave; // partial rebuild: terrain only, no cave

        public Piece(BlockPos base, boolean spawn, boolean islandOnly) {
            // Each box must enclose everything build() writes. Island-only covers reach ISLAND+3
            // and y -45..15 inside ±ISLAND+4 and -46..+16. The full piece covers reach CLEAR and y
            // -DEPTH..50 with a one-block margin.
            super(ModWyvernKing.LAIR_PIECE.get(), base, islandOnly
                    ? new BoundingBox(
                            base.m_123341_() - ISLAND - 4, base.m_123342_() - CAVE_Z - 42, base.m_123343_() - ISLAND - 4,
                            base.m_123341_() + ISLAND + 4, base.m_123342_() + 16, base.m_123343_() + ISLAND + 4)
                    : new BoundingBox(
                            base.m_123341_() - CLEAR - 1, base.m_123342_() - DEPTH - 1, base.m_123343_() - CLEAR - 1,
                            base.m_123341_() + CLEAR + 1, base.m_123342_() + 51, base.m_123343_() + CLEAR + 1));
            this.spawn = spawn;
            this.islandOnly = islandOnly;
        }

        public Piece(CompoundTag tag) {
            super(ModWyvernKing.LAIR_PIECE.get(), tag);
            this.spawn = tag.m_128471_("Spawn");
            this.islandOnly = tag.m_128471_("IslandOnly");
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
            super.m_183620_(ctx, tag);
            tag.m_128379_("Spawn", spawn);
            tag.m_128379_("IslandOnly", islandOnly);
        }

        /** Island rim radius at horizontal angle {@code a} — bumpy so it reads as natural rock. */
        private static double edge(double a) {
            // The rim stays within 2 blocks of ISLAND, so it ranges from 18 to 22.
            return ISLAND + Math.sin(3 * a) * 1.2 + Math.cos(5 * a + 1.0) * 0.8;
        }

        /** Stone thickness below the grass at a column: thickest at the center,
         *  thinning toward the rim. */
        private static int depth(int dx, int dz, double r) {
            double noise = Math.sin(dx * 0.37) * 1.5 + Math.cos(dz * 0.29) * 1.5;
            // Example: at the center with zero noise, 4 + 20 * 1.15 = 27 blocks. At r = 20 it is
            // about 4. The noise adds up to ±3.
            return (int) (4 + (ISLAND - r) * 1.15 + noise);
        }

        /**
         * Switched off for layer rebuilds so that no shell or cave blocks land in the terrain.
         */
        boolean shell(int dx, int dy, int dz) { return !noCave && inShell(dx, dy, dz); }

        /** Inside the cave's air ellipsoid? */
        static boolean inCave(int dx, int dy, int dz) {
            double ex = dx / CAVE_RX, ey = dy / CAVE_RY, ez = (dz - CAVE_Z) / CAVE_RZ;
            // Only the dy >= 0 half counts, so the cave is a dome sitting on the grass layer.
            return dy >= 0 && ex * ex + ey * ey + ez * ez < 1;
        }

        /** Inside the rock shell ellipsoid around the cave? */
        static boolean inShell(int dx, int dy, int dz) {
            // Each radius is 2 blocks larger than the cave's, leaving walls about 2 blocks thick.
            double ex = dx / 12.5, ey = dy / 10.5, ez = (dz - CAVE_Z) / 13.0;
            return dy >= 0 && ex * ex + ey * ey + ez * ez < 1;
        }

        @Override
        protected void build(RandomSource rand) {
            BoundingBox b = chunkBox();
            BlockState AIR = Blocks.f_50016_.m_49966_();
            BlockState GRASS = ModVoid.GRAY_GRASS.get().m_49966_();
            BlockState DIRT = ModVoid.GRAY_DIRT.get().m_49966_();
            BlockState ROCK = ModVoid.VOIDSTONE.get().m_49966_();
            BlockState CRUST = ModVoid.ABYSS_ROCK.get().m_49966_();
            BlockState CRYSTAL = Blocks.f_50723_.m_49966_();
            BlockState MOSS = Blocks.f_50735_.m_49966_();

            int reach = islandOnly ? ISLAND + 3 : CLEAR;
            // Limits are the intersection of the piece's reach and the current chunk box, so each
            // call writes only its own slice.
            int x0 = Math.max(-reach, b.m_162395_() - origin.m_123341_());
            int x1 = Math.min(reach, b.m_162399_() - origin.m_123341_());
            int z0 = Math.max(-reach, b.m_162398_() - origin.m_123343_());
            int z1 = Math.min(reach, b.m_162401_() - origin.m_123343_());
            int ly0 = islandOnly ? -45 : -DEPTH;
            int ly1 = islandOnly ? 15 : 50;
            int y0 = Math.max(ly0, b.m_162396_() - origin.m_123342_());
            int y1 = Math.min(ly1, b.m_162400_() - origin.m_123342_());

            for (int dx = x0; dx <= x1; dx++) {
                for (int dz = z0; dz <= z1; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    // Columns past the island rim but within reach are filled with air, clearing
                    // the surroundings.
                    if (r > reach + 0.5) continue; // rim ring up to the clear radius
                    double ang = Math.atan2(dz, dx);
                    boolean solidColumn = r <= edge(ang);
                    int cd = solidColumn ? depth(dx, dz, r) : 0;
                    for (int dy = y0; dy <= y1; dy++) {
                        BlockState s = AIR;
                        if (solidColumn) {
                            // Inside the shell, the cave ellipsoid becomes air and the rest
                            // becomes crust, with 1 in 9 blocks crystal.
                            if (shell(dx, dy, dz)) s = inCave(dx, dy, dz) ? AIR : rand.m_188503_(9) == 0 ? CRYSTAL : CRUST;
                            else if (dy == -1) s = shell(dx, 0, dz) ? MOSS : GRASS;
                            else if (dy < -1 && dy >= -3) s = DIRT;
                            else if (dy < -3 && dy >= -cd) s = dy > -cd + 3 ? ROCK : CRUST;
                        }
                        put(dx, dy, dz, s);
                    }
                }
            }
            // Rebuilds with noCave stop here, skipping the entrance, pedestal, lanterns, pillars
            // and king.
            if (noCave) return; // partial rebuild: terrain only

            // Entrance: carve through the shell on the north side of the cave.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = 0; dy <= 5; dy++) {
                    if (dy == 5 && Math.abs(dx) == 3) continue; // rounded top corners
                    for (int dz = -12; dz <= -4; dz++)
                        if (inShell(dx, dy, dz) && !inCave(dx, dy, dz)) put(dx, dy, dz, AIR);
                }
            }

            // Sits at the mouth of the entrance and must match pedestal().
            put(0, 0, -CAVE_Z, ModBlocks.PEDESTAL.get().m_49966_());
            BlockState LAN = ModVoid.ABYSS_LANTERN.get().m_49966_();
            for (int[] spot : new int[][]{{-7, 2}, {7, 2}, {-6, 9}, {6, 9}})
                put(spot[0], 0, spot[1], LAN);

            // Eight rock pillars in a ring around the cave.
            for (int i = 0; i < 8; i++) {
                double ang = i * Math.PI / 4.0 + 0.3;
                // Radius 17.5 puts most pillars outside the shell, which reaches z offset 17. Any
                // pillar that still lands inside is skipped.
                int px = (int) Math.round(Math.cos(ang) * 17.5);
                int pz = (int) Math.round(Math.sin(ang) * 17.5);
                if (inShell(px, 0, pz)) continue;
                // Heights range from 3 to 6, with a different top block.
                int height = 3 + rand.m_188503_(4);
                for (int dy = 0; dy < height; dy++)
                    put(px, dy, pz, dy == height - 1 ? Blocks.f_152490_.m_49966_() : CRUST);
            }

            // Spawn the king only from the chunk that holds its home.
            Vec3 home = WyvernLairStructure.home(origin);
            BlockPos hp = BlockPos.m_274446_(home);
            // Only the chunk containing home passes this check, so one piece placement spawns at
            // most one king.
            if (spawn && inChunk(hp.m_123341_() - origin.m_123341_(), 0, hp.m_123343_() - origin.m_123343_())) {
                WyvernKingEntity king = ModWyvernKing.KING.get().m_20615_(level().m_6018_());
                // If the entity factory returns null, no king is spawned.
                if (king != null) {
                    king.m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, 180.0F, 0.0F);
                    king.m_5616_(180.0F);
                    king.f_20883_ = 180.0F;
                    king.setArena(origin, home, WyvernLairStructure.pedestal(origin));
                    level().m_7967_(king);
                }
            }
        }
    }
}
