/*
 * Tests the solar empress's core and the solar gear. The core tests put pedestals five blocks
 * below a SolarCoreBlock, tick the core and read its state. The empress test updates her until her
 * attack is RAIN. The gear tests send packets through handle with a client-to-server context, post
 * Forge events, or call item methods directly. They then check ManaManager's count, health, fire
 * and cooldowns. The parry tests pin the level clock with time(...) because the parry window is
 * measured against that clock.
 */
package com.ralsania.voiddim.solar;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.mob.DevourerEntity;
import com.ralsania.voiddim.mob.WanderingShadeEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** The solar empress's core, and the solar gear: spear, sun block, the sun shield's parry and the wings' boost. */
class SolarTest {

    /**
     * The core sits at y 80. Pedestals go five below it at y 75, and empresses are searched for
     * within 30 blocks.
     */
    private static final BlockPos CORE = new BlockPos(0, 80, 0);

    private static List<SolarEmpressEntity> empresses(TestLevel level) {
        return level.m_45976_(SolarEmpressEntity.class, new AABB(CORE).m_82400_(30));
    }

    @Test
    void wingSoulWingOnThePedestalsWakeTheCoreWhichClearsTheArenaAndCallsTheEmpress() {
        TestLevel level = level();
        place(level, CORE, ModSolar.SOLAR_CORE.get());
        // The offering is wing, soul, wing, placed on the pedestals at x -2, 0 and 2. The offset
        // (-2 + 2i, -5, 0) gives these positions for i from 0 to 2.
        ItemStack[] offering = {new ItemStack(ModVoidMobs.MOTH_WING.get()), new ItemStack(ModSolar.RADIANT_SOUL.get()),
                new ItemStack(ModVoidMobs.MOTH_WING.get())};
        for (int i = 0; i < 3; i++) {
            BlockPos at = CORE.m_7918_(-2 + 2 * i, -5, 0);
            place(level, at, ModBlocks.PEDESTAL.get());
            ((PedestalBlockEntity) level.m_7702_(at)).setItem(offering[i]);
        }
        SolarCoreBlock.Entity core = (SolarCoreBlock.Entity) level.m_7702_(CORE);

        // Up to 200 ticks are allowed, stopping as soon as the state is FIGHT, so the test does
        // not rely on an exact wake-up delay.
        for (int t = 0; t < 200 && core.state() != SolarCoreBlock.FIGHT; t++) tick(level, CORE);

        assertEquals(SolarCoreBlock.FIGHT, core.state());
        assertEquals(1, empresses(level).size());
        // Once the fight has started there is luminous grass FLOOR_DOWN below the core, and the
        // pedestal spot directly under the core has become air.
        assertTrue(level.m_8055_(CORE.m_6625_(SolarCoreBlock.FLOOR_DOWN)).m_60713_(com.ralsania.voiddim.ModVoid.LUMINOUS_GRASS.get()));
        assertTrue(level.m_8055_(CORE.m_7918_(0, -5, 0)).m_60795_());

        // Removing the empress and ticking once must return the core to IDLE and bring back a
        // pedestal block entity at x 2.
        empresses(level).get(0).m_146870_();
        tick(level, CORE);
        assertEquals(SolarCoreBlock.IDLE, core.state());
        assertTrue(level.m_7702_(CORE.m_7918_(2, -5, 0)) instanceof PedestalBlockEntity);
    }

    @Test
    void theFirstWaveOfTheRainStrikesThePlayersSpot() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        // The player stands four blocks along x from the first point that islands(CORE) returns.
        // The empress is placed under the core and given the core as her arena.
        Vec3 floor = SolarCoreBlock.islands(CORE).get(0);
        p.m_6034_(floor.f_82479_ + 4, floor.f_82480_, floor.f_82481_);
        level.m_7967_(p);
        SolarEmpressEntity empress = ModSolar.EMPRESS.get().m_20615_(level);
        empress.m_7678_(CORE.m_123341_() + 0.5, CORE.m_123342_() - 1.0, CORE.m_123343_() + 0.5, 0, 0);
        empress.setArena(CORE);
        level.m_7967_(empress);
        // her other moves may hit the player on the way; the player is healed so the fight goes on
        for (int i = 0; i < 4000 && empress.attack() != SolarEmpressEntity.RAIN; i++) {
            empress.m_8024_();
            p.m_21153_(p.m_21233_());
        }
        // Up to 4000 updates are allowed for her attacks to reach RAIN. The loop stops on RAIN, so
        // the updates below start at the beginning of the rain.
        assertEquals(SolarEmpressEntity.RAIN, empress.attack());
        float health = p.m_21223_();

