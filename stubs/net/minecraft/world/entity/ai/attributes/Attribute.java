// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private boolean syncable;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }

    public double m_22082_() { return defaultValue; }
    public Attribute m_22084_(boolean syncable) { this.syncable = syncable; return this; }
    public double m_6740_(double value) { return value; }
    public String m_22087_() { return descriptionId; }
}
