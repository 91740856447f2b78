package com.ralsania.block;

import com.ralsania.dummy.ModDummies;
import com.ralsania.gem.ModGems;
import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.CorruptedBlocks;
import com.ralsania.item.ElementalArmorItem;
import com.ralsania.item.FireBlockItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.HiddenArmor;
import com.ralsania.item.ManaTotemItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.SlimeToolItem;
import com.ralsania.item.TntBlockItem;
import com.ralsania.item.UnstableRedstone;
import com.ralsania.item.VoidBlockItem;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.LeviathanArmorItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.shadow.ModShadow;
import com.ralsania.slime.ModSlimes;
import com.ralsania.slime.SlimeBraceletItem;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.WyvernRelicItem;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.werewolf.AlphaAmuletItem;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static tables and lookups. In both lists the first entry that matches wins, so list
 * order settles any overlap between predicates.
 */
public final class NatureConversions {

    /**
     * One recipe. {@code durabilityCost} defaults to 0.
     */
    public record Conversion(Supplier<Item> input, int inputCount,
                             Supplier<Item> output, int outputCount, int ticks,
                             int durabilityCost) {
        /** Constructor for the common case — no durability cost. */
        public Conversion(Supplier<Item> input, int inputCount,
                          Supplier<Item> output, int outputCount, int ticks) {
            // Every conversion built through this constructor has a durabilityCost of 0.
            this(input, inputCount, output, outputCount, ticks, 0);
        }

        public boolean matches(ItemStack stack) {
            // inputCount is a minimum, not an exact amount. A stack with more than inputCount
            // still matches, and one with fewer never does.
            return stack.m_150930_(input.get()) && stack.m_41613_() >= inputCount;
        }
    }

    /** The recipe table. */
    public static final List<Conversion> ALL = List.of(
            new Conversion(() -> Items.f_42415_, 1, ModItems.ELEMENTAL_DIAMOND::get, 1, 200));

    /** Mana reinforcement ceiling: 5 with mana stars, up to 10 with Awakened stars. */
    public static final int MAX_REINFORCE = 5;
    /**
     * Reinforcement tiers chain by half-open ranges. Mana stars take gear from 0–4 up to 5,
     * Awakened stars from 5–9 up to 10, and Void Stars from 10–14 up to 15. So exactly one
     * reinforcement infusion fits any given level.
     */
    public static final int MAX_REINFORCE_AWAKENED = 10;

    /** Sword power: +1 per mana star up to 50, up to 120 with Awakened stars. */
    public static final int MAX_SWORD = 50;
    /**
     * Sword power tiers chain the same way. Mana stars work below 50, Awakened stars on 50–119,
     * and Void Stars on 120–149, so a sword at 49 takes one mana star to 50 and then needs
     * Awakened stars.
     */
    public static final int MAX_SWORD_AWAKENED = 120;

    /**
     * Void Star ceilings: 15 reinforcements, and 150 power for swords.
     */
    public static final int MAX_REINFORCE_VOID = 15;
    /**
     * These are the top ceilings. No infusion raises reinforcement past 15 or sword power past
     * 150.
     */
    public static final int MAX_SWORD_VOID = 150;

    /**
     * A catalyst-driven transformation — an item plus a catalyst yields a result.
     */
    public record Infusion(Predicate<ItemStack> input, Predicate<ItemStack> catalyst,
                           BiFunction<ItemStack, ItemStack, ItemStack> result, int ticks) {}

    /** A dye colour as the packed RGB int the color items use. */
    private static int dyeRgb(DyeColor c) {
        // Each of the three floats is taken to lie in 0..1. A value above 1 would carry into the
        // neighbouring channel after the shift.
        float[] f = c.m_41068_();
        // Packs as 0xRRGGBB with truncation, e.g. {1.0, 0.5, 0.0} gives (255 << 16) | (127 << 8) |
        // 0 = 0xFF7F00.
        return ((int) (f[0] * 255) << 16) | ((int) (f[1] * 255) << 8) | (int) (f[2] * 255);
    }

