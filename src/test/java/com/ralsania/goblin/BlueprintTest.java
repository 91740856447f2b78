/*
 * Tests blueprint use and village jobs on the shared test level. The mine test runs in a fixed
 * order: a use before the village is armed, arming through adminCompleteQuest, a use that takes
 * the blueprint, then a second blueprint that is refused. GoblinWork.available is checked at each
 * step to see which tasks the village offers. The second test starts an orchard build and posts
 * ServerStoppingEvent on the Forge bus to see the job finish at once.
 */
package com.ralsania.goblin;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** A blueprint starts its outpost only for an armed village, and each outpost only once; outposts open their work. */
class BlueprintTest {

    /**
     * The stack is put in the main hand before m_6225_ is called, so the use context's hand holds
     * this same object, and its count afterwards shows whether the blueprint was used up.
     */
    private static void use(ServerPlayer p, ItemStack blueprint, BlockPos ground) {
        p.m_8061_(EquipmentSlot.MAINHAND, blueprint);
        blueprint.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
    }

    @Test
    void theMineBlueprintBuildsOnceNearAnArmedKing() {
        TestLevel level = level();
        // Lays a 61 by 61 stone floor at y 63, which covers both ground spots used below, at x 15
        // and x -15.
        for (int x = -30; x <= 30; x++) for (int z = -30; z <= 30; z++)
            level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        GoblinKingEntity king = ModGoblins.GOBLIN_KING.get().m_20615_(level);
        king.m_6034_(0.5, 64, 0.5);
        // m_6518_ is called with the local difficulty at the king's block and
        // MobSpawnType.STRUCTURE, as for a king placed by a structure.
        king.m_6518_(level, level.m_6436_(king.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        level.m_7967_(king);
        ServerPlayer p = player(level);
        BlockPos ground = new BlockPos(15, 63, 0);

        ItemStack blueprint = BlueprintItem.of(GoblinVillage.Build.MINE);
        use(p, blueprint, ground);
        assertEquals(1, blueprint.m_41613_(), "no armed village: the blueprint is kept");
        assertNull(king.mine());
        assertFalse(GoblinWork.available(king, GoblinVillage.TASK_WOOD), "an unarmed village sets no work");

        // Arms the village directly, without the bone quest; from here woodcutting is offered but
        // mining is not.
        king.adminCompleteQuest(p);
        assertTrue(GoblinWork.available(king, GoblinVillage.TASK_WOOD));
        assertFalse(GoblinWork.available(king, GoblinVillage.TASK_MINE), "mining waits for the mine");
        use(p, blueprint, ground);
        assertEquals(0, blueprint.m_41613_());
        // king.mine() must equal ground.m_7494_(), and only after the mine is set does TASK_MINE
        // become available, while TASK_HARVEST stays closed.
        assertEquals(ground.m_7494_(), king.mine());
        assertTrue(GoblinWork.available(king, GoblinVillage.TASK_MINE));
        assertFalse(GoblinWork.available(king, GoblinVillage.TASK_HARVEST));

        ItemStack second = BlueprintItem.of(GoblinVillage.Build.MINE);
        // A fresh blueprint used 30 blocks away on the other side of the king is kept, with its
        // count still 1.
        use(p, second, new BlockPos(-15, 63, 0));
        assertEquals(1, second.m_41613_(), "the village has its mine already");
    }

    @Test
    void aBuildStillRunningWhenTheServerStopsIsFinishedThere() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(3000, 64, 0);
        // No king is set up here; construct gets null for its last two arguments and only the
        // build's origin is checked.
        GoblinVillage.construct(level, GoblinVillage.Build.ORCHARD, origin, null, null);
        assertTrue(GoblinVillage.building(level, origin));

        // The stop is simulated by posting the event; afterwards building() must be false and the
        // block at origin.m_7918_(4, 0, 0) must already be f_50132_, so the rest of the build was
        // placed rather than dropped.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(level.m_7654_()));
        assertFalse(GoblinVillage.building(level, origin), "no job outlives its server");
        assertTrue(level.m_8055_(origin.m_7918_(4, 0, 0)).m_60713_(Blocks.f_50132_));
    }
}
