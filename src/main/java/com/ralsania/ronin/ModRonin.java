/*
 * Declares the deferred registers for entity types, items, blocks, structure types and structure
 * piece types, all in the "ralsania" namespace, and fills them with static RegistryObject entries.
 * Each entry's supplier runs only when Forge fires registration for that registry.
 * register(modBus) must be called once during mod setup. It attaches all five registers to the mod
 * event bus and adds the listener that gives both entity types their attributes. Entries that
 * depend on other entries resolve them lazily: through get() inside suppliers or methods, or by
 * passing the RegistryObject itself.
 */
package com.ralsania.ronin;

import com.ralsania.leviathan.BeastSwordItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All of the Ronin and Pantano content registered in one place: entities,
 * items, the abyssal ore block and the arena and dojo structures.
 */
public final class ModRonin {

    /**
     * Every register here uses the "ralsania" namespace, which must match the modid on the
     * event subscribers and the "ralsania:" ids passed to the entity builders.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    /**
     * Both spawn eggs, the block item and every tool and accessory go into this one register, so
     * the item supplier lambdas below all run in the same item registration pass.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /* ===== entity ===== */

    public static final RegistryObject<EntityType<RoninEntity>> RONIN = ENTITIES.register("ronin",
            () -> EntityType.Builder.<RoninEntity>m_20704_(RoninEntity::new, MobCategory.MISC)
                    .m_20699_(0.75F, 2.4F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("ralsania:ronin"));

    /* ===== items ===== */

    /** The Ronin's katana: a netherite-tier sword. */
    public static final RegistryObject<Item> KATANA = ITEMS.register("ronin_katana",
            () -> new SwordItem(Tiers.NETHERITE, 95, -2.4F,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /** The Ronin's sunglasses. */
    public static final RegistryObject<Item> SUNGLASSES = ITEMS.register("sunglasses",
            () -> new SunglassesItem(new Item.Properties().m_41487_(1)
                    .m_41497_(Rarity.EPIC).m_41486_()));

    /** The Ronin's hat. */
    public static final RegistryObject<Item> RONIN_HAT = ITEMS.register("ronin_hat",
            () -> new RoninHatItem(new Item.Properties().m_41487_(1)
                    .m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Stacks to 1 and, unlike most items here, does not call m_41486_, so its properties differ
     * from the EPIC items.
     */
    public static final RegistryObject<Item> ABYSSAL_SOUP = ITEMS.register("abyssal_soup",
            () -> new AbyssalSoupItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * A plain Item with no behaviour of its own, limited to a stack of 1.
     */
    public static final RegistryObject<Item> ABYSSAL_POT = ITEMS.register("abyssal_pot",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * The repair ingredient of ABYSS_TIER reads this entry, so it must keep its id and stay
     * registered.
     */
    public static final RegistryObject<Item> ABYSSAL_BAR = ITEMS.register("abyssal_bar",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /** Tool tier of the abyssal dagger, repaired with abyssal bars. */
    public static final Tier ABYSS_TIER = new Tier() {
        // The six overrides below give the tier's fixed values, returned unchanged on every call.
        @Override
        public int m_6609_() {
            return 3200;
        }

        @Override
        public float m_6624_() {
            return 10.0F;
        }

        @Override
        public float m_6631_() {
            return 0.0F;
        }

        @Override
        public int m_6604_() {
            return 4;
        }

        @Override
        public int m_6601_() {
            return 20;
        }

        @Override
        public Ingredient m_6282_() {
            // ABYSSAL_BAR.get() runs on each call, not when the tier is created, so the tier
            // object can exist before items are registered. Calling this before the item registry
            // is filled would fail.
            return Ingredient.m_43929_(ABYSSAL_BAR.get());
        }
    };

    /**
     * The supplier captures ABYSS_TIER, which is already built because static fields above
     * initialise first.
     */
    public static final RegistryObject<Item> ABYSSAL_DAGGER = ITEMS.register("abyssal_dagger",
            () -> new BeastSwordItem(ABYSS_TIER, 79, -1.6F, 5,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /* ===== blocks ===== */

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");

    /** Glowing ore that needs the correct tool to drop anything. */
    public static final RegistryObject<Block> ABYSSAL_ORE = BLOCKS.register("abyssal_ore",
            () -> new Block(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60913_(30.0F, 1200.0F)
                            .m_60999_()
                            .m_60953_(s -> 9)
                            .m_60918_(SoundType.f_56726_)));

    /**
     * ABYSSAL_ORE.get() is called inside the supplier, which is safe because Forge registers
     * blocks before items. The item id "abyssal_ore" matches the block id, which ties the item to
     * its block.
     */
    public static final RegistryObject<Item> ABYSSAL_ORE_ITEM = ITEMS.register("abyssal_ore",
            () -> new BlockItem(ABYSSAL_ORE.get(),
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /* ===== spawn egg ===== */

    public static final RegistryObject<Item> RONIN_SPAWN_EGG = ITEMS.register("ronin_spawn_egg",
            () -> new ForgeSpawnEggItem(RONIN, 0x2E3A5A, 0xE89AB4, new Item.Properties()));

    /* ===== Pantano ===== */

    public static final RegistryObject<EntityType<PantanoEntity>> PANTANO = ENTITIES.register("pantano",
            () -> EntityType.Builder.<PantanoEntity>m_20704_(PantanoEntity::new, MobCategory.MISC)
                    .m_20699_(0.65F, 2.05F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("ralsania:pantano"));

    /**
     * The egg receives the PANTANO RegistryObject itself, not its value, so the entity type is
     * resolved later by the egg. The two hex ints are its base and spot colours.
     */
    public static final RegistryObject<Item> PANTANO_SPAWN_EGG = ITEMS.register("pantano_spawn_egg",
            () -> new ForgeSpawnEggItem(PANTANO, 0x101012, 0xE8E8E8, new Item.Properties()));

    /* ===== Pantano arena structure ===== */

    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "ralsania");
    /**
     * Structure types and piece types live in separate registries, so the structure and its piece
     * can both use the id "pantano_arena" without clashing.
     */
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "ralsania");

    /**
     * The outer lambda is the register's supplier. The inner lambda is the StructureType itself
     * and just returns the structure's codec.
     */
    public static final RegistryObject<StructureType<PantanoArenaStructure>> PANTANO_ARENA =
            TYPES.register("pantano_arena", () -> () -> PantanoArenaStructure.CODEC);

    /**
     * The cast to ContextlessType makes the method reference bind to Piece(CompoundTag), the
     * constructor used when a saved piece is loaded from its tag.
     */
    public static final RegistryObject<StructurePieceType> PANTANO_ARENA_PIECE =
            PIECES.register("pantano_arena", () -> (StructurePieceType.ContextlessType) PantanoArenaStructure.Piece::new);

    /* ===== Ronin's Dojo structure ===== */

    public static final RegistryObject<StructureType<DojoStructure>> DOJO =
            TYPES.register("ronin_dojo", () -> () -> DojoStructure.CODEC);

    /**
     * Same pattern as PANTANO_ARENA_PIECE: the tag-reading constructor of DojoStructure.Piece
     * rebuilds saved dojo pieces.
     */
    public static final RegistryObject<StructurePieceType> DOJO_PIECE =
            PIECES.register("ronin_dojo", () -> (StructurePieceType.ContextlessType) DojoStructure.Piece::new);

    /**
     * A static holder only; nothing creates instances of it.
     */
    private ModRonin() {}

    /**
     * Must be called once with the mod event bus. If it is not, none of the RegistryObjects above
     * are ever filled, and any get() on them fails.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TYPES.register(modBus);
        PIECES.register(modBus);
        // EntityAttributeCreationEvent is posted on the mod bus, so the listener is added here
        // rather than through a Forge-bus subscriber.
        modBus.addListener(ModRonin::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // RONIN.get() and PANTANO.get() are valid here because this event fires after entity types
        // are registered. Without these entries the two entities would have no attributes.
        event.put(RONIN.get(), RoninEntity.createAttributes().m_22265_());
        event.put(PANTANO.get(), PantanoEntity.createAttributes().m_22265_());
    }
}
