// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private ItemStack itemActivation;

    public Camera m_109153_() {
        return mainCamera;
    }

    // Remembers the item whose activation (e.g. a totem) would be shown.
    public void m_109113_(ItemStack stack) {
        itemActivation = stack;
    }

    // No shaders are loaded in the stand-in.
    public static ShaderInstance m_172811_() {
        return null;
    }

    public static ShaderInstance m_172817_() {
        return null;
    }
}
