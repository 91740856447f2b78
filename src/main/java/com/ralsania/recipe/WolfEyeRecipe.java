/*
 * Accepts exactly one amulet and exactly one dye in any slots, with nothing else present, and
 * builds the result from the amulet stack with the dye's color value written to WOLF_EYES. A stack
 * counts as an amulet when it is an AlphaAmuletItem or when AlphaAmuletItem.embedded holds for it.
 * matches validates the grid, and assemble rescans it relying on that check.
 */
package com.ralsania.recipe;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModRecipes;
import com.ralsania.werewolf.AlphaAmuletItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Amulet + dye → amulet with dyed wolf eyes. */
public class WolfEyeRecipe extends CustomRecipe {

    public WolfEyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * matches and assemble share this test, so both treat the same stacks as the amulet.
     */
    private static boolean amulet(ItemStack s) {
        return s.m_41720_() instanceof AlphaAmuletItem || AlphaAmuletItem.embedded(s);
    }

    public boolean matches(CraftingContainer input, Level level) {
        // Both counts must end at exactly 1. An amulet plus two dyes gives dye 2 and fails, and
        // any stack that is neither skipped, an amulet nor a dye returns false at once.
        int amulet = 0, dye = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (amulet(stack)) amulet++;
            else if (stack.m_41720_() instanceof DyeItem) dye++;
            else return false;
        }
        return amulet == 1 && dye == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack amulet = ItemStack.f_41583_;
        DyeItem dye = null;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // The last amulet slot wins. If no DyeItem is seen, dye stays null and WOLF_EYES is
            // left unset.
            if (amulet(stack)) amulet = stack;
            else if (stack.m_41720_() instanceof DyeItem d) dye = d;
        }
        ItemStack result = amulet.m_255036_(1);
        if (dye != null) ModDataComponents.WOLF_EYES.set(result, dye.m_41089_().m_41060_());
        return result;
    }

    /**
     * Width times height of at least 2 leaves room for both stacks, so 1x1 gives 1 and fails.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.WOLF_EYES.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
