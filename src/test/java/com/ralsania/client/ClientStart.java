package com.ralsania.client;

import com.ralsania.start.Start;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Test support for the client side: the mod loaded as a client by the start example, and for each
 * test a fresh client level with a local player in it.
 */
public final class ClientStart {
    private static Dist before;

    private ClientStart() {}

    /** The mod loaded as a client: its mod bus and what the client's registration events gave. */
    public static Start.Loaded loaded() {
        return Start.load(Dist.CLIENT);
    }

    public static void start() {
        loaded();
    }

    private static EntityRenderersEvent.RegisterLayerDefinitions layers;
    private static EntityRenderersEvent.RegisterRenderers renderers;

    /** The layer definitions the client's subscribers register (the event fired again on the mod bus). */
    public static synchronized EntityRenderersEvent.RegisterLayerDefinitions layers() {
        if (layers == null) loaded().modBus.post(layers = new EntityRenderersEvent.RegisterLayerDefinitions());
        return layers;
    }

    /** The renderer providers the client's subscribers register (the event fired again on the mod bus). */
    public static synchronized EntityRenderersEvent.RegisterRenderers renderers() {
        if (renderers == null) loaded().modBus.post(renderers = new EntityRenderersEvent.RegisterRenderers());
        return renderers;
    }

    private static RegisterGuiOverlaysEvent overlays;

    /** The HUD overlays the client's subscribers register (the event fired again on the mod bus). */
    public static synchronized RegisterGuiOverlaysEvent overlays() {
        if (overlays == null) loaded().modBus.post(overlays = new RegisterGuiOverlaysEvent());
        return overlays;
    }

    /** What renderers are built with: the game's model set, which holds the registered layer definitions. */
    public static EntityRendererProvider.Context entityContext() {
        loaded();
        Minecraft mc = Minecraft.m_91087_();
        return new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(), mc.m_91289_(),
                new ItemInHandRenderer(), mc.m_91304_(), mc.m_167973_(), mc.f_91062_);
    }

    /**
     * A fresh client: the mod loaded as client, no screen open, a new client level with a local
     * player in it, and the dist set to client so that the mod's client branches run.
     */
    public static LocalPlayer player() {
        if (before == null) before = FMLEnvironment.dist;
        loaded();
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        ClientLevel level = new ClientLevel(Level.f_46428_);
        LocalPlayer player = new LocalPlayer(level);
        level.m_7967_(player);
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        return player;
    }

    /** Leaves the client: no player, level or screen, and the dist back to what it was. */
    public static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        if (before != null) FMLEnvironment.dist = before;
        before = null;
    }
}
