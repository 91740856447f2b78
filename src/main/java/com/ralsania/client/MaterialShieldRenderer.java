/*
 * Renders material shield items through one shared instance, drawing the vanilla shield model with
 * a texture chosen by the item's material. The model is built on the first render and dropped on
 * resource reload, so the next render rebuilds it from the current model set. Texture locations
 * are cached per material in a static EnumMap. Stacks whose item is not a MaterialShieldItem draw
 * nothing.
 */
package com.ralsania.client;

import com.ralsania.shield.ModShields;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renderer for the material shields: reuses vanilla's
 *  {@link ShieldModel} with a per-material texture. */
public class MaterialShieldRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created on the first get() call, so the constructor's client lookups only run once the
     * client exists.
     */
    private static MaterialShieldRenderer instance;
    /**
     * One texture location per material, built once. A material with id x maps to
     * ralsania:textures/entity/shield/x.png.
     */
    private static final Map<ModShields.Material, ResourceLocation> TEX = new EnumMap<>(ModShields.Material.class);

    /**
     * Null until the first render and again after each reload.
     */
    private ShieldModel model;

    private MaterialShieldRenderer() {
        // Passes the client's block entity render dispatcher and entity model set to the base
        // renderer.
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    public static MaterialShieldRenderer get() {
        if (instance == null) instance = new MaterialShieldRenderer();
        return instance;
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // The next render call rebuilds it.
        model = null; // rebuilt lazily after a reload
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffer, int light, int overlay) {
        if (!(stack.m_41720_() instanceof ModShields.MaterialShieldItem shield)) return;
        if (this.model == null) {
            this.model = new ShieldModel(Minecraft.m_91087_().m_167973_()
                    .m_171103_(ModelLayers.f_171179_));
        }
        // computeIfAbsent builds each material's location on first use and reuses it afterwards.
        ResourceLocation tex = TEX.computeIfAbsent(shield.material(),
                m -> new ResourceLocation("ralsania",
                        "textures/entity/shield/" + m.id + ".png"));
        pose.m_85836_();
        // flip the Y and Z axes before drawing the model
        pose.m_85841_(1.0F, -1.0F, -1.0F);
        // Passing the stack's foil flag adds the enchantment glint layer to the same consumer.
        VertexConsumer consumer = ItemRenderer.m_115222_(
                buffer, this.model.m_103119_(tex), true, stack.m_41790_());
        // The plate and the handle share one consumer, drawn with an untinted, fully opaque white
        // color.
        this.model.m_103711_().m_104306_(pose, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.model.m_103701_().m_104306_(pose, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        // Popping restores the pose pushed above, so the flip does not leak into later rendering.
        pose.m_85849_();
    }
}
