package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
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
 * Solar armor model: two custom {@link HumanoidModel} layers (outer + inner)
 * that add extra parts onto the vanilla humanoid armor mesh.
 *
 * <ul>
 *  <li>Outer layer (128x64): horned helm with cheek guards and feathered
 * wings, chevron torso with a sun crest and glowing core, abdomen panel,
 * belt and buckle, layered pauldrons with spikes, bracers with elbow fins,
 * shin plates, cuffs, toe caps and ankle wings.</li>
 *  <li>Inner layer (128x64): front, side and back tassets plus knee plates
 * on the legs.</li>
 * </ul>
 *
 * Textures: {@code solar_layer_1.png} (outer) and {@code solar_layer_2.png}
 * (inner).
 *
 * The part hierarchy is the vanilla HumanoidModel one, so worn pieces follow
 * the wearer's pose.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SolarArmorModel {

    /** Outer layer (helm, torso, shoulders, arms, boots). */
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "solar_armor"), "outer");
    /** Inner layer (leg armor). */
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "solar_armor"), "inner");

    public static final ResourceLocation BASE_OUTER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_layer_1.png");
    public static final ResourceLocation BASE_INNER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_layer_2.png");
    public static final ResourceLocation OVERLAY_OUTER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_layer_1_overlay.png");
    public static final ResourceLocation OVERLAY_INNER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_layer_2_overlay.png");
    /** Accent texture set. */
    public static final ResourceLocation ACCENT_OUTER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_accent_layer_1.png");
    public static final ResourceLocation ACCENT_INNER =
            new ResourceLocation("ralsania", "textures/models/armor/solar_accent_layer_2.png");

    private SolarArmorModel() {}

    @SubscribeEvent
    public static void registerSolarArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OUTER, SolarArmorModel::createOuter);
        event.registerLayerDefinition(INNER, SolarArmorModel::createInner);
    }

    // ------------------------------------------------------------------
    // UV zones (128x64 atlas), one texture offset per material.
    // ------------------------------------------------------------------

    /** Steel plate (main armor material). */
    private static CubeListBuilder steel() {
        // Every cube built from this helper samples the same texture offset, so all steel parts
        // share one zone of the 128x64 texture. Moving it retextures every steel part at once.
        return CubeListBuilder.m_171558_().m_171514_(64, 0);
    }

    /** Dark leather / padding (abdomen, belt strap, mid-tiers). */
    private static CubeListBuilder dark() {
        return CubeListBuilder.m_171558_().m_171514_(64, 24);
    }

    /** Pale cloth (wings, trims, wrist guards). */
    private static CubeListBuilder white() {
        return CubeListBuilder.m_171558_().m_171514_(64, 40);
    }

    /** Gold trim / jewelry. */
    private static CubeListBuilder gold() {
        return CubeListBuilder.m_171558_().m_171514_(0, 32);
    }

    /** Glowing crystal zone. */
    private static CubeListBuilder glow() {
        return CubeListBuilder.m_171558_().m_171514_(0, 48);
    }

    /**
     * Argument order is pivot x, y, z first, then rotations about x, y and z in radians. Rotations
     * of a child add on top of its parent's.
     */
    private static PartPose rot(float x, float y, float z, float rx, float ry, float rz) {
        return PartPose.m_171423_(x, y, z, rx, ry, rz);
    }

    // ==================================================================
    // Outer layer
    // ==================================================================

    public static LayerDefinition createOuter() {
        // base humanoid mesh inflated like vanilla outer armor (1.0)
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        // ---------------- Helm + horned crest ----------------
        PartDefinition head = root.m_171597_("head");
        // visor rims, brow band, gem and crown ridge
        head.m_171599_("rim_l", steel().m_171481_(2.6F, -6.4F, -5.6F, 1.8F, 6.4F, 0.9F), PartPose.f_171404_);
        head.m_171599_("rim_r", steel().m_171481_(-4.4F, -6.4F, -5.6F, 1.8F, 6.4F, 0.9F), PartPose.f_171404_);
        head.m_171599_("rim_cl", steel().m_171481_(1.0F, -3.6F, -5.6F, 1.6F, 3.6F, 0.9F), PartPose.f_171404_);
        head.m_171599_("rim_cr", steel().m_171481_(-2.6F, -3.6F, -5.6F, 1.6F, 3.6F, 0.9F), PartPose.f_171404_);
        head.m_171599_("rim_trim_l", gold().m_171481_(1.0F, -0.4F, -5.75F, 3.4F, 0.6F, 1.0F), PartPose.f_171404_);
        head.m_171599_("rim_trim_r", gold().m_171481_(-4.4F, -0.4F, -5.75F, 3.4F, 0.6F, 1.0F), PartPose.f_171404_);
        head.m_171599_("brow", white().m_171481_(-4.6F, -7.6F, -5.9F, 9.2F, 1.3F, 1.2F), PartPose.f_171404_);
        head.m_171599_("gem", gold().m_171481_(-1.0F, -8.6F, -6.2F, 2.0F, 2.0F, 1.0F), PartPose.f_171404_);
        // Both the gem and its core are centred at y = -7.6 (-8.6 + 1.0 and -8.1 + 0.5). The core
        // starts at z -6.4, in front of the gem face at -6.2, so it stays visible.
        head.m_171599_("gem_core", glow().m_171481_(-0.5F, -8.1F, -6.4F, 1.0F, 1.0F, 0.5F), PartPose.f_171404_);
        head.m_171599_("ridge", steel().m_171481_(-0.6F, -10.2F, -4.5F, 1.2F, 1.4F, 9.0F), PartPose.f_171404_);

        // horns: three chained segments curving outward, with gilded tips
        for (final float s : new float[] {-1F, 1F}) {
            // s is -1 on the right (negative x) and +1 on the left. Every x position and every y/z
            // rotation below is multiplied by s, so the two sides mirror each other.
            final String side = s < 0 ? "r" : "l";
            // Part names carry the side suffix because both sides hang off the same head part, and
            // a repeated name under one parent would collide. Names nested under a child
            // ("horn_mid", "tip") only need to be unique under that child.
            PartDefinition horn = head.m_171599_("horn_" + side,
                    steel().m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.5F, 2.0F),
                    rot(s * 1.6F, -8.6F, -3.2F, -0.18F, 0.0F, s * 0.42F));
            // The child pivot at -5.6 lies 0.4 below the horn's top face at -6.0, so the joint
            // overlaps rather than gaps. The z tilts chain up, so the tip ends up rotated s *
            // (0.42 + 0.32 + 0.3) = s * 1.04 rad.
            PartDefinition mid = horn.m_171599_("horn_mid",
                    white().m_171481_(-0.75F, -5.5F, -0.75F, 1.5F, 6.0F, 1.5F),
                    rot(0.0F, -5.6F, 0.0F, -0.08F, 0.0F, s * 0.32F));
            mid.m_171599_("horn_tip",
                    gold().m_171481_(-0.5F, -3.5F, -0.5F, 1.0F, 4.0F, 1.0F),
                    rot(0.0F, -5.2F, 0.0F, -0.05F, 0.0F, s * 0.3F));
            // cheek guards leaning outward
            head.m_171599_("cheek_" + side, steel().m_171481_(-0.6F, -1.0F, -2.5F, 1.2F, 5.5F, 5.0F),
                    rot(s * 5.3F, -5.0F, -1.8F, 0.0F, s * 0.25F, s * -0.12F));
            // This uses the same pose as the cheek so the trim stays glued to it. The box y
            // 3.5..4.5 sits inside the cheek's bottom edge (-1.0..4.5) and is 0.05 wider on each
            // side to cover it.
            head.m_171599_("cheek_trim_" + side, gold().m_171481_(-0.65F, 3.5F, -2.55F, 1.3F, 1.0F, 5.1F),
                    rot(s * 5.3F, -5.0F, -1.8F, 0.0F, s * 0.25F, s * -0.12F));
            // layered wing: three feathers fanning out, each shorter than the
            // last and with a gilded tip
            for (int k = 0; k < 3; k++) {
                // For k = 0, 1, 2 the feather lengths are 6.5, 5.2 and 3.9, the pivots drop to y
                // -6.4, -5.8 and -5.2, and the x tilt grows to 0.55, 0.87 and 1.19 rad.
                PartDefinition wing = head.m_171599_("wing_" + side + k,
                        white().m_171481_(-0.35F, -0.9F, 0.0F, 0.7F, 1.8F, 6.5F - k * 1.3F),
                        rot(s * 5.6F, -6.4F + k * 0.6F, -0.5F, 0.55F + k * 0.32F, s * 0.38F, 0.0F));
                // The tip starts at 5.0 - k*1.3, which is 1.5 before the feather's end. Its depth
                // of 2.2 makes it overhang the end by 0.7 for every k.
                wing.m_171599_("tip",
                        gold().m_171481_(-0.4F, -0.8F, 5.0F - k * 1.3F, 0.8F, 1.6F, 2.2F), PartPose.f_171404_);
            }
        }

        // ---------------- Torso (collar + chevrons) -------
        PartDefinition body = root.m_171597_("body");
        body.m_171599_("collar", white().m_171481_(-4.6F, -1.8F, -3.5F, 9.2F, 2.2F, 7.0F), PartPose.f_171404_);
        // breastplate: three chevron tiers, the middle one in steel
        for (int r = 0; r < 3; r++) {
            // Each chevron gets a builder from its own helper call. Sharing one builder would let
            // the second box join the first part's cube list.
            CubeListBuilder a = (r == 1) ? steel() : white();
            CubeListBuilder b = (r == 1) ? steel() : white();
            // The tier centres fall at y 1.6, 3.9 and 6.2. Both halves pivot at x = 0 and extend
            // away from it, so the opposite ±0.36 tilts meet there as a V.
            float y = 1.6F + r * 2.3F;
            body.m_171599_("chevron_r" + r,
                    a.m_171481_(-4.9F, -0.7F, -0.5F, 4.9F, 1.4F, 1.0F), rot(0.0F, y, -3.55F, 0.0F, 0.0F, 0.36F));
            body.m_171599_("chevron_l" + r,
                    b.m_171481_(0.0F, -0.7F, -0.5F, 4.9F, 1.4F, 1.0F), rot(0.0F, y, -3.55F, 0.0F, 0.0F, -0.36F));
        }
        // sun crest on the chest face with a glowing core
        body.m_171599_("sun", gold().m_171481_(-1.6F, 3.6F, -4.3F, 3.2F, 3.2F, 0.9F), PartPose.f_171404_);
        // The sun, both rays and the core are all centred at x 0, y 5.2 (for example 4.75 +
        // 0.9/2). Shifting one of them without the others breaks the cross.
        body.m_171599_("sun_h", gold().m_171481_(-2.8F, 4.75F, -4.1F, 5.6F, 0.9F, 0.6F), PartPose.f_171404_);
        body.m_171599_("sun_v", gold().m_171481_(-0.45F, 2.4F, -4.1F, 0.9F, 5.6F, 0.6F), PartPose.f_171404_);
        body.m_171599_("sun_core", glow().m_171481_(-0.8F, 4.4F, -4.6F, 1.6F, 1.6F, 0.5F), PartPose.f_171404_);
        // abdominal panel
        body.m_171599_("abs", dark().m_171481_(-4.2F, 8.0F, -3.45F, 8.4F, 1.6F, 0.6F), PartPose.f_171404_);
        // waist belt with a gold buckle on its face
        body.m_171599_("belt", dark().m_171481_(-5.0F, 10.2F, -3.3F, 10.0F, 1.8F, 6.6F), PartPose.f_171404_);
        body.m_171599_("buckle", gold().m_171481_(-1.2F, 9.9F, -3.75F, 2.4F, 2.4F, 0.6F), PartPose.f_171404_);
        // back plate + rear sun
        body.m_171599_("back_plate", steel().m_171481_(-3.8F, 0.5F, 3.0F, 7.6F, 8.0F, 0.8F), PartPose.f_171404_);
        body.m_171599_("back_sun", gold().m_171481_(-1.2F, 3.0F, 3.6F, 2.4F, 2.4F, 0.5F), PartPose.f_171404_);

        // ---------------- Layered shoulder armor + arms ----
        for (String armName : new String[] {"right_arm", "left_arm"}) {
            // These strings must be the vanilla humanoid part names, because the HumanoidModel
            // built from the baked root reads the same names.
            PartDefinition arm = root.m_171597_(armName);
            final boolean left = armName.startsWith("left");
            final float s = left ? 1.0F : -1.0F;
            // Vanilla arm boxes span -3..1 (right) and -1..3 (left) around the shoulder pivot, so
            // their centre is x = ∓1. For example, pauldron_1 spans -4.9..2.9 on the right arm.
            final float ox = left ? 1.0F : -1.0F; // pauldron centered over the limb
            // overlapping pauldron plates, each tilted further outward
            arm.m_171599_("pauldron_1",
                    steel().m_171481_(ox - 3.9F, -4.8F, -3.7F, 7.8F, 2.8F, 7.4F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.14F));
            arm.m_171599_("pauldron_1_trim",
                    white().m_171481_(ox - 3.95F, -2.2F, -3.75F, 7.9F, 0.7F, 7.5F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.14F));
            // The plate tilt grows by 0.16 rad per tier (0.14, 0.3, 0.46). Each trim reuses its
            // plate's pose.
            arm.m_171599_("pauldron_2",
                    dark().m_171481_(ox - 3.6F, -2.4F, -3.4F, 7.4F, 2.2F, 6.8F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.3F));
            arm.m_171599_("pauldron_3",
                    steel().m_171481_(ox - 3.3F, -0.6F, -3.1F, 7.0F, 1.9F, 6.2F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.46F));
            arm.m_171599_("pauldron_3_trim",
                    gold().m_171481_(ox - 3.35F, 1.1F, -3.15F, 7.1F, 0.6F, 6.3F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.46F));
            // three staggered spikes on the outer edge, each with a gilded tip
            for (int i = 0; i < 3; i++) {
                PartDefinition spike = arm.m_171599_("spike_" + i,
                        steel().m_171481_(-0.7F, -3.6F, -0.7F, 1.4F, 3.8F, 1.4F),
                        rot(ox + s * 2.2F, -4.4F, -2.2F + i * 2.2F, (i - 1) * 0.25F, 0.0F,
                                s * (0.55F + (i == 1 ? 0.1F : 0.0F))));
                spike.m_171599_("tip",
                        gold().m_171481_(-0.45F, -2.2F, -0.45F, 0.9F, 2.4F, 0.9F),
                        PartPose.m_171419_(0.0F, -3.5F, 0.0F));
            }
            // bracer: inflated steel plate over the sleeve
            arm.m_171599_("bracer",
                    steel().m_171488_(ox - 2.5F, 5.5F, -2.5F, 5.0F, 4.6F, 5.0F, new CubeDeformation(0.5F)),
                    PartPose.f_171404_);
            arm.m_171599_("cuff", gold().m_171481_(ox - 3.0F, 4.6F, -3.0F, 6.0F, 1.0F, 6.0F), PartPose.f_171404_);
            // pale wrist guard
            arm.m_171599_("wrist", white().m_171481_(ox - 2.95F, 9.6F, -2.95F, 5.9F, 0.8F, 5.9F), PartPose.f_171404_);
            // fin sweeping back from the arm's outer edge
            arm.m_171599_("elbow_fin", steel().m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 3.0F, 2.6F),
                    rot(ox + s * 3.0F, 5.4F, 0.2F, 0.55F, 0.0F, 0.0F));
        }

        // ---------------- Legs: shin plates, cuffs, toe caps, ankle wings ---
        for (String legName : new String[] {"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            final float s = legName.startsWith("left") ? 1.0F : -1.0F;
            // shin plate with a center ridge
            leg.m_171599_("shin", steel().m_171481_(-2.3F, 2.0F, -3.7F, 4.6F, 6.5F, 1.0F), PartPose.f_171404_);
            leg.m_171599_("shin_ridge", white().m_171481_(-0.5F, 2.2F, -4.0F, 1.0F, 6.0F, 0.6F), PartPose.f_171404_);
            leg.m_171599_("cuff",
                    gold().m_171481_(-3.2F, 7.6F, -3.2F, 6.4F, 1.0F, 6.4F), PartPose.f_171404_);
            // toe cap with a smaller gilded point
            leg.m_171599_("toe",
                    steel().m_171481_(-2.6F, 10.6F, -4.7F, 5.2F, 2.2F, 2.2F), PartPose.f_171404_);
            leg.m_171599_("toe_tip",
                    gold().m_171481_(-1.2F, 11.2F, -5.8F, 2.4F, 1.4F, 1.4F), PartPose.f_171404_);
            // fin on the outer side of the ankle with a gilded tip
            PartDefinition fin = leg.m_171599_("ankle_wing",
                    white().m_171481_(-0.3F, -2.4F, 0.0F, 0.6F, 2.8F, 3.4F),
                    rot(s * 3.1F, 10.0F, -0.6F, 0.75F, 0.0F, 0.0F));
            fin.m_171599_("tip", gold().m_171481_(-0.35F, -2.4F, 2.6F, 0.7F, 2.2F, 1.6F), PartPose.f_171404_);
        }

        // The texture offsets in the helpers are measured in this 128x64 size. Changing it shifts
        // every material zone.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    // ==================================================================
    // Inner layer
    // ==================================================================

    public static LayerDefinition createInner() {
        // base humanoid mesh inflated like vanilla inner armor (0.5)
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        for (String legName : new String[] {"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            final float s = legName.startsWith("left") ? 1.0F : -1.0F;
            // front tasset, slightly tilted, with a gold edge
            PartDefinition front = leg.m_171599_("tasset_front",
                    steel().m_171481_(-2.7F, -0.5F, -3.4F, 5.4F, 5.6F, 0.9F),
                    rot(0.0F, 0.0F, 0.0F, -0.12F, 0.0F, 0.0F));
            front.m_171599_("edge",
                    gold().m_171481_(-2.75F, 5.0F, -3.45F, 5.5F, 0.8F, 1.0F), PartPose.f_171404_);
            // side tasset on the outer hip
            PartDefinition side = leg.m_171599_("tasset_side",
                    dark().m_171481_(-0.45F, -0.5F, -2.6F, 0.9F, 5.2F, 5.2F),
                    rot(s * 2.9F, 0.0F, 0.0F, 0.0F, 0.0F, s * -0.16F));
            side.m_171599_("edge", gold().m_171481_(-0.5F, 4.6F, -2.65F, 1.0F, 0.8F, 5.3F), PartPose.f_171404_);
            // back tasset
            leg.m_171599_("tasset_back",
                    steel().m_171481_(-2.7F, -0.5F, 2.5F, 5.4F, 5.0F, 0.9F),
                    rot(0.0F, 0.0F, 0.0F, 0.12F, 0.0F, 0.0F));
            // knee plate with a gold spur
            leg.m_171599_("knee", white().m_171481_(-2.2F, 5.4F, -3.5F, 4.4F, 2.8F, 1.0F), PartPose.f_171404_);
            leg.m_171599_("knee_spur", gold().m_171481_(-0.6F, 6.0F, -4.7F, 1.2F, 1.4F, 1.4F), PartPose.f_171404_);
        }

        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    // ==================================================================
    // Rendering hooks
    // ==================================================================

    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    /** Models are baked lazily on first use; reset() drops them so they are
     * rebuilt from the current EntityModelSet. */
    public static HumanoidModel<LivingEntity> model(EquipmentSlot slot) {
        // Both models are baked together, so checking outer alone is enough. OUTER and INNER must
        // already be registered before the first call.
        if (outer == null) {
            EntityModelSet models = Minecraft.m_91087_().m_167973_();
            outer = new HumanoidModel<>(models.m_171103_(OUTER));
            inner = new HumanoidModel<>(models.m_171103_(INNER));
        }
        // Only LEGS uses the inner layer. Every other slot gets the outer model.
        return slot == EquipmentSlot.LEGS ? inner : outer;
    }

    /** Client item extensions hook; the model goes through
     * {@link CustomArmorLayer#pick}. */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                return CustomArmorLayer.pick(entity, model(slot));
            }
        };
    }

    /** Drops the baked models so the next use bakes them again. */
    public static void reset() {
        // Both must be cleared together, because model() only checks outer before rebaking.
        outer = null;
        inner = null;
    }
}
