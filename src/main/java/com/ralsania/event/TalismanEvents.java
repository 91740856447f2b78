/*
 * Returns items marked as taken from a Block Talisman back into it, on the server only. A
 * player-tick pass moves marked stacks outside the selected slot into the talisman, and a toss
 * handler stores marked stacks instead of dropping them. In both paths the mark is removed first,
 * so a stack that cannot be stored stays or drops as a plain item and is not tried again.
 */
package com.ralsania.event;

import com.ralsania.item.BlockTalismanItem;
import com.ralsania.registry.ModDataComponents;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends items taken out of a Block Talisman back into it: stacks that sit
 * outside the selected slot are put back, and tossed stacks are put back
 * instead of being dropped.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class TalismanEvents {

    private TalismanEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Server side and end phase only, on even tick counts, so the scan runs every other tick.
        if (event.phase != TickEvent.Phase.END || player.m_9236_().f_46443_ || player.f_19797_ % 2 != 0) return;
        Inventory inv = player.m_150109_();
        ItemStack talisman = null;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (i == inv.f_35977_ || stack.m_41619_() || !BlockTalismanItem.isFromTalisman(stack)) continue;
            // Looked up once, at the first marked stack; an empty result means no talisman.
            if (talisman == null) talisman = BlockTalismanItem.find(player);
            inv.m_6836_(i, ItemStack.f_41583_);
            ModDataComponents.FROM_TALISMAN.remove(stack);
            if (talisman.m_41619_() || !BlockTalismanItem.insert(talisman, stack)) {
                inv.m_6836_(i, stack);
            }
        }
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().m_32055_();
        if (!BlockTalismanItem.isFromTalisman(stack) || event.getPlayer().m_9236_().f_46443_) return;
        ModDataComponents.FROM_TALISMAN.remove(stack);
        ItemStack talisman = BlockTalismanItem.find(event.getPlayer());
        if (!talisman.m_41619_() && BlockTalismanItem.insert(talisman, stack.m_41777_())) {
            // Canceling keeps the tossed entity from spawning, since a copy now sits in the
            // talisman.
            event.setCanceled(true);
        }
    }

}
