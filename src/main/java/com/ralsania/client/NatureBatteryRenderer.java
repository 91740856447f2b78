/*
 * Draws a block entity's stored fraction as a translucent, full-bright box inset inside the
 * casing, made of a top quad and four side quads with no bottom. The box height follows be.fill(),
 * and the tint pulses with level time. The side faces sample only the lower part of the sprite in
 * proportion to the fill, so the texture is cropped rather than squashed as the level changes.
 */
package com.ralsania.client;

import com.ralsania.block.NatureBatteryBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The tank's fluid bed: an inset quad stack whose fill level tracks the stored fraction, drawn
 * full bright with a gentle pulse.
 */
public class NatureBatteryRenderer implements BlockEntityRenderer<NatureBatteryBlockEntity>
{
    private static final ResourceLocation FLUID = new ResourceLocation("ralsania",
            "block/nature_battery_fluid");

    /**
     * MIN and MAX are the box's x and z extents in block units, shared by every quad.
     */
    private static final float MIN = 0.1375f; // inset inside the casing
    private static final float MAX = 0.8625f;

    public NatureBatteryRenderer(BlockEntityRendererProvider.Context context)
    {
    }

    @Override
    public void m_6922_(NatureBatteryBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay)
    {
        float fill = be.fill();
        // Nothing is drawn when the box is practically empty, or when there is no level, since the
        // pulse time is read from the level.
        if (fill <= 0.001f || be.m_58904_() == null) return;

        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_)
                .apply(FLUID);
        float time = be.m_58904_().m_46467_() + partialTick;
        // The pulse swings between 0.7 and 1.0 on a sine with a period of about 2π / 0.08 ≈ 78.5
        // ticks. At the low point the colour is (63, 178, 98); at the peak it is (90, 255, 140).
        float pulse = 0.85f + 0.15f * Mth.m_14031_(time * 0.08f);
        int r = (int) (90 * pulse);
        int g = (int) (255 * pulse);
        int b = (int) (140 * pulse);
        float y0 = 0.075f;
        // The height runs linearly from 0.075 at empty to 0.9125 at full. For example, fill 0.5
        // gives 0.075 + 0.8375 × 0.5 = 0.49375.
        float y1 = y0 + (0.9125f - y0) * fill;

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110466_());
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        int lt = 0x00F000F0; // full bright, ignores the world's darkness
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        // Side faces start the texture at the 16 × (1 − fill) mark, so fill 0.25 samples only the
        // bottom quarter of the sprite, from 12/16 down to its bottom edge.
        float vTop = sprite.m_118393_(16.0 * (1.0 - fill));
        float v1 = sprite.m_118412_();
        // Alpha 210 out of 255 keeps the box partly see-through.
        int a = 210;

        // The top face maps the upper half of the sprite, from v0 to its 8/16 mark.
        quad(vc, m, n, MIN, y1, MIN, MIN, y1, MAX, MAX, y1, MAX, MAX, y1, MIN, u0, v0, u1,
                sprite.m_118393_(8.0), r, g, b, a, lt, 0, 1, 0); // top

        quad(vc, m, n, MIN, y0, MIN, MIN, y1, MIN, MAX, y1, MIN, MAX, y0, MIN, u0, vTop, u1, v1,
                r, g, b, a, lt, 0, 0, -1); // N
        quad(vc, m, n, MAX, y0, MAX, MAX, y1, MAX, MIN, y1, MAX, MIN, y0, MAX, u0, vTop, u1, v1,
                r, g, b, a, lt, 0, 0, 1); // S
        quad(vc, m, n, MIN, y0, MAX, MIN, y1, MAX, MIN, y1, MIN, MIN, y0, MIN, u0, vTop, u1, v1,
                r, g, b, a, lt, -1, 0, 0); // W
        quad(vc, m, n, MAX, y0, MIN, MAX, y1, MIN, MAX, y1, MAX, MAX, y0, MAX, u0, vTop, u1, v1,
                r, g, b, a, lt, 1, 0, 0); // E
    }

    /**
     * Emits one quad in the order given. Vertices 1 and 4 take vBottom and vertices 2 and 3 take
     * vTop, so callers list each bottom corner next to the top corner above it. All four vertices
     * share the given normal, colour and light.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n,
            float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4,
            float u0, float vTop, float u1, float vBottom,
            int r, int g, int b, int a, int light, float nx, float ny, float nz)
    {
        vc.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_7421_(u0, vBottom).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_7421_(u0, vTop).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_7421_(u1, vTop).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        vc.m_252986_(m, x4, y4, z4).m_6122_(r, g, b, a).m_7421_(u1, vBottom).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }
}
