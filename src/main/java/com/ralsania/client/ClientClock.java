package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side tick counter. It advances at the end of each client tick while a level is loaded
 * and the game is not paused.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ClientClock {

    /**
     * Never reset, so it keeps counting across levels; a long will not wrap in practice.
     */
    private static long ticks;

    private ClientClock() {}

    /** Monotonic client game-ticks, frozen while paused. Add a partial tick for smooth motion. */
    public static long now() {
        return ticks;
    }

    @SubscribeEvent
    public static void onClockTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // END phase only, so each tick counts once; with no level or while paused the clock holds
        // still.
        if (event.phase == TickEvent.Phase.END && mc.f_91073_ != null && !mc.m_91104_()) {
            ticks++;
        }
    }
}
