// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    /**
     * slim is ignored and no ear or cloak part is looked up, whereas Minecraft keeps slim for arm
     * and hand placement and requires both parts in the root.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
        for (ModelPart part : new ModelPart[] {f_103374_, f_103375_, f_103376_, f_103377_, f_103378_})
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = f_103375_.f_104207_ = f_103376_.f_104207_ = f_103377_.f_104207_ = f_103378_.f_104207_ = visible;
    }
}
