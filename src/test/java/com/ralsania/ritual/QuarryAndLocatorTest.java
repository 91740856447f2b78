/*
 * Tests the nature quarry block entity and the locator compass with ModSites. Quarry tests place
 * the block, charge it through receiveNature and run it with ModStart.tick, setting the level
 * clock before each tick because when the quarry works depends on game time. The locator test
 * registers ModSites on the game bus and records sites. It posts a server tick end event, then has
 * LocatorCompass point the player's held compass.
 */
package com.ralsania.ritual;

import static com.ralsania.registry.ModStart.breakBlock;
import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The nature quarry, and locator compasses pointing at recorded arcane sites. */
class QuarryAndLocatorTest {

    private static final BlockPos QUARRY = new BlockPos(0, 64, 0);

    private static NatureQuarryBlockEntity quarry(TestLevel level, int energy) {
        place(level, QUARRY, ModExtras.NATURE_QUARRY.get());
        // The cast expects the block's entity at QUARRY to be a NatureQuarryBlockEntity.
        NatureQuarryBlockEntity q = (NatureQuarryBlockEntity) level.m_7702_(QUARRY);
        q.receiveNature(energy);
        return q;
    }

    @Test
    void quarryMinesTheAreaBelowOneBlockEveryFourTicks() {
        TestLevel level = level();
        place(level, new BlockPos(-4, 63, -4), Blocks.f_50069_);
        NatureQuarryBlockEntity q = quarry(level, 1000);

        // Ticks at game times 1, 2 and 3 leave the stone in place, and only the tick at time 4
        // mines it.
        for (int t = 1; t <= 3; t++) tick(level.time(t), QUARRY);
        assertTrue(level.m_8055_(new BlockPos(-4, 63, -4)).m_60713_(Blocks.f_50069_));
        tick(level.time(4), QUARRY);

        assertTrue(level.m_8055_(new BlockPos(-4, 63, -4)).m_60795_());
        // Mining that one block takes the energy from 1000 to 750, and the layer reported is 63,
        // the y of the mined block and one below the quarry at y 64.
        assertEquals(750, q.energy());
        assertEquals(63, q.currentLayer());
    }

    @Test
    void markersSetTheAreaInsideThem() {
        TestLevel level = level();
        place(level, new BlockPos(10, 64, 10), ModExtras.QUARRY_MARKER.get());
        place(level, new BlockPos(20, 64, 30), ModExtras.QUARRY_MARKER.get());
        NatureQuarryBlockEntity q = quarry(level, 0);

        // The clock is set from the quarry position's m_121878_() value masked to 0 to 63, the
        // tick on which this test expects the markers to be read.
        tick(level.time(QUARRY.m_121878_() & 63), QUARRY);

        // Markers at x 10 and 20 and at z 10 and 30 give an area of x 11 to 19 and z 11 to 29, so
        // the marker columns themselves are left out.
        assertEquals(11, q.minX());
        assertEquals(19, q.maxX());
        assertEquals(11, q.minZ());
        assertEquals(29, q.maxZ());
    }

    @Test
    void speedUpgradesInstallFromTheHandAndRaiseTheCost() {
        TestLevel level = level();
        NatureQuarryBlockEntity q = quarry(level, 0);
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModExtras.QUARRY_SPEED_UPGRADE.get(), 5));

        // Four uses with five upgrades held install three and leave two in the hand, so the fourth
        // use adds nothing.
        for (int i = 0; i < 4; i++) q.interact(player);

        assertEquals(3, q.speedUpgrades());
        assertEquals(2, player.m_21205_().m_41613_());
        // The expected cost is COST plus COST times three halved with integer division; with a
        // COST of 100 that is 100 + 150 = 250.
        assertEquals(NatureQuarryBlockEntity.COST + NatureQuarryBlockEntity.COST * 3 / 2, q.cost());
        breakBlock(level, QUARRY);
        // Once the quarry is broken, the item entities within 2 blocks must hold 3 items in total,
        // the installed upgrades.
        assertEquals(3, level.m_6443_(ItemEntity.class, new AABB(QUARRY).m_82400_(2), e -> true)
                .stream().mapToInt(e -> e.m_32055_().m_41613_()).sum());
    }

    @Test
    void locatorCompassPointsAtTheNearestRecordedSite() {
        // ModSites must be on the game bus before the tick event below is posted, or it would not
        // hear it.
        subscribe(ModSites.class);
        TestLevel level = level();
        ModSites.record(level, "arcane_tower", new BlockPos(500, 70, 0));
        ModSites.record(level, "arcane_tower", new BlockPos(510, 70, 0));
        ModSites.record(level, "arcane_tower", new BlockPos(-200, 70, 0));
        // The tick end event is posted between recording the sites and locating them, the order
        // this test relies on.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, LocatorCompass.make("structure"));

        LocatorCompass.locate(player, "structure", ModSites.PREFIX + "arcane_tower");

        // The chosen site is written into the compass's LodestonePos tag, and the query string
        // goes under TARGET.
        assertEquals(new BlockPos(-200, 70, 0),
                NbtUtils.m_129239_(player.m_21205_().m_41783_().m_128469_("LodestonePos")));
        assertEquals(ModSites.PREFIX + "arcane_tower", player.m_21205_().m_41783_().m_128461_(LocatorCompass.TARGET));
        assertEquals(new BlockPos(500, 70, 0), ModSites.nearest(level, "arcane_tower", new BlockPos(600, 0, 0)));
    }

    @Test
    void targetNamesAreTranslatedOrCleanedUp() {
        // A name with no translation is tidied from its path: the part after the last slash,
        // double underscores collapsed, words capitalised, as "minecraft:a/trial__chambers" gives
        // "Trial Chambers".
        assertEquals("Trial Chambers", LocatorCompass.displayName("structure", "minecraft:a/trial__chambers").getString());
        assertEquals("site.ralsania.ruin_fire", LocatorCompass.displayName("structure", "ralsania:site/ruin_fire").getString());
        assertEquals("biome.minecraft.plains", LocatorCompass.displayName("biome", "minecraft:plains").getString());
        // A stack not made by LocatorCompass.make has no mode.
        assertEquals(null, LocatorCompass.mode(new ItemStack(net.minecraft.world.item.Items.f_42522_)));
    }
}
