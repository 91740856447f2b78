// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    WOOD, STONE, IRON, GOLD, DIAMOND, NETHERITE;

    // plain values that grow with the tier's place in the list
    @Override public int m_6609_() { return 100 * (ordinal() + 1); }
    @Override public float m_6624_() { return ordinal() + 1; }
    @Override public float m_6631_() { return ordinal(); }
    @Override public int m_6604_() { return ordinal(); }
    @Override public int m_6601_() { return 10; }
    @Override public Ingredient m_6282_() { return Ingredient.f_43901_; } // repair items are not modelled
}
