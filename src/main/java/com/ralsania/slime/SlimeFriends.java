package com.ralsania.slime;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks which players have beaten the Magic Slime King and enforces the befriending
 * effect: slimes neither target nor attack such a player. The flag lives in the player's
 * persisted NBT data.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SlimeFriends {
    /**
     * Kept under the player's persisted compound, which Forge carries over on respawn. Changing
     * the key forgets every earlier win.
     */
    private static final String KEY = "MagicSlimeKingBeaten";

    private SlimeFriends() {}

    /** The persisted per-player data compound. */
    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // Creates the sub-compound on first use so later writes land in it; a fresh player
        // therefore reads as not befriended.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    public static boolean friend(Player player) {
        return data(player).m_128471_(KEY);
    }

    /**
     * Guarded so the chat message goes out only on the first win, not on every later one.
     */
    public static void befriend(ServerPlayer player) {
        if (!friend(player)) {
            data(player).m_128379_(KEY, true);
            player.m_213846_(Component.m_237115_("message.ralsania.slime_friends").m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * Writes the flag directly with no message. Unlike befriend, it can also clear friendship.
     */
    public static void devSet(ServerPlayer player, boolean on) {
        data(player).m_128379_(KEY, on);
    }

    // ---------- Enforcement ----------

    /** Any slime-family entity: our Blue Slime or a vanilla slime (excludes magma cubes). */
    private static boolean slime(Entity entity) {
        // MagmaCube is a subclass of Slime, hence the explicit exclusion; magma cubes still target
        // and attack befriended players.
        return entity instanceof BlueSlimeEntity
            || entity instanceof Slime && !(entity instanceof MagmaCube);
    }

    /** Slimes never (re)acquire a befriended player as a target. */
    @SubscribeEvent
    public static void onSlimeTarget(LivingChangeTargetEvent event) {
        if (slime(event.getEntity())
                && event.getNewTarget() instanceof Player player
                && friend(player)) {
            event.setCanceled(true);
        }
    }

    /** Slimes never damage a befriended player. */
    @SubscribeEvent
    public static void onSlimeAttack(LivingAttackEvent event) {
        // A source with no causing entity fails the instanceof checks in slime(), so that damage
        // is never cancelled here.
        if (event.getEntity() instanceof Player player
                && slime(event.getSource().m_7639_())
                && friend(player)) {
            event.setCanceled(true);
        }
    }
}
