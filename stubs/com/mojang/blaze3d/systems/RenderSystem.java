// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

// State setters only record what they are given; nothing reaches a GPU.
public class RenderSystem {
    private static final PoseStack MODEL_VIEW = new PoseStack();
    private static final Map<Integer, ResourceLocation> SHADER_TEXTURES = new HashMap<>();
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = new VertexSorting();
    private static Supplier<ShaderInstance> shader;
    private static boolean blend, cull, depthTest, depthMask;
    private static int boundTexture;

    private RenderSystem() {
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * Does nothing, unlike Minecraft, where this copies the model-view stack's top pose into the
     * matrix that shaders read, so changes to getModelViewStack reach no shader state.
     */
    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES.put(unit, texture);
    }

    public static void bindTexture(int id) {
        boundTexture = id;
    }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Records nothing, unlike Minecraft, which sets the default blend function here.
     */
    public static void defaultBlendFunc() { }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { }
    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) { }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean flag) { depthMask = flag; }
}
