/*
 * Declares the Primordial Forge stonework, the dense wood set, two mobs with spawn eggs and a tusk
 * item, all queued on deferred registers in the "ralsania" namespace. Blocks go through block(),
 * which also registers a matching block item and records it in ALL, while items registered
 * directly are added to ALL by the static block. Static fields initialise in textual order, so the
 * registers come first, and each entry is only queued until register() attaches the three
 * registers to the mod event bus and hooks the attribute and spawn-placement listeners. Suppliers
 * run later, during registration, so entries refer to each other through get() calls inside
 * lambdas.
 */
package com.ralsania.primordial;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the Primordial Forge blocks, items and mobs.
 */
public final class ForgeWorld {
    /**
     * ModPrimordial registers blocks and items in the same "ralsania" namespace, so a name used
     * in both classes would collide at registration.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    /**
     * ITEMS and ENTITIES sit above every field that registers through them; a register declared
     * below its first use would still be null when that earlier initialiser runs, failing class
     * loading.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");

    /**
     * Built once when the class loads and used only by the dense fence gate; the door, trapdoor,
     * button and pressure plate pass BlockSetType.f_271528_ directly instead.
     */
    public static final WoodType DENSE_TYPE = WoodType.m_61844_(new WoodType("ralsania:dense", BlockSetType.f_271528_));
    /** Every item registered here, block items included. */
    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ForgeWorld() {
    }

    /** Registers a block together with its block item. */
    private static <T extends Block> RegistryObject<T> block(String name, Supplier<T> sup) {
        // The block item's supplier calls b.get() only when items are built, which Forge does
        // after the block registry is filled, so the block already exists at that point.
        RegistryObject<T> b = BLOCKS.register(name, sup);
        // ALL receives the item's RegistryObject, not the block's, so the list holds items only.
        ALL.add(ITEMS.register(name, () -> new BlockItem(b.get(), new Item.Properties())));
        return b;
    }

    // ---------- Primordial Forge stonework ----------
    private static BlockBehaviour.Properties forgestone() {
        // The chain is rebuilt on every call, so an extra call a caller adds, as FORGESTONE does,
        // applies to that caller's chain and not to the bricks.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_)
                .m_60913_(50.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_154678_);
    }

