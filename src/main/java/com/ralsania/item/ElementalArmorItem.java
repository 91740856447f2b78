/*
 * Elemental armor pieces store an element name in each stack's Element tag. That name chooses the
 * armor texture, the tooltip lines, piglin neutrality and which set bonus the wearer receives.
 * Forge event handlers count the worn pieces of each element with pieces() and act on the server
 * side. The tick handler refreshes effects and walks ice or flies, the attack handler cancels some
 * damage outright, and the hurt handler scales what is left. A separate Leviathan scales flag on
 * the tag adds attribute modifiers, a variant name and a tooltip line. Void-side protection counts
 * pieces from several armor families, plus a held void block, to resist void damage outside the
 * void dimension.
 */
package com.ralsania.item;

import com.ralsania.leviathan.LeviathanArmorItem;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.AbyssalArmorItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Elemental mage armor: each piece carries an element tag that picks its texture,
 * its tooltip and its set bonus, which grows stronger with a full set of four.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class ElementalArmorItem extends MageArmorItem {

    /** The element behind an element block, or null for corrupted/unknown. */
    @Nullable public static String elementOf(net.minecraft.world.item.ItemStack block) {
        // Empty stacks and corrupted blocks give null before any item comparison. Each name
        // returned matches an entry of ELEMENTS, so it can be passed straight to withElement.
        if (block.m_41619_() || CorruptedBlocks.is(block)) return null;
        net.minecraft.world.item.Item i = block.m_41720_();
        if (i == ModItems.FIRE_BLOCK.get()) return "fire";
        if (i == ModItems.WATER_BLOCK.get()) return "water";
        if (i == ModItems.ICE_BLOCK.get()) return "ice";
        if (i == ModItems.THUNDER_BLOCK.get()) return "thunder";
        if (i == ModItems.REDSTONE_BLOCK.get()) return "redstone";
        if (i == ModItems.LEAF_BLOCK.get()) return "leaf";
        if (i == ModItems.SCULK_BLOCK.get()) return "sculk";
        if (i == ModItems.VOID_BLOCK.get()) return "void";
        // The gilded block maps to "gold", the element name that the tooltip, the piglin check and
        // the tick bonus all test for.
        if (i == ModItems.GILDED_BLOCK.get()) return "gold";
        if (i == ModItems.TNT_BLOCK.get()) return "tnt";
        if (i == ModItems.SLIME_BLOCK.get()) return "slime";
        if (i == ModItems.SPAWNER_BLOCK.get()) return "spawner";
        if (i == ModItems.CHEST_BLOCK.get()) return "chest";
        return null;
    }

    /** Armor material; repair = the elemental diamond. */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        // The values are indexed by the equipment slot index of each armor type, in the order
        // given by the trailing comment.
        private final int[] durability = {13, 15, 16, 11}; // boots, legs, chest, helmet
        // Each base value is multiplied by 36, so by that order a chestplate gets 16 × 36 = 576
        // durability.
        @Override public int m_266425_(ArmorItem.Type type) { return durability[type.m_266308_().m_20749_()] * 36; }
        @Override public int m_7366_(ArmorItem.Type type) {
            // The switch covers all four armor types, so it needs no default branch.
            return switch (type) { case HELMET, BOOTS -> 3; case LEGGINGS -> 6; case CHESTPLATE -> 8; };
        }
        @Override public int m_6646_() { return 15; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11673_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.ELEMENTAL_DIAMOND.get()); }
        @Override public String m_6082_() { return "ralsania:elemental"; }
        @Override public float m_6651_() { return 2.5F; }
        @Override public float m_6649_() { return 0.05F; }
    };

    /**
     * Index 0 is "none", the value that element() reports for untagged stacks and that
     * elementIndex falls back to.
     */
    public static final String[] ELEMENTS = {"none", "fire", "water", "ice", "thunder",
            "redstone", "leaf", "sculk", "void", "gold", "tnt", "slime", "spawner", "chest"};

    public ElementalArmorItem(ArmorItem.Type type, Item.Properties p) {
        super(MATERIAL, type, p);
    }

    /* -------- Leviathan scales: per-type attribute modifier ids -------- */
    private static final java.util.UUID[] LEV_ARMOR = {
            java.util.UUID.fromString("5b0f3a52-0c1e-4b8e-9a31-1d2c3e4f5a61"),
            java.util.UUID.fromString("5b0f3a52-0c1e-4b8e-9a31-1d2c3e4f5a62"),
            java.util.UUID.fromString("5b0f3a52-0c1e-4b8e-9a31-1d2c3e4f5a63"),
            java.util.UUID.fromString("5b0f3a52-0c1e-4b8e-9a31-1d2c3e4f5a64")};

    /**
     * This boolean tag key is what leviathan() reads, so renaming it disconnects stacks that
     * already carry the flag.
     */
    public static final String LEVIATHAN_KEY = "LeviathanScales";

    /** Leviathan scales tag on an elemental armor piece. */
    public static boolean leviathan(net.minecraft.world.item.ItemStack st) {
        // All three conditions must hold: the item is elemental armor, the stack has a tag, and
        // the flag in it is true.
        return st.m_41720_() instanceof ElementalArmorItem && st.m_41783_() != null && st.m_41783_().m_128471_(LEVIATHAN_KEY);
    }

    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>
            getAttributeModifiers(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        var base = super.getAttributeModifiers(slot, stack);
        // Modifiers are added only when the queried slot is this item's own slot, so a Leviathan
        // piece carried in the hand or in a different slot gains nothing.
        if (slot != this.m_40402_() || !leviathan(stack)) return base;
        // The extra modifiers go into a new multimap built from the parent's entries, so the map
        // returned by the parent is left untouched.
        var out = com.google.common.collect.LinkedHashMultimap.create(base);
        // Each armor type has its own UUID, chosen by its enum ordinal. Within one piece the same
        // id is shared by three modifiers on three different attributes.
        var id = LEV_ARMOR[this.m_266204_().ordinal()];
        var add = net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION;
        out.put(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_,
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, "Leviathan armor", 2.0, add));
        out.put(net.minecraft.world.entity.ai.attributes.Attributes.f_22285_,
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, "Leviathan toughness", 1.5, add));
        out.put(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_,
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, "Leviathan knockback", 0.1, add));
        return out;
    }

    @Override
    public net.minecraft.network.chat.Component m_7626_(net.minecraft.world.item.ItemStack stack) {
        Component base = super.m_7626_(stack);
        // The translation receives the normal item name as an argument, so the variant wraps it
        // rather than replacing it.
        return leviathan(stack) ? net.minecraft.network.chat.Component.m_237110_("item.ralsania.leviathan_variant", base) : base;
    }

    @Override
    public boolean m_5812_(net.minecraft.world.item.ItemStack stack) {
        // Leviathan pieces always answer true here; all other pieces defer to the parent.
        return leviathan(stack) || super.m_5812_(stack);
    }

    public static String element(ItemStack st) {
        String e = st.m_41783_() == null ? "" : st.m_41783_().m_128461_("Element");
        // A stack with no tag, or with a blank Element entry, reads as "none", the same value the
        // tooltip and index fall back to.
        return e.isEmpty() ? "none" : e;
    }

    public static ItemStack withElement(ItemStack base, String element) {
        ItemStack st = base.m_41777_();
        // The element is written under the same Element key that element() reads back.
        st.m_41784_().m_128359_("Element", element);
        return st;
    }

    /** Index into ELEMENTS, 0 when the element is unknown. */
    public static float elementIndex(ItemStack st) {
        String e = element(st);
        // The result is returned as a float. For example, an "ice" stack gives 3, and an unlisted
        // name gives 0, the same as "none".
        for (int i = 0; i < ELEMENTS.length; i++) if (ELEMENTS[i].equals(e)) return i;
        return 0f;
    }

    @Override
    public @Nullable String getArmorTexture(ItemStack st, Entity entity, EquipmentSlot slot, String type) {
        // For example, water leggings resolve to elemental_mage_water_layer_2.png. Only the legs
        // slot uses layer 2; every other slot uses layer 1.
        return "ralsania:textures/models/armor/elemental_mage_" + element(st)
                + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png";
    }

    @Override
    public void m_7373_(ItemStack st, @Nullable Level level, List<Component> text, TooltipFlag flag) {
        String e = element(st);
        MutableComponent name = net.minecraft.network.chat.Component.m_237115_("tooltip.ralsania.elemental_armor." + e);
        // Any element not listed here, including "none" and unknown tag values, is shown in gray.
        ChatFormatting color = switch (e) {
            case "fire" -> ChatFormatting.GOLD;
            case "water" -> ChatFormatting.BLUE;
            case "ice" -> ChatFormatting.AQUA;
            case "thunder" -> ChatFormatting.YELLOW;
            case "redstone", "tnt" -> ChatFormatting.RED;
            case "leaf", "slime" -> ChatFormatting.GREEN;
            case "sculk" -> ChatFormatting.DARK_AQUA;
            case "void" -> ChatFormatting.DARK_PURPLE;
            case "gold" -> ChatFormatting.GOLD;
            case "spawner" -> ChatFormatting.DARK_GRAY;
            case "chest" -> ChatFormatting.GOLD;
            default -> ChatFormatting.GRAY;
        };
        text.add(name.m_130940_(color));
        // The bonus line appears only for a real element. The Leviathan line and the mage armor
        // line below are added regardless of element.
        if (!"none".equals(e)) {
            text.add(net.minecraft.network.chat.Component.m_237115_("tooltip.ralsania.elemental_armor.bonus." + e)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (leviathan(st))
            text.add(net.minecraft.network.chat.Component.m_237115_("tooltip.ralsania.leviathan_variant")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        text.add(net.minecraft.network.chat.Component.m_237115_("tooltip.ralsania.mage_armor")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    /** Void-side protection count (0-4). Holding the void block counts as 2. */
    public static int voidPieces(Player p) {
        // Holding the void block starts the count at 2, so holding it plus two qualifying pieces
        // already reaches full protection.
        int n = VoidBlockItem.isHolding(p) ? 2 : 0;
        for (var st : p.m_6168_()) {
            // The conditions share a single if, so a stack that matches several of them still adds
            // only one.
            if (LeviathanArmorItem.isLeviathan(st)
                    || st.m_41720_() instanceof AbyssalArmorItem
                    || st.m_41720_() instanceof com.ralsania.voiddim.solar.SolarArmorItem
                    || st.m_41720_() instanceof ElementalArmorItem && "void".equals(element(st))
                    || st.m_41720_() instanceof com.ralsania.voiddim.solar.SolarWingsItem
                    || voidMetal(st)) n++;
        }
        // The count is capped at 4. Holding the block while wearing four pieces gives 6, which is
        // reported as 4, so voidFactor never goes below zero.
        return Math.min(4, n);
    }

    /** True when the stack's NBT names a void, sunsteel, abyssal or leviathan material. */
    private static boolean voidMetal(net.minecraft.world.item.ItemStack st) {
        if (st.m_41619_() || st.m_41783_() == null) return false;
        // This matches substrings in the tag's text form, so any item whose tag mentions one of
        // these ids counts, wherever the id appears in that tag.
        String nbt = st.m_41783_().toString();
        return nbt.contains("ralsania:void_metal") || nbt.contains("ralsania:void_bar")
                || nbt.contains("ralsania:sunsteel") || nbt.contains("ralsania:abyssal_crystal")
                || nbt.contains("ralsania:leviathan");
    }

    /** Void-side damage multiplier: each piece cuts a quarter of void damage —
     *  four pieces ignore it entirely. */
    public static float voidFactor(Player p) {
        // For example, three pieces give 1 − 0.75 = 0.25, so a quarter of the void damage remains.
        return 1f - 0.25f * voidPieces(p);
    }

    /** Full void protection at four pieces. */
    public static boolean voidProtected(Player p) {
        return voidPieces(p) >= 4;
    }

    /** How many pieces of a given element the wearer has equipped. */
    public static int pieces(LivingEntity le, String element) {
        int n = 0;
        for (var st : le.m_6168_())
            if (st.m_41720_() instanceof ElementalArmorItem && element.equals(element(st))) n++;
        return n;
    }

    /** Gilded pieces keep piglins neutral. */
    @Override
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity player) {
        return "gold".equals(element(stack)) || super.makesPiglinsNeutral(stack, player);
    }

    private static void effect(Player p, net.minecraft.world.effect.MobEffect eff, int pieces, int duration) {
        // Four pieces of an element raise the amplifier from 0 to 1. The flags mark the effect as
        // ambient, hide its particles and keep its icon.
        if (pieces > 0) p.m_7292_(new MobEffectInstance(eff, duration, pieces >= 4 ? 1 : 0, true, false, true));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player p = event.player;
        // Only the END phase on the server side runs. This keeps the tick from doing its work
        // twice and keeps effects and block changes off the client.
        if (event.phase != TickEvent.Phase.END || p.m_9236_().f_46443_) return;

        // Ice — frost walking while grounded; the full set walks stronger and over lava.
        int ice = pieces(p, "ice");
        // Each tick, any ice piece resets the player's frozen ticks and removes one effect if it
        // is present.
        if (ice > 0) {
            p.m_146917_(0);
            if (p.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_)) {
                p.m_21195_(net.minecraft.world.effect.MobEffects.f_19597_);
            }
            if (p.m_20096_() && !p.m_6144_()) {
                // Frost walking requires standing on the ground and failing the second check. Its
                // level is 2 with the full set and 1 otherwise, and lava walking is added only at
                // four pieces.
                net.minecraft.world.item.enchantment.FrostWalkerEnchantment.m_45018_(
                        p, p.m_9236_(), p.m_20183_(), ice >= 4 ? 2 : 1);
                if (ice >= 4) lavaWalk(p);
            }
        }

        // Full void set — flight.
        if (pieces(p, "void") >= 4) VoidFlight.serverTick(p);

        // Sculk — strips the effect that onEffect also keeps out.
        if (pieces(p, "sculk") > 0 && p.m_21023_(net.minecraft.world.effect.MobEffects.f_216964_))
            p.m_21195_(net.minecraft.world.effect.MobEffects.f_216964_);
        // Everything below runs once every 20 ticks. Effect durations of 60 ticks or longer are
        // refreshed before they run out, so the bonus does not lapse while the pieces are worn.
        if (p.f_19797_ % 20 != 0) return;
        // Once a second: refresh the set-bonus effects, stronger with four pieces.
        int fire = pieces(p, "fire");
        int water = pieces(p, "water");
        // Fire and water are applied directly at amplifier 0, so unlike effect() they do not gain
        // a level at four pieces. Water adds a second effect instead.
        if (fire > 0) p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, true, false, true));
        if (water > 0) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19592_, 60, 0, true, false, true));
            if (water >= 4) p.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 60, 0, true, false, true));
        }
        effect(p, MobEffects.f_19596_, pieces(p, "thunder"), 60);
        effect(p, MobEffects.f_19598_, pieces(p, "redstone"), 60);
        effect(p, MobEffects.f_19605_, pieces(p, "leaf"), 80);
        effect(p, MobEffects.f_19606_, pieces(p, "sculk"), 60);
        effect(p, MobEffects.f_19621_, pieces(p, "gold"), 60);
        effect(p, MobEffects.f_19603_, pieces(p, "slime"), 60);
        effect(p, MobEffects.f_19600_, pieces(p, "spawner"), 60);
        int chest = pieces(p, "chest");
        if (chest > 0) {
            // This first chest effect lasts 260 ticks, much longer than the 20-tick refresh gap.
            // The second chest effect needs all four pieces.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false, true));
            if (chest >= 4) p.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 60, 0, true, false, true));
        }
    }

    /** Lava-walking for full ice: nearby lava sources under the player turn into temporary blocks. */
    private static void lavaWalk(Player p) {
        if (!(p.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        var base = p.m_20183_().m_7495_();
        // The x² + z² ≤ 5 test keeps 21 of the 25 cells in the 5×5 square around the block below
        // the player, dropping the four corners where the value is 8.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) {
                var q = base.m_7918_(x, 0, z);
                if (x * x + z * z <= 5 && level.m_6425_(q).m_205070_(net.minecraft.tags.FluidTags.f_13132_)
                        && level.m_6425_(q).m_76170_() && level.m_8055_(q.m_7494_()).m_60795_()) {
                    // The qualifying cell is swapped for a block for 80 ticks through
                    // TrueAbilities.temp, which handles restoring it.
                    TrueAbilities.temp(level, q, net.minecraft.world.level.block.Blocks.f_50080_.m_49966_(), 80);
                }
            }
    }

    @SubscribeEvent
    public static void onEffect(net.minecraftforge.event.entity.living.MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_() == net.minecraft.world.effect.MobEffects.f_216964_
                && pieces(event.getEntity(), "sculk") > 0) {
            // Denying here stops the effect from being applied at all while any sculk piece is
            // worn. The tick handler strips a copy that is already active.
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_) return;
        var src = event.getSource();
        // Outside the void dimension, full void-side protection blocks void damage.
        if (src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)
                && e instanceof Player vp && !com.ralsania.voiddim.VoidTravel.inVoid(e.m_9236_())) {
            // Full protection cancels the void damage event. With fewer pieces the damage
            // continues on to onHurt, where voidFactor scales it.
            if (voidProtected(vp)) { event.setCanceled(true); return; }
        }
        // && binds tighter than ||, so this is three separate cases. One void piece is enough for
        // the first tag, but the tnt and slime cases each need all four pieces.
        if (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)
                && pieces(e, "void") > 0
                || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_) && pieces(e, "tnt") >= 4
                || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_) && pieces(e, "slime") >= 4) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_) return; // damage is server-authoritative — don't read/write it client-side
        // Outside the void dimension, void-side pieces scale void damage down.
        if (event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)
                && e instanceof Player vp && !com.ralsania.voiddim.VoidTravel.inVoid(e.m_9236_())) {
            // This is the same void-damage check as in onAttack. It only runs when onAttack did
            // not cancel the event.
            event.setAmount(event.getAmount() * voidFactor(vp));
        }
        // Solar, celestial and Leviathan pieces each cut incoming damage, unless the
        // source is tagged to bypass it.
        float cut = 0;
        // A stack adds only its first matching rate, so a celestial piece counts 0.17 and not 0.11
        // as well. For example, two solar pieces and one Leviathan piece give 0.49, and damage
        // becomes 0.51 of the amount.
        for (var st : e.m_6168_()) {
            if (st.m_41720_() instanceof com.ralsania.voiddim.solar.SolarArmorItem) cut += 0.19f;
            else if (LeviathanArmorItem.celestial(st)) cut += 0.17f;
            else if (LeviathanArmorItem.isLeviathan(st)) cut += 0.11f;
        }
        // A source carrying this tag skips the whole reduction. The other scalings are
        // multiplications, so the order they run in does not change the final amount.
        if (cut > 0 && !event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            event.setAmount(event.getAmount() * (1f - cut));
        }
        // Any tnt piece halves damage from this tag. onAttack cancels the same tag entirely once
        // all four tnt pieces are worn.
        if (event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)
                && pieces(e, "tnt") > 0) event.setAmount(event.getAmount() * 0.5f);
        // The attacker must be a living entity other than the wearer, so self-inflicted damage
        // never triggers this. A full fire set then passes 4 to the attacker's m_20254_.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != e && pieces(e, "fire") >= 4) {
            attacker.m_20254_(4);
        }
    }
}
