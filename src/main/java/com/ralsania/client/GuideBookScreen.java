/*
 * Builds a two-page guide book screen whose categories, page list and clickable areas are all
 * derived in code. The constructor first builds the categories and then flattens them into a list
 * of PageRef values; buildPages reads the categories field, so this order is required. Six
 * categories are filled by sorting mod items against class checks, name patterns and spawn-egg
 * health, and the hand-written FIXED lists follow them. Each frame shows pages spread*2 and
 * spread*2+1, redraws tabs and pages, and refills the links list. Mouse clicks are then tested
 * against the tab rectangles and those links to pick the page to jump to.
 */
package com.ralsania.client;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.apocalypse.ModApocalypse;
import com.ralsania.boss.ModBosses;
import com.ralsania.build.ModBuild;
import com.ralsania.compat.ModFluids;
import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.forge.MithrilGear;
import com.ralsania.forge.ModForge;
import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.gem.ModGems;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.TrueBlocks;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.nature.ModNature;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.primordial.ModPrimordial;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.rune.ModRunes;
import com.ralsania.shield.ModShields;
import com.ralsania.slime.ModSlimes;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.whip.ModWhips;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The screen keeps three pieces of mutable state: the current spread, the links gathered during
 * the last render, and the widgets added for the visible spread; categories and pages are built
 * once per instance.
 */
public class GuideBookScreen extends Screen {

    /**
     * Every recipe id and every automatic entry uses the "ralsania" namespace, so recipes from
     * other namespaces are never looked up.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("ralsania", path);
    }

    /**
     * The stack is a Supplier so each call builds a fresh stack when the entry is drawn. A null
     * recipeId means the entry gets no recipe page and no link; obtainNote is shown only in that
     * case, and a non-null title replaces the stack's own name.
     */
    private record GuideItem(Supplier<ItemStack> stack, ResourceLocation recipeId,
        Component desc, Component obtainNote, Component title) {
        /**
         * Returns the title text when one was given, otherwise the name text of a newly supplied
         * stack; the "info" and egg entries rely on the first branch.
         */
        String name() {
            return title != null ? title.getString() : stack.get().m_41786_().getString();
        }

        /**
         * The recipe id and the translation id may differ, e.g. the wyvern chestplate recipe
         * "wyvern_chestplate" is paired with the "wyvern_armor" text; no obtain note is stored
         * because the recipe page explains how to get the item.
         */
        static GuideItem craftable(Supplier<ItemStack> stack, String recipeId, String id) {
            return new GuideItem(stack, rl(recipeId),
                Component.m_237115_("guide.ralsania.desc." + id), null, null);
        }

        /**
         * For items that have no recipe page: the description and the obtain note share the same
         * id, and the item's own name is used as the heading.
         */
        static GuideItem special(Supplier<ItemStack> stack, String id) {
            return new GuideItem(stack, null,
                Component.m_237115_("guide.ralsania.desc." + id),
                Component.m_237115_("guide.ralsania.obtain." + id), null);
        }

        /**
         * Like special, but the heading comes from a "guide.ralsania.category." key with the same
         * id, so the row can describe a topic such as a dimension or an event instead of the
         * single item shown as its icon.
         */
        static GuideItem info(Supplier<ItemStack> stack, String id) {
            return new GuideItem(stack, null,
                Component.m_237115_("guide.ralsania.desc." + id),
                Component.m_237115_("guide.ralsania.obtain." + id),
                Component.m_237115_("guide.ralsania.category." + id));
        }

        /**
         * Builds an entry from the registry path alone. The description falls back to an empty
         * component and the obtain note to null when the I18n check on the key fails, so a missing
         * translation collapses the row to the name line instead of showing a raw key. When
         * hasRecipe is true, the recipe id is the item path in the mod namespace.
         */
        static GuideItem auto(net.minecraft.world.item.Item item, boolean hasRecipe, Component title) {
            String id = ForgeRegistries.ITEMS.getKey(item).m_135815_();
            net.minecraft.network.chat.Component d = net.minecraft.client.resources.language.I18n
                    .m_118936_("guide.ralsania.desc." + id)
                    ? Component.m_237115_("guide.ralsania.desc." + id) : Component.m_237119_();
            net.minecraft.network.chat.Component o = net.minecraft.client.resources.language.I18n
                    .m_118936_("guide.ralsania.obtain." + id)
                    ? Component.m_237115_("guide.ralsania.obtain." + id) : null;
            return new GuideItem(() -> new ItemStack(item), hasRecipe ? rl(id) : null, d, o, title);
        }
    }

    /**
     * items are shown in array order, and the first one also becomes the icon on the tab and on
     * the home page.
     */
    private record Category(String titleKey, GuideItem[] items) {
        Component title() {
            return Component.m_237115_(titleKey);
        }

        /**
         * An empty category shows the guide book as its icon, which avoids indexing items[0] on a
         * zero-length array.
         */
        ItemStack icon() {
            return items.length == 0 ? new ItemStack(ModItems.GUIDE_BOOK.get()) : items[0].stack().get();
        }
    }

