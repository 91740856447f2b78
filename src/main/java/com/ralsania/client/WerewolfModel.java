package com.ralsania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The werewolf body, built from coloured boxes on {@link SolarGearRenderer#WHITE} and posed from a
 * {@link Pose} that WerewolfClient fills. Shared by both werewolf mobs and werewolf-form players.
 *
 * Units are model pixels; the origin is at the feet, +Y up and +Z forward. Angles are degrees:
 * a positive pitch tips a part forward (a hanging limb swings back), a positive spread moves an
 * arm outward.
 */
public final class WerewolfModel {
    private static final int BONE = 0xE8DFC4, TEETH = 0xF2F0E8, MOUTH = 0x6A1A1A, NOSE = 0x1A1414;
    private static final int CHAIN = 0xC8C8D2, GEM = 0xE01818, GEM_BROKEN = 0x5A1A1A;

    private WerewolfModel() {
    }

    /** One frame's pose; WerewolfClient sets every field it needs. */
    public static class Pose {
        public boolean alpha, snow, necklace, necklaceBroken;
        /** Eye colour as 0xRRGGBB; red unless the amulet sets another. */
        public int eyes = 0xFF2424;
        /** Whose hands hold heldR/heldL; null draws no items. */
        public LivingEntity holder;
        public ItemStack heldR = ItemStack.f_41583_, heldL = ItemStack.f_41583_;
        /** 0..1 strength of the red hurt flash. */
        public float hurt;
        public float scale = 1;
        /** Hip height in pixels above the feet. */
        public float hipY = 24;
        public float bodyPitch, bodyRoll, chestPitch, chestYaw, headPitch, headYaw, headRoll, jaw;
        public float thighR, thighL, kneeR, kneeL, armR, armL, armRZ, armLZ, elbowR, elbowL;
        /** -1..1 breathing phase. */
        public float breath;
        public float earTwitch, tail;
    }

    public static void render(PoseStack pose, MultiBufferSource buffer, int light, Pose p) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        int fur = flash(fur(p.alpha, p.snow), p.hurt);
        int dark = flash(dark(p.alpha, p.snow), p.hurt);
        int belly = flash(p.snow ? 0xFFFFFF : mix(fur(p.alpha, false), 0xC8B8A0, 0.35f), p.hurt);

        pose.m_85836_();
        pose.m_85841_(p.scale, p.scale, p.scale);
        pose.m_252880_(0, p.hipY / 16f, 0);
        // pelvis; the legs hang from it and keep to the world's vertical, the torso tips over it
        SolarGearRenderer.box(vc, pose, -4, -2.5f, -3, 4, 1.5f, 3, dark, light);
        leg(pose, vc, light, -1, p.thighR, p.kneeR, fur, dark);
        leg(pose, vc, light, 1, p.thighL, p.kneeL, fur, dark);

        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(p.bodyRoll));
        pose.m_252781_(Axis.f_252529_.m_252977_(p.bodyPitch));
        SolarGearRenderer.box(vc, pose, -4.5f, 0, -3, 4.5f, 8.5f, 3.5f, fur, light);
        SolarGearRenderer.box(vc, pose, -3.5f, 1, 3, 3.5f, 8, 4, belly, light);
        // tail from the back of the pelvis, hanging down-back and raised by p.tail
        pose.m_85836_();
        pose.m_252880_(0, 1 / 16f, -3 / 16f);
        pose.m_252781_(Axis.f_252529_.m_252977_(40 + p.tail));
        SolarGearRenderer.box(vc, pose, -1.5f, -7, -1.5f, 1.5f, 0, 1.5f, fur, light);
        SolarGearRenderer.box(vc, pose, -1.8f, -12, -1.8f, 1.8f, -6, 1.8f, dark, light);
        pose.m_85849_();

        // chest, breathing a little
        pose.m_252880_(0, 8 / 16f, 0);
        pose.m_252781_(Axis.f_252529_.m_252977_(p.chestPitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(p.chestYaw));
        float b = 1 + 0.025f * p.breath;
        pose.m_85836_();
        pose.m_85841_(b, 1, b);
        SolarGearRenderer.box(vc, pose, -5.5f, 0, -3.5f, 5.5f, 9.5f, 4.5f, fur, light);
        SolarGearRenderer.box(vc, pose, -4.5f, 1, 4, 4.5f, 8, 5, belly, light);
        // ruff around the shoulders, heavier on the alpha
        float ruff = p.alpha ? 1.5f : 0;
        SolarGearRenderer.box(vc, pose, -6 - ruff, 5.5f, -4.5f - ruff, 6 + ruff, 10.5f + ruff * 0.5f, 5, dark, light);
        if (p.necklace) {
            SolarGearRenderer.box(vc, pose, -3, 8, 5, 3, 8.6f, 5.6f, CHAIN, light);
            SolarGearRenderer.box(vc, pose, -1, 6, 5.2f, 1, 8, 6.2f, p.necklaceBroken ? GEM_BROKEN : GEM, light);
        }
        pose.m_85849_();

        arm(pose, vc, buffer, light, p, -1, p.armR, p.armRZ, p.elbowR, p.heldR, fur, dark);
        vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        arm(pose, vc, buffer, light, p, 1, p.armL, p.armLZ, p.elbowL, p.heldL, fur, dark);
        // items draw through their own render types, so boxes after them need the buffer again
        vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        head(pose, vc, light, p, fur, dark);
        pose.m_85849_();
        pose.m_85849_();
    }

    /** One digitigrade leg: thigh, shin bent back, hock, paw kept flat. side -1 is the right leg. */
    private static void leg(PoseStack pose, VertexConsumer vc, int light, int side, float thigh, float knee,
                            int fur, int dark) {
        pose.m_85836_();
        pose.m_252880_(side * 2.8f / 16f, 0, 0);
        pose.m_252781_(Axis.f_252529_.m_252977_(thigh));
        SolarGearRenderer.box(vc, pose, -2.2f, -11, -2.5f, 2.2f, 1, 2.5f, fur, light);
        pose.m_252880_(0, -11 / 16f, 0);
        pose.m_252781_(Axis.f_252529_.m_252977_(knee + 60));
        SolarGearRenderer.box(vc, pose, -1.6f, -9, -1.6f, 1.6f, 0.5f, 1.6f, fur, light);
        pose.m_252880_(0, -9 / 16f, 0);
        pose.m_252781_(Axis.f_252529_.m_252977_(-60));
        SolarGearRenderer.box(vc, pose, -1.3f, -7, -1.3f, 1.3f, 0.5f, 1.3f, dark, light);
        pose.m_252880_(0, -7 / 16f, 0);
        // the paw counters the leg's angles so it stays flat on the ground
        pose.m_252781_(Axis.f_252529_.m_252977_(-thigh - knee));
        SolarGearRenderer.box(vc, pose, -1.8f, -1, -1.5f, 1.8f, 1, 3.5f, dark, light);
        for (int i = -1; i <= 1; i++)
            SolarGearRenderer.box(vc, pose, i * 1.1f - 0.35f, -1, 3.5f, i * 1.1f + 0.35f, 0, 4.5f, BONE, light);
        pose.m_85849_();
    }

    /** One arm from the shoulder: upper arm, forearm bent by the elbow, clawed hand and held item. */
    private static void arm(PoseStack pose, VertexConsumer vc, MultiBufferSource buffer, int light, Pose p,
                            int side, float pitch, float spread, float elbow, ItemStack held, int fur, int dark) {
        pose.m_85836_();
        pose.m_252880_(side * 6.8f / 16f, 8 / 16f, 0.5f / 16f);
        pose.m_252781_(Axis.f_252403_.m_252977_(side * spread));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        SolarGearRenderer.box(vc, pose, -2, -9, -2, 2, 1.5f, 2, fur, light);
        pose.m_252880_(0, -9 / 16f, 0);
        pose.m_252781_(Axis.f_252529_.m_252977_(elbow));
        SolarGearRenderer.box(vc, pose, -1.7f, -8, -1.7f, 1.7f, 0.5f, 1.7f, fur, light);
        SolarGearRenderer.box(vc, pose, -2, -10, -2, 2, -8, 2, dark, light);
        for (int i = -1; i <= 1; i++)
            SolarGearRenderer.box(vc, pose, i * 1.2f - 0.35f, -11.5f, 0.8f, i * 1.2f + 0.35f, -10, 1.6f, BONE, light);
        if (p.holder != null && !held.m_41619_()) {
            pose.m_252880_(0, -10 / 16f, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            Minecraft.m_91087_().m_91291_().m_269491_(p.holder, held,
                    side < 0 ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    side > 0, pose, buffer, p.holder.m_9236_(), light, OverlayTexture.f_118083_, p.holder.m_19879_());
        }
        pose.m_85849_();
    }

    /** Neck, skull, snout with a hinged jaw, eyes and twitching ears. */
    private static void head(PoseStack pose, VertexConsumer vc, int light, Pose p, int fur, int dark) {
        pose.m_85836_();
        pose.m_252880_(0, 9 / 16f, 1 / 16f);
        pose.m_252781_(Axis.f_252436_.m_252977_(p.headYaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(p.headPitch));
        pose.m_252781_(Axis.f_252403_.m_252977_(p.headRoll));
        SolarGearRenderer.box(vc, pose, -2.5f, -1, -2, 2.5f, 3, 3, dark, light);
        SolarGearRenderer.box(vc, pose, -3.5f, 1, -2.5f, 3.5f, 7, 4, fur, light);
        SolarGearRenderer.box(vc, pose, -2, 1.5f, 4, 2, 4.5f, 9, fur, light);
        SolarGearRenderer.box(vc, pose, -0.8f, 3.5f, 8.6f, 0.8f, 4.8f, 9.4f, NOSE, light);
        for (int side = -1; side <= 1; side += 2) {
            SolarGearRenderer.box(vc, pose, side * 2f - 0.8f, 4.8f, 3.9f, side * 2f + 0.8f, 5.6f, 4.2f, p.eyes, light);
            SolarGearRenderer.box(vc, pose, side * 1.4f - 0.3f, 0.8f, 7.5f, side * 1.4f + 0.3f, 1.5f, 8.2f, TEETH, light);
            pose.m_85836_();
            pose.m_252880_(side * 2.3f / 16f, 7 / 16f, 0.5f / 16f);
            pose.m_252781_(Axis.f_252529_.m_252977_(p.earTwitch));
            pose.m_252781_(Axis.f_252403_.m_252977_(-side * 12));
            SolarGearRenderer.box(vc, pose, -1.2f, 0, -0.6f, 1.2f, 4, 0.6f, dark, light);
            pose.m_85849_();
        }
        // lower jaw hinged at the back of the snout; a positive angle opens it
        pose.m_252880_(0, 1.5f / 16f, 3.5f / 16f);
        pose.m_252781_(Axis.f_252529_.m_252977_(p.jaw));
        SolarGearRenderer.box(vc, pose, -1.8f, -1.5f, 0, 1.8f, 0, 5.5f, fur, light);
        SolarGearRenderer.box(vc, pose, -1.4f, -0.2f, 0.5f, 1.4f, 0.1f, 5, MOUTH, light);
        for (int side = -1; side <= 1; side += 2)
            SolarGearRenderer.box(vc, pose, side * 1.2f - 0.3f, 0, 4.3f, side * 1.2f + 0.3f, 0.8f, 5, TEETH, light);
        pose.m_85849_();
    }

    /** First-person forearm and clawed paw in place of the player's arm. */
    public static void firstPersonArm(PoseStack pose, MultiBufferSource buffer, int light, boolean right, boolean alpha) {
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        int fur = fur(alpha, false), dark = dark(alpha, false);
        pose.m_85836_();
        GauntletRenderer.armPivot(pose, right, false);
        // modelled for the right arm (+Y down the arm, as in the player's arm space), mirrored for the left
        if (!right) pose.m_85841_(-1, 1, 1);
        SolarGearRenderer.box(vc, pose, -3.8f, -2.5f, -2.8f, 1.8f, 8, 2.8f, fur, light);
        SolarGearRenderer.box(vc, pose, -4, -2.8f, -3, 2, 1.5f, 3, dark, light);
        SolarGearRenderer.box(vc, pose, -3.6f, 8, -2.6f, 1.6f, 10, 2.6f, dark, light);
        for (int i = 0; i < 4; i++) {
            float x = -3.3f + i * 1.3f;
            SolarGearRenderer.box(vc, pose, x, 10, -2.6f, x + 0.6f, 11.5f + i % 2 * 0.4f, -1.8f, BONE, light);
        }
        pose.m_85849_();
    }

    private static int fur(boolean alpha, boolean snow) {
        return snow ? 0xE8ECF0 : alpha ? 0x2E2A2E : 0x5A4A3E;
    }

    private static int dark(boolean alpha, boolean snow) {
        return snow ? 0xB8C0C8 : alpha ? 0x1C1A1E : 0x3A2E26;
    }

    /** Pulls a colour towards red by half the hurt strength. */
    private static int flash(int rgb, float hurt) {
        return hurt <= 0 ? rgb : mix(rgb, 0xFF2020, Math.min(1, hurt) * 0.5f);
    }

    private static int mix(int a, int b, float k) {
        int r = (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * k);
        int g = (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * k);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * k);
        return r << 16 | g << 8 | bl;
    }
}
