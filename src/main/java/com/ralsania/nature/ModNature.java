/*
 * Declares and registers the mod's nature machine blocks, their block entity types, their block
 * items and a set of utility items, all in the "ralsania" namespace. Each registration only stores
 * a supplier, and those suppliers run after register(modBus) attaches the three deferred registers
 * to the mod event bus. Blocks and block entity types reach each other through RegistryObject
 * lookups inside those suppliers, so which of them is declared first does not matter. Every item
 * registered here is also appended to TAB.
 */
package com.ralsania.nature;

import com.ralsania.entity.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All nature-path machine blocks + items + utility items. */
public final class ModNature {

    /**
     * A block, its item and its block entity type can reuse one name, such as "nature_harvester",
     * because each of these three registers targets a different registry.
     */
    public static final DeferredRegister<Block>           BLOCKS          = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item>            ITEMS           = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    /**
     * Filled by item() and by the block-item loop in the static block, in registration order. It
     * must be initialized before either runs, which Java's textual order of static initializers
     * ensures because this line sits above them.
     */
    public static final List<RegistryObject<Item>> TAB = new ArrayList<>();

    /**
     * Shared settings for the eight machines made through be(): only the map color varies, while
     * the rest of the chain, including the 3.5F/12.0F pair and the constant 6 returned for every
     * state, is identical.
     */
    private static BlockBehaviour.Properties machine(MapColor color) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60913_(3.5F, 12.0F)
                .m_60918_(SoundType.f_56743_).m_60999_().m_60953_(s -> 6).m_60955_();
    }

    // ===== Block entities =====
    public static final RegistryObject<BlockEntityType<NatureMachines.Harvester>> HARVESTER_ENTITY =
            be("nature_harvester", NatureMachines.Harvester::new);
    /**
     * These types are declared ahead of their blocks, which is allowed because be() only stores a
     * supplier; the block is looked up when that supplier runs.
     */
    public static final RegistryObject<BlockEntityType<NatureMachines.Breeder>> BREEDER_ENTITY =
            be("nature_breeder", NatureMachines.Breeder::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.Distiller>> DISTILLER_ENTITY =
            be("mana_distiller", NatureMachines.Distiller::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.Shield>> SHIELD_ENTITY =
            be("nature_shield", NatureMachines.Shield::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.SoulGenerator>> SOUL_GENERATOR_ENTITY =
            be("soul_generator", NatureMachines.SoulGenerator::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.LunarPillar>> LUNAR_PILLAR_ENTITY =
            be("lunar_pillar", NatureMachines.LunarPillar::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.LightningCatcher>> LIGHTNING_CATCHER_ENTITY =
            be("lightning_catcher", NatureMachines.LightningCatcher::new);
    public static final RegistryObject<BlockEntityType<NatureMachines.ChunkLoader>> CHUNK_LOADER_ENTITY =
            be("nature_chunk_loader", NatureMachines.ChunkLoader::new);

    /**
     * The type's only block is the one registered under the same name, found by building
     * "ralsania:" plus name and looking it up in the block registry when the supplier runs. All
     * eight names passed here match a machine() call below, for example "mana_distiller" pairs
     * DISTILLER_ENTITY with DISTILLER, so a renamed block must be renamed here too. factory::apply
     * adapts the (pos, state) BiFunction to the builder's constructor shape.
     */
    private static <T extends NatureMachineBlockEntity> RegistryObject<BlockEntityType<T>> be(
            String name, BiFunction<BlockPos, BlockState, T> factory) {
        return BLOCK_ENTITIES.register(name, () -> BlockEntityType.Builder.m_155273_(factory::apply,
                ForgeRegistries.BLOCKS.getValue(new ResourceLocation("ralsania", name))).m_58966_(null));
    }

    // ===== Blocks =====
    public static final RegistryObject<Block> HARVESTER = machine("nature_harvester", MapColor.f_283784_,
            () -> HARVESTER_ENTITY.get(), 5);
    /**
     * Each block receives its type wrapped in a lambda, so get() on the block entity
     * RegistryObject runs only when NatureMachineBlock calls the supplier. The last argument is
     * the radius, 0, 5, 10 or 12 here.
     */
    public static final RegistryObject<Block> BREEDER = machine("nature_breeder", MapColor.f_283765_,
            () -> BREEDER_ENTITY.get(), 5);
    public static final RegistryObject<Block> DISTILLER = machine("mana_distiller", MapColor.f_283743_,
            () -> DISTILLER_ENTITY.get(), 0);
    public static final RegistryObject<Block> SHIELD = machine("nature_shield", MapColor.f_283916_,
            () -> SHIELD_ENTITY.get(), 12);
    public static final RegistryObject<Block> SOUL_GENERATOR = machine("soul_generator", MapColor.f_283772_,
            () -> SOUL_GENERATOR_ENTITY.get(), 10);
    public static final RegistryObject<Block> LUNAR_PILLAR = machine("lunar_pillar", MapColor.f_283889_,
            () -> LUNAR_PILLAR_ENTITY.get(), 0);
    public static final RegistryObject<Block> LIGHTNING_CATCHER = machine("lightning_catcher", MapColor.f_283750_,
            () -> LIGHTNING_CATCHER_ENTITY.get(), 5);
    public static final RegistryObject<Block> CHUNK_LOADER = machine("nature_chunk_loader", MapColor.f_283784_,
            () -> CHUNK_LOADER_ENTITY.get(), 0);

    private static RegistryObject<Block> machine(String name, MapColor color,
                                                 Supplier<BlockEntityType<?>> type, int radius) {
        return BLOCKS.register(name, () -> new NatureMachineBlock(machine(color), type, radius));
    }

    /**
     * Registers the item and records it in TAB, returning the same handle.
     */
    private static RegistryObject<Item> item(String name, Supplier<Item> sup) {
        RegistryObject<Item> ro = ITEMS.register(name, sup);
        TAB.add(ro);
        return ro;
    }

    // ===== Furnace =====
    public static final RegistryObject<Block> FURNACE = BLOCKS.register("nature_furnace", () -> new NatureFurnace.Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(3.5F).m_60999_()
                    .m_60953_(s -> s.m_61143_(AbstractFurnaceBlock.f_48684_) ? 13 : 0)));
    /**
     * Unlike be(), this type and the two below name their block directly through its
     * RegistryObject. The furnace block's settings above map its state to 13 while
     * AbstractFurnaceBlock.f_48684_ is true and 0 otherwise, and NatureFurnace.Entity flips that
     * flag as it runs.
     */
    public static final RegistryObject<BlockEntityType<NatureFurnace.Entity>> FURNACE_ENTITY =
            BLOCK_ENTITIES.register("nature_furnace", () -> BlockEntityType.Builder.m_155273_(NatureFurnace.Entity::new, FURNACE.get()).m_58966_(null));

    // ===== Crystal Tower =====
    public static final RegistryObject<Block> CRYSTAL_TOWER = BLOCKS.register("crystal_tower", () -> new CrystalTower.Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283869_).m_60913_(3.5F, 12.0F)
                    .m_60918_(SoundType.f_154654_).m_60999_().m_60953_(s -> 9).m_60955_()));
    public static final RegistryObject<BlockEntityType<CrystalTower.Entity>> CRYSTAL_TOWER_ENTITY =
            BLOCK_ENTITIES.register("crystal_tower", () -> BlockEntityType.Builder.m_155273_(CrystalTower.Entity::new, CRYSTAL_TOWER.get()).m_58966_(null));

    // ===== Mana Elevator =====
    public static final RegistryObject<Block> ELEVATOR = BLOCKS.register("mana_elevator", () -> new ManaElevator.Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283772_).m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56736_).m_60953_(s -> 8)));
    public static final RegistryObject<BlockEntityType<ManaElevator.Entity>> ELEVATOR_ENTITY =
            BLOCK_ENTITIES.register("mana_elevator", () -> BlockEntityType.Builder.m_155273_(ManaElevator.Entity::new, ELEVATOR.get()).m_58966_(null));

    // ===== Utility items =====
    public static final RegistryObject<Item> APPRENTICE_WAND;
    /**
     * These blank finals get their single assignment in the static block below, so they stay null
     * until it has run.
     */
    public static final RegistryObject<Item> MANA_LANTERN;
    public static final RegistryObject<Item> RETURN_SCROLL;
    public static final RegistryObject<Item> LIGHTNING_HOOK;
    public static final RegistryObject<Item> ARCANE_CROWN;
    public static final RegistryObject<Item> TEMPORAL_ORB;
    public static final RegistryObject<Item> ECLIPSE_SHARD;
    public static final RegistryObject<Item> SHADOW_SPAWN_EGG;

    static {
        // Machine block items.
        for (RegistryObject<Block> b : List.of(HARVESTER, BREEDER, FURNACE, DISTILLER, SHIELD, SOUL_GENERATOR,
                LUNAR_PILLAR, LIGHTNING_CATCHER, CRYSTAL_TOWER, ELEVATOR, CHUNK_LOADER)) {
            // One uncommon BlockItem per listed block, named after its block's id. The list holds
            // all eleven blocks declared above, so a new block needs adding here to get an item.
            // Each pass gets a fresh, effectively final b, so every supplier keeps its own block.
            TAB.add(ITEMS.register(b.getId().m_135815_(), () -> new BlockItem(b.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON))));
        }
        // Utility items.
        APPRENTICE_WAND = item("apprentice_wand", () -> new MagicUtilityItems.ApprenticeWand(new Item.Properties().m_41487_(1).m_41503_(250)));
        MANA_LANTERN = item("mana_lantern", () -> new MagicUtilityItems.ManaLantern(new Item.Properties().m_41487_(1)));
        RETURN_SCROLL = item("return_scroll", () -> new MagicUtilityItems.ReturnScroll(new Item.Properties().m_41487_(16)));
        LIGHTNING_HOOK = item("lightning_hook", () -> new MagicUtilityItems.LightningHook(new Item.Properties().m_41487_(1).m_41503_(400).m_41497_(Rarity.UNCOMMON)));
        ARCANE_CROWN = item("arcane_crown", () -> new MagicUtilityItems.ArcaneCrown(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
        TEMPORAL_ORB = item("temporal_orb", () -> new TemporalOrb(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
        ECLIPSE_SHARD = item("eclipse_shard", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        // The entity type is passed as a supplier, so ModEntities.SHADOW is read when the egg
        // needs it rather than while this item is built. The two hex ints are the egg's two
        // colors.
        SHADOW_SPAWN_EGG = item("shadow_spawn_egg", () -> new ForgeSpawnEggItem(
                () -> ModEntities.SHADOW.get(), 0x1A1026, 0xFF9A3C, new Item.Properties()));
    }

    private ModNature() {}

    /**
     * Until this runs, none of the suppliers above run, and every RegistryObject here holds no
     * value.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
