// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    // the values a state may hold, in order; the first is the default of a fresh state definition
    public abstract List<T> possibleValues();

    public boolean accepts(Object value) {
        return valueClass.isInstance(value) && possibleValues().contains(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
