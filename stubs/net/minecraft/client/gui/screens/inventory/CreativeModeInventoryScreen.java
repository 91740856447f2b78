// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends Screen {
    private static CreativeModeTab f_98507_;

    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet features, boolean operatorItems) {
        super(Component.m_237113_(""));
    }
}
