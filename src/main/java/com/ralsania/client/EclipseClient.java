/*
 * Drives all client-side eclipse visuals from a single smoothed strength value that follows
 * SolarEclipse.clientActive. The fog, sky and GUI handlers each call strength(level), which moves
 * the value at most once per game tick no matter how many times it is called per frame. Each
 * handler returns early when there is no level or the strength is near zero. The sky handler
 * changes blend, depth and shader state and then restores it.
 */
package com.ralsania.client;

import com.ralsania.event.SolarEclipse;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Efectos visuales de cliente del eclipse: tinte de niebla, velo en el cielo,
 * disco del eclipse y oscurecimiento semitransparente del HUD. El cliente solo
 * lee un flag booleano.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class EclipseClient {

    private static final ResourceLocation ECLIPSE =
            new ResourceLocation("ralsania", "textures/environment/eclipse.png");

    /**
     * Shared by all three handlers; it stays at its last value while the player is outside the
     * tracked dimension.
     */
    private static float strength;
    /**
     * Starts at -1 so the first call always performs an update step.
     */
    private static long lastTick = -1;

    private EclipseClient() {}

    private static float strength(ClientLevel level) {
        // Returns 0 outside the dimension compared here without touching strength, so the fade
        // resumes from where it stopped.
        if (level.m_46472_() != Level.f_46428_) return 0f;
        if (level.m_46467_() != lastTick) {
            lastTick = level.m_46467_();
            float target = SolarEclipse.clientActive ? 1f : 0f;
            // Aproximacion exponencial al objetivo, un paso por tick.
            strength += (target - strength) * 0.02f;
        }
        return strength;
    }

    /** Tinte de niebla: interpola hacia un rojo oscuro segun la intensidad. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float s = strength(level);
        if (s <= 0.001f) return;

        float r = event.getRed(), g = event.getGreen(), b = event.getBlue();
        // The mix weight is at most 0.85, so some of the original fog colour always remains. At s
        // = 1, red becomes r + 0.85·(0.22 - r).
        event.setRed(Mth.m_14179_(s * 0.85f, r, 0.22f));
        event.setGreen(Mth.m_14179_(s * 0.85f, g, 0.09f));
        event.setBlue(Mth.m_14179_(s * 0.85f, b, 0.06f));
    }

    /** Cielo: caja translucida alrededor de la camara y disco del eclipse. */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float s = strength(level);
        // The threshold is higher than the fog's 0.001, so the sky and GUI stop drawing before the
        // fog tint fully fades.
        if (s <= 0.01f) return;

        PoseStack pose = event.getPoseStack();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        // With depth testing and depth writes off, the veil is drawn over the sky and leaves no
        // depth behind.
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float alpha = 0.72f * s;

        // Caja de velo: vertices superiores casi negros, inferiores rojizos.
        float extent = 80f;
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float[][] v = {
                {-extent, -extent, -extent}, {extent, -extent, -extent}, {extent, extent, -extent}, {-extent, extent, -extent},
                {-extent, -extent, extent}, {extent, -extent, extent}, {extent, extent, extent}, {-extent, extent, extent}};
        int[][] faces = {
                {0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7}, {1, 5, 6, 2}, {3, 2, 6, 7}, {4, 5, 1, 0}};
        for (int[] face : faces) {
            for (int idx : face) {
                // Corners are classified only by the sign of y, so each side face shades from dark
                // at the top to reddish at the bottom.
                boolean top = v[idx][1] > 0f;
                bb.m_252986_(matrix, v[idx][0], v[idx][1], v[idx][2])
                        .m_85950_(top ? 0.02f : 0.25f, top ? 0.01f : 0.08f, top ? 0.04f : 0.03f, alpha)
                        .m_5752_();
            }
        }
        Tesselator.m_85913_().m_85914_();

        // Disco del eclipse, girado con el angulo del sol; la segunda pasada es aditiva.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
        pose.m_252781_(Axis.f_252529_.m_252977_(level.m_46942_(event.getPartialTick()) * 360f));
        matrix = pose.m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, ECLIPSE);
        float size = 34f;
        for (int pass = 0; pass < 2; pass++) {
            // The second pass redraws the same quad additively at 0.6 of the alpha to make the
            // disc glow.
            if (pass == 1) RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            RenderSystem.setShaderColor(1f, 1f, 1f, s * (pass == 0 ? 1f : 0.6f));
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // The quad is 68 units wide, centred at height 100 in the rotated frame.
            bb.m_252986_(matrix, -size, 100f, -size).m_7421_(0f, 0f).m_5752_();
            bb.m_252986_(matrix, size, 100f, -size).m_7421_(1f, 0f).m_5752_();
            bb.m_252986_(matrix, size, 100f, size).m_7421_(1f, 1f).m_5752_();
            bb.m_252986_(matrix, -size, 100f, size).m_7421_(0f, 1f).m_5752_();
            Tesselator.m_85913_().m_85914_();
        }
        pose.m_85849_();

        // Restores shader colour, blend and depth state so later render stages are unaffected.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /** Oscurecimiento rojizo semitransparente sobre el HUD. */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float s = strength(level);
        if (s > 0.01f) {
            // strength stays below 1, so alpha tops out at 69. For example, s = 0.5 gives 35 and
            // the colour 0x230A0408.
            int alpha = (int) (s * 70f);
            event.getGuiGraphics().m_280509_(0, 0, event.getWindow().m_85445_(),
                    event.getWindow().m_85446_(), (alpha << 24) | 0x0A0408);
        }
    }
}
