/*
 * Looks up items a player has equipped in Curios slots and returns empty results whenever the
 * Curios mod is not loaded. Each public method checks LOADED first and only then calls into the
 * nested Equipped class, which queries the player's Curios inventory.
 */
package com.ralsania.compat;

import com.ralsania.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/** Curios integration; Curios classes are only touched through the nested holder when Curios is loaded. */
public final class CuriosCompat {
    /**
     * Read once when the class initializes, so the mod list must already be available at that
     * point.
     */
    private static final boolean LOADED = ModList.get().isLoaded("curios");
    private CuriosCompat() {}

    public static ItemStack findEquipped(Player player, Item item) {
        // Returns ItemStack.f_41583_ rather than null when Curios is absent.
        return LOADED ? Equipped.find(player, item) : ItemStack.f_41583_;
    }

    public static List<ItemStack> findAllEquipped(Player player, Item item) {
        return LOADED ? Equipped.findAll(player, item) : List.of();
    }

    public static boolean hasSoulConverterEquipped(Player player) {
        return LOADED && Equipped.check(player);
    }

    private static final class Equipped {
        static boolean check(Player player) {
            // resolve() gives an Optional, so a player without a Curios inventory yields false
            // here, just as find and findAll yield the empty stack and the empty list.
            return CuriosApi.getCuriosInventory(player).resolve()
                    .map(inv -> inv.isEquipped(ModItems.SOUL_CONVERTER.get())).orElse(false);
        }

        /**
         * Returns only the first matching slot's stack, while findAll collects every match.
         */
        static ItemStack find(Player player, Item item) {
            return CuriosApi.getCuriosInventory(player).resolve()
                    .flatMap(inv -> inv.findFirstCurio(item))
                    .map(SlotResult::stack)
                    .orElse(ItemStack.f_41583_);
        }

        static List<ItemStack> findAll(Player player, Item item) {
            return CuriosApi.getCuriosInventory(player).resolve()
                    .map(inv -> inv.findCurios(item).stream().map(SlotResult::stack).toList())
                    .orElse(List.of());
        }
    }
}
