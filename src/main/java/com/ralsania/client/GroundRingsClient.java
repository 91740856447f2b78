/*
 * Keeps a client-side list of ground rings received from the server, each stamped with the client
 * clock on arrival. After particles, every frame, it draws each ring as a flat coloured band plus
 * a fading rim wall; the radius starts at 1.5 and grows by the ring's speed per tick. The render
 * pass also prunes rings whose radius has passed their maximum, so add, the render handler and the
 * tick handler all share one list. When ShaderCompat reports active, the tick handler also spawns
 * dust particles along the same radius every other tick.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders server-sent expanding energy rings on the ground: emissive colour bands
 *  sweeping outward. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class GroundRingsClient {
    private GroundRingsClient() {}

    /**
     * Pairs the server payload with the client tick at arrival; every radius is measured from this
     * start.
     */
    private record Ring(ModNetwork.GroundRing data, long start) {}

    /**
     * Entries leave only when onRender prunes expired rings or clears the list because no level is
     * loaded.
     */
    private static final List<Ring> RINGS = new ArrayList<>();

    public static void add(ModNetwork.GroundRing ring) {
        Minecraft mc = Minecraft.m_91087_();
        // Rings that arrive while no level is loaded are dropped.
        if (mc.f_91073_ == null) return;
        RINGS.add(new Ring(ring, ClientClock.now()));
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || RINGS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level, the queued rings are discarded so they do not carry over into the next
        // world.
        if (mc.f_91073_ == null) { RINGS.clear(); return; }
        float partial = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        // A fresh pose carrying only the camera's pitch and yaw plus 180; world positions are made
        // camera-relative by subtracting cam per ring instead of translating this pose.
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252529_.m_252977_(event.getCamera().m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(event.getCamera().m_90590_() + 180f));
        Matrix4f mat = pose.m_85850_().m_252922_();

        var buffers = mc.m_91269_().m_110104_();
        // With shaders active, the alternate type built on FxClient.WHITE is used and vertices
        // pass through FxClient.Lit; otherwise the plain type receives position and colour
        // directly.
        RenderType type = ShaderCompat.active()
            ? RenderType.m_234338_(FxClient.WHITE) : RenderType.m_110502_();
        VertexConsumer vc = ShaderCompat.active()
            ? new FxClient.Lit(buffers.m_6299_(type)) : buffers.m_6299_(type);
        // Adding the partial tick makes the radius grow smoothly between ticks, while pruning
        // below uses whole ticks.
        float now = ClientClock.now() + partial;
        // A ring is removed once its radius exceeds maxRadius. With speed 0.5 and maxRadius 11.5,
        // the radius equals 11.5 at 20 ticks and stays; at 21 ticks it is 12, so the ring is
        // removed.
        RINGS.removeIf(r -> (ClientClock.now() - r.start()) * r.data().speed() + 1.5f
            > r.data().maxRadius());

        for (Ring ring : RINGS) {
            ModNetwork.GroundRing d = ring.data();
            float radius = 1.5f + (now - ring.start()) * d.speed();
            float cr = ((d.color() >> 16) & 0xFF) / 255f;
            float cg = ((d.color() >> 8) & 0xFF) / 255f;
            float cb = (d.color() & 0xFF) / 255f;
            // The ring centre relative to the camera, lifted 0.04 so the band sits just above the
            // ring's y.
            double x = d.x() - cam.f_82479_, y = d.y() - cam.f_82480_ + 0.04, z = d.z() - cam.f_82481_;
            // Segments grow at six per block of radius but never fall below 24; radius 10 gives
            // 60, and radius 3 gives 24.
            int n = Math.max(24, (int) (radius * 6f));
            for (int i = 0; i < n; i++) {
                double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
                // Flicker lies in 0.5..1.0 and varies with both time and segment index, so
                // neighbouring rim segments reach different heights.
                float flicker = 0.75f + 0.25f * Mth.m_14031_(now * 0.8f + i * 1.7f);
                // Flat ground band around the ring.
                double in = radius - 0.35, out = radius + 0.35;
                // The band is 0.7 wide, centred on the radius, with the same alpha of 0.55 on both
                // edges.
                quad(mat, vc, x + Math.cos(a0) * in, y, z + Math.sin(a0) * in,
                    x + Math.cos(a1) * in, y, z + Math.sin(a1) * in,
                    x + Math.cos(a1) * out, y, z + Math.sin(a1) * out,
                    x + Math.cos(a0) * out, y, z + Math.sin(a0) * out,
                    cr, cg, cb, 0.55f, 0.55f);
                // Flickering rim wall, fading out upward.
                double h = 0.9 * flicker;
                // The rim runs from alpha 0.7 at the ground to 0 at height h; red is forced to 1
                // and green is raised by 0.3, capped at 1.
                quad(mat, vc, x + Math.cos(a0) * radius, y, z + Math.sin(a0) * radius,
                    x + Math.cos(a1) * radius, y, z + Math.sin(a1) * radius,
                    x + Math.cos(a1) * radius, y + h, z + Math.sin(a1) * radius,
                    x + Math.cos(a0) * radius, y + h, z + Math.sin(a0) * radius,
                    1f, Math.min(1f, cg + 0.3f), cb, 0.7f, 0f);
            }
        }
        // The model-view stack is pushed and re-applied around the flush of this render type, then
        // popped and re-applied, so later rendering sees the previous matrix.
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();
        buffers.m_109912_(type);
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    /** With shaders active: dust particles along each ring's edge, every other tick. */
    @SubscribeEvent
    public static void onShaderRings(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_() || RINGS.isEmpty()
                || !ShaderCompat.active() || ClientClock.now() % 2 != 0) return;
        float now = ClientClock.now();
        for (Ring ring : RINGS) {
            ModNetwork.GroundRing d = ring.data();
            // Whole ticks here, matching the pruning rule in onRender, so no dust appears past
            // maxRadius.
            float radius = 1.5f + (now - ring.start()) * d.speed();
            DustParticleOptions dust = new DustParticleOptions(
                new Vector3f(((d.color() >> 16) & 0xFF) / 255f, ((d.color() >> 8) & 0xFF) / 255f,
                    (d.color() & 0xFF) / 255f), 1.6f);
            // Roughly one particle per 0.8 blocks of circumference, clamped to 12..64; radius 5
            // gives 31.4 / 0.8 ≈ 39.
            int n = Mth.m_14045_((int) (radius * 6.2831855f / 0.8f), 12, 64);
            // A random fraction of a step rotates the whole set on each spawn, so particles do not
            // land on the same angles every time.
            double off = mc.f_91073_.f_46441_.m_188500_();
            for (int i = 0; i < n; i++) {
                double a = (i + off) * 6.2831855f / n;
                double px = d.x() + Math.cos(a) * radius;
                double pz = d.z() + Math.sin(a) * radius;
                // Particles are placed 0.45 above the ring's y with zero motion.
                mc.f_91073_.m_6485_(dust, true, px, d.y() + 0.45, pz, 0, 0, 0);
            }
        }
    }

    /**
     * Emits the four corners, then the same four in reverse order, so the face has both windings
     * and shows from either side under back-face culling. Corners a and b carry alpha ain and c
     * and d carry aout, giving a gradient across the quad.
     */
    private static void quad(Matrix4f mat, VertexConsumer vc,
                             double ax, double ay, double az, double bx, double by, double bz,
                             double cx, double cy, double cz, double dx, double dy, double dz,
                             float r, float g, float b, float ain, float aout) {
        vc.m_252986_(mat, (float) ax, (float) ay, (float) az).m_85950_(r, g, b, ain).m_5752_();
        vc.m_252986_(mat, (float) bx, (float) by, (float) bz).m_85950_(r, g, b, ain).m_5752_();
        vc.m_252986_(mat, (float) cx, (float) cy, (float) cz).m_85950_(r, g, b, aout).m_5752_();
        vc.m_252986_(mat, (float) dx, (float) dy, (float) dz).m_85950_(r, g, b, aout).m_5752_();
        vc.m_252986_(mat, (float) dx, (float) dy, (float) dz).m_85950_(r, g, b, aout).m_5752_();
        vc.m_252986_(mat, (float) cx, (float) cy, (float) cz).m_85950_(r, g, b, aout).m_5752_();
        vc.m_252986_(mat, (float) bx, (float) by, (float) bz).m_85950_(r, g, b, ain).m_5752_();
        vc.m_252986_(mat, (float) ax, (float) ay, (float) az).m_85950_(r, g, b, ain).m_5752_();
    }
}
