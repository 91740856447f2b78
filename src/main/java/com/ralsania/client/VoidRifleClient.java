package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.VoidRifleItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side void-rifle handling: firing while aimed, aim-down-sights zoom,
 *  the first-person hold with both arms, the crosshair and the item tint. */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "ralsania")
public final class VoidRifleClient {
    private VoidRifleClient() {}

    /** 0 hip → 1 full aim, interpolated across partial ticks. */
    private static float ads, adsO;
    /**
     * pt 0 gives the previous tick's value, 1 the current one.
     */
    public static float ads(float pt) { return Mth.m_14179_(pt, adsO, ads); }

    @SubscribeEvent
    public static void onRifleAimShot(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        if (e.phase != TickEvent.Phase.START || p == null || mc.f_91080_ != null) return;
        if (!VoidRifleItem.aiming(p) || !(p.m_21205_().m_41720_() instanceof VoidRifleItem rifle)) return;
        // Fire on a fresh click or while the attack key is held.
        boolean pull = false;
        while (mc.f_91066_.f_92096_.m_90859_()) pull = true;
        if ((pull || mc.f_91066_.f_92096_.m_90857_())
                && !p.m_36335_().m_41519_(rifle)) {
            rifle.shoot(p.m_21205_(), p); // fire locally, then tell the server
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.RifleShot());
        }
    }

    @SubscribeEvent
    public static void onRifleTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        var p = Minecraft.m_91087_().f_91074_;
        // Store the previous value before updating, so ads(pt) blends between the last two ticks.
        adsO = ads;
        float want = (p != null && VoidRifleItem.aiming(p)) ? 1f : 0f;
        // The remaining gap shrinks by 0.6 each tick (1, 0.6, 0.36, …). It is under 0.01 by the
        // tenth tick and then snaps exactly to 0 or 1.
        ads += (want - ads) * 0.4f;
        if (Math.abs(want - ads) < 0.01f) ads = want;
    }

    /** Mild zoom-in while aiming. */
    @SubscribeEvent
    public static void onRifleFov(ComputeFovModifierEvent e) {
        if (VoidRifleItem.aiming(e.getPlayer()))
            e.setNewFovModifier(e.getNewFovModifier() * Mth.m_14179_(ads, 1f, 0.75f));
    }

    // ---- first-person rifle hold (scaled) -----------------------------------
    // Grip (where the hand sits), sight and foregrip, from model pixels to block-centred units.
    private static final Vector3f GRIP = px(8, 4.5f, 7), SIGHT = px(8, 13f, 2), FORE = px(8, 7.6f, -4);
    private static final float SCALE = 0.42f;
    /** In-hand tuning nudges (game units). */
    public static final float[] TUNE = {0, 0, 0, 0, 0}; // hipX, hipY, hipZ, sightY, sightZ
    private static Vector3f px(float x, float y, float z) {
        // Maps 0–16 model pixels to −0.5…0.5, e.g. px(8, 4.5, 7) = (0, −0.21875, −0.0625).
        return new Vector3f(x / 16f - .5f, y / 16f - .5f, z / 16f - .5f);
    }

    @SubscribeEvent
    public static void onRifleHand(RenderHandEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        if (p == null || !(p.m_21205_().m_41720_() instanceof VoidRifleItem)
                || !mc.f_91066_.m_92176_().m_90612_()) return;
        // Cancelled for both hands; only the main-hand event goes on to draw the rifle and both
        // arms.
        e.setCanceled(true); // replace vanilla hand/fist entirely
        if (e.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack stack = p.m_21205_();
        float pt = e.getPartialTick();
        float a = ads(pt);
        // Smoothstep eases both ends: 0.25 gives 0.156, 0.5 stays 0.5.
        a = a * a * (3f - 2f * a); // smoothstep hip↔sight
        float kick = p.m_36335_().m_41521_(stack.m_41720_(), pt);
        // Cubing makes recoil fade fast: half the cooldown left gives 0.125 of the full kick.
        kick *= kick * kick;
        float s = p.m_5737_() == HumanoidArm.RIGHT ? 1f : -1f;

        PoseStack pose = e.getPoseStack();
        // This push pairs with the final pop. The inner push at the item draw pairs with the pop
        // before it.
        pose.m_85836_();
        if (a > 0.5f) {
            // While sighted, drop the vanilla hand bob/sway so the rifle and
            // its hands stay centred on screen.
            pose.m_85850_().m_252922_().identity();
            pose.m_85850_().m_252943_().identity();
        }
        // At full aim the recoil is halved.
        float damp = 1f - a * 0.5f;
        // Recoil kick: push up and back, then pitch about the X axis.
        pose.m_252880_(0f, 0.025f * kick * damp, 0.07f * kick * damp);
        pose.m_252781_(Axis.f_252529_.m_252977_(6f * kick * damp));

        // Hip and sighted placements, lerped by the aim amount.
        float yaw = Mth.m_14179_(a, s * 3f, 0f);
        Matrix4f M = new Matrix4f().rotateY((float) Math.toRadians(yaw)).scale(SCALE);
        // Subtracting the transformed grip places the grip exactly on the hip point. Subtracting
        // the sight in adsT places the sight on the screen-centre point instead.
        Vector3f hipT = new Vector3f(s * (0.30f + TUNE[0]), -0.36f + TUNE[1], -0.6f + TUNE[2])
                .sub(M.transformPosition(new Vector3f(GRIP)));
        Vector3f adsT = new Vector3f(0, -0.04f + TUNE[3], -0.58f + TUNE[4])
                .sub(M.transformPosition(new Vector3f(SIGHT)));
        Vector3f t = hipT.lerp(adsT, a);
        // The translation is applied after the yaw and scale in M, so t is a final offset in hand
        // space.
        Matrix4f MF = new Matrix4f().translate(t).mul(M);

        // Hand targets are taken through the same MF as the item, so both arms meet the rendered
        // rifle.
        Vector3f gripW = MF.transformPosition(new Vector3f(GRIP));
        Vector3f foreW = MF.transformPosition(new Vector3f(FORE));
        var rend = (PlayerRenderer) mc.m_91290_().m_114382_(p);
        var mbs = e.getMultiBufferSource();
        int light = e.getPackedLight();
        // Shoulders sit at fixed points below the camera; each arm reaches for
        // its hand target on the rifle.
        boolean main = s > 0f;
        armTo(rend, p, pose, mbs, light, gripW, new Vector3f(s * 0.7f, -1.05f, 0.1f), main);
        armTo(rend, p, pose, mbs, light, foreW, new Vector3f(-s * 0.6f, -1.05f, 0.05f), !main);

        pose.m_85836_();
        pose.m_252931_(MF);
        mc.m_91291_().m_269128_(stack, ItemDisplayContext.NONE, light,
                OverlayTexture.f_118083_, pose, mbs, p.m_9236_(), 0);
        pose.m_85849_();
        pose.m_85849_();
    }

    /** Renders one arm on the current pose, pointing from a fixed shoulder
     *  to the hand target. */
    private static void armTo(PlayerRenderer rend,
                              LocalPlayer p, PoseStack pose,
                              MultiBufferSource mbs, int light,
                              Vector3f hand, Vector3f shoulder, boolean main) {
        Vector3f d = new Vector3f(hand).sub(shoulder).normalize();
        Quaternionf q = new Quaternionf()
                .rotationTo(0, 1, 0, d.x, d.y, d.z);
        q.rotateY((float) Math.toRadians(main ? -70 : 70)); // twist the arm about its own axis
        pose.m_85836_();
        pose.m_252880_(hand.x, hand.y, hand.z);
        pose.m_252781_(q);
        pose.m_252880_(main ? 0.375f : -0.375f, -0.72f, 0f);
        if (main) rend.m_117770_(pose, mbs, light, p);
        else rend.m_117813_(pose, mbs, light, p);
        pose.m_85849_();
    }

    // ---- crosshair ----------------------------------------------------------
    @SubscribeEvent
    public static void onRifleDot(RenderGuiOverlayEvent.Pre e) {
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        // Both crosshair handlers split on raw ads at 0.9, so exactly one of them returns early.
        if (ads > 0.9f) return; // fully aimed: onRifleCrosshair draws instead
        Minecraft mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        if (p == null || !(p.m_21205_().m_41720_() instanceof VoidRifleItem)
                || !mc.f_91066_.m_92176_().m_90612_()) return;
        e.setCanceled(true);
        // Below full aim: a small dot.
        int cx = e.getWindow().m_85445_() / 2, cy = e.getWindow().m_85446_() / 2;
        // A 4×4 dark square with a 2×2 white centre on top.
        e.getGuiGraphics().m_280509_(cx - 2, cy - 2, cx + 2, cy + 2, 0x90000000);
        e.getGuiGraphics().m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xF0FFFFFF);
    }

    @SubscribeEvent
    public static void onRifleCrosshair(RenderGuiOverlayEvent.Pre e) {
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        if (ads <= 0.9f) return; // not fully aimed: onRifleDot handles it
        e.setCanceled(true);
        var p = Minecraft.m_91087_().f_91074_;
        if (p == null || !(p.m_21205_().m_41720_() instanceof VoidRifleItem rifle)) return;
        GuiGraphics g = e.getGuiGraphics();
        int sw = e.getWindow().m_85445_(), sh = e.getWindow().m_85446_();
        int cx = sw / 2, cy = sh / 2;
        // Force full alpha onto the rifle colour for the GUI fill.
        int tint = 0xFF000000 | rifle.m_41121_(p.m_21205_());
        float heat = p.m_36335_().m_41521_(rifle, e.getPartialTick()); // 1→0
        // Dot plus four ticks whose gap widens with the shot cooldown.
        int gap = 3 + Math.round(heat * 4);
        int len = 4;
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF); // bright center dot
        g.m_280509_(cx - 1 - gap - len, cy - 1, cx - 1 - gap, cy + 1, tint); // left
        g.m_280509_(cx + 1 + gap, cy - 1, cx + 1 + gap + len, cy + 1, tint); // right
        g.m_280509_(cx - 1, cy - 1 - gap - len, cx + 1, cy - 1 - gap, tint); // up
        g.m_280509_(cx - 1, cy + 1 + gap, cx + 1, cy + 1 + gap + len, tint); // down
    }

    // ---- held-item transform: hip ↔ aimed position plus recoil --------------
    /** Returns true when the rifle hand transform was applied. */
    public static boolean handTransform(PoseStack pose, LocalPlayer p, HumanoidArm arm,
                                        ItemStack stack, float pt, float equip) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float a = ads(pt);
        a = a * a * (3f - 2f * a); // smoothstep hip→sights
        float k = p.m_36335_().m_41521_(stack.m_41720_(), pt);
        k *= k * k;
        // Equip progress lowers the item, and recoil pushes it up and back.
        pose.m_252880_(Mth.m_14179_(a, side * 0.56f, 0.0f),
            Mth.m_14179_(a, -0.52f, -0.66f) + k * 0.03f - equip * 0.6f,
            Mth.m_14179_(a, -0.72f, -0.78f) + k * 0.14f);
        pose.m_252781_(Axis.f_252529_.m_252977_(k * 9f));
        pose.m_252781_(Axis.f_252403_.m_252977_(side * k * 2f));
        // At full aim the scale is 0.75.
        float s = 1f - a * 0.25f; // slightly smaller when aimed
        pose.m_85841_(s, s, s);
        return true;
    }

    /** Tints layer 0 of the rifle item with the rifle's colour. */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class RifleColors {
        @SubscribeEvent
        public static void registerRifleColors(RegisterColorHandlersEvent.Item e) {
            e.register((stack, layer) -> {
                if (layer == 0 && stack.m_41720_() instanceof VoidRifleItem rifle) {
                    return rifle.m_41121_(stack);
                }
                // Other layers and other items stay untinted.
                return 0xFFFFFF;
            }, ModVoidMobs.VOID_RIFLE.get());
        }
    }
}
