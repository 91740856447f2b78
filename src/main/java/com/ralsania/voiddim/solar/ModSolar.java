/*
 * Declares the solar content of the "ralsania" namespace as lazy suppliers held in five
 * DeferredRegisters: blocks, their items, two block entity types, two entity types and one
 * worldgen feature. Each supplier runs only when Forge fires the matching registry event, so
 * entries that point at other entries call get() inside their lambdas, where the referenced object
 * already exists. register attaches all five registers to the mod bus and hooks the attribute
 * event that the empress type needs. creativeItems hands the items out as RegistryObjects for code
 * that fills a creative tab.
 */
package com.ralsania.voiddim.solar;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the solar blocks, items, block entities, entities and temple feature under the
 * "ralsania" namespace. Nothing here exists in a registry until register attaches the deferred
 * registers to the mod bus.
 */
public final class ModSolar {
    /**
     * Static holder only; the class is never instantiated.
     */
    private ModSolar() {}

    /**
     * Each register is bound to one Forge registry and the "ralsania" namespace, so an entry added
     * with register(name, supplier) ends up as "ralsania:name".
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "ralsania");

    // ---- Blocks ----
    public static final RegistryObject<Block> SUNSTEEL_ORE = BLOCKS.register("sunsteel_ore",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(30F, 1200F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56726_)
                    .m_60953_(state -> 6)));

    /**
     * LightHeartBlock is the one valid block for LIGHT_HEART_ENTITY below, so the two must stay
     * paired.
     */
    public static final RegistryObject<Block> LIGHT_HEART = BLOCKS.register("light_heart",
            () -> new LightHeartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60978_(1F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 15)
                    .m_60955_()));

    // Solar core: unbreakable.
    public static final RegistryObject<Block> SOLAR_CORE = BLOCKS.register("solar_core",
            () -> new SolarCoreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(-1F, 3_600_000F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 15)
                    .m_222994_()));

    /**
     * Its item SUNSTEEL_BLOCK_ITEM reuses the "sunsteel_block" path, which works because blocks
     * and items live in separate registries.
     */
    public static final RegistryObject<Block> SUNSTEEL_BLOCK = BLOCKS.register("sunsteel_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(25F, 1200F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56725_)
                    .m_60953_(state -> 10)));

    /**
     * SUNSTEEL_BLOCK.get() runs inside the supplier, not at class load: get() on a RegistryObject
     * whose block is not yet registered throws, and Forge registers blocks ahead of items.
     */
    public static final RegistryObject<Item> SUNSTEEL_BLOCK_ITEM = ITEMS.register("sunsteel_block",
            () -> new BlockItem(SUNSTEEL_BLOCK.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> SUNSTEEL_ORE_ITEM = ITEMS.register("sunsteel_ore",
            () -> new BlockItem(SUNSTEEL_ORE.get(),
                    new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    public static final RegistryObject<Item> LIGHT_HEART_ITEM = ITEMS.register("light_heart",
            () -> new BlockItem(LIGHT_HEART.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Plain item built as an anonymous subclass whose m_5812_ override returns true for every
     * stack, whatever its tag.
     */
    public static final RegistryObject<Item> RADIANT_SOUL = ITEMS.register("radiant_soul",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)) {
                @Override public boolean m_5812_(ItemStack stack) { return true; }
            });

    // ---- Block entities ----
    public static final RegistryObject<BlockEntityType<SolarCoreBlock.Entity>> SOLAR_CORE_ENTITY =
            BLOCK_ENTITIES.register("solar_core", () -> BlockEntityType.Builder
                    .m_155273_(SolarCoreBlock.Entity::new, SOLAR_CORE.get()).m_58966_(null));

    /**
     * Same shape as SOLAR_CORE_ENTITY: one block entity type tied to one block through the
     * builder, with LIGHT_HEART.get() resolved lazily inside the supplier.
     */
    public static final RegistryObject<BlockEntityType<LightHeartBlock.Entity>> LIGHT_HEART_ENTITY =
            BLOCK_ENTITIES.register("light_heart", () -> BlockEntityType.Builder
                    .m_155273_(LightHeartBlock.Entity::new, LIGHT_HEART.get()).m_58966_(null));

    // ---- Entities ----
    public static final RegistryObject<EntityType<SolarEmpressEntity>> EMPRESS =
            ENTITIES.register("solar_empress", () -> EntityType.Builder
                    .m_20704_(SolarEmpressEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.2F, 3.6F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20717_(1)
                    .m_20712_("ralsania:solar_empress"));

    /**
     * MISC-category type; unlike EMPRESS it gets no entry in attributes.
     */
    public static final RegistryObject<EntityType<SolarOrbEntity>> SOLAR_ORB =
            ENTITIES.register("solar_orb", () -> EntityType.Builder
                    .m_20704_(SolarOrbEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:solar_orb"));

    /**
     * The egg receives the EMPRESS RegistryObject itself as a supplier, so the entity type is
     * resolved only when the egg needs it rather than while the item is built; the two ints are
     * the egg's colours.
     */
    public static final RegistryObject<Item> EMPRESS_EGG = ITEMS.register("solar_empress_spawn_egg",
            () -> new ForgeSpawnEggItem(EMPRESS, 0xF4EEDC, 0xFFD24A,
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    // ---- Worldgen ----
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> SOLAR_TEMPLE =
            FEATURES.register("solar_temple", () -> new SolarTempleFeature(NoneFeatureConfiguration.f_67815_));

    /**
     * Returns an immutable List.of holding every item this class registers, in a fixed order;
     * callers should call get() on the entries only after registration.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(RADIANT_SOUL, SUNSTEEL_ORE_ITEM, SUNSTEEL_BLOCK_ITEM, LIGHT_HEART_ITEM, EMPRESS_EGG);
    }

    /**
     * Must run during mod construction, before Forge fires registry events; a DeferredRegister
     * that is never attached adds none of its entries, and get() on them then throws.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        FEATURES.register(modBus);
        // Without this listener EMPRESS has no attribute entry, and Forge needs one before living
        // entities of that type can be created.
        modBus.addListener(ModSolar::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // EMPRESS.get() resolves here because Forge raises this event after entity types are
        // registered.
        event.put(EMPRESS.get(), SolarEmpressEntity.createAttributes().m_22265_());
    }
}
