// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenModel<T extends Warden> extends HierarchicalModel<T> {
    private final ModelPart root;

    public WardenModel(ModelPart root) {
        super(RenderType::m_110473_);
        this.root = root;
    }

    // The stand-in has no warden mesh, so the part groups are empty.
    public List<ModelPart> m_233541_() {
        return List.of();
    }

    public List<ModelPart> m_233542_() {
        return List.of();
    }

    public List<ModelPart> m_233543_() {
        return List.of();
    }

    public List<ModelPart> m_233544_() {
        return List.of();
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
