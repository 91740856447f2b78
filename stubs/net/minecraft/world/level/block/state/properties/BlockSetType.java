// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state.properties;

// a named set of door/button/plate behaviour; the constants are named after their fields
public class BlockSetType {
    public static final BlockSetType f_271198_ = new BlockSetType("f_271198_");
    public static final BlockSetType f_271528_ = new BlockSetType("f_271528_");

    private final String name;

    private BlockSetType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
