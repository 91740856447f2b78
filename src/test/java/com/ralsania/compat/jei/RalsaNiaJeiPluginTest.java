/*
 * Exercises the JEI plugin the way JEI calls it, but against java.lang.reflect proxies that log
 * every call. After each registration phase the test walks the logged method names and argument
 * arrays to rebuild what the plugin handed over: category recipe types in order, recipe counts per
 * type, and the transfer handler with the recipe type it serves. A second test drives
 * StorageTransferHandler directly on a StorageMenu whose client-side item and count lists are
 * filled by hand, and checks the hint it gives for missing items.
 */
package com.ralsania.compat.jei;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.goblin.GoblinForge;
import com.ralsania.storage.StorageMenu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The JEI plugin as JEI drives it: categories, recipes and the storage transfer handler. */
class RalsaNiaJeiPluginTest {

    /** JEI's side of an interface: records the calls, answers with more of the same. */
    private static <T> T jei(Class<T> type, List<Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // equals and hashCode answer by identity without being logged, so proxies behave when
            // compared or put in hashed collections.
            if (m.getName().equals("equals")) return proxy == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
            // Every other call is logged as its method name and argument array.
            calls.add(new Object[] {m.getName(), args});
            Class<?> r = m.getReturnType();
            if (r == Optional.class) return Optional.empty();
            // An interface return gets a new logging proxy sharing the same list, so chained calls
            // on returned helpers keep being recorded; other returns get an empty Optional, false,
            // 0 or null.
            if (r.isInterface()) return jei(r, calls);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return null;
        }));
    }

    @Test
    void jeiGetsFourCategoriesTheirRecipesAndTheStorageTransferHandler() {
        level();
        RalsaNiaJeiPlugin plugin = new RalsaNiaJeiPlugin();
        List<Object[]> calls = new ArrayList<>();

        plugin.registerCategories(jei(IRecipeCategoryRegistration.class, calls));
        List<RecipeType<?>> types = new ArrayList<>();
        // addRecipeCategories is varargs, so its only argument is the array of categories; each
        // category's recipe type is collected in call order.
        for (Object[] c : calls)
            if (c[0].equals("addRecipeCategories"))
                for (Object cat : (Object[]) ((Object[]) c[1])[0]) types.add(((IRecipeCategory<?>) cat).getRecipeType());
        // The list comparison also fixes the order, so registering the same four types in another
        // order fails.
        assertEquals(List.of(RalsaNiaJeiPlugin.INFUSION, RalsaNiaJeiPlugin.RITUAL, ForgeFurnaceCategory.TYPE, GoblinForgeCategory.TYPE), types);

        calls.clear();
        plugin.registerRecipes(jei(IRecipeRegistration.class, calls));
        Map<RecipeType<?>, Integer> recipes = new HashMap<>();
        // addRecipes receives a type and a list; sizes are summed per type so a type added over
        // several calls counts all of its recipes.
        for (Object[] c : calls)
            if (c[0].equals("addRecipes"))
                recipes.merge((RecipeType<?>) ((Object[]) c[1])[0], ((List<?>) ((Object[]) c[1])[1]).size(), Integer::sum);
        assertTrue(recipes.get(RalsaNiaJeiPlugin.INFUSION) > 0);
        assertTrue(recipes.get(RalsaNiaJeiPlugin.RITUAL) > 0);
        assertTrue(recipes.get(ForgeFurnaceCategory.TYPE) >= 2);
        // The goblin forge must list exactly one entry per GoblinForge recipe, while crafting and
        // smithing only need to appear.
        assertEquals(GoblinForge.RECIPES.size(), recipes.get(GoblinForgeCategory.TYPE));
        assertTrue(recipes.containsKey(RecipeTypes.CRAFTING) && recipes.containsKey(RecipeTypes.SMITHING));

        calls.clear();
        plugin.registerRecipeTransferHandlers(jei(IRecipeTransferRegistration.class, calls));
        // Reads the first logged call's arguments: index 0 is the handler and index 1 the recipe
        // type it serves.
        Object[] handler = (Object[]) calls.get(0)[1];
        assertInstanceOf(StorageTransferHandler.class, handler[0]);
        assertEquals(RecipeTypes.CRAFTING, handler[1]);
    }

    /**
     * A slot view offering the given stacks; called with none, it models an empty cell of the
     * grid.
     */
    private static IRecipeSlotView slot(ItemStack... options) {
        return new IRecipeSlotView() {
            @Override public Stream<ItemStack> getItemStacks() { return Stream.of(options); }
            @Override public Optional<ItemStack> getDisplayedItemStack() { return Optional.empty(); }
            @Override public void drawHighlight(net.minecraft.client.gui.GuiGraphics g, int color) {}
        };
    }

    private static IRecipeSlotsView recipe(IRecipeSlotView... slots) {
        return new IRecipeSlotsView() {
            @Override public List<IRecipeSlotView> getSlotViews() { return List.of(slots); }
            @Override public List<IRecipeSlotView> getSlotViews(mezz.jei.api.recipe.RecipeIngredientRole role) { return List.of(slots); }
        };
    }

    @Test
    void thePreviewCountsEachStoredItemOnceAndNamesWhatIsMissing() {
        // Storage holds one stick and the inventory none, while the recipe needs two sticks and an
        // empty cell.
        ServerPlayer p = player(level());
        StorageMenu menu = new StorageMenu(1, p.m_150109_(), BlockPos.f_121853_, true);
        menu.clientItems = new ArrayList<>(List.of(new ItemStack(Items.f_42398_)));
        menu.clientCounts = new ArrayList<>(List.of(1L));
        IRecipeSlotsView twoSticks = recipe(slot(new ItemStack(Items.f_42398_)), slot(new ItemStack(Items.f_42398_)), slot());

        // With only one stick available the preview returns an error whose hint counts one missing
        // item; the empty cell adds nothing.
        IRecipeTransferError error = new StorageTransferHandler().transferRecipe(menu, null, twoSticks, p, false, false);
        assertNotNull(error);
        assertEquals(1, error.getMissingCountHint());

        // With a stick carried as well, one stored and one carried cover the two and the preview
        // passes.
        p.m_150109_().m_36054_(new ItemStack(Items.f_42398_));
        assertNull(new StorageTransferHandler().transferRecipe(menu, null, twoSticks, p, false, false));
        // A menu built with false instead of true also gets no error for the same recipe.
        assertNull(new StorageTransferHandler().transferRecipe(new StorageMenu(2, p.m_150109_(), BlockPos.f_121853_, false),
                null, twoSticks, p, false, false));
        assertFalse(new StorageTransferHandler().getMenuType().isEmpty());
    }
}
