/*
 * Opens item-backed menus for a fresh player and checks that their slots write through to the
 * carried stack and refuse the wrong contents. Every test goes through holding(), which puts the
 * stack in the main hand and then uses it. The menu under test is whatever that use leaves open on
 * the player, and the assertInstanceOf calls fail if it is not the expected type. Contents are
 * read back through the items' static load methods rather than through the menu.
 */
package com.ralsania.inventory;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.item.ChestBlockItem;
import com.ralsania.item.ManaPouchItem;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Inventories carried inside an item: chest block, block talisman and mana pouch. */
class HeldInventoriesTest {

    /**
     * Order matters here: the stack must already be in the hand when the use call runs, since that
     * call receives the player and hand and is what opens the menu.
     */
    private static ServerPlayer holding(TestLevel level, ItemStack stack) {
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        return player;
    }

    @Test
    void chestBlockKeepsWhatIsPutInItsMenu() {
        TestLevel level = level();
        ItemStack chest = new ItemStack(ModItems.CHEST_BLOCK.get());
        ServerPlayer player = holding(level, chest);
        ChestBlockMenu menu = assertInstanceOf(ChestBlockMenu.class, player.f_36096_);

        // Setting slot 5 alone, with no close call, must already show in the chest item's saved
        // contents. A menu built over a copy of the stack must then show the same item, so the
        // contents travel with the stack.
        menu.m_38853_(5).m_269060_(new ItemStack(Items.f_42415_, 7));

        assertEquals(7, ChestBlockItem.load(chest).get(5).m_41613_());
        ItemStack copy = chest.m_41777_();
        ChestBlockMenu reopened = new ChestBlockMenu(1, player.m_150109_(), copy);
        assertTrue(reopened.m_38853_(5).m_7993_().m_150930_(Items.f_42415_));
    }

    @Test
    void aChestBlockCannotGoIntoAChestBlock() {
        TestLevel level = level();
        ServerPlayer player = holding(level, new ItemStack(ModItems.CHEST_BLOCK.get()));
        ChestBlockMenu menu = (ChestBlockMenu) player.f_36096_;
        // The second chest block is handed to the menu with m_142503_, then the pickup click on
        // slot 0 tries to place it; the slot must stay empty and the menu must still be carrying
        // it.
        menu.m_142503_(new ItemStack(ModItems.CHEST_BLOCK.get()));

        menu.m_150399_(0, 0, ClickType.PICKUP, player);

        assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        assertFalse(menu.m_142621_().m_41619_());
    }

    @Test
    void talismanSlotsRefuseWhatItCannotStore() {
        TestLevel level = level();
        ItemStack talisman = new ItemStack(ModItems.BLOCK_TALISMAN.get());
        ServerPlayer player = holding(level, talisman);
        TalismanMenu menu = assertInstanceOf(TalismanMenu.class, player.f_36096_);
        // Same click pattern as the chest test, but with a vanilla item the talisman cannot store;
        // slot 0 must stay empty.
        menu.m_142503_(new ItemStack(Items.f_42415_));

        menu.m_150399_(0, 0, ClickType.PICKUP, player);

        assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
    }

    @Test
    void manaPouchHoldsOneCondensedOrbPerSlot() {
        TestLevel level = level();
        ItemStack pouch = new ItemStack(ModItems.MANA_POUCH.get());
        ServerPlayer player = holding(level, pouch);
        ManaPouchMenu menu = assertInstanceOf(ManaPouchMenu.class, player.f_36096_);

        // Slot 0 rejects a non-orb item and reports a limit of 1. An orb set into it is saved at
        // index 0 of the pouch's contents.
        assertFalse(menu.m_38853_(0).m_5857_(new ItemStack(Items.f_42415_)));
        assertEquals(1, menu.m_38853_(0).m_6641_());
        menu.m_38853_(0).m_269060_(new ItemStack(ModItems.STABLE_MANA_ORB.get()));

        assertSame(ModItems.STABLE_MANA_ORB.get(), ManaPouchItem.load(pouch).get(0).m_41720_());
    }
}
