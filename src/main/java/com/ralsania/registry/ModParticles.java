/*
 * Registers the mod's particle types in a deferred register under the "ralsania" namespace. Each
 * is a SimpleParticleType carrying no extra data, and the boolean passed to its constructor is
 * true only for PURPLE_SONIC_BOOM. The red and mana variants are registered as separate types from
 * the plain ones, not as parameters of a shared type, so each name needs its own client-side
 * particle definition.
 */
package com.ralsania.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /**
     * The entries resolve only after PARTICLES is attached to the mod event bus and registration
     * has run. Calling get on them earlier throws.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ralsania");

    // always rendered, regardless of the particle setting
    public static final RegistryObject<SimpleParticleType> PURPLE_SONIC_BOOM =
            PARTICLES.register("purple_sonic_boom", () -> new SimpleParticleType(true));

    /**
     * This and every entry below pass false, so the always-rendered behaviour noted above applies
     * to PURPLE_SONIC_BOOM alone.
     */
    public static final RegistryObject<SimpleParticleType> RED_FLAME =
            PARTICLES.register("red_flame", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> FIRE_WISP =
            PARTICLES.register("fire_wisp", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> RED_FIRE_WISP =
            PARTICLES.register("red_fire_wisp", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EMBER =
            PARTICLES.register("ember", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> RED_EMBER =
            PARTICLES.register("red_ember", () -> new SimpleParticleType(false));

    /**
     * The mana types follow the same pattern as the fire ones: each is an independent type with no
     * shared parameters.
     */
    public static final RegistryObject<SimpleParticleType> MANA_WISP =
            PARTICLES.register("mana_wisp", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MANA_EMBER =
            PARTICLES.register("mana_ember", () -> new SimpleParticleType(false));
}
