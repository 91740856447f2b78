/*
 * Builds a small mana storage network in a test level, made of a controller, one cable and a
 * reader holding condensation orbs, and checks how items and energy move through it. Inserts and
 * extracts go through ManaControllerBlockEntity, which refuses items without energy and drains
 * upkeep when ticked. Orbs fill first where the item already sits and never exceed their capacity.
 * A tablet used on the controller opens a StorageMenu, whose take-half and put-one clicks and
 * per-player crafting grid are checked against the controller's stored counts.
 */
package com.ralsania.storage;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

/** The mana storage network: controller, cables, readers with orbs, and the tablet. */
class StorageNetworkTest {

    /**
     * Every network in this class is rooted at this position.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    /**
     * The reader sits two steps from the controller, leaving the one in between for the cable.
     */
    private static final BlockPos READER = CONTROLLER.m_122030_(2);

    /**
     * Places controller, cable and reader, fills reader slots from 0 upward with the given orbs,
     * and gives the controller energy. rescan runs last, after the orbs and energy are set, so the
     * network it finds includes them.
     */
    private static ManaControllerBlockEntity network(TestLevel level, int energy, ItemStack... orbs) {
        place(level, CONTROLLER, ModStorage.CONTROLLER.get());
        place(level, CONTROLLER.m_122030_(1), ModStorage.CABLE.get());
        place(level, READER, ModStorage.READER.get());
        ManaReaderBlockEntity reader = (ManaReaderBlockEntity) level.m_7702_(READER);
        for (int i = 0; i < orbs.length; i++) reader.container().m_6836_(i, orbs[i]);
        ManaControllerBlockEntity controller = (ManaControllerBlockEntity) level.m_7702_(CONTROLLER);
        controller.receiveNature(energy);
        controller.rescan();
        return controller;
    }

    @Test
    void itemsStoredThroughTheControllerComeBackOut() {
        TestLevel level = level();
        ManaControllerBlockEntity controller = network(level, 1000, new ItemStack(ModStorage.ORB_1K.get()));

        // All 64 fit into the 1K orb, so the remainder handed back is empty.
        assertTrue(controller.insert(new ItemStack(Items.f_42594_, 64), false).m_41619_());
        // Extract asks with a one-item template plus a separate count of 10.
        ItemStack out = controller.extract(new ItemStack(Items.f_42594_), 10, false);

        assertEquals(10, out.m_41613_());
        // contents fills the map it is given, and its only entry holds 64 - 10 = 54.
        assertEquals(54L, controller.contents(new HashMap<>()).values().iterator().next());
        assertEquals(1, controller.readerCount());
        // The reader's ORBS state shows the one orb it holds.
        assertEquals(1, level.m_8055_(READER).m_61143_(ManaReaderBlock.ORBS));
    }

    @Test
    void anOfflineControllerRefusesAndAnOnlineOneDrainsUpkeep() {
        TestLevel level = level();
        ManaControllerBlockEntity controller = network(level, 0, new ItemStack(ModStorage.ORB_1K.get()));
        ItemStack stack = new ItemStack(Items.f_42594_, 5);
        // With 0 energy the controller refuses and hands back the very same stack.
        assertSame(stack, controller.insert(stack, false));

        controller.receiveNature(100);
        // After receiving 100, one tick costs 2 in upkeep, leaving 98.
        tick(level.time(1), CONTROLLER);
        assertEquals(98, controller.energy());
    }

    @Test
    void insertFillsOrbsThatAlreadyHoldTheItemFirst() {
        TestLevel level = level();
        ItemStack first = new ItemStack(ModStorage.ORB_1K.get()), second = new ItemStack(ModStorage.ORB_1K.get());
        // Putting one item into the second orb beforehand makes it the orb that already holds that
        // item.
        CondensationOrbItem.insert(second, new ItemStack(Items.f_42594_), 1, false);
        ManaControllerBlockEntity controller = network(level, 1000, first, second);

        controller.insert(new ItemStack(Items.f_42594_, 20), false);

        // All 20 go to the second orb, giving 1 + 20 = 21, while the first stays at 0.
        assertEquals(0L, CondensationOrbItem.used(first));
        assertEquals(21L, CondensationOrbItem.used(second));
    }

