/*
 * Builds JEI pages for recipes whose output is only known at craft time. For each custom recipe it
 * fills a throwaway 3x3 grid with example stacks and asks the live recipe whether it accepts them
 * and what it returns. It then wraps the inputs and that result in a plain shapeless or shaped
 * vanilla recipe that JEI can draw. register drives everything: crafting pages first, then beast
 * armor dye pages, then description pages for the mod's own items. Both grid helpers read the
 * client level, so register must run while one is loaded; with no level every crafting example is
 * dropped without error.
 */
package com.ralsania.compat.jei;

import com.ralsania.boss.ModBosses;
import com.ralsania.gauntlet.GauntletMetal;
import com.ralsania.gauntlet.GauntletUpgradeRecipe;
import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.recipe.BossHeartRecipe;
import com.ralsania.recipe.ChestSkinRecipe;
import com.ralsania.recipe.LeafSkinRecipe;
import com.ralsania.recipe.RedstoneDyeRecipe;
import com.ralsania.recipe.SlimeFormRecipe;
import com.ralsania.recipe.SoulEggRecipe;
import com.ralsania.recipe.SpawnerDyeRecipe;
import com.ralsania.recipe.SwordBlockRecipe;
import com.ralsania.recipe.WolfEyeRecipe;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.solar.ModSolar;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * JEI entries for the mod's custom (dynamic) crafting recipes: each is shown as a
 * synthetic recipe whose result is computed by the live recipe from an example
 * grid. Also adds beast armor dyes as smithing transforms and item descriptions
 * as ingredient info.
 */
final class JeiExtras {
    private JeiExtras() {}

