/*
 * Declares the Leviathan blocks and items through two deferred registers, builds the tiers and
 * armor materials they use, and attaches both registers to the mod bus in register(). Every entry
 * is a supplier, so constructors run only when the registry fires. Suppliers that point at other
 * entries, such as block items and repair ingredients, call get() lazily at that point. The armor
 * is split into two sets by material, and LeviathanArmorItem.celestial tells them apart by
 * comparing against CELESTIAL_MATERIAL by identity.
 */
package com.ralsania.leviathan;

import com.ralsania.registry.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the Leviathan content: the Heart and Forge-Bench blocks, the beast
 * swords, ore daggers and spears, and the scale and celestial armor sets.
 */
public final class ModLeviathan {
    private ModLeviathan() {}

    /**
     * Blocks and items share the "ralsania" namespace; nothing here registers until register()
     * attaches both.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    /**
     * Forge fires the block registry before the item registry, which is what lets
     * LEVIATHAN_HEART.get() inside the block-item suppliers below resolve.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /**
     * Hardness 1, a light value of 15 for every state, and no occlusion, so neighbouring faces
     * still render around the smaller shape.
     */
    public static final RegistryObject<Block> LEVIATHAN_HEART = BLOCKS.register("leviathan_heart", () ->
            new LeviathanHeartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283765_)
                    .m_60978_(1.0F).m_60918_(SoundType.f_56713_).m_60953_(s -> 15).m_60955_()));

    /** The Forge-Bench — an unbreakable, glowing work block. */
    public static final RegistryObject<Block> FORGE_BENCH = BLOCKS.register("forge_bench", () ->
            new ForgeBenchBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3_600_000.0F).m_60918_(SoundType.f_56749_).m_60955_().m_60953_(s -> 6)));
    /**
     * Each block item reuses its block's id, so block and item share one registry name.
     */
    public static final RegistryObject<Item> LEVIATHAN_HEART_ITEM = ITEMS.register("leviathan_heart", () ->
            new BlockItem(LEVIATHAN_HEART.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> FORGE_BENCH_ITEM = ITEMS.register("forge_bench", () ->
            new BlockItem(FORGE_BENCH.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> LEVIATHAN_SCALE = ITEMS.register("leviathan_scale", () ->
            new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> LEVIATHAN_CLAW = ITEMS.register("leviathan_claw", () ->
            new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Shared tier of the three beast swords: 3000 uses, speed 10, no attack bonus, level 4 and
     * enchantability 20. The claw ingredient is built only when it is first requested.
     */
    public static final Tier CLAW_TIER = new Tier() {
        public int m_6609_() { return 3000; }
        public float m_6624_() { return 10.0F; }
        public float m_6631_() { return 0.0F; }
        public int m_6604_() { return 4; }
        public int m_6601_() { return 20; }
        public Ingredient m_6282_() { return Ingredient.m_43929_(LEVIATHAN_CLAW.get()); }
    };
    /** The beast sword in its three stages. */
    public static final RegistryObject<Item> BEAST_SWORD = ITEMS.register("beast_sword", () ->
            new BeastSwordItem(CLAW_TIER, 45, -1.6F, 0, new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * The later stages add fire resistance (m_41486_, as on the netherite dagger) and raise the
     * base damage from 45 to 57 to 71, while speed stays at -1.6.
     */
    public static final RegistryObject<Item> MANILIUM_BEAST_SWORD = ITEMS.register("manilium_beast_sword", () ->
            new BeastSwordItem(CLAW_TIER, 57, -1.6F, 1,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> CHAOS_BLADE = ITEMS.register("chaos_blade", () ->
            new BeastSwordItem(CLAW_TIER, 71, -1.6F, 2,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> UNSTABLE_DAGGER = ITEMS.register("unstable_dagger", () ->
            new UnstableDaggerItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /** One dagger per ore. */
    public static final Map<OreDaggerItem.Ore, RegistryObject<Item>> ORE_DAGGERS =
            new EnumMap<>(OreDaggerItem.Ore.class);
    /** One spear per ore. */
    public static final Map<OreDaggerItem.Ore, RegistryObject<Item>> ORE_SPEARS =
            new EnumMap<>(OreDaggerItem.Ore.class);
    static {
        // Each id is ore.id plus a suffix, so IRON gives iron_dagger. The EnumMap keeps its
        // entries in enum order, WOOD to NETHERITE. Each lambda captures its own loop ore.
        for (OreDaggerItem.Ore ore : OreDaggerItem.Ore.values()) {
            ORE_DAGGERS.put(ore, ITEMS.register(ore.id + "_dagger",
                    () -> new OreDaggerItem(ore, new Item.Properties())));
        }
    }

    static {
        // Static blocks run in text order after the map fields above are set. Were they placed
        // before those fields, put would hit null.
        for (OreDaggerItem.Ore ore : OreDaggerItem.Ore.values()) {
            ORE_SPEARS.put(ore, ITEMS.register(ore.id + "_spear",
                    () -> new OreSpearItem(ore, new Item.Properties())));
        }
    }

    /** Armor material of the Leviathan scale set, repaired with scales. */
    public static final ArmorMaterial SCALE_MATERIAL = new ArmorMaterial() {
        // Durability per piece is helmet 495, chestplate 720, leggings 675 and boots 585. The
        // switch covers all four Type constants, so it needs no default.
        public int m_266425_(ArmorItem.Type type) { return switch (type) {
            case BOOTS -> 585; case LEGGINGS -> 675; case CHESTPLATE -> 720; case HELMET -> 495; }; }
        // The full set gives 5 + 10 + 7 + 5 = 27 defense.
        public int m_7366_(ArmorItem.Type type) { return switch (type) {
            case BOOTS -> 5; case LEGGINGS -> 7; case CHESTPLATE -> 10; case HELMET -> 5; }; }
        public int m_6646_() { return 20; }
        public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        public Ingredient m_6230_() { return Ingredient.m_43929_(LEVIATHAN_SCALE.get()); }
        public String m_6082_() { return "ralsania:leviathan"; }
        public float m_6651_() { return 6.5F; }
        public float m_6649_() { return 0.15F; }
    };
    /**
     * Each scale piece goes through armor(), which binds SCALE_MATERIAL, epic rarity and fire
     * resistance.
     */
    public static final RegistryObject<Item> SCALE_HELMET = armor("leviathan_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> SCALE_CHESTPLATE = armor("leviathan_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> SCALE_LEGGINGS = armor("leviathan_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> SCALE_BOOTS = armor("leviathan_boots", ArmorItem.Type.BOOTS);

    /** CELESTIAL BEAST — Manilium-repaired set with 300 more durability per piece than the scale set. */
    public static final ArmorMaterial CELESTIAL_MATERIAL = new ArmorMaterial() {
        // This durability follows the scale values: helmet 495 + 300 = 795, chestplate 1020,
        // leggings 975, boots 885.
        public int m_266425_(ArmorItem.Type t) { return SCALE_MATERIAL.m_266425_(t) + 300; }
        // The full set gives 6 + 10 + 8 + 6 = 30 defense, three more than the scale set. The two
        // float values also rise from 6.5 and 0.15 to 8.0 and 0.2.
        public int m_7366_(ArmorItem.Type t) { return switch (t) {
            case BOOTS -> 6; case LEGGINGS -> 8; case CHESTPLATE -> 10; case HELMET -> 6; }; }
        public int m_6646_() { return 25; }
        public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        // The repair item comes from ModItems, so MANILIUM_INGOT must be registered by the time
        // this ingredient is first built.
        public Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.MANILIUM_INGOT.get()); }
        public String m_6082_() { return "ralsania:celestial_beast"; }
        public float m_6651_() { return 8.0F; }
        public float m_6649_() { return 0.2F; }
    };
    /**
     * These must go through celestial() so that they carry this exact material instance, because
     * LeviathanArmorItem.celestial compares materials with ==.
     */
    public static final RegistryObject<Item> CELESTIAL_HELMET =
            celestial("celestial_beast_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> CELESTIAL_CHESTPLATE =
            celestial("celestial_beast_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> CELESTIAL_LEGGINGS =
            celestial("celestial_beast_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> CELESTIAL_BOOTS =
            celestial("celestial_beast_boots", ArmorItem.Type.BOOTS);

    /**
     * Private static helpers can be called from the field initializers above. Their suppliers read
     * the material field only when the registry runs.
     */
    private static RegistryObject<Item> armor(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new LeviathanArmorItem(SCALE_MATERIAL, type,
                new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    }

    private static RegistryObject<Item> celestial(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new LeviathanArmorItem(CELESTIAL_MATERIAL, type,
                new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    }

    /**
     * The tooltip override appends one translated line in light purple and does not call super.
     */
    public static final RegistryObject<Item> LEVIATHAN_UPGRADE =
            ITEMS.register("leviathan_upgrade_smithing_template", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC)) {
                        @Override
                        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
                            tip.add(Component.m_237115_("tooltip.ralsania.leviathan_upgrade")
                                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
                        }
                    });

    /**
     * List.of returns an unmodifiable list in the order given here.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(LEVIATHAN_SCALE, LEVIATHAN_CLAW, LEVIATHAN_HEART_ITEM, BEAST_SWORD, MANILIUM_BEAST_SWORD,
                CHAOS_BLADE, UNSTABLE_DAGGER, SCALE_HELMET, SCALE_CHESTPLATE, SCALE_LEGGINGS, SCALE_BOOTS,
                LEVIATHAN_UPGRADE,
                CELESTIAL_HELMET, CELESTIAL_CHESTPLATE, CELESTIAL_LEGGINGS, CELESTIAL_BOOTS, FORGE_BENCH_ITEM);
    }

    /**
     * Call once with the mod event bus. Until it has been called, no entry in this class has a
     * value, and get() on any RegistryObject fails.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
