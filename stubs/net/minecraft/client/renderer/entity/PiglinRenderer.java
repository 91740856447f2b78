// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class PiglinRenderer extends HumanoidMobRenderer<Mob, HumanoidModel<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "piglin_renderer");

    public PiglinRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, ModelLayerLocation innerArmor,
                          ModelLayerLocation outerArmor, boolean noRightEar) {
        super(context, new HumanoidModel<>(context.m_174023_(layer)), 0f);
    }

    @Override
    public ResourceLocation m_5478_(Mob mob) {
        return TEXTURE;
    }
}
