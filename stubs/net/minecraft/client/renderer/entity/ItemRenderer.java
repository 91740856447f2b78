// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final BakedModel emptyModel = new BakedModel();

    public static VertexConsumer m_115222_(MultiBufferSource buffer, RenderType type, boolean isItem, boolean foil) {
        return buffer.m_6299_(type);
    }

    public static VertexConsumer m_115184_(MultiBufferSource buffer, RenderType type, boolean noEntity, boolean foil) {
        return buffer.m_6299_(type);
    }

    // No item models are loaded: every stack gets the same empty model.
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return emptyModel;
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffer, Level level, int seed) {
    }

    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack pose, MultiBufferSource buffer, Level level, int light, int overlay, int seed) {
    }

    public void m_115189_(BakedModel model, ItemStack stack, int light, int overlay, PoseStack pose, VertexConsumer buffer) {
    }
}
