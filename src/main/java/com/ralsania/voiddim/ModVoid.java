/*
 * Registers the void dimension's blocks, items, block entity types and one feature, through four
 * deferred registers in the ralsania namespace. Each public field holds a RegistryObject handle
 * from a register; other code calls get() on it only once registration has happened. register(bus)
 * attaches the four registers and also attaches ModVoidMobs and VoidStructures, so one call wires
 * up the whole dimension's content. creativeItems() gives the item handles in a fixed display
 * order.
 */
package com.ralsania.voiddim;

import com.ralsania.voiddim.structure.VoidStructures;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every void-dimension registration in the ralsania namespace. Nothing is built when the
 * class loads; each supplier runs only when its registry event fires, after register(bus) has
 * attached it.
 */
public final class ModVoid {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ModVoid() {
    }

    /**
     * All four registers use the same namespace, so any two ids within one register here must
     * differ. A register never attached in register(bus) leaves all of its handles unresolved.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "ralsania");

    /**
     * DIMENSION and EFFECTS share the id ralsania:the_void but are separate values of different
     * types, so a rename must change both.
     */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ralsania", "the_void"));
    public static final ResourceLocation EFFECTS = new ResourceLocation("ralsania", "the_void");

    /**
     * Each supplier builds its block only when the block registry event runs. Until then
     * VOIDSTONE.get() and the other handles cannot be used.
     */
    public static final RegistryObject<Block> VOIDSTONE = BLOCKS.register("voidstone", () -> new Block(stone()));
    public static final RegistryObject<Block> GRAY_DIRT = BLOCKS.register("gray_dirt", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_).m_60978_(0.5F).m_60918_(SoundType.f_56746_)));
    public static final RegistryObject<Block> GRAY_GRASS = BLOCKS.register("gray_grass", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283779_).m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    /**
     * Ore blocks start from stone() and chain their own extra settings, so the shared base stays
     * the same for voidstone. The state -> N lambdas ignore the block state and return a constant.
     * The two integers given to UniformInt differ from ore to ore: here 2 and 5, and for
     * DEEP_VOID_ORE 5 and 10.
     */
    public static final RegistryObject<Block> VOID_MANA_ORE = BLOCKS.register("void_mana_ore", () -> new DropExperienceBlock(stone().m_60913_(3F, 8F).m_60953_(state -> 4), UniformInt.m_146622_(2, 5)));
    public static final RegistryObject<Block> VOID_ORE = BLOCKS.register("void_ore", () -> new DropExperienceBlock(stone().m_60913_(3.5F, 8F), UniformInt.m_146622_(2, 6)));
    public static final RegistryObject<Block> ABYSSAL_CRYSTAL_ORE = BLOCKS.register("abyssal_crystal_ore", () -> new DropExperienceBlock(stone().m_60913_(4.5F, 10F).m_60953_(state -> 7), UniformInt.m_146622_(4, 9)));
    public static final RegistryObject<Block> RETURN_PEDESTAL = BLOCKS.register("return_pedestal", () -> new ReturnPedestalBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_60913_(-1.0F, 3_600_000.0F).m_222994_().m_60953_(state -> 12).m_60955_()));
    public static final RegistryObject<Block> ABYSS_ROCK = BLOCKS.register("abyss_rock", () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60913_(2.5F, 8F).m_60999_().m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> ABYSS_CORE = BLOCKS.register("abyss_core", () -> new AbyssCoreBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_60913_(4F, 10F).m_60999_().m_60918_(SoundType.f_154654_).m_60953_(state -> 9)));
    public static final RegistryObject<Block> ABYSS_LANTERN = BLOCKS.register("abyss_lantern", () -> new AbyssLanternBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_280606_().m_60999_().m_60978_(3.5F).m_60918_(SoundType.f_56762_).m_60953_(state -> 15).m_60955_().m_278166_(PushReaction.DESTROY)));
    public static final RegistryObject<Block> DEEP_VOID_ORE = BLOCKS.register("deep_void_ore", () -> new DropExperienceBlock(stone().m_60913_(5F, 10F).m_60953_(state -> 3), UniformInt.m_146622_(5, 10)));
    public static final RegistryObject<Block> DEN_FLOOR = BLOCKS.register("den_floor", () -> new DenFloorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_60913_(-1.0F, 3_600_000.0F).m_222994_().m_60953_(state -> 8).m_60918_(SoundType.f_154677_)));

    /**
     * The supplier calls ABYSS_CORE.get(), so it depends on blocks being registered before block
     * entity types. The builder is tied to that single block.
     */
    public static final RegistryObject<BlockEntityType<AbyssCoreBlockEntity>> ABYSS_CORE_ENTITY =
            BLOCK_ENTITIES.register("abyss_core", () -> BlockEntityType.Builder.m_155273_(AbyssCoreBlockEntity::new, ABYSS_CORE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AbyssLanternBlock.Entity>> ABYSS_LANTERN_ENTITY =
            BLOCK_ENTITIES.register("abyss_lantern", () -> BlockEntityType.Builder.m_155273_(AbyssLanternBlock.Entity::new, ABYSS_LANTERN.get()).m_58966_(null));
    /**
     * AbyssSpireFeature::new serves as the supplier, so the feature is built with its no-argument
     * constructor at registration time.
     */
    public static final RegistryObject<Feature<?>> ABYSS_SPIRE = FEATURES.register("abyss_spire", AbyssSpireFeature::new);

    /**
     * item() reads the block field while the class initialises and captures that handle, so the
     * block field must be declared above its item. The item id is always the same string as the
     * block id here, for example "voidstone" for VOIDSTONE.
     */
    public static final RegistryObject<Item> VOIDSTONE_ITEM = item("voidstone", VOIDSTONE);
    public static final RegistryObject<Item> GRAY_DIRT_ITEM = item("gray_dirt", GRAY_DIRT);
    public static final RegistryObject<Item> GRAY_GRASS_ITEM = item("gray_grass", GRAY_GRASS);
    public static final RegistryObject<Item> VOID_MANA_ORE_ITEM = item("void_mana_ore", VOID_MANA_ORE);
    public static final RegistryObject<Item> VOID_ORE_ITEM = item("void_ore", VOID_ORE);
    public static final RegistryObject<Item> ABYSSAL_CRYSTAL_ORE_ITEM = item("abyssal_crystal_ore", ABYSSAL_CRYSTAL_ORE);
    public static final RegistryObject<Item> RETURN_PEDESTAL_ITEM =
            ITEMS.register("return_pedestal", () -> new BlockItem(RETURN_PEDESTAL.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> ABYSS_ROCK_ITEM = item("abyss_rock", ABYSS_ROCK);
    public static final RegistryObject<Item> ABYSS_CORE_ITEM =
            ITEMS.register("abyss_core", () -> new BlockItem(ABYSS_CORE.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> ABYSS_LANTERN_ITEM = item("abyss_lantern", ABYSS_LANTERN);
    public static final RegistryObject<Item> DEEP_VOID_ORE_ITEM = item("deep_void_ore", DEEP_VOID_ORE);
    public static final RegistryObject<Item> VOID_NUGGET = ITEMS.register("void_nugget", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> VOID_BAR = ITEMS.register("void_bar", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * An anonymous Item subclass overrides one method; it is otherwise configured like the other
     * plain items.
     */
    public static final RegistryObject<Item> VOID_STAR = ITEMS.register("void_star", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)) {
        // always rendered with the enchantment glint
        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }
    });
    public static final RegistryObject<Item> VOID_SHARD = ITEMS.register("void_shard", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> ABYSSAL_CRYSTAL = ITEMS.register("abyssal_crystal", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Block> LUMINOUS_GRASS = BLOCKS.register("luminous_grass",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_).m_60978_(0.6F)
                    .m_60918_(SoundType.f_56740_).m_60953_(state -> 3)));
    /**
     * GoldenWood.Strippable receives GoldenWood.STRIPPED_LOG as its second argument alongside the
     * properties.
     */
    public static final RegistryObject<Block> GOLDEN_LOG = BLOCKS.register("golden_log",
            () -> new GoldenWood.Strippable(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60978_(2F).m_60918_(SoundType.f_56736_).m_60953_(state -> 3)
                    .m_278183_(), GoldenWood.STRIPPED_LOG));
    // leaves never allow spawns, never suffocate and never block view
    public static final RegistryObject<Block> GOLDEN_LEAVES = BLOCKS.register("golden_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60978_(0.2F).m_60977_().m_60918_(SoundType.f_154674_).m_60955_()
                    .m_60953_(state -> 3).m_60922_((state, level, pos, type) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false).m_278183_()));
    public static final RegistryObject<Block> GOLDEN_BUSH = BLOCKS.register("golden_bush",
            () -> new GoldenBushBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60910_().m_60977_().m_60966_().m_278166_(PushReaction.DESTROY)
                    .m_60918_(SoundType.f_56757_).m_60953_(state -> 3)));
    public static final RegistryObject<Item> LUMINOUS_GRASS_ITEM = item("luminous_grass", LUMINOUS_GRASS);
    public static final RegistryObject<Item> GOLDEN_LOG_ITEM = item("golden_log", GOLDEN_LOG);
    public static final RegistryObject<Item> GOLDEN_LEAVES_ITEM = item("golden_leaves", GOLDEN_LEAVES);
    /**
     * ItemNameBlockItem places GOLDEN_BUSH but is registered as "golden_bush_seed", so the item's
     * id and name differ from the block's.
     */
    public static final RegistryObject<Item> GOLDEN_BUSH_SEED = ITEMS.register("golden_bush_seed",
            () -> new ItemNameBlockItem(GOLDEN_BUSH.get(), new Item.Properties()));
    /**
     * A food item built from a FoodProperties.Builder chain, with no block behind it.
     */
    public static final RegistryObject<Item> RUBY_BERRIES = ITEMS.register("ruby_berries",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6)
                    .m_38758_(0.125F).m_38767_())));
    public static final RegistryObject<Item> ABYSSAL_ANCHOR =
            ITEMS.register("abyssal_anchor", () -> new AbyssalAnchor(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(16)));

    /**
     * All four armour pieces go through abyssal(), so they differ only in id and ArmorItem.Type.
     */
    public static final RegistryObject<Item> ABYSSAL_HELMET = abyssal("abyssal_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> ABYSSAL_CHESTPLATE = abyssal("abyssal_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> ABYSSAL_LEGGINGS = abyssal("abyssal_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> ABYSSAL_BOOTS = abyssal("abyssal_boots", ArmorItem.Type.BOOTS);

    /**
     * The shared base settings for voidstone and the four ores. A fresh chain is built on each
     * call, so settings added by one caller do not reach another.
     */
    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                .m_60913_(2F, 8F)
                .m_60999_()
                .m_60918_(SoundType.f_154677_);
    }

    /**
     * The lambda defers block.get() until the item registry event, which relies on blocks
     * registering before items. The item gets default Item.Properties.
     */
    private static RegistryObject<Item> item(String name, RegistryObject<Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Every piece gets the same Rarity.RARE properties chain; only the type argument changes.
     */
    private static RegistryObject<Item> abyssal(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new AbyssalArmorItem(type, new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));
    }

    /**
     * Checked against the fields, each of the 26 item handles declared here appears exactly once.
     * A new item appears only if it is added here by hand. List.of returns an unmodifiable list
     * and rejects null elements, so a handle still null at call time would throw.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(
                GRAY_GRASS_ITEM, GRAY_DIRT_ITEM, VOIDSTONE_ITEM, VOID_MANA_ORE_ITEM,
                VOID_ORE_ITEM, ABYSSAL_CRYSTAL_ORE_ITEM, ABYSS_ROCK_ITEM, ABYSS_CORE_ITEM,
                ABYSS_LANTERN_ITEM, DEEP_VOID_ORE_ITEM, VOID_SHARD, VOID_NUGGET, VOID_BAR,
                VOID_STAR, ABYSSAL_CRYSTAL, ABYSSAL_ANCHOR, RETURN_PEDESTAL_ITEM,
                ABYSSAL_HELMET, ABYSSAL_CHESTPLATE, ABYSSAL_LEGGINGS, ABYSSAL_BOOTS,
                LUMINOUS_GRASS_ITEM, GOLDEN_LOG_ITEM, GOLDEN_LEAVES_ITEM, GOLDEN_BUSH_SEED, RUBY_BERRIES
        );
    }

    /**
     * Call once, with the mod event bus, before registry events fire. The four local registers are
     * attached first, and ModVoidMobs and VoidStructures then attach theirs to the same bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        FEATURES.register(bus);
        ModVoidMobs.register(bus);
        VoidStructures.register(bus);
    }
}
