/*
 * Registers the mod's blocks under the ralsania namespace. Each entry is a supplier that builds
 * its BlockBehaviour.Properties by chaining calls onto m_284310_() and hands them to a vanilla or
 * mod block class. Suppliers run only when the register fills, so each field is a RegistryObject
 * whose get() yields the block afterwards, and ModBlockEntities reads several of them this way.
 * Many entries share the chain m_60913_(-1, 3_600_000.0f) with m_222994_ and differ only in map
 * color, the constant from their m_60953_ state function, and their block class.
 */
package com.ralsania.registry;

import com.ralsania.block.ArcanePedestalBlock;
import com.ralsania.block.CorruptedBlock;
import com.ralsania.block.LogBarrierBlock;
import com.ralsania.block.ManiliumSpawnerBlock;
import com.ralsania.block.NatureCableBlock;
import com.ralsania.block.NatureChargerBlock;
import com.ralsania.block.NatureGrowerBlock;
import com.ralsania.block.NatureWorkbenchBlock;
import com.ralsania.block.PaintedRedstoneBlock;
import com.ralsania.block.PedestalBlock;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    /**
     * Uses the same namespace string as ModBlockEntities and ModAttributes.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");

    /**
     * DropExperienceBlock receives a UniformInt built from 2 and 5, with the same 4.0f for both
     * m_60913_ arguments. The m_60953_ function returns 4 for every state.
     */
    public static final RegistryObject<Block> MANA_ORE = BLOCKS.register("mana_ore",
            () -> new DropExperienceBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283875_)
                            .m_60999_()
                            .m_60913_(4.0f, 4.0f)
                            .m_60918_(SoundType.f_154677_)
                            .m_60953_(s -> 4),
                    UniformInt.m_146622_(2, 5)
            ));

    /** Unbreakable, immovable barrier that nothing can spawn on. */
    public static final RegistryObject<Block> LOG_BARRIER = BLOCKS.register("log_barrier", () -> new LogBarrierBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_) .m_60913_(-1, 3_600_000.0f)
                    .m_60918_(SoundType.f_56736_).m_222994_().m_278166_(PushReaction.BLOCK)
                    .m_60922_((s, l, p, t) -> false)
    ));

    /**
     * NATURE_WORKBENCH, NATURE_GROWER and NATURE_CHARGER share MapColor f_283915_ and a single
     * m_60978_(2.5f) value. Of the three, only the grower omits m_60955_.
     */
    public static final RegistryObject<Block> NATURE_WORKBENCH = BLOCKS.register("nature_workbench",
            () -> new NatureWorkbenchBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_)
                            .m_60978_(2.5f)
                            .m_60918_(SoundType.f_154669_).m_60955_().m_60953_(s -> 6)
            ));

    /**
     * This is the first of the plain-Block cores. Each of them has the -1 and 3_600_000.0f pair
     * and m_222994_, and VOID_CORE's state function returns 6.
     */
    public static final RegistryObject<Block> VOID_CORE = BLOCKS.register("void_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 6)
                    .m_222994_()
    ));

    /**
     * Repeats LOG_BARRIER's PushReaction.BLOCK and its always-false four-argument predicate. It
     * adds m_60910_ and three three-argument predicates that also return false for every input.
     * ModBlockEntities attaches CorruptedBlockEntity to this block.
     */
    public static final RegistryObject<Block> CORRUPTED_BLOCK = BLOCKS.register("corrupted_block",
            () -> new CorruptedBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_).m_60913_(-1, 3_600_000.0f)
                            .m_60910_().m_60955_()
                            .m_222994_()
                            .m_60953_(s -> 3).m_60918_(SoundType.f_154654_)
                            .m_278166_(PushReaction.BLOCK).m_60922_((s, l, p, t) -> false)
                            .m_60960_((s, l, p) -> false).m_60971_((s, l, p) -> false)
                            .m_60924_((s, l, p) -> false)
            ));

    /**
     * SOLAR_VOID_CORE and RED_BLAST_CORE are the only entries whose state function returns 15;
     * every other state function here returns between 3 and 12.
     */
    public static final RegistryObject<Block> SOLAR_VOID_CORE = BLOCKS.register("solar_void_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 15)
                    .m_222994_()
    ));

    public static final RegistryObject<Block> RED_MAGMA_CORE = BLOCKS.register("red_magma_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 8)
                    .m_222994_()
    ));

    /**
     * Uses the core chain with MapColor f_283889_, the same color as CORRUPTED_BLOCK and
     * MANILIUM_BLOCK.
     */
    public static final RegistryObject<Block> PURPLE_SCULK = BLOCKS.register("purple_sculk", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 4)
                    .m_222994_()
    ));

    public static final RegistryObject<Block> RED_BLAST_CORE = BLOCKS.register("red_blast_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 15)
                    .m_222994_()
    ));

    public static final RegistryObject<Block> NATURE_GROWER = BLOCKS.register("nature_grower", () -> new NatureGrowerBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56736_).m_60953_(s -> 7)
    ));

    public static final RegistryObject<Block> NATURE_CHARGER = BLOCKS.register("nature_charger",
            () -> new NatureChargerBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_)
                            .m_60978_(2.5f)
                            .m_60918_(SoundType.f_56736_).m_60955_().m_60953_(s -> 7)
            ));

    /**
     * NATURE_CABLE has the lowest single m_60978_ value here, 0.8f against 2.5f for the other
     * nature blocks, and it has no state function.
     */
    public static final RegistryObject<Block> NATURE_CABLE = BLOCKS.register("nature_cable", () -> new NatureCableBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(0.8f)
                    .m_60918_(SoundType.f_56736_).m_60955_()
    ));

    /**
     * ACTIVE_TNT_CORE, REDSTONE_CORE and PAINTED_REDSTONE share MapColor f_283816_. The last two
     * also share a state function returning 9, and only PAINTED_REDSTONE uses a mod class,
     * PaintedRedstoneBlock.
     */
    public static final RegistryObject<Block> ACTIVE_TNT_CORE = BLOCKS.register("active_tnt_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 10)
                    .m_222994_()
    ));

    public static final RegistryObject<Block> REDSTONE_CORE = BLOCKS.register("redstone_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 9)
                    .m_222994_()
    ));

    public static final RegistryObject<Block> PAINTED_REDSTONE = BLOCKS.register("painted_redstone",
            () -> new PaintedRedstoneBlock(
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                            .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 9).m_222994_()
            ));

    public static final RegistryObject<Block> THUNDER_CORE = BLOCKS.register("thunder_core", () -> new Block(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283832_)
                    .m_60913_(-1, 3_600_000.0f).m_60953_(s -> 12)
                    .m_222994_()
    ));

    /**
     * WATER_CORE is the only core built as a GlassBlock, and the only one with m_60955_ and no
     * state function.
     */
    public static final RegistryObject<Block> WATER_CORE = BLOCKS.register("water_core", () -> new GlassBlock(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283864_).m_222994_()
                    .m_60913_(-1, 3_600_000.0f).m_60955_()
    ));

    /**
     * ModBlockEntities binds ManiliumSpawnerBlockEntity to this block. Its m_60913_ pair is 5.0f
     * and 1200.0f, and it adds m_60999_.
     */
    public static final RegistryObject<Block> MANILIUM_SPAWNER = BLOCKS.register("manilium_spawner",
            () -> new ManiliumSpawnerBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283772_).m_60913_(5.0f, 1200.0f)
                            .m_60918_(SoundType.f_56743_).m_60955_().m_60999_()
            ));

    /**
     * A HalfTransparentBlock whose m_60960_ predicate returns true and whose m_60971_ predicate
     * returns false for every input. CORRUPTED_BLOCK, by contrast, has both returning false.
     */
    public static final RegistryObject<Block> MANILIUM_BLOCK = BLOCKS.register("manilium_block",
            () -> new HalfTransparentBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_).m_60913_(50f, 1200.0f)
                            .m_60918_(SoundType.f_56725_).m_60953_(s -> 5).m_60955_()
                            .m_60960_((s, l, p) -> true).m_60971_((s, l, p) -> false).m_60999_()
            ));

    /**
     * PEDESTAL and ARCANE_PEDESTAL both feed the single PEDESTAL block entity type in
     * ModBlockEntities. The arcane one has the larger 25.0f and 1200.0f pair, against 2.0f and
     * 6.0f here, and a state function returning 7.
     */
    public static final RegistryObject<Block> PEDESTAL = BLOCKS.register("pedestal",
            () -> new PedestalBlock(
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                            .m_60913_(2.0f, 6.0f).m_60918_(SoundType.f_56742_).m_60955_().m_60999_()
            ));

    public static final RegistryObject<Block> ARCANE_PEDESTAL = BLOCKS.register("arcane_pedestal",
            () -> new ArcanePedestalBlock(
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                            .m_60913_(25.0f, 1200.0f).m_60918_(SoundType.f_56742_)
                            .m_60953_(s -> 7).m_60955_().m_60999_()
            ));

}
