/*
 * Declares every item of the ralsania namespace as a static RegistryObject, each built from a
 * supplier handed to one DeferredRegister, ITEMS. Java runs the static initializers top to bottom,
 * so each field records its name in declaration order. The item object itself is constructed
 * later, when Forge fires the item registry event for ITEMS. Block items reach into ModBlocks, and
 * spawn eggs into ModEntities, from inside those suppliers, so those registries are read when an
 * item is built rather than when the class loads. Shared pieces keep repeated settings in one
 * place: the MANILIUM_MATERIAL armor material, the maniliumTemplate factory, and the armor,
 * corrupted and egg helpers.
 */
package com.ralsania.registry;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.ApocalypseAxeItem;
import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.item.ArcaneStaffItem;
import com.ralsania.item.BattleAxeItem;
import com.ralsania.item.BlockTalismanItem;
import com.ralsania.item.ChestBlockItem;
import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.item.EmeraldPickaxeItem;
import com.ralsania.item.FireBlockItem;
import com.ralsania.item.GildedBlockItem;
import com.ralsania.item.GuideBookItem;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.LeafBlockItem;
import com.ralsania.item.ManaPouchItem;
import com.ralsania.item.ManaTotemItem;
import com.ralsania.item.ManiliumArmorItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.RedstoneBlockItem;
import com.ralsania.item.RoyalEmeraldPickaxeItem;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.item.SlimeToolItem;
import com.ralsania.item.SmallColossusItem;
import com.ralsania.item.SoulCollectorItem;
import com.ralsania.item.SoulEggItem;
import com.ralsania.item.SoulPearlItem;
import com.ralsania.item.SpawnerBlockItem;
import com.ralsania.item.ThunderBlockItem;
import com.ralsania.item.TntBlockItem;
import com.ralsania.item.UnstableTools;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.item.WaterBlockItem;
import com.ralsania.morph.SoulMirrorItem;
import com.ralsania.werewolf.AlphaAmuletItem;
import com.ralsania.werewolf.AlphaSwordItem;
import com.ralsania.werewolf.WerewolfGloveItem;
import com.ralsania.werewolf.WolfArmorItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state. Other code reads items through the RegistryObject fields, whose get()
 * has a value only after registration has run.
 */
public class ModItems {

    /**
     * Must stay the first static field, because every field below calls ITEMS.register during
     * class initialization; an initializer that ran before this one would see ITEMS as null and
     * throw. The second argument is the namespace, so "mana_ore" becomes ralsania:mana_ore.
     * Registering the same name twice on one DeferredRegister is rejected.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /**
     * ModBlocks.MANA_ORE.get() sits inside the supplier, so the block is looked up only when the
     * item is built. Forge registers blocks before items, which is why the block has a value by
     * then. Moving the get() out of the lambda would run it during class loading, before any block
     * exists.
     */
    public static final RegistryObject<Item> MANA_ORE =
            ITEMS.register("mana_ore", () ->
                    new BlockItem(ModBlocks.MANA_ORE.get(), new Item.Properties()));

    /**
     * Same pattern as MANA_ORE, with default properties, so no rarity or other setting is applied.
     */
    public static final RegistryObject<Item> NATURE_WORKBENCH =
            ITEMS.register("nature_workbench", () ->
                    new BlockItem(ModBlocks.NATURE_WORKBENCH.get(), new Item.Properties()));

