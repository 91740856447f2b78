package com.ralsania.client;

import com.ralsania.voiddim.eclipse.DragonCannonItem;
import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Over-the-shoulder camera for the third-person back view: the camera sits
 * behind the player's right shoulder, and the player turns to face whatever
 * the screen centre points at. Toggled with its own key; draws its own
 * crosshair.
 */
public final class ShoulderCamClient {

    public static final KeyMapping KEY =
            new KeyMapping("key.ralsania.shoulder_cam",
                    KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_TAB,
                    "key.categories.ralsania");

    private static final ResourceLocation ICONS =
            new ResourceLocation("textures/gui/icons.png");

    private static final double DISTANCE = 2.6;           // behind the eye
    private static final double WYVERN_DISTANCE = 5.0;    // further back while riding a wyrm
    private static final double SIDE = 0.85;              // to the player's right
    private static final double RAISE = 0.15;             // slightly ABOVE eye level
    private static final double AIM_RANGE = 256.0;        // aim ray length

    /**
     * Turned on by the key or devEnable. Turned off by the key or by a failed camera move.
     */
    private static boolean enabled;

    /**
     * Dev/testing hook: turns the shoulder cam on without using the key.
     */
    static void devEnable() {
        enabled = true;
    }

    // ---- Per-frame camera state ----
    private static boolean tracking;
    private static float camYaw, camPitch;     // camera angles, kept apart from the player's
    /**
     * Recorded after this frame's turn toward the aim point, so next frame's difference is only
     * new look input.
     */
    private static float lastYaw, lastPitch;   // player angles after the previous frame

    private ShoulderCamClient() {}

    /**
     * Leaving the back view makes this false without clearing enabled, so the mode resumes on
     * returning to that view.
     */
    public static boolean active() {
        var mc = Minecraft.m_91087_();
        return enabled && mc.f_91074_ != null
                && mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK;
    }

