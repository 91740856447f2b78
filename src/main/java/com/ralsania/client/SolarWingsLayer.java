package com.ralsania.client;

import com.ralsania.voiddim.solar.SolarWingsItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The Sun Wings' animated light pinions, drawn full-bright. The spread
 * is driven through the shared {@link AnimSpring} transition layer:
 * it opens while fall-flying and folds back when flight ends.
 *
 * Three rows of eleven pinions per side; each pinion is three
 * segments of one thickness per row.
 */
public class SolarWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SolarWingsLayer(
            final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(final PoseStack pose, final MultiBufferSource buffer, final int light,
                        final AbstractClientPlayer player, final float limbSwing, final float limbAmount,
                        final float partial, final float age, final float headYaw, final float headPitch) {
        // Draws nothing unless the chest slot holds a SolarWingsItem.
        if (!(player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof SolarWingsItem)) return;
        // spread target: 1 while fall-flying, 0 otherwise
        var target = new float[]{player.m_21255_() ? 1.0f : 0.0f};
        var w = AnimSpring.step(player.m_19879_(), 41, target, age, 0.25f, 0.80f);
        // d can exceed 1, so size, fan and sweep each cap it with Math.min(1, d).
        var d = Mth.m_14036_(w[0], 0f, 1.2f);
        // Hide while nearly retracted or while the player is invisible.
        if (d < 0.04f || player.m_20145_()) return;

        var vc = buffer.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
        var glow = 15728880;
        pose.m_85836_();
        m_117386_().f_102810_.m_104299_(pose);

        // pinions shrink toward the back as the spread closes
        var size = 0.25f + 0.75f * Math.min(1.0f, d);
        // s = −1 mirrors the left side through the 180 rotation below. 2 × 3 × 11 gives 66
        // pinions, each drawn as 3 boxes.
        for (var s : new float[]{-1f, 1f})
            for (var row = 0; row < 3; row++)
                for (var k = 0; k < 11; k++) {
                    pose.m_85836_();
                    // Offsets are in sixteenths. Each row sits 1.6 higher and 0.35 further back.
                    pose.m_252880_(s * 1.8f / 16f, (2.0f + row * 1.6f) / 16f, (2.6f + row * 0.35f) / 16f);
                    pose.m_252781_(Axis.f_252436_.m_252977_(s > 0 ? 0f : 180f));
                    // flutter wave travelling outward along the pinions and rows
                    var wave = age * 0.13f - k * 0.16f - row * 0.30f;
                    var flutter = Mth.m_14031_(wave);
                    // the fan narrows on the upper half of the wave
                    var fold = 1.0f - 0.32f * Math.max(0f, flutter);
                    // sweep back, folded further while the spread is closed
                    var fan = -24.0f - flutter * 14f - (1f - Math.min(1f, d)) * 60f;
                    pose.m_252781_(Axis.f_252436_.m_252977_(s * fan));
                    // fan the pinions apart as the spread opens
                    var sweep = -24.0f + k * 7.2f * fold * Math.min(1f, d);
                    pose.m_252781_(Axis.f_252403_.m_252977_(-(sweep + flutter * (6f + k * 0.8f))));
                    pose.m_85841_(size, size, size);
                    // k = 0 on row 0 gives 24, and k = 10 on row 2 gives 45. The segments split at
                    // 55% and 85% of len.
                    var len = 24f + k * 3.6f - row * 7.5f;
                    SolarGearRenderer.box(vc, pose, 0, -1.6f, -0.4f, len * 0.55f, 1.6f, 0.4f,
                            row == 0 ? 0xF4EEDC : 0xE9E2CC, glow);
                    SolarGearRenderer.box(vc, pose, len * 0.55f, -1.4f, -0.38f, len * 0.85f, 1.4f, 0.38f, 0xF5DC92, glow);
                    SolarGearRenderer.box(vc, pose, len * 0.85f, -1.1f, -0.36f, len, 1.1f, 0.36f, 0xFFC830, glow);
                    pose.m_85849_();
                }
        pose.m_85849_();
    }
}
