// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110458_);
        this.slim = slim;
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0f);
        PartDefinition root = mesh.m_171576_();
        float armW = slim ? 3f : 4f;
        CubeDeformation outer = grow.m_171469_(0.25f);
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1f, -2f, -2f, armW, 12f, 4f, outer),
                PartPose.m_171419_(5f, 2f, 0f));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-armW + 1f, -2f, -2f, armW, 12f, 4f, outer),
                PartPose.m_171419_(-5f, 2f, 0f));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, outer),
                PartPose.m_171419_(1.9f, 12f, 0f));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, outer),
                PartPose.m_171419_(-1.9f, 12f, 0f));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4f, 0f, -2f, 8f, 12f, 4f, outer),
                PartPose.f_171404_);
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
        for (ModelPart part : new ModelPart[] {f_103374_, f_103375_, f_103376_, f_103377_, f_103378_})
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = f_103375_.f_104207_ = f_103376_.f_104207_ = f_103377_.f_104207_ = f_103378_.f_104207_ = visible;
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack pose) {
        ModelPart part = arm == HumanoidArm.LEFT ? f_102812_ : f_102811_;
        if (slim) {
            float shift = 0.5f * (arm == HumanoidArm.RIGHT ? 1f : -1f);
            part.f_104200_ += shift;
            part.m_104299_(pose);
            part.f_104200_ -= shift;
        } else {
            part.m_104299_(pose);
        }
    }
}
