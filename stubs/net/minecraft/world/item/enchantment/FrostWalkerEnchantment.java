// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FrostWalkerEnchantment {
    // water does not freeze under the walker in the stand-in
    public static void m_45018_(LivingEntity entity, Level level, BlockPos pos, int strength) { }
}
