/*
 * Tests the gauntlet upgrade recipe as loaded from its JSON resource through the serializer named
 * by its type. The grid helper fills a 3x3 TransientCraftingContainer with a gauntlet in the
 * centre and items on the four edges. The tests then check which grids m_5818_ accepts and what
 * metal, durability and damage m_5874_ gives the result.
 */
package com.ralsania.gauntlet;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsania.registry.ModStart.TestLevel;

import java.io.InputStreamReader;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Fist gauntlets clad in metal by their upgrade recipe. */
class GauntletUpgradeTest {

    /**
     * TransientCraftingContainer needs a menu. This one moves nothing on quick move and always
     * stays valid, so one shared instance serves every grid.
     */
    private static final AbstractContainerMenu MENU = new AbstractContainerMenu(null, 0) {
        @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
        @Override public boolean m_6875_(Player player) { return true; }
    };

    /** A 3x3 grid with the gauntlet in the centre and {@code top} above, {@code side} on the other three edges. */
    private static TransientCraftingContainer grid(ItemStack center, Item top, Item side) {
        // Slots run row by row from 0 to 8, so 4 is the centre, 1 the top edge, 3, 5 and 7 the
        // left, right and bottom edges, and the corners 0, 2, 6 and 8 stay empty.
        TransientCraftingContainer grid = new TransientCraftingContainer(MENU, 3, 3);
        grid.m_6836_(4, center);
        grid.m_6836_(1, new ItemStack(top));
        for (int edge : new int[]{3, 5, 7}) grid.m_6836_(edge, new ItemStack(side));
        return grid;
    }

    /** The recipe as data/ralsania/recipes/gauntlet_upgrade.json gives it, through the serializer its "type" names. */
    private static CraftingRecipe recipe() {
        // The file is read from the test classpath, so the recipe is tested as shipped rather than
        // as built in code.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(
                GauntletUpgradeTest.class.getResourceAsStream("/data/ralsania/recipes/gauntlet_upgrade.json"))).getAsJsonObject();
        // The serializer is looked up by the JSON's "type" string, and m_6729_ builds the recipe
        // under the id ralsania:gauntlet_upgrade.
        return (CraftingRecipe) ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()))
                .m_6729_(new ResourceLocation("ralsania", "gauntlet_upgrade"), json);
    }

    @Test
    void fourDiamondsCladAMetalGauntletAndRepairIt() {
        TestLevel level = level();
        ItemStack worn = new ItemStack(ModGauntlets.METAL.get());
        // The input carries 300 damage, so the expected 0 on the result shows the upgrade also
        // repairs.
        worn.m_41721_(300);
        TransientCraftingContainer grid = grid(worn, Items.f_42415_, Items.f_42415_);
        CraftingRecipe recipe = recipe();
        assertTrue(recipe.m_5818_(grid, level));
        ItemStack out = recipe.m_5874_(grid, level.m_9598_());
        // The result is a DIAMOND gauntlet dealing 19 with 1561 maximum durability, while the
        // input itself stays NONE.
        assertEquals(GauntletMetal.DIAMOND, GauntletMetal.of(out));
        assertEquals(0, out.m_41773_());
        assertEquals(19f, ((FistGauntletItem) out.m_41720_()).damage(out));
        assertEquals(1561, out.m_41720_().getMaxDamage(out));
        assertEquals(GauntletMetal.NONE, GauntletMetal.of(worn));
    }

    @Test
    void theGridMustBeFourEqualMetalsAroundAnUpgradableGauntletWithEmptyCorners() {
        TestLevel level = level();
        CraftingRecipe recipe = recipe();
        ItemStack metal = new ItemStack(ModGauntlets.METAL.get());
        // Rejected grids: a leather gauntlet, a top item different from the sides, an f_42454_
        // ring, and a filled corner.
        assertFalse(recipe.m_5818_(grid(new ItemStack(ModGauntlets.LEATHER.get()), Items.f_42416_, Items.f_42416_), level));
        assertFalse(recipe.m_5818_(grid(metal, Items.f_42416_, Items.f_42417_), level));
        assertFalse(recipe.m_5818_(grid(metal, Items.f_42454_, Items.f_42454_), level));
        TransientCraftingContainer corner = grid(metal, Items.f_42416_, Items.f_42416_);
        corner.m_6836_(0, new ItemStack(Items.f_42416_));
        assertFalse(recipe.m_5818_(corner, level));

        ItemStack clad = new ItemStack(ModGauntlets.ENCHANTED.get());
        GauntletMetal.NETHERITE.apply(clad);
        assertFalse(recipe.m_5818_(grid(clad, Items.f_42418_, Items.f_42418_), level)); // the same metal again
        assertTrue(recipe.m_5818_(grid(clad, Items.f_42417_, Items.f_42417_), level));  // a lower one replaces it
        // The result of the lower GOLD upgrade replaces NETHERITE.
        ItemStack gold = recipe.m_5874_(grid(clad, Items.f_42417_, Items.f_42417_), level.m_9598_());
        assertEquals(GauntletMetal.GOLD, GauntletMetal.of(gold));
        assertEquals(400, gold.m_41720_().getMaxDamage(gold)); // gold's 220 stays below the gauntlet's own 400
    }
}
