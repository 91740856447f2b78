// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import java.util.ArrayList;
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

    // Parts that the root does not have are left out of the lists.
    private List<ModelPart> find(String... names) {
        List<ModelPart> out = new ArrayList<>();
        for (String name : names) if (root.m_233562_(name)) out.add(root.m_171324_(name));
        return out;
    }

    public List<ModelPart> m_233541_() {
        return find("left_tendril", "right_tendril");
    }

    public List<ModelPart> m_233542_() {
        return find("body");
    }

    public List<ModelPart> m_233543_() {
        return find("head", "body", "left_arm", "right_arm", "left_leg", "right_leg");
    }

    public List<ModelPart> m_233544_() {
        return find("body", "head", "left_arm", "right_arm", "left_leg", "right_leg");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
