// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private List<Registration> registrations = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
    }

    /** One overlay the mod registered: its id, drawn above the overlay named by above (null: above all). */
    public record Registration(ResourceLocation above, String id, IGuiOverlay overlay) {
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { registrations.add(new Registration(other, id, overlay)); }
    public void registerAboveAll(String id, IGuiOverlay overlay) { registrations.add(new Registration(null, id, overlay)); }
    public List<Registration> getRegistrations() { return registrations; }
}
