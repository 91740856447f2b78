/*
 * Walks an eclipse wyrm through its owner-facing features: taming by feeding a weakened wyrm,
 * saddling and mounting, barding and shears, the gear menu's slots, bottling in the bond amulet,
 * skill scrolls and the nest, the ridden breath, and the crown. A final test covers the wyvern
 * armour set worn by the rider. wyrm() resets the shared level and rider fields and spawns a fresh
 * wyrm, and tamed() builds on it, so each test that calls either gets a new level and owner. Most
 * interaction goes through use(), which puts a stack in the given player's main hand and interacts
 * with the wyrm using that hand.
 */
package com.ralsania.voiddim.eclipse;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.kraken.ModKraken;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.skill.Skills;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Taming, saddling, riding and gearing an eclipse wyrm, and the wyvern-plate its rider wears. */
class EclipseWyrmTest {

    private TestLevel level;
    private ServerPlayer rider;

    private EclipseWyrmEntity wyrm() {
        level = level();
        rider = player(level);
        EclipseWyrmEntity wyrm = ModEclipse.WYRM.get().m_20615_(level);
        level.m_7967_(wyrm);
        return wyrm;
    }

    /**
     * The held stack is the caller's own object, so count changes made by the interaction show up
     * in the caller's stack, as the meat and saddle checks rely on.
     */
    private void use(ServerPlayer p, EclipseWyrmEntity wyrm, ItemStack held) {
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        wyrm.m_6071_(p, InteractionHand.MAIN_HAND);
    }

    /** Feeds meat to the weakened wyrm until one in three feedings tames it. */
    private EclipseWyrmEntity tamed() {
        EclipseWyrmEntity wyrm = wyrm();
        // Health is set to 30% of max. A wyrm at full health keeps the meat, as the strong-wyrm
        // test shows, so the weakening is what lets the feedings count.
        wyrm.m_21153_(wyrm.m_21233_() * 0.3f);
        ItemStack meat = new ItemStack(ModKraken.TENTACLE.get(), 64);
        // Up to 60 feedings from one stack of 64, stopping as soon as the wyrm is tamed. A run
        // that never tames leaves the wyrm wild, and the later steps of the calling test then
        // fail.
        for (int i = 0; i < 60 && !wyrm.tamed(); i++) use(rider, wyrm, meat);
        return wyrm;
    }

    @Test
    void aWeakenedWyrmFedMeatIsTamedThenSaddledAndRidden() {
        EclipseWyrmEntity wyrm = tamed();
        assertTrue(wyrm.isOwnedBy(rider));

        // A stack of two saddles leaves one in hand, so saddling uses exactly one.
        use(rider, wyrm, new ItemStack(ModEclipse.SADDLE.get(), 2));
        assertTrue(wyrm.saddled());
        assertEquals(1, rider.m_21205_().m_41613_());

        // Interacting with an empty hand on the saddled, tamed wyrm mounts the owner.
        use(rider, wyrm, ItemStack.f_41583_);
        assertSame(wyrm, rider.m_20202_());
    }

    @Test
    void aStrongWyrmKeepsTheMeatAndATamedOneServesOnlyItsOwner() {
        EclipseWyrmEntity wild = wyrm();
        ItemStack meat = new ItemStack(ModKraken.TENTACLE.get(), 3);
        use(rider, wild, meat);
        // The wild wyrm at full health leaves all three tentacles in the stack and stays wild.
        assertEquals(3, meat.m_41613_());
        assertFalse(wild.tamed());

        EclipseWyrmEntity wyrm = tamed();
        ServerPlayer stranger = player(level);
        // A second player interacting empty-handed with the rider's tamed wyrm does not end up
        // riding anything.
        use(stranger, wyrm, ItemStack.f_41583_);
        assertFalse(stranger.m_20159_());
    }

