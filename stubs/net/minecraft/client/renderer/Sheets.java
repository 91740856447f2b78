// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private static final Set<WoodType> WOOD_TYPES = new LinkedHashSet<>();

    public static void addWoodType(WoodType type) {
        WOOD_TYPES.add(type);
    }
}
