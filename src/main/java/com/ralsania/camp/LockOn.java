/*
 * Keeps a learned-or-not Lock-On flag per player and pushes it to that player's client whenever it
 * could be out of date: on learning, login, respawn and dimension change. The clone handler copies
 * the flag onto the new player object, which is what carries it across death.
 */
package com.ralsania.camp;

import com.ralsania.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/// Tracks whether a player has learned Lock-On. The flag lives in the player's
/// persistent data, survives death and is synced to the client.
@Mod.EventBusSubscriber(modid = "ralsania")
public final class LockOn {
    private static final String KEY = "MagicLockOn";

    private LockOn() {}

    public static boolean learned(Player player) {
        // A missing key reads as false, so players who never learned it need no entry.
        return player.getPersistentData().m_128471_(KEY);
    }

    /// Marks Lock-On as learned and syncs it to the player.
    public static void learn(ServerPlayer player) {
        player.getPersistentData().m_128379_(KEY, true);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // LockOnSync carries the current flag value and goes to this one player only.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.LockOnSync(learned(player)));
    }

    @SubscribeEvent
    public static void onLockOnClone(PlayerEvent.Clone event) {
        // Only a true flag is copied, and nothing in these handlers ever sets it back to false.
        if (event.getOriginal().getPersistentData().m_128471_(KEY)) {
            event.getEntity().getPersistentData().m_128379_(KEY, true);
        }
    }

    @SubscribeEvent
    public static void onLockOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onLockOnRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onLockOnDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }
}
