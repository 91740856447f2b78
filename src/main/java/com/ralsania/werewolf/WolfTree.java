package com.ralsania.werewolf;

import com.ralsania.mastery.TreeXp;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Werewolf skill tree. Learned nodes are stored in the player's persistent data;
 * tree points are tracked through {@code TreeXp} under the "wolf" key.
 */
public final class WolfTree
{
    public record Node(String id, int x, int y, int cost, List<String> parents, Supplier<Item> icon) {}

    /** Linked-HashMap so iteration order is the declaration order (stable for rendering). */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();

    static
    {
        // id             x     y    cost  parents                     icon
        add("blood",       0,    0,   1,    List.of(),                 () -> Items.f_42451_);

        // --- left branch ---
        add("claws",       -100, 45,  2,    List.of("blood"),          () -> ModItems.WEREWOLF_CLAW.get());
        add("pounce",      -150, 95,  3,    List.of("claws"),          () -> Items.f_42649_);
        add("bloodlust",   -100, 95,  5,    List.of("claws"),          () -> Items.f_42586_);
        add("slam",        -150, 145, 5,    List.of("pounce"),         () -> Items.f_42146_);
        add("rend",         -50, 145, 5,    List.of("bloodlust"),      () -> Items.f_42497_);
        // Declared among the left branch but hangs off "senses". Parents are looked up by id at
        // check time, so declaration order only affects iteration order.
        add("howl",        150,  95,  5,    List.of("senses"),         () -> Items.f_220219_);
        add("frenzy",      -100, 145, 8,    List.of("bloodlust"),      () -> Items.f_42383_);

        // --- middle branch ---
        add("hide",         0,   45,  2,    List.of("blood"),          () -> ModItems.WOLF_PELT.get());
        add("moon",         0,   95,  5,    List.of("hide"),           () -> Items.f_42524_);
        add("iron_fur",     0,   145, 8,    List.of("moon"),           () -> Items.f_42469_);

        // --- right branch ---
        add("senses",     100,  45,  2,    List.of("blood"),          () -> Items.f_42591_);
        add("leap",       100,  95,  5,    List.of("senses"),         () -> Items.f_42648_);
        add("endurance",  100, 145,  8,    List.of("leap"),           () -> Items.f_42677_);

        // --- ALPHA capstone (center), needs the end node of each branch ---
        add("alpha",        0, 195,  20,   List.of("frenzy", "iron_fur", "endurance"), () -> ModItems.ALPHA_AMULET.get());
    }

    private static void add(String id, int x, int y, int cost, List<String> parents, Supplier<Item> icon)
    {
        NODES.put(id, new Node(id, x, y, cost, parents, icon));
    }

    private WolfTree() {}

    /** Persistent-data key of the unlocked-node set (server side). */
    private static final String KEY = "MagicWolfTree";
    /** Client-side cache synced from the server. */
    public static CompoundTag client = new CompoundTag();

    private static CompoundTag data(Player player)
    {
        // On the client every player maps to the one synced cache. Writes made here are never
        // persisted or sent anywhere.
        if (player.m_9236_().f_46443_) return client;
        CompoundTag root = player.getPersistentData();
        // Stores an empty compound on first access, so the one returned below is the stored
        // instance and writes to it persist.
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    /** Unspent wolf-tree points. */
    public static int points(Player p) { return TreeXp.points(data(p), "wolf"); }
    public static int xp(Player p) { return TreeXp.xp(data(p), "wolf"); }

    /** Grant wolf-tree experience. */
    public static void gain(ServerPlayer player, int amount)
    {
        // Sync right after the gain so the client cache shows the new points.
        TreeXp.add(player, data(player), "wolf", amount, Component.m_237115_("item.ralsania.alpha_amulet"));
        sync(player);
    }
    public static boolean has(Player p, String id) { return data(p).m_128471_(id); }

    /** The form toggle is free (not a tree node): when set, the normal form is used instead of the Alpha form. */
    public static final String FORM_TOGGLE = "form_toggle";

    /** A node is available when not yet learned and every parent is learned. */
    public static boolean available(Player p, Node n)
    {
        // A learned node is never available again, so buy cannot charge twice. A node without
        // parents, such as "blood", is available to everyone.
        if (has(p, n.id())) return false;
        for (String parent : n.parents())
            if (!has(p, parent)) return false;
        return true;
    }

    public static boolean normalForm(Player p) { return data(p).m_128471_(FORM_TOGGLE); }

    /** Purchase a node (server). */
    public static void buy(ServerPlayer player, String id)
    {
        // The toggle isn't a purchase: flip the free bool and re-apply it right away.
        if (FORM_TOGGLE.equals(id))
        {
            // The toggle only exists once Alpha is learned; otherwise the request is ignored
            // without any feedback.
            if (!has(player, "alpha")) return;
            data(player).m_128379_(FORM_TOGGLE, !normalForm(player));
            sync(player);
            if (Werewolf.transformed(player))
                Werewolf.set(player, normalForm(player) ? 1 : 2);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12619_,
                SoundSource.PLAYERS, 0.8F, normalForm(player) ? 1.0F : 0.6F);
            return;
        }
        Node n = NODES.get(id);
        // Unknown ids and nodes that are learned or whose parents are missing are dropped
        // silently, even in creative.
        if (n == null || !available(player, n)) return;
        boolean creative = player.m_150110_().f_35937_;
        // Creative skips both the level check and the point check, and pays nothing.
        if (!creative && player.f_36078_ < n.cost())
        {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_xp",
                n.cost()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Besides levels, nodes also cost tree points (see pointCost).
        if (!creative && points(player) < pointCost(n))
        {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_points",
                pointCost(n)).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Both costs are taken only after both checks pass, so a failed purchase deducts nothing.
        if (!creative)
        {
            player.m_6749_(-n.cost());
            TreeXp.spend(data(player), "wolf", pointCost(n));
        }
        data(player).m_128379_(id, true);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
            "alpha".equals(id) ? SoundEvents.f_12620_
                : SoundEvents.f_12275_,
            SoundSource.PLAYERS, 1.0F, "alpha".equals(id) ? 0.5F : 1.2F);
        // Learning Alpha while in the normal transformed form: switch to the Alpha form
        // unless the normal form was chosen.
        if ("alpha".equals(id)
            && Werewolf.state(player) == 1 && !normalForm(player))
            Werewolf.set(player, 2);
    }

    /** Tree point cost of a node: Alpha takes 3, nodes costing 8 or more take 2, others 1. */
    public static int pointCost(Node n)
    {
        // Examples: alpha gives 3, iron_fur (cost 8) gives 2, moon (cost 5) gives 1.
        return "alpha".equals(n.id()) ? 3 : n.cost() >= 8 ? 2 : 1;
    }

    /** Grant a node outright without checks. */
    public static boolean grant(ServerPlayer player, String id)
    {
        // Skips parent checks and all costs. FORM_TOGGLE is not in NODES, so it cannot be granted
        // this way.
        if (!NODES.containsKey(id)) return false;
        data(player).m_128379_(id, true);
        sync(player);
        return true;
    }

    /** Push the unlocked set to the player's client. */
    public static void sync(ServerPlayer player)
    {
        // Sends the whole node set, including FORM_TOGGLE, to this player only.
        ModNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ModNetwork.WolfTreeSync(data(player).m_6426_()));
    }

    /** Copy the unlocked set from one player to another. */
    public static void copy(Player from, Player to)
    {
        CompoundTag old = from.getPersistentData();
        // When the source has no tree data, the target keeps whatever it already had.
        if (old.m_128441_(KEY))
            to.getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
    }
}
