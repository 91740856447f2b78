/*
 * Builds the boss's blocky body mesh and poses it every frame from the entity's attack state,
 * health and walking motion. createBodyLayer creates the named parts, and the constructor fetches
 * them again by the same names, so the two must agree. Each frame m_6973_ fills 24 target channels
 * from a standing guard plus the current attack pose. It passes them, with stiffness and damping
 * chosen by pose, to AnimSpring.step, then writes the returned values onto the parts. Walking,
 * breathing, cast tremble, impact shake and hurt flinch are layered on top, and the crystal parts
 * are shown and pulse only in phase 2.
 */
package com.ralsania.client;

import com.ralsania.boss.GolemBossEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Model for GolemBossEntity whose parts are held as fields so m_6973_ can write their rotations
 * and offsets directly each frame.
 */
public class GolemBossModel extends HierarchicalModel<GolemBossEntity> {

    /**
     * Layer key under the "ralsania" namespace that pairs this model with the mesh from
     * createBodyLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("ralsania", "golem_boss"), "main");

    /**
     * Top of the part tree; legs hang directly from it, while arms and crystals hang from body, so
     * body motion carries the arms but not the legs.
     */
    private final ModelPart root;
    private final ModelPart body;
    /**
     * Shoulder parts; each takes the spring's X, Y and Z arm channels plus the walk swing.
     */
    private final ModelPart rightArm, leftArm;
    private final ModelPart rightForearm, leftForearm;
    private final ModelPart rightHand, leftHand;
    /**
     * The "upper" children only ever receive the RUX and LUX channels.
     */
    private final ModelPart rightUpper, leftUpper;
    /**
     * Parts whose visibility and scale follow phase 2; the order is fixed by the constructor.
     */
    private final List<ModelPart> crystals = new ArrayList<>();
    private final ModelPart rightLeg, leftLeg;
    private final ModelPart rightShin, leftShin;

    // spring channels: [bX, bY, bZ, bDY, raX, raY, raZ, ruX, rfX, rhX, rhZ,
    //                  laX, laY, laZ, luX, lfX, lhX, lhZ, rlX, rsX, llX, lsX, rlZ, llZ]
    private static final int BX = 0, BY = 1, BZ = 2, BDY = 3;
    /**
     * Right-arm channels; the left-arm block below mirrors them seven indices later (RAX 4 pairs
     * with LAX 11).
     */
    private static final int RAX = 4, RAY = 5, RAZ = 6, RUX = 7, RFX = 8, RHX = 9, RHZ = 10;
    private static final int LAX = 11, LAY = 12, LAZ = 13, LUX = 14, LFX = 15, LHX = 16, LHZ = 17;
    /**
     * Leg channels, with the two Z channels placed last at 22 and 23; 24 channels in all, which is
     * the size of the target array.
     */
    private static final int RLX = 18, RSX = 19, LLX = 20, LSX = 21, RLZ = 22, LLZ = 23;

    /**
     * Each path of names here must exist in createBodyLayer's tree. For example "forearm" is
     * fetched through "upper", so renaming or moving a part there breaks these lookups.
     */
    public GolemBossModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.rightArm = body.m_171324_("right_arm");
        this.leftArm = body.m_171324_("left_arm");
        // The forearm is two levels below the shoulder, so bending the shoulder carries the upper
        // arm, forearm and hand with it.
        this.rightForearm = rightArm.m_171324_("upper").m_171324_("forearm");
        this.leftForearm = leftArm.m_171324_("upper").m_171324_("forearm");
        this.rightHand = rightForearm.m_171324_("hand");
        this.leftHand = leftForearm.m_171324_("hand");
        this.rightUpper = rightArm.m_171324_("upper");
        this.leftUpper = leftArm.m_171324_("upper");
        // crystal list layout: [core, back0, back1, back2, rightPad, leftPad]
        crystals.add(body.m_171324_("core"));
        // Picks up back_crystal_0 to back_crystal_2, matching the three rows of the spikes table
        // in createBodyLayer.
        for (int i = 0; i < 3; i++) crystals.add(body.m_171324_("back_crystal_" + i));
        crystals.add(rightArm.m_171324_("pad_crystal"));
        crystals.add(leftArm.m_171324_("pad_crystal"));

