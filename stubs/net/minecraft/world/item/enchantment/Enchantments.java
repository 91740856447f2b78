// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla enchantments the mod names, each registered as minecraft:<field name>. */
public class Enchantments {
    public static final Enchantment f_44960_ = register("f_44960_");
    public static final Enchantment f_44962_ = register("f_44962_");
    public static final Enchantment f_44965_ = register("f_44965_");
    public static final Enchantment f_44977_ = register("f_44977_");
    public static final Enchantment f_44982_ = register("f_44982_");
    public static final Enchantment f_44984_ = register("f_44984_");
    public static final Enchantment f_44986_ = register("f_44986_");
    public static final Enchantment f_44987_ = register("f_44987_");
    public static final Enchantment f_44988_ = register("f_44988_");
    public static final Enchantment f_44989_ = register("f_44989_");
    public static final Enchantment f_44990_ = register("f_44990_");

    // all alike: one plain category and one plain level cap
    private static Enchantment register(String name) {
        Enchantment e = new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.VANISHABLE, 3);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), e);
        return e;
    }
}
