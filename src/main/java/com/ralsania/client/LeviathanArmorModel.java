/*
 * Builds the client-side 3D models for a dragon-styled armor set and hands them to the armor
 * renderer. When the mod bus fires the layer-definition event, two layers are registered under the
 * OUTER and INNER locations. The outer layer adds snout, horns, wings, pauldrons and claws to the
 * standard humanoid parts, and the inner layer adds only leg flaps and fins. The handler returned
 * by extensions() bakes both layers into HumanoidModel instances on its first call and caches them
 * in static fields. It then passes the inner model for the leggings slot and the outer model for
 * every other slot to CustomArmorLayer.pick. reset() empties that cache so the next call bakes
 * again.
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

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LeviathanArmorModel {

    /**
     * Both locations share one resource location and differ only by layer name. The same constants
     * are used to register the layers and to bake them, so they cannot drift apart.
     */
    public static final ModelLayerLocation OUTER = new ModelLayerLocation(new ResourceLocation("ralsania", "leviathan_armor"), "outer");
    public static final ModelLayerLocation INNER = new ModelLayerLocation(new ResourceLocation("ralsania", "leviathan_armor"), "inner");

    /**
     * Lazy cache of the baked models, null until the first armor request. Both fields are always
     * assigned together and cleared together, so inner is non-null whenever outer is.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    private LeviathanArmorModel() {
    }

    @SubscribeEvent
    public static void registerLeviathanArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Only the suppliers are registered here; the event invokes createOuter and createInner
        // itself when it builds the layers.
        event.registerLayerDefinition(OUTER, LeviathanArmorModel::createOuter);
        event.registerLayerDefinition(INNER, LeviathanArmorModel::createInner);
    }

    /**
     * The four palette helpers differ only in the fixed coordinate pair they pass. Each call
     * starts from the static factory, so every cube gets its own builder and parts never share
     * one.
     */
    private static CubeListBuilder scale() {
        return CubeListBuilder.m_171558_().m_171514_(0, 32);
    }

    private static CubeListBuilder darkScale() {
        return CubeListBuilder.m_171558_().m_171514_(40, 44);
    }

    private static CubeListBuilder purple() {
        return CubeListBuilder.m_171558_().m_171514_(40, 32);
    }

    private static CubeListBuilder bone() {
        return CubeListBuilder.m_171558_().m_171514_(56, 40);
    }

    /**
     * Shorthand for the six-argument PartPose factory: position x, y, z, then rotation rx, ry, rz,
     * in the order the parameter names give.
     */
    private static PartPose rot(float x, float y, float z, float rx, float ry, float rz) {
        return PartPose.m_171423_(x, y, z, rx, ry, rz);
    }

    /**
     * Starts from a humanoid mesh inflated by 1.0 and fetches the existing head, body, arm and leg
     * parts by name, then hangs extra cubes under them. Child names must be unique within a
     * parent, so names built in loops carry an index or side suffix.
     */
    public static LayerDefinition createOuter() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0f), 0.0f);
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171597_("head");
        head.m_171599_("snout_1", scale().m_171481_(-4.5f, -9.8f, -9.0f, 9.0f, 4.0f, 4.0f), PartPose.f_171404_);
        head.m_171599_("snout_2", scale().m_171481_(-3.5f, -9.3f, -12.0f, 7.0f, 3.0f, 3.0f), PartPose.f_171404_);
        head.m_171599_("snout_3", scale().m_171481_(-2.0f, -8.8f, -14.5f, 4.0f, 2.0f, 3.0f), PartPose.f_171404_);
        head.m_171599_("snout_top", darkScale().m_171481_(-3.0f, -10.4f, -10.5f, 6.0f, 1.0f, 6.0f), PartPose.f_171404_);
        head.m_171599_("ring_a", purple().m_171481_(-2.5f, -10.9f, -9.5f, 5.0f, 1.0f, 1.0f), PartPose.f_171404_);
        head.m_171599_("ring_b", purple().m_171481_(-2.5f, -10.9f, -6.5f, 5.0f, 1.0f, 1.0f), PartPose.f_171404_);
        head.m_171599_("ring_c", purple().m_171481_(-2.5f, -10.9f, -8.5f, 1.0f, 1.0f, 2.0f), PartPose.f_171404_);
        head.m_171599_("ring_d", purple().m_171481_(1.5f, -10.9f, -8.5f, 1.0f, 1.0f, 2.0f), PartPose.f_171404_);

        // Four front teeth spaced 1.8 apart start at x = -3.0, -1.2, 0.6 and 2.4.
        for (int i = 0; i < 4; i++) {
            head.m_171599_("tooth_front_" + i, bone().m_171481_(-3.0f + i * 1.8f, -6.0f, -8.9f, 1.0f, 2.0f, 1.0f), PartPose.f_171404_);
        }
        // s is -1 for the right side ("r") and +1 for the left ("l"), and it mirrors every x
        // offset and yaw. For example, tooth_side starts at s*4.2-0.5 and is 1 wide, giving
        // -4.7..-3.7 on the right and 3.7..4.7 on the left, symmetric about x = 0.
        for (float s : new float[]{-1.0f, 1.0f}) {
            String side = s < 0 ? "r" : "l";
            head.m_171599_("tooth_side_" + side, bone().m_171481_(s * 4.2f - 0.5f, -6.0f, -8.0f, 1.0f, 2.0f, 1.0f), PartPose.f_171404_);
            head.m_171599_("eye_" + side, purple().m_171481_(s * 4.6f - 0.5f, -8.6f, -8.6f, 1.0f, 1.0f, 3.0f), PartPose.f_171404_);
            head.m_171599_("brow_" + side, darkScale().m_171481_(-1.0f, -1.0f, -4.0f, 2.0f, 2.0f, 5.0f), rot(s * 4.4f, -9.3f, -5.6f, 0.35f, s * -0.15f, 0.0f));
            head.m_171599_("horn_" + side, darkScale().m_171481_(-1.0f, -2.0f, 0.0f, 2.0f, 4.0f, 11.0f), rot(s * 3.4f, -9.0f, 2.0f, 0.42f, s * 0.3f, 0.0f));
            // The horn tip shares the horn's pivot but pitches to 0.62 instead of 0.42. Its box
            // starts at z 10.5, near the far end of the 11-long horn.
            head.m_171599_("horn_tip_" + side, purple().m_171481_(-0.5f, -1.0f, 10.5f, 1.0f, 2.0f, 4.0f), rot(s * 3.4f, -9.0f, 2.0f, 0.62f, s * 0.3f, 0.0f));
            head.m_171599_("cheek_" + side, darkScale().m_171481_(-0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 6.0f), rot(s * 5.0f, -3.5f, -2.0f, -0.15f, s * 0.6f, 0.0f));
        }
        // The jaw and the lower teeth use the identical pose (y 0.6, pitch 0.1), so the teeth stay
        // seated on the jaw; changing one pose means changing both.
        head.m_171599_("jaw", scale().m_171481_(-3.5f, 0.0f, -10.0f, 7.0f, 2.0f, 6.0f), rot(0.0f, 0.6f, 0.0f, 0.1f, 0.0f, 0.0f));
        for (int i = 0; i < 3; i++) {
            head.m_171599_("tooth_low_" + i, bone().m_171481_(-2.3f + i * 2.0f, -1.6f, -9.6f, 1.0f, 2.0f, 1.0f), rot(0.0f, 0.6f, 0.0f, 0.1f, 0.0f, 0.0f));
        }
        head.m_171599_("crest", darkScale().m_171481_(-0.5f, -11.5f, -3.0f, 1.0f, 2.0f, 9.0f), PartPose.f_171404_);

        PartDefinition body = root.m_171597_("body");
        // Three chest plates narrow as r grows, with widths 9, 8, 7 and x starts -4.5, -4.0, -3.5.
        // Each stays centred (for example, -3.5 + 7 = 3.5), and they stack at y 0.5, 3.7 and 6.9.
        for (int r = 0; r < 3; r++) {
            body.m_171599_("plate_" + r, scale().m_171481_(-4.5f + r * 0.5f, 0.5f + r * 3.2f, -3.9f, 9 - r, 3.0f, 1.0f), rot(0.0f, 0.0f, 0.0f, -0.06f, 0.0f, 0.0f));
        }
        body.m_171599_("chest_ring_a", purple().m_171481_(-2.0f, 2.5f, -4.6f, 4.0f, 1.0f, 1.0f), PartPose.f_171404_);
        body.m_171599_("chest_ring_b", purple().m_171481_(-2.0f, 5.5f, -4.6f, 4.0f, 1.0f, 1.0f), PartPose.f_171404_);
        body.m_171599_("chest_ring_c", purple().m_171481_(-2.0f, 3.5f, -4.6f, 1.0f, 2.0f, 1.0f), PartPose.f_171404_);
        body.m_171599_("chest_ring_d", purple().m_171481_(1.0f, 3.5f, -4.6f, 1.0f, 2.0f, 1.0f), PartPose.f_171404_);
        body.m_171599_("belt", darkScale().m_171488_(-5.0f, 10.0f, -3.0f, 10.0f, 2.0f, 6.0f, new CubeDeformation(0.5f)), PartPose.f_171404_);
        for (int i = 0; i < 4; i++) {
            // Four spines run down the back at y 0.5, 3.5, 6.5 and 9.5. All sit at z 3.4 with the
            // same -0.55 pitch.
            body.m_171599_("spine_" + i, purple().m_171481_(-0.5f, 0.0f, 0.0f, 1.0f, 3.0f, 2.0f), rot(0.0f, 0.5f + i * 3.0f, 3.4f, -0.55f, 0.0f, 0.0f));
        }
        for (float s : new float[]{-1.0f, 1.0f}) {
            String side = s < 0 ? "r" : "l";
            // The membrane, edge and tip are added to the returned wing part rather than to body,
            // and the tip's edge and claw are added to the tip. Their poses are therefore relative
            // to the parent they hang from.
            PartDefinition wing = body.m_171599_("wing_" + side, darkScale().m_171481_(-0.5f, -1.0f, 0.0f, 1.0f, 6.0f, 6.0f), rot(s * 2.0f, 2.0f, 3.0f, -0.35f, s * 0.95f, 0.0f));
            wing.m_171599_("wing_membrane", purple().m_171481_(-0.4f, -0.5f, 0.5f, 1.0f, 4.0f, 5.0f), PartPose.f_171404_);
            wing.m_171599_("wing_edge", purple().m_171481_(-0.6f, -1.6f, 0.0f, 1.0f, 1.0f, 6.0f), PartPose.f_171404_);
            PartDefinition tip = wing.m_171599_("wing_tip", darkScale().m_171481_(-0.5f, -1.0f, 0.0f, 1.0f, 4.0f, 6.0f), rot(0.0f, 0.0f, 5.8f, -0.35f, s * 0.25f, 0.0f));
            tip.m_171599_("wing_tip_edge", purple().m_171481_(-0.6f, -1.6f, 0.0f, 1.0f, 1.0f, 7.0f), PartPose.f_171404_);
            tip.m_171599_("wing_claw", bone().m_171481_(-0.5f, -1.0f, 5.5f, 1.0f, 2.0f, 2.0f), PartPose.f_171404_);
        }

        // For arms, s and ox both equal +1 on the left and -1 on the right. Only the left side's
        // two shell builders get the extra m_171480_ call before any cubes are added to them.
        for (String armName : new String[]{"right_arm", "left_arm"}) {
            PartDefinition arm = root.m_171597_(armName);
            boolean left = armName.startsWith("left");
            float s = left ? 1.0f : -1.0f;
            float ox = left ? 1.0f : -1.0f;
            CubeListBuilder shell = scale();
            CubeListBuilder shell2 = darkScale();
            if (left) {
                shell.m_171480_();
                shell2.m_171480_();
            }
            // The pauldron starts at x = ox-3.6, which is -4.6 on the right and -2.6 on the left.
            // Its roll s*-0.12 tilts each side outward in the opposite direction.
            arm.m_171599_("pauldron", shell.m_171481_(ox - 3.6f, -4.5f, -3.4f, 7.0f, 3.0f, 7.0f), rot(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, s * -0.12f));
            arm.m_171599_("pauldron_low", shell2.m_171481_(ox - 3.4f, -2.3f, -3.2f, 7.0f, 2.0f, 6.0f), rot(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, s * -0.25f));
            arm.m_171599_("shoulder_spike_a", purple().m_171481_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f), rot(ox + s * 1.5f, -4.0f, -1.2f, 0.0f, 0.0f, s * 0.45f));
            arm.m_171599_("shoulder_spike_b", purple().m_171481_(-0.5f, -3.0f, -0.5f, 1.0f, 3.0f, 1.0f), rot(ox + s * 1.5f, -4.0f, 1.4f, 0.0f, 0.0f, s * 0.45f));
            arm.m_171599_("bracer", scale().m_171488_(ox - 2.5f, 5.0f, -2.5f, 5.0f, 4.0f, 5.0f, new CubeDeformation(0.6f)), PartPose.f_171404_);
            arm.m_171599_("bracer_fin", darkScale().m_171481_(-0.5f, 0.0f, 0.0f, 1.0f, 4.0f, 4.0f), rot(ox + s * 3.2f, 5.0f, -1.0f, 0.4f, 0.0f, 0.0f));
        }

        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            float s = legName.startsWith("left") ? 1.0f : -1.0f;
            // Three toe claws per foot sit at x -1.5, 0 and 1.5 with the same pitch.
            for (int i = 0; i < 3; i++) {
                leg.m_171599_("claw_" + i, bone().m_171481_(-0.5f, 0.0f, -2.5f, 1.0f, 1.0f, 3.0f), rot(-1.5f + i * 1.5f, 11.0f, -2.6f, -0.3f, 0.0f, 0.0f));
            }
            leg.m_171599_("ankle", scale().m_171488_(-2.0f, 8.0f, -2.0f, 4.0f, 2.0f, 4.0f, new CubeDeformation(1.25f)), PartPose.f_171404_);
            leg.m_171599_("ankle_fin", darkScale().m_171481_(-0.5f, -2.0f, 0.0f, 1.0f, 3.0f, 3.0f), rot(s * 3.0f, 9.0f, 0.0f, 0.6f, 0.0f, 0.0f));
            leg.m_171599_("heel", purple().m_171481_(-0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 3.0f), rot(0.0f, 11.0f, 2.5f, 0.3f, 0.0f, 0.0f));
        }

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * A thinner base mesh (deformation 0.5) that only adds leg parts. This is the model the
     * leggings slot receives.
     */
    public static LayerDefinition createInner() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5f), 0.0f);
        PartDefinition root = mesh.m_171576_();
        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            float s = legName.startsWith("left") ? 1.0f : -1.0f;
            leg.m_171599_("flap_front", scale().m_171481_(-2.5f, 0.0f, -3.2f, 5.0f, 6.0f, 1.0f), rot(0.0f, 0.0f, 0.0f, -0.1f, 0.0f, 0.0f));
            leg.m_171599_("flap_back", scale().m_171481_(-2.5f, 0.0f, 2.2f, 5.0f, 5.0f, 1.0f), rot(0.0f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
            leg.m_171599_("knee_spike", purple().m_171481_(-0.5f, 4.5f, -4.5f, 1.0f, 2.0f, 2.0f), PartPose.f_171404_);
            leg.m_171599_("side_fin", darkScale().m_171481_(-0.5f, 0.0f, 0.0f, 1.0f, 5.0f, 3.0f), rot(s * 3.0f, 1.0f, -1.0f, 0.35f, 0.0f, 0.0f));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // Only outer is tested because both fields are written together. The models are
                // baked from the client's current model set once and then reused for every entity
                // and slot.
                if (outer == null) {
                    EntityModelSet models = Minecraft.m_91087_().m_167973_();
                    outer = new HumanoidModel<>(models.m_171103_(OUTER));
                    inner = new HumanoidModel<>(models.m_171103_(INNER));
                }
                // LEGS selects the inner model; every other slot, including head and feet, gets
                // the outer one.
                return CustomArmorLayer.pick(entity, slot == EquipmentSlot.LEGS ? inner : outer);
            }
        };
    }

    /**
     * Clears the cache so the next getHumanoidArmorModel call bakes fresh models from whatever
     * model set the client holds at that time.
     */
    public static void reset() {
        outer = null;
        inner = null;
    }
}
