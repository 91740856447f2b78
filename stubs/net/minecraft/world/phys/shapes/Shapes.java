// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

public class Shapes {
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<net.minecraft.world.phys.AABB> all = new ArrayList<>(a.boxes()); all.addAll(b.boxes());
        return new VoxelShape(all);
    }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        VoxelShape s = first;
        for (VoxelShape r : rest) s = m_83110_(s, r);
        return s;
    }
}
