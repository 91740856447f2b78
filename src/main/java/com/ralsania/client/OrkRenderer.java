package com.ralsania.client;

import com.ralsania.goblin.OrkEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Ork: a hunched brute scaled up to its 5-block hitbox, posed per attack from
 * {@link OrkEntity#attack()} and {@link OrkEntity#attackTime(float)}, with the boulder drawn
 * overhead while {@link OrkEntity#holdingBoulder(float)}. GoblinRenderers registers the renderer.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class OrkRenderer extends HumanoidMobRenderer<OrkEntity, OrkRenderer.OrkModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "ork"), "main");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/entity/goblin/ork.png");

    // The model stands 32 units (2 blocks) from feet to crown; SCALE brings it to the 5-block hitbox.
    static final float SCALE = 2.4F;
    static final float HEAD_Y = 2F;
    static final float ARM_Y = 4F;
    static final float ARM_X = 8F;
    static final float LEG_Y = 14F;
    static final float LEG_X = 3F;

    public OrkRenderer(EntityRendererProvider.Context c) {
        super(c, new OrkModel(c.m_174023_(LAYER)), 1.2F);
    }

    @SubscribeEvent
    public static void registerOrkLayer(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(LAYER, OrkRenderer::create);
    }

    private static CubeListBuilder box(int u, int v) {
        return CubeListBuilder.m_171558_().m_171514_(u, v);
    }

    /** Ork model on a 128×64 sheet: big jaw with tusks, wide shoulders, thick short legs. */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head",
                box(0, 0).m_171481_(-5F, -9F, -6F, 10F, 9F, 10F), PartPose.m_171419_(0F, HEAD_Y, -2F));
        head.m_171599_("jaw", box(40, 0).m_171481_(-4.5F, -2F, -7F, 9F, 3F, 6F), PartPose.f_171404_);
        for (int side = -1; side <= 1; side += 2) {
            head.m_171599_(side < 0 ? "tusk_r" : "tusk_l",
                    box(70, 0).m_171481_(-0.5F, -4F, -0.5F, 1F, 4F, 1F),
                    PartPose.m_171423_(side * 3F, -1F, -6.5F, 0F, 0F, side * 0.2F));
        }
        // HumanoidModel looks up a "hat" part, so an empty one is added.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0F, HEAD_Y, -2F));
        PartDefinition body = root.m_171599_("body",
                box(0, 20).m_171481_(-7F, 0F, -4F, 14F, 12F, 8F), PartPose.m_171419_(0F, HEAD_Y, 0F));
        body.m_171599_("hump", box(44, 20).m_171481_(-5F, -1F, 2F, 10F, 6F, 4F), PartPose.f_171404_);
        root.m_171599_("right_arm",
                box(76, 0).m_171481_(-3F, -2F, -3F, 5F, 16F, 6F), PartPose.m_171419_(-ARM_X, ARM_Y, 0F));
        root.m_171599_("left_arm",
                box(76, 0).m_171480_().m_171481_(-2F, -2F, -3F, 5F, 16F, 6F), PartPose.m_171419_(ARM_X, ARM_Y, 0F));
        root.m_171599_("right_leg",
                box(0, 40).m_171481_(-3F, 0F, -3F, 6F, 10F, 6F), PartPose.m_171419_(-LEG_X, LEG_Y, 0F));
        root.m_171599_("left_leg",
                box(0, 40).m_171480_().m_171481_(-3F, 0F, -3F, 6F, 10F, 6F), PartPose.m_171419_(LEG_X, LEG_Y, 0F));
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    protected void m_7546_(OrkEntity ork, PoseStack pose, float partial) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(OrkEntity ork, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        super.m_7392_(ork, yaw, partial, pose, buffer, light);
        if (!ork.holdingBoulder(partial)) return;
        // The rock rests on the raised hands; 5.2 above the feet is where the server releases it.
        pose.m_85836_();
        pose.m_85837_(-1.0D, 4.2D, -1.0D);
        pose.m_85841_(2F, 2F, 2F);
        Minecraft.m_91087_().m_91289_().m_110912_(Blocks.f_50652_.m_49966_(), pose, buffer, light,
                OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(OrkEntity ork) {
        return TEXTURE;
    }

    public static class OrkModel extends HumanoidModel<OrkEntity> {
        public OrkModel(ModelPart root) {
            super(root);
        }

        @Override
        public void m_6973_(OrkEntity e, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
            super.m_6973_(e, limbSwing, limbSwingAmount, age, yaw, pitch);
            // One model serves every ork, so the pivots and body angles go back to create() first.
            f_102808_.f_104201_ = HEAD_Y; f_102809_.f_104201_ = HEAD_Y; f_102810_.f_104201_ = HEAD_Y;
            f_102810_.f_104203_ = 0F; f_102810_.f_104204_ = 0F;
            f_102811_.f_104201_ = ARM_Y; f_102812_.f_104201_ = ARM_Y;
            f_102811_.f_104200_ = -ARM_X; f_102812_.f_104200_ = ARM_X;
            f_102813_.f_104201_ = LEG_Y; f_102814_.f_104201_ = LEG_Y;
            // hunched stance: arms hang a little forward and apart
            f_102811_.f_104203_ -= 0.15F; f_102812_.f_104203_ -= 0.15F;
            f_102811_.f_104205_ += 0.1F; f_102812_.f_104205_ -= 0.1F;
            if (e.hasAxe() && e.attack() == OrkEntity.NONE) f_102811_.f_104203_ -= 0.3F; // axe carried forward

            // The fraction of age carries the partial tick.
            float t = e.attackTime(age - (int) age);
            switch (e.attack()) {
                case OrkEntity.ROAR -> {
                    // arms thrown back and head up until the pulse at t = 16
                    float k = Mth.m_14036_(t / 12F, 0F, 1F);
                    f_102811_.f_104203_ = 0.6F * k; f_102811_.f_104205_ = 0.9F * k;
                    f_102812_.f_104203_ = 0.6F * k; f_102812_.f_104205_ = -0.9F * k;
                    f_102808_.f_104203_ = -0.6F * k;
                    f_102810_.f_104203_ = -0.2F * k;
                }
                case OrkEntity.STOMP -> {
                    // right leg lifts over the wind-up and comes down at t = 16
                    float lift = t < 16F ? Mth.m_14036_(t / 10F, 0F, 1F) : 1F - Mth.m_14036_((t - 16F) / 2F, 0F, 1F);
                    f_102813_.f_104203_ = -1.1F * lift;
                    f_102811_.f_104205_ = 0.6F * lift; f_102812_.f_104205_ = -0.6F * lift;
                }
                case OrkEntity.SMASH -> {
                    // both fists raised overhead, brought down on the blow at t = 20
                    float raise = Mth.m_14036_(t / 14F, 0F, 1F);
                    float slam = Mth.m_14036_((t - 18F) / 2F, 0F, 1F);
                    float x = Mth.m_14179_(slam, Mth.m_14179_(raise, -0.3F, -3.0F), -0.6F);
                    f_102811_.f_104203_ = x; f_102812_.f_104203_ = x;
                    f_102811_.f_104204_ = -0.3F; f_102812_.f_104204_ = 0.3F;
                    f_102810_.f_104203_ = slam * 0.5F - raise * (1F - slam) * 0.15F;
                }
                case OrkEntity.LEAP -> {
                    // crouch until the launch at t = 14, then arms up in the air
                    if (t < 14F) {
                        float k = Mth.m_14036_(t / 10F, 0F, 1F);
                        f_102811_.f_104203_ = 0.7F * k; f_102812_.f_104203_ = 0.7F * k;
                        f_102810_.f_104203_ = 0.4F * k;
                        f_102813_.f_104203_ = -0.6F * k; f_102814_.f_104203_ = -0.6F * k;
                    } else {
                        f_102811_.f_104203_ = -2.8F; f_102812_.f_104203_ = -2.8F;
                        f_102813_.f_104203_ = 0.3F; f_102814_.f_104203_ = -0.3F;
                    }
                }
                case OrkEntity.CHARGE -> {
                    // lowers its head over the wind-up and rushes bent forward from t = 16
                    float k = Mth.m_14036_(t / 16F, 0F, 1F);
                    f_102810_.f_104203_ = 0.5F * k;
                    f_102808_.f_104203_ = -0.3F * k;
                    f_102811_.f_104203_ = 0.8F * k; f_102812_.f_104203_ = 0.8F * k;
                }
                case OrkEntity.SWEEP -> {
                    // right arm cocked out to the side, swept across on the swing at t = 17
                    float swing = Mth.m_14036_((t - 15F) / 3F, 0F, 1F);
                    f_102811_.f_104203_ = -1.5F;
                    f_102811_.f_104204_ = Mth.m_14179_(swing, 1.0F, -1.0F);
                    f_102810_.f_104204_ = Mth.m_14179_(swing, 0.5F, -0.5F);
                }
                case OrkEntity.BOULDER -> {
                    // bends down for the rock, holds it overhead from t = 6 and throws at t = 26
                    if (t < 6F) {
                        float k = Mth.m_14036_(t / 6F, 0F, 1F);
                        f_102810_.f_104203_ = 0.5F * k;
                        f_102811_.f_104203_ = -0.9F * k; f_102812_.f_104203_ = -0.9F * k;
                    } else if (e.holdingBoulder(age - (int) age)) {
                        f_102811_.f_104203_ = -3.0F; f_102812_.f_104203_ = -3.0F;
                        f_102811_.f_104205_ = -0.25F; f_102812_.f_104205_ = 0.25F;
                    } else {
                        float k = Mth.m_14036_((t - 26F) / 3F, 0F, 1F);
                        f_102811_.f_104203_ = Mth.m_14179_(k, -3.0F, -1.2F);
                        f_102812_.f_104203_ = Mth.m_14179_(k, -3.0F, -1.2F);
                        f_102810_.f_104203_ = 0.3F * k;
                    }
                }
                default -> { }
            }
        }
    }
}
