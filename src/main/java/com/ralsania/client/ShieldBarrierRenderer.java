package com.ralsania.client;

import com.ralsania.nature.NatureMachines;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/**
 * Draws the Nature Shield's barrier as a ring of glowing wall segments
 * around its protected square. Segment heights follow the terrain, and a
 * segment whose midpoint lies inside another active shield's area is not
 * drawn.
 */
public class ShieldBarrierRenderer implements BlockEntityRenderer<NatureMachines.Shield> {

    private static final Map<BlockPos, float[]> GROUND = new HashMap<>();

    // Ground height at a column: scans from 4 blocks above the shield down
    // to 8 below for the first block with a collision shape whose block
    // above has none, and returns the top of that shape.
    private static float groundAt(Level level, BlockPos center, double bx, double bz) {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        int ix = Mth.m_14107_(bx), iz = Mth.m_14107_(bz);
        // Scans top-down, so the highest surface in the 13-block band wins. A column that is solid
        // all the way up never matches, because the block above each solid one is also solid.
        for (int dy = 4; dy >= -8; dy--) {
            q.m_122178_(ix, center.m_123342_() + dy, iz);
            VoxelShape shape = level.m_8055_(q).m_60812_(level, q);
            if (!shape.m_83281_() && level.m_8055_(q.m_7494_()).m_60812_(level, q.m_7494_()).m_83281_()) {
                // Surface height is the block's y plus the top of its shape. For example, a
                // half-height shape at dy = -1 gives the shield's y - 0.5.
                return (float) (center.m_123342_() + dy + shape.m_83297_(Direction.Axis.Y));
            }
        }
        // With no surface in the band, the wall sits at the shield's own y.
        return center.m_123342_();
    }

    // Game time at which each cached ground array in GROUND was sampled.
    private static final Map<BlockPos, Long> GROUND_AT = new HashMap<>();
    private static List<double[]> segments(BlockPos pos) {
        // The fence walks the perimeter of the square of radius 12 around
        // the shield, one unit-long segment at a time.
        int r = NatureMachines.Shield.RADIUS;
        // The +1 makes the square cover the shield's whole block. With r = 12 each side spans 25
        // blocks, from x - 12 to x + 13.
        double minX = pos.m_123341_() - r, maxX = pos.m_123341_() + r + 1;
        double minZ = pos.m_123343_() - r, maxZ = pos.m_123343_() + r + 1;
        // Walks the perimeter in one direction, 25 segments per edge, 100 in all. Each segment
        // starts where the previous one ended, so g[i + 1] is the height at segment i's far end.
        List<double[]> out = new ArrayList<>();
        // edge at minZ
        for (double x = minX; x < maxX; x += 1) out.add(new double[]{x, minZ, x + 1, minZ});
        // edge at maxX
        for (double z = minZ; z < maxZ; z += 1) out.add(new double[]{maxX, z, maxX, z + 1});
        // edge at maxZ
        for (double x = maxX; x > minX; x -= 1) out.add(new double[]{x, maxZ, x - 1, maxZ});
        // edge at minX
        for (double z = maxZ; z > minZ; z -= 1) out.add(new double[]{minX, z, minX, z - 1});
        return out;
    }

    // Ground height per segment, sampled half a block inside the ring at the
    // segment's middle; the extra last entry repeats the first so the ring
    // closes. Reused for 40 ticks; the cache is emptied once it holds more
    // than 64 positions.
    private static float[] ground(Level level, BlockPos pos, List<double[]> segs) {
        long now = level.m_46467_();
        Long at = GROUND_AT.get(pos);
        float[] g = GROUND.get(pos);
        // The length check rejects an array built for a different segment count.
        if (g != null && at != null && (now - at) < 40 && g.length == segs.size() + 1) return g;
        // Both maps are emptied together, so an entry never has a height array without a timestamp
        // or the reverse.
        if (GROUND.size() > 64) { GROUND.clear(); GROUND_AT.clear(); }
        g = new float[segs.size() + 1];
        for (int i = 0; i < segs.size(); i++) {
            double[] s = segs.get(i);
            // First half a block along the segment to its middle, then half a block across it
            // toward the shield. For the edge at minZ this gives (x + 0.5, minZ + 0.5), inside the
            // ring's outermost blocks.
            double ix = s[0] + (s[2] > s[0] ? .5 : s[2] < s[0] ? -.5 : 0);
            double iz = s[1] + (s[3] > s[1] ? .5 : s[3] < s[1] ? -.5 : 0);
            ix += (s[0] == s[2]) ? (s[0] > pos.m_123341_() ? -.5 : .5) : 0;
            iz += (s[1] == s[3]) ? (s[1] > pos.m_123343_() ? -.5 : .5) : 0;
            g[i] = groundAt(level, pos, ix, iz);
        }
        // Lets the last segment read g[i + 1] without running past the array.
        g[segs.size()] = g[0]; // seamless closed ring
        GROUND.put(pos.m_7949_(), g);
        GROUND_AT.put(pos.m_7949_(), now);
        return g;
    }

