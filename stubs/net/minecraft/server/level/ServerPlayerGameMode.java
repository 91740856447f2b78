// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    // breaking goes through the level: the block is removed with its drops
    public boolean m_9280_(BlockPos pos) { return f_9245_.m_9236_().m_46961_(pos, true); }
}
