/*
 * Tests the Nature furnace, the mana elevator, the utility items and the temporal orb, using real
 * block entities in a fresh test level. Machines are driven by ModStart.tick at chosen level
 * times. Items that act on player or server ticks are exercised by posting TickEvents, after their
 * class has been subscribed to the event bus. Energy is supplied by calling receiveNature
 * directly, and each test asserts exact energy, mana, position or slot contents afterwards.
 */
package com.ralsania.nature;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.ModVoid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Nature furnace, mana elevator, utility relics and the temporal orb. */
class NatureDevicesTest {

    /**
     * Shared block position; each test builds its own level, so reusing it does not carry state
     * between tests.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void furnaceGrindsAParkedVoidShardIntoABarWithMana() {
        TestLevel level = level();
        place(level, POS, ModNature.FURNACE.get());
        NatureFurnace.Entity furnace = (NatureFurnace.Entity) level.m_7702_(POS);
        // Filling the furnace to CAPACITY means mana cannot be what holds the bar back.
        furnace.receiveNature(NatureFurnace.Entity.CAPACITY);
        furnace.m_6836_(0, new ItemStack(ModVoid.VOID_SHARD.get(), 2));

        // Ticks 1 to VOID_BAR_TICKS − 1 leave output slot 2 empty. The tick at VOID_BAR_TICKS
        // produces one bar and uses one of the two shards in slot 0.
        for (int t = 1; t < NatureFurnace.Entity.VOID_BAR_TICKS; t++) tick(level.time(t), POS);
        assertTrue(furnace.m_8020_(2).m_41619_());
        tick(level.time(NatureFurnace.Entity.VOID_BAR_TICKS), POS);

        assertTrue(furnace.m_8020_(2).m_150930_(ModVoid.VOID_BAR.get()));
        assertEquals(1, furnace.m_8020_(0).m_41613_());
    }

    @Test
    void furnaceWithoutManaKeepsTheShardWaiting() {
        TestLevel level = level();
        place(level, POS, ModNature.FURNACE.get());
        NatureFurnace.Entity furnace = (NatureFurnace.Entity) level.m_7702_(POS);
        furnace.m_6836_(0, new ItemStack(ModVoid.VOID_SHARD.get()));
        // With no energy, even a full VOID_BAR_TICKS run produces nothing and leaves the shard in
        // place.
        for (int t = 1; t <= NatureFurnace.Entity.VOID_BAR_TICKS; t++) tick(level.time(t), POS);
        assertTrue(furnace.m_8020_(2).m_41619_());
        assertEquals(1, furnace.m_8020_(0).m_41613_());
    }

    @Test
    void elevatorCarriesThePlayerToTheNearestPadAboveForItsCost() {
        TestLevel level = level();
        place(level, POS, ModNature.ELEVATOR.get());
        // Pads sit at y 64, 74 and 84. Only the bottom pad is given exactly one COST of energy.
        place(level, POS.m_6630_(10), ModNature.ELEVATOR.get());
        place(level, POS.m_6630_(20), ModNature.ELEVATOR.get());
        ManaElevator.Entity source = (ManaElevator.Entity) level.m_7702_(POS);
        source.receiveNature(ManaElevator.COST);
        ServerPlayer player = player(level);
        player.m_6027_(0.5, 65, 0.5);

        ManaElevator.move(player, true);

        // The nearest pad above is at 74, so the player ends on top of it at y 75.
        assertEquals(75.0, player.m_20186_());
        ManaElevator.move(player, true);
        // No other pad was given energy, so the second move up leaves the player at 75.
        assertEquals(75.0, player.m_20186_());
    }

    @Test
    void elevatorSkipsAPadWithoutRoomAboveIt() {
        TestLevel level = level();
        place(level, POS, ModNature.ELEVATOR.get());
        place(level, POS.m_6630_(5), ModNature.ELEVATOR.get());
        // A block at y 70 fills the space above the pad at y 69. The move therefore skips that pad
        // and lands on the one at y 76, at y 77.
        place(level, POS.m_6630_(6), Blocks.f_50069_);
        place(level, POS.m_6630_(12), ModNature.ELEVATOR.get());
        ((ManaElevator.Entity) level.m_7702_(POS)).receiveNature(ManaElevator.COST);
        ServerPlayer player = player(level);
        player.m_6027_(0.5, 65, 0.5);

        ManaElevator.move(player, true);

        assertEquals(77.0, player.m_20186_());
    }

    @Test
    void manaLanternLightsTheEyeBlockOnlyWhileHeld() {
        // The lantern works from a player tick event, so MagicUtilityItems must be subscribed
        // before the events are posted.
        subscribe(MagicUtilityItems.class);
        TestLevel level = level();
        ServerPlayer player = player(level);
        player.m_6027_(0.5, 64, 0.5);
        BlockPos eye = BlockPos.m_274561_(0.5, player.m_20188_(), 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModNature.MANA_LANTERN.get()));

        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        // One END-phase player tick while holding the lantern puts the asserted block at the eye
        // position.
        assertTrue(level.m_8055_(eye).m_60713_(Blocks.f_152480_));

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        // Once the hand is emptied, the next tick must clear that block again.
        assertTrue(level.m_8055_(eye).m_60795_());
    }

    @Test
    void anArcaneCrownRunsItemCooldownsAnExtraTickEveryFifthTick() {
        subscribe(MagicUtilityItems.class);
        ServerPlayer crowned = player(level());
        ServerPlayer bare = player(level());
        // Only the first player wears the crown; both get the same 12-tick return-scroll cooldown.
        crowned.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModNature.ARCANE_CROWN.get()));
        for (ServerPlayer p : new ServerPlayer[]{crowned, bare}) {
            p.m_36335_().m_41524_(ModNature.RETURN_SCROLL.get(), 12);
            for (int t = 1; t <= 10; t++) {
                // t is written into the player before each tick, so the crown's every-fifth-tick
                // check sees 1 to 10.
                p.f_19797_ = t;
                p.m_36335_().m_41518_(); // the game's own cooldown tick
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
        }
        // Ten game ticks plus extra ticks at 5 and 10 make 12, so the crowned cooldown has ended.
        // The bare player has had only 10 ticks and is still cooling down.
        assertFalse(crowned.m_36335_().m_41519_(ModNature.RETURN_SCROLL.get()));
        assertTrue(bare.m_36335_().m_41519_(ModNature.RETURN_SCROLL.get()));
    }

    @Test
    void returnScrollBringsThePlayerBackToWorldSpawn() {
        TestLevel level = level();
        ServerPlayer player = player(level);
        player.m_6027_(300.5, 64, -200.5);
        ItemStack scroll = new ItemStack(ModNature.RETURN_SCROLL.get(), 2);

        // The player starts far from spawn; finishing the use puts them at x and z 0.5 and takes
        // one of the two scrolls.
        ModNature.RETURN_SCROLL.get().m_5922_(scroll, level, player);

        assertEquals(0.5, player.m_20185_());
        assertEquals(0.5, player.m_20189_());
        assertEquals(1, scroll.m_41613_());
    }

    /**
     * Puts a new orb in the main hand and calls onItemUseFirst with a hit on the target's top
     * face. Any cooldown the tests observe therefore outlives this fresh stack.
     */
    private static InteractionResult useOrb(ServerPlayer player, BlockPos target) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModNature.TEMPORAL_ORB.get()));
        ItemStack orb = player.m_21205_();
        return orb.m_41720_().onItemUseFirst(orb, new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(target), Direction.UP, target, false)));
    }

    @Test
    void temporalOrbRunsATargetsTickerExtraTimesForMana() {
        subscribe(TemporalOrb.class);
        TestLevel level = level();
        place(level, POS, ModNature.DISTILLER.get());
        NatureMachines.Distiller distiller = (NatureMachines.Distiller) level.m_7702_(POS);
        distiller.receiveNature(1000);
        ServerPlayer player = player(level);

        assertEquals(InteractionResult.CONSUME, useOrb(player, POS));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        // After the first use and one server tick, the distiller's energy drops from 1000 to 975.
        assertEquals(975, distiller.energy());

        assertEquals(InteractionResult.CONSUME, useOrb(player, POS));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        // A second use on the same target is accepted during the cooldown and raises the drain:
        // 975 falls to 900 in one tick. Each use costs one mana, two in all.
        assertEquals(900, distiller.energy());
        assertEquals(ManaManager.MAX_MANA - 2, ManaManager.get(player));
    }

    @Test
    void temporalOrbRefusesEnergySourcesAndNewTargetsDuringItsCooldown() {
        TestLevel level = level();
        place(level, POS, ModExtras.NATURE_BATTERY.get());
        place(level, POS.m_122030_(3), ModNature.DISTILLER.get());
        place(level, POS.m_122030_(6), ModNature.DISTILLER.get());
        ServerPlayer player = player(level);

        // An energy source is refused with FAIL.
        assertEquals(InteractionResult.FAIL, useOrb(player, POS));
        assertEquals(InteractionResult.CONSUME, useOrb(player, POS.m_122030_(3)));
        // A different target while the cooldown from the previous use is running is refused. Only
        // the one accepted use spent mana.
        assertEquals(InteractionResult.FAIL, useOrb(player, POS.m_122030_(6)));
        assertEquals(ManaManager.MAX_MANA - 1, ManaManager.get(player));
    }

    @Test
    void crystalTowerShootsTheNearestEnemyOncePowered() {
        TestLevel level = level();
        place(level, POS, ModNature.CRYSTAL_TOWER.get());
        CrystalTower.Entity tower = (CrystalTower.Entity) level.m_7702_(POS);
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6027_(6.5, 64, 0.5);
        level.m_7967_(zombie);
        // due is taken from the low four bits of the position's packed long.
        long due = POS.m_121878_() & 15;

        tick(level.time(due), POS);
        // Unpowered, the tower does not fire; -100 is what lastShot reports before any shot.
        assertEquals(-100, tower.lastShot());

        tower.receiveNature(CrystalTower.COST);
        tick(level.time(due + 1), POS);
        // Even powered, the tick one after due does not fire.
        assertEquals(-100, tower.lastShot());
        tick(level.time(due + 20), POS);
        assertEquals(due + 20, tower.lastShot());
        // The shot at due + 20 uses up the single COST payment, so the tower is unpowered
        // afterwards.
        assertFalse(tower.powered());
    }
}
