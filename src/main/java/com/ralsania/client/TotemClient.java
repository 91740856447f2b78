package com.ralsania.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** Client half of the totem animation: plays the item activation for the given stack. */
public final class TotemClient {

    private TotemClient() {}

    /**
     * Uses the client instance, so it may only be called on the client.
     */
    public static void show(ItemStack stack) {
        Minecraft.m_91087_().f_91063_.m_109113_(stack);
    }
}
