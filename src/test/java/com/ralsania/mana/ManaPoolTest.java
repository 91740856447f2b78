/*
 * Tests ManaManager's mana pool on fresh players, which start at MAX_MANA. tryConsume either pays
 * the whole cost or refuses and charges nothing, and reaching 0 applies MANA_EXHAUSTED. With a
 * soul converter in the inventory, a shortfall is paid from experience at XP_PER_MANA per mana.
 * With ManaManager subscribed, one mana returns after REGEN_TICKS player ticks, and set clamps
 * values to MAX_MANA.
 */
package com.ralsania.mana;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModEffects;
import com.ralsania.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The player's mana pool: spending, exhaustion, experience as a reserve, and regeneration. */
class ManaPoolTest {

    @Test
    void spendingTheLastManaExhaustsThePlayer() {
        ServerPlayer player = player(level());
        assertEquals(ManaManager.MAX_MANA, ManaManager.get(player));

        // Spending 3 leaves mana above 0, so there is no exhaustion yet.
        assertTrue(ManaManager.tryConsume(player, 3));
        assertEquals(ManaManager.MAX_MANA - 3, ManaManager.get(player));
        assertFalse(player.m_21023_(ModEffects.MANA_EXHAUSTED.get()));

        // Spending exactly what is left brings mana to 0, and that is what exhausts the player.
        assertTrue(ManaManager.tryConsume(player, ManaManager.MAX_MANA - 3));
        assertEquals(0, ManaManager.get(player));
        assertTrue(player.m_21023_(ModEffects.MANA_EXHAUSTED.get()));
    }

    @Test
    void aCostBeyondThePoolIsRefusedAndChargesNothing() {
        ServerPlayer player = player(level());
        assertFalse(ManaManager.tryConsume(player, ManaManager.MAX_MANA + 1));
        assertEquals(ManaManager.MAX_MANA, ManaManager.get(player));
        // A cost of 0 is accepted even though nothing is spent.
        assertTrue(ManaManager.tryConsume(player, 0));
    }

    @Test
    void aSoulConverterPaysTheShortfallWithExperience() {
        ServerPlayer player = player(level());
        ManaManager.set(player, 1);
        player.m_150109_().m_36054_(new ItemStack(ModItems.SOUL_CONVERTER.get()));
        // Level 10 with no progress toward the next level is 10² + 6 × 10 = 160 total experience.
        player.f_36078_ = 10;

        assertEquals(160, ManaManager.totalXp(player));
        // A cost of 2 with 1 mana: the 1 mana is spent and the missing 1 is bought with
        // XP_PER_MANA experience.
        assertTrue(ManaManager.tryConsume(player, 2));
        assertEquals(0, ManaManager.get(player));
        assertEquals(160 - ManaManager.XP_PER_MANA, ManaManager.totalXp(player));
    }

    @Test
    void oneManaComesBackEveryRegenIntervalUpToTheCap() {
        subscribe(ManaManager.class);
        ServerPlayer player = player(level());
        ManaManager.set(player, ManaManager.MAX_MANA - 1);

        // Ticks 1 through REGEN_TICKS - 1 restore nothing; the tick posted after the check brings
        // the count to REGEN_TICKS and restores one mana.
        for (int i = 1; i < ManaManager.REGEN_TICKS; i++)
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertEquals(ManaManager.MAX_MANA - 1, ManaManager.get(player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertEquals(ManaManager.MAX_MANA, ManaManager.get(player));

        // Setting above the cap stores MAX_MANA.
        ManaManager.set(player, ManaManager.MAX_MANA + 5);
        assertEquals(ManaManager.MAX_MANA, ManaManager.get(player));
    }
}
