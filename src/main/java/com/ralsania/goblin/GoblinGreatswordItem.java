/*
 * Defines a heavy sword that knocks its target straight away from the wielder on each hit, adds a
 * gold tooltip line, and on the client rests on the shoulder when the holder is idle.
 */
package com.ralsania.goblin;

import com.ralsania.client.ShoulderPose;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Espada grande goblin. O golpe empurra o alvo para longe do atacante, e a
 * espada é carregada no ombro quando o portador está parado.
 */
public class GoblinGreatswordItem extends SwordItem {

    /**
     * With the player's base attack speed of 4.0, the -3.3 leaves 0.7 attacks per second. The
     * properties call sets a maximum durability of 1400.
     */
    public GoblinGreatswordItem(Item.Properties properties) {
        // Dano e durabilidade altos, com ataque lento.
        super(Tiers.IRON, 11, -3.3F, properties.m_41503_(1400));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        double dx = target.m_20185_() - attacker.m_20185_();
        double dz = target.m_20189_() - attacker.m_20189_();
        // The 0.01 floor avoids division by zero when both entities share the same horizontal
        // position.
        double len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        // Knockback pushes opposite to the given vector, so the negated offset drives the target
        // away. For example, dx=3 and dz=4 give len 5 and the arguments (-0.6, -0.8), pushing the
        // target along (+0.6, +0.8).
        target.m_147240_(1.3, -dx / len, -dz / len);
        // Defers to the sword behaviour for the rest of the hit handling, such as durability loss.
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.goblin_greatsword").m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                // Returning null leaves the default arm pose, so the shoulder pose applies only in
                // the main hand while `ShoulderPose.idle` holds.
                return hand == InteractionHand.MAIN_HAND && ShoulderPose.idle(entity)
                        ? ShoulderPose.SHOULDER : null;
            }
        });
    }
}
