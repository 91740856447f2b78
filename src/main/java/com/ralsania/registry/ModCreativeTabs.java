/*
 * Builds four creative-mode tabs that share one master item list and split it by a derived
 * category. all() collects every item and preset stack in a fixed order through a capturing
 * Output. Each tab's display generator walks that list, keeps only stacks whose group() result
 * equals its own category, and drops repeated untagged copies of an item. group() picks the
 * category from the item's class and from keyword matches on its registry id, tested in the order
 * creatures, gear, then block or plain-item rules. variants() and charged() build the preset
 * stacks, and withTabsBefore chains the tabs so they appear in declaration order.
 */
package com.ralsania.registry;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.apocalypse.ModApocalypse;
import com.ralsania.boss.BossTrophies;
import com.ralsania.boss.ModBosses;
import com.ralsania.build.ModBuild;
import com.ralsania.chosen.ModChosen;
import com.ralsania.compat.ModFluids;
import com.ralsania.dummy.ModDummies;
import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.forge.MithrilGear;
import com.ralsania.forge.ModForge;
import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.gem.ModGems;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.CorruptedBlocks;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.kit.ModKit;
import com.ralsania.kraken.ModKraken;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.nature.ModNature;
import com.ralsania.nature.ModNaturePoint;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.primordial.ModPrimordial;
import com.ralsania.ronin.ModRonin;
import com.ralsania.rune.ModRunes;
import com.ralsania.shadow.ModShadow;
import com.ralsania.shield.ModShields;
import com.ralsania.slime.ModSlimes;
import com.ralsania.storage.ModStorage;
import com.ralsania.voiddim.GoldenWood;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidExtra;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.whip.ModWhips;
import com.ralsania.wildlife.ModWildlife;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative tabs for the mod: one tab per category (materials, machines, gear,
 * creatures), each listing the items that fall into its category.
 */
public class ModCreativeTabs {
    /**
     * Every tab id below is registered under the "ralsania" namespace, and the withTabsBefore
     * locations built in tab() rely on that same namespace.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ralsania");

    // Creative-tab categories returned by group(ItemStack).
    private static final int MATERIALS = 0;
    private static final int MACHINES = 1;
    private static final int GEAR = 2;
    private static final int CREATURES = 3;

    /**
     * Must stay below CREATIVE_TABS: static fields initialize top to bottom, and tab() registers
     * into CREATIVE_TABS while this field is being set, so moving these fields above it would hand
     * tab() a null register. This tab has no predecessor, so it passes null and heads the chain.
     */
    public static final RegistryObject<CreativeModeTab> MAGIC_BLOCKS_TAB =
            tab("ralsania_tab", "itemGroup.ralsania",
                    () -> new ItemStack(ModItems.MANA_ORB.get()), MATERIALS, null);

    /**
     * Ordered after ralsania_tab. The gear and creatures tabs continue the chain the same way,
     * each naming the id of the tab declared just before it, so renaming an id means changing the
     * next tab's after argument too.
     */
    public static final RegistryObject<CreativeModeTab> MACHINES_TAB =
            tab("ralsania_machines", "itemGroup.ralsania.machines",
                    () -> new ItemStack(ModItems.NATURE_WORKBENCH.get()), MACHINES, "ralsania_tab");

    public static final RegistryObject<CreativeModeTab> GEAR_TAB =
            tab("ralsania_gear", "itemGroup.ralsania.gear",
                    () -> new ItemStack(ModItems.MANILIUM_SWORD.get()), GEAR, "ralsania_machines");

    /**
     * The icon item is fetched inside a supplier, so its RegistryObject is resolved only when the
     * tab asks for its icon, not when this class loads.
     */
    public static final RegistryObject<CreativeModeTab> CREATURES_TAB =
            tab("ralsania_creatures", "itemGroup.ralsania.creatures",
                    () -> new ItemStack(ModItems.ALPHA_AMULET.get()), CREATURES, "ralsania_gear");

