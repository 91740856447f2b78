// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

// The players are the ServerPlayers that the server's levels hold.
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) out.addAll(level.m_6907_());
        return out;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : m_11314_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // Nothing is sent anywhere.
    public void m_240416_(Component message, boolean overlay) {}
}
