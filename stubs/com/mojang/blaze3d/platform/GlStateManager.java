// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum DestFactor {
        ONE, ONE_MINUS_SRC_COLOR, ZERO
    }

    public enum SourceFactor {
        ONE, ONE_MINUS_DST_COLOR, SRC_ALPHA
    }
}
