/*
 * Registers a client hotkey on the mod bus and polls it on the Forge bus at the end of each client
 * tick. Each queued press, when a player exists and no screen is open, either asks the server to
 * open the tablet or, if the player's tablet lookup is empty, shows an action-bar message.
 */
package com.ralsania.client;

import com.ralsania.network.ModNetwork;
import com.ralsania.storage.ManaTabletItem;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client side of the Mana Tablet: the open-tablet hotkey (default B). */
public final class TabletClient {

    public static final KeyMapping KEY = new KeyMapping(
            "key.ralsania.tablet", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.ralsania");

    private TabletClient() {
    }

    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class TabletModBusEvents {
        @SubscribeEvent
        public static void registerTabletKey(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class TabletForgeBusEvents {
        /** Each press asks the server to open the tablet; without a tablet, a message is shown
         *  instead. Presses are ignored while a screen is open. */
        @SubscribeEvent
        public static void onTabletClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires in both START and END phases, so this keeps presses from being
            // handled twice per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // Each call consumes one queued click, so looping handles every press made since the
            // last tick.
            while (KEY.m_90859_()) {
                if (mc.f_91074_ == null || mc.f_91080_ != null) {
                    // Skipped presses are still consumed, so they do not fire later once the
                    // screen closes.
                    continue;
                }
                if (ManaTabletItem.find(mc.f_91074_).m_41619_()) {
                    mc.f_91074_.m_5661_(Component.m_237115_("message.ralsania.tablet_none"), true);
                } else {
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.TabletOpen());
                }
            }
        }
    }
}
