// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.util;

import java.util.Random;

/** Random numbers backed by java.util.Random. */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource m_216327_() { return new RandomSource(new Random().nextLong()); }
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    public void m_188584_(long seed) { random.setSeed(seed); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public long m_188505_() { return random.nextLong(); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public double m_188583_() { return random.nextGaussian(); }
    public double m_216328_(double center, double spread) { return center + spread * (m_188500_() - m_188500_()); }
}
