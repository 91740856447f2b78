/*
 * Checks the Jonkey boss in four scenarios, each on a fresh level. Placing its arena nests one
 * sleeping boss that saves the arena origin as "Home" and wakes when a player comes near. A hit
 * wakes him, and dropping to half health makes him angry. A killing blow plays ANGUISH, clears his
 * necklace flag and drops the broken necklace. A freshly created entity, used as a dummy, takes
 * its pose from dummyPose. only() expects exactly one Jonkey inside a fixed box around the origin.
 */
package com.ralsania.jonkey;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.boss.Bosses;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Jonkey boss: nested by its arena, woken, enraged, felled, and posed as a primate dummy. */
class JonkeyEntityTest {

    /**
     * Searches from -100 to 100 horizontally and from -100 to 200 vertically, so a Jonkey outside
     * that box is missed. The size check fails the test unless exactly one is found, which also
     * catches a doubled nest.
     */
    private static JonkeyEntity only(TestLevel level) {
        List<JonkeyEntity> all = level.m_6443_(JonkeyEntity.class, new AABB(-100, -100, -100, 100, 200, 100), e -> true);
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    void theArenaNestsOneSleepingJonkeyOnABranchThatAPlayerWakes() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        JonkeyArenaStructure.placeNow(level, origin);
        JonkeyEntity j = only(level);
        assertTrue(j.asleep());
        assertTrue(Bosses.isBoss(j));
        CompoundTag saved = new CompoundTag();
        j.m_7380_(saved);
        // The "Home" value in the saved tag must decode to the same origin that was passed to
        // placeNow.
        assertEquals(origin, BlockPos.m_122022_(saved.m_128454_("Home")));
        BlockPos under = j.m_20183_().m_7495_();
        // The block under his position must be one of the arena's branch positions, so he is
        // resting on a branch and not on the ground.
        assertTrue(JonkeyArenaStructure.branches(origin).contains(under));

        // This tick runs before any player is added, which is why he stays asleep.
        j.m_8024_();
        assertTrue(j.asleep(), "no one near: he sleeps on");
        ServerPlayer p = player(level);
        // Three blocks along x is close enough for the next tick to wake him.
        p.m_6034_(j.m_20185_() + 3, j.m_20186_(), j.m_20189_());
        level.m_7967_(p);
        j.m_8024_();
        assertFalse(j.asleep());
        // Waking starts the WAKE attack, the drum he plays before he fights.
        assertEquals(JonkeyEntity.WAKE, j.attack());
    }

    @Test
    void aHitWakesHimAndHalfHealthEnragesHimOnce() {
        TestLevel level = level();
        // Nesting at 200, 64, 200 keeps this boss well away from the origin that the other tests
        // use.
        JonkeyEntity.nest(level, new Vec3(200, 64, 200), List.of(new BlockPos(200, 64, 200)));
        JonkeyEntity nested = level.m_6443_(JonkeyEntity.class, new AABB(190, 50, 190, 210, 80, 210), e -> true).get(0);
        ServerPlayer p = player(level);
        // One damage from the player is enough to wake him; the amount is not what matters here.
        nested.m_6469_(nested.m_269291_().m_269075_(p), 1f);
        assertFalse(nested.asleep());

        // let the wake drum end, then drop below half
        for (int i = 0; i < 45; i++) nested.m_8024_();
        // After 45 ticks the wake drum has finished, and no attack is running.
        assertEquals(JonkeyEntity.NONE, nested.attack());
        // Health at exactly half of max already counts as low enough to enrage him.
        nested.m_21153_(nested.m_21233_() * 0.5f);
        nested.m_8024_();
        assertTrue(nested.angry());
        // Enraging starts WAKE again.
        assertEquals(JonkeyEntity.WAKE, nested.attack());
    }

    @Test
    void heDropsTheBrokenNecklaceAndPlaysHisAnguishOnDeath() {
        TestLevel level = level();
        JonkeyEntity j = ModJonkey.JONKEY.get().m_20615_(level);
        j.m_6034_(300, 64, 300);
        level.m_7967_(j);
        // This damage must exceed his maximum health, because the assertions that follow check the
        // death path.
        j.m_6469_(j.m_269291_().m_269264_(), 10_000f);
        assertEquals(JonkeyEntity.ANGUISH, j.attack());
        assertFalse(j.necklace);
        // The dropped item is searched for within two blocks around his bounding box.
        assertTrue(level.m_6443_(ItemEntity.class, j.m_20191_().m_82400_(2), e -> true).stream()
                .anyMatch(e -> e.m_32055_().m_150930_(ModJonkey.BROKEN_NECKLACE.get())));
    }

    @Test
    void aDummyShowsThePoseItIsGivenFromItsStartTick() {
        TestLevel level = level();
        JonkeyEntity d = ModJonkey.JONKEY.get().m_20615_(level);
        assertEquals(JonkeyEntity.NONE, d.attack());
        assertNull(d.held());
        d.f_19797_ = 50;
        // Poses attack 3 starting at tick 40, and the third argument makes him a silverback.
        d.dummyPose(3, 40, true);
        assertEquals(3, d.attack());
        // attackTime is the ticks since the start plus the partial tick: 50 - 40 + 0.5 = 10.5.
        assertEquals(10.5f, d.attackTime(0.5f));
        assertTrue(d.silver);
        assertTrue(d.roll < 0, "a dummy only rolls when its player does");
    }
}
