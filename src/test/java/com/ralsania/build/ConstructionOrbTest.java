/*
 * Checks the construction orb's use-on action. A click on a face must fill the connected floor in
 * front of it with matching blocks taken from the inventory, costing one point of durability per
 * block. The static helpers for counting available blocks, the placement limit and the planned
 * positions are called directly.
 */
package com.ralsania.build;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Construction orbs fill a plane in front of the clicked face, paying with blocks and durability. */
class ConstructionOrbTest {

    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    /**
     * Builds a click at the center of pos on the given face and passes it to the held item's
     * use-on method.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        return player.m_21205_().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false)));
    }

    @Test
    void orbCoversTheConnectedFloorWithBlocksFromTheInventory() {
        TestLevel level = level();
        // Three planks lie in a row, followed by a different block at offset 3. Only the three
        // connected planks may be built over, so the space above offset 3 must stay air.
        for (int x = 0; x < 3; x++) place(level, ORIGIN.m_122030_(x), ModExtras.MANA_PLANKS.get());
        place(level, ORIGIN.m_122030_(3), Blocks.f_50069_);
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBuild.IRON_ORB.get()));
        player.m_150109_().m_36054_(new ItemStack(ModExtras.MANA_PLANKS_ITEM.get(), 10));

        assertEquals(InteractionResult.CONSUME, use(player, ORIGIN, Direction.UP));

        for (int x = 0; x < 3; x++) assertTrue(level.m_8055_(ORIGIN.m_122030_(x).m_7494_()).m_60713_(ModExtras.MANA_PLANKS.get()));
        assertTrue(level.m_8055_(ORIGIN.m_122030_(3).m_7494_()).m_60795_());
        // 10 planks minus the 3 placed leaves 7, and the orb takes 3 damage, one per block.
        assertEquals(7, ConstructionOrbItem.available(player, ModExtras.MANA_PLANKS.get().m_5456_()));
        assertEquals(3, player.m_21205_().m_41773_());
    }

    @Test
    void fillIsCappedByTheBlocksAtHandAndFailsWithNone() {
        TestLevel level = level();
        for (int x = 0; x < 5; x++) place(level, ORIGIN.m_122030_(x), ModExtras.MANA_PLANKS.get());
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBuild.IRON_ORB.get()));
        // With no planks in the inventory, the use must fail.
        assertEquals(InteractionResult.FAIL, use(player, ORIGIN, Direction.UP));

        player.m_150109_().m_36054_(new ItemStack(ModExtras.MANA_PLANKS_ITEM.get(), 2));
        // The floor has 5 planks but only 2 are in the inventory, so the plan must be capped at 2
        // positions.
        assertEquals(2, ConstructionOrbItem.plan(level, ORIGIN, Direction.UP,
                ConstructionOrbItem.limit(player, player.m_21205_(), ModExtras.MANA_PLANKS.get().m_5456_())).size());
    }
}
