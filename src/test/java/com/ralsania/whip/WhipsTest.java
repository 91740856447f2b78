/*
 * Tests Whips' delayed strikes. setUp subscribes Whips, pins the clock at 100 and places a player
 * holding a whip with a zombie at a chosen z. strike sends a STRIKE packet from that player.
 * tickAt sets the clock and then posts a player tick, and that tick is when a pending hit is
 * resolved. Each test compares the zombie's health before and after.
 */
package com.ralsania.whip;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mastery.WhipTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Whip strikes: the swing, then the hit when the tip arrives. */
class WhipsTest {

    private TestLevel level;
    private ServerPlayer p;
    private Zombie zombie;

    /**
     * The player stands at z 0.5, so a zombieZ of 5.0 puts the zombie 4.5 blocks ahead along z.
     */
    private void setUp(double zombieZ) {
        subscribe(Whips.class);
        level = level().time(100);
        p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        level.m_7967_(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModWhips.WHIP.get()));
        zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(0.5, 64, zombieZ);
        level.m_7967_(zombie);
    }

    private void strike() {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.WhipInput(Whips.STRIKE).handle(() -> ctx);
    }

    /**
     * The clock is set before the tick event, so the handler sees this time when it checks a
     * pending hit.
     */
    private void tickAt(long time) {
        level.time(time);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    @Test
    void aStrikeLandsWhenTheTipArrivesAndOnlyOncePerCooldown() {
        setUp(5.0);
        float full = zombie.m_21223_();
        strike();
        // The strike was made at 100. At 102 the zombie is still unhurt and at 103 it is hit, so
        // the tip takes three ticks.
        tickAt(102);
        assertEquals(full, zombie.m_21223_()); // the tip is still on its way
        tickAt(103);
        float once = zombie.m_21223_();
        assertTrue(once < full);
        // Time 105 is five ticks after the first strike.
        level.time(105);
        strike(); // inside the 7-tick cooldown
        tickAt(110);
        // Even at 110, well after a new strike's three ticks would have run out, nothing more has
        // landed.
        assertEquals(once, zombie.m_21223_());
    }

    @Test
    void aMobThatGetsOutOfReachBeforeTheTipArrivesIsMissed() {
        setUp(5.0);
        float full = zombie.m_21223_();
        strike();
        // The zombie moves to z 30 before the tip arrives. The result at 103 depends on where the
        // mob is then, not where it was at the swing.
        zombie.m_6034_(0.5, 64, 30);
        tickAt(103);
        assertEquals(full, zombie.m_21223_());
    }

    @Test
    void aMeteorStillFallingAtLogoutDoesNotLandWhenThePlayerComesBack() {
        setUp(5.0);
        float full = zombie.m_21223_();
        // A meteor is started and the player logs out. A tick at 200 must then leave the zombie
        // unhurt.
        Whips.meteor(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        tickAt(200);
        assertEquals(full, zombie.m_21223_());
    }

    @Test
    void theKrakenRightClickStrikeReachesAsFarAsLongReachTakesTheStrike() {
        setUp(9.5); // 8.3 blocks from the eye to the mob: past the base reach, within Long Reach
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModWhips.KRAKEN_WHIP.get()));
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        float full = zombie.m_21223_();
        new ModNetwork.WhipInput(Whips.RIGHT).handle(() -> ctx);
        assertEquals(full, zombie.m_21223_()); // base reach: out of range
        WhipTree.TREE.grant(p, "long_reach");
        // The clock moves to 120 before the retry. With long_reach granted, the same 8.3 blocks is
        // now in reach and the zombie is hurt.
        level.time(120);
        new ModNetwork.WhipInput(Whips.RIGHT).handle(() -> ctx);
        assertTrue(zombie.m_21223_() < full);
    }
}
