package com.ralsania.werewolf;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The werewolf glove: a clawed fist weapon, wielded like a fist gauntlet (gauntlet tree, gem socket,
 * dual hand).
 */
public class WerewolfGloveItem extends Item {
    private static final float DAMAGE = 12f;

    public WerewolfGloveItem(Item.Properties properties) {
        super(properties.m_41503_(1500));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        // As on a fist gauntlet: the wielder's base attack of 1 is added, and the swing never recharges.
        return ImmutableMultimap.of(
                Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Glove", DAMAGE - 1, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_,
                new AttributeModifier(f_41375_, "Glove", 100.0, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }
}
