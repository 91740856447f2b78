// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenEmissiveLayer<T extends Warden, M extends WardenModel<T>> extends RenderLayer<T, M> {
    private final ResourceLocation texture;
    private final AlphaFunction<T> alphaFunction;
    private final DrawSelector<T, M> drawSelector;

    public WardenEmissiveLayer(RenderLayerParent<T, M> renderer, ResourceLocation texture, AlphaFunction<T> alphaFunction,
                               DrawSelector<T, M> drawSelector) {
        super(renderer);
        this.texture = texture;
        this.alphaFunction = alphaFunction;
        this.drawSelector = drawSelector;
    }

    /**
     * Unlike the game's layer, this stub does not skip invisible wardens, and draws the selected
     * parts one at a time rather than through the whole model.
     */
    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float alpha = alphaFunction.apply(entity, partialTick, ageInTicks);
        if (alpha <= 0f) return;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(texture));
        for (ModelPart part : drawSelector.getPartsToDraw(m_117386_()))
            part.m_104306_(pose, vc, light, LivingEntityRenderer.m_115338_(entity, 0f), 1f, 1f, 1f, alpha);
    }

    @FunctionalInterface
    public interface AlphaFunction<T extends Warden> {
        float apply(T entity, float partialTick, float ageInTicks);
    }

    @FunctionalInterface
    public interface DrawSelector<T extends Warden, M extends WardenModel<T>> {
        List<ModelPart> getPartsToDraw(M model);
    }
}
