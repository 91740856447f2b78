package com.ralsania.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom sound events of the mod.
 */
public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ralsania");

    /**
     * The registry name and the sound id must both stay "nuke_siren" under "ralsania", or the
     * registered event and its sound id part ways.
     */
    public static final RegistryObject<SoundEvent> NUKE_SIREN = SOUNDS.register("nuke_siren",
            () -> SoundEvent.m_262824_(new ResourceLocation("ralsania", "nuke_siren")));
}
