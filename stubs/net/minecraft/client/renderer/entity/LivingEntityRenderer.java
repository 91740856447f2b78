// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    // Runs the transform hooks, the model and the layers in order with a still pose; nothing is drawn.
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        float age = entity.f_19797_ + partialTick;
        pose.m_85836_();
        m_7523_(entity, pose, age, entityYaw, partialTick);
        m_7546_(entity, pose, partialTick);
        f_115290_.m_6839_(entity, 0f, 0f, partialTick);
        f_115290_.m_6973_(entity, 0f, 0f, age, 0f, 0f);
        RenderType type = m_7225_(entity, true, false, false);
        if (type != null) f_115290_.m_7695_(pose, buffer.m_6299_(type), light, m_115338_(entity, 0f), 1f, 1f, 1f, 1f);
        for (RenderLayer<T, M> layer : f_115291_)
            layer.m_6494_(pose, buffer, light, entity, 0f, 0f, partialTick, age, 0f, 0f);
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, light);
    }

    protected RenderType m_7225_(T entity, boolean visible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        if (translucent) return RenderType.m_110458_(texture);
        return visible ? f_115290_.m_103119_(texture) : null;
    }

    // No body turn is applied: subclasses add their own transforms.
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick) {
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    @Override
    protected boolean m_6512_(T entity) {
        return false;
    }

    // Hurt state is not tracked here, so only the white flash amount is encoded.
    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        return OverlayTexture.m_118090_(whiteOverlay, false);
    }
}
