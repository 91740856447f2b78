package com.ralsania.client;

import com.ralsania.herfestus.GiantHammerEntity;
import com.ralsania.herfestus.ModHerfestus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The giant hammer of Herfestus's finale: his hammer item drawn head down at giant size. The
 * entity moves itself along the fall, so the renderer only draws it where it stands.
 */
public class GiantHammerRenderer extends EntityRenderer<GiantHammerEntity> {

    /** The hammer item, 1 block wide, scaled to about the entity's 6-block height. */
    private static final float SCALE = 4.2f;

    private ItemStack hammerStack = ItemStack.f_41583_;

    public GiantHammerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(GiantHammerEntity e) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public boolean m_5523_(GiantHammerEntity e, Frustum cam, double x, double y, double z) {
        // The scaled item reaches past the 3x6 hitbox.
        return cam.m_113029_(e.m_20191_().m_82400_(4));
    }

    @Override
    public void m_7392_(GiantHammerEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
        // Created on the first draw and reused afterwards, as HerfestusRenderer.hammer does.
        if (hammerStack.m_41619_()) {
            hammerStack = new ItemStack(ModHerfestus.HAMMER.get());
        }
        pose.m_85836_();
        // The item is centred on its origin, so it is lifted by half its height to stand on the
        // landing point.
        pose.m_252880_(0, SCALE * 0.7f, 0);
        // The item's diagonal runs from the handle (bottom left) to the head (top right); turning
        // it by -135 degrees points the head straight down.
        pose.m_252781_(Axis.f_252403_.m_252977_(-135));
        pose.m_85841_(SCALE, SCALE, SCALE);
        Minecraft.m_91087_().m_91291_()
                .m_269128_(hammerStack, ItemDisplayContext.NONE, 15728880, OverlayTexture.f_118083_, pose, buf, e.m_9236_(), e.m_19879_());
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buf, light);
    }
}
