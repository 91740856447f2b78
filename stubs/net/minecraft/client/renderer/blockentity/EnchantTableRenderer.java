// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public class EnchantTableRenderer {
    public static final Material f_112405_ = new Material(TextureAtlas.f_118259_, new ResourceLocation("minecraft", "f_112405_"));
}
