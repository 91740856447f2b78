/*
 * Builds two wyvern armor meshes on top of the stock humanoid part layout, registers them as model
 * layers on the client mod bus, and hands them to armor items through an item-extension object.
 * The builder methods run only through layer registration. The baked models are made the first
 * time a wearer is rendered, cached in two static fields, and dropped by reset so the next render
 * bakes them again. Leg-slot pieces use the inner mesh and every other slot uses the outer one.
 */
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
 * Code-built model of the wyvern armor: helm, plate, wings, pauldrons and greaves
 * added onto vanilla's humanoid layout.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WyvernArmorModel {

    /**
     * Both layers share one resource location and differ only by layer name. Registration and
     * baking must use these same constants, or the lookup in extensions finds no definition.
     */
    public static final ModelLayerLocation OUTER = new ModelLayerLocation(
            new ResourceLocation("ralsania", "wyvern_armor"), "outer");
    public static final ModelLayerLocation INNER = new ModelLayerLocation(
            new ResourceLocation("ralsania", "wyvern_armor"), "inner");

    /**
     * Shared by every item using extensions(); null until the first render and again after reset.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    private WyvernArmorModel() {}

    @SubscribeEvent
    public static void registerWyvernArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registration only stores the factory references; the meshes are built later, when layers
        // are baked.
        event.registerLayerDefinition(OUTER, WyvernArmorModel::createOuter);
        event.registerLayerDefinition(INNER, WyvernArmorModel::createInner);
    }

    /**
     * Each helper starts a new cube list at a fixed corner of the 64 by 64 texture sheet, so the
     * helper that builds a part sets its material, and boxes never carry over from one part to
     * another.
     */
    private static CubeListBuilder scale() { return CubeListBuilder.m_171558_().m_171514_(0, 32); }
    private static CubeListBuilder dark() { return CubeListBuilder.m_171558_().m_171514_(0, 48); }
    private static CubeListBuilder belly() { return CubeListBuilder.m_171558_().m_171514_(32, 32); }
    private static CubeListBuilder gold() { return CubeListBuilder.m_171558_().m_171514_(48, 32); }
    private static CubeListBuilder eye() { return CubeListBuilder.m_171558_().m_171514_(32, 48); }
    private static CubeListBuilder wing() { return CubeListBuilder.m_171558_().m_171514_(40, 48); }

    /**
     * Shorthand for a pose with an offset and a rotation in radians, in the order x, y, z, then
     * rx, ry, rz.
     */
    private static PartPose rot(float x, float y, float z, float rx, float ry, float rz) {
        return PartPose.m_171423_(x, y, z, rx, ry, rz);
    }

    public static LayerDefinition createOuter() {
        // Starts from the humanoid mesh inflated by 1.0. The pieces below are added as children of
        // the stock head, body, arm and leg parts, so they move with those parts.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        // Helm: scaled crest, eye visor, jutting snout, horns.
        PartDefinition head = root.m_171597_("head");
        head.m_171599_("skull", scale().m_171481_(-4.6F, -10.2F, -5.2F, 9.0F, 2.0F, 10.0F), PartPose.f_171404_);
        head.m_171599_("brow", dark().m_171481_(-5.2F, -8.6F, -5.9F, 10.0F, 2.0F, 2.0F), PartPose.f_171404_);
        head.m_171599_("snout", scale().m_171481_(-2.0F, -9.4F, -9.0F, 4.0F, 2.0F, 4.0F), rot(0, 0, 0, 0.18F, 0, 0));
        head.m_171599_("nostril", gold().m_171481_(-1.5F, -9.0F, -9.4F, 3.0F, 1.0F, 1.0F), rot(0, 0, 0, 0.18F, 0, 0));
        for (int i = 0; i < 4; i++) {
            // Crest spikes step back along z at -4.0, -1.4, 1.2 and 3.8, and each starts 0.3 lower
            // than the one before; the first two are 3 tall and the last two are 2.
            float z = -4.0F + i * 2.6F;
            head.m_171599_("crest_" + i,
                    gold().m_171481_(-0.5F, -3.0F + i * 0.3F, -0.5F, 1.0F, i < 2 ? 3.0F : 2.0F, 1.0F),
                    rot(0, -10.0F, z, -0.45F, 0, 0));
        }
        // With s = -1 the loop builds the right-hand pieces and with s = 1 the left. Multiplying x
        // offsets and the y or z rotations by s mirrors each piece, and the side letter keeps
        // child names unique.
        for (float s : new float[]{-1F, 1F}) {
            String side = s < 0 ? "r" : "l";
            head.m_171599_("eye_" + side,
                    eye().m_171481_(s * 3.0F - 1.0F, -8.1F, -6.0F, 2.0F, 1.0F, 1.0F), PartPose.f_171404_);
            head.m_171599_("horn_" + side,
                    dark().m_171481_(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F), rot(s * 3.2F, -9.6F, -1.5F, -0.9F, 0, s * 0.25F));
            head.m_171599_("horn_tip_" + side,
                    gold().m_171481_(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F), rot(s * 3.4F, -12.6F, 1.8F, -1.5F, 0, s * 0.3F));
            // Second backswept horn.
            head.m_171599_("horn2_" + side,
                    gold().m_171481_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F), rot(s * 4.6F, -6.5F, 2.5F, -1.3F, 0, s * 0.6F));
            // Neck frill with a gold spike.
            head.m_171599_("frill_" + side,
                    scale().m_171481_(-0.5F, 0.0F, -2.5F, 1.0F, 6.0F, 5.0F), rot(s * 5.6F, -8.0F, 0.5F, 0, s * 0.35F, s * -0.2F));
            head.m_171599_("frill_spike_" + side,
                    gold().m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 3.0F), rot(s * 5.9F, -7.8F, 2.5F, 0.3F, s * 0.6F, 0));
        }
        head.m_171599_("nape", scale().m_171481_(-4.5F, -8.0F, 4.6F, 9.0F, 8.0F, 2.0F), rot(0, 0, 0, 0.1F, 0, 0));

        // Body: plate panels, gold spine ridge, belly insignia, swept-back wings.
        PartDefinition body = root.m_171597_("body");
        body.m_171599_("plate", belly().m_171481_(-3.5F, 1.0F, -4.1F, 7.0F, 8.0F, 1.0F), PartPose.f_171404_);
        body.m_171599_("collar", scale().m_171481_(-5.4F, -1.4F, -3.6F, 11.0F, 3.0F, 8.0F), PartPose.f_171404_);
        // Three bands sit at y 7, 9 and 11, each inflated 0.05 less than the one above it (0.25,
        // 0.20, 0.15), so they overlap in steps.
        for (int i = 0; i < 3; i++) {
            body.m_171599_("band_" + i,
                    scale().m_171488_(-5.0F, 0.0F, -3.4F, 10.0F, 2.0F, 7.0F, new CubeDeformation(0.25F - i * 0.05F)),
                    PartPose.m_171419_(0, 7.0F + i * 2.0F, 0));
        }
        // Spine spikes run down the back at y 1.5, 3.7, 5.9, 8.1 and 10.3; the top three are 3
        // tall and the lower two are 2.
        for (int i = 0; i < 5; i++) {
            body.m_171599_("spine_" + i,
                    gold().m_171481_(-0.5F, -2.0F, -0.5F, 1.0F, 2 + (i < 3 ? 1 : 0), 1.0F),
                    rot(0, 1.5F + i * 2.2F, 3.6F, -1.1F, 0, 0));
        }
        for (float s : new float[]{-1F, 1F}) {
            String side = s < 0 ? "r" : "l";
            // Wing bone, claw and membrane; the right membrane is turned round to mirror the left.
            body.m_171599_("wing_bone_" + side,
                    dark().m_171481_(-0.7F, -0.7F, 0.0F, 1.0F, 1.0F, 7.0F), rot(s * 1.5F, 1.5F, 3.0F, 1.25F, s * 0.4F, 0));
            body.m_171599_("wing_claw_" + side, gold().m_171481_(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F), rot(s * 2.2F, 1.0F, 3.4F, -0.4F, 0, s * 0.4F));
            // The membrane is mirrored only by rotation. The left wing yaws 0.25 and the right
            // yaws pi minus 0.25, about 2.89, which turns the same box to face the other way
            // instead of negating its coordinates.
            body.m_171599_("wing_" + side,
                    wing().m_171481_(0.0F, 0.0F, -0.25F, 4.0F, 9.0F, 1.0F),
                    rot(s * 0.8F, 1.8F, 3.9F, 0.15F, s > 0 ? 0.25F : (float) Math.PI - 0.25F, 0));
        }

        // Arms: layered pauldrons, a shoulder claw and finned bracers.
        for (String armName : new String[]{"right_arm", "left_arm"}) {
            PartDefinition arm = root.m_171597_(armName);
            // Arm and side are read from the part name. ox and s are both +1 for the left arm and
            // -1 for the right: ox shifts boxes outward and s flips the roll. For the left arm,
            // the pauldron spans x from -2.6 to 4.4.
            boolean left = armName.startsWith("left");
            float ox = left ? 1.0F : -1.0F;
            float s = left ? 1.0F : -1.0F;
            arm.m_171599_("pauldron", scale().m_171481_(ox - 3.6F, -3.4F, -3.4F, 7.0F, 3.0F, 7.0F), rot(0, 0, 0, 0, 0, s * -0.12F));
            arm.m_171599_("pauldron2", scale().m_171481_(ox - 3.2F, -1.0F, -3.0F, 6.0F, 2.0F, 6.0F), rot(0, 0, 0, 0, 0, s * -0.2F));
            arm.m_171599_("shoulder_claw", gold().m_171481_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F), rot(ox + s * 1.6F, -3.0F, 0, 0, 0, s * 0.5F));
            // The bracer sits 6 down the arm and is inflated 0.45 so it wraps outside the arm box.
            arm.m_171599_("bracer", dark().m_171488_(ox - 2.5F, 6.0F, -2.5F, 5.0F, 3.0F, 5.0F, new CubeDeformation(0.45F)), PartPose.f_171404_);
            arm.m_171599_("bracer_fin", gold().m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 3.0F), rot(ox + s * 2.9F, 6.5F, 0, 0, 0, 0));
        }

        // Greaves: ankle plates, three-toed talons and a heel spur over each boot.
        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            leg.m_171599_("foot", scale().m_171488_(-2.5F, 9.0F, -3.4F, 5.0F, 3.0F, 6.0F, new CubeDeformation(0.3F)), PartPose.f_171404_);
            leg.m_171599_("ankle", dark().m_171488_(-2.5F, 7.0F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.55F)), PartPose.f_171404_);
            // The three talons fan out at x -1.6, 0 and 1.6 along the front of the boot.
            for (int i = 0; i < 3; i++) {
                leg.m_171599_("talon_" + i,
                        gold().m_171481_(-0.5F, 0.0F, -2.0F, 1.0F, 1.0F, 2.0F),
                        rot(-1.6F + i * 1.6F, 11.3F, -3.6F, -0.35F, 0, 0));
            }
            leg.m_171599_("spur", gold().m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 1.0F, 2.0F), rot(0, 10.5F, 2.6F, 0.5F, 0, 0));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static LayerDefinition createInner() {
        // The inner mesh is inflated only 0.5, half the outer value, so its pieces sit closer to
        // the body than the outer shell.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        PartDefinition root = mesh.m_171576_();
        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            leg.m_171599_("thigh", scale().m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 3.0F, 5.0F, new CubeDeformation(0.45F)), PartPose.f_171404_);
            leg.m_171599_("knee", dark().m_171488_(-2.5F, 4.5F, -2.8F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.3F)), PartPose.f_171404_);
            leg.m_171599_("knee_spike", gold().m_171481_(-0.5F, 0.0F, -1.5F, 1.0F, 1.0F, 2.0F), rot(0, 5.0F, -3.0F, 0.3F, 0, 0));
        }
        // Tail guard on the body part with a gold barb.
        PartDefinition body = root.m_171597_("body");
        body.m_171599_("tail", scale().m_171481_(-1.5F, -1.0F, 0.0F, 3.0F, 2.0F, 6.0F), rot(0, 10.5F, 2.0F, -0.55F, 0, 0));
        body.m_171599_("tail_tip", gold().m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 2.0F, 3.0F), rot(0, 12.6F, 7.0F, -0.35F, 0, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Both models are baked together, so checking outer alone is enough. This step
                // needs the layer definitions from registerWyvernArmorLayers to be registered
                // first.
                if (outer == null) {
                    EntityModelSet models = Minecraft.m_91087_().m_167973_();
                    outer = new HumanoidModel<>(models.m_171103_(OUTER));
                    inner = new HumanoidModel<>(models.m_171103_(INNER));
                }
                // The leg slot gets the inner model and every other slot gets the outer one; the
                // chosen model passes through CustomArmorLayer.pick with the wearer before it is
                // returned.
                return CustomArmorLayer.pick(entity, slot == EquipmentSlot.LEGS ? inner : outer);
            }
        };
    }

    /** Drops the cached models so they are baked again on next use. */
    public static void reset() {
        // Clearing both fields makes the next getHumanoidArmorModel call bake fresh models from
        // the registered layer definitions.
        outer = null;
        inner = null;
    }
}