    /**
     * Hand-written categories. buildCategories picks two of them out by titleKey and appends the
     * rest in the order declared here. One stack may appear in several categories, e.g. the
     * emerald heart stands for "boss_hearts" in mana and for "emerald_heart" in gear, because each
     * entry carries its own text ids.
     */
    private static final Category[] FIXED = {
        new Category("guide.ralsania.category.world", new GuideItem[] {
            GuideItem.special(() -> new ItemStack(ModBlocks.MANA_ORE.get()), "mana_ore"),
            GuideItem.special(() -> new ItemStack(ModItems.MANA_ORB.get()), "mana_orb"),
            GuideItem.special(() -> new ItemStack(ModItems.MANA_STAR.get()), "mana_star"),
            GuideItem.special(() -> new ItemStack(ModItems.MANA_ESSENCE.get()), "mana_essence"),
            GuideItem.special(() -> new ItemStack(ModItems.VOID_ESSENCE.get()), "void_essence"),
            GuideItem.special(() -> new ItemStack(ModItems.ELEMENTAL_DIAMOND.get()), "elemental_diamond"),
            GuideItem.special(() -> new ItemStack(ModItems.UNSTABLE_SHARD.get()), "unstable_shard"),
            GuideItem.special(() -> new ItemStack(ModNature.ECLIPSE_SHARD.get()), "eclipse_shard"),
            GuideItem.info(() -> new ItemStack(ModAncestral.SAPLING_ITEM.get()), "ancestral_tree"),
        }),
        new Category("guide.ralsania.category.mana", new GuideItem[] {
            GuideItem.info(() -> new ItemStack(ModItems.MANA_ESSENCE.get()), "mana"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SOUL_CONVERTER.get()),
                "soul_converter", "soul_converter"),
            GuideItem.craftable(() -> new ItemStack(ModItems.UNSTABLE_MANA_ORB.get()),
                "unstable_condensed_mana_orb", "unstable_condensed_mana_orb"),
            GuideItem.craftable(() -> new ItemStack(ModItems.STABLE_MANA_ORB.get()),
                "stable_condensed_mana_orb", "stable_condensed_mana_orb"),
            GuideItem.craftable(() -> new ItemStack(ModItems.MANA_POUCH.get()),
                "mana_pouch", "mana_pouch"),
            GuideItem.special(() -> new ItemStack(ModExtras.MANA_THREAD.get()), "mana_thread"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MANA_BOW.get()),
                "mana_bow", "mana_bow"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.LEATHER.get()),
                "leather_gauntlet", "leather_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.ENCHANTED.get()),
                "enchanted_gauntlet", "enchanted_gauntlet"),
            GuideItem.special(() -> new ItemStack(ModGauntlets.METAL.get()), "metal_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.VOID.get()),
                "void_gauntlet", "void_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.IRON.get()),
                "iron_gauntlet", "iron_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.GOLD.get()),
                "golden_gauntlet", "golden_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.DIAMOND.get()),
                "diamond_gauntlet", "diamond_gauntlet"),
            GuideItem.special(() -> new ItemStack(ModGauntlets.NETHERITE.get()), "netherite_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModGauntlets.WYVERN.get()),
                "wyvern_gauntlet", "wyvern_gauntlet"),
            GuideItem.craftable(() -> new ItemStack(ModEclipse.WYVERN_CHESTPLATE.get()),
                "wyvern_chestplate", "wyvern_armor"),
            GuideItem.special(() -> new ItemStack(ModGauntlets.MANILIUM.get()), "manilium_gauntlet"),
            GuideItem.special(() -> new ItemStack(ModItems.MANA_TOTEM.get()), "mana_totem"),
            GuideItem.special(() -> new ItemStack(ModItems.ALPHA_AMULET.get()), "alpha_amulet"),
            GuideItem.craftable(() -> new ItemStack(ModGems.BENCH_ITEM.get()),
                "gem_bench", "gem_bench"),
            GuideItem.craftable(() -> new ItemStack(ModGems.GAUNTLET.get()),
                "solar_gauntlet", "solar_gauntlet"),
            GuideItem.special(() -> new ItemStack(ModGems.GEMS.get(ModGems.Gem.RUBY).get()), "ruby"),
            GuideItem.special(() -> new ItemStack(ModSolarGear.SOLAR_WINGS.get()), "solar_wings"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SOUL_PEARL.get()),
                "soul_pearl", "soul_pearl"),
            GuideItem.special(() -> new ItemStack(ModItems.SOUL_MIRROR_SHARD.get()), "soul_mirror_shard"),
            GuideItem.special(() -> new ItemStack(ModPrimordial.EMBER_HEART.get()), "primordial_forge"),
            GuideItem.special(() -> new ItemStack(ForgeWorld.BOAR_TUSK.get()), "boar_tusk"),
            GuideItem.special(() -> new ItemStack(ModExtras.ALPHA_FANG.get()), "alpha_fang"),
            GuideItem.craftable(() -> new ItemStack(ModItems.APOCALYPSE_HILT.get()),
                "apocalypse_hilt", "apocalypse_hilt"),
            GuideItem.craftable(() -> new ItemStack(ModItems.ALPHA_SWORD.get()),
                "alpha_sword", "alpha_sword"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SOUL_STONE.get()),
                "soul_stone", "soul_stone"),
            GuideItem.craftable(() -> new ItemStack(ModItems.APOCALYPSE_SOUL.get()),
                "apocalypse_soul", "apocalypse_soul"),
            GuideItem.craftable(() -> new ItemStack(ModApocalypse.BLADE_RAW.get()),
                "apocalypse_blade_raw", "apocalypse_blade_raw"),
            GuideItem.special(() -> new ItemStack(ModApocalypse.BLADE.get()), "apocalypse_blade"),
            GuideItem.special(() -> new ItemStack(ModItems.APOCALYPSE_SWORD.get()), "apocalypse_sword"),
            GuideItem.info(() -> new ItemStack(ModHerfestus.DORMANT_ANVIL_ITEM.get()), "herfestus_master"),
            GuideItem.special(() -> new ItemStack(ModHerfestus.HERFESTUS_HEART_ITEM.get()), "herfestus_heart"),
            GuideItem.special(() -> new ItemStack(ModHerfestus.MASTER_HAMMER.get()), "herfestus_master_hammer"),
            GuideItem.special(() -> new ItemStack(ModHerfestus.GOLEM_CORE.get()), "broken_golem_core"),
            GuideItem.special(() -> new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get()), "golem_core"),
            GuideItem.special(() -> new ItemStack(ModRunes.DIVINE_FORGE_ITEM.get()), "divine_forge"),
            GuideItem.craftable(() -> new ItemStack(ModSolar.SUNSTEEL_BLOCK_ITEM.get()),
                "sunsteel_block", "sunsteel_block"),
            GuideItem.info(() -> new ItemStack(ModItems.EMERALD_HEART.get()), "boss_hearts"),
            GuideItem.craftable(() -> new ItemStack(ModEnchantUpgrader.MANA_BATTERY_ITEM.get()),
                "mana_battery", "mana_battery"),
            GuideItem.craftable(() -> new ItemStack(ModEnchantUpgrader.MANA_CABLE_ITEM.get()),
                "mana_cable", "mana_cable"),
            GuideItem.info(() -> new ItemStack(ModExtras.MANA_SAPLING_ITEM.get()), "mana_tree"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.ENCHANTED_MANA_FRUIT.get()),
                "enchanted_mana_fruit", "enchanted_mana_fruit"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MANA_PLANKS_ITEM.get()),
                "mana_planks", "mana_wood"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MANA_DOOR_ITEM.get()),
                "mana_door", "mana_wood_pieces"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MANA_SIGN_ITEM.get()),
                "mana_sign", "mana_sign"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MANA_HANGING_SIGN_ITEM.get()),
                "mana_hanging_sign", "mana_hanging_sign"),
        }),
        new Category("guide.ralsania.category.magic_blocks", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.FIRE_BLOCK.get()),
                "fire_block", "fire_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.WATER_BLOCK.get()),
                "water_block", "water_block"),
            GuideItem.special(() -> new ItemStack(ModItems.ICE_BLOCK.get()), "ice_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.THUNDER_BLOCK.get()),
                "thunder_block", "thunder_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.REDSTONE_BLOCK.get()),
                "redstone_block", "redstone_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.TNT_BLOCK.get()),
                "tnt_block", "tnt_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.GILDED_BLOCK.get()),
                "gilded_block", "gilded_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.LEAF_BLOCK.get()),
                "leaf_block", "leaf_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SCULK_BLOCK.get()),
                "sculk_block", "sculk_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.VOID_BLOCK.get()),
                "void_block", "void_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SLIME_BLOCK.get()),
                "slime_block", "slime_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.SPAWNER_BLOCK.get()),
                "spawner_block", "spawner_block"),
            GuideItem.craftable(() -> new ItemStack(ModItems.CHEST_BLOCK.get()),
                "chest_block", "chest_block"),
            GuideItem.info(() -> new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get()), "corrupted_blocks"),
            GuideItem.info(() -> TrueBlocks.evolve(new ItemStack(ModItems.FIRE_BLOCK.get())), "true_blocks"),
        }),
        new Category("guide.ralsania.category.nature_machines", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.NATURE_WORKBENCH.get()),
                "nature_workbench", "nature_workbench"),
            GuideItem.craftable(() -> new ItemStack(ModItems.NATURE_CABLE.get()),
                "nature_cable", "nature_cable"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.NATURE_BATTERY_ITEM.get()),
                "nature_battery", "nature_battery"),
            GuideItem.craftable(() -> new ItemStack(ModItems.NATURE_GROWER.get()),
                "nature_grower", "nature_grower"),
            GuideItem.craftable(() -> new ItemStack(ModEnchantUpgrader.ITEM.get()),
                "enchant_upgrader", "enchant_upgrader"),
            GuideItem.craftable(() -> new ItemStack(ModEnchantUpgrader.RESTORER_ITEM.get()),
                "nature_restorer", "nature_restorer"),
            GuideItem.craftable(() -> new ItemStack(ModEnchantUpgrader.MANA_WELL_ITEM.get()),
                "nature_mana_well", "nature_mana_well"),
            GuideItem.craftable(() -> new ItemStack(ModNature.HARVESTER.get()),
                "nature_harvester", "nature_harvester"),
            GuideItem.craftable(() -> new ItemStack(ModNature.BREEDER.get()),
                "nature_breeder", "nature_breeder"),
            GuideItem.craftable(() -> new ItemStack(ModNature.FURNACE.get()),
                "nature_furnace", "nature_furnace"),
            GuideItem.craftable(() -> new ItemStack(ModNature.DISTILLER.get()),
                "mana_distiller", "mana_distiller"),
            GuideItem.craftable(() -> new ItemStack(ModNature.SHIELD.get()),
                "nature_shield", "nature_shield"),
            GuideItem.craftable(() -> new ItemStack(ModNature.CRYSTAL_TOWER.get()),
                "crystal_tower", "crystal_tower"),
            GuideItem.craftable(() -> new ItemStack(ModNature.ELEVATOR.get()),
                "mana_elevator", "mana_elevator"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.NATURE_QUARRY_ITEM.get()),
                "nature_quarry", "nature_quarry"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.QUARRY_MARKER_ITEM.get()),
                "quarry_marker", "quarry_marker"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.QUARRY_SPEED_UPGRADE.get()),
                "quarry_speed_upgrade", "quarry_speed_upgrade"),
            GuideItem.special(() -> new ItemStack(ModBuild.IRON_ORB.get()), "iron_construction_orb"),
            GuideItem.special(() -> new ItemStack(ModBuild.GOLD_ORB.get()), "gold_construction_orb"),
            GuideItem.special(() -> new ItemStack(ModBuild.DIAMOND_ORB.get()), "diamond_construction_orb"),
            GuideItem.special(() -> new ItemStack(ModBuild.NETHERITE_ORB.get()), "netherite_construction_orb"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.QUARRY_SPONGE_UPGRADE.get()),
                "quarry_sponge_upgrade", "quarry_sponge_upgrade"),
        }),
        new Category("guide.ralsania.category.energy", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.NATURE_CHARGER.get()),
                "nature_charger", "nature_charger"),
            GuideItem.craftable(() -> new ItemStack(ModNature.SOUL_GENERATOR.get()),
                "soul_generator", "soul_generator"),
            GuideItem.craftable(() -> new ItemStack(ModNature.LUNAR_PILLAR.get()),
                "lunar_pillar", "lunar_pillar"),
            GuideItem.craftable(() -> new ItemStack(ModNature.LIGHTNING_CATCHER.get()),
                "lightning_catcher", "lightning_catcher"),
        }),
        new Category("guide.ralsania.category.rituals", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.PEDESTAL.get()),
                "pedestal", "pedestal"),
            GuideItem.craftable(() -> new ItemStack(ModItems.ARCANE_PEDESTAL.get()),
                "arcane_pedestal", "arcane_pedestal"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.RITUAL_ALTAR_ITEM.get()),
                "ritual_altar", "ritual_altar"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MASTERY_TABLE_ITEM.get()),
                "mastery_table", "mastery_table"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MASTERY_CODEX.get()),
                "mastery_codex", "mastery_codex"),
        }),
        new Category("guide.ralsania.category.utility", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModNature.APPRENTICE_WAND.get()),
                "apprentice_wand", "apprentice_wand"),
            GuideItem.craftable(() -> new ItemStack(ModNature.MANA_LANTERN.get()),
                "mana_lantern", "mana_lantern"),
            GuideItem.craftable(() -> new ItemStack(ModNature.RETURN_SCROLL.get()),
                "return_scroll", "return_scroll"),
            GuideItem.craftable(() -> new ItemStack(ModNature.LIGHTNING_HOOK.get()),
                "lightning_hook", "lightning_hook"),
            GuideItem.craftable(() -> new ItemStack(ModNature.TEMPORAL_ORB.get()),
                "temporal_orb", "temporal_orb"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.TELEPORT_CRYSTAL.get()),
                "teleport_crystal", "teleport_crystal"),
            GuideItem.special(() -> new ItemStack(ModExtras.LIMIT_BREAKER.get()), "limit_breaker"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.HOME_PEARL.get()),
                "home_pearl", "home_pearl"),
        }),
        new Category("guide.ralsania.category.gear", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.UNSTABLE_PICKAXE.get()),
                "unstable_pickaxe", "unstable_tools"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.MAGE_CHESTPLATE.get()),
                "mage_robe", "mage_armor"),
            GuideItem.craftable(() -> new ItemStack(ModExtras.ELEMENTAL_CHESTPLATE.get()),
                "elemental_chestplate", "elemental_armor"),
            GuideItem.craftable(() -> new ItemStack(ModNature.ARCANE_CROWN.get()),
                "arcane_crown", "arcane_crown"),
            GuideItem.craftable(() -> new ItemStack(ModItems.MANILIUM_INGOT.get()),
                "manilium_ingot", "manilium_ingot"),
            GuideItem.special(() -> new ItemStack(ModItems.MANILIUM_UPGRADE_SMITHING_TEMPLATE.get()),
                "manilium_upgrade_smithing_template"),
            GuideItem.special(() -> new ItemStack(ModItems.MANILIUM_CHESTPLATE.get()),
                "manilium_armor"),
            GuideItem.special(() -> new ItemStack(ModItems.MANILIUM_SWORD.get()),
                "manilium_sword"),
            GuideItem.special(() -> new ItemStack(ModItems.EMERALD_HEART.get()),
                "emerald_heart"),
            GuideItem.special(() -> new ItemStack(ModBosses.PRINCE_HEART_ITEM.get()),
                "emerald_prince_heart"),
            GuideItem.craftable(() -> new ItemStack(ModItems.EMERALD_PICKAXE.get()),
                "emerald_pickaxe", "emerald_pickaxe"),
            GuideItem.special(() -> new ItemStack(ModItems.ROYAL_EMERALD_PICKAXE.get()),
                "royal_emerald_pickaxe"),
            GuideItem.special(() -> new ItemStack(ModItems.SMALL_COLOSSUS.get()), "small_colossus"),
            GuideItem.craftable(() -> new ItemStack(ModItems.ANCESTRAL_STAFF.get()), "ancestral_staff",
                "ancestral_staff"),
            GuideItem.craftable(() -> new ItemStack(ModLeviathan.SCALE_CHESTPLATE.get()), "leviathan_chestplate",
                "leviathan_armor"),
            GuideItem.craftable(() -> new ItemStack(ModVoid.ABYSSAL_CHESTPLATE.get()), "abyssal_chestplate",
                "abyssal_armor"),
            GuideItem.craftable(() -> new ItemStack(ModLeviathan.BEAST_SWORD.get()), "beast_sword",
                "beast_sword"),
            GuideItem.special(() -> new ItemStack(ModLeviathan.MANILIUM_BEAST_SWORD.get()), "manilium_beast_sword"),
            GuideItem.special(() -> new ItemStack(ModLeviathan.CHAOS_BLADE.get()), "chaos_blade"),
            GuideItem.special(() -> new ItemStack(ModFluids.MOLTEN_MANILIUM_BUCKET.get()), "mod_compat"),
            GuideItem.info(() -> new ItemStack(net.minecraft.world.item.Items.f_151059_), "shoulder_cam"),
        }),
        new Category("guide.ralsania.category.the_void_section", new GuideItem[] {
            GuideItem.info(() -> new ItemStack(ModVoid.GRAY_GRASS_ITEM.get()), "the_void"),
            GuideItem.special(() -> new ItemStack(ModVoid.VOID_MANA_ORE_ITEM.get()), "void_ores"),
            GuideItem.special(() -> new ItemStack(ModVoid.VOID_SHARD.get()), "void_shard"),
            GuideItem.special(() -> new ItemStack(ModVoid.VOID_BAR.get()), "void_bar"),
            GuideItem.special(() -> new ItemStack(ModVoid.VOID_STAR.get()), "void_star"),
            GuideItem.special(() -> new ItemStack(ModVoid.ABYSS_ROCK_ITEM.get()), "abyss_rock"),
            GuideItem.craftable(() -> new ItemStack(ModVoid.ABYSS_LANTERN_ITEM.get()), "abyss_lantern",
                "abyss_lantern"),
            GuideItem.craftable(() -> new ItemStack(ModVoid.ABYSSAL_ANCHOR.get()), "abyssal_anchor",
                "abyssal_anchor"),
            GuideItem.info(() -> new ItemStack(ModVoidMobs.JELLYFISH_EGG.get()), "void_creatures"),
            GuideItem.info(() -> new ItemStack(ModLeviathan.FORGE_BENCH_ITEM.get()), "the_forge"),
            GuideItem.info(() -> new ItemStack(ModVoidMobs.LEVIATHAN_EGG.get()), "leviathan"),
            GuideItem.special(() -> new ItemStack(ModLeviathan.LEVIATHAN_SCALE.get()),
                "leviathan_drops"),
        }),
        // Metais da Forja
        new Category("guide.ralsania.category.forge_metals", new GuideItem[] {
            GuideItem.special(() -> new ItemStack(ModForge.MITHRIL_ORE.get()), "mithril_ore"),
            GuideItem.craftable(() -> new ItemStack(ModForge.MITHRIL_INGOT.get()),
                "mithril_ingot", "mithril_ingot"),
            GuideItem.craftable(() -> new ItemStack(ModForge.FORGE_FURNACE.get()),
                "forge_furnace", "forge_furnace"),
            GuideItem.special(() -> new ItemStack(ModForge.REFINED_FORGESTONE_BRICKS.get()),
                "refined_forgestone"),
            GuideItem.craftable(() -> new ItemStack(ModForge.FORGE_PEDESTAL.get()),
                "forge_pedestal", "forge_pedestal"),
            GuideItem.info(() -> new ItemStack(ModExtras.RITUAL_ALTAR_ITEM.get()), "ritual_level2"),
            GuideItem.special(() -> new ItemStack(ModForge.HERFESTUS_FURNACE.get()), "herfestus_furnace"),
            GuideItem.special(() -> new ItemStack(ModForge.IGNUS_INGOT.get()), "ignus_ingot"),
        }),
        new Category("guide.ralsania.category.spawners", new GuideItem[] {
            GuideItem.craftable(() -> new ItemStack(ModItems.SOUL_COLLECTOR.get()),
                "soul_collector", "soul_collector"),
            GuideItem.special(() -> new ItemStack(ModItems.BROKEN_SPAWNER.get()), "broken_spawner"),
            GuideItem.craftable(() -> new ItemStack(ModItems.LIFELESS_SPAWNER.get()),
                "lifeless_spawner", "lifeless_spawner"),
            GuideItem.special(() -> new ItemStack(ModItems.MANILIUM_SPAWNER.get()), "manilium_spawner"),
        }),
        new Category("guide.ralsania.category.events", new GuideItem[] {
            GuideItem.info(() -> new ItemStack(ModItems.FIRE_SPIRIT_SPAWN_EGG.get()), "elemental_spirits"),
            GuideItem.info(() -> new ItemStack(ModItems.ARCANE_SENTINEL_SPAWN_EGG.get()), "arcane_tower"),
            GuideItem.info(() -> new ItemStack(ModItems.CORRUPTED_FIRE_BLOCK.get()), "elemental_dungeon"),
            GuideItem.info(() -> new ItemStack(net.minecraft.world.item.Items.f_150969_), "emerald_cave"),
            GuideItem.info(() -> new ItemStack(net.minecraft.world.item.Items.f_42110_), "emerald_king"),
            GuideItem.info(() -> new ItemStack(ModExtras.LUNAR_FRAGMENT.get()), "purple_moon"),
            GuideItem.info(() -> new ItemStack(ModNature.SHADOW_SPAWN_EGG.get()), "eclipse"),
            GuideItem.info(() -> new ItemStack(ModEclipse.EGG.get()), "eclipse_wyrm"),
            GuideItem.info(() -> new ItemStack(ModWyvernKing.KING_EGG.get()), "wyvern_king"),
            GuideItem.special(() -> new ItemStack(ModWyvernKing.TROPHY_ITEM.get()), "wyvern_trophy"),
            GuideItem.special(() -> new ItemStack(ModWyvernKing.ECLIPSE_CORE.get()), "eclipse_core"),
            GuideItem.craftable(() -> new ItemStack(ModWyvernKing.DRAGON_CANNON.get()),
                "dragon_cannon", "dragon_cannon"),
            GuideItem.info(() -> new ItemStack(ModSlimes.BLUE_SLIME_EGG.get()), "blue_slime"),
            GuideItem.craftable(() -> new ItemStack(ModSlimes.CORE.get()),
                "blue_slime_core", "slime_king"),
            GuideItem.special(() -> new ItemStack(ModSlimes.BRACELET.get()), "slime_bracelet"),
            GuideItem.craftable(() -> new ItemStack(ModWhips.WHIP.get()),
                "whip", "whip"),
            GuideItem.craftable(() -> new ItemStack(
                ModShields.SHIELDS.get(ModShields.Material.DIAMOND).get()) ,
                "diamond_shield", "material_shields"),
            GuideItem.craftable(() -> new ItemStack(MithrilGear.CHESTPLATE.get()),
                "mithril_chestplate", "mithril_armor"),
            GuideItem.craftable(() -> new ItemStack(MithrilGear.PICKAXE.get()),
                "mithril_pickaxe", "mithril_tools"),
            GuideItem.craftable(() -> new ItemStack(ModWhips.KRAKEN_WHIP.get()),
                "kraken_whip", "kraken_whip"),
            GuideItem.info(() -> new ItemStack(ModJonkey.NECKLACE.get()), "gorilla"),
        }),
    };

    /**
     * BLANK pads the list so that pages land on a chosen side of a spread; TEXT holds overflow
     * text from another page.
     */
    private enum PageType { CHANGELOG, HOME, OVERVIEW, RECIPE, SUPPORT, BLANK, TEXT }

    /**
     * range means something different for each type: for OVERVIEW it is {first item, end item
     * exclusive}, for RECIPE it is {item index}, and for TEXT it is {scale times 100}. lines is
     * set for CHANGELOG, RECIPE and TEXT pages, and head only for TEXT pages.
     */
    private record PageRef(PageType type, int categoryIndex, int[] range,
        List<FormattedCharSequence> lines, Component head) {
        /**
         * Short form for pages that carry no text lines and no heading, such as HOME, SUPPORT,
         * BLANK and OVERVIEW.
         */
        PageRef(PageType type, int categoryIndex, int[] range) {
            this(type, categoryIndex, range, null, null);
        }
    }

    /**
     * Counts the 9-pixel text lines, scaled, that fit between y0 and 14 pixels above the panel
     * bottom. With y0=24 and scale 1: (200-24-14)/9 = 18. With y0=40: 146/9 = 16. With y0=130 and
     * scale 0.85: 56/7.65 = 7. The result is at least 1, so a page always takes at least one line
     * and the paging loops always make progress.
     */
    private static int linesFit(int y0, float scale) {
        return Math.max(1, (int) ((PANEL_HEIGHT - y0 - 14) / (9f * scale)));
    }

    /**
     * Adds TEXT pages holding lines from index "from" onward, each page filling the body below the
     * header at the given scale. When from already equals lines.size(), no page is added.
     */
    private static void continuation(List<PageRef> pages, List<FormattedCharSequence> lines,
        int from, Component head, int category, float scale) {
        // At scale 1 this is 18 lines per page and at 0.85 it is 21, because scaled lines take
        // less height.
        int per = linesFit(HEADER_HEIGHT, scale);
        // Example: 40 changelog lines with 16 already on the first page and per = 18 give two TEXT
        // pages, with 18 and 6 lines.
        for (int i = from; i < lines.size(); i += per) {
            // The scale is kept as a rounded integer percentage in range (0.85 becomes 85), and
            // renderPage divides it by 100 again when drawing.
            pages.add(new PageRef(PageType.TEXT, category, new int[] {Math.round(scale * 100)},
                lines.subList(i, Math.min(lines.size(), i + per)), head));
        }
    }

    /**
     * A clickable rectangle recorded while drawing, together with the index of the page that a
     * click on it opens.
     */
    private record Link(int x, int y, int w, int h, int target) {}

    /**
     * Colors are picked with the category index modulo the array length, so when there are more
     * categories than colors the colors repeat instead of going out of bounds.
     */
    private static final int TAB_COLORS[] = {
        0xFFC2453A, 0xFF6B6B7A, 0xFF9E6B3A, 0xFF3E8E4E, 0xFF5BA84A, 0xFF8E4FC4,
        0xFFE0A030, 0xFF2FB3B3, 0xFF3D7FD1, 0xFFB03A7A, 0xFF4A2A6E, 0xFF3E8E4E,
        0xFF9E6B3A, 0xFF6B6B7A, 0xFFE0A030
    };
    /**
     * Width of a tab without the extra pop-out; tabRect adds 7 or 6 more pixels depending on the
     * side and on the active state.
     */
    private static final int TAB_W = 24;
    /**
     * Tab height; rows are 18 pixels apart because tabRect adds a 1-pixel gap.
     */
    private static final int TAB_H = 17;

    /**
     * Size of one page panel. Most layout numbers below are offsets from this box.
     */
    private static final int PANEL_WIDTH = 206;
    private static final int PANEL_HEIGHT = 200;
    private static final int SPINE = 10;
    /**
     * Two panels plus the spine: 206*2 + 10 = 422 pixels.
     */
    private static final int BOOK_WIDTH = PANEL_WIDTH * 2 + SPINE;
    private static final int SLOT = 18;
    /**
     * Band at the top of each page that holds the title plate; page bodies begin at this offset.
     */
    private static final int HEADER_HEIGHT = 24;
    private static final int ROW_GAP = 5;
    /**
     * The changelog body starts lower than other bodies because the version line is drawn just
     * below the header.
     */
    private static final int CHANGELOG_Y = 40;
    /**
     * Vertical start of the description under a recipe grid; the grid is 3*22 pixels tall and
     * starts at 50.
     */
    private static final int RECIPE_TEXT_Y = 130;
    private static final float RECIPE_TEXT_SCALE = 0.85f;

    /**
     * Address handed to the confirmation screen opened by the support button.
     */
    private static final String SUPPORT_URL = "https://donate.example/support";
    private static final int COLOR_LEATHER = 0xFF2A1838;
    private static final int COLOR_LEATHER_LIGHT = 0xFF4E2C70;
    private static final int COLOR_GOLD = 0xFFECBE54;
    private static final int COLOR_GOLD_DARK = 0xFFA06E26;
    private static final int COLOR_PAPER = 0xFFF0E3C4;
    private static final int COLOR_PAPER_DARK = 0xFFE2D0A6;
    private static final int COLOR_TEXT = 0xFF3B2A1A;
    private static final int COLOR_TEXT_SOFT = 0xFF5E4630;
    /**
     * Split point for the tabs: indexes below 8 go on the left edge and the rest on the right. The
     * home page also lists at most this many categories.
     */
    private static final int MAIN = 8;
    /**
     * Index order here is the category index stored in every PageRef and used by tabs, links and
     * firstPage.
     */
    private final List<Category> categories;
    private final List<PageRef> pages;
    /**
     * Filled again on every render by renderHome and renderOverview; clicks are tested against the
     * last frame's rectangles.
     */
    private final List<Link> links = new ArrayList<>();
    /**
     * Index of the visible two-page spread: the left page is spread*2 and the right page
     * spread*2+1.
     */
    private int spread = 0;

    /**
     * Categories must exist before buildPages runs, because it reads this.categories to measure
     * and split every entry.
     */
    public GuideBookScreen() {
        super(Component.m_237115_("item.ralsania.guide_book"));
        this.categories = buildCategories();
        this.pages = buildPages(Minecraft.m_91087_().f_91062_);
    }

    /**
     * The requested page is clamped to the valid range and then halved, so an odd page opens the
     * spread where it is the right-hand page. Example: page 7 gives spread 3, which shows pages 6
     * and 7.
     */
    public GuideBookScreen(int page) {
        this();
        this.spread = Mth.m_14045_(page, 0, pages.size() - 1) / 2;
    }

    // Padroes usados na classificacao automatica dos itens do mod.
    private static final java.util.regex.Pattern ORE = java.util.regex.Pattern.compile(
        "(^|_)ore($|_)|ingot|_bar$|nugget|^raw_|_shard$|^shade_crystal$|^abyssal_crystal$"
        + "|^ruby$|^sapphire$|^topaz$|^onyx$|^jade$|^amethyst$|^sunstone$|^opal$");
    /**
     * Matched with find() against the registry path, so any substring counts: "forge_bench" is
     * already covered by "bench", and "workbench" also matches "bench".
     */
    private static final java.util.regex.Pattern BENCH = java.util.regex.Pattern.compile(
        "bench|table|infuser|altar|pedestal|upgrader|anvil|workbench|smith|forge_bench|codex");
    /**
     * Checked against the item's Java class simple name and case-sensitive, so e.g. a class whose
     * name contains "Bow" counts, while a path containing "bow" does not.
     */
    private static final java.util.regex.Pattern WEAPON_CLASS = java.util.regex.Pattern.compile(
        "Staff|Rifle|Hammer|Gauntlet|Katana|Spear|Dagger|Greatsword|Sword|Scythe|Wand|Blade|Axe|Bow");

    /**
     * Reports false when no level is loaded, so automatic entries built without a world get no
     * recipe page. Only a recipe whose id equals the item path in the mod namespace is found.
     */
    private static boolean recipeExists(String id) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        return mc.f_91073_ != null
            && mc.f_91073_.m_7465_().m_44043_(rl(id)).isPresent();
    }

    /**
     * Only items in the "ralsania" namespace are listed, except paths starting with "red_fire"
     * or containing "crawler". Sorting by display name keeps every automatic category alphabetical
     * in the current language.
     */
    private static List<net.minecraft.world.item.Item> modItems() {
        // The namespace test also drops entries whose key is null, so only registered mod items
        // are sorted.
        List<net.minecraft.world.item.Item> out = new ArrayList<>();
        for (net.minecraft.world.item.Item item
                : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValues()) {
            var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
            if (id != null && "ralsania".equals(id.m_135827_())
                && !id.m_135815_().startsWith("red_fire")
                && !id.m_135815_().contains("crawler")) {
                out.add(item);
            }
        }
        // The comparator builds a stack for each comparison to read its name text, so the order
        // follows the language active when the screen opens.
        out.sort(java.util.Comparator.comparing(
            i -> new ItemStack(i).m_41786_().getString()));
        return out;
    }

    /**
     * Keeps the order of the already sorted list and asks recipeExists separately for each
     * accepted item, so the recipe flag reflects the loaded level's recipes.
     */
    private static GuideItem[] auto(List<net.minecraft.world.item.Item> items,
        java.util.function.Predicate<net.minecraft.world.item.Item> filter) {
        List<GuideItem> out = new ArrayList<>();
        for (net.minecraft.world.item.Item item : items) {
            if (filter.test(item)) {
                out.add(GuideItem.auto(item, recipeExists(
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item).m_135815_()), null));
            }
        }
        return out.toArray(new GuideItem[0]);
    }

    /**
     * Armor, block items and spawn eggs are excluded first. Any other item counts when it is a
     * sword, a trident, a projectile weapon, an axe whose path contains "battleaxe", or a class
     * whose name matches WEAPON_CLASS and is not a DiggerItem. Because && binds tighter than ||,
     * the DiggerItem exclusion applies only to the class-name test; a SwordItem is accepted
     * regardless.
     */
    private static boolean weapon(net.minecraft.world.item.Item i) {
        return i instanceof net.minecraft.world.item.ArmorItem
            || i instanceof net.minecraft.world.item.BlockItem
            || i instanceof net.minecraft.world.item.SpawnEggItem ? false
            : i instanceof net.minecraft.world.item.SwordItem
            || (i instanceof net.minecraft.world.item.AxeItem
                && net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(i)
                    .m_135815_().contains("battleaxe"))
            || i instanceof net.minecraft.world.item.ProjectileWeaponItem
            || i instanceof net.minecraft.world.item.TridentItem
            || WEAPON_CLASS.matcher(i.getClass().getSimpleName()).find()
                && !(i instanceof net.minecraft.world.item.DiggerItem);
    }

    /**
     * Reads the default max-health value for the egg's entity type. Any exception, for instance a
     * type with no default attributes, falls back to 20, which is below the boss threshold, so
     * such eggs are listed under mobs.
     */
    @SuppressWarnings("unchecked")
    private static double health(net.minecraft.world.item.SpawnEggItem egg) {
        try {
            EntityType<? extends LivingEntity> t = (EntityType<? extends LivingEntity>) egg.m_43228_(null);
            return net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22297_(t)
                .m_22253_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
        } catch (Exception e) {
            return 20;
        }
    }

    /**
     * Splits spawn eggs at a max health of 200: health 200 counts as a boss and 199.5 as a mob,
     * and bosses=true keeps only the first group. The entry title comes from the entity type, and
     * hasRecipe is false, so eggs never get a recipe page.
     */
    private static GuideItem[] eggs(List<net.minecraft.world.item.Item> items, boolean bosses) {
        List<GuideItem> out = new ArrayList<>();
        for (net.minecraft.world.item.Item item : items) {
            if (item instanceof net.minecraft.world.item.SpawnEggItem egg
                    && ((health(egg) >= 200) == bosses)) {
                out.add(GuideItem.auto(item, false, egg.m_43228_(null).m_20676_()));
            }
        }
        return out.toArray(new GuideItem[0]);
    }

    /**
     * An unknown key gives an empty category instead of failing, and renderOverview shows the
     * "empty" message for it.
     */
    private static Category fixed(String key) {
        for (Category c : FIXED) {
            if (c.titleKey().equals(key)) return c;
        }
        return new Category(key, new GuideItem[0]);
    }

    /**
     * Fixes the category index order: weapons, armor, ores, benches, mobs and bosses, then magic
     * blocks and nature and machines, then the remaining FIXED categories in their declared order.
     * Together the first two groups make eight categories, matching MAIN and the home page limit,
     * so all eight sit on the left tab column and on the home page.
     */
    private static List<Category> buildCategories() {
        List<net.minecraft.world.item.Item> items = modItems();
        List<Category> out = new ArrayList<>();
        out.add(new Category("guide.ralsania.category.weapons", auto(items, GuideBookScreen::weapon)));
        out.add(new Category("guide.ralsania.category.armor", auto(items,
            i -> i instanceof net.minecraft.world.item.ArmorItem)));
        // A non-egg item whose path matches ORE and that is neither a weapon nor armor. ORE needs
        // "ore" as a whole underscore-separated word, so "mana_ore" matches but "golem_core" does
        // not; it also takes ingots, nuggets, raw_ items, _shard and _bar endings, and a fixed set
        // of gem names.
        out.add(new Category("guide.ralsania.category.ores", auto(items, i ->
            !(i instanceof net.minecraft.world.item.SpawnEggItem)
            && ORE.matcher(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(i)
                .m_135815_()).find() && !weapon(i)
            && !(i instanceof net.minecraft.world.item.ArmorItem))));
        // Only block items can be benches, so the BENCH pattern never pulls in tools or materials
        // that share one of its words.
        out.add(new Category("guide.ralsania.category.benches", auto(items,
            i -> i instanceof net.minecraft.world.item.BlockItem
                && BENCH.matcher(net.minecraftforge.registries.ForgeRegistries.ITEMS
                    .getKey(i).m_135815_()).find())));
        out.add(new Category("guide.ralsania.category.mobs", eggs(items, false)));
        out.add(new Category("guide.ralsania.category.bosses", eggs(items, true)));
        // Blocos (Magic Blocks, depois Nature & Machines) logo apos as categorias
        // automaticas, para aparecerem na pagina inicial.
        out.add(fixed("guide.ralsania.category.magic_blocks"));
        out.add(fixed("guide.ralsania.category.nature_machines"));
        // Skipped by suffix because both of these were already added above; without this test they
        // would be listed twice.
        for (Category c : FIXED) {
            if (!c.titleKey().endsWith(".magic_blocks")
                    && !c.titleKey().endsWith(".nature_machines")) out.add(c);
        }
        return out;
    }
    /**
     * 206 - 50 = 156 pixels, the wrap width for descriptions next to the 18-pixel icon slot.
     */
    private static int itemTextWidth() { return PANEL_WIDTH - 50; }

    /**
     * Height of one overview row: 10 for the name line, plus the wrapped description, plus the
     * wrapped obtain note when there is no recipe, raised to at least SLOT, plus ROW_GAP. Example:
     * a two-line description (18) gives max(18, 28) + 5 = 33; an entry with no text gives 18 + 5 =
     * 23. renderOverview must add heights under the same conditions, or its rows would not fit the
     * pages planned here.
     */
    private static int itemBlockHeight(Font font, GuideItem item) {
        int h = 10;
        if (!item.desc().getString().isEmpty()) {
            h += font.m_239133_(item.desc(), itemTextWidth());
        }
        if (item.recipeId() == null && item.obtainNote() != null) {
            h += font.m_239133_(item.obtainNote(), itemTextWidth());
        }
        return Math.max(SLOT, h) + ROW_GAP;
    }

    /**
     * Page order: changelog pages, padding, HOME, then for each category its overview pages
     * followed by its recipe pages (with TEXT overflow), and finally padding and SUPPORT. The
     * padding rules keep HOME on a right-hand page, make each category start on a left-hand page,
     * and keep SUPPORT on a left-hand page.
     */
    private List<PageRef> buildPages(Font font) {
        List<PageRef> pages = new ArrayList<>();

        // Wrapped 28 pixels narrower than the panel to leave a 14-pixel margin on each side.
        List<FormattedCharSequence> log = font.m_92923_(
            Component.m_237115_("gui.ralsania.guide.changelog"), PANEL_WIDTH - 28);
        // The first changelog page holds at most 16 lines because its body starts at CHANGELOG_Y;
        // the rest go to TEXT pages titled with the changelog heading.
        int firstLog = Math.min(log.size(), linesFit(CHANGELOG_Y, 1f));
        pages.add(new PageRef(PageType.CHANGELOG, -1, null, log.subList(0, firstLog), null));
        continuation(pages, log, firstLog,
            Component.m_237115_("gui.ralsania.guide.changelog_title"), -1, 1f);
        // After the changelog an even count means HOME would land on a left page, so a blank is
        // inserted first. Example: changelog plus one TEXT page is 2 pages, the blank makes 3, and
        // HOME becomes index 3.
        if (pages.size() % 2 == 0) pages.add(new PageRef(PageType.BLANK, -1, null));

        pages.add(new PageRef(PageType.HOME, -1, null));

        // Body height per overview page: 200 - 24 - 14 = 162 pixels.
        int available = PANEL_HEIGHT - HEADER_HEIGHT - 14;

        for (int c = 0; c < categories.size(); c++) {
            // An odd count means the next page would be a right-hand page, so a blank pushes the
            // category's first page to the left side of a new spread.
            if (pages.size() % 2 == 1) pages.add(new PageRef(PageType.BLANK, -1, null));
            GuideItem[] items = categories.get(c).items();
            int used = 0;
            int start = 0;
            for (int i = 0; i < items.length; i++) {
                int h = itemBlockHeight(font, items[i]);
                // An entry taller than a whole page cannot share an overview. Any pending rows are
                // flushed, its text goes to TEXT pages headed by its name, and start moves past
                // it, so that entry appears on no overview page; its recipe page is still added
                // below.
                if (h > available) {
                    if (i > start) {
                        pages.add(new PageRef(PageType.OVERVIEW, c, new int[] { start, i }));
                    }
                    List<FormattedCharSequence> lines = new ArrayList<>(
                        font.m_92923_(items[i].desc(), PANEL_WIDTH - 28));
                    if (items[i].recipeId() == null && items[i].obtainNote() != null) {
                        lines.addAll(font.m_92923_(items[i].obtainNote(), PANEL_WIDTH - 28));
                    }
                    continuation(pages, lines, 0,
                        Component.m_237113_(items[i].name()), c, 1f);
                    start = i + 1;
                    used = 0;
                    continue;
                }
                // Starts a new overview page once the next row would overflow 162 pixels. The i >
                // start test keeps a page from being emitted empty. Example: used 140 and h 33
                // give 173 > 162, so rows start..i-1 form a page and row i opens the next one.
                if (used + h > available && i > start) {
                    pages.add(new PageRef(PageType.OVERVIEW, c, new int[] { start, i }));
                    start = i;
                    used = 0;
                }
                used += h;
            }
            // An empty category still gets one OVERVIEW page with range {0, 0}, so its tab and
            // home link have a page to open.
            if (start < items.length || items.length == 0) {
                pages.add(new PageRef(PageType.OVERVIEW, c, new int[] { start, items.length }));
            }
            // Recipe pages follow all overview pages of their category in item order; recipePage
            // finds them later by category and item index.
            for (int i = 0; i < items.length; i++) {
                if (items[i].recipeId() != null) {
                    List<FormattedCharSequence> lines = font.m_92923_(
                        items[i].desc(), PANEL_WIDTH + 3);
                    // At most 7 lines fit below the grid; the rest continue on TEXT pages at the
                    // same scale.
                    int fit = Math.min(lines.size(), linesFit(RECIPE_TEXT_Y, RECIPE_TEXT_SCALE));
                    pages.add(new PageRef(PageType.RECIPE, c, new int[] { i },
                        lines.subList(0, fit), null));
                    continuation(pages, lines, fit,
                        Component.m_237113_(items[i].name()), c, RECIPE_TEXT_SCALE);
                }
            }
        }

        // The padding makes the count even before SUPPORT is added, so SUPPORT lands on a
        // left-hand page.
        if (pages.size() % 2 == 1) pages.add(new PageRef(PageType.BLANK, -1, null));
        pages.add(new PageRef(PageType.SUPPORT, -1, null));
        return pages;
    }

    /**
     * Rounds up so that a last single page still gets its own spread: 37 pages give 19 spreads.
     */
    private int spreads() {
        return (pages.size() + 1) / 2;
    }

    /**
     * Returns the first page of the category. Changelog, home, support and blank pages carry -1
     * and never match a real index. The fallback 0 opens the changelog.
     */
    private int firstPage(int category) {
        for (int p = 0; p < pages.size(); p++) {
            if (pages.get(p).categoryIndex() == category) return p;
        }
        return 0;
    }

    /**
     * Linear scan that returns -1 when the item has no recipe page. renderOverview calls it for
     * each row with a recipe id on every frame.
     */
    private int recipePage(int category, int item) {
        for (int p = 0; p < pages.size(); p++) {
            PageRef r = pages.get(p);
            if (r.type() == PageType.RECIPE && r.categoryIndex() == category
                && r.range()[0] == item) return p;
        }
        return -1;
    }

    /**
     * Centers the whole book, spine included, horizontally on the screen.
     */
    private int bookLeft() { return (this.f_96543_ - BOOK_WIDTH) / 2; }
    /**
     * Centers the page panels vertically; tabs, frame and buttons extend outside this box.
     */
    private int bookTop() { return (this.f_96544_ - PANEL_HEIGHT) / 2; }

    /**
     * Places three navigation buttons 6 pixels below the panels: back at the left edge, forward at
     * the right edge, and a 60-pixel home button centered with BOOK_WIDTH/2 - 30.
     */
    @Override
    protected void m_7856_() {
        int left = bookLeft();
        int top = bookTop();
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"),
            b -> changeSpread(-1)).m_252987_(left, top + PANEL_HEIGHT + 6, 24, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"),
            b -> changeSpread(1)).m_252987_(left + BOOK_WIDTH - 24, top + PANEL_HEIGHT + 6, 24, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.ralsania.guide.home"),
            b -> goTo(homePage())).m_252987_(left + BOOK_WIDTH / 2 - 30, top + PANEL_HEIGHT + 6, 60, 18).m_253136_());

        // The support button is added only when one of the two visible pages is the SUPPORT page,
        // and only on that side.
        for (int side = 0; side < 2; side++) {
            int p = spread * 2 + side;
            if (p < pages.size() && pages.get(p).type() == PageType.SUPPORT) {
                int px = left + side * (PANEL_WIDTH + SPINE);
                // 170 pixels wide, centered on its panel with PANEL_WIDTH/2 - 85, and 60 pixels
                // above the panel bottom so it sits below the support text.
                this.m_142416_(Button.m_253074_(
                    Component.m_237115_("gui.ralsania.guide.support_button"),
                    b -> this.f_96541_.m_91152_(new ConfirmLinkScreen(open -> {
                        if (open) Util.m_137581_().m_137646_(SUPPORT_URL);
                        this.f_96541_.m_91152_(this);
                    }, SUPPORT_URL, true))).m_252987_(px + PANEL_WIDTH / 2 - 85,
                        top + PANEL_HEIGHT - 60, 170, 20).m_253136_());
            }
        }
    }

    /**
     * Clamps to the valid spreads: with 19 spreads, moving forward from spread 18 stays at 18, and
     * moving back from 0 stays at 0.
     */
    private void changeSpread(int delta) {
        this.spread = Mth.m_14045_(this.spread + delta, 0, spreads() - 1);
        this.m_232761_();
    }

    /**
     * Converts a page index to its spread after clamping, so a link to a right-hand page shows it
     * together with its left neighbour. Example: page 7 gives spread 3.
     */
    private void goTo(int page) {
        spread = Mth.m_14045_(page, 0, pages.size() - 1) / 2;
        this.m_232761_();
    }

