/*
 * Checks that a golem from awaken refuses hits while it rises and while it transforms, driven tick
 * by tick. Damage must land exactly once rising ends, and the golem must be enraged after its
 * transform.
 */
package com.ralsania.boss;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** An elemental golem cannot be hurt while it rises or transforms, and turns furious below half health. */
class GolemBossTest {

    @Test
    void theGolemIsShieldedWhileRisingAndTransformingAndEnragedAfterwards() {
        TestLevel level = level();
        GolemBossEntity golem = RuinPedestalBlock.awaken(level, new BlockPos(0, 64, 0), BossElement.ICE);
        ServerPlayer p = player(level);
        float full = golem.m_21223_();
        // Refused while rising; after EMERGE_TICKS ticks a 10-point hit must land and lower health
        // by exactly 10.
        assertFalse(golem.m_6469_(golem.m_269291_().m_269075_(p), 10f), "rising");
        for (int i = 0; i < GolemBossEntity.EMERGE_TICKS; i++) golem.m_8024_();
        assertTrue(golem.m_6469_(golem.m_269291_().m_269075_(p), 10f));
        assertEquals(full - 10f, golem.m_21223_());

        // Health set to one point below half; a single tick must start the transform, during which
        // a hit is refused and health is unchanged.
        golem.m_21153_(golem.m_21233_() * 0.5f - 1f);
        golem.m_8024_();
        float hp = golem.m_21223_();
        assertFalse(golem.m_6469_(golem.m_269291_().m_269075_(p), 10f), "transforming");
        assertEquals(hp, golem.m_21223_());
        // After TRANSFORM_TICKS more ticks, the golem must be enraged and take hits again.
        for (int i = 0; i < GolemBossEntity.TRANSFORM_TICKS; i++) golem.m_8024_();
        assertTrue(golem.enraged());
        assertTrue(golem.m_6469_(golem.m_269291_().m_269075_(p), 10f));
    }
}
