/*
 * Declares the boss-related registry entries in the ralsania namespace and connects them to the
 * mod event bus. The static block fills a per-element map with one golem entity type each, built
 * by a supplier that captures its element. The other fields each hold a single entry: the
 * pedestal, ore and heart blocks, the four world features, the emerald entity and two block items.
 * Registered values are reached only through RegistryObject.get(), so golem() and pedestalStacks()
 * work only after register(modBus) has attached the registers and the registry events have run.
 */
package com.ralsania.boss;

import com.ralsania.entity.MiniColossusEntity;
import com.ralsania.entity.ModEntities;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's deferred registers for boss entities, blocks, world features and items under the
 * "ralsania" namespace. Nothing here is created until register(modBus) attaches the registers
 * to the mod bus.
 */
public final class ModBosses {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    /**
     * Filled once by the static block below with an entry for every BossElement constant, so
     * golem(element) finds a registered type for any element.
     */
    private static final Map<BossElement, RegistryObject<EntityType<GolemBossEntity>>> GOLEMS =
            new EnumMap<>(BossElement.class);

    static {
        // Static initializers run in textual order, so this block must stay below the ENTITIES and
        // GOLEMS declarations it uses.
        for (BossElement element : BossElement.values()) {
            // The id also forms the "entity.ralsania.<id>" translation key that the pedestal
            // item's name uses.
            String id = element.m_7912_() + "_golem";
            GOLEMS.put(element, ENTITIES.register(id, () -> {
                // The factory lambda captures this loop's element, so every golem created from
                // this type is built with that element; the type itself is only built when the
                // registry calls the supplier.
                EntityType.Builder<GolemBossEntity> builder = EntityType.Builder
                        .<GolemBossEntity>m_20704_((type, level) -> new GolemBossEntity(type, level, element), MobCategory.MONSTER)
                        .m_20699_(2.4F, 4.0F).m_20702_(10).m_20717_(1);
                if (element == BossElement.FIRE) builder.m_20719_(); // the fire golem is immune to fire
                return builder.m_20712_("ralsania:" + id);
            }));
        }
    }

    public static final RegistryObject<Block> RUIN_PEDESTAL = BLOCKS.register("ruin_pedestal",
            () -> new RuinPedestalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(-1.0F, 3600000.0F).m_60918_(SoundType.f_56742_).m_60953_(s -> 7).m_60955_()
                    .m_222994_()));

    public static final RegistryObject<EntityType<ColossalEmeraldEntity>> COLOSSAL_EMERALD =
            ENTITIES.register("colossal_emerald",
                    () -> EntityType.Builder.m_20704_(ColossalEmeraldEntity::new, MobCategory.MONSTER)
                            .m_20699_(2.9F, 2.95F).m_20702_(10).m_20717_(1)
                            .m_20712_("ralsania:colossal_emerald"));

    public static final RegistryObject<Block> DORMANT_EMERALD_ORE = BLOCKS.register("dormant_emerald_ore",
            () -> new DormantEmeraldOreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283875_)
                    .m_60913_(-1.0F, 3600000.0F).m_60918_(SoundType.f_154677_).m_222994_()));
    public static final RegistryObject<EmeraldCaveFeature> EMERALD_CAVE =
            FEATURES.register("emerald_cave", EmeraldCaveFeature::new);

    public static final RegistryObject<RuinFeature> RUIN =
            FEATURES.register("ruin", RuinFeature::new);

    public static final RegistryObject<ArcaneTowerFeature> ARCANE_TOWER =
            FEATURES.register("arcane_tower", ArcaneTowerFeature::new);

    public static final RegistryObject<ElementalDungeonFeature> ELEMENTAL_DUNGEON =
            FEATURES.register("elemental_dungeon", ElementalDungeonFeature::new);
    public static final RegistryObject<Block> PRINCE_HEART = BLOCKS.register("emerald_prince_heart",
            () -> new EmeraldPrinceHeartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283812_)
                    .m_60978_(1.0F).m_60918_(SoundType.f_154654_).m_60953_(s -> 7).m_60955_()));
    /**
     * Calls PRINCE_HEART.get() inside the supplier rather than at class load, relying on Forge
     * registering blocks before items so the block already exists when this runs.
     */
    public static final RegistryObject<Item> PRINCE_HEART_ITEM = ITEMS.register("emerald_prince_heart",
            () -> new BlockItem(PRINCE_HEART.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * An anonymous BlockItem whose name override reads the element from each stack, so stacks of
     * this one item show a different name per element.
     */
    public static final RegistryObject<Item> RUIN_PEDESTAL_ITEM = ITEMS.register("ruin_pedestal",
            () -> new BlockItem(RUIN_PEDESTAL.get(), new Item.Properties().m_41497_(Rarity.EPIC)) {
                @Override
                public Component m_7626_(ItemStack stack) {
                    // The argument key is built from the stack's element; for an element whose
                    // name string is "x" it is entity.ralsania.x_golem, the same id the static
                    // block registered.
                    return Component.m_237110_("item.ralsania.ruin_pedestal.of",
                            Component.m_237115_("entity.ralsania."
                                    + elementOf(stack).m_7912_() + "_golem"));
                }
            });

    /** The ruin's element from the item's block-state tag, fire if there is none. */
    public static BossElement elementOf(ItemStack stack) {
        // Reads the same BlockStateTag and "element" key that pedestalStacks writes, so the name
        // string goes back through byName to a constant.
        CompoundTag tag = stack.m_41737_("BlockStateTag");
        return BossElement.byName(tag == null ? "fire" : tag.m_128461_("element"));
    }

    /** One pedestal stack per element. */
    public static List<ItemStack> pedestalStacks() {
        List<ItemStack> list = new ArrayList<>();
        for (BossElement element : BossElement.values()) {
            ItemStack stack = new ItemStack(RUIN_PEDESTAL_ITEM.get());
            // Uses the same key that the ELEMENT block-state property is named by, so a stack's
            // displayed name and its tag carry the same element.
            stack.m_41698_("BlockStateTag").m_128359_("element", element.m_7912_());
            list.add(stack);
        }
        return list;
    }

    private ModBosses() {}

    /**
     * Resolves through the RegistryObject, so it fails if called before entity registration has
     * run; the attribute listener and RuinPedestalBlock.awaken depend on it.
     */
    public static EntityType<GolemBossEntity> golem(BossElement element) { return GOLEMS.get(element).get(); }

    /**
     * Call once with the mod event bus; the attribute listener is added to that same bus as the
     * four registers.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        FEATURES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(ModBosses::attributes);
    }

    /**
     * One put per entity type, so each new boss entity type needs its own line here to receive
     * attributes.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        for (BossElement element : BossElement.values()) {
            event.put(golem(element), GolemBossEntity.createAttributes().m_22265_());
        }
        event.put(COLOSSAL_EMERALD.get(), ColossalEmeraldEntity.createAttributes().m_22265_());
        event.put(ModEntities.MINI_COLOSSUS.get(), MiniColossusEntity.createAttributes().m_22265_());
    }
}
