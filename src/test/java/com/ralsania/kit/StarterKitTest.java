/*
 * Tests the starter-kit flow. On login ModKit gives a beginner orb, and a KitChoose packet handled
 * for that player claims one kit by index, using up the orb. loggedIn() and choose() reproduce
 * those two steps. count, items and stacks read the main inventory to see what was taken or given.
 * Once a kit is claimed, a later choice adds nothing. An out-of-range index, or a player with no
 * orb, claims nothing, while Kits.RANDOM lands on a real kit.
 */
package com.ralsania.kit;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mastery.GauntletTree;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** The starter kit: the orb on first login, then one kit chosen with it. */
class StarterKitTest {

    private static ServerPlayer loggedIn() {
        // The login handler only runs if ModKit is subscribed before the event is posted.
        subscribe(ModKit.class);
        ServerPlayer p = player(level());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private static void choose(ServerPlayer p, int index) {
        // Handles the packet directly, with a server-bound context whose sender is p, without
        // going through the network.
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.KitChoose(index).handle(() -> ctx);
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Adds up stack sizes, so several stacks of one item are counted together.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    private static List<Item> items(ServerPlayer p) {
        List<Item> out = new ArrayList<>();
        // Skips empty slots and adds one entry per non-empty stack, so the same item can appear
        // more than once.
        for (ItemStack s : p.m_150109_().f_35974_) if (!s.m_41619_()) out.add(s.m_41720_());
        return out;
    }

    private static int stacks(ServerPlayer p) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (!s.m_41619_()) n++;
        return n;
    }

    @Test
    void theGauntletKitTakesTheOrbGivesItsItemsAndBindsItsSkill() {
        ServerPlayer p = loggedIn();
        assertEquals(1, count(p, ModKit.BEGINNER_ORB.get()));
        choose(p, 0);
        assertTrue(ModKit.claimed(p));
        assertEquals(0, count(p, ModKit.BEGINNER_ORB.get()));
        // Kit index 0 also grants triple_combo in the gauntlet tree.
        assertTrue(GauntletTree.TREE.has(p, "triple_combo"));

        int before = stacks(p);
        // A fresh orb means any refusal can only come from the earlier claim; the stack count then
        // rises by just this orb.
        p.m_150109_().m_36054_(new ItemStack(ModKit.BEGINNER_ORB.get()));
        choose(p, 1); // one kit per player
        assertEquals(before + 1, stacks(p));
    }

    @Test
    void theRandomEntryAlwaysLandsOnARealKitAndBadIndicesAreRefused() {
        ServerPlayer p = loggedIn();
        // -1 and ALL.size() each lie just outside the valid range, and both are ignored.
        choose(p, -1);
        choose(p, Kits.ALL.size());
        assertFalse(ModKit.claimed(p));
        List<Item> before = items(p);
        // Compared with the items held before, the inventory must gain at least one item it did
        // not have.
        choose(p, Kits.RANDOM);
        assertTrue(ModKit.claimed(p));
        // the random entry itself hands out nothing, every real kit something new
        assertTrue(items(p).stream().anyMatch(i -> !before.contains(i)));
    }

    @Test
    void withoutTheOrbNoKitIsClaimed() {
        subscribe(ModKit.class);
        ServerPlayer p = player(level());
        // With no login event the player never received the orb, so index 2 is refused.
        choose(p, 2);
        assertFalse(ModKit.claimed(p));
    }
}