    /**
     * Owner menu for every example grid. It never exists in a world, so it is built with a null
     * menu type and id -1, and its two overrides just return a fixed stack and true.
     */
    private static final AbstractContainerMenu DUMMY = new AbstractContainerMenu(null, -1) {
        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }
    };

    /**
     * Registry access handed to the recipes when they compute a result: the loaded client level's
     * if there is one, otherwise a static fallback, so a null is never passed on.
     */
    private static RegistryAccess access() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null ? level.m_9598_() : RegistryAccess.f_243945_;
    }

    /** Emits a synthetic shapeless JEI recipe for a custom recipe matching the given example grid. */
    private static void example(List<CraftingRecipe> out, CustomRecipe recipe, String name, ItemStack... items) {
        // A fresh grid per call, filled from slot 0 in order, so a two-item example occupies the
        // first two cells. There can be at most nine items.
        TransientCraftingContainer grid = new TransientCraftingContainer(DUMMY, 3, 3);
        for (int i = 0; i < items.length; i++) {
            grid.m_6836_(i, items[i].m_41777_());
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // The try covers checking the grid, computing the result and building the page. A
        // RuntimeException from any of them is swallowed, so one bad example loses only its own
        // page and register carries on with the rest.
        try {
            // A grid the recipe rejects yields no page, so a page is never shown with a result the
            // real recipe would not give.
            if (level == null || !recipe.m_5818_(grid, level)) {
                return;
            }
            // The result comes from the live recipe itself, so the page shows exactly what
            // crafting this grid would produce. A result failing the m_41619_ check also yields no
            // page.
            ItemStack result = recipe.m_5874_(grid, access());
            if (result.m_41619_()) {
                return;
            }
            // Ingredients are added in the same order as the example items, one per item.
            NonNullList<Ingredient> ings = NonNullList.m_122779_();
            // stacks carrying NBT are shown as NBT-strict ingredients
            for (ItemStack s : items) {
                ings.add(s.m_41782_() ? StrictNBTIngredient.of(s)
                        : Ingredient.m_43927_(s));
            }
            // The id is ralsania:jei/<name>. The group is the text before the first slash, so
            // "leaf_skin/<path>" falls into group "ralsania_leaf_skin". Names must be unique
            // per page, so repeated items in a source array would give clashing ids.
            out.add(new ShapelessRecipe(new ResourceLocation("ralsania", "jei/" + name),
                    "ralsania_" + name.split("/")[0], CraftingBookCategory.MISC, result, ings));
        } catch (RuntimeException ignored) {
        }
    }

    /** Shaped variant: keeps the 3x3 grid layout, empty cells stay empty. */
    private static void shaped(List<CraftingRecipe> out, CustomRecipe recipe, String name, ItemStack... grid9) {
        // Unlike example, grid9 must hold exactly nine stacks in row order. With fewer, the index
        // fails here, before the try, and the exception ends register.
        TransientCraftingContainer grid = new TransientCraftingContainer(DUMMY, 3, 3);
        for (int i = 0; i < 9; i++) {
            grid.m_6836_(i, grid9[i].m_41777_());
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        try {
            if (level == null || !recipe.m_5818_(grid, level)) {
                return;
            }
            ItemStack result = recipe.m_5874_(grid, access());
            if (result.m_41619_()) {
                return;
            }
            NonNullList<Ingredient> ings = NonNullList.m_122779_();
            for (ItemStack s : grid9) {
                // Cells failing m_41619_ map to Ingredient.f_43901_, which keeps the empty cells
                // in the pattern. For the gauntlet pages that means the corners stay empty.
                ings.add(s.m_41619_() ? Ingredient.f_43901_
                        : s.m_41782_() ? StrictNBTIngredient.of(s)
                                : Ingredient.m_43927_(s));
            }
            // The 3 by 3 size with nine ingredients in row order rebuilds the grid exactly. The id
            // and group follow the same rule as in example.
            out.add(new ShapedRecipe(new ResourceLocation("ralsania", "jei/" + name),
                    "ralsania_" + name.split("/")[0], CraftingBookCategory.MISC, 3, 3, ings, result));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Ids for the live recipe instances. None of them starts with jei/, which every display page
     * id here does, so pages and live recipes cannot share an id.
     */
    private static net.minecraft.resources.ResourceLocation id(String path) {
        return new net.minecraft.resources.ResourceLocation("ralsania", path);
    }

    /**
     * Builds each category's full list before one addRecipes call for it. Page names use only
     * registry paths, so two items with the same path in different namespaces would produce the
     * same page id.
     */
    static void register(IRecipeRegistration registration) {
        List<CraftingRecipe> crafting = new ArrayList<>();
        LeafSkinRecipe leaf = new LeafSkinRecipe(id("leaf_skin"), CraftingBookCategory.MISC);
        // Ten partner items, each paired with the mod's leaf block. The page is named leaf_skin/
        // plus the partner's registry path.
        for (Item l : new Item[]{Items.f_41896_, Items.f_41898_, Items.f_41897_, Items.f_41899_, Items.f_41900_,
                Items.f_41901_, Items.f_220178_, Items.f_271517_, Items.f_151009_, Items.f_186362_}) {
            example(crafting, leaf, "leaf_skin/" + ForgeRegistries.ITEMS.getKey(l).m_135815_(),
                    new ItemStack(ModItems.LEAF_BLOCK.get()), new ItemStack(l));
        }
        ChestSkinRecipe chest = new ChestSkinRecipe(id("chest_skin"), CraftingBookCategory.MISC);
        // Same pattern as the leaf skins: eight partner items, each paired with the chest block.
        for (Item c : new Item[]{Items.f_42009_, Items.f_42149_, Items.f_42768_, Items.f_42108_, Items.f_41855_,
                Items.f_42162_, Items.f_42265_, Items.f_42224_}) {
            example(crafting, chest, "chest_skin/" + ForgeRegistries.ITEMS.getKey(c).m_135815_(),
                    new ItemStack(ModItems.CHEST_BLOCK.get()), new ItemStack(c));
        }
        SlimeFormRecipe slime = new SlimeFormRecipe(id("slime_form"), CraftingBookCategory.MISC);
        // Seven partner items, each paired with the slime block.
        for (Item t : new Item[]{Items.f_42388_, Items.f_42390_, Items.f_42391_, Items.f_42389_,
                Items.f_42392_, Items.f_42740_, Items.f_42518_}) {
            example(crafting, slime, "slime_form/" + ForgeRegistries.ITEMS.getKey(t).m_135815_(),
                    new ItemStack(ModItems.SLIME_BLOCK.get()), new ItemStack(t));
        }
        SpawnerDyeRecipe spawner = new SpawnerDyeRecipe(id("spawner_dye"), CraftingBookCategory.MISC);
        // One page per DyeColor constant, named with the colour's m_41065_ value. The same loop
        // shape repeats below for the redstone block and the amulet.
        for (DyeColor c : DyeColor.values()) {
            example(crafting, spawner, "spawner_dye/" + c.m_41065_(),
                    new ItemStack(ModItems.SPAWNER_BLOCK.get()), new ItemStack(DyeItem.m_41082_(c)));
        }
        SwordBlockRecipe swordBlock = new SwordBlockRecipe(id("sword_block"), CraftingBookCategory.MISC);
        ItemStack sword = new ItemStack(ModItems.MANILIUM_SWORD.get());
        // The sword is given a block before it goes in as the only input, so this single page,
        // sword_block/fire, shows the one-item case.
        ManiliumSwordItem.setBlock(sword, new ItemStack(ModItems.FIRE_BLOCK.get()));
        example(crafting, swordBlock, "sword_block/fire", sword);
        RedstoneDyeRecipe redstone = new RedstoneDyeRecipe(id("redstone_dye"), CraftingBookCategory.MISC);
        for (DyeColor c : DyeColor.values()) {
            example(crafting, redstone, "redstone_dye/" + c.m_41065_(),
                    new ItemStack(ModItems.REDSTONE_BLOCK.get()), new ItemStack(DyeItem.m_41082_(c)));
        }
        WolfEyeRecipe eyes = new WolfEyeRecipe(id("wolf_eyes"), CraftingBookCategory.MISC);
        for (DyeColor c : DyeColor.values()) {
            example(crafting, eyes, "wolf_eyes/" + c.m_41065_(),
                    new ItemStack(ModItems.ALPHA_AMULET.get()), new ItemStack(DyeItem.m_41082_(c)));
        }
        // soul eggs: one example per entity, using a soul collector carrying that entity's DNA
        SoulEggRecipe soulEgg = new SoulEggRecipe(id("soul_egg"), CraftingBookCategory.MISC);
        for (net.minecraft.world.entity.EntityType<?> type : new net.minecraft.world.entity.EntityType<?>[]{
                net.minecraft.world.entity.EntityType.f_20557_, net.minecraft.world.entity.EntityType.f_20501_,
                net.minecraft.world.entity.EntityType.f_20524_, net.minecraft.world.entity.EntityType.f_20558_}) {
            // Each entity gets its own collector carrying that type's registry key as its DNA. The
            // page name takes only the key's path, so a key ns:foo gives soul_egg/foo.
            ItemStack collector = new ItemStack(ModItems.SOUL_COLLECTOR.get());
            ModDataComponents.SOUL_DNA.set(collector, ForgeRegistries.ENTITY_TYPES.getKey(type));
            example(crafting, soulEgg, "soul_egg/" + ForgeRegistries.ENTITY_TYPES.getKey(type).m_135815_(),
                    collector, new ItemStack(Items.f_42521_), new ItemStack(Items.f_42612_));
        }
        BossHeartRecipe heart = new BossHeartRecipe(id("boss_heart"), CraftingBookCategory.MISC);
        Item[] hearts = {ModItems.EMERALD_HEART.get(), ModLeviathan.LEVIATHAN_HEART_ITEM.get(),
                ModSolar.LIGHT_HEART_ITEM.get(), ModHerfestus.FORGE_HEART_ITEM.get(),
                ModEclipse.HEART.get(), ModBosses.PRINCE_HEART_ITEM.get()};
        Item[] targets = {ModItems.MANILIUM_SWORD.get(), ModItems.MANILIUM_BATTLEAXE.get(),
                ModGauntlets.ENCHANTED.get(), Items.f_42473_};
        // Every heart is crossed with every target, so 6 × 4 = 24 attempts, named
        // boss_heart/<heart path>_<target path>. The target sits in the first cell and the heart
        // in the second. Pairs the recipe rejects give no page.
        for (Item h : hearts) {
            for (Item t : targets) {
                example(crafting, heart, "boss_heart/" + ForgeRegistries.ITEMS.getKey(h).m_135815_() + "_"
                        + ForgeRegistries.ITEMS.getKey(t).m_135815_(), new ItemStack(t), new ItemStack(h));
            }
        }
        // gauntlet upgrades: one shaped page per (gauntlet x metal), the metal in a
        // plus shape around the gauntlet
        GauntletUpgradeRecipe upgrade = new GauntletUpgradeRecipe(id("gauntlet_upgrade"), CraftingBookCategory.MISC);
        for (Item g : new Item[]{ModGauntlets.ENCHANTED.get(), ModGauntlets.METAL.get()}) {
            for (GauntletMetal m : GauntletMetal.values()) {
                // NONE is skipped, so each of the two gauntlets gets one page per remaining
                // GauntletMetal constant.
                if (m == GauntletMetal.NONE) {
                    continue;
                }
                // The metal shown is the first stack of that metal's ingredient. An ingredient
                // listing no stacks would throw here, outside shaped's guard, and end register.
                ItemStack metal = m.ingredient().m_43908_()[0];
                ItemStack e = ItemStack.f_41583_;
                // Row by row the layout is: empty, metal, empty; metal, gauntlet, metal; empty,
                // metal, empty. That is the plus shape.
                shaped(crafting, upgrade, "gauntlet_upgrade/" + ForgeRegistries.ITEMS.getKey(g).m_135815_() + "_"
                        + m.id(), e, metal, e, metal, new ItemStack(g), metal, e, metal, e);
            }
        }
        // All crafting pages built above, including the shaped gauntlet pages, go to JEI's
        // crafting category in one batch.
        registration.addRecipes(RecipeTypes.CRAFTING, crafting);
        // beast armor dyes, shown as smithing transforms without a template
        List<SmithingRecipe> smithing = new ArrayList<>();
        // Two armour pieces crossed with nine paint items gives 18 attempts.
        Item[] pieces = {ModLeviathan.SCALE_CHESTPLATE.get(), ModLeviathan.CELESTIAL_CHESTPLATE.get()};
        Item[] paints = {Items.f_42497_, Items.f_42494_, Items.f_42498_, Items.f_42415_,
                Items.f_42616_, Items.f_42451_, Items.f_42417_, Items.f_151049_, Items.f_42534_};
        for (Item piece : pieces) {
            for (Item paint : paints) {
                // BeastArmorDye.apply alone decides the outcome. A result failing m_41619_ means
                // that piece and paint pair adds nothing.
                ItemStack result = BeastArmorDye.apply(new ItemStack(piece), new ItemStack(paint));
                if (!result.m_41619_()) {
                    // The template slot takes Ingredient.f_43901_, the piece is the base and the
                    // paint is the addition. The id keeps the jei/ prefix used by the crafting
                    // pages.
                    smithing.add(new SmithingTransformRecipe(
                            id("jei/beast_dye/" + ForgeRegistries.ITEMS.getKey(piece).m_135815_() + "_"
                                    + ForgeRegistries.ITEMS.getKey(paint).m_135815_()),
                            Ingredient.f_43901_, Ingredient.m_43929_(piece), Ingredient.m_43929_(paint), result));
                }
            }
        }
        // Smithing pages are registered separately from crafting because JEI keys each list by its
        // recipe type.
        registration.addRecipes(RecipeTypes.SMITHING, smithing);

        // item descriptions from lang keys, added only where a translation exists
        for (Item item : ForgeRegistries.ITEMS) {
            // Scans the whole item registry but keeps only items in the ralsania namespace. A null
            // key is skipped rather than dereferenced.
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null || !"ralsania".equals(key.m_135827_())) {
                continue;
            }
            // The lang key is built from the registry path, so an item ralsania:foo looks up
            // guide.ralsania.desc.foo.
            String desc = "guide.ralsania.desc." + key.m_135815_();
            // Info is added only when I18n's m_118936_ check passes for that key. Items without an
            // entry get no info page, so the description pages need no fixed list of their own.
            if (I18n.m_118936_(desc)) {
                registration.addIngredientInfo(new ItemStack(item), VanillaTypes.ITEM_STACK,
                        Component.m_237115_(desc));
            }
        }
    }
}
