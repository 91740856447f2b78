/*
 * Draws the entity as a TNT block centred on its position. The block grows and flashes as the fuse
 * runs out, and it spins faster, with a second tumble axis, while not on the ground.
 */
package com.ralsania.client;

import com.ralsania.entity.MagicTntEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntMinecartRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;

/** Renders the entity as a spinning TNT block; it spins faster and tumbles
 * while airborne. */
public class MagicTntRenderer extends EntityRenderer<MagicTntEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public MagicTntRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets the inherited f_114477_ field to 0.5 for this renderer.
        this.f_114477_ = 0.5F;
        this.blockRenderer = context.m_234597_();
    }

    @Override
    public void m_7392_(MagicTntEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.5F, 0.0F);
        // Remaining fuse ticks, interpolated by the partial tick, plus one.
        float fuse = entity.m_32100_() - partialTick + 1.0F;
        if (fuse < 10.0F) {
            // Classic TNT flash: pulse and grow as detonation nears.
            float pulse = Mth.m_14036_(1.0F - fuse / 10.0F, 0.0F, 1.0F);
            pulse *= pulse;
            pulse *= pulse;
            float scale = 1.0F + pulse * 0.3F;
            poseStack.m_85841_(scale, scale, scale);
        }
        float age = entity.f_19797_ + partialTick;
        boolean flying = !entity.m_20096_();
        // 3° per tick on the ground and 14° in the air.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (flying ? 14.0F : 3.0F)));
        if (flying) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 22.0F));
        }
        // The block model spans 0..1, so this shift makes the rotations and scaling above pivot on
        // its centre.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        TntMinecartRenderer.m_234661_(blockRenderer, Blocks.f_50077_.m_49966_(),
                poseStack, buffer, light, entity.m_32100_() / 5 % 2 == 0);
        // Popped before the superclass call, so inherited drawing does not get the spin or scale.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MagicTntEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
