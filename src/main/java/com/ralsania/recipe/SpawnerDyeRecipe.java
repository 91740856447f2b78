/*
 * Accepts a crafting grid holding exactly one spawner-block stack and exactly one dye, in any
 * slots and with nothing else present, and builds the result from the spawner stack with the dye's
 * color value written to SPAWNER_COLOR. matches decides whether the grid qualifies, and assemble
 * scans the grid again on the assumption that this check already passed. The m_-named overrides
 * only forward to these two methods.
 */
package com.ralsania.recipe;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Spawner + dye → dyed spawner. */
public class SpawnerDyeRecipe extends CustomRecipe {

    public SpawnerDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        int spawner = 0, dye = 0;
        // Counting instead of stopping at the first hit lets duplicates fail. For example,
        // spawner, dye, dye ends with dye at 2 and returns false. Any stack that is neither
        // skipped nor a spawner or dye returns false at once.
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(ModItems.SPAWNER_BLOCK.get())) spawner++;
            else if (stack.m_41720_() instanceof DyeItem) dye++;
            else return false;
        }
        // A grid where every stack is skipped leaves both counts at 0 and fails.
        return spawner == 1 && dye == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack spawner = ItemStack.f_41583_;
        DyeItem dye = null;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // Nothing is skipped or rejected here, so the last spawner slot wins. If no DyeItem is
            // seen, dye stays null and SPAWNER_COLOR is left unset.
            if (stack.m_150930_(ModItems.SPAWNER_BLOCK.get())) spawner = stack;
            else if (stack.m_41720_() instanceof DyeItem d) dye = d;
        }
        ItemStack result = spawner.m_255036_(1);
        if (dye != null) ModDataComponents.SPAWNER_COLOR.set(result, dye.m_41089_().m_41060_());
        return result;
    }

    /**
     * Width times height must reach 2 to leave room for both stacks: 1x1 gives 1 and fails, while
     * 2x2 gives 4 and passes.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.SPAWNER_DYE.get(); }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
