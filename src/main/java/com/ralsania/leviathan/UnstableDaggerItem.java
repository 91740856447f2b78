/*
 * Adds an elemental-effect roll to each hit of a dagger on the tier from UnstableTools, and one
 * coloured tooltip line after those of its parent dagger class.
 */
package com.ralsania.leviathan;

import com.ralsania.item.UnstableTools;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The unstable dagger: a dagger on the elemental-diamond tier whose hits may roll an elemental effect. */
public class UnstableDaggerItem extends OreDaggerItem {

    public UnstableDaggerItem(Item.Properties props) {
        super(UnstableTools.TIER, props);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The elemental roll runs before the parent's hit handling, and the parent's result is
        // what gets returned.
        UnstableTools.elementalHit(target, attacker);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        super.m_7373_(stack, level, tip, flag);
        // Added after the parent's lines, so it always appears last in light purple.
        tip.add(Component.m_237115_("tooltip.ralsania.unstable_dagger").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