    /**
     * A bare Item with no overrides; its Rarity.RARE setting is the only thing set here.
     */
    public static final RegistryObject<Item> MANA_ORB =
            ITEMS.register("mana_orb", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * The anonymous subclass lets two overrides live next to the registration. Its properties also
     * chain m_41486_(), which MANA_STAR below does not.
     */
    public static final RegistryObject<Item> AWAKENED_MANA_STAR =
            ITEMS.register("awakened_mana_star", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                        // Returns true for every stack regardless of its contents, so whatever
                        // m_5812_ controls is always on for this item.
                        @Override public boolean m_5812_(ItemStack stack) { return true; }
                        // Adds exactly one line to the tip list the game passes in. Level may be
                        // null, but the body never reads level, stack or flag, so a null level
                        // causes no problem.
                        @Override public void m_7373_(ItemStack stack,
                                @Nullable Level level, List<Component> tip, TooltipFlag flag) {
                            // The text comes from a translation key, so a lang entry under that
                            // exact key is needed; without one, the key itself is displayed. The
                            // line is coloured LIGHT_PURPLE.
                            tip.add(Component.m_237115_("item.ralsania.awakened_mana_star.desc")
                                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
                        }
                    });

    /**
     * Same m_5812_ override as AWAKENED_MANA_STAR, but with no tooltip and no m_41486_() call.
     */
    public static final RegistryObject<Item> MANA_STAR =
            ITEMS.register("mana_star", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC)) {
                        @Override public boolean m_5812_(ItemStack stack) { return true; }
                    });

    /**
     * A bare Item carrying only Rarity.UNCOMMON.
     */
    public static final RegistryObject<Item> ELEMENTAL_DIAMOND =
            ITEMS.register("elemental_diamond", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * GildedBlockItem is built from Properties alone, with no ModBlocks lookup, unlike the
     * BlockItem entries above. CORRUPTED_GILDED_BLOCK reuses this class with corrupted() settings
     * instead of m_41487_(1) and EPIC.
     */
    public static final RegistryObject<Item> GILDED_BLOCK =
            ITEMS.register("gilded_block", () ->
                    new GildedBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * SpawnerBlockItem gets the same m_41487_(1) and EPIC settings. CORRUPTED_SPAWNER_BLOCK reuses
     * the class with corrupted() properties.
     */
    public static final RegistryObject<Item> SPAWNER_BLOCK =
            ITEMS.register("spawner_block", () ->
                    new SpawnerBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Built like the custom block items around it, but with Rarity.UNCOMMON instead of EPIC.
     */
    public static final RegistryObject<Item> GUIDE_BOOK =
            ITEMS.register("guide_book", () ->
                    new GuideBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> LEAF_BLOCK =
            ITEMS.register("leaf_block", () ->
                    new LeafBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SCULK_BLOCK =
            ITEMS.register("sculk_block", () ->
                    new SculkBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Adds m_41486_() on top of the shared settings, as VOID_BLOCK does. CORRUPTED_FIRE_BLOCK
     * keeps that extra call on its corrupted() properties too.
     */
    public static final RegistryObject<Item> FIRE_BLOCK =
            ITEMS.register("fire_block", () ->
                    new FireBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> CHEST_BLOCK =
            ITEMS.register("chest_block", () ->
                    new ChestBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> VOID_BLOCK =
            ITEMS.register("void_block", () ->
                    new VoidBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * No overrides; a bare Item with m_41487_(1) and Rarity.RARE.
     */
    public static final RegistryObject<Item> SOUL_CONVERTER =
            ITEMS.register("soul_converter", () ->
                    new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> MANA_ESSENCE =
            ITEMS.register("mana_essence", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Unlike MANA_ESSENCE, this one also chains m_41486_() and uses RARE.
     */
    public static final RegistryObject<Item> VOID_ESSENCE =
            ITEMS.register("void_essence", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * Anonymous ArmorMaterial shared by all four MANILIUM armor pieces through armor(). It is a
     * plain static field rather than a registry entry, so it is created during class
     * initialization, before any RegistryObject has a value.
     */
    public static final ArmorMaterial MANILIUM_MATERIAL = new ArmorMaterial() {
        // base durability per slot (boots, leggings, chestplate, helmet), scaled by 40
        private final int[] durability = {13, 15, 16, 11};

        // Multiplies the per-slot base by 40: boots 13 × 40 = 520, leggings 15 × 40 = 600,
        // chestplate 16 × 40 = 640, helmet 11 × 40 = 440. Each case names its array index
        // explicitly, so reordering the array changes which slot gets which value.
        @Override
        public int m_266425_(ArmorItem.Type type) {
            // The switch expression lists all four types with no default. Java accepts this only
            // because the cases cover every constant of the enum; a new type constant would make
            // it fail to compile.
            return switch (type) {
                case BOOTS -> durability[0] * 40;
                case LEGGINGS -> durability[1] * 40;
                case CHESTPLATE -> durability[2] * 40;
                case HELMET -> durability[3] * 40;
            };
        }

        // Fixed per-slot values of 4, 7, 9 and 4, summing to 24 for a full set. Unlike the method
        // above, these are not scaled.
        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS -> 4;
                case LEGGINGS -> 7;
                case CHESTPLATE -> 9;
                case HELMET -> 4;
            };
        }

        // Returns the constant 18 for every call.
        @Override public int m_6646_() { return 18; }
        // Returns the same SoundEvents.f_11679_ constant for every call.
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        // Reads ModItems.MANILIUM_INGOT only when the method is called, so declaring this material
        // above that field does no harm. The ingot's RegistryObject must already have a value by
        // then, since get() is called on it each time.
        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(new ItemLike[]{ModItems.MANILIUM_INGOT.get()});
        }
        // The returned name carries an explicit ralsania namespace.
        @Override public String m_6082_() { return "ralsania:manilium"; }
        // This method and the next return the constants 5.0F and 0.12F unchanged.
        @Override public float m_6651_() { return 5.0F; }
        @Override public float m_6649_() { return 0.12F; }
    };

    /**
     * MANILIUM_MATERIAL's m_6230_ builds its Ingredient from this entry.
     */
    public static final RegistryObject<Item> MANILIUM_INGOT =
            ITEMS.register("manilium_ingot", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * Same m_5812_ override and m_41486_() call as AWAKENED_MANA_STAR, but without a tooltip.
     */
    public static final RegistryObject<Item> EMERALD_HEART =
            ITEMS.register("emerald_heart", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                        @Override public boolean m_5812_(ItemStack stack) { return true; }
                    });

    /**
     * Only m_41487_(1) and Rarity.EPIC are set from here; the rest of the staff's behaviour
     * belongs to AncestralStaffItem.
     */
    public static final RegistryObject<Item> ANCESTRAL_STAFF =
            ITEMS.register("ancestral_staff", () ->
                    new AncestralStaffItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SCULK_ESSENCE =
            ITEMS.register("sculk_essence", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> INFESTED_MANA_ORB =
            ITEMS.register("infested_mana_orb", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> ARCANE_STAFF =
            ITEMS.register("arcane_staff", () ->
                    new ArcaneStaffItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Same always-true m_5812_ override as MANA_STAR, written over several lines, with Rarity.RARE
     * instead of EPIC.
     */
    public static final RegistryObject<Item> MANA_STONE =
            ITEMS.register("mana_stone", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.RARE)) {
                        @Override
                        public boolean m_5812_(ItemStack stack) {
                            return true;
                        }
                    });

    public static final RegistryObject<Item> SMALL_COLOSSUS =
            ITEMS.register("small_colossus", () ->
                    new SmallColossusItem(new Item.Properties()
                            .m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    /**
     * Matches EMERALD_HEART in every setting and override.
     */
    public static final RegistryObject<Item> MINER_ESSENCE =
            ITEMS.register("miner_essence", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()) {
                        @Override public boolean m_5812_(ItemStack stack) { return true; }
                    });

    /**
     * A bare Item with Rarity.EPIC and m_41486_(). Despite its name, it is not a
     * SmithingTemplateItem, unlike MANILIUM_UPGRADE_SMITHING_TEMPLATE below.
     */
    public static final RegistryObject<Item> ROYAL_EMERALD_TEMPLATE =
            ITEMS.register("royal_emerald_template", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * No Properties are passed from here, so rarity and any other settings are decided inside
     * RoyalEmeraldPickaxeItem's no-argument constructor.
     */
    public static final RegistryObject<Item> ROYAL_EMERALD_PICKAXE =
            ITEMS.register("royal_emerald_pickaxe", RoyalEmeraldPickaxeItem::new);

    /**
     * Same no-argument construction as ROYAL_EMERALD_PICKAXE.
     */
    public static final RegistryObject<Item> EMERALD_PICKAXE =
            ITEMS.register("emerald_pickaxe", EmeraldPickaxeItem::new);

    /**
     * Unlike MANA_ORE and the NATURE BlockItems, this BlockItem also chains m_41486_().
     */
    public static final RegistryObject<Item> MANILIUM_BLOCK =
            ITEMS.register("manilium_block", () ->
                    new BlockItem(ModBlocks.MANILIUM_BLOCK.get(),
                            new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * Reuses ManiliumSwordItem.TIER, so changing that tier also changes the battleaxe. The values
     * 36.0F and -3.0F are handed to BattleAxeItem as they are.
     */
    public static final RegistryObject<Item> MANILIUM_BATTLEAXE =
            ITEMS.register("manilium_battleaxe", () ->
                    new BattleAxeItem(ManiliumSwordItem.TIER, 36.0F, -3.0F,
                            new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * A method reference to maniliumTemplate, so the template is built only when the supplier
     * runs, just like the lambda entries.
     */
    public static final RegistryObject<Item> MANILIUM_UPGRADE_SMITHING_TEMPLATE =
	ITEMS.register("manilium_upgrade_smithing_template", ModItems::maniliumTemplate);

    /**
     * The Component arguments are all the same type, so swapping two of them compiles but moves
     * text to the wrong place; the argument order must follow SmithingTemplateItem's constructor.
     */
    private static SmithingTemplateItem maniliumTemplate() {
	// The string has no namespace, so this and every icon path below resolve to textures under the
	// minecraft namespace, not ralsania.
	ResourceLocation slot = new ResourceLocation("item/empty_armor_slot_helmet");
	// The three coloured labels come first, then the two uncoloured slot descriptions. Next comes
	// the list of five base-slot icons (helmet, chestplate, leggings, boots, sword), then the
	// single addition-slot icon.
	return new SmithingTemplateItem(
		Component.m_237115_("item.ralsania.smithing_template.manilium_upgrade.applies_to")
			.m_130940_(ChatFormatting.BLUE),
		Component.m_237115_("item.ralsania.smithing_template.manilium_upgrade.ingredients")
			.m_130940_(ChatFormatting.BLUE),
		Component.m_237115_("upgrade.ralsania.manilium_upgrade")
			.m_130940_(ChatFormatting.GRAY),
		Component.m_237115_(
			"item.ralsania.smithing_template.manilium_upgrade.base_slot_description"),
		Component.m_237115_(
			"item.ralsania.smithing_template.manilium_upgrade.additions_slot_description"),
		List.of(slot, slot.m_247449_("item/empty_armor_slot_chestplate"),
			slot.m_247449_("item/empty_armor_slot_leggings"),
			slot.m_247449_("item/empty_armor_slot_boots"),
			slot.m_247449_("item/empty_slot_sword")),
		List.of(slot.m_247449_("item/empty_slot_ingot")));
	}

    /**
     * Each of these four lines calls armor(), so the pieces differ only in name and
     * ArmorItem.Type.
     */
    public static final RegistryObject<Item> MANILIUM_HELMET = armor("manilium_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> MANILIUM_CHESTPLATE = armor("manilium_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> MANILIUM_LEGGINGS = armor("manilium_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> MANILIUM_BOOTS = armor("manilium_boots", ArmorItem.Type.BOOTS);

    /**
     * Registers a ManiliumArmorItem under name, using the shared MANILIUM_MATERIAL and a fresh
     * Properties. The lambda reads MANILIUM_MATERIAL when it runs, so every piece ends up holding
     * the same material object.
     */
    private static RegistryObject<Item> armor(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ManiliumArmorItem(MANILIUM_MATERIAL, type,
                new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));
    }

    /**
     * Only Properties are passed, with m_41486_() and EPIC, so the sword's tier and stats come
     * from ManiliumSwordItem itself.
     */
    public static final RegistryObject<Item> MANILIUM_SWORD =
            ITEMS.register("manilium_sword", () ->
                    new ManiliumSwordItem(new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> WATER_BLOCK =
            ITEMS.register("water_block", () ->
                    new WaterBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ICE_BLOCK =
            ITEMS.register("ice_block", () ->
                    new IceBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Combines m_41487_(1) with Rarity.UNCOMMON.
     */
    public static final RegistryObject<Item> SOUL_COLLECTOR =
            ITEMS.register("soul_collector", () ->
                    new SoulCollectorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * A BlockItem for ModBlocks.NATURE_CHARGER, resolved inside the supplier like the other
     * BlockItems. NATURE_GROWER below has the same form.
     */
    public static final RegistryObject<Item> NATURE_CHARGER =
            ITEMS.register("nature_charger", () ->
                    new BlockItem(ModBlocks.NATURE_CHARGER.get(),
                            new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> NATURE_GROWER =
            ITEMS.register("nature_grower", () ->
                    new BlockItem(ModBlocks.NATURE_GROWER.get(),
                            new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Default properties, with no rarity set.
     */
    public static final RegistryObject<Item> NATURE_CABLE =
            ITEMS.register("nature_cable", () ->
                    new BlockItem(ModBlocks.NATURE_CABLE.get(), new Item.Properties()));

    public static final RegistryObject<Item> TNT_BLOCK =
            ITEMS.register("tnt_block", () ->
                    new TntBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Both condensed orbs use CondensedManaOrbItem. Besides rarity, the only difference is the
     * boolean: false here, true for STABLE_MANA_ORB. The registry names contain "condensed" while
     * the field names do not, so data files must use the registry names.
     */
    public static final RegistryObject<Item> UNSTABLE_MANA_ORB =
            ITEMS.register("unstable_condensed_mana_orb", () ->
                    new CondensedManaOrbItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), false));

    public static final RegistryObject<Item> STABLE_MANA_ORB =
            ITEMS.register("stable_condensed_mana_orb", () ->
                    new CondensedManaOrbItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), true));

    public static final RegistryObject<Item> REDSTONE_BLOCK =
            ITEMS.register("redstone_block", () ->
                    new RedstoneBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> THUNDER_BLOCK =
            ITEMS.register("thunder_block", () ->
                    new ThunderBlockItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * The id lives in the ralsania namespace, so it does not clash with minecraft:slime_block.
     * The same holds for redstone_block and tnt_block; commands and recipes must give the
     * namespace.
     */
    public static final RegistryObject<Item> SLIME_BLOCK =
            ITEMS.register("slime_block", () ->
                    new SlimeToolItem(new Item.Properties().m_41503_(2031).m_41497_(Rarity.EPIC)));

    /**
     * Returns a new Properties object on every call, so the m_41486_() that CORRUPTED_FIRE_BLOCK
     * chains onto its copy does not reach the other corrupted items. Every corrupted entry gets
     * m_41503_(2), setNoRepair and UNCOMMON, and none of them calls m_41487_(1).
     */
    private static Item.Properties corrupted() {
	return new Item.Properties().m_41503_(2).setNoRepair()
		.m_41497_(Rarity.UNCOMMON);
	}

    /**
     * Same FireBlockItem class as FIRE_BLOCK, built from corrupted() settings plus m_41486_().
     */
    public static final RegistryObject<Item> CORRUPTED_FIRE_BLOCK =
	ITEMS.register("corrupted_fire_block", () -> new FireBlockItem(corrupted().m_41486_()));
    /**
     * This entry and the ones after it pair each block class with an unmodified corrupted()
     * result.
     */
    public static final RegistryObject<Item> CORRUPTED_LEAF_BLOCK =
	ITEMS.register("corrupted_leaf_block", () -> new LeafBlockItem(corrupted()));
    public static final RegistryObject<Item> CORRUPTED_GILDED_BLOCK =
	ITEMS.register("corrupted_gilded_block", () -> new GildedBlockItem(corrupted()));
    public static final RegistryObject<Item> CORRUPTED_SPAWNER_BLOCK =
	ITEMS.register("corrupted_spawner_block", () -> new SpawnerBlockItem(corrupted()));
    public static final RegistryObject<Item> CORRUPTED_WATER_BLOCK =
	ITEMS.register("corrupted_water_block", () -> new WaterBlockItem(corrupted()));
    public static final RegistryObject<Item> CORRUPTED_ICE_BLOCK =
	ITEMS.register("corrupted_ice_block", () -> new IceBlockItem(corrupted()));
    public static final RegistryObject<Item> CORRUPTED_TNT_BLOCK =
	ITEMS.register("corrupted_tnt_block", () -> new TntBlockItem(corrupted()));

    public static final RegistryObject<Item> MAGE_CLOTH =
            ITEMS.register("mage_cloth", () ->
                    new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * BlockTalismanItem gets m_41487_(1) and EPIC.
     */
    public static final RegistryObject<Item> BLOCK_TALISMAN =
            ITEMS.register("block_talisman", () ->
                    new BlockTalismanItem(new Item.Properties()
                            .m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Like BLOCK_TALISMAN, but also chains m_41486_().
     */
    public static final RegistryObject<Item> MANA_TOTEM =
            ITEMS.register("mana_totem", () ->
                    new ManaTotemItem(new Item.Properties()
                            .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Default properties, with no rarity set.
     */
    public static final RegistryObject<Item> WOLF_PELT =
	    ITEMS.register("wolf_pelt", () -> new Item(new Item.Properties()));

	public static final RegistryObject<Item> WILD_MAGE_CLOTH =
	    ITEMS.register("wild_mage_cloth",
		    () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

	/**
	 * In a SwordItem, the int argument is added to the tier's damage bonus, so with NETHERITE's
	 * bonus of 4 the item's own damage is 55 + 4 = 59. The -2.4F is applied as the attack speed
	 * modifier.
	 */
	public static final RegistryObject<Item> APOCALYPSE_HILT =
	    ITEMS.register("apocalypse_hilt", () -> new SwordItem(
		    Tiers.NETHERITE, 55, -2.4F, new Item.Properties()
			    .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
		// Returns false for every stack, so the hilt never loses durability even though it comes
		// from a tiered SwordItem.
		@Override
		public boolean isDamageable(ItemStack stack) { return false; }

		// Adds one DARK_RED translated line; level may be null and is never read.
		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level,
		    List<Component> tips, TooltipFlag flag) {
		    tips.add(Component.m_237115_("tooltip.ralsania.apocalypse_hilt")
			    .m_130940_(ChatFormatting.DARK_RED));
		}
	    });

	/**
	 * AlphaSwordItem receives only Properties, with m_41487_(1) and EPIC.
	 */
	public static final RegistryObject<Item> ALPHA_SWORD = ITEMS.register("alpha_sword",
		() -> new AlphaSwordItem(
			new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

	/**
	 * Uses m_41487_(16) where most special items here use 1. It combines the always-true m_5812_
	 * override with one AQUA tooltip line.
	 */
	public static final RegistryObject<Item> SOUL_STONE =
	    ITEMS.register("soul_stone", () -> new Item(
		    new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)) {
		@Override public boolean m_5812_(ItemStack stack) { return true; }
		// The level annotation is javax.annotation.Nullable rather than the JetBrains one imported
		// above; both are annotations only and do not change behaviour.
		@Override
		public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
		    List<Component> tips, TooltipFlag flag) {
		    tips.add(Component.m_237115_("tooltip.ralsania.soul_stone")
			    .m_130940_(ChatFormatting.AQUA));
		}
	    });

	/**
	 * Same shape as SOUL_STONE, but with m_41487_(1), m_41486_() and a DARK_RED tooltip line.
	 */
	public static final RegistryObject<Item> APOCALYPSE_SOUL =
	    ITEMS.register("apocalypse_soul", () -> new Item(new Item.Properties()
		    .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()) {
		@Override public boolean m_5812_(ItemStack stack) { return true; }
		@Override
		public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
		    List<Component> tips, TooltipFlag flag) {
		    tips.add(Component.m_237115_("tooltip.ralsania.apocalypse_soul")
			    .m_130940_(ChatFormatting.DARK_RED));
		}
	    });

	/**
	 * APOCALYPSE_SWORD and APOCALYPSE_AXE take identical property chains; any difference between
	 * them comes from their own classes.
	 */
	public static final RegistryObject<Item> APOCALYPSE_SWORD =
	    ITEMS.register("apocalypse_sword", () -> new ApocalypseSwordItem(
		    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

	public static final RegistryObject<Item> APOCALYPSE_AXE =
	    ITEMS.register("apocalypse_axe", () -> new ApocalypseAxeItem(
		    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

	public static final RegistryObject<Item> WEREWOLF_CLAW =
		ITEMS.register("werewolf_claw",
			() -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

	/**
	 * Both amulet entries share AlphaAmuletItem. The trailing boolean is false here and true for
	 * BROKEN_ALPHA_AMULET, which also uses UNCOMMON instead of EPIC.
	 */
	public static final RegistryObject<Item> ALPHA_AMULET = ITEMS.register("alpha_amulet",
		() -> new AlphaAmuletItem(
			new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), false));

	public static final RegistryObject<Item> BROKEN_ALPHA_AMULET = ITEMS.register("broken_alpha_amulet",
		() -> new AlphaAmuletItem(
			new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), true));

	/**
	 * The four wolf pieces pass only the armor type and default properties, so any material or
	 * rarity comes from WolfArmorItem.
	 */
	public static final RegistryObject<Item> WOLF_HELMET = ITEMS.register("wolf_helmet",
		() -> new WolfArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
	public static final RegistryObject<Item> WOLF_CHESTPLATE = ITEMS.register("wolf_chestplate",
		() -> new WolfArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
	public static final RegistryObject<Item> WOLF_LEGGINGS = ITEMS.register("wolf_leggings",
		() -> new WolfArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
	public static final RegistryObject<Item> WOLF_BOOTS = ITEMS.register("wolf_boots",
		() -> new WolfArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

	/**
	 * WerewolfGloveItem gets RARE but no m_41487_ call.
	 */
	public static final RegistryObject<Item> WEREWOLF_GLOVE =
	    ITEMS.register("werewolf_glove", () -> new WerewolfGloveItem(
		    new Item.Properties().m_41497_(Rarity.RARE)));

	/**
	 * SoulPearlItem uses m_41487_(16), the same value as SOUL_STONE.
	 */
	public static final RegistryObject<Item> SOUL_PEARL =
	    ITEMS.register("soul_pearl", () ->
		    new SoulPearlItem(new Item.Properties()
			    .m_41487_(16).m_41497_(Rarity.RARE)));

	/**
	 * ModEntities.WEREWOLF is passed directly as the entity supplier, so ForgeSpawnEggItem reads
	 * the entity type later rather than at item construction. The two ints are the egg's
	 * background and highlight colours in 0xRRGGBB form.
	 */
	public static final RegistryObject<Item> WEREWOLF_SPAWN_EGG =
	    ITEMS.register("werewolf_spawn_egg", () ->
		    new ForgeSpawnEggItem(ModEntities.WEREWOLF,
			    0x26262B, 0xC01818, new Item.Properties()));

	/**
	 * Same direct-supplier form as WEREWOLF_SPAWN_EGG.
	 */
	public static final RegistryObject<Item> MIMIC_SPAWN_EGG =
	    ITEMS.register("mimic_spawn_egg", () ->
		    new ForgeSpawnEggItem(ModEntities.MIMIC,
			    0x1A2030, 0xCFE6F0, new Item.Properties()));

	public static final RegistryObject<Item> SOUL_MIRROR_SHARD =
		ITEMS.register("soul_mirror_shard",
			() -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
	/**
	 * SoulMirrorItem takes its boolean before the properties, the reverse of AlphaAmuletItem. It
	 * is false here, and true, with EPIC, for SOUL_MIRROR.
	 */
	public static final RegistryObject<Item> SOUL_MIRROR_INACTIVE =
		ITEMS.register("soul_mirror_inactive",
			() -> new SoulMirrorItem(false,
			new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> SOUL_MIRROR =
		ITEMS.register("soul_mirror",
			() -> new SoulMirrorItem(true,
			new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

	/**
	 * Calls ForgeSpawnEggItem directly rather than through egg(); the result has the same shape.
	 */
	public static final RegistryObject<Item> ALPHA_WEREWOLF_SPAWN_EGG =
	    ITEMS.register("alpha_werewolf_spawn_egg", () ->
		    new ForgeSpawnEggItem(ModEntities.ALPHA_WEREWOLF,
			    0x121214, 0xD8D8E0, new Item.Properties()));

	/**
	 * Uses the one-argument ManaPouchItem constructor. MANA_POUCH_LARGE passes 5 to a two-argument
	 * constructor and uses EPIC.
	 */
	public static final RegistryObject<Item> MANA_POUCH =
		ITEMS.register("mana_pouch", () -> new ManaPouchItem(
			new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> MANA_POUCH_LARGE =
		ITEMS.register("mana_pouch_large", () -> new ManaPouchItem(5,
			new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

	public static final RegistryObject<Item> RED_FIRE_CHARGE =
	    ITEMS.register("red_fire_charge",
		    () -> new Item(new Item.Properties()));

	/**
	 * SoulEggItem gets RARE, with no m_41487_ call here.
	 */
	public static final RegistryObject<Item> SOUL_EGG =
		ITEMS.register("soul_egg",
			() -> new SoulEggItem(
				new Item.Properties().m_41497_(Rarity.RARE)));

	public static final RegistryObject<Item> BROKEN_SPAWNER =
		ITEMS.register("broken_spawner",
			() -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

	public static final RegistryObject<Item> LIFELESS_SPAWNER =
		ITEMS.register("lifeless_spawner",
			() -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

	/**
	 * Like the other BlockItems, it reads ModBlocks.MANILIUM_SPAWNER inside the supplier and sets
	 * EPIC.
	 */
	public static final RegistryObject<Item> MANILIUM_SPAWNER =
		ITEMS.register("manilium_spawner", () -> new BlockItem(ModBlocks.MANILIUM_SPAWNER.get(),
			new Item.Properties().m_41497_(Rarity.EPIC)));

	public static final RegistryObject<Item> PEDESTAL =
		ITEMS.register("pedestal",
			() -> new BlockItem(ModBlocks.PEDESTAL.get(), new Item.Properties()));

	/**
	 * The only pedestal with a rarity setting; PEDESTAL above uses default properties.
	 */
	public static final RegistryObject<Item> ARCANE_PEDESTAL =
		ITEMS.register("arcane_pedestal",
			() -> new BlockItem(ModBlocks.ARCANE_PEDESTAL.get(),
				new Item.Properties().m_41497_(Rarity.RARE)));

	/**
	 * Wraps the ForgeSpawnEggItem registration so each egg needs one line. type stays a supplier,
	 * so the egg reads the entity type only later; back and front are passed on as the two
	 * colours. The bounded wildcard accepts a supplier of any Mob entity type.
	 */
	private static RegistryObject<Item> egg(String name,
			Supplier<? extends EntityType<? extends Mob>> type,
			int back, int front) {
		// Creates a fresh default Properties on each call, so no setting is shared between eggs.
		return ITEMS.register(name, () -> new ForgeSpawnEggItem(type, back, front, new Item.Properties()));
	}

	/**
	 * The ::get method references adapt the ModEntities fields to the Supplier type that egg()
	 * expects.
	 */
	public static final RegistryObject<Item> FIRE_ZOMBIE_SPAWN_EGG =
		egg("fire_zombie_spawn_egg", ModEntities.FIRE_ZOMBIE::get, 0x5A1A0A, 0xFF8A1E);
	public static final RegistryObject<Item> CONTAMINATED_ZOMBIE_SPAWN_EGG =
		egg("contaminated_zombie_spawn_egg", ModEntities.CONTAMINATED_ZOMBIE::get, 0x0B2A33, 0x2FE0D8);
	public static final RegistryObject<Item> FIRE_MAGE_SPAWN_EGG =
		egg("fire_mage_spawn_egg", ModEntities.FIRE_MAGE::get, 0x7A1208, 0xFFD23A);
	public static final RegistryObject<Item> SCULK_MAGE_SPAWN_EGG =
		egg("sculk_mage_spawn_egg", ModEntities.SCULK_MAGE::get, 0x061B24, 0x19C6C6);
	public static final RegistryObject<Item> LEAF_MAGE_SPAWN_EGG =
		egg("leaf_mage_spawn_egg", ModEntities.LEAF_MAGE::get, 0x1F4D14, 0x9BE35A);
	public static final RegistryObject<Item> NECROMANCER_SPAWN_EGG =
		egg("necromancer_spawn_egg", ModEntities.NECROMANCER::get, 0x2A1238, 0xB57BFF);
	public static final RegistryObject<Item> MIDAS_PIGLIN_SPAWN_EGG =
		egg("midas_piglin_spawn_egg", ModEntities.MIDAS_PIGLIN::get, 0x8A5A2B, 0xFFD700);

	/**
	 * The lambda calls ModEntities.spirit with a fixed Kind each time the supplier is read, so the
	 * four spirit eggs differ only in Kind, name and colours.
	 */
	public static final RegistryObject<Item> FIRE_SPIRIT_SPAWN_EGG =
		egg("fire_spirit_spawn_egg", () -> ModEntities.spirit(ElementalSpiritEntity.Kind.FIRE),
			0x8A2A0A, 0xFFB02E);
	public static final RegistryObject<Item> WATER_SPIRIT_SPAWN_EGG =
		egg("water_spirit_spawn_egg", () -> ModEntities.spirit(ElementalSpiritEntity.Kind.WATER),
			0x0E3F8A, 0x5FC8FF);
	public static final RegistryObject<Item> ICE_SPIRIT_SPAWN_EGG =
		egg("ice_spirit_spawn_egg", () -> ModEntities.spirit(ElementalSpiritEntity.Kind.ICE),
			0x9FD8F0, 0xFFFFFF);
	public static final RegistryObject<Item> THUNDER_SPIRIT_SPAWN_EGG =
		egg("thunder_spirit_spawn_egg", () -> ModEntities.spirit(ElementalSpiritEntity.Kind.THUNDER),
			0x3A2466, 0xF4E65A);
	/**
	 * Same method-reference form as the zombie, mage and piglin eggs.
	 */
	public static final RegistryObject<Item> ARCANE_SENTINEL_SPAWN_EGG =
		egg("arcane_sentinel_spawn_egg", ModEntities.ARCANE_SENTINEL::get, 0x2B2438, 0xB45CFF);

	public static final RegistryObject<Item> UNSTABLE_SHARD =
	    ITEMS.register("unstable_shard",
		    () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

	/**
	 * Each UnstableTools nested class takes Properties with Rarity.RARE; only the bow below also
	 * sets m_41503_.
	 */
	public static final RegistryObject<Item> UNSTABLE_SWORD =
	    ITEMS.register("unstable_sword", () -> new UnstableTools.Sword(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> UNSTABLE_PICKAXE =
	    ITEMS.register("unstable_pickaxe", () -> new UnstableTools.Pickaxe(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> UNSTABLE_AXE =
	    ITEMS.register("unstable_axe", () -> new UnstableTools.Axe(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> UNSTABLE_SHOVEL =
	    ITEMS.register("unstable_shovel", () -> new UnstableTools.Shovel(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> UNSTABLE_HOE =
	    ITEMS.register("unstable_hoe", () -> new UnstableTools.Hoe(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	public static final RegistryObject<Item> UNSTABLE_SPEAR =
	    ITEMS.register("unstable_spear", () -> new UnstableTools.Spear(
		    new Item.Properties().m_41497_(Rarity.RARE)));
	/**
	 * The only unstable tool given m_41503_ from here, with the value 2000.
	 */
	public static final RegistryObject<Item> UNSTABLE_BOW =
	    ITEMS.register("unstable_bow", () -> new UnstableTools.Bow(
		    new Item.Properties().m_41497_(Rarity.RARE).m_41503_(2000)));
}
