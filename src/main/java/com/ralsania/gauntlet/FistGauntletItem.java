package com.ralsania.gauntlet;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralsania.item.UnstableTools;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.eclipse.ModEclipse;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A fist gauntlet. One generic class, eleven kinds.
 *
 * <p>Damage adds the bonus of the cladding metal stored in NBT, and durability is the larger of the
 * item's own and the metal's. Enchanted gauntlets sometimes land an extra zap. The void gauntlet
 * draws nearby foes towards the struck target and sometimes bursts around it; the manilium
 * gauntlet sparkles on every hit and sometimes bursts the same way. The wyvern gauntlet lunges
 * the wielder at the target, and the unstable gauntlet lands an elemental hit.</p>
 */
public class FistGauntletItem extends Item {

    private final float damage;
    private final int durability;
    private final int enchantability;
    private final Kind kind;

    public enum Kind {
        LEATHER(0xF2D9B3), ENCHANTED(0xBF66FF), METAL(0xCCD9F2), VOID(0x8026D9),
        IRON(0xDCE0E6), GOLD(0xFFD23F), DIAMOND(0x5CE6E0), NETHERITE(0x7A6A72),
        MANILIUM(0xB070FF), WYVERN(0xA050FF), UNSTABLE(0x87F1FF);

        /** Trail colour, RGB. */
        private final int trail;
        Kind(int trail) { this.trail = trail; }
        public int trail() { return trail; }

        /** The metal this ore kind is made of, or {@link GauntletMetal#NONE}. */
        public GauntletMetal ore() {
            // Only the four ore kinds map to a metal; METAL, ENCHANTED and the rest give NONE here
            // even when clad.
            return switch (this) {
                case IRON -> GauntletMetal.IRON;
                case GOLD -> GauntletMetal.GOLD;
                case DIAMOND -> GauntletMetal.DIAMOND;
                case NETHERITE -> GauntletMetal.NETHERITE;
                default -> GauntletMetal.NONE;
            };
        }
    }

