/*
 * Tests the goblin village structure and its king. The king helper spawns a king centred on a
 * block with STRUCTURE spawn handling, and near adds a player 3 blocks east of him at the same
 * height. The village tests place a whole village with GoblinVillageStructure.placeNow and search
 * entities in boxes around it. The duel and quest tests call GoblinKingEntity.action with codes 1
 * and 0 and check respect, the armed state and the rewards.
 */
package com.ralsania.goblin;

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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The goblin village, its king's duel and his ork-bone quest. */
class GoblinKingTest {

    private static GoblinKingEntity king(TestLevel level, BlockPos at) {
        GoblinKingEntity k = ModGoblins.GOBLIN_KING.get().m_20615_(level);
        // The 0.5 offsets put the king in the middle of the block rather than on its corner.
        k.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        k.m_6518_(level, level.m_6436_(at), net.minecraft.world.entity.MobSpawnType.STRUCTURE, null, null);
        level.m_7967_(k);
        return k;
    }

    private static ServerPlayer near(TestLevel level, GoblinKingEntity k) {
        ServerPlayer p = player(level);
        // Three blocks along x at the king's own y and z, close enough for action to be checked.
        p.m_6034_(k.m_20185_() + 3, k.m_20186_(), k.m_20189_());
        level.m_7967_(p);
        return p;
    }

    @Test
    void aPlacedVillageHasItsKingAndGoblins() {
        TestLevel level = level();
        BlockPos center = new BlockPos(0, 64, 0);
        GoblinVillageStructure.placeNow(level, center);
        // The box spans 200 blocks across and y -200 to 400, so it holds every entity the village
        // spawned; exactly one of them must be a king.
        AABB around = new AABB(-100, -200, -100, 100, 400, 100);
        assertEquals(1, level.m_6443_(GoblinKingEntity.class, around, e -> true).size());
        assertFalse(level.m_6443_(GoblinEntity.class, around, e -> true).isEmpty());
    }

    @Test
    void aVillagePlacedAtOnceRunsThePathUpToTheSmithyDoorstep() {
        TestLevel level = level();
        int cx = 2400; // this seed puts the smithy where a path ending in its door wall misses the step
        for (int x = cx - 60; x <= cx + 60; x++) for (int z = -60; z <= 60; z++)
            level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 2);
        GoblinVillageStructure.placeNow(level, new BlockPos(cx, 64, 0));
        GoblinEntity smith = level.m_6443_(GoblinEntity.class,
                new AABB(cx - 60, 0, -60, cx + 60, 128, 60), g -> g.role() == GoblinEntity.SMITH).get(0);
        BlockPos o = smith.m_20183_();
        // Each horizontal direction from the smith is tried; a door 3 blocks away marks the door
        // wall, and the block under the spot 4 blocks away must be one of the two path blocks.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!(level.m_8055_(o.m_5484_(d, 3)).m_60734_() instanceof DoorBlock)) continue;
            BlockState step = level.m_8055_(o.m_5484_(d, 4).m_7495_());
            assertTrue(step.m_60713_(Blocks.f_152481_) || step.m_60713_(Blocks.f_50546_),
                    "the smithy's door wall is at 3, so its path starts at 4");
            // Only the first door found is checked.
            return;
        }
        // Reached only when no horizontal direction has a door 3 blocks from the smith.
        throw new AssertionError("no smithy door");
    }

    @Test
    void winningTheDuelLeavesTheKingStandingAndEarnsTheVillagesRespect() {
        TestLevel level = level();
        GoblinKingEntity k = king(level, new BlockPos(500, 64, 0));
        ServerPlayer p = near(level, k);
        // Code 1 starts the duel, which gives no respect by itself.
        k.action(p, 1);
        assertFalse(GoblinEntity.respected(p));
        // The hit is the king's health plus 5, enough to kill him; m_6469_ must refuse it, leave
        // him at 1 health and alive, and make the player respected.
        assertFalse(k.m_6469_(k.m_269291_().m_269075_(p), k.m_21223_() + 5));
        assertEquals(1f, k.m_21223_());
        assertTrue(k.m_6084_());
        assertTrue(GoblinEntity.respected(p));
        // Drops are looked for in the king's box grown by 3 on every side.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, k.m_20191_().m_82400_(3), e -> true);
        assertTrue(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(ModGoblins.GOBLIN_GREATSWORD.get())));
        // After the duel he refuses even a 5-point hit.
        assertFalse(k.m_6469_(k.m_269291_().m_269075_(p), 5f), "he takes no hits on his way home");
    }

    @Test
    void twentyOrkBonesFromARespectedPlayerArmTheKingAndWinTheCrown() {
        TestLevel level = level();
        GoblinKingEntity k = king(level, new BlockPos(1000, 64, 0));
        ServerPlayer p = near(level, k);
        // Thirty bones from a player without respect leave the king unarmed.
        p.m_150109_().f_35974_.set(0, new ItemStack(ModGoblins.ORK_BONE.get(), 30));
        k.action(p, 0);
        assertFalse(k.armed(), "strangers get no quest");

        p.getPersistentData().m_128379_(GoblinEntity.RESPECT, true);
        // Twenty bones are needed: the 12 offered here are not enough, and once 30 more are in
        // slot 1 only 8 are taken (30 - 8 = 22), so the earlier 12 count toward the twenty.
        p.m_150109_().f_35974_.set(0, new ItemStack(ModGoblins.ORK_BONE.get(), 12));
        k.action(p, 0);
        assertFalse(k.armed());
        p.m_150109_().f_35974_.set(1, new ItemStack(ModGoblins.ORK_BONE.get(), 30));
        k.action(p, 0);
        assertTrue(k.armed());
        assertEquals(22, p.m_150109_().f_35974_.get(1).m_41613_(), "only the missing eight are taken");
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModGoblins.GOBLIN_CROWN.get())));
    }
}
