// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class StructureSet {
    private final StructurePlacement placement;

    public StructureSet(StructurePlacement placement) { this.placement = placement; }

    public StructurePlacement f_210004_() { return placement; }
}
