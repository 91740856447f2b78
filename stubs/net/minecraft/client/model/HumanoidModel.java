// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110473_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4f, -8f, -4f, 8f, 8f, 8f, grow),
                PartPose.m_171419_(0f, yOffset, 0f));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4f, -8f, -4f, 8f, 8f, 8f, grow.m_171469_(0.5f)),
                PartPose.m_171419_(0f, yOffset, 0f));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4f, 0f, -2f, 8f, 12f, 4f, grow),
                PartPose.m_171419_(0f, yOffset, 0f));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3f, -2f, -2f, 4f, 12f, 4f, grow),
                PartPose.m_171419_(-5f, 2f + yOffset, 0f));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1f, -2f, -2f, 4f, 12f, 4f, grow),
                PartPose.m_171419_(5f, 2f + yOffset, 0f));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, grow),
                PartPose.m_171419_(-1.9f, 12f + yOffset, 0f));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, grow),
                PartPose.m_171419_(1.9f, 12f + yOffset, 0f));
        return mesh;
    }

    List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    // A plain walk cycle: head follows the look, arms and legs swing with the limbs, custom arm poses apply last.
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float rad = (float) Math.PI / 180f;
        f_102808_.f_104204_ = netHeadYaw * rad;
        f_102808_.f_104203_ = headPitch * rad;
        f_102810_.f_104204_ = 0f;
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + (float) Math.PI) * 2f * limbSwingAmount * 0.5f;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * 2f * limbSwingAmount * 0.5f;
        f_102811_.f_104204_ = f_102812_.f_104204_ = 0f;
        f_102811_.f_104205_ = f_102812_.f_104205_ = 0f;
        f_102813_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + (float) Math.PI) * 1.4f * limbSwingAmount;
        f_102813_.f_104204_ = f_102814_.f_104204_ = 0f;
        f_102813_.f_104205_ = f_102814_.f_104205_ = 0f;
        f_102816_.applyTransform(this, entity, HumanoidArm.RIGHT);
        f_102815_.applyTransform(this, entity, HumanoidArm.LEFT);
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : parts()) part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    public void m_102872_(HumanoidModel<T> other) {
        other.f_102608_ = f_102608_;
        other.f_102815_ = f_102815_;
        other.f_102816_ = f_102816_;
        List<ModelPart> mine = parts(), theirs = other.parts();
        for (int i = 0; i < mine.size(); i++) theirs.get(i).m_104315_(mine.get(i));
    }

    public void m_8009_(boolean visible) {
        for (ModelPart part : parts()) part.f_104207_ = visible;
    }

    public void m_6002_(HumanoidArm arm, PoseStack pose) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).m_104299_(pose);
    }

    // Forge lets mods add arm poses at runtime, so this is a class with constants rather than an enum.
    public static final class ArmPose {
        public static final ArmPose EMPTY = new ArmPose("EMPTY", false, null);
        public static final ArmPose ITEM = new ArmPose("ITEM", false, null);
        public static final ArmPose BLOCK = new ArmPose("BLOCK", false, null);
        public static final ArmPose BOW_AND_ARROW = new ArmPose("BOW_AND_ARROW", true, null);
        public static final ArmPose THROW_SPEAR = new ArmPose("THROW_SPEAR", false, null);
        public static final ArmPose CROSSBOW_HOLD = new ArmPose("CROSSBOW_HOLD", true, null);

        private final String name;
        private final boolean twoHanded;
        private final Transformer transformer;

        private ArmPose(String name, boolean twoHanded, Transformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, Transformer transformer) {
            return new ArmPose(name, twoHanded, transformer);
        }

        public String name() {
            return name;
        }

        public boolean isTwoHanded() {
            return twoHanded;
        }

        public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) {
            if (transformer != null) transformer.applyTransform(model, entity, arm);
        }

        @Override
        public String toString() {
            return name;
        }

        // Stands for Forge's IArmPoseTransformer, which the stand-in does not have.
        @FunctionalInterface
        public interface Transformer {
            void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm);
        }
    }
}
