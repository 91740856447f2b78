/*
 * Checks the client side of riding the wyvern by posting Forge events directly: an attack key
 * event whose cancellation and swing flag are read back, a camera-angles event that may move a
 * fresh Camera, and a client tick that sets the overlay message. Each test mounts the local player
 * through riding, which builds the wyvern from saved data so its owner field names that player.
 * The riding panel is rendered into a GuiGraphics subclass that records text instead of drawing
 * it. The camera type is an option shared between tests, so leave sets it back to first person
 * before stopping the client.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.ralsania.voiddim.eclipse.ModEclipse;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Riding the eclipse wyvern on the client: the basic attack, the pulled-back camera and the riding panel. */
class WyvernRideClientTest {

    @AfterEach
    void leave() {
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        ClientStart.stop();
    }

    /** The local player on its own wyvern, as the client loads it from the server's data. */
    private static LocalPlayer riding() {
        // Spawns a wyvern, writes it to a tag, adds the player's UUID under WyvernOwner and loads
        // it back, so ownership arrives the way saved data carries it. The wyvern is then added to
        // the level and the player mounted, and the mount must succeed.
        LocalPlayer p = ClientStart.player();
        EclipseWyrmEntity wyvern = ModEclipse.WYRM.get().m_20615_(p.m_9236_());
        CompoundTag saved = wyvern.m_20240_(new CompoundTag());
        saved.m_128362_("WyvernOwner", p.m_20148_());
        wyvern.m_20258_(saved);
        p.m_9236_().m_7967_(wyvern);
        assertTrue(p.m_20329_(wyvern));
        return p;
    }

    /**
     * Posts a main-hand attack interaction event with a first argument of 0 and returns it so
     * callers can read what the handlers did to it.
     */
    private static InputEvent.InteractionKeyMappingTriggered attack() {
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(0,
                Minecraft.m_91087_().f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(click);
        return click;
    }

    @Test
    void anEmptyHandedLeftClickOnTheWyvernIsItsBasicAttack() {
        // With an empty hand the click is cancelled and does not swing the arm; once the hand
        // holds an item, the same click goes through uncancelled.
        LocalPlayer p = riding();
        InputEvent.InteractionKeyMappingTriggered click = attack();
        assertTrue(click.isCanceled());
        assertFalse(click.shouldSwingHand());

        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        assertFalse(attack().isCanceled(), "a held item keeps the vanilla attack");
    }

    /**
     * Places the camera 4 blocks from the eye along z, posts the angles event, and returns where
     * the camera ends up, so any pull-back shows as a changed distance.
     */
    private static Vec3 camera(LocalPlayer p) {
        Camera cam = new Camera();
        cam.set(p.m_20299_(0F).m_82520_(0, 0, -4), 0F, 0F, true);
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(cam, 0.0, 0F, 0F, 0F));
        return cam.m_90583_();
    }

    /**
     * In first person the camera keeps its 4-block offset; in third person back it must end
     * exactly 7 blocks from the eye, within 1e-6.
     */
    @Test
    void theThirdPersonCameraIsPulledBackToSevenBlocks() {
        LocalPlayer p = riding();
        assertEquals(4.0, camera(p).m_82554_(p.m_20299_(0F)), 1e-6, "first person stays");
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertEquals(7.0, camera(p).m_82554_(p.m_20299_(0F)), 1e-6);
    }

    @Test
    void theRidingPanelShowsOnlyOnTheOwnersWyvern() {
        LocalPlayer p = riding();
        List<String> texts = new ArrayList<>();
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_()) {
            // Records each drawn string.
            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return x;
            }
        };
        WyvernRideClient.renderPanel(g, p, 0F, 854, 480);
        assertTrue(texts.contains("\u26a1"), "the stamina bar");

        // The stranger is put on the owner's vehicle and the owner is dismounted; rendering for
        // the stranger must then draw no text at all.
        texts.clear();
        LocalPlayer stranger = new LocalPlayer(Minecraft.m_91087_().f_91073_);
        stranger.m_20329_(p.m_20202_());
        p.m_8127_();
        WyvernRideClient.renderPanel(g, stranger, 0F, 854, 480);
        assertTrue(texts.isEmpty());
    }

    @Test
    void theKeyTickShowsTheDismountKeyForTheFirstSixTicksOfARide() {
        riding();
        Minecraft mc = Minecraft.m_91087_();
        // For six ticks in a row the overlay message is cleared and a start-phase tick must put
        // the dismount message back; on the seventh tick it stays empty. Mounting fresh through
        // riding is what makes these the first ticks of the ride.
        for (int i = 0; i < 6; i++) {
            mc.f_91065_.m_93063_(Component.m_237119_(), false);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            assertEquals("message.ralsania.wyvern_dismount", mc.f_91065_.overlayMessage().getString());
        }
        mc.f_91065_.m_93063_(Component.m_237119_(), false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        assertEquals("", mc.f_91065_.overlayMessage().getString());
    }
}
