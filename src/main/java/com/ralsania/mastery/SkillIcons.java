/*
 * Registers one icon item per skill id on a deferred item register in the ralsania namespace, and
 * records each registration under its bare skill id in an insertion-ordered map. The public
 * constants are built by icon() as the class initializes, so registration and map entry both
 * happen on first class load, in declaration order. register() must then attach the deferred
 * register to the mod event bus. Only after that do the returned suppliers resolve to items, and
 * all() lists them in the same order as the constants.
 */
package com.ralsania.mastery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Placeholder items used as skill icons. Each skill gets a dedicated icon
 * item (item id {@code ralsania:skill_icon_*}) with a stack size of one.
 */
public final class SkillIcons {

    /**
     * Static fields initialize top to bottom, so ITEMS and ICONS must stay declared above the icon
     * constants; if they were moved below them, icon() would meet a null field during class load.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    // Ordered registry of skill id -> icon item. Filled by icon().
    private static final Map<String, RegistryObject<Item>> ICONS = new LinkedHashMap<>();

    private SkillIcons() {}

    /**
     * Registers the item lazily and returns the RegistryObject itself as the Supplier, so a
     * constant's get() yields the item only once the register has been fired on the mod bus.
     */
    private static Supplier<Item> icon(String id) {
        // The item id is "skill_icon_" + id, so "golem_slam" becomes skill_icon_golem_slam under
        // the "ralsania" namespace.
        RegistryObject<Item> ro = ITEMS.register("skill_icon_" + id,
                () -> new Item(new Item.Properties().m_41487_(1)));
        // A repeated id would replace the earlier map value but keep its first position, since
        // LinkedHashMap order is fixed by first insertion.
        ICONS.put(id, ro);
        return ro;
    }

    // ---- Primate / Golem ----
    public static final Supplier<Item> PRIMATE_MIGHT = icon("primate_might");
    /**
     * The order of these declarations is the order all() returns, so inserting a constant here
     * shifts the position of every later icon.
     */
    public static final Supplier<Item> GOLEM_BODY = icon("golem_body");
    public static final Supplier<Item> GOLEM_SLAM = icon("golem_slam");
    public static final Supplier<Item> GOLEM_AFTERSHOCK = icon("golem_aftershock");
    public static final Supplier<Item> GOLEM_ERUPTION = icon("golem_eruption");
    public static final Supplier<Item> GOLEM_BULWARK = icon("golem_bulwark");
    public static final Supplier<Item> GOLEM_MAGMA = icon("golem_magma");
    public static final Supplier<Item> GOLEM_COLOSSUS = icon("golem_colossus");
    public static final Supplier<Item> GOLEM_SHIELD = icon("golem_shield");
    public static final Supplier<Item> GOLEM_HURL = icon("golem_hurl");
    public static final Supplier<Item> GOLEM_BOULDERS = icon("golem_boulders");
    public static final Supplier<Item> GOLEM_RAMPAGE = icon("golem_rampage");
    public static final Supplier<Item> GOLEM_TITAN = icon("golem_titan");
    public static final Supplier<Item> PRIMATE_SCREAM = icon("primate_scream");
    public static final Supplier<Item> PRIMATE_TOXIC = icon("primate_toxic");
    public static final Supplier<Item> PRIMATE_RAGE = icon("primate_rage");
    public static final Supplier<Item> PRIMATE_POUND = icon("primate_pound");
    public static final Supplier<Item> PRIMATE_TREMOR = icon("primate_tremor");
    public static final Supplier<Item> PRIMATE_CHARGE = icon("primate_charge");
    public static final Supplier<Item> PRIMATE_BOULDER = icon("primate_boulder");
    public static final Supplier<Item> PRIMATE_WARCRY = icon("primate_warcry");
    public static final Supplier<Item> PRIMATE_TOSS = icon("primate_toss");
    public static final Supplier<Item> PRIMATE_HIDE = icon("primate_hide");
    public static final Supplier<Item> PRIMATE_JUNGLE = icon("primate_jungle");
    public static final Supplier<Item> PRIMATE_IRON = icon("primate_iron");
    public static final Supplier<Item> PRIMATE_SILVERBACK = icon("primate_silverback");

    // ---- Bow ----
    public static final Supplier<Item> BOW_RAIN = icon("bow_rain");
    public static final Supplier<Item> BOW_TRIPLE = icon("bow_triple");
    public static final Supplier<Item> BOW_MARK = icon("bow_mark");


    // ---- Gauntlets ----
    public static final Supplier<Item> GAUNTLET_IRON_FIST = icon("gauntlet_iron_fist");
    public static final Supplier<Item> GAUNTLET_CHARGED = icon("gauntlet_charged");
    public static final Supplier<Item> GAUNTLET_HEAVY = icon("gauntlet_heavy");
    public static final Supplier<Item> GAUNTLET_SHOCKWAVE = icon("gauntlet_shockwave");
    public static final Supplier<Item> GAUNTLET_AFTERSHOCK = icon("gauntlet_aftershock");
    public static final Supplier<Item> GAUNTLET_FURY = icon("gauntlet_fury");
    public static final Supplier<Item> GAUNTLET_BERSERK = icon("gauntlet_berserk");
    public static final Supplier<Item> GAUNTLET_CHAMPION = icon("gauntlet_champion");
    public static final Supplier<Item> GAUNTLET_BLOCK = icon("gauntlet_block");
    public static final Supplier<Item> GAUNTLET_FISTS = icon("gauntlet_fists");
    public static final Supplier<Item> GAUNTLET_SPIRIT = icon("gauntlet_spirit");

    /** Every registered skill icon, in registration order. */
    public static Iterable<RegistryObject<Item>> all() {
        // Returns the map's live values view rather than a copy, so it reflects the map as it
        // stands when iterated.
        return ICONS.values();
    }

    public static void register(IEventBus modBus) {
        // Must be called with the mod bus during mod setup; without it no skill_icon_ item is ever
        // created and none of the constants resolve.
        ITEMS.register(modBus);
    }
}
