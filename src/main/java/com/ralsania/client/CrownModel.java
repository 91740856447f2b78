/*
 * Describes the crown as a model layer. Every crown cube hangs under a "crown" child of "head",
 * and empty standard parts let HumanoidModel bake. The baked model is built lazily from LAYER into
 * one static field, which both the armor extension and renderOnHead use. reset() clears that field
 * so the next use rebakes. create's definition must be registered for LAYER before either user
 * first bakes it.
 */
package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The crown as a 3D model: a circlet of bands, rims, spikes and gems hung off
 * the head part of a HumanoidModel, using a 64x64 texture.
 */
public final class CrownModel {

    /**
     * The key that both bake sites use to look up create's layer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "arcane_crown"), "main");

    /**
     * A single baked model shared by both entry points; it is null before first use and after
     * reset.
     */
    private static HumanoidModel<LivingEntity> model;

    private CrownModel() { }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // The root gets a "head" with a "crown" child, and the empty standard parts are added at
        // the end.
        PartDefinition root = mesh.m_171576_();

        // All crown cubes hang off a "crown" child of the head, lowered slightly.
        PartDefinition crown = root
                .m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_)
                .m_171599_("crown", CubeListBuilder.m_171558_(),
                        PartPose.m_171419_(0.0F, 1.3F, 0.0F));

        // No deformation, so every cube keeps its exact stated size.
        CubeDeformation none = CubeDeformation.f_171458_;

        // The circlet: a band on each side with a rim above it.
        crown.m_171599_("band_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-4.6F, -9.6F, -4.6F, 9.2F, 2.2F, 0.6F, none),
                PartPose.f_171404_);
        // The back band spans z 4.0 to 4.6, mirroring the front band's -4.6 to -4.0. The side
        // bands fill z -4 to 4 between them.
        crown.m_171599_("band_back", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-4.6F, -9.6F, 4.0F, 9.2F, 2.2F, 0.6F, none),
                PartPose.f_171404_);
        crown.m_171599_("band_left", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(4.0F, -9.6F, -4.0F, 0.6F, 2.2F, 8.0F, none),
                PartPose.f_171404_);
        crown.m_171599_("band_right", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-4.6F, -9.6F, -4.0F, 0.6F, 2.2F, 8.0F, none),
                PartPose.f_171404_);
        // Rims reach 0.2 past the bands on each side. They span y -10 to -9.4 and overlap the band
        // top at -9.6.
        crown.m_171599_("rim_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.8F, -10.0F, -4.8F, 9.6F, 0.6F, 0.8F, none),
                PartPose.f_171404_);
        crown.m_171599_("rim_back", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.8F, -10.0F, 4.0F, 9.6F, 0.6F, 0.8F, none),
                PartPose.f_171404_);
        crown.m_171599_("rim_left", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(4.0F, -10.0F, -4.0F, 0.8F, 0.6F, 8.0F, none),
                PartPose.f_171404_);
        crown.m_171599_("rim_right", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.8F, -10.0F, -4.0F, 0.8F, 0.6F, 8.0F, none),
                PartPose.f_171404_);

        // Spikes along all four faces: five on front and back (the middle one
        // wider and tallest), three on each side.
        float[][] depthSpikes = {{-4.4F, 2.0F}, {-2.3F, 2.6F}, {-0.6F, 3.6F}, {1.3F, 2.6F}, {3.4F, 2.0F}};
        // A counter that gives each spike a unique part name; reusing a name would clash within
        // the part.
        int i = 0;
        for (float[] spike : depthSpikes) {
            // This compares exact floats against the same literal as the table's middle entry.
            // Changing that entry without changing this check loses the wider spike.
            float width = spike[0] == -0.6F ? 1.2F : 1.0F;
            // Each entry is {x, height}. A spike sits on the rim top at y -10 and rises by its
            // height, so the middle one reaches -13.6.
            crown.m_171599_("spike_f" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171488_(spike[0], -10.0F - spike[1], -4.7F, width, spike[1], 0.6F, none),
                    PartPose.f_171404_);
            crown.m_171599_("spike_b" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171488_(spike[0], -10.0F - spike[1], 4.1F, width, spike[1], 0.6F, none),
                    PartPose.f_171404_);
            i++;
        }
        // Here each entry is {z, height}, for spikes standing on the left and right rims.
        float[][] widthSpikes = {{-3.2F, 2.0F}, {-0.5F, 2.8F}, {2.2F, 2.0F}};
        i = 0;
        for (float[] spike : widthSpikes) {
            crown.m_171599_("spike_l" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171488_(4.1F, -10.0F - spike[1], spike[0], 0.6F, spike[1], 1.0F, none),
                    PartPose.f_171404_);
            crown.m_171599_("spike_r" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171488_(-4.7F, -10.0F - spike[1], spike[0], 0.6F, spike[1], 1.0F, none),
                    PartPose.f_171404_);
            i++;
        }

        // Small orbs on top of the tallest front and back spikes.
        crown.m_171599_("orb_f", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171488_(-0.5F, -14.4F, -4.8F, 1.0F, 1.0F, 0.8F, none),
                PartPose.f_171404_);
        // Orbs span y -14.4 to -13.4, so they overlap the 3.6-tall middle spike by 0.2. At x -0.5
        // to 0.5, they sit within its 1.2 width.
        crown.m_171599_("orb_b", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171488_(-0.5F, -14.4F, 4.0F, 1.0F, 1.0F, 0.8F, none),
                PartPose.f_171404_);

        // A gem set into each face of the band.
        crown.m_171599_("gem_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171488_(-1.0F, -9.4F, -5.1F, 2.0F, 1.8F, 0.6F, none),
                PartPose.f_171404_);
        // Gems read texture offsets in the v=32 row: front at u 0, left at u 16, right at u 32.
        // The back gem reuses the left gem's area.
        crown.m_171599_("gem_left", CubeListBuilder.m_171558_()
                        .m_171514_(16, 32).m_171488_(4.5F, -9.2F, -0.7F, 0.6F, 1.4F, 1.4F, none),
                PartPose.f_171404_);
        crown.m_171599_("gem_right", CubeListBuilder.m_171558_()
                        .m_171514_(32, 32).m_171488_(-5.1F, -9.2F, -0.7F, 0.6F, 1.4F, 1.4F, none),
                PartPose.f_171404_);
        crown.m_171599_("gem_back", CubeListBuilder.m_171558_()
                        .m_171514_(16, 32).m_171488_(-0.7F, -9.2F, 4.5F, 1.4F, 1.4F, 0.6F, none),
                PartPose.f_171404_);

        // HumanoidModel expects every standard part to exist; the rest stay empty.
        for (String part : new String[] {"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            // These parts stay empty because only the head part is rendered here.
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }

        // 64x64 is the texture size that the offsets up to (32, 32) are laid out against.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Client item extensions that supply the crown as the armor model. */
    public static IClientItemExtensions extensions() {
        // The model's value is the result of CustomArmorLayer.pick for this entity and the shared
        // baked model.
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Bakes on first use; either entry point may be the one that does the bake.
                if (model == null) {
                    model = new HumanoidModel<>(Minecraft.m_91087_()
                            .m_167973_().m_171103_(LAYER));
                }
                return CustomArmorLayer.pick(living, model);
            }
        };
    }

    /** Draws the crown on the head of the given model, matching its pose. */
    public static void renderOnHead(PoseStack poseStack, HumanoidModel<?> parentModel,
                                    MultiBufferSource buffer, int packedLight) {
        // Same lazy bake as the armor extension, so this can run before any armor model was
        // requested.
        if (model == null) {
            model = new HumanoidModel<>(Minecraft.m_91087_()
                    .m_167973_().m_171103_(LAYER));
        }
        // Copies the parent's head pose, so the crown follows the head as it turns.
        model.f_102808_.m_104315_(parentModel.f_102808_);
        // Only the head part and its crown children are drawn, with the layer_1 texture and
        // overlay f_118083_.
        model.f_102808_.m_104301_(poseStack,
                buffer.m_6299_(RenderType.m_110431_(new ResourceLocation(
                        "ralsania", "textures/models/armor/arcane_crown_layer_1.png"))),
                packedLight, OverlayTexture.f_118083_);
    }

    /** Drops the baked model so it is rebuilt on next use. */
    public static void reset() {
        // The next call to getHumanoidArmorModel or renderOnHead bakes afresh from LAYER.
        model = null;
    }
}
