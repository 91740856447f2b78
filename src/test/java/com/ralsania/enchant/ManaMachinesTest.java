/*
 * Places each machine at one fixed position, fills its nature energy directly with receiveNature,
 * and advances it with ModStart.tick, reading slots and energy afterwards. Slot 0 holds the item
 * being worked on; in the upgrader, slots 1 and 2 take the extra items needed to go past the
 * maximum. The mana well test instead lays a well, a cable and a battery in a row and sets the
 * level time before each tick.
 */
package com.ralsania.enchant;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

/** The enchant upgrader and the nature restorer, both run on stored nature energy. */
class ManaMachinesTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * A fresh unstable sword carrying only Enchantments.f_44977_ at the given level.
     */
    private static ItemStack sharp(int level) {
        ItemStack sword = new ItemStack(ModItems.UNSTABLE_SWORD.get());
        EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44977_, level), sword);
        return sword;
    }

    @Test
    void theUpgraderRaisesTheSelectedEnchantmentOnceItsCostIsPaid() {
        TestLevel level = level();
        place(level, POS, ModEnchantUpgrader.BLOCK.get());
        EnchantUpgraderBlockEntity be = (EnchantUpgraderBlockEntity) level.m_7702_(POS);
        ItemStack sword = sharp(2);
        be.m_6836_(0, sword);
        be.receiveNature(EnchantUpgraderBlockEntity.ENERGY_MAX);
        // Raising level 2 costs 36,000; after duration(2) ticks the enchantment stands at 3 and
        // exactly that cost has left a full store.
        int cost = EnchantUpgraderBlockEntity.cost(Enchantments.f_44977_, 2);
        assertEquals(36_000, cost);
        for (int i = 0; i < EnchantUpgraderBlockEntity.duration(2); i++) tick(level, POS);
        assertEquals(3, EnchantmentHelper.m_44843_(Enchantments.f_44977_, be.m_8020_(0)));
        assertEquals(EnchantUpgraderBlockEntity.ENERGY_MAX - cost, be.getEnergy());
    }

    @Test
    void goingPastTheMaximumWaitsForAManaOrbAndAVoidEssence() {
        TestLevel level = level();
        place(level, POS, ModEnchantUpgrader.BLOCK.get());
        EnchantUpgraderBlockEntity be = (EnchantUpgraderBlockEntity) level.m_7702_(POS);
        be.m_6836_(0, sharp(3));
        be.receiveNature(50_000);
        // With the enchantment at 3, the first tick spends nothing while the orb and essence slots
        // are empty, so energy stays at 50,000.
        tick(level, POS);
        assertEquals(50_000, be.getEnergy());
        be.m_6836_(1, new ItemStack(ModItems.MANA_ORB.get()));
        be.m_6836_(2, new ItemStack(ModItems.VOID_ESSENCE.get()));
        // Once both slots are filled, one tick takes exactly rate(…, 3) from the store.
        tick(level, POS);
        assertEquals(50_000 - EnchantUpgraderBlockEntity.rate(Enchantments.f_44977_, 3), be.getEnergy());
    }

    @Test
    void theRestorerMendsOnePointPerTickWhileItsEnergyLasts() {
        TestLevel level = level();
        place(level, POS, ModEnchantUpgrader.RESTORER.get());
        NatureRestorerBlock.Entity be = (NatureRestorerBlock.Entity) level.m_7702_(POS);
        ItemStack worn = new ItemStack(ModItems.UNSTABLE_SWORD.get());
        // The sword starts with a damage value of 5 and the restorer with 40 energy; three ticks
        // leave the damage at 3.
        worn.m_41721_(5);
        be.m_6836_(0, worn);
        be.receiveNature(40);
        for (int i = 0; i < 3; i++) tick(level, POS);
        assertEquals(3, be.m_8020_(0).m_41773_());
    }

    @Test
    void theManaWellFeedsABatteryOverACableAndGivesManaToAPlayerNearby() {
        TestLevel level = level();
        place(level, POS, ModEnchantUpgrader.MANA_WELL.get());
        // Well, cable and battery sit one block apart along x, and the well starts full.
        place(level, POS.m_122030_(1), ModEnchantUpgrader.MANA_CABLE.get());
        place(level, POS.m_122030_(2), ModEnchantUpgrader.MANA_BATTERY.get());
        ((NaturePulseBlock.Entity) level.m_7702_(POS)).receiveNature(NaturePulseBlock.Entity.ENERGY_MAX);
        ServerPlayer p = player(level);
        // The player stands at (0.5, 64, 3.5), near the well, and starts with 0 mana.
        p.m_6034_(0.5, 64, 3.5);
        level.m_7967_(p);
        ManaManager.set(p, 0);

        // A tick at level time 10 puts 1 mana into the battery but gives the player none; a tick
        // at time 120 gives the player 1.
        tick(level.time(10), POS);
        assertEquals(1, ((ManaBatteryBlock.Entity) level.m_7702_(POS.m_122030_(2))).mana());
        assertEquals(0, ManaManager.get(p));
        tick(level.time(120), POS);
        assertEquals(1, ManaManager.get(p));
    }
}
