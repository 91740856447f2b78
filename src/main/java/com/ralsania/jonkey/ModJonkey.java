/*
 * Declares deferred registers in the ralsania namespace for three entity types, three items, one
 * structure type and one structure piece type. register must be called with the mod event bus so
 * the registers attach and the attribute listener for the Jonkey is installed. The arena structure
 * reads ARENA and ARENA_PIECE through get, so both must be registered before world generation
 * runs.
 */
package com.ralsania.jonkey;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registries for the Jonkey entities, items and arena structure. */
public final class ModJonkey {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "ralsania");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "ralsania");

    /**
     * Hitbox 1.7 wide and 2.6 tall; the id string passed last must match the registry name jonkey.
     */
    public static final RegistryObject<EntityType<JonkeyEntity>> JONKEY = ENTITIES.register("jonkey",
            () -> EntityType.Builder.m_20704_(JonkeyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7f, 2.6f).m_20702_(12).m_20717_(1)
                    .m_20712_("ralsania:jonkey"));

    public static final RegistryObject<EntityType<RollingBoulderEntity>> ROLLING_BOULDER =
            ENTITIES.register("rolling_boulder",
                    () -> EntityType.Builder.<RollingBoulderEntity>m_20704_(RollingBoulderEntity::new, MobCategory.MISC)
                            .m_20699_(2.2f, 2.2f).m_20702_(10).m_20717_(1)
                            .m_20712_("ralsania:rolling_boulder"));

    /**
     * Field name BOULDER differs from the registered id thrown_block; data and lookups use the id.
     */
    public static final RegistryObject<EntityType<ThrownBlockEntity>> BOULDER =
            ENTITIES.register("thrown_block",
                    () -> EntityType.Builder.<ThrownBlockEntity>m_20704_(ThrownBlockEntity::new, MobCategory.MISC)
                            .m_20699_(1f, 1f).m_20702_(10).m_20717_(1)
                            .m_20716_()
                            .m_20712_("ralsania:thrown_block"));

    // The necklace in its broken and repaired forms.
    public static final RegistryObject<Item> BROKEN_NECKLACE =
            ITEMS.register("broken_primate_necklace",
                    () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)) {
                        // Adds a single grey translated line, keyed by the item id, to the
                        // tooltip.
                        public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
                            tooltip.add(Component.m_237115_(
                                    "tooltip.ralsania.broken_primate_necklace").m_130940_(ChatFormatting.GRAY));
                        }
                    });
    public static final RegistryObject<Item> NECKLACE =
            ITEMS.register("primate_necklace",
                    () -> new PrimateNecklaceItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * Takes the JONKEY RegistryObject, not a resolved type, so the egg can be built before the
     * entity type exists; the two ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> EGG =
            ITEMS.register("jonkey_spawn_egg",
                    () -> new ForgeSpawnEggItem(JONKEY, 0x2A2522, 0x8C8C8C, new Item.Properties()));

    /**
     * The outer lambda is the deferred supplier; the inner one is the StructureType itself,
     * returning the arena codec.
     */
    public static final RegistryObject<StructureType<JonkeyArenaStructure>>
            ARENA = TYPES.register("jonkey_arena", () -> () -> JonkeyArenaStructure.CODEC);
    /**
     * The cast picks the CompoundTag constructor of Piece, which rebuilds saved pieces when
     * structures load.
     */
    public static final RegistryObject<StructurePieceType>
            ARENA_PIECE = PIECES.register("jonkey_arena",
                    () -> (StructurePieceType.ContextlessType) JonkeyArenaStructure.Piece::new);

    private ModJonkey() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        TYPES.register(modBus);
        PIECES.register(modBus);
        modBus.addListener(ModJonkey::attributes);
        PrimateTree.TREE.nodes.size(); // touch the tree so it is built during mod construction
    }

    /**
     * Forge requires attributes for each living entity type; without this listener the Jonkey type
     * would have none and could not spawn.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(JONKEY.get(), JonkeyEntity.createAttributes().m_22265_());
    }

    /**
     * Fixed order list; List.of returns an unmodifiable list, so callers cannot add to it.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(BROKEN_NECKLACE, NECKLACE, EGG);
    }
}
