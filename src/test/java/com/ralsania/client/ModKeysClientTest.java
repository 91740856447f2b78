/*
 * Drives the mod's key bindings by clicking each key once and posting a client tick, then checks
 * the effect. The talisman key opens its wheel only when a talisman is in the inventory. The roll
 * key pushes the grounded player forward and starts a cooldown that blocks a second roll. The
 * shoulder key toggles the shoulder camera only in the back view, and the tablet key shows a
 * message when no tablet is carried. leave() restores first person and lets the roll cooldown run
 * out before stopping.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModItems;
import com.ralsania.storage.ModStorage;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The talisman wheel, dodge roll, shoulder camera and mana tablet keys. */
class ModKeysClientTest {

    @AfterEach
    void leave() {
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The wait happens before stopping, so a roll started in one test cannot block the next
        // test's press.
        ticks(60); // lets a roll's cooldown run out
        ClientStart.stop();
        ticks(1);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void press(KeyMapping key) {
        // Counts one click of the key's bound input, the way a real press would, before any
        // handler has seen it.
        KeyMapping.m_90835_(key.getKey());
        // The handlers read key clicks on the client tick, so the effect only shows after this
        // tick.
        ticks(1);
    }

    @Test
    void theTalismanKeyOpensTheWheelOnlyWithATalismanCarried() {
        LocalPlayer p = ClientStart.player();
        press(TalismanClient.KEY);
        // Without a talisman the key opens no screen.
        assertNull(Minecraft.m_91087_().f_91080_);

        // Slot 9 lies outside the hotbar, so the talisman is carried but not held.
        p.m_150109_().m_6836_(9, new ItemStack(ModItems.BLOCK_TALISMAN.get()));
        press(TalismanClient.KEY);
        assertInstanceOf(TalismanWheelScreen.class, Minecraft.m_91087_().f_91080_);
        Minecraft mc = Minecraft.m_91087_();
        // Drawing the wheel once checks that it renders without throwing.
        mc.f_91080_.m_88315_(new GuiGraphics(mc, mc.m_91269_().m_110104_()), 0, 0, 0.0F);
    }

    @Test
    void theRollKeyDodgesForwardFromTheGroundThenWaitsForItsCooldown() {
        LocalPlayer p = ClientStart.player();
        p.m_6853_(true);
        press(RollClient.KEY);
        // With no movement keys held, the roll sends the player 1.05 along the z axis and lifts
        // them by 0.22.
        assertEquals(1.05, p.m_20184_().f_82481_, 1e-6, "no keys held: straight ahead");
        assertEquals(0.22, p.m_20184_().f_82480_, 1e-6);
        assertTrue(RollClient.progress(p.m_19879_(), 0F) >= 0F);
        assertTrue(RollClient.cooldown(0F) > 0F);

        p.m_20256_(Vec3.f_82478_);
        // A second press during the cooldown leaves the zeroed velocity untouched.
        press(RollClient.KEY);
        assertEquals(Vec3.f_82478_, p.m_20184_());
    }

    @Test
    void theShoulderKeyTogglesTheCameraOnlyInTheBackView() {
        ClientStart.player();
        // The first press is made while still in first person and must not turn the shoulder
        // camera on.
        press(ShoulderCamClient.KEY);
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertFalse(ShoulderCamClient.active(), "a press in first person changes nothing");

        press(ShoulderCamClient.KEY);
        assertTrue(ShoulderCamClient.active());
        press(ShoulderCamClient.KEY);
        assertFalse(ShoulderCamClient.active());
    }

    @Test
    void theTabletKeySaysSoWhenNoTabletIsCarried() {
        // The Told player replaces the client player so the tablet handler's messages are
        // collected in its bar list.
        BlueprintClientTest.Told p = new BlueprintClientTest.Told((ClientLevel) ClientStart.player().m_9236_());
        Minecraft.m_91087_().f_91074_ = p;
        press(TabletClient.KEY);
        assertEquals(List.of("message.ralsania.tablet_none"), p.bar);

        p.bar.clear();
        p.m_150109_().m_6836_(9, new ItemStack(ModStorage.TABLET.get()));
        press(TabletClient.KEY);
        assertTrue(p.bar.isEmpty(), "with a tablet the server is asked to open it");
    }
}
