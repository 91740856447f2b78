// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width, height;
    protected final boolean useDepth;
    private final float[] clearColor = new float[4];
    private final int colorTextureId;
    private static int nextId = 1;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
        this.colorTextureId = nextId++;
    }

    public void m_83931_(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public void m_83954_(boolean onOsx) {
    }

    public void m_83947_(boolean setViewport) {
    }

    public int m_83975_() {
        return colorTextureId;
    }

    public void m_83930_() {
    }
}
