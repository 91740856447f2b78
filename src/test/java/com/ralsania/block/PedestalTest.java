/*
 * Checks pedestals by calling the block's use method and the block entity's item accessors
 * directly: storing one item from a stack, giving it back, and dropping it when broken. It also
 * checks the arcane pedestal's teleport, where the stored item carries a TeleportTarget tag and a
 * player stands just above the pedestal. The teleport tests set the level time explicitly before
 * each tick, because the cooldown check depends on the gap between those times.
 */
package com.ralsania.block;

import static com.ralsania.registry.ModStart.breakBlock;
import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Pedestals hold one item; an arcane pedestal holding a bound crystal is a portal. */
class PedestalTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Looks up whichever block currently sits at POS and invokes its use method with a null hit
     * result, so one helper serves both pedestal kinds.
     */
    private static void use(TestLevel level, ServerPlayer player) {
        level.m_8055_(POS).m_60734_().m_6227_(level.m_8055_(POS), level, POS, player, InteractionHand.MAIN_HAND, null);
    }

    @Test
    void pedestalTakesOneItemFromTheHandAndGivesItBack() {
        TestLevel level = level();
        place(level, POS, ModBlocks.PEDESTAL.get());
        PedestalBlockEntity pedestal = (PedestalBlockEntity) level.m_7702_(POS);
        ServerPlayer player = player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 3));

        // From a stack of 3 in hand, one use must move exactly 1 item onto the pedestal and leave
        // 2.
        use(level, player);
        assertEquals(1, pedestal.getItem().m_41613_());
        assertEquals(2, player.m_21205_().m_41613_());

        // With an empty hand, the next use must return the stored item to the player.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        use(level, player);
        assertTrue(pedestal.getItem().m_41619_());
        assertTrue(player.m_21205_().m_150930_(Items.f_42415_));
    }

    @Test
    void brokenPedestalDropsItsItem() {
        TestLevel level = level();
        place(level, POS, ModBlocks.PEDESTAL.get());
        ((PedestalBlockEntity) level.m_7702_(POS)).setItem(new ItemStack(Items.f_42415_));

        // Exactly one item entity matching the stored item must appear within 2 blocks after
        // breaking.
        breakBlock(level, POS);

        assertEquals(1, level.m_6443_(ItemEntity.class, new AABB(POS).m_82400_(2),
                e -> e.m_32055_().m_150930_(Items.f_42415_)).size());
    }

    @Test
    void boundCrystalOnAnArcanePedestalCarriesAPlayerInTheOpening() {
        TestLevel level = level();
        place(level, POS, ModBlocks.ARCANE_PEDESTAL.get());
        ItemStack crystal = new ItemStack(ModExtras.TELEPORT_CRYSTAL.get());
        // Builds the crystal's target as a tag holding a dimension id and integer X, Y and Z. The
        // asserts expect the player at X + 0.5 and at exactly Y, so X = 100 gives 100.5 and Y = 70
        // gives 70.0. Z is set but not checked.
        CompoundTag target = crystal.m_41698_("TeleportTarget");
        target.m_128359_("Dim", "minecraft:overworld");
        target.m_128405_("X", 100);
        target.m_128405_("Y", 70);
        target.m_128405_("Z", -3);
        ((PedestalBlockEntity) level.m_7702_(POS)).setItem(crystal);
        ServerPlayer player = player(level);
        // The player stands at Y 65.5, just above the pedestal at 64, which is the space the test
        // treats as the opening.
        player.m_6027_(0.5, 65.5, 0.5);
        level.m_7967_(player);

        tick(level.time(100), POS);

        assertEquals(100.5, player.m_20185_());
        assertEquals(70.0, player.m_20186_());
        assertTrue(ArcanePedestalBlock.portalOpen(level, POS));
    }

    @Test
    void aPlayerIsTriedAgainOnlyAfterTheCooldown() {
        TestLevel level = level();
        place(level, POS, ModBlocks.ARCANE_PEDESTAL.get());
        ItemStack crystal = new ItemStack(ModExtras.TELEPORT_CRYSTAL.get());
        // Only Dim is written, so X, Y and Z are absent from the tag, and the later assert expects
        // such a teleport to land at Y 0.0.
        crystal.m_41698_("TeleportTarget").m_128359_("Dim", "minecraft:overworld");
        ((PedestalBlockEntity) level.m_7702_(POS)).setItem(crystal);
        ServerPlayer player = player(level);
        level.m_7967_(player);

        player.m_6027_(0.5, 65.5, 0.5);
        tick(level.time(100), POS);
        // The player is put back into the opening after the tick at time 100. At time 150, 50
        // ticks later, the player must not be moved; at time 160 they must be. So the cooldown
        // ends after 50 ticks and no later than 60.
        player.m_6027_(0.5, 65.5, 0.5);
        tick(level.time(150), POS);
        assertEquals(65.5, player.m_20186_());
        tick(level.time(160), POS);
        assertEquals(0.0, player.m_20186_());
    }
}
