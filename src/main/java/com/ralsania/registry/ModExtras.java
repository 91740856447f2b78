/*
 * Declares the deferred block, item and block entity type entries for the mana wood set, the
 * ritual altar, the nature quarry and its marker, the mastery table, the nature battery and
 * assorted items, all as static fields in the ralsania namespace. Each entry holds a supplier that
 * Forge calls only when that registry is filled. This is why a block can point to a field declared
 * later, and why items and block entity types can call get() on blocks. Nothing is registered
 * until register attaches the three registers to the mod event bus.
 */
package com.ralsania.registry;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** Registers the mana wood set, ritual, quarry, mastery and battery blocks, and assorted items. */
public final class ModExtras {
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private ModExtras() {}

    /**
     * All three registers use the "ralsania" namespace. An entry's full id is that namespace
     * plus its registry name, and saved worlds refer to it by that id.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    /**
     * Items go into a separate registry from blocks. An item can therefore reuse its block's name,
     * such as mana_log, without a clash.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    /**
     * The block entity type entries below call get() on blocks inside their suppliers. This works
     * only because Forge fills the block registry before the block entity type registry.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    // Mana Tree: the configured feature the mana sapling grows into.
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>
            MANA_TREE = net.minecraft.resources.ResourceKey.m_135785_(
                    net.minecraft.core.registries.Registries.f_256911_,
                    new net.minecraft.resources.ResourceLocation("ralsania", "mana_tree"));
    /**
     * The stripped partner is passed as a supplier, so it is read only when the log needs it, not
     * while this log is being built. Reading the later field directly here would be an illegal
     * forward reference, or would meet an empty RegistryObject. The state lambda ignores its
     * argument and returns 3 for every state.
     */
    public static final RegistryObject<Block> MANA_LOG = BLOCKS.register("mana_log",
            () -> new com.ralsania.block.ManaWood.Log(BlockBehaviour.Properties.m_60926_(Blocks.f_49999_)
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283869_).m_60953_(s -> 3),
                    () -> ModExtras.STRIPPED_MANA_LOG.get()));
    /**
     * The planks also supply the base state for the stairs.
     */
    public static final RegistryObject<Block> MANA_PLANKS = BLOCKS.register("mana_planks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_)
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283869_)));
    /**
     * The lambda returns 6 whatever block state it is given.
     */
    public static final RegistryObject<Block> MANA_LEAVES = BLOCKS.register("mana_leaves",
            () -> new com.ralsania.block.ManaLeavesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283869_).m_60953_(s -> 6)));
    /** Grows into the Mana Tree feature. */
    public static final RegistryObject<Block> MANA_SAPLING = BLOCKS.register("mana_sapling",
            () -> new net.minecraft.world.level.block.SaplingBlock(new net.minecraft.world.level.block.grower.AbstractTreeGrower() {
                // The grower returns the same MANA_TREE key whatever random source and flag it is
                // given, so every growth attempt asks for one feature. The key is only a name.
                // Growth depends on a configured feature existing under ralsania:mana_tree.
                @Override protected net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>
                        m_213888_(net.minecraft.util.RandomSource r, boolean s) { return MANA_TREE; }
            }, BlockBehaviour.Properties.m_60926_(Blocks.f_50746_).m_60953_(s -> 5)));

    /**
     * Starts from the given block's properties and adds the map colour shared by the log, planks
     * and leaves. Every mana wood block built through this helper gets that colour.
     */
    private static BlockBehaviour.Properties wood(Block like) {
        // The colour is applied after the copy, so it overrides whatever colour the copied block
        // had.
        return BlockBehaviour.Properties.m_60926_(like)
                .m_284180_(net.minecraft.world.level.material.MapColor.f_283869_);
    }

    // pure bark (all four sides) and matching stripped variants
    public static final RegistryObject<Block> MANA_WOOD = BLOCKS.register("mana_wood",
            () -> new com.ralsania.block.ManaWood.Log(wood(Blocks.f_50011_).m_60953_(s -> 3),
                    () -> ModExtras.STRIPPED_MANA_WOOD.get()));
    /**
     * A plain RotatedPillarBlock with no stripped partner, so the log-to-stripped chain ends here.
     * MANA_WOOD pairs with STRIPPED_MANA_WOOD in the same way.
     */
    public static final RegistryObject<Block> STRIPPED_MANA_LOG = BLOCKS.register("stripped_mana_log",
            () -> new net.minecraft.world.level.block.RotatedPillarBlock(wood(Blocks.f_50010_).m_60953_(s -> 3)));
    /**
     * Like the stripped log, this is the end point of a strip chain, here from MANA_WOOD, and it
     * has no partner of its own.
     */
    public static final RegistryObject<Block> STRIPPED_MANA_WOOD = BLOCKS.register("stripped_mana_wood",
            () -> new net.minecraft.world.level.block.RotatedPillarBlock(wood(Blocks.f_50044_).m_60953_(s -> 3)));

    // signs; their block entity types are shared with the ancestral signs
    public static final RegistryObject<Block> MANA_SIGN = BLOCKS.register("mana_sign",
            () -> new com.ralsania.block.ManaWood.Standing(wood(Blocks.f_50095_)));
    /**
     * lootFrom takes its drops from the standing sign's loot table. The wall sign needs no loot
     * table of its own and drops what a standing mana sign drops.
     */
    public static final RegistryObject<Block> MANA_WALL_SIGN = BLOCKS.register("mana_wall_sign",
            () -> new com.ralsania.block.ManaWood.Wall(wood(Blocks.f_50158_).lootFrom(MANA_SIGN)));

    /**
     * The hanging sign pair mirrors the standing pair. MANA_HANGING_SIGN_ITEM places both, and
     * they share MANA_HANGING_SIGN_ENTITY.
     */
    public static final RegistryObject<Block> MANA_HANGING_SIGN = BLOCKS.register("mana_hanging_sign",
            () -> new com.ralsania.block.ManaWood.Ceiling(wood(Blocks.f_244319_)));
    /**
     * Takes its drops from MANA_HANGING_SIGN through lootFrom, in the same way the wall sign uses
     * MANA_SIGN.
     */
    public static final RegistryObject<Block> MANA_WALL_HANGING_SIGN = BLOCKS.register("mana_wall_hanging_sign",
            () -> new com.ralsania.block.ManaWood.WallHanging(
                    wood(Blocks.f_244093_).lootFrom(MANA_HANGING_SIGN)));

    // full wood set beyond log/wood/planks/leaves/sapling
    public static final RegistryObject<Block> MANA_STAIRS = BLOCKS.register("mana_stairs",
            () -> new net.minecraft.world.level.block.StairBlock(() -> MANA_PLANKS.get().m_49966_(),
                    wood(Blocks.f_50086_)));
    /**
     * The slab and fence below go through wood(), so they share the mana map colour.
     */
    public static final RegistryObject<Block> MANA_SLAB = BLOCKS.register("mana_slab",
            () -> new net.minecraft.world.level.block.SlabBlock(wood(Blocks.f_50398_)));
    public static final RegistryObject<Block> MANA_FENCE = BLOCKS.register("mana_fence",
            () -> new net.minecraft.world.level.block.FenceBlock(wood(Blocks.f_50132_)));
    /**
     * Uses the same vanilla WoodType constant that the shown code gives it. Changing it alters the
     * gate's wood-type behaviour separately from the door set type below.
     */
    public static final RegistryObject<Block> MANA_FENCE_GATE = BLOCKS.register("mana_fence_gate",
            () -> new net.minecraft.world.level.block.FenceGateBlock(wood(Blocks.f_50192_),
                    net.minecraft.world.level.block.state.properties.WoodType.f_61830_));
    /**
     * The door, trapdoor, button and pressure plate all pass the same BlockSetType constant.
     * Changing one without the others would make the set behave unevenly.
     */
    public static final RegistryObject<Block> MANA_DOOR = BLOCKS.register("mana_door",
            () -> new net.minecraft.world.level.block.DoorBlock(wood(Blocks.f_50154_),
                    net.minecraft.world.level.block.state.properties.BlockSetType.f_271198_));
    /**
     * Shares the door's BlockSetType constant.
     */
    public static final RegistryObject<Block> MANA_TRAPDOOR = BLOCKS.register("mana_trapdoor",
            () -> new net.minecraft.world.level.block.TrapDoorBlock(wood(Blocks.f_50216_),
                    net.minecraft.world.level.block.state.properties.BlockSetType.f_271198_));
    /**
     * Unlike the other wood pieces, the button builds its properties directly rather than through
     * wood(), so the mana map colour is not applied to it. The two trailing arguments are passed
     * to the ButtonBlock constructor as they stand.
     */
    public static final RegistryObject<Block> MANA_BUTTON = BLOCKS.register("mana_button",
            () -> new net.minecraft.world.level.block.ButtonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50251_),
                    net.minecraft.world.level.block.state.properties.BlockSetType.f_271198_, 30, true));
    /**
     * Sensitivity.EVERYTHING makes the plate react to any entity, not only to mobs.
     */
    public static final RegistryObject<Block> MANA_PRESSURE_PLATE = BLOCKS.register("mana_pressure_plate",
            () -> new net.minecraft.world.level.block.PressurePlateBlock(
                    net.minecraft.world.level.block.PressurePlateBlock.Sensitivity.EVERYTHING,
                    wood(Blocks.f_50167_), net.minecraft.world.level.block.state.properties.BlockSetType.f_271198_));
    /**
     * The altar and MASTERY_TABLE use the same property chain except for the map colour and the
     * constant their state lambdas return: 9 here and 10 for the table.
     */
    public static final RegistryObject<Block> RITUAL_ALTAR = BLOCKS.register("ritual_altar",
            () -> new com.ralsania.ritual.RitualAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283889_)
                    .m_60913_(4.0F, 1200.0F).m_60918_(net.minecraft.world.level.block.SoundType.f_56742_)
                    .m_60953_(s -> 9).m_60955_().m_60999_()));
    /**
     * Same chain shape as the altar, but with a different map colour, sound and lambda constant, a
     * second strength argument of 12.0F rather than 1200.0F, and no m_60955_ call.
     */
    public static final RegistryObject<Block> NATURE_QUARRY = BLOCKS.register("nature_quarry",
            () -> new com.ralsania.ritual.NatureQuarryBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283784_)
                    .m_60913_(4.0F, 12.0F).m_60918_(net.minecraft.world.level.block.SoundType.f_56743_)
                    .m_60953_(s -> 5).m_60999_()));
    // quarry marker: no collision, breaks instantly, destroyed when pushed
    public static final RegistryObject<Block> QUARRY_MARKER = BLOCKS.register("quarry_marker",
            () -> new com.ralsania.ritual.QuarryMarkerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283916_)
                    .m_60910_().m_60966_().m_60953_(s -> 10)
                    .m_60918_(net.minecraft.world.level.block.SoundType.f_154654_)
                    .m_278166_(net.minecraft.world.level.material.PushReaction.DESTROY)));
    // Mastery Table
    public static final RegistryObject<Block> MASTERY_TABLE = BLOCKS.register("mastery_table",
            () -> new com.ralsania.mastery.MasteryTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283772_)
                    .m_60913_(4.0F, 1200.0F).m_60918_(net.minecraft.world.level.block.SoundType.f_56742_)
                    .m_60953_(s -> 10).m_60955_().m_60999_()));
    /**
     * The type is valid only for the block passed to the builder. Its supplier calls
     * MASTERY_TABLE.get(), so it must run after block registration. The same holds for every block
     * entity type entry here.
     */
    public static final RegistryObject<BlockEntityType<com.ralsania.mastery.MasteryTableBlockEntity>>
            MASTERY_TABLE_ENTITY = BLOCK_ENTITIES.register("mastery_table",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.mastery.MasteryTableBlockEntity::new,
                            MASTERY_TABLE.get()).m_58966_(null));
    // The ancestral signs share this block entity type.
    public static final RegistryObject<BlockEntityType<com.ralsania.block.ManaWood.Sign>>
            MANA_SIGN_ENTITY = BLOCK_ENTITIES.register("mana_sign",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.block.ManaWood.Sign::new,
                            MANA_SIGN.get(), MANA_WALL_SIGN.get(),
                            com.ralsania.ancestral.ModAncestral.SIGN.get(),
                            com.ralsania.ancestral.ModAncestral.WALL_SIGN.get()).m_58966_(null));
    /**
     * Lists four blocks: the mana hanging and wall hanging signs plus the two ancestral hanging
     * signs. A ManaWood.HangingSign entity is therefore accepted on any of them, and those
     * ancestral blocks must already be registered when this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<com.ralsania.block.ManaWood.HangingSign>>
            MANA_HANGING_SIGN_ENTITY = BLOCK_ENTITIES.register("mana_hanging_sign",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.block.ManaWood.HangingSign::new,
                            MANA_HANGING_SIGN.get(), MANA_WALL_HANGING_SIGN.get(),
                            com.ralsania.ancestral.ModAncestral.HANGING_SIGN.get(),
                            com.ralsania.ancestral.ModAncestral.WALL_HANGING_SIGN.get()).m_58966_(null));
    /**
     * Bound only to RITUAL_ALTAR, so the ritual altar block entity cannot be attached to any other
     * block.
     */
    public static final RegistryObject<BlockEntityType<com.ralsania.ritual.RitualAltarBlockEntity>>
            RITUAL_ALTAR_ENTITY = BLOCK_ENTITIES.register("ritual_altar",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.ritual.RitualAltarBlockEntity::new,
                            RITUAL_ALTAR.get()).m_58966_(null));
    /**
     * Bound only to NATURE_QUARRY. The quarry marker has no block entity type in this class.
     */
    public static final RegistryObject<BlockEntityType<com.ralsania.ritual.NatureQuarryBlockEntity>>
            NATURE_QUARRY_ENTITY = BLOCK_ENTITIES.register("nature_quarry",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.ritual.NatureQuarryBlockEntity::new,
                            NATURE_QUARRY.get()).m_58966_(null));

    // block items
    public static final RegistryObject<Item> MANA_LOG_ITEM =
            ITEMS.register("mana_log", () -> new BlockItem(MANA_LOG.get(), new Item.Properties()));
    /**
     * Each plain block item wraps its block by calling get() inside the supplier. The block is
     * resolved only when items are registered, which follows block registration.
     */
    public static final RegistryObject<Item> MANA_PLANKS_ITEM =
            ITEMS.register("mana_planks", () -> new BlockItem(MANA_PLANKS.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_WOOD_ITEM =
            ITEMS.register("mana_wood", () -> new BlockItem(MANA_WOOD.get(), new Item.Properties()));
    public static final RegistryObject<Item> STRIPPED_MANA_LOG_ITEM =
            ITEMS.register("stripped_mana_log", () -> new BlockItem(STRIPPED_MANA_LOG.get(), new Item.Properties()));
    public static final RegistryObject<Item> STRIPPED_MANA_WOOD_ITEM =
            ITEMS.register("stripped_mana_wood", () -> new BlockItem(STRIPPED_MANA_WOOD.get(), new Item.Properties()));
    /**
     * SignItem takes the properties first and then the standing and wall blocks. The wall sign has
     * no item of its own, and this item is the way both blocks are placed.
     */
    public static final RegistryObject<Item> MANA_SIGN_ITEM = ITEMS.register("mana_sign",
            () -> new net.minecraft.world.item.SignItem(new Item.Properties().m_41487_(16),
                    MANA_SIGN.get(), MANA_WALL_SIGN.get()));
    /**
     * HangingSignItem takes the two blocks first and the properties last, the reverse of
     * SignItem's argument order. The blocks' order is ceiling first, then wall.
     */
    public static final RegistryObject<Item> MANA_HANGING_SIGN_ITEM = ITEMS.register("mana_hanging_sign",
            () -> new net.minecraft.world.item.HangingSignItem(MANA_HANGING_SIGN.get(),
                    MANA_WALL_HANGING_SIGN.get(), new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MANA_STAIRS_ITEM =
            ITEMS.register("mana_stairs", () -> new BlockItem(MANA_STAIRS.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_SLAB_ITEM =
            ITEMS.register("mana_slab", () -> new BlockItem(MANA_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_FENCE_ITEM =
            ITEMS.register("mana_fence", () -> new BlockItem(MANA_FENCE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_FENCE_GATE_ITEM =
            ITEMS.register("mana_fence_gate", () -> new BlockItem(MANA_FENCE_GATE.get(), new Item.Properties()));
    /**
     * DoubleHighBlockItem is used because the door occupies two blocks. A plain BlockItem would
     * not place the upper half.
     */
    public static final RegistryObject<Item> MANA_DOOR_ITEM =
            ITEMS.register("mana_door", () -> new net.minecraft.world.item.DoubleHighBlockItem(MANA_DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_TRAPDOOR_ITEM =
            ITEMS.register("mana_trapdoor", () -> new BlockItem(MANA_TRAPDOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_BUTTON_ITEM =
            ITEMS.register("mana_button", () -> new BlockItem(MANA_BUTTON.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_PRESSURE_PLATE_ITEM =
            ITEMS.register("mana_pressure_plate", () -> new BlockItem(MANA_PRESSURE_PLATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MANA_LEAVES_ITEM =
            ITEMS.register("mana_leaves", () -> new BlockItem(MANA_LEAVES.get(), new Item.Properties()));
    /**
     * The sapling is the one wood-set item given a rarity (UNCOMMON); the other wood block items
     * use default properties.
     */
    public static final RegistryObject<Item> MANA_SAPLING_ITEM = ITEMS.register("mana_sapling",
            () -> new BlockItem(MANA_SAPLING.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> RITUAL_ALTAR_ITEM = ITEMS.register("ritual_altar",
            () -> new BlockItem(RITUAL_ALTAR.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The mastery table's item is EPIC, one tier above the altar's RARE.
     */
    public static final RegistryObject<Item> MASTERY_TABLE_ITEM = ITEMS.register("mastery_table",
            () -> new BlockItem(MASTERY_TABLE.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    /** Spawner key; shows a description line in its tooltip. */
    public static final RegistryObject<Item> SPAWNER_KEY = ITEMS.register("spawner_key",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)) {
                // The anonymous subclass overrides only the tooltip method. It appends its line
                // for every stack and tooltip flag, and ignores the stack, level and flag
                // arguments.
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                                    java.util.List<net.minecraft.network.chat.Component> tip,
                                    TooltipFlag flag) {
                    // The string is a translation key, so the visible text comes from the language
                    // files and a missing entry shows the key itself. ChatFormatting.GRAY styles
                    // only this appended line.
                    tip.add(net.minecraft.network.chat.Component.m_237115_("item.ralsania.spawner_key.desc")
                            .m_130940_(net.minecraft.ChatFormatting.GRAY));
                }
            });

    /**
     * The four spawner upgrades share SpawnerUpgradeItem and differ only in the Kind value and
     * their rarity. Rarity is set per item, not by Kind: CHUNK is EPIC, SPEED is UNCOMMON, and
     * COUNT and DORMANT are RARE.
     */
    public static final RegistryObject<Item> SPAWNER_UPGRADE_SPEED = ITEMS.register("spawner_upgrade_speed",
            () -> new com.ralsania.item.SpawnerUpgradeItem(com.ralsania.item.SpawnerUpgradeItem.Kind.SPEED,
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SPAWNER_UPGRADE_CHUNK = ITEMS.register("spawner_upgrade_chunk",
            () -> new com.ralsania.item.SpawnerUpgradeItem(com.ralsania.item.SpawnerUpgradeItem.Kind.CHUNK,
                    new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> SPAWNER_UPGRADE_COUNT = ITEMS.register("spawner_upgrade_count",
            () -> new com.ralsania.item.SpawnerUpgradeItem(com.ralsania.item.SpawnerUpgradeItem.Kind.COUNT,
                    new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> SPAWNER_UPGRADE_DORMANT = ITEMS.register("spawner_upgrade_dormant",
            () -> new com.ralsania.item.SpawnerUpgradeItem(com.ralsania.item.SpawnerUpgradeItem.Kind.DORMANT,
                    new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The codex shares its property chain shape with LIMIT_BREAKER: EPIC rarity, a stack size
     * argument of 1 and a trailing m_41486_ call.
     */
    public static final RegistryObject<Item> MASTERY_CODEX =
            ITEMS.register("mastery_codex", () -> new com.ralsania.mastery.MasteryCodexItem(
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    /**
     * Placing this item puts down NATURE_QUARRY, which then gets its block entity through
     * NATURE_QUARRY_ENTITY.
     */
    public static final RegistryObject<Item> NATURE_QUARRY_ITEM = ITEMS.register("nature_quarry",
            () -> new BlockItem(NATURE_QUARRY.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The marker item uses default properties with no rarity, unlike the quarry item above.
     */
    public static final RegistryObject<Item> QUARRY_MARKER_ITEM = ITEMS.register("quarry_marker",
            () -> new BlockItem(QUARRY_MARKER.get(), new Item.Properties()));
    /**
     * Same pattern as the spawner key: an anonymous Item whose only override appends one gray
     * translated line for every stack. It also uses the stack-size call with 16, as the sponge
     * upgrade does.
     */
    public static final RegistryObject<Item> QUARRY_SPEED_UPGRADE = ITEMS.register("quarry_speed_upgrade",
            () -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)) {
                @Override
                public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
                                    java.util.List<net.minecraft.network.chat.Component> tip,
                                    TooltipFlag flag) {
                    // Its key begins with tooltip., whereas the spawner key's begins with item.
                    // and ends in .desc, so the language file entries must follow each key
                    // exactly.
                    tip.add(net.minecraft.network.chat.Component.m_237115_(
                            "tooltip.ralsania.quarry_speed_upgrade")
                            .m_130940_(net.minecraft.ChatFormatting.GRAY));
                }
            });
    /**
     * Identical to the speed upgrade apart from the registry name and the tooltip key.
     */
    public static final RegistryObject<Item> QUARRY_SPONGE_UPGRADE = ITEMS.register("quarry_sponge_upgrade",
            () -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)) {
                @Override
                public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
                                    java.util.List<net.minecraft.network.chat.Component> tip,
                                    TooltipFlag flag) {
                    // The key must match the language file entry exactly, or the key text itself
                    // is shown.
                    tip.add(net.minecraft.network.chat.Component.m_237115_(
                            "tooltip.ralsania.quarry_sponge_upgrade")
                            .m_130940_(net.minecraft.ChatFormatting.GRAY));
                }
            });

    // Mana Fruit
    public static final RegistryObject<Item> MANA_FRUIT =
            ITEMS.register("mana_fruit", () -> new com.ralsania.item.ManaFruitItem(new Item.Properties()
                    .m_41497_(Rarity.UNCOMMON).m_41489_(
                            new net.minecraft.world.food.FoodProperties.Builder()
                                    .m_38760_(4).m_38758_(0.6f).m_38765_().m_38767_())));

    /**
     * The override returns true for every stack, whatever its contents, so every alpha fang gets
     * the same answer. The argument 1 goes to the stack-size call, as on the teleport crystals and
     * codex.
     */
    public static final RegistryObject<Item> ALPHA_FANG =
            ITEMS.register("alpha_fang", () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)) {
                @Override
                public boolean m_5812_(ItemStack stack) { return true; }
            });

    /**
     * Built with the same food builder chain as MANA_FRUIT. It differs only in the float argument,
     * which is 1.2f here against 0.6f, and in its item class and rarity.
     */
    public static final RegistryObject<Item> ENCHANTED_MANA_FRUIT =
            ITEMS.register("enchanted_mana_fruit", () ->
                    new com.ralsania.item.EnchantedManaFruitItem(new Item.Properties().m_41497_(Rarity.EPIC)
                            .m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
                                    .m_38760_(4).m_38758_(1.2f).m_38765_().m_38767_())));

    // Lunar Fragment
    public static final RegistryObject<Item> LUNAR_FRAGMENT =
            ITEMS.register("lunar_fragment", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    // Teleport crystals (the boolean marks the stable variant) and the Home Pearl.
    public static final RegistryObject<Item> TELEPORT_CRYSTAL =
            ITEMS.register("teleport_crystal", () -> new com.ralsania.item.TeleportCrystalItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), false));
    /**
     * Passes true where TELEPORT_CRYSTAL passes false, and is EPIC rather than RARE. Otherwise
     * both crystals share the same class and stack-size argument.
     */
    public static final RegistryObject<Item> STABLE_TELEPORT_CRYSTAL =
            ITEMS.register("stable_teleport_crystal", () -> new com.ralsania.item.TeleportCrystalItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), true));
    /**
     * The Home Pearl uses a stack-size argument of 16, unlike the teleport crystals' 1.
     */
    public static final RegistryObject<Item> HOME_PEARL =
            ITEMS.register("home_pearl", () -> new com.ralsania.item.HomePearlItem(
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    // Elemental Armor
    public static final RegistryObject<Item> ELEMENTAL_HELMET =
            ITEMS.register("elemental_helmet", () -> new com.ralsania.item.ElementalArmorItem(ArmorItem.Type.HELMET, new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The four elemental pieces share one class and differ only in the ArmorItem.Type slot and
     * registry name.
     */
    public static final RegistryObject<Item> ELEMENTAL_CHESTPLATE =
            ITEMS.register("elemental_chestplate", () -> new com.ralsania.item.ElementalArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> ELEMENTAL_LEGGINGS =
            ITEMS.register("elemental_leggings", () -> new com.ralsania.item.ElementalArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> ELEMENTAL_BOOTS =
            ITEMS.register("elemental_boots", () -> new com.ralsania.item.ElementalArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().m_41497_(Rarity.RARE)));
    // Mage Armor
    public static final RegistryObject<Item> MAGE_HELMET =
            ITEMS.register("mage_hat", () -> new com.ralsania.item.MageArmorItem(ArmorItem.Type.HELMET, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * The registry ids of the mage set (mage_hat, mage_robe, mage_pants) differ from the field
     * names. Lookups, models and lang keys must use the ids, not the field names.
     */
    public static final RegistryObject<Item> MAGE_CHESTPLATE =
            ITEMS.register("mage_robe", () -> new com.ralsania.item.MageArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> MAGE_LEGGINGS =
            ITEMS.register("mage_pants", () -> new com.ralsania.item.MageArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> MAGE_BOOTS =
            ITEMS.register("mage_boots", () -> new com.ralsania.item.MageArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // Nature Battery: block, block entity and item
    public static final RegistryObject<Block> NATURE_BATTERY =
            BLOCKS.register("nature_battery", () -> new com.ralsania.block.NatureBatteryBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(net.minecraft.world.level.material.MapColor.f_283916_)
                            .m_60913_(2.0f, 6.0f).m_60918_(net.minecraft.world.level.block.SoundType.f_56744_)
                            .m_60953_(s -> 6).m_60955_().m_60999_()
                            .m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false)));
    /**
     * Bound only to NATURE_BATTERY, and its supplier runs after block registration. The battery
     * block's two trailing predicates return false for every state, level and position.
     */
    public static final RegistryObject<BlockEntityType<com.ralsania.block.NatureBatteryBlockEntity>>
            NATURE_BATTERY_ENTITY = BLOCK_ENTITIES.register("nature_battery",
                    () -> BlockEntityType.Builder.m_155273_(com.ralsania.block.NatureBatteryBlockEntity::new,
                            NATURE_BATTERY.get()).m_58966_(null));
    /**
     * The item is built around the battery block itself rather than a plain BlockItem, so placing
     * and tooltip behaviour come from NatureBatteryItem.
     */
    public static final RegistryObject<Item> NATURE_BATTERY_ITEM =
            ITEMS.register("nature_battery", () -> new com.ralsania.item.NatureBatteryItem(
                    NATURE_BATTERY.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * A plain Item with only an UNCOMMON rarity and no overrides.
     */
    public static final RegistryObject<Item> MANA_THREAD =
            ITEMS.register("mana_thread", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // Mana Bow, 640 durability
    public static final RegistryObject<Item> MANA_BOW = ITEMS.register("mana_bow",
            () -> new com.ralsania.item.ManaBowItem(new Item.Properties().m_41503_(640)
                    .m_41497_(Rarity.RARE)));

    // Limit Breaker
    public static final RegistryObject<Item> LIMIT_BREAKER = ITEMS.register("limit_breaker",
            () -> new com.ralsania.item.LimitBreakerItem(new Item.Properties().m_41487_(1)
                    .m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Attaches all three registers to the given bus; the order of the three calls here does not
     * decide the order in which Forge fills the registries. Call it once, while the mod is being
     * constructed. Before the registry events fire, calling get() on any field here finds nothing
     * registered.
     */
    public static void register(IEventBus bus) { BLOCKS.register(bus); ITEMS.register(bus); BLOCK_ENTITIES.register(bus); }
}
