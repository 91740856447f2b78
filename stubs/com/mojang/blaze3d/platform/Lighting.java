// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }
}
