/*
 * Tests the client side of two movement features. For the double jump, jumper() syncs a sword tree
 * with the double-jump node, lands the player for one tick and lifts them off, and tick() sets the
 * jump key and posts one END client tick. The tests show that a second jump needs a new press
 * after three air ticks, fires once per flight and comes back after landing. For ice, the player
 * ticks on stone holding the ice block with the move simulated between the two player-tick events,
 * and the test checks that the velocity leaves with ice friction.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Movement on the client: the double jump and the ice block's slide. */
class MovementClientTest {

    @AfterEach
    void leave() {
        // Releases the jump key and syncs an empty tree, so neither the held key nor the
        // double-jump node carries into another test.
        Minecraft.m_91087_().f_91066_.f_92089_.m_7249_(false);
        new ModNetwork.SwordTreeSync(new CompoundTag()).handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        ClientStart.stop();
    }

    private static void tick(boolean jump) {
        // The key state is set before the tick, so the handler sees it as pressed or released
        // during that tick.
        Minecraft.m_91087_().f_91066_.f_92089_.m_7249_(jump);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A player with the double-jump node, standing, then in the air. */
    private static LocalPlayer jumper() {
        LocalPlayer p = ClientStart.player();
        CompoundTag tree = new CompoundTag();
        tree.m_128379_("n.double_jump", true);
        new ModNetwork.SwordTreeSync(tree).handle(() -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        // One grounded tick with the key up resets the flight state, and then the player is marked
        // airborne.
        p.m_6853_(true);
        tick(false);
        p.m_6853_(false);
        return p;
    }

    @Test
    void aFreshJumpPressInTheAirLaunchesTheSecondJump() {
        LocalPlayer p = jumper();
        for (int i = 0; i < 3; i++) tick(false);
        tick(true);
        // After three air ticks with the key up, a fresh press sets vertical speed to 0.62.
        assertEquals(0.62, p.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void theSecondJumpNeedsThreeAirTicksAndComesOncePerFlightUntilLanding() {
        LocalPlayer p = jumper();
        // still the ground jump's own press
        tick(true);
        tick(true);
        // Two air ticks of a held press give no jump.
        assertEquals(0.0, p.m_20184_().f_82480_);
        tick(false);
        tick(true);
        // The release makes the next press a fresh one, on the fourth air tick, and the jump
        // fires.
        assertEquals(0.62, p.m_20184_().f_82480_, 1e-9);

        // Zeroing the velocity makes a second jump in the same flight show as a non-zero y.
        p.m_20334_(0, 0, 0);
        tick(false);
        tick(true);
        assertEquals(0.0, p.m_20184_().f_82480_);

        // Landing for one tick allows another double jump, again after three air ticks.
        p.m_6853_(true);
        tick(false);
        p.m_6853_(false);
        for (int i = 0; i < 3; i++) tick(false);
        tick(true);
        assertEquals(0.62, p.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void holdingTheIceBlockKeepsIceFrictionOnStone() {
        LocalPlayer p = ClientStart.player();
        // Stone is placed under the player's feet, so the ground friction the move applies is
        // stone's.
        p.m_9236_().m_7731_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_(), 3);
        p.m_6034_(0.5, 64, 0.5);
        p.m_6853_(true);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ICE_BLOCK.get()));
        p.m_20334_(0.1, 0, 0);

        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        // the move itself, with no input: ordinary ground friction
        p.m_20334_(0.1 * 0.546, 0, 0);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));

        // The END handler swaps stone's 0.546 for ice's 0.98 × 0.91 = 0.8918, so 0.1 becomes
        // 0.08918.
        assertEquals(0.1 * 0.8918, p.m_20184_().f_82479_, 1e-6);
    }
}
