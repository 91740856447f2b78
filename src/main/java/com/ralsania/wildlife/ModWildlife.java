/*
 * Declares four deferred registers and their entries as static fields. register attaches the
 * registers and two event listeners to the mod bus; until then, none of the RegistryObject.get
 * calls here or in the entity classes can resolve. Entries that depend on others read them lazily
 * inside suppliers: the jar block entity type and the jar item call FIREFLY_JAR.get(), and the
 * spawn eggs hold the entity RegistryObjects. attributes and spawns then give the three entity
 * types their attribute sets and placement rules.
 */
package com.ralsania.wildlife;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the wildlife pack: a capybara that lets small animals ride on it, fireflies that can
 * be caught in a jar, and a moss golem that heals on moss or grass.
 */
public final class ModWildlife {

    private ModWildlife() {
    }

    /**
     * Every register uses the "ralsania" namespace, matching the ids passed to each entity
     * builder, such as "ralsania:capybara".
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");

    public static final RegistryObject<EntityType<CapybaraEntity>> CAPYBARA =
            ENTITIES.register("capybara", () -> EntityType.Builder
                    .m_20704_(CapybaraEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 0.9F).m_20702_(10).m_20712_("ralsania:capybara"));

    public static final RegistryObject<EntityType<FireflyEntity>> FIREFLY =
            ENTITIES.register("firefly", () -> EntityType.Builder
                    .m_20704_(FireflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.3F, 0.3F).m_20702_(6).m_20712_("ralsania:firefly"));

    public static final RegistryObject<EntityType<MossGolemEntity>> MOSS_GOLEM =
            ENTITIES.register("moss_golem", () -> EntityType.Builder
                    .m_20704_(MossGolemEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4F, 2.6F).m_20702_(10).m_20712_("ralsania:moss_golem"));

    /**
     * The block is built inside the supplier. Forge registers blocks before items and block entity
     * types, so their suppliers can call FIREFLY_JAR.get().
     */
    public static final RegistryObject<Block> FIREFLY_JAR = BLOCKS.register("firefly_jar",
            () -> new FireflyJarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_).m_60978_(0.3F)
                    .m_60918_(SoundType.f_56744_).m_60953_(state -> 13).m_60955_()));

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    /**
     * The type is valid only for the FIREFLY_JAR block, and FireflyJarBlockEntity's constructor
     * reads it back.
     */
    public static final RegistryObject<BlockEntityType<FireflyJarBlock.FireflyJarBlockEntity>>
            FIREFLY_JAR_BE = BLOCK_ENTITIES.register("firefly_jar",
            () -> BlockEntityType.Builder.m_155273_(
                    FireflyJarBlock.FireflyJarBlockEntity::new, FIREFLY_JAR.get()).m_58966_(null));

    public static final RegistryObject<Item> FIREFLY_JAR_ITEM =
            ITEMS.register("firefly_jar", () -> new BlockItem(FIREFLY_JAR.get(), new Item.Properties()));

    /**
     * Each egg takes the RegistryObject rather than a resolved type, so it can be built before
     * entity types resolve. The two ints are the egg's base and spot colors.
     */
    public static final RegistryObject<Item> CAPYBARA_EGG =
            ITEMS.register("capybara_spawn_egg", () -> new ForgeSpawnEggItem(CAPYBARA, 0x8A5A34, 0x4A2E1A, new Item.Properties()));
    public static final RegistryObject<Item> FIREFLY_EGG =
            ITEMS.register("firefly_spawn_egg", () -> new ForgeSpawnEggItem(FIREFLY, 0x2A2A1A, 0xD8F040, new Item.Properties()));
    public static final RegistryObject<Item> MOSS_GOLEM_EGG =
            ITEMS.register("moss_golem_spawn_egg", () -> new ForgeSpawnEggItem(MOSS_GOLEM, 0x5A6A4A, 0x5C8A2A, new Item.Properties()));

    /** Registers the deferred registers and the listeners on the mod event bus. */
    public static void register(IEventBus modBus) {
        // Each register must be attached here; an entry whose register never joins the bus would
        // never resolve.
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The event type for each listener is inferred from the handler's parameter.
        modBus.addListener(ModWildlife::attributes);
        modBus.addListener(ModWildlife::spawns);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Every entity type in this class appears here. A type missing from this event would have
        // no attribute set.
        event.put(CAPYBARA.get(), CapybaraEntity.createAttributes().m_22265_());
        event.put(FIREFLY.get(), FireflyEntity.createAttributes().m_22265_());
        event.put(MOSS_GOLEM.get(), MossGolemEntity.createAttributes().m_22265_());
    }

    private static void spawns(SpawnPlacementRegisterEvent event) {
        // REPLACE overwrites any placement rule registered earlier for the type.
        event.register(CAPYBARA.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::m_218104_,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // With no placement restriction, the ground checks are left entirely to
        // FireflyEntity.canSpawn.
        event.register(FIREFLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, FireflyEntity::canSpawn,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Requires the block below pos to be in BlockTags.f_144274_ and a 1-in-4 draw, so about a
        // quarter of otherwise valid attempts succeed.
        event.register(MOSS_GOLEM.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) ->
                        level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_144274_)
                                && random.m_188503_(4) == 0,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /** Creative-tab entries. */
    public static List<RegistryObject<Item>> creativeItems() {
        // Immutable list in a fixed order: the jar, then the three eggs.
        return List.of(FIREFLY_JAR_ITEM, CAPYBARA_EGG, FIREFLY_EGG, MOSS_GOLEM_EGG);
    }
}