/**
 * Paints the whole screen with a translucent dark color; render calls it first, so everything else
 * is drawn over it.
 */
@Override
    public void m_280273_(GuiGraphics gg) {
        gg.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
    }

    /**
     * Draw order matters. Tabs go first so the leather frame drawn next covers their inner ends;
     * pages are drawn before the spine so the spine covers the gap between them; widgets come
     * after the book; and the tab tooltip is drawn last so it stays on top.
     */
    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg);
        // Cleared before any page is drawn so that only the rectangles of this frame's visible
        // pages can be clicked.
        this.links.clear();

        int left = bookLeft();
        int top = bookTop();
        // The tab to highlight comes from the left page, or from the right page when the left page
        // has no category (-1). It stays -1 on spreads such as changelog and home, and then no tab
        // is raised.
        int current = pages.get(Math.min(pages.size() - 1, spread * 2)).categoryIndex();
        if (current < 0 && spread * 2 + 1 < pages.size()) {
            current = pages.get(spread * 2 + 1).categoryIndex();
        }

        renderTabs(gg, left, top, current, mouseX, mouseY);

        // Three nested rectangles inset by 7, 5 and 3 pixels form the dark, light and dark frame
        // bands.
        gg.m_280509_(left - 7, top - 7, left + BOOK_WIDTH + 7, top + PANEL_HEIGHT + 7, COLOR_LEATHER);
        gg.m_280509_(left - 5, top - 5, left + BOOK_WIDTH + 5, top + PANEL_HEIGHT + 5, COLOR_LEATHER_LIGHT);
        gg.m_280509_(left - 3, top - 3, left + BOOK_WIDTH + 3, top + PANEL_HEIGHT + 3, COLOR_LEATHER);

        // 10-pixel squares placed at the outer frame corners; on the right side, left + BOOK_WIDTH
        // - 3 + 10 reaches the frame's outer edge at +7.
        int[][] corners = {
            {left - 7, top - 7}, {left + BOOK_WIDTH - 3, top - 7},
            {left - 7, top + PANEL_HEIGHT - 3}, {left + BOOK_WIDTH - 3, top + PANEL_HEIGHT - 3}
        };
        for (int[] c : corners) {
            gg.m_280509_(c[0], c[1], c[0] + 10, c[1] + 10, COLOR_GOLD);
            gg.m_280509_(c[0] + 2, c[1] + 2, c[0] + 8, c[1] + 8, COLOR_GOLD_DARK);
        }

        for (int side = 0; side < 2; side++) {
            int px = left + side * (PANEL_WIDTH + SPINE);
            gg.m_280509_(px, top, px + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PAPER_DARK);
            gg.m_280509_(px + 3, top + 3, px + PANEL_WIDTH - 3, top + PANEL_HEIGHT - 3, COLOR_PAPER);
            // An 8-pixel shade strip along the spine edge of each page; the two colors are swapped
            // between the sides so the end with alpha 0x30 always touches the spine.
            int fold = side == 0 ? px + PANEL_WIDTH - 8 : px;
            gg.m_280024_(fold, top, fold + 8, top + PANEL_HEIGHT,
                side == 0 ? 0x00000000 : 0x30000000, side == 0 ? 0x30000000 : 0x00000000);
            // Right-hand page indexes can reach pages.size() on the last spread when the count is
            // odd, so that side is left blank.
            int p = spread * 2 + side;
            if (p < pages.size()) {
                PageRef page = pages.get(p);
                renderPage(gg, page, px, top, mouseX, mouseY);
                if (page.type() != PageType.BLANK) {
                    // Page numbers shown are 1-based; blank pages stay unnumbered.
                    gg.m_280137_(this.f_96547_, String.valueOf(p + 1),
                        px + PANEL_WIDTH / 2, top + PANEL_HEIGHT - 11, 0xFFA08A66);
                }
            }
        }

        // The spine is drawn after both pages so that it covers the gap between them, with a
        // 2-pixel gold line at its center.
        int sx = left + PANEL_WIDTH;
        gg.m_280509_(sx, top - 3, sx + SPINE, top + PANEL_HEIGHT + 3, COLOR_LEATHER);
        gg.m_280509_(sx + SPINE / 2 - 1, top - 3, sx + SPINE / 2 + 1, top + PANEL_HEIGHT + 3, COLOR_GOLD_DARK);

        super.m_88315_(gg, mouseX, mouseY, partialTick);

        // Uses the same hit test as clicks, so the tooltip appears exactly where a click would
        // open a tab.
        int hover = tabAt(left, top, mouseX, mouseY);
        if (hover >= 0) {
            gg.m_280557_(this.f_96547_, categories.get(hover).title(), mouseX, mouseY);
        }
    }

    /**
     * The fallback 1 matches the index that buildPages gives HOME when the changelog fits on a
     * single page.
     */
    private int homePage() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).type() == PageType.HOME) return i;
        }
        return 1;
    }

    /**
     * Any type without a case, such as BLANK, draws nothing beyond the paper.
     */
    private void renderPage(GuiGraphics gg, PageRef ref, int px, int top, int mouseX, int mouseY) {
        switch (ref.type()) {
            case CHANGELOG -> {
                title(gg, Component.m_237115_("gui.ralsania.guide.changelog_title").getString(), px, top);
                // The version argument becomes an empty string when no mod container with this id
                // is found.
                gg.m_280614_(this.f_96547_, Component.m_237110_(
                    "gui.ralsania.guide.changelog_version",
                    net.minecraftforge.fml.ModList.get().getModContainerById("ralsania")
                        .map(c -> c.getModInfo().getVersion().toString()).orElse("")),
                    px + 14, top + HEADER_HEIGHT + 2, COLOR_GOLD_DARK, false);
                lines(gg, ref.lines(), px + 14, top + CHANGELOG_Y, 1f);
            }
            case TEXT -> {
                // The heading is cut to 166 pixels by the font, and a » suffix marks the page as a
                // continuation.
                title(gg, f_96547_.m_92834_(ref.head().getString() + " \u00bb", PANEL_WIDTH - 40), px, top);
                // Recovers the scale stored as a percentage, e.g. 85 becomes 0.85 for text that
                // continues a recipe page.
                lines(gg, ref.lines(), px + 14, top + HEADER_HEIGHT, ref.range()[0] / 100f);
            }
            case HOME -> renderHome(gg, px, top, mouseX, mouseY);
            case OVERVIEW -> renderOverview(gg, ref.categoryIndex(), ref.range(), px, top, mouseX, mouseY);
            case RECIPE -> renderRecipe(gg, categories.get(ref.categoryIndex()).items()[ref.range()[0]],
                ref.lines(), px, top);
            case SUPPORT -> {
                title(gg, Component.m_237115_("gui.ralsania.guide.support_title").getString(), px, top);
                // Pixel-art heart: each 'X' becomes a 6-pixel square. The 7-cell-wide grid is 42
                // pixels, hence the offset of 21 from the panel center; the cell in row 1, column
                // 1 gets a lighter color.
                String[] heart = {".XX.XX.", "XXXXXXX", "XXXXXXX", ".XXXXX.", "..XXX..", "...X..."};
                int hx = px + PANEL_WIDTH / 2 - 21;
                for (int yy = 0; yy < heart.length; yy++) {
                    for (int xx = 0; xx < heart[yy].length(); xx++) {
                        if (heart[yy].charAt(xx) == 'X') {
                            gg.m_280509_(hx + xx * 6, top + 28 + yy * 6,
                                hx + xx * 6 + 6, top + 34 + yy * 6,
                                (yy == 1 && xx == 1) ? 0xFFFF9AAE : 0xFFD83A5A);
                        }
                    }
                }
                // The 174-pixel wrap width leaves 16 pixels of margin on each side.
                gg.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.guide.support_text"),
                    px + 16, top + 72, PANEL_WIDTH - 32, COLOR_TEXT_SOFT);
            }
            default -> {}
        }
    }

    /**
     * Grid of two columns, each (206-24)/2 = 91 pixels wide and 37 tall, with 4 pixels trimmed for
     * spacing. At most 8 cells give 4 rows, and the "more" note goes just below them at 24 + 4*37
     * + 2 = 174 pixels from the top. The hover test uses the same trimmed rectangle that is drawn
     * and added as a link.
     */
    private void renderHome(GuiGraphics gg, int px, int top, int mouseX, int mouseY) {
        title(gg, Component.m_237115_("gui.ralsania.guide.home_title").getString(), px, top);
        int cols = 2;
        int cellW = (PANEL_WIDTH - 24) / cols;
        int cellH = 37;
        int shown = Math.min(8, categories.size());
        for (int i = 0; i < shown; i++) {
            int cx = px + 12 + (i % cols) * cellW;
            int cy = top + HEADER_HEIGHT + (i / cols) * cellH;
            boolean h = mouseX >= cx && mouseX < cx + cellW - 4
                && mouseY >= cy && mouseY < cy + cellH - 4;
            gg.m_280509_(cx, cy, cx + cellW - 4, cy + cellH - 4, h ? COLOR_GOLD : COLOR_GOLD_DARK);
            gg.m_280509_(cx + 1, cy + 1, cx + cellW - 5, cy + cellH - 5, h ? 0xFFFFF4D8 : COLOR_PAPER_DARK);
            // A 3-pixel color strip on the left of the cell, using the same color index as that
            // category's tab.
            gg.m_280509_(cx + 1, cy + 1, cx + 4, cy + cellH - 5, TAB_COLORS[i % TAB_COLORS.length]);
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_252880_(cx + 7, cy + 4, 0);
            // The icon is scaled by 1.75 around its translated corner, so a 16-pixel item becomes
            // 28 pixels and the name can start at cx + 38.
            gg.m_280168_().m_85841_(1.75f, 1.75f, 1f);
            gg.m_280480_(categories.get(i).icon(), 0, 0);
            gg.m_280168_().m_85849_();
            String name = categories.get(i).title().getString();
            int tx = cx + 38;
            int tw = cellW - 46;
            gg.m_280554_(this.f_96547_, Component.m_237113_(name),
                tx, cy + (f_96547_.m_92920_(name, tw) > 9 ? 8 : 13), tw, COLOR_TEXT);
            // Each cell links to its category's first page; the link exists only while the home
            // page is drawn.
            links.add(new Link(cx, cy, cellW - 4, cellH - 4, firstPage(i)));
        }
        gg.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.guide.home_more"),
            px + 14, top + HEADER_HEIGHT + 4 * cellH + 2, PANEL_WIDTH - 28, 0xFF8A6A4A);
    }

    /**
     * A tab pops out by 6 extra pixels when it is the current category or under the mouse.
     * Right-side icons are placed 20 pixels in from the outer edge, left-side icons 4 pixels in,
     * so both sit on the part that sticks out of the book.
     */
    private void renderTabs(GuiGraphics gg, int left, int top, int current, int mouseX, int mouseY) {
        for (int i = 0; i < categories.size(); i++) {
            boolean active = i == current || tabAt(left, top, mouseX, mouseY) == i;
            int[] r = tabRect(left, top, i, active);
            gg.m_280509_(r[0], r[1], r[2], r[3], 0xFF1A1020);
            gg.m_280509_(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, TAB_COLORS[i % TAB_COLORS.length]);
            gg.m_280509_(r[0] + 1, r[1] + 1, r[2] - 1, r[1] + 2, 0x40FFFFFF);
            boolean rightSide = i >= MAIN;
            gg.m_280480_(categories.get(i).icon(), rightSide ? r[2] - 20 : r[0] + 4, r[1] + 1);
        }
    }

    /**
     * Returns {x0, y0, x1, y1}. Rows are 18 pixels apart from top+2. Left tabs reach left - 4 and
     * right tabs begin at left + BOOK_WIDTH + 4, inside the 7-pixel frame drawn over them, and
     * active tabs grow outward by 6. Example: the tenth right-hand tab (index 17) spans top+164 to
     * top+181, still within the 200-pixel panel height.
     */
    private int[] tabRect(int left, int top, int i, boolean active) {
        boolean rightSide = i >= MAIN;
        int row = rightSide ? i - MAIN : i;
        int y = top + 2 + row * (TAB_H + 1);
        int out = active ? 6 : 0;
        if (rightSide) {
            int x0 = left + BOOK_WIDTH + 4;
            return new int[] {x0, y, x0 + 7 + TAB_W + out, y + TAB_H};
        }
        int x0 = left - 7 - TAB_W - out;
        return new int[] {x0, y, left - 4, y + TAB_H};
    }

    /**
     * Tests the widest (active) rectangle of each tab, so the pop-out area counts as a hit, and
     * returns the first match or -1.
     */
    private int tabAt(int left, int top, double mx, double my) {
        for (int i = 0; i < categories.size(); i++) {
            int[] r = tabRect(left, top, i, true);
            if (mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3]) return i;
        }
        return -1;
    }

    /**
     * Tabs are checked before links, and any mouse button is accepted. A tab click jumps silently,
     * while a link click also plays a sound; both return true so the base screen does not handle
     * the click as well.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int tab = tabAt(bookLeft(), bookTop(), mx, my);
        if (tab >= 0) {
            goTo(firstPage(tab));
            return true;
        }
        // Walks a copy of the list and skips links whose target is negative.
        for (Link l : new ArrayList<>(links)) {
            if (l.target() >= 0 && mx >= l.x() && mx < l.x() + l.w() && my >= l.y() && my < l.y() + l.h()) {
                goTo(l.target());
                if (this.f_96541_ != null) {
                    this.f_96541_.m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(
                            net.minecraft.sounds.SoundEvents.f_11713_, 1f));
                }
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * A positive scroll delta goes back one spread; any other delta, zero included, goes forward.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        changeSpread(delta > 0 ? -1 : 1);
        return true;
    }

    /**
     * Draws the rows range[0] up to range[1] exclusive, advancing by the same height that
     * itemBlockHeight gave buildPages, so the rows fit the page that was planned for them.
     */
    private void renderOverview(GuiGraphics gg, int categoryIndex, int[] range,
        int left, int top, int mouseX, int mouseY) {
        Category category = categories.get(categoryIndex);
        title(gg, category.title().getString(), left, top);

        int iconX = left + 14;
        int textX = iconX + SLOT + 4;
        int rowY = top + HEADER_HEIGHT;

        // An empty category reaches this method with range {0, 0}, so only this message is drawn.
        if (category.items().length == 0) {
            gg.m_280554_(this.f_96547_, Component.m_237115_("gui.ralsania.guide.empty"),
                iconX, rowY, PANEL_WIDTH - 28, COLOR_TEXT_SOFT);
        }

        for (int idx = range[0]; idx < range[1]; idx++) {
            GuideItem item = category.items()[idx];
            ItemStack stack = item.stack().get();
            int blockHeight = itemBlockHeight(f_96547_, item) - ROW_GAP;
            // Rows that have a recipe page become links and get a darker name color; rows without
            // one are plain text.
            int recipe = item.recipeId() != null ? recipePage(categoryIndex, idx) : -1;
            if (recipe >= 0) {
                boolean h = mouseX >= iconX - 2 && mouseX < left + PANEL_WIDTH - 10
                    && mouseY >= rowY - 2 && mouseY < rowY + blockHeight;
                if (h) {
                    gg.m_280509_(iconX - 2, rowY - 2, left + PANEL_WIDTH - 10,
                        rowY + blockHeight, 0x30A06E26);
                }
                // The link spans from 2 pixels left of the icon to 10 pixels before the panel
                // edge: (left + 196) - (left + 12) = 184 = PANEL_WIDTH - 22, the same area as the
                // hover highlight.
                links.add(new Link(iconX - 2, rowY - 2, PANEL_WIDTH - 22, blockHeight + 2, recipe));
            }
            gg.m_280480_(stack, iconX, rowY);
            gg.m_280056_(this.f_96547_, item.name(), textX, rowY + (blockHeight <= 14 ? 4 : 0),
                recipe >= 0 ? 0xFF6A3A12 : COLOR_TEXT, false);
            int textY = rowY + 10;
            if (!item.desc().getString().isEmpty()) {
                gg.m_280554_(this.f_96547_, item.desc(), textX, textY, itemTextWidth(), COLOR_TEXT_SOFT);
                textY += f_96547_.m_239133_(item.desc(), itemTextWidth());
            }
            // Mirrors the condition in itemBlockHeight, so the note is drawn only when its height
            // was reserved.
            if (item.recipeId() == null && item.obtainNote() != null) {
                gg.m_280554_(this.f_96547_, item.obtainNote(), textX, textY, itemTextWidth(), 0xFF8A3A1A);
            }
            rowY += blockHeight + ROW_GAP;
        }
    }

    /**
     * Translates before scaling so that the 9-pixel line steps shrink with the text, matching the
     * 9f * scale used by linesFit. A null list draws nothing, which covers page types that carry
     * no lines.
     */
    private void lines(GuiGraphics gg, @Nullable List<FormattedCharSequence> lines, int x, int y, float scale) {
        if (lines == null) return;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(x, y, 0);
        gg.m_280168_().m_85841_(scale, scale, 1f);
        for (int i = 0; i < lines.size(); i++) {
            gg.m_280649_(this.f_96547_, lines.get(i), 0, i * 9, COLOR_TEXT_SOFT, false);
        }
        gg.m_280168_().m_85849_();
    }
    /**
     * A gold plate 16 pixels wider than the text, centered on the panel and filling the header
     * band from top+5 to top+16; the text sits 8 pixels in from the plate edge.
     */
    private void title(GuiGraphics gg, String text, int left, int top) {
        int w = this.f_96547_.m_92895_(text) + 16;
        int x = left + (PANEL_WIDTH - w) / 2;
        gg.m_280509_(x, top + 5, x + w, top + HEADER_HEIGHT - 8, COLOR_GOLD_DARK);
        gg.m_280509_(x + 1, top + 6, x + w - 1, top + HEADER_HEIGHT - 9, COLOR_GOLD);
        gg.m_280056_(this.f_96547_, text, x + 8, top + 7, COLOR_LEATHER, false);
    }

    /**
     * Draws nothing without a client or level, and only a "not found" line when the recipe id is
     * not loaded. Otherwise it draws the result name, a 3x3 grid of 22-pixel cells, an arrow, the
     * result cell in the middle row and the wrapped text below. The block is 66 + 10 + 18 + 10 +
     * 22 = 126 pixels wide, so the grid starts 40 pixels into the panel.
     */
    private void renderRecipe(GuiGraphics gg, GuideItem item, List<FormattedCharSequence> text,
        int left, int top) {
        var mc = this.f_96541_;
        if (mc == null || mc.f_91073_ == null) return;
        Optional<? extends Recipe<?>> holder = mc.f_91073_.m_7465_().m_44043_(item.recipeId());
        if (holder.isEmpty()) {
            gg.m_280137_(this.f_96547_, "Receita nao encontrada: " + item.recipeId(),
                left + PANEL_WIDTH / 2, top + 100, COLOR_TEXT);
            return;
        }
        Recipe<?> recipe = holder.get();
        ItemStack result = recipe.m_8043_(mc.f_91073_.m_9598_());
        gg.m_280137_(this.f_96547_, result.m_41786_().getString(), left + PANEL_WIDTH / 2, top + HEADER_HEIGHT - 2, COLOR_TEXT);

        // Shaped recipes supply their own width and height; every other recipe is laid out as 3
        // wide, so ingredient index i lands in row i/3 and column i%3.
        int width = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
        int height = recipe instanceof ShapedRecipe shaped ? shaped.m_44221_() : 3;
        NonNullList<Ingredient> ingredients = recipe.m_7527_();
        int slot = 22;
        int gridWidth = 3 * slot;
        int blockWidth = gridWidth + 10 + 18 + 10 + slot;
        int gridLeft = left + (PANEL_WIDTH - blockWidth) / 2;
        int gridTop = top + 50;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int cellX = gridLeft + col * slot;
                int cellY = gridTop + row * slot;
                drawSlotBg(gg, cellX, cellY, slot);
                // The cell background is always drawn, but cells outside the recipe's shape stay
                // empty. Example: in a 2x2 shaped recipe, row 1 column 1 reads ingredient 1*2+1 =
                // 3, while column 2 is skipped.
                if (row >= height || col >= width) continue;
                int index = row * width + col;
                if (index >= ingredients.size()) continue;
                Ingredient ingredient = ingredients.get(index);
                if (ingredient.m_43947_()) continue;
                ItemStack[] stacks = ingredient.m_43908_();
                if (stacks.length == 0) continue;
                // Cycles through the ingredient's stacks once per second: with 3 stacks at 10,500
                // ms, 10 % 3 = 1 selects the second stack.
                int pick = (int) (System.currentTimeMillis() / 1000L % stacks.length);
                gg.m_280480_(stacks[pick], cellX + 3, cellY + 3);
            }
        }

        int arrowX = gridLeft + gridWidth + 10;
        gg.m_280056_(this.f_96547_, "->", arrowX, gridTop + slot + 7, COLOR_TEXT, false);
        int resultX = arrowX + 18;
        int resultY = gridTop + slot;
        drawSlotBg(gg, resultX, resultY, slot);
        gg.m_280480_(result, resultX + 3, resultY + 3);
        lines(gg, text, left + 14, top + RECIPE_TEXT_Y, RECIPE_TEXT_SCALE);
    }

    /**
     * Draws a 1-pixel gold border around a dark square; the item inside is placed 3 pixels in from
     * the corner.
     */
    private void drawSlotBg(GuiGraphics gg, int x, int y, int size) {
        gg.m_280509_(x, y, x + size, y + size, COLOR_GOLD_DARK);
        gg.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF3A2A44);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
