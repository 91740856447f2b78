// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

public class TntMinecartRenderer {
    public static void m_234661_(BlockRenderDispatcher blocks, BlockState state, PoseStack pose, MultiBufferSource buffer,
                                 int light, boolean white) {
        int overlay = white ? OverlayTexture.m_118090_(1f, false) : OverlayTexture.f_118083_;
        blocks.m_110912_(state, pose, buffer, light, overlay);
    }
}
