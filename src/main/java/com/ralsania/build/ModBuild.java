/*
 * Registers four tiers of the construction orb under the ralsania namespace, differing only in
 * durability and rarity. orb builds each deferred entry. register must attach ITEMS to the mod
 * event bus for the entries to be created, and creativeItems lists the four entries in tier order.
 */
package com.ralsania.build;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBuild {
    private ModBuild() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    public static final RegistryObject<Item> IRON_ORB = orb("iron", 1024, Rarity.COMMON);
    public static final RegistryObject<Item> GOLD_ORB = orb("gold", 512, Rarity.UNCOMMON);
    public static final RegistryObject<Item> DIAMOND_ORB = orb("diamond", 4096, Rarity.RARE);
    public static final RegistryObject<Item> NETHERITE_ORB = orb("netherite", 8192, Rarity.EPIC);

    /**
     * The registry name is the tier plus _construction_orb, for example iron_construction_orb;
     * each call builds a fresh ConstructionOrbItem inside the supplier.
     */
    private static RegistryObject<Item> orb(String tier, int durability, Rarity rarity) {
        return ITEMS.register(tier + "_construction_orb",
                () -> new ConstructionOrbItem(new Item.Properties()
                        .m_41503_(durability)
                        .m_41497_(rarity)));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(IRON_ORB, GOLD_ORB, DIAMOND_ORB, NETHERITE_ORB);
    }
}
