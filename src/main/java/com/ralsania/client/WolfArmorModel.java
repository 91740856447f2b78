/*
 * Defines and registers client-side wolf armor models and item tints for the mod. On the mod event
 * bus, the two layer builders are registered under OUTER and INNER, and color handlers tint the
 * four wolf armor pieces and the alpha amulet. The layer builders start from a humanoid mesh and
 * add fur, dark, bone and eye cubes to the head, body, arm and leg parts. extensions() bakes both
 * layers into HumanoidModels the first time an armor model is requested and keeps them in static
 * fields that reset() clears. Leggings get the inner model and every other slot gets the outer
 * one.
 */
package com.ralsania.client;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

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
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WolfArmorModel {
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "wolf_armor"), "outer");
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "wolf_armor"), "inner");

    /**
     * Shared by every extensions() instance; both are set together, so a null outer means neither
     * has been baked yet.
     */
    private static HumanoidModel<LivingEntity> outer, inner;

    private WolfArmorModel() {
    }

    @SubscribeEvent
    public static void registerWolfArmorLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers suppliers rather than built layers, so both meshes are created only when the
        // game bakes its layer definitions.
        event.registerLayerDefinition(OUTER, WolfArmorModel::createOuter);
        event.registerLayerDefinition(INNER, WolfArmorModel::createInner);
    }

    @SubscribeEvent
    public static void registerWolfArmorColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 takes the dyed color; other layers return white, which leaves the
        // texture unchanged. Every listed item must implement DyeableLeatherItem, or this cast
        // throws.
        event.register((stack, tintIndex) -> tintIndex == 0
                        ? ((DyeableLeatherItem) stack.m_41720_()).m_41121_(stack) : 0xFFFFFF,
                new ItemLike[]{ModItems.WOLF_HELMET.get(), ModItems.WOLF_CHESTPLATE.get(),
                ModItems.WOLF_LEGGINGS.get(), ModItems.WOLF_BOOTS.get()});

        // The amulet colors only tint layer 1 from its WOLF_EYES value; every other layer stays
        // white.
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) {
                return 0xFFFFFF;
            }
            Integer id = ModDataComponents.WOLF_EYES.get(stack);
            // With no stored id a fixed fallback color is used; otherwise the id is looked up as a
            // DyeColor and that dye's color is returned.
            return id == null ? 0xE0202A : DyeColor.m_41053_(id).m_41071_();
        }, new ItemLike[]{ModItems.ALPHA_AMULET.get()});
    }

    /**
     * Each palette helper starts a new cube list at its own texture offset, so every cube added
     * through it samples that region of the 64x64 texture.
     */
    private static CubeListBuilder fur() {
        return CubeListBuilder.m_171558_().m_171514_(0, 32);
    }

    private static CubeListBuilder dark() {
        return CubeListBuilder.m_171558_().m_171514_(32, 32);
    }

    private static CubeListBuilder bone() {
        return CubeListBuilder.m_171558_().m_171514_(48, 48);
    }

    private static CubeListBuilder eye() {
        return CubeListBuilder.m_171558_().m_171514_(56, 48);
    }

    /**
     * Builds a pose from a pivot offset and a rotation in radians about x, y and z.
     */
    private static PartPose rot(float x, float y, float z, float rx, float ry, float rz) {
        return PartPose.m_171423_(x, y, z, rx, ry, rz);
    }

    /** Full 64x64 wolf armor: head, body, arm and leg pieces. */
    public static LayerDefinition createOuter() {
        // Inflating by 1.0 makes the outer shell sit outside the inner one, which is inflated by
        // only 0.5. The base mesh already holds the head, body, arm and leg parts that the lookups
        // below retrieve.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171597_("head");
        head.m_171599_("skull", fur().m_171481_(-4.5F, -10.0F, -5.5F, 9.0F, 3.0F, 9.0F),
                PartPose.f_171404_);
        head.m_171599_("brow", dark().m_171481_(-4.6F, -8.2F, -6.2F, 9.0F, 2.0F, 2.0F),
                PartPose.f_171404_);
        head.m_171599_("snout", fur().m_171481_(-2.5F, -8.0F, -11.0F, 5.0F, 3.0F, 6.0F),
                PartPose.f_171404_);
        head.m_171599_("snout_top", dark().m_171481_(-2.0F, -8.8F, -10.5F, 4.0F, 1.0F, 5.0F),
                PartPose.f_171404_);
        head.m_171599_("nose", dark().m_171481_(-1.0F, -8.3F, -11.8F, 2.0F, 2.0F, 1.0F),
                PartPose.f_171404_);
        // Teeth are placed 1.2 apart along x, starting at -2.0, -0.8, 0.4 and 1.6, so the four
        // 1-wide cubes leave small gaps between them.
        for (int i = 0; i < 4; i++) {
            head.m_171599_("tooth_" + i,
                    bone().m_171481_(-2.0F + i * 1.2F, -5.0F, -10.6F, 1.0F, 1.0F, 1.0F),
                    PartPose.f_171404_);
        }
        // side is -1 for the right half and +1 for the left, which mirrors every offset below. For
        // example the fang x becomes -2.6 on the right and 1.6 on the left, and the eyes span -4
        // to -2 and 2 to 4.
        for (float side : new float[]{-1.0F, 1.0F}) {
            String n = side < 0 ? "r" : "l";
            head.m_171599_("fang_" + n,
                    bone().m_171481_(side * 2.1F - 0.5F, -5.2F, -9.2F, 1.0F, 2.0F, 1.0F),
                    PartPose.f_171404_);
            head.m_171599_("eye_" + n,
                    eye().m_171481_(side * 3.0F - 1.0F, -7.6F, -6.0F, 2.0F, 1.0F, 1.0F),
                    PartPose.f_171404_);
            // Big upright wolf ears, tilted slightly outward.
            head.m_171599_("ear_" + n,
                    fur().m_171481_(-1.5F, -4.0F, -1.0F, 3.0F, 4.0F, 2.0F),
                    rot(side * 3.0F, -9.5F, -1.0F, -0.15F, 0.0F, side * 0.25F));
            // The inner ear uses exactly the same pose as the ear, so the two tilt as one piece;
            // its box starts at z -1.3, just in front of the ear face.
            head.m_171599_("ear_in_" + n,
                    dark().m_171481_(-1.0F, -3.0F, -1.3F, 2.0F, 3.0F, 1.0F),
                    rot(side * 3.0F, -9.5F, -1.0F, -0.15F, 0.0F, side * 0.25F));
            // Wolf cheeks angling back under the ears, off the muzzle.
            head.m_171599_("cheek_" + n,
                    fur().m_171481_(-1.0F, 0.0F, -1.5F, 2.0F, 5.0F, 4.0F),
                    rot(side * 5.2F, -7.5F, -2.0F, 0.0F, 0.0F, side * -0.12F));
        }
        // Shaggy mane hugging the back of the skull.
        head.m_171599_("mane", fur().m_171481_(-5.0F, -8.0F, 4.0F, 10.0F, 9.0F, 2.0F),
                rot(0.0F, 0.0F, 0.0F, 0.12F, 0.0F, 0.0F));

        // The cape gets a slight 0.06 rad tilt about x, so it hangs away from the back as it runs
        // down.
        PartDefinition body = root.m_171597_("body");
        body.m_171599_("cape", fur().m_171481_(-5.0F, 0.0F, 3.2F, 10.0F, 13.0F, 1.0F),
                rot(0.0F, 0.0F, 0.0F, 0.06F, 0.0F, 0.0F));
        // Ruffled collar of fur around the neckline.
        body.m_171599_("collar", fur().m_171481_(-5.5F, -1.5F, -3.8F, 11.0F, 3.0F, 8.0F),
                PartPose.f_171404_);
        // Wolf forepaws on the chest, each with a bone claw at its tip.
        for (float side : new float[]{-1.0F, 1.0F}) {
            String n = side < 0 ? "r" : "l";
            body.m_171599_("paw_" + n,
                    fur().m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                    rot(side * 3.2F, 1.0F, -3.6F, 0.0F, 0.0F, side * 0.55F));
            // The claw shares the paw's pose, and its box starts at y 7.6 on the 8-tall paw, so it
            // overlaps the paw's tip however the paw is rotated.
            body.m_171599_("paw_claw_" + n,
                    bone().m_171481_(-1.0F, 7.6F, -1.4F, 2.0F, 1.0F, 1.0F),
                    rot(side * 3.2F, 1.0F, -3.6F, 0.0F, 0.0F, side * 0.55F));
        }
        // The extra 0.4 deformation lets the belt stand slightly proud of the body cubes.
        body.m_171599_("belt", dark().m_171488_(-5.0F, 10.0F, -3.0F, 10.0F, 2.0F, 6.0F,
                new CubeDeformation(0.4F)), PartPose.f_171404_);

        for (String armName : new String[]{"right_arm", "left_arm"}) {
            PartDefinition arm = root.m_171597_(armName);
            // Names are checked by prefix, so only "left_arm" takes the mirrored branch.
            boolean left = armName.startsWith("left");
            float ox = left ? 1.0F : -1.0F;
            CubeListBuilder tuft = fur();
            if (left) {
                // Mirroring the tuft's builder flips its texture for the left arm, so the fur
                // pattern matches on both sides.
                tuft.m_171480_();
            }
            // Flat-topped shoulder tuft across the joint.
            arm.m_171599_("shoulder_fur",
                    tuft.m_171481_(ox - 3.5F, -3.5F, -3.5F, 7.0F, 4.0F, 7.0F),
                    rot(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (left ? -1 : 1) * 0.10F));
            // ox moves the tuft and the wrap one unit outward on each arm, giving -1 on the right
            // and +1 on the left, and the tuft's z tilt flips sign to match.
            arm.m_171599_("wrap", dark().m_171488_(ox - 2.5F, 6.0F, -2.5F, 5.0F, 2.0F, 5.0F,
                    new CubeDeformation(0.4F)), PartPose.f_171404_);
        }

        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            // Thick paw pad at the boot hem.
            leg.m_171599_("paw",
                    fur().m_171488_(-2.5F, 9.0F, -3.5F, 5.0F, 3.0F, 6.0F, new CubeDeformation(0.3F)),
                    PartPose.f_171404_);
            // Three wolf-paw claws poking from the paw hem, tilted slightly.
            for (int i = 0; i < 3; i++) {
                // The claws sit at x -1.6, 0 and 1.6 and are tilted forward by -0.25 rad, with
                // both legs getting the same unmirrored set.
                leg.m_171599_("claw_" + i,
                        bone().m_171481_(-0.5F, 0.0F, -1.5F, 1.0F, 1.0F, 2.0F),
                        rot(-1.6F + i * 1.6F, 11.4F, -3.8F, -0.25F, 0.0F, 0.0F));
            }
            leg.m_171599_("ankle_fur",
                    fur().m_171488_(-2.5F, 7.0F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.6F)),
                    PartPose.f_171404_);
        }
        // The 64x64 texture size must match the texture offsets used by the palette helpers.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Thigh fur and knee wraps on the legs plus a tail on the back. */
    public static LayerDefinition createInner() {
        // Inflating by 0.5 keeps this layer inside the 1.0-inflated outer shell.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        for (String legName : new String[]{"right_leg", "left_leg"}) {
            PartDefinition leg = root.m_171597_(legName);
            leg.m_171599_("thigh_fur",
                    fur().m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 3.0F, 5.0F, new CubeDeformation(0.4F)),
                    PartPose.f_171404_);
            leg.m_171599_("knee_wrap",
                    dark().m_171488_(-2.5F, 5.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.35F)),
                    PartPose.f_171404_);
        }

        // The tail is pivoted low on the back, at y 10.5 and z 2, and rotated -0.70 rad about x,
        // so it angles away from the body.
        PartDefinition body = root.m_171597_("body");
        // Wolf tail - a long tube angled off the back.
        body.m_171599_("tail", fur().m_171481_(-1.0F, 0.0F, 0.0F, 2.0F, 2.0F, 7.0F),
                rot(0.0F, 10.5F, 2.0F, -0.70F, 0.0F, 0.0F));
        // Shares the same 64x64 texture layout as the outer layer.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Armor models, baked on first use; leggings use the inner layer, the rest the outer one. */
    public static IClientItemExtensions extensions() {
        // A new extension object is created on each call, but all of them read and fill the same
        // static models.
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                    EquipmentSlot slot, HumanoidModel<?> original) {
                // Checking outer alone is enough, because both models are assigned together here
                // and cleared together in reset().
                if (outer == null) {
                    EntityModelSet models = Minecraft.m_91087_().m_167973_();
                    outer = new HumanoidModel<>(models.m_171103_(OUTER));
                    inner = new HumanoidModel<>(models.m_171103_(INNER));
                }
                // The chosen model and the entity are passed to CustomArmorLayer.pick, and
                // whatever it returns is used as the armor model.
                return CustomArmorLayer.pick(entity, slot == EquipmentSlot.LEGS ? inner : outer);
            }
        };
    }

    /**
     * Clears both cached models, so the next armor request bakes them again from the current model
     * set.
     */
    public static void reset() {
        outer = null;
        inner = null;
    }
}
