/*
 * Holds the nine starter kits as one fixed list that ModKit.choose reads by index. Each kit builds
 * its stacks lazily through suppliers, and the lambdas that call new ItemStack create new stacks
 * on every call. ModKit.choose copies what items() returns into the inventory and passes the tree
 * string through ModKit.tree to grant and bind the skill. Index 8, the random entry, is swapped by
 * choose for a draw from 0 to 7.
 */
package com.ralsania.kit;

import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.nature.ModNature;
import com.ralsania.registry.ModItems;
import com.ralsania.shield.ModShields;
import com.ralsania.whip.ModWhips;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The starter kits. Each kit is a set of starter items (with main- and off-hand pieces) and names
 *  the weapon tree and skill the kit unlocks when chosen. The last entry stands for a random kit. */
public final class Kits {
    private Kits() {}

    /**
     * items is what choose hands out, and main and off are separate single-stack suppliers for the
     * two hands. An empty tree string makes ModKit.tree return null, so the wand and random kits
     * bind no skill.
     */
    public record Kit(String id, Supplier<List<ItemStack>> items, Supplier<ItemStack> main,
            Supplier<ItemStack> off, String tree, String skill) {}

    /** Sentinel index meaning "a random kit". */
    public static final int RANDOM = 8;

    /**
     * List order is the kit index: gauntlets is 0 and the random entry is 8, which is why RANDOM
     * is 8 and why choose draws its random kit from the first eight.
     */
    public static final List<Kit> ALL = List.of(
            new Kit("gauntlets",
                    () -> List.of(new ItemStack(ModGauntlets.LEATHER.get()), new ItemStack(ModGauntlets.LEATHER.get())),
                    () -> new ItemStack(ModGauntlets.LEATHER.get()),
                    () -> new ItemStack(ModGauntlets.LEATHER.get()), "gauntlet", "triple_combo"),
            new Kit("daggers", () -> List.of(dagger(), dagger()), Kits::dagger, Kits::dagger, "dagger",
                    "double_cut"),
            new Kit("axe", () -> List.of(new ItemStack(Items.f_42428_), new ItemStack(Items.f_42427_)),
                    () -> new ItemStack(Items.f_42428_), () -> ItemStack.f_41583_, "axe", "heavy_blow"),
            new Kit("bow", () -> List.of(new ItemStack(Items.f_42411_), new ItemStack(Items.f_42412_, 64)),
                    () -> new ItemStack(Items.f_42411_), () -> ItemStack.f_41583_, "bow", "quick_shot"),
            // off-hand shield
            new Kit("sword", () -> List.of(new ItemStack(Items.f_42425_), stoneShield()),
                    () -> new ItemStack(Items.f_42425_), Kits::stoneShield, "sword", "short_dash"),
            // no weapon tree; the skill is unlocked elsewhere
            new Kit("wand", () -> List.of(new ItemStack(ModNature.APPRENTICE_WAND.get()), orb()),
                    () -> new ItemStack(ModNature.APPRENTICE_WAND.get()), Kits::orb, "", "mana_missile"),
            new Kit("spear", () -> List.of(spear()), Kits::spear, () -> ItemStack.f_41583_, "spear",
                    "long_thrust"),
            new Kit("whip", () -> List.of(new ItemStack(ModWhips.WHIP.get())),
                    () -> new ItemStack(ModWhips.WHIP.get()), () -> ItemStack.f_41583_, "whip", "lasso"),
            // a random one
            new Kit("random", List::of, () -> new ItemStack(ModKit.BEGINNER_ORB.get()),
                    () -> ItemStack.f_41583_, "", ""));

    /**
     * Each call builds a fresh stack of the stone ore dagger from the ModLeviathan map, so the two
     * daggers are distinct stacks.
     */
    private static ItemStack dagger() {
        return new ItemStack(ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.STONE).get());
    }

    private static ItemStack spear() {
        return new ItemStack(ModLeviathan.ORE_SPEARS.get(OreDaggerItem.Ore.STONE).get());
    }

    private static ItemStack stoneShield() {
        return new ItemStack(ModShields.SHIELDS.get(ModShields.Material.STONE).get());
    }

    private static ItemStack orb() {
        // The orb gets a capacity of 20 and then a stored amount of 20, so it starts with stored
        // equal to capacity.
        ItemStack o = CondensedManaOrbItem.withCapacity(new ItemStack(ModItems.UNSTABLE_MANA_ORB.get()), 20);
        CondensedManaOrbItem.setStored(o, 20);
        return o;
    }
}
