/*
 * Sets the default form of a slime tool from a single form item, chosen through the FORMS table.
 * matches checks that the grid holds exactly one slime tool and one form item and blocks the
 * shield form for a maniliums sword; assemble rescans the grid, copies the tool and applies the
 * form, and for a maniliums sword it swaps the block form for the sword form. getRemainingItems
 * hands the form item back except for the block form item. The m_-named overrides cast the
 * container and forward to these three methods.
 */
package com.ralsania.recipe;

import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.SlimeToolItem;
import com.ralsania.registry.ModRecipes;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A slime tool plus one vanilla form item sets the tool's default
 * form to the one that item stands for.
 */
public class SlimeFormRecipe extends CustomRecipe {
    /**
     * Map.of throws at class load if two keys are the same, so each form item stands for exactly
     * one form; a stack whose item is not a key is not a form item.
     */
    private static final Map<Item, SlimeToolItem.Form> FORMS = Map.of(
            Items.f_42388_, SlimeToolItem.Form.SWORD,
            Items.f_42390_, SlimeToolItem.Form.PICKAXE,
            Items.f_42391_, SlimeToolItem.Form.AXE,
            Items.f_42389_, SlimeToolItem.Form.SHOVEL,
            Items.f_42392_, SlimeToolItem.Form.HOE,
            Items.f_42740_, SlimeToolItem.Form.SHIELD,
            Items.f_42518_, SlimeToolItem.Form.BLOCK);

    public SlimeFormRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer input, Level level) {
        int slimes = 0, tools = 0;
        // The flags are OR-ed across the whole scan, so they record whether any maniliums sword or
        // shield form item was seen, not which slot held it.
        boolean sword = false, shield = false;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (SlimeToolItem.holds(stack)) {
                slimes++;
                sword |= stack.m_41720_() instanceof ManiliumSwordItem;
            } else if (FORMS.containsKey(stack.m_41720_())) {
                tools++;
                // The shield form item sets shield, so a maniliums sword plus that item fails even
                // though the counts are one and one.
                shield |= stack.m_150930_(Items.f_42740_);
            } else return false;
        }
        // A maniliums sword cannot take the shield form.
        return slimes == 1 && tools == 1 && !(sword && shield);
    }

    public ItemStack assemble(CraftingContainer input, RegistryAccess registries) {
        ItemStack slime = ItemStack.f_41583_;
        // If several form items were present the last one scanned would win, but matches allows
        // only one.
        SlimeToolItem.Form form = null;
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            if (SlimeToolItem.holds(stack)) slime = stack;
            else if (FORMS.containsKey(stack.m_41720_())) form = FORMS.get(stack.m_41720_());
        }
        // Returns an empty stack rather than a half-built one when called on a grid that matches
        // would reject.
        if (slime.m_41619_() || form == null) return ItemStack.f_41583_;
        ItemStack result = slime.m_255036_(1);
        // A maniliums sword falls back to the sword form instead of the block form.
        if (result.m_41720_() instanceof ManiliumSwordItem
                && form == SlimeToolItem.Form.BLOCK) form = SlimeToolItem.Form.SWORD;
        // The form is written onto the copy, so the tool stack in the grid is unchanged until the
        // craft consumes it.
        SlimeToolItem.setDefaultForm(result, form);
        return result;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer input) {
        // Every slot starts empty, so the slime tool and the block form item leave nothing behind.
        NonNullList<ItemStack> rest = NonNullList.m_122780_(
                input.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < input.m_6643_(); i++) {
            ItemStack stack = input.m_8020_(i);
            // Form items come back, except the block form item, which is used up.
            if (FORMS.containsKey(stack.m_41720_()) && !stack.m_150930_(Items.f_42518_)) {
                // A returned form item is always a one-count copy, so a stack of several comes
                // back as one.
                rest.set(i, stack.m_255036_(1));
            }
        }
        return rest;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // One tool and one form item need at least two slots.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SLIME_FORM.get();
    }

    @Override
    public NonNullList<ItemStack> m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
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