    @Test
    void orbsTakeNoMoreThanTheirCapacity() {
        ItemStack orb = new ItemStack(ModStorage.ORB_1K.get());
        // The capacity is read from the orb item, so the test holds for whatever size it has.
        long cap = ((CondensationOrbItem) orb.m_41720_()).capacity();
        // Asking for 50 more than capacity stores only cap and reports cap.
        assertEquals(cap, CondensationOrbItem.insert(orb, new ItemStack(Items.f_42594_), cap + 50, false));
        assertEquals(0L, CondensationOrbItem.free(orb));
        assertEquals(cap, CondensationOrbItem.extract(orb, new ItemStack(Items.f_42594_), cap + 50, false));
        // Emptying the orb completely leaves m_41783_ null, so no stored data remains on it.
        assertTrue(orb.m_41783_() == null);
    }

    @Test
    void aLinkedTabletOpensTheNetworkAndKeepsItsChunksLoaded() {
        TestLevel level = level();
        network(level, 1000, new ItemStack(ModStorage.ORB_1K.get()));
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModStorage.TABLET.get()));
        // The tablet is used on the controller with m_20260_ set true, and that is what links it;
        // the flag is cleared again before the plain use below.
        player.m_20260_(true);
        ModStorage.TABLET.get().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(CONTROLLER), Direction.UP, CONTROLLER, false)));
        player.m_20260_(false);

        // The plain use then opens a StorageMenu for the linked controller.
        ModStorage.TABLET.get().m_7203_(level, player, InteractionHand.MAIN_HAND);

        assertInstanceOf(StorageMenu.class, player.f_36096_);
        assertTrue(ForgeChunkManager.forceChunk(level, "ralsania", CONTROLLER, 0, 0, false, true));
    }

    @Test
    void takingHalfFromTheNetworkRoundsUpWhatIsStored() {
        TestLevel level = level();
        ManaControllerBlockEntity controller = network(level, 1000, new ItemStack(ModStorage.ORB_1K.get()));
        controller.insert(new ItemStack(Items.f_42594_, 7), false);
        ServerPlayer player = player(level);
        StorageMenu menu = new StorageMenu(1, player.m_150109_(), CONTROLLER, false, controller);

        // Taking half of 7 rounds up, putting 4 in the menu's m_142621_ stack and leaving 3
        // stored.
        menu.handleClick(player, new ItemStack(Items.f_42594_), StorageMenu.TAKE_HALF);
        assertEquals(4, menu.m_142621_().m_41613_());
        // PUT_ONE returns one item, leaving 3 in hand and 4 stored.
        menu.handleClick(player, new ItemStack(Items.f_42594_), StorageMenu.PUT_ONE);
        assertEquals(3, menu.m_142621_().m_41613_());
        assertEquals(4L, controller.contents(new HashMap<>()).values().iterator().next());
    }

    @Test
    void eachPlayersCraftingGridIsKeptByTheControllerBetweenVisits() {
        TestLevel level = level();
        place(level, CONTROLLER, ModStorage.CRAFTING_CONTROLLER.get());
        ManaControllerBlockEntity controller = (ManaControllerBlockEntity) level.m_7702_(CONTROLLER);
        ServerPlayer player = player(level), other = player(level);
        // The true flag, used with the crafting controller, gives the menu a craft grid.
        StorageMenu menu = new StorageMenu(1, player.m_150109_(), CONTROLLER, true, controller);
        menu.craftGrid().m_6836_(4, new ItemStack(Items.f_42594_, 3));

        // m_6877_ for the player hands the grid to the controller, keyed by player.
        menu.m_6877_(player);

        // Another player's menu finds slot 4 empty, while the same player gets their 3 items back.
        assertTrue(new StorageMenu(2, other.m_150109_(), CONTROLLER, true, controller).craftGrid().m_8020_(4).m_41619_());
        StorageMenu again = new StorageMenu(3, player.m_150109_(), CONTROLLER, true, controller);
        assertEquals(3, again.craftGrid().m_8020_(4).m_41613_());
    }
}
