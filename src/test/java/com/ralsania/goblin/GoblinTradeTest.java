/*
 * Tests goblin shops through the merchant calls on goblins given a role, none of them added to the
 * level. goblin() sets the role with FIRE and false. Offers come from m_6616_, and each m_6996_
 * call records one trade, from which tradeLevel is read.
 */
package com.ralsania.goblin;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.junit.jupiter.api.Test;

/** Goblin shops grow with trade: each level crossed adds its role's offers; the shaman keeps one orb, repriced. */
class GoblinTradeTest {

    private static GoblinEntity goblin(TestLevel level, int role) {
        GoblinEntity g = ModGoblins.GOBLIN.get().m_20615_(level);
        g.setRole(role, GoblinEntity.FIRE, false);
        return g;
    }

    @Test
    void tenTradeXpOpensTheSecondTierOfAnArchersShop() {
        GoblinEntity archer = goblin(level(), GoblinEntity.ARCHER);
        MerchantOffers offers = archer.m_6616_();
        int first = offers.size();
        MerchantOffer arrows = offers.get(0);
        // The first offer is traded four times: the level stays 1 and the list keeps its size; the
        // fifth trade gives level 2 and more offers.
        for (int i = 0; i < 4; i++) archer.m_6996_(arrows);
        assertEquals(1, archer.tradeLevel());
        assertEquals(first, offers.size());
        archer.m_6996_(arrows);
        assertEquals(2, archer.tradeLevel());
        assertTrue(offers.size() > first);
    }

    @Test
    void theShamanKeepsASingleOrbOfferPricedForHerLevel() {
        GoblinEntity shaman = goblin(level(), GoblinEntity.SHAMAN);
        MerchantOffers offers = shaman.m_6616_();
        // m_6621_ gets 9 before a single trade on the first offer with positive m_45379_, and that
        // trade must bring her to level 2.
        shaman.m_6621_(9);
        shaman.m_6996_(offers.stream().filter(o -> o.m_45379_() > 0).findFirst().orElseThrow());
        assertEquals(2, shaman.tradeLevel());
        assertEquals(1, offers.stream().filter(o -> o.m_45368_().m_150930_(ModItems.UNSTABLE_MANA_ORB.get())).count());
        // offers.get(0) must be the orb offer, and its orb capacity must equal shamanOrbMana for
        // the level just reached.
        assertEquals(GoblinEntity.shamanOrbMana(shaman.tradeLevel()), CondensedManaOrbItem.capacity(offers.get(0).m_45368_()));
    }
}
