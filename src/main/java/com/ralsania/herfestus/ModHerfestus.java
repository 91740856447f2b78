/*
 * Declares deferred registers for entities, blocks, block entities, menus, items, structure types
 * and structure pieces, and fills them through static fields. register attaches each register to
 * the mod event bus and adds the attribute listener; the RegistryObject fields hold values only
 * once that registration has run. Several suppliers read other entries: each block item calls its
 * block's get, and the block entity type calls FORGE_HEART.get(). Those blocks must therefore be
 * filled before those suppliers run. creativeItems hands out a fixed list of the item entries.
 */
package com.ralsania.herfestus;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every registration under the "ralsania" namespace. Entries are suppliers, so nothing is
 * built until its deferred register fires.
 */
public final class ModHerfestus {
    /**
     * Static holder only; nothing creates an instance.
     */
    private ModHerfestus() {
    }

    /**
     * Every register uses the ralsania namespace, so each entry's id is ralsania: plus the name
     * passed to register.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    /**
     * The string given to m_20712_ repeats this entry's full id, as it does for the other three
     * entity types.
     */
    public static final RegistryObject<EntityType<HerfestusEntity>> HERFESTUS =
            ENTITIES.register("herfestus", () -> EntityType.Builder.m_20704_(HerfestusEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 2.5F).m_20702_(16).m_20719_().m_20717_(1)
                    .m_20712_("ralsania:herfestus"));

    /**
     * Both MISC types, this one and GIANT_HAMMER, add m_20716_, which the two MONSTER types leave
     * out. They differ only in the pair given to m_20699_ and the m_20702_ value (12 here, 16
     * there).
     */
    public static final RegistryObject<EntityType<ThrownWeaponEntity>> WEAPON =
            ENTITIES.register("thrown_weapon", () -> EntityType.Builder.m_20704_(ThrownWeaponEntity::new, MobCategory.MISC)
                    .m_20699_(1, 1).m_20702_(12).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("ralsania:thrown_weapon"));

    public static final RegistryObject<EntityType<GiantHammerEntity>> GIANT_HAMMER =
            ENTITIES.register("giant_hammer", () -> EntityType.Builder.m_20704_(GiantHammerEntity::new, MobCategory.MISC)
                    .m_20699_(3, 6).m_20702_(16).m_20717_(1).m_20716_().m_20719_()
                    .m_20712_("ralsania:giant_hammer"));

    /**
     * Same builder chain as HERFESTUS except for the pair 1 by 2.9 given to m_20699_.
     */
    public static final RegistryObject<EntityType<HerfestusMasterEntity>> HERFESTUS_MASTER =
            ENTITIES.register("herfestus_master", () -> EntityType.Builder.m_20704_(HerfestusMasterEntity::new, MobCategory.MONSTER)
                    .m_20699_(1, 2.9F).m_20702_(16).m_20719_().m_20717_(1)
                    .m_20712_("ralsania:herfestus_master"));

