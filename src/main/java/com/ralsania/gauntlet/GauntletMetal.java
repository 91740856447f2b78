package com.ralsania.gauntlet;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The cladding metal of a fist gauntlet, stored in the stack's NBT under {@link #KEY}.
 *
 * <p>A metal adds its damage to the gauntlet and sets a floor for its durability. It is applied
 * with {@link GauntletUpgradeRecipe}.</p>
 */
public enum GauntletMetal {
    /**
     * Ids are what stacks store under KEY; renaming one turns existing clad gauntlets back into
     * NONE. NONE's durability of 0 never raises a gauntlet's maximum.
     */
    NONE   ("none",      0f, 0,    0x6e4a2c, Ingredient.f_43901_),
    IRON   ("iron",      2f, 250,  0xc8ccd2, Ingredient.m_43929_(Items.f_42416_)),
    GOLD   ("gold",      2f, 220,  0xf2cc3a, Ingredient.m_43929_(Items.f_42417_)),
    DIAMOND("diamond",   4f, 1561, 0x5ce6e0, Ingredient.m_43929_(Items.f_42415_)),
    NETHERITE("netherite", 5f, 2031, 0x4a4046, Ingredient.m_43929_(Items.f_42418_));

    public static final String KEY = "MagicGauntletMetal";

    private final String id;
    private final float damage;
    private final int durability;
    private final int color;
    private final Ingredient ingredient;

    GauntletMetal(String id, float damage, int durability, int color, Ingredient ingredient) {
        this.id = id;
        this.damage = damage;
        this.durability = durability;
        this.color = color;
        this.ingredient = ingredient;
    }

    public String id() { return id; }
    public float damage() { return damage; }
    public int durability() { return durability; }
    public int color() { return color; }
    public Ingredient ingredient() { return ingredient; }

    /** The metal cladding recorded on the stack. */
    public static GauntletMetal of(ItemStack stack) {
        // A stack without a tag, or with an id no constant carries, reads as NONE.
        String id = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(KEY);
        for (GauntletMetal m : values()) {
            if (m.id.equals(id)) return m;
        }
        return NONE;
    }

    /** The metal the given item clads with, or {@link #NONE}. */
    public static GauntletMetal byIngredient(ItemStack stack) {
        for (GauntletMetal m : values()) {
            // NONE is skipped, so an item that no metal accepts, including an empty slot, yields
            // NONE.
            if (m != NONE && m.ingredient.test(stack)) return m;
        }
        return NONE;
    }

    public void apply(ItemStack stack) {
        // NONE removes the key rather than writing "none", and never creates a tag.
        if (this == NONE) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_(KEY);
        } else {
            stack.m_41784_().m_128359_(KEY, id);
        }
    }
}
