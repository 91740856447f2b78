/*
 * Declares the mod's blocks, block items, block-entity types and the upgrader's menu type through
 * four deferred registers under the "ralsania" namespace. Each entry is a supplier that builds its
 * object only when its register fires. That is why block items and block-entity types can call get
 * on the block entries they refer to. Block entities such as the mana battery fetch their type
 * from entries here in their constructors, so none can be created before registration has run.
 */
package com.ralsania.enchant;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registration for the Enchant Upgrader and the nature and mana blocks, with
 * their own registers on the "ralsania" namespace.
 */
public final class ModEnchantUpgrader {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    /**
     * The light level follows the block's WORKING property, 12 while working and 7 otherwise. The
     * block also needs the correct tool to drop and has blast resistance 1200.
     */
    public static final RegistryObject<Block> BLOCK = BLOCKS.register("enchant_upgrader", () ->
            new EnchantUpgraderBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(5.0F, 1200.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> state.m_61143_(EnchantUpgraderBlock.WORKING) ? 12 : 7)));

    /**
     * BLOCK.get() works inside this supplier because Forge registers blocks before items.
     */
    public static final RegistryObject<Item> ITEM = ITEMS.register("enchant_upgrader", () ->
            new BlockItem(BLOCK.get(), new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * The null passed to build is the data-fixer type. The resulting type is valid only on the
     * upgrader block.
     */
    public static final RegistryObject<BlockEntityType<EnchantUpgraderBlockEntity>> BLOCK_ENTITY = BLOCK_ENTITIES.register("enchant_upgrader", () ->
            BlockEntityType.Builder.m_155273_(EnchantUpgraderBlockEntity::new, BLOCK.get()).m_58966_(null));

    /**
     * The single strength value of 2.5 sets both hardness and resistance, and the light level is a
     * constant 6.
     */
    public static final RegistryObject<Block> RESTORER = BLOCKS.register("nature_restorer", () ->
            new NatureRestorerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60978_(2.5F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60953_(state -> 6)));

    public static final RegistryObject<Item> RESTORER_ITEM = ITEMS.register("nature_restorer", () ->
            new BlockItem(RESTORER.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<BlockEntityType<NatureRestorerBlock.Entity>> RESTORER_ENTITY = BLOCK_ENTITIES.register("nature_restorer", () ->
            BlockEntityType.Builder.m_155273_(NatureRestorerBlock.Entity::new, RESTORER.get()).m_58966_(null));

    /**
     * The mana well is a NaturePulseBlock of the MANA_WELL kind, which is one of the blocks mana
     * cables connect to.
     */
    public static final RegistryObject<Block> MANA_WELL = BLOCKS.register("nature_mana_well", () ->
            new NaturePulseBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60978_(2.5F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 10),
                    NaturePulseBlock.Kind.MANA_WELL));

    public static final RegistryObject<Item> MANA_WELL_ITEM = ITEMS.register("nature_mana_well", () ->
            new BlockItem(MANA_WELL.get(), new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Although it is registered as "nature_pulse", this type is bound only to the mana-well block,
     * so pulse entities are valid only there.
     */
    public static final RegistryObject<BlockEntityType<NaturePulseBlock.Entity>> PULSE_ENTITY = BLOCK_ENTITIES.register("nature_pulse", () ->
            BlockEntityType.Builder.m_155273_(NaturePulseBlock.Entity::new, MANA_WELL.get()).m_58966_(null));

    /** Mana buffer block; light level follows its fill. */
    public static final RegistryObject<Block> MANA_BATTERY = BLOCKS.register("mana_battery", () ->
            new ManaBatteryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60978_(1.5F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60953_(state -> 2 + state.m_61143_(ManaBatteryBlock.FILL) * 2)));

    /**
     * The battery and cable items use default item properties. Both blocks are marked
     * non-occluding because their shapes leave part of the cube open.
     */
    public static final RegistryObject<Item> MANA_BATTERY_ITEM = ITEMS.register("mana_battery", () ->
            new BlockItem(MANA_BATTERY.get(), new Item.Properties()));

    /**
     * The battery entity's constructor calls get on this entry, so creating a battery entity
     * depends on this type already being registered.
     */
    public static final RegistryObject<BlockEntityType<ManaBatteryBlock.Entity>> MANA_BATTERY_ENTITY = BLOCK_ENTITIES.register("mana_battery", () ->
            BlockEntityType.Builder.m_155273_(ManaBatteryBlock.Entity::new, MANA_BATTERY.get()).m_58966_(null));

    /** Mana conduit. */
    public static final RegistryObject<Block> MANA_CABLE = BLOCKS.register("mana_cable", () ->
            new ManaCableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60978_(0.5F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()));

    public static final RegistryObject<Item> MANA_CABLE_ITEM = ITEMS.register("mana_cable", () ->
            new BlockItem(MANA_CABLE.get(), new Item.Properties()));

    /**
     * The menu factory ignores the extra network buffer and builds the menu from the window id and
     * the player inventory alone.
     */
    public static final RegistryObject<MenuType<EnchantUpgraderMenu>> MENU = MENUS.register("enchant_upgrader", () ->
            IForgeMenuType.create((id, inv, buf) -> new EnchantUpgraderMenu(id, inv)));

    /**
     * The class holds only static entries and is never instantiated.
     */
    private ModEnchantUpgrader() {
    }

    /**
     * Hooks each deferred register onto the mod event bus so its suppliers run when that registry
     * fires. The entries above can return values only after that has happened.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }
}
