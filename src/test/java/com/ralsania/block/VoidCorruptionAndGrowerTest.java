/*
 * Checks void corruption and the nature grower through their static helpers and per-tick updates
 * at one fixed position. Corruption replaces a block with a corrupted block that must restore the
 * original after DURATION_TICKS. The restore must wait while an entity overlaps the block, and a
 * repeated corrupt call must still keep the first original. Grower tests set explicit level times
 * to land on or off its pulse ticks, and read its energy or the messages it sends on use.
 */
package com.ralsania.block;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Void corruption that reverts on its own, and the Nature Grower's pulses. */
class VoidCorruptionAndGrowerTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void corruptedBlockTurnsBackIntoTheOriginalAfterItsDuration() {
        TestLevel level = level();
        place(level, POS, Blocks.f_50069_);

        // The loop covers times 1 to DURATION_TICKS - 1, after which the block must still be
        // corrupted. Only the tick at DURATION_TICKS itself may restore the original.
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
        // Corrupting the same spot twice must still restore the first original block, not the
        // corrupted block that the second call finds there.
        VoidCorruption.corrupt(level, POS);
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        // The zombie is placed inside the corrupted block's space at Y 64.
        zombie.m_6027_(0.5, 64, 0.5);
        level.m_7967_(zombie);

        // Ticking 20 past the duration while the zombie overlaps must leave the block corrupted.
        for (int t = 1; t <= CorruptedBlockEntity.DURATION_TICKS + 20; t++) tick(level.time(t), POS);
        assertTrue(level.m_8055_(POS).m_60713_(ModBlocks.CORRUPTED_BLOCK.get()));

        zombie.m_146870_();
        // Once the zombie is removed, ten ticks at times 401 to 410 must be enough for the
        // restore.
        for (int t = 1; t <= 10; t++) tick(level.time(400 + t), POS);
        assertTrue(level.m_8055_(POS).m_60713_(Blocks.f_50069_));
    }

    @Test
    void onlyPlainBreakableBlocksCanBeCorrupted() {
        TestLevel level = level();
        // canCorrupt must reject the first default state and the placed pedestal's state, and
        // accept the default state of the block the other tests corrupt.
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
        // floorMod keeps the phase in 0 to 9 even when the packed position is negative. The ticks
        // at phase and at phase + 40 share that remainder mod 10, while phase + 45 does not.
        long phase = Math.floorMod(-POS.m_121878_(), 10);

        // With no plant nearby, this tick must spend no energy.
        tick(level.time(phase), POS);
        assertEquals(1000, grower.getEnergy());

        // Once a plant stands two blocks away, the aligned tick must spend 400 and leave 600. The
        // unaligned tick at phase + 45 must spend nothing.
        place(level, POS.m_122030_(2), Blocks.f_50092_);
        tick(level.time(phase + 40), POS);
        assertEquals(600, grower.getEnergy());
        tick(level.time(phase + 45), POS);
        assertEquals(600, grower.getEnergy());

        // isPlant rejects the block used for the workbench's nature scan and accepts the plant
        // placed above.
        assertFalse(NatureGrowerBlockEntity.isPlant(Blocks.f_50440_.m_49966_()));
        assertTrue(NatureGrowerBlockEntity.isPlant(Blocks.f_50092_.m_49966_()));
    }

    @Test
    void theGrowerReportsItselfOnOnlyWithEnoughEnergyForAPulse() {
        TestLevel level = level();
        place(level, POS, ModBlocks.NATURE_GROWER.get());
        NatureGrowerBlockEntity grower = (NatureGrowerBlockEntity) level.m_7702_(POS);
        List<Component> told = new ArrayList<>();
        // This anonymous player records every message sent to it, in order, instead of delivering
        // it.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level) {
            @Override
            public void m_5661_(Component message, boolean actionBar) { told.add(message); }
        };
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(POS), Direction.UP, POS, false);

        // With 399 energy the grower must report off. One more point, making 400, must make it
        // report on, and 400 is the same cost each pulse took in the previous test.
        grower.receiveNature(399);
        level.m_8055_(POS).m_60734_().m_6227_(level.m_8055_(POS), level, POS, player, InteractionHand.MAIN_HAND, hit);
        grower.receiveNature(1);
        level.m_8055_(POS).m_60734_().m_6227_(level.m_8055_(POS), level, POS, player, InteractionHand.MAIN_HAND, hit);

        assertTrue(told.get(0).getString().contains("gui.ralsania.grower_off"));
        assertTrue(told.get(1).getString().contains("gui.ralsania.grower_on"));
    }
}
