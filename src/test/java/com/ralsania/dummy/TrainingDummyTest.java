/*
 * Places a dummy through its item's use-on-block path on a freshly set block, then hits it with
 * damage sources attributed to the player and checks whether it was removed and dropped its item.
 * Whether the player sneaks and what they hold decide if a hit breaks the dummy.
 */
package com.ralsania.dummy;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The training dummy: placed by its item, takes every hit without dying, and breaks to a sneaking punch. */
class TrainingDummyTest {

    /**
     * Sets a block at ground, uses a stack of two dummy items on its top face, then empties the
     * hand.
     */
    private static TrainingDummyEntity place(TestLevel level, ServerPlayer p, BlockPos ground) {
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        ItemStack item = new ItemStack(ModDummies.SLIME_DUMMY.get(), 2);
        p.m_8061_(EquipmentSlot.MAINHAND, item);
        item.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        List<TrainingDummyEntity> found = level.m_6443_(TrainingDummyEntity.class, new AABB(ground).m_82400_(3), e -> true);
        // Exactly one dummy must lie within 3 blocks, and the stack must have gone from 2 to 1, so
        // placing consumes one item.
        assertEquals(1, found.size());
        assertEquals(1, item.m_41613_());
        return found.get(0);
    }

    @Test
    void theDummyTakesAnyHitAtFullHealthAndBreaksOnlyToASneakingFist() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        TrainingDummyEntity dummy = place(level, p, new BlockPos(0, 63, 0));
        assertEquals(TrainingDummyEntity.SLIME, dummy.variant());
        // The dummy stands one block above the clicked block, on its top face.
        assertEquals(new BlockPos(0, 64, 0), dummy.m_20183_());

        // A 1000-point hit is still reported as taken, yet health stays at maximum and the dummy
        // is not removed.
        assertTrue(dummy.m_6469_(dummy.m_269291_().m_269075_(p), 1_000f));
        assertEquals(dummy.m_21233_(), dummy.m_21223_());
        assertFalse(dummy.m_213877_());

        // Sneaking with an empty hand, a 1-point hit removes the dummy and leaves its own item
        // lying nearby.
        p.m_20260_(true);
        dummy.m_6469_(dummy.m_269291_().m_269075_(p), 1f);
        assertTrue(dummy.m_213877_());
        assertTrue(level.m_6443_(ItemEntity.class, dummy.m_20191_().m_82400_(2), e -> true).stream()
                .anyMatch(e -> e.m_32055_().m_150930_(ModDummies.SLIME_DUMMY.get())));
    }

    @Test
    void aSneakingHitWithAWeaponInHandIsAnOrdinaryHit() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        TrainingDummyEntity dummy = place(level, p, new BlockPos(20, 63, 0));
        p.m_20260_(true);
        // Holding an item, here a different dummy item, turns the sneaking hit into an ordinary
        // one that leaves the dummy standing.
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModDummies.SHADOW_DUMMY.get()));
        dummy.m_6469_(dummy.m_269291_().m_269075_(p), 5f);
        assertFalse(dummy.m_213877_());
    }
}
