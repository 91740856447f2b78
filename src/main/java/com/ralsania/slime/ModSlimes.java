/*
 * Declares the mod's entity types, block and items in deferred registers under the ralsania
 * namespace and hooks them to the mod event bus. register(IEventBus) has to be called with the mod
 * bus so the registers fill and the attribute and spawn-placement listeners run, and every
 * RegistryObject.get() here relies on that. The attribute listener gives both mobs their attribute
 * sets. Only the blue slime gets a spawn placement rule; the king comes from its spawn egg or the
 * core item's conversion.
 */
package com.ralsania.slime;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlimeBlock;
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

public final class ModSlimes {

    /**
     * All three registers share the namespace, so each id becomes ralsania plus the registered
     * name.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");

    /**
     * A 1 by 1 block hitbox, tracked by clients within 10 chunks; the string passed to build is
     * the type's id.
     */
    public static final RegistryObject<EntityType<BlueSlimeEntity>> BLUE_SLIME = ENTITIES.register(
            "blue_slime", () -> EntityType.Builder.m_20704_(BlueSlimeEntity::new, MobCategory.MONSTER)
                    .m_20699_(1f, 1f)
                    .m_20702_(10)
                    .m_20712_("ralsania:blue_slime"));

    /**
     * The king's box is 4.5 blocks each way and is tracked from 12 chunks.
     */
    public static final RegistryObject<EntityType<SlimeKingEntity>> SLIME_KING = ENTITIES.register(
            "slime_king", () -> EntityType.Builder.m_20704_(SlimeKingEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.5f, 4.5f)
                    .m_20702_(12)
                    .m_20712_("ralsania:slime_king"));

    /**
     * Copies another block's properties and overrides only the map color.
     */
    public static final RegistryObject<Block> DENSE_BLUE_SLIME = BLOCKS.register("dense_blue_slime", () ->
            new SlimeBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50374_).m_284180_(MapColor.f_283869_)));

    public static final RegistryObject<Item> BLUE_GOO = ITEMS.register("blue_goo",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DENSE_BLUE_SLIME_ITEM = ITEMS.register("dense_blue_slime",
            () -> new BlockItem(DENSE_BLUE_SLIME.get(), new Item.Properties()));
    public static final RegistryObject<Item> CORE = ITEMS.register("blue_slime_core",
            () -> new BlueSlimeCoreItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> BRACELET = ITEMS.register("slime_bracelet",
            () -> new SlimeBraceletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> BLUE_SLIME_EGG = ITEMS.register("blue_slime_spawn_egg",
            () -> new ForgeSpawnEggItem(BLUE_SLIME, 0x5AB4FF, 0x1E5AB4, new Item.Properties()));
    public static final RegistryObject<Item> SLIME_KING_EGG = ITEMS.register("slime_king_spawn_egg",
            () -> new ForgeSpawnEggItem(SLIME_KING, 0x3C8CF0, 0xE8B040, new Item.Properties().m_41497_(Rarity.EPIC)));

    private ModSlimes() {}

    public static void register(IEventBus modBus) {
        // The order of these calls doesn't set the registration order; Forge fires registry events
        // in its own order.
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(ModSlimes::attributes);
        modBus.addListener(ModSlimes::placements);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Each mob type needs an attribute entry here, or the game has no attributes to give it.
        event.put(BLUE_SLIME.get(), BlueSlimeEntity.createAttributes().m_22265_());
        event.put(SLIME_KING.get(), SlimeKingEntity.createAttributes().m_22265_());
    }

    private static void placements(SpawnPlacementRegisterEvent event) {
        // REPLACE drops any predicate registered earlier for this type, so canSpawn is the only
        // check, applied on ground at the motion-blocking height that ignores leaves.
        event.register(BLUE_SLIME.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlueSlimeEntity::canSpawn,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    public static List<RegistryObject<Item>> creativeItems() {
        // List.of gives an unmodifiable list in a fixed item order.
        return List.of(BLUE_GOO, DENSE_BLUE_SLIME_ITEM, CORE, BRACELET, BLUE_SLIME_EGG, SLIME_KING_EGG);
    }
}
