// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen {
    private static CreativeModeTab f_98507_;
}