    /**
     * Registers one creative tab filled with all items whose category equals
     * <code>group</code> (0 material, 1 machine, 2 gear, 3 creature).
     */
    private static RegistryObject<CreativeModeTab> tab(String id, String title, Supplier<ItemStack> icon, int group, @Nullable String after) {
        // The DeferredRegister runs this lambda at registration time. The builder and everything
        // it captures (title, icon, group, after) are therefore used then, not when the field is
        // initialized.
        return CREATIVE_TABS.register(id, () -> {
            // Kept in a variable so withTabsBefore can be applied conditionally before the tab is
            // built.
            var b = CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_(title))
                    .m_257737_(icon)
                    .m_257501_((parameters, output) -> {
                        // A fresh set for each generator run, so de-duplication is per tab and per
                        // rebuild. Worked case: the mana battery appears plain in all() and later
                        // as a charged copy. The plain stack is output and recorded in seen. The
                        // charged copy still shows because it carries tag data, and the tag test
                        // short-circuits before seen.add. Because tagged stacks never enter seen,
                        // a tagged copy listed first would not hide a later plain one.
                        Set<Item> seen = new HashSet<>();
                        // all() rebuilds the whole master list with new stacks every time any of
                        // the four tabs generates its contents, and each tab discards what is not
                        // its own.
                        for (ItemStack st : all()) {
                            // group() reads only the item and its registry id, never the stack's
                            // tag. Every stack of one item therefore lands in the same tab, so a
                            // variant always shares its base block's tab.
                            if (group(st) != group) continue;
                            // Tagged stacks (variants etc.) always show; duplicates only once
                            if (st.m_41782_() || seen.add(st.m_41720_())) output.m_246342_(st);
                        }
                        // Potions are appended after every filtered item and outside the seen
                        // check. They sit at the end of the machines tab and are not de-duplicated
                        // against the master list, and the other three tabs get none.
                        if (group == MACHINES) ModPotions.addToCreativeTab(output);
                    });
            // The first tab passes null and gets no ordering constraint. Each of the others names
            // the previous tab's id in the same namespace.
            if (after != null) b.withTabsBefore(new ResourceLocation("ralsania", after));
            return b.m_257652_();
        });
    }

    /**
     * Which creative tab an item belongs to, by registry id and item class. Creature-related
     * items come first, then gear; block items are machines when their block has a block entity
     * (signs excepted) or the id names a machine part, otherwise materials. Other items are
     * materials when the id names a material, otherwise machines.
     */
    private static int group(ItemStack st) {
        Item it = st.m_41720_();
        // Every keyword test below runs on this string, so renaming an item's registry id can move
        // it to another tab with no other change.
        String id = ForgeRegistries.ITEMS.getKey(it).m_135815_();
        // Creature checks run first and win over everything else: a hypothetical id
        // "gold_amulet_sword" lands in creatures even though "sword" would make it gear.
        // "_pedestal_" needs an underscore on both sides. So "x_pedestal_y" is a creature item,
        // while an id ending in "_pedestal" falls through to the block rules, where "pedestal"
        // makes it a machine.
        if (it instanceof SpawnEggItem || id.endsWith("_spawn_egg")
                || id.contains("amulet") || id.contains("necklace") || id.contains("trophy")
                || id.contains("_pedestal_") || id.contains("soul_mirror") || id.contains("bait")
                || id.equals("slime_dummy") || id.contains("mannequin"))
            return CREATURES;
        // The class checks catch armor, tiered tools, ranged weapons, tridents and shields. The
        // regex catches gear whose class is none of these. Matches are plain substrings, so "axe"
        // also hits "pickaxe". Because this runs before the block test, a block item whose id
        // contains "shield" or "crown" is gear, not a machine.
        if (it instanceof ArmorItem || it instanceof TieredItem
                || it instanceof ProjectileWeaponItem
                || it instanceof TridentItem
                || it instanceof ShieldItem
                || id.matches(".*(sword|dagger|spear|battleaxe|axe|katana|blade|staff|wand|hilt|gauntlet|hammer|pickaxe|shovel|hoe|crown|shield|_wings|glove).*"))
            return GEAR;
        // Reached only by items that are neither creature items nor gear.
        if (it instanceof BlockItem bi) {
            Block bl = bi.m_40614_();
            // A block with a block entity counts as a machine, except signs. Signs therefore go to
            // materials unless their id hits a machine keyword. A plain block whose id contains a
            // word such as "lantern" or "table" is a machine too. Example: a hypothetical
            // "mana_planks" with no block entity and no keyword gives MATERIALS.
            boolean machine = (bl instanceof EntityBlock
                    && !(bl instanceof SignBlock))
                    || id.matches(".*(cable|pedestal|altar|lantern|elevator|marker|pillar|catcher|tower|bench|table|spawner|well|battery).*");
            return machine ? MACHINES : MATERIALS;
        }
        // A non-block item is a material only when its id hits a material word and none of the
        // four excluded words. Substring matching makes short words broad: "ear" hits "pearl" and
        // "heart", "ore" hits "core", and "star" hits "start". Example: a hypothetical
        // "pearl_pouch" matches "pearl" but contains "pouch", so it falls to MACHINES.
        if (id.matches(".*(ingot|_bar|shard|essence|scale|claw|fragment|cloth|pelt|gem|nugget|dust|heart|beak|tentacle|ink|pearl|star|fruit|bucket|core|coin|ear|log|plank|leaves|sapling|template|ore|upgrade|stone|soup|mushroom|bone|hide|fang|feather|silk|crystal).*")
                && !id.contains("orb") && !id.contains("scroll") && !id.contains("pouch") && !id.contains("key"))
            return MATERIALS;
        // Every non-block item not matched above ends in the machines tab. This includes orbs,
        // scrolls, pouches and keys that are not gear or creature items.
        return MACHINES;
    }

    /** Every item, in the canonical listing order used to fill the creative tab. */
    private static List<ItemStack> all() {
        // A stack's position here is its position within whichever tab group() sends it to, so
        // reordering the calls below reorders the tabs.
        List<ItemStack> list = new ArrayList<>();
        // A capturing Output: the overridden method appends each stack it receives to list in call
        // order and ignores the visibility argument.
        var output = new CreativeModeTab.Output() {
            @Override
            public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) { list.add(stack); }
        };

        // Guide book first
        output.m_246326_(ModItems.GUIDE_BOOK.get());

        // Core materials follow the guide book, so they head whichever tabs group() assigns them
        // to.
        output.m_246326_(ModItems.MANA_ORE.get());
        output.m_246326_(ModItems.MANA_ORB.get());
        output.m_246326_(ModItems.MANA_STAR.get());
        output.m_246326_(ModItems.MANA_ESSENCE.get());
        output.m_246326_(ModItems.VOID_ESSENCE.get());
        output.m_246326_(ModItems.ELEMENTAL_DIAMOND.get());
        output.m_246326_(ModItems.UNSTABLE_SHARD.get());
        output.m_246326_(ModExtras.LUNAR_FRAGMENT.get());
        output.m_246326_(ModNature.ECLIPSE_SHARD.get());
        output.m_246326_(ModItems.MAGE_CLOTH.get());
        output.m_246326_(ModItems.MANILIUM_INGOT.get());
        output.m_246326_(ModItems.MANILIUM_BLOCK.get());
        output.m_246326_(ModItems.EMERALD_HEART.get());
        output.m_246326_(ModBosses.PRINCE_HEART_ITEM.get());
        output.m_246326_(ModItems.MANILIUM_UPGRADE_SMITHING_TEMPLATE.get());

        // Mana tree wood set
        output.m_246326_(ModExtras.MANA_SAPLING_ITEM.get());
        output.m_246326_(ModExtras.MANA_LOG_ITEM.get());
        output.m_246326_(ModExtras.MANA_WOOD_ITEM.get());
        output.m_246326_(ModExtras.STRIPPED_MANA_LOG_ITEM.get());
        output.m_246326_(ModExtras.STRIPPED_MANA_WOOD_ITEM.get());
        output.m_246326_(ModExtras.MANA_PLANKS_ITEM.get());
        output.m_246326_(ModExtras.MANA_STAIRS_ITEM.get());
        output.m_246326_(ModExtras.MANA_SLAB_ITEM.get());
        output.m_246326_(ModExtras.MANA_FENCE_ITEM.get());
        output.m_246326_(ModExtras.MANA_FENCE_GATE_ITEM.get());
        output.m_246326_(ModExtras.MANA_DOOR_ITEM.get());
        output.m_246326_(ModExtras.MANA_TRAPDOOR_ITEM.get());
        output.m_246326_(ModExtras.MANA_BUTTON_ITEM.get());
        output.m_246326_(ModExtras.MANA_PRESSURE_PLATE_ITEM.get());

        // Void dimension
        GoldenWood.ALL.forEach(i -> output.m_246326_(i.get()));
        // Each module list is expanded in its own order, and each entry is resolved with get()
        // only when a tab is being filled.
        ModVoidExtra.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModSolar.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModSolarGear.creativeItems().forEach(i -> output.m_246326_(i.get()));

        // Mana tree signs
        output.m_246326_(ModExtras.MANA_SIGN_ITEM.get());
        output.m_246326_(ModExtras.MANA_HANGING_SIGN_ITEM.get());
        ModAncestral.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModVoid.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModVoidMobs.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModWildlife.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModKraken.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModEclipse.creativeItems().forEach(i -> output.m_246326_(i.get()));
        // Scrolls and trophies arrive as ready-made stacks and go through the stack call. Any data
        // they carry reaches the tab, and if they are tagged they bypass the seen check.
        ModEclipse.creativeScrolls().forEach(output::m_246342_);
        ModWyvernKing.creativeItems().forEach(i -> output.m_246326_(i.get()));
        BossTrophies.creative().forEach(output::m_246342_);
        ModSlimes.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModWhips.creativeItems().forEach(i -> output.m_246326_(i.get()));
        MithrilGear.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModShields.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModKit.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModBuild.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModJonkey.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModHerfestus.creativeItems().forEach(i -> output.m_246326_(i.get()));
        output.m_246326_(ModRunes.DIVINE_FORGE_ITEM.get());
        ModShadow.creativeItems().forEach(i -> output.m_246326_(i.get()));
        ModLeviathan.creativeItems().forEach(i -> output.m_246326_(i.get()));
        // Molten metal buckets
        output.m_246326_(ModFluids.MOLTEN_MANILIUM_BUCKET.get());
        output.m_246326_(ModFluids.MOLTEN_SUNSTEEL.bucket.get());
        output.m_246326_(ModFluids.MOLTEN_VOID.bucket.get());
        output.m_246326_(ModFluids.MOLTEN_ABYSSAL.bucket.get());
        output.m_246326_(ModFluids.MOLTEN_VOID_METAL.bucket.get());
        output.m_246326_(ModExtras.MANA_LEAVES_ITEM.get());
        output.m_246326_(ModExtras.MANA_FRUIT.get());
        output.m_246326_(ModExtras.ENCHANTED_MANA_FRUIT.get());
        // The element blocks are listed plain here, and their flagged variants follow right after.
        // Since a variant is the same item and lands in the same tab, each variant sits next to
        // its base block.
        output.m_246326_(ModItems.FIRE_BLOCK.get());
        output.m_246326_(ModItems.WATER_BLOCK.get());
        output.m_246326_(ModItems.ICE_BLOCK.get());
        output.m_246326_(ModItems.THUNDER_BLOCK.get());
        output.m_246326_(ModItems.REDSTONE_BLOCK.get());
        output.m_246326_(ModItems.TNT_BLOCK.get());
        output.m_246326_(ModItems.GILDED_BLOCK.get());
        output.m_246326_(ModItems.LEAF_BLOCK.get());
        output.m_246326_(ModItems.SCULK_BLOCK.get());
        output.m_246326_(ModItems.VOID_BLOCK.get());
        output.m_246326_(ModItems.SLIME_BLOCK.get());
        output.m_246326_(ModItems.SPAWNER_BLOCK.get());
        output.m_246326_(ModItems.CHEST_BLOCK.get());
        // Flagged block variants
        for (var v : variants()) output.m_246342_(v);
        // Corrupted blocks
        for (var vc : CorruptedBlocks.all()) output.m_246342_(vc);
        // From here the list moves to machine blocks and tools. Their tab is still chosen by
        // group(), not by this position.
        output.m_246326_(ModItems.BLOCK_TALISMAN.get());
        output.m_246326_(ModItems.SOUL_CONVERTER.get());
        output.m_246326_(ModItems.NATURE_WORKBENCH.get());
        output.m_246326_(ModItems.NATURE_CABLE.get());
        output.m_246326_(ModExtras.NATURE_BATTERY_ITEM.get());
        output.m_246326_(ModNaturePoint.POINT_ITEM.get());
        output.m_246326_(ModItems.NATURE_GROWER.get());
        output.m_246326_(ModEnchantUpgrader.ITEM.get());
        output.m_246326_(ModEnchantUpgrader.RESTORER_ITEM.get());
        output.m_246326_(ModEnchantUpgrader.MANA_WELL_ITEM.get());
        output.m_246326_(ModNature.HARVESTER.get());
        output.m_246326_(ModNature.BREEDER.get());
        output.m_246326_(ModNature.FURNACE.get());
        output.m_246326_(ModNature.DISTILLER.get());
        output.m_246326_(ModNature.SHIELD.get());
        output.m_246326_(ModNature.CRYSTAL_TOWER.get());
        output.m_246326_(ModNature.ELEVATOR.get());
        output.m_246326_(ModExtras.NATURE_QUARRY_ITEM.get());
        output.m_246326_(ModExtras.QUARRY_MARKER_ITEM.get());
        output.m_246326_(ModExtras.QUARRY_SPEED_UPGRADE.get());
        output.m_246326_(ModExtras.QUARRY_SPONGE_UPGRADE.get());
        output.m_246326_(ModItems.NATURE_CHARGER.get());
        output.m_246326_(ModNature.SOUL_GENERATOR.get());
        output.m_246326_(ModNature.LUNAR_PILLAR.get());
        output.m_246326_(ModNature.LIGHTNING_CATCHER.get());
        output.m_246326_(ModItems.PEDESTAL.get());
        output.m_246326_(ModItems.ARCANE_PEDESTAL.get());
        output.m_246326_(ModExtras.RITUAL_ALTAR_ITEM.get());
        output.m_246326_(ModExtras.MASTERY_TABLE_ITEM.get());
        output.m_246326_(ModExtras.MASTERY_CODEX.get());
        // Boss pedestal stacks go to creatures only if their ids contain "_pedestal_" with
        // underscores on both sides. Otherwise the block rules send them to machines.
        ModBosses.pedestalStacks().forEach(output::m_246342_);
        output.m_246326_(ModNature.APPRENTICE_WAND.get());
        output.m_246326_(ModNature.MANA_LANTERN.get());
        output.m_246326_(ModNature.RETURN_SCROLL.get());
        output.m_246326_(ModNature.LIGHTNING_HOOK.get());
        output.m_246326_(ModNature.TEMPORAL_ORB.get());
        output.m_246326_(ModExtras.TELEPORT_CRYSTAL.get());
        output.m_246326_(ModExtras.STABLE_TELEPORT_CRYSTAL.get());
        output.m_246326_(ModItems.UNSTABLE_MANA_ORB.get());
        output.m_246326_(ModItems.STABLE_MANA_ORB.get());
        output.m_246326_(ModItems.MANA_POUCH.get());
        output.m_246326_(ModItems.MANA_POUCH_LARGE.get());
        output.m_246326_(ModItems.MANA_TOTEM.get());
        output.m_246326_(ModExtras.LIMIT_BREAKER.get());
        output.m_246326_(ModExtras.HOME_PEARL.get());
        output.m_246326_(ModExtras.MANA_THREAD.get());
        output.m_246326_(ModExtras.MANA_BOW.get());
        output.m_246326_(ModGems.BENCH_ITEM.get());
        output.m_246326_(ModGems.GAUNTLET.get());
        output.m_246326_(ModGems.ORE_ITEM.get());
        output.m_246326_(ModPrimordial.EMBER_ORE_ITEM.get());
        output.m_246326_(ModPrimordial.EMBER_HEART.get());
        ForgeWorld.ALL.forEach(i -> output.m_246326_(i.get()));
        ModForge.ALL.forEach(i -> output.m_246326_(i.get()));
        // Gems appear in the map's iteration order, so their tab order is whatever ModGems.GEMS
        // yields.
        for (RegistryObject<Item> gem : ModGems.GEMS.values()) output.m_246326_(gem.get());
        // Plain battery item. Its charged copy is added at the end of the list and still shows
        // because it carries tag data.
        output.m_246326_(ModEnchantUpgrader.MANA_BATTERY_ITEM.get());
        output.m_246326_(ModEnchantUpgrader.MANA_CABLE_ITEM.get());
        output.m_246326_(ModItems.WOLF_PELT.get());
        output.m_246326_(ModItems.WEREWOLF_CLAW.get());
        output.m_246326_(ModItems.ALPHA_AMULET.get());
        output.m_246326_(ModItems.BROKEN_ALPHA_AMULET.get());
        output.m_246326_(ModItems.SOUL_PEARL.get());
        output.m_246326_(ModChosen.FLOWER_ITEM.get());
        for (RegistryObject<Item> si : ModStorage.creativeItems()) output.m_246326_(si.get());
        for (RegistryObject<Item> gi : ModGoblins.creativeItems()) output.m_246326_(gi.get());
        output.m_246326_(ModRonin.RONIN_SPAWN_EGG.get());
        output.m_246326_(ModRonin.PANTANO_SPAWN_EGG.get());
        output.m_246326_(ModRonin.KATANA.get());
        output.m_246326_(ModRonin.RONIN_HAT.get());
        output.m_246326_(ModRonin.ABYSSAL_SOUP.get());
        output.m_246326_(ModRonin.ABYSSAL_POT.get());
        output.m_246326_(ModRonin.ABYSSAL_DAGGER.get());
        output.m_246326_(ModRonin.ABYSSAL_BAR.get());
        output.m_246326_(ModRonin.ABYSSAL_ORE_ITEM.get());
        output.m_246326_(ModItems.WOLF_HELMET.get());
        output.m_246326_(ModItems.WOLF_CHESTPLATE.get());
        output.m_246326_(ModItems.WOLF_LEGGINGS.get());
        output.m_246326_(ModItems.WOLF_BOOTS.get());
        output.m_246326_(ModItems.WEREWOLF_GLOVE.get());
        ModGauntlets.creativeItems().forEach(g -> output.m_246326_(g.get()));
        output.m_246326_(ModItems.SOUL_MIRROR_SHARD.get());
        output.m_246326_(ModItems.SOUL_MIRROR_INACTIVE.get());
        output.m_246326_(ModItems.SOUL_MIRROR.get());
        output.m_246326_(ModItems.MIMIC_SPAWN_EGG.get());
        output.m_246326_(ModItems.WEREWOLF_SPAWN_EGG.get());
        output.m_246326_(ModItems.ALPHA_WEREWOLF_SPAWN_EGG.get());
        output.m_246326_(ModItems.UNSTABLE_SWORD.get());
        output.m_246326_(ModItems.UNSTABLE_PICKAXE.get());
        output.m_246326_(ModItems.EMERALD_PICKAXE.get());
        output.m_246326_(ModItems.ANCESTRAL_STAFF.get());
        output.m_246326_(ModItems.ARCANE_STAFF.get());
        output.m_246326_(ModItems.MANA_STONE.get());
        output.m_246326_(ModItems.SCULK_ESSENCE.get());
        output.m_246326_(ModItems.INFESTED_MANA_ORB.get());
        output.m_246326_(ModItems.MINER_ESSENCE.get());
        output.m_246326_(ModItems.AWAKENED_MANA_STAR.get());
        output.m_246326_(ModItems.SMALL_COLOSSUS.get());
        output.m_246326_(ModItems.ROYAL_EMERALD_TEMPLATE.get());
        output.m_246326_(ModItems.ROYAL_EMERALD_PICKAXE.get());
        output.m_246326_(ModItems.UNSTABLE_AXE.get());
        output.m_246326_(ModItems.UNSTABLE_SHOVEL.get());
        output.m_246326_(ModItems.UNSTABLE_HOE.get());
        output.m_246326_(ModItems.SOUL_COLLECTOR.get());
        output.m_246326_(ModItems.BROKEN_SPAWNER.get());
        output.m_246326_(ModItems.LIFELESS_SPAWNER.get());
        output.m_246326_(ModItems.MANILIUM_SPAWNER.get());
        output.m_246326_(ModExtras.SPAWNER_KEY.get());
        output.m_246326_(ModExtras.SPAWNER_UPGRADE_SPEED.get());
        output.m_246326_(ModExtras.SPAWNER_UPGRADE_CHUNK.get());
        output.m_246326_(ModExtras.SPAWNER_UPGRADE_COUNT.get());
        output.m_246326_(ModExtras.SPAWNER_UPGRADE_DORMANT.get());
        output.m_246326_(ModNature.ARCANE_CROWN.get());
        output.m_246326_(ModExtras.MAGE_HELMET.get());
        output.m_246326_(ModExtras.MAGE_CHESTPLATE.get());
        output.m_246326_(ModExtras.MAGE_LEGGINGS.get());
        output.m_246326_(ModExtras.MAGE_BOOTS.get());
        output.m_246326_(ModExtras.ELEMENTAL_HELMET.get());
        output.m_246326_(ModExtras.ELEMENTAL_CHESTPLATE.get());
        output.m_246326_(ModExtras.ELEMENTAL_LEGGINGS.get());
        output.m_246326_(ModExtras.ELEMENTAL_BOOTS.get());
        output.m_246326_(ModItems.MANILIUM_HELMET.get());
        output.m_246326_(ModItems.MANILIUM_CHESTPLATE.get());
        output.m_246326_(ModItems.MANILIUM_LEGGINGS.get());
        output.m_246326_(ModItems.MANILIUM_BOOTS.get());
        output.m_246326_(ModItems.MANILIUM_SWORD.get());
        output.m_246326_(ModItems.MANILIUM_BATTLEAXE.get());
        output.m_246326_(ModItems.WILD_MAGE_CLOTH.get());
        output.m_246326_(ModItems.APOCALYPSE_HILT.get());
        output.m_246326_(ModItems.ALPHA_SWORD.get());
        output.m_246326_(ModItems.SOUL_STONE.get());
        output.m_246326_(ModItems.APOCALYPSE_SOUL.get());
        output.m_246326_(ModApocalypse.BLADE_RAW.get());
        output.m_246326_(ModApocalypse.BLADE.get());
        output.m_246326_(ModItems.APOCALYPSE_SWORD.get());
        output.m_246326_(ModItems.APOCALYPSE_AXE.get());
        output.m_246326_(ModExtras.ALPHA_FANG.get());
        // These two items are added by name here as well. If their modules' lists also contain
        // them, the seen set keeps only the first position.
        output.m_246326_(ModSolarGear.SUNSTEEL_BATTLEAXE.get());
        output.m_246326_(ModLeviathan.UNSTABLE_DAGGER.get());
        // The dagger and spear maps each contribute one entry per value, in map iteration order.
        for (RegistryObject<Item> d : ModLeviathan.ORE_DAGGERS.values()) output.m_246326_(d.get());
        for (RegistryObject<Item> d : ModLeviathan.ORE_SPEARS.values()) output.m_246326_(d.get());
        output.m_246326_(ModLeviathan.LEVIATHAN_UPGRADE.get());
        output.m_246326_(ModLeviathan.CELESTIAL_HELMET.get());
        output.m_246326_(ModLeviathan.CELESTIAL_CHESTPLATE.get());
        output.m_246326_(ModLeviathan.CELESTIAL_LEGGINGS.get());
        output.m_246326_(ModLeviathan.CELESTIAL_BOOTS.get());
        // The exact match on "slime_dummy" routes that dummy to creatures. Other dummy ids need
        // another creature word or fall through to the later rules.
        output.m_246326_(ModDummies.SLIME_DUMMY.get());
        output.m_246326_(ModDummies.SHADOW_DUMMY.get());
        output.m_246326_(ModItems.FIRE_ZOMBIE_SPAWN_EGG.get());
        output.m_246326_(ModItems.CONTAMINATED_ZOMBIE_SPAWN_EGG.get());
        output.m_246326_(ModItems.FIRE_MAGE_SPAWN_EGG.get());
        output.m_246326_(ModItems.SCULK_MAGE_SPAWN_EGG.get());
        output.m_246326_(ModItems.LEAF_MAGE_SPAWN_EGG.get());
        output.m_246326_(ModItems.NECROMANCER_SPAWN_EGG.get());
        output.m_246326_(ModItems.MIDAS_PIGLIN_SPAWN_EGG.get());
        output.m_246326_(ModItems.FIRE_SPIRIT_SPAWN_EGG.get());
        output.m_246326_(ModItems.WATER_SPIRIT_SPAWN_EGG.get());
        output.m_246326_(ModItems.ICE_SPIRIT_SPAWN_EGG.get());
        output.m_246326_(ModItems.THUNDER_SPIRIT_SPAWN_EGG.get());
        output.m_246326_(ModItems.ARCANE_SENTINEL_SPAWN_EGG.get());
        output.m_246326_(ModNature.SHADOW_SPAWN_EGG.get());
        // Pre-charged batteries
        output.m_246342_(charged(new ItemStack(ModEnchantUpgrader.MANA_BATTERY_ITEM.get()), "Mana", 20, "fill", "4"));
        output.m_246342_(charged(new ItemStack(ModExtras.NATURE_BATTERY_ITEM.get()), "Energy", 250_000, null, null));
        return list;
    }

    /**
     * Returns five new stacks on each call, one per flagged block, in this fixed order. all()
     * inserts them right after the plain element blocks.
     */
    public static List<ItemStack> variants() {
        List<ItemStack> list = new ArrayList<>();
        // Each variant is the base block item with one boolean flag set.
        list.add(flag(ModItems.TNT_BLOCK.get(), ModDataComponents.TNT_ACTIVE));
        list.add(flag(ModItems.REDSTONE_BLOCK.get(), ModDataComponents.REDSTONE_UNSTABLE));
        list.add(flag(ModItems.FIRE_BLOCK.get(), ModDataComponents.FIRE_RED));
        list.add(flag(ModItems.SCULK_BLOCK.get(), ModDataComponents.SCULK_PURPLE));
        list.add(flag(ModItems.VOID_BLOCK.get(), ModDataComponents.VOID_SOLAR));
        return list;
    }

    /**
     * Builds a one-item stack and sets the given boolean key to true through
     * ModDataComponents.Key. The tab filter shows such a stack next to its plain block only if
     * setting the key leaves the stack tagged.
     */
    private static ItemStack flag(Item item, ModDataComponents.Key<Boolean> key) {
        ItemStack st = new ItemStack(item);
        key.set(st, Boolean.TRUE);
        return st;
    }

    /** Stack with a preset block entity value and, optionally, a block state property; renamed as charged. */
    private static ItemStack charged(ItemStack st, String key, int value, @Nullable String prop, @Nullable String propValue) {
        // The value is written as an int into a new compound, which becomes the stack's
        // BlockEntityTag entry. Calling this again on the same stack replaces that entry.
        CompoundTag be = new CompoundTag();
        be.m_128405_(key, value);
        st.m_41784_().m_128365_("BlockEntityTag", be);
        // propValue is used only when prop is not null, and it is stored as a string, so the
        // battery's fill of 4 is stored as the text "4".
        if (prop != null) {
            CompoundTag bs = new CompoundTag();
            bs.m_128359_(prop, propValue);
            st.m_41784_().m_128365_("BlockStateTag", bs);
        }
        // The stack's own name is read before the custom name is set, so the argument is the
        // item's default name and the label does not nest. The result is the
        // "item.ralsania.charged" translation in aqua.
        st.m_41714_(Component.m_237110_("item.ralsania.charged", new Object[]{st.m_41786_()}).m_130940_(ChatFormatting.AQUA));
        return st;
    }
}
