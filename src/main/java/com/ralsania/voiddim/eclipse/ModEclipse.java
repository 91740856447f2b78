/*
 * Declares the wyrm's deferred registers for entity types, items, menu types and blocks in the
 * "ralsania" namespace, and queues every entry through static field initialisers whose suppliers
 * run only when Forge fires the matching registry event. register() must be called once on the mod
 * bus during construction, so that the four registers and the attribute listener are attached
 * before any RegistryObject.get() call. Entries that need other entries, such as the spawn egg and
 * the nest block item, reach them lazily inside their suppliers. The two creative helpers return
 * fixed lists for a creative tab, and those lists can only be resolved after registration.
 */
package com.ralsania.voiddim.eclipse;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod-bus wiring for the Eclipse Wyrm: entity, items, attributes. */
public final class ModEclipse {

    /**
     * Entry names must be unique within each registry across every register using the
     * "ralsania" namespace, including the ones in ModWyvernKing.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister
            .create(ForgeRegistries.ENTITY_TYPES, "ralsania");
    /**
     * Shared by every item entry in the class, including those made in barding(), the nest block
     * item and the relic items declared below register().
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister
            .create(ForgeRegistries.ITEMS, "ralsania");
    /**
     * Holds only the wyvern menu, and is attached in register() along with the other registers.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister
            .create(ForgeRegistries.MENU_TYPES, "ralsania");

    /** The wyvern inventory menu. */
    public static final RegistryObject<MenuType<WyvernMenu>> MENU = MENUS.register("wyvern",
            () -> IForgeMenuType.create(WyvernMenu::new));

    /**
     * The last builder call receives the same namespaced id as the registry name, so keep the two
     * strings identical if either changes.
     */
    public static final RegistryObject<EntityType<EclipseWyrmEntity>> WYRM = ENTITIES.register("eclipse_wyrm",
            () -> EntityType.Builder.m_20704_(EclipseWyrmEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 1.9F).m_20702_(10)
                    .m_20717_(1).m_20719_()
                    .m_20712_("ralsania:eclipse_wyrm"));
    /** Fireball projectile. */
    public static final RegistryObject<EntityType<WyvernFireballEntity>> FIREBALL = ENTITIES.register("wyvern_fireball",
            () -> EntityType.Builder.<WyvernFireballEntity>m_20704_(WyvernFireballEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 0.7F).m_20702_(8)
                    .m_20717_(1).m_20719_()
                    .m_20712_("ralsania:wyvern_fireball"));

