package com.ralsania.voiddim.solar;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Shared helpers for the solar weapons.
 */
public interface SolarGear {

    /** RGB gold colour of the solar set. */
    int GOLD = 0xFFC830;

    /** Targets hit are set burning for this many seconds. */
    int FIRE_SECONDS = 5;

    /**
     * True for any item whose class implements SolarGear, whatever its kind.
     */
    static boolean is(ItemStack stack) {
        return stack.m_41720_() instanceof SolarGear;
    }

    /** Sets the target on fire unless it is fire-immune. */
    static void burn(LivingEntity target) {
        if (!target.m_5825_()) target.m_20254_(FIRE_SECONDS);
    }
}
