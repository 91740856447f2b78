// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterNamedRenderTypesEvent extends Event {
    private Map<String, RenderType[]> renderTypes = new LinkedHashMap<>();

    public RegisterNamedRenderTypesEvent() {
    }

    public void register(String name, RenderType blockRenderType, RenderType entityRenderType) { renderTypes.put(name, new RenderType[]{blockRenderType, entityRenderType}); }
    public Map<String, RenderType[]> getRenderTypes() { return renderTypes; }
}
