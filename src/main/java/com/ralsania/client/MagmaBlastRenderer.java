/*
 * Draws the blast as a tumbling block of twice normal size, centred one block above the entity's
 * position. It shows the red blast core when isRed is true and a vanilla block otherwise, always
 * at a fixed brightness.
 */
package com.ralsania.client;

import com.ralsania.entity.MagmaBlastEntity;
import com.ralsania.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class MagmaBlastRenderer extends EntityRenderer<MagmaBlastEntity> {
    private final EntityRendererProvider.Context context;

    public MagmaBlastRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void m_7392_(MagmaBlastEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 1.0F, 0.0F);
        // 18° and 11° per tick on two axes, so the block tumbles instead of just spinning.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * 18.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTicks) * 11.0F));
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
        // After the ×2 scale this offset is one block, centring the 2-block cube on the point
        // lifted above.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        // The constant 15728880 replaces the light argument, so the light where the entity stands
        // has no effect on the block.
        context.m_234597_().m_110912_(entity.isRed()
                        ? ModBlocks.RED_BLAST_CORE.get().m_49966_()
                        : Blocks.f_50701_.m_49966_(),
                poseStack, buffer, 15728880, OverlayTexture.f_118083_);
        // Popped before the superclass call so inherited drawing is not rotated or scaled.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MagmaBlastEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
