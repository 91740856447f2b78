/*
 * Draws the Kamehamehas known to this client each frame, after particles. start() records a beam
 * per entity id, and onRender both draws and expires those entries, so isFiring stays true until a
 * render pass finds the beam expired. onRender also draws a charge glow in the hands of any player
 * whose charge check passes. Every shape is built in camera-relative world coordinates from
 * spheres and tubes, which are made of double-sided quads. The quads are written to one shared
 * buffer that is flushed once, at the end, if anything was drawn.
 */
package com.ralsania.client;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.item.RedstonePaint;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client side of the Kamehameha: the paint-colored charge ball in the caster's
 * hands and the beam, timed from when this client was told it started.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class KamehamehaClient {

    private KamehamehaClient() {}

    /** Per firing: power, strong, client start tick and duration in ticks. */
    private record Beam(float power, boolean strong, long start, int duration) {}

    /**
     * Keyed by entity id, so a second start() for the same caster replaces the running beam rather
     * than adding another.
     */
    private static final Map<Integer, Beam> BEAMS = new HashMap<>();

    /** A beam started for the given entity; it renders until its duration runs out. */
    public static void start(int entityId, float power, boolean strong, int duration) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Start time is read from the client clock, so age is measured in this client's ticks
            // no matter when the server fired.
            BEAMS.put(entityId, new Beam(power, strong, ClientClock.now(), duration));
        }
    }

    public static boolean isFiring(int id) { return BEAMS.containsKey(id); }

    /** Hand-ish world position the beams visually emanate from. */
    private static Vec3 hands(Player player, float partial) {
        Vec3 look = player.m_20252_(partial);
        // Origin is 1.1 blocks ahead along the look vector and 0.45 below eye height.
        return player.m_20299_(partial).m_82549_(look.m_82490_(1.1)).m_82520_(0, -0.45, 0);
    }

    private static final double RANGE = 40.0;

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Runs once per frame; all other stages are ignored.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();

        // camera rotation, so camera-relative positions land in view
        PoseStack ps = new PoseStack();
        // The pose only carries the camera's pitch and yaw (plus 180°), so the positions passed in
        // must already have the camera position subtracted.
        ps.m_252781_(Axis.f_252529_.m_252977_(event.getCamera().m_90589_()));
        ps.m_252781_(Axis.f_252436_.m_252977_(event.getCamera().m_90590_() + 180f));

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        float time = ClientClock.now() + partial;
        boolean drew = false;

        // --- charge glows: three nested spheres growing with the charge ---
        for (Player p : mc.f_91073_.m_6907_()) {
            // The local player is checked with isLasering; other players are inferred from synced
            // entity state and the item they are using, when it holds a RedstoneBlockItem.
            boolean glowing = p == mc.f_91074_ ? RedstoneBlockItem.isLasering(p)
                    : (p.m_6117_() && p.m_6047_()
                       && FloatingBlock.innerItem(p.m_21211_()) instanceof RedstoneBlockItem);
            if (!glowing) continue;
            float c = RedstoneBlockItem.charge(p, FloatingBlock.inner(p.m_21211_()), p.m_21252_());
            Vec3 hand = hands(p, partial).m_82546_(cam);
            // Pulse frequency rises with charge; the radius stays within 12% of its base.
            float pulse = 1f + 0.12f * Mth.m_14031_(time * (0.6f + c));
            // With charge 0 the radius is 0.06; with charge 1 it is 0.38, so the outer shell is
            // 0.608 at alpha 0.25 and the bright core is 0.171.
            float r = (0.06f + 0.32f * c) * pulse;
            int col = RedstonePaint.rgb(p);
            int hi = RedstonePaint.light(col, 0.25f), top = RedstonePaint.light(col, 0.88f);
            sphere(ps.m_85850_().m_252922_(), vc, hand, r * 1.6f, RedstonePaint.r(col), RedstonePaint.g(col), RedstonePaint.b(col), 0.25f);
            sphere(ps.m_85850_().m_252922_(), vc, hand, r, RedstonePaint.r(hi), RedstonePaint.g(hi), RedstonePaint.b(hi), 0.6f);
            sphere(ps.m_85850_().m_252922_(), vc, hand, r * 0.45f, RedstonePaint.r(top), RedstonePaint.g(top), RedstonePaint.b(top), 0.9f);
            drew = true;
        }

        // --- beams ---
        Iterator<Map.Entry<Integer, Beam>> it = BEAMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Beam> entry = it.next();
            Beam beam = entry.getValue();
            // Adding the partial tick lets age grow smoothly between ticks.
            float age = ClientClock.now() - beam.start() + partial;
            Entity caster = mc.f_91073_.m_6815_(entry.getKey());
            // An entry is dropped once it outlives its duration, or when its caster can no longer
            // be resolved as a Player that passes the entity check; this is the only place entries
            // are removed.
            if (age > beam.duration() || !(caster instanceof Player p) || !p.m_6084_()) {
                it.remove();
                continue;
            }

            Vec3 look = p.m_20252_(partial);
            boolean self = p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
            // in own first-person view the beam starts a little further ahead
            Vec3 from = hands(p, partial).m_82549_(look.m_82490_(self ? 1.2 : 0.0));
            // The ray stops at block collision shapes and passes through fluids, with the caster
            // excluded. If it misses, the beam runs the full 40 blocks.
            HitResult terrain = mc.f_91073_.m_45547_(new ClipContext(
                    from, from.m_82549_(look.m_82490_(RANGE)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            Vec3 to = terrain.m_6662_() == HitResult.Type.MISS
                    ? from.m_82549_(look.m_82490_(RANGE)) : terrain.m_82450_();

            float remaining = beam.duration() - age;
            // Worked example with a 20-tick duration: at age 2, fade is 0.5; from age 4 to 14 it
            // is 1; at age 17 (3 ticks left) it is 0.5 again.
            float fade = Math.min(1f, Math.min(age / 4f, remaining / 6f)); // pop in, sputter out
            // Power 1 with strong gives (0.30 + 0.75) × 1.35 = 1.4175; power 0 without strong
            // gives 0.30.
            float base = (float) ((0.30 + 0.75 * beam.power()) * (beam.strong() ? 1.35 : 1.0));
            // The 0.2 floor keeps the beam from shrinking below a fifth of its width while it
            // fades.
            float r = base * Math.max(0.2f, fade);
            float pulse = 1f + 0.08f * Mth.m_14031_(time * 1.7f);

            Vec3 a = from.m_82546_(cam), b = to.m_82546_(cam);
            Matrix4f m = ps.m_85850_().m_252922_();
            int col = RedstonePaint.rgb(p);
            int hi = RedstonePaint.light(col, 0.25f), top = RedstonePaint.light(col, 0.88f);
            // Three coaxial tubes: a translucent outer shell, a middle layer turning the opposite
            // way, and a dense core that does not pulse.
            cylinder(m, vc, a, b, r * pulse, time * 0.3f, RedstonePaint.r(col), RedstonePaint.g(col), RedstonePaint.b(col), 0.35f);
            cylinder(m, vc, a, b, r * 0.65f * pulse, -time * 0.5f, RedstonePaint.r(hi), RedstonePaint.g(hi), RedstonePaint.b(hi), 0.55f);
            cylinder(m, vc, a, b, r * 0.28f, time, RedstonePaint.r(top), RedstonePaint.g(top), RedstonePaint.b(top), 0.9f);
            // ball at the hands (smaller in own first-person view) and a bloom at the hit
            float handBall = self ? 0.5f : 1.3f;
            sphere(m, vc, a, r * handBall * pulse, RedstonePaint.r(hi), RedstonePaint.g(hi), RedstonePaint.b(hi), 0.5f);
            sphere(m, vc, a, r * handBall * 0.45f, RedstonePaint.r(top), RedstonePaint.g(top), RedstonePaint.b(top), 0.9f);
            float bloom = r * (1.6f + 0.3f * Mth.m_14031_(time * 2.3f));
            sphere(m, vc, b, bloom, RedstonePaint.r(hi), RedstonePaint.g(hi), RedstonePaint.b(hi), 0.45f);
            sphere(m, vc, b, bloom * 0.5f, RedstonePaint.r(top), RedstonePaint.g(top), RedstonePaint.b(top), 0.8f);
            drew = true;
        }

        // The global model-view stack is pushed, changed and applied before the flush, then popped
        // and reapplied so the change does not leak into later rendering.
        if (drew) {
            RenderSystem.getModelViewStack().m_85836_();
            RenderSystem.getModelViewStack().m_166856_();
            RenderSystem.applyModelViewMatrix();
            buffers.m_109912_(RenderType.m_110502_());
            RenderSystem.getModelViewStack().m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /** 16-sided tube between two points, its shade varying around the
     *  circumference and turning with spin. */
    private static void cylinder(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float r,
                                 float spin, float cr, float cg, float cb, float alpha) {
        // u and v are unit vectors at right angles to the beam axis; they span the ring that each
        // segment is offset along.
        Vec3 axis = b.m_82546_(a).m_82541_();
        // For a near-vertical axis, the cross product with up would be close to zero, so the X
        // axis is used instead.
        Vec3 u = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : axis.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 v = u.m_82537_(axis).m_82541_();
        int sides = 16;
        for (int i = 0; i < sides; i++) {
            double ang0 = spin + Math.PI * 2 * i / sides;
            double ang1 = spin + Math.PI * 2 * (i + 1) / sides;
            Vec3 o0 = u.m_82490_(Math.cos(ang0) * r).m_82549_(v.m_82490_(Math.sin(ang0) * r));
            Vec3 o1 = u.m_82490_(Math.cos(ang1) * r).m_82549_(v.m_82490_(Math.sin(ang1) * r));
            // cos(3·angle) puts three lighter and three darker bands around the tube. Only green
            // and blue are scaled, so the bands shift toward the red channel.
            float shade = 0.75f + 0.25f * (float) Math.cos(ang0 * 3);
            quad(m, vc, a.m_82549_(o0), a.m_82549_(o1), b.m_82549_(o1), b.m_82549_(o0), cr, cg * shade, cb * shade, alpha);
        }
    }

    /** UV sphere (lat/lon grid) centered at c. */
    private static void sphere(Matrix4f m, VertexConsumer vc, Vec3 c, float r,
                               float cr, float cg, float cb, float alpha) {
        // That is 8 × 12 = 96 quads, each emitted twice, so 768 vertices per sphere.
        int lat = 8, lon = 12;
        for (int i = 0; i < lat; i++) {
            // Latitude runs from the south pole (-π/2) to the north pole (π/2).
            double p0 = Math.PI * i / lat - Math.PI / 2, p1 = Math.PI * (i + 1) / lat - Math.PI / 2;
            for (int j = 0; j < lon; j++) {
                double t0 = Math.PI * 2 * j / lon, t1 = Math.PI * 2 * (j + 1) / lon;
                Vec3 v00 = pt(c, r, p0, t0), v01 = pt(c, r, p0, t1),
                        v10 = pt(c, r, p1, t0), v11 = pt(c, r, p1, t1);
                quad(m, vc, v00, v01, v11, v10, cr, cg, cb, alpha);
            }
        }
    }

    private static Vec3 pt(Vec3 c, float r, double phi, double theta) {
        // Spherical to Cartesian, with y as the polar axis.
        return c.m_82520_(Math.cos(phi) * Math.cos(theta) * r, Math.sin(phi) * r, Math.cos(phi) * Math.sin(theta) * r);
    }

    /** Double-sided quad: the corners once in order and once reversed. */
    private static void quad(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float cr, float cg, float cb, float alpha) {
        // Only position and color are emitted per vertex, so the shared render type must take
        // exactly those.
        for (Vec3 p : new Vec3[]{a, b, c, d}) {
            vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
        // The reversed winding makes each face visible from both sides, regardless of back-face
        // culling.
        for (Vec3 p : new Vec3[]{d, c, b, a}) {
            vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
    }
}
