package com.ralsania.client;

import com.ralsania.apocalypse.ApocalypseSmithing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of smithing: opens {@link SmithingScreen} or
 * {@link GemSmithScreen}, tracks the grind each player is working so its item
 * is drawn lying on the bench, and while a smithing screen is open in a
 * detached camera view turns the camera toward the screen's target.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class SmithingClient {

    private SmithingClient() {
    }

    /** A grind in progress: the bench position and the item shown on it. */
    private record Grind(BlockPos pos, ItemStack show) {
    }

    /** Player entity id to the grind they are working. */
    private static final Map<Integer, Grind> GRINDS = new HashMap<>();

    public static void onStart(int entity, int mode, BlockPos pos, ItemStack show) {
        Minecraft mc = Minecraft.m_91087_();
        // Mode 1 tracks no grind, so nothing is drawn on the bench for it. Modes other than 1 and
        // 2 still get a grind.
        if (mode != ApocalypseSmithing.FORGE) {
            GRINDS.put(entity, new Grind(pos, show));
        }
        // Grinds of other players are only drawn. The screen opens only for the local player,
        // where mode 2 picks GemSmithScreen.
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == entity) {
            mc.m_91152_(mode == ApocalypseSmithing.GEM
                    ? new GemSmithScreen(pos, show)
                    : new SmithingScreen(mode, pos));
        }
    }

    /**
     * The grind is dropped for any player, but the screen is told only when it belongs to the
     * local player and is a SmithingScreen.
     */
    public static void onEnd(int entity) {
        GRINDS.remove(entity);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == entity
                && mc.f_91080_ instanceof SmithingScreen s) {
            s.serverEnded();
        }
    }

    /** Draw the item lying flat at {@code at}, turned toward {@code tip}. */
    public static void lying(PoseStack ps, MultiBufferSource buf, ItemStack stack,
                             Vec3 at, Direction tip, float scale, int light) {
        ps.m_85836_();
        ps.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Order matters, since rotations do not commute: first the yaw taken from tip's
        // components, then the -90° turn, then the 45° turn.
        ps.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(-tip.m_122429_(), -tip.m_122431_())));
        ps.m_252781_(Axis.f_252529_.m_252977_(-90));
        ps.m_252781_(Axis.f_252403_.m_252977_(45));
        ps.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.f_118083_, ps, buf, Minecraft.m_91087_().f_91073_, 0);
        ps.m_85849_();
    }

    /** Client time of the last hammer hit; starts far enough back that no shake shows. */
    static long lastHit = -100;

    @SubscribeEvent
    public static void onSmithingLogoutClient(ClientPlayerNetworkEvent.LoggingOut e) {
        // Entity ids are per connection, so stale grinds would otherwise match new entities.
        GRINDS.clear();
    }

    @SubscribeEvent
    public static void onSmithingCamera(ViewportEvent.ComputeCameraAngles e) {
        // Only a detached camera is turned toward the target.
        if (Minecraft.m_91087_().f_91080_ instanceof SmithingScreen s) {
            if (e.getCamera().m_90594_()) {
                Vec3 d = s.target.m_82546_(e.getCamera().m_90583_());
                double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
                e.setYaw((float) (Mth.m_14136_(-d.f_82479_, d.f_82481_) * 57.2957763671875));
                e.setPitch((float) (-Mth.m_14136_(d.f_82480_, h) * 57.2957763671875));
            }
            // When a smithing screen is open without a detached camera, the angles are left
            // unchanged.
            return;
        }
    }

    /** Every tracked grind's item lying flat on its bench, with a shake that
     *  fades out over six ticks after {@link #lastHit}. */
    @SubscribeEvent
    public static void onSmithingRender(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || GRINDS.isEmpty() || mc.f_91073_ == null) {
            return;
        }
        PoseStack ps = e.getPoseStack();
        Vec3 cam = e.getCamera().m_90583_();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        float time = ClientClock.now() + e.getPartialTick();
        // Pruning runs before the loop. Removing entries while iterating values() would throw.
        GRINDS.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        for (Grind g : GRINDS.values()) {
            BlockState st = mc.f_91073_.m_8055_(g.pos());
            // Benches without a facing property, such as a replaced block, fall back to NORTH.
            Direction f = st.m_61138_(HorizontalDirectionalBlock.f_54117_)
                    ? st.m_61143_(HorizontalDirectionalBlock.f_54117_)
                    : Direction.NORTH;
            // lastHit is shared, so every bench shakes together. For example, 3 ticks after a hit
            // gives shake 0.5 and a lift of 0.53 + 0.015. From 6 ticks on, shake is 0.
            float shake = Math.max(0, 1 - (time - lastHit) / 6f);
            double jitter = Mth.m_14031_(time * 3.1f) * 0.02 * shake;
            // The offset is in camera-relative space because the pose stack here is
            // camera-relative.
            Vec3 at = Vec3.m_82512_(g.pos()).m_82520_(jitter, 0.53 + shake * 0.03, -jitter)
                    .m_82546_(cam);
            int light = LevelRenderer.m_109541_(mc.f_91073_, g.pos().m_7494_());
            lying(ps, buf, g.show(), at, f, 1f, light);
        }
        buf.m_109911_();
    }
}
