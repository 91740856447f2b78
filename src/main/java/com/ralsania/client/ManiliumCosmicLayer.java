/*
 * Draws extra passes over worn armor. For the head, chest, legs and feet slots it checks the
 * equipped stack and may draw a Manilium border mask, a Leviathan or Solar accent tinted by the
 * stack's dye, and a trim pattern mask. Each pass copies the parent model's pose into an armor
 * model, hides every part but those for the slot and renders it once. Manilium masks use the
 * Manilium model directly. Accent and trim passes ask the item's client extensions for its armor
 * model, passing a cached vanilla armor model as the original. The whole loop runs inside
 * CustomArmorLayer.withReal.
 */
package com.ralsania.client;

import com.ralsania.item.ManiliumArmorItem;
import com.ralsania.item.ManiliumTrim;
import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.leviathan.LeviathanArmorItem;
import com.ralsania.voiddim.solar.SolarArmorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Overlay layer for worn armor: the cosmic border on Manilium pieces, the
 * accent masks on Leviathan and Solar pieces, and Manilium trim patterns.
 */
public class ManiliumCosmicLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    /**
     * Layer 1 goes with the outer armor model and layer 2 with leggings, matching the
     * ManiliumArmorModel mesh that is drawn for the slot.
     */
    private static final ResourceLocation MASK_OUTER =
            new ResourceLocation("ralsania", "textures/models/armor/manilium_border_layer_1.png");
    private static final ResourceLocation MASK_INNER =
            new ResourceLocation("ralsania", "textures/models/armor/manilium_border_layer_2.png");

    public ManiliumCosmicLayer(RenderLayerParent<T, M> parent) { super(parent); }

    // Vanilla armor models passed as the "original" model to item extensions.
    private static HumanoidModel<LivingEntity> vanillaOuter;
    /**
     * Baked together on first use; only vanillaOuter is tested for null.
     */
    private static HumanoidModel<LivingEntity> vanillaInner;

    /** Drops the cached vanilla armor models so they are rebuilt on next use. */
    public static void reset() {
        // Clearing both makes the next vanilla(slot) call bake them again.
        vanillaOuter = null;
        vanillaInner = null;
    }

    /**
     * Gives the vanilla inner armor model for LEGS and the outer one for any other slot, the same
     * split the custom models use.
     */
    private static HumanoidModel<LivingEntity> vanilla(EquipmentSlot slot) {
        if (vanillaOuter == null) {
            EntityModelSet set = Minecraft.m_91087_().m_167973_();
            vanillaOuter = new HumanoidModel<>(set.m_171103_(ModelLayers.f_171165_));
            vanillaInner = new HumanoidModel<>(set.m_171103_(ModelLayers.f_171164_));
        }
        return slot == EquipmentSlot.LEGS ? vanillaInner : vanillaOuter;
    }

    /** One model, one mask — drawn with the cosmic armor render type, untinted. */
    private void draw(HumanoidModel<LivingEntity> model, EquipmentSlot slot,
                      ResourceLocation mask, PoseStack pose, MultiBufferSource buffers, int light) {
        // 0xFFFFFF unpacks to 1.0 in every channel, so mask colors are drawn unchanged.
        draw(model, slot, buffers.m_6299_(CosmicRender.armor(mask)), pose, light, 0xFFFFFF);
    }

    /** One model, one consumer: copies the parent pose, shows only the parts
     *  for the slot and renders them tinted with the given RGB color. */
    private void draw(HumanoidModel<LivingEntity> model, EquipmentSlot slot,
                      VertexConsumer vc, PoseStack pose, int light, int rgb) {
        ((HumanoidModel) this.m_117386_()).m_102872_(model);
        // Runs after the parent's pose was copied in, so parts carry the entity's current
        // rotations; every part is hidden first because the same model instance serves several
        // slots and would keep parts shown by an earlier draw.
        model.m_8009_(false);
        switch (slot) {
            // HEAD shows the head and the hat part over it.
            case HEAD -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            // CHEST shows the body and both arms.
            case CHEST -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            // LEGS shows the body as well, so body cubes of the inner model draw with the
            // leggings.
            case LEGS -> {
                model.f_102810_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            // Reached for FEET, the only other slot the render loop passes, and shows both legs.
            default -> {
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
        }
        // Channels unpack from 0xRRGGBB: 0x3366FF gives red 0x33/255 = 0.2, green 0x66/255 = 0.4
        // and blue 1.0; alpha stays 1.0 and no hurt overlay is applied.
        model.m_7695_(pose, vc, light, OverlayTexture.f_118083_,
                ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f, 1.0f);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every overlay pass runs inside the runnable handed to CustomArmorLayer.withReal.
        CustomArmorLayer.withReal(() -> {
            for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
                // An empty slot fails the three item type checks below.
                ItemStack stack = entity.m_6844_(slot);
                // The checks are separate ifs, not else-if, so one stack can get its item pass and
                // a trim pass in the same slot.
                if (stack.m_41720_() instanceof ManiliumArmorItem) {
                    draw(ManiliumArmorModel.model(slot), slot,
                            slot == EquipmentSlot.LEGS ? MASK_INNER : MASK_OUTER,
                            pose, buffers, packedLight);
                }
                if (stack.m_41720_() instanceof LeviathanArmorItem) {
                    // Celestial pieces use the cosmic render type at full brightness.
                    boolean celestial = LeviathanArmorItem.celestial(stack);
                    // A celestial stack in LEGS gives
                    // textures/models/armor/celestial_beast_accent_layer_2.png; a plain one in
                    // HEAD gives leviathan_accent_layer_1.png.
                    ResourceLocation accent = new ResourceLocation("ralsania",
                            "textures/models/armor/" + (celestial ? "celestial_beast" : "leviathan")
                                    + "_accent_layer_" + (slot == EquipmentSlot.LEGS
                                    ? "2" : "1") + ".png");
                    // The item's own armor model is fetched so the accent lines up with that
                    // piece's geometry; vanilla(slot) fills the original-model argument.
                    HumanoidModel<?> custom = IClientItemExtensions.of(stack)
                            .getHumanoidArmorModel(entity, stack, slot, vanilla(slot));
                    int color = BeastArmorDye.accent(stack);
                    // Celestial accents use packed light 0xF000F0, full block and sky light; plain
                    // ones use a standard RenderType with the entity's own light, and both are
                    // tinted with the dye color.
                    draw((HumanoidModel<LivingEntity>) custom, slot, buffers.m_6299_(celestial
                                    ? CosmicRender.armor(accent)
                                    : RenderType.m_110431_(accent)), pose,
                            celestial ? 0xF000F0 : packedLight,
                            color);
                }
                if (stack.m_41720_() instanceof SolarArmorItem) {
                    HumanoidModel<?> custom = IClientItemExtensions.of(stack)
                            .getHumanoidArmorModel(entity, stack, slot, vanilla(slot));
                    // Block light is raised to at least 11 so the accent always glows.
                    ResourceLocation emissive = slot == EquipmentSlot.LEGS ? SolarArmorModel.ACCENT_INNER
                            : SolarArmorModel.ACCENT_OUTER;
                    // With block light 4 and sky light 15 the pass uses block 11 and sky 15; a
                    // block light of 13 stays 13.
                    draw((HumanoidModel<LivingEntity>) custom, slot, buffers.m_6299_(RenderType.m_110431_(emissive)), pose,
                            LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 11),
                                    LightTexture.m_109894_(packedLight)),
                            BeastArmorDye.accent(stack));
                }
                // The trim pass does not depend on the armor type, and it is skipped when the
                // stack has no pattern.
                if (ManiliumTrim.has(stack)) {
                    ResourceLocation pattern = ManiliumTrim.pattern(stack);
                    if (pattern != null) {
                        HumanoidModel<?> custom = IClientItemExtensions.of(stack)
                                .getHumanoidArmorModel(entity, stack, slot, vanilla(slot));
                        // Keeps the pattern's namespace: pattern ns:p gives
                        // ns:textures/trims/models/armor/p.png, or p_leggings.png for LEGS.
                        ResourceLocation mask = new ResourceLocation(
                                pattern.m_135827_(), "textures/trims/models/armor/"
                                        + pattern.m_135815_()
                                        + (slot == EquipmentSlot.LEGS ? "_leggings" : "") + ".png");
                        // Goes through the mask overload, so trims use the cosmic render type with
                        // no tint.
                        draw((HumanoidModel<LivingEntity>) custom, slot, mask, pose, buffers, packedLight);
                    }
                }
            }
        });
    }
}
