/*
 * Declares the sunsteel equipment, the sun orb block and two MISC entity types in three
 * DeferredRegisters of their own under "ralsania". TIER and MATERIAL are plain constant objects,
 * not registry entries: they carry fixed stats and name SUNSTEEL_INGOT as their repair ingredient,
 * and the item suppliers hand them to the battleaxe and, through SolarArmorItem, to the armor. The
 * four armor pieces come from one helper that varies only the slot. register attaches the
 * registers and hooks attribute creation for the moth type, and creativeItems lists items for a
 * tab.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.item.BattleAxeItem;
import com.ralsania.voiddim.mob.GrayMothEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds sunsteel gear, the sun orb block and two entities under "ralsania". They are kept in
 * separate deferred registers from ModSolar, and register must attach these too.
 */
public final class ModSolarGear {
    /**
     * Static holder only; never instantiated.
     */
    private ModSolarGear() {}

    /**
     * Same registries and namespace as ModSolar's, so a path used in both classes for the same
     * registry would name one entry twice.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");

    // Sun orb: indestructible.
    public static final RegistryObject<Block> SUN_ORB = BLOCKS.register("sun_orb",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(-1F, 3_600_000F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 15)
                    .m_222994_()));

    /**
     * Repair ingredient of both TIER and MATERIAL.
     */
    public static final RegistryObject<Item> SUNSTEEL_INGOT = ITEMS.register("sunsteel_ingot",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * Anonymous item subclass that adds one line to the list passed to m_7373_.
     */
    public static final RegistryObject<Item> SOLAR_UPGRADE =
            ITEMS.register("solar_upgrade_smithing_template",
                    () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                        @Override
                        public void m_7373_(ItemStack stack, @Nullable Level level,
                                            List<Component> tooltip, TooltipFlag flag) {
                            // Each call appends a component built from the key
                            // "tooltip.ralsania.solar_upgrade", styled ChatFormatting.GOLD;
                            // nothing is removed, so earlier lines stay above it.
                            tooltip.add(Component.m_237115_("tooltip.ralsania.solar_upgrade")
                                    .m_130940_(ChatFormatting.GOLD));
                        }
                    });

    // ---- Sunsteel tool tier ----
    public static final Tier TIER = new Tier() {
        @Override public int m_6609_() { return 3500; }
        @Override public float m_6624_() { return 10F; }
        @Override public float m_6631_() { return 0F; }
        @Override public int m_6604_() { return 4; }
        @Override public int m_6601_() { return 22; }
        // The ingredient is built on each call, so TIER can be created at class load while
        // SUNSTEEL_INGOT is still unresolved; calling m_6282_ before items are registered would
        // throw from get().
        @Override public Ingredient m_6282_() { return Ingredient.m_43929_(SUNSTEEL_INGOT.get()); }
    };

