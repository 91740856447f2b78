// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashSet;
import java.util.Set;

public class WoodType {
    private static final Set<WoodType> VALUES = new LinkedHashSet<>();
    public static final WoodType f_61830_ = m_61844_(new WoodType("f_61830_", BlockSetType.f_271198_));

    private final String name;
    private final BlockSetType setType;

    public WoodType(String name, BlockSetType setType) {
        this.name = name;
        this.setType = setType;
    }

    public static WoodType m_61844_(WoodType type) {
        VALUES.add(type);
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
