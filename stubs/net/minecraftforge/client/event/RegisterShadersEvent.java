// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceManager resourceProvider;
    private Map<ShaderInstance, Consumer<ShaderInstance>> shaders = new LinkedHashMap<>();

    public RegisterShadersEvent(ResourceManager resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceManager getResourceProvider() { return resourceProvider; }

    // The shader is handed straight to its callback.
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { shaders.put(shader, onLoaded); onLoaded.accept(shader); }
}
