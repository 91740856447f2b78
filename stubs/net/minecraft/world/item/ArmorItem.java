// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    protected final Type type;
    protected final ArmorMaterial material;
    protected final int defense;
    protected final float toughness;
    protected final float knockbackResistance;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    /**
     * No dispenser behaviour is registered here, whereas Minecraft's constructor registers one
     * that lets dispensers equip the armour.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.m_41503_(material.m_266425_(type)));
        this.material = material; this.type = type;
        this.defense = material.m_7366_(type); this.toughness = material.m_6651_(); this.knockbackResistance = material.m_6649_();
        // These ids differ from Minecraft's own per-slot armour modifier ids.
        UUID id = UUID.nameUUIDFromBytes(("armor_" + type).getBytes()); // a plain id per armour slot
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0) b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", knockbackResistance, AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = b.build();
    }

    public Type m_266204_() { return type; }
    public ArmorMaterial m_40401_() { return material; }
    @Override public EquipmentSlot m_40402_() { return type.m_266308_(); }
    @Override public SoundEvent m_150681_() { return material.m_7344_(); }
    @Override public int m_6473_() { return material.m_6646_(); }
    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return material.m_6230_().test(repair) || super.m_6832_(stack, repair); }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return m_269277_(this, level, player, hand); }
    @Override public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return slot == m_40402_() ? defaultModifiers : super.m_7167_(slot); }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"), BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }

        public EquipmentSlot m_266308_() { return slot; }
    }
}
