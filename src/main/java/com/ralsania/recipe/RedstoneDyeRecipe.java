/*
 * Turns exactly one redstone block plus exactly one dye into a single redstone block whose
 * REDSTONE_COLOR is that dye's m_41060_ value, while red dye removes the stored value. matches
 * counts stacks by their item class; assemble rescans the grid and relies on matches having
 * accepted it. The m_-named overrides cast the container and forward to these methods.
 */
package com.ralsania.recipe;

import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A redstone block plus dye becomes a block storing that dye's color;
 * red dye clears the stored color instead.
 */
public class RedstoneDyeRecipe extends CustomRecipe {
    public RedstoneDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        // Both tests use instanceof, so any subclass of RedstoneBlockItem or DyeItem counts too; a
        // block, a dye and a third item fail in the loop, while two dyes fail at the count check.
        int blocks = 0, dyes = 0;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof RedstoneBlockItem) blocks++;
            else if (stack.m_41720_() instanceof DyeItem) dyes++;
            else return false;
        }
        return blocks == 1 && dyes == 1;
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack block = ItemStack.f_41583_;
        // Null means no dye was seen; after matches has passed there is always one, so the null
        // check below only guards a direct call on some other grid.
        DyeItem dye = null;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41720_() instanceof RedstoneBlockItem) block = stack;
            else if (stack.m_41720_() instanceof DyeItem d) dye = d;
        }
        // The block copy keeps whatever data the block already had, so dyeing a block that holds a
        // color replaces it or, with red, clears it.
        ItemStack result = block.m_255036_(1);
        if (dye != null) {
            // Red dye with an already colored block gives a block with no REDSTONE_COLOR; blue dye
            // stores blue's m_41060_ value.
            if (dye.m_41089_() == DyeColor.RED) ModDataComponents.REDSTONE_COLOR.remove(result);
            else ModDataComponents.REDSTONE_COLOR.set(result, dye.m_41089_().m_41060_());
        }
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // One block and one dye need at least two slots.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.REDSTONE_DYE.get();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
