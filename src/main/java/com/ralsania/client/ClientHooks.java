package com.ralsania.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Client-only access points, kept apart so common code does not reference
 * {@code net.minecraft.client} classes directly.
 */
public final class ClientHooks {
    private ClientHooks() {}

    /**
     * Callers must handle null, since no local player may exist.
     */
    @Nullable
    public static Player localPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }
}
