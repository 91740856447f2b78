/*
 * Draws a pair of bony wings with membrane panels on a player's back, rebuilt every frame from
 * hand-placed joint points. A spring value from AnimSpring.step sets how far the wings are spread,
 * and a sine of the age drives the flapping. Both shape the joint positions before
 * EclipseWyrmRenderer's seg and panel helpers turn them into bone segments and quads. Drawing
 * happens in the space of the player model's f_102810_ part, between a matched push and pop of the
 * pose stack.
 */
package com.ralsania.client;

import com.ralsania.voiddim.eclipse.WyvernArmorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Wyvern wings on the player's back; they spring open while fall-flying and flap as they go. */
public class WyvernWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public WyvernWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Converts model pixels to blocks at 16 per block, so (8, 0, 0) becomes (0.5, 0, 0).
     */
    private static Vec3 px(double x, double y, double z) {
        return new Vec3(x / 16.0, y / 16.0, z / 16.0);
    }

    /**
     * Rotates p about pivot around the Z axis by moving the pivot to the origin, turning by deg
     * converted to radians, then moving back.
     */
    private static Vec3 rotZ(Vec3 p, Vec3 pivot, float deg) {
        return p.m_82546_(pivot).m_82535_(deg * 0.017453292f).m_82549_(pivot);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbAmount, float partial, float age, float headYaw, float headPitch) {
        if (!WyvernArmorItem.wings(player)) return;
        // The call gets the entity id, 42, a one-element target array holding 1 or 0 from
        // player.m_21255_(), the age, 0.22 and 0.8; only the first element of the result is used.
        float[] w = AnimSpring.step(player.m_19879_(), 42, new float[] { player.m_21255_() ? 1f : 0f }, age, 0.22f, 0.8f);
        // The 1.15 bound leaves room for overshoot in open, but the geometry uses k capped at 1,
        // so overshoot only affects the visibility test below.
        float open = Mth.m_14036_(w[0], 0f, 1.15f);
        // Returns before the pose is pushed, so an early exit never leaves the stack unbalanced.
        if (open < 0.04f || player.m_20145_()) return;

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(EclipseWyrmRenderer.TEX));
        int ov = OverlayTexture.f_118083_;
        pose.m_85836_();
        m_117386_().f_102810_.m_104299_(pose);

        float k = Math.min(1f, open);
        float flap = Mth.m_14031_(age * 0.16f);

        // s is -1 and then 1, which mirrors every X coordinate and rotation sign between the two
        // wings.
        for (int s = -1; s <= 1; s += 2) {
            Vec3 shoulder = px(s * 1.5, 2.0, 2.6);
            // Each joint blends from a folded pose at k = 0 to a spread pose at k = 1; for
            // example, the right elbow at k = 1 sits at (9, -2, 5.5) pixels.
            Vec3 elbow    = px(s * (2.0 + 7.0 * k),  1.0 - 3.0 * k, 3.5 + 2.0 * k);
            Vec3 wrist    = px(s * (2.5 + 12.0 * k), 0.0 - 5.0 * k, 4.0 + 3.0 * k);
            // Bony fingers splay out from the wrist.
            Vec3 f1 = px(s * (3.0 + 27.0 * k), -2.0 - 6.0 * k, 6.0 + 6.0  * k);
            Vec3 f2 = px(s * (3.0 + 22.0 * k), 6.0 - 2.0 * k, 6.0 + 10.0 * k);
            Vec3 f3 = px(s * (2.5 + 13.0 * k), 11.0, 5.0 + 8.0 * k);
            Vec3 root = px(s * 1.5, 11.0, 2.6);

            // Shoulder sweep in degrees: with flap in [-1, 1], a ranges from -28k to 16k. b is a
            // second sine that lags 0.7 radians behind and swings the fingers by up to 14k degrees
            // about the wrist.
            float a = (flap * 22f - 6f) * k;
            float b = Mth.m_14031_(age * 0.16f - 0.7f) * 14f * k;
            elbow = rotZ(elbow, shoulder, -a * s);
            wrist = rotZ(wrist, shoulder, -a * s);
            // Fingers first follow the arm about the shoulder, then bend about the already rotated
            // wrist, so the two rotations must run in this order.
            f1 = rotZ(rotZ(f1, shoulder, -a * s), wrist, -b * s);
            f2 = rotZ(rotZ(f2, shoulder, -a * s), wrist, -b * s);
            f3 = rotZ(rotZ(f3, shoulder, -a * s), wrist, -b * s);

            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.BODY, light, ov, shoulder, elbow, 0.10f, 0.10f);
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.BODY, light, ov, elbow, wrist, 0.08f, 0.08f);
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.BODY, light, ov, wrist, f1, 0.05f, 0.05f);
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.BODY, light, ov, wrist, f2, 0.045f, 0.045f);
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.BODY, light, ov, wrist, f3, 0.04f, 0.04f);
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.GOLD, light, ov, wrist, wrist.m_82549_(px(s * 0.5, -1.5, -0.5)), 0.04f, 0.04f);
            // The gold tip continues f1 outward by 0.12 blocks along the direction from the wrist
            // to f1.
            EclipseWyrmRenderer.seg(pose, vc, EclipseWyrmRenderer.GOLD, light, ov, f1, f1.m_82549_(f1.m_82546_(wrist).m_82541_().m_82490_(0.12)), 0.03f, 0.03f);

            // Membrane panels, anchored at the wrist.
            Vec3 n12 = f1.m_165921_(f2, 0.5).m_165921_(wrist, 0.18);
            // Each edge point is the midpoint of two tips pulled 16 to 20 percent toward the
            // wrist, which gives the membrane a scalloped trailing edge.
            Vec3 n23 = f2.m_165921_(f3, 0.5).m_165921_(wrist, 0.16);
            Vec3 n3r = f3.m_165921_(root, 0.5).m_165921_(wrist, 0.20);
            EclipseWyrmRenderer.panel(pose, vc, light, ov, wrist, f1, n12, f2);
            EclipseWyrmRenderer.panel(pose, vc, light, ov, wrist, f2, n23, f3);
            EclipseWyrmRenderer.panel(pose, vc, light, ov, wrist, f3, n3r, root);
            // The inner panel fills the gap between the arm bones and the fixed root point.
            EclipseWyrmRenderer.panel(pose, vc, light, ov, shoulder, elbow, wrist, root);
        }
        pose.m_85849_();
    }
}
