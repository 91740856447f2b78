/*
 * Armor item that shares one fixed material across all four pieces and offers a static test for
 * whether a player wears a full set. Solar pieces also count toward that set.
 */
package com.ralsania.voiddim;

import com.ralsania.voiddim.solar.SolarArmorItem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Purple Abyssal armor, repaired with abyssal crystals. Solar armor pieces
 * also count toward the full set.
 */
public class AbyssalArmorItem extends ArmorItem {
    /**
     * Each per-Type switch expression covers all four armor Type constants. Any new constant would
     * stop compilation until every switch handles it.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(Type m) { return switch (m) { case HELMET -> 407; case CHESTPLATE -> 592; case LEGGINGS -> 555; case BOOTS -> 481; }; }
        @Override public int m_7366_(Type m) { return switch (m) { case HELMET -> 4; case CHESTPLATE -> 8; case LEGGINGS -> 7; case BOOTS -> 3; }; }
        @Override public int m_6646_() { return 15; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(ModVoid.ABYSSAL_CRYSTAL.get()); }
        @Override public String m_6082_() { return "ralsania:abyssal"; }
        @Override public float m_6651_() { return 4.0f; }
        @Override public float m_6649_() { return 0.1f; }
    };

    public AbyssalArmorItem(Type type, Item.Properties properties) {
        super(MATERIAL, type, properties);
    }

    /** Abyssal and Solar pieces both count; any other item or an empty slot breaks the set. */
    public static boolean fullSet(Player p) {
        // This returns false at the first stack whose item is neither abyssal nor solar armor. A
        // mix such as a solar chestplate with abyssal helmet, leggings and boots therefore still
        // passes. If m_6168_ yields no stacks, the result is true.
        for (ItemStack s : p.m_6168_()) {
            if (!(s.m_41720_() instanceof AbyssalArmorItem) && !(s.m_41720_() instanceof SolarArmorItem)) {
                return false;
            }
        }
        return true;
    }
}
