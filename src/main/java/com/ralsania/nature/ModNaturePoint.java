/*
 * Registers one block, its block entity type and its block item, all named "nature_point" in the
 * "ralsania" namespace, through deferred registers of its own, separate from ModNature's. One name
 * serves all three because each goes to a different registry. register(modBus) must be called for
 * this class as well, or none of them is created.
 */
package com.ralsania.nature;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registrar for the Nature Point block / item / block entity, kept separate
 * from {@link ModNature}.
 */
public final class ModNaturePoint {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    public static final RegistryObject<Block> POINT = BLOCKS.register("nature_point", () -> new NaturePointBlock(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283916_)
                    .m_60913_(2.0F, 6.0F).m_60918_(SoundType.f_154654_).m_60953_(s -> 7).m_60955_()));

    /**
     * The type accepts only POINT, and reading POINT.get() inside the supplier delays that lookup
     * until block entity types are registered.
     */
    public static final RegistryObject<BlockEntityType<NaturePointBlockEntity>> POINT_ENTITY =
            BLOCK_ENTITIES.register("nature_point",
                    () -> BlockEntityType.Builder.m_155273_(NaturePointBlockEntity::new, POINT.get()).m_58966_(null));

    /**
     * The item places POINT and has rare rarity, one step above the machines' uncommon.
     */
    public static final RegistryObject<Item> POINT_ITEM = ITEMS.register("nature_point",
            () -> new BlockItem(POINT.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    private ModNaturePoint() {}

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
