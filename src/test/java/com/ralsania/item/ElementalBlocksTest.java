/*
 * Drives the elemental block items through static helpers and through Forge events posted by hand
 * on MinecraftForge.EVENT_BUS. Tests that rely on handlers first call subscribe with the handler
 * class, then build a level, place a player there with at(), and equip the item. The handlers
 * therefore see the same stacks the assertions read. laserLeaves and hurt wrap the two longer
 * flows: a laser release followed by one server tick, and a hurt event whose amount is read back
 * after handlers change it.
 */
package com.ralsania.item;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** Floating elemental blocks: their true and corrupted forms, void flight and the redstone laser. */
class ElementalBlocksTest {

    /**
     * Positions the fresh player at the given coordinates and adds it to the level, so handlers
     * that look at the world or nearby entities can find it.
     */
    private static ServerPlayer at(TestLevel level, double x, double y, double z) {
        ServerPlayer p = player(level);
        p.m_6034_(x, y, z);
        level.m_7967_(p);
        return p;
    }

    @Test
    void evolvingMarksOneItemTrueAndCorruptedBlocksHaveNoElement() {
        ItemStack fire = new ItemStack(ModItems.FIRE_BLOCK.get(), 3);
        // evolve must return a single true item while the three-item source stack stays unmarked.
        // The element is read from the plain fire block, and a corrupted block yields null.
        ItemStack evolved = TrueBlocks.evolve(fire);
        assertTrue(TrueBlocks.isTrue(evolved));
        assertEquals(1, evolved.m_41613_());
        assertFalse(TrueBlocks.isTrue(fire));
        assertEquals("fire", ElementalArmorItem.elementOf(fire));
        assertNull(ElementalArmorItem.elementOf(new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get())));
    }

    @Test
    void startingToUseACorruptedBlockCostsItADurabilityPoint() {
        subscribe(CorruptedBlocks.class);
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        ItemStack ice = new ItemStack(ModItems.CORRUPTED_ICE_BLOCK.get());
        p.m_21008_(InteractionHand.MAIN_HAND, ice);
        // Posting the use-start event while the stack is held must leave its damage value at 1,
        // one durability point.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(p, ice, 20));
        assertEquals(1, ice.m_41773_());
    }

    @Test
    void startingToUseACorruptedBlockInTheOffhandCostsThatBlockADurabilityPoint() {
        subscribe(CorruptedBlocks.class);
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        ItemStack ice = new ItemStack(ModItems.CORRUPTED_ICE_BLOCK.get());
        p.m_21008_(InteractionHand.OFF_HAND, ice);
        // Same flow as the main-hand case with the block in the off hand; the assertion reads the
        // very stack placed there.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(p, ice, 20));
        assertEquals(1, ice.m_41773_());
    }

    @Test
    void voidFlightFollowsTheHeldBlockOrTheFullVoidSetAndClearsFallDistance() {
        subscribe(ElementalArmorItem.class);
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        // With nothing held, VoidFlight is off. A void block in the off hand turns it on without
        // any tick, and the hand is then cleared so the armour part starts from nothing.
        assertFalse(VoidFlight.active(p));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.VOID_BLOCK.get()));
        assertTrue(VoidFlight.active(p));
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);

        p.m_8061_(EquipmentSlot.HEAD, ElementalArmorItem.withElement(new ItemStack(ModExtras.ELEMENTAL_HELMET.get()), "void"));
        p.m_8061_(EquipmentSlot.CHEST, ElementalArmorItem.withElement(new ItemStack(ModExtras.ELEMENTAL_CHESTPLATE.get()), "void"));
        p.m_8061_(EquipmentSlot.LEGS, ElementalArmorItem.withElement(new ItemStack(ModExtras.ELEMENTAL_LEGGINGS.get()), "void"));
        // Fall distance is primed to 6 so the ticks below show whether flight cleared it.
        p.f_19789_ = 6f;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        assertFalse(VoidFlight.active(p)); // three pieces are not the set
        assertEquals(6f, p.f_19789_);

        p.m_8061_(EquipmentSlot.FEET, ElementalArmorItem.withElement(new ItemStack(ModExtras.ELEMENTAL_BOOTS.get()), "void"));
        // The boots complete the four-piece void set, so this tick must switch flight on and reset
        // the fall distance to 0.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        assertTrue(VoidFlight.active(p));
        assertEquals(0f, p.f_19789_);
    }

    /** Fires a charged laser from the redstone orb in the main hand at a block four blocks ahead. */
    private static boolean laserLeaves(boolean unstable, Block block) {
        subscribe(RedstoneBeams.class);
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        ItemStack orb = new ItemStack(ModItems.REDSTONE_BLOCK.get());
        if (unstable) ModDataComponents.REDSTONE_UNSTABLE.set(orb, true);
        p.m_21008_(InteractionHand.MAIN_HAND, orb);
        // The target cell is four units along the look vector from the orb's position rather than
        // from the player, so the beam ends on that block.
        BlockPos stone = BlockPos.m_274446_(RedstoneBlockItem.orb(p).m_82549_(p.m_20154_().m_82490_(4)));
        place(level, stone, block);
        // Full mana and the laser flag in persistent data are in place before the release call
        // fires the beam; the beam's effect is checked only after the next server tick.
        ManaManager.set(p, ManaManager.MAX_MANA);
        p.getPersistentData().m_128379_(RedstoneBlockItem.LASER_KEY, true);

        // The release call gets the item's m_8105_ value minus 40 as its remaining time, which the
        // helper's doc treats as a charged shot.
        orb.m_41720_().m_5551_(orb, level, p, orb.m_41720_().m_8105_(orb) - 40);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        // Returns the negation of m_60795_ on the target cell, so true means the block is still
        // standing, as the two test names read it.
        return !level.m_8055_(stone).m_60795_();
    }

    @Test
    void anUnstableLaserVaporizesTheBlockItEndsOn() {
        // The unstable beam removes stone but not the unbreakable block; each assertion calls
        // laserLeaves anew with its own level and player.
        assertFalse(laserLeaves(true, Blocks.f_50069_));
        assertTrue(laserLeaves(true, Blocks.f_50752_)); // unbreakable blocks stay
    }

    @Test
    void aPlainLaserLeavesBlocksStanding() {
        assertTrue(laserLeaves(false, Blocks.f_50069_));
    }

    private static float hurt(LivingEntity e, float amount) {
        // Posts a hurt event with the level's m_269425_ source and returns the amount left after
        // every subscribed handler has run, so multipliers show up in the returned value.
        LivingHurtEvent hit = new LivingHurtEvent(e, e.m_9236_().m_269111_().m_269425_(), amount);
        MinecraftForge.EVENT_BUS.post(hit);
        return hit.getAmount();
    }

    @Test
    void aMidasMarkMakesHitsHalfAgainAsStrong() {
        subscribe(StaffAbilities.class);
        subscribe(TrueAbilities.class);
        TestLevel level = level();
        ServerPlayer p = at(level, 0.5, 64, 0.5);
        Zombie z = EntityType.f_20501_.m_20615_(level);
        z.m_6034_(0.5, 64, 4.5);
        level.m_7967_(z);
        // the true gilded block's mark on the foe it is aimed at
        assertTrue(TrueAbilities.midas(level, p));
        assertEquals(9f, hurt(z, 6f), 1e-4);
        // the staff's golden statue, on a foe without the other mark
        Zombie statue = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(statue);
        // The staff mark is a game-time deadline stored under StaffAbilities.MIDAS, 100 ticks
        // ahead. This zombie lacks the true-block mark, so the same 6 to 9 result shows that
        // either mark alone gives the bonus.
        statue.getPersistentData().m_128356_(StaffAbilities.MIDAS, level.m_46467_() + 100);
        assertEquals(9f, hurt(statue, 6f), 1e-4);
    }
}
