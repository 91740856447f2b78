package com.ralsania.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for {@link MageArmorModel}: the outer robe with two skirt panels on the body
 * and the plain leggings layer.
 */
public final class MageArmorLayers {
    private MageArmorLayers() {}

    /** Robe: the humanoid armor mesh plus skirt_r and skirt_l, which MageArmorModel.Robe swings. */
    public static LayerDefinition createOuter() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition body = mesh.m_171576_().m_171597_("body");
        // Each panel hangs from the waist at its leg's hip pivot, so its x rotation follows the leg.
        body.m_171599_("skirt_r", CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(1.1F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        body.m_171599_("skirt_l", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171480_()
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(1.1F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Leggings: the plain humanoid armor mesh, closer to the body. */
    public static LayerDefinition createInner() {
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F), 64, 64);
    }
}
