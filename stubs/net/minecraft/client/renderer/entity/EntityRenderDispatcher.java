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
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

// Renderers per entity type are those the loader puts in `renderers` (from Forge's RegisterRenderers event);
// players get a player renderer, any other entity without one a no-op one.
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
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
        EntityRenderer<?> registered = renderers.get(entity.m_6095_());
        if (registered != null) return (R) registered;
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
