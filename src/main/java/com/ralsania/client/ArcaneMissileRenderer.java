/*
 * Renders an ArcaneMissileEntity as a fading ribbon trail and a cluster of spinning octahedra, all
 * written as coloured vertices into one RenderType.m_110502_ buffer. Past positions are kept per
 * entity id in the static TRAILS map, newest first. Each frame they are turned into offsets from
 * the interpolated position, and ribbon turns each consecutive pair into two crossed quads. The
 * core pulses and spins with age, an inner octahedron counter-rotates, and three small ones orbit.
 */
package com.ralsania.client;

import com.ralsania.entity.ArcaneMissileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ArcaneMissileRenderer extends EntityRenderer<ArcaneMissileEntity> {
    /**
     * Caps the stored points; with the newest one skipped when drawing, a full trail yields TRAIL
     * - 1 = 8 segments.
     */
    private static final int TRAIL = 9;
    /**
     * Shared by every call and keyed by the entity's m_19879_ value; entries leave only through
     * the cleanup below.
     */
    private static final Map<Integer, ArrayDeque<Vec3>> TRAILS = new HashMap<>();

    public ArcaneMissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(ArcaneMissileEntity e, float yaw, float pt, PoseStack ms, MultiBufferSource buf, int light) {
        float age = e.f_19797_ + pt;
        Vec3 cur = e.m_20318_(pt);
        ArrayDeque<Vec3> tr = TRAILS.computeIfAbsent(e.m_19879_(), k -> new ArrayDeque<>());
        // A point is added only when the deque is empty or the newest point is more than 1.0E-4
        // from m_20182_ under m_82557_, so repeated renders at an unchanged position add nothing.
        if (tr.isEmpty() || tr.peekFirst().m_82557_(e.m_20182_()) > 1.0E-4) {
            tr.addFirst(e.m_20182_());
            while (tr.size() > TRAIL) {tr.removeLast();}
        }
        // Drop trails of missiles that no longer exist
        if (TRAILS.size() > 64) {TRAILS.keySet().removeIf(id -> e.m_9236_().m_6815_(id) == null);}

        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());

        ms.m_85836_();
        ms.m_85837_(0, 0.15D, 0);
        Matrix4f mat = ms.m_85850_().m_252922_();
        // prev starts at Vec3.f_82478_ and points are offsets from cur, so the first segment joins
        // that point to the second-newest stored point.
        Vec3 prev = Vec3.f_82478_;
        int i = 0;
        Iterator<Vec3> it = tr.iterator();
        if (it.hasNext()) {it.next();}
        while (it.hasNext()) {
            Vec3 p = it.next().m_82546_(cur);
            // Width and alpha fall linearly with the index: segment 0 runs from 0.22 and 0.7 to
            // about 0.196 and 0.622, and segment 7 ends at about 0.024 and 0.078.
            float w1x = 0.22F * (1 - i / (float) TRAIL), w2x = 0.22F * (1 - (i + 1) / (float) TRAIL);
            float a1 = 0.7F * (1 - i / (float) TRAIL), a2 = 0.7F * (1 - (i + 1) / (float) TRAIL);
            ribbon(mat, vc, prev, p, w1x, w2x, a1, a2);
            prev = p; i++;
        }

        ms.m_85836_();
        ms.m_252781_(Axis.f_252436_.m_252977_(age * 18F));
        ms.m_252781_(Axis.f_252529_.m_252977_(age * 11F));
        // s ranges over 1 ± 0.12, so the core radius 0.36 × s lies between about 0.317 and 0.403.
        float s = 1F + 0.12F * (float) Math.sin(age * 0.9F);
        octa(ms.m_85850_().m_252922_(), vc, 0.36F * s, 0.55F, 0.25F, 1F, 0.45F);
        ms.m_85849_();

        ms.m_85836_();
        ms.m_252781_(Axis.f_252436_.m_252977_(-age * 30F));
        octa(ms.m_85850_().m_252922_(), vc, 0.17F, 0.95F, 0.85F, 1F, 1F);
        ms.m_85849_();

        for (int o = 0; o < 3; o++) {
            // The satellites sit a third of a turn apart on a radius of 0.42 in x and z. Their y
            // bobs by up to 0.15 at 1.7 times the orbit rate.
            double ang = age * 0.45F + o * Math.PI * 2 / 3;
            ms.m_85836_();
            ms.m_85837_(Math.cos(ang) * 0.42, Math.sin(ang * 1.7) * 0.15, Math.sin(ang) * 0.42);
            octa(ms.m_85850_().m_252922_(), vc, 0.06F, 1F, 0.75F, 1F, 0.9F);
            ms.m_85849_();
        }

        ms.m_85849_();
        super.m_7392_(e, yaw, pt, ms, buf, light);
    }

    private static void ribbon(Matrix4f mat, VertexConsumer vc, Vec3 a, Vec3 b, float w1, float w2, float a1, float a2) {
        Vec3 f = b.m_82546_(a);
        // Near-zero segments (m_82556_ below 1.0E-6) are dropped before f reaches m_82541_.
        if (f.m_82556_() < 1.0E-6) {return;}
        f = f.m_82541_();
        Vec3 side = f.m_82537_(new Vec3(0, 1, 0));
        // If side comes out near zero, (1,0,0) replaces it, so up is still built from a usable
        // axis.
        if (side.m_82556_() < 1.0E-4) {side = new Vec3(1, 0, 0);}
        side = side.m_82541_();
        Vec3 up = side.m_82537_(f).m_82541_();
        for (Vec3 n : new Vec3[]{side, up}) {
            // Each end gets one corner from m_82549_ and one from m_82546_ of the scaled normal.
            // Passing them as a0, aa, b0, bb puts the two m_82546_ corners next to each other, so
            // the four go round the quad's edge.
            Vec3 a0 = a.m_82549_(n.m_82490_(w1)), aa = a.m_82546_(n.m_82490_(w1));
            Vec3 b0 = b.m_82546_(n.m_82490_(w2)), bb = b.m_82549_(n.m_82490_(w2));
            quad(mat, vc, a0, aa, b0, bb, a1, a2);
        }
    }

    /**
     * Colour is fixed at (0.7, 0.4, 1). a1 goes on v1 and v2 and a2 on v3 and v4, and the same
     * four vertices are then repeated in reverse order, giving the quad both windings.
     */
    private static void quad(Matrix4f mat, VertexConsumer vc, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4, float a1, float a2) {
        float r = 0.7F, g = 0.4F, b = 1F;
        vc.m_252986_(mat, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(mat, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(mat, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        vc.m_252986_(mat, (float) v4.f_82479_, (float) v4.f_82480_, (float) v4.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        vc.m_252986_(mat, (float) v4.f_82479_, (float) v4.f_82480_, (float) v4.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        vc.m_252986_(mat, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        vc.m_252986_(mat, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        vc.m_252986_(mat, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
    }

    /**
     * Four edge points at radius r on the x and z axes, with tips at ±1.25 r on y, make eight
     * faces. Each face is sent as four vertices with the last edge point repeated, so it forms a
     * triangle. Tips carry alpha ca and edge points 60% of it.
     */
    private static void octa(Matrix4f mat, VertexConsumer vc, float r, float cr, float cg, float cb, float ca) {
        float[][] eq = {{r,0,0},{0,0,r},{-r,0,0},{0,0,-r}};
        for (int i = 0; i < 4; i++) {
            float[] p1 = eq[i], p2 = eq[(i + 1) % 4];
            for (float py : new float[]{r * 1.25F, -r * 1.25F}) {
                vc.m_252986_(mat, 0, py, 0).m_85950_(cr, cg, cb, ca).m_5752_();
                vc.m_252986_(mat, p1[0], p1[1], p1[2]).m_85950_(cr, cg, cb, ca * 0.6F).m_5752_();
                vc.m_252986_(mat, p2[0], p2[1], p2[2]).m_85950_(cr, cg, cb, ca * 0.6F).m_5752_();
                vc.m_252986_(mat, p2[0], p2[1], p2[2]).m_85950_(cr, cg, cb, ca * 0.6F).m_5752_();
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(ArcaneMissileEntity e) {return TextureAtlas.f_118259_;}
}
