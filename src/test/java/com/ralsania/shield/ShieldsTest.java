/*
 * Checks ModShields' damage handler by posting LivingHurtEvents for a player and reading back what
 * amount is left. With no shield the amount is unchanged. With iron in the main hand and diamond
 * in the off hand, 5 becomes 3.5. With a netherite shield, 1 becomes 0.
 */
package com.ralsania.shield;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** Material shields soften every hit taken while one is held. */
class ShieldsTest {

    /**
     * Posts a hurt event with a damage source taken from the level and returns whatever amount the
     * subscribed handlers leave.
     */
    private static float hurt(ServerPlayer p, TestLevel level, float amount) {
        LivingHurtEvent e = new LivingHurtEvent(p, level.m_269111_().m_269425_(), amount);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getAmount();
    }

    @Test
    void theBestHeldShieldTakesItsFlatCutAndDamageNeverGoesBelowZero() {
        subscribe(ModShields.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        // No shield is held yet, so nothing is cut.
        assertEquals(5f, hurt(p, level, 5f));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModShields.SHIELDS.get(ModShields.Material.IRON).get()));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModShields.SHIELDS.get(ModShields.Material.DIAMOND).get()));
        // With both shields held the flat cut is 1.5, taking 5 to 3.5.
        assertEquals(3.5f, hurt(p, level, 5f));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModShields.SHIELDS.get(ModShields.Material.NETHERITE).get()));
        // A cut larger than the 1-point hit clamps the result at 0 rather than going negative.
        assertEquals(0f, hurt(p, level, 1f));
    }
}
