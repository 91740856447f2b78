/*
 * Hands SlimeFx and SlimeShieldSync packets to their client handlers with a play-to-client
 * context. Each test then follows the local player's velocity over hand-posted client ticks, or
 * the shield state that SlimeBraceletClient.shielding reports.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The slime bracelet on the client: the elastic launch and the slime shield. */
class SlimeBraceletClientTest {
    private static final Supplier<NetworkEvent.Context> FROM_SERVER =
            () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);

    @AfterEach
    void leave() {
        ticks(70); // any flight times out
        ClientStart.stop();
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void launch(int entity) {
        // Every launch carries the velocity 1, 0.5, 0, and the test expects the player to have
        // exactly that speed afterwards.
        new ModNetwork.SlimeFx(entity, 3, 0x55FF55, false, new float[]{1.0F, 0.5F, 0.0F}).handle(FROM_SERVER);
    }

    @Test
    void anElasticLaunchCarriesTheLocalPlayerWithLessAirDragUntilItLands() {
        LocalPlayer p = ClientStart.player();
        // The player is marked grounded first, so reading it as not grounded after the launch
        // shows that the launch itself lifted it.
        p.m_6853_(true);
        launch(p.m_19879_());
        assertEquals(new Vec3(1.0, 0.5, 0.0), p.m_20184_());
        assertFalse(p.m_20096_());

        ticks(1);
        // the game's own 0.91 air drag follows, which leaves 0.985 of the speed per tick
        assertEquals(0.985 / 0.91, p.m_20184_().f_82479_, 1e-5);

        // Grounding the player again ends the flight within the next ticks. After that, a further
        // tick leaves the velocity untouched.
        p.m_6853_(true);
        ticks(3);
        Vec3 landed = p.m_20184_();
        ticks(1);
        assertEquals(landed, p.m_20184_(), "the flight ended on landing");
    }

    @Test
    void aLaunchForSomeoneElseLeavesTheLocalPlayerAlone() {
        LocalPlayer p = ClientStart.player();
        // A launch sent for any other entity id leaves the local player's velocity at zero.
        launch(p.m_19879_() + 1000);
        assertEquals(Vec3.f_82478_, p.m_20184_());
    }

    @Test
    void theShieldLastsWhileTheServerReportsHealthLeft() {
        LocalPlayer p = ClientStart.player();
        // With 6 health left the shield is up. A sync with 0 health ends it, even though the last
        // flag is still true.
        new ModNetwork.SlimeShieldSync(p.m_19879_(), 6F, 0x55FF55, true).handle(FROM_SERVER);
        assertTrue(SlimeBraceletClient.shielding(p));
        new ModNetwork.SlimeShieldSync(p.m_19879_(), 0F, 0x55FF55, true).handle(FROM_SERVER);
        assertFalse(SlimeBraceletClient.shielding(p));
    }
}
