/*
 * Defines the whip mastery tree as one shared WeaponTree, fills in its seven nodes when the class
 * loads, and uses Forge events to feed it. A whip hit grants 1 tree xp and a whip kill grants 10.
 * Each hit is also scaled by the damage nodes the player owns. Clone events copy tree state from
 * the old player entity to the new one, and login and respawn sync it to the client. reach and
 * cooldownFor let strike code apply the Long Reach and master effects to a base value.
 */
package com.ralsania.mastery;

import com.ralsania.whip.ModWhips;
import com.ralsania.whip.WhipItem;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The whip mastery progression.
 *  Nodes: Grip (damage), Lasso, Air Pull, Long Reach (reach), Meteor,
 *  Crack (bonus damage), and the Solar Whip master. XP per strike / kill, spent on nodes. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class WhipTree {
    private WhipTree() {}

    /**
     * Static fields and static blocks run in source order, so TREE exists before the static block
     * below calls TREE.add.
     */
    public static final WeaponTree TREE = WeaponTree.generic("whip", "MagicWhipTree", "");

    static {
        // The boolean argument is true for exactly the three ids that skill() accepts. Parents
        // form two chains, grip → air_pull → long_reach and grip → meteor → crack, and master
        // needs the end of both. Lasso has no parent.
        TREE.add("grip",       0,   0,  1, List.of(),                        () -> ModWhips.IRON_WHIP.get(), false, 0);
        TREE.add("lasso",      0, -85,  1, List.of(),                        () -> Items.f_42655_, true, 0);
        TREE.add("air_pull",  -55,  40,  2, List.of("grip"),                 () -> Items.f_42402_, true, 0);
        TREE.add("long_reach",-55,  80,  4, List.of("air_pull"),             () -> Items.f_151059_, false, 0);
        TREE.add("meteor",     55,  40,  3, List.of("grip"),                 () -> Items.f_42613_, true, 0);
        TREE.add("crack",      55,  80,  4, List.of("meteor"),               () -> Items.f_42484_, false, 0);
        TREE.add("master",      0, 125, 10, List.of("long_reach", "crack"),  () -> ModWhips.SOLAR_WHIP.get(), false, 0);
    }

    public static boolean isWhip(ItemStack stack) { return stack.m_41720_() instanceof WhipItem; }
    public static boolean has(Player player, String node) { return TREE.has(player, node); }

    /** True for the skill nodes. */
    public static boolean skill(String id) { return "lasso".equals(id) || "air_pull".equals(id) || "meteor".equals(id); }

    /** Long Reach extends the strike range, the master halves the cooldown. */
    public static float reach(Player player, float base) { return has(player, "long_reach") ? base + 1.5f : base; }
    /**
     * Integer division rounds down, so a base of 15 becomes 7 once master is owned.
     */
    public static int cooldownFor(Player player, int base) { return has(player, "master") ? base / 2 : base; }

    /** Grip/Crack/master add bonus damage to whip strikes; every hit grants xp. */
    @SubscribeEvent
    public static void onWhipTreeHurt(LivingHurtEvent event) {
        // Leaves unless the damage source resolves to a server-side player, which the pattern then
        // binds as player.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        // Skips self-inflicted damage and hits made while the checked held stack is not a
        // WhipItem.
        if (player == event.getEntity() || !isWhip(player.m_21205_())) return;
        // Bonuses add rather than multiply. With all three nodes the factor is 1.35, so 8 damage
        // becomes 10.8.
        float bonus = 1f;
        if (has(player, "grip")) bonus += 0.10f;
        if (has(player, "crack")) bonus += 0.15f;
        if (has(player, "master")) bonus += 0.10f;
        event.setAmount(event.getAmount() * bonus);
        // Xp is granted on every qualifying hurt event, even when no damage node is owned.
        TREE.gain(player, 1);
    }

    @SubscribeEvent
    public static void onWhipTreeKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player == event.getEntity() || !isWhip(player.m_21205_())) return;
        // A kill gives 10 xp on top of the 1 xp from the hurt event that caused it.
        TREE.gain(player, 10);
    }

    /**
     * Without this copy, tree progress would not carry over to the new player entity that replaces
     * the old one.
     */
    @SubscribeEvent
    public static void onWhipTreeClone(PlayerEvent.Clone event) { TREE.copy(event.getOriginal(), event.getEntity()); }

    @SubscribeEvent
    public static void onWhipTreeLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login and respawn both resend the tree state, because the client does not otherwise hold
        // it.
        if (event.getEntity() instanceof ServerPlayer player) TREE.sync(player);
    }

    @SubscribeEvent
    public static void onWhipTreeRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) TREE.sync(player);
    }
}
