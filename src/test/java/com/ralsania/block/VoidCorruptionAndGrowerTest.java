package com.ralsania.block;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Void corruption that reverts on its own, and the Nature Grower's pulses. */
class VoidCorruptionAndGrowerTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void corruptedBlockTurnsBackIntoTheOriginalAfterItsDuration() {
        TestLevel level = level();
        place(level, POS, Blocks.f_50069_);

        VoidCorruption.corrupt(level, POS);
        assertTrue(level.m_8055_(POS).m_60713_(ModBlocks.CORRUPTED_BLOCK.get()));
        for (int t = 1; t < CorruptedBlockEntity.DURATION_TICKS; t++) tick(level.time(t), POS);
        assertTrue(level.m_8055_(POS).m_60713_(ModBlocks.CORRUPTED_BLOCK.get()));
        tick(level.time(CorruptedBlockEntity.DURATION_TICKS), POS);

        assertTrue(level.m_8055_(POS).m_60713_(Blocks.f_50069_));
    }

    @Test
    void corruptionWaitsWhileSomeoneStandsInsideAndRefreshKeepsTheOriginal() {
        TestLevel level = level();
        place(level, POS, Blocks.f_50069_);
        VoidCorruption.corrupt(level, POS);
        VoidCorruption.corrupt(level, POS);
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6027_(0.5, 64, 0.5);
        level.m_7967_(zombie);

        for (int t = 1; t <= CorruptedBlockEntity.DURATION_TICKS + 20; t++) tick(level.time(t), POS);
        assertTrue(level.m_8055_(POS).m_60713_(ModBlocks.CORRUPTED_BLOCK.get()));

        zombie.m_146870_();
        for (int t = 1; t <= 10; t++) tick(level.time(400 + t), POS);
        assertTrue(level.m_8055_(POS).m_60713_(Blocks.f_50069_));
    }

    @Test
    void onlyPlainBreakableBlocksCanBeCorrupted() {
        TestLevel level = level();
        assertFalse(VoidCorruption.canCorrupt(level, POS, Blocks.f_50016_.m_49966_()));
        place(level, POS, ModBlocks.PEDESTAL.get());
        assertFalse(VoidCorruption.canCorrupt(level, POS, level.m_8055_(POS)));
        assertTrue(VoidCorruption.canCorrupt(level, POS, Blocks.f_50069_.m_49966_()));
    }

    @Test
    void growerPulsesOnlyWithPlantsAroundAndEnoughEnergy() {
        TestLevel level = level();
        place(level, POS, ModBlocks.NATURE_GROWER.get());
        NatureGrowerBlockEntity grower = (NatureGrowerBlockEntity) level.m_7702_(POS);
        grower.receiveNature(1000);
        long phase = Math.floorMod(-POS.m_121878_(), 10);

        tick(level.time(phase), POS);
        assertEquals(1000, grower.getEnergy());

        place(level, POS.m_122030_(2), Blocks.f_50092_);
        tick(level.time(phase + 40), POS);
        assertEquals(600, grower.getEnergy());
        tick(level.time(phase + 45), POS);
        assertEquals(600, grower.getEnergy());

        assertFalse(NatureGrowerBlockEntity.isPlant(Blocks.f_50440_.m_49966_()));
        assertTrue(NatureGrowerBlockEntity.isPlant(Blocks.f_50092_.m_49966_()));
    }
}
