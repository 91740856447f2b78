// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new ResourceLocation("minecraft", "missing"));

    // No block models are loaded, so every state gets the missing sprite.
    public TextureAtlasSprite m_110882_(BlockState state) {
        return MISSING;
    }
}
