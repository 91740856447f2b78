/*
 * A player render layer that, while SculkBlockItem.isSummoning reports true, raises both arms
 * overhead with a slow sway. It then draws the arms and sleeves again over the normal model. The
 * pose is written into the parent's shared model, and each of the four parts is rendered with its
 * visibility forced on, which is restored right after.
 */
package com.ralsania.client;

import com.ralsania.item.SculkBlockItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public class RaisedArmsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public RaisedArmsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        if (!SculkBlockItem.isSummoning(player))
            return;
        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        // A cosine of the age gives a smooth sway of at most 0.25 radians in either direction.
        float wave = Mth.m_14089_(ageInTicks * 0.6662F) * 0.25F;

        // Raise both arms overhead with a slight swaying motion
        model.f_102811_.f_104203_ = wave;
        // The opposite sign on each arm makes them sway as mirror images.
        model.f_102812_.f_104203_ = -wave;
        model.f_102811_.f_104204_ = 0.0F;
        model.f_102812_.f_104204_ = 0.0F;
        // 2.3561945 radians is 135 degrees, which tips each arm up past horizontal; the signs are
        // mirrored so both arms open outward.
        model.f_102811_.f_104205_ = 2.3561945F;
        model.f_102812_.f_104205_ = -2.3561945F;
        // Copying each arm's pose onto its sleeve part makes the sleeve layer follow the raised
        // arm.
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(player.m_108560_()));
        for (ModelPart part : new ModelPart[] { model.f_102811_, model.f_102812_, model.f_103375_, model.f_103374_ }) {
            // Visibility is forced on so the parts draw even when hidden, then put back so later
            // rendering sees the state it had before.
            boolean was = part.f_104207_;
            part.f_104207_ = true;
            part.m_104301_(poseStack, consumer, light, OverlayTexture.f_118083_);
            part.f_104207_ = was;
        }
    }
}
