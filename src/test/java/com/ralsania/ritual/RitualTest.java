/*
 * Exercises the ritual altar block entity with a pedestal on each of its pedestalPositions. altar
 * sets up that ring, puts one copy of the ring item on each pedestal and charges the altar with
 * energy. use puts a stack in the player's main hand slot and calls m_6227_ on the altar block:
 * the first call with a catalyst places it, and a second, empty-handed call starts the ritual.
 * Each ceremony step is a call to ModStart.tick with the level clock set to that tick.
 */
package com.ralsania.ritual;

import static com.ralsania.registry.ModStart.breakBlock;
import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The ritual altar with its ring of pedestals. */
class RitualTest {

    private static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    private static RitualAltarBlockEntity altar(TestLevel level, int energy, Item ringItem) {
        place(level, ALTAR, ModExtras.RITUAL_ALTAR.get());
        RitualAltarBlockEntity altar = (RitualAltarBlockEntity) level.m_7702_(ALTAR);
        // The ring comes from the altar itself, so the test follows whatever layout
        // pedestalPositions returns.
        for (BlockPos p : altar.pedestalPositions()) {
            place(level, p, ModBlocks.PEDESTAL.get());
            ((PedestalBlockEntity) level.m_7702_(p)).setItem(new ItemStack(ringItem));
        }
        // Energy is charged only after the ring is in place.
        altar.receiveNature(energy);
        return altar;
    }

    private static void use(TestLevel level, ServerPlayer player, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        ModExtras.RITUAL_ALTAR.get().m_6227_(level.m_8055_(ALTAR), level, ALTAR, player, InteractionHand.MAIN_HAND, null);
    }

    /**
     * The count is of item entities within 3 blocks, not of stack sizes.
     */
    private static long orbsDropped(TestLevel level) {
        return level.m_6443_(ItemEntity.class, new AABB(ALTAR).m_82400_(3),
                e -> e.m_32055_().m_150930_(ModItems.MANA_ORB.get())).size();
    }

    @Test
    void manaOrbRitualTurnsTheCatalystAndFourEssencesIntoAnOrb() {
        TestLevel level = level();
        RitualAltarBlockEntity altar = altar(level, 4_000, ModItems.MANA_ESSENCE.get());
        ServerPlayer player = player(level);
        // The catalyst goes in with the first use, and the empty hand that follows starts the
        // ceremony.
        use(level, player, new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()));
        use(level, player, ItemStack.f_41583_);

        // the start counts as the first step of the ceremony
        for (int t = 1; t < RitualAltarBlockEntity.DURATION - 1; t++) tick(level.time(t), ALTAR);
        assertEquals(0, orbsDropped(level));
        // The orb falls on the tick at DURATION - 1; with a DURATION of 100, ticks 1 to 98 drop
        // nothing and tick 99 drops the orb.
        tick(level.time(RitualAltarBlockEntity.DURATION - 1), ALTAR);

        assertEquals(1, orbsDropped(level));
        // The catalyst and every pedestal item are used up together.
        assertTrue(altar.catalyst().m_41619_());
        for (BlockPos p : altar.pedestalPositions())
            assertTrue(((PedestalBlockEntity) level.m_7702_(p)).getItem().m_41619_());
    }

    @Test
    void aBigRitualLeavesTheCornerItemsItDidNotUse() {
        TestLevel level = level();
        RitualAltarBlockEntity altar = altar(level, 5_000, ModItems.MANA_ESSENCE.get());
        // The extra pedestals sit two blocks diagonally from the altar on opposite corners,
        // holding different items.
        BlockPos used = ALTAR.m_7918_(2, 0, 2), spare = ALTAR.m_7918_(-2, 0, -2);
        place(level, used, ModBlocks.PEDESTAL.get());
        ((PedestalBlockEntity) level.m_7702_(used)).setItem(new ItemStack(Items.f_42584_));
        place(level, spare, ModBlocks.PEDESTAL.get());
        ((PedestalBlockEntity) level.m_7702_(spare)).setItem(new ItemStack(Items.f_42415_));
        ServerPlayer player = player(level);
        use(level, player, new ItemStack(Items.f_42792_));
        use(level, player, ItemStack.f_41583_);

        // Unlike the orb test, this loop runs through DURATION - 1, and by its end progress must
        // be back to 0.
        for (int t = 1; t < RitualAltarBlockEntity.DURATION; t++) tick(level.time(t), ALTAR);

        assertEquals(0, altar.progress());
        assertTrue(((PedestalBlockEntity) level.m_7702_(used)).getItem().m_41619_());
        // Only the corner item the ritual needed is taken; the other stays on its pedestal.
        assertTrue(((PedestalBlockEntity) level.m_7702_(spare)).getItem().m_150930_(Items.f_42415_));
    }

    @Test
    void tooLittleEnergyStartsNothing() {
        TestLevel level = level();
        // 3,999 is one below the 4,000 the orb ritual ran with, so that ritual needs at least
        // 4,000 to start.
        RitualAltarBlockEntity altar = altar(level, 3_999, ModItems.MANA_ESSENCE.get());
        ServerPlayer player = player(level);
        use(level, player, new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()));
        use(level, player, ItemStack.f_41583_);
        assertEquals(0, altar.progress());
    }

    @Test
    void takingAPedestalItemMidwayCollapsesTheRitualAndKeepsTheEnergySpent() {
        TestLevel level = level();
        RitualAltarBlockEntity altar = altar(level, 4_000, ModItems.MANA_ESSENCE.get());
        ServerPlayer player = player(level);
        use(level, player, new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()));
        use(level, player, ItemStack.f_41583_);
        tick(level.time(1), ALTAR);

        ((PedestalBlockEntity) level.m_7702_(altar.pedestalPositions().get(0))).setItem(ItemStack.f_41583_);
        tick(level.time(2), ALTAR);

        assertEquals(0, altar.progress());
        assertEquals(0, orbsDropped(level));
        // Offering ENERGY_MAX must give back ENERGY_MAX, which is how the test checks that the
        // 4,000 spent at the start did not return to the altar.
        assertEquals(RitualAltarBlockEntity.ENERGY_MAX, altar.receiveNature(RitualAltarBlockEntity.ENERGY_MAX));
    }

    @Test
    void sneakingEmptyHandedTakesTheCatalystBackAndABrokenAltarDropsIt() {
        TestLevel level = level();
        RitualAltarBlockEntity altar = altar(level, 0, ModItems.MANA_ESSENCE.get());
        ServerPlayer player = player(level);
        use(level, player, new ItemStack(ModItems.ELEMENTAL_DIAMOND.get(), 2));
        // A use places a single catalyst, so one of the two stays in hand.
        assertEquals(1, player.m_21205_().m_41613_());
        player.m_20260_(true);
        // Sneaking with an empty hand takes the catalyst back out of the altar.
        use(level, player, ItemStack.f_41583_);
        assertTrue(altar.catalyst().m_41619_());

        player.m_20260_(false);
        use(level, player, new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()));
        // Breaking the altar with a catalyst inside must drop exactly one catalyst item entity
        // within 2 blocks.
        breakBlock(level, ALTAR);
        assertEquals(1, level.m_6443_(ItemEntity.class, new AABB(ALTAR).m_82400_(2),
                e -> e.m_32055_().m_150930_(ModItems.ELEMENTAL_DIAMOND.get())).size());
    }
}
