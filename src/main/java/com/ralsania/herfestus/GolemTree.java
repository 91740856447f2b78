/*
 * Declares the golem form skill graph. A static block adds each node to one shared WeaponTree with
 * its id, the ids it depends on and an icon. Two numbers place each node as in the diagram, with
 * branches at x -110, 0 and 110 and rows 40 apart. The has method forwards checks to that tree.
 */
package com.ralsania.herfestus;

import com.ralsania.mastery.SkillIcons;
import com.ralsania.mastery.WeaponTree;

import java.util.List;

import net.minecraft.world.entity.player.Player;

/**
 * Golem form skill graph, built on the shared WeaponTree engine.
 *
 *                          golem_body
 *               /              |              \
 *          golem_slam     golem_bulwark     golem_hurl
 *              |           |         \          |
 *      golem_aftershock  golem_magma  golem_shield  golem_boulders
 *              |           |                    |
 *      golem_eruption   golem_colossus     golem_rampage
 *                    \         |         /
 *                         golem_titan
 */
public final class GolemTree {
    /**
     * The static initializer below fills this in, so any use of TREE after the class loads sees
     * all twelve nodes.
     */
    public static final WeaponTree TREE = WeaponTree.generic("golem", "MagicGolemTree", "");

    static {
        // ===== Trunk =====
        TREE.add("golem_body", 0, 0, 1, List.of(), SkillIcons.GOLEM_BODY, false, 0);

        // ===== Slam branch =====
        TREE.add("golem_slam", -110, 40, 3, List.of("golem_body"), SkillIcons.GOLEM_SLAM, true, 0);
        TREE.add("golem_aftershock", -110, 80, 5, List.of("golem_slam"), SkillIcons.GOLEM_AFTERSHOCK, false, 0);
        // golem_eruption ends the slam branch and is one of the three prerequisites of
        // golem_titan.
        TREE.add("golem_eruption", -110, 120, 7, List.of("golem_aftershock"), SkillIcons.GOLEM_ERUPTION, true, 0);

        // ===== Bulwark branch =====
        TREE.add("golem_bulwark", 0, 40, 3, List.of("golem_body"), SkillIcons.GOLEM_BULWARK, false, 0);
        TREE.add("golem_magma", 0, 80, 5, List.of("golem_bulwark"), SkillIcons.GOLEM_MAGMA, false, 0);
        TREE.add("golem_colossus", 0, 120, 7, List.of("golem_magma"), SkillIcons.GOLEM_COLOSSUS, false, 0);
        // golem_shield hangs off golem_bulwark beside golem_magma, at x 55. No node lists it as a
        // prerequisite, so the capstone does not need it.
        TREE.add("golem_shield", 55, 80, 5, List.of("golem_bulwark"), SkillIcons.GOLEM_SHIELD, true, 0);

        // ===== Hurl branch =====
        TREE.add("golem_hurl", 110, 40, 3, List.of("golem_body"), SkillIcons.GOLEM_HURL, true, 0);
        TREE.add("golem_boulders", 110, 80, 5, List.of("golem_hurl"), SkillIcons.GOLEM_BOULDERS, false, 0);
        // golem_rampage ends the hurl branch. Together with golem_eruption and golem_colossus, it
        // is one of the ids golem_titan requires.
        TREE.add("golem_rampage", 110, 120, 7, List.of("golem_boulders"), SkillIcons.GOLEM_RAMPAGE, true, 0);

        // ===== Capstone: Titan =====
        TREE.add("golem_titan", 0, 165, 12, List.of("golem_eruption", "golem_colossus", "golem_rampage"),
                SkillIcons.GOLEM_TITAN, false, 0);
    }

    private GolemTree() {
    }

    /** Shortcut to TREE.has for this tree's ids. */
    public static boolean has(Player player, String id) {
        // Callers pass the full id, such as golem_slam, and no prefix is added here.
        return TREE.has(player, id);
    }
}
