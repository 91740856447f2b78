package com.ralsania.jonkey;

import com.ralsania.voiddim.structure.VoidPiece;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.phys.Vec3;

/** The Jonkey Arena — a round clearing with a leaf ring at its centre, scattered
 *  stones and logs, four big oak trees on the diagonals, and the Jonkey nest
 *  on their branches. */
public class JonkeyArenaStructure extends Structure {

    public static final Codec<JonkeyArenaStructure> CODEC = m_226607_(JonkeyArenaStructure::new);

    public static final int R = 18;        // arena radius
    public static final int TREE_R = 14;   // tree offset from arena centre
    public static final int BRANCH_Y = 9;  // branch height above the tree base

    public JonkeyArenaStructure(StructureSettings settings) { super(settings); }

    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        int x = context.f_226628_().m_151390_();
        int z = context.f_226628_().m_151393_();
        int y = context.f_226622_().m_223221_(x, z,
                Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
        // Sites whose surface is at or below the generator's m_6337_() value are rejected.
        if (y < context.f_226622_().m_6337_() + 1) return Optional.empty();
        // Plateau check: four probes at the tree radius must be within 5 blocks
        // of the centre height.
        for (int[] o : new int[][]{{TREE_R, 0}, {-TREE_R, 0}, {0, TREE_R}, {0, -TREE_R}}) {
            int h = context.f_226622_().m_223221_(x + o[0], z + o[1],
                    Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
            if (Math.abs(h - y) > 5) return Optional.empty();
        }
        BlockPos origin = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(origin,
                builder -> builder.m_142679_(new Piece(origin))));
    }

    public StructureType<?> m_213658_() { return ModJonkey.ARENA.get(); }

    /** Places the arena immediately at the given position. */
    public static void placeNow(ServerLevel level, BlockPos at) {
        new Piece(at).placeNow(level);
    }

    // Branch nook positions (height BRANCH_Y), one per tree, where the Jonkey
    // nest is placed.

    private static int[] branchDir(int tree) { // branch direction per tree
        return switch (tree) { case 0 -> new int[]{-1, 0}; case 1 -> new int[]{0, -1};
            case 2 -> new int[]{1, 0}; default -> new int[]{0, 1}; };
    }

    private static int[] treePos(int tree) {   // diagonal direction = 45+90t deg
        // For t = 0..3 this gives (10,10), (-10,10), (-10,-10), (10,-10), since round(cos 45° ×
        // 14) = round(9.9) = 10.
        double a = Math.PI / 4.0 + tree * Math.PI / 2.0;
        return new int[]{(int) Math.round(Math.cos(a) * TREE_R),
                (int) Math.round(Math.sin(a) * TREE_R)};
    }

