/*
 * Declares the "ralsania" deferred registers for blocks, items, block entity types and features,
 * and fills them through static field initializers whose suppliers run only when each registry
 * fires. The blocks form one wood set plus leaves, sapling, potted sapling, fruit and a root with
 * its block entity, and most items wrap those blocks through the same RegistryObject fields. A mod
 * constructor must call register(modBus) so the registers see the registry events. After
 * registration, onCommonSetup links the sapling to the flower pot and marks the wood, plank-based
 * pieces and leaves as flammable through reflection.
 */
package com.ralsania.ancestral;

import com.ralsania.block.ManaWood;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The MOD-bus subscription delivers FMLCommonSetupEvent to onCommonSetup by itself, but the
 * deferred registers still need the explicit register(modBus) call.
 */
@Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModAncestral {
    /**
     * Each register collects its entries under the "ralsania" namespace; entries added after
     * register(modBus) has attached them to the bus would miss the registry event.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(
            ForgeRegistries.FEATURES, "ralsania");

    /** Tipo de madeira usado pelo portao e pelas placas. */
    public static final WoodType TYPE = WoodType.m_61844_(new WoodType("ralsania:ancestral", BlockSetType.f_271198_));

    /**
     * Holds only static members and is never instantiated.
     */
    private ModAncestral() {
    }

    /**
     * Derives properties from the template block, then forces MapColor.f_283913_, the same value
     * LEAVES and ROOT set, so every wood piece built here shares one map color.
     */
    private static BlockBehaviour.Properties wood(Block like) {
        return BlockBehaviour.Properties.m_60926_(like).m_284180_(MapColor.f_283913_);
    }

    // ===== blocos =====
    public static final RegistryObject<Block> STRIPPED_LOG = BLOCKS.register("stripped_ancestral_log",
            () -> new RotatedPillarBlock(wood(Blocks.f_50010_)));
    public static final RegistryObject<Block> STRIPPED_WOOD = BLOCKS.register("stripped_ancestral_wood",
            () -> new RotatedPillarBlock(wood(Blocks.f_50044_)));
    /**
     * The stripped variant is passed as a supplier and read on demand, so LOG never holds a Block
     * resolved during class initialization. STRIPPED_LOG must stay declared above, because a
     * lambda in a static initializer cannot name a field declared later.
     */
    public static final RegistryObject<Block> LOG = BLOCKS.register("ancestral_log",
            () -> new ManaWood.Log(wood(Blocks.f_49999_), () -> STRIPPED_LOG.get()));
    public static final RegistryObject<Block> WOOD = BLOCKS.register("ancestral_wood",
            () -> new ManaWood.Log(wood(Blocks.f_50011_), () -> STRIPPED_WOOD.get()));

    public static final RegistryObject<Block> PLANKS = BLOCKS.register("ancestral_planks",
            () -> new Block(wood(Blocks.f_50705_)));
    /**
     * The planks' default state is supplied lazily, so the stair never reads PLANKS before the
     * block registry has built it.
     */
    public static final RegistryObject<Block> STAIRS = BLOCKS.register("ancestral_stairs",
            () -> new StairBlock(() -> PLANKS.get().m_49966_(), wood(Blocks.f_50086_)));
    public static final RegistryObject<Block> SLAB = BLOCKS.register("ancestral_slab",
            () -> new SlabBlock(wood(Blocks.f_50398_)));
    public static final RegistryObject<Block> FENCE = BLOCKS.register("ancestral_fence",
            () -> new FenceBlock(wood(Blocks.f_50132_)));
    /**
     * The gate takes TYPE, while door, trapdoor, button and plate use BlockSetType.f_271198_
     * directly, the same set TYPE was created with.
     */
    public static final RegistryObject<Block> FENCE_GATE = BLOCKS.register("ancestral_fence_gate",
            () -> new FenceGateBlock(wood(Blocks.f_50192_), TYPE));
    public static final RegistryObject<Block> DOOR = BLOCKS.register("ancestral_door",
            () -> new DoorBlock(wood(Blocks.f_50154_), BlockSetType.f_271198_));
    public static final RegistryObject<Block> TRAPDOOR = BLOCKS.register("ancestral_trapdoor",
            () -> new TrapDoorBlock(wood(Blocks.f_50216_), BlockSetType.f_271198_));
    /**
     * Skips wood(), so the button keeps its template's map color; in the ButtonBlock constructor,
     * 30 is how many ticks it stays pressed and true lets arrows press it.
     */
    public static final RegistryObject<Block> BUTTON = BLOCKS.register("ancestral_button",
            () -> new ButtonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50251_), BlockSetType.f_271198_, 30, true));
    /**
     * EVERYTHING makes the plate react to any entity on it, not only mobs.
     */
    public static final RegistryObject<Block> PRESSURE_PLATE = BLOCKS.register("ancestral_pressure_plate",
            () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING, wood(Blocks.f_50167_),
                    BlockSetType.f_271198_));

    // ===== placas =====
    public static final RegistryObject<Block> SIGN = BLOCKS.register("ancestral_sign",
            () -> new ManaWood.Standing(wood(Blocks.f_50095_), TYPE));
    /**
     * lootFrom(SIGN) makes the wall sign drop what the standing sign drops, so both placements
     * give back the one sign item.
     */
    public static final RegistryObject<Block> WALL_SIGN = BLOCKS.register("ancestral_wall_sign",
            () -> new ManaWood.Wall(wood(Blocks.f_50158_).lootFrom(SIGN), TYPE));
    public static final RegistryObject<Block> HANGING_SIGN = BLOCKS.register("ancestral_hanging_sign",
            () -> new ManaWood.Ceiling(wood(Blocks.f_244319_), TYPE));
    /**
     * Same pairing as the wall sign: this block drops through HANGING_SIGN's loot table.
     */
    public static final RegistryObject<Block> WALL_HANGING_SIGN = BLOCKS.register("ancestral_wall_hanging_sign",
            () -> new ManaWood.WallHanging(wood(Blocks.f_244093_).lootFrom(HANGING_SIGN), TYPE));
    // ===== folhas, mudas, frutos, raizes =====
    public static final RegistryObject<Block> LEAVES = BLOCKS.register("ancestral_leaves",
            () -> new AncestralBlocks.Leaves(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                    .m_284180_(MapColor.f_283913_)));
    /**
     * The grower ignores both the random source and hasFlowers, so every growth attempt asks for
     * the same configured feature.
     */
    public static final RegistryObject<Block> SAPLING = BLOCKS.register("ancestral_sapling",
            () -> new SaplingBlock(new AbstractTreeGrower() {
                @Override
                protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random,
                        boolean hasFlowers) {
                    // PLANTED_TREE is declared further down; naming it is legal inside an
                    // anonymous class body and it is read only when a sapling grows, long after
                    // class initialization has set it.
                    return PLANTED_TREE;
                }
            }, BlockBehaviour.Properties.m_60926_(Blocks.f_50746_)));
    /**
     * The empty pot comes from a supplier; the pot only accepts the sapling once onCommonSetup has
     * called addPlant.
     */
    public static final RegistryObject<Block> POTTED_SAPLING = BLOCKS.register("potted_ancestral_sapling",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.f_50276_, SAPLING,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50277_)));
    /**
     * The light function reads AGE from each state: age 3 gives light 6, and ages 0, 1 or 2 give
     * 0.
     */
    public static final RegistryObject<Block> GOLDEN_FRUIT = BLOCKS.register("golden_apple_fruit",
            () -> new AncestralBlocks.GoldenFruit(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60978_(0.2F).m_60918_(SoundType.f_56736_).m_60910_().m_60955_().m_60977_()
                    .m_60953_(s -> s.m_61143_(AncestralBlocks.GoldenFruit.AGE) == 3 ? 6 : 0)));
    /**
     * Light is a constant 7 for every state of the root.
     */
    public static final RegistryObject<Block> ROOT = BLOCKS.register("ancestral_root",
            () -> new AncestralBlocks.Root(BlockBehaviour.Properties.m_60926_(Blocks.f_49999_)
                    .m_284180_(MapColor.f_283913_).m_60913_(50.0F, 1200.0F).m_60953_(s -> 7)));
    /**
     * The type is bound to ROOT alone; ROOT.get() inside the supplier relies on blocks being
     * registered before block entity types.
     */
    public static final RegistryObject<BlockEntityType<AncestralBlocks.RootEntity>> ROOT_ENTITY = BLOCK_ENTITIES.register("ancestral_root",
            () -> BlockEntityType.Builder.m_155273_(AncestralBlocks.RootEntity::new, ROOT.get()).m_58966_(null));
    /**
     * The constructor reference is the supplier, so the feature is built only when the feature
     * registry fires.
     */
    public static final RegistryObject<AncestralTreeFeature> TREE_FEATURE = FEATURES.register("ancestral_tree_giant",
            AncestralTreeFeature::new);
    /** Arvore gerada ao crescer a muda. */
    public static final ResourceKey<ConfiguredFeature<?, ?>> PLANTED_TREE = ResourceKey.m_135785_(
            Registries.f_256911_, new ResourceLocation("ralsania", "ancestral_tree"));

    // ===== itens =====
    private static RegistryObject<Item> item(String name, RegistryObject<Block> block) {
        // Wraps the block in a plain BlockItem with default properties. block.get() sits inside
        // the supplier because the block exists only once the block registry has fired, which
        // precedes items.
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Each item uses its block's registry name, so block and item share one id.
     */
    public static final RegistryObject<Item> LOG_ITEM = item("ancestral_log", LOG);
    public static final RegistryObject<Item> WOOD_ITEM = item("ancestral_wood", WOOD);
    public static final RegistryObject<Item> STRIPPED_LOG_ITEM = item("stripped_ancestral_log", STRIPPED_LOG);
    public static final RegistryObject<Item> STRIPPED_WOOD_ITEM = item("stripped_ancestral_wood", STRIPPED_WOOD);
    public static final RegistryObject<Item> PLANKS_ITEM = item("ancestral_planks", PLANKS);
    public static final RegistryObject<Item> STAIRS_ITEM = item("ancestral_stairs", STAIRS);
    public static final RegistryObject<Item> SLAB_ITEM = item("ancestral_slab", SLAB);
    public static final RegistryObject<Item> FENCE_ITEM = item("ancestral_fence", FENCE);
    public static final RegistryObject<Item> FENCE_GATE_ITEM = item("ancestral_fence_gate", FENCE_GATE);
    /**
     * DoubleHighBlockItem instead of item(), because a door takes two block spaces when placed.
     */
    public static final RegistryObject<Item> DOOR_ITEM = ITEMS.register("ancestral_door",
            () -> new DoubleHighBlockItem(DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> TRAPDOOR_ITEM = item("ancestral_trapdoor", TRAPDOOR);
    public static final RegistryObject<Item> BUTTON_ITEM = item("ancestral_button", BUTTON);
    public static final RegistryObject<Item> PRESSURE_PLATE_ITEM = item("ancestral_pressure_plate", PRESSURE_PLATE);

    /**
     * One item places either SIGN or WALL_SIGN, depending on the face it is used against; the
     * hanging sign item below pairs its two blocks the same way.
     */
    public static final RegistryObject<Item> SIGN_ITEM = ITEMS.register("ancestral_sign",
            () -> new SignItem(new Item.Properties().m_41487_(16), SIGN.get(), WALL_SIGN.get()));
    public static final RegistryObject<Item> HANGING_SIGN_ITEM = ITEMS.register("ancestral_hanging_sign",
            () -> new HangingSignItem(HANGING_SIGN.get(), WALL_HANGING_SIGN.get(),
                    new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> LEAVES_ITEM = item("ancestral_leaves", LEAVES);
    /**
     * Built directly rather than through item() only to set a rarity, EPIC here and RARE for the
     * root.
     */
    public static final RegistryObject<Item> SAPLING_ITEM = ITEMS.register("ancestral_sapling",
            () -> new BlockItem(SAPLING.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> ROOT_ITEM = ITEMS.register("ancestral_root",
            () -> new BlockItem(ROOT.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Returns a new immutable list on each call; its order is the display order, and all 18 item
     * fields appear once each. Callers get RegistryObjects and must call get() only after item
     * registration.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(SAPLING_ITEM, LEAVES_ITEM, LOG_ITEM, WOOD_ITEM, STRIPPED_LOG_ITEM,
                STRIPPED_WOOD_ITEM, PLANKS_ITEM, STAIRS_ITEM, SLAB_ITEM, FENCE_ITEM, FENCE_GATE_ITEM,
                DOOR_ITEM, TRAPDOOR_ITEM, BUTTON_ITEM, PRESSURE_PLATE_ITEM, SIGN_ITEM,
                HANGING_SIGN_ITEM, ROOT_ITEM);
    }

    /**
     * Calling this also triggers class initialization, which creates every RegistryObject above
     * before the registers attach.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        FEATURES.register(modBus);
    }

    /** No setup comum: poe a muda no vaso e registra a madeira como inflamavel. */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Common setup handlers run in parallel across mods, so the pot and fire changes are
        // queued to run on the main thread.
        event.enqueueWork(() -> {
            ((FlowerPotBlock) Blocks.f_50276_).addPlant(SAPLING.getId(), POTTED_SAPLING);
            // m_53444_ (bloco, chance de pegar fogo, chance de queimar) chamado por reflexao
            try {
                // findMethod makes the method accessible and throws if it cannot be found; that
                // exception lands in the catch below.
                Method set = ObfuscationReflectionHelper.findMethod(FireBlock.class, "m_53444_",
                        Block.class, int.class, int.class);
                var fire = (FireBlock) Blocks.f_50083_;
                // Logs and wood get 5 and 5, planks-based pieces 5 and 20, and leaves 30 and 60.
                // In the order of the comment above, leaves catch fire six times as readily as
                // logs (30 vs 5), and planks burn four times as fast (20 vs 5).
                for (var wood : new Block[]{LOG.get(), WOOD.get(), STRIPPED_LOG.get(), STRIPPED_WOOD.get()}) {
                    set.invoke(fire, wood, 5, 5);
                }
                for (var planks : new Block[]{PLANKS.get(), STAIRS.get(), SLAB.get(), FENCE.get(), FENCE_GATE.get()}) {
                    set.invoke(fire, planks, 5, 20);
                }
                set.invoke(fire, LEAVES.get(), 30, 60);
            } catch (Exception e) {
                LogUtils.getLogger()
                        .warn("Madeira ancestral: nao deu para registrar como inflamavel", e);
            }
        });
    }
}
