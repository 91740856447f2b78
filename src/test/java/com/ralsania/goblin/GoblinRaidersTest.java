/*
 * Drives GoblinRaiders by subscribing it to the event bus and posting level tick events while the
 * level clock jumps forward. raid lays a stone floor, can put a goblin king on the player's spot,
 * adds the player and ticks until goblins appear within 60 blocks or 60 tries have passed. An
 * empty list means no patrol came.
 */
package com.ralsania.goblin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Goblin patrols come for players out in the wild, but never near a goblin king. */
class GoblinRaidersTest {

    private static List<GoblinEntity> raid(TestLevel level, BlockPos at, boolean king) {
        // subscribe is called on every raid, before the first tick event is posted.
        subscribe(GoblinRaiders.class);
        for (int x = -45; x <= 45; x++) for (int z = -45; z <= 45; z++)
            level.m_7731_(at.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
        if (king) {
            GoblinKingEntity k = ModGoblins.GOBLIN_KING.get().m_20615_(level);
            k.m_6034_(at.m_123341_(), at.m_123342_(), at.m_123343_());
            level.m_7967_(k);
        }
        ServerPlayer p = player(level);
        p.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        level.m_7967_(p);
        // t starts at 20 and grows by 12000 per try, so the 60 tries post END-phase ticks at times
        // 20 to 708020.
        long t = 20;
        for (int i = 0; i < 60; i++, t += 12000) {
            level.time(t);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            // The search box is the block at at grown by 60, and the first non-empty result is
            // returned at once.
            List<GoblinEntity> found = level.m_6443_(GoblinEntity.class, new AABB(at).m_82400_(60), e -> true);
            if (!found.isEmpty()) return found;
        }
        return List.of();
    }

    @Test
    void aPatrolOfThreeToFiveGoblinsLeadsWithAWarriorAnArcherAndAMage() {
        List<GoblinEntity> patrol = raid(level(), new BlockPos(1000, 64, 1000), false);
        assertTrue(patrol.size() >= 3 && patrol.size() <= 5, "patrol " + patrol.size());
        assertTrue(patrol.stream().anyMatch(g -> g.role() == GoblinEntity.WARRIOR));
        assertTrue(patrol.stream().anyMatch(g -> g.role() == GoblinEntity.ARCHER));
        assertTrue(patrol.stream().anyMatch(g -> g.role() == GoblinEntity.MAGE));
    }

    @Test
    void noPatrolComesWithinReachOfAGoblinKing() {
        // Passes only when all 60 tries find nothing and raid falls through to List.of().
        assertEquals(List.of(), raid(level(), new BlockPos(-1000, 64, 1000), true));
    }
}
