/*
 * Two deferred registers under the "ralsania" namespace hold suppliers for eleven gauntlet items
 * and one recipe serializer. Nothing is built until register hooks both registers to the mod event
 * bus; only then do the RegistryObject fields resolve. Each item supplier hands its kind, base
 * damage, durability and enchantability to FistGauntletItem.
 */
package com.ralsania.gauntlet;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the fist gauntlets, one {@link FistGauntletItem} per {@link FistGauntletItem.Kind},
 * and the serializer of the gauntlet upgrade recipe.
 */
public final class ModGauntlets {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "ralsania");

    /**
     * After the kind come base damage, durability and enchantability. FistGauntletItem adds the
     * cladding metal's bonus and the attack modifier subtracts one, so a leather gauntlet clad in
     * iron gives a modifier of 3 + 2 - 1 = 4.
     */
    public static final RegistryObject<Item> LEATHER = ITEMS.register("leather_gauntlet",
            () -> new FistGauntletItem(new Item.Properties(), FistGauntletItem.Kind.LEATHER, 3, 131, 12));
    public static final RegistryObject<Item> ENCHANTED = ITEMS.register("enchanted_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.RARE), FistGauntletItem.Kind.ENCHANTED, 5, 400, 22));
    /**
     * METAL and ENCHANTED are the only kinds GauntletUpgradeRecipe accepts. Their max durability
     * becomes the larger of their own and the metal's: diamond lifts 900 to 1561, while iron's 250
     * leaves 900.
     */
    public static final RegistryObject<Item> METAL = ITEMS.register("metal_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), FistGauntletItem.Kind.METAL, 15, 900, 10));
    public static final RegistryObject<Item> VOID = ITEMS.register("void_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(), FistGauntletItem.Kind.VOID, 15, 1800, 15));

    /** The ore gauntlets. */
    public static final RegistryObject<Item> IRON = ITEMS.register("iron_gauntlet",
            () -> new FistGauntletItem(new Item.Properties(), FistGauntletItem.Kind.IRON, 7, 250, 14));
    /**
     * Each ore gauntlet's durability matches its GauntletMetal entry: 250, 220, 1561 and 2031.
     * Repairs take that metal's ingredient through Kind.ore().
     */
    public static final RegistryObject<Item> GOLD = ITEMS.register("golden_gauntlet",
            () -> new FistGauntletItem(new Item.Properties(), FistGauntletItem.Kind.GOLD, 6, 220, 22));
    public static final RegistryObject<Item> DIAMOND = ITEMS.register("diamond_gauntlet",
            () -> new FistGauntletItem(new Item.Properties(), FistGauntletItem.Kind.DIAMOND, 10, 1561, 10));
    public static final RegistryObject<Item> NETHERITE = ITEMS.register("netherite_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41486_(), FistGauntletItem.Kind.NETHERITE, 13, 2031, 15));

    public static final RegistryObject<Item> MANILIUM = ITEMS.register("manilium_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
                    FistGauntletItem.Kind.MANILIUM, 18, 3000, 20));

    public static final RegistryObject<Item> WYVERN = ITEMS.register("wyvern_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.RARE).m_41486_(),
                    FistGauntletItem.Kind.WYVERN, 13, 2031, 15));

    public static final RegistryObject<Item> UNSTABLE = ITEMS.register("unstable_gauntlet",
            () -> new FistGauntletItem(new Item.Properties().m_41497_(Rarity.RARE),
                    FistGauntletItem.Kind.UNSTABLE, 11, 2000, 16));

    /**
     * GauntletUpgradeRecipe's m_7707_ returns UPGRADE.get(), so that call works only after
     * SERIALIZERS is registered.
     */
    public static final RegistryObject<RecipeSerializer<GauntletUpgradeRecipe>> UPGRADE = SERIALIZERS.register("gauntlet_upgrade",
            () -> new SimpleCraftingRecipeSerializer<>(GauntletUpgradeRecipe::new));

    private ModGauntlets() {}

    /**
     * Call this once with the mod event bus. Until then no supplier above has run.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        SERIALIZERS.register(modBus);
    }

    /** The gauntlets in creative-tab order. */
    public static List<RegistryObject<Item>> creativeItems() {
        // A new gauntlet field must also be added here to appear in the creative tab.
        return List.of(LEATHER, ENCHANTED, METAL, VOID, IRON, GOLD, DIAMOND, NETHERITE, MANILIUM, WYVERN, UNSTABLE);
    }
}
