// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots;

    public EntityModelSet() {
        this(new HashMap<>());
    }

    // The map is kept by reference, so layer definitions registered into it later are seen too.
    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = roots;
    }

    // Filled by whoever loads the client, from the layer definitions registered through Forge's event.
    public void put(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    // Vanilla layers have no definitions here; they bake as a root holding the empty parts that
    // HumanoidModel/PlayerModel look up.
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null) {
            MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0f);
            for (String name : new String[] {"left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"})
                mesh.m_171576_().m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_);
            def = LayerDefinition.m_171565_(mesh, 0, 0);
        }
        return def.m_171564_();
    }
}
