// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt {
    private final int min, max;

    private UniformInt(int min, int max) { this.min = min; this.max = max; }

    public static UniformInt m_146622_(int min, int max) { return new UniformInt(min, max); }

    public int m_214085_(RandomSource r) { return min + r.m_188503_(max - min + 1); }
}
