package com.ralsania.mastery;

import com.ralsania.herfestus.GolemTree;
import com.ralsania.herfestus.HerfestusHammerItem;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.jonkey.PrimateTree;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.PacketDistributor;

/**
 * A weapon mastery tree: the node catalogue plus each player's unlocks and
 * equipped slots.
 * <p>
 * Points come from the tree's XP (mana spent with the block, kills made
 * with the weapon), so every block earns toward its own tree.
 */
public final class WeaponTree {

    private final String key;
    private final String xpKey;
    private final String nameKey;
    private final String defaultLeft;
    private final BiConsumer<ServerPlayer, CompoundTag>
        sender;

    /**
     * Insertion order is kept, so owned() and hasTransforms() list nodes in the order they were
     * added.
     */
    public final Map<String, TreeNode> nodes = new LinkedHashMap<>();

    /** Every tree by its {@code xpKey}, for screens that only have an id. */
    public static final Map<String, WeaponTree> BY_ID = new LinkedHashMap<>();

    /** The tree with this id, forcing registration of the trees the first time. */
    public static WeaponTree byId(String id) {
        // Reading each TREE field runs that class's initializer, which registers it. An id that is
        // still unknown afterwards returns null.
        if (!BY_ID.containsKey(id)) {
            // The trees register themselves from their class initializer.
            AxeTree.TREE.nodes.size(); SpearTree.TREE.nodes.size();
            BowTree.TREE.nodes.size(); PrimateTree.TREE.nodes.size();
            GolemTree.TREE.nodes.size();
            GauntletTree.TREE.nodes.size(); WhipTree.TREE.nodes.size();
        }
        return BY_ID.get(id);
    }