    @Test
    void bardingAddsItsTiersArmourAndShearsTakeOffBardingThenSaddle() {
        EclipseWyrmEntity wyrm = tamed();
        double bare = wyrm.m_21051_(Attributes.f_22284_).m_22135_();
        double attack = wyrm.m_21051_(Attributes.f_22281_).m_22135_();
        // The saddle goes on first, so the shears later have both barding and saddle to take off.
        use(rider, wyrm, new ItemStack(ModEclipse.SADDLE.get()));

        use(rider, wyrm, new ItemStack(ModEclipse.BARDING_IRON.get()));
        // Iron and then void barding: armour ends at the bare value plus the current tier's armor
        // each time, so the void barding replaces the iron bonus instead of adding to it.
        assertEquals(bare + WyvernBardingItem.Tier.IRON.armor, wyrm.m_21051_(Attributes.f_22284_).m_22135_(), 1e-9);
        use(rider, wyrm, new ItemStack(ModEclipse.BARDING_VOID.get()));
        assertEquals(bare + WyvernBardingItem.Tier.VOID.armor, wyrm.m_21051_(Attributes.f_22284_).m_22135_(), 1e-9);
        assertTrue(wyrm.m_21051_(Attributes.f_22281_).m_22135_() > attack);

        // The first shears use removes only the barding and brings armour and attack back to their
        // bare values. The saddle stays on until the second use.
        use(rider, wyrm, new ItemStack(Items.f_42574_));
        assertTrue(wyrm.barding().m_41619_());
        assertTrue(wyrm.saddled());
        assertEquals(bare, wyrm.m_21051_(Attributes.f_22284_).m_22135_(), 1e-9);
        assertEquals(attack, wyrm.m_21051_(Attributes.f_22281_).m_22135_(), 1e-9);
        use(rider, wyrm, new ItemStack(Items.f_42574_));
        assertFalse(wyrm.saddled());
    }

    @Test
    void theGearMenuTakesEachPieceInItsOwnSlotAndWritesItBackToTheWyrm() {
        EclipseWyrmEntity wyrm = tamed();
        WyvernMenu menu = new WyvernMenu(1, rider.m_150109_(), wyrm);

        // Slot 0 refuses barding, slot 1 takes it, and slot 2 takes bags.
        assertFalse(menu.f_38839_.get(0).m_5857_(new ItemStack(ModEclipse.BARDING_GOLD.get())));
        assertTrue(menu.f_38839_.get(1).m_5857_(new ItemStack(ModEclipse.BARDING_GOLD.get())));
        assertTrue(menu.f_38839_.get(2).m_5857_(new ItemStack(ModEclipse.BAGS.get())));

        // Putting items into the slots writes straight to the wyrm, which barding() and hasBags()
        // then report.
        menu.f_38839_.get(1).m_5852_(new ItemStack(ModEclipse.BARDING_GOLD.get()));
        menu.f_38839_.get(2).m_5852_(new ItemStack(ModEclipse.BAGS.get()));
        assertTrue(wyrm.barding().m_150930_(ModEclipse.BARDING_GOLD.get()));
        assertTrue(wyrm.hasBags());

        // While the bag's first slot holds an item, slot 2 will not let the rider take the bags
        // out. Emptying that slot lets them go.
        wyrm.bag.m_6836_(0, new ItemStack(Items.f_42398_));
        assertFalse(menu.f_38839_.get(2).m_8010_(rider));
        wyrm.bag.m_6836_(0, ItemStack.f_41583_);
        assertTrue(menu.f_38839_.get(2).m_8010_(rider));
    }

