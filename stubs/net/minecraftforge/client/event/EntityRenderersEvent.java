// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
