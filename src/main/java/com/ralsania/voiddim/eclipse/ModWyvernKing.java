/*
 * Registers the Wyvern King's entity types, items, trophy block and its block entity, and the lair
 * structure type and piece type, through six deferred registers in the "ralsania" namespace.
 * Entries are queued by static initialisers and built only when Forge fires the matching registry
 * event. register() attaches all six registers to the mod bus and adds the king's attribute
 * listener. Several suppliers reach other entries lazily through get(): for example, the trophy
 * item and block entity read TROPHY, and the spawn egg holds KING. creativeItems() exposes a fixed
 * subset for a creative tab.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.client.BossTrophyClient;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod-bus wiring for the Wyvern King encounter: the king and its entities,
 *  its items, the trophy block and the lair structure. */
public final class ModWyvernKing {

    /**
     * These are separate register instances from the ones in ModEclipse, even where the registry
     * and namespace match, so each must be attached through its own register() call.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister
            .create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister
            .create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister
            .create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister
            .create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralsania");
    /**
     * The structure and piece registers are keyed by vanilla registry keys instead of
     * ForgeRegistries constants; both lair entries use the name wyvern_lair because they live in
     * different registries.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURES = DeferredRegister
            .create(Registries.f_256938_, "ralsania");
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister
            .create(Registries.f_256786_, "ralsania");

    /**
     * The king is the only entity here that gets an entry in attributes(); the swarm and spear
     * types get none.
     */
    public static final RegistryObject<EntityType<WyvernKingEntity>> KING = ENTITIES.register("wyvern_king",
            () -> EntityType.Builder.m_20704_(WyvernKingEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.0F, 3.8F).m_20702_(16)
                    .m_20717_(1).m_20719_()
                    .m_20712_("ralsania:wyvern_king"));
    public static final RegistryObject<EntityType<WyvernSwarmEntity>> SWARM = ENTITIES.register("wyvern_swarm",
            () -> EntityType.Builder.<WyvernSwarmEntity>m_20704_(WyvernSwarmEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.6F).m_20702_(10)
                    .m_20717_(1).m_20719_()
                    .m_20712_("ralsania:wyvern_swarm"));

    // ── Items ──────────────────────────────────────────────────────────
    public static final RegistryObject<Item> ABSOLUTE_SCALE = ITEMS.register("absolute_scale",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                // Adds one dark purple line from the translation key each time the tooltip is
                // built, whatever the stack, level and flag.
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237115_("tooltip.ralsania.absolute_scale")
                            .m_130940_(ChatFormatting.DARK_PURPLE));
                }
            });
    public static final RegistryObject<Item> KING_HEART = ITEMS.register("king_heart",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                // Unlike the absolute scale and the wyvern core, the heart overrides this method
                // to return true for every stack.
                @Override public boolean m_5812_(ItemStack stack) { return true; }
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237115_("tooltip.ralsania.king_heart")
                            .m_130940_(ChatFormatting.GOLD));
                }
            });
    /**
     * Follows the same single-line tooltip pattern as the items above, in light purple, and does
     * not override the glint method.
     */
    public static final RegistryObject<Item> WYVERN_CORE = ITEMS.register("wyvern_core",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237115_("tooltip.ralsania.wyvern_core")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                }
            });

    // ── Trophy ─────────────────────────────────────────────────────────
    public static final RegistryObject<Block> TROPHY = BLOCKS.register("wyvern_trophy",
            () -> new WyvernTrophyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                    .m_60913_(2.0F, 1200.0F).m_60953_(s -> 7)
                    .m_60955_().m_60918_(SoundType.f_154654_)));
    /**
     * Reads TROPHY.get() inside its supplier, so the block entry must be filled before this item
     * is constructed; the name wyvern_trophy is reused for the block, the item and the block
     * entity in their own registries.
     */
    public static final RegistryObject<Item> TROPHY_ITEM = ITEMS.register("wyvern_trophy",
            () -> new BlockItem(TROPHY.get(),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                @Override
                public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                    // Hands item rendering to whatever BossTrophyClient.itemRenderer() returns,
                    // which is fetched again each time getCustomRenderer is called; within this
                    // file, that client class is used only in this hook.
                    consumer.accept(new IClientItemExtensions() {
                        @Override
                        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                            return BossTrophyClient.itemRenderer();
                        }
                    });
                }
            });
    /**
     * Valid only for the TROPHY block, which is resolved when this supplier runs during block
     * entity registration; the final builder call is passed null.
     */
    public static final RegistryObject<BlockEntityType<WyvernTrophyBlock.Entity>> TROPHY_BE =
            BLOCK_ENTITIES.register("wyvern_trophy", () -> BlockEntityType.Builder
                    .m_155273_(WyvernTrophyBlock.Entity::new, TROPHY.get()).m_58966_(null));
    /** Eclipse Core — always glints. */
    public static final RegistryObject<Item> ECLIPSE_CORE = ITEMS.register("eclipse_core",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                @Override public boolean m_5812_(ItemStack stack) { return true; }
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237115_("tooltip.ralsania.eclipse_core")
                            .m_130940_(ChatFormatting.GOLD));
                }
            });
    public static final RegistryObject<Item> DRAGON_CANNON = ITEMS.register("dragon_cannon",
            () -> new DragonCannonItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * A MISC-category entity type with no spawn egg and no attribute entry in this class.
     */
    public static final RegistryObject<EntityType<DragonSpearEntity>> SPEAR = ENTITIES.register("dragon_spear",
            () -> EntityType.Builder.<DragonSpearEntity>m_20704_(DragonSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F).m_20702_(10)
                    .m_20717_(1).m_20719_()
                    .m_20712_("ralsania:dragon_spear"));

    /**
     * Holds the KING RegistryObject itself, so the egg resolves the entity type lazily; the two
     * hex values are its colours.
     */
    public static final RegistryObject<Item> KING_EGG = ITEMS.register("wyvern_king_spawn_egg",
            () -> new ForgeSpawnEggItem(KING, 0x0C0614, 0xA050FF,
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    // ── Lair structure ─────────────────────────────────────────────────
    public static final RegistryObject<StructureType<WyvernLairStructure>> LAIR = STRUCTURES.register("wyvern_lair",
            () -> () -> WyvernLairStructure.CODEC);
    /**
     * The cast picks the piece-type variant whose loader takes only the saved tag, which lets the
     * Piece constructor reference satisfy it.
     */
    public static final RegistryObject<StructurePieceType> LAIR_PIECE = PIECES.register("wyvern_lair",
            () -> (StructurePieceType.ContextlessType) WyvernLairStructure.Piece::new);

    private ModWyvernKing() {}

    /**
     * Call this once on the mod bus during construction; unlike ModEclipse, it attaches no menu
     * register, because this class declares no menu.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        STRUCTURES.register(modBus);
        PIECES.register(modBus);
        // Adds a separate attribute listener for the king; ModEclipse adds its own listener for
        // the wyrm.
        modBus.addListener(ModWyvernKing::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // KING.get() resolves here because the attribute event comes after entity type
        // registration.
        event.put(KING.get(), WyvernKingEntity.createKingAttributes().m_22265_());
    }

    /**
     * Fixed display order for a creative tab; the trophy block appears only through its block
     * item, and entity types without items are absent.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(KING_EGG, ABSOLUTE_SCALE, KING_HEART, WYVERN_CORE,
                TROPHY_ITEM, ECLIPSE_CORE, DRAGON_CANNON);
    }
}
