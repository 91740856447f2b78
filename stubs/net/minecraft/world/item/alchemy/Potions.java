// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla potions the mod names (without their effects), each registered as minecraft:<field name>. */
public class Potions {
    public static final Potion f_43598_ = register("f_43598_", new Potion());
    public static final Potion f_43582_ = register("f_43582_", new Potion());
    public static final Potion f_43583_ = register("f_43583_", new Potion());
    public static final Potion f_43584_ = register("f_43584_", new Potion());
    public static final Potion f_43588_ = register("f_43588_", new Potion());
    public static final Potion f_43592_ = register("f_43592_", new Potion());
    public static final Potion f_43599_ = register("f_43599_", new Potion());
    public static final Potion f_43602_ = register("f_43602_", new Potion());
    public static final Potion f_43603_ = register("f_43603_", new Potion());
    public static final Potion f_43605_ = register("f_43605_", new Potion());
    public static final Potion f_43613_ = register("f_43613_", new Potion());
    public static final Potion f_43623_ = register("f_43623_", new Potion());

    private static Potion register(String name, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
