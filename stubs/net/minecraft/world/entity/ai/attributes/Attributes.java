// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    public static final Attribute f_22276_ = register("f_22276_", 20.0);
    public static final Attribute f_22277_ = register("f_22277_", 0.0);
    public static final Attribute f_22278_ = register("f_22278_", 0.0);
    public static final Attribute f_22279_ = register("f_22279_", 0.0);
    public static final Attribute f_22280_ = register("f_22280_", 0.0);
    public static final Attribute f_22281_ = register("f_22281_", 0.0);
    public static final Attribute f_22282_ = register("f_22282_", 0.0);
    public static final Attribute f_22283_ = register("f_22283_", 4.0);
    public static final Attribute f_22284_ = register("f_22284_", 0.0);
    public static final Attribute f_22285_ = register("f_22285_", 0.0);
    public static final Attribute f_22286_ = register("f_22286_", 0.0);
    public static final Attribute f_22287_ = register("f_22287_", 0.0);

    // one plain range for all; the default is what an entity reads when its supplier lacks the attribute
    private static Attribute register(String name, double defaultValue) {
        Attribute attribute = new RangedAttribute("attribute." + name, defaultValue, -1024.0, 1024.0);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }
}
