/*
 * Renders mana arrows with the inherited arrow drawing, a fixed texture, and a block-light value
 * that never depends on position.
 */
package com.ralsania.client;

import com.ralsania.entity.ManaArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class ManaArrowRenderer extends ArrowRenderer<ManaArrowEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("ralsania", "textures/entity/mana_arrow.png");

    public ManaArrowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(ManaArrowEntity e) {
        return TEXTURE;
    }

    @Override
    protected int m_6086_(ManaArrowEntity e, BlockPos pos) {
        // Returns 15 for every position, whatever pos holds.
        return 15;
    }
}
