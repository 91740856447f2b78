// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
    private final float value;

    private ConstantValue(float value) { this.value = value; }

    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }
}