    /**
     * The three anvil blocks share m_60913_(-1, 3600000), m_222994_ and m_60955_. Only ANVIL adds
     * an m_60953_ value, 12 for every state, and DORMANT_ANVIL uses a different MapColor.
     */
    public static final RegistryObject<Block> ANVIL = BLOCKS.register("herfestus_anvil",
            () -> new HerfestusAnvilBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(-1, 3600000).m_60918_(SoundType.f_56749_).m_60953_(state -> 12).m_222994_().m_60955_()));
    /**
     * Unlike the other two anvil blocks, this one gets no BlockItem in this class.
     */
    public static final RegistryObject<Block> ANVIL_PART = BLOCKS.register("herfestus_anvil_part",
            () -> new HerfestusAnvilPartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(-1, 3600000).m_60918_(SoundType.f_56749_).m_222994_().m_60955_()));
    /**
     * The supplier calls ANVIL.get(), so the block entry has to be filled before this item is
     * built; the other block items follow the same rule.
     */
    public static final RegistryObject<Item> ANVIL_ITEM = ITEMS.register("herfestus_anvil",
            () -> new BlockItem(ANVIL.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Block> DORMANT_ANVIL = BLOCKS.register("dormant_herfestus_anvil",
            () -> new DormantAnvilBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60913_(-1, 3600000).m_60918_(SoundType.f_56749_).m_222994_().m_60955_()));
    public static final RegistryObject<Item> DORMANT_ANVIL_ITEM = ITEMS.register("dormant_herfestus_anvil",
            () -> new BlockItem(DORMANT_ANVIL.get(), new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Unlike MasterHammerItem, this anonymous item returns true from m_5812_ for every stack, and
     * it also stacks only to 1 through m_41487_.
     */
    public static final RegistryObject<Item> BLADE_FRAGMENT = ITEMS.register("forged_blade_fragment",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public boolean m_5812_(ItemStack stack) {
                    return true;
                }

                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.forged_blade_fragment").m_130940_(ChatFormatting.GOLD));
                }
            });
    /**
     * FORGE_HEART and HERFESTUS_HEART use identical block properties, including an m_60953_ value
     * of 15 for every state. Only FORGE_HEART gets a block entity type.
     */
    public static final RegistryObject<Block> FORGE_HEART = BLOCKS.register("forge_heart",
            () -> new ForgeHeartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                    .m_60978_(1).m_60918_(SoundType.f_154654_).m_60953_(state -> 15).m_60955_()));
    public static final RegistryObject<Item> FORGE_HEART_ITEM = ITEMS.register("forge_heart",
            () -> new BlockItem(FORGE_HEART.get(), new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The block entity type is bound to FORGE_HEART alone, and its supplier reads that block with
     * get, so the block must be registered first.
     */
    public static final RegistryObject<BlockEntityType<ForgeHeartBlock.Entity>> FORGE_HEART_ENTITY =
            BLOCK_ENTITIES.register("forge_heart", () -> BlockEntityType.Builder.m_155273_(
                    ForgeHeartBlock.Entity::new, FORGE_HEART.get()).m_58966_(null));

    /**
     * Uses the single-argument HerfestusHammerItem constructor, while MASTER_HAMMER goes through
     * MasterHammerItem, which passes 115 to this same parent.
     */
    public static final RegistryObject<Item> HAMMER = ITEMS.register("herfestus_hammer",
            () -> new HerfestusHammerItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Block> HERFESTUS_HEART = BLOCKS.register("herfestus_heart",
            () -> new HerfestusHeartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                    .m_60978_(1).m_60918_(SoundType.f_154654_).m_60953_(state -> 15).m_60955_()));
    public static final RegistryObject<Item> HERFESTUS_HEART_ITEM = ITEMS.register("herfestus_heart",
            () -> new BlockItem(HERFESTUS_HEART.get(), new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> MASTER_HAMMER = ITEMS.register("herfestus_master_hammer",
            () -> new MasterHammerItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Registered as broken_golem_core, while GOLEM_CORE_FIXED takes the id golem_core, so the
     * field names do not mirror the ids. This one also has no m_41487_ cap.
     */
    public static final RegistryObject<Item> GOLEM_CORE = ITEMS.register("broken_golem_core",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                    TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.broken_golem_core").m_130940_(ChatFormatting.GOLD));
                }
            });
    public static final RegistryObject<Item> GOLEM_CORE_FIXED = ITEMS.register("golem_core",
            () -> new GolemCoreItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * The only item here with Rarity.RARE; every other item entry uses EPIC.
     */
    public static final RegistryObject<Item> DIARY = ITEMS.register("herfestus_diary",
            () -> new HerfestusDiaryItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41486_()));
    /**
     * Static fields initialise top to bottom, so MENUS must stay above TABLE_MENU, which calls
     * MENUS.register. In register it is attached like the others.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");
    /**
     * Unlike the anvil and heart blocks, the table uses m_60913_(5, 1200) and adds m_60999_.
     */
    public static final RegistryObject<Block> TABLE = BLOCKS.register("herfestus_table",
            () -> new HerfestusTableBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60913_(5, 1200).m_60999_().m_60918_(SoundType.f_56725_).m_60953_(state -> 9)));
    public static final RegistryObject<Item> TABLE_ITEM = ITEMS.register("herfestus_table",
            () -> new BlockItem(TABLE.get(), new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The network factory ignores buf and always passes ContainerLevelAccess.f_39287_, so every
     * menu built by this factory carries that one constant as its access, whatever data arrived.
     */
    public static final RegistryObject<MenuType<HerfestusTableMenu>> TABLE_MENU = MENUS.register("herfestus_table",
            () -> IForgeMenuType.create((id, inv, buf) -> new HerfestusTableMenu(id, inv, ContainerLevelAccess.f_39287_)));

    /**
     * Passes the HERFESTUS RegistryObject itself as a supplier instead of calling get here.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("herfestus_spawn_egg",
            () -> new ForgeSpawnEggItem(HERFESTUS, 0x1E1A1C, 0xFF6A10,
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * These two registers are created from Registries keys rather than from a ForgeRegistries
     * entry, unlike the registers above.
     */
    public static final DeferredRegister<net.minecraft.world.level.levelgen.structure.StructureType<?>> TYPES = DeferredRegister
            .create(Registries.f_256938_, "ralsania");
    public static final DeferredRegister<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> PIECES = DeferredRegister
            .create(Registries.f_256786_, "ralsania");

    /**
     * The outer lambda is the supplier. The inner lambda is the StructureType itself, and it
     * returns HerfestusArena.CODEC whenever it is asked.
     */
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.StructureType<HerfestusArena>> ARENA = TYPES
            .register("herfestus_forge", () -> () -> HerfestusArena.CODEC);
    /**
     * The cast picks ContextlessType as the functional form that HerfestusArena.Piece::new
     * implements.
     */
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> ARENA_PIECE = PIECES
            .register("herfestus_forge", () -> (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType.ContextlessType) HerfestusArena.Piece::new);

    /**
     * Same two-level supplier and cast pattern as the arena entries.
     */
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.StructureType<VolcanoForge>> VOLCANO_FORGE = TYPES
            .register("volcano_forge", () -> () -> VolcanoForge.CODEC);
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> VOLCANO_FORGE_PIECE = PIECES
            .register("volcano_forge", () -> (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType.ContextlessType) VolcanoForge.Piece::new);

    /**
     * Call once with the mod event bus. Every register declared above is attached here, and the
     * listener that supplies entity attributes is added.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        ITEMS.register(modBus);
        TYPES.register(modBus);
        PIECES.register(modBus);
        modBus.addListener(ModHerfestus::attributes);
        // Touches the golem tree so its static data is loaded now
        GolemTree.TREE.nodes.size();
    }

    /**
     * Only the two MONSTER types get attribute sets; the two MISC entity types get none here.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(HERFESTUS.get(), HerfestusEntity.createAttributes().m_22265_());
        event.put(HERFESTUS_MASTER.get(), HerfestusMasterEntity.createAttributes().m_22265_());
    }

    /**
     * Returns an unmodifiable list of all twelve item entries in a fixed order. ANVIL_PART has no
     * item, so it has no place in the list.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(HAMMER, MASTER_HAMMER, FORGE_HEART_ITEM, HERFESTUS_HEART_ITEM, GOLEM_CORE, GOLEM_CORE_FIXED,
                DIARY, TABLE_ITEM, BLADE_FRAGMENT, ANVIL_ITEM, DORMANT_ANVIL_ITEM, EGG);
    }
}
