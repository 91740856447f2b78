/*
 * Feeds the vanilla humanoid mob renderer a humanoid model baked from a vanilla model layer, plus
 * one fixed texture; the parent class does all of the drawing.
 */
package com.ralsania.client;

import com.ralsania.camp.CampMasterEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the camp master with a humanoid model and its own texture.
 */
public class CampMasterRenderer extends HumanoidMobRenderer<CampMasterEntity, HumanoidModel<CampMasterEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralsania", "textures/entity/camp_master.png");

    public CampMasterRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 0.5 blocks.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
    }

    /**
     * Ignores the entity, so every camp master gets the same texture.
     */
    @Override
    public ResourceLocation m_5478_(CampMasterEntity entity) {
        return TEXTURE;
    }

}
