// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common;

import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.state.BlockState;

public class TierSortingRegistry {
    // No block tags are loaded here, so no block asks for a higher tier: every tier is correct.
    public static boolean isCorrectTierForDrops(Tier tier, BlockState state) {
        return true;
    }
}
