// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, HumanoidModel<ArmorStand>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "armor_stand_renderer");

    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(
                new ModelLayerLocation(new ResourceLocation("minecraft", "armor_stand_renderer"), "main"))), 0f);
    }

    @Override
    public ResourceLocation m_5478_(ArmorStand stand) {
        return TEXTURE;
    }
}
