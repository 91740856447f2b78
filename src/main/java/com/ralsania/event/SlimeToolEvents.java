/*
 * Watches main-hand slime tools and tells the tool which form the current action needs. Attacking
 * an entity asks for the sword form; left-clicking or mining a block asks for whatever form
 * SlimeToolItem.toolFor gives for that block state. All three handlers first check
 * SlimeToolItem.holds, and do nothing when toolFor returns null.
 */
package com.ralsania.event;

import com.ralsania.item.SlimeToolItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tells a held slime tool which form is needed when attacking or mining.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SlimeToolEvents {
    private SlimeToolEvents() {}

    /**
     * Any attack with a held slime tool asks for the SWORD form.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        if (SlimeToolItem.holds(stack)) {
            SlimeToolItem.need(player, stack, SlimeToolItem.Form.SWORD);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        if (!SlimeToolItem.holds(stack)) {
            return;
        }
        // The block state is read at the clicked position, since this event carries only the
        // position.
        BlockState state = event.getLevel().m_8055_(event.getPos());
        SlimeToolItem.Form tool = SlimeToolItem.toolFor(state);
        if (tool != null) {
            SlimeToolItem.need(player, stack, tool);
        }
    }

    /**
     * Break speed can be queried many times while one block is being dug, so need may be called
     * repeatedly for the same block.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        if (!SlimeToolItem.holds(stack)) {
            return;
        }
        // Uses the state the event gives, not a fresh read of the level.
        SlimeToolItem.Form tool = SlimeToolItem.toolFor(event.getState());
        if (tool != null) {
            SlimeToolItem.need(player, stack, tool);
        }
    }
}