    @Test
    void theBondAmuletBottlesAnOwnWyrmWithItsGearAndReleasesItBoundToTheBottle() {
        EclipseWyrmEntity wyrm = tamed();
        use(rider, wyrm, new ItemStack(ModEclipse.BARDING_DIAMOND.get()));
        ItemStack bond = new ItemStack(ModEclipse.BOND.get());
        rider.m_21008_(InteractionHand.MAIN_HAND, bond);

        // Used by a second player, the bond stays empty. Used by the owner, it bottles the wyrm,
        // which is removed from the level.
        bond.m_41720_().m_6880_(bond, player(level), wyrm, InteractionHand.MAIN_HAND);
        assertFalse(WyvernBondItem.holds(bond));
        bond.m_41720_().m_6880_(bond, rider, wyrm, InteractionHand.MAIN_HAND);
        assertTrue(WyvernBondItem.holds(bond));
        assertTrue(wyrm.m_213877_());

        BlockPos ground = new BlockPos(5, 63, 5);
        // Using the filled bond on the top face of the block at (5, 63, 5) releases the wyrm one
        // block up, empties the bond and marks it bound.
        bond.m_41720_().m_6225_(new UseOnContext(rider, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        assertFalse(WyvernBondItem.holds(bond));
        assertTrue(WyvernBondItem.bound(bond));
        // The released wyrm is found within two blocks of the ground block. It keeps its owner and
        // its diamond barding, so the bottle carries both.
        EclipseWyrmEntity released = level.m_45976_(EclipseWyrmEntity.class, new AABB(ground).m_82400_(2)).get(0);
        assertTrue(released.isOwnedBy(rider));
        assertTrue(released.barding().m_150930_(ModEclipse.BARDING_DIAMOND.get()));
        assertEquals(ground.m_7494_(), released.m_20183_());
    }

    @Test
    void aSneakingRiderStaysOnUntilTheDismountKeyLetsHimOff() {
        EclipseWyrmEntity wyrm = tamed();
        use(rider, wyrm, ItemStack.f_41583_);
        // The rider sneaks while mounted, and the dismount event posted next is cancelled rather
        // than letting him off.
        rider.m_20260_(true);

        EntityMountEvent sneak = new EntityMountEvent(rider, wyrm, level, false);
        MinecraftForge.EVENT_BUS.post(sneak);
        assertTrue(sneak.isCanceled());

        // A WyvernInput with only its last flag set, handled as if the rider had sent it to the
        // server, takes him off. allowDismount is false again afterwards.
        new ModNetwork.WyvernInput(false, false, false, true)
                .handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, rider));
        assertFalse(rider.m_20159_());
        assertFalse(wyrm.allowDismount);
    }

    @Test
    void aScrollTeachesItsSkillOnceAndTheNestEquipsItOnTheBottledWyrm() {
        EclipseWyrmEntity wyrm = tamed();
        // Two copies of the fireball scroll: the second use teaches nothing and is not consumed,
        // so one scroll remains.
        ItemStack scrolls = WyvernScrollItem.of(ModEclipse.SKILL_SCROLL.get(), WyvernSkill.FIREBALL);
        scrolls.m_41764_(2);
        rider.m_21008_(InteractionHand.MAIN_HAND, scrolls);
        scrolls.m_41720_().m_6880_(scrolls, rider, wyrm, InteractionHand.MAIN_HAND);
        scrolls.m_41720_().m_6880_(scrolls, rider, wyrm, InteractionHand.MAIN_HAND);
        assertEquals(1, scrolls.m_41613_());

        ItemStack bond = new ItemStack(ModEclipse.BOND.get());
        rider.m_21008_(InteractionHand.MAIN_HAND, bond);
        // The wyrm is bottled before the nest actions, which read and write its skills in the
        // bond's tag under WyvernBondItem.KEY.
        bond.m_41720_().m_6880_(bond, rider, wyrm, InteractionHand.MAIN_HAND);
        BlockPos nest = new BlockPos(1, 0, 1);
        level.m_7731_(nest, ModEclipse.NEST.get().m_49966_(), 3);

        // Action 0 with the fireball's ordinal equips it in the breath category. Action 1 with the
        // same ordinal leaves it equipped there.
        DraconicNestBlock.action(rider, nest, 0, WyvernSkill.FIREBALL.ordinal());
        WyvernSkillSet skills = WyvernSkillSet.load(bond.m_41783_().m_128469_(WyvernBondItem.KEY));
        assertEquals(WyvernSkill.FIREBALL, skills.equipped(WyvernSkill.Category.BREATH));
        DraconicNestBlock.action(rider, nest, 1, WyvernSkill.FIREBALL.ordinal());
        skills = WyvernSkillSet.load(bond.m_41783_().m_128469_(WyvernBondItem.KEY));
        assertEquals(WyvernSkill.FIREBALL, skills.equipped(WyvernSkill.Category.BREATH));
    }

