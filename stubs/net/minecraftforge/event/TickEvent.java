// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event;

public class TickEvent {
    public static class ClientTickEvent {
    }
    public static class LevelTickEvent {
    }
    public enum Phase {
        ;
    }
    public static class PlayerTickEvent {
    }
    public static class RenderTickEvent {
    }
    public static class ServerTickEvent {
    }
}
