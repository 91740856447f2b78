/*
 * Registers one ranged mana attribute under the ralsania namespace and offers mana() to read it.
 */
package com.ralsania.registry;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity attributes Magic Blocks adds. */
public class ModAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "ralsania");

    /** Mana pool (default 10, range 0–1024), synced to the client. */
    public static final RegistryObject<Attribute> MANA = ATTRIBUTES.register("mana",
            () -> new RangedAttribute("attribute.name.ralsania.mana", 10.0, 0, 1024).m_22084_(true));

    /**
     * MANA.get() only returns once the deferred register has filled the entry, so mana() must not
     * be called before registration.
     */
    public static Attribute mana() { return MANA.get(); }
}
