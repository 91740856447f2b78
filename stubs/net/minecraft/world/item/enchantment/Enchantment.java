// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantment {
    private final Rarity rarity;
    public final EnchantmentCategory f_44672_;
    private final int maxLevel;

    /**
     * The slot array is ignored in this stub, unlike Minecraft, which keeps the slots for its
     * equipment lookups.
     */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) { this(rarity, category, 1); }
    Enchantment(Rarity rarity, EnchantmentCategory category, int maxLevel) { this.rarity = rarity; this.f_44672_ = category; this.maxLevel = maxLevel; }

    public Rarity m_44699_() { return rarity; }
    public int m_6586_() { return maxLevel; }
    public boolean m_6591_() { return false; }
    public boolean m_6589_() { return false; }
    public boolean isAllowedOnBooks() { return true; }
    public boolean m_6081_(ItemStack stack) { return f_44672_.m_7454_(stack.m_41720_()); }
    public boolean m_44695_(Enchantment other) { return this != other; }
    public String m_44704_() {
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return key == null ? "enchantment.unregistered" : "enchantment." + key.m_135827_() + "." + key.m_135815_();
    }

    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }
}
