// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.texture;

// An overlay is a packed pair (white flash amount, hurt flag); no overlay is the pair (0, 0).
public class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 0);

    public static int m_118088_(float whiteOverlay) {
        return whiteOverlay > 0f ? 1 : 0;
    }

    public static int m_118096_(boolean hurt) {
        return hurt ? 1 : 0;
    }

    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    public static int m_118090_(float whiteOverlay, boolean hurt) {
        return m_118093_(m_118088_(whiteOverlay), m_118096_(hurt));
    }
}
