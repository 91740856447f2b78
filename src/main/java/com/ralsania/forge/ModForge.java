/*
 * Declares the ralsania blocks, items, one block entity type and one menu type through four
 * deferred registers that register attaches to the mod bus. The block helper registers each block
 * with a same-named BlockItem, the item helper registers plain items, and both append the item to
 * ALL in declaration order. Every constructor sits in a supplier, so nothing is built until its
 * registry event fires; suppliers that call get on a block rely on blocks being registered before
 * items and block entity types. MithrilGear's tier and armor material also read MITHRIL_INGOT from
 * here.
 */
package com.ralsania.forge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModForge {
    private ModForge() {}

    /**
     * MithrilGear.ITEMS also uses the ralsania namespace on the item registry, so item names
     * must stay unique across both classes.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    /**
     * Filled only by block and item as the static fields below initialise, in declaration order;
     * MithrilGear's items are not in it. It holds registry objects, so its entries resolve only
     * after item registration.
     */
    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();

    private static <T extends Block> RegistryObject<T> block(
            String name, Supplier<T> sup, Item.Properties props) {
        RegistryObject<T> b = BLOCKS.register(name, sup);
        // b.get() is deferred inside the BlockItem supplier because the block exists only once the
        // block registry has fired, which Forge does before items; each call site passes a new
        // props, so the instance belongs to this BlockItem alone.
        ALL.add(ITEMS.register(name, () -> new BlockItem(b.get(), props)));
        return b;
    }

    private static RegistryObject<Item> item(String name, Supplier<Item> sup) {
        RegistryObject<Item> i = ITEMS.register(name, sup);
        ALL.add(i);
        return i;
    }

    /**
     * key picks the tooltip entry, shown in GRAY: "raw_mithril" gives
     * tooltip.ralsania.raw_mithril.
     */
    private static Item described(Item.Properties props, String key) {
        // The anonymous subclass captures key, so each item built here keeps its own key; the
        // override does not call the inherited m_7373_.
        return new Item(props) {
            @Override
            public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tip, TooltipFlag flag) {
                tip.add(Component.m_237115_("tooltip.ralsania." + key)
                        .m_130940_(ChatFormatting.GRAY));
            }
        };
    }

    // ---------------- mithril ----------------

    public static final RegistryObject<Block> MITHRIL_ORE = block("mithril_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(30F, 1200F)
                    .m_60999_()
                    .m_60918_(SoundType.f_154677_)
                    .m_60953_(state -> 3),
                    UniformInt.m_146622_(4, 8)),
            new Item.Properties().m_41497_(Rarity.RARE));

    public static final RegistryObject<Item> RAW_MITHRIL = item("raw_mithril",
            () -> described(new Item.Properties().m_41497_(Rarity.RARE), "raw_mithril"));

    public static final RegistryObject<Item> MITHRIL_NUGGET = item("mithril_nugget",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * Unlike the nugget and raw piece, the ingot also gets m_41486_; MithrilGear.TIER and MATERIAL
     * build their Ingredient from this entry.
     */
    public static final RegistryObject<Item> MITHRIL_INGOT = item("mithril_ingot",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    // ---------------- ignus ----------------

    public static final RegistryObject<Item> IGNUS_ORE = item("ignus_ore",
            () -> described(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
                    "ignus_ore"));
    /**
     * Every ignus entry, the ore included, is a plain item with Rarity.EPIC and m_41486_; none of
     * them has a block, so the ore cannot be placed.
     */
    public static final RegistryObject<Item> IGNUS_NUGGET = item("ignus_nugget",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The anonymous subclass makes m_5812_ return true for every stack, whatever its data.
     */
    public static final RegistryObject<Item> IGNUS_INGOT = item("ignus_ingot",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public boolean m_5812_(ItemStack stack) { return true; }
            });

    // ---------------- Forge construction ----------------

    private static BlockBehaviour.Properties refined() {
        // Returns a fresh Properties on each call, so the extra calls chained on for chiseled
        // blocks, walls, the pedestal and the furnaces change only that one block.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283750_)
                .m_60913_(8F, 1200F)
                .m_60999_()
                .m_60918_(SoundType.f_154680_);
    }

    /**
     * Each block call here also registers a same-named BlockItem with the given properties and
     * appends it to ALL.
     */
    public static final RegistryObject<Block> REFINED_FORGESTONE = block(
            "refined_forgestone", () -> new Block(refined()), new Item.Properties());
    /**
     * Each stair reads its base state through a supplier that runs only after block registration,
     * so the referenced block field is set by then whatever the field order.
     */
    public static final RegistryObject<Block> REFINED_FORGESTONE_STAIRS = block(
            "refined_forgestone_stairs",
            () -> new StairBlock(() -> REFINED_FORGESTONE.get().m_49966_(), refined()),
            new Item.Properties());
    public static final RegistryObject<Block> REFINED_FORGESTONE_SLAB = block(
            "refined_forgestone_slab", () -> new SlabBlock(refined()),
            new Item.Properties());
    /**
     * Walls add m_280606_ on top of refined(); slabs and stairs use the plain properties.
     */
    public static final RegistryObject<Block> REFINED_FORGESTONE_WALL = block(
            "refined_forgestone_wall",
            () -> new WallBlock(refined().m_280606_()),
            new Item.Properties());

    public static final RegistryObject<Block> REFINED_FORGESTONE_BRICKS = block(
            "refined_forgestone_bricks", () -> new Block(refined()),
            new Item.Properties());
    public static final RegistryObject<Block> REFINED_FORGESTONE_BRICK_STAIRS = block(
            "refined_forgestone_brick_stairs",
            () -> new StairBlock(() -> REFINED_FORGESTONE_BRICKS.get().m_49966_(), refined()),
            new Item.Properties());
    public static final RegistryObject<Block> REFINED_FORGESTONE_BRICK_SLAB = block(
            "refined_forgestone_brick_slab", () -> new SlabBlock(refined()),
            new Item.Properties());
    public static final RegistryObject<Block> REFINED_FORGESTONE_BRICK_WALL = block(
            "refined_forgestone_brick_wall",
            () -> new WallBlock(refined().m_280606_()),
            new Item.Properties());
    /**
     * The lambda given to m_60953_ ignores the state and returns 4; the chiseled forge bricks
     * below return 5.
     */
    public static final RegistryObject<Block> CHISELED_REFINED_FORGESTONE_BRICKS = block(
            "chiseled_refined_forgestone_bricks",
            () -> new Block(refined().m_60953_(state -> 4)),
            new Item.Properties());

    public static final RegistryObject<Block> FORGE_BRICKS = block(
            "forge_bricks", () -> new Block(refined()), new Item.Properties());
    public static final RegistryObject<Block> CRACKED_FORGE_BRICKS = block(
            "cracked_forge_bricks", () -> new Block(refined()), new Item.Properties());
    public static final RegistryObject<Block> CHISELED_FORGE_BRICKS = block(
            "chiseled_forge_bricks",
            () -> new Block(refined().m_60953_(state -> 5)),
            new Item.Properties());
    public static final RegistryObject<Block> FORGE_BRICK_STAIRS = block(
            "forge_brick_stairs",
            () -> new StairBlock(() -> FORGE_BRICKS.get().m_49966_(), refined()),
            new Item.Properties());
    public static final RegistryObject<Block> FORGE_BRICK_SLAB = block(
            "forge_brick_slab", () -> new SlabBlock(refined()),
            new Item.Properties());
    public static final RegistryObject<Block> FORGE_BRICK_WALL = block(
            "forge_brick_wall",
            () -> new WallBlock(refined().m_280606_()),
            new Item.Properties());
    /**
     * Cracked forge bricks get stairs and a slab but no wall.
     */
    public static final RegistryObject<Block> CRACKED_FORGE_BRICK_STAIRS = block(
            "cracked_forge_brick_stairs",
            () -> new StairBlock(() -> CRACKED_FORGE_BRICKS.get().m_49966_(), refined()),
            new Item.Properties());
    public static final RegistryObject<Block> CRACKED_FORGE_BRICK_SLAB = block(
            "cracked_forge_brick_slab", () -> new SlabBlock(refined()),
            new Item.Properties());

    /**
     * Only the pedestal adds m_60955_.
     */
    public static final RegistryObject<Block> FORGE_PEDESTAL = block("forge_pedestal",
            () -> new ForgePedestalBlock(refined().m_60955_()),
            new Item.Properties().m_41497_(Rarity.RARE));

    /**
     * Both furnaces use ForgeFurnaceBlock and differ in the boolean argument, the m_60953_ lambda
     * and the item properties; this one returns 13 when LIT is true and 0 otherwise.
     */
    public static final RegistryObject<Block> FORGE_FURNACE = block("forge_furnace",
            () -> new ForgeFurnaceBlock(refined()
                    .m_60953_(state -> state.m_61143_(ForgeFurnaceBlock.LIT) ? 13 : 0), false),
            new Item.Properties().m_41497_(Rarity.RARE));
    /**
     * Returns 15 when LIT is true and 3 otherwise, so it never returns 0; its item is EPIC with
     * m_41486_.
     */
    public static final RegistryObject<Block> HERFESTUS_FURNACE = block(
            "herfestus_furnace",
            () -> new ForgeFurnaceBlock(refined()
                    .m_60953_(state -> state.m_61143_(ForgeFurnaceBlock.LIT) ? 15 : 3), true),
            new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());

    /**
     * One type serves both furnace blocks, so ForgeFurnaceBlockEntity::new is used for either; the
     * supplier calls get on both blocks, which works because block registration fires first. Names
     * are unique only per registry, so forge_furnace can name the block, this type and the menu at
     * once.
     */
    public static final RegistryObject<BlockEntityType<ForgeFurnaceBlockEntity>> FURNACE_ENTITY =
            BLOCK_ENTITIES.register("forge_furnace",
                    () -> BlockEntityType.Builder.m_155273_(ForgeFurnaceBlockEntity::new,
                            FORGE_FURNACE.get(), HERFESTUS_FURNACE.get()).m_58966_(null));

    /**
     * The client factory reads exactly one boolean from the buffer, so whatever opens this menu
     * must write one boolean as the first value it sends.
     */
    public static final RegistryObject<MenuType<ForgeFurnaceMenu>> FURNACE_MENU =
            MENUS.register("forge_furnace",
                    () -> IForgeMenuType.create((id, inv, buf) ->
                            new ForgeFurnaceMenu(id, inv, buf.readBoolean())));

    /**
     * Must be called once with the mod bus during construction, before any RegistryObject here is
     * resolved; the order of these calls does not set registration order, which Forge fixes per
     * registry.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }
}
