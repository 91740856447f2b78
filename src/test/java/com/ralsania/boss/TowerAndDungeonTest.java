/*
 * Builds an arcane tower and an elemental dungeon straight into a test level, each with a fixed
 * random seed so the layout repeats, and counts the mobs they leave within 40 blocks. The tower
 * must have one sentinel, counted as a boss, kept more than 20 blocks above the origin, and one
 * spirit. The dungeon must hold four guardian spirits of distinct types, each marked, restricted
 * and given 80 max health.
 */
package com.ralsania.boss;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The arcane tower raises its sentinel over the treasure; the elemental dungeon keeps a guardian spirit. */
class TowerAndDungeonTest {

    @Test
    void theTowerSentinelGuardsItsDeckAndTheGarrisonHoldsASpirit() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        ArcaneTowerFeature.build(level, origin, RandomSource.m_216335_(3));
        List<ArcaneSentinelEntity> sentinels = level.m_6443_(ArcaneSentinelEntity.class, new AABB(origin).m_82400_(40), e -> true);
        assertEquals(1, sentinels.size());
        ArcaneSentinelEntity s = sentinels.get(0);
        assertTrue(Bosses.isBoss(s));
        assertTrue(s.m_21536_());
        // The sentinel must stand more than 20 blocks above the origin's Y.
        assertTrue(s.m_20186_() > origin.m_123342_() + 20);
        assertEquals(1, level.m_6443_(ElementalSpiritEntity.class, new AABB(origin).m_82400_(40), e -> true).size());
    }

    @Test
    void eachDungeonWingKeepsANamedRestrictedGuardianOfItsOwnKind() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(400, 30, 0);
        ElementalDungeonFeature.build(level, origin, RandomSource.m_216335_(5));
        List<ElementalSpiritEntity> spirits = level.m_6443_(ElementalSpiritEntity.class, new AABB(origin).m_82400_(40), e -> true);
        assertEquals(4, spirits.size());
        // Four spirits of four distinct entity types, one for each wing.
        assertEquals(4, spirits.stream().map(ElementalSpiritEntity::m_6095_).distinct().count());
        for (ElementalSpiritEntity g : spirits) {
            // Every guardian carries the MBGuardian flag, is restricted, has 80 max health and
            // passes both name checks.
            assertTrue(g.getPersistentData().m_128471_("MBGuardian"));
            assertTrue(g.m_21536_());
            assertEquals(80f, g.m_21233_());
            assertTrue(g.m_8077_() && g.m_20151_());
        }
    }
}
