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
 * The goblin crown as worn by a player: the goblin king's spiked crown (band, eight spikes and a
 * front gem) sized down to the 8-wide player head.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GoblinCrownModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "goblin_crown"), "main");

    /**
     * Built on the first armour render and shared by every wearer; cleared by reset().
     */
    private static HumanoidModel<LivingEntity> model;

    private GoblinCrownModel() {}

    @SubscribeEvent
    public static void registerCrownLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, GoblinCrownModel::create);
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The band reaches 0.5 past the head on every side and sinks 0.5 into its top (y -8).
        PartDefinition crown = head.m_171599_("crown", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.5F, -10.5F, -4.5F, 9F, 3F, 9F), PartPose.f_171404_);
        // Spikes 0-3 on the corners, 4 front centre (taller), 5 back centre, 6 and 7 on the sides,
        // as on the king's crown.
        for (int i = 0; i < 8; i++) {
            float px = i < 4 ? (i % 2 == 0 ? -4F : 3F) : (i == 4 || i == 5 ? -0.5F : (i == 6 ? -4F : 3F));
            float pz = i < 4 ? (i < 2 ? -4F : 3F) : (i == 4 ? -4F : i == 5 ? 3F : -0.5F);
            boolean tall = i == 4;
            crown.m_171599_("spike_" + i, CubeListBuilder.m_171558_().m_171514_(36, 0)
                    .m_171481_(px, tall ? -14F : -12.5F, pz, 1F, tall ? 4F : 2F, 1F), PartPose.f_171404_);
        }
        crown.m_171599_("gem", CubeListBuilder.m_171558_()
                .m_171514_(44, 0).m_171481_(-1F, -10F, -5.1F, 2F, 2F, 1F), PartPose.f_171404_);
        // The other humanoid parts stay empty, so only the crown draws.
        for (String part : new String[]{"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        // 64x32: the band takes 36x12 texels, the spikes and the gem sit to its right.
        return LayerDefinition.m_171565_(mesh, 64, 32);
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

    /** Drops the baked model so it is rebuilt from LAYER on next use. */
    public static void reset() {
        model = null;
    }
}