    /**
     * FORGESTONE chains m_60918_ a second time with SoundType.f_154677_, replacing the f_154678_
     * set in forgestone(); the brick variants keep f_154678_.
     */
    public static final RegistryObject<Block> FORGESTONE = block("forgestone",
            () -> new Block(forgestone().m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> FORGESTONE_BRICKS = block("forgestone_bricks",
            () -> new Block(forgestone()));
    /**
     * The stair's base-state supplier looks up FORGESTONE_BRICKS only when it is invoked, after
     * the bricks registered, rather than while this lambda is being built.
     */
    public static final RegistryObject<Block> FORGESTONE_BRICK_STAIRS = block("forgestone_brick_stairs",
            () -> new StairBlock(() -> FORGESTONE_BRICKS.get().m_49966_(), forgestone()));
    public static final RegistryObject<Block> FORGESTONE_BRICK_SLAB = block("forgestone_brick_slab",
            () -> new SlabBlock(forgestone()));
    /**
     * Only the wall variants chain m_280606_ on top of the shared properties.
     */
    public static final RegistryObject<Block> FORGESTONE_BRICK_WALL = block("forgestone_brick_wall",
            () -> new WallBlock(forgestone().m_280606_()));

    // ---------- Voidstone ----------
    private static BlockBehaviour.Properties voidstone() {
        // Same chain as forgestone() but with MapColor.f_283889_ and the numbers 2.0F and 8.0F
        // passed to m_60913_ in place of 50.0F and 1200.0F.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                .m_60913_(2.0F, 8.0F).m_60999_().m_60918_(SoundType.f_154678_);
    }

    public static final RegistryObject<Block> VOIDSTONE_BRICKS = block("voidstone_bricks",
            () -> new Block(voidstone()));
    public static final RegistryObject<Block> VOIDSTONE_BRICK_STAIRS = block("voidstone_brick_stairs",
            () -> new StairBlock(() -> VOIDSTONE_BRICKS.get().m_49966_(), voidstone()));
    public static final RegistryObject<Block> VOIDSTONE_BRICK_SLAB = block("voidstone_brick_slab",
            () -> new SlabBlock(voidstone()));
    public static final RegistryObject<Block> VOIDSTONE_BRICK_WALL = block("voidstone_brick_wall",
            () -> new WallBlock(voidstone().m_280606_()));
    /**
     * RED_GRASS, BURNT_LOG and SCORCHED_EARTH build their own properties rather than using
     * voidstone(); the latter two start from m_60926_ with a vanilla block.
     */
    public static final RegistryObject<Block> RED_GRASS = block("red_grass",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_)
                    .m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    /**
     * BURNT_LOG is a plain RotatedPillarBlock, not a Strippable, so an axe gets the default tool
     * behaviour on it.
     */
    public static final RegistryObject<Block> BURNT_LOG = block("burnt_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50004_)
                    .m_284180_(MapColor.f_283927_).m_60978_(2.5F).m_60918_(SoundType.f_56718_)));
    public static final RegistryObject<Block> SCORCHED_EARTH = block("scorched_earth",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50546_)
                    .m_284180_(MapColor.f_283927_).m_60978_(0.7F).m_60918_(SoundType.f_56717_)));

    /** Log that turns into its stripped variant, keeping the axis, when stripped with an axe. */
    public static class Strippable extends RotatedPillarBlock {
        /**
         * Resolved only when an axe strips the block, so it can be a RegistryObject whose block is
         * registered in the same pass.
         */
        private final Supplier<? extends Block> stripped;

        public Strippable(BlockBehaviour.Properties properties, Supplier<? extends Block> stripped) {
            super(properties);
            this.stripped = stripped;
        }

        @Override
        @Nullable
        public BlockState getToolModifiedState(BlockState state, UseOnContext ctx, ToolAction action, boolean simulate) {
            // AXE_STRIP is the only action handled here: the result is the stripped block's
            // m_49966_ state with the f_55923_ value copied from the current state. Every other
            // action falls through to super, and simulate is not read, so a simulated strip
            // returns the same state.
            if (action == ToolActions.AXE_STRIP) {
                return stripped.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, state.m_61143_(RotatedPillarBlock.f_55923_));
            }
            return super.getToolModifiedState(state, ctx, action, simulate);
        }
    }

    // ---------- Dense Oak ----------
    private static BlockBehaviour.Properties dense(Block like) {
        // Every dense piece starts from the given vanilla block and then sets the shared
        // MapColor.f_283748_.
        return BlockBehaviour.Properties.m_60926_(like).m_284180_(MapColor.f_283748_);
    }

    private static BlockBehaviour.Properties denseLog(Block like) {
        // Adds m_60978_(4.0F) on top of dense(); only the two logs and two woods use it.
        return dense(like).m_60978_(4.0F);
    }

    /**
     * The stripped variants are declared before DENSE_LOG and DENSE_WOOD, which pass these
     * RegistryObjects to Strippable as their strip targets: log strips to stripped log, wood to
     * stripped wood.
     */
    public static final RegistryObject<Block> STRIPPED_DENSE_LOG = block("stripped_dense_log",
            () -> new RotatedPillarBlock(denseLog(Blocks.f_50009_)));
    public static final RegistryObject<Block> STRIPPED_DENSE_WOOD = block("stripped_dense_wood",
            () -> new RotatedPillarBlock(denseLog(Blocks.f_50049_)));
    public static final RegistryObject<Block> DENSE_LOG = block("dense_log",
            () -> new Strippable(denseLog(Blocks.f_50004_), STRIPPED_DENSE_LOG));
    public static final RegistryObject<Block> DENSE_WOOD = block("dense_wood",
            () -> new Strippable(denseLog(Blocks.f_50043_), STRIPPED_DENSE_WOOD));
    public static final RegistryObject<Block> DENSE_PLANKS = block("dense_planks",
            () -> new Block(dense(Blocks.f_50745_)));
    public static final RegistryObject<Block> DENSE_STAIRS = block("dense_stairs",
            () -> new StairBlock(() -> DENSE_PLANKS.get().m_49966_(), dense(Blocks.f_50373_)));
    public static final RegistryObject<Block> DENSE_SLAB = block("dense_slab",
            () -> new SlabBlock(dense(Blocks.f_50403_)));
    public static final RegistryObject<Block> DENSE_FENCE = block("dense_fence",
            () -> new FenceBlock(dense(Blocks.f_50483_)));
    public static final RegistryObject<Block> DENSE_FENCE_GATE = block("dense_fence_gate",
            () -> new FenceGateBlock(dense(Blocks.f_50478_), DENSE_TYPE));
    public static final RegistryObject<Block> DENSE_DOOR = block("dense_door",
            () -> new DoorBlock(dense(Blocks.f_50488_), BlockSetType.f_271528_));
    public static final RegistryObject<Block> DENSE_TRAPDOOR = block("dense_trapdoor",
            () -> new TrapDoorBlock(dense(Blocks.f_50221_), BlockSetType.f_271528_));
    /**
     * The button builds from m_60926_ directly instead of dense(), so it does not get the
     * MapColor.f_283748_ setting the other dense pieces share.
     */
    public static final RegistryObject<Block> DENSE_BUTTON = block("dense_button",
            () -> new ButtonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50309_),
                    BlockSetType.f_271528_, 30, true));
    /**
     * With Sensitivity.EVERYTHING the plate reacts to any entity, not only living ones.
     */
    public static final RegistryObject<Block> DENSE_PRESSURE_PLATE = block("dense_pressure_plate",
            () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING, dense(Blocks.f_50172_), BlockSetType.f_271528_));
    /**
     * The leaves use MapColor.f_283913_, as forgestone does, rather than the dense colour.
     */
    public static final RegistryObject<Block> DENSE_LEAVES = block("dense_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50055_).m_284180_(MapColor.f_283913_)));

    // ---------- Mobs ----------
    public static final RegistryObject<EntityType<DwarfEntity>> DWARF = ENTITIES.register("dwarf",
            () -> EntityType.Builder.m_20704_(DwarfEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.75F, 1.45F).m_20702_(10).m_20717_(1)
                    .m_20712_("ralsania:dwarf"));
    /**
     * The egg receives the DWARF RegistryObject itself, so the entity type is resolved later;
     * items registered directly like this bypass block() and are added to ALL in the static block.
     */
    public static final RegistryObject<Item> DWARF_SPAWN_EGG = ITEMS.register("dwarf_spawn_egg",
            () -> new ForgeSpawnEggItem(DWARF, 0xC8783A, 0x6A6A70, new Item.Properties()));
    /**
     * Registered under MobCategory.MONSTER, while DWARF uses CREATURE; m_20719_ appears only on
     * this builder and m_20717_ only on the dwarf's.
     */
    public static final RegistryObject<EntityType<EmberBoarEntity>> EMBER_BOAR = ENTITIES.register("ember_boar",
            () -> EntityType.Builder.m_20704_(EmberBoarEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.4F, 2.5F).m_20719_().m_20702_(10)
                    .m_20712_("ralsania:ember_boar"));
    public static final RegistryObject<Item> EMBER_BOAR_SPAWN_EGG = ITEMS.register("ember_boar_spawn_egg",
            () -> new ForgeSpawnEggItem(EMBER_BOAR, 0x2A2220, 0xFF6A1E, new Item.Properties()));
    /**
     * Anonymous Item subclass whose tooltip override appends one gold line from the translation
     * key on each call, ignoring level and flag.
     */
    public static final RegistryObject<Item> BOAR_TUSK = ITEMS.register("boar_tusk",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.boar_tusk").m_130940_(ChatFormatting.GOLD));
                }
            });

    static {
        // This block runs after the fields declared above it, so all three objects are non-null
        // here; placed above those declarations it would add nulls to ALL.
        ALL.add(DWARF_SPAWN_EGG);
        ALL.add(EMBER_BOAR_SPAWN_EGG);
        ALL.add(BOAR_TUSK);
    }

    // ---------- Registration ----------
    public static void register(IEventBus modBus) {
        // Attaches the three deferred registers so that their queued suppliers run on the mod
        // bus's registry events.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        // Both listeners go on the mod bus, where Forge fires attribute creation and spawn
        // placement registration.
        modBus.addListener(ForgeWorld::attributes);
        modBus.addListener(ForgeWorld::spawnPlacements);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Each living entity type needs an attribute map before it can spawn; both types get one
        // built from their entity classes' createAttributes().
        event.put(DWARF.get(), DwarfEntity.createAttributes().m_22265_());
        event.put(EMBER_BOAR.get(), EmberBoarEntity.createAttributes().m_22265_());
    }

    /** Both mobs spawn on the ground; the dwarf uses mob spawn rules, the ember boar monster spawn rules. */
    private static void spawnPlacements(SpawnPlacementRegisterEvent event) {
        // REPLACE overrides any placement already registered for the type, so these settings win
        // over earlier ones.
        event.register(DWARF.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(EMBER_BOAR.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::m_219019_,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
