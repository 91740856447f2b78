/*
 * Places a large tree as a world-generation feature. place first checks that the four blocks under
 * the 2x2 footprint all match a block tag; it then calls generate and, on success, records the
 * origin with ModSites under the name ancestral_tree. generate builds the trunk, flared roots,
 * branches ending in leaf blobs, a crown, and finally a Root block beside the base. Most of its
 * blocks go through set, which overwrites only replaceable blocks or members of certain tags,
 * while blob writes leaves through a similar test of its own. generate returns true once called,
 * so place fails only on the ground check.
 */
package com.ralsania.ancestral;

import com.ralsania.ritual.ModSites;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.Vec3;

/**
 * Generates the Ancestral Tree: a 2x2 trunk 18-21 high, angled branches ending in
 * leaf blobs, a crown on top, and a root block that hands out the sapling.
 */
public class AncestralTreeFeature extends Feature<NoneFeatureConfiguration> {
    public AncestralTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    public AncestralTreeFeature() {
        this(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource random = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                // The footprint runs from origin to origin+(1,0,1); a single unsuitable block
                // under it rejects the spot before anything is placed.
                if (!level.m_8055_(origin.m_7918_(dx, -1, dz)).m_204336_(BlockTags.f_144274_)) return false;
            }
        }
        boolean ok = generate(level, origin, random);
        if (ok) ModSites.record(level, "ancestral_tree", origin);
        return ok;
    }

    public static boolean generate(WorldGenLevel level, BlockPos origin, RandomSource random) {
        BlockState log = ModAncestral.LOG.get().m_49966_();
        // Leaves are placed with the parent's boolean property and FRUITFUL both set true, so
        // every generated leaf can bear fruit.
        BlockState leaves = ModAncestral.LEAVES.get().m_49966_().m_61124_(LeavesBlock.f_54419_, true)
                .m_61124_(AncestralBlocks.Leaves.FRUITFUL, true);
        // 18 to 21 blocks.
        int trunk = 18 + random.m_188503_(4);

        // Trunk: 2x2 column of logs.
        for (int y = 0; y < trunk; y++) {
            for (int dx = 0; dx <= 1; dx++)
                for (int dz = 0; dz <= 1; dz++)
                    set(level, origin.m_7918_(dx, y, dz), log);
        }
        // Roots flaring out from each side of the base.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Starts just outside the footprint on side d: x is 2 for an eastward step, -1 for a
            // westward one, and otherwise a random 0 or 1 along that face; z is chosen the same
            // way.
            BlockPos start = origin.m_7918_(d.m_122429_() > 0 ? 2 : (d.m_122429_() < 0 ? -1 : random.m_188503_(2)), 0,
                    d.m_122431_() > 0 ? 2 : (d.m_122431_() < 0 ? -1 : random.m_188503_(2)));
            // Each root is two or three blocks long.
            int len = 2 + random.m_188503_(2);
            for (int i = 0; i < len; i++) {
                // Each step goes one block further out and sinks on every second step: i = 0 and 1
                // stay at ground level, and i = 2 is one block down.
                BlockPos p = start.m_5484_(d, i).m_6625_(i / 2);
                set(level, p, log.m_61124_(RotatedPillarBlock.f_55923_, d.m_122434_()));
            }
        }
        // The centre of the 2x2 trunk, on the block corner shared by its four columns.
        Vec3 center = new Vec3(origin.m_123341_() + 1.0, origin.m_123342_(), origin.m_123343_() + 1.0);
        // Straight rising branches spread around the trunk, each ending in a leaf blob.
        int branches = 5 + random.m_188503_(3);
        for (int b = 0; b < branches; b++) {
            // Angles are spread evenly around the circle and each is nudged by up to 0.6 radians;
            // with 5 branches the base spacing is 72 degrees.
            double angle = b * 6.2831855F / branches + random.m_188500_() * 0.6;
            // Branch bases sit from trunk-9 to trunk-3 above the origin, for example 9 to 15 for
            // an 18-high trunk.
            int startY = trunk - 9 + random.m_188503_(7);
            int length = 5 + random.m_188503_(3);
            // The horizontal part has length 1 and the rise is 0.55 to 0.85 before normalizing, so
            // branches climb at roughly 29 to 40 degrees.
            Vec3 dir = new Vec3(Math.cos(angle), 0.55 + random.m_188500_() * 0.3, Math.sin(angle)).m_82541_();
            Vec3 p = center.m_82520_(0, startY, 0);
            Vec3 end = p;
            // Half-block steps from 0 to length blocks give 2*length+1 samples; neighbouring
            // samples can land in the same block, which set simply writes again.
            for (int i = 0; i <= length * 2; i++) {
                end = p.m_82549_(dir.m_82490_(i * 0.5));
                // Logs lie along whichever horizontal axis dominates the direction, but the first
                // three samples, within one block of the base, stay upright.
                Direction.Axis axis = Math.abs(dir.f_82479_) > Math.abs(dir.f_82481_) ? Direction.Axis.X : Direction.Axis.Z;
                set(level, BlockPos.m_274446_(end), log.m_61124_(RotatedPillarBlock.f_55923_, i < 3 ? Direction.Axis.Y : axis));
            }
            // A leaf blob of radius 3 or 4 is centred on the branch tip.
            blob(level, BlockPos.m_274446_(end), 3 + random.m_188503_(2), leaves, random);
        }
        // Crown over the top.
        BlockPos top = BlockPos.m_274446_(center.m_82520_(0, trunk, 0));
        // The trunk continues for three more blocks above its height.
        for (int y = 0; y < 3; y++)
            for (int dx = 0; dx <= 1; dx++)
                for (int dz = 0; dz <= 1; dz++)
                    set(level, origin.m_7918_(dx, trunk + y, dz), log);
        // Two blobs: radius 5 three blocks above the trunk top, then radius 3 three blocks higher.
        blob(level, top.m_6630_(3), 5, leaves, random);
        blob(level, top.m_6630_(6), 3, leaves, random);

        // The root: beside the trunk on a random side.
        Direction face = Direction.Plane.HORIZONTAL.m_235690_(random);
        // Side offsets work as for the roots, but use 0 instead of a random column on the parallel
        // axis.
        BlockPos rootPos = origin.m_7918_(face.m_122429_() > 0 ? 2 : (face.m_122429_() < 0 ? -1 : 0), 0,
                face.m_122431_() > 0 ? 2 : (face.m_122431_() < 0 ? -1 : 0));
        // If a flared root log already sits there, the root moves one block further out.
        if (level.m_8055_(rootPos).m_60713_(ModAncestral.LOG.get())) rootPos = rootPos.m_121945_(face);
        // Written directly rather than through set, so the root replaces whatever is there.
        level.m_7731_(rootPos, ModAncestral.ROOT.get().m_49966_(), 2);
        return true;
    }

    private static void blob(WorldGenLevel level, BlockPos c, int r, BlockState leaves, RandomSource random) {
        // Fills a slightly flattened, ragged sphere: dy spans only r-1 each way and is weighted by
        // 1.6, and the cutoff of r-0.3 plus up to 0.8 varies per block. For r=3, the spot dx=2,
        // dz=2 at dy=0 has d of about 2.83, so it is filled only when the random cutoff, between
        // 2.7 and 3.5, is at least that.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r + 1; dy <= r - 1; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy * 1.6 + dz * dz);
                    if (d <= r - 0.3 + random.m_188500_() * 0.8) {
                        BlockPos p = c.m_7918_(dx, dy, dz);
                        // Only replaceable blocks or members of the checked tag become leaves.
                        if (level.m_8055_(p).m_247087_() || level.m_8055_(p).m_204336_(BlockTags.f_13035_)) {
                            level.m_7731_(p, leaves, 2);
                        }
                    }
                }
            }
        }
    }

    private static void set(WorldGenLevel level, BlockPos p, BlockState state) {
        BlockState old = level.m_8055_(p);
        // Overwrites only replaceable blocks or members of the three checked tags; anything else
        // at p is left as it is, and the write is skipped without notice.
        if (old.m_247087_() || old.m_204336_(BlockTags.f_13035_) || old.m_204336_(BlockTags.f_144274_)
                || old.m_204336_(BlockTags.f_13106_)) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(p, state, 2);
        }
    }
}
