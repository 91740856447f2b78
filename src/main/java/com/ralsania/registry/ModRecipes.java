/*
 * Registers the mod's recipe serializers under the "ralsania" namespace. Eleven of them wrap a
 * recipe constructor reference in SimpleCraftingRecipeSerializer, which builds each recipe through
 * that constructor. BEAST_ARMOR_DYE and KEEP_FLOWER instead use Serializer classes nested in their
 * own recipe types, which handle their own data. Recipe data files select a serializer by its
 * registered name, so renaming an entry here means changing those files with it.
 */
package com.ralsania.registry;

import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.recipe.BossHeartRecipe;
import com.ralsania.recipe.ChestSkinRecipe;
import com.ralsania.recipe.KeepFlowerRecipe;
import com.ralsania.recipe.LeafSkinRecipe;
import com.ralsania.recipe.NoManiliumDyeRecipe;
import com.ralsania.recipe.RedstoneDyeRecipe;
import com.ralsania.recipe.SlimeFormRecipe;
import com.ralsania.recipe.SoulEggRecipe;
import com.ralsania.recipe.SpawnerArrowRecipe;
import com.ralsania.recipe.SpawnerDyeRecipe;
import com.ralsania.recipe.SwordBlockRecipe;
import com.ralsania.recipe.WolfEyeRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipes {
    /**
     * Each registered name becomes a recipe type id in the namespace: "spawner_dye" becomes
     * "ralsania:spawner_dye". The names must be unique within this register.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "ralsania");

    /**
     * Each wrapped constructor reference must fit the shape SimpleCraftingRecipeSerializer
     * accepts, so the recipe classes listed here keep a matching constructor.
     */
    public static final RegistryObject<RecipeSerializer<SpawnerDyeRecipe>> SPAWNER_DYE =
            RECIPE_SERIALIZERS.register("spawner_dye", () -> new SimpleCraftingRecipeSerializer<>(SpawnerDyeRecipe::new));

    public static final RegistryObject<RecipeSerializer<RedstoneDyeRecipe>> REDSTONE_DYE =
            RECIPE_SERIALIZERS.register("redstone_dye", () -> new SimpleCraftingRecipeSerializer<>(RedstoneDyeRecipe::new));

    public static final RegistryObject<RecipeSerializer<BossHeartRecipe>> BOSS_HEART =
            RECIPE_SERIALIZERS.register("boss_heart", () -> new SimpleCraftingRecipeSerializer<>(BossHeartRecipe::new));

    /**
     * This shares its field name with ModDataComponents.WOLF_EYES, as LEAF_SKIN, SPAWNER_ARROW and
     * CHEST_SKIN do, but these fields are serializers, not stack keys.
     */
    public static final RegistryObject<RecipeSerializer<WolfEyeRecipe>> WOLF_EYES =
            RECIPE_SERIALIZERS.register("wolf_eyes", () -> new SimpleCraftingRecipeSerializer<>(WolfEyeRecipe::new));

    public static final RegistryObject<RecipeSerializer<LeafSkinRecipe>> LEAF_SKIN =
            RECIPE_SERIALIZERS.register("leaf_skin", () -> new SimpleCraftingRecipeSerializer<>(LeafSkinRecipe::new));

    public static final RegistryObject<RecipeSerializer<SpawnerArrowRecipe>> SPAWNER_ARROW =
            RECIPE_SERIALIZERS.register("spawner_arrow", () -> new SimpleCraftingRecipeSerializer<>(SpawnerArrowRecipe::new));

    public static final RegistryObject<RecipeSerializer<ChestSkinRecipe>> CHEST_SKIN =
            RECIPE_SERIALIZERS.register("chest_skin", () -> new SimpleCraftingRecipeSerializer<>(ChestSkinRecipe::new));

    public static final RegistryObject<RecipeSerializer<SoulEggRecipe>> SOUL_EGG =
            RECIPE_SERIALIZERS.register("soul_egg", () -> new SimpleCraftingRecipeSerializer<>(SoulEggRecipe::new));

    public static final RegistryObject<RecipeSerializer<SwordBlockRecipe>> SWORD_BLOCK =
            RECIPE_SERIALIZERS.register("sword_block", () -> new SimpleCraftingRecipeSerializer<>(SwordBlockRecipe::new));

    public static final RegistryObject<RecipeSerializer<SlimeFormRecipe>> SLIME_FORM =
            RECIPE_SERIALIZERS.register("slime_form", () -> new SimpleCraftingRecipeSerializer<>(SlimeFormRecipe::new));

    /**
     * The field, the registered name and the recipe class all differ here: ARMOR_DYE registers
     * "armor_dye" and builds NoManiliumDyeRecipe. Searching by only one of them misses the others.
     */
    public static final RegistryObject<RecipeSerializer<NoManiliumDyeRecipe>> ARMOR_DYE =
            RECIPE_SERIALIZERS.register("armor_dye", () -> new SimpleCraftingRecipeSerializer<>(NoManiliumDyeRecipe::new));

    /**
     * The nested Serializer constructor is passed directly as the supplier, so
     * BeastArmorDye.Serializer controls how BeastArmorDye.Recipe is read and written.
     */
    public static final RegistryObject<RecipeSerializer<BeastArmorDye.Recipe>> BEAST_ARMOR_DYE =
            RECIPE_SERIALIZERS.register("beast_armor_dye", BeastArmorDye.Serializer::new);

    /**
     * Registered as "keep_flower_shaped" while the field is KEEP_FLOWER, and data files must use
     * the registered name.
     */
    public static final RegistryObject<RecipeSerializer<KeepFlowerRecipe>> KEEP_FLOWER =
            RECIPE_SERIALIZERS.register("keep_flower_shaped", KeepFlowerRecipe.Serializer::new);
}
