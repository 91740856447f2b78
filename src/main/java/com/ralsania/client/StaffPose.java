/*
 * Poses the arms of a staff holder in third person and moves the held item in first person, both
 * driven by the same StaffClient state. While StaffClient.releaseProgress is negative, the arms
 * lift with liftProgress and tremble with a shake that grows with chargeProgress and
 * StaffClient.unstable(). Otherwise release splits the progress into phases that swing the arms
 * out and back to rest. apply runs through the ArmPose held in POSE, and firstPerson reports
 * whether it took over the hand transform.
 */
package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Third-person arm pose and first-person hand transform for the staff. */
public final class StaffPose {
    /**
     * Created once when the class loads, with StaffPose::apply passed to ArmPose.create, so apply
     * is the code that sets both arm parts for this pose.
     */
    public static final HumanoidModel.ArmPose POSE =
            HumanoidModel.ArmPose.create("RALSANIA_STAFF", true, StaffPose::apply);

    private StaffPose() {}

    private static float ease(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        // Smoothstep on the input after it is held to 0..1: 0 stays 0, 1 stays 1, and 0.5 gives
        // 0.25·2 = 0.5, so motion starts and ends slowly.
        return x * x * (3f - 2f * x);
    }

    private static float easeOut(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        // Cubic ease-out, fast at first and flat near 1; 0.5 gives 1 − 0.5³ = 0.875.
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    private static float shake(float age, float c, boolean unstable) {
        // Amplitude grows with charge c: at c = 1 it is 0.065 when stable and 0.16 when unstable,
        // and the unstable case also adds a faster second wave.
        float k = unstable ? 0.04f + 0.12f * c : 0.015f + 0.05f * c;
        float w = Mth.m_14031_(age * 3.1f) + (unstable ? 0.6f * Mth.m_14031_(age * 7.7f + 1f) : 0f);
        return w * k;
    }

    /** Release phases: {down (raised->aim), back (aim->rest), kick}. */
    private static float[] release(float r) {
        // down finishes by r = 0.25 and back only starts at r = 0.6, so the arm holds the aim pose
        // in between; kick is 0 before 0.25, and the max below keeps it from going negative.
        float down = easeOut(r / 0.25f);
        float back = ease((r - 0.6f) / 0.4f);
        float kick = r < 0.25f ? 0f
                : Mth.m_14031_((r - 0.25f) / 0.35f * (float) Math.PI)
                        * (1f - Mth.m_14036_((r - 0.25f) / 0.35f, 0f, 1f));
        return new float[] {down, back, Math.max(0f, kick)};
    }

    private static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart main = right ? model.f_102811_ : model.f_102812_;
        ModelPart off = right ? model.f_102812_ : model.f_102811_;
        // s flips the sign of the sideways angles, so the left arm mirrors the right.
        float s = right ? 1f : -1f;

        float partial = Minecraft.m_91087_().m_91296_();
        float age = entity.f_19797_ + partial;
        boolean unstable = StaffClient.unstable();
        // -1.5707964 is −π/2, offset by the first angle of f_102808_ so the aimed swing follows
        // that part.
        float aimX = -1.5707964f + model.f_102808_.f_104203_;
        float aimY = model.f_102808_.f_104204_;

        float r = StaffClient.releaseProgress(entity, partial);
        final float upA = -2.2f, upO = -1.95f;
        // A negative release progress means no release is playing, so the charging pose is set and
        // the method returns early.
        if (r < 0f) {
            float lift = ease(StaffClient.liftProgress(partial));
            float sh = shake(age, StaffClient.chargeProgress(partial), unstable);
            main.f_104203_ = Mth.m_14179_(lift, -0.6f, upA) + sh;
            main.f_104204_ = 0f;
            main.f_104205_ = -s * 0.12f * lift + sh * 0.5f;
            off.f_104203_ = Mth.m_14179_(lift, -0.6f, upO) - sh;
            off.f_104204_ = s * 0.35f * lift;
            off.f_104205_ = s * 0.3f * lift;
            return;
        }

        // Release: swing from the raised pose towards the aim direction, then return to rest.
        float[] p = release(r);
        // strength is 0.6 with no released charge and 1.0 at charge 1, scaling how far kick pulls
        // the arm back.
        float strength = 0.6f + 0.4f * StaffClient.releasedCharge();
        float hitA = aimX + 0.9f - 0.3f * p[2] * strength;
        main.f_104203_ = Mth.m_14179_(p[1], Mth.m_14179_(p[0], upA, hitA), -0.35f);
        main.f_104204_ = Mth.m_14179_(p[1], aimY * p[0], 0f);
        main.f_104205_ = 0f;
        off.f_104203_ = Mth.m_14179_(p[1], Mth.m_14179_(p[0], upO, hitA + 0.15f), 0f);
        off.f_104204_ = Mth.m_14179_(p[1], Mth.m_14179_(p[0], s * 0.35f, aimY + s * 0.4f), 0f);
        off.f_104205_ = Mth.m_14179_(p[1], s * 0.3f * (1f - p[0]), 0f);
    }

    /**
     * First-person transform for the staff while charging or releasing.
     *
     * @return whether the transform was applied
     */
    public static boolean firstPerson(PoseStack pose, HumanoidArm side, float partialTick, float equipProgress) {
        LivingEntity entity = Minecraft.m_91087_().f_91074_;
        if (entity == null) return false;

        float r = StaffClient.releaseProgress(entity, partialTick);
        boolean charging = StaffClient.charging(entity);

        if (!charging && r < 0f) return false; // idle: let the normal pose carry it

        float s = side == HumanoidArm.RIGHT ? 1f : -1f;
        // Base hand position; each unit of equipProgress lowers the hand by another 0.6.
        pose.m_252880_(s * 0.56f, -0.52f + equipProgress * -0.6f, -0.72f);

        float age = entity.f_19797_ + partialTick;

        // Pre-release: lift and rest, tremor building with charge.
        if (r < 0f) {
            float lift = ease(StaffClient.liftProgress(partialTick));
            float sh = shake(age, StaffClient.chargeProgress(partialTick),
                    StaffClient.unstable());
            pose.m_252880_(-s * 0.2f * lift + sh * 0.3f, 0.16f * lift + sh * 0.2f, -0.14f * lift);
            pose.m_252781_(Axis.f_252403_.m_252977_(s * 10f * lift));
            pose.m_252781_(Axis.f_252529_.m_252977_(8f * lift + sh * 25f));
            return true;
        }

        // Release: raised -> thrust out -> rest, with recoil.
        float[] p = release(r);
        float strength = 0.6f + 0.4f * StaffClient.releasedCharge();
        float holster = 1f - p[0];            // still raised
        // At r = 0.125, down is 0.875 and the back phase is 0, so holster is 0.125 and back is
        // 0.875: the hand is mostly thrust out.
        float back = p[0] * (1f - p[1]);      // thrust out, fading back to rest
        float kick = 0.06f * p[2] * strength;
        pose.m_252880_(-s * 0.2f * holster - s * 0.16f * back,
                0.16f * holster - 0.04f * back + kick,
                -0.14f * holster - 0.25f * back + 0.12f * p[2] * strength);
        pose.m_252781_(Axis.f_252403_.m_252977_(s * 10f * holster + s * 8f * back));
        pose.m_252781_(Axis.f_252529_.m_252977_(8f * holster - 55f * back + 15f * p[2] * strength));
        return true;
    }
}
