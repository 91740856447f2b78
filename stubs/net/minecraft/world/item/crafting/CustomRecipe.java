// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mod recipes override one of the spellings of match / assemble / remaining items (Container or CraftingContainer).
 * The spellings pass on to each other in a ring that is walked at most once round, ending in
 * the neutral value: whichever spelling a recipe overrides is the one that runs, whichever is called.
 */
public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;
    private int matchDepth, assembleDepth, remainingDepth;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) { this.id = id; this.category = category; }

    @Override public boolean m_5818_(Container container, Level level) {
        if (matchDepth >= 2 || !(container instanceof CraftingContainer cc)) return false;
        matchDepth++;
        try { return m_5818_(cc, level); } finally { matchDepth--; }
    }
    public boolean m_5818_(CraftingContainer container, Level level) {
        if (matchDepth >= 2) return false;
        matchDepth++;
        try { return m_5818_((Container) container, level); } finally { matchDepth--; }
    }

    @Override public ItemStack m_5874_(Container container, RegistryAccess access) {
        if (assembleDepth >= 2 || !(container instanceof CraftingContainer cc)) return ItemStack.f_41583_;
        assembleDepth++;
        try { return m_5874_(cc, access); } finally { assembleDepth--; }
    }
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        if (assembleDepth >= 2) return ItemStack.f_41583_;
        assembleDepth++;
        try { return m_5874_((Container) container, access); } finally { assembleDepth--; }
    }

    @Override public NonNullList<ItemStack> m_7457_(Container container) {
        if (remainingDepth >= 2 || !(container instanceof CraftingContainer cc)) return CraftingRecipe.super.m_7457_(container);
        remainingDepth++;
        try { return m_7457_(cc); } finally { remainingDepth--; }
    }
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        if (remainingDepth >= 2) return CraftingRecipe.super.m_7457_(container);
        remainingDepth++;
        try { return m_7457_((Container) container); } finally { remainingDepth--; }
    }

    @Override public boolean m_5598_() { return true; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public CraftingBookCategory m_245232_() { return category; }
}
