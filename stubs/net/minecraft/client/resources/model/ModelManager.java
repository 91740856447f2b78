// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new BakedModel();

    public void put(ResourceLocation id, BakedModel model) { models.put(id, model); }

    public BakedModel getModel(ResourceLocation id) { return models.getOrDefault(id, missing); }
}
