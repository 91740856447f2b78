/*
 * Adds client-side effects for the purple moon event in the level whose key is Level.f_46428_. Fog
 * colour drifts toward purple, and after the sky is drawn a purple moon texture is added on top.
 * onFogColor drives the shared eased strength, which follows PurpleMoon.clientActive gradually.
 * onRenderStage reads the flag directly, so the moon appears and vanishes at once while the fog
 * fades in and out.
 */
package com.ralsania.client;

import com.ralsania.event.PurpleMoon;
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
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class PurpleMoonClient {
    private static final ResourceLocation MOON = new ResourceLocation("ralsania", "textures/environment/purple_moon.png");
    /**
     * Changed only by strength(), and kept between calls; outside that level strength() returns 0
     * before updating it, so the value is held until the player returns.
     */
    private static float strength;

    private PurpleMoonClient() { }

    private static float strength(ClientLevel level, float partial) {
        if (level.m_46472_() != Level.f_46428_) return 0F;
        float target = PurpleMoon.clientActive ? 1.0F : 0.0F;
        // Each call closes 1% of the gap to the target: from 0 it is 0.01 after one call and about
        // 0.63 after 100. The ramp speed therefore follows how often fog colour is computed.
        strength += (target - strength) * 0.01F;
        return strength * Mth.m_14036_(level.m_104811_(partial) * 2F, 0F, 1F);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        float s = strength(level, (float) event.getPartialTick());
        if (s <= 0.001F) return;
        // The blend factor s*0.8 caps the tint at 80%: with s 0.5, a red of 0.7 moves 40% toward
        // 0.32 and becomes 0.548.
        event.setRed(Mth.m_14179_(s * 0.8F, event.getRed(), 0.32F));
        event.setGreen(Mth.m_14179_(s * 0.8F, event.getGreen(), 0.06F));
        event.setBlue(Mth.m_14179_(s * 0.8F, event.getBlue(), 0.42F));
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !PurpleMoon.clientActive || level.m_46472_() != Level.f_46428_) return;

        float partial = event.getPartialTick();
        // Opacity is the first level value scaled by 2.2 and clamped to [0,1], then reduced by up
        // to 70% by the second level value; below 0.01 nothing is drawn.
        float alpha = Mth.m_14036_(level.m_104811_(partial) * 2.2F, 0F, 1F)
                * (1F - level.m_46722_(partial) * 0.7F);
        if (alpha <= 0.01F) return;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90F));
        // The second rotation is the level's fraction times 360 degrees, so the moon's position
        // follows that value.
        pose.m_252781_(Axis.f_252529_.m_252977_(level.m_46942_(partial) * 360F));
        Matrix4f m = pose.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        // Source-alpha, one blending adds the texture onto the sky, so it can only brighten what
        // is behind it; depth writes stay off so the quad hides nothing.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, MOON);
        RenderSystem.setShaderColor(1F, 1F, 1F, alpha);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        float size = 34F;
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The quad is a 68 by 68 square, 99 units along -y in the rotated frame, with texture
        // corners mapped 0 to 1.
        bb.m_252986_(m, -size, -99F, size).m_7421_(0F, 0F).m_5752_();
        bb.m_252986_(m, size, -99F, size).m_7421_(1F, 0F).m_5752_();
        bb.m_252986_(m, size, -99F, -size).m_7421_(1F, 1F).m_5752_();
        bb.m_252986_(m, -size, -99F, -size).m_7421_(0F, 1F).m_5752_();
        Tesselator.m_85913_().m_85914_();
        // Shader colour, blend function, depth mask and blend are reset so later rendering is
        // neither faded by this alpha nor blended additively.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }
}
