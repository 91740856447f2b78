/*
 * Drives weapon-skill input through the Forge client tick bus. Each test arms a sword whose tree
 * has learned the thrust, presses or releases the use key, and posts end-phase client ticks so the
 * skill input can count how long the key is held. Charge is read through SkillInput.charge, which
 * answers -1 while no meter shows and otherwise a fraction of SwordTree.THRUST_FULL. The charge
 * overlay is rendered into GuiGraphics subclasses that capture labels or fill colours instead of
 * drawing. The key, SwordTree.TREE.client and the started client are shared static state, so leave
 * resets all three after each test.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.SwordTree;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Weapon skills on the client: holding the skill's key charges it, the meter follows, releasing casts it. */
class WeaponSkillInputTest {

    /**
     * The key is released first and 30 ticks are run so the release is processed before the tree
     * tag is emptied and the client stopped; otherwise the next test could start in the middle of
     * a hold.
     */
    @AfterEach
    void leave() {
        Minecraft.m_91087_().f_91066_.f_92095_.m_7249_(false);
        ticks(30);
        SwordTree.TREE.client = new CompoundTag();
        ClientStart.stop();
    }

    /**
     * Posts n end-phase client ticks, the only clock these tests use to advance charging.
     */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A sword in hand whose tree has taught the thrust, which a sword binds to the use key. */
    private static LocalPlayer swordsman() {
        LocalPlayer p = ClientStart.player();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModGoblins.ORK_BONE_SWORD.get()));
        // Starting from an empty tag keeps learned nodes and slots from earlier tests out, then
        // only the thrust node is marked learned.
        SwordTree.TREE.client = new CompoundTag();
        SwordTree.TREE.client.m_128379_("n.thrust", true);
        // Checks that slot 1 now holds the thrust, so a broken setup fails here rather than later
        // as a wrong charge.
        assertEquals("thrust", ActiveSkills.equipped(p, 1).id());
        return p;
    }

    private static void useKey(boolean down) {
        Minecraft.m_91087_().f_91066_.f_92095_.m_7249_(down);
    }

    /**
     * Traces the meter: after 3 ticks the hold still counts as a tap, so charge is -1; 10 more
     * make 13 ticks and a charge of 13 / THRUST_FULL; THRUST_FULL - 13 more bring the total to
     * THRUST_FULL and the charge to exactly 1. One tick after release the meter is gone and
     * SwordClient.thrust reports a non-negative value, so the cast started at once.
     */
    @Test
    void holdingTheUseKeyChargesTheThrustAndReleasingCastsIt() {
        LocalPlayer p = swordsman();
        useKey(true);
        ticks(3);
        assertEquals(-1F, SkillInput.charge(p, "thrust", 0F), "a tap shows no meter");
        assertTrue(ActiveSkills.clientHoldingRight());
        ticks(10);
        assertEquals(13F / SwordTree.THRUST_FULL, SkillInput.charge(p, "thrust", 0F), 1e-6F);
        ticks(SwordTree.THRUST_FULL - 13);
        assertEquals(1F, SkillInput.charge(p, "thrust", 0F));

        useKey(false);
        ticks(1);
        assertEquals(-1F, SkillInput.charge(p, "thrust", 0F));
        assertFalse(ActiveSkills.clientHoldingRight());
        assertTrue(SwordClient.thrust(p, 0F) >= 0F, "the thrust plays at once");
    }

    /**
     * Holding for THRUST_FULL - 1 ticks leaves it one tick short of full, so after release
     * SwordClient.thrust stays at -1 and nothing is cast.
     */
    @Test
    void aSwordThrustReleasedShortOfFullChargeCastsNothing() {
        LocalPlayer p = swordsman();
        useKey(true);
        ticks(SwordTree.THRUST_FULL - 1);
        useKey(false);
        ticks(1);
        assertEquals(-1F, SwordClient.thrust(p, 0F));
    }

    /** The labels the registered charge overlay draws this frame. */
    private static List<String> meter() {
        List<String> labels = new ArrayList<>();
        // Overrides this drawing method to record each component's string instead of drawing it.
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_()) {
            @Override
            public void m_280653_(Font font, Component text, int x, int y, int color) {
                labels.add(text.getString());
            }
        };
        // Finds the overlay by its registration id, throwing if it was never registered, and
        // renders one frame at 854 by 480 with a partial tick of 0 and a null first argument.
        ClientStart.overlays().getRegistrations().stream().filter(r -> r.id().equals("weapon_skill_charge"))
                .findFirst().orElseThrow().overlay().render(null, g, 0.0F, 854, 480);
        return labels;
    }

    /** The colours the registered charge overlay fills this frame. */
    private static List<Integer> fills() {
        List<Integer> colours = new ArrayList<>();
        // Same lookup as meter, but this override records the colour of each filled rectangle.
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_()) {
            @Override
            public void m_280509_(int x1, int y1, int x2, int y2, int color) {
                colours.add(color);
            }
        };
        ClientStart.overlays().getRegistrations().stream().filter(r -> r.id().equals("weapon_skill_charge"))
                .findFirst().orElseThrow().overlay().render(null, g, 0.0F, 854, 480);
        return colours;
    }

    @Test
    void aCleanCutRowWhoseTwoSpansOverlapStillHoldsItsBestZone() {
        LocalPlayer p = swordsman();
        // Clean cut is learned and put into slot 1, where the thrust sat.
        SwordTree.TREE.client.m_128379_("n.clean_cut", true);
        SwordTree.TREE.client.m_128359_("slot.1", "clean_cut");
        // Seeding the player's random with 2 fixes where the two spans land, and one tick into the
        // hold the best-zone colour must still be among the fills.
        p.m_217043_().m_188584_(2L); // the second span lands on the first one's best segments
        useKey(true);
        ticks(1);
        assertTrue(fills().contains(0xFF50E040), "a best zone to release the cut on");
    }

    /**
     * Three ticks of hold still count as a tap and draw no label; the fourth makes the overlay
     * draw exactly one label, the thrust's skill key.
     */
    @Test
    void theChargeMeterUnderTheCrosshairShowsOnceTheHoldIsNoLongerATap() {
        swordsman();
        useKey(true);
        ticks(3);
        assertTrue(meter().isEmpty());
        ticks(1);
        assertEquals(List.of("skill.ralsania.thrust"), meter());
    }
}
