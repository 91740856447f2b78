/*
 * On a timer, each player's swim speed gets an additive bonus of 0.35 per worn Leviathan piece.
 * The bonus is held as one modifier under a fixed UUID, so each check can find it, compare it and
 * replace it.
 */
package com.ralsania.leviathan;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds swim speed for each worn Leviathan piece; checked every ten ticks. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class LeviathanSwim {
    /**
     * The fixed id lets each check find and remove the same modifier rather than stack new ones.
     */
    private static final UUID SWIM = UUID.fromString("3c9e2a71-5d40-4b8e-9f13-6a2b7c4d8e01");

    private LeviathanSwim() {}

    @SubscribeEvent
    public static void onLeviathanSwimTick(TickEvent.PlayerTickEvent event) {
        Player p = event.player;
        // Only the END phase passes, and only when tickCount % 10 == 3, so each player is checked
        // once every ten ticks.
        if (event.phase != TickEvent.Phase.END || p.f_19797_ % 10 != 3) return;
        int pieces = 0;
        for (ItemStack s : p.m_6168_()) {
            if (LeviathanArmorItem.isLeviathan(s)) pieces++;
        }
        AttributeInstance inst = p.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (inst == null) return;
        // Four pieces give 1.4, three give 1.05 and none gives 0.
        double amount = 0.35 * pieces;
        AttributeModifier old = inst.m_22111_(SWIM);
        // An unchanged amount leaves the modifier alone; the 1e-4 tolerance absorbs floating error
        // such as 0.35 * 3. Otherwise the old modifier is removed and a new one is added only when
        // amount > 0, so zero pieces leaves no modifier at all.
        if (old != null && Math.abs(old.m_22218_() - amount) < 1.0e-4) return;
        inst.m_22120_(SWIM);
        if (amount > 0) inst.m_22118_(new AttributeModifier(SWIM, "leviathan_swim", amount,
                AttributeModifier.Operation.ADDITION));
    }
}