    // ---- Sunsteel armor material ----
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        // Both switches are exhaustive over the four ArmorItem.Type constants with no default, so
        // Java refuses to compile them if Type gains an uncovered constant; e.g. CHESTPLATE yields
        // 800 here and 10 below.
        @Override public int m_266425_(ArmorItem.Type type) { return switch (type) {
            case HELMET -> 550; case CHESTPLATE -> 800; case LEGGINGS -> 750; case BOOTS -> 650; }; }
        @Override public int m_7366_(ArmorItem.Type type) { return switch (type) {
            case HELMET -> 6; case CHESTPLATE -> 10; case LEGGINGS -> 8; case BOOTS -> 6; }; }
        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        // Same lazy ingredient as TIER's: SUNSTEEL_INGOT.get() runs only when the material is
        // asked for its repair item.
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(SUNSTEEL_INGOT.get()); }
        // Keeps the "ralsania:" namespace prefix inside the returned name.
        @Override public String m_6082_() { return "ralsania:solar"; }
        @Override public float m_6651_() { return 10F; }
        @Override public float m_6649_() { return 0.2F; }
    };

    /**
     * Each field queues its piece in ITEMS through armor during class init, before register
     * attaches the register; the four names must stay distinct.
     */
    public static final RegistryObject<Item> SOLAR_HELMET = armor("solar_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> SOLAR_CHESTPLATE = armor("solar_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> SOLAR_LEGGINGS = armor("solar_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> SOLAR_BOOTS = armor("solar_boots", ArmorItem.Type.BOOTS);

    /**
     * Queues one SolarArmorItem for the given slot; all pieces share EPIC rarity and the same
     * m_41486_ flag, and SolarArmorItem's constructor supplies MATERIAL.
     */
    private static RegistryObject<Item> armor(String name, ArmorItem.Type type) {
        return ITEMS.register(name,
                () -> new SolarArmorItem(type, new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    }

    // ---- Weapons ----
    public static final RegistryObject<Item> SOLAR_DAGGER = ITEMS.register("solar_dagger",
            () -> new SolarDaggerItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> SOLAR_SPEAR = ITEMS.register("solar_spear",
            () -> new SolarSpearItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Among the items here only the shield passes a value to m_41503_, 2400.
     */
    public static final RegistryObject<Item> SOLAR_SHIELD = ITEMS.register("solar_shield",
            () -> new SolarShieldItem(new Item.Properties().m_41497_(Rarity.EPIC)
                    .m_41486_().m_41503_(2400)));

    public static final RegistryObject<Item> SOLAR_WINGS = ITEMS.register("solar_wings",
            () -> new SolarWingsItem(new Item.Properties().m_41497_(Rarity.EPIC)
                    .m_41486_().m_41487_(1)));

    public static final RegistryObject<Item> GLOWING_WING = ITEMS.register("glowing_wing",
            () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * SOLAR_SWORD and RADIANT_SWORD are the same class, and only the boolean differs, false here
     * and true for RADIANT_SWORD; SolarSwordItem decides what it changes.
     */
    public static final RegistryObject<Item> SOLAR_SWORD = ITEMS.register("solar_sword",
            () -> new SolarSwordItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(), false));

    public static final RegistryObject<Item> RADIANT_SWORD = ITEMS.register("radiant_sword",
            () -> new SolarSwordItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(), true));

    /**
     * Takes TIER directly together with the floats 77F and -3F, whose use is up to BattleAxeItem.
     */
    public static final RegistryObject<Item> SUNSTEEL_BATTLEAXE = ITEMS.register("sunsteel_battleaxe",
            () -> new BattleAxeItem(TIER, 77F, -3F,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> SUN_BLOCK = ITEMS.register("sun_block",
            () -> new SunBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)
                    .m_41486_()));

    // ---- Entities ----
    public static final RegistryObject<EntityType<SunBlastEntity>> SUN_BLAST =
            ENTITIES.register("sun_blast", () -> EntityType.Builder
                    .<SunBlastEntity>m_20704_(SunBlastEntity::new, MobCategory.MISC)
                    .m_20699_(1.4F, 1.4F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:sun_blast"));

    /**
     * Gets an attribute entry in attributes below even though its category is MISC, since
     * RadiantMothEntity extends GlowMothEntity.
     */
    public static final RegistryObject<EntityType<RadiantMothEntity>> RADIANT_MOTH =
            ENTITIES.register("radiant_moth", () -> EntityType.Builder
                    .m_20704_(RadiantMothEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.4F)
                    .m_20702_(8)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:radiant_moth"));

    /**
     * Fixed, immutable order of fourteen RegistryObjects; resolve them with get() only after
     * registration.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(SUNSTEEL_INGOT, SOLAR_UPGRADE, SOLAR_HELMET, SOLAR_CHESTPLATE,
                SOLAR_LEGGINGS, SOLAR_BOOTS, SOLAR_DAGGER, SOLAR_SPEAR, SOLAR_SHIELD,
                SOLAR_SWORD, RADIANT_SWORD, SUN_BLOCK, GLOWING_WING, SOLAR_WINGS);
    }

    /**
     * Same contract as ModSolar.register: call it during mod construction, and the three registers
     * add their entries only once attached.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener(ModSolarGear::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // RADIANT_MOTH.get() resolves because Forge raises this event after entity types exist;
        // the attribute set comes from GrayMothEntity.createAttributes(), as RadiantMothEntity
        // defines none of its own.
        event.put(RADIANT_MOTH.get(), GrayMothEntity.createAttributes().m_22265_());
    }
}
