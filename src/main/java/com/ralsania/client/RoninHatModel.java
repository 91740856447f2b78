/*
 * Builds the model for a stepped conical hat worn as armour, registers its layer on the mod event
 * bus, and supplies it to item rendering. create hangs every box from the head part and leaves the
 * other humanoid parts empty. extensions bakes that layer once, on the first armour render, and
 * passes it through CustomArmorLayer.pick. The bake looks up LAYER, so registerHatLayer must run
 * before the first render.
 */
package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Ronin's kasa: a stepped conical hat sitting on the head, tapering from a
 * wide brim up to a small tip, with cords tied under the chin.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RoninHatModel {
    /**
     * The same location is used to register the definition and to bake the model, so the two must
     * stay identical.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "ronin_hat"), "main");

    /**
     * Shared by every entity and item stack; it stays null until the first armour render bakes it.
     */
    private static HumanoidModel<LivingEntity> model;

    private RoninHatModel() {}

    @SubscribeEvent
    public static void registerHatLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, RoninHatModel::create);
    }

    public static LayerDefinition create() {
        // The hat boxes below are children of the head part, so they follow its pose.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The cone stack: brim → tiers → top → tip, each one block higher and narrower.
        head.m_171599_("kasa_brim", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-8f, -9f, -8f, 16, 1, 16, new CubeDeformation(0.1f)),
                PartPose.f_171404_);
        // Each box is centred on x and z by starting at minus half its width. The brim runs from
        // -8 to 8 at y -9, tier 1 from -6.5 to 6.5 at y -10, then widths 10, 7, 4 and 2 at heights
        // -11 through -14.
        head.m_171599_("kasa_tier1", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-6.5f, -10f, -6.5f, 13, 1, 13, new CubeDeformation(0.05f)),
                PartPose.f_171404_);
        head.m_171599_("kasa_tier2", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171481_(-5, -11, -5, 10, 1, 10), PartPose.f_171404_);
        // The upper tiers use texture offset (0, 49) rather than (0, 32), and the tip and cords
        // use (32, 49).
        head.m_171599_("kasa_top", CubeListBuilder.m_171558_()
                .m_171514_(0, 49).m_171481_(-3.5f, -12, -3.5f, 7, 1, 7), PartPose.f_171404_);
        head.m_171599_("kasa_tier3", CubeListBuilder.m_171558_()
                .m_171514_(0, 49).m_171481_(-2, -13, -2, 4, 1, 4), PartPose.f_171404_);
        // Knob on the crest.
        head.m_171599_("kasa_tip", CubeListBuilder.m_171558_()
                .m_171514_(32, 49).m_171481_(-1, -14, -1, 2, 1, 2), PartPose.f_171404_);
        // Cords: thin rods down the sides of the face, joined under the chin.
        head.m_171599_("cord_r", CubeListBuilder.m_171558_().m_171514_(32, 49)
                .m_171488_(-4.6f, -9f, -0.5f, 1, 9, 1, new CubeDeformation(-0.3f)), PartPose.f_171404_);
        // Mirrors cord_r about x = 0 (3.6 to 4.6 against -4.6 to -3.6), and the negative
        // deformation makes both thinner than one pixel.
        head.m_171599_("cord_l", CubeListBuilder.m_171558_().m_171514_(32, 49)
                .m_171488_(3.6f, -9f, -0.5f, 1, 9, 1, new CubeDeformation(-0.3f)), PartPose.f_171404_);
        // The chin bar spans -4 to 4 at y -0.4, joining the lower ends of the nine-tall cords,
        // which run from -9 to 0.
        head.m_171599_("cord_chin", CubeListBuilder.m_171558_().m_171514_(32, 49)
                .m_171488_(-4f, -0.4f, -0.5f, 8, 1, 1, new CubeDeformation(-0.3f)), PartPose.f_171404_);
        // The rest: empty parts so the humanoid model still finds them.
        for (String part : new String[]{"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        // The UV offsets above are laid out on a sheet 128 by 64 in size.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Baked only on the first call instead of when the class loads, then reused by
                // every later call.
                if (model == null) model = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(LAYER));
                // The original model is ignored, and whatever pick returns for this entity and the
                // shared model is what gets drawn.
                return CustomArmorLayer.pick(entity, model);
            }
        };
    }
}
