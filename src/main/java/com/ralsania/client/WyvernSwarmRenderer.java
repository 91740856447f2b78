/*
 * Draws the swarm entity without a model by stacking cubes through EclipseWyrmRenderer.glowCube,
 * in a pose turned to the entity's interpolated yaw and pitch. ShaderCompat.active() selects the
 * render type and is passed to every cube, so both follow the same mode.
 */
package com.ralsania.client;

import com.ralsania.voiddim.eclipse.WyvernSwarmEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A small glowing wyvern: a row of body cubes and two flapping wings, built from
 * the shared glowing-cube helper.
 */
public class WyvernSwarmRenderer extends EntityRenderer<WyvernSwarmEntity> {

    public WyvernSwarmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(WyvernSwarmEntity e) {
        return SolarGearRenderer.WHITE;
    }

    @Override
    public void m_7392_(WyvernSwarmEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int light) {
        boolean full = ShaderCompat.active();
        RenderType type = full ? RenderType.m_234338_(SolarGearRenderer.WHITE)
                : RenderType.m_110502_();
        VertexConsumer vc = buf.m_6299_(type);
        // Adding the partial tick to the tick count keeps the flap smooth between ticks.
        float age = e.f_19797_ + partial;

        ps.m_85836_();
        ps.m_85837_(0, 0.3, 0);
        // Yaw is blended between the previous and current tick values, then pitch is applied about
        // the x axis with its sign flipped.
        ps.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(partial, e.f_19859_, e.m_146908_())));
        ps.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partial, e.f_19860_, e.m_146909_())));

        // Body cubes.
        EclipseWyrmRenderer.glowCube(ps, vc, full, 0, 0, 0.1F, 0.26F, 0, 0.55F, 0.2F, 1.0F, 0.85F);
        EclipseWyrmRenderer.glowCube(ps, vc, full, 0, 0.04F, 0.36F, 0.16F, 0, 0.85F, 0.6F, 1.0F, 0.95F);
        EclipseWyrmRenderer.glowCube(ps, vc, full, 0, 0, -0.16F, 0.14F, 0, 0.45F, 0.12F, 0.9F, 0.7F);
        EclipseWyrmRenderer.glowCube(ps, vc, full, 0, 0, -0.34F, 0.09F, 0, 0.4F, 0.1F, 0.85F, 0.55F);

        // Two flapping wings.
        float flap = Mth.m_14031_(age * 0.9F) * 0.7F;
        // side takes -1 and then 1. flap = sin(age * 0.9) * 0.7 is multiplied by side, so the
        // wings rotate in opposite directions about z, up to 0.7 radians each way.
        for (int side = -1; side <= 1; side += 2) {
            ps.m_85836_();
            // Each wing moves to its shoulder, rotates there, then shifts 0.28 outward and is
            // flattened, so the hinge stays at the body while the far edge swings.
            ps.m_252880_(side * 0.10F, 0.04F, 0.06F);
            ps.m_252781_(Axis.f_252403_.m_252961_(side * flap));
            ps.m_252880_(side * 0.28F, 0, 0);
            ps.m_85841_(0.56F, 0.05F, 0.34F);
            EclipseWyrmRenderer.glowCube(ps, vc, full, 0, 0, 0, 1, 0, 0.7F, 0.30F, 1.0F, 0.75F);
            ps.m_85849_();
        }
        // Each push has a matching pop, so the stack is back to its starting state before the base
        // renderer runs.
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }
}
