package com.ralsania.item;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Staffs, the talisman wheel, utility items and special weapons. */
class GearTest {

    private static void select(ServerPlayer p, int slot) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.SelectTalismanBlock(slot).handle(() -> ctx);
    }

    @Test
    void theTalismanWheelSwapsAStoredBlockIntoAnEmptyOrTalismanHandOnly() {
        ServerPlayer p = player(level());
        ItemStack talisman = new ItemStack(ModItems.BLOCK_TALISMAN.get());
        BlockTalismanItem.insert(talisman, new ItemStack(ModItems.FIRE_BLOCK.get()));
        BlockTalismanItem.insert(talisman, new ItemStack(ModItems.ICE_BLOCK.get()));
        p.m_150109_().m_36054_(talisman);

        select(p, 0);
        assertTrue(p.m_21205_().m_150930_(ModItems.FIRE_BLOCK.get()));
        assertTrue(BlockTalismanItem.isFromTalisman(p.m_21205_()));
        select(p, 1); // the fire block goes back where the ice block was
        assertTrue(p.m_21205_().m_150930_(ModItems.ICE_BLOCK.get()));
        assertTrue(BlockTalismanItem.load(BlockTalismanItem.find(p)).get(1).m_150930_(ModItems.FIRE_BLOCK.get()));
        assertFalse(BlockTalismanItem.isFromTalisman(BlockTalismanItem.load(BlockTalismanItem.find(p)).get(1)));

        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MANA_ORB.get()));
        select(p, 1); // a foreign item in hand is never swapped away
        assertTrue(p.m_21205_().m_150930_(ModItems.MANA_ORB.get()));
    }

    @Test
    void aStaffTakesFloatingBlocksOnlyAndAFireStaffReachesFarther() {
        ServerPlayer p = player(level());
        assertTrue(AncestralStaffItem.accepts(new ItemStack(ModItems.FIRE_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.CHEST_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get())));
        assertFalse(AncestralStaffItem.accepts(new ItemStack(ModItems.MANA_ORB.get())));

        ItemStack staff = new ItemStack(ModItems.ANCESTRAL_STAFF.get());
        ManiliumSwordItem.setBlock(staff, new ItemStack(ModItems.FIRE_BLOCK.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, staff);
        assertEquals("fire_block", Mastery.heldBlock(p));
        assertEquals(16.0, Mastery.range(p, 10), 1e-9);
    }

    private static int pearls(ServerPlayer p) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(ModExtras.HOME_PEARL.get())) n += s.m_41613_();
        return n;
    }

    @Test
    void aHomePearlSavesItsCarrierFromDeathButNotFromTheVoid() {
        subscribe(HomePearlItem.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        p.m_150109_().m_36054_(new ItemStack(ModExtras.HOME_PEARL.get(), 2));

        LivingDeathEvent death = new LivingDeathEvent(p, level.m_269111_().m_269425_());
        MinecraftForge.EVENT_BUS.post(death);
        assertTrue(death.isCanceled());
        assertEquals(p.m_21233_() * 0.5f, p.m_21223_());
        assertEquals(1, pearls(p));

        LivingDeathEvent fall = new LivingDeathEvent(p, new DamageSource(DamageTypes.f_286979_));
        MinecraftForge.EVENT_BUS.post(fall);
        assertFalse(fall.isCanceled());
        assertEquals(1, pearls(p));
    }

    @Test
    void theGloveHitsLikeAGauntletAndTheUnstableDaggerAndOrkAxeSitOnTheirTiers() {
        level();
        ItemStack glove = new ItemStack(ModItems.WEREWOLF_GLOVE.get());
        AttributeModifier damage = glove.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, glove)
                .get(Attributes.f_22281_).iterator().next();
        assertEquals(11.0, damage.m_22218_());
        assertTrue(glove.m_41720_().getAttributeModifiers(EquipmentSlot.OFFHAND, glove).isEmpty());

        assertSame(UnstableTools.TIER, ((TieredItem) ModLeviathan.UNSTABLE_DAGGER.get()).m_43314_());
        assertSame(ModGoblins.ORK_TIER, ((TieredItem) ModGoblins.ORK_AXE.get()).m_43314_());
        assertTrue(ModGoblins.ORK_AXE.get() instanceof BattleAxeItem);
    }
}
