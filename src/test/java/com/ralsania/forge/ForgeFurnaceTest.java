/*
 * Tests the forge furnace block entity by placing a furnace at POS and ticking it at rising times
 * with ModStart.tick. The tests cover fuel-paid refining, the LIT state, nature energy and the
 * second input of the herfestus tier, and slot rules. They also cover the mithril set check,
 * including the void save reached through tick and attack events on the Forge bus.
 */
package com.ralsania.forge;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.primordial.ForgeWorld;
import com.ralsania.primordial.ModPrimordial;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.junit.jupiter.api.Test;

/** The forge furnace and its herfestus tier, and the mithril set. */
class ForgeFurnaceTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * The furnace block is placed at POS and the block entity read back from the same spot, so the
     * cast relies on that block creating a ForgeFurnaceBlockEntity.
     */
    private static ForgeFurnaceBlockEntity furnace(TestLevel level, boolean herfestus) {
        place(level, POS, (herfestus ? ModForge.HERFESTUS_FURNACE : ModForge.FORGE_FURNACE).get());
        return (ForgeFurnaceBlockEntity) level.m_7702_(POS);
    }

    @Test
    void emberHeartPaysForRefiningForgestone() {
        TestLevel level = level();
        ForgeFurnaceBlockEntity be = furnace(level, false);
        // Two forgestone go in so the test can check that one unit is used up, together with a
        // single ember heart as fuel.
        be.m_6836_(ForgeFurnaceBlockEntity.IN0, new ItemStack(ForgeWorld.FORGESTONE.get(), 2));
        be.m_6836_(ForgeFurnaceBlockEntity.FUEL, new ItemStack(ModPrimordial.EMBER_HEART.get()));

        // Ticks 1 through 66 leave the output empty while the block shows LIT, and tick 67
        // finishes the refine. The single ember heart is then gone and 2 - 1 = 1 forgestone
        // remains.
        for (int t = 1; t < 67; t++) tick(level.time(t), POS);
        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.OUT0).m_41619_());
        assertTrue(level.m_8055_(POS).m_61143_(ForgeFurnaceBlock.LIT));
        tick(level.time(67), POS);

        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.OUT0).m_150930_(ModForge.REFINED_FORGESTONE.get().m_5456_()));
        assertEquals(1, be.m_8020_(ForgeFurnaceBlockEntity.IN0).m_41613_());
        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.FUEL).m_41619_());
    }

    @Test
    void withoutFuelNothingCooks() {
        TestLevel level = level();
        ForgeFurnaceBlockEntity be = furnace(level, false);
        be.m_6836_(ForgeFurnaceBlockEntity.IN0, new ItemStack(ForgeWorld.FORGESTONE.get()));
        // Over 100 ticks with no fuel the output stays empty and LIT stays false.
        for (int t = 1; t <= 100; t++) tick(level.time(t), POS);
        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.OUT0).m_41619_());
        assertFalse(level.m_8055_(POS).m_61143_(ForgeFurnaceBlock.LIT));
    }

    @Test
    void herfestusAlloysIgnusWithMithrilOnNatureEnergy() {
        TestLevel level = level();
        ForgeFurnaceBlockEntity be = furnace(level, true);
        // receiveNature returns the amount taken, and the herfestus tier takes all of
        // ENERGY_PER_ITEM.
        assertEquals(ForgeFurnaceBlockEntity.ENERGY_PER_ITEM, be.receiveNature(ForgeFurnaceBlockEntity.ENERGY_PER_ITEM));
        be.m_6836_(ForgeFurnaceBlockEntity.IN0, new ItemStack(ModForge.IGNUS_ORE.get()));
        be.m_6836_(ForgeFurnaceBlockEntity.IN1, new ItemStack(ModForge.MITHRIL_INGOT.get()));

        // The loop runs IGNUS_TICKS / 4 ticks (integer division), and within them the nugget is
        // made and both inputs are used up.
        for (int t = 1; t <= ForgeFurnaceBlockEntity.IGNUS_TICKS / 4; t++) tick(level.time(t), POS);

        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.OUT0).m_150930_(ModForge.IGNUS_NUGGET.get()));
        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.IN0).m_41619_());
        assertTrue(be.m_8020_(ForgeFurnaceBlockEntity.IN1).m_41619_());
    }

    @Test
    void onlyTheHerfestusTierTakesNatureEnergyAndASecondInput() {
        TestLevel level = level();
        ForgeFurnaceBlockEntity be = furnace(level, false);
        // The plain tier takes 0 of 1000, and its IN1 refuses the mithril ingot.
        assertEquals(0, be.receiveNature(1000));
        assertFalse(be.m_7013_(ForgeFurnaceBlockEntity.IN1, new ItemStack(ModForge.MITHRIL_INGOT.get())));
        // FUEL refuses the ingot but accepts the ember heart.
        assertFalse(be.m_7013_(ForgeFurnaceBlockEntity.FUEL, new ItemStack(ModForge.MITHRIL_INGOT.get())));
        assertTrue(be.m_7013_(ForgeFurnaceBlockEntity.FUEL, new ItemStack(ModPrimordial.EMBER_HEART.get())));
    }

    @Test
    void mithrilSetCountsOnlyWhenEveryPieceIsWorn() {
        TestLevel level = level();
        ServerPlayer player = player(level);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(MithrilGear.HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(MithrilGear.CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(MithrilGear.LEGGINGS.get()));
        // Three pieces are not enough, and only the boots complete the set.
        assertFalse(MithrilGear.fullSet(player));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(MithrilGear.BOOTS.get()));
        assertTrue(MithrilGear.fullSet(player));
    }

    @Test
    void theMithrilVoidSaveIgnoresAPointSavedInAnotherDimension() {
        TestLevel level = level();
        ServerPlayer player = player(level);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(MithrilGear.HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(MithrilGear.CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(MithrilGear.LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(MithrilGear.BOOTS.get()));
        // The player stands on ground at (100.5, 70, 100.5) in the overworld, and an END player
        // tick lets the set record that point.
        place(level, new BlockPos(100, 69, 100), Blocks.f_50069_);
        player.m_6034_(100.5, 70, 100.5);
        player.m_6853_(true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));

        ServerLevel nether = level.m_7654_().m_129880_(Level.f_46429_);
        // The player is moved into the nether at y -100, far from the recorded overworld point.
        player.m_8999_(nether, 0.5, -100, 0.5, 0, 0);
        LivingAttackEvent fall = new LivingAttackEvent(player, new DamageSource(DamageTypes.f_268724_), 4F);
        MinecraftForge.EVENT_BUS.post(fall);
        assertTrue(fall.isCanceled());
        // The cancelled fall leaves the player on the nether spawn's x plus 0.5, not at 100.5.
        assertEquals(nether.m_220360_().m_123341_() + 0.5, player.m_20185_(), "the nether spawn column, not the overworld point");
    }
}
