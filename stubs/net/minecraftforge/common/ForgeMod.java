// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = attribute("swim_speed", 1.0);
    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", 4.0);
    public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach", 4.0);
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = attribute("step_height_addition", 0.0);

    /** Forge's own attributes are made and registered at once, under forge:<name>, all with one plain range. */
    private static RegistryObject<Attribute> attribute(String name, double value) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, new RangedAttribute("forge." + name, value, -1024.0, 1024.0));
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
