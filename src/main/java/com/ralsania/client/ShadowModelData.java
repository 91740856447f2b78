/*
 * Builds the part tree and 64×64 texture layout for the shadow model. An empty body part at y 3
 * carries the torso, mantle, a head pivot with hood and hood tip, two arms with claws, and a
 * chained tail1, tail2, tail3. Each child pivot is placed at its parent's lower end, so rotating a
 * parent carries everything below it. The part names are the ones ShadowRenderer.Model looks up,
 * so renaming a part here needs the same change there.
 */
package com.ralsania.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Shadow model layer: hooded hunched body, clawed arms and a three-segment tail. */
public final class ShadowModelData {
    private ShadowModelData() {
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // body pivot; the forward lean is applied in the animation
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 3f, 0f, 0f, 0f, 0f));
        // Torso is a 9×9×5 box hanging from the body pivot (y 0 to 9), textured from (0, 17).
        body.m_171599_("torso", CubeListBuilder.m_171558_().m_171514_(0, 17).m_171555_(false)
                .m_171481_(-4.5f, 0f, -2.5f, 9f, 9f, 5f), PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0f));
        body.m_171599_("mantle", CubeListBuilder.m_171558_().m_171514_(0, 31).m_171555_(false)
                .m_171481_(-5.5f, -0.5f, -3f, 11f, 3f, 6f), PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0f));

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0f, 0f, -0.5f, 0f, 0f, 0f));
        head.m_171599_("hood", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171555_(false)
                .m_171481_(-4.5f, -8f, -4.5f, 9f, 8f, 9f), PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0f));
        // The tip pivots at the hood top (y -8), 2 units back, tilted -0.55 rad about X so it
        // droops backward.
        head.m_171599_("hood_tip", CubeListBuilder.m_171558_().m_171514_(0, 40).m_171555_(false)
                .m_171481_(-2f, -3f, -2f, 4f, 3f, 4f), PartPose.m_171423_(0f, -8f, 2f, -0.55f, 0f, 0f));

        // The arm box spans y -1 to 11 and starts tilted 0.1 rad outward about Z; the left arm
        // mirrors the pivot x, the Z angle and the texture via m_171480_.
        PartDefinition rightArm = body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(36, 0).m_171555_(false).m_171481_(-2f, -1f, -1.5f, 3f, 12f, 3f),
                PartPose.m_171423_(-5.5f, 1f, 0f, 0f, 0f, 0.1f));
        // The claw pivot at y 11 places it at the arm's lower end.
        rightArm.m_171599_("right_claw", CubeListBuilder.m_171558_().m_171514_(16, 40).m_171555_(false)
                .m_171481_(-1.5f, 0f, -1.5f, 3f, 3f, 3f), PartPose.m_171423_(-0.5f, 11f, 0f, 0f, 0f, 0f));

        PartDefinition leftArm = body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(48, 0).m_171480_().m_171481_(-1f, -1f, -1.5f, 3f, 12f, 3f),
                PartPose.m_171423_(5.5f, 1f, 0f, 0f, 0f, -0.1f));
        leftArm.m_171599_("left_claw", CubeListBuilder.m_171558_().m_171514_(28, 40).m_171480_()
                .m_171481_(-1.5f, 0f, -1.5f, 3f, 3f, 3f), PartPose.m_171423_(0.5f, 11f, 0f, 0f, 0f, 0f));

        // tail: three articulated segments
        PartDefinition tail1 = body.m_171599_("tail1", CubeListBuilder.m_171558_().m_171514_(28, 17).m_171555_(false)
                .m_171481_(-4f, 0f, -2.5f, 8f, 5f, 5f), PartPose.m_171423_(0f, 9f, 0f, 0f, 0f, 0f));
        // Pivot y values follow segment heights: tail1 at 9 under the 9-high torso, tail2 at 5
        // under the 5-high tail1, tail3 at 4 under the 4-high tail2.
        PartDefinition tail2 = tail1.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(34, 31).m_171555_(false)
                .m_171481_(-3f, 0f, -2f, 6f, 4f, 4f), PartPose.m_171423_(0f, 5f, 0f, 0f, 0f, 0f));
        tail2.m_171599_("tail3", CubeListBuilder.m_171558_().m_171514_(40, 40).m_171555_(false)
                .m_171481_(-1.5f, 0f, -1f, 3f, 3f, 3f), PartPose.m_171423_(0f, 4f, 0f, 0f, 0f, 0f));

        // 64×64 texture sheet
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
