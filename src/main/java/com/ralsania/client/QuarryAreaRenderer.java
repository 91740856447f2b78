package com.ralsania.client;

import com.ralsania.ritual.NatureQuarryBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Draws each Nature Quarry's border box plus a pulsing fill just above the mining layer. */
public class QuarryAreaRenderer implements BlockEntityRenderer<NatureQuarryBlockEntity> {
	public QuarryAreaRenderer(BlockEntityRendererProvider.Context ctx) {}

	@Override
	public boolean m_5932_(NatureQuarryBlockEntity be) {
		// True for every quarry, because the outline reaches far beyond the block itself.
		return true;
	}

	@Override
	public int m_142163_() {
		return 160;
	}

	@Override
	public void m_6922_(NatureQuarryBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// Without a level there is no game time for the pulse.
		if (be.m_58904_() == null) {
			return;
		}
		BlockPos pos = be.m_58899_();
		int layer = be.currentLayer();
		boolean working = be.powered() && !be.done() && be.energy() >= be.cost();
		// Done is grey (0.6, 0.6, 0.6) and working is green (0.35, 1, 0.45). Otherwise it is
		// orange (1, 0.6, 0.15): unpowered, or below the energy one mined block costs.
		float r = be.done() ? 0.6f : (working ? 0.35f : 1f);
		float g = be.done() ? 0.6f : (working ? 1f : 0.6f);
		float b = be.done() ? 0.6f : (working ? 0.45f : 0.15f);

		// The pose is at the block's origin, so all coordinates are relative to it. A quarry at y
		// 70 mining layer 40 gives y = -30.
		double y = layer - pos.m_123342_();
		float x0 = be.minX() - pos.m_123341_();
		// Adds 1 because maxX is the last column included, e.g. minX 10 and maxX 12 span 3 blocks.
		float x1 = be.maxX() + 1 - pos.m_123341_();
		float z0 = be.minZ() - pos.m_123343_();
		float z1 = be.maxZ() + 1 - pos.m_123343_();

		// Outline from the mining layer up to the quarry block.
		AABB box = new AABB(x0, y, z0, x1, 0.0, z1).m_82406_(0.01);
		LevelRenderer.m_109646_(pose, buffers.m_6299_(RenderType.m_110504_()), box, r, g, b, 0.8f);

		// Filled, gently breathing quad so you can see the whole target plane at once.
		float pulse = 0.18f + 0.1f * Mth.m_14031_((be.m_58904_().m_46467_() + partialTick) * 0.15f);
		VertexConsumer fill = buffers.m_6299_(RenderType.m_110502_());
		Matrix4f m = pose.m_85850_().m_252922_();
		// 1.02 puts the plane just above the top face of the layer's blocks.
		float fy = (float) y + 1.02f;
		fill.m_252986_(m, x0, fy, z0).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x0, fy, z1).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x1, fy, z1).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x1, fy, z0).m_85950_(r, g, b, pulse).m_5752_();
		// And the reverse winding so it reads from below too.
		fill.m_252986_(m, x1, fy, z0).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x1, fy, z1).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x0, fy, z1).m_85950_(r, g, b, pulse).m_5752_();
		fill.m_252986_(m, x0, fy, z0).m_85950_(r, g, b, pulse).m_5752_();
	}
}
