// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;

/** A placed or replaced block's position (the only part the mod reads). */
public class BlockSnapshot {
    private final BlockPos pos;

    public BlockSnapshot(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }
}
