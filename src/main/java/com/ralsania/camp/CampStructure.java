/*
 * Decides where a small camp may generate and then builds it. The generation step samples terrain
 * heights at nine points around the candidate column and gives up on uneven, submerged or low
 * ground. Otherwise it returns a stub that adds one Piece anchored at the surface. The Piece's
 * build method clears a disc of radius RADIUS, then lays a campfire ring, log seats, two tents, a
 * lamp post, a loot chest and clutter, all by offsets from the origin. Last, it spawns a
 * CampMasterEntity when its spot passes the inChunk check.
 */
package com.ralsania.camp;

import com.ralsania.entity.ModEntities;
import com.ralsania.voiddim.structure.VoidPiece;
import com.ralsania.voiddim.structure.VoidStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/// A small camp: two tents, a campfire ring, a supply chest and the Camp Master.
/// Only placed on nearly level, dry ground at or above y 62.
public class CampStructure extends Structure {
    public static final Codec<CampStructure> CODEC = m_226607_(CampStructure::new);
    /**
     * Clearing radius in blocks. The Piece bounding box reaches one block past it on each side, so
     * 9 blocks out from the origin.
     */
    public static final int RADIUS = 8;

    public CampStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // Nine samples: the centre, the four corners and the four edge midpoints of a square
        // reaching 7 blocks out, just inside the clearing radius.
        for (int[] o : new int[][]{{0, 0}, {-7, -7}, {7, -7}, {-7, 7}, {7, 7}, {0, 7}, {0, -7}, {7, 0}, {-7, 0}}) {
            int h = ctx.f_226622_().m_223221_(x + o[0], z + o[1], Heightmap.Types.OCEAN_FLOOR_WG,
                    ctx.f_226629_(), ctx.f_226624_());
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        int surface = ctx.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.f_226629_(), ctx.f_226624_());
        // Rejects a height spread above 2 blocks, so sampled heights of 64 to 66 pass while 64 to
        // 67 fail.
        if (max - min > 2) return Optional.empty();
        // If the world surface differs from the ocean floor heightmap at the centre, something
        // such as water sits on the ground, and the site is dropped.
        if (surface != ctx.f_226622_().m_223221_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.f_226629_(), ctx.f_226624_())) return Optional.empty();
        if (surface < 62) return Optional.empty();

        BlockPos pos = new BlockPos(x, surface, z);
        // The stub's origin is the centre at surface height; build writes ground blocks at y -1
        // and clears the camp from y 0 up.
        return Optional.of(new GenerationStub(pos, b -> b.m_142679_(new Piece(pos))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return VoidStructures.CAMP.get();
    }

    /**
     * Single piece that draws the whole camp relative to origin; the tag constructor rebuilds it
     * from saved data.
     */
    public static class Piece extends VoidPiece {
        public Piece(BlockPos origin) {
            // The box spans RADIUS + 1 blocks each way horizontally and runs from 5 below to 8
            // above the origin, which covers the subsoil fill at y -4 and the tent posts at y 3.
            super(VoidStructures.CAMP_PIECE.get(), origin,
                    new BoundingBox(origin.m_123341_() - RADIUS - 1, origin.m_123342_() - 5, origin.m_123343_() - RADIUS - 1,
                            origin.m_123341_() + RADIUS + 1, origin.m_123342_() + 8, origin.m_123343_() + RADIUS + 1));
        }

        public Piece(CompoundTag tag) {
            super(VoidStructures.CAMP_PIECE.get(), tag);
        }

        /**
         * Places one block at ground level with its RotatedPillarBlock axis set, so a seat can run
         * along X or Z.
         */
        private void log(int x, int z, Direction.Axis axis) {
            put(x, 0, z, Blocks.f_50005_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis));
        }

        /**
         * Builds a 5-wide, 4-deep peaked tent starting at (cx, cz) and running toward +z. It has
         * side walls at x ±2, roof slopes at ±1 and y 1, a ridge at y 2, a hollow interior and a
         * replaced floor at y -1. Posts mark both ends of the ridge at y 3, and two blocks fill
         * the middle of the centre row.
         */
        private void tent(int cx, int cz, BlockState wool) {
            for (int z = 0; z < 4; z++) {
                put(cx - 2, 0, cz + z, wool);
                put(cx + 2, 0, cz + z, wool);
                put(cx - 1, 1, cz + z, wool);
                put(cx + 1, 1, cz + z, wool);
                put(cx, 2, cz + z, wool);
                put(cx, 0, cz + z, Blocks.f_50016_.m_49966_());
                put(cx - 1, 0, cz + z, Blocks.f_50016_.m_49966_());
                put(cx + 1, 0, cz + z, Blocks.f_50016_.m_49966_());
                put(cx, 1, cz + z, Blocks.f_50016_.m_49966_());
                put(cx, -1, cz + z, Blocks.f_50741_.m_49966_());
                put(cx - 1, -1, cz + z, Blocks.f_50741_.m_49966_());
                put(cx + 1, -1, cz + z, Blocks.f_50741_.m_49966_());
            }
            put(cx, 3, cz, Blocks.f_50479_.m_49966_());
            put(cx, 3, cz + 3, Blocks.f_50479_.m_49966_());
            put(cx, 0, cz + 1, Blocks.f_50348_.m_49966_());
            put(cx, 0, cz + 2, Blocks.f_50348_.m_49966_());
        }

        @Override
        protected void build(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            // Flatten a circular clearing.
            for (int x = -RADIUS; x <= RADIUS; x++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    // Euclidean distance decides the disc: (8, 2) at about 8.25 is kept, while (8,
                    // 3) at about 8.54 falls outside RADIUS + 0.5.
                    double d = Math.sqrt(x * x + z * z);
                    if (d > RADIUS + 0.5) continue;
                    // Clears seven layers above the ground so terrain doesn't poke through the
                    // camp.
                    for (int y = 0; y <= 6; y++) put(x, y, z, air);
                    // Ground varies by ring. Inside 3.6, one block in three is the first kind and
                    // the rest the second. From 3.6 to 5, one in three is the first kind and the
                    // rest a third. Beyond 5, only the third is used, and no random number is
                    // drawn.
                    BlockState ground = d < 3.6
                            ? (rnd.m_188503_(3) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_152481_.m_49966_())
                            : (d < 5.0 && rnd.m_188503_(3) == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_50440_.m_49966_());
                    put(x, -1, z, ground);
                    // Three layers under the ground get fillAir with a fixed block, for every
                    // column in the disc.
                    for (int y = -2; y >= -4; y--) fillAir(x, y, z, Blocks.f_50493_.m_49966_());
                }
            }
            // Campfire ring.
            put(0, 0, 0, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
            // Four blocks one level down, one step from the fire in each direction.
            for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                put(o[0], -1, o[1], Blocks.f_50652_.m_49966_());
            }
            // Log seats around the fire.
            log(3, -1, Direction.Axis.Z);
            log(3, 0, Direction.Axis.Z);
            log(-3, 0, Direction.Axis.Z);
            log(-3, 1, Direction.Axis.Z);
            log(0, 3, Direction.Axis.X);
            log(-1, 3, Direction.Axis.X);
            // Two tents.
            tent(-5, -6, Blocks.f_50041_.m_49966_());
            tent(5, -6, Blocks.f_50106_.m_49966_());
            // Lamp post.
            put(3, 0, 3, Blocks.f_50479_.m_49966_());
            put(3, 1, 3, Blocks.f_50479_.m_49966_());
            put(3, 2, 3, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, false));
            // Supply chest.
            chest(5, 0, 2, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST),
                    new ResourceLocation("minecraft", "chests/village/village_plains_house"));
            // Clutter.
            put(-4, 0, 4, Blocks.f_50618_.m_49966_());
            put(-5, 0, 3, Blocks.f_50091_.m_49966_());
            put(5, 0, 4, Blocks.f_50335_.m_49966_());
            put(6, 0, 3, Blocks.f_50335_.m_49966_());
            put(5, 1, 4, Blocks.f_50335_.m_49966_());

            // The NPC is created only when inChunk accepts offset (1, 0, 1), the same spot it
            // stands on.
            if (inChunk(1, 0, 1)) {
                WorldGenLevel sl = level();
                // Entity creation may yield null, in which case no NPC is added.
                CampMasterEntity npc = ModEntities.CAMP_MASTER.get().m_20615_(sl.m_6018_());
                if (npc != null) {
                    BlockPos spot = origin.m_7918_(1, 0, 1);
                    // Centres the NPC on the block with a random yaw of rnd times 360 and zero
                    // pitch.
                    npc.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, rnd.m_188501_() * 360, 0);
                    // The home is the camp origin, not the spawn spot one block off.
                    npc.setHome(this.origin);
                    // Spawn setup runs with MobSpawnType.STRUCTURE before the entity is added to
                    // the level.
                    npc.m_6518_(sl, sl.m_6436_(spot), MobSpawnType.STRUCTURE, null, null);
                    sl.m_47205_(npc);
                }
            }
        }
    }
}
