/*
 * Exercises the boss-related handlers the way the game bus delivers events. Each test subscribes a
 * handler class, posts a hand-built event, then reads the changed event fields or the entity's
 * state. The tests cover the damage bonus, which entities count as bosses, trophy drops under a
 * forced random seed, the one-time entrance flag in persistent data, and arena protection, which
 * cancels break events.
 */
package com.ralsania.boss;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.ModEntities;
import com.ralsania.jonkey.JonkeyEntity;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.kraken.ModKraken;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.werewolf.WerewolfEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

/** Boss damage, trophies, entrances and arena protection, as the game bus hands them the events. */
class BossFrameworkTest {

    /**
     * Posts a hurt event whose source is built from the attacker and returns the amount after all
     * listeners have run. A result equal to the input means no handler changed it.
     */
    private static float hurt(LivingEntity victim, LivingEntity by, float amount) {
        subscribe(Bosses.class);
        LivingHurtEvent e = new LivingHurtEvent(victim, victim.m_269291_().m_269333_(by), amount);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getAmount();
    }

    @Test
    void aBossHitsOrdinaryMobsAQuarterHarderButNotOtherBossesOrItself() {
        TestLevel level = level();
        JonkeyEntity jonkey = ModJonkey.JONKEY.get().m_20615_(level);
        LivingEntity zombie = ModEntities.FIRE_ZOMBIE.get().m_20615_(level);
        // A boss hitting an ordinary mob gives 8 × 1.25 = 10. A boss hitting another boss, a boss
        // hitting itself, and a mob hitting a boss all keep 8.
        assertEquals(10f, hurt(zombie, jonkey, 8f));
        assertEquals(8f, hurt(ModKraken.KRAKEN.get().m_20615_(level), jonkey, 8f));
        assertEquals(8f, hurt(jonkey, jonkey, 8f));
        assertEquals(8f, hurt(jonkey, zombie, 8f));
    }

    @Test
    void onlyTheAlphaOfTheWerewolvesCountsAsABoss() {
        TestLevel level = level();
        WerewolfEntity wolf = ModEntities.WEREWOLF.get().m_20615_(level);
        WerewolfEntity alpha = ModEntities.ALPHA_WEREWOLF.get().m_20615_(level);
        // Both werewolves are built from entity types, and only the alpha type must count as a
        // boss.
        assertFalse(Bosses.isBoss(wolf));
        assertTrue(Bosses.isBoss(alpha));
    }

    private static List<ItemEntity> drops(LivingEntity boss, boolean recentlyHit) {
        subscribe(BossTrophies.class);
        // Tries seeds from 0 upward until a fresh java.util.Random's first nextFloat falls below
        // CHANCE. The loop stops at the first such seed and never ends if CHANCE is 0 or less.
        long seed = 0;
        while (new Random(seed).nextFloat() >= BossTrophies.CHANCE) seed++;
        boss.m_217043_().m_188584_(seed); // the next roll wins
        List<ItemEntity> drops = new ArrayList<>();
        // Posts a drop event with a generic damage source, a looting level of 0 and the given
        // recentlyHit flag, and returns the list the handlers added to.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(boss, boss.m_269291_().m_269264_(), drops, 0, recentlyHit));
        return drops;
    }

    @Test
    void aWinningRollDropsATrophyNamingTheBossOnlyForAFairKill() {
        TestLevel level = level();
        JonkeyEntity jonkey = ModJonkey.JONKEY.get().m_20615_(level);
        List<ItemEntity> won = drops(jonkey, true);
        assertEquals(1, won.size());
        // The single trophy must record the boss's registry id as a string.
        assertEquals("ralsania:jonkey", BossTrophies.bossOf(won.get(0).m_32055_()));
        // A kill without a recent player hit drops nothing, and so does a non-boss even when
        // recently hit.
        assertTrue(drops(jonkey, false).isEmpty());
        assertTrue(drops(ModEntities.WEREWOLF.get().m_20615_(level), true).isEmpty());
        // A bare trophy stack has no boss recorded, while the creative list must contain a trophy
        // naming this boss.
        assertNull(BossTrophies.bossOf(new ItemStack(BossTrophies.TROPHY_ITEM.get())));
        assertTrue(BossTrophies.creative().stream().anyMatch(s -> "ralsania:jonkey".equals(BossTrophies.bossOf(s))));
    }

    @Test
    void theEntrancePlaysOnceWhenAPlayerFirstSeesTheBoss() {
        subscribe(BossTrophies.class);
        TestLevel level = level();
        JonkeyEntity jonkey = ModJonkey.JONKEY.get().m_20615_(level);
        jonkey.m_6034_(0, 64, 0);
        level.m_7967_(jonkey);
        // With no player in the level, a tick must not set the entrance flag. Once a player is
        // spawned 10 blocks away, the next tick must set it.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(jonkey));
        assertFalse(jonkey.getPersistentData().m_128471_("MagicIntroDone"), "no one is watching yet");
        ServerPlayer p = player(level);
        p.m_6034_(10, 64, 0);
        level.m_7967_(p);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(jonkey));
        assertTrue(jonkey.getPersistentData().m_128471_("MagicIntroDone"));
    }

    @Test
    void aLiveGolemKeepsSurvivalPlayersFromBreakingItsArena() {
        subscribe(ArenaProtection.class);
        TestLevel level = level();
        BlockPos pedestal = new BlockPos(0, 64, 0);
        // Sets the pedestal state directly with flag 3 and then uses the block while holding two
        // fire keys. Exactly one golem with an arena must appear within 48 blocks, and only one
        // key is spent.
        level.m_7731_(pedestal, ModBosses.RUIN_PEDESTAL.get().m_49966_(), 3);
        ServerPlayer p = player(level);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(BossElement.FIRE.keyItem(), 2));
        ModBosses.RUIN_PEDESTAL.get().m_6227_(level.m_8055_(pedestal), level, pedestal, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pedestal), Direction.UP, pedestal, false));
        List<GolemBossEntity> golems = level.m_6443_(GolemBossEntity.class, new AABB(pedestal).m_82400_(48), e -> true);
        assertEquals(1, golems.size());
        assertNotNull(golems.get(0).arena());
        assertEquals(1, p.m_21205_().m_41613_(), "one key is taken");

        // A break 5 blocks away on both horizontal axes is inside the arena and must be cancelled.
        // A break 40 blocks away must not be, so the arena's reach lies between those offsets.
        BlockPos inside = pedestal.m_7918_(5, 1, 5), outside = pedestal.m_7918_(40, 1, 0);
        BlockEvent.BreakEvent in = new BlockEvent.BreakEvent(level, inside, Blocks.f_50069_.m_49966_(), p);
        BlockEvent.BreakEvent out = new BlockEvent.BreakEvent(level, outside, Blocks.f_50069_.m_49966_(), p);
        MinecraftForge.EVENT_BUS.post(in);
        MinecraftForge.EVENT_BUS.post(out);
        assertTrue(in.isCanceled());
        assertFalse(out.isCanceled());
    }
}
