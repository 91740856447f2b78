// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// No tint handlers are held, so every block answers -1 (untinted).
public class BlockColors {
    public int m_92577_(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) { return -1; }
}
