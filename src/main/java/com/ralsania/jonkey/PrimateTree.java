/*
 * Builds the primate skill graph once, in a static initializer that fills the shared WeaponTree
 * with fourteen nodes, and offers a lookup that asks that tree whether a player has a given node.
 * Each add call gives a node id, two placement numbers, a number that rises with depth, the parent
 * ids, an icon, a boolean flag and a trailing zero. The placement numbers match the diagram:
 * branch columns sit at -110, 0 and 110, and rows sit at 40, 80, 120 and 165.
 */
package com.ralsania.jonkey;

import com.ralsania.mastery.SkillIcons;
import com.ralsania.mastery.WeaponTree;

import java.util.List;

import net.minecraft.world.entity.player.Player;

/**
 * Primate skill graph, built on the shared WeaponTree engine.
 *
 *                          might
 *               /            |            \
 *           scream          pound          hide
 *          (+warcry)      (+boulder)      (+toss)
 *              |              |              |
 *            toxic          tremor         jungle
 *              |              |              |
 *             rage          charge         iron
 *                    \         |         /
 *                          silverback
 */
public final class PrimateTree {
    /**
     * The single shared instance; it stays empty until the static block below runs on first use of
     * this class.
     */
    public static final WeaponTree TREE = WeaponTree.generic("primate", "MagicPrimateTree", "");

    static {
        // ===== Trunk =====
        TREE.add("might", 0, 0, 1, List.of(), SkillIcons.PRIMATE_MIGHT, false, 0);

        // ===== Scream branch =====
        TREE.add("scream", -110, 40, 3, List.of("might"), SkillIcons.PRIMATE_SCREAM, true, 0);
        // In each branch the main line goes straight down one column. The side node, warcry here,
        // shares a parent with the main line and sits 55 further out: -165 here, 55 and 165 in the
        // other branches.
        TREE.add("toxic", -110, 80, 5, List.of("scream"), SkillIcons.PRIMATE_TOXIC, false, 0);
        TREE.add("rage", -110, 120, 7, List.of("toxic"), SkillIcons.PRIMATE_RAGE, false, 0);
        TREE.add("warcry", -165, 80, 5, List.of("scream"), SkillIcons.PRIMATE_WARCRY, true, 0);

        // ===== Pound branch =====
        TREE.add("pound", 0, 40, 3, List.of("might"), SkillIcons.PRIMATE_POUND, true, 0);
        TREE.add("tremor", 0, 80, 5, List.of("pound"), SkillIcons.PRIMATE_TREMOR, false, 0);
        TREE.add("charge", 0, 120, 7, List.of("tremor"), SkillIcons.PRIMATE_CHARGE, true, 0);
        TREE.add("boulder", 55, 80, 5, List.of("pound"), SkillIcons.PRIMATE_BOULDER, true, 0);

        // ===== Hide branch =====
        TREE.add("hide", 110, 40, 3, List.of("might"), SkillIcons.PRIMATE_HIDE, false, 0);
        TREE.add("jungle", 110, 80, 5, List.of("hide"), SkillIcons.PRIMATE_JUNGLE, false, 0);
        TREE.add("iron", 110, 120, 7, List.of("jungle"), SkillIcons.PRIMATE_IRON, false, 0);
        TREE.add("toss", 165, 80, 5, List.of("hide"), SkillIcons.PRIMATE_TOSS, true, 0);

        // ===== Capstone: Silverback =====
        TREE.add("silverback", 0, 165, 12, List.of("rage", "charge", "iron"), SkillIcons.PRIMATE_SILVERBACK, false, 0);
    }

    /**
     * Cannot be instantiated; all members are static.
     */
    private PrimateTree() {
    }

    /**
     * Calling this forces class initialization, so the static block has filled TREE before the
     * delegated lookup runs.
     */
    public static boolean has(Player player, String id) {
        return TREE.has(player, id);
    }
}
