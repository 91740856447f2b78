/*
 * Builds a volcano at the centre of the chunk holding the placement origin, filling each column of
 * a disk from below the local surface up to a computed height. Random phases in wob bend the
 * outline and profile, and columns whose angle lies near one of the angles in rivers get a fixed
 * surface block. The crater centre gets a fill layer with air cleared above it, and small clumps
 * are scattered just outside the cone. Placement is refused when the centre surface is below 20 or
 * above 200.
 */
package com.ralsania.primordial;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A crater volcano centred on the chunk: an uneven cone with a lava-filled
 * crater and a few magma rivers running down its flanks.
 */
public class VolcanoFeature extends Feature<NoneFeatureConfiguration> {

    public VolcanoFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource rand = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();
        // Clearing the low four bits snaps to the chunk corner and adding 8 reaches its centre:
        // origin x 37 gives 32 + 8 = 40.
        int cx = (o.m_123341_() & ~15) + 8, cz = (o.m_123343_() & ~15) + 8;
        int baseY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, cx, cz);
        if (baseY < 20 || baseY > 200) return false;

        // Radius 16 to 19, height 30 to 42, crater radius 4 or 5.
        int radius = 16 + rand.m_188503_(4);
        int height = 30 + rand.m_188503_(13);
        int crater = 4 + rand.m_188503_(2);
        // not a perfect cone: a radial "wobble" reshapes the profile, and a
        // few magma rivers run down the flanks
        double[] wob = new double[8];
        for (int i = 0; i < wob.length; i++) wob[i] = rand.m_188500_() * Math.PI * 2;
        // Between 3 and 5 river angles, each in 0 to 2π.
        double[] rivers = new double[3 + rand.m_188503_(3)];
        for (int i = 0; i < rivers.length; i++) rivers[i] = rand.m_188500_() * Math.PI * 2;

        int top = baseY + height;
        // The scan reaches 2 past the radius, while the wobble moves the edge r by up to 13
        // percent either way; columns beyond r are skipped.
        for (int dx = -radius - 2; dx <= radius + 2; dx++)
        for (int dz = -radius - 2; dz <= radius + 2; dz++) {
            double ang = Math.atan2(dz, dx);
            double r = radius * (1.0 + 0.08 * Math.sin(ang * 3 + wob[0]) + 0.05 * Math.sin(ang * 7 + wob[1]));
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > r) continue;
            // k runs from 1 at the centre to 0 at the edge; the 1.12 power sags the flanks below a
            // straight cone, so k 0.5 gives about 0.46 of the height, plus a ripple of up to ±0.8.
            double k = 1.0 - d / r;
            int h = (int) Math.round(height * Math.pow(k, 1.12)
                    + 0.8 * Math.sin(dx * 0.7 + wob[2]) * Math.cos(dz * 0.6 + wob[3]));
            // Inside the crater the height is forced to height minus 6, and on the two-block band
            // just outside it to height minus 1, which forms the lip.
            if (d < crater + 2) h = height - (d < crater ? 6 : 1);
            int x = cx + dx, z = cz + dz;
            int ground = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            int y1 = baseY + Math.max(0, h);
            // Flank columns whose top would end below the existing surface are left alone so
            // taller terrain isn't cut; crater columns are always built.
            if (y1 < ground && d > crater) continue;

            boolean river = false;
            for (double a : rivers) {
                // radians to degrees, at float precision
                double diff = Math.abs(Mth.m_14175_((ang - a) * 57.2957763671875));
                double width = 4.5 + 2.0 * Math.sin(d * 0.5 + a);   // wavers along its length
                // A column is a river when its angle lies within width degrees of a river angle,
                // width wavering between 2.5 and 6.5, and it is more than one block outside the
                // crater.
                if (diff < width && d > crater + 1) { river = true; break; }
            }
            // Starting 3 below the lower of the local surface and the base roots the cone into the
            // ground.
            for (int y = Math.min(ground, baseY) - 3; y <= y1; y++) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState s;
                if (d < crater) {
                    // With base 64 and height 30, top is 94 and the crater surface y1 is 88: fill
                    // runs up to 87, 88 is set to air, and cells above are skipped.
                    s = y <= top - 7 ? Blocks.f_49991_.m_49966_() : Blocks.f_50016_.m_49966_();
                    if (y > top - 7 && y > y1) continue;
                } else if (y == y1) {
                    // The surface block follows relative height up: rivers always use one block,
                    // above 0.82 that block 60 percent of the time, 0.55 to 0.82 an even pick of
                    // two, and lower a pick of four at 40, 30, 15 and 15 percent.
                    double up = h / (double) height;
                    if (river) s = Blocks.f_50450_.m_49966_();
                    else if (up > 0.82 && rand.m_188501_() < 0.6f) s = Blocks.f_50450_.m_49966_();   // smoldering peak
                    else if (up > 0.55) s = rand.m_188501_() < 0.5f ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_();
                    else {
                        float f = rand.m_188501_();
                        s = f < 0.4f ? Blocks.f_50137_.m_49966_()
                                : f < 0.7f ? Blocks.f_50730_.m_49966_()
                                : f < 0.85f  ? Blocks.f_152597_.m_49966_()
                                : ForgeWorld.FORGESTONE.get().m_49966_();
                    }
                } else if (y > y1 - 3) {
                    // The two layers just under the surface mix in 15 percent of a second block;
                    // everything deeper is FORGESTONE.
                    s = rand.m_188501_() < 0.15f ? Blocks.f_50450_.m_49966_() : Blocks.f_50730_.m_49966_();
                } else {
                    s = ForgeWorld.FORGESTONE.get().m_49966_();
                }
                level.m_7731_(p, s, 2);
            }
            // clear the air above the crater lava
            if (d < crater) {
                // Clears from the crater surface level top - 6 to two above the peak.
                for (int y = top - 6; y <= top + 2; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // small rock clumps scattered around the foot of the cone
        for (int i = 0; i < 10; i++) {
            double a = rand.m_188500_() * Math.PI * 2;
            // Clumps sit one block past the unwobbled radius, each spread over a 2x2 footprint and
            // rising one level every two blocks through j / 2.
            int bx = cx + (int) (Math.cos(a) * (radius + 1)), bz = cz + (int) (Math.sin(a) * (radius + 1));
            int by = level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz);
            for (int j = 0; j < 3 + rand.m_188503_(3); j++)
                level.m_7731_(new BlockPos(bx + rand.m_188503_(2), by + j / 2, bz + rand.m_188503_(2)),
                        Blocks.f_50137_.m_49966_(), 2);
        }
        return true;
    }
}
