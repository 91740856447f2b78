/*
 * Checks that a Chosen Flower is bound to its player, forces chunks only while bound and standing,
 * that its item keeps its first carrier, and that a death recorded for an offline owner is applied
 * at their login. Chunk loading is read through ForgeChunkManager.forceChunk with add set to
 * false, which tries to release the ticket this mod would hold for POS on the given chunk; a true
 * result means such a ticket was there.
 */
package com.ralsania.chosen;

import static com.ralsania.registry.ModStart.breakBlock;
import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** The Chosen Flower: bound to its owner, keeps its chunks loaded, and its death is the owner's. */
class ChosenFlowerTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void placedByItsOwnerItKeepsTheChunksAroundItLoadedUntilBroken() {
        TestLevel level = level();
        ServerPlayer owner = player(level);
        BlockState state = place(level, POS, ModChosen.FLOWER.get());
        // The flower has no owner until m_6402_ runs with the owner as its fourth argument; place
        // alone leaves owner() null, as the second test shows.
        state.m_60734_().m_6402_(level, POS, state, owner, ItemStack.f_41583_);
        ChosenFlowerBlockEntity flower = (ChosenFlowerBlockEntity) level.m_7702_(POS);
        assertEquals(owner.m_20148_(), flower.owner());

        // The flower is ticked once at time 1 before the check; chunk (1,1) is a diagonal
        // neighbour of chunk (0,0), which holds POS, so the flower forces more than its own chunk.
        tick(level.time(1), POS);
        assertTrue(ForgeChunkManager.forceChunk(level, "ralsania", POS, 1, 1, false, true));

        breakBlock(level, POS);
        // This probe uses chunk (-1,-1), not (1,1), because the earlier release already took the
        // (1,1) ticket, so probing it again would be false whatever breaking did.
        assertFalse(ForgeChunkManager.forceChunk(level, "ralsania", POS, -1, -1, false, true));
    }

    @Test
    void anUnboundFlowerLoadsNothing() {
        TestLevel level = level();
        place(level, POS, ModChosen.FLOWER.get());
        assertNull(((ChosenFlowerBlockEntity) level.m_7702_(POS)).owner());
        tick(level.time(1), POS);
        assertFalse(ForgeChunkManager.forceChunk(level, "ralsania", POS, 0, 0, false, true));
    }

    @Test
    void theFlowerItemBindsToTheFirstPlayerCarryingIt() {
        TestLevel level = level();
        ServerPlayer first = player(level), second = player(level);
        ItemStack stack = new ItemStack(ModChosen.FLOWER_ITEM.get());

        stack.m_41720_().m_6883_(stack, level, first, 0, false);
        // The second carrier gets the same call on the same stack; the owner staying the first
        // player shows a bound stack is not rebound.
        stack.m_41720_().m_6883_(stack, level, second, 0, false);

        assertEquals(first.m_20148_(), ChosenFlowerItem.owner(stack));
    }

    @Test
    void anOwnerWhoseFlowerDiedOfflineDiesAtLogin() {
        // subscribe runs before any login is posted so that ChosenDeaths' handlers hear both
        // logins.
        subscribe(ChosenDeaths.class);
        TestLevel level = level();
        ServerPlayer owner = player(level), other = player(level);
        ChosenDeaths.get(level.m_7654_()).add(owner.m_20148_());

        // The other player logs in first, so the checks show the login handler kills only a player
        // whose id was added, not whoever logs in.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(owner));
        assertFalse(owner.m_6084_());
        assertTrue(other.m_6084_());
    }
}
