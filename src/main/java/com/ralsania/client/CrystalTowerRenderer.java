/*
 * Draws a tower block entity as a spinning, bobbing crystal with three shards orbiting it and four
 * small lit squares on its base. The render call reads the entity's powered flag and last shot
 * tick, derives a clock, a shot flash and a dimming factor, and writes every quad to one vertex
 * consumer through the pose stack; the octahedron helper draws with whatever matrix is current
 * when it is called.
 */
package com.ralsania.client;

import com.ralsania.nature.CrystalTower;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Draws the tower's crystal floating and spinning above it, with four status lights on the base. */
public class CrystalTowerRenderer implements BlockEntityRenderer<CrystalTower.Entity> {

    public CrystalTowerRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(CrystalTower.Entity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Without a level there is no clock to animate from, so nothing is drawn.
        if (be.m_58904_() == null) return;
        float time = be.m_58904_().m_46467_() + partialTick;
        float sinceFire = be.m_58904_().m_46467_() - be.lastShot() + partialTick;
        // Linear fade over 8 ticks: at sinceFire 2 the flash is 1 - 2/8 = 0.75, and from 8 on it
        // stays 0.
        float flash = sinceFire < 8 ? 1 - sinceFire / 8f : 0; // flash after each shot

        float power = be.powered() ? 1f : 0.35f; // unpowered towers dim out
        // One consumer for every quad below, so the lights, the crystal and the shards share a
        // single render type.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());

        // ----- Status lights on the base -----
        boolean alive = be.powered();
        // Powered: a pulsing green glow; unpowered: a blinking red.
        float blink = alive ? 0.65f + 0.3f * Mth.m_14031_(time * 0.15f) : ((int) (time / 8) % 2 == 0 ? 0.9f : 0.25f);
        float ir = alive ? 0.3f : 1f;
        float ig = alive ? 1f : 0.15f;
        float ib = alive ? 0.45f : 0.1f;
        float by = 5.05f / 16f;
        Matrix4f cm = pose.m_85850_().m_252922_();
        for (float[] c : new float[][] { { 3.4f, 3.4f }, { 10.9f, 3.4f }, { 3.4f, 10.9f },
                { 10.9f, 10.9f } }) {
            // Corner positions are in pixels; each light is a 1.7-pixel square, so the first spans
            // 3.4 to 5.1 on both x and z.
            float x = c[0] / 16f, z = c[1] / 16f, s = 1.7f / 16f;
            // both windings, so the light shows from either side
            for (float[] f : new float[][] { { x, z }, { x, z + s }, { x + s, z + s },
                    { x + s, z }, { x + s, z }, { x + s, z + s }, { x, z + s }, { x, z } }) {
                vc.m_252986_(cm, f[0], by, f[1]).m_85950_(ir, ig, ib, blink).m_5752_();
            }
        }

        // ----- The floating crystal -----
        pose.m_85836_();
        pose.m_85837_(0.5, 1.3 + Mth.m_14031_(time * 0.08f) * 0.06, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 2.0f));
        // layered octahedrons, big + small, sharing one pose
        crystal(pose.m_85850_().m_252922_(), vc, 0.17f, 0.42f, alive ? 0.35f : 0.80f,
                alive ? 0.75f : 0.3f, alive ? 1f : 0.35f, (0.45f + 0.4f * flash) * power);
        crystal(pose.m_85850_().m_252922_(), vc, 0.08f, 0.26f, 0.85f,
                alive ? 0.95f : 0.6f, alive ? 1f : 0.6f, (0.6f + 0.4f * flash) * power);
        // Popping here lets each shard start again from the block origin instead of the spinning
        // crystal's frame.
        pose.m_85849_();

        // orbiting shards
        for (int k = 0; k < 3; k++) {
            // The three shards sit a third of a turn apart on the shared orbit angle; k = 1 adds
            // 2π/3.
            double a = time * 0.06 + k * Math.PI * 2 / 3;
            pose.m_85836_();
            pose.m_85837_(0.5 + Math.cos(a) * 0.38, 1.25 + Math.sin(time * 0.1f + k) * 0.08,
                    0.5 + Math.sin(a) * 0.38);
            pose.m_252781_(Axis.f_252436_.m_252977_(-time * 4.0f));
            crystal(pose.m_85850_().m_252922_(), vc, 0.04f, 0.09f, 0.55f, 0.85f, 1f, 0.7f * power);
            pose.m_85849_();
        }
    }

    // One octahedron: 8 triangular faces, each sent as a quad with its last corner doubled.
    private static void crystal(Matrix4f m, VertexConsumer vc, float w, float h,
            float r, float g, float b, float a) {
        float[][] eq = { { w, 0, 0 }, { 0, 0, w }, { -w, 0, 0 }, { 0, 0, -w } };
        for (int k = 0; k < 4; k++) {
            float[] p = eq[k], q = eq[(k + 1) % 4];
            // An upper tip at h and a lower tip 70% as far below, so each equator edge gets one
            // face above and one below.
            for (float tip : new float[] { h, -h * 0.7f }) {
                vc.m_252986_(m, 0, tip, 0).m_85950_(r, g, b, a).m_5752_();
                vc.m_252986_(m, p[0], p[1], p[2]).m_85950_(r, g, b, a * 0.55f).m_5752_();
                vc.m_252986_(m, q[0], q[1], q[2]).m_85950_(r, g, b, a * 0.55f).m_5752_();
                vc.m_252986_(m, q[0], q[1], q[2]).m_85950_(r, g, b, a * 0.55f).m_5752_();
            }
        }
    }
}
