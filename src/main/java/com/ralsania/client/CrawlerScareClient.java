/*
 * Plays a timed jump scare on the client. start() stamps the clock into a static field, layers six
 * sounds and starts a screen shake. An overlay drawn above all others reads that timestamp each
 * frame and draws for DURATION. It then sets the field back to -1, which switches it off. Nothing
 * draws until start() has been called, and calling it again restarts the timeline.
 */
package com.ralsania.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the crawler scare: a full-screen face that lunges in with
 * jitter and red flashes, layered sounds and a screen shake, then fades out.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CrawlerScareClient {

    private static final ResourceLocation FACE =
            new ResourceLocation("ralsania", "textures/gui/crawler_scare.png");

    private static final long DURATION = 1400L;
    /**
     * -1 means idle. Otherwise it holds the Util.m_137550_ clock value at which the scare began,
     * in the same units as DURATION.
     */
    private static long start = -1L;
    /**
     * Shared across frames; it produces fresh jitter for every frame drawn.
     */
    private static final Random RND = new Random();

    private CrawlerScareClient() { }

    /** Starts the scare: plays the layered sounds and shakes the screen. */
    public static void start() {
        Minecraft mc = Minecraft.m_91087_();
        // Overwrites any scare already running, so each call restarts the animation from its first
        // frame.
        start = Util.m_137550_();
        SoundManager sm = mc.m_91106_();
        // Six sounds start together in the same call, each with its own pair of float settings.
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_215769_, 1.5f, 1.0f));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11922_, 0.55f, 1.0f));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11850_, 0.6f, 1.0f));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12363_, 1.3f, 1.0f));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11921_, 0.5f, 1.0f));
        sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_215771_, 1.8f, 0.8f));
        ShakeClient.start(3.0f, 26);
    }

    @SubscribeEvent
    public static void registerCrawlerOverlay(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("crawler_scare", (gui, graphics, partialTick, width, height) -> {
            if (start < 0) return;
            long t = Util.m_137550_() - start;
            // Once past DURATION, the overlay resets start itself, so later frames return at the
            // idle check.
            if (t > DURATION) { start = -1; return; }
            // k runs from 0 at the start to 1 at DURATION.
            float k = t / (float) DURATION;

            // Alpha holds at 1 until 80% through, then fades linearly: at t=1260, k=0.9 and
            // alpha=0.5.
            float alpha = k > 0.8f ? 1f - (k - 0.8f) / 0.2f : 1f;
            int a = (int) (235 * alpha);
            // The first 60 time units flash white, and the backdrop is near black after that; the
            // backdrop alpha peaks at 235.
            int tint = (t < 60 ? 0xFFFFFF : 0x050003);
            graphics.m_280509_(0, 0, width, height, (a << 24) | tint);

            // Punch in hard at the start, then a slow creep with manic jitter.
            float size = t < 90 ? 0.6f + 0.9f * (t / 90f) : 1.5f + 0.25f * k;
            // At t=45 the size is 1.05 of the shorter screen side. From t=90 it creeps from about
            // 1.52 to 1.75, so the face overflows the screen.
            int pixel = (int) (Math.min(width, height) * size);
            // Jitter spans about ±9 pixels at the start and shrinks to ±3.6 at k=1.
            int jx = (int) ((RND.nextFloat() - 0.5f) * 18f * (1f - k * 0.6f));
            int jy = (int) ((RND.nextFloat() - 0.5f) * 18f * (1f - k * 0.6f));
            int x = width / 2 - pixel / 2 + jx;
            int y = height / 2 - pixel / 2 + jy + (int) (pixel * 0.05f);

            // Every third slot of 70 is red: t 0–69 is red, 70–209 is not, and 210–279 is red
            // again.
            boolean red = (t / 70) % 3 == 0;
            RenderSystem.enableBlend();
            graphics.m_280246_(1f, red ? 0.55f : 1f, red ? 0.55f : 1f, alpha);
            // The whole 512x512 texture is scaled to a pixel-sized square.
            graphics.m_280411_(FACE, x, y, pixel, pixel, 0f, 0f, 512, 512, 512, 512);
            // Resets the tint so that later GUI drawing is not colored.
            graphics.m_280246_(1f, 1f, 1f, 1f);

            // A pulsing dark red gradient along the top and bottom edges.
            int v = (int) (120 * alpha * (0.6f + 0.4f * Mth.m_14031_(t * 0.05f)));
            // Each band is a tenth of the screen width tall, but never less than 8 pixels.
            int band = Math.max(8, width / 10);
            graphics.m_280024_(0, 0, width, band, (v << 24) | 0x600000, 0x600000);
            graphics.m_280024_(0, height - band, width, height, 0x600000, (v << 24) | 0x600000);
            RenderSystem.disableBlend();
        });
    }
}