    @Test
    void theRiddenBreathBurnsUpToTheWallAndNotBehindIt() {
        EclipseWyrmEntity wyrm = tamed();
        wyrm.m_6034_(0.5, 64, 0.5);
        use(rider, wyrm, new ItemStack(ModEclipse.SADDLE.get()));
        use(rider, wyrm, ItemStack.f_41583_);
        wyrm.devLearnEquip(WyvernSkill.NORMAL_BREATH);
        for (int x = -4; x <= 4; x++)
            for (int y = 60; y <= 72; y++) level.m_7731_(new BlockPos(x, y, 6), Blocks.f_50069_.m_49966_(), 3);
        Zombie before = EntityType.f_20501_.m_20615_(level), behind = EntityType.f_20501_.m_20615_(level);
        before.m_6034_(0.5, 65.5, 4.5);
        behind.m_6034_(0.5, 65.5, 9.5);
        level.m_7967_(before);
        level.m_7967_(behind);

        // Only the third input flag is set. The loop then runs breathWarn() plus five wyrm ticks,
        // so the check on health comes after the warning period is over.
        wyrm.riderInput(rider, false, false, true);
        for (int i = 0; i < wyrm.breathWarn() + 5; i++) wyrm.m_8024_();
        assertTrue(before.m_21223_() < before.m_21233_());
        // The zombie behind the wall keeps full health, so the breath stops at the wall.
        assertEquals(behind.m_21233_(), behind.m_21223_());
    }

    @Test
    void aCrownInTheRelicSlotRaisesTheWyrmsAttackByAFifthAndTakesAFifthOffHits() {
        EclipseWyrmEntity wyrm = tamed();
        WyvernMenu menu = new WyvernMenu(1, rider.m_150109_(), wyrm);
        double attack = wyrm.m_21051_(Attributes.f_22281_).m_22135_();
        ServerPlayer stranger = player(level);

        // The crown goes into slot 2, the same slot that took the bags in the menu test.
        menu.f_38839_.get(2).m_5852_(new ItemStack(ModEclipse.CROWN.get()));
        assertTrue(wyrm.crowned());
        // Worked numbers: attack becomes 1.2 times its bare value, and a hit of 10 from the second
        // player costs 8 health, a fifth less.
        assertEquals(attack * 1.2, wyrm.m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
        float health = wyrm.m_21223_();
        wyrm.m_6469_(stranger.m_269291_().m_269075_(stranger), 10F);
        assertEquals(health - 8F, wyrm.m_21223_(), 1e-4);

        // Clearing the slot brings attack back to its bare value.
        menu.f_38839_.get(2).m_5852_(ItemStack.f_41583_);
        assertEquals(attack, wyrm.m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
    }

    @Test
    void wyvernPlateShortensTheRollAndItsChestplateGlidesWearingAPointEveryTwentyTicks() {
        level = level();
        rider = player(level);
        // The roll cooldown is read with nothing worn, then again with all four wyvern pieces on,
        // where it must be 16 lower.
        int bare = Skills.rollCooldown(rider);
        ItemStack chest = new ItemStack(ModEclipse.WYVERN_CHESTPLATE.get());
        rider.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModEclipse.WYVERN_HELMET.get()));
        rider.m_8061_(EquipmentSlot.CHEST, chest);
        rider.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModEclipse.WYVERN_LEGGINGS.get()));
        rider.m_8061_(EquipmentSlot.FEET, new ItemStack(ModEclipse.WYVERN_BOOTS.get()));
        assertEquals(bare - 16, Skills.rollCooldown(rider));

        WyvernArmorItem plate = (WyvernArmorItem) chest.m_41720_();
        // Only the chestplate can glide; the boots refuse.
        assertTrue(plate.canElytraFly(chest, rider));
        assertFalse(((WyvernArmorItem) ModEclipse.WYVERN_BOOTS.get()).canElytraFly(new ItemStack(ModEclipse.WYVERN_BOOTS.get()), rider));
        // At flight tick 9 the chestplate's wear stays at 0, and at tick 19 it reaches 1.
        plate.elytraFlightTick(chest, rider, 9);
        assertEquals(0, chest.m_41773_());
        plate.elytraFlightTick(chest, rider, 19);
        assertEquals(1, chest.m_41773_());
        // One point short of its maximum wear, the chestplate no longer glides.
        chest.m_41721_(chest.m_41776_() - 1);
        assertFalse(plate.canElytraFly(chest, rider));
    }
}
