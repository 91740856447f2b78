/*
 * Gives client code one entry point that hands a fresh GuideBookScreen to the Minecraft client
 * instance.
 */
package com.ralsania.client;

import net.minecraft.client.Minecraft;

public final class GuideBookClient {
    private GuideBookClient() {}

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuideBookScreen());
    }
}
