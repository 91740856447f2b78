/*
 * Registers a second batch of void content under the same ralsania namespace: a sunturn block with
 * its item and block entity type, a star trail block, two mob entity types with spawn eggs and
 * drops, a hammer item, and a floating ruins feature. The registers are private, so register(bus)
 * is the only way they get attached. It also adds two mod-bus listeners, one giving both mobs
 * their attributes and one setting their spawn rules. creativeItems() lists the six items.
 */
package com.ralsania.voiddim;

import com.ralsania.voiddim.extra.FloatingRuinsFeature;
import com.ralsania.voiddim.extra.FracturedColossusEntity;
import com.ralsania.voiddim.extra.FracturedHammerItem;
import com.ralsania.voiddim.extra.StarSlugEntity;
import com.ralsania.voiddim.extra.StarTrailBlock;
import com.ralsania.voiddim.extra.SunturnBlock;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A holder of static registrations only, closed to instantiation like ModVoid.
 */
public final class ModVoidExtra {
    private ModVoidExtra() {
    }

    /**
     * These are separate register instances from ModVoid's but share the ralsania namespace. Ids
     * in both classes must not collide: "abyss_core" is taken there, so it cannot be reused here.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    private static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "ralsania");

    public static final RegistryObject<Block> SUNTURN = BLOCKS.register("sunturn",
            () -> new SunturnBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283832_)
                    .m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_60953_(state -> 10)
                    .m_222979_(BlockBehaviour.OffsetType.NONE).m_278166_(PushReaction.DESTROY)));
    public static final RegistryObject<Item> SUNTURN_ITEM =
            ITEMS.register("sunturn", () -> new BlockItem(SUNTURN.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<SunturnBlock.Entity>> SUNTURN_ENTITY =
            BLOCK_ENTITIES.register("sunturn", () -> BlockEntityType.Builder.m_155273_(SunturnBlock.Entity::new, SUNTURN.get()).m_58966_(null));

    /**
     * STAR_TRAIL gets no BlockItem in this class, so creativeItems() has nothing to list for it.
     */
    public static final RegistryObject<Block> STAR_TRAIL = BLOCKS.register("star_trail",
            () -> new StarTrailBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283869_)
                    .m_60910_().m_60966_().m_60918_(SoundType.f_56750_).m_60953_(state -> 7)
                    .m_222994_().m_280170_().m_278166_(PushReaction.DESTROY)));
    /**
     * The string passed at the end of the builder chain repeats the registry id
     * "ralsania:star_slug"; keep the two identical if renaming.
     */
    public static final RegistryObject<EntityType<StarSlugEntity>> STAR_SLUG = ENTITIES.register("star_slug",
            () -> EntityType.Builder.m_20704_(StarSlugEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.5F, 0.4F).m_20702_(8).m_20712_("ralsania:star_slug"));
    public static final RegistryObject<Item> STAR_SLIME =
            ITEMS.register("star_slime", () -> new Item(new Item.Properties()));
    /**
     * ForgeSpawnEggItem takes the STAR_SLUG handle itself rather than STAR_SLUG.get(), so the
     * entity type is resolved later, not while the item is built. The two ints are the egg's
     * colours.
     */
    public static final RegistryObject<Item> STAR_SLUG_EGG = ITEMS.register("star_slug_spawn_egg",
            () -> new ForgeSpawnEggItem(STAR_SLUG, 0x2A4A8C, 0x9FF0FF, new Item.Properties()));

    public static final RegistryObject<EntityType<FracturedColossusEntity>> COLOSSUS = ENTITIES.register("fractured_colossus",
            () -> EntityType.Builder.m_20704_(FracturedColossusEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.8F, 3.4F).m_20702_(12).m_20719_().m_20717_(1)
                    .m_20712_("ralsania:fractured_colossus"));
    public static final RegistryObject<Item> FRACTURED_CORE =
            ITEMS.register("fractured_core", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * FracturedHammerItem::new is the supplier, so that class builds its own item properties.
     */
    public static final RegistryObject<Item> FRACTURED_HAMMER =
            ITEMS.register("fractured_hammer", FracturedHammerItem::new);
    public static final RegistryObject<Item> COLOSSUS_EGG = ITEMS.register("fractured_colossus_spawn_egg",
            () -> new ForgeSpawnEggItem(COLOSSUS, 0x24202C, 0xB46AF0, new Item.Properties()));
    /**
     * NoneFeatureConfiguration.f_67815_ is handed to the feature's constructor.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FLOATING_RUINS =
            FEATURES.register("floating_ruins", () -> new FloatingRuinsFeature(NoneFeatureConfiguration.f_67815_));

    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(SUNTURN_ITEM, STAR_SLIME, STAR_SLUG_EGG, FRACTURED_CORE, FRACTURED_HAMMER, COLOSSUS_EGG);
    }

    /**
     * Both listeners go on the same bus as the registers. They call get() on the entity handles,
     * so they rely on those events firing after entity types are registered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        BLOCK_ENTITIES.register(bus);
        FEATURES.register(bus);
        bus.addListener(ModVoidExtra::attributes);
        bus.addListener(ModVoidExtra::spawns);
    }

    /**
     * Every mob type registered here needs an entry here. A new mob without a put gets no
     * attributes.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(STAR_SLUG.get(), StarSlugEntity.createAttributes().m_22265_());
        event.put(COLOSSUS.get(), FracturedColossusEntity.createAttributes().m_22265_());
    }

    // slugs spawn above y 20 on solid ground; the colossus above y 30, in one of six otherwise valid attempts
    private static void spawns(SpawnPlacementRegisterEvent event) {
        // REPLACE overrides any existing placement rule for these two types rather than combining
        // with it.
        var operation = SpawnPlacementRegisterEvent.Operation.REPLACE;
        // Both mobs are placed using the heightmap that ignores leaves.
        var heightmap = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // The height test is strict: y 20 is rejected and y 21 is the lowest accepted.
        event.register(STAR_SLUG.get(), SpawnPlacements.Type.ON_GROUND, heightmap,
                (type, level, reason, pos, random) -> pos.m_123342_() > 20 && level.m_8055_(pos.m_7495_()).m_280296_(), operation);
        // The checks short-circuit left to right. At y 25 the rule returns false without drawing a
        // random number. At y 31 it draws once, and only a draw of 0 goes on to the Monster check.
        event.register(COLOSSUS.get(), SpawnPlacements.Type.ON_GROUND, heightmap,
                (type, level, reason, pos, random) -> pos.m_123342_() > 30
                        && random.m_188503_(6) == 0 && Monster.m_219013_(type, level, reason, pos, random), operation);
    }
}
