// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171156_ = layer("f_171156_");
    public static final ModelLayerLocation f_171157_ = layer("f_171157_");
    public static final ModelLayerLocation f_171162_ = layer("f_171162_");
    public static final ModelLayerLocation f_171164_ = layer("f_171164_");
    public static final ModelLayerLocation f_171165_ = layer("f_171165_");
    public static final ModelLayerLocation f_171179_ = layer("f_171179_");
    public static final ModelLayerLocation f_171207_ = layer("f_171207_");
    public static final ModelLayerLocation f_171223_ = layer("f_171223_");
    public static final ModelLayerLocation f_171271_ = layer("f_171271_");
    public static final ModelLayerLocation f_233548_ = layer("f_233548_");

    // Named after the field: only the identity of a layer matters here.
    private static ModelLayerLocation layer(String field) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", field), "main");
    }
}
