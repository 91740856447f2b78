package com.ralsania.herfestus;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The Master comes once to an anvil; his table charges for the levels an enchantment gains. */
class MasterAndTableTest {

    @Test
    void theMasterIsSummonedOncePerAnvil() {
        TestLevel level = level();
        BlockPos anvil = new BlockPos(0, 70, 0);
        HerfestusMasterEntity.summon(level, anvil);
        HerfestusMasterEntity.summon(level, anvil);
        assertEquals(1, level.m_6443_(HerfestusMasterEntity.class, new AABB(anvil).m_82400_(96), e -> true).size());
    }

    @Test
    void theTableChargesOnlyForTheNewLevelsAndTheTreasureFeeOnce() {
        Enchantment rareTreasure = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) {
            @Override public boolean m_6591_() { return true; }
        };
        Enchantment common = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) { };
        assertEquals(11, HerfestusTableMenu.cost(rareTreasure, 1, 0));
        assertEquals(12, HerfestusTableMenu.cost(rareTreasure, 3, 1));
        assertEquals(2, HerfestusTableMenu.cost(common, 1, 0));
        assertEquals(1, HerfestusTableMenu.cost(common, 1, 1), "never below one");
    }
}
