/*
 * A solar-set sword that sets its target burning through SolarGear.burn, then runs its
 * BeastSwordItem parent's normal hit handling.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.leviathan.BeastSwordItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SolarDaggerItem extends BeastSwordItem implements SolarGear {

    public SolarDaggerItem(Item.Properties properties) {
        super(ModSolarGear.TIER, 53, -1.6f, 3, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        SolarGear.burn(target);
        return super.m_7579_(stack, target, attacker);
    }
}
