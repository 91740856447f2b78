/*
 * Tests three ralsania player features against events posted on the Forge bus. These are the login
 * guide book handout, the apelar command registered into a fresh CommandDispatcher, and the dodge
 * roll. The roll is driven through ModNetwork.RollRequest.handle and timed with TestLevel.time.
 */
package com.ralsania.event;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** The guide book on first login, the /apelar command and the dodge roll. */
class PlayerEventsTest {

    /**
     * The player is placed at the block centre (0.5, 64, 0.5) and added to the level.
     */
    private static ServerPlayer at(TestLevel level) {
        ServerPlayer p = player(level);
        p.m_6034_(0.5, 64, 0.5);
        level.m_7967_(p);
        return p;
    }

    /**
     * Sizes are summed over every main inventory stack, so two books in one stack count as 2.
     */
    private static int books(ServerPlayer p) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(ModItems.GUIDE_BOOK.get())) n += s.m_41613_();
        return n;
    }

    @Test
    void theGuideBookIsHandedOutOnTheFirstLoginOnly() {
        subscribe(GuideEvents.class);
        ServerPlayer p = at(level());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(1, books(p));
        // The second login for the same player must leave the count at 1.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(1, books(p));
    }

    @Test
    void apelarSetsTheFactorForOperatorsWithinItsBounds() throws CommandSyntaxException {
        subscribe(Balance.class);
        TestLevel level = level();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // The op source has permission level 2, and the later source with level 0 is refused.
        CommandSourceStack op = new CommandSourceStack(level.m_7654_(), 2);

        // With no argument the command returns 100.
        assertEquals(100, dispatcher.execute("apelar", op));
        dispatcher.execute("apelar 2.5", op);
        assertEquals(2.5, Balance.factor(level.m_7654_()));
        // 20 is outside the accepted bounds and throws a syntax error, and neither refused call
        // changes the factor, which stays 2.5.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("apelar 20", op));
        assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("apelar 3", new CommandSourceStack(level.m_7654_(), 0)));
        assertEquals(2.5, Balance.factor(level.m_7654_()));
    }

    /**
     * The handler is called directly with a PLAY_TO_SERVER context whose sender is the player,
     * with no network in between.
     */
    private static void roll(ServerPlayer p, float dx, float dz) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.RollRequest(dx, dz).handle(() -> ctx);
    }

    @Test
    void aRollDodgesAttacksUntilItsFramesRunOutAndThenCoolsDown() {
        subscribe(DodgeRoll.class);
        TestLevel level = level().time(100);
        ServerPlayer p = at(level);
        // (2.5, 0) is refused, while (1, 0) and (0, 1) are accepted.
        roll(p, 2.5f, 0); // out of range: dropped
        assertFalse(DodgeRoll.rolling(p));

        roll(p, 1, 0);
        assertTrue(DodgeRoll.rolling(p));
        // While rolling, the attack event is cancelled, so the hit never lands.
        LivingAttackEvent hit = new LivingAttackEvent(p, level.m_269111_().m_269425_(), 4f);
        MinecraftForge.EVENT_BUS.post(hit);
        assertTrue(hit.isCanceled());

        level.time(100 + 8 + 2); // past the i-frames (8 ticks with no DEX), inside the cooldown
        assertFalse(DodgeRoll.rolling(p));
        // At tick 110 the cooldown still blocks a new roll.
        roll(p, 1, 0);
        assertFalse(DodgeRoll.rolling(p));
        // At tick 140, 40 ticks after the first roll, a roll is accepted again.
        level.time(100 + 40);
        roll(p, 0, 1);
        assertTrue(DodgeRoll.rolling(p));
    }
}
