/*
 * Gives each player one guide book on first login and records this with a boolean flag in the
 * PERSISTED_NBT_TAG compound of the player's persistent data.
 */
package com.ralsania.event;

import com.ralsania.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania")
public class GuideEvents {
    private static final String GIVEN_TAG = "ralsania_guide_book_given";

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // When player.m_9236_().f_46443_ is true, no book is given and no flag is written.
        if (player.m_9236_().f_46443_) return;

        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // A flag found at the root also counts as given. The else branch copies it into the
        // persisted compound so later logins find it there.
        boolean alreadyGiven = persisted.m_128471_(GIVEN_TAG) || root.m_128471_(GIVEN_TAG);
        if (!alreadyGiven) {
            persisted.m_128379_(GIVEN_TAG, true);
            root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
            ItemStack book = new ItemStack(ModItems.GUIDE_BOOK.get());
            // If m_36054_ reports the book was not added to the inventory, the book is passed to
            // m_36176_ instead.
            if (!player.m_150109_().m_36054_(book)) {
                player.m_36176_(book, false);
            }
        } else {
            persisted.m_128379_(GIVEN_TAG, true);
            root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        }
    }
}
