/*
 * Tests Nature Point networks. NaturePointNetworks.configure joins a point to a network identified
 * by owner and name, gated by a password. A server tick spreads energy evenly across the points in
 * one network. Points are placed with a placer through the block's placement hook, which the owner
 * checks compare against. The last test shows that a point pushes energy over cables to consumers
 * but not to another point.
 */
package com.ralsania.nature;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Nature Points: named, password-protected networks that share their stored energy. */
class NaturePointsTest {

    /**
     * The given name is what configure's owner argument is matched against: the first test joins
     * with "alice" for the player named "Alice", so the match ignores case.
     */
    private static ServerPlayer named(TestLevel level, String name) {
        ServerPlayer p = player(level);
        p.m_6593_(Component.m_237113_(name));
        p.m_6027_(0.5, 64, 0.5);
        return p;
    }

    /**
     * Places the point and calls the block's m_6402_ hook with placer, tying the point to that
     * player for configure's ownership checks.
     */
    private static NaturePointBlockEntity point(TestLevel level, BlockPos pos, ServerPlayer placer) {
        BlockState state = place(level, pos, ModNaturePoint.POINT.get());
        state.m_60734_().m_6402_(level, pos, state, placer, ItemStack.f_41583_);
        return (NaturePointBlockEntity) level.m_7702_(pos);
    }

    @Test
    void pointsJoinedByNameAndPasswordEvenOutTheirEnergy() {
        subscribe(NaturePointNetworks.class);
        TestLevel level = level();
        ServerPlayer alice = named(level, "Alice"), bob = named(level, "Bob");
        NaturePointBlockEntity a = point(level, new BlockPos(0, 64, 0), alice);
        NaturePointBlockEntity b = point(level, new BlockPos(2, 64, 0), bob);

        // An empty owner string puts the point on the caller's own network. The padded name "
        // Farm" is stored as "Farm", as the later check of netName shows.
        NaturePointNetworks.configure(alice, a.m_58899_(), "", " Farm", "secret");
        NaturePointNetworks.configure(bob, b.m_58899_(), "alice", "farm", "secret");
        a.receiveNature(101);
        // NaturePointNetworks is subscribed, so this server tick evens out the 101 energy: 51
        // stays on the first point and 50 moves to the second.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));

        assertEquals(a.networkKey(), b.networkKey());
        assertEquals("Farm", b.netName());
        assertEquals(51, a.energy());
        assertEquals(50, b.energy());
    }

    @Test
    void aWrongPasswordOrAStrangersPointKeepsThePointOut() {
        TestLevel level = level();
        ServerPlayer alice = named(level, "Alice"), bob = named(level, "Bob");
        NaturePointBlockEntity a = point(level, new BlockPos(0, 64, 0), alice);
        NaturePointBlockEntity b = point(level, new BlockPos(2, 64, 0), bob);
        NaturePointNetworks.configure(alice, a.m_58899_(), "", "Farm", "secret");

        NaturePointNetworks.configure(bob, b.m_58899_(), "Alice", "Farm", "guess");
        // With the wrong password the second player's point gets no network at all.
        assertNull(b.networkKey());
        NaturePointNetworks.configure(bob, a.m_58899_(), "", "Mine", "");
        // The second player cannot rename the first player's point; its key stays the owner's key
        // for "farm".
        assertEquals(NaturePointNetworks.key(alice.m_20148_(), "farm"), a.networkKey());
    }

    @Test
    void onlyTheOwnerChangesThePasswordAndABlankOneKeepsIt() {
        TestLevel level = level();
        ServerPlayer alice = named(level, "Alice"), bob = named(level, "Bob");
        NaturePointBlockEntity a = point(level, new BlockPos(0, 64, 0), alice);
        NaturePointBlockEntity b = point(level, new BlockPos(2, 64, 0), bob);
        NaturePointNetworks.configure(alice, a.m_58899_(), "", "Farm", "secret");
        // Configuring again with a blank password keeps the existing "secret".
        NaturePointNetworks.configure(alice, a.m_58899_(), "", "Farm", "");

        NaturePointNetworks.configure(bob, b.m_58899_(), "Alice", "Farm", "");
        // A blank password from someone joining does not match the stored one, so the join fails;
        // only the real password works.
        assertNull(b.networkKey());
        NaturePointNetworks.configure(bob, b.m_58899_(), "Alice", "Farm", "secret");
        assertEquals(a.networkKey(), b.networkKey());
    }

    @Test
    void networkNamesIgnoreCaseAndSpacesAndPasswordsAreHashed() {
        assertEquals(NaturePointNetworks.key(new java.util.UUID(0, 1), " FARM "),
                NaturePointNetworks.key(new java.util.UUID(0, 1), "farm"));
        // The stored hash differs from the plain password and is 64 characters long.
        assertNotEquals("secret", NaturePointNetworks.hash("secret"));
        assertEquals(64, NaturePointNetworks.hash("secret").length());
    }

    @Test
    void aPointFeedsConsumersOnItsCablesButNotOtherPoints() {
        TestLevel level = level();
        ServerPlayer alice = named(level, "Alice");
        NaturePointBlockEntity a = point(level, new BlockPos(0, 64, 0), alice);
        // The second point sits directly above the cable at x 1, so it touches the same cable as
        // the grower at x 2.
        NaturePointBlockEntity b = point(level, new BlockPos(1, 65, 0), alice);
        place(level, new BlockPos(1, 64, 0), com.ralsania.registry.ModBlocks.NATURE_CABLE.get());
        place(level, new BlockPos(2, 64, 0), com.ralsania.registry.ModBlocks.NATURE_GROWER.get());
        a.receiveNature(1000);

        com.ralsania.registry.ModStart.tick(level.time(1), a.m_58899_());

        // One tick moves 600 from the first point into the grower, leaving 400, and gives the
        // second point nothing.
        assertEquals(600, ((com.ralsania.block.NatureGrowerBlockEntity) level.m_7702_(new BlockPos(2, 64, 0))).getEnergy());
        assertEquals(400, a.energy());
        assertEquals(0, b.energy());
    }
}
