/*
 * Defines two armor layer meshes. One is inflated by 1.0 for helmet, chest and boots, and one by
 * 0.5 for leggings. Each adds extra cubes to the standard humanoid head, body, arm and leg parts
 * on a 64×64 texture. The create methods only describe geometry; baked models are taken from the
 * client's entity model set under the OUTER and INNER layer locations. Both extensions() and
 * model() bake outer and inner together on first use into shared static fields. LEGS selects inner
 * and every other slot selects outer, while reset() clears both so the next call bakes them again.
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
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Manilium armor geometry: an outer layer (helmet, chestplate and boots) and
 * an inner layer (leggings), both built on top of the vanilla humanoid mesh.
 */
public final class ManiliumArmorModel {
    /**
     * OUTER and INNER share one resource location and differ only in the layer name.
     */
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "manilium_armor"), "outer");
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(new ResourceLocation("ralsania", "manilium_armor"), "inner");

    // Baked lazily on first use; cleared by reset().
    private static HumanoidModel<LivingEntity> outer;
    /**
     * Always assigned in the same step as outer; the code checks only outer for null and relies on
     * inner having been set alongside it.
     */
    private static HumanoidModel<LivingEntity> inner;

    /**
     * The class holds only static members and is never instantiated.
     */
    private ManiliumArmorModel() {}

    /**
     * Shorthand for a uniform inflation on every side: grow(0.2F) makes a 6-wide pauldron render
     * 6.4 wide while its UV footprint stays 6 pixels.
     */
    private static CubeDeformation grow(float g) { return new CubeDeformation(g); }

    /** Outer set — helmet brow, cheeks and neck guard, chest plate, belt,
     *  tassets, cape, pauldrons, gauntlets, boot cuffs and toes — on one
     *  64×64 canvas. */
    public static LayerDefinition createOuter() {
        // Starts from the humanoid mesh inflated by 1.0, as vanilla outer armor is, so the base
        // boxes cover the skin; every cube added below attaches to one of its parts and moves with
        // it.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        // ----- HEAD
        PartDefinition head = root.m_171597_("head");
        // Brow and neck guard share UV origin (0, 32) and size 10×2×1, so both sample the same
        // texture area; the brow sits at the front of the head (z -5.9) and the guard at the back
        // (z 4.7).
        head.m_171599_("brow", CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-5.0F, -7.6F, -5.9F, 10.0F, 2.0F, 1.0F, grow(0.1F)),
                PartPose.f_171404_);
        head.m_171599_("right_cheek", CubeListBuilder.m_171558_().m_171514_(22, 32)
                        .m_171481_(-5.0F, -4.6F, -5.7F, 2.0F, 3.0F, 1.0F),
                PartPose.f_171404_);
        // Mirrors the right cheek: same UV (22, 32) flipped, placed at x 3 instead of -5, so the
        // two 2-wide boxes span -5..-3 and 3..5.
        head.m_171599_("left_cheek", CubeListBuilder.m_171558_().m_171514_(22, 32).m_171480_()
                        .m_171481_(3.0F, -4.6F, -5.7F, 2.0F, 3.0F, 1.0F),
                PartPose.f_171404_);
        head.m_171599_("neck_guard", CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-5.0F, -2.2F, 4.7F, 10.0F, 2.0F, 1.0F, grow(0.1F)),
                PartPose.f_171404_);

        // ----- BODY
        PartDefinition body = root.m_171597_("body");
        // Spans z -3.9 to -2.9, lying on the front of the body box once its 1.0 inflation pushes
        // that face to z -3.
        body.m_171599_("chest_plate", CubeListBuilder.m_171558_().m_171514_(24, 36)
                        .m_171481_(-4.0F, 0.6F, -3.9F, 8.0F, 5.0F, 1.0F),
                PartPose.f_171404_);
        // Wraps the waist at y 9.8–11.8; the 0.45 inflation makes it 10.9 wide and 6.9 deep, just
        // outside the inflated 10×6 body box.
        body.m_171599_("belt", CubeListBuilder.m_171558_().m_171514_(0, 44)
                        .m_171488_(-5.0F, 9.8F, -3.0F, 10.0F, 2.0F, 6.0F, grow(0.45F)),
                PartPose.f_171404_);
        // Tassets hang below the belt at y 12–17, tilted -0.06 rad about x and 0.04 rad about z;
        // the left one flips the z sign so the pair splays symmetrically.
        body.m_171599_("right_tasset", CubeListBuilder.m_171558_().m_171514_(32, 44)
                        .m_171481_(-4.7F, 12.0F, -4.0F, 4.0F, 5.0F, 1.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.06F, 0.0F, 0.04F));
        body.m_171599_("left_tasset", CubeListBuilder.m_171558_().m_171514_(32, 44).m_171480_()
                        .m_171481_(0.7F, 12.0F, -4.0F, 4.0F, 5.0F, 1.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.06F, 0.0F, -0.04F));
        // Hangs 14 units from the back at z 3.4, lifted 0.5 and tilted 0.1 rad about x.
        body.m_171599_("cape", CubeListBuilder.m_171558_().m_171514_(44, 49)
                        .m_171481_(-4.0F, 0.0F, 3.4F, 8.0F, 14.0F, 1.0F),
                PartPose.m_171423_(0.0F, -0.5F, 0.0F, 0.1F, 0.0F, 0.0F));

        // ----- ARMS: two-tier pauldron plus a gauntlet per arm.
        PartDefinition rightArm = root.m_171597_("right_arm");
        // Both tiers use UV (0, 36) and a 6×2×6 box; the lower tier sits 2 units down and 0.6
        // further out, and it is rolled 0.18 rad against the top tier's 0.1, so the tiers stagger.
        rightArm.m_171599_("pauldron_top", CubeListBuilder.m_171558_().m_171514_(0, 36)
                        .m_171488_(-4.6F, -4.3F, -3.0F, 6.0F, 2.0F, 6.0F, grow(0.2F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1F));
        rightArm.m_171599_("pauldron_low", CubeListBuilder.m_171558_().m_171514_(0, 36)
                        .m_171488_(-5.2F, -2.3F, -3.0F, 6.0F, 2.0F, 6.0F, grow(0.2F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.18F));
        // Sits at y 6–9 with a 1.15 inflation, so it renders 6.3 wide, wider than the 6-wide
        // sleeve of the 1.0-inflated 4-wide arm.
        rightArm.m_171599_("gauntlet", CubeListBuilder.m_171558_().m_171514_(0, 52)
                        .m_171488_(-3.0F, 6.0F, -2.0F, 4.0F, 3.0F, 4.0F, grow(1.15F)),
                PartPose.f_171404_);

        PartDefinition leftArm = root.m_171597_("left_arm");
        // Left pieces mirror the right ones about x = 0: the right top tier spans -4.6..1.4 and
        // the left -1.4..4.6, with mirrored UVs and the roll sign reversed.
        leftArm.m_171599_("pauldron_top", CubeListBuilder.m_171558_().m_171514_(0, 36).m_171480_()
                        .m_171488_(-1.4F, -4.3F, -3.0F, 6.0F, 2.0F, 6.0F, grow(0.2F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.1F));
        leftArm.m_171599_("pauldron_low", CubeListBuilder.m_171558_().m_171514_(0, 36).m_171480_()
                        .m_171488_(-0.8F, -2.3F, -3.0F, 6.0F, 2.0F, 6.0F, grow(0.2F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.18F));
        leftArm.m_171599_("gauntlet", CubeListBuilder.m_171558_().m_171514_(0, 52).m_171480_()
                        .m_171488_(-1.0F, 6.0F, -2.0F, 4.0F, 3.0F, 4.0F, grow(1.15F)),
                PartPose.f_171404_);

        // ----- LEGS: boot cuff and toe cap, UVs mirrored on the left leg.
        for (String leg : new String[]{"right_leg", "left_leg"}) {
            PartDefinition part = root.m_171597_(leg);
            // Both legs get identical boxes; only the UV mirroring differs, chosen from the leg
            // name's prefix.
            boolean left = leg.startsWith("left");
            CubeListBuilder cuff = CubeListBuilder.m_171558_().m_171514_(16, 52);
            CubeListBuilder toe = CubeListBuilder.m_171558_().m_171514_(42, 44);
            // The mirror flag is set before the boxes are added, since it applies to boxes added
            // after it.
            if (left) {
                cuff.m_171480_();
                toe.m_171480_();
            }
            // The cuff at y 7.8–9.8 with 1.15 inflation stands just outside the 1.0-inflated leg;
            // the toe below it caps the front of the foot at z -3.9, y 10.6–12.6.
            part.m_171599_("boot_cuff", cuff.m_171488_(-2.0F, 7.8F, -2.0F, 4.0F, 2.0F, 4.0F, grow(1.15F)),
                    PartPose.f_171404_);
            part.m_171599_("toe", toe.m_171488_(-2.0F, 10.6F, -3.9F, 4.0F, 2.0F, 1.0F, grow(0.1F)),
                    PartPose.f_171404_);
        }
        // The UV offsets above, up to (52, 44), assume this 64×64 sheet.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Inner set — knee plates on both legs, on a 64×64 canvas. */
    public static LayerDefinition createInner() {
        // An inflation of 0.5, as for vanilla inner armor, keeps the leggings inside the outer
        // layer's 1.0 shell when both are worn.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        PartDefinition root = mesh.m_171576_();

        // Knee plates sit at z -3.2 and y 4–7 on each leg; the left one uses the same UV (52, 44)
        // mirrored.
        root.m_171597_("right_leg").m_171599_("knee",
                CubeListBuilder.m_171558_().m_171514_(52, 44).m_171481_(-2.0F, 4.0F, -3.2F, 4.0F, 3.0F, 1.0F),
                PartPose.f_171404_);
        root.m_171597_("left_leg").m_171599_("knee",
                CubeListBuilder.m_171558_().m_171514_(52, 44).m_171480_().m_171481_(-2.0F, 4.0F, -3.2F, 4.0F, 3.0F, 1.0F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The returned hook object holds no state of its own and reads the shared static cache, so
     * every instance uses the same pair of baked models.
     */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                // Bakes lazily on the first armor render, when the client's model set is
                // available; it fills the same fields as model(), so whichever runs first bakes
                // for both.
                if (ManiliumArmorModel.outer == null) {
                    EntityModelSet models = Minecraft.m_91087_().m_167973_();
                    ManiliumArmorModel.outer = new HumanoidModel<>(models.m_171103_(ManiliumArmorModel.OUTER));
                    ManiliumArmorModel.inner = new HumanoidModel<>(models.m_171103_(ManiliumArmorModel.INNER));
                }
                // The chosen model is passed with the entity through CustomArmorLayer.pick, whose
                // result is returned; the original model argument is not used.
                return CustomArmorLayer.pick(entity,
                        slot == EquipmentSlot.LEGS ? ManiliumArmorModel.inner : ManiliumArmorModel.outer);
            }
        };
    }

    /**
     * Gives the baked model for a slot to code outside the item hook, such as the overlay layer:
     * inner for LEGS, outer for HEAD, CHEST, FEET and any other slot.
     */
    public static HumanoidModel<LivingEntity> model(EquipmentSlot slot) {
        if (outer == null) {
            EntityModelSet models = Minecraft.m_91087_().m_167973_();
            outer = new HumanoidModel<>(models.m_171103_(OUTER));
            inner = new HumanoidModel<>(models.m_171103_(INNER));
        }
        return slot == EquipmentSlot.LEGS ? inner : outer;
    }

    /** Drops the cached baked models so they are rebuilt on next use. */
    public static void reset() {
        // Both fields are cleared together so the next call bakes from the current model set
        // rather than returning models from an older one.
        outer = null;
        inner = null;
    }
}
