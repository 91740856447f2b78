package com.ralsania.item;

import net.minecraft.world.entity.player.Player;

/**
 * Void Flight: holding the void block, or wearing the full void set, lets a player glide, climb and
 * sink through the air. The steering runs on the client ({@code client/VoidFlightClient}); the server
 * keeps the glide free of fall damage. Both sides read the state from the held and worn items, which
 * the game already sends to the client, so no packet of its own is needed.
 */
public final class VoidFlight {
    private VoidFlight() {
    }

    /** Server side, every tick the flight is granted: the client clears its own fall distance, the server its count. */
    public static void serverTick(Player player) {
        player.m_183634_();
    }

    /** Whether the player has void flight: a void block in either hand or four void armour pieces. */
    public static boolean active(Player player) {
        return VoidBlockItem.isHolding(player) || ElementalArmorItem.pieces(player, "void") >= 4;
    }
}