    @Mod.EventBusSubscriber(
            modid = "ralsania",
            bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static class ShoulderModBusEvents {
        @SubscribeEvent
        public static void registerShoulderKey(
                RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    /** Cached reflective Camera.setPosition (see the camera handler). */
    private static Method setPosition;

    @Mod.EventBusSubscriber(
            modid = "ralsania",
            value = Dist.CLIENT)
    public static class ShoulderForgeBusEvents {

        // Toggle the mode on key press, only while in the third-person back view.
        @SubscribeEvent
        public static void onShoulderTick(
                TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            var mc = Minecraft.m_91087_();
            // Drains every queued press. Presses made outside the back view are consumed but
            // change nothing.
            while (KEY.m_90859_()) {
                if (mc.f_91074_ == null || mc.f_91066_.m_92176_()
                        != CameraType.THIRD_PERSON_BACK) continue;
                enabled = !enabled;
                mc.f_91074_.m_5661_(Component.m_237115_(
                        enabled ? "message.ralsania.shoulder_on"
                                : "message.ralsania.shoulder_off"), true);
            }
        }

    /**
     * Places the camera behind the shoulder and turns the player toward the
     * aim point.
     */
    @SubscribeEvent
    public static void onShoulderCamera(
            ViewportEvent.ComputeCameraAngles event) {
        var mc = Minecraft.m_91087_();
        // Only while the camera follows the local player itself.
        if (active() && mc.m_91288_() == mc.f_91074_) {
            var player = mc.f_91074_;
            // The first frame seeds the camera from the player's angles so the view doesn't jump.
            if (!tracking) {
                tracking = true;
                camYaw = player.m_146908_();
                camPitch = player.m_146909_();
            } else {
                // The camera follows the player's look changes since the
                // last frame, not the player's absolute angles.
                camYaw += Mth.m_14177_(player.m_146908_() - lastYaw);
                camPitch = Mth.m_14036_(
                        camPitch + (player.m_146909_() - lastPitch), -90f, 90f);
            }
            event.setYaw(camYaw);
            event.setPitch(camPitch);
            final LocalPlayer p = player;
            {
                final LocalPlayer entity = player;
                final float partial = (float) event.getPartialTick();
                final Vec3 eye = entity.m_20299_(partial);
                final Vec3 fwd = Vec3.m_82498_(camPitch, camYaw);
                // Right shoulder = horizontal axis perpendicular to the
                // camera's forward direction.
                Vec3 right = fwd.m_82537_(new Vec3(0, 1, 0));
                // Looking straight up or down, the cross product is near zero. A fixed +x axis
                // stands in so normalising never divides by almost nothing.
                right = (right.m_82556_() < 1.0e-4) ? new Vec3(1, 0, 0) : right.m_82541_();
                // Riding a wyrm moves the camera further back, out and up;
                // a crowned wyrm pushes it back further still.
                boolean wyvern = entity.m_20202_()
                        instanceof EclipseWyrmEntity;
                // A crowned wyrm only lengthens the distance back. Side and raise keep the wyrm
                // values.
                boolean crowned = entity.m_20202_()
                        instanceof EclipseWyrmEntity cw
                        && cw.crowned();
                double back = crowned ? 7.5
                        : wyvern  ? WYVERN_DISTANCE
                                  : DISTANCE;
                double side = wyvern ? 1.19 : SIDE;
                double raise = wyvern ? 0.65 : RAISE;
                final Vec3 want = eye.m_82549_(fwd.m_82490_(-back))
                        .m_82549_(right.m_82490_(side))
                        .m_82520_(0, raise, 0);

                Vec3 to = want;
                // If blocks sit between the eye and the wanted camera spot,
                // stop short of them so the camera never ends up in a wall.
                final BlockHitResult hit =
                        p.m_9236_().m_45547_(new ClipContext(eye, want,
                                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
                if (hit.m_6662_() != HitResult.Type.MISS) {
                    final Vec3 d = want.m_82546_(eye);
                    // Stops 0.25 short of the hit along the eye-to-camera line. The floor at 0
                    // puts the camera at the eye when the hit is closer than that.
                    final double len = Math.max(0, hit.m_82450_().m_82554_(eye) - 0.25);
                    to = eye.m_82549_(d.m_82541_().m_82490_(len));
                }

                // Any reflection failure turns the mode off.
                try {
                    // The lookup is cached after success. After a failure the field stays null, so
                    // the next enable tries again.
                    if (setPosition == null)
                        setPosition = ObfuscationReflectionHelper
                                .findMethod(Camera.class, "m_90581_", Vec3.class);
                    setPosition.invoke(event.getCamera(), to);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    enabled = false;
                }

                // Aim: cast along the camera's forward direction, starting
                // level with the eye, to the first block or entity hit, then
                // turn the player from the eye toward that point.
                final double START = Math.max(0, eye.m_82546_(to).m_82526_(fwd));
                final Vec3 startPt = to.m_82549_(fwd.m_82490_(START));
                final Vec3 maxPt = startPt.m_82549_(fwd.m_82490_(AIM_RANGE));
                Vec3 aim = maxPt;
                final BlockHitResult blockHit = p.m_9236_().m_45547_(
                        new ClipContext(startPt, maxPt, ClipContext.Block.OUTLINE,
                                ClipContext.Fluid.NONE, p));
                if (blockHit.m_6662_() != HitResult.Type.MISS)
                    aim = blockHit.m_82450_();
                // The entity search only covers start to aim, already cut short by any block hit,
                // so entities behind a wall are ignored.
                EntityHitResult entityHit =
                        ProjectileUtil.m_37287_(
                                p, startPt, aim,
                                new AABB(startPt, aim).m_82400_(1),
                                e -> !e.m_5833_() && e.m_6087_()
                                        && e != p,
                                startPt.m_82557_(aim));
                if (entityHit != null) aim = entityHit.m_82450_();
                final Vec3 d = aim.m_82546_(eye);
                // Skips a direction too short to give angles.
                if (d.m_82556_() > 1.0e-4) {
                    // 57.29... converts radians to degrees. The -90 puts yaw 0 on +z, so a
                    // direction straight along +z gives atan2 90° and yaw 0.
                    final float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_)
                            * 57.2957763671875) - 90f;
                    float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(
                            d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
                    // Turn the player straight to the aim point and shift the
                    // previous-frame angles by the same amount.
                    final float dy = Mth.m_14177_(yaw - p.m_146908_());
                    final float dp = pitch - p.m_146909_();
                    // Adding the same delta to f_19859_ and f_19860_ keeps their gap to the new
                    // angles unchanged, so the interpolated frame shows no sweep.
                    p.m_146922_(p.m_146908_() + dy); p.f_19859_ += dy;
                    p.m_146926_(Mth.m_14036_(pitch, -90f, 90f)); p.f_19860_ += dp;
                }
            }
            lastYaw = player.m_146908_();
            lastPitch = player.m_146909_();
            return;
        }
        // Leaving the mode: give the player the camera's angles so the view
        // doesn't jump.
        if (tracking && mc.f_91074_ != null) {
            mc.f_91074_.m_146922_(camYaw); mc.f_91074_.f_19859_ = camYaw;
            mc.f_91074_.m_146926_(camPitch); mc.f_91074_.f_19860_ = camPitch;
        }
        // Cleared on every frame outside the mode, so the next entry seeds the angles again.
        tracking = false;
    }

    /** Small dot crosshair drawn while the HUD is hidden. */
    @SubscribeEvent
    public static void onMiniCrosshair(
            TickEvent.RenderTickEvent event) {
        var mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END
                || !active()
                || !mc.f_91066_.f_92062_
                || mc.f_91080_ != null
                || mc.f_91073_ == null
                || (mc.f_91074_ != null && mc.f_91074_.m_21205_().m_41720_()
                        instanceof DragonCannonItem)) return;
        var win = mc.m_91268_();
        // Save the current projection, paint ours, then put the saved one back.
        final Matrix4f savedProj = RenderSystem.getProjectionMatrix();
        final VertexSorting savedSort = RenderSystem.getVertexSorting();
        // Orthographic in GUI-scaled units, with depth from 1000 to 21000. The -11000 shift below
        // puts the drawing midway in that range.
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0, (float) (win.m_85441_()
                        / win.m_85449_()), (float) (win.m_85442_()
                        / win.m_85449_()), 0, 1000, 21 * 1000),
                VertexSorting.f_276633_);
        final PoseStack mv = RenderSystem.getModelViewStack();
        // Pushed here and popped before the projection is restored, so the shared stack is left as
        // found.
        mv.m_85836_();
        mv.m_166856_();
        mv.m_252880_(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();

        final var g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        final int w = g.m_280182_(), h = g.m_280206_();
        RenderSystem.disableDepthTest();
        // A 4×4 translucent dark square under a 2×2 white one. On a 480-wide screen they cover x
        // 238–242 and 239–241.
        g.m_280509_(w / 2 - 2, h / 2 - 2, w / 2 + 2, h / 2 + 2, 0x70000000);
        g.m_280509_(w / 2 - 1, h / 2 - 1, w / 2 + 1, h / 2 + 1, 0xFFFFFFFF);
        g.m_280262_();
        RenderSystem.enableDepthTest();

        mv.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(savedProj, savedSort);
    }

    /** Crosshair drawn from the vanilla icon texture while the HUD is shown,
     *  with an inverting blend so it stays visible over any colour. */
    @SubscribeEvent
    public static void onShoulderCrosshair(
            RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay
                .CROSSHAIR.type() || !active() || Minecraft.m_91087_().f_91066_
                .f_92062_ || (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_()
                .f_91074_.m_21205_().m_41720_() instanceof DragonCannonItem)) return;
        var g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        RenderSystem.enableBlend();
        // The colour becomes src·(1 − dst) + dst·(1 − src). For example, white over a 0.2
        // background gives 0.8, so the mark contrasts with what lies beneath.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        // The first 15×15 cell of the icon texture, centred. Width 480 gives x = 232.
        g.m_280218_(ICONS, Mth.m_14143_((w - 15) / 2f),
                Mth.m_14143_((h - 15) / 2f), 0, 0, 15, 15);
        // Restores the default blend before the next overlay draws.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
}
