/*
 * Declares the kraken content as deferred registry entries under the "ralsania" namespace: three
 * entity types, one block, seven items, a structure type and a structure piece type. register
 * attaches all five deferred registers to the mod event bus and adds the attribute listener, so it
 * must be called with that bus. Entry suppliers run later, which lets ALTAR_ITEM call ALTAR.get()
 * and EGG take KRAKEN before those entries exist. attributes gives attribute sets to the two
 * LivingEntity types. creativeItems exposes a fixed selection of the items to callers elsewhere.
 */
package com.ralsania.kraken;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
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

public final class ModKraken {
    /**
     * Every register repeats the same namespace string, so a change must be made in all five.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "ralsania");
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "ralsania");

    /**
     * Each builder is given an id string that matches its registered name with the namespace
     * prefix.
     */
    public static final RegistryObject<EntityType<KrakenEntity>> KRAKEN = ENTITIES.register("kraken", () -> EntityType.Builder.m_20704_(KrakenEntity::new, MobCategory.MONSTER)
            .m_20699_(7.0F, 9.0F).m_20702_(16).m_20719_().m_20717_(1).m_20712_("ralsania:kraken"));
    public static final RegistryObject<EntityType<KrakenRockEntity>> ROCK = ENTITIES.register("kraken_rock", () -> EntityType.Builder.m_20704_(KrakenRockEntity::new, MobCategory.MISC)
            .m_20699_(1.0F, 1.0F).m_20702_(10).m_20717_(1).m_20716_().m_20712_("ralsania:kraken_rock"));
    public static final RegistryObject<EntityType<KrakenTentaclePart>> TENTACLE_PART = ENTITIES.register("kraken_tentacle_part", () -> EntityType.Builder.m_20704_(KrakenTentaclePart::new, MobCategory.MISC)
            .m_20699_(2.4F, 2.2F).m_20702_(16).m_20717_(2).m_20719_().m_20716_().m_20712_("ralsania:kraken_tentacle_part"));

    public static final RegistryObject<Block> ALTAR = BLOCKS.register("kraken_altar", () -> new KrakenAltarBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283772_).m_60913_(-1.0F, 3_600_000.0F).m_60918_(SoundType.f_56742_).m_60953_(state -> 10).m_222994_()));
    /**
     * ALTAR.get() runs inside the supplier, so it depends on blocks being registered before items.
     */
    public static final RegistryObject<Item> ALTAR_ITEM = ITEMS.register("kraken_altar", () -> new BlockItem(ALTAR.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> BAIT = ITEMS.register("kraken_bait", () -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> BEAK = ITEMS.register("kraken_beak", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * Food item whose effect lasts 1200 with amplifier 0 and is applied with probability 1.0.
     */
    public static final RegistryObject<Item> TENTACLE = ITEMS.register("kraken_tentacle", () -> new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.7F).m_38757_().effect(() -> new MobEffectInstance(MobEffects.f_19608_, 1200, 0), 1.0F).m_38767_())));
    public static final RegistryObject<Item> INK = ITEMS.register("kraken_ink", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> PEARL = ITEMS.register("kraken_pearl", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * Gets the KRAKEN registry object rather than the type itself, plus two RGB colours.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("kraken_spawn_egg", () -> new ForgeSpawnEggItem(KRAKEN, 0x5A1A3A, 0x2AD4C8, new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * The outer lambda is the registry supplier. The inner lambda implements StructureType by
     * returning KrakenAtollStructure.CODEC.
     */
    public static final RegistryObject<StructureType<KrakenAtollStructure>> ATOLL = TYPES.register("kraken_atoll", () -> () -> KrakenAtollStructure.CODEC);
    /**
     * The cast picks the ContextlessType form so the Piece constructor reference fits.
     */
    public static final RegistryObject<StructurePieceType> ATOLL_PIECE = PIECES.register("kraken_atoll", () -> (StructurePieceType.ContextlessType) KrakenAtollStructure.Piece::new);

    private ModKraken() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TYPES.register(modBus);
        PIECES.register(modBus);
        modBus.addListener(ModKraken::attributes);
    }

    /**
     * Only KRAKEN and TENTACLE_PART are LivingEntity types. ROCK extends Entity and gets no
     * attribute set.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(KRAKEN.get(), KrakenEntity.createAttributes().m_22265_());
        event.put(TENTACLE_PART.get(), KrakenTentaclePart.createAttributes().m_22265_());
    }

    public static List<RegistryObject<Item>> creativeItems() {
        // List.of returns an immutable list in this fixed order.
        return List.of(BAIT, BEAK, TENTACLE, INK, PEARL, ALTAR_ITEM, EGG);
    }
}
