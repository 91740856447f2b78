/*
 * Gives the local player one extra upward boost per airborne stretch on each tick's end phase, if
 * DoubleJump.has allows it. Static flags carry state between ticks and reset whenever the player
 * is not airborne as computed here. A boost also notifies the server and spawns a particle ring.
 */
package com.ralsania.client;

import com.ralsania.mastery.DoubleJump;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DoubleJumpClient {
    private DoubleJumpClient() {}

    /**
     * used blocks further boosts until the player is re-armed; wasDown holds last tick's key state
     * so only a fresh press fires.
     */
    private static boolean used, wasDown;
    private static int airTicks;

    @SubscribeEvent
    public static void onDoubleJumpTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91080_ != null) return;

        boolean down = mc.f_91066_.f_92089_.m_90857_();
        boolean airborne = !p.m_20096_() && !p.m_20069_() && !p.m_6147_()
                && !p.m_150110_().f_35935_ && !p.m_20159_();
        if (airborne) airTicks++; else { // ground, water, climbing, flying or riding re-arms the jump
            used = false; airTicks = 0;
        }

        // airTicks > 2 ignores presses during the first two airborne ticks.
        if (down && !wasDown && !used && airTicks > 2 && !p.m_21255_() && DoubleJump.has(p)) {
            used = true;
            Vec3 v = p.m_20184_();
            // Vertical speed is set, not added, so the boost is the same whether rising or
            // falling.
            p.m_20334_(v.f_82479_ * 1.15, 0.62, v.f_82481_ * 1.15);
            p.f_19812_ = true;
            p.f_19789_ = 0;
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.DoubleJump());
            // Eight particles at 45° steps on a 0.4 ring, drifting outward and slightly down.
            for (int i = 0; i < 8; i++) { // ring of particles around the feet
                double a = i * Math.PI / 4;
                mc.f_91073_.m_7106_(ParticleTypes.f_123796_, p.m_20185_() + Math.cos(a) * 0.4,
                        p.m_20186_(), p.m_20189_() + Math.sin(a) * 0.4, Math.cos(a) * 0.05, -0.02, Math.sin(a) * 0.05);
            }
        }
        wasDown = down;
    }
}
