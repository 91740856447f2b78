/*
 * Hands server packets straight to their handle methods and reads what the client handlers then do
 * to camera-angle and fog events posted on the Forge bus. Shake and laser effects run down on
 * client ticks, which ticks() posts by hand. The purple moon tint instead moves with each fog
 * colour event. Some tests swap the client level for the forge dimension or a night level to
 * switch the fog rules.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.network.ModNetwork;
import com.ralsania.primordial.ModPrimordial;

import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Effects the server triggers on the client, and the fog of the forge world and the purple moon. */
class ServerEffectsClientTest {
    /**
     * A fresh play-to-client context is made for each handled packet, with its second argument
     * null.
     */
    private static final Supplier<NetworkEvent.Context> FROM_SERVER =
            () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);

    @AfterEach
    void leave() {
        ticks(300); // lets every running effect run out while the level is still there
        ClientStart.stop();
    }

    private static void ticks(int n) {
        // Only END-phase client ticks are posted, and the timed effects in these tests count down
        // on them.
        for (int i = 0; i < n; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static boolean shaking() {
        // Every angle starts at zero, so any non-zero angle after posting can only come from a
        // handler's shake.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.5, 0F, 0F, 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        return angles.getPitch() != 0F || angles.getYaw() != 0F || angles.getRoll() != 0F;
    }

    @Test
    void aShakePacketShakesTheCameraForItsTicks() {
        ClientStart.player();
        assertFalse(shaking());
        new ModNetwork.Shake(2.0F, 10).handle(FROM_SERVER);
        assertTrue(shaking());
        ticks(10);
        // After its ten ticks the shake is over and all angles stay at zero.
        assertFalse(shaking());
    }

    @Test
    void aWeakerShakeDoesNotCutAStrongerOneShort() {
        ClientStart.player();
        new ModNetwork.Shake(3.0F, 40).handle(FROM_SERVER);
        // The weaker shake would run out after 2 ticks. Five ticks later the camera still shakes,
        // so the weaker shake did not replace the 40-tick one.
        new ModNetwork.Shake(0.5F, 2).handle(FROM_SERVER);
        ticks(5);
        assertTrue(shaking());
    }

    private static float[] fog() {
        // The fog starts neutral grey, 0.5 in each channel, so any tint shows as a channel moving
        // off 0.5.
        ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(new Camera(), 0.0, 0.5F, 0.5F, 0.5F);
        MinecraftForge.EVENT_BUS.post(fog);
        return new float[]{fog.getRed(), fog.getGreen(), fog.getBlue()};
    }

    @Test
    void theMegaLaserTintsTheFogNearItsImpactOnly() {
        LocalPlayer p = ClientStart.player();
        // The impact is at 0, 64, 0 with the colour 0xFF0000, pure red. Ten ticks later the fog's
        // red channel is above its green.
        new ModNetwork.MegaLaserFx(0, 64, 0, 100, 0xFF0000).handle(FROM_SERVER);
        ticks(10);
        float[] near = fog();
        assertTrue(near[0] > near[1], "reddened");

        p.m_6034_(250, 64, 0); // full strength within 60 blocks, none from 200 on
        // At 250 blocks the player is past the 200 where the tint stops, so the grey comes back
        // exactly.
        assertEquals(0.5F, fog()[0]);
        assertEquals(0.5F, fog()[1]);
    }

    @Test
    void theForgeWorldPushesItsFogOutOnlyThere() {
        ClientStart.player();
        ViewportEvent.RenderFog overworld = new ViewportEvent.RenderFog(new Camera(), 0.0, FogType.NONE, 192F, 10F);
        // post returns true only when a handler cancelled the event, so false here means the
        // overworld's fog is left as it was.
        assertFalse(MinecraftForge.EVENT_BUS.post(overworld));

        Minecraft.m_91087_().f_91073_ = new ClientLevel(ModPrimordial.DIMENSION);
        ViewportEvent.RenderFog forge = new ViewportEvent.RenderFog(new Camera(), 0.0, FogType.NONE, 192F, 10F);
        // In the forge dimension the event is cancelled and its distances are derived from the far
        // distance of 192: near is 192 × 0.6 = 115.2 and far is 192 × 1.05 = 201.6.
        assertTrue(MinecraftForge.EVENT_BUS.post(forge));
        assertEquals(115.2F, forge.getNearPlaneDistance(), 1e-3F);
        assertEquals(201.6F, forge.getFarPlaneDistance(), 1e-3F);
        ViewportEvent.RenderFog water = new ViewportEvent.RenderFog(new Camera(), 0.0, FogType.WATER, 192F, 10F);
        // Under water the forge world does not cancel the fog, but its fog colour still moves the
        // blue channel off grey.
        assertFalse(MinecraftForge.EVENT_BUS.post(water));
        assertNotEquals(0.5F, fog()[2]);
    }

    /** A client overworld with the stars fully out. */
    private static final class Night extends ClientLevel {
        Night() { super(Level.f_46428_); }

        /**
         * Returns 1 whatever the partial tick, so this level always reads as full night.
         */
        @Override
        public float m_104811_(float partial) { return 1.0F; }
    }

    @Test
    void aPurpleMoonTurnsTheNightFogPurpleByDegrees() {
        ClientStart.player();
        new ModNetwork.PurpleMoonSync(true).handle(FROM_SERVER);
        try {
            // By day the first fog call leaves green at 0.5 even with the moon on.
            assertEquals(0.5F, fog()[1], "no tint by day");
            Minecraft.m_91087_().f_91073_ = new Night();
            // first is how far green dropped on the first fog call at night.
            float first = 0.5F - fog()[1];
            for (int i = 0; i < 200; i++) fog();
            float[] later = fog();
            // After 200 more fog calls, with no ticks between them, green has dropped further, so
            // the tint grows with each fog call.
            assertTrue(later[1] < 0.5F - first, "the tint deepens");
            // Purple here means blue above red and red above green.
            assertTrue(later[0] > later[1] && later[2] > later[0], "purple");
        } finally {
            new ModNetwork.PurpleMoonSync(false).handle(FROM_SERVER);
            // After the moon is switched off, 2000 fog calls give the fading tint as many steps as
            // it may take to go before the next test.
            for (int i = 0; i < 2000; i++) fog();
        }
    }
}
