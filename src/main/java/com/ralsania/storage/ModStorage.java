/*
 * Declares the storage system's four deferred registers and fills them through static
 * RegistryObject fields whose suppliers only run once the registers are attached to the mod bus by
 * register. Block entity types and block items call get() on block entries inside their suppliers,
 * so they depend on Forge creating blocks before items and block entities. Menu factories here are
 * the client half of menus that the server opens with a buffer, so their read order must match
 * what the server writes. creativeItems, isNode and rgb are small helpers for the creative tab,
 * network membership and cable tint.
 */
package com.ralsania.storage;

import java.util.List;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mana storage system: controllers, readers, storage cables,
 * the tablet, condensation orbs, their block entities and menus.
 */
public final class ModStorage {

    /**
     * Never instantiated; the class only holds static registrations.
     */
    private ModStorage() {}

    /**
     * All four registers share the "ralsania" namespace, so an entry such as "mana_controller"
     * gets the id ralsania:mana_controller.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    /** Color of a cable, 0..15 is the vanilla {@link DyeColor}, 16 is "plain". */
    public static final IntegerProperty COLOR = IntegerProperty.m_61631_("color", 0, 16);
    /** Default color of a cable when left "uncolored". */
    public static final int DEFAULT_COLOR = 16;

    /**
     * Shared base properties for controller and reader blocks; the cable below builds its own
     * instead.
     */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283772_)
                .m_60913_(2.5f, 6.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60999_();
    }

    /**
     * Both controllers use the same block class, and the boolean is what ManaTabletItem reads back
     * through crafting() to open the storage menu with or without crafting.
     */
    public static final RegistryObject<Block> CONTROLLER = BLOCKS.register(
            "mana_controller", () -> new ManaControllerBlock(machine().m_60953_(s -> 6), false));
    public static final RegistryObject<Block> CRAFTING_CONTROLLER = BLOCKS.register(
            "mana_crafting_controller", () -> new ManaControllerBlock(machine().m_60953_(s -> 6), true));
    public static final RegistryObject<Block> READER = BLOCKS.register(
            "mana_reader", () -> new ManaReaderBlock(machine().m_60953_(s -> 3)));
    /**
     * Cables skip machine() and set up their own properties.
     */
    public static final RegistryObject<Block> CABLE = BLOCKS.register(
            "storage_cable", () -> new StorageCableBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283772_)
                            .m_60978_(0.6f).m_60918_(SoundType.f_56743_)));

    /**
     * A single block entity type serves both controller blocks, so either one hosts a
     * ManaControllerBlockEntity.
     */
    @SuppressWarnings("unchecked")
    public static final RegistryObject<BlockEntityType<ManaControllerBlockEntity>> CONTROLLER_ENTITY =
            BLOCK_ENTITIES.register("mana_controller", () -> BlockEntityType.Builder
                    .m_155273_(ManaControllerBlockEntity::new, CONTROLLER.get(), CRAFTING_CONTROLLER.get())
                    .m_58966_(null));
    public static final RegistryObject<BlockEntityType<ManaReaderBlockEntity>> READER_ENTITY =
            BLOCK_ENTITIES.register("mana_reader", () -> BlockEntityType.Builder
                    .m_155273_(ManaReaderBlockEntity::new, READER.get())
                    .m_58966_(null));

    /**
     * Each block item reuses its block's name, so the item and the block it places share an id.
     */
    public static final RegistryObject<Item> CONTROLLER_ITEM = ITEMS.register(
            "mana_controller", () -> new BlockItem(CONTROLLER.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> CRAFTING_CONTROLLER_ITEM = ITEMS.register(
            "mana_crafting_controller", () -> new BlockItem(CRAFTING_CONTROLLER.get(),
                    new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> READER_ITEM = ITEMS.register(
            "mana_reader", () -> new BlockItem(READER.get(), new Item.Properties()));
    /**
     * ManaTabletItem.find passes this entry to CuriosCompat to look for a tablet in Curios slots.
     */
    public static final RegistryObject<Item> TABLET = ITEMS.register(
            "mana_tablet", () -> new ManaTabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> CABLE_ITEM = ITEMS.register(
            "storage_cable", () -> new BlockItem(CABLE.get(), new Item.Properties()));

    /**
     * Orb sizes grow fourfold per tier: 1,000, 4,000, 16,000 and 64,000, passed to
     * CondensationOrbItem.
     */
    public static final RegistryObject<Item> ORB_1K = ITEMS.register(
            "condensation_orb_1k", () -> new CondensationOrbItem(1_000, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_4K = ITEMS.register(
            "condensation_orb_4k", () -> new CondensationOrbItem(4_000, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_16K = ITEMS.register(
            "condensation_orb_16k", () -> new CondensationOrbItem(16_000,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> ORB_64K = ITEMS.register(
            "condensation_orb_64k", () -> new CondensationOrbItem(64_000,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Client-side factory; it reads the position first and then the crafting flag, the same order
     * ManaTabletItem.open writes them, so both sides must change together.
     */
    public static final RegistryObject<MenuType<StorageMenu>> STORAGE_MENU = MENUS.register(
            "mana_storage_menu", () -> IForgeMenuType.create(
                    (id, inv, buf) -> new StorageMenu(id, inv, buf.m_130135_(), buf.readBoolean())));
    /**
     * The reader menu's buffer carries only the block position, so the client uses the constructor
     * with a placeholder container.
     */
    public static final RegistryObject<MenuType<ReaderMenu>> READER_MENU = MENUS.register(
            "mana_reader_menu", () -> IForgeMenuType.create(
                    (id, inv, buf) -> new ReaderMenu(id, inv, buf.m_130135_())));

    /**
     * Must be called with the mod event bus during setup; until then none of the entries above are
     * created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }

    /**
     * Nine items, in the order they are listed here.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(CONTROLLER_ITEM, CRAFTING_CONTROLLER_ITEM, READER_ITEM, TABLET,
                CABLE_ITEM, ORB_1K, ORB_4K, ORB_16K, ORB_64K);
    }

    /** A block that is part of a storage network: a controller, a reader or a storage cable. */
    public static boolean isNode(Block b) {
        // StorageCableBlock uses this both to decide which sides connect and which neighbours it
        // may copy a color from.
        return b instanceof ManaControllerBlock || b instanceof ManaReaderBlock
                || b instanceof StorageCableBlock;
    }

    /** The RGB of a cable color; plain cables use a fixed default. */
    public static int rgb(int color) {
        // Any value of 16 or more, such as DEFAULT_COLOR, gives the fixed tint 0x6CE8A8; 0 through
        // 15 use the value of the matching DyeColor.
        return color >= DEFAULT_COLOR ? 0x6CE8A8 : DyeColor.m_41053_(color).m_41071_();
    }
}