    public ShieldBarrierRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean m_5932_(NatureMachines.Shield be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    // ---- Overlap with other shields ----

    /** Point lies within another active shield's area and that shield's height band. */
    private static boolean coveredByOther(NatureMachines.Shield self, double mx, double my, double mz) {
        for (NatureMachines.Shield o : NatureMachines.Shield.LOADED) {
            // Skips itself, inactive shields and shields in another level.
            if (o == self || !o.active() || o.m_58904_() != self.m_58904_() || o.m_58901_()) continue;
            BlockPos p = o.m_58899_();
            int r = NatureMachines.Shield.RADIUS;
            double eps = 0.01;
            // The 0.01 margin shrinks the other area. A midpoint lying exactly on a shared border,
            // as when two rings touch, counts as uncovered, so both shields draw that edge.
            if (mx > p.m_123341_() - r + eps && mx < p.m_123341_() + r + 1 - eps
                    && mz > p.m_123343_() - r + eps && mz < p.m_123343_() + r + 1 - eps
                    && NatureMachines.Shield.inHeight(my - (p.m_123342_() + 0.5))) return true;
        }
        return false;
    }

    @Override
    public void m_6922_(NatureMachines.Shield be, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        Level level = be.m_58904_();
        if (level == null || !be.active()) return;
        BlockPos pos = be.m_58899_();
        List<double[]> segs = segments(pos);
        float[] g = ground(level, pos, segs);
        float t = ClientClock.now() + partialTick;
        // The shield's colour tints the whole fence.
        int c = be.rgb();
        // Unpacks 0xRRGGBB into 0..1 channels. For example, 0x33CC66 gives 0.2, 0.8, 0.4.
        float cr = ((c >> 16) & 255) / 255f, cg = ((c >> 8) & 255) / 255f, cb = (c & 255) / 255f;

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();
        int n = segs.size();
        // Wraps every 100 units of t and is compared with i / n, the segment's fraction of the way
        // around the ring.
        float wave = (t * 0.01f) % 1f; // a bright spot sweeping around
        double ox = pos.m_123341_(), oy = pos.m_123342_(), oz = pos.m_123343_();

        for (int i = 0; i < n; i++) {
            double[] s = segs.get(i);
            double mx = (s[0] + s[2]) / 2, mz = (s[1] + s[3]) / 2;
            // Skip segments lying inside another active shield's area
            // (checked at the segment's own height).
            if (coveredByOther(be, mx, (g[i] + g[i + 1]) / 2, mz)) continue;
            // Segment ends relative to the shield, lifted slightly above the
            // ground.
            double x0 = s[0] - ox, z0 = s[1] - oz, x1 = s[2] - ox, z1 = s[3] - oz;
            double y0 = g[i] - oy + 0.03;
            double y1 = g[i + 1] - oy + 0.03;
            double dx = x1 - x0, dz = z1 - z0;
            // (dx, dz) turned a quarter turn. Because of the walk direction this always points
            // toward the shield. Along the minZ edge dx = 1 gives (0, 0.45).
            double inX = -dz * 0.45, inZ = dx * 0.45; // offset across the edge
            // Brightening near the sweeping spot, plus a per-segment flicker.
            float d = Math.abs((float) i / n - wave);
            // The distance is taken the short way round, so the spot crosses the seam between the
            // last and first segments without a jump. The boost reaches 0 once d ≥ 0.05, which is
            // 5 of the 100 segments.
            d = Math.min(d, 1 - d);
            float boost = Math.max(0, 1 - d * 20f);
            // The 1.3 phase step per segment keeps neighbours flickering out of step.
            float pulse = 0.7f + 0.3f * Mth.m_14031_(t * 0.6f + i * 1.3f);
            float wr = Math.min(1, cr + boost * 0.4f), wg = Math.min(1, cg + boost * 0.4f),
                    wb = Math.min(1, cb + boost * 0.4f);
            // Flat glow strips on both sides of the edge, fading away from it…
            quad(m, vc, x0 + inX, y0, z0 + inZ, x1 + inX, y1, z1 + inZ, x1, y1, z1, x0, y0, z0, cr, cg, cb, 0, .6f + boost * .3f);
            quad(m, vc, x0, y0, z0, x1, y1, z1, x1 - inX, y1, z1 - inZ, x0 - inX, y0, z0 - inZ, cr, cg, cb, .6f + boost * .3f, 0);
            // …and a vertical wall fading upward; every fourth segment is taller.
            double h = (i % 4 == 0 ? 1.6 : .8) * pulse + boost * .9;
            quad(m, vc, x0, y0, z0, x1, y1, z1, x1, y1 + h, z1, x0, y0 + h, z0, wr, wg, wb, .75f, 0);
        }
    }

    /**
     * Eight vertices per call: the face, then the same four in reverse winding. Colour is shared,
     * and alpha is a0 on the first edge and a1 on the opposite one.
     */
    private static void quad(Matrix4f m, VertexConsumer vc, double x0, double y0, double z0,
            double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3,
            float r, float g, float b, float a0, float a1) {
        vc.m_252986_(m, (float) x0, (float) y0, (float) z0).m_85950_(r, g, b, a0).m_5752_();
        vc.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a0).m_5752_();
        vc.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(m, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a1).m_5752_();
        // Back faces so the quad shows from either side.
        vc.m_252986_(m, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a0).m_5752_();
        vc.m_252986_(m, (float) x0, (float) y0, (float) z0).m_85950_(r, g, b, a0).m_5752_();
    }
}
