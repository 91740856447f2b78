/*
 * Adds one armour point through ItemAttributeModifierEvent to any armour piece whose trim material
 * in its NBT equals MATERIAL. The point applies only when the event's slot is the piece's own
 * slot. Each slot has its own fixed modifier UUID from IDS. has and pattern read the same "Trim"
 * compound from the stack's tag.
 */
package com.ralsania.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Маниумный трим: любая часть брони со smithing-тримом из материала
 * {@code ralsania:manilium} даёт +1 к броне в своём слоте.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ManiliumTrim {
    /** Материал трима. */
    public static final String MATERIAL = "ralsania:manilium";

    /**
     * The UUID is the same on every event for a slot, so the modifier's identity stays stable.
     * Each slot has a different one, so four trimmed pieces add up to +4.
     */
    private static final Map<EquipmentSlot, UUID> IDS = new EnumMap<>(EquipmentSlot.class);
    static {
        // фиксированные UUID на каждый слот брони.
        IDS.put(EquipmentSlot.HEAD,     UUID.fromString("7d1c2a90-3b4e-4f51-8a6d-1e2f3a4b5c01"));
        IDS.put(EquipmentSlot.CHEST,    UUID.fromString("7d1c2a90-3b4e-4f51-8a6d-1e2f3a4b5c02"));
        IDS.put(EquipmentSlot.LEGS,     UUID.fromString("7d1c2a90-3b4e-4f51-8a6d-1e2f3a4b5c03"));
        IDS.put(EquipmentSlot.FEET,     UUID.fromString("7d1c2a90-3b4e-4f51-8a6d-1e2f3a4b5c04"));
    }

    /**
     * Only static members; no instances.
     */
    private ManiliumTrim() {}

    /** Есть ли на стаке smithing-трим с material={@value #MATERIAL}. */
    public static boolean has(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // Comparing from the constant side keeps the check false, not failing, when the material
        // string does not match.
        return t != null && t.m_128441_("Trim")
                && MATERIAL.equals(t.m_128469_("Trim").m_128461_("material"));
    }

    /** Паттерн трима на стаке, иначе null. */
    @Nullable
    public static ResourceLocation pattern(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // Null when there is no tag or no "Trim" compound; otherwise the pattern string is parsed
        // as a resource location.
        return t != null && t.m_128441_("Trim")
                ? ResourceLocation.m_135820_(t.m_128469_("Trim").m_128461_("pattern")) : null;
    }

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent e) {
        ItemStack stack = e.getItemStack();
        // Example: a trimmed helmet seen in a hand slot gets nothing, because the event slot
        // differs from the helmet's own slot.
        if (!(stack.m_41720_() instanceof ArmorItem a)
                || e.getSlotType() != a.m_40402_() || !has(stack)) return;
        // The slot is one of the armour piece's own slots here, so the IDS lookup finds a UUID.
        e.addModifier(Attributes.f_22284_,
                new AttributeModifier(IDS.get(e.getSlotType()), "manilium trim",
                        1.0, AttributeModifier.Operation.ADDITION));
    }
}
