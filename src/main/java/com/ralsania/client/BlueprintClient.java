/*
 * Outlines where the held blueprint's build would go, once per frame at the translucent-blocks
 * stage, when the player is looking at a block. The build origin is derived from the targeted
 * block, and GoblinVillage.invalid returns either null or a reason key. The outline is green when
 * the reason is null and red otherwise, and the reason is also shown as a throttled action-bar
 * message. Boxes are drawn in world coordinates by shifting the pose by minus the camera position,
 * then the line buffer is flushed right away.
 */
package com.ralsania.client;

import com.ralsania.goblin.BlueprintItem;
import com.ralsania.goblin.GoblinVillage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders the footprint of the held blueprint's build at the block the player is looking at. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class BlueprintClient {
    private BlueprintClient() {}

    @SubscribeEvent
    public static void onRenderBlueprint(RenderLevelStageEvent event) {
        // Returning on every other stage keeps the outline from being drawn several times per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        ItemStack held = mc.f_91074_.m_21205_();
        GoblinVillage.Build b = held.m_41720_() instanceof BlueprintItem ? BlueprintItem.build(held) : null;
        // The pattern binding only proves the hit object's class, so the type check is also needed
        // to drop targets that are not a block hit.
        if (b == null || !(mc.f_91077_ instanceof BlockHitResult bh) || mc.f_91077_.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos o = BlueprintItem.origin(bh.m_82425_());
        // A non-null result is used both to pick the colour and as a translation key for the
        // warning text.
        String bad = GoblinVillage.invalid(mc.f_91073_, b, o);
        // The modulo limits the message to when the player's counter is a multiple of 10, so it is
        // resent every tenth count instead of on every frame.
        if (bad != null && mc.f_91074_.f_19797_ % 10 == 0) {
            mc.f_91074_.m_5661_(Component.m_237115_(bad).m_130940_(ChatFormatting.RED), true);
        }
        // Valid placement gives the colour (0.3, 1.0, 0.45) and invalid placement gives (1.0,
        // 0.25, 0.25).
        float r = bad == null ? 0.3F : 1.0F;
        float gr = bad == null ? 1.0F : 0.25F;
        float bl = bad == null ? 0.45F : 0.25F;
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // This push is matched by the pop after the boxes, so the camera offset applied here does
        // not leak into later rendering.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        AABB area = b.area(o);
        LevelRenderer.m_109646_(pose, lines, area, r, gr, bl, 1.0F);
        // A slab only 0.02 high at the origin's Y, drawn at 0.6 alpha, marks the ground footprint
        // under the full box.
        LevelRenderer.m_109646_(pose, lines,
                new AABB(area.f_82288_, o.m_123342_(), area.f_82290_, area.f_82291_, o.m_123342_() + 0.02, area.f_82293_), r, gr, bl, 0.6F);
        // For MINE an extra 8 by 5 by 8 box is drawn under the origin, from x-4..x+4 and z-4..z+4,
        // going down from Y-5 to the origin's Y.
        if (b == GoblinVillage.Build.MINE) {
            LevelRenderer.m_109646_(pose, lines,
                    new AABB(o.m_123341_() - 4, o.m_123342_() - 5, o.m_123343_() - 4, o.m_123341_() + 4, o.m_123342_(), o.m_123343_() + 4),
                    r, gr, bl, 0.7F);
        }
        pose.m_85849_();
        // Ending the batch for the line type submits the queued vertices now, while the camera
        // translation used to build them still applies.
        buffers.m_109912_(RenderType.m_110504_());
    }
}
