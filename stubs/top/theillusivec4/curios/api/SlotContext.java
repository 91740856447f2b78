// Stand-in for the Curios API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** The curio slot being worked on: its identifier, the wearer and the slot's index. */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}
