package com.ralsania.gem;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The solar gauntlet: a five-socket gauntlet whose power comes from the gems set
 *  into it. Held in the main hand it hits hard; five different gems give INFINITY.
 *  Its gem effects are gathered by {@link ModGems#active}. */
public class SolarGauntletItem extends Item {
    private final Multimap<Attribute, AttributeModifier> hand;

    public SolarGauntletItem(Properties properties) {
        super(properties);
        // Built once and shared by every stack; the bonuses apply only in the main hand.
        hand = ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Solar gauntlet", 9, AttributeModifier.Operation.ADDITION))
                .put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Solar gauntlet", 100, AttributeModifier.Operation.ADDITION))
                .build();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Other slots keep the default modifiers of Item.
        return slot == EquipmentSlot.MAINHAND ? hand : super.m_7167_(slot);
    }

    /** Glints once every socket holds a different gem — INFINITY. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        // With five sockets, this holds only when every socket has a different gem. It is the same
        // test ModGems.active and ModGems.infinity use for the 1.5 times bonus.
        return ModGems.gems(stack).stream().filter(g -> g != null).distinct().count() >= 5;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.solar_gauntlet").m_130940_(ChatFormatting.GOLD));
        // The INFINITY line follows the glint test, so tooltip and glint always agree.
        if (m_5812_(stack))
            tooltip.add(Component.m_237115_("tooltip.ralsania.solar_gauntlet_infinity").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