        // Thirty updates are enough for the first wave to land on the player's spot. The test only
        // asserts that health ends below the value read when RAIN began.
        for (int i = 0; i < 30; i++) empress.m_8024_();
        assertTrue(p.m_21223_() < health);
    }

    @Test
    void theCoreStaysAsleepForAWrongOffering() {
        TestLevel level = level();
        place(level, CORE, ModSolar.SOLAR_CORE.get());
        for (int i = 0; i < 3; i++) {
            BlockPos at = CORE.m_7918_(-2 + 2 * i, -5, 0);
            place(level, at, ModBlocks.PEDESTAL.get());
            ((PedestalBlockEntity) level.m_7702_(at)).setItem(new ItemStack(ModVoidMobs.MOTH_WING.get()));
        }
        // Three moth wings are the wrong offering, and one tick leaves the core IDLE.
        tick(level, CORE);
        assertEquals(SolarCoreBlock.IDLE, ((SolarCoreBlock.Entity) level.m_7702_(CORE)).state());
    }

    /**
     * A client-to-server context whose sender is p, which the packet handlers read.
     */
    private static NetworkEvent.Context from(ServerPlayer p) {
        return new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
    }

    @Test
    void aParryRaisedWithTheSunShieldSendsOneMeleeHitBackAtTheAttacker() {
        // The clock is pinned at 1000, so the parry window opens at a known time.
        TestLevel level = level().time(1000);
        ServerPlayer p = player(level);
        ManaManager.set(p, 5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModSolarGear.SOLAR_SHIELD.get()));
        p.m_6672_(InteractionHand.MAIN_HAND);
        WanderingShadeEntity shade = ModVoidMobs.SHADE.get().m_20615_(level);
        shade.m_6034_(2, 0, 0);
        float shadeHealth = shade.m_21223_();
        subscribe(SolarShieldItem.class);

        // With the shield raised, opening a parry costs one mana: 5 becomes 4.
        new ModNetwork.SolarParry().handle(() -> from(p));
        assertTrue(SolarShieldItem.parrying(p));
        assertEquals(4, ManaManager.get(p));

        // The shade's 6-point melee hit on the player is cancelled, and the shade loses exactly 6.
        // One hit uses up the parry.
        LivingAttackEvent hit = new LivingAttackEvent(p, shade.m_269291_().m_269333_(shade), 6F);
        MinecraftForge.EVENT_BUS.post(hit);
        assertTrue(hit.isCanceled());
        assertEquals(shadeHealth - 6F, shade.m_21223_(), 1e-4);
        assertFalse(SolarShieldItem.parrying(p));

        new ModNetwork.SolarParry().handle(() -> from(p)); // the shield is locked after a parry
        LivingAttackEvent next = new LivingAttackEvent(p, shade.m_269291_().m_269333_(shade), 6F);
        MinecraftForge.EVENT_BUS.post(next);
        // After the lock, the second hit goes through and mana stays at 4, so the refused parry
        // spends nothing.
        assertFalse(next.isCanceled());
        assertEquals(4, ManaManager.get(p));
    }

    @Test
    void aParryWindowLastsWindowTicks() {
        TestLevel level = level().time(1000);
        ServerPlayer p = player(level);
        ManaManager.set(p, 5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModSolarGear.SOLAR_SHIELD.get()));
        p.m_6672_(InteractionHand.MAIN_HAND);
        new ModNetwork.SolarParry().handle(() -> from(p));
        // The window is open through 1000 + WINDOW - 1 and closed at 1000 + WINDOW. For example, a
        // WINDOW of 10 is open at 1009 and closed at 1010.
        level.time(1000 + SolarShieldItem.WINDOW - 1);
        assertTrue(SolarShieldItem.parrying(p));
        level.time(1000 + SolarShieldItem.WINDOW);
        assertFalse(SolarShieldItem.parrying(p));
    }

    @Test
    void theWingsBoostAGlidingWearerForOneMana() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        ManaManager.set(p, 1);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModSolarGear.SOLAR_WINGS.get()));

        new ModNetwork.SolarWingsBoost().handle(() -> from(p));
        // Before p.m_36320_() the boost does nothing and the motion stays at zero.
        assertEquals(Vec3.f_82478_, p.m_20184_());

        p.m_36320_();
        new ModNetwork.SolarWingsBoost().handle(() -> from(p));
        Vec3 look = p.m_20154_();
        // After that call the boost sets the motion's length to 1.95 times the look vector's
        // length and takes the single mana, so 1 becomes 0.
        assertEquals(look.m_82490_(1.95).m_82553_(), p.m_20184_().m_82553_(), 1e-6);
        assertEquals(0, ManaManager.get(p));

        // A third boost with no mana left leaves the motion's length unchanged.
        new ModNetwork.SolarWingsBoost().handle(() -> from(p));
        assertEquals(look.m_82490_(1.95).m_82553_(), p.m_20184_().m_82553_(), 1e-6);
    }

    /** A player at night holding the item, with a devourer five blocks ahead at eye height. */
    private static DevourerEntity ahead(TestLevel level, ServerPlayer p, ItemStack held) {
        level.m_8615_(18000);
        p.m_6034_(0.5, 64, 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        DevourerEntity target = ModVoidMobs.DEVOURER.get().m_20615_(level);
        target.m_6034_(0.5, p.m_146892_().f_82480_ - 0.6, 5.5);
        level.m_7967_(target);
        return target;
    }

    @Test
    void aFullyChargedSpearStrikesWhatItAimsAtAndAnEarlyReleaseFizzles() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        ManaManager.set(p, 5);
        ItemStack spear = new ItemStack(ModSolarGear.SOLAR_SPEAR.get());
        DevourerEntity target = ahead(level, p, spear);
        Item item = spear.m_41720_();
        float health = target.m_21223_();

        item.m_7203_(level, p, InteractionHand.MAIN_HAND);
        // The last argument is the use duration minus the ticks charged. Here that is MIN_CHARGE -
        // 1 ticks, one short of the minimum, so nothing is hit and mana stays at 5.
        item.m_5551_(spear, level, p, item.m_8105_(spear) - SolarSpearItem.MIN_CHARGE + 1);
        assertEquals(health, target.m_21223_());
        assertEquals(5, ManaManager.get(p));

        // A release after FULL_CHARGE ticks hits the devourer for 38 and sets it on fire. It costs
        // 3 mana, taking 5 down to 2, and puts the spear on cooldown.
        item.m_5551_(spear, level, p, item.m_8105_(spear) - SolarSpearItem.FULL_CHARGE);
        assertEquals(health - 38F, target.m_21223_(), 1e-4);
        assertTrue(target.m_6060_());
        assertEquals(2, ManaManager.get(p));
        assertTrue(p.m_36335_().m_41519_(item));
    }

    @Test
    void theLightOfACarriedSunGoesWhenThePlayerRespawns() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        ItemStack sword = new ItemStack(ModItems.MANILIUM_SWORD.get());
        // The sword carries a SUN_BLOCK. One player tick leaves a non-air block at the player's
        // eye position, and the test treats that block as the light.
        ManiliumSwordItem.setBlock(sword, new ItemStack(ModSolarGear.SUN_BLOCK.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, sword);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        BlockPos light = BlockPos.m_274446_(p.m_146892_());
        assertFalse(level.m_8055_(light).m_60795_());

        // A death-respawn Clone event, with a new player as the clone, must turn that block back
        // into air.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player(level), p, true));
        assertTrue(level.m_8055_(light).m_60795_());
    }

    @Test
    void aSunBlockSwingFiresTheSolarLaserForOneManaAndWithoutManaOnlyLocksOut() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        ManaManager.set(p, 1);
        ItemStack sun = new ItemStack(ModSolarGear.SUN_BLOCK.get());
        DevourerEntity target = ahead(level, p, sun);
        Item item = sun.m_41720_();
        float health = target.m_21223_();

        item.onEntitySwing(sun, p);
        // With one mana, the swing hits the devourer for 14, sets it on fire and spends the mana.
        assertEquals(health - 14F, target.m_21223_(), 1e-4);
        assertTrue(target.m_6060_());
        assertEquals(0, ManaManager.get(p));

        p.m_36335_().m_41527_(item);
        item.onEntitySwing(sun, p);
        // After the cooldown call, a second swing with no mana adds no damage, and the item ends
        // up on cooldown.
        assertEquals(health - 14F, target.m_21223_(), 1e-4);
        assertTrue(p.m_36335_().m_41519_(item));
    }
}
