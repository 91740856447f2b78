// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

// No camera volume is tracked, so every box counts as visible.
public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
