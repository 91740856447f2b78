package com.ralsania.ronin;

import net.minecraft.server.level.ServerPlayer;

/**
 * An action run for a server player with an integer argument.
 */
public interface TrialMaster {
    /**
     * Each implementation decides what the integer argument means for the given player.
     */
    void action(ServerPlayer player, int value);
}