    public static List<BlockPos> branches(BlockPos origin) {
        List<BlockPos> out = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            int[] tp = treePos(t), d = branchDir(t);
            // On the branch, five blocks out from the trunk.
            int ox = d[0] < 0 ? 0 : d[0] > 0 ? 1 : 0, oz = d[1] < 0 ? 0 : d[1] > 0 ? 1 : 0;
            // Tree 0 gives origin + (5, 9, 10) and tree 2 gives origin + (-4, 9, -10). Both are
            // step k = 5 of the six-block branch.
            out.add(origin.m_7918_(tp[0] + ox + d[0] * 5, BRANCH_Y, tp[1] + oz + d[1] * 5));
        }
        return out;
    }

    public static class Piece extends VoidPiece {

        public Piece(BlockPos origin) {
            // ±(R+4) = ±22 horizontally covers the canopies, which reach 10 + 6 = 16. The 24
            // upward covers the dome top at 15 + 3 = 18.
            super(ModJonkey.ARENA_PIECE.get(), origin, new BoundingBox(
                    origin.m_123341_() - R - 4, origin.m_123342_() - 12, origin.m_123343_() - R - 4,
                    origin.m_123341_() + R + 4, origin.m_123342_() + 24, origin.m_123343_() + R + 4));
        }

        public Piece(CompoundTag tag) { super(ModJonkey.ARENA_PIECE.get(), tag); }

        @Override
        protected void build(RandomSource rnd) {
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState grass = Blocks.f_50440_.m_49966_();
            BlockState dirt = Blocks.f_50493_.m_49966_();

            // Ground: lumpy radius, cleared air above, mixed top layer, rare vegetation.
            for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                // The sine term moves the edge by up to ±0.9 in five lobes. With the 18.5 cutoff,
                // the rim wanders between about 17.6 and 19.4, clipped by the ±18 loop.
                double d = Math.sqrt(dx * dx + dz * dz) + Math.sin(Math.atan2(dz, dx) * 5) * 0.9;
                if (d > R + 0.5) continue;
                // This clearing runs before the ring, stones and trees, so it cannot erase them.
                for (int dy = 0; dy <= 20; dy++) put(dx, dy, dz, air); // clear the arena's air
                // Inside d < 4, k < 4 gives 4 in 14 of the first block. Outside, k = 0, 1 and 2
                // each get 1 in 14 and grass gets the other 11.
                int k = rnd.m_188503_(14);
                BlockState top = d < 4 ? (k < 4 ? Blocks.f_50335_.m_49966_()
                        : Blocks.f_152544_.m_49966_())
                        : k == 0 ? Blocks.f_50546_.m_49966_()
                        : k == 1 ? Blocks.f_152544_.m_49966_()
                        : k == 2 ? Blocks.f_50599_.m_49966_() : grass;
                put(dx, -1, dz, top);
                put(dx, -2, dz, dirt);
                foundation(dx, -3, dz, dirt); // foundation below the ground
                // Plants only grow in the band 4 ≤ d < 17, with a 1 in 9 chance per column.
                if (d >= 4 && d < 17 && rnd.m_188503_(9) == 0)
                    put(dx, 0, dz,
                            (rnd.m_188499_() ? Blocks.f_50035_ : Blocks.f_50034_).m_49966_());
            }

            // Leaf ring around the centre.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                // This selects the 12 edge cells of the 5x5 square with the corners dropped, since
                // a corner's |dx|+|dz| is 4.
                if (Math.abs(dx) + Math.abs(dz) <= 3 && (Math.abs(dx) == 2 || Math.abs(dz) == 2))
                    put(dx, 0, dz, Blocks.f_152470_.m_49966_().m_61124_(LeavesBlock.f_54419_, true));
            }

            // Scattered stones (first four) and fallen logs.
            for (int i = 0; i < 7; i++) {
                double a = rnd.m_188500_() * Math.PI * 2.0;
                // The radius is 6 to 14, so nothing lands in the leaf ring, which stays within 3
                // of the centre.
                double r = 6.0 + rnd.m_188500_() * 8.0;
                int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                if (i < 4) {
                    put(x, 0, z, Blocks.f_50079_.m_49966_());
                    put(x + 1, 0, z, Blocks.f_50652_.m_49966_());
                    put(x, 1, z, Blocks.f_50079_.m_49966_());
                } else {
                    put(x, 0, z, Blocks.f_50453_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                            rnd.m_188499_() ? Direction.Axis.X : Direction.Axis.Z));
                }
            }

            // Four big oaks on the diagonals: trunk, roots, branch and leaf canopy.
            for (int t = 0; t < 4; t++) {
                // The trees come after the stones and logs, so their trunks and roots overwrite
                // anything scattered on the same spot.
                int[] tp = treePos(t);
                tree(tp[0], tp[1], branchDir(t), rnd);
            }

            // Nest the Jonkey only from the chunk holding the arena centre, so it is placed once.
            if (inChunk(0, 0, 0))
                JonkeyEntity.nest(level(),
                        new Vec3(origin.m_123341_() + 0.5,
                                origin.m_123342_(), origin.m_123343_() + 0.5),
                        branches(origin));
        }

        private void tree(int tx, int tz, int[] dir, RandomSource rnd) {
            BlockState log = Blocks.f_50002_.m_49966_();
            BlockState leaf = Blocks.f_50053_.m_49966_()
                    .m_61124_(LeavesBlock.f_54419_, true);
            // The trunk spans y = -1..14, one block into the ground, and the dome is centred at y
            // = 15.
            int h = 15;
            // 2x2 trunk.
            for (int y = -1; y < h; y++)
                for (int ox = 0; ox <= 1; ox++) for (int oz = 0; oz <= 1; oz++)
                    put(tx + ox, y, tz + oz, log);
            for (Direction d : Direction.Plane.HORIZONTAL) { // four root spurs
                // For the +x side this is tx + 2, just past the trunk's second column; for -x it
                // is tx - 1.
                int y = 0, ox = tx + (d.m_122429_() > 0 ? 2 : d.m_122429_());
                int oz = tz + (d.m_122431_() > 0 ? 2 : d.m_122431_());
                put(ox, y, oz, log);
            }
            // Branch: straight toward the arena, 2 wide.
            Direction.Axis axis = dir[0] != 0 ? Direction.Axis.X : Direction.Axis.Z;
            int ox = dir[0] > 0 ? 1 : 0, oz = dir[1] > 0 ? 1 : 0;
            for (int k = 1; k <= 6; k++) for (int w = 0; w <= 1; w++) {
                // w widens the branch along the other axis only, giving a 2 x 6 strip.
                int bx = tx + ox + dir[0] * k + (dir[0] == 0 ? w : 0);
                int bz = tz + oz + dir[1] * k + (dir[1] == 0 ? w : 0);
                put(bx, BRANCH_Y, bz, Blocks.f_50002_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, axis));
                if (k <= 3) put(bx, BRANCH_Y + 1, bz, leaf); // leaves over the inner half
            }
            // Leaf dome over the canopy.
            for (int dx = -5; dx <= 6; dx++) for (int dz = -5; dz <= 6; dz++)
                for (int dy = -2; dy <= 3; dy++) {
                    // The dome is centred on the middle of the 2x2 trunk (+0.5). The 2.2 weight
                    // flattens it: 3² × 2.2 = 19.8 stays under 5.4² ≈ 29.2, so all of dy = -2..3
                    // can take leaves.
                    double r = Math.sqrt((dx - 0.5) * (dx - 0.5) + (dz - 0.5) * (dz - 0.5) + dy * dy * 2.2);
                    if (r < 5.4 - rnd.m_188500_() * 0.6 && at(tx + dx, h + dy, tz + dz).m_60795_())
                        put(tx + dx, h + dy, tz + dz, leaf);
                }
            for (int i = 0; i < 6; i++) { // dappled leaves under the canopy
                int vx = tx + rnd.m_188503_(9) - 4, vz = tz + rnd.m_188503_(9) - 4;
                // The bound is redrawn each time the condition runs. The first block (y 12) needs
                // a draw ≥ 1 (3/4), the second needs ≥ 2 (1/2) and the third needs 3 (1/4).
                for (int y = h - 3; y > h - 3 - rnd.m_188503_(4); y--)
                    if (at(vx, y, vz).m_60795_()) put(vx, y, vz, leaf);
            }
        }
    }
}
