// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"), EXPERIENCE_BAR("experience_bar"), FOOD_LEVEL("food_level"), HOTBAR("hotbar"),
    MOUNT_HEALTH("mount_health"), PLAYER_HEALTH("player_health");

    private final ResourceLocation id;
    private NamedGuiOverlay type;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }

    // The vanilla overlays draw nothing here.
    public NamedGuiOverlay type() {
        if (type == null) type = new NamedGuiOverlay(id, (gui, graphics, partialTick, width, height) -> { });
        return type;
    }
}
