// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client;

import net.minecraft.client.renderer.RenderType;

public class RenderTypeHelper {
    // Render types are not converted here: the given one is used for entities too.
    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        return chunkRenderType;
    }
}
