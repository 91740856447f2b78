/*
 * Draws the leaf spirit each frame as a block item that grows in over its first ten ticks, spins,
 * rocks and flickers near the end of its life, all driven by the entity's tick count and age()
 * through the shared item renderer.
 */
package com.ralsania.client;

import com.ralsania.entity.LeafSpiritEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Renders the leaf spirit as a small spinning, tumbling block.
 */
public class LeafSpiritRenderer extends EntityRenderer<LeafSpiritEntity> {

    private static final ItemStack BLOCK = new ItemStack(Blocks.f_152471_);

    public LeafSpiritRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(LeafSpiritEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int packed) {
        float t = e.f_19797_ + partial;
        // Near the end of its life, flicker by skipping every other 4-tick window.
        if (e.age() > 1700 && ((int) t / 4) % 2 == 0) return;

        // At t = 5 this gives s = 0.18, and the scale below doubles it to 0.36; from tick 10 on
        // the block stays at 0.72.
        float s = 0.36f * Mth.m_14036_(t / 10f, 0f, 1f); // pop in from nothing
        ps.m_85836_();
        ps.m_85837_(0, 0.2, 0);
        // Yaw advances 3 degrees per tick (one turn per 120 ticks) while pitch rocks within 12
        // degrees either way.
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 3f));
        ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 0.07f) * 12f));
        ps.m_85841_(s * 2f, s * 2f, s * 2f);
        // Packed light 15728880 draws it fully lit wherever it is, with no hurt tint; the entity
        // id is passed as the render seed.
        Minecraft.m_91087_().m_91291_().m_269128_(BLOCK, ItemDisplayContext.FIXED,
                15728880, OverlayTexture.f_118083_, ps, buf, e.m_9236_(), e.m_19879_());
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, packed);
    }

    @Override
    public ResourceLocation m_5478_(LeafSpiritEntity e) { return TextureAtlas.f_118259_; }
}
