/*
 * Registers client-side tint colours for the storage blocks and their items on the mod event bus,
 * so those models are coloured by ModStorage.rgb.
 */
package com.ralsania.client;

import com.ralsania.storage.ModStorage;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StorageClient {
    private StorageClient() {}

    @SubscribeEvent
    public static void registerStorageBlockColors(RegisterColorHandlersEvent.Block event) {
        // Tint index 0 takes the colour from the block state's COLOR property when the state has
        // that property; other layers, and states without it, return 0xFFFFFF, which leaves the
        // texture uncoloured.
        event.register((state, level, pos, tint) ->
                        tint == 0 && state.m_61138_(ModStorage.COLOR)
                                ? ModStorage.rgb(state.m_61143_(ModStorage.COLOR)) : 0xFFFFFF,
                ModStorage.CONTROLLER.get(), ModStorage.CRAFTING_CONTROLLER.get(),
                ModStorage.READER.get(), ModStorage.CABLE.get());
    }

    @SubscribeEvent
    public static void registerStorageItemColors(RegisterColorHandlersEvent.Item event) {
        // Items have no block state to read, so their tint layer 0 always shows DEFAULT_COLOR.
        event.register((stack, tint) ->
                        tint == 0 ? ModStorage.rgb(ModStorage.DEFAULT_COLOR) : 0xFFFFFF,
                ModStorage.CONTROLLER_ITEM.get(), ModStorage.CRAFTING_CONTROLLER_ITEM.get(),
                ModStorage.READER_ITEM.get(), ModStorage.CABLE_ITEM.get());
    }
}
