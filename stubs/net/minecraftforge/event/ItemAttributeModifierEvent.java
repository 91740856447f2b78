// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.event;

import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack itemStack;
    private final EquipmentSlot slotType;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ItemAttributeModifierEvent(ItemStack itemStack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
        this.itemStack = itemStack;
        this.slotType = slotType;
        this.modifiers = modifiers;
    }

    public ItemStack getItemStack() { return itemStack; }
    public EquipmentSlot getSlotType() { return slotType; }
    public Multimap<Attribute, AttributeModifier> getModifiers() { return modifiers; }

    /**
     * Forge copies the original multimap before the first change, but this stub writes straight
     * into the one it was given.
     */
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }
}
