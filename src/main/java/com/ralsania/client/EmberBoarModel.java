/*
 * Builds the Ember Boar's part tree and animates it every frame. create() lays out a body with a
 * tail, a head with two ears, and four legs. The renderer registers create() under LAYER, and the
 * constructor then pulls the baked parts back out by the same names. m_6973_ rewrites the rotation
 * fields of those parts from walk, look, age and the entity's attack counter and state. m_7695_
 * draws the whole tree through root.
 */
package com.ralsania.client;

import com.ralsania.primordial.EmberBoarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class EmberBoarModel extends EntityModel<EmberBoarEntity> {
    /**
     * EmberBoarRenderer registers create() under this key and also bakes the model from it, so
     * both sides depend on this one constant.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ralsania", "ember_boar"), "main");
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightEar;
    private final ModelPart leftEar;
    private final ModelPart frontRight;
    private final ModelPart frontLeft;
    private final ModelPart backRight;
    private final ModelPart backLeft;
    private final ModelPart tail;

    /**
     * The tail is looked up under body and the ears under head, which is where create() attaches
     * them. The names and parents used here must stay in step with create().
     */
    public EmberBoarModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = root.m_171324_("head");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar = head.m_171324_("left_ear");
        this.frontRight = root.m_171324_("front_right");
        this.frontLeft = root.m_171324_("front_left");
        this.backRight = root.m_171324_("back_right");
        this.backLeft = root.m_171324_("back_left");
        this.tail = body.m_171324_("tail");
    }

    /** Pig-shaped layout: body with ridge and tail, head with maw, tusks and ears, four hoofed legs. */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Body cubes are placed relative to the pose offset (0, 8, 1). The torso spans z -12 to
        // 12, so the tail's child offset of z 12 puts it at the torso's back edge.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-8.0F, -7.0F, -12.0F, 16.0F, 13.0F, 24.0F) // torso
                        .m_171514_(0, 38).m_171481_(-7.0F, -10.0F, -11.0F, 14.0F, 5.0F, 12.0F) // spine ridge
                        .m_171514_(82, 0).m_171481_(0.0F, -14.0F, -11.0F, 0.0F, 7.0F, 22.0F), // flat dorsal plate
                PartPose.m_171419_(0.0F, 8.0F, 1.0F));
        // Because the tail hangs from body, it follows the body roll set in m_6973_. Its fourth
        // pose value of 0.5 is the rest value that m_6973_ writes back when limbAmount is 0.
        body.m_171599_("tail", CubeListBuilder.m_171558_()
                        .m_171514_(56, 68).m_171481_(-1.0F, 0.0F, 0.0F, 2.0F, 6.0F, 2.0F)
                        .m_171514_(66, 68).m_171481_(-1.5F, 5.0F, -0.5F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171423_(0.0F, -5.0F, 12.0F, 0.5F, 0.0F, 0.0F));
        // The left tusk and left spike reuse the right-hand texture offsets (28,56) and (40,56),
        // with an extra m_171480_ call. They sit at mirrored x: tusk R starts at x 4 and tusk L at
        // x -6, each 2 wide.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(54, 38).m_171481_(-6.0F, -5.0F, -10.0F, 12.0F, 9.0F, 10.0F) // skull
                        .m_171514_(0, 56).m_171481_(-4.0F, -1.0F, -15.0F, 8.0F, 5.0F, 5.0F) // maw
                        .m_171514_(28, 56).m_171481_(4.0F, 1.0F, -15.0F, 2.0F, 2.0F, 3.0F) // tusk R
                        .m_171514_(40, 56).m_171481_(4.5F, -3.0F, -15.5F, 1.0F, 4.0F, 1.0F) // brow spike R
                        .m_171514_(28, 56).m_171480_().m_171481_(-6.0F, 1.0F, -15.0F, 2.0F, 2.0F, 3.0F) // tusk L
                        .m_171514_(40, 56).m_171480_().m_171481_(-5.5F, -3.0F, -15.5F, 1.0F, 4.0F, 1.0F),
                PartPose.m_171419_(0.0F, 6.0F, -11.0F));
        // The ear roll values of -0.5 and 0.5 are the same bases that m_6973_ uses, so the
        // animation only adds the flick on top of this rest pose.
        head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(100, 38).m_171481_(-5.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F), PartPose.m_171423_(-5.5F, -4.0F, -3.0F, 0.0F, 0.0F, -0.5F));
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(100, 38).m_171480_().m_171481_(0.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F), PartPose.m_171423_(5.5F, -4.0F, -3.0F, 0.0F, 0.0F, 0.5F));
        // All four legs share one builder and differ only in their PartPose offsets: x is ±4.5,
        // and z is -8 for the front pair and 9 for the back pair.
        CubeListBuilder leg = CubeListBuilder.m_171558_()
                .m_171514_(0, 68).m_171481_(-3.0F, 0.0F, -3.0F, 6.0F, 9.0F, 6.0F)
                .m_171514_(26, 68).m_171488_(-3.5F, 8.0F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(0.0F)); // cloven hoof
        root.m_171599_("front_right", leg, PartPose.m_171419_(-4.5F, 13.0F, -8.0F));
        root.m_171599_("front_left", leg, PartPose.m_171419_(4.5F, 13.0F, -8.0F));
        root.m_171599_("back_right", leg, PartPose.m_171419_(-4.5F, 13.0F, 9.0F));
        root.m_171599_("back_left", leg, PartPose.m_171419_(4.5F, 13.0F, 9.0F));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6973_(EmberBoarEntity e, float limb, float limbAmount, float age, float headYaw, float headPitch) {
        // The same swing value drives all four legs. Front right and back left take it as is, and
        // the other diagonal pair takes it negated. At limbAmount 0 every leg returns to 0.
        float swing = Mth.m_14089_(limb * 0.6662F) * 1.1F * limbAmount;
        frontRight.f_104203_ = swing;
        frontLeft.f_104203_ = -swing;
        backRight.f_104203_ = -swing;
        backLeft.f_104203_ = swing;
        // The body roll uses the same phase as the legs but is scaled by 0.04 instead of 1.1, so
        // it rocks in step with the gait.
        body.f_104205_ = Mth.m_14089_(limb * 0.6662F) * 0.04F * limbAmount;

        // Yaw is clamped to ±40 before being multiplied by PI/180 and then by 0.6. Any turn of 40
        // or more therefore gives 40 × 0.01745 × 0.6 ≈ 0.42.
        head.f_104204_ = Mth.m_14036_(headYaw, -40.0F, 40.0F) * ((float) Math.PI / 180F) * 0.6F;
        // Pitch is assigned here rather than added to. The += adjustments below therefore start
        // from a fresh value each frame instead of piling up across frames.
        head.f_104203_ = headPitch * ((float) Math.PI / 180F) * 0.5F + Mth.m_14031_(age * 0.08F) * 0.03F;

        int atk = e.m_7575_();
        if (atk > 0) {
            // t = 1 - atk/10. The tilt rises to 0.5 while t < 0.4, then swings back past zero. For
            // example, atk 8 gives t 0.2 and +0.25, atk 6 gives +0.5, and atk 1 gives t 0.9 and
            // 0.5 - 0.833 × 1.3 ≈ -0.58. An atk above 10 makes t negative, and the first branch
            // then gives a negative tilt.
            float t = 1.0F - atk / 10.0F;
            head.f_104203_ += t < 0.4F ? t / 0.4F * 0.5F : 0.5F - (t - 0.4F) / 0.6F * 1.3F;
        }
        // States 1 and 2 add a fixed 0.45 on top of the look and attack pitch. The renderer also
        // tilts the whole body for these same two states.
        if (e.state() == 1 || e.state() == 2) {
            head.f_104203_ += 0.45F;
        }

        // The ear term is a small continuous oscillation plus a 0.4 jump that applies only while
        // the slower Mth.m_14031_ term exceeds 0.95. The right ear subtracts this term and the
        // left ear adds it, so the two mirror each other.
        float ear = Mth.m_14031_(age * 0.15F) * 0.08F + (Mth.m_14031_(age * 0.05F) > 0.95F ? 0.4F : 0.0F);
        rightEar.f_104205_ = -0.5F - ear;
        leftEar.f_104205_ = 0.5F + ear;
        // The tail wag uses age alone, while the tail's lift goes from 0.5 at rest to 1.1 at
        // limbAmount 1.
        tail.f_104204_ = Mth.m_14031_(age * 0.25F) * 0.35F;
        tail.f_104203_ = 0.5F + limbAmount * 0.6F;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        // Rendering root also draws every child part, so no other part needs its own call.
        root.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
