package com.ralsania.werewolf;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralsania.registry.ModDataComponents;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Alpha Amulet. Worn in the chest slot it adds four armour points.
 *
 * An amulet can be bound to a player: it then stores that player's UUID and name
 * in its tag, and {@link #copyOwner} carries them over to another stack.
 *
 * Two versions share this class, intact and broken. Only the intact one has the
 * enchantment glint. A chestplate can carry an embedded amulet, marked by the
 * {@link #EMBED} flag.
 */
public class AlphaAmuletItem extends Item implements Equipable {

    /** Tag flag on a chestplate that carries the embedded amulet. */
    public static final String EMBED = "MagicAlphaAmulet";

    /** Fixed UUID for the amulet's 4-armour modifier. */
    public static final UUID ARMOR =
            UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b10");

    /**
     * The broken state is fixed per item, not per stack. Intact and broken amulets are separate
     * items that share this class.
     */
    private final boolean broken;

    public AlphaAmuletItem(Properties props, boolean broken) {
        super(props);
        this.broken = broken;
    }

    public boolean broken() {
        return broken;
    }

    /**
     * The tag is read only when it is present, so a stack with no tag never counts as embedded.
     */
    public static boolean embedded(ItemStack chest) {
        return !chest.m_41619_() && chest.m_41783_() != null
                && chest.m_41783_().m_128471_(EMBED);
    }

    /** True once the amulet has recorded an owner. */
    public static boolean bound(ItemStack amulet) {
        return !amulet.m_41619_() && amulet.m_41783_() != null
                && amulet.m_41783_().m_128403_(OWNER);
    }

    /**
     * An unbound amulet counts as owned by every player. Only a bound one compares the stored UUID
     * with the player's.
     */
    public static boolean ownedBy(ItemStack amulet, Player player) {
        return !bound(amulet)
                || amulet.m_41783_().m_128342_(OWNER).equals(player.m_20148_());
    }

    /**
     * Both keys are written on every call, so binding an already bound amulet replaces its
     * previous owner.
     */
    public static void bind(ItemStack amulet, Player player) {
        amulet.m_41784_().m_128362_(OWNER, player.m_20148_());
        amulet.m_41784_().m_128359_(OWNER_NAME, player.m_36316_().getName());
    }

    @Nullable
    public static String ownerName(ItemStack amulet) {
        // Null whenever the amulet is unbound.
        return bound(amulet) ? amulet.m_41783_().m_128461_(OWNER_NAME) : null;
    }

    /** Copies the owner tags from a bound ingredient onto the result. */
    public static void copyOwner(ItemStack ingredient, ItemStack result) {
        // If the ingredient is unbound, the result is left untouched, including any owner tags it
        // already carries.
        if (bound(ingredient)) {
            result.m_41784_().m_128362_(OWNER, ingredient.m_41783_().m_128342_(OWNER));
            result.m_41784_().m_128359_(OWNER_NAME, ingredient.m_41783_().m_128461_(OWNER_NAME));
        }
    }

    /** True for a chestplate that has no amulet embedded yet. */
    public static boolean canEmbed(ItemStack chest) {
        // Anything that is not chestplate armour is rejected. An already embedded chestplate is
        // rejected too, so it is never embedded twice.
        return chest.m_41720_() instanceof ArmorItem a
                && a.m_266204_() == ArmorItem.Type.CHESTPLATE
                && !embedded(chest);
    }

    /**
     * Only sets the flag on the returned stack. Nothing in this class ever clears it.
     */
    public static ItemStack embed(ItemStack chest) {
        ItemStack out = chest.m_255036_(1);
        out.m_41784_().m_128379_(EMBED, true);
        return out;
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public SoundEvent m_150681_() {
        return SoundEvents.f_11672_;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            EquipmentSlot slot, ItemStack stack) {
        // The bonus applies only in the chest slot. Every other slot falls back to the default
        // modifiers. Because the UUID is fixed, the game treats the bonus as one modifier instead
        // of stacking copies, e.g. 10 armour becomes 14.
        if (slot == EquipmentSlot.CHEST) {
            return ImmutableMultimap.of(
                    Attributes.f_22284_,
                    new AttributeModifier(ARMOR, "alpha_amulet", 4.0,
                            AttributeModifier.Operation.ADDITION));
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
            InteractionHand hand) {
        // Swap into the chest slot, like worn armour.
        return m_269277_(this, level, player, hand);
    }

    /** Only the intact amulet shows the enchantment glint. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // The glint depends only on the item, never on the stack's tags.
        return !broken;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Stored wolf traits come first.
        if (Boolean.TRUE.equals(ModDataComponents.WOLF_SNOW.get(stack))) {
            // Trait lines come before the intact or broken status lines.
            tooltip.add(Component.m_237115_("tooltip.ralsania.wolf_snow").m_130940_(ChatFormatting.WHITE));
        }
        Integer wolfEye = ModDataComponents.WOLF_EYES.get(stack);
        if (wolfEye != null) {
            // The stored integer selects a DyeColor. That colour both builds a translation key
            // under "color.minecraft." and tints the line.
            DyeColor c = DyeColor.m_41053_(wolfEye);
            tooltip.add(Component.m_237110_("tooltip.ralsania.wolf_eyes",
                    Component.m_237115_("color." + "minecraft." + c.m_41065_()))
                    .m_130938_(s -> s.m_178520_(c.m_41071_())));
        }
        if (broken) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.broken_amulet").m_130940_(ChatFormatting.DARK_RED));
            tooltip.add(Component.m_237115_("tooltip.ralsania.broken_amulet_fix").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ralsania.alpha_amulet").m_130940_(ChatFormatting.RED));
            tooltip.add(Component.m_237115_("tooltip.ralsania.alpha_amulet_how").m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Tag keys for the bound owner. */
    public static final String OWNER = "MagicAmuletOwner";
    public static final String OWNER_NAME = "MagicAmuletOwnerName";
}
