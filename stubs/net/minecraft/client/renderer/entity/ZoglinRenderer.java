// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zoglin;

// Kept to a plain entity renderer: the stand-in has no hoglin model.
public class ZoglinRenderer extends EntityRenderer<Zoglin> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "zoglin_renderer");

    public ZoglinRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Zoglin zoglin) {
        return TEXTURE;
    }
}
