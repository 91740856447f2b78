/*
 * Tests the ork's spawn rule by posting SpawnPlacementRegisterEvent on the mod bus and taking the
 * predicate registered for ORK. The predicate is checked at one dark spot three times: as a
 * natural spawn with no ork about, as a natural spawn with an ork 40 blocks away, and as a spawner
 * spawn with that ork still there.
 */
package com.ralsania.goblin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.modBus;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

import org.junit.jupiter.api.Test;

/** Orks roam alone: no wild ork spawns within 64 blocks of another. */
class OrkTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aWildOrkNeedsSixtyFourBlocksToItselfButASpawnerDoesNot() {
        TestLevel level = level();
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus().post(event);
        SpawnPlacements.SpawnPredicate rule = event.getPlacements().stream()
                .filter(p -> p.entityType() == ModGoblins.ORK.get()).findFirst().orElseThrow().predicate();
        BlockPos pos = new BlockPos(0, 20, 0); // dark: under the sky the light roll would decide
        // A stone block 5 above pos covers the spot.
        level.m_7731_(pos.m_6630_(5), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        // Seed 1, and the same source is reused for all three checks.
        RandomSource r = RandomSource.m_216335_(1);
        assertTrue(rule.m_217080_(ModGoblins.ORK.get(), level, MobSpawnType.NATURAL, pos, r));
        OrkEntity ork = ModGoblins.ORK.get().m_20615_(level);
        // The ork is 40 blocks along x at the same height, inside 64, so the natural check must
        // now fail while the spawner check still passes.
        ork.m_6034_(40, 20, 0);
        level.m_7967_(ork);
        assertFalse(rule.m_217080_(ModGoblins.ORK.get(), level, MobSpawnType.NATURAL, pos, r));
        assertTrue(rule.m_217080_(ModGoblins.ORK.get(), level, MobSpawnType.SPAWNER, pos, r));
    }
}
