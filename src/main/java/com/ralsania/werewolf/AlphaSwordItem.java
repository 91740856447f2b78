/*
 * Defines the Alpha Sword item and a static LivingHurtEvent handler, which the EventBusSubscriber
 * annotation registers automatically. The handler raises damage when a werewolf or transformed
 * player is hit by a sword holder.
 */
package com.ralsania.werewolf;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Alpha Sword, a Netherite-tier sword.
 * Deals 50% more melee damage to werewolves and to transformed players.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class AlphaSwordItem extends SwordItem {

    /**
     * The attack bonus of 10 and speed of -2.4 are applied on top of the Netherite tier's values.
     */
    public AlphaSwordItem(Properties props) {
        super(Tiers.NETHERITE, 10, -2.4f, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.alpha_sword")
                .m_130940_(ChatFormatting.GOLD));
    }

    @SubscribeEvent
    public static void onAlphaSwordHurt(LivingHurtEvent event) {
        // Damage with no living source entity, such as from the environment, is ignored.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        // Hits whose direct entity differs from the attacker get no bonus. This includes
        // projectiles fired by someone holding the sword.
        if (event.getSource().m_7640_() != attacker) return;  // melee only
        if (!(attacker.m_21205_().m_41720_() instanceof AlphaSwordItem)) return;
        LivingEntity target = event.getEntity();
        if (target instanceof WerewolfEntity
                || (target instanceof Player p && Werewolf.transformed(p))) {
            // For example, a 20-point hit becomes 30. Other handlers of the same event may still
            // change the amount afterwards.
            event.setAmount(event.getAmount() * 1.5f);
        }
    }
}
