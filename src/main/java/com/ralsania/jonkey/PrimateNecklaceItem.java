/*
 * Defines a wearable item for the chest slot. Using it equips it when that slot is empty, and it
 * adds two lines to its tooltip.
 */
package com.ralsania.jonkey;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Worn in the chest slot. */
public class PrimateNecklaceItem extends Item implements Equipable {

    public PrimateNecklaceItem(Properties props) {
        super(props);
    }

    /**
     * Tells the Equipable machinery that this item belongs in the chest slot.
     */
    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }

    @Override public SoundEvent m_150681_() { return SoundEvents.f_11678_; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Equips only when the player's chest slot holds an empty stack and m_6144_ is false.
        // Otherwise nothing moves and the held stack comes back unchanged through m_19098_.
        if (player.m_6844_(EquipmentSlot.CHEST).m_41619_() && !player.m_6144_()) {
            return m_269277_(this, level, player, hand); // moves it into the chest slot
        }
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Appends two lines built from the translation keys, the first green and the second gray.
        // The stack, level and flag are never read.
        tip.add(Component.m_237115_("tooltip.ralsania.primate_necklace").m_130940_(ChatFormatting.GREEN));
        tip.add(Component.m_237115_("tooltip.ralsania.primate_necklace2").m_130940_(ChatFormatting.GRAY));
    }
}
