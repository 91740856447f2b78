/*
 * A sword built on ManiliumSwordItem. Every hit sets the target burning through SolarGear.burn.
 * Instances built with radiant set can also summon a Radiant Moth on a hit and show an extra gold
 * tooltip line. The radiant flag is fixed when the item is constructed, so the plain and radiant
 * swords are separate item instances.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.leviathan.BeastArmorDye;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The Sun Sword — sets targets burning. The radiant variant has a chance to
 *  summon a Radiant Moth on hit. */
public class SolarSwordItem extends ManiliumSwordItem implements SolarGear {

    public static final float MOTH_CHANCE = 0.20f;
    public static final int MAX_MOTHS = 10;

    private final boolean radiant;

    public SolarSwordItem(Item.Properties props, boolean radiant) {
        super(ModSolarGear.TIER, 61, -2.4f, props);
        this.radiant = radiant;
    }

    public boolean radiant() { return radiant; }

    /** Blade tint follows the stack's dye accent. */
    @Override public int m_41121_(ItemStack stack) {
        // The tint comes entirely from BeastArmorDye.accent for the stack.
        return BeastArmorDye.accent(stack);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        SolarGear.burn(target);
        // The roll happens only for player attackers on a server level; with MOTH_CHANCE at 0.20,
        // about one hit in five summons a moth.
        if (radiant && attacker instanceof Player p
                && p.m_9236_() instanceof ServerLevel level
                && level.f_46441_.m_188501_() < MOTH_CHANCE) {
            RadiantMothEntity.summon(level, p, target);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        if (radiant) {
            // The radiant line is added before the parent adds its lines.
            tip.add(Component.m_237115_("tooltip.ralsania.radiant_sword")
                    .m_130940_(ChatFormatting.GOLD));
        }
        super.m_7373_(stack, level, tip, flag);
    }
}
