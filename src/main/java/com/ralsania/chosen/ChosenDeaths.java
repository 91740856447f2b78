/*
 * Remembers the UUIDs of owners who must die at their next login, and carries out that death.
 * ChosenFlowerBlockEntity adds an owner who is offline when the Flower breaks. The login handler
 * then removes that UUID, saves the change and kills the player. The set is written to and read
 * from the saved data as a list of UUID tags under Pending.
 */
package com.ralsania.chosen;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/// Persistent set of owners whose Flower was destroyed while they were
/// offline. They are killed when they next log in.
@Mod.EventBusSubscriber(modid = "ralsania")
public class ChosenDeaths extends SavedData {
    private static final String NAME = "ralsania_chosen_deaths";

    private final Set<UUID> pending = new HashSet<>();

    public static ChosenDeaths get(MinecraftServer server) {
        // Loads the saved instance under NAME, or creates an empty one if none exists yet.
        return server.m_129783_().m_8895_().m_164861_(
                ChosenDeaths::load, ChosenDeaths::new, NAME);
    }

    private static ChosenDeaths load(CompoundTag tag) {
        ChosenDeaths deaths = new ChosenDeaths();
        // 11 = int array tag, the form UUIDs are stored in
        ListTag list = tag.m_128437_("Pending", 11);
        for (Tag entry : list) {
            deaths.pending.add(NbtUtils.m_129233_(entry));
        }
        return deaths;
    }

    public void add(UUID owner) {
        pending.add(owner);
        // Marks the data dirty so the new entry is written on the next save; a duplicate UUID
        // leaves the set unchanged.
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (UUID owner : pending) {
            list.add(NbtUtils.m_129226_(owner));
        }
        tag.m_128365_("Pending", list);
        return tag;
    }

    @SubscribeEvent
    public static void onChosenLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) return;
        ChosenDeaths deaths = get(player.m_20194_());
        // remove is true only when the UUID was pending, so each queued death fires once and is
        // then cleared.
        if (deaths.pending.remove(player.m_20148_())) {
            deaths.m_77762_();
            player.m_213846_(Component.m_237115_("message.ralsania.chosen_died")
                    .m_130940_(ChatFormatting.DARK_RED));
            player.m_6074_();
        }
    }
}
