package com.ralsania.mastery;

import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Per-block skill tree: a root node, three branches (Damage, Range, Thrift)
 * of three linear stat levels each plus perk nodes, all joined by the supreme
 * node, which grants +10% damage and +10% range for the held block. Nodes are
 * bought at a mastery table with experience levels and tree points; the
 * recharge, agility and spring perks tick from player tick events.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BlockTree {

    /** One node on the web. Parent ids drawn as lines; stat + level only on linear nodes. */
    public record Node(String id, int x, int y, int cost, List<String> parents,
                       @Nullable Mastery.Stat stat, int level,
                       @Nullable Mastery.Stat branch, Supplier<Item> icon) {}

    /** All nodes of the web, in display order (root first). */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();

    private static void add(String id, int x, int y, int cost, List<String> parents,
            @Nullable Mastery.Stat stat, int level, @Nullable Mastery.Stat branch,
            Supplier<Item> icon) {
        NODES.put(id, new Node(id, x, y, cost, parents, stat, level, branch, icon));
    }

    static {
        // Insertion order is display order because the map is a LinkedHashMap. Keep root as the
        // first entry.
        add("root",      0,    0,   1, List.of(), null, 0, null,                       () -> Items.f_42690_);
        add("damage1",   -100, 40,  2, List.of("root"), Mastery.Stat.DAMAGE, 1, Mastery.Stat.DAMAGE, () -> Items.f_42692_);
        add("damage2",   -125, 80,  4, List.of("damage1"), Mastery.Stat.DAMAGE, 2, Mastery.Stat.DAMAGE, () -> Items.f_42692_);
        add("vampire",   -70,  80,  5, List.of("damage1"), null, 0, Mastery.Stat.DAMAGE, () -> Items.f_42586_);
        add("damage3",   -125, 120, 8, List.of("damage2"), Mastery.Stat.DAMAGE, 3, Mastery.Stat.DAMAGE, () -> Items.f_42692_);
        add("critical",  -100, 160, 12, List.of("damage3"), null, 0, Mastery.Stat.DAMAGE, () -> Items.f_42393_);
        add("range1",    0,    40,  2, List.of("root"), Mastery.Stat.RANGE, 1, Mastery.Stat.RANGE, () -> Items.f_151049_);
        add("range2",    -25,  80,  4, List.of("range1"), Mastery.Stat.RANGE, 2, Mastery.Stat.RANGE, () -> Items.f_151049_);
        add("agility",   30,   80,  5, List.of("range1"), null, 0, Mastery.Stat.RANGE, () -> Items.f_42402_);
        add("range3",    -25,  120, 8, List.of("range2"), Mastery.Stat.RANGE, 3, Mastery.Stat.RANGE, () -> Items.f_151049_);
        add("recharge",  0,    160, 12, List.of("range3"), null, 0, Mastery.Stat.RANGE, () -> Items.f_42524_);
        add("thrift1",   100,  40,  2, List.of("root"), Mastery.Stat.THRIFT, 1, Mastery.Stat.THRIFT, () -> Items.f_42534_);
        add("thrift2",   75,   80,  4, List.of("thrift1"), Mastery.Stat.THRIFT, 2, Mastery.Stat.THRIFT, () -> Items.f_42534_);
        add("spring",    130,  80,  5, List.of("thrift1"), null, 0, Mastery.Stat.THRIFT, () -> ModItems.MANA_ORB.get());
        add("thrift3",   75,   120, 8, List.of("thrift2"), Mastery.Stat.THRIFT, 3, Mastery.Stat.THRIFT, () -> Items.f_42534_);
        add("free",      100,  160, 12, List.of("thrift3"), null, 0, Mastery.Stat.THRIFT, () -> Items.f_42612_);
        // Supreme lists all three branch ends as parents. In a block's web, parents() keeps only
        // the ends whose branch that block has.
        add("supreme",   0,    200, 20, List.of("critical", "recharge", "free"), null, 0, null, () -> Items.f_42686_);
    }

    private BlockTree() {}

    /** The nodes of this block's web: shared nodes plus those of the branches the block has. */
    public static List<Node> nodes(String block) {
        Mastery.BlockInfo info = Mastery.BLOCKS.get(block);
        List<Node> out = new ArrayList<>();
        // An unknown block, or one with no stats, gets an empty web, so buy() rejects every node
        // for it.
        if (info == null || info.stats().isEmpty()) return out;
        for (Node n : NODES.values()) {
            // Root and supreme have no branch, so every block with at least one stat gets them.
            if (n.branch() == null || info.stats().contains(n.branch())) out.add(n);
        }
        return out;
    }

    /** Parents of {@code n} that exist in this block's web. */
    public static List<String> parents(String block, Node n) {
        List<String> ids = nodes(block).stream().map(Node::id).toList();
        // A block with only the Damage branch needs just critical to unlock supreme.
        return n.parents().stream().filter(ids::contains).toList();
    }

    private static CompoundTag data(Player player) {
        return Mastery.dataOf(player);
    }

    /** Whether {@code player} owns node {@code node} for {@code block}. Linear stats read the level. */
    public static boolean has(Player player, @Nullable String block, String node) {
        if (block == null) return false;
        Node n = NODES.get(node);
        if (n == null) return false;
        // Linear nodes are owned by stat level, not by a flag, so reaching level 3 also counts
        // levels 1 and 2 as owned.
        if (n.stat() != null) return Mastery.level(player, block, n.stat()) >= n.level();
        // root also counts as owned once any of the block's linear stats has been started.
        CompoundTag d = data(player);
        if ("root".equals(node) && (d.m_128451_(block + ".damage") > 0 || d.m_128451_(block + ".range") > 0
                || d.m_128451_(block + ".thrift") > 0)) return true;
        return d.m_128471_(block + ".perk." + node);
    }

    /** Whether the held block owns node {@code node}. */
    public static boolean held(Player player, String node) {
        return has(player, Mastery.heldBlock(player), node);
    }

    /** Tree points a node costs: 3 for supreme, 2 for branch ends, 1 otherwise. */
    public static int pointCost(Node n) {
        // The 12-cost threshold picks out the three branch ends (critical, recharge, free).
        // Supreme costs 20 and is checked first so it gets 3. For example, damage3 at cost 8 takes
        // 1 point and critical at cost 12 takes 2.
        return "supreme".equals(n.id()) ? 3 : n.cost() >= 12 ? 2 : 1;
    }

    /** Points available for {@code block} (earned minus spent). */
    public static int points(Player player, String block) {
        return TreeXp.points(data(player), block);
    }

    /** Whether {@code player} could buy node {@code n} for {@code block} right now. */
    public static boolean available(Player player, String block, Node n) {
        if (has(player, block, n.id())) return false;
        // Root has no parents, so it is available whenever it is not yet owned.
        for (String p : parents(block, n)) if (!has(player, block, p)) return false;
        return true;
    }

    /** Buys node {@code nodeId} for {@code block}: must be a parent-unlocked node of that block's web. */
    public static void buy(ServerPlayer player, BlockPos table, String block, String nodeId) {
        Node n = NODES.get(nodeId);
        if (n == null || !nodes(block).contains(n)) return;
        // The player must be within the 64 bound, measured to the centre of the table block.
        if (player.m_20275_(table.m_123341_() + 0.5, table.m_123342_() + 0.5, table.m_123343_() + 0.5) > 64) return;
        if (!(player.m_9236_().m_7702_(table) instanceof MasteryTableBlockEntity)) return;
        if (!available(player, block, n)) return;

        // Creative players skip both checks and pay nothing.
        boolean creative = player.m_150110_().f_35937_;
        if (!creative && player.f_36078_ < n.cost()) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_xp",
                    n.cost()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!creative && points(player, block) < pointCost(n)) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_points",
                    pointCost(n)).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Payment happens only after both checks pass, so a refused purchase costs neither levels
        // nor points.
        if (!creative) {
            player.m_6749_(-n.cost());
            TreeXp.spend(data(player), block, pointCost(n));
        }
        if (n.stat() != null) {
            // Parents must be owned first, so this raises the stat by exactly one level.
            Mastery.setLevel(player, block, n.stat(), n.level());
        } else {
            data(player).m_128379_(block + ".perk." + n.id(), true);
            Mastery.sync(player); // setLevel syncs the stat nodes; perks sync here
        }
        ServerLevel level = player.m_284548_();
        // Uses the same cost ≥ 12 split as pointCost: branch ends and supreme get the other sound.
        level.m_5594_(null, table, n.cost() >= 12 ? SoundEvents.f_12496_ : SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.8f, n.cost() >= 12 ? 1.0f : 1.4f);
        level.m_8767_(ParticleTypes.f_123809_, table.m_123341_() + 0.5, table.m_123342_() + 1.2, table.m_123343_() + 0.5,
                60, 0.6, 0.4, 0.6, 0.8);
        level.m_8767_(ParticleTypes.f_123810_, table.m_123341_() + 0.5, table.m_123342_() + 1.2, table.m_123343_() + 0.5,
                12, 0.3, 0.5, 0.3, 0.05);
    }

    // ---- supreme bonuses -----------------------------------------------------------------

    /** Damage bonus from the held block's supreme node. */
    public static float damageBonus(Player player) {
        // A flat +10% for the held block, not scaled by any stat level.
        return held(player, "supreme") ? 0.10F : 0.0F;
    }

    /** Range bonus from the held block's supreme node. */
    public static double rangeBonus(Player player) {
        return held(player, "supreme") ? 0.10 : 0.0;
    }

    // ---- conditional perks: tick hooks -----------------------------------------------------

    /** Player tick for the recharge, agility and spring perks of the held block. */
    @SubscribeEvent
    public static void onTreeTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so each perk fires once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        String block = Mastery.heldBlock(player);
        if (block == null) return;
        // Recharge: an extra cooldown tick every third tick.
        if (player.f_19797_ % 3 == 0 && has(player, block, "recharge")) {
            // This runs on both logical sides because it sits before the client-side return below.
            player.m_36335_().m_41518_();
        }
        // Agility and spring run on the server only.
        if (player.m_9236_().f_46443_) return;
        if (player.f_19797_ % 10 == 0 && has(player, block, "agility")) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 25, 0, true, false, false));
        }
        // Holding void_block spreads the spring pulses out: one mana per 250 ticks instead of one
        // per 200.
        int spring = "void_block".equals(block) ? 250 : 200;
        if (player.f_19797_ % spring == 0 && has(player, block, "spring")
                && ManaManager.get(player) < ManaManager.max(player)) {
            ManaManager.set(player, ManaManager.get(player) + 1);
        }
    }
}
