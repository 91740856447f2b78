/*
 * Checks the Herfestus Master and the table rules through three independent tests, each building
 * its own level from ModStart.level(). Summoning is first tested directly. It is then tested
 * through the world: a dormant anvil is set, a player uses it, and the Herfestus found near it is
 * killed with a source tied to that player. The cost test needs no world, only two throwaway
 * enchantments that differ in rarity and in whether their single overridden method returns true.
 */
package com.ralsania.herfestus;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Master comes once to an anvil, called by the empowered Herfestus's fall; his table charges for the levels an enchantment gains. */
class MasterAndTableTest {

    @Test
    void theMasterIsSummonedOncePerAnvil() {
        TestLevel level = level();
        BlockPos anvil = new BlockPos(0, 70, 0);
        // Summoning twice at the same position must leave exactly one Master in the 96-wide query
        // around the anvil, so the second call adds nothing.
        HerfestusMasterEntity.summon(level, anvil);
        HerfestusMasterEntity.summon(level, anvil);
        assertEquals(1, level.m_6443_(HerfestusMasterEntity.class, new AABB(anvil).m_82400_(96), e -> true).size());
    }

    @Test
    void theEmpoweredHerfestusFallingCallsTheMasterToHisAnvil() {
        TestLevel level = level();
        BlockPos anvil = new BlockPos(300, 70, 0);
        level.m_7731_(anvil, ModHerfestus.DORMANT_ANVIL.get().m_49966_(), 3);
        ServerPlayer p = player(level);
        // Using the dormant anvil is expected to bring a Herfestus near it; get(0) throws if none
        // appears, which fails the test before the Master checks run.
        ModHerfestus.DORMANT_ANVIL.get().m_6227_(level.m_8055_(anvil), level, anvil, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(anvil), Direction.UP, anvil, false));
        AABB around = new AABB(anvil).m_82400_(96);
        HerfestusEntity h = level.m_6443_(HerfestusEntity.class, around, e -> true).get(0);
        // No Master exists yet at this point; only the death below, with a source attributed to
        // the player, calls him to the anvil.
        assertEquals(0, level.m_6443_(HerfestusMasterEntity.class, around, e -> true).size());
        h.m_6667_(h.m_269291_().m_269075_(p));
        assertEquals(1, level.m_6443_(HerfestusMasterEntity.class, around, e -> true).size());
    }

    @Test
    void theTableChargesOnlyForTheNewLevelsAndTheTreasureFeeOnce() {
        Enchantment rareTreasure = new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) {
            @Override public boolean m_6591_() { return true; }
        };
        Enchantment common = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) { };
        // Expected prices: the rare treasure enchantment costs 11 for its first level and 12 going
        // from level 1 to 3, so the treasure fee is not charged per level. A common one costs 2
        // for one new level. When no level is gained (1 to 1), the price still stays at 1.
        assertEquals(11, HerfestusTableMenu.cost(rareTreasure, 1, 0));
        assertEquals(12, HerfestusTableMenu.cost(rareTreasure, 3, 1));
        assertEquals(2, HerfestusTableMenu.cost(common, 1, 0));
        assertEquals(1, HerfestusTableMenu.cost(common, 1, 1), "never below one");
    }
}
