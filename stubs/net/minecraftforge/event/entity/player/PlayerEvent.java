// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
    public static class BreakSpeed {
    }
    public static class Clone {
    }
    public static class HarvestCheck {
    }
    public static class PlayerChangedDimensionEvent {
    }
    public static class PlayerLoggedInEvent {
    }
    public static class PlayerLoggedOutEvent {
    }
    public static class PlayerRespawnEvent {
    }
    public static class StartTracking {
    }
}
