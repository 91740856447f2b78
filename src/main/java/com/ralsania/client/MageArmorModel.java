/*
 * Supplies the armor models for mage armor: the LEGS slot gets a plain humanoid model and every
 * other slot gets the Robe. Both are baked from the two layer locations on first request and
 * cached in static fields until reset clears them. The item extension passes the wearer and the
 * chosen model to CustomArmorLayer.pick and returns its result. Robe sets its two skirt panels
 * from the leg rotations just before drawing.
 */
package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Mage armor models: a robe with two skirt panels that follow the legs for
 * the outer layer, and a plain humanoid model for the leggings layer.
 */
public final class MageArmorModel {
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "mage_armor"), "outer");
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "mage_armor"), "inner");

    private static Robe outer;
    private static HumanoidModel<LivingEntity> inner;

    private MageArmorModel() {}

    public static HumanoidModel<LivingEntity> model(EquipmentSlot slot) {
        // Both models are built together, so checking outer also covers inner; reset clears both
        // at once.
        if (outer == null) {
            EntityModelSet models = Minecraft.m_91087_().m_167973_();
            outer = new Robe(models.m_171103_(OUTER));
            inner = new HumanoidModel<>(models.m_171103_(INNER));
        }
        // Any slot other than LEGS, including feet, gets the robe.
        return slot == EquipmentSlot.LEGS ? inner : outer;
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                return CustomArmorLayer.pick(entity, model(slot));
            }
        };
    }

    public static final class Robe extends HumanoidModel<LivingEntity> {
        /**
         * Field initialisers run after super(root), so f_102810_ is already set; the baked layer
         * must contain these named children under that part.
         */
        private final ModelPart skirtR = f_102810_.m_171324_("skirt_r");
        private final ModelPart skirtL = f_102810_.m_171324_("skirt_l");

        Robe(ModelPart root) {
            super(root);
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                   float r, float g, float b, float a) {
            // The panels are children of f_102810_, so its x-rotation is subtracted to follow the
            // leg, then scaled to 90%: leg 0.5, body 0.1 gives 0.36. The right panel follows
            // f_102813_ and the left follows f_102814_.
            skirtR.f_104203_ = (f_102813_.f_104203_ - f_102810_.f_104203_) * 0.9F;
            skirtR.f_104205_ = f_102813_.f_104205_;
            skirtL.f_104203_ = (f_102814_.f_104203_ - f_102810_.f_104203_) * 0.9F;
            skirtL.f_104205_ = f_102814_.f_104205_;
            // Panels are set before the superclass draws, so this frame uses the new angles.
            super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
        }
    }

    /** Drops the cached models so they are baked again on next use. */
    public static void reset() {
        outer = null;
        inner = null;
    }
}
