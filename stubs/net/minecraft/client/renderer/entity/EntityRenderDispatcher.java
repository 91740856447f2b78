// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

// Renderers are not loaded per entity type: players get a player renderer, everything else a no-op one.
public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final EntityRendererProvider.Context context;
    private PlayerRenderer playerRenderer;
    private NoopRenderer<Entity> noopRenderer;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher,
                                  ItemInHandRenderer itemInHandRenderer, EntityModelSet modelSet, Font font) {
        this.context = new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, itemInHandRenderer,
                new ModelManager(), modelSet, font);
    }

    // Callers take the result as EntityRenderer<Entity>, EntityRenderer<TheirEntity> or cast it to a
    // concrete renderer, so the renderer type is left to the call site.
    @SuppressWarnings("unchecked")
    public <T extends Entity, R extends EntityRenderer<? super T>> R m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            if (playerRenderer == null) playerRenderer = new PlayerRenderer(context, false);
            return (R) (EntityRenderer<?>) playerRenderer;
        }
        if (noopRenderer == null) noopRenderer = new NoopRenderer<>(context);
        return (R) noopRenderer;
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffer, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffer, light);
        pose.m_85849_();
    }

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
