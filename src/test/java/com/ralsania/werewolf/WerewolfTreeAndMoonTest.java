/*
 * Tests WolfTree purchases and the werewolves that come at full moon. The first test buys nodes in
 * creative mode and checks the parent rule, perks granted through the worn amulet, and the form
 * toggle. The second lays grass around a player and sets a full-moon time. It then posts level
 * ticks at rising clock values until three werewolves are near, and checks that one more tick
 * brings no fourth.
 */
package com.ralsania.werewolf;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The wolf tree buys nodes in order and its alpha toggle picks the form; full moons bring werewolves. */
class WerewolfTreeAndMoonTest {

    @Test
    void nodesNeedTheirParentsAndTheAlphaToggleSwitchesTheLiveForm() {
        ServerPlayer p = player(level());
        p.m_150110_().f_35937_ = true; // creative: no level or point costs
        WolfTree.buy(p, "claws");
        // Buying claws before blood returns without granting it, and nothing is thrown.
        assertFalse(WolfTree.has(p, "claws"), "needs blood first");
        WolfTree.buy(p, "blood");
        WolfTree.buy(p, "claws");
        assertTrue(WolfTree.has(p, "claws"));

        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.ALPHA_AMULET.get()));
        assertTrue(Werewolf.perk(p, "claws"));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.BROKEN_ALPHA_AMULET.get()));
        assertFalse(Werewolf.perk(p, "claws"), "a broken amulet grants no perks");

        WolfTree.buy(p, WolfTree.FORM_TOGGLE);
        assertFalse(WolfTree.normalForm(p), "no toggle before alpha");
        // These ten nodes are bought in this order, ending with alpha. The toggle bought below
        // only takes effect once alpha is owned.
        for (String id : new String[]{"pounce", "bloodlust", "frenzy", "hide", "moon", "iron_fur", "senses", "leap", "endurance", "alpha"})
            WolfTree.buy(p, id);
        // With the state set to 2, buying the toggle makes normalForm true and moves the live
        // state to 1.
        Werewolf.set(p, 2);
        WolfTree.buy(p, WolfTree.FORM_TOGGLE);
        assertTrue(WolfTree.normalForm(p));
        assertEquals(1, Werewolf.state(p));
    }

    @Test
    void underTheFullMoonWerewolvesGatherAroundPlayers() {
        subscribe(Werewolf.class);
        TestLevel level = level();
        BlockPos at = new BlockPos(0, 64, 0);
        // A 91 by 91 grass floor at y 63 is laid around the player's spot.
        for (int x = -45; x <= 45; x++) for (int z = -45; z <= 45; z++)
            level.m_7731_(at.m_7918_(x, -1, z), Blocks.f_50440_.m_49966_(), 3);
        ServerPlayer p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        level.m_7967_(p);
        // 18000 plus one day, 42000, is not a full moon, while 18000 is, so fullMoon depends on
        // the day and not just the hour.
        level.m_8615_(18000 + 24000);
        assertFalse(Werewolf.fullMoon(level), "phase one");
        level.m_8615_(18000);
        assertTrue(Werewolf.fullMoon(level));
        AABB around = p.m_20191_().m_82400_(64);
        // The clock moves in 400-tick steps, up to 40 of them, and each step posts one level tick.
        // The loop stops once three werewolves are within 64 blocks of the player.
        for (int i = 1; i <= 40 && level.m_45976_(WerewolfEntity.class, around).size() < 3; i++) {
            level.time(400L * i);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        assertEquals(3, level.m_45976_(WerewolfEntity.class, around).size());
        // One more step, at 16400, adds none, so three is the cap.
        level.time(400L * 41);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        assertEquals(3, level.m_45976_(WerewolfEntity.class, around).size(), "no more than three at once");
    }
}
