package com.ralsania.voiddim;

import com.ralsania.primordial.ForgeWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;


/**
 * The golden wood of the void: the stripped log that ModVoid's golden_log turns into under an
 * axe. ModVoid registers the log, leaves and bush themselves.
 */
public final class GoldenWood {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /** Every item registered here, for the creative tab. Declared above block(...)'s callers. */
    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();

    private GoldenWood() {
    }

    /** Registers a block together with its block item. */
    private static <T extends Block> RegistryObject<T> block(String name, Supplier<T> sup) {
        RegistryObject<T> b = BLOCKS.register(name, sup);
        ALL.add(ITEMS.register(name, () -> new BlockItem(b.get(), new Item.Properties())));
        return b;
    }

    /** Same properties as ModVoid's golden_log. */
    public static final RegistryObject<Block> STRIPPED_LOG = block("stripped_golden_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60978_(2F).m_60918_(SoundType.f_56736_).m_60953_(state -> 3).m_278183_()));

    /** Log that turns into its stripped variant under an axe, as the primordial forge's logs do. */
    static class Strippable extends ForgeWorld.Strippable {
        Strippable(BlockBehaviour.Properties properties, Supplier<? extends Block> stripped) {
            super(properties, stripped);
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
