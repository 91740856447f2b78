/*
 * Registers the block entity types under the ralsania namespace, each pairing a block entity
 * constructor with the block or blocks it may belong to. Every supplier looks up its blocks
 * through RegistryObject.get calls, so it can only run once those blocks are registered. Six types
 * are declared, and five of them bind a single block from ModBlocks.
 */
package com.ralsania.registry;

import com.ralsania.block.CorruptedBlockEntity;
import com.ralsania.block.ManiliumSpawnerBlockEntity;
import com.ralsania.block.NatureChargerBlockEntity;
import com.ralsania.block.NatureGrowerBlockEntity;
import com.ralsania.block.NatureWorkbenchBlockEntity;
import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.forge.ModForge;
import com.ralsania.voiddim.ModVoid;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    /**
     * Uses the same ralsania namespace as ModBlocks, so each type id sits beside the id of the
     * block it serves.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");

    /**
     * Each single-block type below follows the same pattern: a constructor reference, one block
     * from ModBlocks, then m_58966_(null).
     */
    public static final RegistryObject<BlockEntityType<NatureWorkbenchBlockEntity>> NATURE_WORKBENCH =
            BLOCK_ENTITY_TYPES.register("nature_workbench",
                    () -> BlockEntityType.Builder.m_155273_(NatureWorkbenchBlockEntity::new,
                            ModBlocks.NATURE_WORKBENCH.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CorruptedBlockEntity>> CORRUPTED_BLOCK =
            BLOCK_ENTITY_TYPES.register("corrupted_block",
                    () -> BlockEntityType.Builder.m_155273_(CorruptedBlockEntity::new,
                            ModBlocks.CORRUPTED_BLOCK.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ManiliumSpawnerBlockEntity>> MANILIUM_SPAWNER =
            BLOCK_ENTITY_TYPES.register("manilium_spawner",
                    () -> BlockEntityType.Builder.m_155273_(ManiliumSpawnerBlockEntity::new,
                            ModBlocks.MANILIUM_SPAWNER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<NatureChargerBlockEntity>> NATURE_CHARGER =
            BLOCK_ENTITY_TYPES.register("nature_charger",
                    () -> BlockEntityType.Builder.m_155273_(NatureChargerBlockEntity::new,
                            ModBlocks.NATURE_CHARGER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<NatureGrowerBlockEntity>> NATURE_GROWER =
            BLOCK_ENTITY_TYPES.register("nature_grower",
                    () -> BlockEntityType.Builder.m_155273_(NatureGrowerBlockEntity::new,
                            ModBlocks.NATURE_GROWER.get()).m_58966_(null));

    /**
     * One PedestalBlockEntity type serves four blocks drawn from ModBlocks, ModVoid and ModForge,
     * so all four pedestals share this type. Any further pedestal block meant to use it has to be
     * added to this list.
     */
    public static final RegistryObject<BlockEntityType<PedestalBlockEntity>> PEDESTAL =
            BLOCK_ENTITY_TYPES.register("pedestal",
                    () -> BlockEntityType.Builder.m_155273_(PedestalBlockEntity::new,
                            ModBlocks.PEDESTAL.get(), ModBlocks.ARCANE_PEDESTAL.get(),
                            ModVoid.RETURN_PEDESTAL.get(), ModForge.FORGE_PEDESTAL.get()).m_58966_(null));
}
