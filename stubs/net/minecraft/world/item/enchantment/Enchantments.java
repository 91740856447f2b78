// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla enchantments the mod names, each registered as minecraft:<field name>. */
public class Enchantments {
    public static final Enchantment f_44960_ = register("f_44960_", EnchantmentCategory.VANISHABLE, 3);
    public static final Enchantment f_44962_ = register("f_44962_", EnchantmentCategory.BREAKABLE, 1);
    public static final Enchantment f_44965_ = register("f_44965_", EnchantmentCategory.VANISHABLE, 3);
    public static final Enchantment f_44977_ = register("f_44977_", EnchantmentCategory.VANISHABLE, 3);
    public static final Enchantment f_44982_ = register("f_44982_", EnchantmentCategory.DIGGER, 1);
    public static final Enchantment f_44984_ = register("f_44984_", EnchantmentCategory.DIGGER, 5);
    public static final Enchantment f_44986_ = register("f_44986_", EnchantmentCategory.BREAKABLE, 3);
    public static final Enchantment f_44987_ = register("f_44987_", EnchantmentCategory.DIGGER, 3);
    public static final Enchantment f_44988_ = register("f_44988_", EnchantmentCategory.BOW, 5);
    public static final Enchantment f_44989_ = register("f_44989_", EnchantmentCategory.BOW, 2);
    public static final Enchantment f_44990_ = register("f_44990_", EnchantmentCategory.BOW, 1);

    private static Enchantment register(String name, EnchantmentCategory category, int maxLevel) {
        Enchantment e = new Enchantment(Enchantment.Rarity.COMMON, category, new EquipmentSlot[0], maxLevel, false);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), e);
        return e;
    }
}