    /** Any vanilla mob head. */
    private static boolean mobHead(ItemStack s) {
        // Matching any one of these items is enough.
        return s.m_150930_(Items.f_42681_) || s.m_150930_(Items.f_42678_) || s.m_150930_(Items.f_42679_)
                || s.m_150930_(Items.f_42682_) || s.m_150930_(Items.f_260451_)
                || s.m_150930_(Items.f_42683_) || s.m_150930_(Items.f_42680_);
    }

    /**
     * Every infusion; the first whose input and catalyst both match is used.
     */
    public static final List<Infusion> INFUSIONS = List.of(
            // A shadow core turns a slime dummy into a shadow dummy.
            new Infusion(s -> s.m_150930_(ModDummies.SLIME_DUMMY.get()),
                    s -> s.m_150930_(ModShadow.SHADOW_CORE.get()),
                    (in, c) -> new ItemStack(ModDummies.SHADOW_DUMMY.get()), 400),
            // A dye colours the crown.
            new Infusion(s -> s.m_150930_(ModEclipse.CROWN.get()),
                    s -> s.m_41720_() instanceof DyeItem,
                    (in, c) -> WyvernRelicItem.withColor(in,
                            dyeRgb(((DyeItem) c.m_41720_()).m_41089_())),
                    100),
            // A mana stone mends a broken Slime Bracelet.
            new Infusion(s -> s.m_150930_(ModSlimes.BRACELET.get()) && SlimeBraceletItem.broken(s),
                    s -> s.m_150930_(ModItems.MANA_STONE.get()),
                    (in, c) -> SlimeBraceletItem.repaired(in), 400),
            // A dye colours the Slime Bracelet.
            new Infusion(s -> s.m_150930_(ModSlimes.BRACELET.get()),
                    s -> s.m_41720_() instanceof DyeItem,
                    (in, c) -> SlimeBraceletItem.withColor(in,
                            dyeRgb(((DyeItem) c.m_41720_()).m_41089_())),
                    100),
            // Makes a non-glowing Slime Bracelet glow.
            new Infusion(s -> s.m_150930_(ModSlimes.BRACELET.get()) && !SlimeBraceletItem.glow(s),
                    s -> s.m_150930_(Items.f_151056_),
                    (in, c) -> SlimeBraceletItem.glowing(in), 200),
            // Toggles hidden mode on an armor piece.
            new Infusion(HiddenArmor::canToggle,
                    s -> s.m_150930_(Items.f_41904_),
                    (in, c) -> HiddenArmor.toggle(in), 200),
            // Spawner upgrades.
            new Infusion(s -> s.m_150930_(Items.f_41994_),
                    s -> s.m_150930_(Items.f_42501_),
                    (in, c) -> new ItemStack(ModExtras.SPAWNER_UPGRADE_SPEED.get()), 300),
            new Infusion(s -> s.m_150930_(Items.f_41994_),
                    s -> s.m_150930_(Items.f_42065_),
                    (in, c) -> new ItemStack(ModExtras.SPAWNER_UPGRADE_CHUNK.get()), 600),
            // Any mob head
            new Infusion(s -> s.m_150930_(Items.f_41994_),
                    NatureConversions::mobHead,
                    (in, c) -> new ItemStack(ModExtras.SPAWNER_UPGRADE_COUNT.get()), 400),
            new Infusion(s -> s.m_150930_(Items.f_41994_),
                    s -> s.m_150930_(Items.f_42049_),
                    (in, c) -> new ItemStack(ModExtras.SPAWNER_UPGRADE_DORMANT.get()), 400),
            // A mana essence turns the template into the Manilium upgrade template.
            new Infusion(s -> s.m_150930_(Items.f_265918_),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    (in, c) -> new ItemStack(ModItems.MANILIUM_UPGRADE_SMITHING_TEMPLATE.get()), 400),
            // …and an emerald heart turns it into the Royal Emerald template.
            new Infusion(s -> s.m_150930_(Items.f_265918_),
                    s -> s.m_150930_(ModItems.EMERALD_HEART.get()),
                    (in, c) -> new ItemStack(ModItems.ROYAL_EMERALD_TEMPLATE.get()), 600),
            // A mana orb forges a mana star.
            new Infusion(s -> s.m_150930_(Items.f_42686_),
                    s -> s.m_150930_(ModItems.MANA_ORB.get()),
                    (in, c) -> new ItemStack(ModItems.MANA_STAR.get()), 600),
            // Mana stars reinforce Manilium gear.
            new Infusion(NatureConversions::canReinforce,
                    s -> s.m_150930_(ModItems.MANA_STAR.get()),
                    (in, c) -> reinforce(in), 300),
            // Past the base cap, gear takes only Awakened stars.
            new Infusion(s -> isManilium(s) && ModDataComponents.MANA_REINFORCE.getOrDefault(s, 0) >= MAX_REINFORCE
                    && ModDataComponents.MANA_REINFORCE.getOrDefault(s, 0) < MAX_REINFORCE_AWAKENED,
                    s -> s.m_150930_(ModItems.AWAKENED_MANA_STAR.get()),
                    (in, c) -> reinforce(in), 400),
            // Power swords go on from 50 to 120 with Awakened stars.
            new Infusion(s -> isPowerSword(s) && ModDataComponents.SWORD_POWER.getOrDefault(s, 0) >= MAX_SWORD
                    && ModDataComponents.SWORD_POWER.getOrDefault(s, 0) < MAX_SWORD_AWAKENED,
                    s -> s.m_150930_(ModItems.AWAKENED_MANA_STAR.get()),
                    (in, c) -> {
                        ItemStack out = in.m_255036_(1);
                        // The predicate only admits power 50–119, so the result is at most 120.
                        // The min keeps that bound regardless.
                        ModDataComponents.SWORD_POWER.set(out,
                                Math.min(MAX_SWORD_AWAKENED,
                                        ModDataComponents.SWORD_POWER.getOrDefault(out, 0) + 1));
                        return out;
                    }, 400),
            // A Leviathan claw puts a manilium sword or battleaxe into dual-hand mode.
            new Infusion(s -> (s.m_150930_(ModItems.MANILIUM_SWORD.get())
                            || s.m_150930_(ModItems.MANILIUM_BATTLEAXE.get()))
                            && !ManiliumSwordItem.dualHand(s),
                    s -> s.m_150930_(ModLeviathan.LEVIATHAN_CLAW.get()),
                    (in, c) -> {
                        // The predicate skips stacks already in dual-hand mode, so a claw is never
                        // spent on one.
                        ItemStack out = in.m_255036_(1);
                        // This is the same "MagicDualHand" key the battleaxe recipe below writes,
                        // so both paths set one flag.
                        out.m_41784_().m_128379_("MagicDualHand", true);
                        return out;
                    }, 400),
            // An axe and a Manilium Sword make a Manilium Battleaxe, keeping
            // the axe's enchantments and the sword's power and dual-hand mode.
            new Infusion(s -> s.m_150930_(Items.f_42396_),
                    s -> s.m_150930_(ModItems.MANILIUM_SWORD.get()),
                    (in, c) -> {
                        // The result is a fresh battleaxe. Only power, dual-hand mode and
                        // enchantments are carried over; nothing else from either stack survives.
                        ItemStack out = new ItemStack(ModItems.MANILIUM_BATTLEAXE.get());
                        int power = ModDataComponents.SWORD_POWER.getOrDefault(c, 0);
                        // A power of 0 is not written, which leaves the component absent on the
                        // battleaxe.
                        if (power > 0) {
                            ModDataComponents.SWORD_POWER.set(out, power);
                        }
                        if (ManiliumSwordItem.dualHand(c)) {
                            out.m_41784_().m_128379_("MagicDualHand", true);
                        }
                        // Enchantments come from the input, not from the sword catalyst. Whatever
                        // the sword was enchanted with is dropped.
                        if (in.m_41793_()) {
                            EnchantmentHelper.m_44865_(EnchantmentHelper.m_44831_(in), out);
                        }
                        return out;
                    }, 600),
            // A mana stone turns the ancestral staff into an arcane staff, keeping its tag.
            new Infusion(s -> s.m_150930_(ModItems.ANCESTRAL_STAFF.get()),
                    s -> s.m_150930_(ModItems.MANA_STONE.get()),
                    (in, c) -> {
                        // The output is a new item. If the staff has no tag, the arcane staff
                        // starts without one.
                        ItemStack out = new ItemStack(ModItems.ARCANE_STAFF.get());
                        if (in.m_41783_() != null) {
                            out.m_41751_(in.m_41783_().m_6426_());
                        }
                        return out;
                    }, 600),
            // A Leviathan scale plates an elemental armor piece.
            new Infusion(s -> s.m_41720_() instanceof ElementalArmorItem
                            && !ElementalArmorItem.leviathan(s),
                    s -> s.m_150930_(ModLeviathan.LEVIATHAN_SCALE.get()),
                    (in, c) -> {
                        // The predicate excludes pieces already plated, so a scale is never spent
                        // twice on one piece.
                        ItemStack out = in.m_255036_(1);
                        out.m_41784_().m_128379_("LeviathanScales", true);
                        return out;
                    }, 500),
            // A manilium ingot turns the Beast Sword into a Manilium Beast Sword, keeping its tag.
            new Infusion(s -> s.m_150930_(ModLeviathan.BEAST_SWORD.get()),
                    s -> s.m_150930_(ModItems.MANILIUM_INGOT.get()),
                    (in, c) -> {
                        // The output is a new item. If the Beast Sword has no tag, the result
                        // starts without one.
                        ItemStack out = new ItemStack(ModLeviathan.MANILIUM_BEAST_SWORD.get());
                        if (in.m_41783_() != null) {
                            out.m_41751_(in.m_41783_().m_6426_());
                        }
                        return out;
                    }, 600),
            // A mana totem binds to the item.
            new Infusion(ManaTotemItem::canBind,
                    s -> s.m_150930_(ModItems.MANA_TOTEM.get()),
                    (in, c) -> ManaTotemItem.bind(in), 600),
            // Chains a Chaos Blade.
            new Infusion(s -> s.m_150930_(ModLeviathan.CHAOS_BLADE.get())
                            && !BeastSwordItem.chained(s),
                    s -> s.m_150930_(Items.f_42026_),
                    (in, c) -> {
                        // The predicate skips blades that are already chained.
                        ItemStack out = in.m_255036_(1);
                        out.m_41784_().m_128379_("MagicChaosChain", true);
                        return out;
                    }, 400),
            // The void tier: a Void Bar condenses an Awakened star into a Void Star.
            new Infusion(s -> s.m_150930_(ModItems.AWAKENED_MANA_STAR.get()),
                    s -> s.m_150930_(ModVoid.VOID_BAR.get()),
                    (in, c) -> new ItemStack(ModVoid.VOID_STAR.get()), 800),
            // …which carries Manilium gear on, past Awakened, to 15 — and past 120
            new Infusion(s -> isManilium(s) && ModDataComponents.MANA_REINFORCE.getOrDefault(s, 0) >= MAX_REINFORCE_AWAKENED
                            && ModDataComponents.MANA_REINFORCE.getOrDefault(s, 0) < MAX_REINFORCE_VOID,
                    s -> s.m_150930_(ModVoid.VOID_STAR.get()),
                    (in, c) -> reinforce(in), 500),
            // power swords to 150.
            new Infusion(s -> isPowerSword(s) && ModDataComponents.SWORD_POWER.getOrDefault(s, 0) >= MAX_SWORD_AWAKENED
                            && ModDataComponents.SWORD_POWER.getOrDefault(s, 0) < MAX_SWORD_VOID,
                    s -> s.m_150930_(ModVoid.VOID_STAR.get()),
                    (in, c) -> {
                        // Same pattern as the Awakened tier, capped at 150. The predicate admits
                        // only 120–149.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.SWORD_POWER.set(out,
                                Math.min(MAX_SWORD_VOID, ModDataComponents.SWORD_POWER.getOrDefault(out, 0) + 1));
                        return out;
                    }, 500),
            // Mana stars fill the base 50 sword power, one point each.
            new Infusion(s -> isPowerSword(s) && ModDataComponents.SWORD_POWER.getOrDefault(s, 0) < MAX_SWORD,
                    s -> s.m_150930_(ModItems.MANA_STAR.get()),
                    (in, c) -> {
                        // No min is needed here because the predicate admits only power below 50,
                        // so the result is at most 50. The Awakened entry above requires at least
                        // 50, so the two never overlap.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.SWORD_POWER.set(out,
                                ModDataComponents.SWORD_POWER.getOrDefault(out, 0) + 1);
                        return out;
                    }, 300),
            // An empty Manilium sword takes a floating block or slime tool.
            new Infusion(s -> s.m_41720_() instanceof ManiliumSwordItem
                            && ManiliumSwordItem.getBlock(s).m_41619_(),
                    s -> (s.m_41720_() instanceof FloatingBlock
                            || s.m_41720_() instanceof SlimeToolItem)
                            && !CorruptedBlocks.is(s),
                    (in, c) -> {
                        // Only a sword that holds nothing yet qualifies, and corrupted blocks are
                        // refused as catalysts.
                        ItemStack out = in.m_255036_(1);
                        ManiliumSwordItem.setBlock(out, c.m_255036_(1));
                        return out;
                    }, 300),
            // …as does an empty ancestral staff, with whatever it accepts
            new Infusion(s -> s.m_41720_() instanceof AncestralStaffItem
                            && ManiliumSwordItem.getBlock(s).m_41619_(),
                    AncestralStaffItem::accepts,
                    (in, c) -> {
                        // The staff stores its block through ManiliumSwordItem's
                        // getBlock/setBlock, sharing the sword's storage. Its "empty" check
                        // therefore uses the same test as the sword.
                        ItemStack out = in.m_255036_(1);
                        ManiliumSwordItem.setBlock(out, c.m_255036_(1));
                        return out;
                    }, 300),
            // A gem ingredient turns the input into its gem.
            new Infusion(s -> s.m_150930_(Items.f_42415_),
                    s -> gemFor(s) != null,
                    (in, c) -> new ItemStack(ModGems.GEMS.get(gemFor(c)).get()), 400),
            // The Alpha Amulet is embedded into the item, carrying its owner,
            // eyes and snow form over
            new Infusion(AlphaAmuletItem::canEmbed,
                    s -> s.m_150930_(ModItems.ALPHA_AMULET.get()),
                    (in, c) -> {
                        // Eyes are copied only when the amulet has them, so an amulet without eyes
                        // leaves the output's own value alone.
                        ItemStack out = AlphaAmuletItem.embed(in);
                        AlphaAmuletItem.copyOwner(c, out);
                        Integer eyes = ModDataComponents.WOLF_EYES.get(c);
                        if (eyes != null) {
                            ModDataComponents.WOLF_EYES.set(out, eyes);
                        }
                        // Snow form is copied only when it is explicitly TRUE. A missing or FALSE
                        // value writes nothing.
                        if (Boolean.TRUE.equals(ModDataComponents.WOLF_SNOW.get(c))) {
                            ModDataComponents.WOLF_SNOW.set(out, Boolean.TRUE);
                        }
                        return out;
                    }, 400),
            // Puts an amulet (plain or embedded) into snow form
            new Infusion(s -> (s.m_150930_(ModItems.ALPHA_AMULET.get())
                            || AlphaAmuletItem.embedded(s))
                            && !Boolean.TRUE.equals(ModDataComponents.WOLF_SNOW.get(s)),
                    s -> s.m_150930_(Items.f_41981_),
                    (in, c) -> {
                        // This entry and the next are exclusive on WOLF_SNOW being TRUE, so a
                        // given amulet matches at most one of them.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.WOLF_SNOW.set(out, Boolean.TRUE);
                        return out;
                    }, 400),
            // Takes the snow form off again
            new Infusion(s -> (s.m_150930_(ModItems.ALPHA_AMULET.get())
                            || AlphaAmuletItem.embedded(s))
                            && Boolean.TRUE.equals(ModDataComponents.WOLF_SNOW.get(s)),
                    s -> s.m_150930_(Items.f_41994_),
                    (in, c) -> {
                        ItemStack out = in.m_255036_(1);
                        // Snow form is cleared by removing the component, not by storing FALSE.
                        // That restores the same state as an amulet never put into snow form.
                        ModDataComponents.WOLF_SNOW.remove(out);
                        return out;
                    }, 400),
            // A Soul Converter goes into a chestplate
            new Infusion(NatureConversions::canTakeConverter,
                    s -> s.m_150930_(ModItems.SOUL_CONVERTER.get()),
                    (in, c) -> {
                        // canTakeConverter rejects chestplates that already carry the converter,
                        // so this never reapplies.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.SOUL_CONVERTER.set(out, Boolean.TRUE);
                        return out;
                    }, 300),
            // A manilium ingot turns a Lifeless Spawner into a manilium spawner.
            new Infusion(s -> s.m_150930_(ModItems.LIFELESS_SPAWNER.get()),
                    s -> s.m_150930_(ModItems.MANILIUM_INGOT.get()),
                    (in, c) -> new ItemStack(ModItems.MANILIUM_SPAWNER.get()), 600),
            // Turns a Fire Block red.
            new Infusion(s -> s.m_150930_(ModItems.FIRE_BLOCK.get()) && !FireBlockItem.isRed(s),
                    s -> s.m_150930_(Items.f_42153_),
                    (in, c) -> {
                        // The predicate skips Fire Blocks that are already red.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.FIRE_RED.set(out, Boolean.TRUE);
                        return out;
                    }, 300),
            // A light heart makes a Void Block solar.
            new Infusion(s -> s.m_150930_(ModItems.VOID_BLOCK.get()) && !VoidBlockItem.isSolar(s),
                    s -> s.m_150930_(ModSolar.LIGHT_HEART_ITEM.get()),
                    (in, c) -> {
                        // The predicate skips Void Blocks that are already solar.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.VOID_SOLAR.set(out, Boolean.TRUE);
                        return out;
                    }, 600),
            // Turns a Sculk Block purple.
            new Infusion(s -> s.m_150930_(ModItems.SCULK_BLOCK.get())
                            && !Boolean.TRUE.equals(ModDataComponents.SCULK_PURPLE.get(s)),
                    s -> s.m_150930_(Items.f_42094_),
                    (in, c) -> {
                        // The predicate skips Sculk Blocks whose purple flag is already TRUE.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.SCULK_PURPLE.set(out, Boolean.TRUE);
                        return out;
                    }, 300),
            // A TNT Block makes a Redstone Block unstable
            new Infusion(s -> s.m_150930_(ModItems.REDSTONE_BLOCK.get()) && !UnstableRedstone.isUnstable(s),
                    s -> s.m_150930_(ModItems.TNT_BLOCK.get()),
                    (in, c) -> {
                        // The predicate skips Redstone Blocks that are already unstable.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.REDSTONE_UNSTABLE.set(out, Boolean.TRUE);
                        return out;
                    }, 600),
            // …and a TNT Block can be made active
            new Infusion(s -> s.m_150930_(ModItems.TNT_BLOCK.get()) && !TntBlockItem.isActive(s),
                    s -> s.m_150930_(Items.f_41996_),
                    (in, c) -> {
                        // The predicate skips TNT Blocks that are already active.
                        ItemStack out = in.m_255036_(1);
                        ModDataComponents.TNT_ACTIVE.set(out, Boolean.TRUE);
                        return out;
                    }, 400),
            // A mana essence yields two mana thread.
            new Infusion(s -> s.m_150930_(Items.f_42401_),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    (in, c) -> new ItemStack(ModExtras.MANA_THREAD.get(), 2), 200),
            // A mana essence turns any other sapling into a mana sapling.
            new Infusion(s -> s.m_204117_(ItemTags.f_13180_)
                            && !s.m_150930_(ModExtras.MANA_SAPLING_ITEM.get()),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    (in, c) -> new ItemStack(ModExtras.MANA_SAPLING_ITEM.get()), 300),
            // A water block turns into an ice block
            new Infusion(s -> s.m_150930_(ModItems.WATER_BLOCK.get()),
                    s -> s.m_150930_(Items.f_42363_),
                    (in, c) -> new ItemStack(ModItems.ICE_BLOCK.get()), 400));

    /**
     * Static-only, never instantiated.
     */
    private NatureConversions() {}

    /** Any manilium armor piece, or celestial Leviathan armor. */
    private static boolean isManilium(ItemStack stack) {
        // Celestial Leviathan armor counts as manilium, so it follows the same reinforcement
        // tiers.
        return stack.m_150930_(ModItems.MANILIUM_HELMET.get())
                || stack.m_150930_(ModItems.MANILIUM_CHESTPLATE.get())
                || stack.m_150930_(ModItems.MANILIUM_LEGGINGS.get())
                || stack.m_150930_(ModItems.MANILIUM_BOOTS.get())
                || LeviathanArmorItem.celestial(stack);
    }

    /**
     * The Chaos Blade shares the sword power tiers with the manilium sword and battleaxe.
     */
    public static boolean isPowerSword(ItemStack s) {
        return s.m_150930_(ModItems.MANILIUM_SWORD.get())
                || s.m_150930_(ModItems.MANILIUM_BATTLEAXE.get())
                || s.m_150930_(ModLeviathan.CHAOS_BLADE.get());
    }

    private static boolean canReinforce(ItemStack stack) {
        // Only the first tier. At 5 and above, this returns false and the Awakened entry takes
        // over.
        return isManilium(stack)
                && ModDataComponents.MANA_REINFORCE.getOrDefault(stack, 0) < MAX_REINFORCE;
    }

    /** The gem whose ingredient the catalyst is, or null if none. */
    @Nullable
    private static ModGems.Gem gemFor(ItemStack catalyst) {
        // Gems are checked in values() order. If two gems shared an ingredient, the earlier one
        // would always win.
        for (ModGems.Gem g : ModGems.Gem.values()) {
            if (catalyst.m_150930_(g.ingredient.get())) return g;
        }
        // A null here makes the gem infusion's catalyst test fail, which is why its result can use
        // gemFor(c) without a null check.
        return null;
    }

    /** An un-converted armor chestplate (any material). */
    private static boolean canTakeConverter(ItemStack stack) {
        // Any ArmorItem whose type is CHESTPLATE qualifies, regardless of material.
        return stack.m_41720_() instanceof ArmorItem armor
                && armor.m_266204_()
                        == ArmorItem.Type.CHESTPLATE
                && !Boolean.TRUE.equals(ModDataComponents.SOUL_CONVERTER.get(stack));
    }

    /** +1 reinforcement on the given piece. */
    private static ItemStack reinforce(ItemStack stack) {
        // There is no cap here. The calling predicates bound the result: at most 5 from mana
        // stars, 10 from Awakened stars and 15 from Void Stars.
        ItemStack out = stack.m_255036_(1);
        ModDataComponents.MANA_REINFORCE.set(out,
                ModDataComponents.MANA_REINFORCE.getOrDefault(out, 0) + 1);
        return out;
    }

    /** The infusion an input/catalyst pair triggers, if any. */
    public static Optional<Infusion> findInfusion(ItemStack input, ItemStack catalyst) {
        // Either stack being empty means no infusion, even if a predicate would have accepted it.
        if (input.m_41619_() || catalyst.m_41619_()) {
            return Optional.empty();
        }
        // The first entry in INFUSIONS order whose input and catalyst both pass wins. Reordering
        // the list changes which result an overlapping pair yields.
        return INFUSIONS.stream()
                .filter(i -> i.input().test(input) && i.catalyst().test(catalyst))
                .findFirst();
    }

    /** True if the stack could start any infusion. */
    public static boolean isInfusionInput(ItemStack stack) {
        // This tests only the input predicates, so true does not mean any catalyst will complete
        // an infusion. Empty stacks are not rejected here.
        return INFUSIONS.stream().anyMatch(i -> i.input().test(stack));
    }

    public static boolean isCatalyst(ItemStack stack) {
        // This is the mirror of isInfusionInput. It checks catalysts alone, without any input.
        return INFUSIONS.stream().anyMatch(i -> i.catalyst().test(stack));
    }

    public static Optional<Conversion> find(ItemStack input) {
        // An empty stack never converts.
        if (input.m_41619_()) {
            return Optional.empty();
        }
        // The first matching entry in ALL order wins. Stack size is part of the match through
        // inputCount.
        return ALL.stream().filter(c -> c.matches(input)).findFirst();
    }

    public static boolean isInput(ItemStack stack) {
        // This checks the item only, not inputCount, so a stack too small for find can still pass
        // here.
        return ALL.stream().anyMatch(c -> stack.m_150930_(c.input().get()));
    }
}
