package com.ralsania.client;

import com.ralsania.item.HiddenArmor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side visual concealment for worn armor pieces that {@link HiddenArmor#hidden} reports as
 * hidden. Around each player render the hidden pieces are cleared from the player's armor list
 * and put back afterwards, so nothing is drawn for them.
 *
 * LOWEST priority on Pre, HIGHEST on Post: the slots stay empty for every other listener of the
 * render events.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class HiddenArmorClient {
    /** player entity id -> the genuine hidden stacks, restored after that player's render. */
    private static final Map<Integer, ItemStack[]> STASH = new HashMap<>();

    private HiddenArmorClient() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHiddenArmorPre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        // Slots are swapped in place for this render only.
        NonNullList<ItemStack> armor = p.m_150109_().f_35975_;
        ItemStack[] saved = null;
        for (int i = 0; i < armor.size(); i++) {
            if (HiddenArmor.hidden(armor.get(i))) {
                // Allocated only when a piece is hidden, so players with nothing hidden leave no
                // STASH entry.
                if (saved == null) saved = new ItemStack[armor.size()];
                saved[i] = armor.get(i);
                armor.set(i, ItemStack.f_41583_);
            }
        }
        if (saved != null) STASH.put(p.m_19879_(), saved); // stacks are put back into their slots in onHiddenArmorPost
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHiddenArmorPost(RenderPlayerEvent.Post event) {
        // remove, not get, so an entry never outlasts one render.
        ItemStack[] saved = STASH.remove(event.getEntity().m_19879_());
        if (saved == null) return;
        NonNullList<ItemStack> armor = event.getEntity().m_150109_().f_35975_;
        for (int i = 0; i < saved.length; i++) {
            // Null marks a slot that was left alone; only stashed slots are written back.
            if (saved[i] != null) armor.set(i, saved[i]);
        }
    }
}
