/*
 * Checks two camp interactions through the entities' interact methods. The master must teach
 * lock-on only for an evolved block, must ignore a second request that comes too soon, and must
 * consume the block once teaching succeeds. The hunter must take a whole stack of ears and pay
 * silver coins into the inventory.
 */
package com.ralsania.camp;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.ModEntities;
import com.ralsania.goblin.CampHunterEntity;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.item.TrueBlocks;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The camp's master teaches lock-on for a True block; the camp hunter pays silver for goblin ears. */
class CampTest {

    @Test
    void theCampMasterTeachesLockOnOnceForATrueBlock() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        // placeNow builds the camp at once, and exactly one master must then be found within 10
        // blocks.
        new CampStructure.Piece(origin).placeNow(level);
        List<CampMasterEntity> masters = level.m_6443_(CampMasterEntity.class, new AABB(origin).m_82400_(10), e -> true);
        assertEquals(1, masters.size());
        CampMasterEntity master = masters.get(0);
        ServerPlayer p = player(level);

        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.FIRE_BLOCK.get()));
        // Offering a plain block must not teach lock-on.
        master.m_6071_(p, InteractionHand.MAIN_HAND);
        assertFalse(LockOn.learned(p), "a plain block is not enough");

        ItemStack trueBlock = TrueBlocks.evolve(new ItemStack(ModItems.FIRE_BLOCK.get()));
        p.m_8061_(EquipmentSlot.MAINHAND, trueBlock);
        master.m_6071_(p, InteractionHand.MAIN_HAND);
        assertFalse(LockOn.learned(p), "a second word within 40 ticks is swallowed");
        // The clock moves to time 100, so the third request is no longer too soon and must
        // succeed.
        level.time(100);
        master.m_6071_(p, InteractionHand.MAIN_HAND);
        assertTrue(LockOn.learned(p));
        // The same stack object handed to the player must be emptied, so the master consumes the
        // stack in the hand.
        assertTrue(trueBlock.m_41619_());
    }

    @Test
    void theHunterPaysTwoToFourSilverPerEar() {
        TestLevel level = level();
        CampHunterEntity hunter = ModGoblins.CAMP_HUNTER.get().m_20615_(level);
        level.m_7967_(hunter);
        ServerPlayer p = player(level);
        // With 5 ears at 2 to 4 coins each, the total must fall between 10 and 20.
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModGoblins.GOBLIN_EAR.get(), 5));
        hunter.m_6071_(p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_21205_().m_41619_());
        int coins = p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModGoblins.SILVER_COIN.get())).mapToInt(ItemStack::m_41613_).sum();
        assertTrue(coins >= 10 && coins <= 20, "coins " + coins);
    }
}
