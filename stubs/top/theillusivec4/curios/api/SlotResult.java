// Stand-in for the Curios API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

/** A stack found in a curio slot: the slot's identifier, its index and the stack. */
public record SlotResult(String identifier, int index, ItemStack stack) {
}
