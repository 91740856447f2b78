// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Enchantments live in the stack's tag as a list of {id, lvl} (enchanted books: StoredEnchantments). */
public class EnchantmentHelper {
    private static String listKey(ItemStack stack) { return stack.m_41720_() instanceof EnchantedBookItem ? "StoredEnchantments" : "Enchantments"; }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return map;
        ListTag list = tag.m_128437_(listKey(stack), 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(t.m_128461_("id")));
            if (e != null) map.put(e, t.m_128451_("lvl"));
        }
        return map;
    }
    public static void m_44865_(Map<Enchantment, Integer> map, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> en : map.entrySet()) {
            if (en.getKey() == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(en.getKey())));
            t.m_128405_("lvl", en.getValue());
            list.add(t);
        }
        if (list.isEmpty()) { if (stack.m_41783_() != null) stack.m_41783_().m_128473_(listKey(stack)); }
        else stack.m_41784_().m_128365_(listKey(stack), list);
    }
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        return m_44831_(stack).getOrDefault(enchantment, 0);
    }
    // per-mob damage bonuses are not modelled
    public static float m_44833_(ItemStack stack, Object mobType) { return 0.0F; }
}
