/*
 * Checks how ManaManager.tryConsume draws on condensed orbs once the player's own mana is set to
 * zero, and how mage armour shortens mana regeneration. orb() builds stable or unstable orbs with
 * a stored amount. The pouch is filled through ManaPouchItem.save and read back through its all
 * and mana methods. Totals come from CondensedManaOrbItem.total, which counts the pouch too, as
 * the 2 + 5 = 7 check shows.
 */
package com.ralsania.item;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Condensed mana orbs, the pouch that carries them, and mage armour. */
class ManaItemsTest {

    private static ItemStack orb(boolean stable, int mana) {
        ItemStack orb = new ItemStack((stable ? ModItems.STABLE_MANA_ORB : ModItems.UNSTABLE_MANA_ORB).get());
        CondensedManaOrbItem.setStored(orb, mana);
        return orb;
    }

    @Test
    void unstableOrbsPayFirstAndCrackWhenEmptyThenThePouchPays() {
        ServerPlayer p = player(level());
        ManaManager.set(p, 0);
        p.m_150109_().m_36054_(orb(false, 2));
        ItemStack pouch = new ItemStack(ModItems.MANA_POUCH.get());
        ManaPouchItem.save(pouch, List.of(orb(true, 5)));
        p.m_150109_().m_36054_(pouch);
        assertEquals(7, CondensedManaOrbItem.total(p));

        // Taking 3 from a loose unstable orb worth 2 and a pouch orb worth 5 leaves 4. The
        // unstable orb gives its 2 and disappears, and the pouch orb gives 1, dropping to 4.
        assertTrue(ManaManager.tryConsume(p, 3));
        assertEquals(4, CondensedManaOrbItem.total(p));
        assertEquals(4, ManaPouchItem.mana(ManaPouchItem.all(p).get(0)));
        for (ItemStack s : p.m_150109_().f_35974_) assertFalse(s.m_150930_(ModItems.UNSTABLE_MANA_ORB.get()));

        // 5 is more than the 4 left, so the call fails and takes nothing, and the total is still
        // 4.
        assertFalse(ManaManager.tryConsume(p, 5));
        assertEquals(4, CondensedManaOrbItem.total(p));
    }

    @Test
    void aStackedUnstableOrbDrainedToZeroCracksAndLeavesNoEmptyOrb() {
        ServerPlayer p = player(level());
        ManaManager.set(p, 0);
        ItemStack two = orb(false, 3);
        // Two unstable orbs share one stack that stores 3. Consuming 3 must crack one of them and
        // leave a single orb, with 3 still counted.
        two.m_41764_(2);
        p.m_150109_().m_36054_(two);
        assertTrue(ManaManager.tryConsume(p, 3));
        int orbs = 0;
        for (ItemStack s : p.m_150109_().f_35974_)
            if (s.m_150930_(ModItems.UNSTABLE_MANA_ORB.get())) orbs += s.m_41613_();
        assertEquals(1, orbs);
        assertEquals(3, CondensedManaOrbItem.total(p));
    }

    @Test
    void eachMagePieceShortensTheManaRegenTowardsTheFullSetValue() {
        ServerPlayer p = player(level());
        // With no mage pieces the base value comes back unchanged. Helmet and chestplate bring it
        // to 1450, and all four pieces give REGEN_FULL.
        assertEquals(ManaManager.REGEN_TICKS, MageArmorItem.regenTicks(p, ManaManager.REGEN_TICKS));
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModExtras.MAGE_HELMET.get()));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModExtras.MAGE_CHESTPLATE.get()));
        assertEquals(1450, MageArmorItem.regenTicks(p, ManaManager.REGEN_TICKS));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModExtras.MAGE_LEGGINGS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModExtras.MAGE_BOOTS.get()));
        assertEquals(MageArmorItem.REGEN_FULL, MageArmorItem.regenTicks(p, ManaManager.REGEN_TICKS));
    }
}
