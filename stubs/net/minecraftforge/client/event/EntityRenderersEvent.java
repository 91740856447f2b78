// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

/**
 * Each register call here only records its renderer, block entity renderer or layer supplier in an
 * insertion-ordered map that the caller reads back, a repeat key replacing the earlier entry.
 * Forge instead passes each one on to the game's renderer and layer registries, and its events
 * have no such getter maps.
 */
public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            entityRenderers.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() { return entityRenderers; }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() { return blockEntityRenderers; }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            layers.put(layer, supplier);
        }

        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getLayers() { return layers; }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, EntityRenderer<?>> skins;
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;

        public AddLayers(Map<String, EntityRenderer<?>> skins, Map<EntityType<?>, EntityRenderer<?>> renderers) {
            this.skins = skins;
            this.renderers = renderers;
        }

        public Set<String> getSkins() { return Collections.unmodifiableSet(skins.keySet()); }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<?>> R getSkin(String skinName) { return (R) skins.get(skinName); }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<?>> R getRenderer(EntityType<?> entityType) { return (R) renderers.get(entityType); }
    }
}
