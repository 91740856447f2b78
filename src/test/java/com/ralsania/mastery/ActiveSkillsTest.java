/*
 * Tests active weapon skills as the server handles them. use() handles a WeaponSkillUse packet
 * carrying a button and a hold time in ticks; other tests call ActiveSkills.run or a tree's own
 * methods directly. Skills are unlocked per tree through buy, grant or equip, and a skill that
 * fires puts the held item on cooldown. Several tests check effects that outlast the cast: a
 * readied precise shot that tags the next bolt, an arrow rain that stays in the level where it was
 * cast, and a dragon leap and a brawler fury that must not carry over a logout.
 */
package com.ralsania.mastery;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mana.ManaManager;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Active weapon skills, fired from the bound button with the hold time the client measured. */
class ActiveSkillsTest {

    /**
     * Handles the packet directly, with a server-bound context whose sender is p.
     */
    private static void use(ServerPlayer p, int button, int ticks) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.WeaponSkillUse(button, ticks).handle(() -> ctx);
    }

    @Test
    void aSwordThrustFiresOnlyAtFullChargeAndThenCoolsDown() {
        ServerPlayer p = player(level());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.UNSTABLE_SWORD.get()));
        p.m_150110_().f_35937_ = true;
        SwordTree.TREE.buy(p, "edge");
        SwordTree.TREE.buy(p, "thrust");
        // Buying edge and then thrust leaves thrust bound to button 1.
        assertEquals("thrust", ActiveSkills.equipped(p, 1).id());

        use(p, 1, 12); // a partial hold of a full-charge-only skill does nothing
        assertEquals(Vec3.f_82478_, p.m_20184_());
        use(p, 1, SwordTree.THRUST_FULL);
        // A full-charge thrust gives a speed of about 2.35, within 0.05.
        assertEquals(2.35, p.m_20184_().m_82553_(), 0.05);
        // Firing put the held sword on cooldown.
        assertTrue(p.m_36335_().m_41519_(p.m_21205_().m_41720_()));

        // Velocity is cleared so that a second thrust would show.
        p.m_20256_(Vec3.f_82478_);
        use(p, 1, SwordTree.THRUST_FULL); // still cooling down
        assertEquals(Vec3.f_82478_, p.m_20184_());
    }

    @Test
    void aPreciseShotReadiedOnACrossbowTagsTheBoltItShoots() {
        // BowTree must be subscribed for its handlers to see the bolt being added.
        subscribe(BowTree.class);
        ServerPlayer p = player(level());
        p.m_9236_().m_7967_(p);
        p.m_150110_().f_35937_ = true;
        // A new CrossbowItem instance is used, so the cooldown check below targets that exact
        // item.
        Item crossbow = new CrossbowItem(new Item.Properties());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(crossbow));
        BowTree.TREE.grant(p, "precise_shot");
        BowTree.TREE.equip(p, 0, "precise_shot");
        p.m_6672_(InteractionHand.MAIN_HAND);
        BowTree.setPrecise(p, true);

        Arrow bolt = new Arrow(p.m_9236_(), p);
        p.m_9236_().m_7967_(bolt);
        // The bolt carries the MagicPreciseArrow tag once it is added to the level.
        assertTrue(bolt.getPersistentData().m_128471_("MagicPreciseArrow"));
        // Readying the shot has also put the crossbow on cooldown.
        assertTrue(p.m_36335_().m_41519_(crossbow));
    }

    @Test
    void anArrowRainKeepsFallingWhereItWasCastAfterTheCasterChangesDimension() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new BowItem(new Item.Properties())));
        BowTree.TREE.grant(p, "arrow_rain");
        ManaManager.set(p, 10);
        // Casts at full charge, taking the hold time from ActiveSkills.full.
        ActiveSkills.run(p, "arrow_rain", ActiveSkills.full(p, "arrow_rain"));
        assertTrue(p.m_36335_().m_41519_(p.m_21205_().m_41720_()));
        ServerLevel nether = level.m_7654_().m_129880_(Level.f_46429_);
        // The caster moves to the nether at 0, 64, 0 right after the cast.
        p.m_8999_(nether, 0, 64, 0, 0, 0);

        // Over 40 server ticks, arrows must appear in the level where the rain was cast and none
        // in the nether.
        for (int t = 0; t < 40; t++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        AABB around = new AABB(-64, -64, -64, 64, 128, 64);
        assertTrue(level.m_6443_(Arrow.class, around, a -> true).size() > 0);
        assertEquals(0, nether.m_6443_(Arrow.class, around, a -> true).size());
    }

    @Test
    void aShadowStepOntoAMarkLookingStraightDownLandsOnItsFarSide() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.IRON).get()));
        DaggerTree.TREE.grant(p, "shadow");
        p.m_6034_(0.5, 64, 0.5); // looking along +Z
        Zombie mark = new Zombie(EntityType.f_20501_, level);
        mark.m_6034_(0.5, 64, 6.5);
        mark.m_146926_(90f); // looking straight down: no horizontal facing
        level.m_7967_(mark);

        DaggerTree.shadow(p);
        // The step must land past the mark at z 6.5, on the side away from the player at 0.5, even
        // though the mark has no horizontal facing to go by.
        assertTrue(p.m_20189_() > 6.5, "landed at z=" + p.m_20189_());
    }

    @Test
    void aDragonLeapCutShortByALogoutStrikesNothingWhenThePlayerIsBack() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModLeviathan.ORE_SPEARS.get(OreDaggerItem.Ore.IRON).get()));
        SpearTree.TREE.grant(p, "dragon_leap");
        p.m_6853_(true);
        ActiveSkills.run(p, "dragon_leap", ActiveSkills.full(p, "dragon_leap"));
        assertTrue(p.m_36335_().m_41519_(p.m_21205_().m_41720_()));
        // The player logs out mid-leap and is removed; back is a new player loaded from p's saved
        // data.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.m_146870_();

        ServerPlayer back = player(level);
        back.m_20258_(p.m_20240_(new CompoundTag()));
        level.m_7967_(back);
        back.m_6853_(true);
        Zombie near = new Zombie(EntityType.f_20501_, level);
        // A zombie 1.5 blocks from the returned player would be hurt if the leap carried on after
        // login.
        near.m_6034_(back.m_20185_() + 1.5, back.m_20186_(), back.m_20189_());
        level.m_7967_(near);
        for (int t = 0; t < 6; t++) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, back));
        assertNull(near.m_21188_(), "struck at the login spot");
    }

    @Test
    void aBrawlerFuryEndedByADisconnectLeavesNoSpeedBehindOnRejoin() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModGauntlets.METAL.get()));
        GauntletTree.TREE.grant(p, "brawler_fury");
        ManaManager.set(p, 10);
        p.m_21051_(Attributes.f_22279_).m_22100_(0.1); // a player's walking speed
        GauntletTree.fury(p, GauntletTree.FURY_CHARGE);
        assertTrue(GauntletTree.fury(p));
        // Charging fury for FURY_CHARGE ticks raises speed from 0.1 to 0.12, a 20% boost.
        assertEquals(0.12, p.m_21133_(Attributes.f_22279_), 1e-9);

        // Posting a login event for the same player acts as the rejoin; fury must end and speed
        // return to 0.1.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertFalse(GauntletTree.fury(p));
        assertEquals(0.1, p.m_21133_(Attributes.f_22279_), 1e-9);
    }
}
