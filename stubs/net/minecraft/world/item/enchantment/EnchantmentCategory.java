// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public enum EnchantmentCategory {
    WEAPON(i -> i instanceof SwordItem),
    DIGGER(i -> i instanceof DiggerItem),
    BREAKABLE(i -> i.isDamageable(new net.minecraft.world.item.ItemStack(i))),
    BOW(i -> i instanceof BowItem),
    VANISHABLE(i -> i instanceof Equipable || i.isDamageable(new net.minecraft.world.item.ItemStack(i)));

    private final Predicate<Item> test;

    EnchantmentCategory(Predicate<Item> test) { this.test = test; }

    public boolean m_7454_(Item item) { return test.test(item); }
}
