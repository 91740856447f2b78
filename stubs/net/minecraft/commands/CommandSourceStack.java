// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: the server it runs on and the permission level it has. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, int permissionLevel) { this.server = server; this.permissionLevel = permissionLevel; }

    public MinecraftServer m_81377_() { return server; }
    // a source stands at the origin of the server's overworld
    public ServerLevel m_81372_() { return server.m_129783_(); }
    public Vec3 m_81371_() { return Vec3.f_82478_; }
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    // feedback goes nowhere: there is no console or chat to show it
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { }
}
