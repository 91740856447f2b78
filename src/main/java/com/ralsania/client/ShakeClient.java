/*
 * Holds one active camera shake in static fields that start sets and onCamera reads each frame,
 * adding sine offsets to pitch, yaw and roll. Time is ClientClock.now in ticks plus the frame's
 * partial tick. onCamera does nothing without a loaded level, while m_91104_ is true, or once the
 * shake's end tick has passed.
 */
package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of screen shake: decaying oscillation applied to the camera
 * angles each frame.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ShakeClient {
    private ShakeClient() {
    }

    private static float intensity;
    private static long until;
    /**
     * Starts at 1 and start clamps it to at least 1, so the division in onCamera never divides by
     * zero.
     */
    private static int length = 1;

    public static void start(float power, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = ClientClock.now();
        // A new shake replaces the current one only if that one has ended or the new power is at
        // least as strong; a weaker shake during a stronger one is dropped. Note that until uses
        // the raw ticks, so ticks of 0 ends at once.
        if (now >= until || power >= intensity) {
            intensity = power;
            length = Math.max(1, ticks);
            until = now + ticks;
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        float remaining = (until - ((float) ClientClock.now() + (float) event.getPartialTick()));
        if (remaining <= 0) {
            return;
        }
        float t = (float) ClientClock.now() + (float) event.getPartialTick();
        // Full strength for the first third, then a linear fade, e.g. length 20 with 10 remaining
        // gives 10 / 20 * 1.5 = 0.75 of intensity.
        float amp = intensity * Math.min(1f, remaining / length * 1.5f); // decay with a soft tail
        // Each axis uses its own frequency and phase so they don't move in lockstep, with yaw and
        // roll scaled down to 0.8 and 0.6.
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 2.9f) * amp);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 3.7f + 1.3f) * amp * 0.8f);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 2.3f + 2.1f) * amp * 0.6f);
    }
}
