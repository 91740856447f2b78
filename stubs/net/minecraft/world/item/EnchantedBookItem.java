// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    public static void m_41153_(ItemStack book, EnchantmentInstance inst) {
        ListTag list = book.m_41784_().m_128437_("StoredEnchantments", 10);
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(inst.f_44947_);
        String key = String.valueOf(id);
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (t.m_128461_("id").equals(key)) { if (t.m_128451_("lvl") < inst.f_44948_) t.m_128405_("lvl", inst.f_44948_); found = true; }
        }
        if (!found) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", key);
            // Writes lvl as an int tag, whereas vanilla stores enchantment levels as shorts.
            t.m_128405_("lvl", inst.f_44948_);
            list.add(t);
        }
        book.m_41784_().m_128365_("StoredEnchantments", list);
    }
}
