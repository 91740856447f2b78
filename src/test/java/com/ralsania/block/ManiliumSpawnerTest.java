/*
 * Tests the Manilium spawner's upgrades and its spawning. The menu's slots read and write the
 * spawner's upgrade levels directly, with slot 0 for speed, 1 for chunk loading and 2 for count.
 * Because the slots do this, two menus open on one spawner share its upgrades rather than each
 * holding a copy. Spawning is driven by ModStart.tick at set level times. It needs the block
 * powered and a player nearby, and happens when a 20-tick countdown ends.
 */
package com.ralsania.block;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.inventory.SpawnerUpgradeMenu;
import com.ralsania.item.SpawnerUpgradeItem.Kind;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

/** The Manilium spawner's upgrades, set through the key's menu. */
class ManiliumSpawnerTest {

    /**
     * All spawner tests work at this one position, which lies in chunk (0, 0).
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void upgradeSlotsWriteTheirCountsOntoTheSpawner() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        ManiliumSpawnerBlockEntity spawner = (ManiliumSpawnerBlockEntity) level.m_7702_(POS);
        // The menu is bound to both the position and the block entity, so changes to its slots go
        // straight to the spawner.
        SpawnerUpgradeMenu menu = new SpawnerUpgradeMenu(0, player(level).m_150109_(), POS, spawner);

        // Putting 3 speed items into slot 0 sets the speed level to 3. One chunk item switches
        // chunk loading on and forces the spawner's chunk.
        menu.m_38853_(0).m_269060_(new ItemStack(ModExtras.SPAWNER_UPGRADE_SPEED.get(), 3));
        menu.m_38853_(1).m_269060_(new ItemStack(ModExtras.SPAWNER_UPGRADE_CHUNK.get()));

        assertEquals(3, spawner.level(Kind.SPEED));
        assertTrue(spawner.chunkLoader());
        // Removing the ticket at chunk (0, 0) reports true only if the chunk upgrade had forced
        // it.
        assertTrue(ForgeChunkManager.forceChunk(level, "ralsania", POS, 0, 0, false, true));
    }

    @Test
    void twoMenusOnOneSpawnerHandOutItsUpgradesOnce() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        ManiliumSpawnerBlockEntity spawner = (ManiliumSpawnerBlockEntity) level.m_7702_(POS);
        // Both menus below are opened on this same spawner with speed level 3.
        spawner.setLevel(Kind.SPEED, 3);
        var a = player(level);
        var b = player(level);
        SpawnerUpgradeMenu menuA = new SpawnerUpgradeMenu(0, a.m_150109_(), POS, spawner);
        SpawnerUpgradeMenu menuB = new SpawnerUpgradeMenu(0, b.m_150109_(), POS, spawner);

        // Player A picks up all 3 speed items first. Player B then finds the slot empty, and the
        // spawner's level drops to 0, so the upgrades are handed out only once.
        menuA.m_150399_(0, 0, ClickType.PICKUP, a);
        menuB.m_150399_(0, 0, ClickType.PICKUP, b);

        assertEquals(3, menuA.m_142621_().m_41613_());
        assertTrue(menuB.m_142621_().m_41619_());
        assertEquals(0, spawner.level(Kind.SPEED));
    }

    @Test
    void levelsStayWithinEachUpgradesMaximum() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        ManiliumSpawnerBlockEntity spawner = (ManiliumSpawnerBlockEntity) level.m_7702_(POS);

        // 9 is clamped to COUNT's maximum, and a further upgrade is refused.
        spawner.setLevel(Kind.COUNT, 9);
        assertEquals(Kind.COUNT.max, spawner.level(Kind.COUNT));
        assertFalse(spawner.upgrade(Kind.COUNT));
        // DORMANT takes one level: the first upgrade succeeds and the second is refused.
        assertTrue(spawner.upgrade(Kind.DORMANT));
        assertFalse(spawner.upgrade(Kind.DORMANT));
        // Negative levels are clamped up to 0.
        spawner.setLevel(Kind.SPEED, -2);
        assertEquals(0, spawner.level(Kind.SPEED));
    }

    @Test
    void slotsOnlyTakeTheirOwnKind() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        SpawnerUpgradeMenu menu = new SpawnerUpgradeMenu(0, player(level).m_150109_(), POS,
                (ManiliumSpawnerBlockEntity) level.m_7702_(POS));
        // The count item is refused by the speed slot and accepted by the count slot.
        assertFalse(menu.m_38853_(0).m_5857_(new ItemStack(ModExtras.SPAWNER_UPGRADE_COUNT.get())));
        assertTrue(menu.m_38853_(2).m_5857_(new ItemStack(ModExtras.SPAWNER_UPGRADE_COUNT.get())));
    }

    @Test
    void aPoweredSpawnerNearAPlayerSpawnsItsMobWhenTheCountdownEnds() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        // Sets the powered property, which the spawner needs before it counts down.
        level.m_7731_(POS, level.m_8055_(POS).m_61124_(ManiliumSpawnerBlock.POWERED, true), 3);
        ManiliumSpawnerBlockEntity spawner = (ManiliumSpawnerBlockEntity) level.m_7702_(POS);
        spawner.setMob(net.minecraft.world.entity.EntityType.f_20501_);
        // The dormant upgrade is what the last check on each zombie looks at.
        spawner.upgrade(Kind.COUNT);
        spawner.upgrade(Kind.DORMANT);
        var player = player(level);
        // The player stands 3.5 blocks from the spawner on each horizontal axis, close enough to
        // keep the countdown running.
        player.m_6027_(3.5, 64, 3.5);
        level.m_7967_(player);

        // Ticks 1 to 19 spawn nothing. The countdown ends at tick 20.
        for (int t = 1; t < 20; t++) com.ralsania.registry.ModStart.tick(level.time(t), POS);
        // The check box reaches 9 blocks out from the spawner on every side.
        var box = new net.minecraft.world.phys.AABB(POS).m_82400_(9);
        assertTrue(level.m_6443_(net.minecraft.world.entity.monster.Zombie.class, box, z -> true).isEmpty());
        com.ralsania.registry.ModStart.tick(level.time(20), POS);

        var zombies = level.m_6443_(net.minecraft.world.entity.monster.Zombie.class, box, z -> true);
        // six attempts (four plus two for the count upgrade); a spot inside the spawner block is skipped
        assertFalse(zombies.isEmpty());
        assertTrue(zombies.size() <= 6);
        assertTrue(zombies.stream().allMatch(z -> z.m_20067_()));
    }

    @Test
    void withoutAPlayerNearbyTheCountdownStands() {
        TestLevel level = level();
        place(level, POS, ModBlocks.MANILIUM_SPAWNER.get());
        level.m_7731_(POS, level.m_8055_(POS).m_61124_(ManiliumSpawnerBlock.POWERED, true), 3);
        ((ManiliumSpawnerBlockEntity) level.m_7702_(POS)).setMob(net.minecraft.world.entity.EntityType.f_20501_);

        // Forty ticks are twice the countdown seen above, yet nothing spawns, because no player is
        // near.
        for (int t = 1; t <= 40; t++) com.ralsania.registry.ModStart.tick(level.time(t), POS);

        assertTrue(level.m_6443_(net.minecraft.world.entity.monster.Zombie.class,
                new net.minecraft.world.phys.AABB(POS).m_82400_(9), z -> true).isEmpty());
    }
}
