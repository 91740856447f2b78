// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private List<Class<?>> registered = new ArrayList<>();

    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) { registered.add(type); }
}
