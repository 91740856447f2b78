/*
 * Draws the enchant upgrader block entity as a spinning, bobbing book, with the item from slot 0
 * hovering above it. The block state's WORKING property speeds up both spins and makes the page
 * values change over time. be.bookTime plus the partial tick drives every motion, and be.bookOpen
 * is passed as the book's last animation argument. Each object is drawn between its own m_85836_
 * and m_85849_ pair, so the book's rotations do not carry over to the item.
 */
package com.ralsania.client;

import com.ralsania.enchant.EnchantUpgraderBlock;
import com.ralsania.enchant.EnchantUpgraderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EnchantUpgraderRenderer implements BlockEntityRenderer<EnchantUpgraderBlockEntity> {
    private final BookModel book;

    public EnchantUpgraderRenderer(BlockEntityRendererProvider.Context context) {
        this.book = new BookModel(context.m_173582_(ModelLayers.f_171271_));
    }

    @Override
    public void m_6922_(EnchantUpgraderBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        boolean working = be.m_58900_().m_61143_(EnchantUpgraderBlock.WORKING);
        float time = be.bookTime + partialTick;

        pose.m_85836_();
        // Hover over the top face, center.
        pose.m_252880_(0.5F, 0.95F + Mth.m_14031_(time * 0.1F) * 0.05F, 0.5F);
        // The spin rate is 3 per unit of time while working and 1 otherwise. The fixed 80 rotation
        // about f_252403_ is applied after the spin.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * (working ? 3.0F : 1.0F)));
        pose.m_252781_(Axis.f_252403_.m_252977_(80.0F));

        // When idle, flip is 0, so both page values stay constant. The two page inputs are offset
        // by 0.5 from each other, and each result is clamped to 0..1 before it reaches the book.
        float flip = working ? time * 0.08F : 0.0F;
        float right = Mth.m_14187_(flip + 0.25F) * 1.6F - 0.3F;
        float left = Mth.m_14187_(flip + 0.75F) * 1.6F - 0.3F;
        this.book.m_102292_(time, Mth.m_14036_(right, 0.0F, 1.0F), Mth.m_14036_(left, 0.0F, 1.0F), be.bookOpen);
        // The vertices use EnchantTableRenderer's material f_112405_, so this book shares that
        // renderer's texture.
        VertexConsumer consumer = EnchantTableRenderer.f_112405_.m_119194_(buffer, RenderType::m_110446_);
        this.book.m_102316_(pose, consumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();

        // The item sits 0.5 above the book's base height (1.45 vs 0.95), spins at 4 while working
        // and 1.5 otherwise, and is scaled to 0.6. It is drawn with the constant 15728880 rather
        // than the light argument.
        ItemStack item = be.m_8020_(0);
        if (!item.m_41619_()) {
            pose.m_85836_();
            // Float above the book while spinning.
            pose.m_252880_(0.5F, 1.45F + Mth.m_14031_(time * 0.07F) * 0.06F, 0.5F);
            pose.m_252781_(Axis.f_252436_.m_252977_(time * (working ? 4.0F : 1.5F)));
            pose.m_85841_(0.6F, 0.6F, 0.6F);
            Minecraft.m_91087_().m_91291_().m_269128_(item, ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_, pose, buffer, be.m_58904_(), 0);
            pose.m_85849_();
        }
    }
}
