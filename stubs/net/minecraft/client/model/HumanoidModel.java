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

    // The part names the constructor looks up, each empty and shifted by yOffset; no boxes.
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"})
            mesh.m_171576_().m_171599_(name, CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, yOffset, 0f));
        return mesh;
    }

    List<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    // No walk cycle: the parts keep what was set on them; only the arm poses' transformers run.
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102816_.applyTransform(this, entity, HumanoidArm.RIGHT);
        f_102815_.applyTransform(this, entity, HumanoidArm.LEFT);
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
        // The named poses carry no transformer: they only mark what a hand holds. twoHanded is not kept (never read).
        public static final ArmPose EMPTY = new ArmPose("EMPTY", null);
        public static final ArmPose ITEM = new ArmPose("ITEM", null);
        public static final ArmPose BLOCK = new ArmPose("BLOCK", null);
        public static final ArmPose BOW_AND_ARROW = new ArmPose("BOW_AND_ARROW", null);
        public static final ArmPose THROW_SPEAR = new ArmPose("THROW_SPEAR", null);
        public static final ArmPose CROSSBOW_HOLD = new ArmPose("CROSSBOW_HOLD", null);

        private final String name;
        private final Transformer transformer;

        private ArmPose(String name, Transformer transformer) {
            this.name = name;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, Transformer transformer) {
            return new ArmPose(name, transformer);
        }

        public String name() {
            return name;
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
