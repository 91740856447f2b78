/*
 * Checks TreeNode.pointCost: the id "master" costs 3, and any other node costs 2 at cost 6 and 1
 * at cost 5.
 */
package com.ralsania.mastery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TreeNodeTest {

    private static TreeNode node(String id, int cost) {
        return new TreeNode(id, 0, 0, cost, List.of(), () -> null, false, 0);
    }

    @Test
    void pointCostFollowsMasterAndCostlyRules() {
        assertEquals(3, node("master", 1).pointCost());
        assertEquals(2, node("slash", 6).pointCost());
        assertEquals(1, node("slash", 5).pointCost());
    }
}
