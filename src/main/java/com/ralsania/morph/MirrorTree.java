/*
 * Models the Soul Mirror tree as an insertion-ordered map of nodes. Ownership is stored as boolean
 * entries keyed "n.<id>" in the tag returned by Morph.data, and TreeXp tracks xp and points for
 * that tag under the key "mirror". gain adds xp and then syncs the morph data. buy checks that the
 * node is available, then, unless the player is creative, checks and deducts both the node's cost
 * and its point cost. It then sets the ownership flag, syncs and plays a sound.
 */
package com.ralsania.morph;

import com.ralsania.mastery.TreeXp;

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

/** Soul Mirror mastery tree. Node state lives in the Morph player data. */
public final class MirrorTree {
    private MirrorTree() {}

    /**
     * cost is the amount buy compares against the player's f_36078_ field and deducts. parents are
     * ids that must all be owned first. icon is a supplier, so the item is only looked up when
     * needed.
     */
    public record Node(String id, int x, int y, int cost, List<String> parents, Supplier<Item> icon) {}

    /** Ordered map so iteration follows insertion order. */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();
    /**
     * put replaces any earlier node with the same id while keeping that id's original position in
     * the order.
     */
    private static void add(String id, int x, int y, int cost, List<String> parents, Supplier<Item> icon) {
        NODES.put(id, new Node(id, x, y, cost, parents, icon));
    }

    static {
        // bond is the root. thrift, instinct and vitality branch from it, each leading to a cost-6
        // node, and master needs all three of those.
        add("bond",      0,    0, 1, List.of(),                      () -> Items.f_220224_);
        add("thrift",  -100,  50, 3, List.of("bond"),                 () -> Items.f_42402_);
        add("serenity",-100, 100, 6, List.of("thrift"),               () -> Items.f_151049_);
        add("instinct",   0,  50, 3, List.of("bond"),                 () -> Items.f_42545_);
        add("echo",       0, 100, 6, List.of("instinct"),             () -> Items.f_42403_);
        add("vitality", 100,  50, 3, List.of("bond"),                 () -> Items.f_42546_);
        add("swift",    100, 100, 6, List.of("vitality"),             () -> Items.f_42714_);
        add("master",     0, 155, 15, List.of("serenity", "echo", "swift"), () -> Items.f_42686_);
    }

    private static final String TREE = "mirror";

    private static CompoundTag data(Player player) { return Morph.data(player); }

    /**
     * The flag under "n."+node is written only by buy.
     */
    public static boolean has(Player player, String node) { return data(player).m_128471_("n." + node); }

    /** Points spent to buy a node — keystone nodes (cost 6+) and master cost more. */
    public static int pointCost(Node n) { return "master".equals(n.id()) ? 3 : (n.cost() >= 6 ? 2 : 1); }

    public static int points(Player player) { return TreeXp.points(data(player), TREE); }
    public static int xp(Player player) { return TreeXp.xp(data(player), TREE); }

    /** Awards tree xp and syncs the morph data. */
    public static void gain(ServerPlayer player, int amount) {
        TreeXp.add(player, data(player), TREE, amount,
                Component.m_237115_("item.ralsania.soul_mirror"));
        Morph.sync(player);
    }

    /**
     * An owned node reports unavailable, so buy cannot buy it twice. bond, with no parents, is
     * available from the start.
     */
    public static boolean available(Player player, Node n) {
        if (has(player, n.id())) return false;
        for (String p : n.parents()) if (!has(player, p)) return false;
        return true;
    }

    /** Server-side purchase: enough XP AND enough skill points (unless creative), then invest the node. */
    public static void buy(ServerPlayer player, String id) {
        Node n = NODES.get(id);
        // Unknown ids and unavailable nodes are dropped without any message.
        if (n == null || !available(player, n)) return;
        boolean creative = player.m_150110_().f_35937_;
        // The cost check runs before the points check, so a player short on both sees only the xp
        // message.
        if (!creative && player.f_36078_ < n.cost()) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_xp", n.cost())
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!creative && points(player) < pointCost(n)) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_points", pointCost(n))
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Both deductions happen only after both checks pass, so a refused purchase takes nothing.
        if (!creative) {
            player.m_6749_(-n.cost());
            TreeXp.spend(data(player), TREE, pointCost(n));
        }
        // The flag is set even in creative mode, so creative players own nodes without paying.
        data(player).m_128379_("n." + id, true);
        // The sync runs after the flag is set, so the client sees the new node. master plays a
        // different sound from the other nodes.
        Morph.sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                "master".equals(id) ? SoundEvents.f_12054_ : SoundEvents.f_12275_,
                SoundSource.PLAYERS, 1f, 1.2f);
    }

}
