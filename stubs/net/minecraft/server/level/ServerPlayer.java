// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's constructor, this one takes no game profile and starts the player at a fixed
 * BlockPos constant facing yaw 0.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();
    // no respawn point is ever set: the overworld spawn applies
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level, BlockPos.f_121853_, 0F);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public net.minecraft.server.PlayerAdvancements m_8960_() { return advancements; }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_264318_(level, x, y, z, java.util.Set.of(), yRot, xRot);
    }
    @Nullable public BlockPos m_8961_() { return respawnPosition; }
    public float m_8962_() { return respawnAngle; }
    public boolean m_8964_() { return respawnForced; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
}
