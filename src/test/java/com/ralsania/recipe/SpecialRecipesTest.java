/*
 * Looks up the mod's recipe serializers by id and tests the recipes they build. recipe builds a
 * recipe from an empty JSON object, and grid fills a 3 by 3 crafting container from slot 0 onward.
 * Each test calls level() first, which starts the mod so that the serializer registry is filled.
 * The spawner and redstone tests then check matching and results on hand-built grids.
 */
package com.ralsania.recipe;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The mod's special crafting recipes, built by their registered serializers. */
class SpecialRecipesTest {

    /**
     * These ids must each yield a recipe from an empty JSON object; two further serializers are
     * only checked for registration.
     */
    private static final String[] SIMPLE = {"spawner_dye", "redstone_dye", "boss_heart", "wolf_eyes", "leaf_skin",
            "spawner_arrow", "chest_skin", "soul_egg", "sword_block", "slime_form", "armor_dye"};

    private static Recipe<?> recipe(String id) {
        RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation("ralsania", id));
        // The serializer is used without a null check, so an id with no registered serializer
        // fails here.
        return serializer.m_6729_(new ResourceLocation("ralsania", id), new JsonObject());
    }

    private static TransientCraftingContainer grid(ItemStack... stacks) {
        // The menu is a stub that only fills in the abstract methods the container's constructor
        // needs; no test moves items through it.
        TransientCraftingContainer grid = new TransientCraftingContainer(new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return true; }
        }, 3, 3);
        // Stacks take slots from index 0 in argument order, and later slots stay empty.
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i, stacks[i]);
        return grid;
    }

    @Test
    void everySerializerIsRegisteredAndBuildsARecipeThatNamesIt() {
        level();
        for (String id : SIMPLE) {
            // Each built recipe must hand back the very serializer instance registered under its
            // id, compared by identity.
            assertSame(ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation("ralsania", id)), recipe(id).m_7707_(), id);
        }
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(new ResourceLocation("ralsania", "beast_armor_dye")));
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(new ResourceLocation("ralsania", "keep_flower_shaped")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void spawnerDyeTakesExactlyOneSpawnerAndOneDye() {
        TestLevel level = level();
        var recipe = (Recipe<net.minecraft.world.Container>) recipe("spawner_dye");
        ItemStack spawner = new ItemStack(ModItems.SPAWNER_BLOCK.get());
        ItemStack blue = new ItemStack(DyeItem.m_41082_(DyeColor.BLUE));

        var ok = grid(spawner, blue);
        assertTrue(recipe.m_5818_(ok, level));
        // The result's SPAWNER_COLOR must hold the value of DyeColor.BLUE.m_41060_().
        assertEquals(DyeColor.BLUE.m_41060_(), ModDataComponents.SPAWNER_COLOR.get(recipe.m_5874_(ok, null)));
        // Two dyes, or a foreign item next to a spawner and a dye, must not match, so the grid
        // takes exactly one of each.
        assertFalse(recipe.m_5818_(grid(spawner, blue, blue), level));
        assertFalse(recipe.m_5818_(grid(spawner, new ItemStack(ModItems.MANA_ORB.get()), blue), level));
    }

    @Test
    @SuppressWarnings("unchecked")
    void redDyeClearsARedstoneBlocksColour() {
        TestLevel level = level();
        var recipe = (Recipe<net.minecraft.world.Container>) recipe("redstone_dye");
        ItemStack block = new ItemStack(ModItems.REDSTONE_BLOCK.get());
        ModDataComponents.REDSTONE_COLOR.set(block, 3);

        // The second argument to the result method is null here, so building the result must not
        // need it.
        ItemStack out = recipe.m_5874_(grid(block, new ItemStack(DyeItem.m_41082_(DyeColor.RED))), null);

        assertNull(ModDataComponents.REDSTONE_COLOR.get(out));
        // The input block still has colour 3, so the result is a separate stack and the grid's
        // stack is left as it was.
        assertEquals(3, ModDataComponents.REDSTONE_COLOR.get(block));
        // A block that already has a colour still matches with red dye.
        assertTrue(recipe.m_5818_(grid(block, new ItemStack(DyeItem.m_41082_(DyeColor.RED))), level));
    }
}
