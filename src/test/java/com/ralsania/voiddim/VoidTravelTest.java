/*
 * Drives the void dimension's travel rules through Forge events: player ticks are posted to the
 * event bus with VoidTravel and AbyssalAnchor subscribed, and out-of-world damage is posted as an
 * attack event. The tests cover entry by falling out of the overworld, the timed sting of the void
 * air and how abyssal armour reduces it, the anchor's rescue below the death line, and the return
 * pedestal's trip home. The timing depends on the level clock set through time(), so each test
 * sets the clock before the tick it checks.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.solar.ModSolarGear;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.junit.jupiter.api.Test;

/** Falling into the void, its air and abyss, the anchor and the way back home. */
class VoidTravelTest {

    /**
     * The void is fetched through the overworld's server, so both levels belong to the same
     * server.
     */
    private static TestLevel voidOf(TestLevel overworld) {
        return (TestLevel) overworld.m_7654_().m_129880_(ModVoid.DIMENSION);
    }

    private static void tickPlayer(ServerPlayer p) {
        // Both handler classes are subscribed before every post, so a single tick runs the travel
        // checks and the anchor checks.
        subscribe(VoidTravel.class);
        subscribe(AbyssalAnchor.class);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    @Test
    void fallingOutOfTheOverworldLandsOnAPlatformInTheVoidBesideAReturnPedestal() {
        TestLevel overworld = level();
        TestLevel theVoid = voidOf(overworld).time(5000);
        ServerPlayer p = player(overworld);
        // One block below ENTRY_Y, so the first tick counts as having fallen out of the overworld.
        p.m_6034_(3.5, VoidTravel.ENTRY_Y - 1, 7.5);

        tickPlayer(p);

        assertEquals(ModVoid.DIMENSION, p.m_9236_().m_46472_());
        // Worked landing: x 3.5 and z 7.5 floor to 3 and 7, so the player keeps the column they
        // fell in and lands at y 80.1, just above the block at (3, 80, 7).
        assertEquals(80.1, p.m_20186_(), 1e-9);
        BlockPos land = new BlockPos(3, 80, 7);
        // The platform is checked around the landing spot. Gray grass is two blocks off in x and z
        // one layer down, voidstone is two layers down, and the return pedestal is two blocks
        // along +x at landing height.
        assertTrue(theVoid.m_8055_(land.m_7918_(-2, -1, 2)).m_60713_(ModVoid.GRAY_GRASS.get()));
        assertTrue(theVoid.m_8055_(land.m_7918_(2, -2, -2)).m_60713_(ModVoid.VOIDSTONE.get()));
        assertTrue(theVoid.m_8055_(land.m_7918_(2, 0, 0)).m_60713_(ModVoid.RETURN_PEDESTAL.get()));
        // arriving() is true at clock 5000, when the player entered, and false by 5200, so the
        // arrival grace ends no later than 200 ticks after entry.
        assertTrue(VoidTravel.arriving(p));
        theVoid.time(5200);
        assertFalse(VoidTravel.arriving(p));
    }

    @Test
    void theVoidAirStingsAQuarterOfMaxHealthEveryTwentySeconds() {
        TestLevel theVoid = voidOf(level());
        ServerPlayer p = player(theVoid);
        float max = p.m_21233_();

        theVoid.time(1000);
        tickPlayer(p); // the first tick in the void only stamps the time
        // Worked timing: the stamp is 1000. Clock 1399 is 399 ticks later and stings nothing,
        // while 1400 is exactly 400 ticks, twenty seconds, and takes a quarter of max health.
        theVoid.time(1399);
        tickPlayer(p);
        assertEquals(max, p.m_21223_());
        theVoid.time(1400);
        tickPlayer(p);
        assertEquals(max * 0.75f, p.m_21223_(), 1e-4);

        // a stamp from a later clock is dropped and the wait starts again
        theVoid.time(500);
        tickPlayer(p);
        // Clock 500 replaced the stamp, so the next sting is due 400 ticks later at 900. Clock 899
        // is one tick short.
        theVoid.time(899);
        tickPlayer(p);
        assertEquals(max * 0.75f, p.m_21223_(), 1e-4);
        theVoid.time(900);
        tickPlayer(p);
        // Health ends at 0.5 of max rather than 0.75 * 0.75 = 0.5625, so each sting removes a
        // quarter of max health, not a quarter of current health.
        assertEquals(max * 0.5f, p.m_21223_(), 1e-4);
    }

    @Test
    void abyssalArmourWithSolarPiecesMixedInSparesThePlayerTheVoidAir() {
        TestLevel theVoid = voidOf(level());
        ServerPlayer p = player(theVoid);
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModVoid.ABYSSAL_HELMET.get()));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModVoid.ABYSSAL_CHESTPLATE.get()));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModVoid.ABYSSAL_LEGGINGS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModSolarGear.SOLAR_BOOTS.get()));
        // fullSet is true with three abyssal pieces and solar boots, so solar pieces count toward
        // the set.
        assertTrue(AbyssalArmorItem.fullSet(p));

        theVoid.time(1000);
        tickPlayer(p);
        theVoid.time(1400);
        tickPlayer(p);
        // With the full set, the sting due at 1400 removes nothing.
        assertEquals(p.m_21233_(), p.m_21223_());

        p.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        assertFalse(AbyssalArmorItem.fullSet(p));
        theVoid.time(1800);
        tickPlayer(p); // three of four void pieces leave a quarter of the sting
        // Worked value: the quarter-of-max sting is cut to a quarter of itself, 0.0625 of max, so
        // health ends at 0.9375 of max.
        assertEquals(p.m_21233_() * (1 - 0.25f * 0.25f), p.m_21223_(), 1e-4);
    }

    @Test
    void outOfWorldDamageBelowTheOverworldIsCancelledAndSendsThePlayerIntoTheVoid() {
        TestLevel overworld = level();
        voidOf(overworld).time(100);
        ServerPlayer p = player(overworld);
        // Five blocks under the overworld's lower bound, where out-of-world damage applies.
        p.m_6034_(0, overworld.m_141937_() - 5, 0);

        LivingAttackEvent below = new LivingAttackEvent(p, new DamageSource(DamageTypes.f_268724_), 4F);
        subscribe(VoidTravel.class);
        MinecraftForge.EVENT_BUS.post(below);
        // Cancelling the attack means the player takes none of the 4 damage while being moved into
        // the void.
        assertTrue(below.isCanceled());
        assertEquals(ModVoid.DIMENSION, p.m_9236_().m_46472_());

        // arrived: the same damage is ignored during the grace
        LivingAttackEvent grace = new LivingAttackEvent(p, new DamageSource(DamageTypes.f_268724_), 4F);
        MinecraftForge.EVENT_BUS.post(grace);
        assertTrue(grace.isCanceled());
    }

    @Test
    void belowTheDeathLineAnAnchorPullsThePlayerBackToTheLastSafeSpotElseTheFallKills() {
        TestLevel theVoid = voidOf(level()).time(3000);
        ServerPlayer p = player(theVoid);
        p.m_6034_(4.5, 70, 4.5);
        p.m_6853_(true);
        tickPlayer(p); // on the ground at a tick that is a multiple of 10: the spot is saved
        p.m_150109_().m_36054_(new ItemStack(ModVoid.ABYSSAL_ANCHOR.get()));

        p.m_6853_(false);
        // Ten blocks below DEATH_Y is past the death line, and with an anchor in the inventory
        // this tick triggers the rescue.
        p.m_6034_(4.5, VoidTravel.DEATH_Y - 10, 4.5);
        tickPlayer(p);
        // The player is back at y 70, the spot saved on the ground, and the anchor stack has been
        // used up.
        assertEquals(70, p.m_20186_(), 1e-9);
        assertFalse(p.m_150109_().m_36063_(new ItemStack(ModVoid.ABYSSAL_ANCHOR.get())));
        assertFalse(p.m_21224_());

        // A second fall with no anchor left: the same tick now kills.
        p.m_6034_(4.5, VoidTravel.DEATH_Y - 10, 4.5);
        tickPlayer(p);
        assertTrue(p.m_21224_());
    }

    @Test
    void anAnchorSpotSavedInAnotherDimensionRescuesNothing() {
        TestLevel overworld = level();
        ServerPlayer p = player(overworld);
        p.m_6853_(true);
        tickPlayer(p);
        p.m_150109_().m_36054_(new ItemStack(ModVoid.ABYSSAL_ANCHOR.get()));
        // The anchor spot was saved in the overworld before the player moved to the void, so the
        // saved spot's dimension no longer matches.
        p.m_8999_(voidOf(overworld), 0, 10, 0, 0, 0);

        // rescue returns false and the anchor is still in the inventory, so a failed rescue does
        // not use it up.
        assertFalse(AbyssalAnchor.rescue(p));
        assertTrue(p.m_150109_().m_36063_(new ItemStack(ModVoid.ABYSSAL_ANCHOR.get())));
    }

    @Test
    void theReturnPedestalSendsAPlayerAboveItHomeOnceEveryThreeSeconds() {
        TestLevel overworld = level();
        TestLevel theVoid = voidOf(overworld).time(1000);
        BlockPos pedestal = new BlockPos(0, 64, 0);
        place(theVoid, pedestal, ModVoid.RETURN_PEDESTAL.get());
        ServerPlayer p = player(theVoid);
        // Two blocks above the pedestal block at y 64.
        p.m_6034_(0.5, 66, 0.5);
        theVoid.m_7967_(p);

        tick(theVoid, pedestal);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());

        p.m_8999_(theVoid, 0.5, 66, 0.5, 0, 0);
        // Clock 1058 is 58 ticks after the first trip at 1000, inside the 60-tick (three second)
        // wait. Clock 1060 is exactly 60 ticks later, and the player is sent home again.
        theVoid.time(1058);
        tick(theVoid, pedestal);
        assertEquals(ModVoid.DIMENSION, p.m_9236_().m_46472_());
        theVoid.time(1060);
        tick(theVoid, pedestal);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
    }
}
