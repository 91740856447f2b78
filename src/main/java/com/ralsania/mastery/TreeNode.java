package com.ralsania.mastery;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * One node in a weapon's mastery tree.
 *
 * @param id             stable id used in the server save
 * @param x              GUI column
 * @param y              GUI row
 * @param cost           experience points needed to unlock
 * @param parents        ids that must all be owned first
 * @param icon           item shown in the GUI
 * @param active         true → mapped to a real {@code ActiveSkills} ability
 * @param lesson         minimum Ronin lesson required (0 = no requirement, negative = never purchasable)
 */
public record TreeNode(String id, int x, int y, int cost, List<String> parents,
                       Supplier<Item> icon, boolean active, int lesson) {

    /**
     * How many tree points its unlock costs: 3 for the master node, 2 for
     * costly nodes, 1 for everything else.
     */
    public int pointCost() {
        // The master node always costs 3, whatever its cost field holds.
        if ("master".equals(id)) return 3;
        // A cost of 6 takes 2 points; a cost of 5 takes 1.
        return cost >= 6 ? 2 : 1;
    }
}
