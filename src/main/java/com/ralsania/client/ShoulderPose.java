package com.ralsania.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * A custom third-person arm pose: the arm is raised up over the shoulder,
 * turned inward and slightly bent, with a small breathing sway.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ShoulderPose {

    /** The raised-arm pose. */
    public static final HumanoidModel.ArmPose SHOULDER =
            HumanoidModel.ArmPose.create("RALSANIA_SHOULDER", false,
                    ShoulderPose::apply);

    private ShoulderPose() {}

    @SubscribeEvent
    public static void onShoulderSetup(FMLClientSetupEvent event) {
    }

    /** True while the entity is barely walking, not swinging, not using an
     *  item, not crouching and not sprinting. */
    public static boolean idle(LivingEntity entity) {
        return entity.f_267362_.m_267731_() < 0.08f
                && entity.f_20921_ <= 0.0f
                && !entity.m_6117_()
                && !entity.m_6047_()
                && !entity.m_20142_();
    }

    /**
     * Radians. -2.2 is about -126°.
     */
    private static final float MAX_X = -2.2f;    // swung up over the shoulder
    private static final float REACH_Y = -0.55f; // turned inward
    private static final float BEND_Z = 0.12f;   // slight outward tilt

    // Sets the chosen arm's rotations directly; the sign mirrors the pose
    // for the left arm.
    private static void apply(net.minecraft.client.model.HumanoidModel<?> model,
                               LivingEntity entity, HumanoidArm arm) {
        boolean right = (arm == HumanoidArm.RIGHT);
        float s = right ? 1f : -1f; // mirror sign for the left arm
        ModelPart part =
                right ? model.f_102811_ : model.f_102812_;
        // Slow breathing sway driven by the entity's age.
        float breathe = Mth.m_14031_(entity.f_19797_ * 0.067f) * 0.03f;
        // The rotations are overwritten, not added, so any earlier angles on this arm are
        // replaced. Only Y and Z flip for the left arm, since lifting is the same on both sides.
        part.f_104203_ = MAX_X + breathe;
        part.f_104204_ = REACH_Y * s;
        part.f_104205_ = BEND_Z * s;
    }
}
