/*
 * Tests the Herfestus fights and their tools: the arena and dormant anvils, binding the golem
 * core, the golem tree, the giant hammer and the empowered fury. strike calls m_6227_ on the block
 * at a position with a main-hand hit from above, and herfestuses lists Herfestus entities in the
 * block's box grown by 96. Tests that summon use positions hundreds of blocks apart on the test
 * level.
 */
package com.ralsania.herfestus;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mastery.WeaponTree;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.slime.ModSlimes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Where the Herfestus fights start, the golem core and tree, and the finale's hammer. */
class HerfestusStartTest {

    private static List<HerfestusEntity> herfestuses(TestLevel level, BlockPos at) {
        return level.m_6443_(HerfestusEntity.class, new AABB(at).m_82400_(96), e -> true);
    }

    private static void strike(TestLevel level, BlockPos pos, ServerPlayer p) {
        // The block state is read twice, once for its block and once as the state passed in.
        level.m_8055_(pos).m_60734_().m_6227_(level.m_8055_(pos), level, pos, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void strikingTheArenaAnvilCallsDownOneHerfestusBoundToIt() {
        TestLevel level = level();
        BlockPos origin = new BlockPos(0, 64, 0);
        HerfestusArena.placeNow(level, origin);
        // The anvil lies ANVIL_TOP above the origin, and the block right above it must carry TOP
        // set to true.
        BlockPos anvil = origin.m_6630_(HerfestusArena.ANVIL_TOP);
        assertSame(ModHerfestus.ANVIL.get(), level.m_8055_(anvil).m_60734_());
        assertTrue(level.m_8055_(anvil.m_6630_(1)).m_61143_(HerfestusAnvilPartBlock.TOP));
        ServerPlayer p = player(level);

        // Two strikes must still leave one Herfestus, whose home() is this anvil and who is not
        // empowered.
        strike(level, anvil, p);
        strike(level, anvil, p);

        List<HerfestusEntity> found = herfestuses(level, anvil);
        assertEquals(1, found.size());
        assertEquals(anvil, found.get(0).home());
        assertFalse(found.get(0).empowered());
    }

    @Test
    void strikingTheDormantAnvilWakesTheEmpoweredHerfestus() {
        TestLevel level = level();
        BlockPos anvil = new BlockPos(500, 70, 500);
        // The dormant anvil is set directly, with no arena; one strike is enough to wake an
        // empowered Herfestus.
        level.m_7731_(anvil, ModHerfestus.DORMANT_ANVIL.get().m_49966_(), 3);
        strike(level, anvil, player(level));
        List<HerfestusEntity> found = herfestuses(level, anvil);
        assertEquals(1, found.size());
        assertTrue(found.get(0).empowered());
    }

    @Test
    void aSneakingUseBindsTheBlockToTheCoreAndPicksTheGolemKind() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        ItemStack core = new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get());
        p.m_8061_(EquipmentSlot.MAINHAND, core);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.m_7731_(pos, ModSlimes.DENSE_BLUE_SLIME.get().m_49966_(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);

        // A use while standing leaves material() as "".
        core.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        assertEquals("", GolemForm.material(core), "only a sneaking use binds");

        p.m_20260_(true);
        // The sneaking use binds the dense blue slime block; the core is then moved to the chest
        // so GolemForm.core(p) returns this same stack, and that material gives Kind.BOUNCY.
        core.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        p.m_8061_(EquipmentSlot.CHEST, core);
        assertSame(core, GolemForm.core(p));
        assertEquals(GolemForm.Kind.BOUNCY, GolemForm.kind(GolemForm.material(GolemForm.core(p))));
    }

    @Test
    void theGolemTreeIsFoundByIdAndItsNodesNeedTheirParents() {
        // byId("golem") must return the very GolemTree.TREE instance, with 12 nodes; golem_titan
        // lists its three parents in that order, and every parent named by any node must exist in
        // the tree.
        WeaponTree tree = WeaponTree.byId("golem");
        assertSame(GolemTree.TREE, tree);
        assertEquals(12, tree.nodes.size());
        assertEquals(List.of("golem_eruption", "golem_colossus", "golem_rampage"), tree.nodes.get("golem_titan").parents());
        for (var n : tree.nodes.values())
            for (String parent : n.parents()) assertTrue(tree.nodes.containsKey(parent), parent);
    }

    @Test
    void theGiantHammerFallsOntoItsMarkInTheGivenTicksAndIsThenGone() {
        TestLevel level = level();
        GiantHammerEntity h = ModHerfestus.GIANT_HAMMER.get().m_20615_(level);
        Vec3 mark = new Vec3(10, 64, 10);
        // setup(mark, 34) starts the hammer DROP above the mark; after 17 of the 34 ticks it has
        // fallen some but less than half of DROP, which rules out a constant speed.
        h.setup(mark, 34);
        level.m_7967_(h);
        assertEquals(64 + GiantHammerEntity.DROP, h.m_20186_());
        for (int i = 0; i < 17; i++) h.m_8119_();
        assertTrue(h.m_20186_() > 64 + GiantHammerEntity.DROP / 2 && h.m_20186_() < 64 + GiantHammerEntity.DROP);
        for (int i = 0; i < 17; i++) h.m_8119_();
        // After all 34 ticks it is exactly on the mark, and REST + 1 more ticks remove it.
        assertEquals(mark, h.m_20182_());
        for (int i = 0; i < GiantHammerEntity.REST + 1; i++) h.m_8119_();
        assertTrue(h.m_213877_());
    }

    @Test
    void theEmpoweredFuryTakesHimBackOntoTheAnvilTopWhereHeLanded() {
        TestLevel level = level();
        BlockPos anvil = new BlockPos(800, 70, 800);
        HerfestusEntity.summonEmpowered(level, anvil);
        HerfestusEntity h = herfestuses(level, anvil).get(0);
        ServerPlayer p = player(level);
        // The player stands 6 blocks east of the anvil and 2 blocks below its y.
        p.m_6034_(806, 68, 800);
        level.m_7967_(p);
        // Up to 400 ticks are run until attack() is NONE; the opening descent must end at the
        // anvil's y + 2.
        for (int i = 0; i < 400 && h.attack() != HerfestusEntity.NONE; i++) h.m_8024_();
        assertEquals(anvil.m_123342_() + 2.0, h.m_20186_(), "the descent lands on the anvil top");
        // Health is set to 30% of the maximum, then a 1-point hit from the player must start FURY,
        // and one more tick leaves him at the anvil's y + 2.
        h.m_21153_(h.m_21233_() * 0.3F);
        h.m_6469_(h.m_269291_().m_269075_(p), 1.0F);
        assertEquals(HerfestusEntity.FURY, h.attack());
        h.m_8024_();
        assertEquals(anvil.m_123342_() + 2.0, h.m_20186_());
    }
}
