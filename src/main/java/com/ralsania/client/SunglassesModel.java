/*
 * Defines a sunglasses model layer and supplies it as the armor model for items that use
 * extensions(). registerShadesLayer binds LAYER to create on the mod event bus. The first
 * getHumanoidArmorModel call builds a HumanoidModel from the LAYER entry in Minecraft's model set,
 * caches it and passes it through CustomArmorLayer.pick.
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

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SunglassesModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "sunglasses"), "main");

    /**
     * Shared by every wearer and stack; it stays null until the first armor-model request.
     */
    private static HumanoidModel<LivingEntity> model;

    private SunglassesModel() {}

    @SubscribeEvent
    public static void registerShadesLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, SunglassesModel::create);
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0f);
        PartDefinition root = mesh.m_171576_();

        // Every glasses cube is a child of head, so the glasses follow that part's pose.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each lens is 3.2 wide, one starting at x -4.0 and the other at 0.8, so they cover -4.0
        // to -0.8 and 0.8 to 4.0, symmetric about x 0.
        head.m_171599_("lens_r", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-4.0f, -4.9f, -5.05f, 3.2f, 1.8f, 0.5f), PartPose.f_171404_);
        head.m_171599_("lens_l", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171480_()
                .m_171481_(0.8f, -4.9f, -5.05f, 3.2f, 1.8f, 0.5f), PartPose.f_171404_);
        // The bridge spans x -0.8 to 0.8, exactly the gap between the lenses, and starts at z
        // -4.95, 0.1 further along z than the lens front at -5.05.
        head.m_171599_("bridge", CubeListBuilder.m_171558_().m_171514_(8, 0)
                .m_171481_(-0.8f, -4.6f, -4.95f, 1.6f, 0.5f, 0.4f), PartPose.f_171404_);
        // The temples run 5.6 along z, from -4.8 to 0.8, at x -4.75 to -4.5 on the right and 4.5
        // to 4.75 on the left.
        head.m_171599_("temple_r", CubeListBuilder.m_171558_().m_171514_(0, 4)
                .m_171481_(-4.75f, -4.6f, -4.8f, 0.25f, 0.5f, 5.6f), PartPose.f_171404_);
        head.m_171599_("temple_l", CubeListBuilder.m_171558_().m_171514_(0, 4).m_171480_()
                .m_171481_(4.5f, -4.6f, -4.8f, 0.25f, 0.5f, 5.6f), PartPose.f_171404_);
        // The hinges fill x -4.75 to -4.0 and 4.0 to 4.75, joining each outer lens edge to its
        // temple.
        head.m_171599_("hinge_r", CubeListBuilder.m_171558_().m_171514_(8, 0)
                .m_171481_(-4.75f, -4.7f, -5.05f, 0.75f, 0.7f, 0.3f), PartPose.f_171404_);
        head.m_171599_("hinge_l", CubeListBuilder.m_171558_().m_171514_(8, 0)
                .m_171481_(4.0f, -4.7f, -5.05f, 0.75f, 0.7f, 0.3f), PartPose.f_171404_);

        // The HumanoidModel constructor used in extensions() looks up each of these part names, so
        // they must exist even though they hold no cubes.
        for (String part : new String[]{"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    model = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(LAYER));
                }
                return CustomArmorLayer.pick(living, model);
            }
        };
    }
}
