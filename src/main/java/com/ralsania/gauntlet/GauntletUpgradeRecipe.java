package com.ralsania.gauntlet;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Clads an enchanted or metal fist gauntlet with a metal on the crafting grid:
 *
 * <pre>   . I .        g = the gauntlet
 *   I g I        I = the same metal in all four edge slots
 *   . I .        . = empty</pre>
 *
 * <p>The result comes back fully repaired. A gauntlet already clad in that metal does not
 * match.</p>
 */
public class GauntletUpgradeRecipe extends CustomRecipe {
    public GauntletUpgradeRecipe(ResourceLocation id, CraftingBookCategory category) { super(id, category); }

    /** The cladding this grid would bestow, or {@link GauntletMetal#NONE} when it bestows none. */
    private GauntletMetal metal(CraftingContainer input) {
        if (input.m_39347_() != 3 || input.m_39346_() != 3) return GauntletMetal.NONE;
        // Slots run row by row: 4 is the centre, 0, 2, 6 and 8 the corners, 1, 3, 5 and 7 the
        // edges.
        ItemStack center = input.m_8020_(4);
        if (!(center.m_41720_() instanceof FistGauntletItem g) || (g.kind() != FistGauntletItem.Kind.ENCHANTED
                && g.kind() != FistGauntletItem.Kind.METAL)) return GauntletMetal.NONE;
        for (int corner : new int[]{0, 2, 6, 8}) if (!input.m_8020_(corner).m_41619_()) return GauntletMetal.NONE;
        // The top edge decides the metal; if it holds none, the result is NONE whatever the other
        // edges hold.
        GauntletMetal m = GauntletMetal.byIngredient(input.m_8020_(1));
        for (int edge : new int[]{3, 5, 7}) {
            if (GauntletMetal.byIngredient(input.m_8020_(edge)) != m) return GauntletMetal.NONE;
        }
        // Re-cladding in the same metal does not match, but any other metal replaces the current
        // one, lower ones included.
        return m == GauntletMetal.of(center) ? GauntletMetal.NONE : m;
    }

    @Override
    public boolean m_5818_(CraftingContainer input, Level level) {
        return metal(input) != GauntletMetal.NONE;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer input, RegistryAccess registries) {
        GauntletMetal m = metal(input);
        ItemStack out = input.m_8020_(4).m_255036_(1);
        m.apply(out);
        // Damage goes back to zero, so the result comes out fully repaired.
        out.m_41721_(0);
        return out;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Only a 3x3 grid fits it, so the 2x2 inventory grid never offers it.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModGauntlets.UPGRADE.get();
    }
}
