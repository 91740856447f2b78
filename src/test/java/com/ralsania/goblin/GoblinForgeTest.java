/*
 * Tests GoblinForge.craft with a goblin given the SMITH role and FIRE, and with recipes looked up
 * in GoblinForge.RECIPES. Materials are put in main inventory slots (f_35974_) and the offhand
 * list (f_35976_). Respect is a boolean stored under GoblinEntity.RESPECT in the player's
 * persistent data, and the dagger test crafts once before and once after setting it.
 */
package com.ralsania.goblin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.item.ManaPouchItem;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The goblin smith forges for respected players only, taking exactly the recipe's materials. */
class GoblinForgeTest {

    /**
     * Sums the counts of every main-inventory stack of item, so the result does not depend on
     * which slot a product or leftover lands in; one ingot left in slot 0 gives 1.
     */
    private static int count(ServerPlayer p, Item item) {
        return p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void aRespectedPlayerGetsTheDaggerForOneIngotAndFourBones() {
        TestLevel level = level();
        GoblinEntity smith = ModGoblins.GOBLIN.get().m_20615_(level);
        smith.setRole(GoblinEntity.SMITH, GoblinEntity.FIRE, false);
        level.m_7967_(smith);
        ServerPlayer p = player(level);
        // Starts with 2 ingots and 10 bones; a craft must leave 1 and 6, so exactly one ingot and
        // four bones are taken.
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42454_, 2));
        p.m_150109_().f_35974_.set(1, new ItemStack(ModGoblins.ORK_BONE.get(), 10));

        GoblinForge.craft(p, smith, "ork_bone_dagger");
        // Without RESPECT set, the craft call yields no dagger.
        assertEquals(0, count(p, ModGoblins.ORK_BONE_DAGGER.get()), "strangers are turned away");

        p.getPersistentData().m_128379_(GoblinEntity.RESPECT, true);
        GoblinForge.craft(p, smith, "ork_bone_dagger");
        assertEquals(1, count(p, ModGoblins.ORK_BONE_DAGGER.get()));
        assertEquals(1, count(p, Items.f_42454_));
        assertEquals(6, count(p, ModGoblins.ORK_BONE.get()));
    }

    @Test
    void theKatanaStaysLockedBeforeTheThirdRoninLesson() {
        ServerPlayer p = player(level());
        GoblinForge.Recipe katana = GoblinForge.RECIPES.get("ronin_katana");
        // unlocked() is a predicate on the player; it is false at first and true once
        // SwordTree.TREE records lesson 3 for that player.
        assertFalse(katana.unlocked().test(p));
        com.ralsania.mastery.SwordTree.TREE.setLesson(p, 3);
        assertTrue(katana.unlocked().test(p));
    }

    @Test
    void aPouchInTheOffhandPassesItsContentsToTheLargePouch() {
        TestLevel level = level();
        GoblinEntity smith = ModGoblins.GOBLIN.get().m_20615_(level);
        smith.setRole(GoblinEntity.SMITH, GoblinEntity.FIRE, false);
        level.m_7967_(smith);
        ServerPlayer p = player(level);
        p.getPersistentData().m_128379_(GoblinEntity.RESPECT, true);
        ItemStack pouch = new ItemStack(ModItems.MANA_POUCH.get());
        // The small pouch holds one stable mana orb written through ManaPouchItem.save; the large
        // pouch made from it must load with that orb first.
        ManaPouchItem.save(pouch, List.of(new ItemStack(ModItems.STABLE_MANA_ORB.get())));
        // The pouch goes in offhand slot 0 and the other materials in main slots 0 to 2; after
        // crafting, that offhand slot must be empty.
        p.m_150109_().f_35976_.set(0, pouch);
        p.m_150109_().f_35974_.set(0, new ItemStack(ModItems.MAGE_CLOTH.get(), 5));
        p.m_150109_().f_35974_.set(1, new ItemStack(ModExtras.MANA_THREAD.get(), 2));
        p.m_150109_().f_35974_.set(2, new ItemStack(Items.f_42417_));

        GoblinForge.craft(p, smith, "mana_pouch_large");
        assertTrue(p.m_150109_().f_35976_.get(0).m_41619_(), "the pouch was used up");
        ItemStack large = p.m_150109_().f_35974_.stream()
                .filter(s -> s.m_150930_(ModItems.MANA_POUCH_LARGE.get())).findFirst().orElseThrow();
        assertTrue(ManaPouchItem.load(large).get(0).m_150930_(ModItems.STABLE_MANA_ORB.get()));
    }
}