    /** Eclipse Scale. */
    public static final RegistryObject<Item> SCALE = ITEMS.register("eclipse_scale",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /** Eclipse Heart — always glints. */
    public static final RegistryObject<Item> HEART = ITEMS.register("eclipse_heart",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
                @Override public boolean m_5812_(ItemStack stack) { return true; }
                // Adds one gold line from the translation key each time the tooltip is built; the
                // stack, level and flag are ignored, so every heart shows the same text.
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.ralsania.eclipse_heart")
                            .m_130940_(ChatFormatting.GOLD));
                }
            });
    /**
     * The four armour pieces differ only in slot type; each one gets the same rarity and is
     * constructed fresh inside its supplier.
     */
    public static final RegistryObject<Item> WYVERN_HELMET = ITEMS.register("wyvern_helmet",
            () -> new WyvernArmorItem(ArmorItem.Type.HELMET, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> WYVERN_CHESTPLATE = ITEMS.register("wyvern_chestplate",
            () -> new WyvernArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> WYVERN_LEGGINGS = ITEMS.register("wyvern_leggings",
            () -> new WyvernArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> WYVERN_BOOTS = ITEMS.register("wyvern_boots",
            () -> new WyvernArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().m_41497_(Rarity.RARE)));

    /** The barding ladder, one item per tier. */
    public static final RegistryObject<Item> BARDING_COPPER = barding(WyvernBardingItem.Tier.COPPER, Rarity.COMMON);
    public static final RegistryObject<Item> BARDING_IRON = barding(WyvernBardingItem.Tier.IRON, Rarity.COMMON);
    public static final RegistryObject<Item> BARDING_GOLD = barding(WyvernBardingItem.Tier.GOLD, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BARDING_DIAMOND = barding(WyvernBardingItem.Tier.DIAMOND, Rarity.RARE);
    public static final RegistryObject<Item> BARDING_NETHERITE = barding(WyvernBardingItem.Tier.NETHERITE, Rarity.EPIC);
    public static final RegistryObject<Item> BARDING_UNSTABLE = barding(WyvernBardingItem.Tier.UNSTABLE, Rarity.EPIC);
    public static final RegistryObject<Item> BARDING_MANILIUM = barding(WyvernBardingItem.Tier.MANILIUM, Rarity.EPIC);
    public static final RegistryObject<Item> BARDING_VOID = barding(WyvernBardingItem.Tier.VOID, Rarity.EPIC);
    public static final RegistryObject<Item> BARDING_SUNSTEEL = barding(WyvernBardingItem.Tier.SUNSTEEL, Rarity.EPIC);

    /** Registers a barding; tiers from Netherite upward are fire resistant. */
    private static RegistryObject<Item> barding(WyvernBardingItem.Tier tier, Rarity rarity) {
        // The fire-resistance split compares enum ordinals, so it depends on Tier's declaration
        // order: DIAMOND sits below NETHERITE and gets plain properties, while UNSTABLE and the
        // tiers after it get the extra property call. Reordering Tier changes which bardings
        // resist fire. The registry name is the tier's id followed by _wyvern_barding.
        return ITEMS.register(tier.id + "_wyvern_barding", () -> new WyvernBardingItem(tier,
                tier.ordinal() >= WyvernBardingItem.Tier.NETHERITE.ordinal()
                        ? new Item.Properties().m_41497_(rarity).m_41486_()
                        : new Item.Properties().m_41497_(rarity)));
    }
    /** The wyvern saddle. */
    public static final RegistryObject<Item> SADDLE = ITEMS.register("wyvern_saddle",
            () -> new WyvernSaddleItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** The bond amulet. */
    public static final RegistryObject<Item> BOND = ITEMS.register("wyvern_bond_amulet",
            () -> new WyvernBondItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The egg receives the WYRM RegistryObject itself, not its value, so it resolves the entity
     * type lazily rather than while its own item supplier runs; the two hex values are the egg's
     * colours.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("eclipse_wyrm_spawn_egg",
            () -> new ForgeSpawnEggItem(WYRM, 0x14101C, 0xFFC040,
                    new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Holds only static state and is never instantiated.
     */
    private ModEclipse() {}

    /**
     * Calling this triggers class initialisation, so every static entry in the class is already
     * queued when the registers attach; it must run during mod construction, before registry
     * events fire.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // BLOCKS is declared further down, but class initialisation assigns every static field
        // before this method can run, so the field is set here.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        MENUS.register(modBus);
        // Without this listener the wyrm type would get no attribute set when the attribute
        // creation event fires.
        modBus.addListener(ModEclipse::attributes);
    }

    /**
     * Builds the wyrm's attribute set from EclipseWyrmEntity.createAttributes() and binds it to
     * the registered type; WYRM.get() resolves here because this event fires after entity types
     * are registered.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(WYRM.get(), EclipseWyrmEntity.createAttributes().m_22265_());
    }

    /**
     * Must stay above NEST, because NEST's initialiser calls BLOCKS.register and would find the
     * field unassigned if the declaration order were reversed.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister
            .create(ForgeRegistries.BLOCKS, "ralsania");
    public static final RegistryObject<Block> NEST = BLOCKS.register("draconic_nest",
            () -> new DraconicNestBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283748_)
                    .m_60978_(1.5F).m_60918_(SoundType.f_56740_).m_60955_()));
    /**
     * Reads NEST.get() inside the supplier, so it relies on the block entry being filled before
     * item suppliers run; the name draconic_nest is reused in two separate registries.
     */
    public static final RegistryObject<Item> NEST_ITEM = ITEMS.register("draconic_nest",
            () -> new BlockItem(NEST.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /** Wyvern skill scrolls. */
    public static final RegistryObject<Item> SKILL_SCROLL = ITEMS.register("wyvern_skill_scroll",
            () -> new WyvernScrollItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /** King of Wyverns crown relic. */
    public static final RegistryObject<Item> CROWN = ITEMS.register("king_of_wyverns_crown",
            () -> new WyvernRelicItem(WyvernRelicItem.Kind.CROWN,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /** Wyvern Transport Bags relic. */
    public static final RegistryObject<Item> BAGS = ITEMS.register("wyvern_transport_bags",
            () -> new WyvernRelicItem(WyvernRelicItem.Kind.BAGS, new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Fixed display order for the creative tab; the skill scroll is left out because
     * creativeScrolls supplies one stack per skill instead.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(SCALE, HEART, EGG, WYVERN_HELMET, WYVERN_CHESTPLATE,
                WYVERN_LEGGINGS, WYVERN_BOOTS, BARDING_COPPER, BARDING_IRON,
                BARDING_GOLD, BARDING_DIAMOND, BARDING_NETHERITE, BARDING_UNSTABLE,
                BARDING_MANILIUM, BARDING_VOID, BARDING_SUNSTEEL, SADDLE, BOND,
                NEST_ITEM, CROWN, BAGS);
    }

    /** Every non-innate skill as a scroll, for the creative tab. */
    public static List<ItemStack> creativeScrolls() {
        // Builds a new list on each call; SKILL_SCROLL.get() needs item registration to have
        // finished.
        List<ItemStack> out = new ArrayList<>();
        for (WyvernSkill s : WyvernSkill.values()) {
            // Innate skills get no scroll, and the order follows WyvernSkill's declaration order,
            // so an enum with only innate skills yields an empty list.
            if (!s.innate) out.add(WyvernScrollItem.of(SKILL_SCROLL.get(), s));
        }
        return out;
    }
}
