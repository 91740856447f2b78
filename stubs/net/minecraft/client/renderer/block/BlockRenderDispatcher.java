// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();
    private final BakedModel emptyModel = new BakedModel();

    public BlockModelShaper m_110907_() {
        return blockModelShaper;
    }

    public BakedModel m_110910_(BlockState state) {
        return emptyModel;
    }

    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
    }
}
