/*
 * Renders the altar's catalyst item floating above the block, bobbing gently and turning with
 * world time. While progress is above zero, the item rises by up to 0.8 in proportion to progress
 * over DURATION. It also gains extra spin that grows quadratically and then linearly, and it
 * renders at full brightness.
 */
package com.ralsania.client;

import com.ralsania.ritual.RitualAltarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class RitualAltarRenderer implements BlockEntityRenderer<RitualAltarBlockEntity> {
    public RitualAltarRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(RitualAltarBlockEntity altar, float partial, PoseStack pose, MultiBufferSource buffer,
            int light, int overlay) {
        ItemStack stack = altar.catalyst();
        // Nothing is drawn for an empty catalyst or when the altar has no level.
        if (stack.m_41619_() || altar.m_58904_() == null)
            return;
        float time = altar.m_58904_().m_46467_() + partial;
        // While the ritual runs, the catalyst rises, spins faster and renders fully lit
        float charge = altar.progress() > 0 ? Math.min(1F, (altar.progress() + partial) / RitualAltarBlockEntity.DURATION) : 0F;
        pose.m_85836_();
        pose.m_85837_(0.5, 1.15 + Mth.m_14031_(time * 0.08F) * 0.06 + charge * 0.8, 0.5);
        float ticks = altar.progress() > 0 ? altar.progress() + partial : 0F;
        // The extra spin is 0.1·t² degrees up to 100 ticks, reaching 1000 degrees. After that it
        // adds 20 degrees per tick, which matches the quadratic's slope of 0.2·100, so the spin
        // speeds up with no jump.
        float extra = ticks < 100F ? ticks * ticks * 0.1F : 1000F + (ticks - 100F) * 20F;
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 2F + extra));
        pose.m_85841_(0.6F, 0.6F, 0.6F);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED,
                charge > 0F ? 0xF000F0 : light, OverlayTexture.f_118083_, pose, buffer,
                altar.m_58904_(), 0);
        pose.m_85849_();
    }
}
