// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }
    public double m_22253_(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return v;
    }
    @Nullable AttributeInstance create(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) return null;
        AttributeInstance inst = new AttributeInstance(attribute);
        inst.m_22100_(v);
        return inst;
    }
    Iterable<Attribute> attributes() { return values.keySet(); }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() { }
        public Builder(AttributeSupplier from) { values.putAll(from.values); }

        public Builder m_22266_(Attribute attribute) { values.put(attribute, attribute.m_22082_()); return this; }
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        /**
         * Building here copies the current values and leaves the builder open for more additions,
         * unlike Minecraft, where adding to a builder after it has built throws.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
