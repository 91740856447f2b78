/*
 * Sets up the deferred registers for blocks, items and block entity types, and declares four
 * entries on them: the flower block, its block entity type, its item and a flower-pot block
 * holding it. Each entry is built lazily by a supplier that runs only when its registry fires. The
 * entries depend on each other through get() calls, so they resolve only once the flower block
 * exists. During common setup, register() also links the flower's id to the potted block in the
 * Blocks.f_50276_ pot.
 */
package com.ralsania.chosen;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the deferred registers and registry entries for the chosen flower, its block entity, its
 * item and its potted form, all under the "ralsania" namespace. Nothing is registered until
 * register() attaches the registers to the mod bus.
 */
public final class ModChosen {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    /**
     * The per-state function returns 12 for every state, and the potted form repeats that
     * constant, so the two stay in step only if both are changed together.
     */
    public static final RegistryObject<Block> FLOWER =
            BLOCKS.register("chosen_flower", () -> new ChosenFlowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_).m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56740_)
            .m_60953_(s -> 12).m_222979_(BlockBehaviour.OffsetType.XZ).m_278166_(PushReaction.BLOCK)));

    /**
     * FLOWER.get() runs inside the supplier, so it resolves only when the block entity registry
     * fires, after the block exists; calling it eagerly would fail.
     */
    public static final RegistryObject<BlockEntityType<ChosenFlowerBlockEntity>> FLOWER_ENTITY =
            BLOCK_ENTITIES.register("chosen_flower", () ->
            BlockEntityType.Builder.m_155273_(ChosenFlowerBlockEntity::new, FLOWER.get()).m_58966_(null));

    public static final RegistryObject<Item> FLOWER_ITEM =
            ITEMS.register("chosen_flower", () -> new ChosenFlowerItem(FLOWER.get(),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * The FLOWER RegistryObject itself is passed as the plant supplier, so the pot never resolves
     * the flower before registration.
     */
    public static final RegistryObject<Block> POTTED_FLOWER = BLOCKS.register("potted_chosen_flower", () ->
            new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.f_50276_, FLOWER,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50233_).m_60953_(s -> 12)));

    private ModChosen() {
    }

    /**
     * Must be called with the mod bus before registry events fire, or none of the entries are
     * created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        // enqueueWork defers addPlant to the main thread after setup, because addPlant edits a map
        // held by the shared pot block and both ids must already be registered.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() ->
                ((FlowerPotBlock) Blocks.f_50276_).addPlant(FLOWER.getId(), POTTED_FLOWER)));
    }
}