    /** Registers a generic skill tree — one that only tracks unlocked nodes,
     *  with no weapon logic of its own. */
    public static WeaponTree generic(String id, String key, String defaultLeft) {
        // The id doubles as the XP key and the sync id; {@code key} is only the storage tag name.
        WeaponTree t = new WeaponTree(key, id, "gui.ralsania." + id + "_tree_short", defaultLeft,
            (p, tag) -> ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.TreeSync(id, tag)));
        BY_ID.put(id, t);
        return t;
    }

    /**
     * The copy that data() returns on the client.
     */
    public CompoundTag client = new CompoundTag();

    public WeaponTree(String key, String xpKey, String nameKey, String defaultLeft,
                      BiConsumer<ServerPlayer,
                          CompoundTag> sender) {
        this.key = key;
        this.xpKey = xpKey;
        this.nameKey = nameKey;
        this.defaultLeft = defaultLeft;
        this.sender = sender;
    }

    public void add(String id, int x, int y, int cost, List<String> parents,
                       Supplier<Item> icon, boolean active, int lesson) {
        nodes.put(id, new TreeNode(id, x, y, cost, parents, icon, active, lesson));
    }

    public CompoundTag data(Player player) {
        // On the client the synced copy is used instead of persistent data.
        if (player.m_9236_().f_46443_) {
            return client;
        }
        CompoundTag root = player.getPersistentData();
        // The tag is created on first access so later writes land in the stored data.
        if (!root.m_128441_(key)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    // --- queries ---

    public boolean has(Player player, String node) {
        return data(player).m_128471_("n." + node);
    }

    /** The Ronin lesson mastered with this tree's blocks (0 = none). */
    public int lesson(Player player) {
        return data(player).m_128451_("ronin");
    }

    public void setLesson(ServerPlayer player, int lesson) {
        // The stored lesson only rises. A lower value leaves it unchanged but still syncs.
        data(player).m_128405_("ronin", Math.max(lesson(player), lesson));
        sync(player);
    }

    public int points(Player player) {
        return TreeXp.points(data(player), xpKey);
    }

    public int xp(Player player) {
        return TreeXp.xp(data(player), xpKey);
    }

    public void gain(ServerPlayer player, int amount) {
        TreeXp.add(player, data(player), xpKey, amount, Component.m_237115_(nameKey));
        sync(player);
    }

    public boolean available(Player player, TreeNode n) {
        // Owned nodes and nodes with a negative lesson are never available. Every parent must be
        // owned, and an empty parent list passes.
        if (has(player, n.id()) || n.lesson() < 0) {
            return false;
        }
        for (String parent : n.parents()) {
            if (!has(player, parent)) {
                return false;
            }
        }
        // The lesson comes from the sword tree, not from this tree's own stored lesson.
        return n.lesson() <= 0 || lessonFor(player) >= n.lesson();
    }

    /** The player's Ronin lesson, which every tree reads from the sword tree. */
    private int lessonFor(Player player) {
        return SwordTree.TREE.lesson(player);
    }

    /** True when the node needs a Ronin lesson not yet mastered, or can never
     *  be bought (negative lesson) — the grid dims it and says so. */
    public boolean lockedByLesson(Player player, TreeNode n) {
        return n.lesson() < 0 || (n.lesson() > 0 && lessonFor(player) < n.lesson());
    }

    // --- server-side purchase & equipping ---

    /** Buys a node, or equips it with {@code "@N id"} (N = slot digit, {@code ""} = empty). */
    public void buy(ServerPlayer player, String id) {
        // Keeps the first three valid ids in order and skips invalid ones without counting them.
        // Duplicates are not removed, and empty input stores "".
        if (id.startsWith("#combo:")) { // choose the dagger combo's on-hit skills (≤3)
            List<String> pick = new ArrayList<>();
            for (String s : id.substring(7).split(",")) {
                if (pick.size() < 3 && comboOption(player, s)) pick.add(s);
            }
            data(player).m_128359_("combo", String.join(",", pick));
            sync(player);
            return;
        }
        // The character at index 1 is the slot, and any value but '1' or '2' means 0. Index 2 is
        // skipped, so "@1 " equips "" and clears slot 1.
        if (id.startsWith("@") && id.length() >= 3) {
            int button = id.charAt(1) == '2' ? 2 : id.charAt(1) == '1' ? 1 : 0;
            equip(player, button, id.substring(3));
            return;
        }
        TreeNode n = nodes.get(id);
        if (n == null || !available(player, n)) {
            return;
        }
        boolean creative = player.m_150110_().f_35937_;
        // Both checks run before anything is charged, so a failed check leaves the experience and
        // the points untouched. Creative players are charged nothing.
        if (!creative && player.f_36078_ < n.cost()) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_xp", n.cost())
                .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!creative && points(player) < n.pointCost()) {
            player.m_5661_(Component.m_237110_("gui.ralsania.tree_no_points", n.pointCost())
                .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!creative) {
            player.m_6749_(-n.cost());
            TreeXp.spend(data(player), xpKey, n.pointCost());
        }
        data(player).m_128379_("n." + id, true);
        // Sensible auto-equip so unlocking is enough to use the skill.
        if (n.active() && Transform.is(id)) {
            // Transforms go to the third slot.
            if (equippedId(player, 2).isEmpty()) {
                data(player).m_128359_("slot.2", id);
            }
        } else if (n.active() && !id.equals(equippedId(player, 0)) && !id.equals(equippedId(player, 1))) {
            // Weapon trees only fill their skill bind.
            int from = weapon() ? skillButton() : (ActiveSkills.rightOnly(id) ? 1 : 0);
            int to = weapon() ? skillButton() + 1 : 2;
            for (int b = from; b < to; b++) {
                if (equippedId(player, b).isEmpty()) {
                    data(player).m_128359_("slot." + b, id);
                    break;
                }
            }
        }
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
            "master".equals(id) ? SoundEvents.f_11671_ : SoundEvents.f_12275_,
            SoundSource.PLAYERS, 1.0f, "master".equals(id) ? 0.8f : 1.3f);
    }

    public void equip(ServerPlayer player, int button, String skill) {
        if (!skill.isEmpty()) {
            TreeNode n = node(skill);
            // Transforms fit only slot 2, and slot 2 takes only transforms. Right-only skills fit
            // only slot 1.
            if (n == null || !n.active() || !owns(player, skill)
                    || Transform.is(skill) != (button == 2)
                    || ActiveSkills.rightOnly(skill) && button != 1) { // layer skills fit the right bind only
                return;
            }
            // Slot 2 is exempt, so a weapon tree can still equip transforms.
            if (weapon() && button < 2 && button != skillButton()) { // weapon skills fit their weapon's bind only
                return;
            }
            // One ability per slot: move it here instead of copying it.
            if (button < 2 && skill.equals(equippedId(player, 1 - button))) {
                data(player).m_128359_("slot." + (1 - button), "");
            }
        }
        // An empty skill writes "", which equippedId() treats as explicitly cleared instead of
        // falling back to the default.
        data(player).m_128359_("slot." + button, skill);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_11677_, SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    /** True for the weapon trees. */
    public boolean weapon() {
        return this == SwordTree.TREE || this == DaggerTree.TREE || this == AxeTree.TREE
            || this == SpearTree.TREE || this == GauntletTree.TREE || this == WhipTree.TREE
            || this == BowTree.TREE;
    }

    /** The bind a weapon tree's skills use: left for the bow, right for the rest. */
    public int skillButton() {
        return this == BowTree.TREE ? 0 : 1;
    }

    /** The equipped ability id in {@code button} (0 = left, 1 = right, 2 = transform). */
    public String equippedId(Player player, int button) {
        CompoundTag d = data(player);
        String k = "slot." + button;
        // The weapon's other bind always reads empty. The skill bind falls back to a value saved
        // under the other slot, and to defaultLeft only while this slot was never written.
        if (weapon() && button < 2) { // one weapon-ability bind per weapon
            if (button != skillButton()) {
                return "";
            }
            String mine = d.m_128461_(k);
            if (!mine.isEmpty()) {
                return mine;
            }
            // A skill saved under the other bind still counts for this one.
            String other = d.m_128461_("slot." + (1 - button));
            if (!other.isEmpty()) {
                return other;
            }
            return d.m_128441_(k) ? "" : defaultLeft;
        }
        // A slot set to "" stays empty. Only an unwritten left slot gets defaultLeft.
        if (d.m_128441_(k)) { // explicitly set (possibly empty) wins
            return d.m_128461_(k);
        }
        // Saves with no bindings yet: give the player their basic left attack
        // instead of an empty left hand.
        return button == 0 ? defaultLeft : "";
    }

    /** The picked combo skills (at most 3). */
    public List<String> comboSkills(Player player) {
        String s = data(player).m_128461_("combo");
        List<String> out = new ArrayList<>();
        // An empty string splits to a single "", which is dropped, so the result is an empty list.
        for (String id : s.split(",")) {
            if (!id.isEmpty()) out.add(id);
        }
        return out;
    }

    /** A skill the combo may carry: owned and active, but not the combo itself,
     *  a transform, a held skill or clean_cut. */
    public boolean comboOption(Player player, String id) {
        TreeNode n = node(id);
        return n != null && n.active() && owns(player, id)
            && !"combo".equals(id) && !Transform.is(id) && !ActiveSkills.hold(id)
            && !"clean_cut".equals(id);
    }

    /** The equipped node, or null when unset/unknown/unowned. */
    public TreeNode equipped(Player player, int button) {
        String id = equippedId(player, button);
        TreeNode n = id.isEmpty() ? null : node(id);
        // Ownership and slot fit are checked again on every call, so a stale or misplaced saved id
        // gives null.
        return n != null && n.active() && owns(player, id) && Transform.is(id) == (button == 2) ? n : null;
    }

    // The dagger owns the combo trigger; trees without their own combo node
    // borrow it, and it counts as owned once learned in the dagger tree.
    private boolean borrowsCombo(String id) {
        // Only trees without their own combo node borrow the dagger's.
        return "combo".equals(id) && this != DaggerTree.TREE && !nodes.containsKey(id);
    }

    /** The hammer slam, borrowed by the axe tree while a hammer is held; it has
     *  no node of its own in any tree. */
    public static final TreeNode FORGE_SLAM =
        new TreeNode("forge_slam", 0, 0, 0, List.of(),
            () -> ModHerfestus.HAMMER.get(), true, -1);

    private boolean borrowsSlam(String id) {
        // Only the axe tree borrows the slam.
        return FORGE_SLAM.id().equals(id) && this == AxeTree.TREE;
    }

    private TreeNode node(String id) {
        return borrowsCombo(id) ? DaggerTree.NODES.get(id)
            : borrowsSlam(id) ? FORGE_SLAM : nodes.get(id);
    }

    /** Owns the node — in this tree, through the dagger's combo, or by holding a hammer for the slam. */
    private boolean owns(Player player, String id) {
        if (borrowsSlam(id)) {
            // Any Herfestus hammer in the main hand works.
            return player.m_21205_().m_41720_()
                instanceof HerfestusHammerItem;
        }
        return borrowsCombo(id) ? DaggerTree.TREE.has(player, id) : has(player, id);
    }

    /** True if this tree has transform nodes at all. */
    public boolean hasTransforms() {
        for (String id : nodes.keySet()) {
            if (Transform.is(id)) return true;
        }
        return false;
    }

    /**
     * Owned active nodes, filtered to transforms ({@code transforms=true}) or
     * non-transforms ({@code false}).
     */
    public List<TreeNode> owned(Player player, boolean transforms) {
        List<TreeNode> out = new ArrayList<>();
        for (TreeNode n : nodes.values()) {
            if (n.active() && has(player, n.id()) && Transform.is(n.id()) == transforms) {
                out.add(n);
            }
        }
        if (!transforms) addCombo(player, out);
        return out;
    }

    /** Owned non-Transform nodes (the ability GUI). */
    public List<TreeNode> owned(Player player) {
        List<TreeNode> out = new ArrayList<>();
        for (TreeNode n : nodes.values()) {
            if (n.active() && has(player, n.id()) && !Transform.is(n.id())) {
                out.add(n);
            }
        }
        addCombo(player, out);
        return out;
    }

    // The borrowed hammer slam leads the ability list; the borrowed combo goes last.
    private void addCombo(Player player, List<TreeNode> out) {
        // The borrowed slam goes first and the borrowed combo last.
        if (borrowsSlam(FORGE_SLAM.id()) && owns(player, FORGE_SLAM.id())) {
            out.add(0, FORGE_SLAM);
        }
        if (borrowsCombo("combo") && owns(player, "combo")) out.add(DaggerTree.NODES.get("combo"));
    }

    /**
     * Unlocks a node for free, bypassing cost and parents.
     * Auto-equips active nodes into a free slot. Returns true if unlocked.
     */
    public boolean grant(ServerPlayer player, String id) {
        // Parents, lesson and cost are all skipped and no points are spent. Only ids outside this
        // tree are refused.
        if (!nodes.containsKey(id)) {
            return false;
        }
        data(player).m_128379_("n." + id, true);
        TreeNode n = nodes.get(id);
        if (n.active() && Transform.is(id)) {
            if (equippedId(player, 2).isEmpty()) {
                data(player).m_128359_("slot.2", id);
            }
        } else if (n.active() && !id.equals(equippedId(player, 0)) && !id.equals(equippedId(player, 1))) {
            if (weapon()) {
                if (equippedId(player, skillButton()).isEmpty()) {
                    data(player).m_128359_("slot." + skillButton(), id);
                }
            } else {
                // Right-bind skills take the right slot while it is free;
                // otherwise the first open slot is used.
                boolean right = "imbue".equals(id) || ActiveSkills.rightOnly(id);
                // A right skill starts at slot 1 while it is free. If slot 1 is taken it starts at
                // slot 0, where the scan still ends on the taken slot 1.
                int start = right && !equippedId(player, 1).isEmpty() ? 0 : (right ? 1 : 0);
                for (int b = start; b < 2; b++) {
                    if (equippedId(player, b).isEmpty()) {
                        data(player).m_128359_("slot." + b, id);
                        break;
                    }
                }
            }
        }
        sync(player);
        return true;
    }

    public void sync(ServerPlayer player) {
        sender.accept(player, data(player).m_6426_());
    }

    /** Copies one tree across respawn. */
    public void copy(Player from, Player to) {
        CompoundTag old = from.getPersistentData();
        // A source without this tree leaves the target's data as it is.
        if (old.m_128441_(key)) {
            to.getPersistentData().m_128365_(key, old.m_128469_(key).m_6426_());
        }
    }
}
