/*
 * Tests the werewolf transformation run by Werewolf's player-tick handler. charge subscribes
 * Werewolf, sets the hold and runs CHARGE_TICKS ticks, so each call is one full charge. Each test
 * sets sneaking and a mana amount, changes the amulet, and then reads transformed and the mana
 * left.
 */
package com.ralsania.werewolf;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Werewolf form: a sneaking, bare-handed hold with the alpha amulet worn turns the player, for one mana. */
class WerewolfFormTest {

    /** One player tick as the game runs it: the clock advances, then the tick event fires. */
    static void tick(ServerPlayer p) {
        p.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static void charge(ServerPlayer p) {
        subscribe(Werewolf.class);
        Werewolf.hold(p, true);
        for (int i = 0; i < Werewolf.CHARGE_TICKS; i++)
            tick(p);
    }

    @Test
    void aFullChargeWithTheAmuletTransformsForOneManaAndAnotherRevertsForFree() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        ManaManager.set(p, 2);
        charge(p);
        // Sneaking with two mana does not transform the player while no amulet is worn.
        assertFalse(Werewolf.transformed(p), "no amulet worn");

        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.ALPHA_AMULET.get()));
        // An unbound alpha amulet worn in the chest slot reads as kind 2.
        assertEquals(2, Werewolf.amuletKind(p));
        charge(p);
        assertTrue(Werewolf.transformed(p));
        assertEquals(1, ManaManager.get(p));
        // A second full charge while transformed reverts the player, and mana stays at 1.
        charge(p);
        assertFalse(Werewolf.transformed(p));
        assertEquals(1, ManaManager.get(p), "reverting is free");
    }

    @Test
    void theFormEndsWhenTheManaRunsDry() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        ManaManager.set(p, 1);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.ALPHA_AMULET.get()));
        charge(p);
        // One mana pays for the transform. Ten further ticks at zero mana are enough for the form
        // to end.
        for (int i = 0; i < 10; i++) tick(p);
        assertFalse(Werewolf.transformed(p));
    }

    @Test
    void anAmuletBoundToAnotherPlayerInTheInventoryDoesNotTransform() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        ManaManager.set(p, 2);
        ItemStack foreign = new ItemStack(ModItems.ALPHA_AMULET.get());
        // The amulet is bound to a second player and kept in main-inventory slot 5, and it does
        // not let p transform.
        AlphaAmuletItem.bind(foreign, player(level()));
        p.m_150109_().f_35974_.set(5, foreign);
        charge(p);
        assertFalse(Werewolf.transformed(p));
    }

    @Test
    void withoutManaTheChargeFails() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        ManaManager.set(p, 0);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.ALPHA_AMULET.get()));
        charge(p);
        assertFalse(Werewolf.transformed(p));
    }
}
