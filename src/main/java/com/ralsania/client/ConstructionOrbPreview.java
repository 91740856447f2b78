/*
 * Draws a pulsing outline around each block position that the held Construction Orb would fill
 * from the targeted block face. Each frame it bails out early unless the player and level exist,
 * the crosshair is on a block, an orb is in either hand, and the targeted state has a block item.
 * It then asks ConstructionOrbItem for the plan, capped by a limit derived from the player, the
 * orb and the material item. The outlines are batched in one line buffer and flushed at the end.
 */
package com.ralsania.client;

import com.ralsania.build.ConstructionOrbItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Block placement preview: while a Construction Orb is held, outline every
 *  position ConstructionOrbItem.plan() would fill from the targeted block. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ConstructionOrbPreview {

    private ConstructionOrbPreview() {
    }

    @SubscribeEvent
    public static void onRenderOrbPreview(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; handling only AFTER_PARTICLES draws the
        // outlines once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // only while looking at a block
        if (!(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        // The main hand wins; the off hand is checked only when the main hand holds no orb.
        ItemStack orb = mc.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        if (!(orb.m_41720_() instanceof ConstructionOrbItem)) {
            orb = mc.f_91074_.m_21120_(InteractionHand.OFF_HAND);
            if (!(orb.m_41720_() instanceof ConstructionOrbItem)) {
                return;
            }
        }
        BlockState state = mc.f_91073_.m_8055_(hit.m_82425_());
        if (!(state.m_60734_().m_5456_() instanceof BlockItem) || state.m_155947_()) {
            return;
        }
        List<BlockPos> plan = ConstructionOrbItem.plan(mc.f_91073_, hit.m_82425_(),
                hit.m_82434_(), ConstructionOrbItem.limit(mc.f_91074_, orb, ConstructionOrbItem.material(mc.f_91074_, state)
                        .m_60734_().m_5456_()));
        if (plan.isEmpty()) {
            return;
        }

        // Positions are shifted by the camera position because the pose stack at this stage is
        // camera-relative.
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());
        // Pulse swings between 0.3 and 1.0 with a period of about 31 ticks (2π / 0.2). At its peak
        // the colour is (0.75, 0.45, 1.0); at its low point red and green dim to (0.225, 0.135),
        // while blue stays 1.0.
        float pulse = 0.65F + 0.35F * (float) Math.sin(mc.f_91073_.m_46467_() * 0.2);
        for (BlockPos p : plan) {
            // Each box is inset by 0.02 on every side, leaving a 0.04 gap between neighbouring
            // outlines so their edges stay distinct.
            LevelRenderer.m_109608_(ps, vc,
                    p.m_123341_() - cam.f_82479_ + 0.02, p.m_123342_() - cam.f_82480_ + 0.02, p.m_123343_() - cam.f_82481_ + 0.02,
                    p.m_123341_() - cam.f_82479_ + 0.98, p.m_123342_() - cam.f_82480_ + 0.98, p.m_123343_() - cam.f_82481_ + 0.98,
                    0.75F * pulse, 0.45F * pulse, 1.0F, 0.9F);
        }
        // Flushes the line batch immediately so the outlines are drawn in this stage.
        buf.m_109912_(RenderType.m_110504_());
    }
}
