/*
 * Renders ShadowEntity with a base texture, a 0.3 shadow radius and an extra eyes pass whose
 * render type comes from ShaderCompat.eyes. Model bakes the LAYER part tree and looks up parts by
 * the names ShadowModelData gives them. On each m_6973_ call it resets every part to its built
 * pose, then layers an idle vertical drift, a lean that grows with movement, head turning, arms
 * held forward with a sway and an attack swing, and a tail wave, all driven by age and
 * limbSwingAmount.
 */
package com.ralsania.client;

import com.ralsania.entity.mob.ShadowEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer for the shadow mob: hooded, clawed body with a glowing eyes layer.
 */
public class ShadowRenderer extends MobRenderer<ShadowEntity, ShadowRenderer.Model> {

    /**
     * Key from which ctx.m_174023_ bakes the model's part tree.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("ralsania", "shadow"), "main");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/entity/shadow.png");
    private static final ResourceLocation EYES_TEX =
            new ResourceLocation("ralsania", "textures/entity/shadow_eyes.png");

    public ShadowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.m_174023_(LAYER)), 0.3f);
        // The eyes layer swaps in its own render type and texture.
        m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() {
                return ShaderCompat.eyes(EYES_TEX);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(ShadowEntity entity) {
        return TEXTURE;
    }

    public static class Model extends HierarchicalModel<ShadowEntity> {
        private final ModelPart root;
        private final ModelPart body;
        private final ModelPart head;
        private final ModelPart rightArm;
        private final ModelPart leftArm;
        private final ModelPart tail1;
        private final ModelPart tail2;
        private final ModelPart tail3;

        public Model(ModelPart root) {
            super(RenderType::m_110473_);
            this.root = root;
            // Lookups use the part names and nesting from ShadowModelData, e.g. tail3 is found
            // through tail1 and tail2.
            this.body = root.m_171324_("body");
            this.head = body.m_171324_("head");
            this.rightArm = body.m_171324_("right_arm");
            this.leftArm = body.m_171324_("left_arm");
            this.tail1 = body.m_171324_("tail1");
            this.tail2 = tail1.m_171324_("tail2");
            this.tail3 = tail2.m_171324_("tail3");
        }

        @Override
        public ModelPart m_142109_() {
            return root;
        }

        @Override
        public void m_6973_(ShadowEntity e, float limbSwing, float limbSwingAmount,
                              float age, float headYaw, float headPitch) {
            // Resetting every part first matters because the lines below add to y and Z angles
            // with +=; without it those values would accumulate from frame to frame.
            m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            // slow vertical drift
            body.f_104201_ += -3.0F + Mth.m_14031_(age * 0.09F) * 1.2F;
            // Lean is 0.12 rad at rest and up to 0.37 rad at full limb swing.
            body.f_104203_ = 0.12f + limbSwingAmount * 0.25f; // leaning forward

            // Degrees to radians, e.g. a 90° yaw becomes about 1.571.
            head.f_104204_ = headYaw * ((float) Math.PI / 180F);
            head.f_104203_ = headPitch * ((float) Math.PI / 180F) - 0.1F;

            // Arms point forward at about -1.25 rad with a small 0.08 rad breathing motion.
            float reach = -1.25F + Mth.m_14031_(age * 0.11F) * 0.08F;
            // sin(p·π) rises from 0 to 1 at p = 0.5 and falls back, so a swing adds up to 1.2 rad,
            // taking reach from about -1.25 to about -0.05 at its peak.
            float attack = f_102608_ > 0F ? Mth.m_14031_(f_102608_ * (float) Math.PI) * 1.2F : 0F;
            // Opposite signs make the arms sway out of step with each other.
            rightArm.f_104203_ = reach + Mth.m_14031_(age * 0.13F) * 0.05F + attack;
            leftArm.f_104203_ = reach - Mth.m_14031_(age * 0.13F) * 0.05F + attack;
            rightArm.f_104205_ += Mth.m_14031_(age * 0.07F) * 0.06F;
            leftArm.f_104205_ -= Mth.m_14031_(age * 0.07F) * 0.06F;

            tail1.f_104203_ = 0.15F + limbSwingAmount * 0.5f;
            tail1.f_104205_ = Mth.m_14031_(age * 0.10F) * 0.1F;
            // Growing phase lags (0, -0.8, -1.6) and amplitudes (0.1, 0.18, 0.28) send the sway
            // down the tail, with the tip swinging widest.
            tail2.f_104205_ = Mth.m_14031_(age * 0.10F - 0.8F) * 0.18F;
            tail2.f_104203_ = 0.1F + Mth.m_14031_(age * 0.08F) * 0.08F;
            tail3.f_104205_ = Mth.m_14031_(age * 0.10F - 1.6F) * 0.28F;
        }
    }
}
