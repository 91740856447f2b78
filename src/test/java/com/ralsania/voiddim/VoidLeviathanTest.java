/*
 * Tests the den floor that summons the void leviathan. A void star landing on a den floor block
 * spawns one VoidLeviathanEntity at the core and uses up one star. No summon happens while a
 * leviathan already lives, or when the rock wall beside the den is only six layers high. Helpers
 * build the den, drop stars through the floor block's contact call, and count leviathans in a wide
 * box.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.mob.VoidLeviathanEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The void leviathan rises when a void star is dropped on its den floor. */
class VoidLeviathanTest {

    /**
     * Every den is built around this position.
     */
    private static final BlockPos CORE = new BlockPos(0, 40, 0);

    /** A den floor with its core block, and the pit's rock wall rising {@code wall} layers beside it. */
    private static TestLevel den(int wall) {
        TestLevel level = level();
        BlockState floor = ModVoid.DEN_FLOOR.get().m_49966_();
        for (int dx = -2; dx <= 2; dx++)
            level.m_7731_(CORE.m_7918_(dx, 0, 1), floor, 3);
        // The core position itself holds a floor block with CORE set true.
        level.m_7731_(CORE, floor.m_61124_(DenFloorBlock.CORE, true), 3);
        // Abyss rock is stacked at offset (7, y, 0) for y from 1 to wall, and the summon depends
        // on its height.
        for (int y = 1; y <= wall; y++) place(level, CORE.m_7918_(7, y, 0), ModVoid.ABYSS_ROCK.get());
        return level;
    }

    private static ItemEntity drop(TestLevel level, int stars) {
        // The star lands on the floor block at offset (2, 0, 1), the end of the row, not on the
        // core.
        BlockPos at = CORE.m_7918_(2, 0, 1);
        ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.8, at.m_123343_() + 0.5,
                new ItemStack(ModVoid.VOID_STAR.get(), stars));
        // The block's m_7892_ is called directly with the item, as if the item had fallen onto it,
        // so no ticking is needed.
        level.m_8055_(at).m_60734_().m_7892_(level.m_8055_(at), level, at, item);
        return item;
    }

    private static int leviathans(TestLevel level) {
        // Counts leviathans within 200 by 400 by 200 of the core, wide enough to find one wherever
        // it spawned.
        return level.m_45976_(VoidLeviathanEntity.class, new AABB(CORE).m_82377_(200, 400, 200)).size();
    }

    @Test
    void aVoidStarDroppedOnTheDenFloorRaisesTheLeviathanAtTheCore() {
        TestLevel level = den(9);

        ItemEntity stars = drop(level, 2);

        assertEquals(1, leviathans(level));
        // Two stars were dropped and one is left, so a summon uses a single star.
        assertEquals(1, stars.m_32055_().m_41613_());
        VoidLeviathanEntity leviathan = level.m_45976_(VoidLeviathanEntity.class, new AABB(CORE).m_82400_(2)).get(0);
        // The leviathan found within 2 of the core stands exactly at CORE.m_7494_().
        assertEquals(CORE.m_7494_(), leviathan.m_20183_());
    }

    @Test
    void noSecondLeviathanWhileOneLivesAndNoneBelowAShortWall() {
        TestLevel level = den(9);
        drop(level, 1);
        ItemEntity second = drop(level, 1);
        assertEquals(1, leviathans(level));
        // The second star stays in its stack because a leviathan already lives.
        assertFalse(second.m_32055_().m_41619_());

        // A wall of 9 layers allows the summon, while 6 is too short.
        TestLevel shallow = den(6);
        assertFalse(drop(shallow, 1).m_32055_().m_41619_());
        assertEquals(0, leviathans(shallow));
    }
}