    public FistGauntletItem(Item.Properties properties, Kind kind,
                            float damage, int durability, int enchantability) {
        // The same durability also serves as the floor in getMaxDamage.
        super(properties.m_41503_(durability));
        this.damage = damage;
        this.durability = durability;
        this.enchantability = enchantability;
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    public boolean enchanted() { return kind == Kind.ENCHANTED; }

    /** Base damage plus the cladding metal's bonus. */
    public float damage(ItemStack stack) {
        return damage + GauntletMetal.of(stack).damage();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // Cladding only raises the maximum: an enchanted gauntlet (400) clad in netherite gets
        // 2031, one clad in gold keeps 400. Unclad, NONE's 0 leaves the item's own value.
        return Math.max(durability, GauntletMetal.of(stack).durability());
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        // Only the main hand gets the gauntlet's stats. The damage modifier is one less than
        // damage(stack) because the wielder's base attack of 1 is added to it: a metal gauntlet
        // clad in diamond gives 15 + 4 = 19, a modifier of 18.
        return ImmutableMultimap.of(
                Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Gauntlet", damage(stack) - 1, AttributeModifier.Operation.ADDITION),
                // Attack speed so high that the swing never needs to recharge.
                Attributes.f_22283_,
                new AttributeModifier(f_41375_, "Gauntlet", 100.0, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // One durability per hit, charged before any kind effect runs.
        stack.m_41622_(1, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        // The void and manilium effects deal damage and spawn particles, so they need a server
        // level; the wyvern lunge and elemental hit run on either side.
        if (kind == Kind.VOID && attacker.m_9236_() instanceof ServerLevel level) {
            voidHit(level, target, attacker);
        }
        if (kind == Kind.MANILIUM && attacker.m_9236_() instanceof ServerLevel level) {
            starHit(level, target, attacker);
        }
        if (kind == Kind.WYVERN) {
            wyvernStep(target, attacker);
        }
        if (kind == Kind.UNSTABLE) {
            UnstableTools.elementalHit(target, attacker);
        }
        // Enchanted: a 15% chance of an extra zap that ignores the target's hit cooldown.
        if (enchanted() && attacker.m_9236_() instanceof ServerLevel level && attacker.m_217043_().m_188501_() < 0.15f) {
            // Cleared first because the main blow has just started the target's hurt cooldown;
            // without this the 3 damage would be ignored.
            target.f_19802_ = 0;
            target.m_6469_(level.m_269111_().m_269104_(attacker, attacker), 3f);
            level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 14, 0.3, 0.3, 0.3, 0.3);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1, 1.6f);
        }
        return true;
    }

    // -- Void gauntlet: every hit draws nearby foes in; now and then the impact bursts. ----------

    private static final DustParticleOptions VOID_DUST = new DustParticleOptions(new Vector3f(0.45f, 0.15f, 0.75f), 1.3f);

    /**
     * Pulls every non-player foe within four blocks of the struck target towards it, and one time
     * in five deals six damage to everything within 2.5 blocks of the target except the wielder.
     */
    private static void voidHit(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        // Players are left out, so the pull never drags another player about.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(4),
                e -> e != target && e != attacker && e.m_6084_() && !e.m_7307_(attacker)
                        && !(e instanceof Player))) {
            // A horizontal pull of 0.45 towards the target's mid-height point, plus a fixed 0.1
            // lift; the y of the aimed vector is not used.
            Vec3 d = center.m_82546_(e.m_20182_()).m_82541_().m_82490_(0.45);
            e.m_20256_(e.m_20184_().m_82520_(d.f_82479_, 0.1, d.f_82481_));
            e.f_19864_ = true;
        }
        level.m_8767_(VOID_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 16, 0.6, 0.6, 0.6, 0);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 20, 0.3, 0.3, 0.3, 0.25);
        // Unlike the pull, the burst excludes neither the struck target nor players, so the target
        // takes the 6 damage on top of the blow and only the wielder and its allies are spared.
        if (attacker.m_217043_().m_188501_() < 0.2f) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(2.5),
                    e -> e != attacker && e.m_6084_() && !e.m_7307_(attacker))) {
                // Cleared for the same reason as the enchanted zap, since the struck target lies
                // inside the radius.
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269104_(attacker, attacker), 6f);
            }
            level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 30, 0.2, 0.2, 0.2, 0.15);
            level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 0.8, 0.8, 0.8, 1);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1, 0.5f);
        }
    }

    // -- Wyvern gauntlet: every blow lunges the wielder towards the foe. -------------------------

    /**
     * Pushes the wielder horizontally towards the target, harder the larger the gap between them,
     * up to a cap. Falls back to the look direction when both stand in the same spot.
     */
    private static void wyvernStep(LivingEntity target, LivingEntity attacker) {
        Vec3 d = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1, 0, 1);
        // Under 0.01 blocks apart horizontally the direction is unusable, so the look direction
        // flattened to the ground is taken instead.
        if (d.m_82556_() < 1.0e-4) d = attacker.m_20154_().m_82542_(1, 0, 1);
        // Free space between the two bodies less a 0.2 margin, never below zero. Two entities 0.6
        // wide, 2.0 apart: 2.0 - 0.6 - 0.2 = 1.2, so push = min(0.42, 0.12 + 0.72) = 0.42.
        // Touching gives the minimum 0.12; the cap is reached from a gap of 0.5.
        double gap = Math.max(0.0, d.m_82553_() - (target.m_20205_() + attacker.m_20205_()) * 0.5 - 0.2);
        double push = Math.min(0.42, 0.12 + gap * 0.6);
        Vec3 v = d.m_82541_().m_82490_(push);
        // Only horizontal velocity is added; vertical motion stays as it was.
        attacker.m_20256_(attacker.m_20184_().m_82520_(v.f_82479_, 0, v.f_82481_));
        attacker.f_19864_ = true;
        if (attacker.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(VOID_DUST, attacker.m_20185_(), attacker.m_20186_() + 0.9,
                    attacker.m_20189_(), 6, 0.25, 0.3, 0.25, 0);
        }
    }

    // -- Manilium gauntlet: every blow sparkles; now and then the impact bursts. -----------------

    private static final DustParticleOptions STAR_DUST = new DustParticleOptions(new Vector3f(0.7f, 0.45f, 1), 1.2f);

    /**
     * Sparkles on the target every hit, and one time in five deals six damage to everything within
     * 2.5 blocks of the target except the wielder.
     */
    private static void starHit(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
        level.m_8767_(STAR_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.4, 0.4, 0.4, 0);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.3, 0.3, 0.3, 0.05);
        // Same one-in-five burst as the void gauntlet, likewise hitting the struck target too.
        if (attacker.m_217043_().m_188501_() < 0.2f) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(2.5),
                    e -> e != attacker && e.m_6084_() && !e.m_7307_(attacker))) {
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269104_(attacker, attacker), 6f);
            }
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 30, 0.2, 0.2, 0.2, 0.35);
            level.m_8767_(ParticleTypes.f_123815_, center.f_82479_, center.f_82480_, center.f_82481_, 20, 0.2, 0.2, 0.2, 0.25);
            level.m_8767_(STAR_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 30, 1, 1, 1, 0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 1, 0.7f);
        }
    }

    @Override public boolean m_8120_(ItemStack stack) { return true; }
    @Override public int m_6473_() { return enchantability; }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Besides weapon and breakable enchantments, any category that accepts Items.f_42383_
        // applies here too.
        return enchantment.f_44672_ == EnchantmentCategory.WEAPON
                || enchantment.f_44672_ == EnchantmentCategory.BREAKABLE
                || enchantment.f_44672_.m_7454_(Items.f_42383_)
                || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Order matters: the three special kinds take a fixed material, ore kinds take their own
        // metal regardless of cladding, and only the rest go by cladding, falling back to
        // Items.f_42454_ when unclad.
        if (kind == Kind.MANILIUM) return repair.m_150930_(ModItems.MANILIUM_INGOT.get());
        if (kind == Kind.WYVERN) return repair.m_150930_(ModEclipse.SCALE.get());
        if (kind == Kind.UNSTABLE) return repair.m_150930_(ModItems.ELEMENTAL_DIAMOND.get());
        if (kind.ore() != GauntletMetal.NONE) return kind.ore().ingredient().test(repair);
        GauntletMetal m = GauntletMetal.of(stack);
        return m != GauntletMetal.NONE ? m.ingredient().test(repair) : repair.m_150930_(Items.f_42454_);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        GauntletMetal m = GauntletMetal.of(stack);
        Component base = super.m_7626_(stack);
        // Unclad stacks keep the plain name; clad ones wrap it with the metal's name from a key
        // such as gui.ralsania.gauntlet_metal.diamond.
        return m == GauntletMetal.NONE ? base
                : Component.m_237110_("item.ralsania.gauntlet_with_metal", base,
                        Component.m_237115_("gui.ralsania.gauntlet_metal." + m.id()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String key = switch (kind) {
            case LEATHER -> "tooltip.ralsania.leather_gauntlet";
            case ENCHANTED -> "tooltip.ralsania.enchanted_gauntlet";
            case METAL -> "tooltip.ralsania.metal_gauntlet";
            case VOID -> "tooltip.ralsania.void_gauntlet";
            case MANILIUM -> "tooltip.ralsania.manilium_gauntlet";
            case WYVERN -> "tooltip.ralsania.wyvern_gauntlet";
            case UNSTABLE -> "tooltip.ralsania.unstable_gauntlet";
            // Covers the four ore kinds, which share one tooltip.
            default -> "tooltip.ralsania.ore_gauntlet";
        };
        tooltip.add(Component.m_237115_(key)
                .m_130940_(kind == Kind.LEATHER || kind.ore() != GauntletMetal.NONE
                        ? ChatFormatting.GRAY : ChatFormatting.LIGHT_PURPLE));
        if (kind == Kind.LEATHER || kind == Kind.ENCHANTED) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.gauntlet_upgrade")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.m_41656_(oldStack, newStack);
    }
}
