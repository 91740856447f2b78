/*
 * Defines a netherite sword that takes no durability damage, glints at all times and adds 27
 * blocks of entity reach in the main hand. Every hit knocks the target back along the attacker's
 * facing. With a 20% chance it also damages, ignites and blasts the living entities around the
 * target. On the client, the extension returns a custom held pose unless the swing pose is active.
 */
package com.ralsania.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Apocalypse Sword: never takes durability damage and has extra reach. Every
 * hit knocks the target back; one hit in five also blasts everything within 4
 * blocks of the target for 200 and sets it on fire.
 */
public class ApocalypseSwordItem extends SwordItem {

    /**
     * SwordItem adds the netherite tier's bonus of 4 to 495, and the base attack damage of 1
     * brings the total to 500. The attack speed of 1000 is added to the base of 4.
     */
    public static final float DAMAGE = 500F;

    public ApocalypseSwordItem(Properties props) {
        super(Tiers.NETHERITE, 495, 1000.0F, props);
    }
    /**
     * A fixed UUID gives the reach modifier the same identity on every call to
     * getAttributeModifiers.
     */
    private static final java.util.UUID REACH = java.util.UUID.fromString("b3c2a1d0-5e4f-4a3b-9c8d-7e6f5a4b3c21");

    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>
    getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // +27 blocks of reach while held in the main hand
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        var b = com.google.common.collect.ImmutableMultimap.<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>builder();
        // The superclass's damage and speed modifiers come first, then the reach entry is added.
        // Every other slot gets only the superclass map.
        b.putAll(super.getAttributeModifiers(slot, stack));
        b.put(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(),
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(REACH, "Alcance da Espada do Apocalipse", 27.0D,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        return b.build();
    }

    @Override
    public boolean isDamageable(ItemStack stack) {return false;}

    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.minecraftforge.client.extensions.common.IClientItemExtensions() {
            @Override
            public net.minecraft.client.model.HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Null means the default pose while the swing pose plays; otherwise the sword is
                // held in the GREAT pose.
                return com.ralsania.client.SwordSwingPose.posing(entity) ? null : com.ralsania.client.ApocalypseSwordClient.GREAT;
            }
        });
    }

    @Override
    public boolean m_5812_(ItemStack stack) {return true;}

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        float yaw = attacker.m_146908_() * ((float) Math.PI / 180F);
        // The yaw is converted to radians. Sine and negative cosine point the knockback, with
        // strength 2.0, in the direction the attacker faces.
        target.m_147240_(2.0D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));   // strong knockback
        if (attacker.m_9236_() instanceof ServerLevel lvl && attacker.m_217043_().m_188501_() < 0.2F) {
            float area = 200F;   // one hit in five
            // The box is the target's block grown by 4 on each side, a 9×9×9 cube. It leaves out
            // the attacker, the target, dead entities and the attacker's allies.
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(target.m_20183_()).m_82400_(4.0D),
                    e -> e != attacker && e != target && e.m_6084_() && !e.m_7307_(attacker))) {
                // Zeroing this timer before the damage call lets the blast reach entities that
                // were hurt moments earlier.
                e.f_19802_ = 0;
                e.m_6469_(lvl.m_269111_().m_269104_(attacker, attacker), area);
                // Each entity caught in the blast burns for 5 seconds, like the target.
                e.m_20254_(5);
            }
            // the target burns too
            target.m_20254_(5);
            // blast effects around the target
            double cx = target.m_20185_(), cy = target.m_20186_() + target.m_20206_() * 0.5, cz = target.m_20189_();
            lvl.m_8767_(ParticleTypes.f_123789_, cx, cy, cz, 60, 1.5, 1.0, 1.5, 0.3);
            lvl.m_8767_(ParticleTypes.f_123756_, cx, cy, cz, 20, 1.5, 0.5, 1.5, 0.0);
            lvl.m_8767_(ParticleTypes.f_123745_, cx, cy, cz, 40, 1.8, 0.8, 1.8, 0.05);
            lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_12555_, SoundSource.PLAYERS, 1F, 0.6F);
            lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.5F, 1.6F);
        }
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.apocalypse_sword").m_130940_(ChatFormatting.DARK_RED));
    }
}
