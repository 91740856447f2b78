package com.ralsania.boss;

import com.ralsania.network.ModNetwork;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side telegraph painter: rings, disks, lanes, squares and beams.
 * Dust effects go out as a single decal packet; other particles are sent
 * point by point to nearby players.
 */
public final class BossFx {
    private BossFx() {}

    // Sends to every player within 64 blocks, with long-distance rendering forced.
    public static void send(ServerLevel level, ParticleOptions p, double x, double y, double z,
                            int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer sp : level.m_6907_()) {
            // Compares squared distance, so 64 * 64 = 4096 stands for a 64-block radius and no
            // square root is needed.
            if (sp.m_20275_(x, y, z) < 64 * 64)
                level.m_8624_(sp, p, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /** Dust color from any DustParticleOptions, or -1 for ordinary particles. */
    private static int colorOf(ParticleOptions p) {
        if (p instanceof DustParticleOptions d) {
            Vector3f c = d.m_252837_();
            // Channels in 0..1 give 0..0xFFFFFF, so the -1 returned for other particles can never
            // be mistaken for a color.
            return ((int)(c.x() * 255) << 16) | ((int)(c.y() * 255) << 8) | (int)(c.z() * 255);
        }
        return -1;
    }

    /** Sends one effect packet of the given kind at c. */
    private static void decal(ServerLevel level, int kind, Vec3 c, float a, float b, float d,
                              float param, int life, int extra) {
        ModNetwork.fx(level,
                new ModNetwork.Fx(kind, c.f_82479_,
                        c.f_82480_, c.f_82481_, a, b, d, param, life, extra));
    }

    /** Ring on the ground: a decal for dust, else 8 to 32 particles around the edge. */
    public static void ring(ServerLevel level, ParticleOptions p, Vec3 c, double radius, double step) {
        int col = colorOf(p);
        // The color goes through a float slot. 0xFFFFFF is below 2^24, so every 24-bit color
        // arrives unchanged.
        if (col >= 0) { decal(level, 5, c, (float) radius, col, 1f, 0f, 4, -1); return; }
        // Point count is the circumference over step, clamped to 8..32. Radius 1 with step .5
        // gives 12; radius 3 gives 37, capped to 32.
        int pts = Math.min(32, Math.max(8, (int)(radius * Math.PI * 2 / step)));
        for (int i = 0; i < pts; i++) {
            double a = i * Math.PI * 2 / pts;
            send(level, p, c.f_82479_ + Math.cos(a) * radius, c.f_82480_ + .1, c.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Filled blast zone: edge ring plus a center mark. */
    public static void disk(ServerLevel level, ParticleOptions p, Vec3 c, double radius) {
        int col = colorOf(p);
        // Same decal kind as ring. Only the third value differs: 0 here, 1 for a ring.
        if (col >= 0) { decal(level, 5, c, (float) radius, col, 0f, 0f, 4, -1); return; }
        ring(level, p, c, radius, .5);
        send(level, p, c.f_82479_, c.f_82480_ + .1, c.f_82481_, 1, 0, 0, 0, 0);
    }

    /** A horizontal lane of the given width between two points. */
    public static void lane(ServerLevel level, ParticleOptions p, Vec3 a, Vec3 b, double width) {
        Vec3 d = b.m_82546_(a);
        // Horizontal length only. The lane is drawn at a's height, and a lane shorter than 0.1
        // draws nothing.
        double len = d.m_165924_();
        if (len < .1) return;
        int col = colorOf(p);
        if (col >= 0) {
            // The angle is atan2(z, x) in radians, so the client gets a direction instead of an
            // end point.
            decal(level, 6, a, (float) Math.atan2(d.f_82481_, d.f_82479_),
                    (float) width, (float) len, col, 4, -1);
            return;
        }
        Vec3 u = new Vec3(d.f_82479_ / len, 0, d.f_82481_ / len);
        Vec3 side = new Vec3(-u.f_82481_, 0, u.f_82479_).m_82490_(width / 2);
        // The step is at least 0.6 and at least len/16. A lane of 8 spaces its pairs 0.6 apart; a
        // lane of 32 spaces them 2 apart, which gives 17 pairs.
        for (double t = 0; t <= len; t += Math.max(0.6, len / 16)) {
            Vec3 m = a.m_82549_(u.m_82490_(t));
            send(level, p, m.f_82479_ + side.f_82479_, a.f_82480_ + .1, m.f_82481_ + side.f_82481_, 1, 0, 0, 0, 0);
            send(level, p, m.f_82479_ - side.f_82479_, a.f_82480_ + .1, m.f_82481_ - side.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** Square zone. */
    public static void square(ServerLevel level, ParticleOptions p, Vec3 c, double half) {
        int col = colorOf(p);
        // Always a decal. Non-dust particles get the fixed color 0xFF2A1A.
        decal(level, 7, c, (float) half, col < 0 ? 0xFF2A1A : col, 0f, 0f, 4, -1);
    }

    /** A line from a to b: one beam decal for dust, else particles spaced along it. */
    public static void line(ServerLevel level, ParticleOptions p, Vec3 a, Vec3 b, double step, double spread) {
        int col = colorOf(p);
        if (col >= 0 && p instanceof DustParticleOptions d) {
            Vec3 ray = b.m_82546_(a);
            // Sends the whole ray vector from a, not the end point. Beam width is the dust scale
            // times 0.06, and the color travels in the int slot.
            decal(level, 8, a, (float) ray.f_82479_, (float) ray.f_82480_, (float) ray.f_82481_,
                    d.m_175813_() * 0.06f, 3, col);
            return;
        }
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 0.001) return;
        // Raising the step caps a long line at about 17 points.
        step = Math.max(step, len / 16);
        for (double t = 0; t <= len; t += step) {
            Vec3 m = a.m_82549_(d.m_82490_(t / len));
            send(level, p, m.f_82479_, m.f_82480_, m.f_82481_, 1, spread, spread, spread, 0);
        }
    }

    /** Clip the attack ray against the level; returns the stop point. */
    public static Vec3 beamEnd(ServerLevel level, Vec3 from, Vec3 dir, double range, Entity self) {
        Vec3 to = from.m_82549_(dir.m_82490_(range));
        HitResult hit = level.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, self));
        // On a miss the beam runs its full range.
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /** Is this player inside the capsule from a to b within radius r?
     *  Checks three heights on the player's body. */
    public static boolean inBeam(ServerPlayer sp, Vec3 a, Vec3 b, double r) {
        Vec3 d = b.m_82546_(a);
        double len2 = d.m_82556_();
        // Tests three points at 0.3, 1.0 and 1.6 above the player's position, so a beam at foot or
        // head height still hits.
        for (double h : new double[]{0.3, 1.0, 1.6}) {
            Vec3 m = sp.m_20182_().m_82520_(0, h, 0);
            // Clamping t to 0..1 measures points past either end to that end, which gives the
            // capsule shape. A near-zero segment becomes a sphere around a.
            double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, m.m_82546_(a).m_82526_(d) / len2));
            if (a.m_82549_(d.m_82490_(t)).m_82557_(m) < r * r) return true;
        }
        return false;
    }
}
