package com.ralsania.client;

import com.ralsania.mastery.BowTree;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bow sway: holding a drawn bow past a steady window makes the camera wobble, with the amplitude
 * growing the longer the draw is held. Once the draw stops, the sway state is reset.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class BowSwayClient {
    private BowSwayClient() {}

    private static final int STEADY_TICKS = 120; // the grace window: 6 seconds of hold

    private static float lastYaw, lastPitch;

    @SubscribeEvent
    public static void onBowSway(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Any interruption zeroes the stored offsets, so the next sway starts without a stale
        // delta.
        if (p == null || mc.m_91104_() || !p.m_6117_()
                || !BowTree.isBow(p.m_21211_())) {
            lastYaw = lastPitch = 0;
            return;
        }
        // The partial tick keeps the wobble smooth between ticks.
        float t = p.m_21252_() + (float) event.getPartialTick();
        if (t < STEADY_TICKS) { lastYaw = lastPitch = 0; return; } // held still: steady aim
        // Amplitude grows by 1 per 50 ticks past the window and caps at 1.6, reached at t = 200.
        float amp = Math.min(1.6F, (t - STEADY_TICKS) / 50F); // wobble only after the window
        float yaw = amp * (Mth.m_14031_(t * 0.07F) + 0.2F * Mth.m_14031_(t * 0.43F));
        float pitch = amp * 0.6F * (Mth.m_14031_(t * 0.14F) + 0.25F * Mth.m_14031_(t * 0.37F));
        // Apply only the change since the last frame so the player's own aim is kept.
        p.m_146922_(p.m_146908_() + yaw - lastYaw);
        // Pitch is clamped to -90..90 after the delta is added.
        p.m_146926_(Mth.m_14036_(p.m_146909_() + pitch - lastPitch, -90F, 90F));
        lastYaw = yaw;
        lastPitch = pitch;
    }
}
