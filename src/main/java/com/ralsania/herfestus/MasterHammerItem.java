/*
 * A HerfestusHammerItem built with the value 115 whose m_5812_ is false and whose tooltip always
 * gets two fixed lines, gold then gray.
 */
package com.ralsania.herfestus;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class MasterHammerItem extends HerfestusHammerItem {
    public MasterHammerItem(Item.Properties properties) {
        super(properties, 115);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // False for every stack, whatever the parent returns.
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.herfestus_master_hammer").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.ralsania.herfestus_hammer.slam").m_130940_(ChatFormatting.GRAY));
    }
}
