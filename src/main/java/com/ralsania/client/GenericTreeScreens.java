/*
 * Builds and opens a WeaponTreeScreen for one weapon tree id, choosing per id a predicate for
 * which stacks count as that weapon, an icon item and five ARGB colours. Any id that
 * WeaponTree.byId resolves but no case names gets the bow predicate, icon and colours through the
 * default branches. Buying a node sends a TreeNodeBuy packet carrying the tree id and node id to
 * the server.
 */
package com.ralsania.client;

import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.mastery.AxeTree;
import com.ralsania.mastery.BowTree;
import com.ralsania.mastery.GauntletTree;
import com.ralsania.mastery.SpearTree;
import com.ralsania.mastery.WeaponTree;
import com.ralsania.mastery.WhipTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.whip.ModWhips;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Opens the skill-tree screen for a weapon tree id. */
public final class GenericTreeScreens {

    private GenericTreeScreens() {
    }

    public static void open(String treeId) {
        WeaponTree tree = WeaponTree.byId(treeId);
        // No screen opens for an id without a tree, so the switches below only see ids that
        // resolve.
        if (tree == null) return;
        // The screen uses this predicate to recognise the tree's weapon stacks; primate and golem
        // each match one exact item.
        Predicate<ItemStack> weapon = switch (treeId) {
            case "axe" -> AxeTree::isAxe;
            case "spear" -> SpearTree::isSpear;
            case "primate" -> stack -> stack.m_150930_(ModJonkey.NECKLACE.get());
            case "golem" -> stack -> stack.m_150930_(ModHerfestus.GOLEM_CORE_FIXED.get());
            case "gauntlet" -> GauntletTree::isGauntletItem;
            case "whip" -> WhipTree::isWhip;
            default -> BowTree::isBow;
        };
        Item icon = switch (treeId) {
            case "axe" -> Items.f_42386_;
            case "spear" -> Items.f_42713_;
            case "primate" -> ModJonkey.NECKLACE.get();
            case "golem" -> ModHerfestus.GOLEM_CORE_FIXED.get();
            case "gauntlet" -> ModItems.WEREWOLF_GLOVE.get();
            case "whip" -> ModWhips.IRON_WHIP.get();
            default -> Items.f_42411_;
        };
        // The icon item wrapped as a stack and handed to the screen as its fallback.
        ItemStack fallback = new ItemStack(icon);
        // Five colours per tree, passed by position in the same order for every id; each starts
        // with an alpha byte, 0xFF except the second entry at 0xF0.
        int[] colors = switch (treeId) {
            case "axe" -> new int[]{0xFF8A4A1A, 0xF0120C08, 0xFF6A3010, 0xFF1A0E06, 0xFFF0E0C8};
            case "spear" -> new int[]{0xFF2A4A8A, 0xF008101C, 0xFF1A3466, 0xFF0A1020, 0xFFE0E8F8};
            case "primate" -> new int[]{0xFF5A7A2A, 0xF00C1008, 0xFF3A5A1A, 0xFF101808, 0xFFE8F0D8};
            case "golem" -> new int[]{0xFFC0802A, 0xF0140A06, 0xFF8A5018, 0xFF1A0E06, 0xFFFFE8C0};
            case "gauntlet" -> new int[]{0xFF8A3A2A, 0xF0140808, 0xFF6A2A1A, 0xFF1A0A06, 0xFFF8E0D8};
            case "whip" -> new int[]{0xFF7A5A3A, 0xF0100A06, 0xFF5A3A1A, 0xFF140C06, 0xFFF0E4D0};
            default -> new int[]{0xFF3A7A2A, 0xF00A140A, 0xFF2A5A1A, 0xFF0A180A, 0xFFE0F0D8};
        };
        // The title key is gui.ralsania.<id>_tree, and <id>.ralsania. is passed as the key prefix.
        Minecraft.m_91087_().m_91152_(new WeaponTreeScreen(
                Component.m_237115_("gui.ralsania." + treeId + "_tree"),
                tree,
                treeId + ".ralsania.",
                id -> ModNetwork.CHANNEL.sendToServer(
                        new ModNetwork.TreeNodeBuy(treeId, id)),
                weapon, fallback, colors[0], colors[1], colors[2], colors[3], colors[4]));
    }
}