        // Legs come from root rather than body, so body tilts and dips leave the feet in place.
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.rightShin = rightLeg.m_171324_("shin");
        this.leftShin = leftLeg.m_171324_("shin");
    }

    /**
     * Describes every box, texture offset and pivot; part names chosen here are the keys the
     * constructor reads back.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Body pivot sits 6 units down from the root, the same height as the leg pivots, so torso
        // and hips share a hinge line.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-10, -18, -5, 20, 10, 10)     // chest
                        .m_171514_(0, 20).m_171481_(-7, -8, -3.5f, 14, 4, 7)     // abdomen
                        .m_171514_(44, 20).m_171481_(-5, -4, -3, 10, 4, 6)       // pelvis bridge
                        .m_171514_(88, 0).m_171481_(-2, 0, -2.5f, 4, 5, 5),      // loincloth
                PartPose.m_171419_(0, 6, 0));
        // face slab
        body.m_171599_("face",
                CubeListBuilder.m_171558_().m_171514_(64, 0).m_171481_(-4, -17, -6.5f, 8, 7, 2),
                PartPose.f_171404_);
        // stone plates for depth (front-facing)
        body.m_171599_("chest_plate",
                CubeListBuilder.m_171558_().m_171514_(0, 72).m_171481_(-8, -10, -5.8f, 16, 3, 1), PartPose.f_171404_);
        // The plate sits at z -4.3, just in front of the abdomen's front face at -3.5, so it reads
        // as a raised layer.
        body.m_171599_("abs_plate",
                CubeListBuilder.m_171558_().m_171514_(36, 72).m_171481_(-5, -7.5f, -4.3f, 10, 3, 1), PartPose.f_171404_);
        // visor band across the face
        body.m_171599_("visor",
                CubeListBuilder.m_171558_().m_171514_(34, 78).m_171481_(-4.5f, -18.3f, -7, 9, 1.5f, 1), PartPose.f_171404_);
        // vertebral spikes up the back
        for (int i = 0; i < 3; i++) {
            // Spikes step down the back: i = 0, 1, 2 gives y = -17, -13.5, -10, each tilted by
            // -0.3.
            body.m_171599_("spine_" + i,
                    CubeListBuilder.m_171558_().m_171514_(60, 72).m_171481_(-1.5f, 0, 0, 3, 2.5f, 1.5f),
                    PartPose.m_171423_(0, -17 + i * 3.5f, 5, -0.3f, 0, 0));
        }
        // embedded emblem core (shown in phase 2)
        body.m_171599_("core",
                CubeListBuilder.m_171558_().m_171514_(16, 84).m_171481_(-1.5f, -1.5f, -1, 3, 3, 1.5f),
                PartPose.m_171423_(0, -8.5f, -6.3f, 0, 0, 0.785f));
        // back crystal spikes, tips up-back
        float[][] spikes = {
                {-5, -12, 5.5f, -0.55f, 0, 0.45f},
                {0, -15, 5.5f, -0.65f, 0, 0},
                {5, -12, 5.5f, -0.55f, 0, -0.45f}};
        // Each row's six values go in order as the pose arguments. The outer rows differ only in
        // the sign of their first and last values, so they lean apart symmetrically.
        for (int i = 0; i < spikes.length; i++) {
            float[] s = spikes[i];
            body.m_171599_("back_crystal_" + i,
                    CubeListBuilder.m_171558_().m_171514_(0, 84).m_171481_(-1, -6, -1, 2, 6, 2),
                    PartPose.m_171423_(s[0], s[1], s[2], s[3], s[4], s[5]));
        }

        // One pass per side: s is -1 on the right and +1 on the left, so x offsets such as 13 * s
        // put the shoulders at -13 and 13.
        for (boolean right : new boolean[]{true, false}) {
            float s = right ? -1.0f : 1.0f;
            CubeListBuilder padCube = CubeListBuilder.m_171558_().m_171514_(0, 32);
            CubeListBuilder upperCube = CubeListBuilder.m_171558_().m_171514_(36, 32);
            CubeListBuilder foreCube = CubeListBuilder.m_171558_().m_171514_(60, 32);
            CubeListBuilder handCube = CubeListBuilder.m_171558_().m_171514_(80, 32);
            // Only the left side's builders pass through m_171480_, once each, before any box is
            // added.
            if (!right) {
                padCube = padCube.m_171480_(); upperCube = upperCube.m_171480_();
                foreCube = foreCube.m_171480_(); handCube = handCube.m_171480_();
            }

            // Chain is shoulder pad, then upper, forearm and hand, each pivoted 4, 7 and 7 units
            // below its parent, so rotating a link moves everything below it.
            PartDefinition arm = body.m_171599_(right ? "right_arm" : "left_arm",
                    padCube.m_171481_(-4.5f, -7, -4.5f, 9, 11, 9), PartPose.m_171419_(13 * s, -15, 0));
            // small stone crest behind the pad
            arm.m_171599_("crest",
                    CubeListBuilder.m_171558_().m_171514_(72, 72).m_171481_(-1.5f, -10.5f, -1.5f, 3, 4, 3)
                            .m_171514_(84, 72).m_171481_(-0.5f, -12.5f, -0.5f, 1, 2, 1),
                    PartPose.m_171423_(0, 0, 0, 0, 0, 0.2f * s));
            // small pad-mounted crystal, tilted outward (shown in phase 2)
            arm.m_171599_("pad_crystal",
                    CubeListBuilder.m_171558_().m_171514_(8, 84).m_171481_(-1, -5, -1, 2, 5, 2),
                    PartPose.m_171423_(2.8f * s, -7, 0, 0, 0, 0.5f * s));

            PartDefinition upper = arm.m_171599_("upper", upperCube.m_171481_(-3, 0, -3, 6, 7, 6),
                    PartPose.m_171419_(0, 4, 0));
            PartDefinition forearm = upper.m_171599_("forearm", foreCube.m_171481_(-2.5f, 0, -2.5f, 5, 7, 5),
                    PartPose.m_171419_(0, 7, 0));
            // stone elbow plate
            forearm.m_171599_("elbow",
                    CubeListBuilder.m_171558_().m_171514_(16, 78).m_171481_(-3, -0.5f, 1.8f, 6, 3, 1.5f), PartPose.f_171404_);
            // Thumb and pinky x positions swap with the side, keeping the thumb on the inner edge
            // of both hands.
            PartDefinition hand = forearm.m_171599_("hand",
                    handCube.m_171481_(-3.5f, 0, -3, 7, 3, 6)
                            .m_171514_(80, 44).m_171481_(right ? -3.5f : 0.5f, 3, -2, 3, 5, 4) // thumb
                            .m_171514_(96, 44).m_171481_(right ? 1.5f : -3.5f, 3, -1.5f, 2, 3, 3), // pinky
                    PartPose.m_171419_(0, 7, 0));
            // knuckle cluster
            hand.m_171599_("knuckles",
                    CubeListBuilder.m_171558_().m_171514_(90, 72).m_171481_(-4, 0.5f, -3.8f, 8, 2, 1), PartPose.f_171404_);
        }

        // Legs hang from root at x ±4.5. The shin pivots 9 below the thigh pivot, matching the
        // thigh box's height of 9.
        for (boolean right : new boolean[]{true, false}) {
            CubeListBuilder thigh = CubeListBuilder.m_171558_().m_171514_(0, 56);
            CubeListBuilder shin = CubeListBuilder.m_171558_().m_171514_(24, 56);
            if (!right) { thigh = thigh.m_171480_(); shin = shin.m_171480_(); }
            PartDefinition leg = root.m_171599_(right ? "right_leg" : "left_leg",
                    thigh.m_171481_(-3, 0, -3, 6, 9, 6),
                    PartPose.m_171419_(right ? -4.5f : 4.5f, 6, 0));
            leg.m_171599_("shin",
                    shin.m_171481_(-2.5f, 0, -2.5f, 5, 7, 5)
                            .m_171514_(44, 56).m_171481_(-3, 7, -4, 6, 2, 7) // boot
                            .m_171514_(72, 56).m_171481_(-3, 7, -5, 2, 2, 1) // toes
                            .m_171514_(72, 56).m_171481_(1, 7, -5, 2, 2, 1)
                            .m_171514_(0, 78).m_171481_(-3, -0.5f, -3.6f, 6, 3, 1), // greave plate
                    PartPose.m_171419_(0, 9, 0));
        }

        // The final two arguments fix the texture sheet at 128 by 128, which every m_171514_
        // offset above must fit within.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * Smooth 0-to-1 curve with flat ends, used with x held to 0..1 by the first step. For example
     * x = 0.5 gives 0.25 * 2 = 0.5, and x = 0.25 gives 0.0625 * 2.5 = 0.15625.
     */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Returns 0 outside the open window a..b. Inside it, the argument runs from 0 to π as t
     * crosses the window, so with a = 19 and b = 27 the midpoint t = 23 passes π/2.
     */
    private static float bump(float t, float a, float b) {
        if (t <= a || t >= b) return 0f;
        return Mth.m_14031_(((t - a) / (b - a)) * 3.1415927f);
    }

    @Override
    public void m_6973_(GolemBossEntity golem, float limbSwing, float limbSwingAmount,
                        float age, float netHeadYaw, float headPitch) {
        // Every part from the root goes through m_233569_ before any field is written below.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Targets start at zero, so any channel the guard or pose leaves untouched is driven
        // toward 0.
        float[] tgt = new float[24];
        // Passes only the fractional part of age, for example 103.25 gives 0.25. The result t is
        // compared below against tick counts such as 14, 17 and 40.
        float t = golem.attackProgress(age - (int) age);
        // Enraged when m_21223_ is below half of m_21233_; it changes the guard, breathing speed
        // and hand flicks.
        boolean enraged = golem.m_21223_() < golem.m_21233_() * 0.5f;

        // ---- baseline: weight-bearing standing guard ----
        tgt[RAZ] = 0.16f; tgt[LAZ] = -0.16f;
        tgt[RFX] = -0.35f; tgt[LFX] = -0.35f;
        tgt[RHX] = -0.25f; tgt[LHX] = -0.25f;
        // Overwrites the guard values rather than adding to them, so enraged arms sit at ±0.30
        // instead of ±0.16.
        if (enraged) {
            tgt[BX] = 0.12f;                       // forward tension
            tgt[RAZ] = 0.30f; tgt[LAZ] = -0.30f;   // braced wide
            tgt[RFX] = -0.70f; tgt[LFX] = -0.70f;  // fists cocked
            tgt[RHX] = -0.60f; tgt[LHX] = -0.60f;
        }

        switch (golem.attackPose()) {
            // Poses assign their own values for the channels they use, replacing the guard.
            // Channels a pose skips keep the guard values, for example RHZ in pose 1.
            case 1 -> {
                // wind-up over 14 ticks, then the slam
                float lift = ease(t / 14f) * (1f - ease((t - 17f) / 3f));
                float down = ease((t - 17f) / 3f) * (1f - ease((t - 28f) / 10f));
                tgt[RAX] = -2.8f * lift - 1.0f * down;
                tgt[LAX] = -2.8f * lift - 1.0f * down;
                tgt[RAZ] = 0.16f - 0.35f * lift;
                tgt[LAZ] = -0.16f + 0.35f * lift;
                tgt[RFX] = -1.30f * lift - 0.1f * down; // fists clenched up by ears
                tgt[LFX] = -1.30f * lift - 0.1f * down;
                tgt[RHX] = -0.9f * lift + 0.4f * down;
                tgt[LHX] = -0.9f * lift + 0.4f * down;
                tgt[BX] = -0.2f * lift + 0.45f * down;   // body slams forward, then settles
                tgt[BDY] = 1.5f * lift + 2.5f * down;
                tgt[RLX] = -0.35f * (lift + down); tgt[LLX] = -0.35f * (lift + down); // leg bend load
                tgt[RSX] = 0.7f * (lift + down); tgt[LSX] = 0.7f * (lift + down);
            }
            // draw reaches full strength at t = 10; flick is a hard step at t = 40 that tips the
            // body back by 0.1.
            case 2 -> {
                // cast: right arm reaches forward with fingers flared, left arm braces
                float draw = ease(t / 10f);
                float flick = t >= 40f ? 1f : 0f;
                tgt[RAX] = -1.55f * draw;           // arm forward
                tgt[RAY] = 0.15f * draw;            // open out from the body
                tgt[RAZ] = 0.0f;
                tgt[RFX] = -0.05f * draw;           // forearm nearly straight
                tgt[RHX] = 0.35f * draw;            // fingers flare into the cast
                tgt[LAX] = -1.1f * draw;            // left arm braces
                tgt[LAY] = -0.55f * draw;
                tgt[LAZ] = -0.1f;
                tgt[LFX] = -1.2f * draw; tgt[LHX] = -0.8f * draw; // open guard hand
                tgt[BY] = -0.3f * draw;             // torso squares to the cast
                tgt[BX] = 0.05f * draw - 0.1f * flick;
                tgt[RLZ] = 0.12f * draw; tgt[LLZ] = -0.12f * draw; // stance turns in
                tgt[RLX] = 0.15f * draw; // back foot
                tgt[LLX] = -0.2f * draw;  // lead foot braces
                tgt[LSX] = 0.25f * draw;
            }
            // lean completes by t = 12 and bury runs 12–18. The forearm term shifts from -1.1 *
            // lean to -0.15 as bury reaches 1.
            case 3 -> {
                float lean = ease(t / 12f);
                float bury = ease((t - 12f) / 6f);
                tgt[RAX] = -1.4f * lean; tgt[LAX] = -1.4f * lean;
                tgt[RAZ] = 0.16f - 0.4f * lean;
                tgt[LAZ] = -0.16f + 0.4f * lean;
                tgt[RFX] = -1.1f * lean * (1 - bury) - 0.15f * bury;
                tgt[LFX] = -1.1f * lean * (1 - bury) - 0.15f * bury;
                tgt[RHX] = 0.5f * bury; tgt[LHX] = 0.5f * bury;
                tgt[RHZ] = 0.4f * bury; tgt[LHZ] = -0.4f * bury;
                tgt[BX] = 0.25f * lean;             // charge lean
                tgt[BDY] = 1.0f * lean;             // plant low
                tgt[RLX] = -0.45f * lean; tgt[LLX] = 0.35f * lean;
                tgt[LSX] = 0.20f * lean; tgt[RSX] = 0.35f * lean; // weight over the planted foot
            }
            // raise lifts the right knee over 15 ticks and drops over 17–20, while impact swells
            // over ticks 18–30 and peaks at 24 to load the left leg.
            case 4 -> {
                float raise = ease(t / 15f) * (1f - ease((t - 17f) / 3f));
                float impact = bump(t, 18f, 30f);
                tgt[RLX] = -1.5f * raise;           // right knee up
                tgt[RSX] = 1.6f * raise;
                tgt[LSX] = 0.35f * raise + 0.5f * impact;
                tgt[LLX] = -0.25f * impact;
                tgt[BX] = -0.15f * raise + 0.3f * impact;
                tgt[BZ] = 0.12f * raise;
                tgt[BDY] = 2.0f * impact;
                tgt[RAZ] = 0.16f + 0.9f * raise; tgt[LAZ] = -0.16f - 0.9f * raise;
                tgt[RFX] = -1.2f * raise; tgt[LFX] = -1.2f * raise;
                tgt[RHX] = -0.7f * impact; tgt[LHX] = -0.7f * impact;
            }
            // Single 12-tick lean with no release; the legs get their churn in the walking block
            // once t passes 22.
            case 5 -> {
                float lean = ease(t / 12f);
                tgt[BX] = 0.5f * lean;
                tgt[BDY] = 1.5f * lean;
                tgt[RAX] = 0.9f * lean; tgt[LAX] = 0.9f * lean;
                tgt[RAZ] = 0.3f * lean; tgt[LAZ] = -0.3f * lean;
                tgt[RFX] = -0.6f * lean; tgt[LFX] = -0.6f * lean;
                tgt[RHX] = -0.8f * lean; tgt[LHX] = -0.8f * lean;
                // knees bent to brace
                tgt[RSX] = 0.4f * lean; tgt[LSX] = 0.4f * lean;
            }
            // gather peaks around t = 15 and is gone by 25, while lunge ramps over 15–35. At t =
            // 25, lunge = 0.5, so RAZ = 0.16 + 0.65 = 0.81.
            case 6 -> {
                // gather in, then a palms-out lunge with the arms opening wide
                float gather = ease(t / 15f) * (1f - ease((t - 15f) / 10f));
                float lunge = ease((t - 15f) / 20f);
                tgt[BX] = 0.35f * gather - 0.35f * lunge;
                tgt[BDY] = 2.5f * gather;
                tgt[RAX] = 0.4f * gather - 1.2f * lunge;
                tgt[LAX] = 0.4f * gather - 1.2f * lunge;
                tgt[RAZ] = 0.16f - 0.2f * gather + 1.3f * lunge; // tuck in, then open wide
                tgt[LAZ] = -0.16f + 0.2f * gather - 1.3f * lunge;
                tgt[RFX] = -1.4f * gather - 0.3f * lunge;
                tgt[LFX] = -1.4f * gather - 0.3f * lunge;
                tgt[RHX] = -0.8f * gather + 0.5f * lunge;
                tgt[LHX] = -0.8f * gather + 0.5f * lunge;
                tgt[RSX] = tgt[LSX] = 0.6f * gather;
                tgt[RLX] = tgt[LLX] = -0.3f * gather;
            }
            default -> {}
        }

        // ---- channel dynamics ----
        boolean p2 = golem.phase2();
        // Crystal visibility tracks phase 2 every frame, so it also turns off again when phase2
        // reports false.
        crystals.forEach(c -> c.f_104207_ = p2);

        // pose-aware springs: heavy poses are stiffer and less damped
        int pose = golem.attackPose();
        // Poses 1 and 4 get omega 0.85 with zeta 0.42. Pose 5 gets 0.60, rest (pose 0) gets 0.32,
        // and every other pose 0.45, all with zeta 0.62.
        boolean heavy = pose == 1
                || pose == 4;
        float omega = heavy ? 0.85f : (pose == 5 ? 0.60f
                : (pose == 0 ? 0.32f : 0.45f));
        float zeta = heavy ? 0.42f : 0.62f;

        // idle sway only at rest, fading out as the walk speeds up
        float idle = pose == 0 ? 1f - Math.min(1f, limbSwingAmount * 2f) : 0f;
        tgt[BZ] += Mth.m_14031_(age * 0.045f) * 0.05f * idle;
        tgt[RLZ] += Mth.m_14031_(age * 0.045f) * 0.04f * idle;
        tgt[LLZ] += Mth.m_14031_(age * 0.045f) * 0.04f * idle;
        tgt[RAX] += Mth.m_14031_(age * 0.07f) * 0.05f * idle;
        // The 1.7 phase offset keeps the two arms from swaying in step.
        tgt[LAX] += Mth.m_14031_(age * 0.07f + 1.7f) * 0.05f * idle;
        if (enraged && pose == 0) {
            // quick nervous hand-flicks, only at rest
            tgt[RHX] += Mth.m_14031_(age * 2.3f) * 0.05f;
            tgt[LHX] += Mth.m_14031_(age * 2.1f + 1.0f) * 0.05f;
        }

        // Sway is added before this call, so it passes through the same spring as the pose
        // targets. The returned array is read with the same channel indices as tgt.
        float[] s = AnimSpring.step(golem.m_19879_(), 0, tgt, age, omega, zeta);

        // ---- walking, layered on top of the spring pose ----
        float weight = Math.min(1f, limbSwingAmount * 1.2f);
        float step = limbSwing * 0.5f;
        float stomp = Mth.m_14089_(step);
        // In pose 5 after t = 22, the stride follows age instead of limbSwing, so the legs keep
        // moving with no ground speed.
        float strideL = golem.attackPose() == 5 && t > 22f
                ? Mth.m_14089_(age * 1.4f) * 1.1f  // legs churn in place
                : stomp * 0.8f * weight;
        rightLeg.f_104203_ = s[RLX] + strideL;
        leftLeg.f_104203_ = s[LLX] - strideL;
        // The opposite signs inside max mean only one shin takes the extra bend at a time,
        // alternating each half stride.
        rightShin.f_104203_ = s[RSX] + Math.max(0f, -Mth.m_14031_(step)) * 1.1f * weight;
        leftShin.f_104203_ = s[LSX] + Math.max(0f, Mth.m_14031_(step)) * 1.1f * weight;
        rightLeg.f_104205_ = s[RLZ];
        leftLeg.f_104205_ = s[LLZ];

        float heavySink = Math.abs(Mth.m_14031_(step));
        float breathe = Mth.m_14031_(age * (enraged ? 0.16f : 0.08f));
        body.f_104203_ = s[BX] + 0.05f * weight;
        body.f_104204_ = s[BY] + stomp * 0.08f * weight
                + Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292f * 0.25f;
        body.f_104205_ = s[BZ] + Mth.m_14031_(step) * 0.05f * weight;
        // Added onto the existing offset rather than assigned. heavySink is near 0 at mid-stride,
        // so the body drops by up to 0.9 * weight between footfalls.
        body.f_104201_ += s[BDY] + (1f - heavySink) * 0.9f * weight + breathe * 0.35f;

        // Negated stomp makes each arm swing against the leg on its own side.
        float armSwing = -stomp * 0.55f * weight;
        rightArm.f_104203_ = s[RAX] + armSwing;
        leftArm.f_104203_ = s[LAX] - armSwing;
        rightArm.f_104204_ = s[RAY];
        leftArm.f_104204_ = s[LAY];
        rightArm.f_104205_ = s[RAZ] + breathe * 0.03f;
        leftArm.f_104205_ = s[LAZ] - breathe * 0.03f;
        rightUpper.f_104203_ = s[RUX];
        leftUpper.f_104203_ = s[LUX];
        // Only the forearm on the forward-swinging side bends, chosen by the sign of stomp.
        rightForearm.f_104203_ = s[RFX] - Math.max(0f, stomp) * 0.35f * weight;
        leftForearm.f_104203_ = s[LFX] - Math.max(0f, -stomp) * 0.35f * weight;
        float fingerFlutter = 0.08f * Mth.m_14031_(age * 0.12f + 1.3f);
        // cast channel-up: the right hand trembles more and more until t=40
        float channelUp = golem.attackPose() == 2 && t < 40f
                ? Mth.m_14031_(age * 3.1f) * 0.04f * Math.min(1f, t / 40f) : 0f;
        rightHand.f_104203_ = s[RHX] + fingerFlutter + channelUp;
        leftHand.f_104203_ = s[LHX] + fingerFlutter;
        rightHand.f_104205_ = s[RHZ];
        leftHand.f_104205_ = s[LHZ];
        // channelUp also lands on the right shoulder, on top of the value set earlier.
        rightArm.f_104203_ += channelUp;

        // grab strain: the body shakes harder as the pose goes on
        if (golem.attackPose() == 6) {
            // Shake amplitude reaches its 0.05 cap at t = 50 and stays there.
            float rumble = Math.min(1f, t / 50f) * 0.05f;
            body.f_104205_ += Mth.m_14031_(age * 4.3f) * rumble;
            body.f_104203_ += Mth.m_14089_(age * 3.7f) * rumble;
        }

        if (p2) { // phase 2: crystals pulse in size
            // Scale is 1 plus 0.08 times the periodic term, applied equally on all three axes of
            // each crystal.
            float pulse = 1.0f + 0.08f * Mth.m_14031_(age * 0.2f);
            crystals.forEach(c -> { c.f_233553_ = pulse; c.f_233554_ = pulse; c.f_233555_ = pulse; });
        }

        // impact hit-groove: a body dip + cross-axis ring around the hit frame
        float hit = pose == 1 ? bump(t, 19f, 27f)
                : pose == 4 ? bump(t, 18f, 26f) : 0f;
        if (hit > 0f) {
            // A further += on the same offset as the walking sink, so a hit at full strength
            // pushes the body 1.2 lower on top of it.
            body.f_104201_ += hit * 1.2f;                       // dip on impact
            body.f_104205_ += Mth.m_14031_(age * 5.1f) * 0.03f * hit;
            body.f_104203_ += Mth.m_14089_(age * 4.3f) * 0.03f * hit;
        }

        // hurt flinch: a quick recoil + arm kick
        if (golem.f_20916_ > 0) {
            float h = AnimSpring.ease(golem.f_20916_ / 10f);
            body.f_104203_ -= 0.18f * h;
            rightArm.f_104205_ += 0.25f * h;
            leftArm.f_104205_ -= 0.25f * h;
        }
    }
}
