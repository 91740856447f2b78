/*
 * Registers seven whip items into a DeferredRegister under the "ralsania" namespace. Each supplier
 * builds a WhipItem with its own Properties, a fixed damage float and either the boolean form
 * (Kraken or not) or an explicit WhipItem.Skin. register must be given the mod event bus before
 * the entries exist, and creativeItems returns the same RegistryObjects in a fixed order.
 */
package com.ralsania.whip;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All whip items — the leather staple whip, the Kraken Whip, and the metal/elemental line. */
public final class ModWhips
{
    private ModWhips() {}

    /**
     * Entries are declared at class initialisation, but each supplier only runs when the bus fires
     * item registration.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /** The basic leather whip. */
    public static final RegistryObject<Item> WHIP = ITEMS.register("whip",
        () -> new WhipItem(new Item.Properties().m_41503_(384), 4.0F, false));

    /** The Kraken Whip. */
    public static final RegistryObject<Item> KRAKEN_WHIP = ITEMS.register("kraken_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(1600).m_41497_(Rarity.EPIC), 8.0F, true));

    // --- The metal/elemental line ---
    public static final RegistryObject<Item> IRON_WHIP = ITEMS.register("iron_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(750), 6.0F, com.ralsania.whip.WhipItem.Skin.IRON));
    /**
     * The Skin constructor is used here, so UNSTABLE decides the repair item and tooltip lines in
     * WhipItem; its attack line shows 7.
     */
    public static final RegistryObject<Item> UNSTABLE_WHIP = ITEMS.register("unstable_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(2000).m_41497_(Rarity.RARE), 7.0F, com.ralsania.whip.WhipItem.Skin.UNSTABLE));
    /**
     * VOID_WHIP adds m_41486_ to its Properties, as SOLAR_WHIP does, and its VOID skin gives it
     * the void-specific tooltip line.
     */
    public static final RegistryObject<Item> VOID_WHIP = ITEMS.register("void_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(1800).m_41497_(Rarity.EPIC).m_41486_(), 9.0F, com.ralsania.whip.WhipItem.Skin.VOID));
    /** Repaired with Mana Thread. */
    public static final RegistryObject<Item> MANA_WHIP = ITEMS.register("mana_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(2400).m_41497_(Rarity.EPIC), 25.0F, com.ralsania.whip.WhipItem.Skin.MANA));
    /** Fire-resistant, repaired with sunsteel ingots. */
    public static final RegistryObject<Item> SOLAR_WHIP = ITEMS.register("solar_whip",
        () -> new WhipItem(new Item.Properties().m_41503_(3000).m_41497_(Rarity.EPIC).m_41486_(), 14.0F, com.ralsania.whip.WhipItem.Skin.SOLAR));

    /**
     * Call this once during mod construction with the mod bus; until then none of the
     * RegistryObjects above has a value.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }

    public static List<RegistryObject<Item>> creativeItems()
    {
        // The list order differs from the declaration order, since IRON_WHIP comes before
        // KRAKEN_WHIP. List.of returns an unmodifiable list.
        return List.of(WHIP, IRON_WHIP, KRAKEN_WHIP, UNSTABLE_WHIP, VOID_WHIP, MANA_WHIP, SOLAR_WHIP);
    }
}
