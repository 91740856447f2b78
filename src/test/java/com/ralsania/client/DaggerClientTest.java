/*
 * Checks that the DaggerSpinFx packet, handled on the client for the local player's entity id,
 * moves that player on each END-phase client tick: a positive duration gives a whirl lasting that
 * many ticks, a negative one a dash.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.network.ModNetwork;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The dagger's whirl and dash as the server starts them on the client. */
class DaggerClientTest {

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void spinFx(LocalPlayer p, float charge, int duration) {
        new ModNetwork.DaggerSpinFx(p.m_19879_(), charge, duration)
                .handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @Test
    void aWhirlCarriesThePlayerAlongItsLookUntilItsDurationEnds() {
        LocalPlayer p = ClientStart.player();
        spinFx(p, 0.5F, 10);
        tick();
        assertTrue(DaggerClient.spin(p, 0) >= 0);
        // With charge 0.5 the first tick sets the z velocity to 0.16.
        assertEquals(0.16, p.m_20184_().f_82481_, 1e-9);

        for (int i = 0; i < 12; i++) tick();
        // Velocity is zeroed before the last tick so a whirl still running would show as new
        // motion; it stays 0 and spin returns -1.
        p.m_20334_(0, 0, 0);
        tick();
        assertEquals(-1, DaggerClient.spin(p, 0));
        assertEquals(0.0, p.m_20184_().f_82481_);
    }

    @Test
    void aDashIsDrivenByItsChargeThenCutToAThirdOnce() {
        LocalPlayer p = ClientStart.player();
        spinFx(p, 1.0F, -5);
        tick();
        assertEquals(1.1, p.m_20184_().f_82481_, 1e-9);
        for (int i = 0; i < 10; i++) tick();
        // After ten more ticks the dash speed of 1.1 from charge 1.0 is down to 0.3 of itself,
        // 0.33.
        assertEquals(1.1 * 0.3, p.m_20184_().f_82481_, 1e-9);
    }
}
