/*
 * Exercises RoninEntity's trainer flow through its public action and finalDamage calls, and
 * reaches its private begin and hitDisk methods by reflection. A first bout starts with no
 * payment, each blow is capped at 20, and a lethal blow ends the bout and moves SwordTree's lesson
 * to 1. The second lesson needs ten goblin ears handed over first. Two more tests drive the dance
 * move over nine ticks and check that one disk pass strikes each victim only once.
 */
package com.ralsania.ronin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.mastery.SwordTree;
import com.ralsania.registry.ModStart.TestLevel;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Ronin's lessons: a free first bout, capped blows, a win instead of a death, paid entry to the next. */
class RoninTrainerTest {

    /**
     * Builds a ronin at (0, 64, 0) in the given level; each test then places its player relative
     * to that spot.
     */
    private static RoninEntity ronin(TestLevel level) {
        RoninEntity r = ModRonin.RONIN.get().m_20615_(level);
        r.m_6034_(0, 64, 0);
        level.m_7967_(r);
        return r;
    }

    @Test
    void theFirstBoutIsFreeAndTheKillingBlowWinsTheLesson() {
        TestLevel level = level();
        RoninEntity ronin = ronin(level);
        ServerPlayer p = player(level);
        p.m_6034_(3, 64, 0);
        level.m_7967_(p);

        ronin.action(p, 1);
        assertTrue(ronin.fighting());
        // A 300-point blow comes back as 20, so a single hit passes at most 20 however large it
        // is.
        assertEquals(20f, ronin.finalDamage(ronin.m_269291_().m_269075_(p), 300f), "each blow is capped");
        ronin.m_21153_(10f);
        // At 10 a 15-point blow would kill, so -1 signals a won lesson instead of a death.
        assertEquals(-1f, ronin.finalDamage(ronin.m_269291_().m_269075_(p), 15f));
        assertFalse(ronin.fighting());
        assertEquals(1, SwordTree.TREE.lesson(p));
        // The value read back is 1000 rather than the 10 set above, so winning the bout resets it.
        assertEquals(1000f, ronin.m_21223_());
    }

    @Test
    void theSecondLessonWaitsForTenEarsAndTakesNoMoreThanThat() {
        TestLevel level = level();
        RoninEntity ronin = ronin(level);
        ServerPlayer p = player(level);
        p.m_6034_(3, 64, 0);
        level.m_7967_(p);
        // With lesson 1 already done, the next bout is the paid one.
        SwordTree.TREE.setLesson(p, 1);

        ronin.action(p, 1);
        assertFalse(ronin.fighting(), "nothing delivered yet");
        ItemStack ears = new ItemStack(ModGoblins.GOBLIN_EAR.get(), 15);
        p.m_150109_().f_35974_.set(0, ears);
        ronin.action(p, 0);
        // Only 10 of the 15 ears are taken, and they come out of the very stack object placed in
        // slot 0, leaving 5.
        assertEquals(5, ears.m_41613_());
        ronin.action(p, 1);
        assertTrue(ronin.fighting());
        // The paid second bout reads 1500 where the first read 1000.
        assertEquals(1500f, ronin.m_21233_());
    }

    @Test
    void theDanceCutsAlongTheLaneItMarkedAndEndsAtItsFarEnd() throws Exception {
        TestLevel level = level();
        RoninEntity ronin = ronin(level);
        ronin.m_6034_(100, 64, 100);
        ServerPlayer p = player(level);
        p.m_6034_(104, 64, 100);
        level.m_7967_(p);
        ronin.action(p, 1);
        // begin is private, so reflection starts the DANCE move directly instead of waiting for
        // the ronin to choose it.
        Method begin = RoninEntity.class.getDeclaredMethod("begin", int.class);
        begin.setAccessible(true);
        begin.invoke(ronin, RoninEntity.DANCE);
        float before = p.m_21223_();

        // Nine ticks are enough for the dance to run its whole lane.
        for (int i = 0; i < 9; i++) ronin.m_8024_();

        // The target stands 4 past the ronin at x 104, and the lane ends another 4 beyond it, at x
        // 108.
        assertEquals(108.0, ronin.m_20185_(), 1.0E-6, "the lane runs 4 blocks past the target");
        assertTrue(p.m_21223_() < before);
    }

    @Test
    void aDiskStrikeHitsEachVictimOnceUntilTheStruckSetIsCleared() throws Exception {
        TestLevel level = level();
        RoninEntity ronin = ronin(level);
        ServerPlayer p = player(level);
        p.m_6034_(2, 64, 0);
        level.m_7967_(p);
        // the crescent wave strikes its disk every tick as it runs down the lane
        Method hitDisk = RoninEntity.class.getDeclaredMethod("hitDisk", ServerLevel.class, Vec3.class, double.class, float.class);
        hitDisk.setAccessible(true);
        float before = p.m_21223_();
        // The first disk is centred on the player and lands a hit.
        hitDisk.invoke(ronin, level, new Vec3(2, 64, 0), 1.4, 0.5F);
        float once = p.m_21223_();
        // The second disk, half a block on, still reaches the player, but the struck set was not
        // cleared between the calls, so the value stays where the first hit left it.
        hitDisk.invoke(ronin, level, new Vec3(2.5, 64, 0), 1.4, 0.5F);
        assertTrue(once < before);
        assertEquals(once, p.m_21223_(), "a victim of this pass is not struck again");
    }
}
