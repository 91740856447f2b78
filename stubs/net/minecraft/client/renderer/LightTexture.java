// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int m_109883_(int packed) {
        return packed >> 4 & 0xFFFF;
    }

    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
