package com.ralsania.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side for the accelerated blocks: particles, spinning rings and a label with
 * the speed factor and the remaining seconds for every active block.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class TemporalFxClient {

    /**
     * end is measured on ClientClock; total is the duration against which the shrinking white ring
     * is measured.
     */
    private record Fx(int speed, long end, int total) {}

    /**
     * Cleared whenever the client level changes, so positions from one world never show up in
     * another.
     */
    private static final Map<BlockPos, Fx> ACTIVE = new HashMap<>();
    private static Object lastLevel;

    private TemporalFxClient() {}

    /** Starts or extends the effect at a position; a non-positive speed or duration clears it. */
    public static void set(BlockPos pos, int speed, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // No start happens here with a zero or negative value, so every stored speed is at least
        // 1.
        if (speed <= 0 || ticks <= 0) {
            ACTIVE.remove(pos);
            return;
        }
        Fx old = ACTIVE.get(pos);
        // A refresh at the same speed keeps the longer reference duration. Example: 200 ticks at
        // x8, then 100 more at x8, gives total 200 and the ring starts at half. A new speed
        // restarts from the new duration.
        int total = (old != null && old.speed == speed) ? old.total : ticks;
        ACTIVE.put(pos.m_7949_(), new Fx(speed, ClientClock.now() + ticks, Math.max(total, ticks)));
    }

    /**
     * Colour per speed tier: green, cyan, blue, purple, and gold from factor 128 on.
     */
    public static int color(int speed) {
        // Checked from high to low, and the first match wins; speeds 1 to 3 fall through to green.
        if (speed >= 128) return 0xFFC845;
        if (speed >= 64) return 0xC05CFF;
        if (speed >= 16) return 0x4C7DFF;
        if (speed >= 4) return 0x3FE6E0;
        return 0x6BFF7A;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Checked before the phase and null test, so leaving a world clears the map even while no
        // level exists.
        if (mc.f_91073_ != lastLevel) {
            lastLevel = mc.f_91073_;
            ACTIVE.clear();
        }
        // Entries do not expire while the game is paused.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;

        long now = ClientClock.now();
        ACTIVE.entrySet().removeIf(e -> e.getValue().end <= now);

        for (Map.Entry<BlockPos, Fx> e : ACTIVE.entrySet()) {
            BlockPos p = e.getKey();
            // floor(log2(speed)): x1 gives 0, x4 gives 2, x64 gives 6. A particle appears with
            // chance n/14 per tick, so x1 never emits any.
            int n = 31 - Integer.numberOfLeadingZeros(e.getValue().speed);
            // The stronger the boost, the more often a particle appears; from factor 64
            // on, some of them use a second particle type.
            if (mc.f_91073_.f_46441_.m_188503_(14) < n) {
                double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0;
                // From x64 on, about one in six particles uses the second type.
                mc.f_91073_.m_7106_((n >= 6 && mc.f_91073_.f_46441_.m_188503_(6) == 0)
                                ? ParticleTypes.f_123810_ : ParticleTypes.f_123809_,
                        p.m_123341_() + 0.5 + Math.cos(a) * 0.8,
                        p.m_123342_() + 0.2 + mc.f_91073_.f_46441_.m_188500_() * 0.6,
                        p.m_123343_() + 0.5 + Math.sin(a) * 0.8,
                        0.0, 0.04, 0.0);
            }
        }
    }

    /** Renders the rings and texts after the particles. */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float time = ClientClock.now() + event.getPartialTick();
        PoseStack pose = new PoseStack();

        // ------- Rings: camera rotation applied, positions relative to the camera --------
        pose.m_252781_(Axis.f_252529_.m_252977_(event.getCamera().m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(event.getCamera().m_90590_() + 180.0F));

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        for (Map.Entry<BlockPos, Fx> e : ACTIVE.entrySet()) {
            BlockPos p = e.getKey();
            Fx fx = e.getValue();
            // Squared block distance: rings up to 48 blocks away, labels (below) up to 24.
            if (p.m_203193_(cam) > 48 * 48) continue;
            int c = color(fx.speed);
            float r = ((c >> 16) & 255) / 255f, g = ((c >> 8) & 255) / 255f, b = (c & 255) / 255f;
            // The stronger the boost, the faster the rings spin.
            int steps = 31 - Integer.numberOfLeadingZeros(fx.speed);
            // Share of the reference duration still left. Example: total 200 with 50 ticks to go
            // gives 0.25, so 8 of 32 segments are drawn.
            float left = Mth.m_14036_((fx.end - time) / fx.total, 0.0F, 1.0F);

            double cx = p.m_123341_() + 0.5 - cam.f_82479_;
            double cy = p.m_123342_() - cam.f_82480_;
            double cz = p.m_123343_() + 0.5 - cam.f_82481_;

            // Two contra-rotating rings near the bottom and top of the block,
            // in the colour of the speed tier ...
            float spin = time * (2.0F + steps * 1.6F);
            ring(m, vc, cx, cy + 0.15, cz, 0.86, 0.10, spin, 1.0F, r, g, b, 0.75F);
            ring(m, vc, cx, cy + 0.85, cz, 0.86, 0.10, -spin, 1.0F, r, g, b, 0.75F);
            // ... and between them a white ring that shrinks as the remaining time runs out.
            ring(m, vc, cx, cy + 0.5, cz, 0.98, 0.06, 0.0F, left, 1.0F, 1.0F, 1.0F, 0.6F);
        }
        // Reset the model-view matrix; the poses above already carry the camera rotation.
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();
        // The rings are flushed here, while the identity model-view is in place and before the
        // texts use the same buffers.
        buffers.m_109912_(RenderType.m_110502_());

        // --------------------------- Texts: factor + seconds -------------------------
        Font font = mc.f_91062_;
        for (Map.Entry<BlockPos, Fx> e : ACTIVE.entrySet()) {
            BlockPos p = e.getKey();
            Fx fx = e.getValue();
            if (p.m_203193_(cam) > 24 * 24) continue;
            pose.m_85836_();
            pose.m_85837_(p.m_123341_() + 0.5 - cam.f_82479_, p.m_123342_() + 1.45 - cam.f_82480_,
                    p.m_123343_() + 0.5 - cam.f_82481_);
            // Turns the label to face the camera.
            pose.m_252781_(event.getCamera().m_253121_());
            float s = 0.028F * (1.0F + 0.06F * Mth.m_14031_(time * 0.3F));
            // Negative x and y flip the font's downward-growing glyph space so the text reads
            // upright.
            pose.m_85841_(-s, -s, s);

            String text = "x" + fx.speed;
            // ceil shows "1s" for the last partial second. The max keeps "0s" after the end, until
            // the next tick removes the entry.
            String sec = Math.max(0, (int) Math.ceil((fx.end - time) / 20.0F)) + "s";
            // Factor in the tier colour, remaining seconds smaller below it.
            font.m_271703_(text, -font.m_92895_(text) / 2.0F, 0, color(fx.speed),
                    true, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0x40000000, 0xF000F0);
            pose.m_85841_(0.6F, 0.6F, 0.6F);
            font.m_271703_(sec, -font.m_92895_(sec) / 2.0F, 17, 0xFFFFFF,
                    true, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            pose.m_85849_();
        }
        buffers.m_109911_();
        // Popped only after the text flush above, so the labels are still drawn with the identity
        // model-view.
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * A horizontal ring of 32 segments, every fourth one taller and more opaque.
     * {@code part} (0..1) is the share of the ring that is drawn.
     */
    private static void ring(org.joml.Matrix4f m, VertexConsumer vc,
                             double x, double y, double z, double radius, double h,
                             float spinDeg, float part,
                             float r, float g, float b, float a) {
        final int n = 32;
        // part is rounded to whole segments: 0 draws nothing, 1 draws all 32.
        int shown = Math.round(n * part);
        double off = Math.toRadians(spinDeg);
        for (int i = 0; i < shown; i++) {
            double a0 = off + i * Math.PI * 2.0 / n;
            double a1 = off + (i + 1) * Math.PI * 2.0 / n;
            // Every fourth segment is taller – the teeth of the ring.
            boolean tooth = i % 4 == 0;
            double hh = tooth ? h * 2.2 : h;
            float alpha = tooth ? a : a * 0.7F;
            double x0 = x + Math.cos(a0) * radius, z0 = z + Math.sin(a0) * radius;
            double x1 = x + Math.cos(a1) * radius, z1 = z + Math.sin(a1) * radius;
            quad(m, vc, x0, y - hh / 2, z0, x1, y - hh / 2, z1, x1, y + hh / 2, z1, x0, y + hh / 2, z0,
                    r, g, b, alpha);
        }
    }

    private static void quad(org.joml.Matrix4f m, VertexConsumer vc,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             double x2, double y2, double z2, double x3, double y3, double z3,
                             float r, float g, float b, float a) {
        // Both windings, so that the face is visible from both sides.
        vc.m_252986_(m, (float) x0, (float) y0, (float) z0).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a).m_5752_();
        // The same four corners in reverse order form the back face.
        vc.m_252986_(m, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x0, (float) y0, (float) z0).m_85950_(r, g, b, a).m_5752_();
    }
}
