/*
 * Registers item tint handlers for two blades and eight armor pieces. Blade tint layer 1 turns red
 * while BeastSwordItem.fury is true; otherwise it uses a fixed colour. The chaos blade falls back
 * to white when chained. Fury is checked before chained, so it wins. Armor layer 0 takes the
 * stack's dye colour, and every other layer takes BeastArmorDye.accent; all other blade layers
 * stay 0xFFFFFF.
 */
package com.ralsania.client;

import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.ModLeviathan;

import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LeviathanItemColors {

    private LeviathanItemColors() {
    }

    @SubscribeEvent
    public static void registerLeviathanItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, layer) -> layer != 1 ? 0xFFFFFF : (BeastSwordItem.fury(stack) ? 0xFF2A1A : 0xD070FF), ModLeviathan.MANILIUM_BEAST_SWORD.get());
        event.register((stack, layer) -> layer != 1 ? 0xFFFFFF : (BeastSwordItem.fury(stack) ? 0xFF2A1A : (BeastSwordItem.chained(stack) ? 0xFFFFFF : 0xC0306A)), ModLeviathan.CHAOS_BLADE.get());
        // The cast requires every listed armor item to implement DyeableLeatherItem. An item that
        // does not would throw a ClassCastException when layer 0 is tinted.
        event.register((stack, layer) -> layer == 0 ? ((DyeableLeatherItem) stack.m_41720_()).m_41121_(stack) : BeastArmorDye.accent(stack),
                ModLeviathan.SCALE_HELMET.get(), ModLeviathan.SCALE_CHESTPLATE.get(), ModLeviathan.SCALE_LEGGINGS.get(), ModLeviathan.SCALE_BOOTS.get(),
                ModLeviathan.CELESTIAL_HELMET.get(), ModLeviathan.CELESTIAL_CHESTPLATE.get(), ModLeviathan.CELESTIAL_LEGGINGS.get(), ModLeviathan.CELESTIAL_BOOTS.get());
    }
}
