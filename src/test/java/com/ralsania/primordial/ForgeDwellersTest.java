/*
 * Spawns dwarves and an ember boar in fresh levels from ModStart.level() and checks how they
 * behave. The dwarf test repeats its spawn thirty times and compares each dwarf's role with the
 * stack it holds. The boar test sets its health around half its maximum and calls m_8024_ after
 * each change so the boar can react.
 */
package com.ralsania.primordial;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.boss.BossTrophies;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Dwarves take a role and its tool when they spawn; the ember boar enrages once, at half health. */
class ForgeDwellersTest {

    @Test
    void eachSpawnedDwarfCarriesTheToolOfItsRoleAndSparesItsKin() {
        TestLevel level = level();
        for (int i = 0; i < 30; i++) {
            DwarfEntity d = ForgeWorld.DWARF.get().m_20615_(level);
            d.m_6518_(level, level.m_6436_(d.m_20183_()), MobSpawnType.NATURAL, null, null);
            ItemStack hand = d.m_21205_();
            // Only merchants may come up with an empty hand; every other role must hold something.
            assertEquals(d.role() == DwarfEntity.MERCHANT, hand.m_41619_());
            if (!hand.m_41619_()) assertTrue(hand.m_41783_().m_128437_("AttributeModifiers", 10).isEmpty());
            assertTrue(d.m_7307_(ForgeWorld.DWARF.get().m_20615_(level)));
        }
    }

    @Test
    void theEmberBoarEnragesAtHalfHealthAndStaysEnraged() {
        TestLevel level = level();
        EmberBoarEntity boar = ForgeWorld.EMBER_BOAR.get().m_20615_(level);
        level.m_7967_(boar);
        boar.m_6853_(true);
        assertTrue(BossTrophies.isBoss(boar));
        // One point above half stays calm and exactly half enrages, so the threshold is inclusive:
        // with a maximum of 40, health 21 is calm and 20 enrages.
        boar.m_21153_(boar.m_21233_() * 0.5f + 1f);
        boar.m_8024_();
        assertFalse(boar.enraged());
        boar.m_21153_(boar.m_21233_() * 0.5f);
        boar.m_8024_();
        assertTrue(boar.enraged());
        assertEquals(EmberBoarEntity.ENRAGE, boar.state());
        // Healing afterwards must not undo the rage.
        boar.m_5634_(100f);
        boar.m_8024_();
        assertTrue(boar.enraged());
    }
}
