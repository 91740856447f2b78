// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A texture inside an atlas. */
public class Material {
    private final ResourceLocation atlas;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlas, ResourceLocation texture) {
        this.atlas = atlas;
        this.texture = texture;
    }

    // The buffer of the atlas' render type; no sprite is stitched, so its UVs are used as given.
    public VertexConsumer m_119194_(MultiBufferSource buffer, Function<ResourceLocation, RenderType> renderType) {
        return buffer.m_6299_(renderType.apply(atlas));
    }
}
