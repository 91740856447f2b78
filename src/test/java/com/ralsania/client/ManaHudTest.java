/*
 * Renders the registered mana overlay into a GuiGraphics that records the strings passed to it,
 * and checks which numbers show. The client gets a game mode, mana is set through ManaManager, and
 * hud() renders one frame and returns the texts. The third test advances the client clock, marks
 * the player as a werewolf with the howl skill unlocked, starts that skill and checks the
 * cooldown's seconds in the overlay. leave() resets the game mode, the option flag, the werewolf
 * maps and the wolf tree, so no state carries over between tests.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WolfTree;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mana orb the HUD overlay draws above the hotbar. */
class ManaHudTest {

    @AfterEach
    void leave() {
        Minecraft.m_91087_().f_91072_ = null;
        Minecraft.m_91087_().f_91066_.f_92062_ = false;
        Werewolf.CLIENT.clear();
        WerewolfClient.COOLDOWN_END.clear();
        WolfTree.client = new CompoundTag();
        ClientStart.stop();
    }

    /** The texts the registered mana overlay draws this frame. */
    private static List<String> hud() {
        // The overlay is looked up by its registration id "mana", and orElseThrow fails the test
        // if the client start never registered it.
        RegisterGuiOverlaysEvent.Registration mana = ClientStart.overlays().getRegistrations().stream()
                .filter(r -> r.id().equals("mana")).findFirst().orElseThrow();
        Minecraft mc = Minecraft.m_91087_();
        List<String> texts = new ArrayList<>();
        // The override records each string and skips drawing, so the list holds exactly what the
        // overlay passed to m_280056_ this frame.
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_()) {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return x;
            }
        };
        // A null gui is passed and the screen is 854 by 480, so the overlay works from the
        // Minecraft instance alone.
        mana.overlay().render(null, g, 0.0F, 854, 480);
        return texts;
    }

    private static LocalPlayer survival() {
        LocalPlayer p = ClientStart.player();
        // Gives the client a game mode, which leave() sets back to null.
        Minecraft.m_91087_().f_91072_ = new MultiPlayerGameMode();
        return p;
    }

    @Test
    void theOrbShowsTheManaLeftWhileItIsShortOfTheMax() {
        LocalPlayer p = survival();
        ManaManager.set(p, 4);
        assertEquals(4, ManaManager.get(p));
        assertTrue(hud().contains("4"));

        ManaManager.set(p, ManaManager.max(p));
        // At full mana the maximum is not drawn, so the number only shows while mana is short.
        assertFalse(hud().contains(String.valueOf(ManaManager.max(p))));
    }

    @Test
    void nothingIsDrawnWithTheHudHidden() {
        LocalPlayer p = survival();
        ManaManager.set(p, 2);
        // With this option flag set the overlay draws no text at all, even with mana below the
        // maximum.
        Minecraft.m_91087_().f_91066_.f_92062_ = true;
        assertTrue(hud().isEmpty());
    }

    @Test
    void aWolfSkillCooldownCountsDownOnTheClockItWasStartedOn() {
        LocalPlayer p = survival();
        // The client clock runs apart from the level's game time.
        for (int i = 0; i < 100; i++) ClientClock.onClockTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // Marks the player's entity id as a werewolf with the value 1, then unlocks "howl" in the
        // client's wolf tree, before the skill starts.
        Werewolf.CLIENT.put(p.m_19879_(), 1);
        WolfTree.client.m_128379_("howl", true);
        WerewolfClient.onSkill(p.m_19879_(), 1);
        // A fresh howl has its whole 900-tick cooldown left: 45 seconds.
        assertTrue(hud().contains("45"));
    }
}
