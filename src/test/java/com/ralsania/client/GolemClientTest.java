/*
 * Checks that a golem-form sync packet handled as if sent by the server marks the local player as
 * transformed and makes the player's render event report itself cancelled, and that a second
 * packet turns both back. It also checks that the client's stored forms are cleared once the
 * client stops and one more client tick ends. The sync helper feeds packets straight into their
 * handler with a play-to-client context, so no network is involved.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralsania.herfestus.GolemForm;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The golem transformation on the client: synced from the server, drawn instead of the player. */
class GolemClientTest {

    @AfterEach
    void leave() {
        // Stopping and then posting one END client tick is the order the second test relies on to
        // empty GolemForm.CLIENT, so each test starts with no stored forms.
        ClientStart.stop();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void sync(LocalPlayer p, boolean on) {
        // The packet carries the player's entity id, the on or off flag and a block id, and is
        // handled directly as a server-to-client packet.
        new ModNetwork.GolemSync(p.m_19879_(), on, "minecraft:stone")
                .handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    private static boolean playerDrawnNormally(LocalPlayer p) {
        Minecraft mc = Minecraft.m_91087_();
        PlayerRenderer renderer = mc.m_91290_().m_114382_(p);
        // post returns true when a listener cancels the event, so a false result here means the
        // render pre-event was cancelled and the golem was drawn in the player's place.
        return !MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, renderer, 0.0F, new PoseStack(),
                mc.m_91269_().m_110104_(), 0xF000F0));
    }

    @Test
    void aTransformedPlayerIsDrawnAsTheGolemUntilTheServerEndsIt() {
        LocalPlayer p = ClientStart.player();
        assertTrue(playerDrawnNormally(p));

        sync(p, true);
        assertTrue(GolemForm.transformed(p));
        assertFalse(playerDrawnNormally(p));

        sync(p, false);
        assertFalse(GolemForm.transformed(p));
        assertTrue(playerDrawnNormally(p));
    }

    @Test
    void leavingTheWorldForgetsEverySyncedForm() {
        LocalPlayer p = ClientStart.player();
        sync(p, true);
        ClientStart.stop();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertTrue(GolemForm.CLIENT.isEmpty());
    }
}
