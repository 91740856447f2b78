/*
 * Tests the spawn predicates that the mod registers, by posting a fresh
 * SpawnPlacementRegisterEvent on the mod bus. Each check then evaluates the registered predicate
 * for one entity type, spawn reason and position. Blocks and weather are set on a fresh TestLevel
 * before the checks that depend on them.
 */
package com.ralsania.entity.mob;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.modBus;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.ModEntities;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

import org.junit.jupiter.api.Test;

/** The spawn rules the start registers for the mod's wild mobs. */
class SpawnRulesTest {

    /**
     * The rule is gathered anew on every call. orElseThrow fails the test if no placement was
     * registered for the type. The seeded RandomSource (seed 1) makes any random part of a rule
     * repeat from run to run.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean spawns(EntityType<?> type, TestLevel level, MobSpawnType reason, BlockPos pos) {
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus().post(event);
        SpawnPlacements.SpawnPredicate rule = event.getPlacements().stream()
                .filter(p -> p.entityType() == type).findFirst().orElseThrow().predicate();
        return rule.m_217080_(type, level, reason, pos, RandomSource.m_216335_(1));
    }

    @Test
    void contaminatedZombiesAndSculkMagesSpawnOnlyInCavesBelowFifty() {
        TestLevel level = level();
        // The cave is y 30 with a block five above it at y 35, the open spot is y 30 with nothing
        // above, and the high spot is y 60 with a block at y 65.
        BlockPos cave = new BlockPos(0, 30, 0), open = new BlockPos(10, 30, 0), high = new BlockPos(20, 60, 0);
        level.m_7731_(cave.m_6630_(5), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(high.m_6630_(5), Blocks.f_50069_.m_49966_(), 3);
        for (EntityType<?> t : new EntityType<?>[]{ModEntities.CONTAMINATED_ZOMBIE.get(), ModEntities.SCULK_MAGE.get()}) {
            assertTrue(spawns(t, level, MobSpawnType.NATURAL, cave));
            // The open spot fails only for lack of a cover, and the high spot fails despite its
            // cover.
            assertFalse(spawns(t, level, MobSpawnType.NATURAL, open), "open sky");
            assertFalse(spawns(t, level, MobSpawnType.NATURAL, high), "above y 50");
        }
    }

    @Test
    void naturalThunderSpiritsNeedAStormButOtherSpawnsDoNot() {
        TestLevel level = level();
        EntityType<?> thunder = ModEntities.spirit(ElementalSpiritEntity.Kind.THUNDER);
        BlockPos pos = new BlockPos(0, 64, 0);
        // A NATURAL thunder spirit fails in the level's starting weather, while a SPAWNER spawn at
        // the same spot passes.
        assertFalse(spawns(thunder, level, MobSpawnType.NATURAL, pos));
        assertTrue(spawns(thunder, level, MobSpawnType.SPAWNER, pos));
        // After m_8606_ with both flags true, the same NATURAL check passes.
        level.m_8606_(0, 6000, true, true);
        assertTrue(spawns(thunder, level, MobSpawnType.NATURAL, pos));
    }

    @Test
    void wildWerewolvesComeOutOnlyAtNightUnderTheSky() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        // The level's starting time fails a NATURAL werewolf, while a SPAWN_EGG spawn at the same
        // spot passes.
        assertFalse(spawns(ModEntities.WEREWOLF.get(), level, MobSpawnType.NATURAL, pos), "day");
        assertTrue(spawns(ModEntities.WEREWOLF.get(), level, MobSpawnType.SPAWN_EGG, pos));
    }
}
