/*
 * Emits textured boxes for rendering: tile turns an index in a square atlas grid into a UV region,
 * Skin assigns a region to each face, and box writes six quads through quad and vert into a vertex
 * consumer. The pose stack's current matrices are read once per box, so any translation or
 * rotation must be pushed before box is called.
 */
package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Textured-box plumbing: per-face atlas regions ({@link Skin}), UV tiles
 * from a square grid ({@link #tile}, slightly inset per edge), and the quad
 * emitter ({@link #box}).
 */
final class SkinBox {
    private SkinBox() {}

    /** U0,V0,U1,V1 atlas region. */
    record Face(float u0, float v0, float u1, float v1) {}

    /**
     * Each builder returns a new Skin and leaves the receiver unchanged, so Skin.all(a).top(b)
     * keeps a on five faces and puts b only on top.
     */
    record Skin(Face side, Face top, Face bottom, Face front, Face back) {
        static Skin all(Face f) { return new Skin(f, f, f, f, f); }
        Skin top(Face f) { return new Skin(side, f, bottom, front, back); }
        Skin bottom(Face f) { return new Skin(side, top, f, front, back); }
        Skin front(Face f) { return new Skin(side, top, bottom, f, back); }
        Skin back(Face f) { return new Skin(side, top, bottom, front, f); }
    }

    /** Tile {@code i} in a row-major grid of {@code cols} atlas squares. */
    static Face tile(int i, int cols) {
        // cols must be positive; for tile(5, 4), s = 0.25, u = (5 % 4) * 0.25 = 0.25, v = (5 / 4)
        // * 0.25 = 0.25, e = 0.0025, giving Face(0.2525, 0.2525, 0.4975, 0.4975).
        float s = 1f / cols;
        float u = (i % cols) * s;
        float v = (i / cols) * s;
        float e = s * 0.01f; // small inset against atlas bleed
        return new Face(u + e, v + e, u + s - e, v + s - e);
    }

    /**
     * Packs an overlay value whose second coordinate depends on whether either of the entity's two
     * counters is above zero.
     */
    static int overlay(LivingEntity e) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(0f),
                OverlayTexture.m_118096_(e.f_20916_ > 0 || e.f_20919_ > 0));
    }

    /**
     * Corners are taken as min (x0, y0, z0) and max (x1, y1, z1); both x faces share the side
     * region.
     */
    static void box(PoseStack ps, VertexConsumer vc, Skin s, int light,
                    int overlay,
                    float x0, float y0, float z0,
                    float x1, float y1, float z1) {
        // Matrices are read once here, so all six faces share one transform.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        Face f = s.front();
        quad(vc, m, n, light, overlay, 0, 0, 1, f,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        f = s.back();
        quad(vc, m, n, light, overlay, 0, 0, -1, f,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        f = s.side();
        quad(vc, m, n, light, overlay, 1, 0, 0, f,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(vc, m, n, light, overlay, -1, 0, 0, f,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        f = s.top();
        quad(vc, m, n, light, overlay, 0, 1, 0, f,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        f = s.bottom();
        quad(vc, m, n, light, overlay, 0, -1, 0, f,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n,
                             int light, int overlay, float nx, float ny,
                             float nz, Face f,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz) {
        // The first two corners take V1 and the last two take V0, so on side faces the y0 edge
        // maps to the region's V1 row.
        vert(vc, m, n, ax, ay, az, f.u0(), f.v1(), light, overlay, nx, ny, nz);
        vert(vc, m, n, bx, by, bz, f.u1(), f.v1(), light, overlay, nx, ny, nz);
        vert(vc, m, n, cx, cy, cz, f.u1(), f.v0(), light, overlay, nx, ny, nz);
        vert(vc, m, n, dx, dy, dz, f.u0(), f.v0(), light, overlay, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, Matrix4f m, Matrix3f n,
                             float x, float y, float z, float u, float v,
                             int light, int overlay, float nx, float ny,
                             float nz) {
        vc.m_252986_(m, x, y, z).m_85950_(1, 1, 1, 1).m_7421_(u, v)
                .m_86008_(overlay).m_85969_(light)
                .m_252939_(n, nx, ny, nz).m_5752_();
    }
}
