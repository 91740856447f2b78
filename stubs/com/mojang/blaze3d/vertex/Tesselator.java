// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        builder.end();
    }
}
